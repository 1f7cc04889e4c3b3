/*
 * Lists system messages and plays a message's audio from its row. One VoiceController, created in
 * getMeesageAdapter, plays one URL at a time, and currentposition records which row is shown as
 * playing. Tapping a row's play icon starts or pauses audio according to that row's player flag,
 * then setSelectedPosition moves the playing mark; the end-of-playback listener clears it. Pages
 * load like the other detail screens, with msgType 1 and 20 rows per page.
 */
package com.ixrorel.app.activities.message;

import android.view.View;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.SystemMessageAdapter;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.media.OnPlayStateLinstener;
import com.ixrorel.app.media.VoiceController;
import com.ixrorel.app.network.GetMessageGroupDetailtask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.recycler.OnItemClickListener;

/**
 * 类描述:系统消息
 */

public class SystemMessageActivity extends BaseMessageDetailActivity {

    private static final int type = 1;

    /**
     * Index of the row marked as playing; -1 when no row is marked.
     */
    private int currentposition = -1;
    /**
     * Shared by all rows; set in getMeesageAdapter and stopped in onDestroy.
     */
    private VoiceController mVoiceController;

    @Override
    protected void setClick() {
        baseAdapter.setOnItemClickListener(recyclerview, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                switch (view.getId()) {
                    case R.id.iv_play:
                        // A row not marked playing loads the media URL of its first system message
                        // and starts; a marked row pauses. The start branch needs the list to hold
                        // at least one entry.
                        if (!((MessageDetailBean) baseAdapter.getItem(position)).isPlayer()) {
                            mVoiceController.setUrl(((MessageDetailBean) baseAdapter.getItem(position))
                                    .getSystemMessage().get(0).getMediaUrl());
                            mVoiceController.startPlay();
                        } else {
                            mVoiceController.pausePlay();
                        }
                        // Runs after both start and pause, so the mark toggles in step with the
                        // controller.
                        setSelectedPosition(position);
                        break;
                }
            }
        });
        mVoiceController.setOnPlayStateLinstener(new OnPlayStateLinstener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Nothing is marked, so there is no row to reset.
                if (currentposition == -1) {
                    return;
                }
                ((MessageDetailBean) baseAdapter.getItem(currentposition)).setPlayer(false);
                baseAdapter.notifyItemChanged(currentposition);
                currentposition = -1;
            }
        });
    }

    @Override
    protected void getData(boolean isRefresh) {
        GetMessageGroupDetailtask getMessageGroupDetailtask = new GetMessageGroupDetailtask(isRefresh);
        getMessageGroupDetailtask.addParams("msgType", String.valueOf(type));
        // page comes from the base class; msgType 1 matches the system case in MessageActivity.
        getMessageGroupDetailtask.addParams("page", String.valueOf(page));
        getMessageGroupDetailtask.addParams("limit", "20");
        getMessageGroupDetailtask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MessageDetailBean>>() {
            boolean isRefresh;

            @Override
            public void onComplete(boolean isRefresh) {
                this.isRefresh = isRefresh;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<MessageDetailBean> responseDataBean) {
                if (isRefresh) {
                    baseAdapter.clear();
                }

                baseAdapter.addAll(responseDataBean.getList());
                baseAdapter.notifyDataSetChanged();
                baseAdapter.setCanLoading(responseDataBean.haveMore());
                checkNone();
            }

            @Override
            public void onFailure(int i, String s) {
                checkNone();
            }
        });
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(getMessageGroupDetailtask));
    }

    @Override
    protected BaseAdapter getMeesageAdapter() {
        // setClick and onDestroy dereference mVoiceController, so this method must run before
        // either of them.
        mVoiceController = new VoiceController(context);
        return new SystemMessageAdapter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the audio when the screen is torn down.
        mVoiceController.stopPlay();
    }

    /**
     * 播放item
     */
    private void setSelectedPosition(int position) {
        // Tapping the same row again marks it stopped and resets currentposition to -1.
        if (currentposition == position) {
            ((MessageDetailBean) baseAdapter.getItem(position)).setPlayer(false);
            baseAdapter.notifyItemChanged(position);
            currentposition = -1;
            return;
        }
        // Example: with row 2 marked and row 5 tapped, row 5 is marked, row 2 is unmarked and both
        // are redrawn; from -1, only the new row gets its flag set.
        int defaultPosition = currentposition;
        this.currentposition = position;
        ((MessageDetailBean) baseAdapter.getItem(position)).setPlayer(true);
        // The old row is unmarked only while it still has a system message list.
        if (defaultPosition != -1 && ((MessageDetailBean) baseAdapter.getItem(defaultPosition))
                .getSystemMessage() != null) {
            ((MessageDetailBean) baseAdapter.getItem(defaultPosition)).setPlayer(false);
        }

        baseAdapter.notifyItemChanged(defaultPosition);
        baseAdapter.notifyItemChanged(position);
    }

    @Override
    protected String getTopTitle() {
        return "系统消息";
    }
}
