/*
 * Contract for a panel that slides open and closed, reporting close requests through Callback.
 */
package com.ixrorel.app.view.play;

import android.view.View;

public interface IndexDrawer {

    void setPanelView(View panelView);

    void setCallback(Callback callback);

    void open();

    void close();

    boolean isOpen();

    interface Callback {
        void onClose();
    }
}
