/*
 * Static no-op body for ResponseListener's onComplete, taking the listener as its first argument.
 */
package com.ixrorel.basic.net.task;

public abstract class BasicInternalTask$ResponseListener$$CC {
    public static void onComplete(BasicInternalTask.ResponseListener $this, boolean refresh) {
    }
}
