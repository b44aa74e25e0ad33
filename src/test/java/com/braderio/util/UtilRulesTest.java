/*
 * Pins the input rules of PhoneUtils, UrlUtils and DateUtil with literal accepted and refused
 * cases, run under Robolectric.
 */
package com.braderio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the sign-up, invite, clipboard search and countdown jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void isMobileRefusesShortAndForeignNumbers() {
        assertTrue(PhoneUtils.isMobile("13800138000"));
        // Ten digits are refused, as is an eleven-digit number starting 12; null gives false
        // rather than throwing.
        assertFalse(PhoneUtils.isMobile("1380013800"));
        assertFalse(PhoneUtils.isMobile("12800138000"));
        assertFalse(PhoneUtils.isMobile(null));
    }

    @Test
    public void copiedNumbersAndBareLinksAreNoGoodsSearch() {
        assertTrue(PhoneUtils.isSearchText("夏季新款雪纺连衣裙女中长款"));
        assertTrue(PhoneUtils.isSearchText("邀请你加入▶AB12CD◀复制打开"));
        // Spaced-out digits still count as a number, not a search, and a bare link is refused too.
        assertFalse(PhoneUtils.isSearchText("138 0013 8000"));
        assertFalse(PhoneUtils.isSearchText("https://m.tb.cn/h.abc"));
    }

    @Test
    public void getParamReadsTheQueryValueOrNothing() {
        // The value comes from the query after the # path and stops before the trailing #top.
        assertEquals("AB12", UrlUtils.getParam("https://app.example/#/invite?from=qr&inviteCode=AB12#top", "inviteCode"));
        // %20 is decoded to a space; no query or no such key gives an empty string, not null.
        assertEquals("a b", UrlUtils.getParam("https://app.example/?inviteCode=a%20b", "inviteCode"));
        assertEquals("", UrlUtils.getParam("AB12", "inviteCode"));
        assertEquals("", UrlUtils.getParam("https://app.example/?code=1", "inviteCode"));
    }

    @Test
    public void schemeLessLinksGetHttps() {
        // Only scheme-relative links gain https:; an http link is kept as it is, and null gives an
        // empty string.
        assertEquals("https://img.alicdn.com/a.jpg", UrlUtils.fixUrl("//img.alicdn.com/a.jpg"));
        assertEquals("http://127.0.0.1/a.jpg", UrlUtils.fixUrl("http://127.0.0.1/a.jpg"));
        assertEquals("", UrlUtils.fixUrl(null));
    }

    @Test
    public void countdownIsHoursMinutesSecondsToTheParsedTime() {
        long start = DateUtil.parseTime("2024-05-01 10:00", "yyyy-MM-dd HH:mm");
        // now is 08:56:57, so start - now is 3,783,000 ms, that is 1 h 3 min 3 s.
        long now = DateUtil.parseTime("2024-05-01 08:57", "yyyy-MM-dd HH:mm") - 3000;
        assertEquals("01:03:03", DateUtil.getHomeTime(start - now));
        // A string that does not match the pattern parses to 0.
        assertEquals(0, DateUtil.parseTime("10:00", "yyyy-MM-dd HH:mm"));
    }
}
