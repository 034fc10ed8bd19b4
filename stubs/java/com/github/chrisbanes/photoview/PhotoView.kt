// Stand-in for com.github.chrisbanes.photoview.PhotoView: a small working replacement, the library
// is not served here. The app only sets images on it (setImageBitmap, Glide's into), so it is a
// plain AppCompatImageView.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Unlike the library's PhotoView, it has no pinch or double-tap zoom.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
