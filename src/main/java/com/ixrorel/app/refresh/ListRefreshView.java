/*
 * Plain View subclass whose four constructors pass their arguments straight to View, adding no
 * drawing, measuring or state, so it serves only as the typed view for ListVerticalRefreshHolder.
 */
package com.ixrorel.app.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ListRefreshView extends View {

    public ListRefreshView(Context context) {
        super(context);
    }

    public ListRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
