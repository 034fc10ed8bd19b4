// Stand-in for com.shashank.sony.fancydialoglib.Animation: a small working replacement, the library
// is not served here. POP opens the dialog with the platform's dialog window animation.
package com.shashank.sony.fancydialoglib

/**
 * Only POP exists here; the library's enum also has SIDE and SLIDE.
 */
enum class Animation { POP }
