/*
 * Shows one user's stories in a full-screen ViewPager, each with a cube transition between pages.
 * It reads a "userId" extra and fetches that user's reel media through Helpers.getStoryResponse.
 * Each item becomes a Story, and all of them are wrapped in a single StoryUser for
 * StoryPagerAdapter. Before the adapter is bound, it starts caching the first 500 KB of each video
 * into MainApp.simpleCache on background coroutines and asks Glide to preload each image. Story
 * fragments drive paging through the PageViewOperator callbacks, which animate a fake drag of the
 * pager, while currentPage tracks the selected page for currentFragment.
 */
package com.melleria.storysaverinsta.activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.bumptech.glide.Glide
import com.c2m.storyviewer.data.StoryUser
import com.c2m.storyviewer.utils.CubeOutTransformer
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.google.android.exoplayer2.util.Util
import com.melleria.storysaverinsta.R
import com.melleria.storysaverinsta.customview.StoryPagerAdapter
import com.melleria.storysaverinsta.fragments.StoryDisplayFragment
import com.melleria.storysaverinsta.models.Story
import com.melleria.storysaverinsta.models.StoryModel
import com.melleria.storysaverinsta.utils.Constants
import com.melleria.storysaverinsta.utils.Helpers
import com.melleria.storysaverinsta.utils.PageChangeListener
import com.melleria.storysaverinsta.utils.PageViewOperator
import com.melleria.storysaverinsta.utils.SharedPref
import kotlinx.android.synthetic.main.activity_insta_story_view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

@SuppressLint("WrongConstant")
class InstaStoryViewActivity : AppCompatActivity(),
    PageViewOperator {
    /**
     * Index of the selected page; set by onPageSelected, pushed back into the pager when the
     * adapter is bound, and reset to 0 on back.
     */
    private var currentPage: Int = 0
    /**
     * Last animated pixel value of a running fake drag; a nonzero value means a drag is in
     * progress, so fakeDrag will not start another until end or cancel resets it to 0.
     */
    private var prevDragPosition: Int = 0
    private lateinit var pref: SharedPref
    /**
     * Assigned only when the story response arrives, so currentFragment must not run before that.
     */
    private lateinit var pagerAdapter: StoryPagerAdapter

    companion object {
        private const val TAG = "InstaStoryViewActivity"
        /**
         * Kept in the companion, so it is shared by every instance; this activity only clears it,
         * in onBackPressed.
         */
        val progressState: SparseIntArray = SparseIntArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_insta_story_view)
        // pref has to exist before setUpPager, which passes it to Helpers.
        pref = SharedPref.getInstance(this)
        setUpPager()
    }

    /**
     * Moves back only when a previous page exists; any exception from fakeDrag is discarded, so a
     * failed swipe just leaves the page unchanged.
     */
    override fun backPageView() {
        if (viewPager.currentItem > 0) {
            try {
                fakeDrag(false)
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * Override PageViewOperator method for next page view
     */
    override fun nextPageView() {
        // Advances only if another page exists, otherwise leaves the screen; with the single
        // StoryUser built here the count is 1, so from item 0 the test 0 + 1 < 1 fails and
        // onBackPressed runs. A missing adapter counts as 0 pages.
        if (viewPager.currentItem + 1 < (viewPager.adapter?.count ?: 0)) {
            try {
                fakeDrag(true)
            } catch (ignored: Exception) {
            }

        } else
            onBackPressed()
    }

    private fun setUpPager() {
        insta_progress_view
            .visibility = View.VISIBLE
        // A missing extra gives 0; the id is stored in the global Constants.userId before the URL
        // is built from it.
        Constants.userId = intent.getLongExtra("userId", 0)
        val url = Constants.BASE_URL + "/user/" + Constants.userId + "/reel_media/"

        Helpers.getStoryResponse(
            url,
            this,
            pref,
            object : Helpers.Companion.StoryResult {
                override fun storyResult(instaStory: StoryModel) {
                    insta_progress_view.visibility = View.GONE
                    val storyList = arrayListOf<Story>()

                    instaStory.items.forEach {
                        // mediaType 1 is treated as an image and takes the first image candidate;
                        // every other type takes the first video version. takenAt is multiplied by
                        // 1000 before it goes into Story.
                        if (it.mediaType == 1)
                            storyList.add(
                                Story(
                                    it.imageVersions2.candidates[0].url,
                                    it.takenAt * 1000
                                )
                            )
                        else
                            storyList.add(
                                Story(
                                    it.videoVersions[0].url,
                                    it.takenAt * 1000
                                )
                            )
                    }
                    // All stories go under one StoryUser, so the pager holds a single page.
                    val storyUserList = mutableListOf<StoryUser>()
                    storyUserList.add(
                        StoryUser(
                            instaStory.user.username,
                            instaStory.user.profilePicUrl,
                            storyList
                        )
                    )
                    // Preloading is started before the adapter is set; Glide and the coroutines do
                    // their work asynchronously.
                    preLoadStories(storyUserList)
                    pagerAdapter = StoryPagerAdapter(supportFragmentManager, storyUserList)
                    viewPager.adapter = pagerAdapter
                    viewPager.currentItem = currentPage
                    viewPager.setPageTransformer(true, CubeOutTransformer())
                    viewPager.addOnPageChangeListener(object : PageChangeListener() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            currentPage = position

                        }

                        override fun onPageScrollCanceled() {
                            // After an aborted swipe, the story that was paused for the drag is
                            // resumed in the fragment at currentPage.
                            currentFragment().resumeCurrentStory()
                        }
                    })
                }

                override fun error(error: String) {
                    // Only the spinner is hidden; the pager stays without an adapter.
                    Log.e(TAG, "error: $error")
                    insta_progress_view.visibility = View.GONE
                }

            })
    }

    private fun preLoadStories(storyUserList: MutableList<StoryUser>) {
        val imageList = mutableListOf<String>()
        val videoList = mutableListOf<String>()

        // Urls are split by story.isVideo, so videos go to the byte cache and images to Glide.
        storyUserList.forEach { storyUser ->
            storyUser.stories.forEach { story ->
                if (story.isVideo)
                    videoList.add(story.url)
                else
                    imageList.add(story.url)
            }
        }

        preLoadVideos(videoList)
        preLoadImages(imageList)
    }

    private fun preLoadVideos(videoList: MutableList<String>) {
        // Each video gets its own GlobalScope coroutine whose Deferred is ignored, so downloads
        // are not tied to the activity and keep running after it finishes.
        videoList.forEach { videoUrl ->
            GlobalScope.async {
                // Download 500 KB of content
                val dataSpec = DataSpec(
                    Uri.parse(videoUrl),
                    0, 500 * 1024L, null
                )
                val dataSource =
                    DefaultDataSourceFactory(
                        applicationContext,
                        Util.getUserAgent(
                            applicationContext,
                            getString(R.string.app_name)
                        )
                    )
                        .createDataSource()
                val listener =
                    CacheUtil.ProgressListener { requestLength, bytesCached, _ ->
                        val downloadPercentage = (bytesCached * 100.0
                                / requestLength)
                        Log.d("preLoadVideos", "downloadPercentage: $downloadPercentage")
                    }

                try {
                    // A blocking call that writes the range into MainApp.simpleCache under the
                    // default cache key; an exception only prints its trace, so one bad URL does
                    // not stop the others.
                    CacheUtil.cache(
                        dataSpec,
                        MainApp.simpleCache,
                        CacheUtil.DEFAULT_CACHE_KEY_FACTORY,
                        dataSource,
                        listener, null
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun preLoadImages(imageList: MutableList<String>) {
        imageList.forEach { imageUrl ->
            Glide.with(this)
                .load(imageUrl)
                .preload()
        }
    }

    internal fun currentFragment(): StoryDisplayFragment {
        // Looks up the fragment at currentPage and casts it; the cast throws if the adapter
        // returns another type there.
        return pagerAdapter.findFragmentByPosition(viewPager, currentPage) as StoryDisplayFragment
    }

    private fun fakeDrag(forward: Boolean) {
        // Starts only when no drag is running and beginFakeDrag succeeds, for example while the
        // user is not already dragging the pager.
        if (prevDragPosition == 0 && viewPager.beginFakeDrag()) {
            // Animates from 0 to the pager width over 400 ms, so each call moves exactly one page.
            val animator = ValueAnimator.ofInt(0, viewPager.width)
            animator.duration = 400
            animator.interpolator = FastOutSlowInInterpolator()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // On end or cancel, update listeners are removed, an active fake drag is
                    // closed, and prevDragPosition returns to 0, which lets the next fakeDrag
                    // start.
                    animator.removeAllUpdateListeners()
                    if (viewPager.isFakeDragging)
                        viewPager.endFakeDrag()
                    prevDragPosition = 0
                }

                override fun onAnimationCancel(animation: Animator?) {
                    animator.removeAllUpdateListeners()
                    if (viewPager.isFakeDragging)
                        viewPager.endFakeDrag()
                    prevDragPosition = 0
                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })

            animator.addUpdateListener {
                if (!viewPager.isFakeDragging)
                    return@addUpdateListener

                val dragPosition = it.animatedValue as Int
                // Each frame sends only the delta since the last frame; with frames 0, 300 and 700
                // the offsets are 300 and 400, negated when moving forward so the content slides
                // towards the next page.
                val dragOffset = dragPosition - prevDragPosition
                val dragOffsetPixels =
                    (if (forward) -dragOffset else dragOffset)
                        .toFloat()
                prevDragPosition = dragPosition

                viewPager.fakeDragBy(dragOffsetPixels)
            }

            animator.start()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // currentPage and the shared progressState are reset after super, so a later launch starts
        // from the first page with no saved progress.
        currentPage = 0
        progressState.clear()
    }
}
