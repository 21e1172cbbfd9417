package com.android.mltcode.blecorelib.utils;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

/**
 * 对数组进行操作.
 *
 */
public final class Arrays {
    private Arrays() {}

    /**
     * 反转. 生成一个新数组
     *
     * @param lisi   要反转数组
     * @return 反转后的数组
     */
    public static byte[] reverse(byte[] lisi) {
        // Null in gives null out. Otherwise a new array of the same length is returned and the
        // input is left as it was.
        if (lisi == null) return null;
        byte[] fans = new byte[lisi.length];
        // i walks forward while j walks back, so element 0 lands in the last slot. An empty array
        // skips the loop.
        for (int i = 0, j = lisi.length - 1; j >= 0; ++i, --j) {
            fans[j] = lisi[i];
        }
        return fans;
    }

    /**
     * 反转.(不生成新数组)
     *
     * @param lisi   要反转数组
     * @param start 开始
     * @param end   结束
     * @return 反转后的数组
     */
    public static byte[] reverse(byte[] lisi, int start, int end) {
        // Swaps in place over the inclusive range start..end, so both must be valid indexes. When
        // start >= end nothing is touched.
        while (start < end) {
            byte tem = lisi[end];
            lisi[end] = lisi[start];
            lisi[start] = tem;
            ++start;
            --end;
        }
        return lisi;
    }

    /**
     * 比较.
     *
     * @param a 数组1
     * @param b 数组2
     * @return 是否相等
     */
    public static boolean equals(byte[] a, byte[] b) {
        // The same reference, including both null, counts as equal. A single null does not.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0; i < a.length; ++i) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * 2进制转成字符.
     *
     * @param lisi   要转的数组
     * @return 转后的字符串
     */
    public static String bytesToString(byte[] lisi) {
        if (lisi == null) return "null";
        if (lisi.length == 0) return "[]";
        // Six chars per byte is enough for the widest entry, e.g. "-128, ".
        StringBuilder sb = new StringBuilder(6 * lisi.length);
        sb.append('[');
        sb.append(lisi[0]);
        for (int i = 1; i < lisi.length; ++i) {
            sb.append(", ");
            sb.append(lisi[i]);
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * 2进制转成字符.
     *
     * @param lisi     要转的数组
     * @param charset 以什么格式转
     * @return 转后的字符串
     * @throws UnsupportedEncodingException
     */
    public static String bytesToString(byte[] lisi, String charset) throws UnsupportedEncodingException {
        return new String(lisi, charset);
    }

    /**
     * 2进制转成字符.
     *
     * @param lisi   要转的数组
     * @param pad    分隔符
     * @return 转后的字符串
     */
    public static String bytesToHexString(byte[] lisi, String pad) {
        // Null and empty both give "". Each byte prints as two upper-case hex digits, e.g. {0x0A,
        // -1} with pad ":" gives "0A:FF".
        if (lisi == null || lisi.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format("%02X", lisi[0]);
        for (int i = 1; i < lisi.length; ++i) {
            if (!Strings.isEmpty(pad)) sb.append(pad);
            formatter.format("%02X", lisi[i]);
        }
        formatter.flush();
        formatter.close();
        return sb.toString();
    }

    /**
     * 字符转2进制
     *
     * @param str 要转的字符串
     * @return 转后的数组
     */
    public static byte[] hexToBytes(String str) {
        // An odd length drops the last character. "0AFF" gives {10, -1}, since each pair is parsed
        // base-16 and then narrowed to a byte. A non-hex pair throws NumberFormatException.
        byte[] bas = new byte[str.length() / 2];
        for (int i = 0; i < bas.length; ++i) {
            int start = 2 * i;
            bas[i] = (byte) Integer.parseInt(str.substring(start, start + 2), 16);
        }
        return bas;
    }
}
