/*
 * Shows dictionary resources in two lists: dictionaries already downloaded, and dictionaries not
 * yet downloaded, grouped by language and switched by a row of language tabs. initData shows the
 * locally cached catalogue first, then asks the server for a newer one. setInData splits the
 * catalogue into those two lists, and initSelectLanguage with upLanguageAdapter fills the tab row
 * and the list for the chosen tab. Downloads go through downLoadUrl, which reports progress into
 * percentMap and reloads everything once the archive is unpacked. Deleting, pull-to-refresh,
 * exchange-code lookup and returning from request code 2017 all end by calling initData again.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictionaryRFNragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * recycler_list sits inside the scrolling body and recycler_top is the pinned copy shown once
     * the body scrolls past it; both are bound to the same languageKeyAdapter.
     */
    RecyclerView recycleDownload, recycler_list, recycle_language, recycler_top;
    Gson gson;
    CommonRecyclerAdapter downloadAdapter;
    CommonRecyclerAdapter languageAdapter;
    DictionaryDataTools dictionaryDataTools;
    ResourceManageActivity resourceManageActivity;
    List<BibleItemDto> downloadList;
    List<BibleItemDto> allData;
    ImageView img_load_statue;
    NestedScrollView layout_body_scroll;
    LinearLayout layout_heard, layout_unload, layout_top, layout_list;
    SwipeRefreshLayout refreshLayout;
    /**
     * Maps each dictionary id to its version in the current catalogue; download rows compare
     * against it to flag available updates, and it is handed to DictionaryLanguageActivity through
     * MyApp.getDataM().
     */
    private Map<String, Long> allBibleVersion;
    TextView tv_more_resource;
    ImageView deleteMode;
    TextView cancelDeleteMode;
    /**
     * Download progress per dictionary id, held as text such as "25%"; an entry marks that row's
     * load icon as selected and shows the text, and entries are never removed here.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * Id of the last catalogue entry whose exchange code matched in getInExCode; the detail-page
     * callbacks open this id.
     */
    String exId = "";
    /**
     * When true, download rows show a delete icon in place of the use button; set and cleared by
     * the two delete-mode buttons.
     */
    boolean isDeleteMode;
    /**
     * Key of the active language tab, either an ISO code, "other" or "HEGR"; empty until
     * initSelectLanguage picks the first available key.
     */
    String selectLanguage = "";
    /**
     * Not-yet-downloaded, visible catalogue entries grouped by language key; rebuilt from scratch
     * by every setInData call.
     */
    private Map<String, List<BibleItemDto>> languageBibleMap;
    List<LanguageEntity> languageEntityList;
    /**
     * Ordered language keys that actually have entries in languageBibleMap; it feeds the tab
     * adapter.
     */
    List<String> languageKey;
    CommonRecyclerAdapter languageKeyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the layout without a parent, so container layout params are not applied to it.
        View view = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        // Registration lets Event receive "down_no_detail_do" messages on the main thread.
        EventBus.getDefault().register(this);
        // The cast assumes this fragment is only hosted by ResourceManageActivity; row clicks and
        // downloads call its setChange and intoDictionary.
        resourceManageActivity = (ResourceManageActivity) getActivity();
        gson = new Gson();
        recycleDownload = view.findViewById(R.id.recycle_download);
        recycler_list = view.findViewById(R.id.recycler_list);
        recycler_top = view.findViewById(R.id.recycler_top);
        recycle_language = view.findViewById(R.id.recycle_language);
        layout_body_scroll = view.findViewById(R.id.layout_body_scroll);
        layout_heard = view.findViewById(R.id.layout_heard);
        layout_heard.setVisibility(View.GONE);
        layout_unload = view.findViewById(R.id.layout_unload);
        layout_top = view.findViewById(R.id.layout_top);
        layout_list = view.findViewById(R.id.layout_list);
        deleteMode = view.findViewById(R.id.img_delete_mode);
        cancelDeleteMode = view.findViewById(R.id.tv_cancel_delete_mode);
        refreshLayout = view.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        img_load_statue = view.findViewById(R.id.img_load_statue);
        // Selected means the downloaded list is expanded, which matches recycleDownload being
        // visible at start.
        img_load_statue.setSelected(true);
        view.findViewById(R.id.layout_heard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header tap toggles the downloaded list and the delete-mode button together,
                // using the arrow's selected state as the flag.
                if (img_load_statue.isSelected()) {//向上
                    img_load_statue.setSelected(false);
                    recycleDownload.setVisibility(View.GONE);
                    deleteMode.setVisibility(View.GONE);
                } else {//向下
                    img_load_statue.setSelected(true);
                    recycleDownload.setVisibility(View.VISIBLE);
                    deleteMode.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catalogue, versions and progress are passed through the app-wide data holder
                // under fixed keys; the language page reads them, and a RESULT_OK on request 2017
                // triggers a reload in onActivityResult.
                MyApp.getDataM().putData("AllList", allData);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        view.findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getDataM().putData("AllList", allData);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        deleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding every row is what swaps each download row's controls to the delete
                // icon.
                isDeleteMode = true;
                downloadAdapter.notifyDataSetChanged();
                deleteMode.setVisibility(View.GONE);
                cancelDeleteMode.setVisibility(View.VISIBLE);
            }
        });
        cancelDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding restores the use button and the current-dictionary tick on each row.
                isDeleteMode = false;
                downloadAdapter.notifyDataSetChanged();
                deleteMode.setVisibility(View.VISIBLE);
                cancelDeleteMode.setVisibility(View.GONE);
            }
        });
        // The scroll listener needs API 23, so on older devices the pinned tab row is never
        // switched by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_body_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Once the scroll offset passes the combined height of the downloaded list,
                    // its header and the unloaded block, the in-body tab row has left the screen,
                    // so the pinned copy is shown in its place.
                    if (scrollY <= (recycleDownload.getMeasuredHeight() + layout_heard.getMeasuredHeight() + layout_unload.getMeasuredHeight())) {
                        layout_top.setVisibility(View.INVISIBLE);
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        layout_list.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        tv_more_resource = view.findViewById(R.id.tv_more_resource);
        tv_more_resource.setText(R.string.more_translations);
        tv_more_resource.setVisibility(View.VISIBLE);
        tv_more_resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getDataM().putData("AllList", allData);
                MyApp.getDataM().putData("allBibleVersion", allBibleVersion);
                MyApp.getDataM().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        // Must exist before initData, because setInData writes into it for every catalogue entry.
        allBibleVersion = new HashMap<>();
        initListAdapter();
        initData();
        return view;
    }

    /**
     * True while a pull-to-refresh is running; it also makes initData skip the cache and reset the
     * stored catalogue version.
     */
    boolean isRefresh;

    /**
     * Two-step load: unless refreshing, the cached catalogue is shown at once; then the server is
     * asked using the stored version, and only a strictly newer answer replaces the cache and the
     * screen.
     */
    private void initData() {
        if (isRefresh) {
            // Storing -1 makes any server version count as newer, so a refresh always replaces the
            // cache.
            PersonPre.saveDictionaryVersion(-1);
        } else {
            List<BibleItemDto> allBible = DictionaryListDao.getInstance().getAllData();
            if (allBible != null) {
                setInData(allBible);
            }
        }
        int dictionaryBibleVersion = PersonPre.getDictionaryVersion();
        UserHttpHelper.getInstace(getContext()).getDictionary(dictionaryBibleVersion, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // Turns off the callback's progress display for this request.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestTag, BibleBookResponse t) {
                // Example: stored version 4 and server version 5 saves 5, replaces every cached
                // row and rebuilds the lists; a server version of 4 or lower leaves both
                // unchanged.
                if (t.getData() != null && t.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                    PersonPre.saveDictionaryVersion(t.getData().getVersion());
                    DictionaryListDao.getInstance().deleteAll();
                    DictionaryListDao.getInstance().saveAllData(t.getData().getItem());
                    setInData(t.getData().getItem());

                }
            }
        });
    }

    /**
     * Rebuilds all list state from a full catalogue. allBibleVersion records every entry, while
     * only entries with getShows() of 0 that pass isInVersion and are not in the download list go
     * into languageBibleMap.
     */
    private void setInData(List<BibleItemDto> allBible) {
        allData = allBible;
        dictionaryDataTools = new DictionaryDataTools();
        languageEntityList = new ArrayList<>();
        // An empty catalogue hides the unloaded sections and resets the stored version, so the
        // server is next asked for everything.
        if (allData.isEmpty()) {
            layout_unload.setVisibility(View.GONE);
            layout_list.setVisibility(View.GONE);
            PersonPre.saveDictionaryVersion(-1);
            return;
        }

        languageBibleMap = new HashMap<>();
        String language = appLanguageType.language();
        // Languages in the app language's group get their own tab; any other ISO code goes into
        // the shared "other" tab.
        List<String> languageGroup = LanguageUtil.getLanguageGroupIso(language);
        downloadList = dictionaryDataTools.getDownloadList();
        for (BibleItemDto itemDto : allBible) {
            long versionCode = itemDto.getVersion();
            allBibleVersion.put(itemDto.getId(), versionCode);
            if (itemDto.getShows() == 0 && isInVersion(itemDto.getOsgt(), itemDto.getOslt())) {
                String iso = itemDto.getIso();
                List<BibleItemDto> items;
                if ("HE".equals(iso)||"GR".equals(iso)){
                    items = languageBibleMap.get("HEGR");
                } else if (languageGroup.contains(iso)) {
                    items = languageBibleMap.get(iso);
                } else {
                    items = languageBibleMap.get("other");
                }
                if (items == null) {
                    items = new ArrayList<>();
                }
                boolean hasDownload = false;
                // An entry counts as downloaded when its id matches an id in dictionaryDataTools'
                // download list; downloaded entries appear only in the top list.
                for (BibleItemDto item : downloadList) {
                    if (item.getId().equals(itemDto.getId())) {
                        hasDownload = true;
                    }
                }
                if (!hasDownload) {
                    items.add(itemDto);
                    // Hebrew and Greek entries are stored under the combined "HEGR" key rather
                    // than under their own codes.
                    if ("HE".equals(iso)||"GR".equals(iso)){
                        languageBibleMap.put("HEGR",items);
                    }else if (languageGroup.contains(iso)) {
                        languageBibleMap.put(iso, items);
                    } else {
                        languageBibleMap.put("other", items);
                    }
                }
            }
        }
        initSelectLanguage();
        // The downloaded list is shown unfiltered, and its header is hidden when it is empty.
        downloadAdapter.setList(downloadList);
        if (downloadList.isEmpty()) {
            layout_heard.setVisibility(View.GONE);
        } else {
            layout_heard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the tab keys from the user's saved key list, stored as JSON in PersonPre.
     * LanguageUtil orders them for the app language, and only keys with entries in
     * languageBibleMap are kept. The first key becomes the selection only when nothing is selected
     * yet, so the chosen tab survives reloads. A parse failure leaves no tabs and no selection.
     */
    private void initSelectLanguage() {
        try {
            String json = PersonPre.getLanguageUserDictionary();
            List<String> languageKey = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                languageKey = Tools.getJson2ArrayList(json, new TypeToken<List<String>>() {
                }.getType());
            }
            languageKey = LanguageUtil.sortLanguageGroup(languageKey, appLanguageType);
            List<String> arrayList = new ArrayList<>();
            for (String key : languageKey) {
                if (languageBibleMap.containsKey(key)) {
                    arrayList.add(key);
                }
            }
            this.languageKey = arrayList;
            if (TextUtils.isEmpty(selectLanguage) && !this.languageKey.isEmpty()) {
                selectLanguage = this.languageKey.get(0);
            }
        } catch (Exception e) {
            selectLanguage = "";
            languageKey = new ArrayList<>();
        }
        // Refreshes the entry list for the selected tab before the tabs are redrawn.
        upLanguageAdapter();
        languageKeyAdapter.cleanData();
        // Here languageKey is the field, since the local list declared in the try block is out of
        // scope.
        languageKeyAdapter.addData(languageKey);
    }

    /**
     * Replaces the unloaded list with the entries of the selected tab, ordered by getSorts()
     * ascending; a key with no entries leaves the list empty.
     */
    private void upLanguageAdapter() {
        languageAdapter.cleanData();
        List<BibleItemDto> items = languageBibleMap.get(selectLanguage);
        if (items != null && !items.isEmpty()) {
            Collections.sort(items, new Comparator<BibleItemDto>() {
                @Override
                public int compare(BibleItemDto o1, BibleItemDto o2) {
                    return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
                }
            });
            languageAdapter.addData(items);
        }
    }

    /**
     * Visibility window from the catalogue's osgt and oslt values: with both 0 the entry is always
     * shown; otherwise the app's versionCode must be strictly between them. Example: 100 and 200
     * shows the entry to version 150 but not to 100 or 200.
     */
    public boolean isInVersion(int openGt, int openLt) {
        if (openGt == 0 && openLt == 0) {
            return true;
        }
        int versionCode = getPackageInfo().versionCode;
        if (versionCode >= openLt) {
            return false;
        }
        if (versionCode <= openGt) {
            return false;
        }
        return true;
    }

    private void initListAdapter() {
        downloadList = new ArrayList<>();
        // Adapter for downloaded dictionaries; each row opens details, flags updates, marks the
        // dictionary in use and offers deletion in delete mode.
        downloadAdapter = new CommonRecyclerAdapter<BibleItemDto>(getContext(), R.layout.item_dictionary_unload_new) {
            @Override
            public void convert(ViewHolder holder, BibleItemDto itemDto, int pos) {
                CardView view = holder.getView(R.id.down_container);
                view.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
                TextView bibleName = holder.getView(R.id.dictionary_name);
                TextView use_dic = holder.getView(R.id.use_dic);
                ImageView load_img = holder.getView(R.id.load_img);
                TextView load_percent = holder.getView(R.id.load_percent);
                View viewBottom = holder.getView(R.id.view_bottom);
                viewBottom.setVisibility(View.VISIBLE);
                ImageView select_type = holder.getView(R.id.select_type);
                holder.itemView.setOnClickListener(view1 -> {
                    BibleItemDto downDto = itemDto;
                    resourceManageActivity.setChange(true);
                    // Looks up the catalogue copy with the same id, so the detail page receives
                    // both the current catalogue entry and the downloaded entry.
                    for (BibleItemDto _d : allData) {
                        if (_d.getId().equals(itemDto.getId())) {
                            downDto = _d;
                        }
                    }
                    BibleBookDetailActivity.start(getActivity(), downDto, itemDto, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resourceManageActivity.intoDictionary(itemDto.getId());
                        }
                    });
                });
                long locCode = -1L;
                try {
                    // If the id is missing from allBibleVersion, the null Long fails to unbox, the
                    // exception is caught and locCode stays -1, so no update notice is shown.
                    locCode = allBibleVersion.get(itemDto.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean canUp = false;
                // Example: downloaded version 3 against catalogue version 5 shows the new-version
                // notice; equal versions hide it.
                if (locCode >= 0 && itemDto.getVersion() < locCode) {
                    canUp = true;
                }
                TextView tv_new_version_notice = holder.getView(R.id.tv_new_version_notice);

                if (canUp) {
                    tv_new_version_notice.setVisibility(View.VISIBLE);
                } else {
                    tv_new_version_notice.setVisibility(View.GONE);
                }
                bibleName.setText(itemDto.getName());
                bibleName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                // Resource names are built from the chosen style colour, for example a
                // "new_bible_load_" prefix plus PersonPre.getStyleColor(); dark mode uses fixed
                // resources.
                int loadImg = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
                load_img.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : loadImg);
                load_percent.setTextColor(UIUtils.getStyleColor(mContext));
                load_img.setVisibility(View.VISIBLE);
                load_percent.setVisibility(View.VISIBLE);
                use_dic.setVisibility(View.INVISIBLE);
                int useBg = PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor());
                use_dic.setBackgroundResource(useBg);
                int countColor = PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                use_dic.setTextColor(ContextCompat.getColor(mContext, countColor));
                if (percentMap.containsKey(itemDto.getId())) {
                    load_img.setSelected(true);
                    load_percent.setText(percentMap.get(itemDto.getId()));
                } else {
                    load_percent.setText("");
                    load_img.setSelected(false);
                }
                if (isDeleteMode) {
                    load_img.setVisibility(View.VISIBLE);
                    int delete = PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light;
                    load_img.setImageResource(delete);
                    use_dic.setVisibility(View.GONE);
                } else {
                    use_dic.setVisibility(View.VISIBLE);
                    load_img.setVisibility(View.GONE);
                    select_type.setVisibility(View.GONE);
                    // The dictionary stored as the one being read gets a tick, a highlighted name
                    // and no use button.
                    if (PersonPre.getDictionaryRead().equals(itemDto.getId())) {
                        int bg = PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor());
                        select_type.setImageResource(bg);
                        select_type.setVisibility(View.VISIBLE);
                        use_dic.setVisibility(View.INVISIBLE);
                        int colorId = PersonPre.getDark() ? R.color.main_text_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                        bibleName.setTextColor(ContextCompat.getColor(mContext, colorId));
                    }
                }
                // The percent text is hidden for every downloaded row, whatever percentMap holds.
                load_percent.setVisibility(View.GONE);
                use_dic.setOnClickListener(v -> {
                    resourceManageActivity.intoDictionary(itemDto.getId());
                });
                load_img.setOnClickListener(v -> {
                    deleteLoad(itemDto);
                });
            }
        };
        recycleDownload.setAdapter(downloadAdapter);
        recycleDownload.setLayoutManager(new LinearLayoutManager(resourceManageActivity));

        // Adapter for not-yet-downloaded dictionaries of the selected tab; the load icon starts a
        // download and the row opens the detail page with no downloaded copy.
        languageAdapter = new CommonRecyclerAdapter<BibleItemDto>(getContext(), R.layout.item_dictionary_unload) {
            @Override
            public void convert(ViewHolder holder, BibleItemDto itemDto, int pos) {

                TextView bibleName = holder.getView(R.id.dictionary_name);
                TextView use_dic = holder.getView(R.id.use_dic);
                ImageView load_img = holder.getView(R.id.load_img);
                TextView load_percent = holder.getView(R.id.load_percent);
                View bivLine = holder.getView(R.id.child_bottom_line);
                bivLine.setVisibility(View.VISIBLE);
                ImageView select_type = holder.getView(R.id.select_type);
                SkinManager.getInstance().injectSkin(holder.itemView);
                bibleName.setText(itemDto.getName());
                bibleName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                int loadImg = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
                load_img.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : loadImg);
                load_percent.setTextColor(UIUtils.getStyleColor(mContext));
                int lineBgId = PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light;
                bivLine.setBackgroundResource(lineBgId);
                load_img.setVisibility(View.VISIBLE);
                load_percent.setVisibility(View.VISIBLE);
                use_dic.setVisibility(View.INVISIBLE);
                // Rows are redrawn from percentMap on every progress tick, which is how the
                // percent text advances during a download.
                if (percentMap.containsKey(itemDto.getId())) {
                    load_img.setSelected(true);
                    load_percent.setText(percentMap.get(itemDto.getId()));
                } else {
                    load_percent.setText("");
                    load_img.setSelected(false);
                }
                load_img.setOnClickListener(view -> {
                    downLoadUrl(itemDto);
                });

                holder.itemView.setOnClickListener(view -> {
                    resourceManageActivity.setChange(true);
                    BibleBookDetailActivity.start(getActivity(), itemDto, null, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resourceManageActivity.intoDictionary(itemDto.getId());
                        }
                    });
                });
            }
        };
        // Scrolling is turned off because this list sits inside layout_body_scroll, which handles
        // the scrolling for the page.
        CustomLinearLayoutManager layoutManager1 = new CustomLinearLayoutManager(getContext());
        layoutManager1.setScrollEnabled(false);
        recycle_language.setAdapter(languageAdapter);
        recycle_language.setLayoutManager(layoutManager1);

        // Tab adapter shared by both tab rows; getItemCount shows at most three keys even when
        // more exist.
        languageKeyAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                if (mDatas.size() > 3) {
                    return 3;
                } else {
                    return mDatas.size();
                }
            }

            @Override
            public void convert(ViewHolder holder, String isoKey, int pos) {
                TextView tv_language = holder.getView(R.id.tv_language);
                tv_language.setTypeface(Typeface.DEFAULT);
                tv_language.setText(LanguageUtil.getLanguageGroupTitle(isoKey, appLanguageType, false));
                int color = PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light;
                holder.setTextColor(R.id.tv_language, ContextCompat.getColor(mContext, color));
                // The left spacer is hidden on the first tab and the separator on the third, which
                // is the last one that can be shown.
                if (pos == 0) {
                    holder.setViewVisibility(R.id.view_left, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.view_left, View.VISIBLE);
                }
                if (pos == 2) {
                    holder.setViewVisibility(R.id.view_line, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.view_line, View.VISIBLE);
                }
                int checkedColor = UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                // Only the selected key is drawn bold in the accent colour; other tabs keep the
                // grey set just above.
                if (isoKey.equals(selectLanguage)) {
                    tv_language.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : checkedColor));
                    tv_language.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(DictionaryRFNragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching tabs reloads the entry list and redraws every tab so that the
                        // bold highlight moves.
                        selectLanguage = isoKey;
                        upLanguageAdapter();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recycler_list.setAdapter(languageKeyAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        recycler_list.setLayoutManager(layoutManager);
        recycler_top.setAdapter(languageKeyAdapter);
        recycler_top.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));


        // Keep the two language header lists scrolled in step with each other
        RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];

        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each listener detaches the other list's listener before scrolling it by the same
                // offset, so the mirrored scroll does not trigger a scroll back and start an
                // endless loop.
                recycler_top.removeOnScrollListener(scrollListeners[1]);
                recycler_top.scrollBy(dx, dy);
                recycler_top.addOnScrollListener(scrollListeners[1]);
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recycler_list.removeOnScrollListener(scrollListeners[0]);
                recycler_list.scrollBy(dx, dy);
                recycler_list.addOnScrollListener(scrollListeners[0]);
            }
        };
        recycler_list.addOnScrollListener(scrollListeners[0]);
        recycler_top.addOnScrollListener(scrollListeners[1]);
    }

    /**
     * Looks up a code in the cached catalogue. An exact exchange-code match opens that entry's
     * detail page, passing the downloaded copy when there is one. Without one, entries whose names
     * contain the text are used: none shows an error tip, one opens its detail page, and several
     * are handed to DictionarySQActivity. An empty cache returns without dismissing the dialog.
     */
    public void getInExCode(String excode) {
        List<BibleItemDto> allBible = DictionaryListDao.getInstance().getAllData();
        if (allBible == null || allBible.isEmpty()) {
            return;
        }
        BibleItemDto bible = null;
        for (BibleItemDto book : allBible) {
            // When several entries share the code, the last one in the list wins, both for exId
            // and for bible.
            if (!TextUtils.isEmpty(excode) && excode.equals(book.getExcode())) {
                exId = book.getId();
                bible = book;
            }
        }
        BibleItemDto downBook = null;
        List<BibleItemDto> gjzList = new ArrayList<>();
        for (BibleItemDto book : allBible) {
            if (!TextUtils.isEmpty(excode) && excode.equals(book.getExcode())) {
                bible = book;
            }
            // Name matching is a plain substring test, so short input can match many entries and
            // lead to the list page.
            if (book.getName().contains(excode)) {
                gjzList.add(book);
            }
        }
        DialogHelper.dismiss();
        if (bible != null) {
            // A downloaded entry is found by id, so the detail page can show it as already
            // downloaded.
            for (BibleItemDto item : downloadList) {
                if (item.getId().equals(bible.getId())) {
                    downBook = item;
                }
            }
            if (downBook != null) {
                BibleItemDto finalDownBook = downBook;
                BibleItemDto finalBible = bible;
                BibleBookDetailActivity.start(resourceManageActivity, finalBible, finalDownBook, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resourceManageActivity.intoDictionary(exId);
                    }
                });
            } else {
                BibleBookDetailActivity.start(resourceManageActivity, bible, null, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resourceManageActivity.intoDictionary(exId);
                    }
                });
            }
        } else {
            if (gjzList.isEmpty()) {
                showTips(getString(R.string.exchange_code_wrong));
            } else {
                if (gjzList.size() == 1) {
                    boolean hasDownload = false;
                    BibleItemDto _bible = gjzList.get(0);
                    for (BibleItemDto item : downloadList) {
                        if (item.getId().equals(_bible.getId())) {
                            hasDownload = true;
                        }
                    }
                    if (hasDownload) {
                        BibleBookDetailActivity.start(resourceManageActivity, _bible, _bible, "2", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resourceManageActivity.intoDictionary(gjzList.get(0).getId());
                            }
                        });

                    } else {
                        BibleBookDetailActivity.start(resourceManageActivity, _bible, null, "2", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resourceManageActivity.intoDictionary(gjzList.get(0).getId());
                            }
                        });
                    }
                } else {
                    // Several matches are passed through the app data holder; on return, request
                    // code 2017 reloads the lists.
                    MyApp.getDataM().putData("gjzList", gjzList);
                    startActivityResult(2017, DictionarySQActivity.class);
                }
            }
        }
    }

    /**
     * Removes the dictionary's .db file and its .db-journal file if present, deletes the download
     * record, then reloads so the entry moves back to the unloaded list.
     */
    private void deleteLoad(BibleItemDto itemDto) {
        File filePath = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db");
        File fileJournal = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db-journal");
        if (filePath.exists()) {
            filePath.delete();
        }
        if (fileJournal.exists()) {
            fileJournal.delete();
        }
        dictionaryDataTools.deleteDictionare(itemDto);
        initData();
    }

    @Override
    public void onRefresh() {
        // Ignores pulls while a refresh is running; the flag and the spinner reset after a fixed
        // 2000 ms delay, not when the request ends.
        if (!isRefresh) {
            isRefresh = true;
            initData();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }, 2000);
        }
    }

    /**
     * Handles download requests sent from elsewhere: "down_no_detail_do" carries the entry as JSON
     * in getOther() and starts the same download as the load icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "down_no_detail_do":
                BibleItemDto itemDto = gson.fromJson(event.getOther(), BibleItemDto.class);
                downLoadUrl(itemDto);
                break;
        }

    }

    /**
     * Downloads the entry's archive to downLoadMain/<id>.7z. Progress is posted as "down_percent"
     * plus the id, first "0", then each percentage, then "done". On success the archive is
     * unpacked into the dictionary folder, the download is recorded, the lists reload, and the
     * archive is removed after 500 ms.
     */
    private void downLoadUrl(BibleItemDto itemDto) {
        Log.e(TAG, "downLoadUrl: " + itemDto.getName());
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://app.example");
        String path = AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z";
        params.setSaveFilePath(path);
        EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "0"));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Z7ExtractFile.extractFile(resourceManageActivity, result.getPath(), DownloadUtils.downDictionary, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        FirebaseUtils utils = new FirebaseUtils(resourceManageActivity);
                        utils.getBundle().putString("dataid", itemDto.getId());
                        utils.getBundle().putString("title", itemDto.getName());
                        utils.doLogEvent("event_source_dict_down");
                        // If nothing was downloaded before, this dictionary becomes the one stored as
                        // being read.
                        if (downloadAdapter.getmDatas().isEmpty()) {
                            PersonPre.saveDictionaryRead(itemDto.getId());
                        }
                        dictionaryDataTools.addDownLoadData(itemDto);
                        // Reloading moves the entry out of the unloaded list, because setInData skips
                        // downloaded ids.
                        initData();
                        EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "done"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DownloadUtils.deleteFile(result.getPath());
                            }
                        }, 500);
                    }

                    @Override
                    public void onError() {
                        percentMap.remove(itemDto.getId());
                        languageAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                percentMap.remove(itemDto.getId());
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
                Log.e(TAG, "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e(TAG, "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: 512 of 2048 bytes gives 25, posted as "25" and stored in percentMap as
                // "25%".
                int percent = (int) ((current * 100L) / total);
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), String.valueOf(percent)));
                percentMap.put(itemDto.getId(), percent + "%");
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2017 is used for the language page and the multiple-match list; either one
        // returning RESULT_OK rebuilds the lists.
        switch (requestCode) {
            case 2017:
                if (resultCode == Activity.RESULT_OK) {
                    initData();
                }
                break;

        }
    }
}
