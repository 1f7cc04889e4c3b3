/*
 * Shows the result of an upload in a full-width popup that closes itself after ten seconds. After
 * constructing it, callers call setOnSuccess or setOnFailure. Each fills the shared cover and
 * message views and reveals its own button. Share leads to onClick, which launches an activity by
 * class name with the track's audio, lyrics and cover. Retry posts the PublishBean to the default
 * EventBus.
 */
package com.ixrorel.app.popup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.bean.event.PlayStateEventBean;
import com.ixrorel.app.bean.record.PublishBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.view.index.CreakPublishResultView;
import com.ixrorel.basic.view.UIToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PublishResultPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Holds the auto-dismiss timer; clear() rather than dispose() leaves the container usable for
     * later additions.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.drawable.default_image_black)
            .error(R.drawable.default_image_black);

    private ImageView coverIv;
    private TextView msgTv;

    private CreakBean creakBean;
    private PublishBean publishBean;

    public PublishResultPopup(Context context) {
        super(new CreakPublishResultView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        coverIv = getContentView().findViewById(R.id.cover_iv);
        msgTv = getContentView().findViewById(R.id.msg_tv);

        getContentView().findViewById(R.id.btn_close).setOnClickListener(v->{
            dismiss();
        });
        // Clearing on dismiss cancels the pending timer, so a popup closed early with the close
        // button gets no timed dismiss later.
        setOnDismissListener(() -> mCompositeDisposable.clear());
        // The ten seconds run from construction, not from when the popup is shown, and the tick is
        // observed on the main thread because dismiss touches views.
        mCompositeDisposable.add(Observable
                .timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    dismiss();
                }));
    }

    public void setOnSuccess(CreakBean bean) {
        creakBean = bean;
        getContentView().findViewById(R.id.tag_2).setVisibility(View.VISIBLE);

        getContentView().findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        getContentView().findViewById(R.id.btn_share).setOnClickListener(this);

        // The cover loads only when both the bean and its covers exist; getS() supplies the image
        // here, while the share intent uses getB().
        if (bean != null && bean.getCovers() != null) {
            Glide.with(coverIv)
                    .load(bean.getCovers().getS())
                    .apply(options)
                    .into(coverIv);
        }
        msgTv.setText("上传成功");
    }

    public void setOnFailure(PublishBean bean, String message) {
        publishBean = bean;
        msgTv.setText(message);
        getContentView().findViewById(R.id.btn_re_up).setVisibility(View.VISIBLE);
        // With a null bean the message and retry button still show, but no click listener or cover
        // is set.
        if (bean == null) {
            return;
        }
        getContentView().findViewById(R.id.btn_re_up).setOnClickListener(v->{
            // Hands the stored PublishBean to EventBus subscribers, then closes the popup.
            EventBus.getDefault().post(publishBean);
            this.dismiss();
        });
        if (bean.getPhotoBean() != null) {
            Glide.with(coverIv)
                    .load(bean.getPhotoBean().getUrl())
                    .apply(options)
                    .into(coverIv);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share button routes here, so a null creakBean means setOnSuccess was given
        // null.
        if (creakBean == null){
            UIToast.show(msgTv.getContext(), "获取数据异常");
            return;
        }
        // false is posted before the launch, and the catch posts true to reverse it if the launch
        // fails.
        EventBus.getDefault().post(new PlayStateEventBean(false));
        try {
            Intent  intent = new Intent();
            // The target is addressed by package and class name; if no such activity exists,
            // startActivity throws and the catch shows the loading toast, as it does for any
            // exception while the extras are built, such as null covers.
            intent.setClassName("com.ixrorel.mergeplugin", "com.ixrorel.mergeplugin.ui.MergeActivity");
            intent.putExtra("music", creakBean.getAudioUrl());
            intent.putExtra("lrc", creakBean.getLyricText());
            intent.putExtra("sharetype", 0);
            intent.putExtra("image", creakBean.getCovers().getB());
            // An empty or null nickname is sent as a single space.
            intent.putExtra("nikename", TextUtils.isEmpty(CurrentData.getDefault().getNickname()) ? " ": CurrentData.getDefault().getNickname());
            intent.putExtra("creakId", creakBean.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            msgTv.getContext().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            UIToast.show(msgTv.getContext(), "插件加载中，请稍后");
            EventBus.getDefault().post(new PlayStateEventBean(true));
        }
    }
}
