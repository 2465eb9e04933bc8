/*
 * Lets the user pick the Bible translations shown side by side in contrast reading: a draggable
 * list of downloaded translations at the top, and below it translations not yet downloaded,
 * grouped into language tabs. initData merges the locally cached catalogue, the downloaded list
 * and cached voice data, then fills both adapters. A background catalogue request can rerun
 * initData, and so can deleting a translation or returning from the catalogue screens. Downloads
 * go through a permission request, then a 7z file fetch and extraction; percentMap holds each
 * item's progress text so the rows can show it. Voice, speed and colour choices are stored per
 * translation in ContrastDownloadAdapter, and result code 2009 is set whenever something the
 * caller may need to reload has changed.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.mine.resource.TranslateLanguageActivity;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContrastTranslateChooseActivity extends BaseBibleActivity {
    /**
     * Full translation catalogue; initData replaces it on every rebuild, and its entries are what
     * the detail screens receive.
     */
    private List<BibleV2ItemDto> allList;
    /**
     * Downloaded translations, kept in the same order as contrastDownloadAdapter's data; every
     * add, remove or reorder copies the adapter list back into it.
     */
    private List<BibleV2ItemDto> loadedList;
    private List<BibleV2ItemDto> transList;

    private List<VerseVoiceDto> allVoiceData;

    RecyclerView recycleDownload;

    private ContrastDownloadAdapter contrastDownloadAdapter;
    RecyclerView recycler_top;
    /**
     * Translation id to the progress text shown on its row (queued label, "NN%", and so on); a key
     * being present is what marks a download as already started.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * Translation id to catalogue version (getVers) for every catalogue entry, including hidden
     * and already downloaded ones.
     */
    private Map<String, Long> allBibleVersion;
    /**
     * Ids from the translation list that BibleTranslateDataTools keeps; filled in initData.
     */
    private Set<String> transIds;
    NestedScrollView layout_body_scroll;
    LinearLayout layout_heard;
    LinearLayout layout_unload;
    LinearLayout layout_top;
    /**
     * layout_list holds the language tabs inside the scrolling body, and layout_top holds a pinned
     * copy of the same tabs; the scroll listener shows only one of the two at a time.
     */
    LinearLayout layout_list;
    RecyclerView recycler_list;
    RecyclerView recycle_language;
    ImageView deleteMode;
    TextView cancelDeleteMode;
    TextView tv_more_resource;
    List<LanguageEntity> languageEntityList;
    Activity activity;
    List<String> languageKey;
    CommonRecyclerAdapter languageKeyAdapter;
    CommonRecyclerAdapter languageAdapter;
    private ReadSpeedPopWindows popupWindows;
    /**
     * Language group key ("HEGR", an ISO code, or "other") to the not-yet-downloaded, visible
     * translations in that group.
     */
    private Map<String, List<BibleV2ItemDto>> languageBibleMap;
    /**
     * Key of the language tab currently shown; always one of languageKey once initSelecetLanguage
     * has run.
     */
    String selectLanguage;
    LinearLayout allBack;
    /**
     * Set when the speed button of a row is tapped; the speed popup's listener then writes the new
     * speed for this translation.
     */
    private String cacheBibleId;
    /**
     * Stored voice string of that row in the form "voiceId%speed", for example "3%75".
     */
    private String cacheVoiceId;
    private VoiceChangePopupWindows changeVoicePop;
    /**
     * Translation whose voice is being chosen in changeVoicePop; nowSpeed holds its current speed
     * so a new voice keeps it.
     */
    private String cacheInId;
    private int nowSpeed = -1;
    /**
     * Height of the bottom voice popup in pixels, recomputed whenever the orientation changes.
     */
    private int totalHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open voice popup is dismissed because it was sized with the old totalHeight; the next
        // showVoice call uses the new value.
        super.onConfigurationChanged(newConfig);
        if (changeVoicePop != null) {
            changeVoicePop.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division happens before the multiply: a 1080 px short side gives 1080 / 5 =
            // 216, then 216 * 3 = 648 px.
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            // For example, a 2400 px long side gives 2400 / 4 * 3 = 1800 px.
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrast_translate_choose_n);
        activity = this;
        /*
         * 底部弹出框高度: 横屏取屏幕短边的5分之3, 竖屏取屏幕长边的4分之3.
         */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            totalHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            totalHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // Views must exist before the adapters are attached, and the adapters must exist before
        // initData, which reads and fills contrastDownloadAdapter.
        initView();
        initAdapter();
        initData();
        initPop();
    }

    private void initPop() {
        // A single speed popup is reused for every row; which translation it changes comes from
        // cacheBibleId and cacheVoiceId, set just before it is shown.
        popupWindows = new ReadSpeedPopWindows(this);
        popupWindows.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                // With no stored voice there is no voice id to keep, so the speed change is
                // dropped.
                if (TextUtils.isEmpty(cacheVoiceId)) {
                    return;
                }

                // The voice id before "%" is kept and only the speed is replaced: "3%75" with
                // speed 90 becomes "3%90".
                contrastDownloadAdapter.updateVoice(cacheBibleId, cacheVoiceId.split("%")[0] + "%" + speed);
                setResult(2009);
            }
        });

    }

    private void initAdapter() {
        contrastDownloadAdapter = new ContrastDownloadAdapter(this);
        contrastDownloadAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                if (viewId == R.id.down_container) {
                    BibleV2ItemDto oldData = null;
                    // Finds the catalogue entry with the same id; the last match wins. The detail
                    // screen gets both the catalogue entry and the row's own entry, plus the row's
                    // stored voice and colour.
                    for (BibleV2ItemDto itemDto : allList) {
                        if (itemDto.getId().equals(contrastDownloadAdapter.getItem(position).getId())) {
                            oldData = itemDto;
                        }
                    }

                    if (oldData != null) {
                        ContrastBookDetailActivity.start(mContext, oldData, contrastDownloadAdapter.getItem(position), contrastDownloadAdapter.getContrastVoice().get(oldData.getId()), contrastDownloadAdapter.getContrastColor().get(oldData.getId()));
                    }
                } else if (viewId == R.id.contrast_color) {

                    // With no colour stored for this translation yet, the colour screen opens with
                    // an empty colour; otherwise it opens with the stored one.
                    if (!contrastDownloadAdapter.getContrastColor().containsKey(contrastDownloadAdapter.getItem(position).getId())) {
                        ContrastColorSetActivity.start(mContext, "", contrastDownloadAdapter.getItem(position).getId());
                    } else {
                        ContrastColorSetActivity.start(mContext, contrastDownloadAdapter.getContrastColor().get(contrastDownloadAdapter.getItem(position).getId()), contrastDownloadAdapter.getItem(position).getId());
                    }
                } else if (viewId == R.id.contrast_voice) {

                    // A copy is taken so the padding and extra entries below never touch the
                    // cached voice data.
                    List<VerseVoiceDto> data = new ArrayList<>(getBibleVoice(contrastDownloadAdapter.getItem(position).getId()));

                    if (JudgeUtils.isInLanguage(contrastDownloadAdapter.getItem(position).getLang())) {
                        // An odd count is padded with one blank entry so the two alto entries
                        // start on a fresh pair. For example 3 voices become 4, then 6 once both
                        // alto entries are added; changeClick ignores the blank one because its
                        // name is empty.
                        if (data.size() % 2 == 1) {
                            data.add(new VerseVoiceDto());
                        }
                        for (int i = 0; i < 2; i++) {
                            VerseVoiceDto item = new VerseVoiceDto();
                            // The two alto entries differ only in hasSummary, 0 and 1.
                            item.setHasSummary(i);
                            item.setAname(getString(R.string.alto_play));
                            data.add(item);
                        }
                    }

                    if (data.isEmpty()) {
                        showTipsText(getString(R.string.this_bible_has_no_audio));
                    } else {
                        showVoiceDialog();
                        changeVoicePop.setData(data);

                        String s = contrastDownloadAdapter.getContrastVoice().get(contrastDownloadAdapter.getItem(position).getId());
                        // An empty voice id before "%" selects size() - 2, which is the first of
                        // the two alto entries added above.
                        if (TextUtils.isEmpty(s.split("%")[0])) {
                            changeVoicePop.setDataSelect(changeVoicePop.getAllData().size() - 2);
                        } else {
                            changeVoicePop.setIdSelect(s.split("%")[0]);
                        }
                        // The speed after "%" is kept so that choosing a new voice in changeClick
                        // stores it unchanged.
                        nowSpeed = Integer.parseInt(s.split("%")[1]);
                        cacheInId = contrastDownloadAdapter.getItem(position).getId();
                        changeVoicePop.showVoice(allBack, Gravity.BOTTOM, 0, 0, totalHeight);
                    }

                } else if (viewId == R.id.down_select) {
                    setResult(2009);
                } else if (viewId == R.id.contrast_voice_speed) {
                    cacheBibleId = contrastDownloadAdapter.getItem(position).getId();
                    cacheVoiceId = contrastDownloadAdapter.getContrastVoice().get(contrastDownloadAdapter.getItem(position).getId());
                    if (!TextUtils.isEmpty(cacheVoiceId)) {
                        // The stored speed is only shown in the popup when the string has both
                        // parts; otherwise the popup keeps whatever speed it had before.
                        if (cacheVoiceId.split("%").length == 2) {
                            popupWindows.setSpeed(Integer.parseInt(cacheVoiceId.split("%")[1]));
                        }
                    }
                    popupWindows.setTitle(String.format("%s(%s)", getString(R.string.choose_voice_speed), contrastDownloadAdapter.getItem(position).getTitle()));
                    popupWindows.showAtLocation(recycle_language, Gravity.BOTTOM, 0, 0);

                }
            }
        });
        contrastDownloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleV2ItemDto>() {
            @Override
            public void onItemReorder(BibleV2ItemDto itemData, int oldPosition, int newPosition) {
                // Reordering drags the adapter data directly, so the new order is saved at once as
                // the downloaded list and the caller is told to reload.
                setResult(2009);
                PersonPre.saveAlreadyDown(gson.toJson(contrastDownloadAdapter.getData()));
                contrastDownloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleV2ItemDto itemData, int position) {

            }
        });
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        recycleDownload.setLayoutManager(layoutManager);
        recycleDownload.setAdapter(contrastDownloadAdapter);
        // Rows can be reordered by dragging; swipe-to-dismiss is off, so items are only removed
        // through delete mode.
        new GestureManager.Builder(recycleDownload)
                .setSwipeEnabled(false)
                .setManualDragEnabled(true)
                .setManualDragEnabled(true)
                .build();

        // The same tab adapter is attached to both recycler_list and recycler_top, so the in-body
        // tabs and the pinned tabs always show the same state.
        languageKeyAdapter = new CommonRecyclerAdapter<String>(mContext, R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                // At most three language tabs are shown, however many keys languageKey holds;
                // further languages are reached through the "more" buttons.
                if (mDatas.size() > 3) {
                    return 3;
                } else {
                    return mDatas.size();
                }
            }

            @Override
            public void convert(ViewHolder holder, String language, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_language);
                // Typeface and colour are reset first because rows are recycled; only the selected
                // language gets the bold, highlighted style afterwards.
                textView.setTypeface(Typeface.DEFAULT);
                textView.setText(LanguageUtil.getLanguageGroupTitle(language, appLanguageType, false));

                holder.setTextColor(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The left spacer is hidden on the first tab, and the divider on the third, which
                // is the last one the item count allows.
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

                if (language.equals(selectLanguage)) {
                    textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Switching tabs reloads the translation list for the new language, then
                        // redraws the tabs so the highlight moves.
                        selectLanguage = language;
                        upLanguageAdapter();
                        notifyDataSetChanged();
                    }
                });
            }


        };
        recycler_list.setAdapter(languageKeyAdapter);


        recycler_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_top.setAdapter(languageKeyAdapter);
        recycler_top.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        languageAdapter = new CommonRecyclerAdapter<BibleV2ItemDto>(this, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleV2ItemDto itemDto, int position) {
                TextView un_down_name = (TextView) holder.getView(R.id.un_down_name);
                TextView un_down_label_name = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView download_icon = (ImageView) holder.getView(R.id.download_icon);
                TextView bible_language = (TextView) holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView downloading_text = (TextView) holder.getView(R.id.downloading_text);
                TextView label_name = (TextView) holder.getView(R.id.load_hot);
                ImageView hot_star = (ImageView) holder.getView(R.id.hot_star);
                ImageView has_voice = (ImageView) holder.getView(R.id.has_voice);

                // In light mode the download icon is chosen by name from the current style colour,
                // using UIUtils.getResId.
                download_icon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));

                un_down_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);

                un_down_name.setText(itemDto.getTitle());
                un_down_label_name.setText(String.format("(%s)", itemDto.getAbbr()));
                bible_language.setText(String.format("(%s)", itemDto.getSize()));

                // Rows with an entry in percentMap show its progress text and a selected icon; the
                // others hide the text.
                if (percentMap.containsKey(itemDto.getId())) {
                    downloading_text.setVisibility(View.VISIBLE);
                    downloading_text.setText(percentMap.get(itemDto.getId()));
                    download_icon.setSelected(true);
                } else {
                    downloading_text.setVisibility(View.GONE);
                    download_icon.setSelected(false);
                }
                download_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the permission check and download; repeat taps are ignored inside
                        // getBibleCanDown while percentMap holds the id.
                        getBibleCanDown(itemDto);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The item is handed over through MyApp's data store, not the Intent;
                        // request code 2017 makes onActivityResult rebuild the lists on RESULT_OK.
                        MyApp.getDataM().putData("BibleItemDto", itemDto);
                        startActivityResult(TranslateDetailActivity.class, 2017);
                    }
                });

                downloading_text.setTextColor(UIUtils.getStyleColor(mContext));


                // The bottom divider is hidden on the last row only.
                if (position == (mDatas.size() - 1)) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }

                if (itemDto.getAudios() == 1) {
                    has_voice.setVisibility(View.VISIBLE);
                } else {
                    has_voice.setVisibility(View.GONE);
                }

                // Ratings 1 to 10 map to drawables named rating_start_N; any other value, 0 or
                // negative included, shows the one-star image.
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + itemDto.getHots()));
                } else {
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }


            }


        };
        CustomLinearLayoutManager layoutManager2 = new CustomLinearLayoutManager(this);
        // Scrolling is turned off because the list sits inside layout_body_scroll, which does all
        // the scrolling.
        layoutManager2.setScrollEnabled(false);
        recycle_language.setAdapter(languageAdapter);
        recycle_language.setLayoutManager(layoutManager2);

    }

    /**
     * Asks the server whether the translation may be downloaded, then hands off to downLoadUrl;
     * percentMap marks the item busy from the first tap until the request is refused or the file
     * is extracted.
     */
    private void getBibleCanDown(BibleV2ItemDto bibleV2ItemDto) {
        //已经点击下载
        if (percentMap.containsKey(bibleV2ItemDto.getId())) {
            return;
        }

        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }

        // The queued label goes in before the network call, so a second tap during the request
        // already returns early above.
        percentMap.put(bibleV2ItemDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        // The user id falls back to the device UUID when nobody is logged in; the last two
        // arguments depend on whether the device is a tablet and on the app's version name.
        UserHttpHelper.getInstace(this).getBibleDown(1, bibleV2ItemDto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // Only a data value of 1 starts the download; any other value shows an error and
                // clears the busy mark so the item can be tapped again.
                if (response.getData() == 1) {
                    downLoadUrl(bibleV2ItemDto);
                } else {
                    showTipsId(R.string.request_wrong);
                    percentMap.remove(bibleV2ItemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                }
            }


        });
    }

    private void initView() {
        recycleDownload = findViewById(R.id.recycle_download);
        recycler_list = findViewById(R.id.recycler_list);
        recycler_top = findViewById(R.id.recycler_top);
        recycle_language = findViewById(R.id.recycle_language);
        layout_body_scroll = findViewById(R.id.layout_body_scroll);
        layout_heard = findViewById(R.id.layout_heard);
        layout_unload = findViewById(R.id.layout_unload);
        layout_top = findViewById(R.id.layout_top);
        layout_list = findViewById(R.id.layout_list);
        deleteMode = findViewById(R.id.img_delete_mode);
        cancelDeleteMode = findViewById(R.id.tv_cancel_delete_mode);
        tv_more_resource = findViewById(R.id.tv_more_resource);
        allBack = findViewById(R.id.all_back);
        // Delete mode is a flag inside ContrastDownloadAdapter; the two buttons swap visibility so
        // only the one that changes the current mode is shown.
        deleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastDownloadAdapter.setDeleteMode(true);
                deleteMode.setVisibility(View.GONE);
                cancelDeleteMode.setVisibility(View.VISIBLE);
            }
        });
        cancelDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contrastDownloadAdapter.setDeleteMode(false);
                deleteMode.setVisibility(View.VISIBLE);
                cancelDeleteMode.setVisibility(View.GONE);
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so older devices keep the
        // initial visibility of the two tab bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_body_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // While the scroll offset is within the combined height of the downloaded
                    // list, the header and the not-downloaded section, the in-body tabs are shown;
                    // past that point the pinned tabs in layout_top take over.
                    if (scrollY <= recycleDownload.getMeasuredHeight() + layout_heard.getMeasuredHeight() + layout_unload.getMeasuredHeight()) {
                        layout_top.setVisibility(View.INVISIBLE);
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        layout_list.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }


        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContrastTranslateChooseActivity.this.onBackPressed();
            }
        });
        TextView resourceMore = findViewById(R.id.tv_more_resource);
        resourceMore.setText(R.string.more_translations);
        resourceMore.setVisibility(View.VISIBLE);
        resourceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The catalogue, versions and progress map are passed by reference through MyApp's
                // data store; the three "more" buttons do the same thing and use request code
                // 2017.
                MyApp.getDataM().putData("AllList", allList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(TranslateLanguageActivity.class, 2017);
            }
        });

        findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyApp.getDataM().putData("AllList", allList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(TranslateLanguageActivity.class, 2017);
            }
        });
        findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.getDataM().putData("AllList", allList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(TranslateLanguageActivity.class, 2017);
            }
        });

    }


    /**
     * Rebuilds every list from local data each time it is called: at start, after a newer
     * catalogue arrives, after a deletion and after a 2017 result.
     */
    private void initData() {
        allList = new ArrayList<>();
        loadedList = new ArrayList<>();
        allVoiceData = new ArrayList<>();
        allBibleVersion = new HashMap<>();
        transIds = new HashSet<>();

        //获取朗读数据
        String voiceData = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json"));


        //获取圣经数据
        BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
        allList = dataTools.getAllData();
        loadedList = dataTools.getDownList();
        transList = dataTools.getTransList();


        if (!TextUtils.isEmpty(voiceData)) {
            allVoiceData = Tools.getJson2ArrayList(voiceData, new TypeToken<List<VerseVoiceDto>>() {
            }.getType());
        }
        // Starts the asynchronous catalogue check; it can only call initData again later, after
        // the local pass below has finished.
        getAllData();

        // With zero or one catalogue entries the stored catalogue version is reset to -1 and
        // nothing is grouped or shown.
        if (allList.isEmpty() || allList.size() == 1) {
            PersonPre.saveAllBibleVersion(-1);
            return;
        }

        for (int i = 0; i < transList.size(); i++) {
            transIds.add(transList.get(i).getId());
        }

        languageEntityList = new ArrayList<>();
        languageBibleMap = new HashMap<>();
        // Offline, the not-downloaded section and its tabs are hidden.
        if (!Tools.isNetworkAvailable(this)) {
            layout_unload.setVisibility(View.GONE);
            layout_list.setVisibility(View.GONE);
        }
        List<String> key = LanguageUtil.getLanguageGroupIso(appLanguageType);
        List<BibleV2ItemDto> arrayList;

        if (!allList.isEmpty() && Tools.isNetworkAvailable(this)) {
            layout_list.setVisibility(View.VISIBLE);
        }

        // allBibleVersion is filled for every entry before the filters below, so hidden and
        // downloaded translations are recorded too.
        for (BibleV2ItemDto itemDto : allList) {
            allBibleVersion.put(itemDto.getId(), itemDto.getVers());

            // Only entries with shows == 0 are listed.
            if (itemDto.getShows() != 0) {
                continue;
            }

            String iso = itemDto.getIso();
            // Hebrew and Greek share the "HEGR" group; ISO codes in the app's language group list
            // get their own group, and everything else goes to "other".
            if (("HE".equals(iso)) || ("GR".equals(iso))) {
                arrayList = languageBibleMap.get("HEGR");

            } else if (key.contains(iso)) {

                arrayList = languageBibleMap.get(iso);

            } else {
                arrayList = languageBibleMap.get("other");

            }
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            boolean canAdd = true;
            // Translations already downloaded are left out of the groups, so each translation
            // appears either in the top list or in a language tab, not both.
            for (BibleV2ItemDto itemDto1 : loadedList) {
                if (itemDto1.getId().equals(itemDto.getId())) {
                    canAdd = false;
                }
            }
            if (!canAdd) {
                continue;
            }

            arrayList.add(itemDto);
            if (("HE".equals(iso)) || ("GR".equals(iso))) {
                languageBibleMap.put("HEGR", arrayList);

            } else if (key.contains(iso)) {
                languageBibleMap.put(iso, arrayList);

            } else {
                languageBibleMap.put("other", arrayList);

            }

        }

        List<String> languageList = new ArrayList<>();

        for (int i = 0; i < loadedList.size(); i++) {
            languageList.add(loadedList.get(i).getId());
            //尚未设置朗读的圣经, 默认使用第一个朗读, 语速75
            if (!contrastDownloadAdapter.getContrastVoice().containsKey(loadedList.get(i).getId())) {
                if (getTopVerseVoice(loadedList.get(i)) != null) {
                    setResult(2009);
                    contrastDownloadAdapter.updateVoice(loadedList.get(i).getId(), getTopVerseVoice(loadedList.get(i)) + "%75");
                }
            }

        }

        // The adapter gets both lists: the rows to show, and the catalogue.
        contrastDownloadAdapter.setResourceData(loadedList, allList);

        initSelecetLanguage();

    }

    private void getAllData() {
        // Sends the locally stored catalogue version; a reply with a higher version replaces the
        // stored catalogue and rebuilds the screen.
        new HttpConnect(this, false).doCall(new UserRequestHelper().getfindV2Bible(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String resp, BibleBookV2Dto bookDto) {
                // The new version is saved before initData runs, so the request made by that
                // second pass receives the same version back and does not trigger a third rebuild.
                if (bookDto.getVersion() > PersonPre.getAllBibleV2Version()) {
                    List<BibleV2ItemDto> itemDtos = bookDto.getItem();
                    PersonPre.saveAllBibleV2List(gson.toJson(itemDtos));
                    PersonPre.saveAllBibleV2Version(bookDto.getVersion());
                    allList.clear();
                    allList.addAll(itemDtos);
                    //检查新增圣经
                    initData();
                }
            }
        });
    }

    private void initSelecetLanguage() {

        // Languages the user saved for translations, as a JSON string list; a parse failure leaves
        // the list empty and sortLanguageGroup alone decides the order.
        String lanSet = PersonPre.getLanguageUserTranslate();
        List<String> tranKeyList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(lanSet)) {
                tranKeyList = Tools.getJson2ArrayList(lanSet, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        languageKey = LanguageUtil.sortLanguageGroup(tranKeyList, appLanguageType);
        // The first sorted key becomes the open tab, so sortLanguageGroup must return at least one
        // key.
        selectLanguage = languageKey.get(0);

        upLanguageAdapter();

        languageKeyAdapter.cleanData();
        languageKeyAdapter.addData(languageKey);


    }

    /**
     * Default voice id for a translation: the aid of its first voice after sorting, "1" for the
     * alto voice when it has no recorded voice but its language qualifies, and null otherwise;
     * every caller checks for null before saving a default.
     */
    private String getTopVerseVoice(BibleV2ItemDto bibleV2ItemDto) {
        List<VerseVoiceDto> verseVoiceDtos = getBibleVoice(bibleV2ItemDto.getId());
        if (verseVoiceDtos.isEmpty()) {
            if (JudgeUtils.isInLanguage(bibleV2ItemDto.getLang())) {
                return "1";//Alto
            } else {
                return null;
            }
        } else {
            return verseVoiceDtos.get(0).getAid();
        }

    }


    private List<VerseVoiceDto> getBibleVoice(String id) {
        List<VerseVoiceDto> data = new ArrayList<>();
        for (VerseVoiceDto verseVoiceDto : allVoiceData) {
            // Voices are matched on tid; "bible_cuvs_simple" also takes the voices recorded under
            // "bible_cuv_simple".
            if (verseVoiceDto.getTid().equals(id)) {
                data.add(verseVoiceDto);
            } else if ("bible_cuvs_simple".equals(id) && verseVoiceDto.getTid().equals("bible_cuv_simple")) {
                data.add(verseVoiceDto);
            }

        }
        // Sorted by VerseVoiceDto's own ordering, so index 0 is what getTopVerseVoice treats as
        // the first voice.
        Collections.sort(data);
        return data;
    }

    private void upLanguageAdapter() {
        languageAdapter.cleanData();
        // A missing or empty group leaves the list empty after cleanData.
        List<BibleV2ItemDto> arrayList = languageBibleMap.get(selectLanguage);
        if (arrayList != null && !arrayList.isEmpty()) {
            // Sorts the group list in place in languageBibleMap, ascending by sorts.
            Collections.sort(arrayList, new Comparator<BibleV2ItemDto>() {
                @Override
                public int compare(BibleV2ItemDto o1, BibleV2ItemDto o2) {
                    return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
                }
            });
            languageAdapter.addData(arrayList);
        }


    }

    /**
     * Downloads the translation's 7z file, posts progress on EventBus under "down_percent" plus
     * the id so other screens can follow it, and on success extracts the file and moves the
     * translation from its language tab to the downloaded list.
     */
    private void downLoadUrl(final BibleV2ItemDto itemDto) {
        percentMap.put(itemDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        //下载ttf如果有
        if (!TextUtils.isEmpty(itemDto.getTtf())) {
            // The translation's font, when it has one, is downloaded separately through
            // BibleTTfTools, apart from the 7z download below.
            BibleTTfTools.doDownTtf(itemDto);
        }

        final RequestParams params = new RequestParams(itemDto.getDownUrl());

        params.setHeader("Referer", "http://app-host.example");
        // 保存文件的路径
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");

        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File file) {
                // 请求成功
                try {
                    // Extraction goes into DownloadUtils.downBook, the same directory deleteBible
                    // later clears the id's .db files from.
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook);
                    EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "done"));
                    changeDownload(itemDto);
                    percentMap.remove(itemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    // A freshly downloaded translation gets the same default voice at speed 75 as
                    // in initData.
                    if (getTopVerseVoice(itemDto) != null) {
                        contrastDownloadAdapter.updateVoice(itemDto.getId(), getTopVerseVoice(itemDto) + "%75");
                    }

                    // Every tab is rebuilt without the downloaded id, and the current tab is redrawn.
                    for (Map.Entry<String, List<BibleV2ItemDto>> entry : languageBibleMap.entrySet()) {
                        List<BibleV2ItemDto> newItem = new ArrayList<>();
                        for (BibleV2ItemDto item : entry.getValue()) {
                            if (!item.getId().equals(itemDto.getId())) {
                                newItem.add(item);
                            }
                        }
                        entry.setValue(newItem);
                    }
                    upLanguageAdapter();

                    // The id is also appended to the persisted translation list read through
                    // BibleTranslateDataTools. Any exception in this block is printed and clears
                    // the busy mark.
                    BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
                    List<BibleV2ItemDto> transList = dataTools.getTransList();
                    transList.add(itemDto);
                    PersonPre.saveTransList(gson.toJson(transList));
                } catch (Exception e) {
                    e.printStackTrace();
                    percentMap.remove(itemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    showTipsId(R.string.request_wrong);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 网络请求错误
                percentMap.remove(itemDto.getId());
                languageAdapter.notifyDataSetChanged();
                showTipsId(R.string.request_wrong);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // 主动调用取消请求的回调方法
            }

            @Override
            public void onFinished() {
                // 完成后的回调, 无论成功还是失败
            }


            @Override
            public void onWaiting() {
                // 等待
                Log.e("com.biblevip.tag", "onWaiting: 1");

            }

            @Override
            public void onStarted() {
                // 开始请求
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The multiply is done in long before the cast: 512000 of 2048000 bytes gives
                // 51200000 / 2048000 = 25, shown as "25%".
                int percent = (int) (current * 100 / total);

                // 下载中
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), percent + "%"));
                percentMap.put(itemDto.getId(), percent + "%");
                languageAdapter.notifyDataSetChanged();

            }

        });

    }

    /**
     * Adds a newly downloaded translation to the top list unless it is already there, then mirrors
     * the adapter order into loadedList and saves it.
     */
    private void changeDownload(BibleV2ItemDto bibleV2ItemDto) {
        boolean canAdd = true;
        List<BibleV2ItemDto> bookDtos = contrastDownloadAdapter.getData();
        for (BibleV2ItemDto itemDto : bookDtos) {
            if (itemDto.getId().equals(bibleV2ItemDto.getId())) {
                canAdd = false;
            }
        }
        if (!canAdd) {
            return;
        }

        contrastDownloadAdapter.addData(bibleV2ItemDto);

        loadedList.clear();
        loadedList.addAll(contrastDownloadAdapter.getData());
        PersonPre.saveAlreadyDown(gson.toJson(contrastDownloadAdapter.getData()));
    }

    /**
     * Deletes the translation's database and journal files first, even if it is not in the top
     * list; when it is listed, it is also removed from the list, the saved downloaded list and the
     * saved contrast list, after which the screen is rebuilt and other screens are told through a
     * "delete_bible" event.
     */
    private void deleteBible(String deleteId) {
        File file = new File(DownloadUtils.downBook + "/" + deleteId + ".db");
        File journal = new File(DownloadUtils.downBook + "/" + deleteId + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (journal.exists()) {
            journal.delete();
        }

        if (contrastDownloadAdapter.getPosition(deleteId) == -1) {
            return;
        }
        contrastDownloadAdapter.removeData(contrastDownloadAdapter.getPosition(deleteId));
        loadedList.clear();
        loadedList.addAll(contrastDownloadAdapter.getData());
        PersonPre.saveAlreadyDown(gson.toJson(contrastDownloadAdapter.getData()));

        if (PersonPre.getContrastList() != null) {
            // A LinkedHashSet copy keeps the saved order of the contrast list while the id is
            // removed.
            Set<String> contrastList = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastList.remove(deleteId);
            PersonPre.saveContrastList(contrastList);
        }

        // The rebuild puts the deleted translation back into its language tab, since it is no
        // longer in loadedList.
        initData();
        EventBus.getDefault().post(new MessageEvent("delete_bible", deleteId));
        showTipsId(R.string.delete_success);
    }

    /**
     * 选择语音的底部弹出框
     *
     */
    private void showVoiceDialog() {
        // A new popup is created on each call, with its speed and loop controls hidden; the caller
        // sets its data and selection before showing it.
        changeVoicePop = new VoiceChangePopupWindows(this);
        changeVoicePop.showSpeed(false);
        changeVoicePop.showLoop(false);

        changeVoicePop.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int resId) {
                // Only clicks with resId 0 change the voice.
                if (resId == 0) {

                    // Blank padding entries have no name and cannot be selected.
                    if (TextUtils.isEmpty(changeVoicePop.getValue(position).getAname())) {
                        return;
                    }
                    // The alto entry depends on text-to-speech; when that cannot be used, a dialog
                    // offers the system TTS settings, and the selection is left unchanged.
                    if (getString(R.string.alto_play).equals(changeVoicePop.getValue(position).getAname())) {
                        if (!AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                    }

                    setResult(2009);
                    changeVoicePop.setDataSelect(position);

                    // The new voice id is stored with nowSpeed, so the speed read when the popup
                    // opened is carried over.
                    contrastDownloadAdapter.updateVoice(cacheInId, changeVoicePop.getSelectValue().getAid() + "%" + nowSpeed);
                    changeVoicePop.dismiss();

                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the catalogue or detail screen returns RESULT_OK, the top list is cleared and
            // everything is rebuilt, which picks up downloads or deletions made there.
            case 2017:
                if (resultCode == RESULT_OK) {
                    contrastDownloadAdapter.clearData();
                    initData();
                }
                break;
            // Opens the contrast detail for the id returned in "BIBLE_VIPmessage_result", but only
            // when that id is in the top list and in the catalogue.
            case 1009:
                //找到这个Id, 打开对应的对照详情
                if (data == null) {
                    return;
                }
                String bibleId = data.getStringExtra("BIBLE_VIPmessage_result");
                int position = -1;
                for (int i = 0; i < contrastDownloadAdapter.getData().size(); i++) {
                    if (contrastDownloadAdapter.getItem(i).getId().equals(bibleId)) {
                        position = i;
                    }
                }
                if (position == -1) {
                    return;
                }
                BibleV2ItemDto bibleV2ItemDto = null;
                for (BibleV2ItemDto itemDto : allList) {
                    if (itemDto.getId().equals(bibleId)) {
                        bibleV2ItemDto = itemDto;
                    }
                }
                if (bibleV2ItemDto != null) {
                    ContrastBookDetailActivity.start(this, bibleV2ItemDto, contrastDownloadAdapter.getItem(position), contrastDownloadAdapter.getContrastVoice().get(bibleV2ItemDto.getId()), contrastDownloadAdapter.getContrastColor().get(bibleV2ItemDto.getId()));
                }

                break;
            // The colour screen reports a colour change with result code 2008.
            case 1071:
                //找到这个Id修改之后刷新

                if (resultCode == 2008 && data != null) {
                    String trueId = data.getStringExtra("BIBLE_VIPcontrast_id");
                    String selectColor = data.getStringExtra("BIBLE_VIPcontrast_color");

                    setResult(2009);
                    contrastDownloadAdapter.updateColor(trueId, selectColor);
                }

                break;


            // Applies the voice and colour returned by the detail screen; an empty colour is
            // stored as "defaultColor", then the adapter's contrast state is reset.
            case 1073:

                if (data == null) {
                    return;
                }
                //找到这个Id修改之后刷新
                String insertBibleId = data.getStringExtra("bibleId");
                String insertColorId = data.getStringExtra("colorId");
                String colorId;
                if (TextUtils.isEmpty(insertColorId)) {
                    colorId = "defaultColor";
                } else {
                    colorId = insertColorId;
                }

                String insertVoiceId = data.getStringExtra("voiceId");

                contrastDownloadAdapter.updateVoice(insertBibleId, insertVoiceId);
                contrastDownloadAdapter.updateColor(insertBibleId, colorId);
                contrastDownloadAdapter.resetContrast();
                setResult(2009);

        }
    }


    @Override
    public void onBackPressed() {
        // Leaving always sets 2009, so the caller reloads on every exit, whatever the earlier
        // result code was.
        setResult(2009);
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also goes through onBackPressed, so result 2009 is set on that
        // path too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns the list object itself, not a copy, so callers see later reloads done by initData
     * only if they call this again, because initData may assign a new list.
     */
    public List<VerseVoiceDto> getAllVoiceData() {
        return allVoiceData;
    }
}
