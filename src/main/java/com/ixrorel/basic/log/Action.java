/*
 * Callback that receives leveled action events with a message and payload.
 */
package com.ixrorel.basic.log;

public interface Action {

    int HEIGHT_LEVEL = 10;

    int MIDDLE_LEVEL = 5;

    int LOW_LEVEL = 1;

    <T> void log(int level, int action, String s, T o);
}
