/*
 * Shows centered toasts from any thread by posting to the main looper. Each call replaces the
 * shared toast field under synObj. Both three-argument overloads first ask Tools whether the call
 * comes too soon after the previous one and drop it if so.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calmenia.biblevip.R;

public class ToastUtil {

    /**
     * Holds the most recently shown toast; it is written only on the main thread inside the posted
     * runnables.
     */
    static Toast toast;
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Object synObj = new Object();


    /**
     * A null context is dropped here before anything is scheduled; the three-argument overloads do
     * not check for it.
     */
    public static void showMessage(final Context act, String msg) {
        if (act == null) {
            return;
        }
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context act, int msg) {
        if (act == null) {
            return;
        }
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context act, final String msg, final int len) {
        // The rate limit is applied before posting, so a dropped message is never queued.
        if (Tools.isButtonDubleClick1000_showToast())
            return;
        try {
            handler.post(new Runnable() {
                public void run() {
                    synchronized (synObj) {
                        toast = null;
                        if (PersonPre.getDark()) {
                            toast = Toast.makeText(act, msg, len);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            toast = Toast.makeText(act, msg, len);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(final Context act, final int msg, final int len) {
        if (Tools.isButtonDubleClick())
            return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (synObj) {
                    toast = null;
                    // In dark mode the int overload inflates toast_top_view and sets the text on
                    // its R.id.text view instead of using the system look. len is passed only in
                    // the light branch.
                    if (PersonPre.getDark()) {
                        toast = new Toast(act);
                        View toastRoot = View.inflate(act, R.layout.toast_top_view, null);
                        TextView mTextView = toastRoot.findViewById(R.id.text);
                        mTextView.setText(msg);
                        toast.setView(toastRoot);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(act, msg, len);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }
}
