/*
 * Shows the signed-in user's story trays in a list, with native ads mixed in for users without a
 * premium subscription. onCreate picks a path from two checks: whether the "subs_premium"
 * preference is empty and whether the internet is reachable. The free path starts loading ads and
 * fetches trays tagged "ads", the premium path fetches trays tagged "premium", and the offline
 * path shows a retry button. Ads and trays arrive in either order, and both land in the shared
 * lists mNativeAds and mRecyclerViewItems. insertAdsInHistoryItems merges them once both are
 * present and the ad loader has finished, and storage permissions are requested on every launch.
 */
package com.melleria.storysaverinsta.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.adapters.AdAdapter
import com.melleria.storysaverinsta.adapters.StoriesAdapter
import com.melleria.storysaverinsta.models.Tray
import com.melleria.storysaverinsta.utils.Constants
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.ItemDiffUtil
import com.melleria.storysaverinsta.utils.SharedPref

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import androidx.recyclerview.widget.DiffUtil

import java.util.ArrayList

import com.melleria.storysaverinsta.R

class MainActivity : BaseActivity() {
    private val TAG = "MainActivity"
    private var adLoader: AdLoader? = null
    /**
     * Number of ads that loadNativeAds requests; getStories lowers it from the tray count.
     */
    private var NUMBER_OF_ADS=3
    /**
     * Item list handed to AdAdapter, holding Tray and UnifiedNativeAd objects mixed; later ad
     * inserts change this same list and are then dispatched to storiesAdapter.
     */
    var mRecyclerViewItems = ArrayList<Any>()
    /**
     * Assigned only in setAdRecyclerView and setRefreshRecyclerView; insertAdsInHistoryItems
     * dispatches to it, so it must be set before ads are merged.
     */
    lateinit var storiesAdapter:AdAdapter
    /**
     * Holds trays only and serves as the old list when diffing against mRecyclerViewItems after
     * ads are inserted.
     */
    var newItems= ArrayList<Any>()
    /**
     * Ads loaded so far. addHistoryData clears them when it rebuilds a non-empty list, but a
     * refresh keeps them and places them again.
     */
    val mNativeAds: ArrayList<UnifiedNativeAd> = ArrayList()
    private lateinit var storiesRecycler: RecyclerView
    private lateinit var progressView:CircularProgressView
    private lateinit var pref:SharedPref
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mainRefreshLayout: PullRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Helpers.statusBarColorChange(window,this)
         // pref must be set before initViews and the subscription and session checks below read
         // it.
         pref=SharedPref.getInstance(this)
        initViews()
        setToolbar()
        // Subscribes this device to the "all" messaging topic on every launch.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(this)


        // An empty "subs_premium" string selects the ad-supported path; the !! throws if getString
        // returns null here.
        if(pref.getString("subs_premium")!!.isEmpty()){
            if(Helpers.isInternetAvailable(applicationContext)){
                findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
                // Ads are requested before trays, so whichever request finishes last is the one
                // that places the ads.
                loadNativeAds()
                isLoggedIn("ads")
            }else{
                // Offline: only wires the retry button, and wrapper visibility is left as the
                // layout defines it.
                retryBtn()
            }
        }else{
            if(Helpers.isInternetAvailable(applicationContext)){
                findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
                isLoggedIn("premium")
            }else{
                retryBtn()
            }
        }
        // These three run on every path, including offline.
        loginBtn()
        refreshRecycler()
        requestStoragePermission()

    }
    private  fun initViews(){
        storiesRecycler = findViewById(R.id.stories_recycler_view)
        progressView = findViewById(R.id.main_progress_view)
        mainRefreshLayout = findViewById(R.id.main_swipeRefreshLayout)
    }
    private fun setToolbar(){
        setSupportActionBar(findViewById(R.id.main_toolbar))
        supportActionBar
    }

    /**
     * A non-empty "sessionid" preference counts as signed in; res is passed on to getStories to
     * choose which list gets built. With no session, only the login wrapper is shown and nothing
     * is fetched.
     */
    private  fun isLoggedIn(res:String){
        if(pref.getString("sessionid") !=null && pref.getString("sessionid")!!.length>0 ){
            getStories(res)
            findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
            findViewById<LinearLayout>(R.id.login_wrapper).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.GONE
            findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
            findViewById<LinearLayout>(R.id.login_wrapper).visibility=View.VISIBLE
        }
    }
    private fun loginBtn(){
        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }
    /**
     * On click, checks connectivity again and repeats onCreate's online branch; the free path also
     * calls setBillClient first.
     */
    private fun retryBtn(){
        findViewById<Button>(R.id.rty_btn).setOnClickListener {
            if(Helpers.isInternetAvailable(applicationContext)){
                if(pref.getString("subs_premium")!!.isEmpty()){
                    setBillClient()
                    findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
                    loadNativeAds()
                    isLoggedIn("ads")
                }else{
                    findViewById<LinearLayout>(R.id.main_wrapper).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.offline_wrapper).visibility=View.GONE
                    isLoggedIn("premium")
                }
            }else{
                // Still offline: the listener is set again, so the button stays ready for another
                // try.
                retryBtn()
            }
        }
    }

    private fun refreshRecycler(){
        mainRefreshLayout.setColor(R.color.colorAccent)
        // Pull-to-refresh fetches again with "refresh", which rebuilds the list and keeps the ads
        // already loaded.
        mainRefreshLayout.setOnRefreshListener {
            isLoggedIn("refresh")
        }
    }

    /**
     * Starts the spinner and fetches STORY_TRAY_URL through Helpers.getResponse. On success it
     * sizes NUMBER_OF_ADS and builds the list that res selects; both success and error stop the
     * spinner and the refresh indicator.
     */
    private fun getStories(res:String) {
        progressView.startAnimation()
        Helpers.getResponse(Constants.STORY_TRAY_URL,this,pref,object :Helpers.Companion.ResponseResult{
            override fun result(instaStoryTray: ArrayList<Tray>) {
                Log.e(TAG, "result:${instaStoryTray.size}", )
                // With 3 or more trays the count becomes 2, with 2 trays 1; fewer trays keep the
                // current value. loadNativeAds in onCreate runs before this result, so the first ad
                // request uses the starting value of 3.
                if(instaStoryTray.size>=3){
                    NUMBER_OF_ADS=2
                }else if(instaStoryTray.size>=2){
                    NUMBER_OF_ADS=1
                }
                // Routing by tag: "refresh" goes to setRefreshRecyclerView and "ads" to
                // setAdRecyclerView, while any other tag ("premium", "") builds the plain list
                // without ads.
                if (res=="refresh"){setRefreshRecyclerView(instaStoryTray)}
                else if (res=="ads"){setAdRecyclerView(instaStoryTray)}else{setRecyclerView(instaStoryTray)}
                progressView.stopAnimation()
                progressView.visibility=View.GONE
                mainRefreshLayout.isRefreshing=false
            }

            override fun error(error: String,statusCode:String) {
                Log.e(TAG, "error: $error", )
                // A "400" body is parsed as JSON with a "message" field. login_required or
                // checkpoint_required clears the session and switches to the login view.
                if (statusCode=="400"){
                    try {
                        val message = JSONObject(error).getString("message")

                        if (message.equals("login_required") || message.equals("checkpoint_required")) {
                            AnimatedToast.Error(
                                this@MainActivity.applicationContext,
                                "Logout",
                                error,
                                Gravity.BOTTOM,
                                Toast.LENGTH_SHORT,
                                "STYLE_DARK",
                                3
                            )
                            // An empty sessionid makes the next isLoggedIn show the login wrapper
                            // instead of fetching.
                            pref.putString("sessionid", "")
                            isLoggedIn("")
                        }
                    } catch (e: Exception) { // caught while parsing the response
                    }
                }else if (error.contains("com.android.volley.AuthFailureError")){
                    pref.putString("sessionid", "")
                    isLoggedIn("")
                }

                // Runs after either branch, and also after a parse failure, so the spinner never
                // stays visible.
                mainRefreshLayout.isRefreshing=false
                progressView.stopAnimation()
                progressView.visibility=View.GONE
            }

        })


    }


    /**
     * Premium path: a fresh layout manager and StoriesAdapter over the trays alone, rebuilt on
     * each call.
     */
    private fun setRecyclerView(userStoriesList: ArrayList<Tray>){
        val layoutManager = LinearLayoutManager(this)
        storiesRecycler.layoutManager = layoutManager
        storiesRecycler.setHasFixedSize(true)
        val adapter = StoriesAdapter(this,userStoriesList,object :StoriesAdapter.StoryClickListener{
            override fun itemViewClickListener(
                pos: Int,
                holder: StoriesAdapter.StoriesViewHolder,
                stories: Tray
            ) {
                // The whole tray goes to StoryViewActivity as a JSON string beside its id; an
                // image click passes only the id, to InstaStoryViewActivity.
                val jsonString=Gson().toJson(stories)
                val intent = Intent(applicationContext, StoryViewActivity::class.java)
                intent.putExtra("userId",stories.id)
                intent.putExtra("stories",jsonString)
                startActivity(intent)
            }

            override fun itemImageClickListener(
                pos: Int,
                holder: StoriesAdapter.StoriesViewHolder,
                stories: Tray
            ) {
                val intent = Intent(this@MainActivity, InstaStoryViewActivity::class.java)
                intent.putExtra("userId",stories.id)
                startActivity(intent)
            }

        })
        storiesRecycler.adapter=adapter

    }

    private fun setAdRecyclerView(userStoriesList: ArrayList<Tray>){
        try {
            // Resets the shared lists with the new trays; a repeat call drops the earlier items
            // and loaded ads.
            addHistoryData(userStoriesList)
            val layoutManager = LinearLayoutManager(this)
            storiesRecycler.layoutManager = layoutManager
            storiesRecycler.setHasFixedSize(true)
            val adapter = AdAdapter(this,mRecyclerViewItems,object :AdAdapter.StoryClickListener{
                override fun itemViewClickListener(
                    pos: Int,
                    holder: AdAdapter.StoriesViewHolder,
                    stories: Tray
                ) {
                    val jsonString=Gson().toJson(stories)
                    val intent = Intent(applicationContext, StoryViewActivity::class.java)
                    // The first loaded ad is stored in Helpers.nativeAd before StoryViewActivity
                    // opens; nothing is stored when no ad has loaded.
                    if (mNativeAds.size>=0){
                        if (mNativeAds.isNotEmpty()){
                            Helpers.nativeAd = mNativeAds[0]
                        }
                    }
                    intent.putExtra("userId",stories.id)
                    intent.putExtra("stories",jsonString)
                    startActivity(intent)
                }

                override fun itemImageClickListener(
                    pos: Int,
                    holder: AdAdapter.StoriesViewHolder,
                    stories: Tray
                ) {
                    val intent = Intent(this@MainActivity, InstaStoryViewActivity::class.java)
                    intent.putExtra("userId",stories.id)
                    startActivity(intent)
                }

            })
            storiesAdapter=adapter
            storiesRecycler.adapter=adapter
            // Ads that finished loading before the trays arrived are placed now.
            if (adLoader?.isLoading == false) insertAdsInHistoryItems()
        } catch (e: Exception) {
            Log.e(TAG, "setAdRecyclerView: ", e)
        }

    }
    /**
     * Refresh path: rebuilds the list with the ads already held placed in it, then sets a new
     * AdAdapter directly without diffing.
     */
    private fun setRefreshRecyclerView(userStoriesList: ArrayList<Tray>){
        try {
            addRefreshHistoryData(userStoriesList)
            val layoutManager = LinearLayoutManager(this)
            storiesRecycler.layoutManager = layoutManager
            storiesRecycler.setHasFixedSize(true)
            val adapter = AdAdapter(this,mRecyclerViewItems,object :AdAdapter.StoryClickListener{
                override fun itemViewClickListener(
                    pos: Int,
                    holder: AdAdapter.StoriesViewHolder,
                    stories: Tray
                ) {
                    val jsonString=Gson().toJson(stories)
                    val intent = Intent(applicationContext, StoryViewActivity::class.java)
                    if (mNativeAds.size>=0){
                        if (mNativeAds.isNotEmpty()){
                            Helpers.nativeAd = mNativeAds[0]
                        }
                    }
                    intent.putExtra("userId",stories.id)
                    intent.putExtra("stories",jsonString)
                    startActivity(intent)
                }

                override fun itemImageClickListener(
                    pos: Int,
                    holder: AdAdapter.StoriesViewHolder,
                    stories: Tray
                ) {
                    val intent = Intent(this@MainActivity, InstaStoryViewActivity::class.java)
                    intent.putExtra("userId",stories.id)
                    startActivity(intent)
                }

            })
            storiesAdapter=adapter
            storiesRecycler.adapter=adapter
        } catch (e: Exception) {
            Log.e(TAG, "setRefreshRecyclerView: ", e)
        }

    }

    private fun addHistoryData(instaStoryTray:ArrayList<Tray>){
        if (!mRecyclerViewItems.isEmpty()){mRecyclerViewItems.clear(); mNativeAds.clear()}
        mRecyclerViewItems.addAll(instaStoryTray)
        newItems.addAll(instaStoryTray)

    }
    private fun addRefreshHistoryData(instaStoryTray:ArrayList<Tray>){
        if (!mRecyclerViewItems.isEmpty()){mRecyclerViewItems.clear()}
        mRecyclerViewItems.addAll(instaStoryTray)
        // Offset is chosen from the tray count alone, since the list was just cleared and
        // refilled. Example: 3 trays and 3 ads give offset 2, so only two ads are placed. They go
        // in at 0 and 2, giving [ad, T1, ad, T2, T3].
        val offset: Int = if(mRecyclerViewItems.size <=3) 2 else 3
        var i = 0
        var pos = 0
        for (ad in mNativeAds) {
            Log.e(TAG, "addRefreshHistoryData: $i")
            if (offset==2){
                if (i<offset){
                    mRecyclerViewItems.add(pos,ad)
                  pos+=offset
                }
            }else{
                mRecyclerViewItems.add(pos, ad)
                pos+=offset
            }
            i+=1
        }
    }
    /**
     * Requests NUMBER_OF_ADS ads for ad_unit_id and appends each to mNativeAds as it loads.
     * isLoading turns false at the last callback, so the merge runs once per batch.
     */
    private fun loadNativeAds() {
        try {
            val builder = AdLoader.Builder(this, getString(R.string.ad_unit_id))
            adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->
                mNativeAds.add(unifiedNativeAd)
                if (!adLoader!!.isLoading) {
                    insertAdsInHistoryItems()
                }
            }.withAdListener(object : AdListener() {
                // When a failure ends the batch, trays are fetched again with "premium", which
                // builds the plain list without ads.
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")
                    if (!adLoader!!.isLoading) {
                        getStories("premium")
                    }
                }
            }).build()

            // Load the Native ads.
            adLoader!!.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
        } catch (e: Exception) {
            Log.e("TAG", "loadNativeAds: ", e)
        }

    }

    /**
     * Places the loaded ads into the tray list with the same spacing rule as
     * addRefreshHistoryData. It returns early if either list is empty, and setAdRecyclerView calls
     * it again once trays arrive.
     */
    private fun insertAdsInHistoryItems(){
        if (mNativeAds.isEmpty()) {
            return
        }
        // Ads that finish before any trays are loaded wait in mNativeAds; setAdRecyclerView places
        // them.
        if (mRecyclerViewItems.isEmpty()) {
            return
        }
        doAsync {
            // The offset is computed off the main thread; the list changes and adapter updates
            // happen back on the UI thread.
            val offset: Int = if(mRecyclerViewItems.size <=3) 2 else 3
            uiThread {
                try {
                    var i = 0
                    var pos = 0
                    for (ad in mNativeAds) {
                        if (offset==2){
                            if (i<offset){
                                mRecyclerViewItems.add(pos,ad)
                                pos+=offset
                            }
                        }else{
                            mRecyclerViewItems.add(pos, ad)
                           pos+=offset
                        }
                        i+=1
                    }
                    // Diffs the tray-only list against the merged one, so the ad rows reach
                    // storiesAdapter as item changes instead of a new adapter.
                    val result = DiffUtil.calculateDiff(ItemDiffUtil(newItems, mRecyclerViewItems))
                    result.dispatchUpdatesTo(storiesAdapter)
                } catch (e: Exception) {
                    Log.e("HistoryFragment", "insertAdsInHistoryItems: ", e)
                }
            }
        }
    }
    /**
     * Dexter asks for read and write storage together. The success toast appears only the first
     * time all are granted, tracked by "permissionCheck" (default true); any permanent denial
     * opens the settings dialog.
     */
    private fun requestStoragePermission(){
        Dexter.withContext(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
               )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    var firstRun=pref.getBoolean("permissionCheck",true)
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted() && firstRun) {
                        AnimatedToast.Success(
                            applicationContext,
                            "Permission Granted!",
                            Gravity.BOTTOM,
                            Toast.LENGTH_SHORT,
                            3
                        )
                        pref.putBoolean("permissionCheck",false)
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // show alert dialog navigating to Settings
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Skips showing a rationale and lets the system prompt continue.
                    token.continuePermissionRequest();
                }


            })
           .withErrorListener {
               AnimatedToast.Error(
                   applicationContext,
                   "Error occurred! ",
                   Gravity.BOTTOM,
                   Toast.LENGTH_SHORT,
                   2
               )
           }
            .onSameThread()
            .check()
    }
    /**
     * Lets the user either open the app settings to grant the denied permissions or dismiss the
     * dialog.
     */
    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Need Permissions")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, which ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.cancel() }
        builder.show()
    }

    // navigating user to app settings
    private fun openSettings() {
        // Opens this app's own details page, identified by a "package" URI built from packageName.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }


}
