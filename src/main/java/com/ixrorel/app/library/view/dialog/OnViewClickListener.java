/*
 * Dismisses the given dialog on click and then, if a listener was supplied, reports the click with
 * the position fixed at construction.
 */
package com.ixrorel.app.library.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

class OnViewClickListener implements View.OnClickListener {
    private Dialog dialog;
    private int position;
    private DialogInterface.OnClickListener listener;

    OnViewClickListener(Dialog dialog, DialogInterface.OnClickListener listener, int position) {
        this.dialog = dialog;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the listener always runs after the dialog has closed.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(dialog, position);
        }
    }

}
