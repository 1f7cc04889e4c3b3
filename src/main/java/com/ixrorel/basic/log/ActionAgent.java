/*
 * Static forwarder that passes action events to the one Action registered through
 * Config.setAction.
 */
package com.ixrorel.basic.log;

public class ActionAgent {

    static Action doings = null;

    public static <T> void log(int level, int action, String s, T o) {

        // Events are dropped without error until an Action is registered, so calls made before
        // setup do nothing.
        if (doings != null) {
            doings.log(level, action, s, o);
        }
    }

    /**
     * 日志输出等级
     */
    public static class LEVEL {
        /**
         * 高级
         */
        public static final int HEIGHT = 10;
        /**
         * 中级
         */
        public static final int MIDDLE = 5;
        /**
         * 低级
         */
        public static final int LOW = 1;
    }
}
