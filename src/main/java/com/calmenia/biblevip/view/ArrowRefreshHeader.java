package com.calmenia.biblevip.view;

import android.content.Context;

/**
 * LRecyclerView's pull-to-refresh header, with the app's texts for the pull, release, refreshing
 * and done states.
 */
public class ArrowRefreshHeader extends com.github.jdsjlzx.view.ArrowRefreshHeader {
    public ArrowRefreshHeader(Context context) {
        super(context);
    }

    public ArrowRefreshHeader(Context context, String pulling, String release, String refreshing, String done) {
        super(context, pulling, release, refreshing, done);
    }
}
