/*
 * Stand-in for Matisse's (com.zhihu.matisse) capture settings: where a photo taken from the picker
 * would be stored. The system picker offers its own sources, so the values are only kept.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    /** True for a photo in the public pictures folder, false for the app's own storage. */
    public final boolean isPublic;
    /** The FileProvider authority the captured file would be shared through. */
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
