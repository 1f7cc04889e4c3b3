/*
 * Builds a dialog from the layout_ui_alert layout with an optional title, a required message and
 * up to two buttons. Builder setters only store Text values and listeners. create() inflates the
 * layout, applies each stored value and wires the buttons, and show() is create() followed by
 * showing the result. Unset parts keep the visibility the layout gives them, and the divider
 * between the buttons appears only when both buttons are set. Each button dismisses the dialog
 * before it calls its listener, passing 0 for cancel and 1 for ok.
 */
package com.ixrorel.app.library.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.library.R;

/**
 * 弹框
 */
public class UIAlert extends AppCompatDialog {
    public UIAlert(Context context) {
        super(context);
    }

    public UIAlert(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UIAlert(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Nothing is built until create() runs. The click handlers read the listener fields when a
     * button is tapped, so changing a listener on the builder after create() still affects that
     * dialog.
     */
    public static class Builder {
        private Context context;
        private Text titleText;
        private Text msgText;
        private Text cancelText;
        private DialogInterface.OnClickListener cancelListener;
        private Text okText;
        private DialogInterface.OnClickListener okListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(Text titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMsg(Text msgText) {
            this.msgText = msgText;
            return this;
        }

        /**
         * Convenience overload that wraps the string in a new Text.
         */
        public Builder setCancel(String text) {
            return setCancel(new Text(text));
        }

        /**
         * Sets only the label. A listener set earlier is kept, and without one the button just
         * dismisses the dialog.
         */
        public Builder setCancel(Text text) {
            this.cancelText = text;
            return this;
        }

        public Builder setCancel(Text text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setOk(Text text) {
            this.okText = text;
            return this;
        }

        public Builder setOk(Text text, DialogInterface.OnClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        /**
         * setMsg must have been called before this; the title and both buttons are optional.
         */
        public UIAlert create() {
            UIAlert dialog = new UIAlert(context, R.style.Dialog);
            View view = View.inflate(context, R.layout.layout_ui_alert, null);
            TextView msgTv = view.findViewById(R.id.msg_tv);
            TextView cancelBtn = view.findViewById(R.id.btn_cancel);
            TextView okBtn = view.findViewById(R.id.btn_ok);
            View lineMiddle = view.findViewById(R.id.line_middle);
            // The title line shows only when a title is set.
            if (titleText != null) {
                TextView titleTv = view.findViewById(R.id.title_tv);
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(titleText.getContent());
                if (titleText.isBold()) {
                    titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
            msgTv.setText(msgText.getContent());
            // A size of zero or less leaves the layout's own text size in place.
            if (msgText.getSize() > 0) {
                msgTv.setTextSize(msgText.getSize());
            }
            if (msgText.isBold()) {
                msgTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // type counts the buttons shown. For example, with cancel and ok both set it goes 1
            // then 2, so the middle line shows; with only ok set it reaches 1 and the line stays
            // hidden.
            int type = 0;
            if (cancelText != null) {
                type = 1;
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(cancelText.getContent());
                if (cancelText.getSize() > 0) {
                    cancelBtn.setTextSize(cancelText.getSize());
                }
                if (cancelText.isBold()) {
                    cancelBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss first, then report position 0 to the cancel listener if one is
                        // set.
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, 0);
                        }
                    }
                });
            }
            if (okText != null) {
                // Incrementing rather than assigning keeps the count of a cancel button already
                // added.
                type++;
                okBtn.setVisibility(View.VISIBLE);
                okBtn.setText(okText.getContent());
                if (okText.getSize() > 0) {
                    okBtn.setTextSize(okText.getSize());
                }
                if (okText.isBold()) {
                    okBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (okListener != null) {
                            okListener.onClick(dialog, 1);
                        }
                    }
                });
            }
            if (type > 1) {
                lineMiddle.setVisibility(View.VISIBLE);
            }
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Each call builds a new dialog, so calling show() twice opens two separate dialogs.
         */
        public UIAlert show() {
            UIAlert dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
