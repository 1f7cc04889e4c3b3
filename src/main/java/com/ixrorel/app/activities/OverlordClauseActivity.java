/*
 * Shows a consent page whose message text holds two tappable, recolored document titles, and
 * returns the user's choice to the caller. onInitView builds the styled text once. Each title span
 * opens WebActivity with a page address picked by its link type. Any click handled by onClick sets
 * a result and then finishes with a fade transition.
 */
package com.ixrorel.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseActivity;

public class OverlordClauseActivity extends BaseActivity {

    private TextView messageView;

    public String getPageName() {
        return null;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_overlord_clause;
    }

    @Override
    protected void onFindView() {
        messageView = findViewById(R.id.tv_msg);
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    @Override
    protected void onInitView() {
        // LinkMovementMethod is what lets the ClickableSpans below receive taps; without it the
        // titles would be colored but inert.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString("感谢您信任并使用乐听，在您使用乐听服务前，请认真阅读《乐听用户协议》与《隐私协议》，以了解用户权利义务和个人信息处理规则。\n点击“同意”即表示您和您的监护人已阅读并同意全部条款");
        // Offsets are character indices into the literal, with an exclusive end: 26 is the first 《
        // and 34 is just past its closing 》, while 35 to 41 covers the second bracketed title. Any
        // edit to the text must move these numbers.
        spannableString.setSpan(new ForegroundColorSpan(0xffcda262), 26, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xffcda262), 35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link span reuses the range of its color span, and types 1 and 2 select which page
        // PolicyLinkSpan opens.
        spannableString.setSpan(new PolicyLinkSpan(1), 26, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PolicyLinkSpan(2), 35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannableString);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onRequestData() {

    }

    @Override
    public void onClick(View view) {
        // A click from any view ends the page; the default branch leaves the result unset, which
        // the platform reports as RESULT_CANCELED.
        switch (view.getId()) {
            case R.id.btn_cancel:
                setResult(Activity.RESULT_CANCELED);
                break;
            case R.id.btn_ok:
                setResult(Activity.RESULT_OK);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation on every close
        // path, including onClick.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    class PolicyLinkSpan extends ClickableSpan {

        private int linkType;

        PolicyLinkSpan(int linkType) {
            this.linkType = linkType;
        }

        /**
         * Skips the base styling, so the span keeps the color set by the separate
         * ForegroundColorSpan and draws no underline.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);//取消下划线
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (linkType == 1) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.app-vendor.example/about/privacy-policy.html");
                context.startActivity(intent);
            } else if (linkType == 2) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", "https://www.app-vendor.example/about/privacy-policy-conceal.html");
                context.startActivity(intent);
            }
        }
    }
}
