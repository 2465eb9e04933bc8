/*
 * Shows toasts from any thread through one shared Toast that is reused, so a new message replaces
 * the current text instead of stacking. Each call starts a short-lived thread that only posts to
 * the main-thread handler, where the toast is created or updated under synObj. The global
 * isCanShow switch and the null-context check apply only to the two-argument overloads.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Bound to the main Looper, so toast work always runs on the UI thread whichever thread made
     * the call.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created from the Context passed on the first call and kept for the life of the process;
     * later calls only change its text and duration.
     */
    private static Toast toast = null;
    private static Toast toast1 = null;
    private static Object synObj = new Object();
    /**
     * Process-wide switch set by setIsCanShow and checked only by the two-argument showMessage
     * methods.
     */
    private static boolean isCanShow = true;
    /**
     * Holds the latest worker thread; each call overwrites it.
     */
    static Thread thread;


    public ToastUtil() {
    }


    public static void showMessage(Context act, String msg) {
        if (act == null) {
            return;
        }
        if (!isCanShow) {
            return;
        }

        ToastUtil.showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context act, int stringId) {
        if (act == null) {
            return;
        }
        if (!isCanShow) {
            return;
        }


        ToastUtil.showMessage(act, stringId, Toast.LENGTH_SHORT);
    }


    public static void showMessage(final Context act, final String msg,
                                   final int len) {
        // act is not null-checked here; it is used only when the shared toast has not been created
        // yet.
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the lock makes the check-then-create of the
                        // shared toast a single step.
                        synchronized (synObj) {
                            if (toast != null) {
                                toast.setText(msg);
                                toast.setDuration(len);
                            } else {
                                toast = Toast.makeText(act, msg, len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();

    }


    public static void showMessage(final Context act, final int msg,
                                   final int len) {
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                // Here msg is a string resource id, which setText and makeText
                                // resolve to text.
                                toast.setText(msg);
                                toast.setDuration(len);
                            } else {
                                toast = Toast.makeText(act, msg, len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        });
        thread.start();

    }


    public static void setIsCanShow(boolean isCanShow) {
        ToastUtil.isCanShow = isCanShow;
    }

}
