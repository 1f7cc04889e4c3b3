/*
 * Commands a host exposes so others can drive playback: add creaks at the front or back of its
 * list, set the NB comment, read play state and position, and start play.
 */
package com.ixrorel.app.listener;

import com.ixrorel.app.bean.CommentBean;
import com.ixrorel.app.bean.CreakBean;

import java.util.List;

public interface PlayController {

    void addCreaks(boolean prepend, List<CreakBean> creakList);

    void setNBComment(CommentBean nbCommentBean);

    boolean getPlayWhenReady();

    long getPosition();

    void play(int position);

    void play(boolean userId);
}
