/*
 * Stand-in for MobPush's MobPushCustomMessage (com.mob.pushsdk): a message pushed to the app
 * without a notification.
 */
package com.mob.pushsdk;

public class MobPushCustomMessage {
}
