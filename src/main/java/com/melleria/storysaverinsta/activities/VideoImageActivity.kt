/*
 * Shows one saved story file full-screen, as a video or an image, and adds a bottom-right circular
 * floating menu for sharing it. The launching intent supplies a "type" extra and a "path" extra.
 * The type is kept in a field because the repost handler reads it again later. setContentView must
 * run before showVideo or showImage, since both touch the layout's views. The menu's four
 * sub-buttons (share app text, repost to Instagram, share the file via WhatsApp, rate) are wired
 * after the menu is built, and the centre icon rotates as the menu opens and closes.
 */
package com.melleria.storysaverinsta.activities

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer.OnCompletionListener
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController

import androidx.appcompat.app.AppCompatActivity

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton
import com.melleria.animatedtoast.AnimatedToast
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.utils.Helpers

import kotlinx.android.synthetic.main.activity_video__image.*

class VideoImageActivity : AppCompatActivity() {

    private var type: String = ""
    private var bottomRightMenu: FloatingActionMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Helpers.statusBarColorChange(window,this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video__image)
        Helpers.statusBarColorChange(window,this)
        // The launching intent must carry a "type" extra, because !! throws when it is absent.
        type = intent?.getStringExtra("type")!!
        Log.e("type", type)
        // Only the exact value "video" selects the video player; any other type, including
        // "image", falls through to showImage.
        if (type == "video") {
            showVideo(intent.getStringExtra("path")!!)
        } else showImage(intent.getStringExtra("path"))

        val centreButton = ImageView(this)
        centreButton.setImageResource(R.drawable.expand)
        val actionRedSize = resources.getDimensionPixelSize(R.dimen.red_action_button_size)

        val actionMargin = resources.getDimensionPixelOffset(R.dimen.action_button_margin)

        val itemRedSize = resources.getDimensionPixelSize(R.dimen.red_action_button_content_size)

        val itemRedMargin = resources.getDimensionPixelSize(R.dimen.red_action_button_content_margin)

        val radius = resources.getDimensionPixelSize(R.dimen.red_action_menu_radius)

        val blueSubActionSize = resources.getDimensionPixelSize(R.dimen.blue_sub_action_button_size)

        val blueSubActionMargin = resources.getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin)

        // The same params size both the red centre button and the ImageView inside it, so the icon
        // and button share one size and margin.
        val actionBtnLP = FloatingActionButton.LayoutParams(
                actionRedSize,
                actionRedSize
        )

        actionBtnLP.setMargins(
                actionMargin,
                actionMargin,
                actionMargin,
                actionMargin
        )

        centreButton.layoutParams = actionBtnLP

        val itemBtnLP = FloatingActionButton.LayoutParams(
                itemRedSize,
                itemRedSize
        )

        itemBtnLP.setMargins(
                itemRedMargin,
                itemRedMargin,
                itemRedMargin,
                itemRedMargin
        )

        val redActionMenu = FloatingActionButton.Builder(this)
                .setContentView(centreButton, itemBtnLP)
                .setBackgroundDrawable(R.drawable.button_action_red_selector)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .setLayoutParams(actionBtnLP)
                .build()

        // One builder is reused for all four sub-buttons; each setContentView call before build
        // swaps in that button's icon while keeping the shared background and size.
        val subActionBtnBuilder = SubActionButton.Builder(this)
        subActionBtnBuilder.setBackgroundDrawable(resources.getDrawable(R.drawable.button_action_blue_selector))
        val blueContentParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        blueContentParams.setMargins(
                blueSubActionMargin,
                blueSubActionMargin,
                blueSubActionMargin,
                blueSubActionMargin
        )
        // Both calls go to the same builder, and they run in this order, with the fixed square
        // size set last.
        subActionBtnBuilder.setLayoutParams(blueContentParams)
        subActionBtnBuilder.setLayoutParams(FrameLayout.LayoutParams(blueSubActionSize, blueSubActionSize))

        val shareImage = ImageView(this)
        val subRepostImage = ImageView(this)
        val subWhatsAppImage = ImageView(this)
        val subRateImage = ImageView(this)

        // Set image for the Sub Action Buttons
        shareImage.setImageResource(R.drawable.ic_menu_share)
        subRepostImage.setImageResource(R.drawable.ic_repost_white)
        subWhatsAppImage.setImageResource(R.drawable.ic_menu_setas)
        subRateImage.setImageResource(R.drawable.ic_rate)

        // Build the menu with the four sub action buttons around the centre button
        bottomRightMenu = FloatingActionMenu.Builder(this)
                .addSubActionView(subActionBtnBuilder.setContentView(shareImage, blueContentParams).build())
                .addSubActionView(subActionBtnBuilder.setContentView(subRepostImage, blueContentParams).build())
                .addSubActionView(subActionBtnBuilder.setContentView(subWhatsAppImage, blueContentParams).build())
                .addSubActionView(subActionBtnBuilder.setContentView(subRateImage, blueContentParams).build())
                .setRadius(radius)
                .attachTo(redActionMenu)
                .build()
        // Sends promotional text with a store link built from this app's packageName, and targets
        // only the WhatsApp package. If that app is not installed, startActivity throws
        // ActivityNotFoundException and an error toast is shown.
        shareImage.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.setPackage("com.whatsapp")
            share.putExtra(Intent.EXTRA_TEXT, """Download stories of instagram for free by downloading this Instagram story downloader.
                    इस इंस्टाग्राम स्टोरी डाउनलोडर को डाउनलोड करके इंस्टाग्राम की स्टोरी को मुफ्त में डाउनलोड करेंं।
                    https://play.google.com/store/apps/details?id=$packageName
                    """.trimIndent())
            try {
                startActivity(share)
            } catch (ex: ActivityNotFoundException) {
                AnimatedToast.Error(
                        applicationContext,
                        "Whats App Not Found!",
                        Gravity.BOTTOM,
                        0,
                        0
                )
            }
        }
        subRateImage.setOnClickListener{
            Helpers.rateUs(this, applicationContext.packageName)
        }
        // Rotate the centre icon as the menu opens and closes
        bottomRightMenu!!.setStateChangeListener(object : FloatingActionMenu.MenuStateChangeListener {
            // The rotation is reset to 0 before animating to 45, so each open animation starts
            // from a known angle even if a close animation was cut short.
            override fun onMenuOpened(floatingActionMenu: FloatingActionMenu) {
                centreButton.rotation = 0f
                val pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45f)
                val animation = ObjectAnimator.ofPropertyValuesHolder(
                        centreButton,
                        pvhR
                )
                animation.start()
            }

            // This mirrors onMenuOpened: it snaps to 45 degrees and then animates back to 0.
            override fun onMenuClosed(floatingActionMenu: FloatingActionMenu) {
                centreButton.rotation = 45f
                val pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0f)
                val animation = ObjectAnimator.ofPropertyValuesHolder(
                        centreButton,
                        pvhR
                )
                animation.start()
            }
        })

        // The path is read once here and captured by the listener. The video branch passes it on
        // as nullable, while the image branch asserts non-null, which throws on click if the extra
        // is missing.
        if (type == "video") {
            val path = intent.getStringExtra("path")
            subWhatsAppImage.setOnClickListener {
                Helpers.shareWhatsVideo(path, this, "com.whatsapp")
            }
        } else {
            val path = intent.getStringExtra("path")
            subWhatsAppImage.setOnClickListener {
                Helpers.shareWhatsImage(this, path!!, "com.whatsapp")
            }
        }
        // Unlike the WhatsApp handler, this reads the path again on every click and shows a toast
        // instead of sending a null path. It also passes type so the helper knows which kind of
        // file it is sharing.
        subRepostImage.setOnClickListener {
            val path = intent.getStringExtra("path")
            if (path != null)
                Helpers.shareFileToInstagram(path, this, type, "com.instagram.android")
            else
                Helpers.toast("Error Occurred", this)
        }
    }

    // Hides the video view and decodes the whole file into one bitmap. If decodeFile cannot read
    // the file, it returns null and the image view stays empty.
    private fun showImage(path: String?) {
        insta_video.visibility = View.GONE
        insta_image.visibility = View.VISIBLE
        insta_image.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    // Wires a MediaController to the VideoView, then sets the path and starts playback.
    private fun showVideo(videoPath: String) {
        val mediaController = MediaController(this)
        mediaController.setAlwaysDrawnWithCacheEnabled(true)
        mediaController.setAnchorView(insta_video)
        mediaController.requestFocus()
        // show(0) keeps the controls visible with no timeout once the video is prepared.
        insta_video.setOnPreparedListener { mediaController.show(0) }

        // At the end of playback, the controls are shown again and the video is paused, so the
        // user can seek or replay from the controls.
        insta_video.setOnCompletionListener(OnCompletionListener {
            try {
                mediaController.show(0)
                insta_video.pause()
            } catch (e: Exception) {
                AnimatedToast.Error(
                        applicationContext,
                        "Error! Try again",
                        Gravity.BOTTOM,
                        0,
                        0
                )
                Log.e("TAG", "showVideo: ", e)
            }
        })
        // setAnchorView is called both before and after attaching the controller to the VideoView.
        insta_video.setMediaController(mediaController)
        mediaController.setAnchorView(insta_video)
        insta_video.setVideoPath(videoPath)
        try {
            insta_video.start()
        } catch (e: Exception) {
            Log.e("VideoShowAct", e.toString())
        }
        insta_video.requestFocus()
    }
}
