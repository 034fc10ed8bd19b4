/*
 * Lists users saved in history in a RecyclerView, reusing the story row layout with its
 * seen-status line hidden. Each bind sets the username, loads the profile picture with Glide and
 * reports row taps through HistoryClickListener with the position, holder and User.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.database.User

import de.hdodenhof.circleimageview.CircleImageView

class HistoryAdapter(val context: Context, private val historyList: List<User>, private val historyClickListener: HistoryClickListener) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.stories_items, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val history = historyList[position]
        // The listener is set on the whole row and captures this bind's position.
        holder.itemView.setOnClickListener {
            historyClickListener.itemViewClickListener(position, holder, history)
        }
        holder.storyUserName.text = history.userName
        // GONE, not INVISIBLE, so the unused status line takes no space in the shared layout.
        holder.storySeenStatus.visibility = View.GONE
        // AUTOMATIC lets Glide choose which form of the picture to keep in its disk cache.
        Glide.with(context).load(history.profileUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.storyUserProfileIcon)
    }

    interface HistoryClickListener{
        fun itemViewClickListener(pos: Int, holder: HistoryViewHolder, historyUser: User)
    }

    class HistoryViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview){
        val storyUserName: TextView = itemView.findViewById(R.id.story_user_name)
        val storySeenStatus: TextView = itemView.findViewById(R.id.story_seen_status) //just to use same layout :D
        val storyUserProfileIcon: CircleImageView = itemView.findViewById(R.id.story_user_icon)
    }
}
