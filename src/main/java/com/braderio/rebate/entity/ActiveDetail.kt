package com.braderio.rebate.entity

/**
 * A banner, ad or activity entry. SkipTool opens its target: 1 web page, 2 good detail,
 * 3 regular goods, 4 flash sale, 5 theme, 6 category.
 */
class ActiveDetail {
    var title: String = ""
    var subtitle: String? = null
    var androidImg: String = ""
    var bgImg: String? = null
    var aid: String = ""
    var regularId: String = ""
    var secondTypeId: String? = null
    var goodsIds: String? = null
    var themeId: String? = null
    var needLogin: Int = 0
    var target: Int = 0
    var targetLink: String = ""
    var targetWay: Int = 0
    var hideSort: Boolean = false
    var screen: Int = 0
    var list: List<GoodEntity> = emptyList()
}
