/*
 * Loads images into ImageViews through Glide. Most loaders pass the address through buildGlideUrl,
 * which adds a fixed Referer header, and then choose error, placeholder and fallback drawables
 * plus a transform such as circle crop, rounded corners or center crop. The instance methods load
 * with the Context given to the constructor. infoImgAfter also resizes the target view to the
 * decode size. getBitmap skips Glide and fetches over HttpURLConnection on MyApp's executor.
 * showWdHomeDailyImg first shows a locally saved file or a default, then sets the downloaded
 * bitmap on top.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xutils.common.util.DensityUtil;

public class GlideHelper {
    private static String TAG = "GlideHelper";
    /**
     * Used only by the instance methods (showNormalImg, showLargeImg, showVideoImg), so those need
     * an instance built with a live Context.
     */
    private Context context;
    public GlideHelper(Context context) {
        this.context = context;
    }

    /**
     * 圆形用户头像
     * @param context
     * @param url
     * @param imageView
     */
    public static void showCircleUserAvatar(Context context,String url, ImageView imageView) {
        // The default avatar follows the dark-theme flag from PersonPre and serves as the error,
        // placeholder and fallback image.
        int defaultResId = PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light;
        showCircleUserAvatar(context,url, imageView, defaultResId);
    }

    /**
     * 圆形用户头像
     * @param url
     * @param imageView
     * @param defaultResId
     */
    public static void showCircleUserAvatar(Context context,String url, ImageView imageView, int defaultResId) {
        // Error shows on a failed load, placeholder while loading, and fallback when the model is
        // null, so a null url still ends with the default avatar.
        RequestOptions requestOptions = new RequestOptions().circleCrop()
                .error(defaultResId)
                .placeholder(defaultResId)
                .fallback(defaultResId);
        Glide.with(context).load(url)
                .apply(requestOptions).into(imageView);
    }

    /**
     * Same as the Context overload, but takes the Context from the view itself.
     */
    public static void showCircleUserAvatar(String url, ImageView imageView) {
        int defaultResId = PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light;
        showCircleUserAvatar(imageView.getContext(),url, imageView, defaultResId);
    }

    /**
     * A null or empty address yields null, which Glide treats as a null model, so the fallback or
     * error drawable set by the caller is shown instead of a network request.
     */
    public static GlideUrl buildGlideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Every request built from this GlideUrl sends the same fixed Referer header; LazyHeaders
        // builds the header map once for the request.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Referer", "http://app.example")
                .build());
        return glideUrl;
    }

    public static void showImg(Context context,String url, ImageView imageView){
        // Passes 0 as the error resource id and sets no placeholder.
        showImg(context,url,imageView, 0);
    }

    public static void showTalkImg(Context context,String url, ImageView imageView){
        // Loads the raw url with no Referer header and no options.
        Glide.with(context).load(url).into(imageView);
    }
    public static void showTalkImg(String url, ImageView imageView){
        // Forces ARGB_8888 and disables hardware bitmaps, so the decoded bitmap's pixels stay
        // readable and drawable on a software canvas.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .disallowHardwareConfig();
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showHomeDailyImg(String url, ImageView view){
        int defaultResId =  R.drawable.zn_home_daily_ver;
        showDailyImg(url,view,defaultResId);
    }

    public static void showDailyImg(String url, ImageView view, int defaultResId) {
        // The same default drawable covers the error, loading and null-url states, and the image
        // is center-cropped to the view.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(defaultResId).placeholder(defaultResId).fallback(defaultResId);
        Glide.with(view.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(view);
    }

    public static void showWdHomeDailyImg(String url, final ImageView imageView, int defaultResId){
        String fileName = "WdHomeDailyImg.png";
        // The local file path is AppConstants.downLoadMain joined with a fixed file name.
        String pathDownload = AppConstants.downLoadMain + fileName;
        File imageFile = new File(pathDownload);
        // Shows the saved copy, or the default, straight away so the view isn't blank while the
        // network load below runs.
        if (imageFile.exists()) {
            imageView.setImageURI(Uri.fromFile(imageFile));
        } else {
            imageView.setImageResource(defaultResId);
        }

        // The url is loaded as given, without the Referer header, into a custom bitmap target.
        Glide.with(imageView.getContext()).asBitmap().load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        // Only a non-null bitmap is applied to the view.
                        if (resource!=null){
                            imageView.setImageBitmap(resource);
                        }
                    }
                });

    }

    /**
     * The download runs on the executor from MyApp.getEs(), so urlToBitMap.onBitmap is called on
     * that worker thread, not the main thread; an IOException is printed and the callback is not
     * called.
     */
    public static void getBitmap(String url, UrlToBitMap urlToBitMap){
        MyApp.getEs().execute(new Runnable() {
            @Override
            public void run() {
                URL urls = null;
                try {
                    urls = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();// 获得图片的数据流
                    Bitmap bitmap = null;
                    // decodeStream returns null when the data can't be decoded, and that null is
                    // passed to the callback as is.
                    bitmap = BitmapFactory.decodeStream(is);
                    urlToBitMap.onBitmap(bitmap);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void showFunctionImg(String url , ImageView imageView){
        // One horizontal default drawable serves as the error, fallback and placeholder image.
        showUrlImg(url,imageView,R.drawable.daily_default_horizontal,R.drawable.daily_default_horizontal,R.drawable.daily_default_horizontal);
    }

    public static void showFuncEightImg(String url,ImageView imageView){
        showUrlImg(url,imageView, R.drawable.daily_default_horizontal_word,R.drawable.daily_default_horizontal_word,R.drawable.daily_default_horizontal_word);
    }

    public static void showUrlImg(String url,ImageView imageView,int error,int fallback,int placeholder){
        // Exceptions thrown while starting the request, such as Glide.with on a destroyed
        // activity, are caught and printed instead of propagating.
        try {
            RequestOptions requestOptions = new RequestOptions().
                    error(error).placeholder(placeholder).fallback(fallback);
            Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                    .apply(requestOptions).into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showFunctionZeroImg(String url, ImageView imageView){
        // Only an error drawable is set; with no fallback, Glide shows the error drawable for a
        // null model too, so an empty url also ends on it.
        RequestOptions requestOptions = new RequestOptions().
                error(R.drawable.daily_default_vertical_word);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showCornerImg(String url, int dp, ImageView imageView, int error, int placeholder){
        // RoundedCorners takes pixels, so the dp radius is converted with DensityUtil.dip2px
        // first.
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(dp));
        RequestOptions requestOptions =  new RequestOptions().transform(roundedCorners).
                error(error).placeholder(placeholder).fallback(placeholder);
        // An empty url sets the placeholder directly and starts no Glide request.
        if (TextUtils.isEmpty(url)){
            imageView.setImageResource(placeholder);
        }else {
            Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                    .apply(requestOptions).into(imageView);
        }

    }

    public static void showCornerImg2(String url, int dp, ImageView imageView, int error, int placeholder){

        // Loads the url as a bitmap with the given error and placeholder drawables, rounded when
        // dp is above 0 (RoundedCorners takes no radius of 0), with no header; only a non-null
        // result is set on the view.
        RequestOptions requestOptions = new RequestOptions().error(error).placeholder(placeholder);
        if (dp > 0) {
            requestOptions = requestOptions.transform(new RoundedCorners(DensityUtil.dip2px(dp)));
        }
        Glide.with(imageView.getContext()).asBitmap().load(url).apply(requestOptions)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource!=null){
                            imageView.setImageBitmap(resource);
                        }
                    }
                });


    }

    public static void showCornerLocalImg(String url,int dp,ImageView imageView,int resId){
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(dp));
        RequestOptions requestOptions =  new RequestOptions().transform(roundedCorners).
                fallback(resId).error(resId).placeholder(resId);
        // Loads the url as given, with no Referer header, so local paths or URIs work here.
        Glide.with(imageView.getContext()).load(url)
                .apply(requestOptions).into(imageView);
    }

    public static void showFunctionItemImg(String url, ImageView imageView, int resId){
        // Uses a fixed 8 dp corner radius, converted to pixels.
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));
        RequestOptions requestOptions =  new RequestOptions().transform(roundedCorners).
                fallback(resId).error(resId).placeholder(resId);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showRectAvatar(String url,ImageView imageView){
        // Square-cornered avatar with the same theme-dependent default as the circle variants.
        int defaultResId = PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light;
        RequestOptions requestOptions = new RequestOptions().
                error(defaultResId).placeholder(defaultResId).fallback(defaultResId);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showHomeImg(String url, ImageView imageView){
        RequestOptions requestOptions = new RequestOptions().
                error(R.drawable.share_home_default);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showCircleImg(String url, ImageView imageView){
        // Only circle crop is applied; there is no error or placeholder drawable, and exceptions
        // from starting the load are printed.
        RequestOptions requestOptions = new RequestOptions().
                circleCrop();
        try {
            Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                    .apply(requestOptions).into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void showWebImg(String url,ImageView imageView,int erroId){
        // Returns without loading when there is no view, since the view supplies the Context.
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().
                error(erroId).centerCrop();
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showImg(Context context,String url, ImageView imageView, int erroId){
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().
                error(erroId).centerCrop();
        // Uses the given Context and the raw url, with no Referer header.
        Glide.with(context).load(url)
                .apply(requestOptions).into(imageView);
    }
    public static void showImg(String url, ImageView imageView, int erroId, int placeholderId){
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().
                error(erroId).placeholder(placeholderId).centerCrop();
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showVerImg(String url, ImageView imageView, int placeholderId){
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().
                error(placeholderId).placeholder(placeholderId).fallback(placeholderId).centerCrop();
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    public static void showJumpImg(Context context, String url, ImageView imageView){
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().
                centerCrop();
        Glide.with(context).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    /**
     * Loads only when width is positive; both sizes are cut to int, so fractions are dropped.
     */
    public void showNormalImg(String imgUrl, ImageView img, double height,double width) {
        if (img==null){
            return;
        }
        if (width>0){
            infoImgAfter(imgUrl,img,(int)width,(int)height);
        }
    }

    private void infoImgAfter(String url,ImageView img,int width,int height) {
        // override makes Glide decode to exactly width by height, and the view gets FrameLayout
        // params of the same size, centered horizontally, so the view and the bitmap match.
        RequestOptions requestOptions = new RequestOptions().override(width,height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        img.setLayoutParams(layoutParams);
        Glide.with(context).load(buildGlideUrl(url))
                .apply(requestOptions).into(img);
    }

    public void showLargeImg(String imgUrl,ImageView imageView,double height,double width) {
        if (imageView==null){
            return;
        }
        // Scales to the screen width and keeps the aspect ratio: a 600×400 image on a 1080-pixel
        // screen gives height 1080*400/600 = 720 and width 1080.
        if (width>0){
            int disWidth = DensityUtil.getScreenWidth();
            height =disWidth*height/width;
            width  =disWidth;
            infoImgAfter(imgUrl,imageView,(int)width,(int)height);
        }
    }



    public void showVideoImg(String imgUrl,ImageView imageView) {
        if (imageView==null){
            return;
        }
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        // Uses the constructor Context and centre-crops, with no fallback drawables.
        Glide.with(context).load(buildGlideUrl(imgUrl))
                .apply(requestOptions).into(imageView);
    }

    public static void showChapterImg(String imgUrl,ImageView imageView) {
        if (imageView==null){
            return;
        }
        Glide.with(imageView.getContext()).load(buildGlideUrl(imgUrl))
                .into(imageView);
    }

    public static void showChapterImg(String imgUrl,ImageView imageView, int resId) {
        if (imageView==null){
            return;
        }
        // One resource id covers the loading, error and null-url states.
        RequestOptions requestOptions =  new RequestOptions().
                placeholder(resId).error(resId).fallback(resId);
        Glide.with(imageView.getContext()).load(buildGlideUrl(imgUrl))
                .apply(requestOptions).into(imageView);
    }

    public static void showFunctionItemImg(String url,ImageView imageView){
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(8));
        // Same rounded 8 dp corners as the other overload, but only the pay default is set, as the
        // error drawable.
        RequestOptions requestOptions =  new RequestOptions().transform(roundedCorners).
                error(R.drawable.pay_img_default);
        Glide.with(imageView.getContext()).load(buildGlideUrl(url))
                .apply(requestOptions).into(imageView);
    }

    /**
     * Callback for getBitmap; it is called on the worker thread with the decoded bitmap, which may
     * be null.
     */
    interface UrlToBitMap{
        void onBitmap(Bitmap bitmap);
    }
}
