/*
 * Source-only constants choosing between hard (0) and soft (1) codec modes.
 */
package com.ixrorel.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Codec {
    int HARD = 0;
    int SOFT = 1;
}
