/*
 * Compares dotted version strings numerically, segment by segment, with parse reading the leading
 * digits of each segment.
 */
package com.ixrorel.basic.utils;

import android.text.TextUtils;

/**
 * 版本号比较（如 "1.2.10" 与 "1.2.9"），按点分段逐段比较数字
 */
public class VersionUtils {

    /**
     * @return 负数：v1 较旧；0：相同；正数：v1 较新。空版本视为最旧；段内非数字部分按 0 处理
     */
    public static int compare(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            // A single empty side counts as older, so ("", "1.0") gives -1; two empty sides
            // compare equal.
            return TextUtils.isEmpty(v1) ? (TextUtils.isEmpty(v2) ? 0 : -1) : 1;
        }
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int n1 = i < parts1.length ? parse(parts1[i]) : 0;
            // A missing segment counts as 0, so "1.2" equals "1.2.0"; "1.2.10" beats "1.2.9"
            // because 10 > 9, not because of text order.
            int n2 = i < parts2.length ? parse(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * 取段首的数字，如 "10-beta" 为 10
     */
    private static int parse(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
            // Stopping once the value passes 100,000,000 keeps it below 1,000,000,000, so long
            // digit runs cannot overflow an int.
            if (value > 100000000) {
                break;
            }
        }
        return value;
    }
}
