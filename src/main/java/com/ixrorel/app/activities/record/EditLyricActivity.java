/*
 * Lets the user edit one lyric line received by intent as "text" and "position", and returns the
 * edited text with the same position as an OK result. About 100 ms after data loading,
 * onRequestData focuses the field and shows the soft keyboard. A global layout listener on the
 * decor view tracks the visible window height and closes the screen once it grows by more than 200
 * px, which is when the keyboard goes away. Every exit path calls the overridden finish(), which
 * swaps in the closing animation. SoftKeyboardStateHelper and SoftKeyboardStateListener form a
 * separate open/close notifier keyed on a 100 px threshold.
 */
package com.ixrorel.app.activities.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorel.app.R;
import com.ixrorel.app.library.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditLyricActivity extends BaseActivity {

    private EditText editText;
    /**
     * Index of the lyric in the caller's list, returned unchanged so the caller knows which row to
     * update; it is 0 when the extra is absent.
     */
    private int position;

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onFindView() {
        editText = findViewById(R.id.edit_lyric);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_lyric;
    }

    @Override
    protected boolean onInitData() {
        position = getIntent().getIntExtra("position", 0);
        String text = getIntent().getStringExtra("text");
        editText.setText(text);

        return true;
    }

    @Override
    protected void onSetListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Baseline visible height. It is 0 until the first layout pass and is moved only when
            // a change larger than 200 px is accepted, so smaller jitter never shifts it.
            int rootViewVisibleHeight;

            @Override
            public void onGlobalLayout() {
                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first pass only records the baseline, because there is nothing to compare it
                // with yet.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //根视图显示高度没有变化，可以不用处理
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                //根视图显示高度变小超过200，可以看作软键盘显示了
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //根视图显示高度变大超过200，可以看作软键盘隐藏了
                if (visibleHeight - rootViewVisibleHeight > 200) {
                    rootViewVisibleHeight = visibleHeight;
                    finish();
                }
            }
        });
    }

    @Override
    protected void onRequestData() {
        // Focus and the keyboard request wait 100 ms and then run on the main thread, because the
        // view calls below must be made there.
        mCompositeDisposable.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, 0);
                    // Places the caret after the existing text so typing continues the lyric
                    // rather than prefixing it.
                    editText.setSelection(editText.getText().length());
                }, Throwable::printStackTrace));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                onOk();
                break;
            // A tap on the background closes the screen without setting a result, so the caller
            // keeps its original text.
            case R.id.layout_background:
                finish();
                break;
        }
    }

    /**
     * Callback for SoftKeyboardStateHelper; the open event carries the keyboard height the helper
     * measured.
     */
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller receives the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override is made right after super.finish() so that it applies to this
        // close.
        overridePendingTransition(R.anim.dialog_bottom_out, 0);
    }

    /**
     * Non-static helper that registers itself on construction. It computes the keyboard height as
     * the root view height minus the visible frame height and fires open above 100 px and close
     * below 100 px. Exactly 100 changes nothing. Example: root 1920, visible 1100, so heightDiff
     * is 820 and listeners get onSoftKeyboardOpened(820) once, until the difference falls below
     * 100.
     */
    public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {
        private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
        private final View activityRootView;
        /**
         * Set on every open notification and left unchanged on close.
         */
        private int lastSoftKeyboardHeightInPx;
        private boolean isSoftKeyboardOpened;

        public SoftKeyboardStateHelper(View activityRootView) {
            this(activityRootView, false);
        }

        public SoftKeyboardStateHelper(View activityRootView, boolean isSoftKeyboardOpened) {
            this.activityRootView = activityRootView;
            this.isSoftKeyboardOpened = isSoftKeyboardOpened;
            // The helper starts receiving layout callbacks as soon as it is constructed; no
            // separate start call is needed.
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            final Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
            if (!isSoftKeyboardOpened && heightDiff > 100) {
                isSoftKeyboardOpened = true;
                notifyOnSoftKeyboardOpened(heightDiff);
            } else if (isSoftKeyboardOpened && heightDiff < 100) {
                isSoftKeyboardOpened = false;
                notifyOnSoftKeyboardClosed();
            }
        }

        public void addSoftKeyboardStateListener(SoftKeyboardStateListener
                                                         listener) {
            // Duplicates are kept and each copy is notified; null entries are accepted and skipped
            // when notifying.
            listeners.add(listener);
        }

        private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
            this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onSoftKeyboardOpened(keyboardHeightInPx);
                }
            }
        }

        private void notifyOnSoftKeyboardClosed() {
            for (SoftKeyboardStateListener listener : listeners) {
                if (listener != null) {
                    listener.onSoftKeyboardClosed();
                }
            }
        }
    }

    /**
     * Empty text closes the screen without a result, so a lyric can't be blanked. Otherwise the
     * position and new text go back as RESULT_OK.
     */
    private void onOk() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("text", text);
        setResult(RESULT_OK, intent);
        finish();
    }
}
