/*
 * Shows, in a three-column grid, the picture URLs passed in through start, and returns the tapped
 * URL to the caller. start opens this screen for a result with request code 1024. initWidget reads
 * the title and the URL list from the intent and gives the list to GalleryChooseAdapter, which
 * loads each URL as a resized thumbnail. A tap puts the URL in the "BIBLE_VIPGALLERY_PIC" extra,
 * sets RESULT_OK and closes the screen.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.GlideHelper;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description :==_== 相册选图
 */

@ContentView(value = R.layout.activity_gallery)
public class GalleryPictureActivity extends BaseBibleActivity {
    /**
     * These extra keys are shared by start, which writes them, and initWidget, which reads them
     * back.
     */
    private static String imageExtra="extraImageExtra";
    private static String titleExtra="extraTitle";

    /**
     * Request code 1024 is the one GalleryActivity.onActivityResult checks before passing the
     * result on.
     */
    public static void start(Activity activity, ArrayList<String>iconList, String title){
            Intent intent=new Intent(activity, GalleryPictureActivity.class);
            intent.putStringArrayListExtra(imageExtra,iconList);
            intent.putExtra(titleExtra,title);
            activity.startActivityForResult(intent, 1024);
        }


    @ViewInject(value = R.id.title_text)
    TextView topTitle;
    @ViewInject(value = R.id.gallery_grid)
    GridView galleryGrid;
    private GalleryChooseAdapter galleryChooseAdapter;
    private ArrayList<String> imageList;
    private String title;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        imageList=new ArrayList<>();
        title=getIntent().getStringExtra(titleExtra);
        topTitle.setText(title);
        galleryChooseAdapter= new GalleryChooseAdapter();
        // A missing list leaves imageList empty, so the grid shows no pictures instead of failing.
        if (getIntent().getStringArrayListExtra(imageExtra)!=null){
            imageList.addAll(getIntent().getStringArrayListExtra(imageExtra));
        }
        // This screen reuses the layout of GalleryActivity but shows three columns.
        galleryGrid.setNumColumns(3);
        galleryGrid.setAdapter(galleryChooseAdapter);
        galleryChooseAdapter.setList(imageList);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The result holds the plain stored URL, without the thumbnail suffix added for
                // display.
                Intent intent=new Intent();
                intent.putExtra("BIBLE_VIPGALLERY_PIC",galleryChooseAdapter.getValue(i));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Event(R.id.activity_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            default:
                break;
        }
    }
    private class GalleryChooseAdapter extends BaseListAdapter<String> {

        private LayoutInflater inflater;

        GalleryChooseAdapter() {
            inflater = LayoutInflater.from(GalleryPictureActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_gallery_choose, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The same resize query as in GalleryActivity is added to each URL, so the grid loads
            // small copies, not the full images.
            GlideHelper.showImg(GalleryPictureActivity.this,mDataList.get(i)+"?x-oss-process=image/resize,h_130,w_200",holder.galleryPic,R.drawable.signal_loading_failed);
            return view;
        }
        private class ViewHolder {
            @ViewInject(value = R.id.gallery_pic)
            ImageView galleryPic;
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

}
