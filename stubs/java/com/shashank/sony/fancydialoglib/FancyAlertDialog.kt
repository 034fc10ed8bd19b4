// Stand-in for com.shashank.sony.fancydialoglib.FancyAlertDialog: a small working replacement, the
// library is not served here. build() shows an android.app.AlertDialog with a coloured header
// (icon and title), the message and the positive button.
package com.shashank.sony.fancydialoglib

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class FancyAlertDialog {
    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var message: String? = null
        private var backgroundColor = 0
        private var positiveBtnText: String? = null
        private var positiveBtnBackground = 0
        private var negativeBtnBackground = 0
        private var animation: Animation? = null
        private var cancellable = true
        private var icon = 0
        private var iconVisibility: Icon? = null
        private var positiveListener: FancyAlertListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setMessage(message: String) = apply { this.message = message }
        fun setPositiveBtnBackground(color: Int) = apply { positiveBtnBackground = color }
        fun setPositiveBtnText(text: String) = apply { positiveBtnText = text }
        fun setNegativeBtnBackground(color: Int) = apply { negativeBtnBackground = color }
        fun setAnimation(animation: Animation) = apply { this.animation = animation }
        fun isCancellable(cancellable: Boolean) = apply { this.cancellable = cancellable }
        fun setIcon(icon: Int, visibility: Icon) = apply { this.icon = icon; iconVisibility = visibility }
        fun OnPositiveClicked(listener: FancyAlertListener) = apply { positiveListener = listener }

        /** Builds the dialog and shows it. */
        fun build(): AlertDialog {
            val pad = (16 * activity.resources.displayMetrics.density).toInt()
            val header = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(backgroundColor)
                setPadding(pad, pad, pad, pad)
            }
            if (icon != 0 && iconVisibility == Icon.Visible) {
                header.addView(ImageView(activity).apply { setImageResource(icon) })
            }
            header.addView(TextView(activity).apply {
                text = title
                textSize = 20f
                setTextColor(Color.WHITE)
            })
            val dialog = AlertDialog.Builder(activity)
                .setCustomTitle(header)
                .setMessage(message)
                .setCancelable(cancellable)
                .setPositiveButton(positiveBtnText) { _, _ -> positiveListener?.OnClick() }
                .create()
            if (animation == Animation.POP) {
                dialog.window?.setWindowAnimations(android.R.style.Animation_Dialog)
            }
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                setBackgroundColor(positiveBtnBackground)
                setTextColor(Color.WHITE)
            }
            // No negative button is ever added, so this finds none and the colour is not applied;
            // the library's dialog has a negative button with its own text and listener.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setBackgroundColor(negativeBtnBackground)
            return dialog
        }
    }
}
