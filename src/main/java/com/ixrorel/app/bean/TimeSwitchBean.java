/*
 * Holds one timed-stop option. Its type is fixed at construction, while its length and selection
 * can change later.
 */
package com.ixrorel.app.bean;

/**
 * 定时关闭选项
 * type：-1 不开启，1 预设时长，2 自定义时长
 */
public class TimeSwitchBean {

    private int type;
    /**
     * 时长（分钟）
     */
    private long minutes;
    private boolean selected;

    public TimeSwitchBean(int type, long minutes, boolean selected) {
        this.type = type;
        this.minutes = minutes;
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public long getMinutes() {
        return minutes;
    }

    /**
     * Lets an option's length change after creation; type has no setter, so an option never
     * switches kind.
     */
    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
