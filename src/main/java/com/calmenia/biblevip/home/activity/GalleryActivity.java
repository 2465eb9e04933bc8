/*
 * Shows picture libraries in a grid, with a "daily word" entry placed first, and a side popup that
 * lists tags. initWidget sets up the grid. initData then shows the library list cached in
 * PersonPre and asks the server for a newer version. Every list that arrives, cached or fresh,
 * goes through getDailyNum, which fetches the daily count and adds the daily entry at the front
 * before handing the list to GalleryAdapter. getTypes loads tags the same way, cache first and
 * then the server, naming each tag in the current language or falling back to "CN". When a library
 * is tapped, GalleryPictureActivity opens, and its result under request code 1024 is passed on to
 * this activity's caller.
 */
package com.calmenia.biblevip.home.activity;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.adapter.TagGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.MaxTopPopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.GalleryChooseDto;
import com.calmenia.httplib.dto.GalleryDto;
import com.calmenia.httplib.dto.GalleryItemDto;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.GalleryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the injected views are bound by xUtils, so galleryGrid and noSignal are set
 * before initWidget runs.
 */
@ContentView(value = R.layout.activity_gallery)
public class GalleryActivity extends BaseBibleActivity {
    @ViewInject(value = R.id.gallery_grid)
    GridView galleryGrid;
    @ViewInject(value = R.id.no_signal_show)
    FrameLayout noSignal;
    /**
     * Once getDailyNum has delivered a list, element 0 is always the daily entry, and both the
     * click handler and getView depend on that.
     */
    private GalleryAdapter galleryAdapter;
    private MaxTopPopupWindows rightPopupWindows;
    /**
     * Created in initPop. Both the cache path and the network path of getTypes write to it.
     */
    private TagGridAdapter tagGridAdapter;
    private Gson gson;
    private int dailyNumRequest;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // This must exist before initData, which parses the cached JSON straight away.
        gson = new Gson();
        galleryAdapter = new GalleryAdapter();
        galleryGrid.setAdapter(galleryAdapter);
        initData();
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When Tools.isButtonDubleClick500 returns true, the tap is ignored, so quick
                // repeated taps cannot open two screens.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // The daily entry is recognised by being at position 0 and having the daily_word
                // name. It has no image list, so it opens the small picture screen with -1 instead
                // of a tag id.
                if (i == 0 && galleryAdapter.getValue(i).getLibName().equals(getString(R.string.daily_word))) {
                    GalleryPictureSmallActivity.start(GalleryActivity.this, -1);
                } else {

                    // Gathers the URL of every image in the tapped library. For example, a library
                    // with 3 images sends a list of 3 URLs, with the library name used as the
                    // title.
                    ArrayList<String> choose = new ArrayList<>();
                    for (GalleryItemDto s : galleryAdapter.getValue(i).getImages()) {
                        choose.add(s.getUrl());
                    }
                    GalleryPictureActivity.start(GalleryActivity.this, choose, galleryAdapter.getValue(i).getLibName());
                }
            }
        });
        // initPop must run before getTypes, because getTypes writes to tagGridAdapter right away
        // when a tag cache exists.
        initPop();
        getTypes();
    }

    /**
     * Builds the right-side popup once. Tapping a tag opens that tag's pictures, and the retract
     * button only closes the popup.
     */
    private void initPop() {
        rightPopupWindows = new MaxTopPopupWindows(this);
        View view = rightPopupWindows.initPopupWindow(R.layout.pop_gallery_choose);
        rightPopupWindows.setAnimationStyle(R.style.pop_right_show_animation);
        // Applies the current skin to the popup view, which is inflated apart from the activity's
        // layout.
        SkinManager.getInstance().injectSkin(view);
        tagGridAdapter = new TagGridAdapter(this);
        view.findViewById(R.id.retract_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightPopupWindows.dismiss();
            }
        });
        GridView tagGrid = view.findViewById(R.id.gallery_tag_grid);
        tagGrid.setAdapter(tagGridAdapter);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // The tag's id selects which pictures GalleryPictureSmallActivity shows, and the
                // popup is closed so that it is not still open when the user comes back.
                GalleryPictureSmallActivity.start(GalleryActivity.this, tagGridAdapter.getValue(i).getId());
                rightPopupWindows.dismiss();
            }
        });
    }

    /**
     * The cached list is shown first, then the cached version number is sent to the server. A
     * reply with a different version replaces both the cache and the grid.
     */
    private void initData() {
        if (!TextUtils.isEmpty(PersonPre.getGalleryList())) {
            try {
                // If the cached JSON cannot be parsed, the cached list is cleared and the grid
                // waits for the network reply.
                List<GalleryDto> galleryDtos = Arrays.asList(gson.fromJson(PersonPre.getGalleryList(), GalleryDto[].class));
                getDailyNum(galleryDtos);
            } catch (Exception e) {
                PersonPre.saveGalleryList("");
                e.printStackTrace();
            }
        }
        UserHttpHelper.getInstace(GalleryActivity.this).getPictureLibrary(PersonPre.getGalleryVersion(),
                new BaseHttpCallBack<GalleryResponse>(GalleryResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // The progress indicator appears only when nothing is cached, because a
                        // cached list is already on screen.
                        if (!TextUtils.isEmpty(PersonPre.getGalleryList())) {
                            setShowProgress(false);
                        } else {
                            setShowProgress(true);
                        }
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, GalleryResponse galleryResponse) {
                        if (galleryResponse.getData() == null) {
                            return;
                        }
                        // An equal version means the cached list is current, so the grid that was
                        // already built from the cache stays as it is.
                        if (PersonPre.getGalleryVersion() == galleryResponse.getData().getVersion()
                                && !TextUtils.isEmpty(PersonPre.getGalleryList())) {
                            return;
                        }
                        // The version and the list are stored together, so the next visit renders
                        // this list from the cache and sends this version.
                        PersonPre.saveGalleryVersion(galleryResponse.getData().getVersion());
                        PersonPre.saveGalleryList(gson.toJson(galleryResponse.getData().getItem()));
                        getDailyNum(galleryResponse.getData().getItem());
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        // The no-signal overlay appears only when there is nothing to show. A
                        // parsed cache counts as something to show, even while getDailyNum has
                        // not answered yet.
                        if (galleryAdapter.isEmpty() && TextUtils.isEmpty(PersonPre.getGalleryList())) {
                            noSignal.setVisibility(View.VISIBLE);
                        } else {
                            noSignal.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Tags are rendered from the cache, then refreshed from the server when the server has a newer
     * version. Both paths build the same localised, sorted list of GalleryChooseDto.
     */
    private void getTypes() {
        if (!TextUtils.isEmpty(PersonPre.getGalleryTagList())) {
            try {
                List<GalleryTagItemDto> list = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(),
                        GalleryTagItemDto[].class)));
                List<GalleryChooseDto> chooseDtos = new ArrayList<>();
                // This is the ISO code of the language chosen in the app settings. It is used as
                // the key into each tag's iso name map.
                String nowLanuge = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto itemDto : list) {
                    if (itemDto.getIso() == null) {
                        continue;
                    }
                    // A tag whose iso map holds the current language code gives one entry, with
                    // its id, its sorts value and its name in that language.
                    if (itemDto.getIso().keySet().contains(nowLanuge)) {
                        chooseDtos.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get(nowLanuge)));
                    }
                }
                // The "CN" fallback is used only when no tag at all has a name in the current
                // language, so the list never mixes two languages.
                if (chooseDtos.isEmpty()) {
                    for (GalleryTagItemDto itemDto : list) {
                        if (itemDto.getIso() == null) {
                            continue;
                        }
                        if (itemDto.getIso().keySet().contains("CN")) {
                            chooseDtos.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get("CN")));
                        }
                    }
                }
                // The order follows GalleryChooseDto's natural ordering.
                Collections.sort(chooseDtos);
                tagGridAdapter.setList(chooseDtos);
            } catch (Exception e) {
                // A cache that cannot be parsed is reset. The version becomes -1 and the list
                // becomes empty, so the request below sends -1 instead of the stale version.
                PersonPre.saveGalleryTagVersion(-1L);
                PersonPre.saveGalleryTagList("");
                e.printStackTrace();
            }
        }
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(),
                new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Tags load in the background without a progress indicator.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object o, GalleryTagResponse tagResponse) {
                        // Only a strictly newer version replaces the cache. For example, with
                        // version 5 stored, a reply of 5 or 4 is ignored.
                        if (tagResponse.getData().getVersion() <= PersonPre.getGalleryTagVersion()) {
                            return;
                        }
                        PersonPre.saveGalleryTagVersion(tagResponse.getData().getVersion());
                        PersonPre.saveGalleryTagList(gson.toJson(tagResponse.getData().getItem()));
                        // This is the same localisation and "CN" fallback as the cache path, here
                        // applied to the fresh list.
                        List<GalleryTagItemDto> list = new ArrayList<>(tagResponse.getData().getItem());
                        List<GalleryChooseDto> chooseDtos = new ArrayList<>();
                        String nowLanuge = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                        for (GalleryTagItemDto itemDto : list) {
                            if (itemDto.getIso() == null) {
                                continue;
                            }
                            if (itemDto.getIso().keySet().contains(nowLanuge)) {
                                chooseDtos.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get(nowLanuge)));
                            }
                        }
                        if (chooseDtos.isEmpty()) {
                            for (GalleryTagItemDto itemDto : list) {
                                if (itemDto.getIso() == null) {
                                    continue;
                                }
                                if (itemDto.getIso().keySet().contains("CN")) {
                                    chooseDtos.add(new GalleryChooseDto(itemDto.getId(), itemDto.getSorts(), itemDto.getIso().get("CN")));
                                }
                            }
                        }
                        Collections.sort(chooseDtos);
                        tagGridAdapter.setList(chooseDtos);
                    }
                });
    }

    /**
     * Success, failure and error all end the same way: the daily entry is put at the front and the
     * grid is refreshed. Only the count differs, which is the server's value cast to int on
     * success and 0 otherwise. The input is copied first, because the cache path passes a
     * fixed-size Arrays.asList list, and add(0, ...) would throw on it.
     */
    private void getDailyNum(List<GalleryDto> galleryList) {
        final int request = ++dailyNumRequest;
        UserHttpHelper.getInstace(GalleryActivity.this).dailyScripturesSize(new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonLongResponse longResponse) {
                if (request != dailyNumRequest) {
                    return;
                }
                List<GalleryDto> temp = new ArrayList<>(galleryList);
                GalleryDto galleryDto = new GalleryDto();
                galleryDto.setCount((int) longResponse.getData());
                galleryDto.setLibName(getString(R.string.daily_word));
                temp.add(0, galleryDto);
                galleryAdapter.setList(temp);
            }

            @Override
            public void onResultFail(Object o, CommonLongResponse longResponse) {
                super.onResultFail(o, longResponse);
                if (request != dailyNumRequest) {
                    return;
                }
                List<GalleryDto> temp = new ArrayList<>(galleryList);
                GalleryDto galleryDto = new GalleryDto();
                galleryDto.setCount(0);
                galleryDto.setLibName(getString(R.string.daily_word));
                temp.add(0, galleryDto);
                galleryAdapter.setList(temp);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                if (request != dailyNumRequest) {
                    return;
                }
                List<GalleryDto> temp = new ArrayList<>(galleryList);
                GalleryDto galleryDto = new GalleryDto();
                galleryDto.setCount(0);
                galleryDto.setLibName(getString(R.string.daily_word));
                temp.add(0, galleryDto);
                galleryAdapter.setList(temp);
            }
        });
    }

    /**
     * xUtils binds this handler to both views by id. The back button closes the screen, and the
     * filter button opens the tag popup.
     */
    @Event({R.id.activity_back, R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                // The popup opens against the right edge of the window, where its slide-in
                // animation comes from.
                rightPopupWindows.showAtLocation(view, Gravity.END, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 is the request code used by GalleryPictureActivity.start. The chosen picture's
        // intent is passed unchanged to this activity's caller, and this screen closes.
        if (requestCode == 1024 && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Each row shows an image, a name and a picture count. The first row is treated differently
     * when it is the daily entry.
     */
    private class GalleryAdapter extends BaseListAdapter<GalleryDto> {

        private LayoutInflater inflater;

        GalleryAdapter() {
            inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_gallery, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Whether row 0 holds the daily entry decides how every row is drawn.
            if (mDataList.get(0).getLibName().equals(getString(R.string.daily_word))) {
                if (i == 0) {
                    // The daily entry has no icon URL or images. It uses a local drawable and the
                    // count filled in by getDailyNum.
                    holder.galleryPic.setImageResource(R.drawable.daily_word_page);
                    holder.galleryName.setText(mDataList.get(i).getLibName());
                    holder.galleryNum.setText(String.format("%s%s", String.valueOf(mDataList.get(i).getCount()), getString(R.string.pictures)));
                } else {
                    // The query suffix asks the image server for a resized thumbnail 130 high and
                    // 200 wide. The count shown is the size of the library's image list.
                    GlideHelper.showWebImg(mDataList.get(i).getIconUrl() + "?x-oss-process=image/resize,h_130,w_200", holder.galleryPic, R.drawable.signal_loading_failed);
                    holder.galleryName.setText(mDataList.get(i).getLibName());
                    holder.galleryNum.setText(String.format("%s%s", String.valueOf(mDataList.get(i).getImages().size()), getString(R.string.pictures)));
                }
            } else {
                if (i==0){
                    Log.e("com.biblevip.tag", "getView: "+mDataList.get(i).getIconUrl());
                }
                GlideHelper.showWebImg(mDataList.get(i).getIconUrl() + "?x-oss-process=image/resize,h_130,w_200", holder.galleryPic, R.drawable.signal_loading_failed);
                holder.galleryName.setText(mDataList.get(i).getLibName());
                holder.galleryNum.setText(String.format("%s%s", String.valueOf(mDataList.get(i).getImages().size()), getString(R.string.pictures)));
            }
            return view;
        }

        /**
         * The views are injected once for each inflated row and then reused through the view's tag
         * when the row is recycled.
         */
        private class ViewHolder {
            @ViewInject(value = R.id.gallery_pic)
            ImageView galleryPic;
            @ViewInject(value = R.id.gallery_name)
            TextView galleryName;
            @ViewInject(value = R.id.gallery_num)
            TextView galleryNum;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

}
