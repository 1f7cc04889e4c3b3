/*
 * Immutable holder pairing a keyboard SHOW or HIDE action with an int height, both fixed by the
 * constructor and exposed through getters.
 */
package com.ixrorel.basic.bean.event;

/**
 * 键盘事件状态
 */
public class UIKeyboardDidChangeEventBean {

    public enum Action {
        SHOW,
        HIDE,
    }

    private Action action;
    private int height;

    public UIKeyboardDidChangeEventBean(Action action, int height) {
        this.action = action;
        this.height = height;
    }

    public Action getAction() {
        return action;
    }

    public int getHeight() {
        return height;
    }
}
