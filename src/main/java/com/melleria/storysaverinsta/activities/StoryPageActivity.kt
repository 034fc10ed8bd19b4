/*
 * Shows story files in a swipeable ViewPager with a floating button that expands into four
 * sub-buttons: invite, repost, WhatsApp share and rate. getLocation reads the intent: an
 * "activity" extra of "history" selects a JSON array of StoryFileType entries, and anything else
 * selects a JSON array of UserDownloadList entries plus a start index. Only a non-empty list
 * reaches setViewPager, which picks the matching adapter, builds the menu and binds its listeners.
 * The repost and WhatsApp listeners first act on the start entry and are rebound on each page
 * selection, so they then act on the page in view.
 */
package com.melleria.storysaverinsta.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.adapters.HistoryPageAdapter
import com.melleria.storysaverinsta.adapters.StoryPageAdapter
import com.melleria.storysaverinsta.database.UserDownloadList
import com.melleria.storysaverinsta.models.StoryFileType
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.SharedPref
import kotlinx.android.synthetic.main.activity_story_page.*

private const val TAG="StoryPageActivity"

class StoryPageActivity : AppCompatActivity() {
    /**
     * Assigned only on the non-history path; every read of it sits in a branch where fromHistory
     * is false.
     */
    private lateinit var currentLocationList: List<UserDownloadList>
    /**
     * Set once in getLocation; it decides which list, adapter and listener branch the rest of the
     * activity uses.
     */
    private var fromHistory: Boolean = false
    /**
     * Assigned only on the history path; read only where fromHistory is true.
     */
    private lateinit var historyLocationList: List<StoryFileType>
    /**
     * Built in setViewPager; the scroll-state listeners read it with !!, which holds because they
     * are added after the menu is built.
     */
    private var bottomRightMenu: FloatingActionMenu? = null
    /**
     * Index of the first page shown. It comes from the intent only on the non-history path, so
     * history mode always starts at 0, and it is not updated when the user swipes.
     */
    private var currentIndex = 0
    private lateinit var pref: SharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_page)
        // Fetched before getLocation because the page listeners that getLocation ends up
        // installing read pref.
        pref = SharedPref.getInstance(this)
        Helpers.statusBarColorChange(window, this)
        getLocation()


    }

    /**
     * An empty decoded list, or a missing "filesToString" extra on the non-history path, ends in a
     * "No Stories" toast; the activity stays open with no adapter and no floating menu.
     */
    private fun getLocation() {
        // Any value other than "history", a missing extra included, takes the download-list path.
        fromHistory = intent.getStringExtra("activity") == "history"
        if (fromHistory) {
            val filesToString = intent.getStringExtra("filesToString")
            Log.e("StoryPageActivity", "getLocation: tt $filesToString")
            // Gson decodes the JSON into an array of StoryFileType, and toList turns that array
            // into a read-only list.
            historyLocationList =
                Gson().fromJson(filesToString, Array<StoryFileType>::class.java).toList()
            if (historyLocationList.isNotEmpty())
                setViewPager()
            else{
                Helpers.toast("No Stories", this)
            }
        }
        else{
            val filesToString = intent.getStringExtra("filesToString")
            if (filesToString != null){
                Log.e("StoryPageActivity", "getLocation: $filesToString")
                // Defaults to 0 when the extra is absent; setViewPager indexes currentLocationList
                // with it unchecked, so it must be below the list size.
                currentIndex = intent.getIntExtra("currentIndex", 0)
                currentLocationList =
                    Gson().fromJson(filesToString, Array<UserDownloadList>::class.java).toList()
                if (currentLocationList.isNotEmpty())
                    setViewPager()
                else{
                    Helpers.toast("No Stories", this)
                }
            }
            else
                Helpers.toast("No Stories", this)
        }
    }

    /**
     * Precondition: the list chosen by fromHistory holds at least one entry, which getLocation
     * checks before calling.
     */
    private fun setViewPager() {
        val mAdapter: PagerAdapter = if (fromHistory) {
            HistoryPageAdapter(this, historyLocationList)
        } else {
            StoryPageAdapter(this, currentLocationList)
        }
        page_activity_view_pager.adapter = mAdapter
        // The current item is set before any page-change listener is added, so no onPageSelected
        // fires for the start page; its actions come from the currentIndex-based listeners bound
        // further down.
        page_activity_view_pager.currentItem = currentIndex
        Log.e("StoryPageActivity", "setViewPager: $currentIndex")
        // Icon placed inside the main floating button; the menu state listener rotates this view
        // when the menu opens or closes.
        val fabIconStar = ImageView(this)
        fabIconStar.setImageResource(R.drawable.expand)
        // Sizes and margins are read in pixels from dimension resources.
        val redActionButtonSize = resources.getDimensionPixelSize(R.dimen.red_action_button_size)
        val redActionButtonMargin = resources.getDimensionPixelOffset(R.dimen.action_button_margin)
        val redActionButtonContentSize =
            resources.getDimensionPixelSize(R.dimen.red_action_button_content_size)
        val redActionButtonContentMargin =
            resources.getDimensionPixelSize(R.dimen.red_action_button_content_margin)
        val redActionMenuRadius =
            resources.getDimensionPixelSize(R.dimen.red_action_menu_radius)
        val blueSubActionButtonSize =
            resources.getDimensionPixelSize(R.dimen.blue_sub_action_button_size)
        val blueSubActionButtonContentMargin =
            resources.getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin)
        // These outer params go both on the icon view and on the button itself, while
        // fabRedButtonLayoutParams below sizes the icon as the button's content.
        val redActionButtonParams =
            FloatingActionButton.LayoutParams(redActionButtonSize, redActionButtonSize)
        redActionButtonParams.setMargins(
            redActionButtonMargin,
            redActionButtonMargin,
            redActionButtonMargin,
            redActionButtonMargin
        )
        fabIconStar.layoutParams = redActionButtonParams

        val fabRedButtonLayoutParams =
            FloatingActionButton.LayoutParams(
                redActionButtonContentSize,
                redActionButtonContentSize
            )
        fabRedButtonLayoutParams.setMargins(
            redActionButtonContentMargin,
            redActionButtonContentMargin,
            redActionButtonContentMargin,
            redActionButtonContentMargin
        )

        // The main button is anchored at the bottom right, and the menu below attaches to it.
        val fabIcon = FloatingActionButton.Builder(this)
            .setContentView(fabIconStar, fabRedButtonLayoutParams)
            .setBackgroundDrawable(R.drawable.button_action_red_selector)
            .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
            .setLayoutParams(redActionButtonParams)
            .build()


        // Build menu items
        val itemBuilder = SubActionButton.Builder(this)
        // One builder is reused for all four sub-buttons, so each takes the same background and
        // layout params.
        itemBuilder.setBackgroundDrawable(resources.getDrawable(R.drawable.button_action_blue_selector))

        // Content params fill the sub-button and inset the icon on all four sides by the same
        // content margin.
        val blueContentParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        blueContentParams.setMargins(
            blueSubActionButtonContentMargin,
            blueSubActionButtonContentMargin,
            blueSubActionButtonContentMargin,
            blueSubActionButtonContentMargin
        )
        itemBuilder.setLayoutParams(blueContentParams)
        val blueParams = FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize)
        itemBuilder.setLayoutParams(blueParams)
        // The icons are added to the menu in this order: invite, repost, WhatsApp, rate.
        val inviteIcon = ImageView(this)
        val repostIcon = ImageView(this)
        val whatsAppIcon = ImageView(this)
        val rateIcon = ImageView(this)
        inviteIcon.setImageResource(R.drawable.ic_menu_share)
        repostIcon.setImageResource(R.drawable.ic_repost_white)
        whatsAppIcon.setImageResource(R.drawable.ic_menu_setas)
        rateIcon.setImageResource(R.drawable.ic_rate)

        // Each setContentView followed by build makes a separate SubActionButton around one icon;
        // attachTo ties the menu to fabIcon so tapping it opens the menu.
        bottomRightMenu = FloatingActionMenu.Builder(this)
            .addSubActionView(itemBuilder.setContentView(inviteIcon, blueContentParams).build())
            .addSubActionView(itemBuilder.setContentView(repostIcon, blueContentParams).build())
            .addSubActionView(itemBuilder.setContentView(whatsAppIcon, blueContentParams).build())
            .addSubActionView(itemBuilder.setContentView(rateIcon, blueContentParams).build())
            .setRadius(redActionMenuRadius)
            .attachTo(fabIcon)
            .build()

        // Invite sends a plain-text promotion with a store link to this app's own package name.
        inviteIcon.setOnClickListener {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"

            // Limits the send intent to the com.whatsapp package, so when that package is not
            // installed startActivity throws ActivityNotFoundException, which the catch below
            // turns into an error toast.
            sendIntent.setPackage("com.whatsapp")
            val message =
                "Download stories of instagram for free by downloading this Instagram story downloader.\n" +
                        "                    इस इंस्टाग्राम स्टोरी डाउनलोडर को डाउनलोड करके इंस्टाग्राम की स्टोरी को मुफ्त में डाउनलोड करेंं।\n" +
                        "                    https://play.google.com/store/apps/details?id=${packageName}" +
                        "\n                    "
            // trimIndent drops the whitespace-only last line of the message before it is attached.
            sendIntent.putExtra(Intent.EXTRA_TEXT, message.trimIndent())

            try {
                // Start the activity with intent
                startActivity(sendIntent)
            } catch (ex: ActivityNotFoundException) {
                // If whatsapp not installed
                AnimatedToast.Error(
                    applicationContext,
                    "Error",
                    "Whats App not found",
                    Gravity.BOTTOM,
                    0,
                    "STYLE_DARK",
                    0
                )
            }
        }

        // Passes this app's own package name to the rating helper.
        rateIcon.setOnClickListener {
            Helpers.rateUs(this, applicationContext.packageName)
        }

        // Listen menu open and close events to animate the button content view
        bottomRightMenu!!.setStateChangeListener(object : FloatingActionMenu.MenuStateChangeListener {
            // The rotation is reset to 0 first so the animation always runs from 0 to 45 degrees,
            // even if the closing animation had not finished.
            override fun onMenuOpened(floatingActionMenu: FloatingActionMenu) {
                // Rotate the icon of rightLowerButton 45 degrees clockwise
                fabIconStar.rotation = 0f
                val pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45f)
                val animation = ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR)
                animation.start()
            }

            // Mirror of onMenuOpened: it starts from a fixed 45 degrees and animates back to 0.
            override fun onMenuClosed(floatingActionMenu: FloatingActionMenu) {
                // Rotate the icon of rightLowerButton 45 degrees counter-clockwise
                fabIconStar.rotation = 45f
                val pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0f)
                val animation = ObjectAnimator.ofPropertyValuesHolder(fabIconStar, pvhR)
                animation.start()
            }
        })

        // History mode binds against historyLocationList; the else branch repeats the same wiring
        // against currentLocationList.
        if (fromHistory) {
            // Only "video" or "image" get a WhatsApp listener at start. Any other fileType leaves
            // whatsAppIcon without one until a page is selected, and there every type other than
            // "image" is sent as a video.
            if (historyLocationList[currentIndex].fileType == "video") {
                whatsAppIcon.setOnClickListener {
                    Helpers.shareWhatsVideo(
                        historyLocationList[currentIndex].fileLocation,
                        this, "com.whatsapp"
                    )
                }
            } else if (historyLocationList[currentIndex].fileType == "image") {
                whatsAppIcon.setOnClickListener {
                    Helpers.shareWhatsImage(
                        this,
                        historyLocationList[currentIndex].fileLocation,
                        "com.whatsapp"
                    )
                }
            }
            repostIcon.setOnClickListener {
                // Every fileType other than "video" is reposted as "image".
                val fileType =
                    if (historyLocationList[currentIndex].fileType == "video") "video" else "image"
                Helpers.shareFileToInstagram(
                    historyLocationList[currentIndex].fileLocation,
                    this,
                    fileType,
                    "com.instagram.android"
                )
            }
            // On each selection the repost and WhatsApp listeners are replaced by lambdas that
            // capture the new position, so both then act on the page in view.
            page_activity_view_pager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {}

                override fun onPageSelected(position: Int) {
                    Log.e("TAG", "onPageSelected: $position")
                    val isSubs = pref.getString("subs_premium")!!.isEmpty()
                    if (isSubs) {
                        if ((position.inc() % 2) == 0) {

                        }
                    }
                    Log.e("StoryPageActivity", "onPageSelected: outer ${historyLocationList[position].fileLocation}")

                    // The try covers only building the repost listener; the share call runs later
                    // on click, outside this try.
                    try {
                        // fileType is worked out when the page is selected and captured by the
                        // click lambda; e.g. an entry with fileType "gif" is reposted as "image".
                        val fileType =
                            if (historyLocationList[position].fileType == "video") "video" else "image"
                        repostIcon.setOnClickListener {
                            Log.e(
                                "StoryPageActivity",
                                "onPageSelected: ${historyLocationList[position].fileLocation}$fileType"
                            )
                            Helpers.shareFileToInstagram(
                                historyLocationList[position].fileLocation,
                                this@StoryPageActivity,
                                fileType,
                                "com.instagram.android"
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("StoryPageActivity", "onPageSelected: ", e)
                    }
                    // Decided on click: "image" goes to the image share, and every other fileType,
                    // an unknown one included, goes to the video share.
                    whatsAppIcon.setOnClickListener {
                        if (historyLocationList[position].fileType == "image") {
                            Helpers.shareWhatsImage(
                                this@StoryPageActivity,
                                historyLocationList[position].fileLocation,
                                "com.whatsapp"
                            )
                        } else {
                            Helpers.shareWhatsVideo(
                                historyLocationList[position].fileLocation,
                                this@StoryPageActivity,
                                "com.whatsapp"
                            )
                        }
                    }
                }

                // Any scroll-state change, the start of a drag included, closes an open menu with
                // animation, so it does not stay expanded while the page and its bound actions
                // change.
                override fun onPageScrollStateChanged(state: Int) {
                    if (bottomRightMenu!!.isOpen) {
                        bottomRightMenu!!.close(true)
                    }
                }

            })
        } else {

            // Same start-page rule as the history branch: only "video" or "image" get a WhatsApp
            // listener until a page is selected, and currentIndex here can be the index taken from
            // the intent.
            if (currentLocationList[currentIndex].fileType == "video") {
                whatsAppIcon.setOnClickListener {
                    Helpers.shareWhatsVideo(
                        currentLocationList[currentIndex].fileLocation,
                        this, "com.whatsapp"
                    )
                }
            } else if (currentLocationList[currentIndex].fileType == "image") {
                whatsAppIcon.setOnClickListener {
                    Helpers.shareWhatsImage(
                        this,
                        currentLocationList[currentIndex].fileLocation,
                        "com.whatsapp"
                    )
                }
            }
            // Reposts the start entry; a fileType other than "video" is sent as "image".
            repostIcon.setOnClickListener {
                val fileType =
                    if (currentLocationList[currentIndex].fileType == "video") "video" else "image"
                Helpers.shareFileToInstagram(
                    currentLocationList[currentIndex].fileLocation,
                    this,
                    fileType,
                    "com.instagram.android"
                )
            }
            // Same rebinding as the history listener, reading currentLocationList at the selected
            // position.
            page_activity_view_pager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {}

                override fun onPageSelected(position: Int) {
                    Log.e("TAG", "onPageSelected: $position")
                    val isSubs = pref.getString("subs_premium")!!.isEmpty()
                    if (isSubs) {
                        if ((position.inc() % 2) == 0) {

                        }
                    }
                    Log.e("StoryPageActivity", "onPageSelected: outer ${currentLocationList[position].fileLocation}")

                    // As in the history branch, the try guards only the listener setup, not the
                    // later share call.
                    try {
                        val fileType =
                            if (currentLocationList[position].fileType == "video") "video" else "image"
                        repostIcon.setOnClickListener {
                            Log.e(
                                "StoryPageActivity",
                                "onPageSelected: ${currentLocationList[position].fileLocation}$fileType"
                            )
                            Helpers.shareFileToInstagram(
                                currentLocationList[position].fileLocation,
                                this@StoryPageActivity,
                                fileType,
                                "com.instagram.android"
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("StoryPageActivity", "onPageSelected: ", e)
                    }
                    // Decided on click: "image" goes to the image share, and everything else goes
                    // to the video share.
                    whatsAppIcon.setOnClickListener {
                        if (currentLocationList[position].fileType == "image") {
                            Helpers.shareWhatsImage(
                                this@StoryPageActivity,
                                currentLocationList[position].fileLocation,
                                "com.whatsapp"
                            )
                        } else {
                            Helpers.shareWhatsVideo(
                                currentLocationList[position].fileLocation,
                                this@StoryPageActivity,
                                "com.whatsapp"
                            )
                        }
                    }
                }

                // Closes an open menu on any scroll-state change, as in the history branch.
                override fun onPageScrollStateChanged(state: Int) {
                    if (bottomRightMenu!!.isOpen) {
                        bottomRightMenu!!.close(true)
                    }
                }

            })
        }

    }

}
