/*
 * Mirrors R.id values under two nested classes. Each field takes its value from the R.id field of
 * the same name.
 */
package com.braderio.rebate;

/**
 * The view ids that screens look up by name; each is the R.id of the same name.
 */
public final class ResourceIds {

    /**
     * One group of the mirrored ids. Some names also appear in id below and resolve to the same
     * R.id value.
     */
    public static final class ViewIds {
        public static final int app_activity_search_detail = R.id.app_activity_search_detail;
        public static final int btn_auto_activity_check = R.id.btn_auto_activity_check;
        public static final int btn_cam_view_head = R.id.btn_cam_view_head;
        public static final int btn_cancel_view_head = R.id.btn_cancel_view_head;
        public static final int btn_delete_activity_collected = R.id.btn_delete_activity_collected;
        public static final int btn_hand_activity_check = R.id.btn_hand_activity_check;
        public static final int btn_pic_view_head = R.id.btn_pic_view_head;
        public static final int btn_tip_no_search = R.id.btn_tip_no_search;
        public static final int cb_coupon_activity_search_detail = R.id.cb_coupon_activity_search_detail;
        public static final int check_all_activity_collected = R.id.check_all_activity_collected;
        public static final int et_search_activity_search_detail = R.id.et_search_activity_search_detail;
        public static final int filter_activity_search_detail = R.id.filter_activity_search_detail;
        public static final int fl_item_sort = R.id.fl_item_sort;
        public static final int iv_close_view_invite = R.id.iv_close_view_invite;
        public static final int iv_closed_view_wechat_ad = R.id.iv_closed_view_wechat_ad;
        public static final int iv_cover_item_horizontal_good = R.id.iv_cover_item_horizontal_good;
        public static final int iv_cover_item_time_good = R.id.iv_cover_item_time_good;
        public static final int iv_logo_item_title = R.id.iv_logo_item_title;
        public static final int iv_return_activity_search_detail = R.id.iv_return_activity_search_detail;
        public static final int iv_tip_no_search = R.id.iv_tip_no_search;
        public static final int iv_view_wechat_ad = R.id.iv_view_wechat_ad;
        public static final int ll_check_activity_collected = R.id.ll_check_activity_collected;
        public static final int ll_scan_activity_qr = R.id.ll_scan_activity_qr;
        public static final int no_search = R.id.no_search;
        public static final int no_search_activity_collected = R.id.no_search_activity_collected;
        public static final int rl_cancel_view_search = R.id.rl_cancel_view_search;
        public static final int rv_activity_collected = R.id.rv_activity_collected;
        public static final int rv_fragment_common = R.id.rv_fragment_common;
        public static final int rv_fragment_tab = R.id.rv_fragment_tab;
        public static final int rv_search_activity_search_detail = R.id.rv_search_activity_search_detail;
        public static final int sm_fragment_common = R.id.sm_fragment_common;
        public static final int sm_fragment_tab = R.id.sm_fragment_tab;
        public static final int tab_activity_earn_detail = R.id.tab_activity_earn_detail;
        public static final int title_activity_earn_detail = R.id.title_activity_earn_detail;
        public static final int title_activity_qr = R.id.title_activity_qr;
        public static final int tv_bg_view_invite = R.id.tv_bg_view_invite;
        public static final int tv_cancel_view_question = R.id.tv_cancel_view_question;
        public static final int tv_cancel_view_search = R.id.tv_cancel_view_search;
        public static final int tv_count_item_horizontal_good = R.id.tv_count_item_horizontal_good;
        public static final int tv_coupon_item_horizontal_good = R.id.tv_coupon_item_horizontal_good;
        public static final int tv_coupon_item_time_good = R.id.tv_coupon_item_time_good;
        public static final int tv_coupon_view_question = R.id.tv_coupon_view_question;
        public static final int tv_earn_item_horizontal_good = R.id.tv_earn_item_horizontal_good;
        public static final int tv_good_view_question = R.id.tv_good_view_question;
        public static final int tv_join_view_invite = R.id.tv_join_view_invite;
        public static final int tv_later_view_search_ad = R.id.tv_later_view_search_ad;
        public static final int tv_name_item_horizontal_good = R.id.tv_name_item_horizontal_good;
        public static final int tv_name_item_time_good = R.id.tv_name_item_time_good;
        public static final int tv_name_view_search = R.id.tv_name_view_search;
        public static final int tv_now_view_search_ad = R.id.tv_now_view_search_ad;
        public static final int tv_other_view_question = R.id.tv_other_view_question;
        public static final int tv_pic_view_question = R.id.tv_pic_view_question;
        public static final int tv_price_before_item_horizontal_good = R.id.tv_price_before_item_horizontal_good;
        public static final int tv_price_before_item_time_good = R.id.tv_price_before_item_time_good;
        public static final int tv_price_item_horizontal_good = R.id.tv_price_item_horizontal_good;
        public static final int tv_price_item_time_good = R.id.tv_price_item_time_good;
        public static final int tv_price_view_question = R.id.tv_price_view_question;
        public static final int tv_search_activity_search_detail = R.id.tv_search_activity_search_detail;
        public static final int tv_search_view_search = R.id.tv_search_view_search;
        public static final int tv_subTitle_item_title = R.id.tv_subTitle_item_title;
        public static final int tv_tip_no_search = R.id.tv_tip_no_search;
        public static final int tv_title_item_title = R.id.tv_title_item_title;
        public static final int vp_activity_earn_detail = R.id.vp_activity_earn_detail;
    }

    /**
     * The second group. iv_tip_no_search and tv_tip_no_search are also in ViewIds and have the
     * same values.
     */
    public static final class id {
        public static final int btn_login_activity_invite_code = R.id.btn_login_activity_invite_code;
        public static final int dynamic_fragment_broke_web = R.id.dynamic_fragment_broke_web;
        public static final int et_invite_code_activity_invite_code = R.id.et_invite_code_activity_invite_code;
        public static final int iv_fragment_broke_web = R.id.iv_fragment_broke_web;
        public static final int iv_head_activity_invite_code = R.id.iv_head_activity_invite_code;
        public static final int iv_qr_activity_invite_code = R.id.iv_qr_activity_invite_code;
        public static final int iv_search_fragment_broke_web = R.id.iv_search_fragment_broke_web;
        public static final int iv_tip_no_search = R.id.iv_tip_no_search;
        public static final int no_search_activity_limit = R.id.no_search_activity_limit;
        public static final int rl_ali_activity_red_package = R.id.rl_ali_activity_red_package;
        public static final int rl_invite_code = R.id.rl_invite_code;
        public static final int rv_menu_activity_limit = R.id.rv_menu_activity_limit;
        public static final int tv_bar_fragment_broke_web = R.id.tv_bar_fragment_broke_web;
        public static final int tv_name_activity_invite_code = R.id.tv_name_activity_invite_code;
        public static final int tv_tip_no_search = R.id.tv_tip_no_search;
        public static final int vp_activity_limit = R.id.vp_activity_limit;
        public static final int vp_fragment_broke_web = R.id.vp_fragment_broke_web;
    }
}
