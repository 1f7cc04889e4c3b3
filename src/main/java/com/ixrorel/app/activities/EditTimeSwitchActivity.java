/*
 * Collects a custom countdown length in minutes and hands it back to the activity that started
 * this one. A short timer opens the soft keyboard after the page appears. A layout listener
 * watches the window's visible height, so that dismissing the keyboard also closes the page.
 * Tapping the background closes it too. On confirm, the input must be a whole number from 1 to
 * 1440 before it is returned in the "time" extra.
 */
package com.ixrorel.app.activities;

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
import com.ixrorel.basic.view.UIToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class EditTimeSwitchActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEdit;

    @Override
    protected void onFindView() {
        inputEdit = findViewById(R.id.edit_input);
    }

    @Override
    protected void onSetListener() {
        // The decor view's visible display frame shrinks while the input method covers part of the
        // window, so its height shows whether the keyboard is up.
        final View countentView = getWindow().getDecorView();
        countentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last visible height seen. Zero means nothing has been measured yet, so the first
            // layout pass only records a baseline.
            int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                countentView.getWindowVisibleDisplayFrame(rect);
                int curHeight = rect.height();
                //对比上次的可见高度
                if (lastHeight == 0) {
                    lastHeight = curHeight;
                    return;
                }
                if (lastHeight == curHeight) return;
                //键盘弹出
                if (lastHeight - curHeight > 200) {
                    // A drop of more than 200 px counts as the keyboard opening. The smaller
                    // height becomes the new baseline so a later rise can be measured against it.
                    // Changes of 200 px or less in either direction keep the old baseline.
                    lastHeight = curHeight;
                    return;
                }
                //键盘收回
                if (curHeight - lastHeight > 200) {
                    // Example: the baseline is 1000 while the keyboard is shown, and the height
                    // then returns to 1800. The rise of 800 is over 200, so the keyboard counts as
                    // closed and the page finishes.
                    lastHeight = curHeight;
                    finish();
                }
            }
        });
    }

    @Override
    protected void onInitView() {

    }

    @Override
    protected void onRequestData() {
        // 延迟弹出键盘
        mCompositeDisposable.add(
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Focus is made possible and requested before showSoftInput,
                                // because the input method is shown for the focused view.
                                inputEdit.setFocusable(true);
                                inputEdit.setFocusableInTouchMode(true);
                                inputEdit.requestFocus();
                                imm.showSoftInput(inputEdit, 0);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    @Override
    protected boolean onInitData() {
        return true;
    }

    public String getPageTitle() {
        return "编辑自定义时间";
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_timeswitch;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                saveTime();
                break;
            case R.id.layout_background:
                finish();
                break;
        }
    }

    private void saveTime() {
        String time = inputEdit.getText().toString();
        // Rejects decimals, empty text and anything outside 1..1440 minutes (60 * 24, one day).
        // parseLong runs only once isEmpty is false. Example: "90" passes; "0" or "1441" shows the
        // error toast.
        if (time.contains(".") || (TextUtils.isEmpty(time)
                || Long.parseLong(time) <= 0
                || Long.parseLong(time) > 60 * 24)) {
            UIToast.show(context, "您输入的时间有误");
            return;
        }
        Intent intent = new Intent();
        // After the range check, the value fits in an int.
        intent.putExtra("time", Integer.parseInt(time));
        // -1 equals Activity.RESULT_OK, which TimeSwitchActivity checks before reading "time".
        setResult(-1, intent);
        finish();
    }
}
