/*
 * Stand-in for FloatWindow's PermissionListener (com.yhao.floatwindow): told at build() whether
 * the app may draw over other apps, which the floating view needs.
 */
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
