/*
 * Holds two PlugInfo objects created with the controller; each accessor returns the same instance
 * on every call, so changes made through it persist.
 */
package com.ixrorel.app.library.util;

import com.ixrorel.app.library.bean.PlugInfo;

public class PlugController {

    private PlugInfo ffmpegPlug = new PlugInfo();

    private PlugInfo sharePlug = new PlugInfo();

    public PlugInfo ffmpeg() {
        return ffmpegPlug;
    }

    public PlugInfo share() {
        return sharePlug;
    }
}
