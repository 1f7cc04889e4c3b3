/*
 * Formats counts for display, switching to a count of ten-thousands with the 万 suffix above a
 * threshold.
 */
package com.ixrorel.app.library.util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Locale;

public class NumberUtil {

    /**
     * 格式化int数值
     */
    public static String formatInt(Context context, long count) {
        String string = String.valueOf(count);
        if (count > 10000)
            string = String.format(Locale.CHINA, "%d万", count / 10000);
        return string;
    }

    /**
     * 格式化int数值
     */
    public static String format2String(long count) {
        String string;

        if (count <= 0) {
            string = "0";
        } else if (count < 10000) {
            string = String.valueOf(count);
        } else {
            BigDecimal decimal = new BigDecimal((double) count / 10000D);
            // Rounded half-up to one decimal: 12345 gives "1.2万" and 10000 gives "1.0万"; zero and
            // negatives give "0" above.
            string = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "万";
        }
        return string;
    }
}
