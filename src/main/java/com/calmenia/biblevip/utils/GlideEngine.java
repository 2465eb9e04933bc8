/*
 * Adapts Glide to the ImageEngine interface of the picture-selection library, so that library's
 * screens load images through Glide. One shared instance is created lazily by createGlideEngine
 * with double-checked locking. Every load first asks ImageLoaderUtils.assertValidRequest about the
 * context and returns without loading when it refuses.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * @description: Glide加载引擎
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static GlideEngine createGlideEngine() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }


    /**
     * Both lifecycle hooks are empty, so pause and resume calls have no effect here.
     */
    public void pauseRequests(Context context) {
    }

    public void resumeRequests(Context context) {
    }
    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       资源url
     * @param imageView 图片显示控件
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Returning early leaves imageView untouched, so whatever it showed before remains.
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param imageView 图片显示控件
     * @param url       资源url
     * @param maxWidth  加载图片的最大宽
     * @param maxHeight 加载图片的最大高
     */
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadImage(context, url, imageView);
    }

    /**
     * 加载相册目录封面
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 封面显示控件
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 图片显示控件
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid thumbnails are requested at 200 by 200 pixels and center-cropped to fill that
        // square; the raw RequestBuilder casts let the chain continue from the builder types the
        // calls return.
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(url)
                .override(200, 200))
                .centerCrop())
                .into(imageView);
    }


}
