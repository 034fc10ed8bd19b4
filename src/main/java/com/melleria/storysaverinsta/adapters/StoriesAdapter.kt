/*
 * Shows a list of Tray entries as story rows with a username, a profile picture and a seen or
 * not-seen label. Clicks are not handled here. The row layout and the profile icon each pass the
 * position, holder and tray to their own method of the caller's StoryClickListener, so the host
 * decides what each tap does.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.models.Tray
import de.hdodenhof.circleimageview.CircleImageView

class StoriesAdapter(
    val context: Context,
    private val userStoriesList: ArrayList<Tray>,
    private val storyClickListener: StoryClickListener
) : RecyclerView.Adapter<StoriesAdapter.StoriesViewHolder>() {

    class StoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val storyUserName: TextView = itemView.findViewById<TextView>(R.id.story_user_name)!!
        val storySeenStatus = itemView.findViewById<TextView>(R.id.story_seen_status)
        val storyUserProfileIcon: CircleImageView = itemView.findViewById<CircleImageView>(R.id.story_user_icon)!!
        val storyMainLay: RelativeLayout = itemView.findViewById(R.id.story_main_lay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoriesViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.stories_items , parent , false)
        return StoriesViewHolder(view)
    }

    override fun getItemCount() = userStoriesList.size

    override fun onBindViewHolder(holder: StoriesViewHolder, position: Int) {
        val tray = userStoriesList[position]
        //mark story is seen status
        when {
            tray.seen == 0 -> {
                holder.storySeenStatus.text = "Status: Not Seen"
            }
            (tray.latestReelMedia > tray.seen) -> {
                holder.storySeenStatus.text = "Status: Not Seen"

            }
            (tray.latestReelMedia <= tray.seen) -> {
                holder.storySeenStatus.text = "Status: Seen"
            }
        }

        //click listener for view story
        holder.storyMainLay.setOnClickListener {
            // position is captured when the row is bound, so the listener reports the index the
            // row had at bind time.
            storyClickListener.itemViewClickListener(position, holder, tray)
        }

        holder.storyUserProfileIcon.setOnClickListener {
            storyClickListener.itemImageClickListener(position, holder, tray)
        }

        holder.storyUserName.text = tray.user.username
        Glide.with(context).load(tray.user.profilePicUrl).into(holder.storyUserProfileIcon)
    }

    /**
     * The host implements this. The first method handles taps on the whole row, and the second
     * handles taps on the profile picture only.
     */
    interface StoryClickListener {
        fun itemViewClickListener(pos: Int, holder: StoriesViewHolder, stories: Tray)
        fun itemImageClickListener(pos: Int, holder: StoriesViewHolder, stories: Tray)
    }
}
