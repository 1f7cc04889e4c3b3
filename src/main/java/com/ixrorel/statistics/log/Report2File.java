/*
 * Declares the native appender PostOffice uses: open with cache and log directories, prefix and
 * key, then write, flush or close.
 */
package com.ixrorel.statistics.log;

public class Report2File {

    public native void appenderOpen(String cacheDir, String fileDir,
                                    String namePrefix, String publicKey);

    public native void appenderClose();

    public native void appenderFlush(boolean isSync);

    public native void setConsoleLogOpen(boolean open);

    public native void logWrite(String msg);

}
