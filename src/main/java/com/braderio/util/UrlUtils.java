package com.braderio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 链接工具类
 */
public class UrlUtils {

    /**
     * 补全链接: links given without a scheme ("//img.alicdn.com/a.jpg") get "https:". Null gives
     * an empty string; any other link is returned trimmed.
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }

    public static String formatUrl(String url) {
        return fixUrl(url);
    }

    public static String normalize(String url) {
        return fixUrl(url);
    }

    /**
     * 读取链接中的参数: the decoded value of the query parameter name, or an empty string when the
     * text has no query or no such parameter. A fragment after the query is ignored.
     */
    public static String getParam(String url, String name) {
        if (url == null || name == null) {
            return "";
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return "";
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return value;
                }
            }
        }
        return "";
    }
}
