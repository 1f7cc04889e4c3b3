/*
 * Source-only channel counts, 1 for mono and 2 for stereo, matched by Configure.getAudioChannel.
 */
package com.ixrorel.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Channels {
    int CHANNEL_IN_MONO = 1;
    int CHANNEL_IN_STEREO = 2;
}
