package com.ixrorel.app.media;

import com.google.android.exoplayer2.Player;

/**
 * 空的播放事件监听器，使用者只重写需要的回调。
 */
public class ExoplayerEventListener implements Player.EventListener {
}
