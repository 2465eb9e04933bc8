package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The dimming popup of view.PopupWindows under the name the dialogs import from utils, with the
 * host activity open to them.
 */
public class PopupWindows extends com.calmenia.biblevip.view.PopupWindows {
    private final Activity activity;

    public PopupWindows(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }
}
