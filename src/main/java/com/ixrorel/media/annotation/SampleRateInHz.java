/*
 * Source-only constants listing the sample rates 44100, 16000 and 8000 Hz.
 */
package com.ixrorel.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SampleRateInHz {
    int HZ44100 = 44100;
    int HZ16000 = 16000;
    int HZ8000 = 8000;
}
