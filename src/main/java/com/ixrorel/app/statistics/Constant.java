/*
 * Collects statistics constants: a numeric event code and the string action names used as event
 * types.
 */
package com.ixrorel.app.statistics;

public class Constant {

    public static final int EVENT_PLAY_CREAK = 50000;

    /**
     * 事件类型
     */
    public class Action {

        public static final String CREATE = "create";
        public static final String DELETE = "delete";
    }

}
