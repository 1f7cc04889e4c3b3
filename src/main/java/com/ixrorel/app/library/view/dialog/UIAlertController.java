/*
 * Builds a bottom sheet of tappable text rows from a Text array, optionally followed by a separate
 * cancel row, all in code rather than from a layout. create() stacks 50dp rows in a vertical
 * LinearLayout with thin inset dividers between them and gives each row an OnViewClickListener. It
 * then sets the window to the full screen width, pins it to the bottom and applies its own
 * animation style. Every row shares one listener, which receives the row's index, or -1 for
 * cancel, after the dialog has been dismissed.
 */
package com.ixrorel.app.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.app.library.R;
import com.ixrorel.basic.utils.DeviceUtil;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 弹框
 */
public class UIAlertController extends AppCompatDialog {
    public UIAlertController(Context context) {
        super(context);
    }

    public UIAlertController(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UIAlertController(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * setMsg must be called before create(), since create() loops over the array; an empty array
     * gives only the cancel row, if one is set.
     */
    public static class Builder {

        private Context context;
        private Text[] msgText;
        private Text cancelText;
        private DialogInterface.OnClickListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setMsg(Text[] msgText) {
            this.msgText = msgText;
            return this;
        }

        public Builder setCancel(Text cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public UIAlertController create() {

            UIAlertController dialog = new UIAlertController(context, R.style.Dialog);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundResource(R.drawable.shape_bg_ui_alert_controller);

            // One params object is reused for every row: full width and 50dp high.
            LinearLayout.LayoutParams layoutParamsItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2px(context, 50));
            // Dividers between items are 1dp high and inset 19dp on each side.
            LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2px(context, 1));
            layoutParamsLine.rightMargin = layoutParamsLine.leftMargin = (int) UIUtils.dip2px(context, 19);
            for (int index = 0; index < msgText.length; index++) {

                linearLayout.addView(createItemView(dialog, listener, msgText[index], index), layoutParamsItem);
                // No divider follows the last item, so n items get n-1 lines. For example, 3 items
                // at positions 0, 1 and 2 get two lines.
                if (index != msgText.length - 1) {
                    linearLayout.addView(createDividingLine(), layoutParamsLine);
                }

            }
            if (cancelText != null) {
                // The cancel row is set apart by an 8dp full-width divider instead of the thin
                // one, and it reports position -1.
                linearLayout.addView(createDividingLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2px(context, 8)));
                linearLayout.addView(createItemView(dialog, listener, cancelText, -1), layoutParamsItem);
            }
            dialog.setContentView(linearLayout);

            Window window = dialog.getWindow();
            // The window settings apply only when the dialog has a window.
            if (window != null) {
                window.setWindowAnimations(R.style.DialogBottom);
                WindowManager.LayoutParams params = window.getAttributes();
                // A y of 0 with bottom gravity places the sheet against the bottom edge.
                params.y = 0;
                params.width = DeviceUtil.getScreenSize(context).widthPixels;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(params);
            }

            return dialog;
        }

        /**
         * Text size falls back to 15sp unless the Text gives a size above zero, and the text
         * colour is always a fixed near-black.
         */
        private View createItemView(Dialog dialog, DialogInterface.OnClickListener listener, Text text, int position) {
            TextView view = new TextView(context);
            view.setText(text.getContent());
            view.setGravity(Gravity.CENTER);
            if (text.getSize() > 0) {
                view.setTextSize(text.getSize());
            } else {
                view.setTextSize(15);
            }
            if (text.isBold()) {
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            view.setTextColor(Color.rgb(16, 16, 16));
            view.setOnClickListener(new OnViewClickListener(dialog, listener, position));
            return view;
        }

        /**
         * No height is set here; it comes from the LayoutParams passed to addView, 1dp between
         * items or 8dp before cancel.
         */
        private View createDividingLine() {
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(230, 230, 230));
            return view;
        }

    }

}
