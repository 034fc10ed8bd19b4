/*
 * Pages through saved story files in a ViewPager, one page per StoryFileType. instantiateItem
 * inflates a page, stores its image view, play button and layout in the shared fields, then calls
 * showVideo or showImage, which work on those fields, so they must run right after the fields are
 * set for that page. The returned page view doubles as the page key, which isViewFromObject and
 * destroyItem rely on.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.activities.VideoImageActivity
import com.melleria.storysaverinsta.models.StoryFileType

class HistoryPageAdapter(val context: Context, private val userList: List<StoryFileType>?): PagerAdapter(){
    private lateinit var instaImage: PhotoView
    private lateinit var videoPlayIcon: ImageButton
    private lateinit var pageLayout: FrameLayout

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }

    override fun getCount(): Int {
        // A null list throws here on the first count.
        return userList!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.pager_item, null)
        instaImage = view.findViewById(R.id.insta_image)
        videoPlayIcon = view.findViewById(R.id.video_play_icon)
        pageLayout = view.findViewById(R.id.page_page_layout)
        val history = userList?.get(position)!!
        // Only the exact string video selects video handling; any other file type is shown as an
        // image.
        if (history.fileType == "video"){
            showVideo(history.fileLocation)
            Log.e("pos", position.toString())
        }else{
            showImage(history.fileLocation)
        }
        container.addView(view)
        return view
    }

    private fun showImage(img: String) {
        videoPlayIcon.visibility = View.GONE
        // decodeFile returns null for a missing or unreadable file, which leaves the page blank.
        instaImage.setImageBitmap(BitmapFactory.decodeFile(img))
    }

    private fun showVideo(videoPath: String) {
        videoPlayIcon.visibility = View.VISIBLE
        // Glide draws a frame from the local video file as the preview, while the play button
        // opens the video itself in VideoImageActivity.
        val requestOption = Glide.with(context).load(videoPath).centerInside().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        requestOption.into(instaImage)
        videoPlayIcon.setOnClickListener {
            val intent = Intent(context, VideoImageActivity::class.java)
            intent.putExtra("type", "video")
            intent.putExtra("path", videoPath)
            context.startActivity(intent)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
