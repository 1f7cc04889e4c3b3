/*
 * Turns a byte count into a short number string plus a unit letter for display.
 */
package com.ixrorel.app.tool;

public class Formatter {

    public static class BytesResult {
        public final String value;
        public final String units;

        /*package*/
        BytesResult(String value, String units) {
            this.value = value;
            this.units = units;
        }
    }

    /**
     * @param size long value
     */
    public static Formatter.BytesResult formatFileSize(long size) {
        // Divides by 1024 while the magnitude exceeds 900, up to T, so 901–1023 bytes already show
        // as K. Byte counts print with no decimals, and scaled values print two decimals unless
        // they are 100 or more. Examples: 500 gives "500" B, 1536 gives "1.50" K, 950 gives "0.93"
        // K, and -2048 gives "-2.00" K.
        long divisor = 1;
        String unit = "B";
        // The sign is stripped so the thresholds compare magnitudes, then restored when the value
        // is formatted.
        int isNegative = size < 0 ? 1 : 0;
        float result = isNegative != 0 ? -size : size;
        if (result > 900) {
            unit  = "K";
            divisor = 1024;
            result /= 1024;
        }

        if (result > 900) {
            unit = "M";
            divisor *= 1024;
            result /= 1024;
        }
        if (result > 900) {
            unit = "G";
            divisor *= 1024;
            result /= 1024;
        }
        if (result > 900) {
            unit = "T";
            divisor *= 1024;
            result /= 1024;
        }
        String value;
        if (divisor == 1 || result >= 100) {
            value = String.format("%.0f", isNegative != 0 ? -result : result);
        } else if (result < 1) {
            value = String.format("%.2f", isNegative != 0 ? -result : result);
        } else if (result < 10) {
            value = String.format("%.2f", isNegative != 0 ? -result : result);
        } else {
            value = String.format("%.2f", isNegative != 0 ? -result : result);
        }

        return new Formatter.BytesResult(value, unit);
    }


}
