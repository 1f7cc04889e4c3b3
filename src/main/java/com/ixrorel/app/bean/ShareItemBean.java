/*
 * Holds one entry of the share panel. Its name and selection can change, while its two icons are
 * fixed at construction.
 */
package com.ixrorel.app.bean;

/**
 * 分享面板的一项：名称，未选中图标 drawable1，选中图标 drawable2。
 */
public class ShareItemBean {

    private String name;
    private int drawable1;
    private int drawable2;
    private boolean select;

    /**
     * Uses the same icon for both states and starts unselected, for items whose look does not
     * change with selection.
     */
    public ShareItemBean(String name, int drawable) {
        this(name, drawable, drawable, false);
    }

    /**
     * The full form lets an item start selected and show a different icon when it is selected.
     */
    public ShareItemBean(String name, int drawable1, int drawable2, boolean select) {
        this.name = name;
        this.drawable1 = drawable1;
        this.drawable2 = drawable2;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only this flag and the name change after construction; the icons have no setters.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getDrawable1() {
        return drawable1;
    }

    public int getDrawable2() {
        return drawable2;
    }
}
