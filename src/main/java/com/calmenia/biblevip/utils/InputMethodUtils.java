/*
 * Wrappers around the system InputMethodManager that show, hide or toggle the soft keyboard and
 * report whether it is shown for a view. The static imm field is fetched again from the context
 * on every call, so nothing carries over between calls.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

public class InputMethodUtils {

    private static InputMethodManager imm;

    public static void show(Context context, View view) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hide(Context context) {
        // The context must be an Activity because of this cast. Nothing happens when the decor
        // view does not exist yet or is not attached to a window.
        View view = ((Activity) context).getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void toggle(Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Passes no show flags, and HIDE_NOT_ALWAYS as the hide flag.
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isShow(Context context, View view) {
        Object obj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 获取当前的输入法
        System.out.println(obj);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The returned value comes from the window insets of the view alone: true while they show
        // the keyboard. A view not attached to a window has none and reports it closed.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        boolean isOpen=insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());//isOpen若返回true，则表示输入法打开
        // 输入法列表
        List<InputMethodInfo> inputMethodList = imm.getEnabledInputMethodList();
        int selectInputMethodIndex = 0;
        for (int i = 0; i < inputMethodList.size(); ++i) {
            if (inputMethodList.get(i).getId().equals(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD))) {
                selectInputMethodIndex = i;
                break;
            }
        }
        return isOpen;//isOpen若返回true，则表示输入法打开
    }
}
