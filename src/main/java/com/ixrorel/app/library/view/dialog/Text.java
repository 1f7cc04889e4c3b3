/*
 * Describes one piece of dialog text, which cannot be changed after construction.
 */
package com.ixrorel.app.library.view.dialog;

/**
 * 弹框中的一段文字：内容、字号（sp，大于0时生效）、是否加粗
 */
public class Text {

    private final String content;

    /**
     * Not final, but it has no setter; only the three-argument constructor sets it, and the other
     * constructors leave it at 0, which the greater-than-0 rule treats as unset.
     */
    private float size;

    private final boolean bold;

    /**
     * Plain text: not bold, with size left at 0.
     */
    public Text(String content) {
        this(content, false);
    }

    public Text(String content, boolean bold) {
        this.content = content;
        this.bold = bold;
    }

    public Text(String content, float size, boolean bold) {
        this.content = content;
        this.size = size;
        this.bold = bold;
    }

    public String getContent() {
        return content;
    }

    public float getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }
}
