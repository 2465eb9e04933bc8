/*
 * Provides a progress dialog that neither the back key nor a touch outside can dismiss, showing a
 * custom spinner drawable and the loading text; both constructors apply these settings through
 * init after the base constructor.
 */
package com.calmenia.biblevip.http;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

public class DialogLoading extends ProgressDialog {
    private void init() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pa));
        setMessage(getContext().getText(R.string.loading));
    }

    public DialogLoading(Context context, int theme) {
        super(context, theme);
        init();
    }

    public DialogLoading(Context context) {
        super(context);
        init();
    }

}
