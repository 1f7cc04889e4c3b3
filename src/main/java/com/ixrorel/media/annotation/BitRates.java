/*
 * Source-only constants naming the two encoder bit rates, 128000 and 64000 bits per second.
 */
package com.ixrorel.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BitRates {
    int BIT_128k = 128000;
    int BIT_64k = 64000;
}
