package com.braderio.util;

import java.util.regex.Pattern;

/**
 * 手机号工具类
 */
public class PhoneUtils {

    // 11 digits, starting with 13 to 19.
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    // Digits with spaces, dashes or a leading plus: a phone, order or account number.
    private static final Pattern NUMBER = Pattern.compile("[\\d\\s+\\-]+");

    // A bare web link.
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    /**
     * 是否为手机号
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isMobile(phone);
    }

    /**
     * 隐藏中间四位: "13800138000" gives "138****8000". Shorter text is returned as it is.
     */
    public static String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 分段显示: "13800138000" gives "138 0013 8000". Any other text is returned as it is.
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (!isMobile(phone)) {
            return phone;
        }
        String digits = phone.trim();
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }

    /**
     * 复制的文字是否可用于搜索商品: a number (phone, order or account number) or a bare link is
     * not; any other text, a title or a shared goods text with its link, is.
     */
    public static boolean isSearchText(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return !trimmed.isEmpty() && !NUMBER.matcher(trimmed).matches() && !LINK.matcher(trimmed).matches();
    }
}
