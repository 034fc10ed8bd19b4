/*
 * Shows story Item entries as thumbnails, each with a small badge that marks it as an image or a
 * video. Each tap passes the position, holder and item to the caller's StoryClickListener. The
 * adapter itself takes no action on a tap.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.models.Item

class StoriesViewAdapter(
    val context: Context,
    private val storyList: ArrayList<Item>,
    private val storyClickListener: StoryClickListener
) : RecyclerView.Adapter<StoriesViewAdapter.StoryViewHolder>() {
    class StoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userStory: ImageView = itemView.findViewById<ImageView>(R.id.user_story)!!
        val storyMediaType: ImageView = itemView.findViewById<ImageView>(R.id.story_media_type)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.stories_view_items, parent, false)
        return StoryViewHolder(view)
    }

    override fun getItemCount() = storyList.size

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val item = storyList[position]

        holder.itemView.setOnClickListener {
            storyClickListener.itemViewClickListener(position, holder, item)
        }

        // Only the first candidate URL is loaded, so each item needs at least one entry in
        // imageVersions2.candidates, or this line throws IndexOutOfBoundsException. centerCrop
        // fills the view, and AUTOMATIC lets the library choose what to keep in its disk cache.
        Glide.with(context).load(item.imageVersions2.candidates[0].url).centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.userStory)

        // mediaType 1 selects the image badge and 2 selects the video badge; any other value sets
        // no badge.
        when (item.mediaType) {
            1 -> holder.storyMediaType.setImageResource(R.drawable.ic_image)

            2 -> holder.storyMediaType.setImageResource(R.drawable.ic_video)
        }
    }

    interface StoryClickListener {
        fun itemViewClickListener(pos: Int, holder: StoryViewHolder, story: Item)
    }

}
