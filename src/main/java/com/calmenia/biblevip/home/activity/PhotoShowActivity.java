/*
 * Shows a list of image URLs in a swipeable pager with a "current/total" counter, and lets the
 * user save a shareable image. Besides the pager, the layout holds a share block, shareAll, that
 * contains a QR code and a second image view. Each page change updates the counter and loads the
 * current URL into that second view. Saving captures the share block's drawing cache, not the
 * pager page. The launching intent must carry a non-empty list, since the first URL is read right
 * away.
 */
package com.calmenia.biblevip.home.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.photoview.PhotoView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.QRCodeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.MyViewpager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_photo_show)
public class PhotoShowActivity extends BaseBibleActivity {

    private static String picUrlExtra = "extraPicUrl";

    /**
     * Replaced in initWidget by the list from the intent; the adapter and page listener read it
     * through this field.
     */
    private ArrayList<String> urls = new ArrayList<>();

    private ImagePagerAdapter pagerAdapter;

    @ViewInject(R.id.photo_pager)
    MyViewpager photoPager;
    @ViewInject(R.id.show_title)
    TextView showTitle;
    @ViewInject(R.id.share_qr)
    ImageView shareQr;
    @ViewInject(R.id.share_all)
    LinearLayout shareAll;
    @ViewInject(R.id.showed_picture)
    ImageView showedPicture;

    public static void start(Context context, ArrayList<String> urls) {
        Intent intent = new Intent(context, PhotoShowActivity.class);
        intent.putStringArrayListExtra(picUrlExtra, urls);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        urls = getIntent().getStringArrayListExtra(picUrlExtra);

        pagerAdapter = new ImagePagerAdapter();
        photoPager.setAdapter(pagerAdapter);
        // The counter starts at the first page, e.g. three URLs show "1/3".
        showTitle.setText(String.format("1/%s", String.valueOf(urls.size())));
        // Renders a 600 by 600 QR image from the share address with "downapp.html" appended, drawn
        // once per screen.
        shareQr.setImageBitmap(QRCodeUtils.createImage(PersonPre.getShareQrcode() + "downapp.html",
                600, 600, null, Color.WHITE, Color.BLACK));

        // Keeps the share block's picture equal to the visible page, so a saved image matches what
        // is on screen.
        GlideHelper.showTalkImg(urls.get(0), showedPicture);

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the selected index is shown +1: moving to index 2 of
                // 5 shows "3/5".
                showTitle.setText(String.format("%s/%s", String.valueOf(position + 1), String.valueOf(urls.size())));
                GlideHelper.showTalkImg(urls.get(position), showedPicture);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.more_function})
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

    /**
     * Captures the share block as it is currently drawn. The bitmap belongs to the view's drawing
     * cache, which is why showDialog destroys that cache only after saving.
     */
    public Bitmap getShareBitmap() {
        shareAll.setDrawingCacheEnabled(true);
        shareAll.buildDrawingCache();
        return shareAll.getDrawingCache();
    }

    /**
     * 保存bitmap到本地
     */
    private File saveBitmapFile(Bitmap mBitmap, String path) {
        // Writes the bitmap as a JPEG at quality 100 to the given path. On an IOException the
        // trace is printed and the same File object is still returned.
        File file = new File(path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Creates a new zoomable PhotoView for each page and removes it again when the pager drops
     * that page. The view itself is the page key, so isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(PhotoShowActivity.this);
            // The image wraps its content and sits centered in the page container.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            photoView.setLayoutParams(layoutParams);
            GlideHelper.showTalkImg(PhotoShowActivity.this, urls.get(position), photoView);
            container.addView(photoView);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view =(View) object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.save_local)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Below API 29 the storage permissions are requested first. When that request
                // returns true, this tap ends without saving and the user has to choose the option
                // again.
                if (Build.VERSION.SDK_INT < 29 && getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
                    return;
                }
                // The name is "bv" plus the current millisecond count plus ".jpg", so repeated
                // saves get distinct names.
                String picName = "bv" + System.currentTimeMillis() + ".jpg";
                if (Tools.saveImg(mContext, getShareBitmap(), picName)) {
                    showTipsText(getString(R.string.photo_save_success));
                } else {
                    showTipsText(getString(R.string.photo_save_failed));
                }
                // Releases the captured cache once Tools.saveImg has used it, whatever the
                // outcome, so the next save captures afresh.
                shareAll.destroyDrawingCache();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
