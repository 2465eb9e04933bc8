package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.biblevip.view.CustomLinearLayoutManager;

/**
 * The switchable LinearLayoutManager of view.CustomLinearLayoutManager under its utils name.
 */
public class FullyLinearLayoutManager extends CustomLinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
