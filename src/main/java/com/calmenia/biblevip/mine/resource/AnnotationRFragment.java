/*
 * Shows the annotation resource page inside ResourceManageActivity: a drag-reorderable list of
 * downloaded annotations, and below it the annotations not yet downloaded, grouped into language
 * tabs. The catalogue comes from findBibleComment and is cached as JSON in PersonPre. initListData
 * reloads the cached lists, getLoad checks the downloaded-id list against the .db files on disk,
 * and initUnLoadList builds languageBibleMap from allList minus downloadList before
 * initSelectLanguage and upLanguageAdapter fill the adapters. Downloads go through
 * getBibleCanDown, a server permission check, then downLoadUrl, which fetches and extracts a .7z
 * archive. percentMap is shared between the download callbacks and the row binder to show
 * progress, and screens opened with request code 2017 trigger a full rebuild when they return
 * RESULT_OK.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.adapter.AnnotationNDownloadAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnnotationRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Rows of the not-downloaded annotations for the current selectLanguage; filled only through
     * upLanguageAdapter.
     */
    CommonRecyclerAdapter languageAdapter;
    /**
     * One adapter shared by both tab strips, recycler_list and recycler_top, so a selection made
     * in either strip redraws both.
     */
    CommonRecyclerAdapter languageKeyAdapter;
    RecyclerView recycleDownload;
    ImageView deleteMode;
    TextView cancelDeleteMode;
    ImageView img_load_statue;
    NestedScrollView layout_body_scroll;
    RecyclerView recycler_list;
    RecyclerView recycler_top;
    LinearLayout layout_list;
    RecyclerView recycle_language;
    LinearLayout layout_heard;
    LinearLayout layout_unload;
    LinearLayout layout_top;
    LinearLayout layout_download;
    AnnotationNDownloadAdapter downloadAdapter;
    /**
     * Full catalogue parsed from the cached JSON. It stays null until initListData runs, and
     * doGoLanguage and getInAn check for null or empty before using it.
     */
    List<BibleAnnotationDto> allList;
    /**
     * Downloaded annotations as full DTOs, read from the second cached download list; sorted by
     * getSorts before being handed to downloadAdapter.
     */
    List<BibleAnnotationDto> downloadList;
    ResourceManageActivity resourceManageActivity;
    SwipeRefreshLayout refreshLayout;
    TextView tv_un_download;
    List<LanguageEntity> languageEntityList;
    Gson gson;
    /**
     * 当前选中的语言
     */
    String selectLanguage;
    /**
     * Annotation id to catalogue version, recorded for every catalogue item in initUnLoadList and
     * shared with downloadAdapter and the language screen.
     */
    private Map<String, Long> allBibleVersion;
    /**
     * Annotation id to progress text. An entry marks a download in flight: getBibleCanDown ignores
     * further taps on that id, and the row binder shows the text. The entry is removed when the
     * download succeeds or fails.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * 已下载列表
     */
    private List<String> loadedList = new ArrayList<>();
    /**
     * Language ISO code, or "other" for codes outside LanguageUtil's group list, mapped to the
     * not-downloaded annotations shown under that tab; initListData replaces it with an empty map.
     */
    private Map<String, List<BibleAnnotationDto>> languageBibleMap;
    /**
     * Blocks overlapping pull-to-refresh runs until the delayed reset in onRefresh clears it.
     */
    private boolean isRefresh = false;
    /**
     * Keys of languageBibleMap in the order of the user's saved language preference; the first one
     * becomes selectLanguage.
     */
    List<String> languageKey;
    /**
     * Ids from the cached annotation select list, passed to downloadAdapter; deleteDownload
     * refuses to delete any id in the adapter's selection.
     */
    List<String> selectList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The host must be a ResourceManageActivity; any other host makes this cast throw
        // ClassCastException.
        resourceManageActivity = (ResourceManageActivity) getActivity();
        View view = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        gson = new Gson();
        recycleDownload = view.findViewById(R.id.recycle_download);
        recycler_list = view.findViewById(R.id.recycler_list);
        recycler_top = view.findViewById(R.id.recycler_top);
        recycle_language = view.findViewById(R.id.recycle_language);
        layout_body_scroll = view.findViewById(R.id.layout_body_scroll);
        layout_heard = view.findViewById(R.id.layout_heard);
        layout_unload = view.findViewById(R.id.layout_unload);
        layout_top = view.findViewById(R.id.layout_top);
        layout_list = view.findViewById(R.id.layout_list);
        deleteMode = view.findViewById(R.id.img_delete_mode);
        cancelDeleteMode = view.findViewById(R.id.tv_cancel_delete_mode);
        layout_download = view.findViewById(R.id.layout_download);
        refreshLayout = view.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        tv_un_download = view.findViewById(R.id.tv_un_download);
        view.findViewById(R.id.tv_more_list).setOnClickListener(v -> doGoLanguage());
        view.findViewById(R.id.tv_more_top).setOnClickListener(v -> doGoLanguage());
        // Delete mode and its cancel text swap visibility, so only one of the two controls is
        // shown at a time.
        deleteMode.setOnClickListener(v -> {
            downloadAdapter.setDeleteMode(true);
            deleteMode.setVisibility(View.GONE);
            cancelDeleteMode.setVisibility(View.VISIBLE);
        });
        cancelDeleteMode.setOnClickListener(v -> {
            downloadAdapter.setDeleteMode(false);
            deleteMode.setVisibility(View.VISIBLE);
            cancelDeleteMode.setVisibility(View.GONE);
        });
        img_load_statue = (ImageView) view.findViewById(R.id.img_load_statue);
        img_load_statue.setSelected(true);
        // Tapping the header collapses or expands the downloaded list. The selected state of
        // img_load_statue records which of the two it is; it starts selected, meaning expanded.
        view.findViewById(R.id.layout_heard).setOnClickListener(v -> {
            if (img_load_statue.isSelected()) {
                img_load_statue.setSelected(false);
                recycleDownload.setVisibility(View.GONE);
                deleteMode.setVisibility(View.GONE);
            } else {
                img_load_statue.setSelected(true);
                recycleDownload.setVisibility(View.VISIBLE);
                deleteMode.setVisibility(View.VISIBLE);
            }
        });
        // View.setOnScrollChangeListener needs API 23, so on older devices the pinned tab strip
        // never switches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_body_scroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Once the page has scrolled past the downloaded list plus both section headers,
                // the in-page tab strip is hidden and the pinned copy shown, giving a sticky tab
                // bar. Example: heights 600 + 80 + 60 = 740, so scrollY 740 keeps layout_list and
                // 741 shows layout_top.
                if (scrollY <= recycleDownload.getMeasuredHeight() + layout_heard.getMeasuredHeight() + layout_unload.getMeasuredHeight()) {
                    layout_top.setVisibility(View.INVISIBLE);
                    layout_list.setVisibility(View.VISIBLE);
                } else {
                    layout_top.setVisibility(View.VISIBLE);
                    layout_list.setVisibility(View.INVISIBLE);
                }
            });
        }
        TextView more = (TextView) view.findViewById(R.id.tv_more_resource);
        more.setText(R.string.more_translations);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(v -> doGoLanguage());
        // The adapters must exist before initData runs, because its callbacks fill
        // downloadAdapter, languageAdapter and languageKeyAdapter.
        initListAdapter();
        initData();
        return view;
    }

    /**
     * 打开语言列表，无数据时重新加载
     */
    private void doGoLanguage() {
        // With a loaded catalogue, the list, the version map and the live progress map go to the
        // language screen through MyApp's data holder. Otherwise the cached list is cleared so
        // initAllDate requests with version -1 and stores whatever the server returns.
        if (allList != null && !allList.isEmpty()) {
            MyApp.getDataM().putData("AllList", allList);
            MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
            MyApp.getDataM().putData("percentMap", percentMap);
            startActivityResult(2017, AnnotationLanguageActivity.class);
            new FirebaseUtils(resourceManageActivity).doLogEvent("page_source_comm_more");
        } else {
            PersonPre.saveAllBibleAnnotationList("");
            initAllDate();
        }
    }


    /**
     * Builds the downloaded-list adapter with drag reordering, the not-downloaded row adapter, and
     * the shared language tab adapter, and links the scrolling of the two tab strips.
     */
    private void initListAdapter() {
        downloadAdapter = new AnnotationNDownloadAdapter(getContext());
        downloadAdapter.setRecycleClickListener(new RecycleClickListener<BibleAnnotationDto>() {
            @Override
            public boolean onItemLongClick(BibleAnnotationDto dto) {
                // A long press deletes the annotation through deleteDownload, which first checks
                // the adapter's selection.
                resourceManageActivity.setChange(true);
                deleteDownload(dto);
                return true;
            }

            @Override
            public void onItemClick(BibleAnnotationDto dto, int position) {
                // onDownClick acts on this value: 0 opens the detail screen, 2 forwards the id to
                // the host activity, and any other value does nothing.
                onDownClick(dto, position);
            }
        });
        // Scrolling is disabled here so the surrounding NestedScrollView scrolls the whole page.
        final FullyLinearLayoutManager manager = new FullyLinearLayoutManager(getContext());
        manager.setScrollEnabled(false);
        recycleDownload.setLayoutManager(manager);
        recycleDownload.setAdapter(downloadAdapter);
        // Turns on manual drag with swipe turned off; each drop is reported to onItemReorder
        // below.
        new GestureManager
                .Builder(recycleDownload)
                .setSwipeEnabled(false)
                .setManualDragEnabled(true)
                .setManualDragEnabled(true)
                .build();
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleAnnotationDto>() {
            @Override
            public void onItemReorder(BibleAnnotationDto dto, int oldPosition, int newPosition) {
                resourceManageActivity.setChange(true);
                downloadAdapter.resortSelect();
                loadedList.clear();
                for (BibleAnnotationDto bibleDto : downloadAdapter.getData()) {
                    loadedList.add(bibleDto.getId());
                }
                PersonPre.saveAnnotationDownList(gson.toJson(loadedList));
                PersonPre.saveAnnotationDownList2(gson.toJson(downloadAdapter.getData()));
                String downList = PersonPre.getAnnotationDownList2();
                downloadList = Tools.getJson2ArrayList(downList, new TypeToken<List<BibleAnnotationDto>>() {
                }.getType());
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleAnnotationDto aItem, int aPosition) {
            }
        });

        //未下载
        languageAdapter = new CommonRecyclerAdapter<BibleAnnotationDto>(getContext(), R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleAnnotationDto itemDto, int position) {
                TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);
                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView loadImage = (ImageView) holder.getView(R.id.download_icon);
                TextView downloading = (TextView) holder.getView(R.id.downloading_text);
                TextView mBibleLanguage = (TextView) holder.getView(R.id.bible_language);
                View bottLineView = holder.getView(R.id.bottom_line);
                TextView mLosdHot = (TextView) holder.getView(R.id.load_hot);
                ImageView mHotStar = (ImageView) holder.getView(R.id.hot_star);
                ImageView voiceImg = (ImageView) holder.getView(R.id.has_voice);
                int stroke = UIUtils.getResId(mContext, "download_ing_" + PersonPre.getStyleColor());
                loadImage.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : stroke);
                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                mBibleLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottLineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                mLosdHot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                //skin
                SkinManager.getInstance().injectSkin(holder.itemView);
                un_down_name.setText(itemDto.getName());
                mBibleLanguage.setText(itemDto.getSize());
                //控制展示是否在加载中
                if (percentMap.containsKey(itemDto.getId())) {
                    downloading.setVisibility(View.VISIBLE);
                    downloading.setText(percentMap.get(itemDto.getId()));
                    loadImage.setSelected(true);
                } else {
                    downloading.setVisibility(View.GONE);
                    loadImage.setSelected(false);
                }
                loadImage.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                //下载
                loadImage.setOnClickListener(v -> getBibleCanDown(itemDto));
                un_down_name.setTextColor(getActivity().getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                mBibleLanguage.setTextColor(getActivity().getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                downloading.setTextColor(UIUtils.getStyleColor(getActivity()));
                bottLineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The last row hides its divider.
                if (position == mDatas.size() - 1) {
                    bottLineView.setVisibility(View.GONE);
                } else {
                    bottLineView.setVisibility(View.VISIBLE);
                }
                mLosdHot.setTextColor(getActivity().getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                un_down_label_name.setText("(" + itemDto.getNameMin() + ")");
                // Popularity 1 to 10 picks drawable rating_start_N, for example hots 7 gives
                // rating_start_7; 0, negative values and anything above 10 fall back to
                // rating_start_1.
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    mHotStar.setImageResource(UIUtils.getResId(getActivity(), "rating_start_" + itemDto.getHots()));
                } else {
                    mHotStar.setImageResource(R.drawable.rating_start_1);
                }
                // Tapping the row body opens the detail screen, with the DTO passed through
                // MyApp's data holder under "BibleAnnotationDto".
                holder.itemView.setOnClickListener(v -> {
                    MyApp.getDataM().putData("BibleAnnotationDto", itemDto);
                    startActivityResult(2017, AnnotationDetailActivity.class);
                });
            }
        };
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext());
        customLinearLayoutManager.setScrollEnabled(false);
        recycle_language.setAdapter(languageAdapter);
        recycle_language.setLayoutManager(customLinearLayoutManager);

        //语言选择部分
        languageKeyAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                if (mDatas.size() > 3) {
                    return 3;
                }
                return mDatas.size();
            }

            @Override
            public void convert(ViewHolder holder, final String language, int position) {
                TextView tvTitle = (TextView) holder.getView(R.id.tv_language);
                // Typeface and colour are reset on every bind because view holders are reused and
                // may have been drawn as the selected tab.
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvTitle.setText(LanguageUtil.getLanguageGroupTitle(language, appLanguageType, false));
                holder.setTextColor(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The left spacer is hidden on the first tab and the separator on the third, which
                // is the last one that can be shown.
                if (position == 0) {
                    holder.setViewVisibility(R.id.view_left, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.view_left, View.VISIBLE);
                }
                if (position == 2) {
                    holder.setViewVisibility(R.id.view_line, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.view_line, View.VISIBLE);
                }
                int colorId = UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                if (language.equals(selectLanguage)) {
                    tvTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : colorId));
                    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(AnnotationRFragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                // Selecting a tab refills the annotation list for that language and rebinds every
                // tab, so the bold highlight moves in both strips.
                holder.setOnItemClickListener(v -> {
                    selectLanguage = language;
                    upLanguageAdapter();
                    notifyDataSetChanged();
                });
            }
        };

        //滚动联动
        recycler_list.setAdapter(languageKeyAdapter);
        recycler_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recycler_top.setAdapter(languageKeyAdapter);
        recycler_top.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each listener scrolls the other strip by the same delta. It removes the other strip's
        // listener for the duration of the call, because otherwise the mirrored scroll would be
        // reported back and the two strips would keep driving each other. The array lets each
        // anonymous listener refer to the other before both exist.
        RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recycler_top.removeOnScrollListener(scrollListeners[1]);
                recycler_top.scrollBy(dx, dy);
                recycler_top.addOnScrollListener(scrollListeners[1]);
            }
        };

        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recycler_list.removeOnScrollListener(scrollListeners[0]);
                recycler_list.scrollBy(dx, dy);
                recycler_list.addOnScrollListener(scrollListeners[0]);
            }
        };
        //添加滚动监听
        recycler_list.addOnScrollListener(scrollListeners[0]);
        recycler_top.addOnScrollListener(scrollListeners[1]);
    }

    private void onDownClick(BibleAnnotationDto dto, int position) {
        // Rapid repeat taps are dropped.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (position) {
            case 0:
                //打开详情
                MyApp.getDataM().putData("BibleAnnotationDto", dto);
                startActivityResult(2017, AnnotationDetailActivity.class);
                break;
            case 2:
                resourceManageActivity.setChange(true);
                resourceManageActivity.onAnnotaionClick(dto.getId());
                break;
        }
    }

    private void getBibleCanDown(final BibleAnnotationDto bibleAnnotationDto) {
        // A download already in flight for this id is not started again.
        if (percentMap.containsKey(bibleAnnotationDto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // Asks the server whether this annotation may be downloaded. The user id is sent, or the
        // device UUID when no user is logged in, together with the language ISO, a pad or phone
        // marker and the version name with "/b". Only a response value of 1 starts the download.
        UserHttpHelper.getInstace(getContext()).getBibleDown(2, bibleAnnotationDto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(getContext()) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse response) {
                        if (response.getData() == 1) {
                            downLoadUrl(bibleAnnotationDto);
                        } else {
                            AnnotationRFragment.this.showTips(AnnotationRFragment.this.getString(R.string.request_wrong));
                        }
                    }
                });
        // The tips dialog is shown as soon as the request is issued, whatever the server answers.
        if (!TextUtils.isEmpty(bibleAnnotationDto.getTips())) {
            //提示
            DialogHelper.showConfirmDialog(getContext(), bibleAnnotationDto.getTips(), getString(R.string.i_know_that));
        }

    }

    /**
     * 下载
     */

    private void downLoadUrl(final BibleAnnotationDto annotationDto) {
        // Free space is checked again because time has passed since the tap in getBibleCanDown.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // The placeholder text goes in before the request so the row shows a pending state at
        // once; onLoading then replaces it with percentages.
        percentMap.put(annotationDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(annotationDto.getDownUrl());
        params.setHeader("Referer", "http://app-host.example");
        // The archive is saved as <id>.7z inside the annotation folder; extraction places its
        // contents in that same folder, where getLoad looks for .db files.
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + annotationDto.getId() + ".7z");//设置文件下载路径
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                try {
                    String file = result.getPath();
                    // On successful extraction the archive is deleted. On failure the stored
                    // catalogue version is set to -1, so the next initAllDate accepts any server
                    // version and rewrites the cached list.
                    Z7ExtractFile.extractFile(getActivity(), file, DownloadUtils.downAnnotation, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            DownloadUtils.deleteFile(result.getPath());
                        }

                        @Override
                        public void onError() {
                            PersonPre.saveBibleAnnotation(-1);
                        }
                    });
                    FirebaseUtils mFirebaseUtils = new FirebaseUtils(resourceManageActivity);
                    mFirebaseUtils.getBundle().putString("dataid", annotationDto.getId());
                    mFirebaseUtils.getBundle().putString("title", annotationDto.getName());
                    mFirebaseUtils.doLogEvent("event_source_comm_down");
                    //下载完成
                    downloadAdapter.addData(annotationDto);
                    // The header and download section visibility is updated one second later,
                    // based on whatever the adapter holds at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadAdapter.getData().isEmpty()) {
                                layout_heard.setVisibility(View.GONE);
                                layout_download.setVisibility(View.GONE);
                            } else {
                                layout_heard.setVisibility(View.VISIBLE);
                                layout_download.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 1000);
                    loadedList.add(annotationDto.getId());
                    PersonPre.saveAnnotationDownList(gson.toJson(loadedList));
                    percentMap.remove(annotationDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    //映射表，移除已下载
                    for (Map.Entry<String, List<BibleAnnotationDto>> entry : languageBibleMap.entrySet()) {
                        List<BibleAnnotationDto> newList = new ArrayList<>();
                        for (BibleAnnotationDto bibleAnnotationDto : entry.getValue()) {
                            if (!bibleAnnotationDto.getId().equals(annotationDto.getId())) {
                                newList.add(bibleAnnotationDto);
                            }
                        }
                        entry.setValue(newList);
                    }
                    upLanguageAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                percentMap.remove(annotationDto.getId());
                languageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //这里是进度
                int p = (int) (current * 100 / total);
                percentMap.put(annotationDto.getId(), p + "%");
                languageAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        //无网络时先加载本地数据
        if (!Tools.isNetworkAvailable(getActivity())) {
            // Offline, the page is built from the cached data first. The network request below is
            // issued in both cases, and when online only its callback fills the page.
            initListData();
            getLoad();
            initUnLoadList();
        }
        initAllDate();
    }

    private void initAllDate() {
        // The stored catalogue version is sent with the request. With no cached list it is forced
        // to -1 and saved, so any version in the response counts as newer and replaces the cache.
        int bibleAnnotationVersion = PersonPre.getBibleAnnotation();
        if (TextUtils.isEmpty(PersonPre.getllBibleAnnotationList())) {
            bibleAnnotationVersion = -1;
            PersonPre.saveBibleAnnotation(-1);
        }
        UserHttpHelper.getInstace(getContext()).findBibleComment(bibleAnnotationVersion, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object o, BibleAnnotationResponse response) {
                if (response.getData() != null) {
                    // Only a newer version replaces the cached list. initListData then re-reads
                    // the list from the cache, so allList ends up as the parsed cached copy either
                    // way.
                    if (response.getData().getVersion() > PersonPre.getBibleAnnotation()) {
                        PersonPre.saveBibleAnnotation(response.getData().getVersion());
                        PersonPre.saveAllBibleAnnotationList(gson.toJson(response.getData().getItem()));
                        allList = response.getData().getItem();
                    }
                    initListData();
                    getLoad();
                }
                // Runs even when the response has no data; initUnLoadList returns early if allList
                // is empty.
                initUnLoadList();
            }

            @Override
            public void onStarted() {
                // The progress indicator is suppressed whenever a cached version exists, so only a
                // load that starts from version -1 shows it.
                if (PersonPre.getBibleAnnotation() != -1) {
                    setShowProgress(false);
                }
                super.onStarted();
            }
        });

    }


    /**
     * Brings loadedList in line with the files on disk. Stored ids without a matching .db file are
     * dropped, .db files not yet listed are appended, and surviving stored ids keep their order.
     * Example: stored [a, b] with files a.db and c.db gives [a, c].
     */
    private void getLoad() {
        loadedList.clear();
        File annotationDir = new File(DownloadUtils.downAnnotation);
        List<String> temp = new ArrayList<>();
        //本地缓存
        try {
            String jsonList = PersonPre.getAnnotationDownList();
            // If the cached JSON cannot be parsed, loadedList stays empty and is rebuilt purely
            // from the files found.
            loadedList.addAll(Arrays.asList(gson.fromJson(jsonList, String[].class)));
            temp.addAll(loadedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //文件解析
        List<String> newGet = new ArrayList<>();
        // With no annotation folder at all, newGet stays empty, so every stored id is dropped and
        // the adapter's selection is cleared.
        if (!annotationDir.exists()) {
            downloadAdapter.clearSelect();
        } else {
            File[] files = annotationDir.listFiles();
            for (File file : files) {
                // Files ending in ".db-journal" do not end with "db" and are skipped; the id is
                // the file name without its extension.
                if (file.getPath().endsWith("db")) {
                    newGet.add(DownloadUtils.getFileNameNoEx(file.getName()));
                }
            }
        }

        //去掉多余的
        for (String id : temp) {
            if (!newGet.contains(id)) {
                loadedList.remove(id);
            }
        }
        //增加新下载的
        for (String file : newGet) {
            if (!loadedList.contains(file)) {
                loadedList.add(file);
            }
        }
        PersonPre.saveAnnotationDownList(gson.toJson(loadedList));
    }


    /**
     * Reloads the catalogue, the downloaded list and the select list from the cache and shows or
     * hides the sections to match. It also replaces allBibleVersion, languageBibleMap and
     * languageKey with empty containers, so initUnLoadList has to run afterwards to fill them.
     */
    private void initListData() {
        String bible = PersonPre.getllBibleAnnotationList();
        if (!TextUtils.isEmpty(bible)) {
            allList = Tools.getJson2ArrayList(bible, new TypeToken<List<BibleAnnotationDto>>() {
            }.getType());
        } else {
            allList = new ArrayList<>();
        }
        if (allList.isEmpty()) {
            layout_unload.setVisibility(View.GONE);
            layout_list.setVisibility(View.GONE);
        } else {
            layout_unload.setVisibility(View.VISIBLE);
            layout_list.setVisibility(View.VISIBLE);
        }
        downloadList = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        // A missing or unparsable cached list becomes an empty list, so later loops over
        // downloadList and selectList never see null.
        if (downloadList == null) {
            downloadList = new ArrayList<>();
        }
        if (downloadList.isEmpty()) {
            layout_heard.setVisibility(View.GONE);
        } else {
            layout_heard.setVisibility(View.VISIBLE);
        }
        selectList = Tools.getJson2ArrayList(PersonPre.getAnnotationSelectList(), new TypeToken<List<String>>() {
        }.getType());
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        allBibleVersion = new HashMap<>();
        languageBibleMap = new HashMap<>();
        languageKey = new ArrayList<>();
    }


    /**
     * Groups the catalogue into language buckets, skipping items whose shows is not 0, items
     * outside the app's version range and items already in downloadList. It then refreshes the
     * tabs and loads the sorted downloaded list into its adapter. With an empty catalogue it
     * returns before touching any adapter, so they keep their earlier contents.
     */
    private void initUnLoadList() {
        languageEntityList = new ArrayList<>();
        List<String> inKey = LanguageUtil.getLanguageGroupIso(appLanguageType);
        if (allList == null || allList.isEmpty()) {
            return;
        }
        for (BibleAnnotationDto item : allList) {
            // Versions are recorded for every item, including the hidden and out-of-range ones, so
            // the downloaded list can compare versions for any annotation.
            allBibleVersion.put(item.getId(), item.getVersion());
            if (item.getShows() != 0 || !isInVersion(item.getOsgt(), item.getOslt())) {
                continue;
            }
            String iso = item.getIso();
            List<BibleAnnotationDto> newList;
            // Languages outside LanguageUtil's group list for the app language all share the
            // "other" bucket.
            if (inKey.contains(iso)) {
                newList = languageBibleMap.get(iso);
            } else {
                newList = languageBibleMap.get("other");
            }
            if (newList == null) {
                newList = new ArrayList<>();
            }
            boolean contain = false;
            for (BibleAnnotationDto dto : downloadList) {
                if (dto.getId().equals(item.getId())) {
                    contain = true;
                }
            }
            if (!contain) {
                newList.add(item);
                if (inKey.contains(iso)) {
                    languageBibleMap.put(iso, newList);
                } else {
                    languageBibleMap.put("other", newList);
                }
            }
        }
        initSelectLanguage();
        downloadAdapter.setAllBibleVersion(allBibleVersion);
        downloadAdapter.setSelectId(selectList);
        Collections.sort(downloadList, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        downloadAdapter.setData(downloadList);
        // The download section is only shown here, never hidden; hiding happens in deleteBible and
        // in the delayed check in downLoadUrl.
        if (downloadAdapter.getData().isEmpty()) {
            return;
        }
        layout_download.setVisibility(View.VISIBLE);
    }

    private void initSelectLanguage() {
        try {
            // The user's saved language list, or an empty list when nothing is saved, is ordered
            // by sortLanguageGroup for the app language. Only languages that have a bucket become
            // tabs, and the first becomes the selection. With no tabs, selectLanguage keeps its
            // previous value.
            String listStr = PersonPre.getLanguageUserAnnotation();
            List<String> data = new ArrayList<>();
            data = LanguageUtil.sortLanguageGroup(!TextUtils.isEmpty(listStr) ? Tools.getJson2ArrayList(listStr, new TypeToken<List<String>>() {
            }.getType()) : data, appLanguageType);
            languageKey = new ArrayList<>();
            for (String lang : data) {
                if (languageBibleMap.containsKey(lang)) {
                    languageKey.add(lang);
                }
            }
            if (!languageKey.isEmpty()) {
                selectLanguage = languageKey.get(0);
            }
        } catch (Exception e) {
            selectLanguage = "";
            languageKey = new ArrayList<>();
        }
        upLanguageAdapter();
        languageKeyAdapter.cleanData();
        languageKeyAdapter.addData(languageKey);
    }


    private void upLanguageAdapter() {
        // The list is cleared first, so a language without a bucket or with an empty bucket shows
        // no rows.
        languageAdapter.cleanData();
        List<BibleAnnotationDto> listLanguage = languageBibleMap.get(selectLanguage);
        if (listLanguage == null || listLanguage.isEmpty()) {
            return;
        }
        // Sorts the list stored in languageBibleMap in place by ascending getSorts, so the bucket
        // itself stays in display order.
        Collections.sort(listLanguage, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        languageAdapter.addData(listLanguage);

    }

    /**
     * eventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // requireNonNull throws NullPointerException when the event carries no message.
        Objects.requireNonNull(messageEvent.getMessage());
    }


    private void deleteDownload(final BibleAnnotationDto item) {
        // An annotation in the adapter's selection must be deselected before it can be deleted;
        // the user sees a tip instead.
        if (downloadAdapter.getSelectIds().contains(item.getId())) {
            showTips(R.string.please_delete_after_select);
        } else {
            deleteBible(item);
        }
    }


    public void deleteBible(BibleAnnotationDto item) {
        resourceManageActivity.setChange(true);
        // Removes both the database file and its .db-journal companion, so no leftover file makes
        // getLoad treat the id as still downloaded.
        File bibleFile = new File(DownloadUtils.downAnnotation + "/" + item.getId() + ".db");
        File expendBibleFile = new File(DownloadUtils.downAnnotation + "/" + item.getId() + ".db-journal");
        if (bibleFile.exists()) {
            bibleFile.delete();
        }
        if (expendBibleFile.exists()) {
            expendBibleFile.delete();
        }
        //修改标记
        loadedList.remove(item.getId());
        PersonPre.saveAnnotationDownList(gson.toJson(loadedList));
        int to = -1;
        // Finds the last adapter row with this id; when there is none, the adapter and the section
        // visibility are left alone.
        for (int i = 0; i < downloadAdapter.getData().size(); i++) {
            if (downloadAdapter.getData().get(i).getId().equals(item.getId())) {
                to = i;
            }
        }
        if (to != -1) {
            downloadAdapter.removeData(to);
            if (downloadAdapter.getData().isEmpty()) {
                layout_download.setVisibility(View.GONE);
            } else {
                layout_download.setVisibility(View.VISIBLE);
            }
        }
        // Rebuilds both lists from the cache, which regroups the catalogue against the reloaded
        // downloadList.
        initListData();
        initUnLoadList();
        //已无下载时清除阅读记录
        if (loadedList.isEmpty()) {
            PersonPre.saveAnntaationReadId("");
        }

        //删除成功
        showTips(getString(R.string.delete_success));
    }


    public boolean isInVersion(int min, int max) {
        // 0 and 0 means the item has no version limits. Otherwise both bounds are exclusive: with
        // min 100 and max 200, versionCode 150 passes while 100 and 200 fail.
        if (min == 0 && max == 0) {
            return true;
        }
        return getPackageInfo().versionCode < max && getPackageInfo().versionCode > min;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen this fragment opens uses request code 2017, and any of them returning
        // RESULT_OK reloads all data.
        if (requestCode == 2017) {
            if (resultCode == Activity.RESULT_OK) {
                resourceManageActivity.setChange(true);
                initData();
                // The map is cleared, or created if it was never built, so initUnLoadList regroups
                // from scratch instead of adding to stale buckets.
                if (languageBibleMap != null) {
                    languageBibleMap.clear();
                } else {
                    languageBibleMap = new HashMap<>();
                }
                initUnLoadList();
                // If an AnnotationActivity is still in the app's activity stack, the host closes
                // so the user lands back there.
                if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                    resourceManageActivity.finish();
                }
            }
        }
    }

    /**
     * 按兑换码或名称查找注释
     */
    public void getInAn(String code) {
        // With no catalogue loaded the search does nothing, not even a tip.
        if (allList == null || allList.isEmpty()) {
            return;
        }
        resourceManageActivity.setChange(true);
        DialogHelper.dismiss();
        List<BibleAnnotationDto> keyList = new ArrayList<>();
        BibleAnnotationDto resultBible = null;
        for (BibleAnnotationDto bibleDto : allList) {
            // An exact, non-empty exchange-code match wins over name matches; if several items
            // share the code, the last one is used.
            if (bibleDto.getExcode().equals(code) && !TextUtils.isEmpty(code)) {
                resultBible = bibleDto;
            }
            // Name matching is a plain substring test, so an empty code matches every item and
            // opens the multi-result screen whenever the catalogue has more than one entry.
            if (bibleDto.getName().contains(code)) {
                keyList.add(bibleDto);
            }
        }
        if (resultBible != null) {
            MyApp.getDataM().putData("BibleAnnotationDto", resultBible);
            startActivityResult(2017, AnnotationDetailActivity.class);
        } else {
            if (keyList.isEmpty()) {
                showTips(getString(R.string.exchange_code_wrong));
            } else {
                // One match opens its detail screen directly; several go to the result list screen
                // under the "gjzList" key.
                if (keyList.size() == 1) {
                    //只有一个直接跳转
                    MyApp.getDataM().putData("BibleAnnotationDto", keyList.get(0));
                    startActivityResult(2017, AnnotationDetailActivity.class);
                } else {
                    //多个跳转
                    MyApp.getDataM().putData("gjzList", keyList);
                    startActivityResult(2017, AnnotationSQActivity.class);
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            // Setting the stored version to -1 makes the response replace the cached catalogue
            // whatever version it reports.
            PersonPre.saveBibleAnnotation(-1);
            initAllDate();
            // The spinner stops after two seconds whether or not the request has finished, and the
            // guard is released at the same moment.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }, 2000);
        }
    }

}
