package com.braderio.rebate.entity

/**
 * The pictures a web page asks to show, and the one tapped.
 */
class WebImgEntity {
    var picArr: ArrayList<String> = arrayListOf()
    var currentPic: Int = 0
}
