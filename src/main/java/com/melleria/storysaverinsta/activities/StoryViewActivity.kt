/*
 * Shows one user's story tray in a two-column grid and saves its images and videos to shared
 * storage, recording each save in a local database. The tray comes as JSON in the "stories" intent
 * extra, and its items are fetched from the reel_media endpoint for the "userId" extra, again on
 * each pull to refresh. A tap runs a background lookup whose main-thread action can lead to
 * moreOptionDialog, whose buttons go through downloadStories or downloadAllStories, then insertDb
 * or insertAllDb, and on to the download tasks. Those tasks report back through finishedSingle and
 * finishedMultiple, which write the rows prepared earlier in userDownloadStory,
 * userDownloadStoryList and userData, choosing insert or update by userPresent. Users with no
 * subscription also get a native ad, and an interstitial that can appear on alternate successful
 * downloads.
 */
package com.melleria.storysaverinsta.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.adapters.StoriesViewAdapter
import com.melleria.storysaverinsta.database.FileType
import com.melleria.storysaverinsta.database.User
import com.melleria.storysaverinsta.database.UserDownloadDB
import com.melleria.storysaverinsta.database.UserDownloadList
import com.melleria.storysaverinsta.database.UserDownloads
import com.melleria.storysaverinsta.database.UserInfo
import com.melleria.storysaverinsta.database.UserInfoList
import com.melleria.storysaverinsta.models.Item
import com.melleria.storysaverinsta.models.StoryModel
import com.melleria.storysaverinsta.models.Tray
import com.melleria.storysaverinsta.utils.Constants
import com.melleria.storysaverinsta.utils.DownloadMultipleFile
import com.melleria.storysaverinsta.utils.DownloadSingleFile
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.SharedPref
import java.io.File
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements both download status interfaces so the download tasks, given this activity as their
 * listener, report into finishedSingle and finishedMultiple.
 */
class StoryViewActivity : AppCompatActivity(), DownloadSingleFile.SingleFileDownloadStatus, DownloadMultipleFile.MultipleFilesDownloadStatus {

    private lateinit var mDb: UserDownloadDB
    private lateinit var storiesViewRecycler: RecyclerView
    /**
     * Parsed from the "stories" extra in initDB; every generated file name and folder path below
     * is built from its user's username.
     */
    lateinit var stories : Tray
    /**
     * Row for a single save, inserted by finishedSingle after the download succeeds;
     * downloadAllStories also overwrites it on each item.
     */
    private var userDownloadStory : UserDownloads? = null
    private lateinit var storyProgressView: CircularProgressView
    private lateinit var storyRefreshLayout: PullRefreshLayout
    private lateinit var pref: SharedPref
    /**
     * Set by setRecyclerView from the fetched StoryModel, so moreOptionDialog and
     * downloadAllStories need a finished load before they run.
     */
    lateinit var items :ArrayList<Item>
    /**
     * Rows for a save-all, built in downloadAllStories and inserted one by one in
     * finishedMultiple.
     */
    private var userDownloadStoryList : ArrayList<UserDownloads>? = null
    /**
     * Written on background threads by insertDb and notDownloaded from isPresent; the finished
     * callbacks read it to pick insertUser or updateUser.
     */
    internal var userPresent : Boolean = false
    /**
     * Read only in finishedSingle, where true stops an existing user row from being updated.
     */
    internal var filePresent : Boolean = false
    /**
     * Lateinit: it must be assigned before either finished callback reads it, or the read throws.
     */
    lateinit var userData :User
    internal var fileIndex :Int = 0
    /**
     * Per-item file info for the save-all path; it is cleared at the start of downloadAllStories
     * so its positions match the item index used there.
     */
    internal val dn : ArrayList<UserInfoList> = ArrayList()

    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * The initializer runs on first access, which happens only in onCreate for users without a
     * subscription.
     */
    private val mInterstitialAdUnitId by lazy(InterstitialAdUnitIdProvider)

    internal val TAG = "StoryViewActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_view)
        Helpers.statusBarColorChange(window,this)
        // initDB must come first: it sets pref and stories, which setToolbar, getStories and the
        // subscription check below all read.
        initDB()
        initViews()
        setToolbar()
        getStories()
        // An empty "subs_premium" value means no subscription; only then is mInterstitialAd
        // created, and each other use of it sits behind the same check.
        if (pref.getString("subs_premium")!!.isEmpty()){
            mInterstitialAd = InterstitialAd(this)
            loadInterstitialAd(mInterstitialAdUnitId)
            loadNativeAds()
            adListener()
        }
        refreshRecycler()
        // Runs the downloadList query off the main thread, then posts OnCreateAction back to it.
        doAsync {
            mDb.user().downloadList()
            uiThread(OnCreateAction)
        }
    }

    private fun initViews() {
        storiesViewRecycler = findViewById(R.id.story_view_recycler_view)
        storyProgressView = findViewById(R.id.story_progress_view)
        storyRefreshLayout =findViewById(R.id.story_swipeRefreshLayout)
    }

    private fun refreshRecycler() {
        storyRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        // A pull reruns getStories, which refetches the tray and installs a fresh adapter.
        storyRefreshLayout.setOnRefreshListener {
            getStories()
        }
    }

    private fun initDB() {
        // The database is asserted non-null; pref must be set here because onCreate reads it right
        // after.
        mDb = UserDownloadDB.getDatabase(this)!!
        pref = SharedPref.getInstance(this)

        // Without the "stories" extra the screen backs out instead of parsing.
        if (intent.getStringExtra("stories") != null){
            stories = Gson().fromJson(intent.getStringExtra("stories"), Tray::class.java)
        }else{
            onBackPressed()
        }
    }

    private fun setToolbar() {
        //set toolbar
        val mToolbar = findViewById<Toolbar>(R.id.story_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar!!.title = "@".plus(stories.user.username)
    }

    private fun setRecyclerView(story: StoryModel) {
        // Replacing items here changes what moreOptionDialog and downloadAllStories see on the
        // next tap.
        items = story.items
        // set colomn number for recycler view
        var colomnNum = 2

        // Every tap goes to fileExists; the adapter's position and holder are not used.
        val mAdapter = StoriesViewAdapter(this, items,
            object : StoriesViewAdapter.StoryClickListener{
                override fun itemViewClickListener(pos: Int, holder: StoriesViewAdapter.StoryViewHolder, story: Item) {
                    fileExists(story)
                }
            })
        val layoutManager = GridLayoutManager(this, colomnNum)
        storiesViewRecycler.layoutManager = layoutManager
        storiesViewRecycler.setHasFixedSize(true)
        storiesViewRecycler.adapter = mAdapter
    }

    private fun getStories() {
        storyProgressView.startAnimation()
        // The id lands in the shared Constants.userId before the URL is built; a missing extra
        // gives 0. With id 42 the URL is BASE_URL + "/user/42/reel_media/".
        Constants.userId = intent.getLongExtra("userId",0)
        val storyUrl = Constants.BASE_URL+"/user/"+Constants.userId+"/reel_media/"

        // Both callbacks stop the spinner and clear the refreshing state, so a failed fetch does
        // not leave the pull indicator running.
        Helpers.getStoryResponse(storyUrl,this,pref,object :Helpers.Companion.StoryResult{
            override fun storyResult(instaStory: StoryModel) {
                setRecyclerView(instaStory)
                storyProgressView.stopAnimation()
                storyProgressView.visibility = View.GONE
                storyRefreshLayout.isRefreshing = false
            }

            override fun error(error: String) {
                Log.e(TAG, "error: $error", )
                storyRefreshLayout.isRefreshing = false
                storyProgressView.stopAnimation()
                storyProgressView.visibility = View.GONE
            }
        })
    }

    /**
     * Checks the database by generated name; FileExistsCheck then also checks the file on disk
     * before opening the saved files or offering the download options.
     */
    private fun fileExists(story : Item) {
        doAsync {
            // The name is username, "_", the first four digits of the reversed pk, then the first
            // four digits of pk. For pk 1234567890 and user "u" this gives "u_09871234". Each
            // substring(0,4) needs a pk of at least four digits.
            val fileName =stories.user.username.plus("_").plus(story.pk.toString().reversed().substring(0,4)
                .plus(story.pk.toString().substring(0,4)))

            // The lookup is by generated name only; the disk check is left to FileExistsCheck on
            // the main thread.
            val storyImageCheck = mDb.userDownloadDao().hasItem(fileName)

            uiThread(FileExistsCheck(story, this@StoryViewActivity, storyImageCheck))
        }
    }

    /**
     * Opens the saved files of this tray at the story with currentPk. A user with no row counts as
     * one with no recorded downloads.
     */
    internal fun getFolderList(currentPk : Long) {
        doAsync {
            // A user with no stored row is built from the tray's username and profile picture.
            val findCurrentUser = mDb.user().findUserName(stories.user.username)
                ?: User(stories.user.username, stories.user.profilePicUrl)
            uiThread(FolderListAction(findCurrentUser, this@StoryViewActivity, currentPk))
        }
    }

    /**
     * Builds one UserDownloadList per item, using the same generated name as fileExists, without
     * touching the database. Media type 1 gives a .jpg path and type "image", type 2 gives an .mp4
     * path and "video", and any other type leaves both the path and the type empty.
     */
    fun getItemList(items : ArrayList<Item>) :List<UserDownloadList>{
        val downloadItemList  = ArrayList<UserDownloadList>()
        items.forEach {
            val finalName = stories.user.username.plus("_").plus(it.pk.toString().reversed().substring(0,4).plus(it.pk.toString().substring(0,4)))
            val pk = it.pk
            // On Android R (API 30) and above, files go under the public Downloads directory;
            // earlier versions use the external storage root.
            val folderPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+stories.user.username+"/"
            } else{
                Environment.getExternalStorageDirectory().toString()+"/StorySaver/"+stories.user.username+"/"
            }
            var type = ""
            var fileLocation = ""
            if (it.mediaType == 1) {
                fileLocation = if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R){
                     Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+stories.user.username+"/"+finalName+".jpg"
                } else{
                    folderPath+finalName+".jpg"
                }
                type = "image"
                it.imageVersions2.candidates[0].url
            } else if (it.mediaType == 2) {
                type = "video"
                it.videoVersions[0].url
                fileLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+stories.user.username+"/"+finalName+".mp4"
                } else{
                    folderPath+finalName+".mp4"
                }
            }
            Log.e(TAG, "getItemList: file location $fileLocation", )

            downloadItemList.add(
                UserDownloadList(
                    finalName, fileLocation, type, pk)
            )

        }
        return downloadItemList
    }

    internal fun moreOptionDialog(story: Item) {
        val dialog = BottomSheetDialog(this)
        // The window background is cleared so the rounded drawable set on the sheet below shows
        // its corners.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.more_options_dialog)

        //set dialog custom height to Bottom Sheet Dialog
        val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val bb = BottomSheetBehavior.from(bottomSheet)
        bb.state = BottomSheetBehavior.STATE_EXPANDED
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The peek height is half the screen, for example 1000 px on a 2000 px tall display; the
        // sheet opens expanded and cannot be swiped away.
        bb.peekHeight = displayMetrics.heightPixels / 2
        bottomSheet.setBackgroundResource(R.drawable.round_dialog)
        bb.isHideable = false
        val downloadAll = dialog.findViewById<LinearLayout>(R.id.download_all_wrapper)
        // Hidden here first; the size check below sets the wrapper's final visibility.
        dialog.findViewById<LinearLayout>(R.id.download_all_wrapper)!!.visibility= View.GONE
        val downloadSingle  = dialog.findViewById<TextView>(R.id.more_option_download)
        val downloadAllTv = dialog.findViewById<TextView>(R.id.more_option_download_all)
        // Saving all is offered only when the tray holds more than one item.
        if (items.size == 1){
            downloadAll!!.visibility = View.GONE
        }else{
            downloadAll!!.visibility = View.VISIBLE
        }

        downloadSingle!!.setOnClickListener {
            // The dialog closes right after the save starts; the result arrives later through the
            // finished callbacks.
            downloadStories(story)
            dialog.dismiss()
        }
        downloadAllTv!!.setOnClickListener {
            downloadAllStories(story)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun downloadStories(story: Item) {
        val userInfo = UserInfo(stories.user.username, stories.user.profilePicUrl)
        val finalName = stories.user.username.plus("_").plus(story.pk.toString().reversed().substring(0,4)
            .plus(story.pk.toString().substring(0,4)))

        val userId = story.pk

        // folderPath stays on the StorySaver path for every SDK level; only fileLocation switches
        // to Downloads on R and above.
        val folderPath = Environment.getExternalStorageDirectory().toString()+"/StorySaver/"+stories.user.username+"/"
        var type = ""
        var fileLocation  = ""
        var fileUrl = ""
        if (story.mediaType==1){
            fileUrl = story.imageVersions2.candidates[0].url
            fileLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+stories.user.username+"/"+finalName+".jpg"
            } else{
                folderPath+finalName+".jpg"
            }
            type = "image"
        }else if(story.mediaType==2){
            fileUrl = story.videoVersions[0].url
            fileLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+stories.user.username+"/"+finalName+".mp4"
            } else{
                folderPath+finalName+".mp4"
            }
            type = "video"
        }
        // Kept in the field so finishedSingle can insert it once the download reports success.
        userDownloadStory = UserDownloads(
            finalName,
            folderPath,
            fileLocation,
            userInfo
        )

        Log.e(TAG, "downloadStories: filelocation  $fileLocation")
        // story.pk is passed as userId, so the presence action gets the item's pk.
        insertDb(finalName,folderPath,type,fileUrl,fileLocation,userId,stories.user.username)
    }

    private fun downloadAllStories(story: Item) {
        //all files for all story
        val allFiles = ArrayList<FileType>()

        userDownloadStoryList = ArrayList()
        dn.clear()

        // The tray is parsed again from the same intent extra that initDB parsed into stories.
        val storyItems = Gson().fromJson(intent.getStringExtra("stories"), Tray::class.java)

        val folderPath = Environment.getExternalStorageDirectory().toString()+"/StorySaver/"+storyItems.user.username+"/"

        val userInfo = UserInfo(storyItems.user.username, storyItems.user.profilePicUrl)
        var type = ""
        var fileUrl = ""
        var fileLocation  = ""
        var multiDownloadLinks : FileType? = null

        items.forEachIndexed { index, singleStory ->
            val finalName = storyItems.user.username.plus("_").plus(singleStory.pk.toString().reversed().substring(0, 4).plus(singleStory.pk.toString().substring(0, 4)))
            if (singleStory.mediaType == 1) {
                type = "image"
                fileUrl  = singleStory.imageVersions2.candidates[0].url
                multiDownloadLinks = FileType(fileUrl,type)
                fileLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+storyItems.user.username+"/"+finalName+".jpg"
                } else{
                    folderPath+finalName+".jpg"
                }
            } else if (singleStory.mediaType == 2) {
                type = "video"
                fileUrl = singleStory.videoVersions[0].url
                multiDownloadLinks = FileType(fileUrl,type)
                fileLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/InstagramStorySaver/"+storyItems.user.username+"/"+finalName+".mp4"
                } else{
                    folderPath+finalName+".mp4"
                }
            }

            // allFiles and dn grow in step, so the n-th link and the n-th info entry describe the
            // same item.
            allFiles.add(multiDownloadLinks!!)
            //add file info list for using the file location
            dn.add(UserInfoList(finalName, fileLocation, type, index, singleStory.pk, fileUrl))

            // dn[index] is the entry just added, which holds only because dn was cleared at the
            // start.
            userDownloadStory = UserDownloads(
                dn[index].fName,
                folderPath,
                dn[index].fLocation,
                userInfo
            )

            userDownloadStoryList!!.add(userDownloadStory!!)
        }

        // The tapped story's name is used only for the database lookups in insertAllDb; the
        // downloads themselves come from allFiles and dn.
        val finalName = storyItems.user.username.plus("_").plus(story.pk.toString().reversed().substring(0,4).plus(story.pk.toString().substring(0,4)))

        // type is whatever the last item set, and insertAllDb picks its extension from it.
        insertAllDb(finalName,folderPath,type,allFiles,storyItems.user.username)
    }

    private fun insertDb(fileName : String, folderPath : String, type : String, fileUrl : String, fileLocation: String, userId : Long, currentUsername : String) {
        // Any type other than "image", including an empty one, gives ".mp4".
        val extension =  if(type=="image") ".jpg" else ".mp4"

        // Two separate background blocks each post their own action, so neither block sees the
        // other's results.
        doAsync {
            val list = mDb.userDownloadDao().getDownloadList()
            val findByName = mDb.userDownloadDao().findName(fileName)
            val storyImageCheck = mDb.userDownloadDao().hasItem(fileName)

            Log.e(TAG,"insertDb: "+ fileName+" : "+ list.size + " : "+findByName)
            uiThread(InsertDbAction(list, this@StoryViewActivity, fileName, folderPath, type, fileUrl,
                currentUsername, storyImageCheck, findByName ?: UserDownloads("", "", ""), extension))
        }

        doAsync {
            val findCurrentUser = mDb.user().findUserName(stories.user.username)
                ?: User(stories.user.username, stories.user.profilePicUrl)
            // Stored in the field so finishedSingle can later choose between updating and
            // inserting the user.
            userPresent = mDb.user().isPresent(stories.user.username)
            Log.e(TAG,"users: "+ userPresent )

            uiThread(InsertDbPresenceAction(this@StoryViewActivity, findCurrentUser, userId, fileName, fileLocation, type))
        }
    }

    private fun insertAllDb(fileName : String, folderPath : String, type : String, multiDownloadLinks :  ArrayList<FileType>, currentUsername : String) {
        //file extension
        val extension = if(type=="image") ".jpg" else ".mp4"

        doAsync {
            val list = mDb.userDownloadDao().getDownloadList()
            val findByName = mDb.userDownloadDao().findName(fileName)
            val storyImageCheck = mDb.userDownloadDao().hasItem(fileName)

            //get all not downloaded info
            val notDownloaded = ArrayList<FileType>()
            val notDownloadedfInfoList = ArrayList<UserInfoList>()
            // Each entry of dn is checked on disk in the background; only missing files are queued
            // again, with their index reset to 0.
            dn.forEach {
                val storyFile = File(it.fLocation)
                if(!storyFile.exists()){
                    Log.e(TAG, "insertAllDb: file_loc"+it.pk )
                    notDownloadedfInfoList.add(UserInfoList(it.fName, it.fLocation,it.type,0, it.pk, it.downloadUrl))
                    notDownloaded.add(FileType(it.downloadUrl,it.type))
                }
            }


            Log.e(TAG,"insertDb: "+ fileName+" : "+ list.size + " : "+findByName)
            uiThread(InsertAllDbAction(list, this@StoryViewActivity, folderPath, multiDownloadLinks, currentUsername,
                storyImageCheck, notDownloadedfInfoList, notDownloaded, findByName ?: UserDownloads("", "", ""), fileName, extension))
        }
    }

    /**
     * Rebuilds userData from the stored user plus the tray's items not yet recorded.
     */
    internal fun notDownloaded(){
        doAsync {
            // The stored user, or one built from the tray, goes to NotDownloadedAction, which gets
            // userPresent set just before.
            val findCurrentUser = mDb.user().findUserName(stories.user.username)
                ?: User(stories.user.username, stories.user.profilePicUrl)
            userPresent = mDb.user().isPresent(stories.user.username)
            uiThread(NotDownloadedAction(this@StoryViewActivity, findCurrentUser))
        }
    }

    internal fun singleDownloader(fileName : String, folderPath : String, type : String, fileUrl : String, currentUsername : String){
        // The activity is both the context and the status listener, so the result comes back in
        // finishedSingle.
        DownloadSingleFile(this,fileName,folderPath, type, currentUsername, this).execute(fileUrl)
    }

    internal fun multiDownloader(folderPath : String, multiDownloadLinks : ArrayList<FileType>, currentUsername : String){
        // Passes all of dn, so every item of the tray is described to the task.
        DownloadMultipleFile(this,folderPath, dn,  currentUsername, this).execute(multiDownloadLinks)
    }
    
    internal fun revisedMultiDownloader(folderPath: String,notDownloadedfInfoList: ArrayList<UserInfoList>, multiDownloadLinks: ArrayList<FileType>, currentUsername: String){
        // Passes only the entries insertAllDb found missing on disk, paired with their links.
        DownloadMultipleFile(this,folderPath, notDownloadedfInfoList,  currentUsername, this).execute(multiDownloadLinks)
    }

    /**
     * Nothing is written unless the task reports success.
     */
    override fun finishedMultiple(message: String?, status: Boolean) {
        if (status){
            if (pref.getString("subs_premium")!!.isEmpty()){
                val getClickCount = pref.getInt("gc")
                Log.e(TAG, "finishedSingle: $getClickCount", )

                // The counter runs 0 to 9 and wraps: an interstitial is shown when it is even and
                // an ad has loaded. From 9 the sum is 10, so 0 is stored.
                if (getClickCount!!.rem(2)==0){
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val sum = getClickCount.plus(1)
                if (sum == 10){
                    pref.putInt("gc", 0)
                }else
                    pref.putInt("gc", sum)
            }
            AnimatedToast.Success(applicationContext, message, Gravity.BOTTOM, 0, 0)

            // Download rows are inserted in list order, in a block separate from the user upsert.
            doAsync {
                for (userDownload in userDownloadStoryList!!) {
                    mDb.userDownloadDao().insert(userDownload)
                }
            }

            doAsync {
                // A known user row is updated with userData; otherwise userData is inserted as a
                // new row.
                if (userPresent){
                    mDb.user().updateUser(userData)
                }else{
                    mDb.user().insertUser(userData)
                }
                uiThread(FinishedMultipleAction)
            }
        }
    }

    override fun finishedSingle(message: String?, status: Boolean) {
        if (status){
            if (pref.getString("subs_premium")!!.isEmpty()){
                val getClickCount = pref.getInt("gc")
                Log.e(TAG, "finishedSingle: $getClickCount", )

                if (getClickCount!!.rem(2)==0){
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val sum = getClickCount.plus(1)
                if (sum == 10){
                    pref.putInt("gc", 0)
                }else
                    pref.putInt("gc", sum)
            }
            AnimatedToast.Success(applicationContext, message, Gravity.BOTTOM, 0, 0)

            doAsync {
                // Only the single-save row is inserted; the user row then follows the userPresent
                // and filePresent rules.
                mDb.userDownloadDao().insert(userDownloadStory!!)

                if (userPresent){
                    if (!filePresent){
                        mDb.user().updateUser(userData)
                    }
                }else{
                    mDb.user().insertUser(userData)
                }
                uiThread(FinishedSingleAction)
            }
        }
    }

    private fun setAdView(nativeAd : UnifiedNativeAd){
        // Each asset view is registered on the ad view before it is filled; setNativeAd comes
        // last, after all views are bound.
        val adView = findViewById<UnifiedNativeAdView>(R.id.native_ad_view)
        adView.headlineView = adView.findViewById(R.id.primary)
        adView.callToActionView = adView.findViewById(R.id.cta)
        adView.iconView = adView.findViewById(R.id.icon)
        adView.starRatingView = adView.findViewById(R.id.rating_bar)

        (adView.headlineView as TextView).text = nativeAd.headline

        (adView.callToActionView as Button).text = nativeAd.callToAction

        val icon = nativeAd.icon
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        //set the start rating
        if (nativeAd.starRating == null) {
            // A missing rating hides the bar but keeps its space, as with the icon.
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        adView.setNativeAd(nativeAd)
    }

    private fun loadNativeAds() {
        // Reads the shared Helpers.nativeAd; when it is null, the ad container is left as laid
        // out.
        val mNativeAd = Helpers.nativeAd
        if (mNativeAd != null){
            try {
                // The container is shown only if the layout has it; any error while binding is
                // logged and the screen continues.
                if (findViewById<View>(R.id.story_native_ad)!= null)
                    findViewById<View>(R.id.story_native_ad).visibility = View.VISIBLE
                setAdView(mNativeAd)
            }catch (e :Exception){
                Log.e("TAG", "loadNativeAds: ",e )
            }
        }
    }

    private fun loadInterstitialAd(interstitialAdUnitId : String){
        // The unit id must be set before loadAd.
        mInterstitialAd.adUnitId = interstitialAdUnitId
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    private fun adListener(){
        mInterstitialAd.adListener = object : AdListener(){
            override fun onAdClicked() {
                super.onAdOpened()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.e("TAG", "onAdLoaded: ", )
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.e("TAG", "onAdFailedToLoad: ", )
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // load the next interstitial once this one is closed
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes this screen; other items go to the default handling.
        return if (item.itemId == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
