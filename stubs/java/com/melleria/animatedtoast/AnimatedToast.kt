// Stand-in for com.melleria.animatedtoast.AnimatedToast: a small working replacement, the library is
// not served here. Each call shows an android.widget.Toast reading "title: message" (or the message
// alone) with the given gravity and duration. The style name and the trailing animation number are
// accepted but not drawn: a plain Toast has neither.
package com.melleria.animatedtoast

import android.content.Context
import android.widget.Toast

object AnimatedToast {
    @JvmStatic
    fun Error(context: Context, title: String, message: String?, gravity: Int, duration: Int, style: String, animation: Int) =
        show(context, "$title: $message", gravity, duration)

    @JvmStatic
    fun Error(context: Context, message: String?, gravity: Int, duration: Int, animation: Int) =
        show(context, message, gravity, duration)

    @JvmStatic
    fun Success(context: Context, title: String, message: String?, gravity: Int, duration: Int, style: String, animation: Int) =
        show(context, "$title: $message", gravity, duration)

    @JvmStatic
    fun Success(context: Context, message: String?, gravity: Int, duration: Int, animation: Int) =
        show(context, message, gravity, duration)

    @JvmStatic
    fun Info(context: Context, title: String, message: String?, gravity: Int, duration: Int, style: String, animation: Int) =
        show(context, "$title: $message", gravity, duration)

    @JvmStatic
    fun Info(context: Context, message: String?, gravity: Int, duration: Int, animation: Int) =
        show(context, message, gravity, duration)

    @JvmStatic
    fun Warning(context: Context, message: String?, gravity: Int, duration: Int, animation: Int) =
        show(context, message, gravity, duration)

    private fun show(context: Context, text: String?, gravity: Int, duration: Int) {
        val toast = Toast.makeText(context, text, duration)
        toast.setGravity(gravity, 0, 0)
        toast.show()
    }
}
