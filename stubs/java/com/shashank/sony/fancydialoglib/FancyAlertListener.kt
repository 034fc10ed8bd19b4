// Stand-in for com.shashank.sony.fancydialoglib.FancyAlertListener: a small working replacement, the
// library is not served here. A fun interface, so Kotlin callers can pass a lambda.
package com.shashank.sony.fancydialoglib

fun interface FancyAlertListener {
    fun OnClick()
}
