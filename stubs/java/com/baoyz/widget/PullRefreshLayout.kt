// Stand-in for com.baoyz.widget.PullRefreshLayout: a small working replacement, the library is not
// served here. It is androidx SwipeRefreshLayout; setOnRefreshListener, isRefreshing and
// setColorSchemeColors are the inherited ones.
package com.baoyz.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class PullRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    /** Colours the refresh indicator; callers pass a colour resource (R.color.*). */
    fun setColor(colorRes: Int) {
        setColorSchemeResources(colorRes)
    }
}
