/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet with '='
 * padding. encode and encodeToChars look up each 6-bit slice in a table, and encodeToChars can
 * insert CRLF every 76 characters. decode and decodeString first drop anything outside the
 * alphabet and '=', then rebuild 3 bytes from each 4 characters, with the last group handled
 * separately according to its padding. Static blocks fill the tables before any method runs.
 */
package com.braderio.util;

import java.util.Arrays;

public class Base64Utils {

    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Reverse map of ALPHABET over all 256 char codes: -1 outside the alphabet, the alphabet
     * position inside it, and 0 for '='.
     */
    private final static int[] DECODE_INDEX = new int[256];

    static {
        Arrays.fill(DECODE_INDEX, -1);
        for (int i = 0, iS = ALPHABET.length; i < iS; i++) {
            DECODE_INDEX[ALPHABET[i]] = i;
        }
        DECODE_INDEX['='] = 0;
    }

    /**
     * Byte form of the alphabet that encode indexes with 6-bit values 0..63.
     */
    final private static byte[] ALPHABET_BYTES = new byte[]{
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,    // A-H
            0x49, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x50,    // I-P
            0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,    // Q-X
            0x59, 0x5A, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,    // Y-Z, a-f
            0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E,    // g-n
            0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,    // o-v
            0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33,    // w-z, 0-3
            0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2B, 0x2F     // 4-9, +, /
    };

    /**
     * Maps an ASCII code to its 6-bit value, or -1. '=' keeps -1, so the decoders never look it up
     * and detect padding by its position instead.
     */
    final private static byte[] DECODE_TABLE;

    static {
        DECODE_TABLE = new byte[128];
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * 编码字节数据
     */
    public static byte[] encode(byte[] data) {
        // A null array throws NullPointerException here; an empty one gives an empty result.
        int len = data.length;
        int mod = len % 3;
        int cnt = len - mod;
        int dataLen;
        // Every 3 input bytes become 4 output bytes, and a last group of 1 or 2 bytes still takes
        // 4 padded slots. For 4 input bytes: mod 1, cnt 3, length (1 + 1) * 4 = 8.
        if (mod == 0) {
            dataLen = len * 4 / 3;
        } else {
            dataLen = ((len / 3) + 1) * 4;
        }
        byte[] dest = new byte[dataLen];

        int d = 0;
        int e = 0;
        // Example: bytes 77, 97, 110 give indexes 19, 22, 5, 46. The & 0xff above keeps negative
        // bytes from carrying sign bits into the shifts.
        for (; d < cnt; ) {
            int a1 = data[d++] & 0xff;
            int a2 = data[d++] & 0xff;
            int a3 = data[d++] & 0xff;

            dest[e++] = ALPHABET_BYTES[(a1 >>> 2) & 0x3f];
            dest[e++] = ALPHABET_BYTES[(a1 << 4 | a2 >>> 4) & 0x3f];
            dest[e++] = ALPHABET_BYTES[(a2 << 2 | a3 >>> 6) & 0x3f];
            dest[e++] = ALPHABET_BYTES[a3 & 0x3f];
        }

        // The tail goes into the last 4 slots, right after the full groups. With one leftover
        // byte, its low 2 bits become the top of the second char through the shift by 4.
        switch (mod) {
            case 1:
                int b1 = data[data.length - 1] & 0xff;
                dest[dest.length - 4] = ALPHABET_BYTES[(b1 >>> 2) & 0x3f];
                dest[dest.length - 3] = ALPHABET_BYTES[(b1 << 4) & 0x3f];
                dest[dest.length - 2] = (byte) '=';
                dest[dest.length - 1] = (byte) '=';
                break;
            case 2:
                b1 = data[data.length - 2] & 0xff;
                int b2 = data[data.length - 1] & 0xff;
                dest[dest.length - 4] = ALPHABET_BYTES[(b1 >>> 2) & 0x3f];
                dest[dest.length - 3] = ALPHABET_BYTES[(b1 << 4 | b2 >>> 4) & 0x3f];
                dest[dest.length - 2] = ALPHABET_BYTES[b2 << 2 & 0x3f];
                dest[dest.length - 1] = (byte) '=';
                break;
        }

        return dest;
    }

    /**
     * 解码字节数据
     */
    public static byte[] decode(byte[] data) {
        // Stripping drops CR, LF, spaces and every other byte outside the alphabet, so text with
        // line breaks from encodeToChars still decodes.
        data = stripInvalidBytes(data);
        int tempLen = data.length;
        // Size comes from the stripped length and the padding. 8 chars ending in '==' give (8 / 4
        // - 1) * 3 + 1 = 4 bytes, one '=' gives 5, and none gives 6. If fewer than 2 bytes remain
        // after stripping, the index length - 2 throws.
        if (data[data.length - 2] == '=') {
            tempLen = ((data.length / 4 - 1) * 3) + 1;
        } else if (data[data.length - 1] == '=') {
            tempLen = ((data.length / 4 - 1) * 3) + 2;
        } else {
            tempLen = data.length / 4 * 3;
        }
        byte[] retVal = new byte[tempLen];

        /**  处理4的倍数的字节 */
        int d = 0;
        int e = 0;
        // Decodes every group except the last, which the branches below handle. Example: T, W, F,
        // u have values 19, 22, 5, 46 and give 77, 97, 110, because the byte casts drop bits
        // shifted past 8.
        for (; d < data.length - 4; ) {

            byte a1 = DECODE_TABLE[data[d++]];
            byte a2 = DECODE_TABLE[data[d++]];
            byte a3 = DECODE_TABLE[data[d++]];
            byte a4 = DECODE_TABLE[data[d++]];

            retVal[e++] = (byte) (a1 << 2 | a2 >> 4);
            retVal[e++] = (byte) (a2 << 4 | a3 >> 2);
            retVal[e++] = (byte) (a3 << 6 | a4);
        }

        /**  后处理尾数据和填充值 */
        if (data[data.length - 2] == '=') {
            // 2字节的数据
            byte a1 = DECODE_TABLE[data[data.length - 4]];
            byte a2 = DECODE_TABLE[data[data.length - 3]];
            // Two data chars carry 12 bits; the top 8 form the byte, and a2's low 4 bits are
            // padding.
            retVal[retVal.length - 1] = (byte) (a1 << 2 | a2 >> 4);
        } else if (data[data.length - 1] == '=') {
            // 3字节的数据
            byte a1 = DECODE_TABLE[data[data.length - 4]];
            byte a2 = DECODE_TABLE[data[data.length - 3]];
            byte a3 = DECODE_TABLE[data[data.length - 2]];
            retVal[retVal.length - 2] = (byte) (a1 << 2 | a2 >> 4);
            // The second byte takes a2's low 4 bits as its high half and a3's top 4 bits as its
            // low half.
            retVal[retVal.length - 1] = (byte) (a3 >> 2 | a2 << 4);
        } else {
            // 4字节的数据
            byte a1 = DECODE_TABLE[data[data.length - 4]];
            byte a2 = DECODE_TABLE[data[data.length - 3]];
            byte a3 = DECODE_TABLE[data[data.length - 2]];
            byte a4 = DECODE_TABLE[data[data.length - 1]];
            // Without padding, the last group fills the final 3 slots, the same way the loop does.
            retVal[retVal.length - 3] = (byte) (a1 << 2 | a2 >> 4);
            retVal[retVal.length - 2] = (byte) (a2 << 4 | a3 >> 2);
            retVal[retVal.length - 1] = (byte) (a3 << 6 | a4);
        }

        return retVal;
    }

    /**
     * 解码字符串
     */
    public static byte[] decodeString(String data) {
        data = stripInvalidChars(data);
        int tempLen = data.length();
        if (data.charAt(data.length() - 2) == '=') {
            tempLen = ((data.length() / 4 - 1) * 3) + 1;
        } else if (data.charAt(data.length() - 1) == '=') {
            tempLen = ((data.length() / 4 - 1) * 3) + 2;
        } else {
            tempLen = data.length() / 4 * 3;
        }
        byte[] retVal = new byte[tempLen];

        /**  处理4的倍数的字节 */
        int d = 0;
        int e = 0;

        for (; d < data.length() - 4; ) {
            // After stripping, every char is below 128, so these lookups stay inside DECODE_TABLE.
            byte a1 = DECODE_TABLE[data.charAt(d++)];
            byte a2 = DECODE_TABLE[data.charAt(d++)];
            byte a3 = DECODE_TABLE[data.charAt(d++)];
            byte a4 = DECODE_TABLE[data.charAt(d++)];
            retVal[e++] = (byte) (a1 << 2 | a2 >> 4);
            retVal[e++] = (byte) (a2 << 4 | a3 >> 2);
            retVal[e++] = (byte) (a3 << 6 | a4);
        }

        /**  后处理尾数据和填充值 */
        if (data.charAt(data.length() - 2) == '=') {
            // 2字节的数据
            byte a1 = DECODE_TABLE[data.charAt(data.length() - 4)];
            byte a2 = DECODE_TABLE[data.charAt(data.length() - 3)];
            retVal[retVal.length - 1] = (byte) (a1 << 2 | a2 >> 4);
        } else if (data.charAt(data.length() - 1) == '=') {
            // 3字节的数据
            byte a1 = DECODE_TABLE[data.charAt(data.length() - 4)];
            byte a2 = DECODE_TABLE[data.charAt(data.length() - 3)];
            byte a3 = DECODE_TABLE[data.charAt(data.length() - 2)];
            retVal[retVal.length - 2] = (byte) (a1 << 2 | a2 >> 4);
            retVal[retVal.length - 1] = (byte) (a3 >> 2 | a2 << 4);
        } else {
            // 4字节的数据
            byte a1 = DECODE_TABLE[data.charAt(data.length() - 4)];
            byte a2 = DECODE_TABLE[data.charAt(data.length() - 3)];
            byte a3 = DECODE_TABLE[data.charAt(data.length() - 2)];
            byte a4 = DECODE_TABLE[data.charAt(data.length() - 1)];
            retVal[retVal.length - 3] = (byte) (a1 << 2 | a2 >> 4);
            retVal[retVal.length - 2] = (byte) (a2 << 4 | a3 >> 2);
            retVal[retVal.length - 1] = (byte) (a4 | a3 << 6);
        }

        return retVal;
    }

    /**
     * 过滤 字节中 超出范围的字节
     */
    private static byte[] stripInvalidBytes(byte[] data) {

        // Copies valid bytes forward into a full-length buffer, then trims it to the kept count.
        // '=' is kept wherever it appears.
        byte[] version = new byte[data.length];

        int index = 0;

        for (int i = 0; i < data.length; i++) {
            if (isValidBase64Byte(data[i])) {
                version[index++] = data[i];
            }
        }
        byte[] strip = new byte[index];

        System.arraycopy(version, 0, strip, 0, index);

        return strip;
    }

    /**
     * 过滤 字符串 中 超出范围的字符
     */
    private static String stripInvalidChars(String data) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0, e = data.length(); i < e; i++) {
            // The < 128 test comes before the byte cast, because casting a char such as 0x141
            // keeps only 0x41 and would pass.
            if (data.charAt(i) < 128 && isValidBase64Byte((byte) data.charAt(i))) {
                buffer.append(data.charAt(i));
            }
        }
        return buffer.toString();
    }

    /**
     * 判断是否是base64 有效字节
     */
    private static boolean isValidBase64Byte(byte b) {
        // '=' is accepted before the lookup because DECODE_TABLE holds -1 for it. The b < 0 test
        // keeps negative bytes from indexing the table.
        if (b == '=') {
            return true;
        } else if ((b < 0) || (b >= 128)) {
            return false;
        } else if (DECODE_TABLE[b] == -1) {
            return false;
        }

        return true;
    }

    final public static String encodeToString(byte[] data,
                                              boolean lineBreaks) {
        // Null or empty data gives an empty string.
        return new String(encodeToChars(data, lineBreaks));
    }

    final public static char[] encodeToChars(byte[] data,
                                             boolean lineBreaks) {
        int i = data == null ? 0 : data.length;
        if (i == 0) {
            return new char[0];
        }
        // j counts the bytes in full 3-byte groups, and k the chars without breaks. For 5 bytes, j
        // = 3 and k = ((4 / 3) + 1) << 2 = 8, since + binds tighter than <<. With lineBreaks, m
        // adds 2 chars for each 76-char line that more output follows: k = 152 gives m = 154.
        int j = i / 3 * 3;
        int k = (i - 1) / 3 + 1 << 2;
        int m = k + (lineBreaks ? (k - 1) / 76 << 1 : 0);

        char[] arrayOfChar = new char[m];
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;
        while (i1 < j) {
            int i4 = (data[(i1++)] & 0xFF) << 16
                    | (data[(i1++)] & 0xFF) << 8
                    | data[(i1++)] & 0xFF;
            arrayOfChar[(i2++)] = ALPHABET[(i4 >>> 18 & 0x3F)];
            arrayOfChar[(i2++)] = ALPHABET[(i4 >>> 12 & 0x3F)];
            arrayOfChar[(i2++)] = ALPHABET[(i4 >>> 6 & 0x3F)];
            arrayOfChar[(i2++)] = ALPHABET[(i4 & 0x3F)];
            // A CRLF follows every 19 groups (76 chars), unless the output is within 2 slots of
            // its end, so no break trails the last line.
            if ((!lineBreaks) || (++i3 != 19)
                    || (i2 >= m - 2))
                continue;
            arrayOfChar[(i2++)] = '\r';
            arrayOfChar[(i2++)] = '\n';
            i3 = 0;
        }
        int i4 = i - j;
        if (i4 > 0) {
            // Puts the leftover byte at bits 10..17 and a second one at bits 2..9, so slices start
            // at 12, 6 and 0, and i5 >> 12 stays below 64 without a mask. One byte 77 gives 19 and
            // 16, that is "TQ==".
            int i5 = (data[j] & 0xFF) << 10
                    | (i4 == 2 ? (data[(i - 1)] & 0xFF) << 2 : 0);
            arrayOfChar[(m - 4)] = ALPHABET[(i5 >> 12)];
            arrayOfChar[(m - 3)] = ALPHABET[(i5 >>> 6 & 0x3F)];
            arrayOfChar[(m - 2)] = (i4 == 2 ? ALPHABET[(i5 & 0x3F)] : '=');
            arrayOfChar[(m - 1)] = '=';
        }
        return arrayOfChar;
    }
}
