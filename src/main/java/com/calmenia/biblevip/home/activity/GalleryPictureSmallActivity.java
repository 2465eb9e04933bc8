/*
 * Shows a paged, three-column grid of image URLs for one tag, lets the user switch tags from a
 * side popup, and hands the tapped URL back to the calling activity as its result. initWidget
 * builds the grid and the popup, then loads the tag list and the first page of images. The tag
 * list is shown from the cached JSON first, and the cache is replaced only when the server reports
 * a newer version. Refresh, load-more, tag selection and the request callbacks all share the
 * paging fields start and limit.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.adapter.TagGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MaxTopPopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.GalleryChooseDto;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_gallery_small)
public class GalleryPictureSmallActivity extends BaseBibleActivity {

    /**
     * Extra key for the tag id; start writes it and initWidget reads it back.
     */
    private static String idExtra = "extraId";
    private int tagId;
    @ViewInject(R.id.gallery_grid)
    LRecyclerView galleryGrid;
    @ViewInject(R.id.no_signal_show)
    FrameLayout noSignalNow;
    /**
     * start is the offset of the next page; limit is the page size to request, and after each
     * response it holds the size of the page just received.
     */
    private int start = 0,
            limit = 30;
    private int smallImgRequest = 0;

    private GalleryChooseAdapter galleryChooseAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private MaxTopPopupWindows rightPopupWindows;
    private TagGridAdapter tagGridAdapter;

    private Gson gson;

    /**
     * Request code 1024; the caller gets the chosen URL in its activity result under the extra
     * "BIBLE_VIPGALLERY_PIC".
     */
    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, GalleryPictureSmallActivity.class);
        intent.putExtra(idExtra, id);
        activity.startActivityForResult(intent, 1024);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // When the extra is absent, tagId is -1 and that value is sent to the server as is.
        tagId = getIntent().getIntExtra(idExtra, -1);
        gson = new Gson();
        galleryChooseAdapter = new GalleryChooseAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(galleryChooseAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        galleryGrid.setLayoutManager(gridLayoutManager);
        // The 10 dp spacing is converted to pixels, and the span count is passed along so the
        // spacing matches the three columns.
        galleryGrid.addItemDecoration(
                SpacesItemDecoration.newInstance(DensityUtil.dip2px(10), 0, gridLayoutManager.getSpanCount(), 0));

        galleryGrid.setAdapter(lRecyclerViewAdapter);
        // initPop creates tagGridAdapter, so it must run before setSelectTag here and before
        // getTypes, or both would hit a null adapter.
        initPop();
        tagGridAdapter.setSelectTag(tagId);
        galleryGrid.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to offset 0 makes the success callback clear the old items before
                // adding the new page.
                start = 0;
                limit = 30;
                getSmallImg();
            }
        });
        galleryGrid.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // limit holds the size of the last page received, so a short page marks the end: a
                // page of 12 items leaves limit at 12, and 12 < 30 stops loading. After a failure
                // limit is 0, so loading also stops.
                if (limit < 30) {
                    galleryGrid.setNoMore(true);
                } else {
                    getSmallImg();
                }
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The tapped position from LRecyclerViewAdapter is used to look up the URL, which
                // becomes the activity result.
                intent.putExtra("BIBLE_VIPGALLERY_PIC", galleryChooseAdapter.getItemData(position));
                // 设置结果，并进行传送
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        getTypes();
        getSmallImg();
    }

    /**
     * Fills the tag popup from the cached JSON right away, then asks the server with the cached
     * version so it can send a newer list.
     */
    private void getTypes() {
        //加载本地的时候先显示
        if (!TextUtils.isEmpty(PersonPre.getGalleryTagList())) {
            try {
                List<GalleryTagItemDto> responseList = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(), GalleryTagItemDto[].class)));
                List<GalleryChooseDto> list = new ArrayList<>();
                String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto itemDto : responseList) {
                    // Keeps only tags that have a name in the current app language, taking that
                    // name from the tag's iso map.
                    if (itemDto.getIso() != null && itemDto.getIso().keySet().contains(nowIso)) {
                        list.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get(nowIso)));
                    }
                }
                // If no tag has a name in the current language, the tags with a "CN" name are used
                // instead.
                if (list.isEmpty()) {
                    for (GalleryTagItemDto itemDto : responseList) {
                        if (itemDto.getIso() != null && itemDto.getIso().keySet().contains("CN")) {
                            list.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get("CN")));
                        }
                    }
                }
                // The order comes from GalleryChooseDto's own comparison.
                Collections.sort(list);
                tagGridAdapter.setList(list);
            } catch (Exception ex) {
                // A cache that cannot be parsed is dropped and its version reset to -1, so the
                // request below sends -1 and a server list with any higher version replaces it.
                PersonPre.saveGalleryTagVersion((long) -1);
                PersonPre.saveGalleryTagList("");
                ex.printStackTrace();
            }
        }
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(),
                new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // The flag is set before the base onStarted runs, so the base code already
                        // sees it when it starts.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object extra, GalleryTagResponse result) {
                        // A version that is equal or older leaves both the cache and the displayed
                        // tags unchanged.
                        if (result.getData().getVersion() > PersonPre.getGalleryTagVersion()) {
                            PersonPre.saveGalleryTagVersion(result.getData().getVersion());
                            // The items are stored in the same JSON array form that getTypes
                            // parses back with GalleryTagItemDto[].
                            PersonPre.saveGalleryTagList(gson.toJson(result.getData().getItem()));
                            List<GalleryTagItemDto> responseList = new ArrayList<>(result.getData().getItem());
                            List<GalleryChooseDto> list = new ArrayList<>();
                            String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                            for (GalleryTagItemDto itemDto : responseList) {
                                if (itemDto.getIso() != null && itemDto.getIso().keySet().contains(nowIso)) {
                                    list.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get(nowIso)));
                                }
                            }
                            if (list.isEmpty()) {
                                for (GalleryTagItemDto itemDto : responseList) {
                                    if (itemDto.getIso() != null && itemDto.getIso().keySet().contains("CN")) {
                                        list.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get("CN")));
                                    }
                                }
                            }
                            Collections.sort(list);
                            tagGridAdapter.setList(list);
                        }
                    }
                });

    }

    /**
     * Back closes the screen without setting a result; screen_gallery opens the tag popup at the
     * end edge.
     */
    @Event(value = {R.id.activity_back, R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                rightPopupWindows.showAtLocation(view, Gravity.END, 0, 0);

        }
    }

    /**
     * Builds the tag-choice popup from pop_gallery_choose, applies the current skin to it, and
     * wires its grid to tagGridAdapter.
     */
    private void initPop() {
        rightPopupWindows = new MaxTopPopupWindows(this);
        View view = rightPopupWindows.initPopupWindow(R.layout.pop_gallery_choose);
        rightPopupWindows.setAnimationStyle(R.style.pop_right_show_animation);
        SkinManager.getInstance().injectSkin(view);
        tagGridAdapter = new TagGridAdapter(this);
        view.findViewById(R.id.retract_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightPopupWindows.dismiss();
            }
        });
        GridView tagGrid = (GridView) view.findViewById(R.id.gallery_tag_grid);
        tagGrid.setAdapter(tagGridAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a tag resets paging, so the next response replaces the grid instead of
                // appending to it.
                start = 0;
                limit = 30;
                tagId = tagGridAdapter.getValue(i).getId();
                tagGridAdapter.setSelectTag(tagId);
                getSmallImg();
                rightPopupWindows.dismiss();
            }
        });
    }

    /**
     * Requests limit items from offset start for tagId. Every caller sets start and limit first,
     * and the callbacks move them forward or stop them.
     */
    private void getSmallImg() {
        Log.e("com.biblevip.tag", "getSmallImg: " + tagId);
        final int request = ++smallImgRequest;
        UserHttpHelper.getInstace(this).dailyScripturesSmall(start, limit, tagId, new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
            @Override
            public void onResultSuccess(Object extra, CommonStringArryResponse result) {
                if (request != smallImgRequest) {
                    return;
                }
                if (null != result.getData()) {
                    // Offset 0 means a first page after a refresh or tag change, so the old URLs
                    // are removed first.
                    if (start == 0) {
                        galleryChooseAdapter.clear();
                    }
                    // Example: start 30 and a full page of 30 gives start 60 and limit 30; if the
                    // next page has 8 items, start becomes 68 and limit 8, and the next load-more
                    // marks the end.
                    limit = result.getData().size();
                    start += limit;
                    galleryChooseAdapter.addAll(result.getData());
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
                galleryGrid.refreshComplete(0);
                // The placeholder is shown whenever the grid has no items, including when the
                // response carries no data.
                if (galleryChooseAdapter.isEmpty()) {
                    noSignalNow.setVisibility(View.VISIBLE);
                } else {
                    noSignalNow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object extra, CommonStringArryResponse result) {
                super.onResultFail(extra, result);
                if (request != smallImgRequest) {
                    return;
                }
                // Items already loaded stay in place. Setting limit to 0 makes load-more stop,
                // until a refresh or a new tag sets it back to 30.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
                if (galleryChooseAdapter.isEmpty()) {
                    noSignalNow.setVisibility(View.VISIBLE);
                } else {
                    noSignalNow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                if (request != smallImgRequest) {
                    return;
                }
                // Same handling as a failed result: paging stops, the loaded items stay, and the
                // placeholder depends only on whether the grid is empty.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
                if (galleryChooseAdapter.isEmpty()) {
                    noSignalNow.setVisibility(View.VISIBLE);
                } else {
                    noSignalNow.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adapter whose items are image URL strings; its list is cleared, appended to and read by the
     * paging callbacks and the item click.
     */
    private class GalleryChooseAdapter extends BaseAdapter<String> {

        private LayoutInflater inflater;

        GalleryChooseAdapter() {
            inflater = LayoutInflater.from(GalleryPictureSmallActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_gallery_choose, parent, false);
            return new GalleryChooseAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
            final GalleryChooseAdapter.ViewHolder viewHolder = (ViewHolder) holder;
            // Appends an x-oss-process resize query asking the image host for a 200 by 130
            // version, with two drawables for the loading and failure states.
            GlideHelper.showImg(mDataList.get(position) + "?x-oss-process=image/resize,h_130,w_200", viewHolder.galleryPic, R.drawable.signal_loading_failed, R.drawable.daily_word_page);
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.gallery_pic)
            ImageView galleryPic;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils injection binds galleryPic from the item layout, using the @ViewInject
                // annotation above.
                x.view().inject(this, itemView);
            }
        }


    }
}
