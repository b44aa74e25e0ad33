/*
 * Top-level compile-time constants shared across the app: intent extra and bundle keys,
 * SharedPreferences keys, page-type and target codes, click event codes, H5 page addresses and
 * external package names. Because each is a const val, its value is inlined at every use site, so
 * changing one needs all users recompiled. Several numeric groups reuse the same small integers,
 * so a value only means something together with the key or context that carries it.
 */
package com.braderio.rebate.util

const val SELECTED_ID = "6E5D7AD53D9F4EFA8C55DD1B45DD2D99"

const val WECHAT_SERVICE = "appsupport1"

const val HOME_TAB = "home_tab"

/**
 * MSG_TYPE is a key, while the integers after it run from 0x0001 to 0x0015 with 0x000D unused, so
 * each is unique within this block.
 */
const val MSG_TYPE = "msg_type"
const val TARGET_GOOD = 0x0001
const val TARGET_WEB = 0x0002
const val TARGET_CATEGORY = 0x0003
const val TARGET_THEME = 0x0004
const val TARGET_LIMIT = 0x0005
const val TARGET_ME = 0x0006
const val TARGET_ORDER = 0x0007
const val TARGET_SYSTEM = 0x0008
const val TARGET_DRAW = 0x0009
const val TARGET_GOOD_DETAIL = 0x000A
const val TARGET_GOOD_LIMIT = 0x000B
const val TARGET_GOOD_LIST = 0x000C
const val GOOD_CAT = 0x000E
const val GOOD_HAND = 0x000F
const val GOOD_PIN = 0x0010
const val GOOD_TUI = 0x0011
const val GOOD_HAS_BG = 0x0012
const val GOOD_HAS_SORT = 0x0013
const val READ_PACKAGE = 0x0014
const val SELECTED = 0x0015

const val SKIP_TYPE = "type"

const val TITLE = "title_txt"

// SharedPreferences keys
const val SP_CLOSED_NOTICE = "sp_closed_notice"

/**
 * SharedPreferences finds values by this exact string, so renaming any SP_ key leaves data already
 * stored under the old key unreachable.
 */
const val SP_ORDER_ERROR = "sp_order_error"

const val SP_INVITE_CODE = "sp_invite_code"

const val SP_FIRST_OPEN_CARD = "sp_first_open_card"

const val SP_SPECIAL_CHANNEL = "sp_special_channel"

// H5 page addresses; "%s" is filled in with String.format
const val H5_COMMON_QUESTION = "https://www.app-host.example/commonQuestion"

const val H5_ORDER_COPY = "https://www.app-host.example/copyOrderNum"

/**
 * H5_NOTICE_DETAIL, H5_GROWTH and H5_GOOD_HIS each take exactly one argument for their single %s,
 * and the other H5 addresses take none.
 */
const val H5_NOTICE_DETAIL = "https://www.app-host.example/notice/#/detail?id=%s"

const val H5_AGREEMENT = "https://www.app-host.example/xieyi/agreement.html"

const val H5_POLICY = "https://www.app-host.example/xieyi/policy.html"

const val H5_GROWTH = "https://www.app-host.example/growth?val=%s"

const val H5_SIGN_IN = "https://www.app-host.example/signIn/#/"

const val H5_EARN = "https://www.app-host.example/xieyi/welfareRule.html"

const val H5_KE = "https://www.app-host.example/cs"

const val H5_CARD = "https://www.app-host.example/activity/#/cardCoupon"

const val H5_INVITE = "https://www.app-host.example/rbui/#/inviate"

const val H5_GOOD_HIS =
    "https://www.app-host.example/priceHistory/priceHistory.html?dataId=%s"

const val H5_INVITE_USER = "https://www.app-host.example/activity/#/newPrize"

// click event codes
const val CLICK_AD = "102"
/**
 * Click codes are strings, not ints, and continue from 110 to 116 further down, so 102 to 116 are
 * each used once.
 */
const val CLICK_BANNER = "103"
const val CLICK_BROKE = "104"
const val CLICK_BUY = "105"
const val CLICK_CATEGORY = "106"
const val CLICK_COUPON = "107"
const val CLICK_FREE = "108"
const val CLICK_HOME = "109"
/**
 * DATA_ID sits among the click codes but is a key, not a code.
 */
const val DATA_ID = "dataId"

/**
 * Activity targets are the strings 1 to 8, separate from the integer TARGET_ values above, so they
 * compare as strings.
 */
const val TARGET_BIND_ALI_ACTIVITY = "1"

const val TARGET_DETAIL_ACTIVITY = "2"
const val TARGET_DRAW_ACTIVITY = "3"
const val TARGET_HOME_ACTIVITY = "4"
const val TARGET_INVITE_ACTIVITY = "5"
const val TARGET_LOGIN_ACTIVITY = "6"
const val TARGET_ORDER_ACTIVITY = "7"
const val TARGET_SETTINGS_ACTIVITY = "8"

/**
 * Layout types use 1 to 6, FOR_YOU to PROMOTION reuse 2 to 7, and TMALL_TYPE is also 2; a when
 * mixing these groups would match both SINGLE_GOOD and PIN_TUAN on 6.
 */
const val BANNER = 1

const val TOP_TITLE = 2

const val TWO_TAB = 3

const val THREE_CATEGORY = 4

const val TAB_CATEGORY = 5

const val SINGLE_GOOD = 6

const val FOR_YOU = 2

const val TODAY_HOT = 3

const val TIME_LIMIT = 4

const val MOTHER_ZONE = 5

const val PIN_TUAN = 6

const val PROMOTION = 7

const val GOOD_DETAIL = "good_detail"

const val GOOD_TAO = "good_tao"

const val GOOD_SHARE_URL = "good_share_url"

const val SP_SEARCH_TIP_COUNT = "sp_count"

const val SP_USER_SEX = "sp_user_sex"

const val WEB_URL = "web_url"

const val CLICK_MINE = "110"

const val CLICK_MSG = "111"

const val CLICK_RED_PACKAGE = "112"

const val CLICK_REGULAR = "113"

const val CLICK_SETTINGS = "114"

const val CLICK_SEX = "115"

const val CLICK_SHARE = "116"

const val GOOD_ID = "good_id"

const val GOOD_PHONE = "good_phone"

const val REGULAR_ID = "regular_id"

const val CATEGORY_ID = "category_id"

const val SEARCH_QUERY = "search_str"

const val AUTO = "auto"

const val QQ_PACKAGE = "com.tencent.mobileqq"

const val WECHAT_PACKAGE = "com.tencent.mm"

const val SINA_PACKAGE = "com.sina.weibo"

const val TMALL_TYPE = 2

const val PAGE_FROM_SEARCH = "open_type"

const val PAGE_LIMIT_TYPE = "limit_type"

const val PAGE_FROM_LIMIT = "from_limit"

const val LIMIT_APPOINT = "limit_is_appointment"

const val SP_USER_INFO = "user_info"

/**
 * This is a URI scheme and path prefix, not an H5 page address.
 */
const val ALI_RED_PACKAGE = "alipays://platformapi/startapp"

const val WEIXIN_OPENID = "wx_id"

const val EXTRA_DATA = "extra_data"

const val USER_ID = "user_id"

/**
 * Another SharedPreferences key declared apart from the SP_ block, as are SP_USER_INFO and
 * SP_USER_SEX.
 */
const val SP_FIRST_RUN = "sp_first_run"

const val HIDE_SORT = "hideSort"

const val NEED_CLASSIFY = "need_classify"

const val SMS_CODE = "sms_code"

const val GOOD_DIR = "good_dir"

const val USER_PHONE = "user_phone"
