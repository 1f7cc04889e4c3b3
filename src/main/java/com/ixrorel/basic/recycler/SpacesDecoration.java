/*
 * Adds a fixed gap between adjacent items along the list's direction by offsetting every item
 * except the first.
 */
package com.ixrorel.basic.recycler;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation;

    private int size;

    public SpacesDecoration(int orientation, int size) {
        this.orientation = orientation;
        this.size = size;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The gap goes before each item, so three items with size 8 get two gaps of 8 and no space
        // at the ends; non-VERTICAL values use left.
        if (position != 0) {
            if (orientation == VERTICAL) {
                outRect.top = size;
            } else {
                outRect.left = size;
            }
        }
    }
}
