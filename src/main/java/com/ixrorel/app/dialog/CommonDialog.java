/*
 * Builds a confirmation dialog entirely in code instead of from a layout file. The Builder setters
 * store texts, colour resources and click listeners. create() assembles a white rounded card with
 * an optional message, an optional smaller note, a thin separator and up to two equal-width
 * buttons, and makes the content 280dp wide. Any button click runs its listener and then dismisses
 * the dialog. show() is create() followed by showing the result.
 */
package com.ixrorel.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.basic.utils.UIUtils;

/**
 * 通用确认弹框：标题、小字说明和左右两个按钮（左 negative，右 positive）
 */
public class CommonDialog extends AppCompatDialog {

    private CommonDialog(Context context) {
        // Uses the app's Dialog style; the private constructor means dialogs are built only
        // through Builder.
        super(context, R.style.Dialog);
    }

    public static class Builder {

        private final Context context;

        private String message;
        /**
         * Holds a colour resource id. 0 makes text() fall back to its default text colour.
         */
        private int messageColor;
        private String smallMessage;
        private int smallMessageColor;

        private String negativeText;
        private View.OnClickListener negativeListener;
        private int negativeColor;

        private String positiveText;
        private View.OnClickListener positiveListener;
        private int positiveColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message, @ColorRes int color) {
            this.message = message;
            this.messageColor = color;
            return this;
        }

        public Builder setSmallMessage(String smallMessage, @ColorRes int color) {
            this.smallMessage = smallMessage;
            this.smallMessageColor = color;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener, @ColorRes int color) {
            this.negativeText = text;
            this.negativeListener = listener;
            this.negativeColor = color;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener, @ColorRes int color) {
            this.positiveText = text;
            this.positiveListener = listener;
            this.positiveColor = color;
            return this;
        }

        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            // Requesting no title must happen before setContentView, or the window rejects the
            // feature request.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            // All sizes go through dip2px so the layout scales with screen density; this one is
            // 20dp of padding.
            int padding = (int) UIUtils.dip2px(context, 20);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(UIUtils.dip2px(context, 10));
            root.setBackground(background);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            // An empty message or note adds no view, so the card shows only what was set.
            if (!TextUtils.isEmpty(message))
                content.addView(text(message, messageColor, 16));
            if (!TextUtils.isEmpty(smallMessage)) {
                TextView small = text(smallMessage, smallMessageColor, 13);
                // 8dp of top padding separates the note from the message.
                small.setPadding(0, (int) UIUtils.dip2px(context, 8), 0, 0);
                content.addView(small);
            }
            root.addView(content);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E5E5E5"));
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            int buttonHeight = (int) UIUtils.dip2px(context, 48);
            // A null text omits that button. With width 0 and weight 1, the remaining buttons
            // split the row evenly, so a single button spans the full width.
            if (negativeText != null)
                buttons.addView(button(dialog, negativeText, negativeColor, negativeListener),
                        new LinearLayout.LayoutParams(0, buttonHeight, 1));
            // The vertical divider appears only when both buttons exist.
            if (negativeText != null && positiveText != null) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
                buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (positiveText != null)
                buttons.addView(button(dialog, positiveText, positiveColor, positiveListener),
                        new LinearLayout.LayoutParams(0, buttonHeight, 1));
            root.addView(buttons);

            // Fixes the content at 280dp wide and as tall as its children.
            dialog.setContentView(root, new ViewGroup.LayoutParams(
                    (int) UIUtils.dip2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            // A transparent window background shows the card's rounded corners instead of the
            // theme's rectangle.
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return dialog;
        }

        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Builds a centred label. The size is in sp, which is how TextView.setTextSize reads a
         * bare float.
         */
        private TextView text(String value, @ColorRes int color, float size) {
            TextView textView = new TextView(context);
            textView.setText(value);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(size);
            // Colour 0 means no resource was given, so a fixed default is used instead of looking
            // up resource 0.
            textView.setTextColor(color == 0 ? Color.parseColor("#101010") : ContextCompat.getColor(context, color));
            return textView;
        }

        private TextView button(CommonDialog dialog, String value, @ColorRes int color, View.OnClickListener listener) {
            TextView button = text(value, color, 15);
            // The dialog closes after every click, even when the listener is null, so callers
            // never need to dismiss it themselves.
            button.setOnClickListener(v -> {
                if (listener != null)
                    listener.onClick(v);
                dialog.dismiss();
            });
            return button;
        }
    }
}
