/*
 * Base for dialogs placed at the bottom of the screen at full display width with the DialogBottom
 * window animation. The constructor runs initView, initDialogSize, setDialogAnim and initListener
 * in that order, while initData waits until onCreate, which runs when the dialog is first shown.
 * show proceeds only for an Activity context that is still alive.
 */
package com.ixrorel.app.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrorel.app.library.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * This is class base view of all dialog
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // Subclass hooks run here, inside the superclass constructor and before subclass field
        // initializers, so a subclass field assigned in its declaration is still null or zero
        // inside initView and initListener.
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        initView();
        initDialogSize();
        // Overridable; runs after sizing and before listeners are wired.
        setDialogAnim();
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void show() {
        // A context that is not an Activity skips super.show entirely, so such a dialog does not
        // appear.
        if (this.mContext instanceof Activity) {
            Activity activity = (Activity) this.mContext;
            // A dialog cannot be shown over an activity that is finishing or destroyed, so both
            // cases return silently.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
            super.show();
        }
    }

    /**
     * Use to set some attribute in init, Override when you want to change it
     */
    protected void setDialogAnim() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottom);
        }
    }

    protected void initDialogSize() {
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();

            // A zero offset keeps the dialog flush with the bottom edge, given the BOTTOM gravity
            // set below.
            params.y = dip2px(mContext, 0);
            params.width = getScreenWidth(mContext);

            win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            win.setAttributes(params);
        }
    }

    /**
     * 使用上下文转换dip到pix
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 9 dp at density 1.5 is 13.5,
        // which becomes 14.
        return (int) (dipValue * scale + 0.5f);
    }

    public int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }

    /**
     * Use to confirm view in this dialog
     */
    protected abstract void initView();

    /**
     * You can use it to set event listener
     */
    protected abstract void initListener();

    /**
     * At the end of onCreate to init data
     */
    protected abstract void initData();

}
