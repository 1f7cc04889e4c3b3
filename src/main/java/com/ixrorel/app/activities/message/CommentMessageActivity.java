/*
 * Lists the comments the user has received (message type 4) on top of the paged base screen.
 * getData sends type, page and a limit of 20 through GetMessageGroupDetailtask and HttpClient,
 * then either replaces or appends the rows. Item clicks open the author's profile, play or pause
 * the comment's audio through a VoiceController, or open the creak. currentposition tracks the row
 * marked as playing: setSelectedPosition toggles that mark, and the end of playback clears it.
 */
package com.ixrorel.app.activities.message;

import android.text.TextUtils;

import com.ixrorel.app.R;
import com.ixrorel.app.adapter.ReceiveCommentAdapter;
import com.ixrorel.app.bean.MessageDetailBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.media.OnPlayStateLinstener;
import com.ixrorel.app.media.VoiceController;
import com.ixrorel.app.network.GetMessageGroupDetailtask;
import com.ixrorel.basic.bean.ResponseDataBean;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;

public class CommentMessageActivity extends BaseMessageDetailActivity{

    /**
     * Sent as msgType with every request.
     */
    private final static int type=4;

    private VoiceController mVoiceController;

    /**
     * Row marked as playing, or -1 when there is none.
     */
    private int currentposition=-1;

    @Override
    protected void setClick() {
        baseAdapter.setOnItemClickListener(recyclerview, (view, i) -> {
                         // Rows without an author ignore every click, including the audio and
                         // background ones.
                         if(baseAdapter.getItem(i).getAuthor()==null){
                             return;
                         }
            switch (view.getId()){
                case R.id.user_avatar_iv:
                    jumpPerson(baseAdapter.getItem(i).getAuthor());
                    break;
                case R.id.constraintLayout:
                    // Playback starts only for a row that has an audio URL and is not already
                    // marked; otherwise it pauses. Example: tapping idle row 3 plays it and marks
                    // it, and tapping it again pauses it and clears the mark.
                    if(!TextUtils.isEmpty(baseAdapter.getItem(i).getContent().getAudioUrl())&&!baseAdapter.getItem(i).isPlayer()){
                        mVoiceController.setUrl(baseAdapter.getItem(i).getContent().getAudioUrl());
                        mVoiceController.startPlay();
                    }else{
                        mVoiceController.pausePlay();
                    }
                    setSelectedPosition(i);
                    break;
                case R.id.iv_bg:
                    getDetailCreak(baseAdapter.getItem(i).getContent().getContentId());

            }

        });
        mVoiceController.setOnPlayStateLinstener(new OnPlayStateLinstener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // Passing the marked row again takes the "same position" branch of
                // setSelectedPosition, which clears the mark and resets it to -1.
                if(currentposition!=-1) {
                    setSelectedPosition(currentposition);
                }
            }
        });
    }

    @Override
    protected void getData(boolean canLoading) {
        GetMessageGroupDetailtask detailtask=new GetMessageGroupDetailtask(canLoading);
        detailtask.addParams("msgType",String.valueOf(type));
        detailtask.addParams("page",String.valueOf(page));
        detailtask.addParams("limit",String.valueOf(20));
        detailtask.setListener(new BasicInternalTask.ResponseListener<ResponseDataBean<MessageDetailBean>>() {
            // Only onComplete sets this; if it has not run before onSuccess, the value is false
            // and results are appended without clearing.
            boolean isRefresh;
            @Override
            public void onComplete(boolean isRefresh) {
                this.isRefresh=isRefresh;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<MessageDetailBean> data) {
                if(isRefresh) {
                    baseAdapter.clear();
                }
                baseAdapter.addAll(data.getList());
                baseAdapter.notifyDataSetChanged();
                // Load-more stays enabled only while the server reports more pages.
                baseAdapter.setCanLoading(data.haveMore());
                checkNone();
            }

            @Override
            public void onFailure(int code, String messages) {
                checkNone();
                // A failure turns off load-more and rechecks the empty placeholder.
                baseAdapter.setCanLoading(false);
            }
        });
        // The request's disposable is held in mCompositeDisposable.
        mCompositeDisposable.add(HttpClient.getInstance().startRequest(detailtask));
    }

    @Override
    protected BaseAdapter getMeesageAdapter() {
        // setClick and onDestroy use mVoiceController, which is created only here.
        mVoiceController=new VoiceController(context);
        return new ReceiveCommentAdapter();
    }

    private void setSelectedPosition(int position){
        // Tapping the marked row again clears its mark and leaves no row marked.
        if(currentposition==position){
            baseAdapter.getItem(position).setPlayer(false);
            baseAdapter.notifyItemChanged(position);
            currentposition=-1;
        }else{
            int lastposition=currentposition;
            currentposition=position;
            baseAdapter.getItem(position).setPlayer(true);
            // The previous row is cleared only if it exists and has content; the new row is then
            // redrawn.
            if(lastposition!=-1&&baseAdapter.getItem(lastposition).getContent()!=null){
                baseAdapter.getItem(lastposition).setPlayer(false);
                baseAdapter.notifyItemChanged(lastposition);
            }

            baseAdapter.notifyItemChanged(position);
        }

    }

    @Override
    protected String getTopTitle() {
        return "收到的评论";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mVoiceController.stopPlay();
    }
    
}
