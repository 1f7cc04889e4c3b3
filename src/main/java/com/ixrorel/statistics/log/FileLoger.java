/*
 * Routes the Loger calls to a native log writer, mapping v, d, i, w and e to levels 0 to 4. The
 * constructor opens the native appender once and turns console echo on, and every log method
 * relies on that open having happened. The Throwable overloads turn the throwable into its
 * stack-trace text and write it like a message. Each method returns whatever the native write
 * returns.
 */
package com.ixrorel.statistics.log;

import android.util.Log;

import com.ixrorel.basic.log.Loger;

public class FileLoger implements Loger {

    public FileLoger(int mode, int level, String filesDir, String cacheDir,
                     String namePrefix, String publicKey) {
        appenderOpen(mode, level, filesDir, cacheDir, namePrefix, publicKey);
        setConsoleLogOpen(true);
    }

    @Override
    public int v(String tag, String msg) {
        return logWrite(0, msg, tag);
    }

    @Override
    public int v(String tag, Throwable throwable) {
        // In the Throwable overloads the stack trace goes in the msg slot and the tag in the tag
        // slot.
        return logWrite(0, Log.getStackTraceString(throwable), tag);
    }

    @Override
    public int d(String tag, String msg) {
        return logWrite(1, msg, tag);
    }

    @Override
    public int d(String tag, Throwable throwable) {
        return logWrite(1, Log.getStackTraceString(throwable), tag);
    }

    @Override
    public int i(String tag, String msg) {
        return logWrite(2, msg, tag);
    }

    @Override
    public int i(String tag, Throwable throwable) {
        return logWrite(2, Log.getStackTraceString(throwable), tag);
    }

    @Override
    public int w(String tag, String msg) {
        return logWrite(3, msg, tag);
    }

    @Override
    public int w(String tag, Throwable throwable) {
        return logWrite(3, Log.getStackTraceString(throwable), tag);
    }

    @Override
    public int e(String tag, String msg) {
        return logWrite(4, msg, tag);
    }

    @Override
    public int e(String tag, Throwable throwable) {
        return logWrite(4, Log.getStackTraceString(throwable), tag);
    }

    /**
     * Implemented in native code, so the library that holds it must be loaded before a FileLoger
     * is built, or the constructor's call fails with UnsatisfiedLinkError.
     */
    private native void appenderOpen(int level, int mode, String filesDir, String cacheDir, String namePrefix, String publicKey);

    private native void appenderClose();

    private native void appenderFlush(boolean isSync);

    private native int logWrite(int level, String msg, String tag);

    private native void setLogLevel(int level);

    private native void setConsoleLogOpen(boolean open);

}
