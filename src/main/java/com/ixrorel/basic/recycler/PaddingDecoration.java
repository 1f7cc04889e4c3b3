/*
 * Adds start padding before the first adapter item and end padding after the last one, along the
 * list's direction, leaving the items in between untouched.
 */
package com.ixrorel.basic.recycler;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PaddingDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation;
    private int start;
    private int end;

    public PaddingDecoration(int orientation, int start, int end) {
        this.orientation = orientation;
        this.start = start;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            // Any orientation other than VERTICAL is treated as horizontal and uses left and
            // right.
            if (orientation == VERTICAL) {
                outRect.top = start;
            } else {
                outRect.left = start;
            }
        }
        // With five items only position 4 matches; a single item at position 0 receives both start
        // and end padding.
        if (position == state.getItemCount() - 1) {
            if (orientation == VERTICAL) {
                outRect.bottom = end;
            } else {
                outRect.right = end;
            }
        }
    }
}
