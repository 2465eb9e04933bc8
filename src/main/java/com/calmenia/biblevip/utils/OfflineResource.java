package com.calmenia.biblevip.utils;

import android.content.Context;

import java.io.IOException;

/**
 * An offline speech voice: its model file, named by the template, copied from the app assets into
 * the speech folder. Throws IOException when the assets hold no such model.
 */
public class OfflineResource {
    private final String modelPath;

    public OfflineResource(Context context, String templateName) throws IOException {
        modelPath = FileUtil.createTmpDir(context) + "/" + templateName;
        FileUtil.copyFromAssets(context.getAssets(), templateName, modelPath, false);
    }
}
