/*
 * Callback for item clicks and long clicks, with view and position.
 */
package com.ixrorel.basic.recycler;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
