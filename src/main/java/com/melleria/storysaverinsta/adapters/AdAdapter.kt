/*
 * Shows a mixed list of story trays and Google native ads in a RecyclerView, picking the row
 * layout from each item's runtime type. getItemViewType checks whether an item is a
 * UnifiedNativeAd, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * item and holder to the same pair and fills them. Story rows get a seen or not-seen label, the
 * username, a Glide-loaded profile picture and two click handlers that report back through
 * StoryClickListener. Ad rows are filled asset by asset and then handed to the ads SDK.
 */
package com.melleria.storysaverinsta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.models.Tray

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The item list must be non-null by the time the RecyclerView asks for its size, since
 * getItemCount, getItemViewType and the ad branch use !! on it; it may hold Tray and
 * UnifiedNativeAd objects side by side, and anything else fails the cast to Tray when bound.
 */
class AdAdapter(
    val context: Context,
    private val mRecyclerViewItems: ArrayList<Any>?,
    private val storyClickListener: StoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes; getItemViewType returns only these two, and onCreateViewHolder and
     * onBindViewHolder branch on the same values, so the holder class matches the item.
     */
    private var STORY_TYPE = 0
    private val NATIVE_AD_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recyclerViewHolder: RecyclerView.ViewHolder
        val view: View
        if(viewType == NATIVE_AD_TYPE){
            view = LayoutInflater.from(parent.context).inflate(R.layout.ad_unified_b, parent, false)
            recyclerViewHolder = UnifiedNativeAdViewHolder(view)
        }else if(viewType == STORY_TYPE){
            view = LayoutInflater.from(parent.context).inflate(R.layout.stories_items, parent, false)
            recyclerViewHolder = StoriesViewHolder(view)
        }else{
            view = LayoutInflater.from(parent.context).inflate(R.layout.stories_items, parent, false)
            recyclerViewHolder = StoriesViewHolder(view)
        }
        return recyclerViewHolder
    }

    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = mRecyclerViewItems!![position]
        return if (recyclerViewItem is UnifiedNativeAd) {
            NATIVE_AD_TYPE
        } else STORY_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the item rather than read from the holder, so the cast on
        // holder relies on RecyclerView having created it for the same type.
        when(getItemViewType(position)){
            NATIVE_AD_TYPE -> {
                val nativeAd = mRecyclerViewItems!![position] as UnifiedNativeAd
                val adView = (holder as UnifiedNativeAdViewHolder).adView
                populateNativeAdView(nativeAd, adView!!)
            }
            STORY_TYPE -> {
                val story = mRecyclerViewItems?.get(position) as Tray
                val storyViewHolder = holder as StoriesViewHolder
                // Timestamps decide the label: zero means never seen, and a newest-media value
                // above the seen value means new content since the last view. For example, seen
                // 100 with latestReelMedia 150 gives Not Seen, while 150 and 150 give Seen.
                if (story.seen == 0){
                    storyViewHolder.storySeenStatus.text = "Status: Not Seen"
                }else if (story.latestReelMedia > story.seen){
                    storyViewHolder.storySeenStatus.text = "Status: Not Seen"
                }else if (story .latestReelMedia <= story.seen) {
                    storyViewHolder.storySeenStatus.text = "Status: Seen"
                }
                // Both lambdas capture position from this bind, so the index passed to the
                // listener matches the list only as long as the row is rebound after the list
                // changes.
                storyViewHolder.storyMainLay.setOnClickListener{
                    storyClickListener.itemViewClickListener(position, storyViewHolder, story)
                }
                storyViewHolder.storyUserProfileIcon.setOnClickListener{
                    storyClickListener.itemImageClickListener(position, storyViewHolder, story)
                }
                storyViewHolder.storyUserName.text = story.user.username
                // Glide replaces any earlier request on the same ImageView, so a recycled row ends
                // up showing this user's picture once loading finishes.
                Glide.with(context).load(story.user.profilePicUrl).into(storyViewHolder.storyUserProfileIcon)
            }
            else -> {
                val story = mRecyclerViewItems?.get(position) as Tray
                val storyViewHolder = holder as StoriesViewHolder
                if (story.seen == 0){
                    storyViewHolder.storySeenStatus.text = "Status: Not Seen"
                }else if (story.latestReelMedia > story.seen){
                    storyViewHolder.storySeenStatus.text = "Status: Not Seen"
                }else if (story .latestReelMedia <= story.seen) {
                    storyViewHolder.storySeenStatus.text = "Status: Seen"
                }
                storyViewHolder.storyMainLay.setOnClickListener{
                    storyClickListener.itemViewClickListener(position, storyViewHolder, story)
                }
                storyViewHolder.storyUserProfileIcon.setOnClickListener{
                    storyClickListener.itemImageClickListener(position, storyViewHolder, story)
                }
                storyViewHolder.storyUserName.text = story.user.username
                Glide.with(context).load(story.user.profilePicUrl).into(storyViewHolder.storyUserProfileIcon)
            }
        }
    }

    override fun getItemCount(): Int {
        return mRecyclerViewItems!!.size
    }

    /**
     * Callbacks for a story row: one for a tap on the profile icon, one for a tap anywhere on the
     * row's main layout; both receive the bound position, holder and Tray.
     */
    interface StoryClickListener{
        fun itemImageClickListener(pos: Int, holder: StoriesViewHolder, stories: Tray)
        fun itemViewClickListener(pos: Int, holder: StoriesViewHolder, stories: Tray)
    }

    /**
     * The casts assume the registered asset views are a TextView, Button, ImageView and RatingBar;
     * a different view type throws ClassCastException.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.callToActionView as Button).text = nativeAd.callToAction
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        val icon = nativeAd.icon
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the slot's space, so ads with and without an icon
            // keep the same layout.
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd)
    }

    class StoriesViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview){
        val storyUserName:TextView = itemView.findViewById(R.id.story_user_name)
        val storySeenStatus: TextView = itemView.findViewById(R.id.story_seen_status)
        val storyUserProfileIcon: CircleImageView = itemView.findViewById(R.id.story_user_icon)
        val storyMainLay: RelativeLayout = itemView.findViewById(R.id.story_main_lay)
    }
}
