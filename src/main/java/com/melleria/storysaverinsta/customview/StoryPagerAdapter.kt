/*
 * Feeds a ViewPager one story-player fragment per StoryUser, made from the list index and that
 * user; the page count is the list size.
 */
package com.melleria.storysaverinsta.customview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.c2m.storyviewer.data.StoryUser
import com.melleria.storysaverinsta.fragments.StoryDisplayFragment

/**
 * One StoryDisplayFragment a user; only the shown page's fragment is resumed.
 */
class StoryPagerAdapter(fragmentManager: FragmentManager, private val storyList: List<StoryUser>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The state adapter calls this only for a page with no fragment yet; the position becomes that
     * fragment's key into the saved story index.
     */
    override fun getItem(position: Int): Fragment =
        StoryDisplayFragment.newInstance(position, storyList[position])

    override fun getCount(): Int = storyList.size

    // Returns the fragment the adapter already holds for the page.
    fun findFragmentByPosition(viewPager: ViewPager, position: Int): Fragment =
        instantiateItem(viewPager, position) as Fragment
}
