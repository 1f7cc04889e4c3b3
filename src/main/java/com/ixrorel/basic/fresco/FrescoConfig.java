/*
 * Starts Fresco's image pipeline with default settings for the given context.
 */
package com.ixrorel.basic.fresco;

import android.content.Context;

/**
 * Fresco 配置
 */
public class FrescoConfig {

    /**
     * fresco 配置
     */
    public void initFrescoConfig(Context context) {
        com.facebook.drawee.backends.pipeline.Fresco.initialize(context);
    }
}
