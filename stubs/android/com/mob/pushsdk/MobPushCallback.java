/*
 * Stand-in for MobPush's MobPushCallback (com.mob.pushsdk): an asynchronous answer.
 */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T result);
}
