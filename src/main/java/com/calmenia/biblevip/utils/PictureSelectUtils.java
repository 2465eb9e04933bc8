/*
 * Lets the user pick pictures. From Android 13 on, the caller's registered system photo-picker
 * launcher is used and the caller's own launcher callback gets the picture; before that,
 * PictureSelector's gallery opens (Glide loads its thumbnails), optionally cropping to the given
 * aspect ratio, and the listener gets the chosen items.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the picking settings between calls, so the setters must run before startPictureSelector
 * for them to take effect.
 */
public class PictureSelectUtils {

    public interface OnPictureCallbackListener {
        void onResult(ArrayList<LocalMedia> result);
    }

    private final Context context;
    /**
     * Null when built with the one-argument constructor; startPictureSelector then always opens
     * the gallery.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private boolean cropFrame;
    /**
     * The default of 1 gives single selection. Any value above 1 switches to multiple selection,
     * with that value as the maximum.
     */
    private int selectNum = 1;
    private int aspectX = 1;
    private int aspectY = 1;

    public PictureSelectUtils(Context context) {
        this.context = context;
    }

    public PictureSelectUtils(Context context, ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {
        this.context = context;
        this.pickMedia = pickMedia;
    }

    public void setCropFrame(boolean cropFrame) {
        this.cropFrame = cropFrame;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public void withAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void startPictureSelector(OnPictureCallbackListener listener) {
        if (pickMedia != null) {
            // This path ignores the listener, selectNum, cropping and the aspect ratio. The picked
            // image reaches only the callback the caller registered with the launcher.
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            return;
        }
        // The context is cast here, so it must be an Activity whenever no launcher was given.
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(selectNum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .maxSelectNum(selectNum)
                .isEnableCrop(cropFrame)
                .withAspectRatio(aspectX, aspectY)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The chosen items are copied into a new ArrayList because the listener's
                        // signature takes an ArrayList rather than a List.
                        listener.onResult(new ArrayList<>(result));
                    }

                    // On cancel nothing happens, and the listener is not called at all.
                    @Override
                    public void onCancel() {
                    }
                });
    }
}
