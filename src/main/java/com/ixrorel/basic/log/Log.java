/*
 * Static logging front end that filters messages by a numeric threshold and hands the ones that
 * pass to the installed LogProtocol. Each level has three overloads: a plain message, a Formatter
 * pattern with arguments, and a Throwable rendered as its stack trace. A call passes only when
 * logLevel is below 1 for v, 2 for d, 3 for i, 4 for w and 5 for e, so raising the threshold
 * silences the lower levels first. With no protocol installed, or when a call is filtered out, the
 * method returns 0 without formatting anything.
 */
package com.ixrorel.basic.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Formatter;

public class Log {

    /**
     * 日志输出接口
     */
    static LogProtocol logProtocol;
    /**
     * Starts at 0, so every level passes until Config.seLevel raises it; a threshold of 3 lets
     * only w and e through, and 5 or more silences all of them.
     */
    static int logLevel;

    public static int v(String tag, String msg) {
        if (logLevel < 1 && logProtocol != null)
            return logProtocol.v(tag, msg);
        return 0;
    }

    public static int v(String tag, String format, Object... args) {
        // Both checks run before formatting, so a filtered call never builds its Formatter and
        // never fails on a bad pattern.
        if (logLevel < 1 && logProtocol != null)
            return logProtocol.v(tag, new Formatter().format(format, args).toString());
        return 0;
    }

    public static int v(String tag, Throwable tr) {
        if (logLevel < 1 && logProtocol != null)
            return logProtocol.v(tag, throwableToString(tr));
        return 0;
    }

    public static int d(String tag, String msg) {
        if (logLevel < 2 && logProtocol != null)
            return logProtocol.d(tag, msg);
        return 0;
    }

    public static int d(String tag, String format, Object... args) {
        if (logLevel < 2 && logProtocol != null)
            return logProtocol.d(tag, new Formatter().format(format, args).toString());
        return 0;
    }

    public static int d(String tag, Throwable tr) {
        if (logLevel < 2 && logProtocol != null)
            return logProtocol.d(tag, throwableToString(tr));
        return 0;
    }

    public static int i(String tag, String msg) {
        if (logLevel < 3 && logProtocol != null)
            return logProtocol.i(tag, msg);
        return 0;
    }

    public static int i(String tag, String format, Object... args) {
        if (logLevel < 3 && logProtocol != null)
            return logProtocol.i(tag, new Formatter().format(format, args).toString());
        return 0;
    }

    public static int i(String tag, Throwable tr) {
        if (logLevel < 3 && logProtocol != null)
            return logProtocol.i(tag, throwableToString(tr));
        return 0;
    }

    public static int w(String tag, String msg) {
        if (logLevel < 4 && logProtocol != null)
            return logProtocol.w(tag, msg);
        return 0;
    }

    public static int w(String tag, String format, Object... args) {
        if (logLevel < 4 && logProtocol != null)
            return logProtocol.w(tag, new Formatter().format(format, args).toString());
        return 0;
    }

    public static int w(String tag, Throwable tr) {
        if (logLevel < 4 && logProtocol != null)
            return logProtocol.w(tag, throwableToString(tr));
        return 0;
    }

    public static int e(String tag, String msg) {
        if (logLevel < 5 && logProtocol != null)
            return logProtocol.e(tag, msg);
        return 0;
    }

    public static int e(String tag, String format, Object... args) {
        if (logLevel < 5 && logProtocol != null)
            return logProtocol.e(tag, new Formatter().format(format, args).toString());
        return 0;
    }

    public static int e(String tag, Throwable tr) {
        if (logLevel < 5 && logProtocol != null)
            return logProtocol.e(tag, throwableToString(tr));
        return 0;
    }

    private static String throwableToString(Throwable tr) {
        try {
            String result;
            try (
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    PrintStream ps = new PrintStream(os, true, "UTF-8")
            ) {
                // The PrintStream autoflushes and is flushed again, so every byte of the trace is
                // in the buffer before it is decoded as UTF-8.
                tr.printStackTrace(ps);
                ps.flush();
                result = new String(os.toByteArray(), StandardCharsets.UTF_8);
            }
            return result;
        } catch (IOException e) {
            return "";
        }
    }

}
