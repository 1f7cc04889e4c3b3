/*
 * Shows a feed of CreakBean pages in a RecyclerView, one IndexContentView per item, each sized to
 * a full screen and given the shared ControllerProtocol. Binding near the end of the list asks the
 * base adapter to load more. Each holder turns raw touches into taps: a single tap is delayed 300
 * ms through a Handler and then reported with onItemClick, while a second tap inside that window
 * cancels it and calls onDoubleClick on the view. Attach, detach and recycle callbacks all call
 * onPause(true) on the view.
 */
package com.ixrorel.app.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorel.app.R;
import com.ixrorel.app.bean.CreakBean;
import com.ixrorel.app.library.ControllerProtocol;
import com.ixrorel.app.view.IndexContentView;
import com.ixrorel.basic.recycler.BasicAdapter;
import com.ixrorel.basic.utils.DeviceUtil;

public class IndexContentAdapter extends BasicAdapter<CreakBean, IndexContentAdapter.ViewHolder> {

    /**
     * Passed to every IndexContentView created here; the adapter keeps it only to hand it on.
     */
    private ControllerProtocol controllerProtocol;

    public IndexContentAdapter(ControllerProtocol controllerProtocol) {
        this.controllerProtocol = controllerProtocol;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new view built in code; it receives the protocol before its layout
        // params are set.
        IndexContentView view = new IndexContentView(parent.getContext());
        view.setControllerProtocol(this.controllerProtocol);
        DisplayMetrics screenSize;
        // Full-screen devices take the real display size and others the regular screen size;
        // either way each item is exactly one screen wide and one screen tall.
        if (DeviceUtil.isFullScreen(parent.getContext())) {
            screenSize = DeviceUtil.getScreenRealSize(parent.getContext());
        } else {
            screenSize = DeviceUtil.getScreenSize(parent.getContext());
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(screenSize.widthPixels, screenSize.heightPixels));
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int position) {
        // Prefetch rule: with 20 items, binding position 16 leaves 4 (20 - 16 < 5), so doLoading
        // runs, provided canLoadMore allows it.
        if (canLoadMore() && getItemCount() - position < 5) {
            doLoading();
        }
        CreakBean creakBean = getItem(position);
        if (creakBean == null) {
            return;
        }
        // Here holder.itemView is the holder's own IndexContentView field, which hides the base
        // class's View field of the same name, so no cast is needed.
        if (holder.itemView != null) {
            holder.itemView.setCreakBean(creakBean, position);
        }
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder is typed as the base ViewHolder here, so itemView is the plain View and has
        // to be checked and cast.
        if (holder.itemView instanceof IndexContentView) {
            ((IndexContentView) holder.itemView).onPause(true);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The view is paused before the base class handles the detach.
        if (holder.itemView instanceof IndexContentView) {
            ((IndexContentView) holder.itemView).onPause(true);
        }
        super.onViewDetachedFromWindow(holder);
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // A recycled view is paused before it can be rebound to another CreakBean.
        if (holder.itemView instanceof IndexContentView) {
            ((IndexContentView) holder.itemView).onPause(true);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same view as the base itemView, kept with its concrete type so setCreakBean and
         * onDoubleClick can be called.
         */
        private IndexContentView itemView;

        /**
         * Times of the last two qualifying taps, in milliseconds; both start at 0, so the first
         * tap always counts as a single tap.
         */
        private long mLastTime = 0;
        private long mCurTime = 0;
        private final static int MSG_WHAT_SINGLE_TAP = 1;

        /**
         * Built with a Callback and no Looper, so it runs on the looper of the thread that builds
         * the holder; a delayed MSG_WHAT_SINGLE_TAP fires onItemClick with the whole item view
         * unless a second tap removes it first.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_SINGLE_TAP:
                        onItemClick(ViewHolder.this, itemView);
                        break;
                }
                return true;
            }
        });

        @SuppressLint("ClickableViewAccessibility")
        ViewHolder(@NonNull IndexContentView itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnTouchListener(new View.OnTouchListener() {
                // Coordinates of the last ACTION_DOWN, compared on ACTION_UP and passed to
                // onDoubleClick.
                float x;
                float y;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            y = event.getY();
                            // Consuming DOWN is what lets this listener receive the matching UP.
                            return true;
                        case MotionEvent.ACTION_UP:
                            // A tap must move less than 10 px on both axes; larger moves fall
                            // through and return false.
                            if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
                                mLastTime = mCurTime;
                                mCurTime = System.currentTimeMillis();
                                // 点击间隔不超过300毫秒，认为是双击
                                if (mCurTime - mLastTime < 300) {
                                    // Resetting both times keeps a third quick tap from pairing
                                    // with the second as another double tap. Example: taps at 1000
                                    // and 1200 ms differ by 200, so the single-tap message queued
                                    // for 1300 is removed and onDoubleClick runs.
                                    mCurTime = 0;
                                    mLastTime = 0;
                                    handler.removeMessages(MSG_WHAT_SINGLE_TAP);
                                    ViewHolder.this.itemView.onDoubleClick(x, y);
                                } else {
                                    // 单击，如果超过300毫秒未点击，执行回调
                                    handler.sendEmptyMessageDelayed(MSG_WHAT_SINGLE_TAP, 300);
                                }
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            });
            // The avatar and comment button report their own view to onItemClick when clicked,
            // without the double-tap delay.
            itemView.findViewById(R.id.author_avatar_iv).setOnClickListener(v -> onItemClick(this, v));
            itemView.findViewById(R.id.btn_comment).setOnClickListener(v -> onItemClick(this, v));

        }
    }

}
