// Stand-in for com.shashank.sony.fancydialoglib.Icon: a small working replacement, the library is
// not served here. Visible shows the dialog's icon in its header.
package com.shashank.sony.fancydialoglib

enum class Icon { Visible }
