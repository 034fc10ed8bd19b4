/*
 * Runs a timed slideshow over one StoryUser's stories in a pager page. onResume reads the saved
 * index and calls showStory, which stores it back, resets the bars, and either shows an image and
 * starts its timer or loads a video whose timer waits for the player to be ready. The tick
 * Runnable on the main-thread handler fills the current bar and calls nextStory when time is up;
 * taps step back or forward, and passing either end goes to the activity through PageViewOperator.
 */
package com.melleria.storysaverinsta.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.c2m.storyviewer.data.StoryUser
import com.c2m.storyviewer.utils.OnSwipeTouchListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.activities.InstaStoryViewActivity
import com.melleria.storysaverinsta.activities.MainApp
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.PageViewOperator
import kotlinx.android.synthetic.main.fragment_story_display.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plays one user's stories, one progress segment a story. An image lasts IMAGE_DURATION, a video
 * its own length. The story index is kept in InstaStoryViewActivity.progressState under this
 * page's position, so a page shown again resumes at that story.
 */
class StoryDisplayFragment : Fragment() {

    /**
     * Both come from the bundle newInstance fills and are read on first use; the !! below fails if
     * the user parcel is absent.
     */
    private val position by lazy { requireArguments().getInt(EXTRA_POSITION) }
    private val storyUser by lazy { requireArguments().getParcelable<StoryUser>(EXTRA_STORY_USER)!! }

    /** Index of the story shown. */
    var counter = 0
        /**
         * nextStory and previousStory only move it within 0 to stories.size - 1, checking the
         * bound before each step.
         */
        private set

    private val progressBars = ArrayList<ProgressBar>()
    // The segment timer: ticks every TICK ms on the main looper; segmentDuration is 0 when no segment runs.
    private val handler = Handler(Looper.getMainLooper())
    private var segmentDuration = 0L
    /**
     * Milliseconds into the current segment, grown by TICK per tick and reset by startProgress;
     * pausing keeps it.
     */
    private var elapsed = 0L
    private var player: SimpleExoPlayer? = null
    private var touchX = 0f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_story_display, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        storyDisplayVideo.useController = false
        storyDisplayNick.text = storyUser.username
        Glide.with(this).load(storyUser.profilePicUrl).into(storyDisplayProfilePicture)

        // The list outlives the view; without clearing, a recreated view would keep the old bars
        // in front and bar i would stop matching story i.
        progressBars.clear()
        storyUser.stories.forEach { _ ->
            val bar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal)
            bar.max = PROGRESS_MAX
            bar.progressTintList = ColorStateList.valueOf(Color.WHITE)
            bar.progressBackgroundTintList = ColorStateList.valueOf(Color.GRAY)
            // Width 0 with weight 1 splits the row evenly: with four stories each bar gets a
            // quarter, less margins.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            params.marginEnd = 4
            storyDisplayProgress.addView(bar, params)
            progressBars.add(bar)
        }

        storyDisplayTouch.setOnTouchListener(
            object : OnSwipeTouchListener(requireActivity()) {
                override fun onTouchView(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> touchX = event.x
                        MotionEvent.ACTION_UP -> resumeCurrentStory()
                        // The pager took the touch for a drag; it resumes us if the drag is canceled.
                        MotionEvent.ACTION_CANCEL -> pauseCurrentStory()
                    }
                    return false
                }

                override fun onClick(view: View) {
                    // Left half goes back, right half forward: on a 1080-pixel view a tap at x =
                    // 400 calls previousStory.
                    if (touchX < view.width / 2f) previousStory() else nextStory()
                }

                override fun onLongClick() {
                    pauseCurrentStory()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        counter = InstaStoryViewActivity.progressState.get(position, 0)
        showStory()
    }

    override fun onPause() {
        super.onPause()
        // Nothing advances while the page is off screen; onResume then replays the current story
        // from the start of its segment.
        stopProgress()
        player?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopProgress()
        player?.release()
        player = null
    }

    fun resumeCurrentStory() {
        // Only a running segment has a tick to restore; a video still waiting for its length has
        // none. Removing first keeps one tick pending, not two at double speed, and elapsed is
        // kept, so the bar continues where it stopped.
        if (segmentDuration > 0) {
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, TICK)
        }
        if (storyUser.stories[counter].isVideo) player?.playWhenReady = true
    }

    private fun pauseCurrentStory() {
        handler.removeCallbacks(tick)
        player?.playWhenReady = false
    }

    private fun nextStory() {
        // Past the last story the activity turns the page instead; an activity that isn't a
        // PageViewOperator leaves the page as it is.
        if (counter + 1 < storyUser.stories.size) {
            counter++
            showStory()
        } else
            (activity as? PageViewOperator)?.nextPageView()
    }

    private fun previousStory() {
        if (counter > 0) {
            counter--
            showStory()
        } else
            (activity as? PageViewOperator)?.backPageView()
    }

    private fun showStory() {
        // Written on every change, onResume's included, so the index outlives this fragment when
        // the state adapter destroys it.
        InstaStoryViewActivity.progressState.put(position, counter)
        // Cancels the last story's timer and marks no segment running, which lets the player
        // listener start the new one.
        stopProgress()
        // Earlier bars full, later ones empty, the current one from 0: counter 2 of four stories
        // gives 1000, 1000, 0, 0.
        progressBars.forEachIndexed { i, bar -> bar.progress = if (i < counter) PROGRESS_MAX else 0 }
        val story = storyUser.stories[counter]
        storyDisplayTime.text = Helpers.convertTimeToText(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(Date(story.time))
        )
        if (story.isVideo) {
            storyDisplayImage.visibility = View.GONE
            storyDisplayVideo.visibility = View.VISIBLE
            val upstream = DefaultDataSourceFactory(requireContext())
            val dataSourceFactory = MainApp.simpleCache?.let {
                CacheDataSource.Factory().setCache(it).setUpstreamDataSourceFactory(upstream)
            } ?: upstream
            // The listener is attached only here, once per player, so it never fires twice for one
            // event.
            val exoPlayer = player ?: SimpleExoPlayer.Builder(requireContext()).build().also {
                player = it
                storyDisplayVideo.player = it
                it.addListener(playerListener)
            }
            exoPlayer.setMediaSource(
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(story.url))
            )
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        } else {
            player?.stop()
            storyDisplayVideo.visibility = View.GONE
            storyDisplayImage.visibility = View.VISIBLE
            Glide.with(this).load(story.url).into(storyDisplayImage)
            startProgress(IMAGE_DURATION)
        }
    }

    // A video's segment starts once its length is known; a video that cannot play gets the image time.
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            val duration = player?.duration ?: 0
            // Only a story's first READY starts the timer; later ones, such as after buffering,
            // find segmentDuration already set. An unknown length is not positive, so the image
            // time is used.
            if (state == Player.STATE_READY && segmentDuration == 0L)
                startProgress(if (duration > 0) duration else IMAGE_DURATION)
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            if (segmentDuration == 0L) startProgress(IMAGE_DURATION)
        }
    }

    private val tick = object : Runnable {
        override fun run() {
            elapsed += TICK
            // Fill is elapsed over the segment scaled to PROGRESS_MAX: 1250 ms into a 5000 ms
            // image gives 1000 * 1250 / 5000 = 250.
            progressBars[counter].progress = (PROGRESS_MAX * elapsed / segmentDuration).toInt()
            if (elapsed < segmentDuration)
                handler.postDelayed(this, TICK)
            else {
                // Zeroing segmentDuration first stops resumeCurrentStory from restarting a
                // finished timer when the last story hands off to the activity.
                stopProgress()
                nextStory()
            }
        }
    }

    private fun startProgress(duration: Long) {
        segmentDuration = duration
        elapsed = 0
        // No pending tick is removed here: callers arrive with segmentDuration at 0, and
        // stopProgress ensures no tick is pending then.
        handler.postDelayed(tick, TICK)
    }

    private fun stopProgress() {
        handler.removeCallbacks(tick)
        segmentDuration = 0
    }

    companion object {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val EXTRA_STORY_USER = "EXTRA_STORY_USER"
        private const val PROGRESS_MAX = 1000
        const val IMAGE_DURATION = 5000L
        private const val TICK = 50L

        fun newInstance(position: Int, storyUser: StoryUser): StoryDisplayFragment =
            StoryDisplayFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_POSITION, position)
                    putParcelable(EXTRA_STORY_USER, storyUser)
                }
            }
    }
}
