/*
 * Pairs a list of CreakBean entries with a mark and the position being played. All three are set
 * only by the constructor and have no setters.
 */
package com.ixrorel.app.bean;

import java.util.List;

public class PlayerStackBean {

    private int mark = 0;
    private int playPosition = 0;
    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getCreakBeans.
     */
    private List<CreakBean> creakBeans;

    public PlayerStackBean(int mark, List<CreakBean> creakBeans, int playPosition) {
        this.mark = mark;
        this.creakBeans = creakBeans;
        this.playPosition = playPosition;
    }

    public int getMark() {
        return mark;
    }

    public List<CreakBean> getCreakBeans() {
        return creakBeans;
    }

    public int getPlayPosition() {
        return playPosition;
    }
}
