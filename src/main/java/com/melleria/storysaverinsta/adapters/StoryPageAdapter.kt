/*
 * Pages through saved downloads, one page per UserDownloadList entry. Images are shown as decoded
 * bitmaps, and videos as a thumbnail with a play button. instantiateItem inflates a page and
 * points the three view fields at that page's views. It then calls showImage or showVideo, which
 * work on those fields, so these helpers must run right after the fields are assigned. The play
 * button opens VideoImageActivity with "video" as the type and the file path as extras.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.activities.VideoImageActivity
import com.melleria.storysaverinsta.database.UserDownloadList
import androidx.viewpager.widget.PagerAdapter

class StoryPageAdapter(
    val context: Context,
    private val userList: List<UserDownloadList>?
) : PagerAdapter() {
    /**
     * These fields are reassigned on every instantiateItem call, so they always refer to the views
     * of the most recently created page.
     */
    private lateinit var pageLayout: FrameLayout
    private lateinit var instaImage: PhotoView
    private lateinit var videoPlayIcon: ImageButton

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a view matches when it
        // equals that key.
        return `object` == view
    }

    override fun getCount(): Int {
        // The list must be non-null here; a null list throws.
        return userList!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val layoutInflater = LayoutInflater.from(context)
        var savedFile: UserDownloadList? = null
        val view = layoutInflater.inflate(R.layout.pager_item, null)

        instaImage = view.findViewById(R.id.insta_image)
        videoPlayIcon = view.findViewById(R.id.video_play_icon)
        pageLayout = view.findViewById(R.id.page_page_layout)
        if (userList != null) {
            savedFile = userList[position]
        }
        // Any fileType other than "video" is treated as an image.
        if (savedFile!!.fileType == "video") {
            showVideo(savedFile.fileLocation)
            Log.e("pos", position.toString())
        } else {
            showImage(savedFile.fileLocation)
        }
        container.addView(view)
        return view
    }

    private fun showImage(img: String) {
        videoPlayIcon.visibility = View.GONE
        instaImage.setImageBitmap(BitmapFactory.decodeFile(img))
    }

    private fun showVideo(videoPath: String) {
        videoPlayIcon.visibility = View.VISIBLE

        val glide = Glide.with(context).load(videoPath).centerInside()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        glide.into(instaImage)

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
