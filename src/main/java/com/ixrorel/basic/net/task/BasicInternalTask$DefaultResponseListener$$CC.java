/*
 * Static no-op bodies for DefaultResponseListener's onFailure and onSuccess, each taking the
 * listener as its first argument.
 */
package com.ixrorel.basic.net.task;

public abstract class BasicInternalTask$DefaultResponseListener$$CC {
    public static void onFailure(BasicInternalTask.DefaultResponseListener $this, int result, String msg) {
    }

    public static void onSuccess(BasicInternalTask.DefaultResponseListener $this, Object data) {
    }
}
