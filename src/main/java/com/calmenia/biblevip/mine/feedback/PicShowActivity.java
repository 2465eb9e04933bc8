/*
 * Shows one image full screen in a zoomable PhotoView and offers to save it to the device.
 * initWidget loads the URL from the intent extra with Glide and shows a progress dialog. Both
 * Glide callbacks dismiss the dialog after a short delay. The more button opens a one-item dialog
 * that loads the same URL again as a Bitmap and passes it to Tools.saveImg under a time-based file
 * name.
 */
package com.calmenia.biblevip.mine.feedback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.photoview.PhotoView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.Tools;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_pic_show)
public class PicShowActivity extends BaseBibleActivity {
    @ViewInject(R.id.pic_show)
    PhotoView picShow;

    private static String picUrlExtra = "extraPicUrl";

    private String url;

    public static void start(Context mContext, String picUrl) {
        Intent intent = new Intent(mContext, PicShowActivity.class);
        intent.putExtra(picUrlExtra, picUrl);
        mContext.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        url = getIntent().getStringExtra(picUrlExtra);
        // The display load goes through GlideHelper.buildGlideUrl, while the save path loads the
        // raw url string.
        Glide.with(this).load( GlideHelper.buildGlideUrl(url)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its default handling for the failure. The
                // delayed dismiss still hides the progress dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 500);
                // Returning false here lets Glide go on and put the drawable into picShow as
                // usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                }, 500);
                return false;
            }
        }).into(picShow);
        // The progress dialog is shown after the load starts. The 500 ms delay on dismissal means
        // a result that arrives at once, during into(), still closes the dialog after this line
        // has shown it.
        showProgress(getString(R.string.loading));
    }

    @Event(value = {R.id.activity_back, R.id.more_function}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.more_function:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // There is only one option, so the click handler does not check which.
        String[] strings = {getString(R.string.save_local)};
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Glide.with(PicShowActivity.this)
                        .asBitmap()
                        .load(url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Below API 29, storage permissions are requested first; when that
                                // call returns true, this tap ends without saving.
                                if(Build.VERSION.SDK_INT < 29)
                                if(getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                                    return;
                                }
                                // The name is built from the current milliseconds, so saves made
                                // at different times get different files.
                                String name = "bv"+ System.currentTimeMillis()+".jpg";
                                if (Tools.saveImg(mContext, resource, name)) {
                                    showTipsText(getString(R.string.photo_save_success));
                                } else {
                                    showTipsText(getString(R.string.photo_save_failed));
                                }
                            }
                        });
                // The dialog closes at once, before the bitmap arrives; the save result is
                // reported later as a tip.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
