package com.braderio.rebate.entity

import android.graphics.drawable.Drawable
import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A main tab: its title and the urls of its on and off icons. MainActivity loads the icons into
 * iconOn and iconOff, which are not part of the JSON.
 */
class HomeTab : CustomTabEntity {
    var title: String = ""
    var icon_img_on: String? = null
    var icon_img_off: String? = null
    @Transient
    var iconOn: Drawable? = null
    @Transient
    var iconOff: Drawable? = null

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Drawable? = iconOn

    override fun getTabUnselectedIcon(): Drawable? = iconOff
}
