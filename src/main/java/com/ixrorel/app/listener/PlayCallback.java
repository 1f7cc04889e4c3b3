/*
 * Callbacks a playback view raises toward its host. They cover item, status and progress changes,
 * comment actions and page selection. The host is also asked for the creak now playing and told
 * when to remove one by index.
 */
package com.ixrorel.app.listener;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;

public interface PlayCallback {

    void onPlayItemChanged(int positon);

    void onPlayStatusChanged(boolean playWhenReady, boolean isPlaying);

    void onPlayProgressChanged(long totalTime);

    void onPlayGodComment();

    void onSendComment(CommentBean commentBean);

    void onPageSelected(boolean mAutoPlayWhenPageSelected);

    CreakBean getCurrentCreak();

    void onRemoveCreak(int index);
}
