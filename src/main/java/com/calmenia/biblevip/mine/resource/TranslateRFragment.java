/*
 * Shows the Bible translations screen: a reorderable list of downloaded translations on top, and
 * below it the translations not yet downloaded, grouped by language with up to three language
 * tabs. Data is loaded from the locally saved lists first, refreshed from the server when online,
 * and then split into language groups by initUnLoadList, which must run after initListData because
 * that method empties the maps it fills. Downloads go through a permission request, a file
 * download with progress kept in percentMap, and a 7z extraction, after which the item moves from
 * its language group into the downloaded list. Other screens report back through request code 2017
 * results and "down_detail_do" bus events, which reload or edit the same shared lists.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.adapter.TranslateDownloadAdapter;
import com.calmenia.biblevip.utils.AppConstants;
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
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment hosted only by ResourceManageActivity, since its host is cast to that type; it also
 * listens for pull-to-refresh on the main layout.
 */
public class TranslateRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Full translation catalogue from BibleTranslateDataTools.getAllData(); replaced on every
     * reload and handed to the "more" and detail screens.
     */
    private List<BibleV2ItemDto> allItemList;//所有的版本


    /**
     * Maps translation id to its getVers() value; filled in initUnLoadList and passed to the
     * downloaded-list adapter and the "more" screen.
     */
    private Map<String, Long> allBibleVersion;//版本

    //语言key集合
    List<String> languageKey;

    /**
     * Adapter for the downloaded translations; it also owns the current selection ids and the
     * reorderable order that get persisted.
     */
    TranslateDownloadAdapter downloadAdapter;

    /**
     * Adapter for the not-downloaded translations of the selected language group.
     */
    CommonRecyclerAdapter languageAdapter;

    RecyclerView recycleDownload, recycler_list;

    /**
     * Downloaded translations; kept in step with downloadAdapter.getData() after deletes and
     * persisted with PersonPre.saveAlreadyDown.
     */
    private List<BibleV2ItemDto> downloadList;
    /**
     * Selected translations from BibleTranslateDataTools.getTransList(); their ids seed selectId.
     */
    private List<BibleV2ItemDto> transList;

    /**
     * Ids of selected translations; initListData rebuilds it from the saved selection, so callers
     * that need another set replace it afterwards.
     */
    private List<String> selectId = new ArrayList<>();//勾选的选中

    /**
     * Language key to the visible, not-yet-downloaded translations of that language; "other"
     * collects ISO codes outside the app's language group list.
     */
    private Map<String, List<BibleV2ItemDto>> languageBibleMap;//所有版本按照语言来分

    /**
     * Shared by both horizontal tab rows (the inline one and the pinned top copy), so one data
     * change updates both.
     */
    CommonRecyclerAdapter languageKeyAdapter;


    //当前选中的语言key
    String selectLanguage;

    /**
     * Recreated on each initUnLoadList call.
     */
    List<LanguageEntity> languageEntityList;

    TextView cancelDeleteMode, tv_more_resource;

    ImageView deleteMode, img_load_statue;

    LinearLayout layout_unload, layout_heard;

    NestedScrollView layout_body_scroll;

    SwipeRefreshLayout refreshLayout;

    LinearLayout layout_list, layout_top;
    RecyclerView recycler_top, recycle_language;
    /**
     * Translation id to progress text; an entry means a download is in flight, which makes
     * getBibleCanDown ignore further taps and makes rows show the progress text.
     */
    private Map<String, String> percentMap = new HashMap<>();

    /**
     * Host activity, used for the change flag, dialogs and analytics.
     */
    ResourceManageActivity resourceManageActivity;
    Gson gson;
    /**
     * Guards onRefresh so a second pull within the 2000 ms window does not start another reload.
     */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so bus events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        resourceManageActivity = (ResourceManageActivity) getActivity();
        View fragmentView = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        gson = new Gson();
        recycleDownload = fragmentView.findViewById(R.id.recycle_download);
        recycler_list = fragmentView.findViewById(R.id.recycler_list);
        recycler_top = fragmentView.findViewById(R.id.recycler_top);
        recycle_language = fragmentView.findViewById(R.id.recycle_language);
        layout_body_scroll = fragmentView.findViewById(R.id.layout_body_scroll);
        layout_heard = fragmentView.findViewById(R.id.layout_heard);
        layout_unload = fragmentView.findViewById(R.id.layout_unload);
        layout_top = fragmentView.findViewById(R.id.layout_top);
        layout_list = fragmentView.findViewById(R.id.layout_list);
        deleteMode = fragmentView.findViewById(R.id.img_delete_mode);
        cancelDeleteMode = fragmentView.findViewById(R.id.tv_cancel_delete_mode);
        refreshLayout = fragmentView.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        img_load_statue = fragmentView.findViewById(R.id.img_load_statue);
        // Selected means the downloaded section is expanded; the header click below toggles it.
        img_load_statue.setSelected(true);
        fragmentView.findViewById(R.id.layout_heard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides both the downloaded list and the delete-mode button, so delete
                // mode cannot be entered while the list is hidden.
                if (img_load_statue.isSelected()) {
                    img_load_statue.setSelected(false);
                    recycleDownload.setVisibility(View.GONE);
                    deleteMode.setVisibility(View.GONE);
                } else {
                    img_load_statue.setSelected(true);
                    recycleDownload.setVisibility(View.VISIBLE);
                    deleteMode.setVisibility(View.VISIBLE);
                }
            }
        });

        // The three "more" buttons hand the catalogue, versions and in-flight progress to
        // TranslateLanguageActivity through the shared data store; its result comes back to
        // onActivityResult under code 2017, which reloads everything.
        fragmentView.findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多享用
                MyApp.getDataM().putData("AllList", allItemList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, TranslateLanguageActivity.class);
                new FirebaseUtils(resourceManageActivity).doLogEvent("page_source_bible_more");
            }
        });
        fragmentView.findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多享用
                MyApp.getDataM().putData("AllList", allItemList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, TranslateLanguageActivity.class);

            }
        });

        deleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode lets the adapter show delete controls; the cancel button below
                // reverses this and swaps the two buttons back.
                downloadAdapter.setDeleteMode(true);
                deleteMode.setVisibility(View.GONE);
                cancelDeleteMode.setVisibility(View.VISIBLE);
            }
        });

        cancelDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAdapter.setDeleteMode(false);
                deleteMode.setVisibility(View.VISIBLE);
                cancelDeleteMode.setVisibility(View.GONE);
            }
        });

        // Scroll-change listeners on plain views need API 23, so on older devices the pinned tab
        // row is never swapped in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_body_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Once the scroll passes the downloaded list, its header and the
                    // not-downloaded section's header, the inline tab row has scrolled away, so
                    // the pinned copy in layout_top is shown instead; e.g. heights 600+80+60 =
                    // 740, so at scrollY 741 the top copy appears.
                    int heigth = recycleDownload.getMeasuredHeight() + layout_heard.getMeasuredHeight() + layout_unload.getMeasuredHeight();
                    if (scrollY <= heigth) {
                        layout_top.setVisibility(View.INVISIBLE);
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        layout_list.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }


        tv_more_resource = fragmentView.findViewById(R.id.tv_more_resource);
        tv_more_resource.setText(R.string.more_translations);
        tv_more_resource.setVisibility(View.VISIBLE);
        tv_more_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多享用
                MyApp.getDataM().putData("AllList", allItemList);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, TranslateLanguageActivity.class);

            }
        });

        // Adapters must exist before initData, because initUnLoadList and initSelectLanguage write
        // into them.
        initListAdapter();
        //获取用户之前的选择和下载历史
        initData();

        return fragmentView;
    }

    /**
     * Builds the three adapters and wires the two tab rows so they scroll together; it only sets
     * up views and does not load data.
     */
    private void initListAdapter() {
        //准备
        downloadAdapter = new TranslateDownloadAdapter(getContext());
        downloadAdapter.setRecycleClickListener(new RecycleClickListener<BibleV2ItemDto>() {
            @Override
            public boolean onItemLongClick(BibleV2ItemDto object) {
                // Long press is the delete path; returning true consumes the press so a normal
                // click does not also fire.
                onDownDeleteClick(object);
                return true;
            }

            @Override
            public void onItemClick(BibleV2ItemDto object, int postion) {
                // The second value the adapter reports is used as a mode by onDownClick: 0 opens
                // details, 1 hands the id to the activity.
                onDownClick(object, postion);
            }
        });
        //准备
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(getContext());
        // The list sits inside the outer NestedScrollView, so its own scrolling is switched off
        // and the outer view scrolls everything.
        fullyLinearLayoutManager.setScrollEnabled(false);//设置不可以滚动
        recycleDownload.setLayoutManager(fullyLinearLayoutManager);
        recycleDownload.setAdapter(downloadAdapter);
        // Only drag reordering is turned on; swipe is off, so onItemRemoved is never reached
        // through a swipe.
        new GestureManager.Builder(recycleDownload)
                .setSwipeEnabled(false)
                .setManualDragEnabled(true)
                .setManualDragEnabled(true)
                .build();
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleV2ItemDto>() {
            @Override
            public void onItemReorder(BibleV2ItemDto object, int fromPosition, int toPosition) {
                // Setting the change flag tells the host activity that the translation setup was
                // modified.
                resourceManageActivity.setChange(true);

                //下载之后的全局记录已经改编 修改全部记录
                PersonPre.saveTransList(gson.toJson(downloadAdapter.getTransList()));
                PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                //初始化
                BibleTranslateDataTools tools = new BibleTranslateDataTools();
                downloadList = tools.getDownList();
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleV2ItemDto object, int fromPosition) {

            }

        });


        languageAdapter = new CommonRecyclerAdapter<BibleV2ItemDto>(getContext(), R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, BibleV2ItemDto itemDto, int position) {
                TextView name = holder.getView(R.id.un_down_name);
                TextView un_down_label_name = holder.getView(R.id.un_down_label_name);
                ImageView downButton = holder.getView(R.id.download_icon);
                TextView down_load_percent = holder.getView(R.id.downloading_text);
                TextView bible_language = holder.getView(R.id.bible_language);
                View bottom_line = holder.getView(R.id.bottom_line);
                TextView load_hot = holder.getView(R.id.load_hot);
                ImageView hot_star = holder.getView(R.id.hot_star);
                ImageView has_voice = holder.getView(R.id.has_voice);
                // The light-theme icon is looked up by name from the current style colour; dark
                // mode uses one fixed icon.
                int button_function_light = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
                downButton.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : button_function_light);
                name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.main_text_dark : R.color.main_text_light));
                un_down_label_name.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                bible_language.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                bottom_line.setBackgroundResource(PersonPre.getDark() ?
                        R.drawable.line_color_dark : R.drawable.line_color_light);
                load_hot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                // Applies the current skin after the manual colour setup above.
                SkinManager.getInstance().injectSkin(holder.itemView);

                name.setText(itemDto.getTitle());
                un_down_label_name.setText(String.format("(%s)", itemDto.getAbbr()));
                bible_language.setText(String.format("(%s)", itemDto.getSize()));
                // Rows without a percentMap entry are idle; rows with one show its text (a loading
                // message or e.g. "42%") and a selected download button.
                if (!percentMap.containsKey(itemDto.getId())) {
                    down_load_percent.setVisibility(View.GONE);
                    downButton.setSelected(false);
                } else {
                    down_load_percent.setVisibility(View.VISIBLE);
                    down_load_percent.setText(percentMap.get(itemDto.getId()));
                    downButton.setSelected(true);

                }
                downButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through getBibleCanDown, which ignores taps while this id is
                        // already downloading.
                        getBibleCanDown(itemDto);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen reads the item from the shared data store under
                        // "BibleItemDto" and answers under request code 2017.
                        MyApp.getDataM().putData("BibleItemDto", itemDto);
                        startActivityResult(2017, TranslateDetailActivity.class);
                    }
                });

                down_load_percent.setTextColor(UIUtils.getStyleColor(mContext));

                // The divider is hidden on the last row only.
                if (position == mDatas.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }

                //是否有音频
                if (itemDto.getAudios() == 1) {
                    has_voice.setVisibility(View.VISIBLE);
                } else {
                    has_voice.setVisibility(View.GONE);
                }

                //绘制热度
                if (itemDto.getHots() > 0 && itemDto.getHots() < 11) {
                    hot_star.setImageResource(UIUtils.getResId(mContext, "rating_start_" + itemDto.getHots()));
                } else {
                    hot_star.setImageResource(R.drawable.rating_start_1);
                }
            }
        };

        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext());
        // Scrolling is off for the same reason as the downloaded list: the outer scroll view moves
        // it.
        customLinearLayoutManager.setScrollEnabled(false);//设置不可以滚动
        recycle_language.setAdapter(languageAdapter);
        recycle_language.setLayoutManager(customLinearLayoutManager);


        languageKeyAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public void convert(ViewHolder holder, String key, int position) {
                TextView tv_title = holder.getView(R.id.tv_language);
                tv_title.setTypeface(Typeface.DEFAULT);
                // Tab titles come from the language group key and the app language, not from the
                // key text itself.
                tv_title.setText(LanguageUtil.getLanguageGroupTitle(key, appLanguageType, false));
                holder.setTextColor(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The first tab hides its left spacer and the third (last possible) tab hides its
                // trailing divider, matching the three-tab cap in getItemCount.
                if (position == 0)
                    holder.setViewVisibility(R.id.view_left, View.GONE);
                else
                    holder.setViewVisibility(R.id.view_left, View.VISIBLE);
                if (position == 2)
                    holder.setViewVisibility(R.id.view_line, View.GONE);
                else
                    holder.setViewVisibility(R.id.view_line, View.VISIBLE);
                int themeColorId = UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                // Only the selected tab gets the theme colour and bold; the other tabs keep the
                // normal typeface set at the top of convert.
                if (key.equals(selectLanguage)) {
                    tv_title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : themeColorId));
                    tv_title.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changing the tab refills the translation list for that key and redraws
                        // the tabs so the highlight moves.
                        selectLanguage = key;
                        upLanguageAdapter();
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // At most three language tabs are shown, however many keys exist; the rest are
                // reached through the "more" screens.
                if (mDatas.size() > 3)
                    return 3;
                return mDatas.size();
            }
        };
        recycler_list.setAdapter(languageKeyAdapter);
        recycler_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Same adapter as recycler_list, so the pinned copy always shows the same tabs and
        // selection.
        recycler_top.setAdapter(languageKeyAdapter);
        recycler_top.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each listener mirrors its row's scroll onto the other row; it removes the other row's
        // listener before scrollBy and adds it back after, so the mirrored scroll does not bounce
        // back and recurse.
        final RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recycler_top.removeOnScrollListener(scrollListeners[1]);
                recycler_top.scrollBy(dx, dy);
                recycler_top.addOnScrollListener(scrollListeners[1]);
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recycler_list.removeOnScrollListener(scrollListeners[0]);//onScrollChanged最终有其他方式调用，必须在其后进行移除，否则会造成递归 onScrolled
                recycler_list.scrollBy(dx, dy);
                recycler_list.addOnScrollListener(scrollListeners[0]);
            }
        };
        recycler_list.addOnScrollListener(scrollListeners[0]);
        recycler_top.addOnScrollListener(scrollListeners[1]);

    }

    /**
     * Mode 0 opens the detail screen only when the id is present in the full catalogue, so
     * downloaded items missing from it do nothing; mode 1 forwards the id to the host activity;
     * other values are ignored.
     */
    private void onDownClick(BibleV2ItemDto bibleV2ItemDto, int showType) {
        ResourceManageActivity resourceManageActivity = (ResourceManageActivity) getActivity();
        if (showType == 0) {
            //仅当全部列表中存在时打开详情
            BibleV2ItemDto allListItem = null;
            // The loop only tests presence; the clicked item, not the catalogue match, is what
            // gets passed on.
            for (BibleV2ItemDto bibleV2ItemDto1 : allItemList) {
                if (bibleV2ItemDto1.getId().equals(bibleV2ItemDto.getId()))
                    allListItem = bibleV2ItemDto1;
            }
            if (allListItem != null) {
                MyApp.getDataM().putData("BibleItemDto", bibleV2ItemDto);
                startActivityResult(2017, TranslateDetailActivity.class);
            }
        } else if (showType == 1) {
            resourceManageActivity.onTranslateClick(bibleV2ItemDto.getId());
        }
    }

    /**
     * Selected translations cannot be deleted; bible_cuv_simple is never deleted but, after
     * confirmation, reset from the bundled asset; everything else goes to deleteBible.
     */
    private void onDownDeleteClick(BibleV2ItemDto bibleV2ItemDto) {
        //指定id的数据不可以删除-即为 bible_cuv_simple
        if (downloadAdapter.getSelectId().contains(bibleV2ItemDto.getId())) {
            showTips(R.string.please_cancel_select_before_delete);
            return;
        }
        if (bibleV2ItemDto.getId().equals("bible_cuv_simple")) {
            DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The database and its journal file are removed before the bundled copy is
                        // written, so no stale journal is applied to the fresh file.
                        File file = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                        File journal = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (journal.exists()) {
                            journal.delete();
                        }
                        // An IOException from the copy is only printed, and then no success tip is
                        // shown.
                        com.calmenia.biblevip.utils.FileUtil.copyFromAssets(getContext().getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                        showTips(R.string.reset_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            deleteBible(bibleV2ItemDto.getId());
        }

    }

    /**
     * Builds the screen from saved data first, so offline use still shows lists; online it then
     * asks the server for a newer catalogue.
     */
    private void initData() {
        //默认先显示备份
        initListData();
        if (!Tools.isNetworkAvailable(getActivity())) {
            initUnLoadList();
            return;
        }
        //获取最新版本
        initAllDate();
    }

    /**
     * Sends the stored catalogue version; only a strictly newer server version replaces the saved
     * catalogue, and in every outcome, including failure, initUnLoadList rebuilds the groups.
     */
    private void initAllDate() {
        HttpConnect httpConnect = new HttpConnect(((HttpBaseActivity) getActivity()), false);
        httpConnect.doCall(new UserRequestHelper().getfindV2Bible(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onResponse(String message, BibleBookV2Dto bibleBookV2Dto) {
                // For example a stored version 12 and a server version 12 keep the saved list,
                // while 13 replaces it.
                if (bibleBookV2Dto.getVersion() > PersonPre.getAllBibleV2Version()) {
                    List<BibleV2ItemDto> versionList = bibleBookV2Dto.getItem();
                    // A stored version of -1 means first load or a forced refresh; in that case
                    // the saved selection is reset to the bible_cuv_simple entries of the new
                    // catalogue.
                    if (PersonPre.getAllBibleV2Version() == -1) {
                        transList.clear();
                        for (BibleV2ItemDto bibleV2ItemDto : versionList) {
                            if (bibleV2ItemDto.getId().equals("bible_cuv_simple")) {
                                transList.add(bibleV2ItemDto);
                            }
                        }
                        PersonPre.saveTransList(gson.toJson(transList));
                    }
                    // An empty item list is not saved and does not advance the stored version.
                    if (!versionList.isEmpty()) {
                        PersonPre.saveAllBibleV2List(gson.toJson(versionList));
                        PersonPre.saveAllBibleV2Version(bibleBookV2Dto.getVersion());
                    }
                    //重新加载最新的列表
                    initListData();
                }
                initUnLoadList();
            }

            @Override
            public void onFailure(String e) {
                super.onFailure(e);
                initUnLoadList();
            }
        });
    }

    /**
     * Reloads the three lists from BibleTranslateDataTools and resets the version map, the
     * language groups and the key list to empty; initUnLoadList must follow to fill them again.
     */
    private void initListData() {
        BibleTranslateDataTools tools = new BibleTranslateDataTools();
        allItemList = tools.getAllData();
        downloadList = tools.getDownList();
        transList = tools.getTransList();
        // selectId is cleared and refilled from the saved selection.
        selectId.clear();
        if (transList != null && !transList.isEmpty()) {
            for (BibleV2ItemDto bibleV2ItemDto : transList) {
                selectId.add(bibleV2ItemDto.getId());
            }
        }

        allBibleVersion = new HashMap<>();
        languageBibleMap = new HashMap<>();
        languageKey = new ArrayList<>();
    }

    /**
     * Groups the catalogue into not-downloaded translations per language key, then refreshes the
     * tabs and the downloaded adapter.
     */
    private void initUnLoadList() {
        languageEntityList = new ArrayList<>();
        List<String> languageKeyList = LanguageUtil.getLanguageGroupIso(appLanguageType.language());
        layout_unload.setVisibility(View.VISIBLE);
        layout_list.setVisibility(View.VISIBLE);
        // An empty catalogue hides both sections and returns before the adapters are updated;
        // unless version -1 is already stored, it saves -1 and fetches the full catalogue once.
        if (allItemList.isEmpty()) {
            layout_unload.setVisibility(View.GONE);
            layout_list.setVisibility(View.GONE);
            if (PersonPre.getAllBibleV2Version() != -1) {
                PersonPre.saveAllBibleV2Version(-1);
                initAllDate();
            }
            return;
        } else {
            for (BibleV2ItemDto bibleV2ItemDto : allItemList) {
                // Every catalogue item gets a version entry, including hidden and already
                // downloaded ones.
                allBibleVersion.put(bibleV2ItemDto.getId(), bibleV2ItemDto.getVers());
                // Only items whose shows value is 0 and that pass isInVersion are listed.
                if (bibleV2ItemDto.getShows() == 0 && isInVersion(bibleV2ItemDto.getOsgt(), bibleV2ItemDto.getOslt())) {
                    String nowlang = bibleV2ItemDto.getIso();
                    List<BibleV2ItemDto> langUnDown = null;
                    // HE and GR share the HEGR group; other ISO codes in the app's language group
                    // list get their own group; any other code goes into "other".
                    if ("HE".equals(nowlang) || "GR".equals(nowlang)) {
                        langUnDown = languageBibleMap.get("HEGR");
                    } else if (languageKeyList.contains(nowlang)) {
                        langUnDown = languageBibleMap.get(nowlang);
                    } else {
                        langUnDown = languageBibleMap.get("other");
                    }
                    if (langUnDown == null) {
                        langUnDown = new ArrayList<BibleV2ItemDto>();
                    }

                    boolean isInDownList = false;
                    // Items already downloaded are left out, so each appears either in the
                    // downloaded list or in a language group, not both.
                    for (BibleV2ItemDto bibleDown : downloadList) {
                        if (bibleDown.getId().equals(bibleV2ItemDto.getId()))
                            isInDownList = true;
                    }

                    if (!isInDownList) {
                        langUnDown.add(bibleV2ItemDto);
                        // Items with ISO HE or GR are stored under the combined key HEGR instead
                        // of their own code.
                        if("HE".equals(nowlang) || "GR".equals(nowlang)){
                            languageBibleMap.put("HEGR", langUnDown);
                        }else {
                            if (languageKeyList.contains(nowlang)) {
                                languageBibleMap.put(nowlang, langUnDown);
                            } else {
                                languageBibleMap.put("other", langUnDown);
                            }
                        }

                    }
                }
            }
        }
        // Tabs must be rebuilt after the groups are complete, since only keys present in
        // languageBibleMap become tabs.
        initSelectLanguage();
        downloadAdapter.setAllBibleVersion(allBibleVersion);
        downloadAdapter.setSelectId(selectId);
        downloadAdapter.setData(downloadList);

    }

    /**
     * Returns true when both limits are 0, and otherwise only when the app version code is
     * strictly between the two values; e.g. limits 100 and 200 accept 150 but reject 100, 200 and
     * 250.
     */
    public boolean isInVersion(int getSupport, int getLowSupport) {
        if (getSupport == 0 && getLowSupport == 0)
            return true;
        if (getPackageInfo().versionCode >= getLowSupport)
            return false;
        if (getPackageInfo().versionCode <= getSupport)
            return false;
        return true;
    }

    /**
     * Reads the user's saved language keys (a JSON string list), sorts them for the app language,
     * and keeps only keys that have translations to show; the first kept key becomes the selected
     * tab.
     */
    private void initSelectLanguage() {
        try {
            String selectLanguageJson = PersonPre.getLanguageUserTranslate();
            List<String> selectLanguageList = new ArrayList<>();
            // An empty saved value leaves the list empty, so no tabs are shown.
            if (!TextUtils.isEmpty(selectLanguageJson)) {
                selectLanguageList = Tools.getJson2ArrayList(selectLanguageJson, new TypeToken<List<String>>() {
                }.getType());
            }
            selectLanguageList = LanguageUtil.sortLanguageGroup(selectLanguageList, appLanguageType);
            languageKey = new ArrayList<>();
            //只加入不为空的部分
            for (String selectLanguage : selectLanguageList) {
                if (languageBibleMap.containsKey(selectLanguage)) {
                    languageKey.add(selectLanguage);
                }
            }

            // With no usable keys the previous selectLanguage is kept.
            if (!languageKey.isEmpty())
                selectLanguage = languageKey.get(0);
        } catch (Exception e) {
            selectLanguage = "";
            languageKey = new ArrayList<>();
        }
        upLanguageAdapter();
        languageKeyAdapter.cleanData();
        languageKeyAdapter.addData(languageKey);
    }

    /**
     * Refills the translation list from the group of the selected key; a missing or empty group
     * leaves the list empty.
     */
    private void upLanguageAdapter() {
        languageAdapter.cleanData();
        List<BibleV2ItemDto> langUnDown = languageBibleMap.get(selectLanguage);
        if (langUnDown != null && !langUnDown.isEmpty()) {
            // Sorts the stored group in place, ascending by getSorts(), so the map keeps the
            // sorted order too; e.g. sorts 3, 1, 2 become 1, 2, 3.
            Collections.sort(langUnDown, new Comparator<BibleV2ItemDto>() {
                public int compare(final BibleV2ItemDto o1, final BibleV2ItemDto o2) {
                    if (o1.getSorts() == o2.getSorts())
                        return 0;
                    return o1.getSorts() > o2.getSorts() ? 1 : -1;
                }
            });
            languageAdapter.addData(langUnDown);
        }
    }

    /**
     * Entry point for every download request, from row buttons and from the detail screen's bus
     * event; checks run in order: already in progress, free space, then an optional confirmation
     * showing the item's tips text.
     */
    private void getBibleCanDown(BibleV2ItemDto v2ItemDto) {
        //下载中 不能再次点击下载
        if (percentMap.containsKey(v2ItemDto.getId()))
            return;
        //判断目录是否有足够的内存空间
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        String tip = v2ItemDto.getTips();
        // Without tips the download starts at once; with tips it starts only on confirm, and the
        // other button does nothing.
        if (TextUtils.isEmpty(tip))
            doDown(v2ItemDto);
        else
            DialogHelper.showEasyDialog(resourceManageActivity, tip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDown(v2ItemDto);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
    }

    /**
     * Marks the item as loading, then asks the server whether this download is allowed; only a
     * data value of 1 continues to the file download.
     */
    private void doDown(BibleV2ItemDto bibleV2ItemDto) {
        percentMap.put(bibleV2ItemDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        // The request identifies the user id, or the device UUID when no user is signed in, plus
        // the system language ISO, a device-type code ("a200" for tablets, "a100" otherwise) and
        // the app version name with "/b" appended.
        UserHttpHelper.getInstace(getContext()).getBibleDown(1,
                bibleV2ItemDto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(getContext()) ? "a200" : "a100",
                getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object response, CommonResponse logResponse) {
                        if (logResponse.getData() == 1) {
                            downLoadUrl(bibleV2ItemDto);
                        } else {
                            showTips(getString(R.string.request_wrong));
                            // A refused request clears the loading mark so the item can be tried
                            // again.
                            percentMap.remove(bibleV2ItemDto.getId());
                            languageAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Downloads the translation archive to <id>.7z under the download folder, extracts it into the
     * book folder, and then moves the item into the downloaded list.
     */
    private void downLoadUrl(BibleV2ItemDto bibleV2ItemDto) {
        percentMap.put(bibleV2ItemDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        RequestParams requestParams = new RequestParams(bibleV2ItemDto.getDownUrl());
        requestParams.setHeader("Referer", "http://vendor.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + bibleV2ItemDto.getId() + ".7z");

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                //下载完
                try {
                    // Extraction runs before the "done" event and list changes; any exception here
                    // skips all of them and clears the loading mark.
                    Z7ExtractFile.extractFile(getActivity(), result.getPath(), DownloadUtils.downBook);
                    //通知已下载好
                    EventBus.getDefault().post(new MessageEvent("down_percent" + bibleV2ItemDto.getId(), "done"));
                    //统计
                    FirebaseUtils firebaseUtils = new FirebaseUtils(resourceManageActivity);
                    firebaseUtils.getBundle().putString("dataid", bibleV2ItemDto.getId());
                    firebaseUtils.getBundle().putString("title", bibleV2ItemDto.getTitle());
                    firebaseUtils.doLogEvent("event_source_bible_down");
                    // Adds the item to the downloaded list unless it is already there.
                    changeDownload(bibleV2ItemDto);
                    percentMap.remove(bibleV2ItemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    // The finished item is removed from every language group, and the selected
                    // tab is then redrawn.
                    for (Map.Entry<String, List<BibleV2ItemDto>> entry : languageBibleMap.entrySet()) {
                        List<BibleV2ItemDto> newLanguage = new ArrayList<>();
                        for (BibleV2ItemDto bibleV2ItemDto1 : entry.getValue()) {
                            if (!bibleV2ItemDto1.getId().equals(bibleV2ItemDto.getId())) {
                                newLanguage.add(bibleV2ItemDto1);
                            }
                        }
                        entry.setValue(newLanguage);
                    }
                    upLanguageAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    percentMap.remove(bibleV2ItemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                percentMap.remove(bibleV2ItemDto.getId());
                languageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                Log.e(TAG, "onWaiting: " + 1);

            }

            @Override
            public void onStarted() {
                Log.e(TAG, "onStarted: " + 1);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Whole-number percent from bytes; e.g. 3,000,000 of 12,000,000 bytes gives 25,
                // posted on the bus and shown as "25%".
                int percent = (int) (current * 100 / total);
                EventBus.getDefault().post(new MessageEvent("down_percent" + bibleV2ItemDto.getId(), "" + percent));
                percentMap.put(bibleV2ItemDto.getId(), percent + "%");
                languageAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Adds a finished download to the downloaded list and saves it; an id already in the adapter
     * is ignored, so repeated completions do not add duplicates.
     */
    private void changeDownload(BibleV2ItemDto bibleV2ItemDto) {

        boolean isInDownList = false;
        for (BibleV2ItemDto bibleDown : downloadAdapter.getData()) {
            if (bibleDown.getId().equals(bibleV2ItemDto.getId()))
                isInDownList = true;
        }
        if (isInDownList)
            return;
        resourceManageActivity.setChange(true);

        downloadList.add(bibleV2ItemDto);

        // The adapter gets the item added and then its data set from downloadList, which now also
        // holds the item.
        downloadAdapter.addData(bibleV2ItemDto);
        downloadAdapter.setData(downloadList);
        // The saved "already downloaded" list is what BibleTranslateDataTools.getDownList() reads
        // on the next reload.
        PersonPre.saveAlreadyDown(gson.toJson(downloadList));
    }

    @Override
    public void onDestroy() {
        // Posted before unregistering, so listeners elsewhere can reload translation data after
        // this screen closes.
        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen this fragment opens uses code 2017; on RESULT_OK all lists, the selection
        // and the language groups are rebuilt from saved data.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            //可以都重新全部加载一遍
            BibleTranslateDataTools tools = new BibleTranslateDataTools();
            allItemList = tools.getAllData();
            downloadList = tools.getDownList();
            transList = tools.getTransList();
            // Cleared first, as in initListData, so the selection exactly matches the saved
            // transList.
            selectId.clear();
            for (BibleV2ItemDto bibleV2ItemDto : transList) {
                selectId.add(bibleV2ItemDto.getId());
            }

            // initUnLoadList only adds to the groups, so they are emptied before regrouping;
            // allBibleVersion is not cleared but each id is overwritten.
            languageBibleMap.clear();
            initUnLoadList();
        }
    }

    /**
     * Runs on the main thread because it changes adapters and may show dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            // Actions from the detail screen: 1 downloads the JSON item in getOther, 2 adds the id
            // in getOther to the selection, 4 replaces a downloaded item with the JSON one and
            // saves, 5 deletes the id in getOther; other types are ignored.
            case "down_detail_do":
                //查看
                switch (messageEvent.getType()) {
                    case 1:
                        //点击下载
                        try {
                            getBibleCanDown(gson.fromJson(messageEvent.getOther(), BibleV2ItemDto.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        downloadAdapter.addSelect(messageEvent.getOther());
                        break;
                    case 4:
                        try {
                            BibleV2ItemDto bibleV2ItemDto = gson.fromJson(messageEvent.getOther(), BibleV2ItemDto.class);
                            // The item is matched by id in the downloaded adapter; the exception
                            // handler also covers bad JSON.
                            int position = downloadAdapter.getPosition(bibleV2ItemDto.getId());
                            downloadAdapter.changeData(position, bibleV2ItemDto);
                            PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        deleteBible(messageEvent.getOther());
                        break;
                }
                break;
        }
    }

    /**
     * Removes a downloaded translation's database and journal files, then its list entry, its
     * saved record and its contrast entry; bible_cuv_simple is never deleted here.
     */
    private void deleteBible(String id) {
        if (id.equals("bible_cuv_simple"))
            return;
        resourceManageActivity.setChange(true);
        File file = new File(DownloadUtils.downBook + "/" + id + ".db");
        File journal = new File(DownloadUtils.downBook + "/" + id + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (journal.exists()) {
            journal.delete();
        }
        // Files are removed even when the id is not in the downloaded list; the list updates are
        // skipped in that case.
        if (downloadAdapter.getPosition(id) == -1)
            return;
        downloadAdapter.removeData(downloadAdapter.getPosition(id));
        downloadList.clear();
        // downloadList is refilled from the adapter so both hold the same items before saving.
        downloadList.addAll(downloadAdapter.getData());
        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));

        if (null != PersonPre.getContrastList()) {
            // A LinkedHashSet keeps the contrast order while removing the deleted id.
            Set<String> contrastSet = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastSet.remove(id);
            PersonPre.saveContrastList(contrastSet);
        }

        // The current selection is copied before the reload because initListData rebuilds
        // selectId from saved ids; the copy replaces it afterwards.
        List<String> selectId = new ArrayList<>();
        selectId.addAll(downloadAdapter.getSelectId());
        //刷新备选数据
        initListData();
        //刷新资源版本
        initUnLoadList();
        //刷新downadapter
        this.selectId.clear();
        this.selectId = selectId;
        downloadAdapter.setSelectId(selectId);
        downloadAdapter.notifyDataSetChanged();
        // Tells other screens which translation was removed.
        EventBus.getDefault().post(new MessageEvent("delete_bible", id));
        showTips(R.string.delete_success);
    }

    /**
     * Looks up an exchange code: an exact excode match opens that item's details; otherwise titles
     * containing the code are used, with none showing an error, one opening details and several
     * opening a chooser with the list.
     */
    public void getInExCode(String inExCode) {
        // Without a loaded catalogue nothing happens, not even closing the dialog.
        if (allItemList == null || allItemList.isEmpty())
            return;
        resourceManageActivity.setChange(true);
        DialogHelper.dismiss();
        List<BibleV2ItemDto> bibleV2ItemDtoList = new ArrayList<>();
        BibleV2ItemDto inExCodeItem = null;
        for (BibleV2ItemDto bibleV2ItemDto : allItemList) {
            //如果存在可以直接跳转详情页面
            if (inExCode.equals(bibleV2ItemDto.getExcode())) {
                inExCodeItem = bibleV2ItemDto;
            }
            if (bibleV2ItemDto.getTitle().contains(inExCode)) {
                bibleV2ItemDtoList.add(bibleV2ItemDto);
            }
        }
        if (inExCodeItem != null) {
            MyApp.getDataM().putData("BibleItemDto", inExCodeItem);
            startActivityResult(2017, TranslateDetailActivity.class);
        } else if (bibleV2ItemDtoList.isEmpty()) {
            //不存在 可能是错误引起
            showTips(getString(R.string.exchange_code_wrong));
        } else if (bibleV2ItemDtoList.size() == 1) {
            //存在唯一的
            MyApp.getDataM().putData("BibleItemDto", bibleV2ItemDtoList.get(0));
            startActivityResult(2017, TranslateDetailActivity.class);
        } else {
            //存在多个可选择的进行跳转
            MyApp.getDataM().putData("gjzList", bibleV2ItemDtoList);
            startActivityResult(2017, TranslateSQActivity.class);
        }

    }

    /**
     * Forces a full catalogue reload by saving version -1, which also makes a newer response reset
     * the saved selection to the bible_cuv_simple entries, as in initAllDate.
     */
    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            PersonPre.saveAllBibleV2Version(-1);
            initListData();
            initAllDate();
            // The spinner stops after a fixed 2000 ms whether or not the server has answered, and
            // only then can another refresh start.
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
