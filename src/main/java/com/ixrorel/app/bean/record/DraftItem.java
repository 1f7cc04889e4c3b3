/*
 * Wraps one draft's ProjectConfig for a list. The config is fixed at construction, while the
 * selection flag toggles.
 */
package com.ixrorel.app.bean.record;

/**
 * 草稿箱中的一项：项目信息与编辑模式下的选中状态
 */
public class DraftItem {

    private final ProjectConfig config;
    private boolean selected;

    public DraftItem(ProjectConfig config) {
        this.config = config;
    }

    public ProjectConfig getConfig() {
        return config;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Starts false; this is the only state the item changes.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
