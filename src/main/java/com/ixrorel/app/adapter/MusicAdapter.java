/*
 * Binds MusicBean rows that show a circular cover, title, optional artist, duration in seconds, a
 * play/pause icon and a ring progress bar, and turns taps into OnMusicListener callbacks.
 * setOnMusicListener supplies both the listener and the RecyclerView. The holder's click handlers
 * use that RecyclerView to map their item view back to an adapter position before they look the
 * bean up. The play toggle flips the bean's startPlay flag in place and records the last tapped
 * row in oldposition, so tapping a different row clears and rebinds the previous one.
 */
package com.ixrorel.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.app.R;
import com.ixrorel.app.bean.MusicBean;
import com.ixrorel.app.library.BaseAdapter;
import com.ixrorel.app.view.RoundProgressbar;
import com.ixrorel.basic.utils.TimeUtil;

public class MusicAdapter extends BaseAdapter<MusicBean, MusicAdapter.MusicViewHolder> {

    private OnMusicListener listener;
    /**
     * Needed by the click handlers to turn a holder's itemView into an adapter position; it stays
     * null until setOnMusicListener is called.
     */
    private RecyclerView mRecyclerView;
    /**
     * Adapter position of the row whose play icon was last tapped; -1 means none has been tapped
     * yet.
     */
    private int oldposition = -1;

    /**
     * One circle-crop option set reused for every cover load.
     */
    private RequestOptions options = new RequestOptions().circleCrop();

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_music_item, viewGroup, false));
    }

    @Override
    protected void onBindItemViewHolder(MusicViewHolder musicViewHolder, int i) {
        MusicBean bean = getItem(i);
        if (bean == null) {
            return;
        }
        Glide.with(musicViewHolder.mImageViewAvatar).load(bean.getCover()).apply(options).into(musicViewHolder.mImageViewAvatar);
        // A text size of 0 collapses the artist line when there is no actor, and a later bind with
        // an actor restores 13sp, so recycled holders need both branches.
        if (TextUtils.isEmpty(bean.getActor())) {
            musicViewHolder.mTextViewAuthorName.setTextSize(0);
        } else {
            musicViewHolder.mTextViewAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }
        musicViewHolder.mTextViewAuthorName.setText(bean.getActor());
        musicViewHolder.mTextViewMusicName.setText(bean.getTitle());
        // Duration is read as milliseconds, cut to whole seconds and raised to at least 1: 185000
        // gives 185, while 450 gives 0 and is shown as 1.
        musicViewHolder.mTextViewDuring.setText(String.valueOf(TimeUtil.formatDuration((int) bean.getDuration() / 1000 <= 0 ? 1 : (int) bean.getDuration() / 1000)));
        if (bean.isStartPlay()) {
            musicViewHolder.mImageViewStatus.setImageResource(R.drawable.iv_player_pause);
        } else {
            musicViewHolder.mImageViewStatus.setImageResource(R.drawable.iv_player_start);
        }


        // Progress is a fraction: exactly 0 or 1 hides the ring, and any other value shows it
        // scaled to 0..100, e.g. 0.375 becomes 37 after truncation.
        if (bean.getProgress() == 0 || bean.getProgress() == 1) {
            if (musicViewHolder.mProgressbar.getVisibility() == View.VISIBLE) {
                musicViewHolder.mProgressbar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (musicViewHolder.mProgressbar.getVisibility() != View.VISIBLE) {
                musicViewHolder.mProgressbar.setVisibility(View.VISIBLE);
            }
            int progress = (int) (bean.getProgress() * 100) ;
            musicViewHolder.mProgressbar.setMax(100);
            musicViewHolder.mProgressbar.setProgress(progress);
            System.out.println("MusicAdapter:" + progress) ;
        }

    }

    /**
     * Must be called before any tap is handled; with a null listener, taps and seeks do nothing
     * except update the volume label.
     */
    public void setOnMusicListener(OnMusicListener listener, RecyclerView recyclerView) {
        this.listener = listener;
        this.mRecyclerView = recyclerView;
    }

    /**
     * Each callback receives the bean at the tapped row; onUse and onStartPlayOrStop also get the
     * position, which is stored on the bean first.
     */
    public interface OnMusicListener {
        void onUse(int position, MusicBean bean);

        void onStartPlayOrStop(boolean isPlay, int position, MusicBean bean);

        void onSeekVoice(int progress, MusicBean bean);
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageViewAvatar;
        private RoundProgressbar mProgressbar;
        private ImageView mImageViewStatus;
        private TextView mTextViewMusicName;
        private TextView mTextViewAuthorName;
        private TextView mTextViewDuring;
        private Button mButtonUse;
        private SeekBar mSeekBar;
        private TextView mTextViewVoiceValue;
        private View mViewMain, mViewVoice;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageViewAvatar = itemView.findViewById(R.id.iv_avatar);
            mProgressbar = itemView.findViewById(R.id.round_progressbar);
            mImageViewStatus = itemView.findViewById(R.id.iv_status);
            mTextViewMusicName = itemView.findViewById(R.id.tv_music_name);
            mTextViewAuthorName = itemView.findViewById(R.id.tv_author_name);
            mTextViewDuring = itemView.findViewById(R.id.tv_during);
            mButtonUse = itemView.findViewById(R.id.btn_use);
            mViewMain = itemView.findViewById(R.id.layout_main);
            mViewVoice = itemView.findViewById(R.id.layout_voice);
            mSeekBar = itemView.findViewById(R.id.sb_voice_value);
            mTextViewVoiceValue = itemView.findViewById(R.id.tv_voice_value);

            mProgressbar.setMax(100);

            mButtonUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is looked up through the RecyclerView at click time, so it
                        // reflects where the row sits now rather than where it was first bound.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        MusicBean bean = getItem(position);
                        bean.setPosition(position);
                        listener.onUse(position, bean);
                    }
                }
            });
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for every progress change, whether it comes from the user or is set in
                    // code, because fromUser is not checked.
                    if (listener != null) {
                        int position = mRecyclerView.getChildAdapterPosition(itemView);
                        MusicBean bean = getItem(position);
                        listener.onSeekVoice(progress, bean);
                    }
                    // The percentage label is updated even when no listener is set.
                    mTextViewVoiceValue.setText(progress + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            mImageViewStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {

                        // The flag is flipped on the bean itself before the listener runs, so
                        // onStartPlayOrStop receives the new state.
                        int position = mRecyclerView.getChildAdapterPosition(itemView);

                        // 播放或停止
                        getItem(position).setStartPlay(!getItem(position).isStartPlay());
                        MusicBean bean = getItem(position);
                        bean.setPosition(position);
                        listener.onStartPlayOrStop(getItem(position).isStartPlay(), position, bean);

                        // Tapping row 2 and then row 5 flips row 5's flag, sets row 2 to not
                        // playing and rebinds it, and leaves oldposition at 5; tapping the same
                        // row twice only toggles that row.
                        if (oldposition != -1 && oldposition != position) {
                            getItem(oldposition).setStartPlay(false);
                            notifyItemChanged(oldposition);
                        }
                        oldposition = position;
                    }
                }
            });
        }
    }
}
