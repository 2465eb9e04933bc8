/*
 * Shows a swipe-refreshable list of fonts built from a catalogue cached as JSON in PersonPre, and
 * lets the user preview, download, apply, delete or search for fonts by exchange code or title.
 * initData rebuilds the adapter from that catalogue plus the font files found on disk. onRefresh
 * clears the stored catalogue version so initAllDate accepts the server's list, saves it and calls
 * initData again. Downloads run through doLoadThis, which saves a .7z archive, extracts it into
 * the font folder and updates the adapter's percent map and loadList. The chosen font is stored
 * globally, or per bibleId when one is set, and each change is announced on EventBus.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.adapter.TypefaceAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TypefaceRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    TypefaceAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    TextView tv_tip;

    /**
     * Holds the latest preview dialog so its load/use button can dismiss it after acting.
     */
    private AlertDialog alertDialog;//预览弹框

    /**
     * Row of the most recent download; each download's callbacks use a copy taken when it
     * starts, so a later call to doLoadThis does not change which row they refresh.
     */
    int downPos;
    /**
     * Full catalogue sorted by sorts, hidden entries included; the exchange search scans this
     * list, not the adapter rows.
     */
    List<FindfontsItemDto> allFontDtos;
    Gson gson;
    /**
     * Blocks repeated pull-to-refresh calls until the 2-second reset in onRefresh runs.
     */
    private boolean isRefresh = false;
    String bibleId;
    /**
     * Ids of fonts whose .ttf file exists in DownloadUtils.textTypeSave; the adapter and the
     * preview dialog use it to choose between download and use.
     */
    List<String> loadList;//已经下载的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.fragment_only_recycleview_swipe, null);
        recyclerView = root.findViewById(R.id.start_page_select);
        refreshLayout = root.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        tv_tip = root.findViewById(R.id.tv_tip);
        tv_tip.setVisibility(View.VISIBLE);
        gson = new Gson();
        initData();
        return root;
    }

    private void initData() {
        // The first row is an empty item with no id; deleteTypeThis and showExampleThis ignore it,
        // and doUseTypeThis stores "" for it as the font choice.
        List<FindfontsItemDto> list = new ArrayList<>();

        FindfontsItemDto item = new FindfontsItemDto();
        list.add(item);

        String mAllFontDtos = PersonPre.getFindfontsListJson();
        if (!TextUtils.isEmpty(mAllFontDtos)) {
            // Pull-to-refresh stays enabled only while no catalogue is cached, so the user can
            // fetch the first one.
            refreshLayout.setEnabled(false);
            allFontDtos = Tools.getJson2ArrayList(mAllFontDtos, new TypeToken<List<FindfontsItemDto>>() {
            }.getType());
            // Ascending by sorts, e.g. values 3, 1, 2 become 1, 2, 3; Collections.sort is stable,
            // so equal values keep their cached order.
            Collections.sort(allFontDtos, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto lhs, FindfontsItemDto rhs) {
                    if (lhs.getSorts() == rhs.getSorts()) {
                        return 0;
                    } else if (lhs.getSorts() > rhs.getSorts()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });

            loadList = new ArrayList<>();
            for (FindfontsItemDto temp : allFontDtos) {
                // Items with shows 0 are always listed, while items with shows 1 are listed only
                // once their file is on disk, so a row appears either way for a downloaded 0 item
                // but only once; any other shows value is never listed.
                if (temp.getShows() == 0) {
                    list.add(temp);
                }
                String path = temp.getId() + ".ttf";
                // A font counts as downloaded only by the presence of <id>.ttf in the font folder,
                // regardless of any archive left beside it.
                File file = new File(String.format("%s/%s", DownloadUtils.textTypeSave, path));
                if (file.exists()) {
                    loadList.add(temp.getId());
                    if (temp.getShows() == 1) {
                        list.add(temp);
                    }
                }
            }
        } else {
            allFontDtos = new ArrayList<>();
        }

        // A new adapter is made on every call, so progress text held in the previous adapter's
        // percent map does not carry over.
        adapter = new TypefaceAdapter(getContext(), list, bibleId);
        adapter.setListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void doLoad(FindfontsItemDto item, int position) {
                doLoadThis(item, position);
            }

            @Override
            public void doUseType(FindfontsItemDto item) {
                doUseTypeThis(item);
            }

            @Override
            public void showExample(FindfontsItemDto item, int position) {
                // Preview and delete are guarded against double taps here; load and use do their
                // own check inside doLoadThis and doUseTypeThis.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                showExampleThis(item, position);
            }

            @Override
            public void deleteType(FindfontsItemDto item) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                deleteTypeThis(item);
            }
        });

        adapter.setLoadList(loadList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void deleteTypeThis(FindfontsItemDto item) {
        if (TextUtils.isEmpty(item.getId())) {
            return;
        }
        // The current choice is read per bibleId when one is set, otherwise from the global
        // setting, matching where doUseTypeThis saved it.
        String choiceId = TextUtils.isEmpty(bibleId) ? PersonPre.getTypeFaceChoiceID() : PersonPre.getTypeFaceChoiceBible(bibleId);

        // The font in use cannot be deleted; the user must pick another one first.
        if (choiceId.equals(item.getId())) {
            showTips(getString(R.string.please_delete_after_cancel));
            return;
        }

        DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_typeface), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the .ttf is removed and the row stays in the adapter until the next
                // initData, which then hides it if its shows is 1.
                DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + item.getId() + ".ttf");
                loadList.remove(item.getId());
                adapter.setLoadList(loadList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showExampleThis(FindfontsItemDto item, int position) {
        if (TextUtils.isEmpty(item.getId())) {
            return;
        }
        // The dialog is rebuilt on every preview, and the skin is injected so it follows the
        // current theme.
        alertDialog = new AlertDialog.Builder(getContext(), R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preview_typeface, null);
        alertDialog.setView(view);
        SkinManager.getInstance().injectSkin(view);
        ImageView example_img = view.findViewById(R.id.example_img);
        TextView load_and_use = view.findViewById(R.id.load_and_use);
        TextView title = view.findViewById(R.id.typeface_title);
        TextView more_info = view.findViewById(R.id.more_info);
        if (!TextUtils.isEmpty(item.getInfos())) {
            more_info.setVisibility(View.VISIBLE);
        } else {
            more_info.setVisibility(View.GONE);
        }
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                PublicWebActivity.start(getContext(), item.getInfos(), false);
            }
        });
        title.setText(item.getTitle());
        // Night mode inserts "/night" between host and views, e.g. views "/a.png" gives host +
        // "/night/a.png" instead of host + "/a.png".
        String url = PersonPre.getDark() ? item.getHost() + "/night" + item.getViews() : item.getHost() + item.getViews();
        int defaultImg = PersonPre.getDark() ? R.drawable.typeface_default_dark : R.drawable.typeface_default_light;
        GlideHelper.showImg(url, example_img, defaultImg, defaultImg);
        // The button label is set from loadList when the dialog opens, and the click handler
        // checks loadList again in case a download finished meanwhile.
        if (loadList.contains(item.getId())) {
            load_and_use.setText(getString(R.string.use));
        } else {
            load_and_use.setText(R.string.load_and_use);
        }
        load_and_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadList.contains(item.getId())) {
                    doUseTypeThis(item);
                } else {
                    doLoadThis(item, position);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void doUseTypeThis(FindfontsItemDto item) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        // The empty-id default row is saved as "", which then selects no downloaded font.
        String fontID = TextUtils.isEmpty(item.getId()) ? "" : item.getId();
        if (TextUtils.isEmpty(bibleId)) {
            PersonPre.saveTypeFaceChoiceID(fontID);
        } else {
            PersonPre.saveTypefaceChoiceBible(bibleId, fontID);
        }
        // Redraws every row so the selection mark moves, then posts "typeface_change" so other
        // screens can reapply the font.
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
    }

    private void doLoadThis(FindfontsItemDto item, int position) {
        // downPos is set before the double-tap check, so a rejected tap still overwrites it, but
        // a running download refreshes its own captured row.
        downPos = position;
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // Position -1 means the font is not in the adapter, as with a hidden font found by
        // exchange code; it is inserted, the rows are re-sorted and downPos becomes its new index,
        // e.g. sorts 3 lands between rows with sorts 1 and 5.
        if (downPos == -1) {
            List<FindfontsItemDto> findfontsItemDtos = adapter.getmDatas();
            findfontsItemDtos.add(item);
            Collections.sort(findfontsItemDtos, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    if (o1.getSorts() == o2.getSorts()) {
                        return 0;
                    } else if (o1.getSorts() > o2.getSorts()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            for (int i = 0; i < findfontsItemDtos.size(); i++) {
                FindfontsItemDto findfontsItemDto = findfontsItemDtos.get(i);
                if (item.getId().equals(findfontsItemDto.getId())) {
                    downPos = i;
                    break;
                }
            }
            adapter.setList(findfontsItemDtos);
        }
        // An existing percent-map entry means this font is already queued or downloading, so a
        // second request is dropped.
        if (adapter.getPercentMap().containsKey(item.getId())) {
            return;
        }
        // Shows the queued label until the first progress callback replaces it with a percentage.
        final int itemPos = downPos;
        adapter.getPercentMap().put(item.getId(), getString(R.string.in_loading_list));
        adapter.notifyItemChanged(itemPos);
        RequestParams params = new RequestParams(item.getHost() + item.getUrl());
        params.setHeader("Referer","http://referer.example");
        // The archive is saved next to the fonts as <id>.7z, while initData and deleteTypeThis
        // look for <id>.ttf in the same folder.
        String path = DownloadUtils.textTypeSave + "/" + item.getId() + ".7z";
        params.setSaveFilePath(path);
        Logger.d("test", item.getTitle() + ",下载链接：" + (item.getHost() + item.getUrl()));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // Extraction, analytics, the server count and the loadList update run in
                    // order; if any step throws, the rest are skipped and the percent-map entry
                    // is removed, so the user can start the download again.
                    Z7ExtractFile.extractFile(getActivity(), result.getPath(), DownloadUtils.textTypeSave);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                    firebaseUtils.getBundle().putString("dataid", item.getId());
                    firebaseUtils.getBundle().putString("title", item.getTitle());
                    firebaseUtils.doLogEvent("event_source_font_down");
                    adapter.getPercentMap().remove(item.getId());
                    postSuccess(item.getId());
                    loadList.add(item.getId());
                    adapter.setLoadList(loadList);
                    adapter.notifyItemChanged(itemPos);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.getPercentMap().remove(item.getId());
                    adapter.notifyItemChanged(itemPos);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Removing the entry on failure lets the user start the same download again.
                adapter.getPercentMap().remove(item.getId());
                adapter.notifyItemChanged(itemPos);
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
                // Percent is integer division, e.g. 512 of 2048 bytes gives "25%".
                adapter.getPercentMap().put(item.getId(), String.valueOf(current * 100 / total) + "%");
                adapter.notifyItemChanged(itemPos);
            }
        });
    }

    /**
     * Reports a finished download to the server for counting; every result is ignored.
     */
    private void postSuccess(String id) {
        String userID = PersonPre.getUserID();
        UserHttpHelper.getInstace(getContext()).postfontCount(id, userID, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onStarted() {
                // Turning off the progress display before super.onStarted keeps this background
                // report silent.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse response) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse response) {

            }
        });
    }

    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            // Resetting the stored version to -1 makes any version from the server count as newer
            // in initAllDate.
            PersonPre.saveFindfontsVersion(-1);
            initAllDate();
            // The spinner is cleared after 2000 ms whether or not the request has answered.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }, 2000);
        }
    }

    private void initAllDate() {
        // The host activity must be an HttpBaseActivity, or this cast throws.
        HttpConnect mHttpConnect = new HttpConnect((HttpBaseActivity) getActivity(), false);
        mHttpConnect.doCall(new UserRequestHelper().getFindfonts(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
            @Override
            public void onResponse(String message, FindfontsDto findfontsDto) {
                // A catalogue is kept only when its version exceeds the stored one; the version
                // and list are saved before initData reads them back from PersonPre.
                if (findfontsDto.getVersion() > PersonPre.getFindfontsVersion()) {
                    List<FindfontsItemDto> item = findfontsDto.getItem();
                    PersonPre.saveFindfontsVersion(findfontsDto.getVersion());
                    PersonPre.saveFindfontsList(gson.toJson(item));
                    initData();
                }
            }
        });
    }


    /**
     * Request code used to recognise results from TypefaceFindActivity in onActivityResult.
     */
    final int START_TO_FIND = 413846;

    public void inFontExchange(String exCode) {
        // An exact exchange-code match takes priority; the title substring search runs only when
        // no code matches.
        List<FindfontsItemDto> findfontOrZtLists = getFindExcodeOrTitle(exCode, 0);
        if (findfontOrZtLists.isEmpty()) {
            findfontOrZtLists = getFindExcodeOrTitle(exCode, 1);
        }
        if (findfontOrZtLists.isEmpty()) {
            //未找到
            showTips(getString(R.string.exchange_code_wrong));
        } else if (findfontOrZtLists.size() == 1) {
            List<FindfontsItemDto> findfontsItemDtos = adapter.getmDatas();
            FindfontsItemDto findfontsItemDto = findfontOrZtLists.get(0);
            // Stays -1 when the match is not shown in the list, which makes doLoadThis insert it
            // before downloading.
            int position = -1;
            for (int i = 0; i < findfontsItemDtos.size(); i++) {
                FindfontsItemDto item = findfontsItemDtos.get(i);
                if (findfontsItemDto.getId().equals(item.getId())) {
                    position = i;
                    break;
                }
            }
            showExampleThis(findfontsItemDto, position);
        } else if (findfontOrZtLists.size() > 1) {
            // Several matches go to TypefaceFindActivity as a JSON list, along with the bibleId
            // that a choice made there should be stored under.
            Intent intent = new Intent(getContext(), TypefaceFindActivity.class);
            intent.putExtra("BIBLEID", bibleId);
            intent.putExtra("FINDLIST", gson.toJson(findfontOrZtLists));
            startActivityForResult(intent, START_TO_FIND);
        }
    }

    /**
     * Type 0 matches excode exactly, type 1 matches titles containing the text, and any other type
     * returns an empty list.
     */
    private List<FindfontsItemDto> getFindExcodeOrTitle(String exCode, int type) {
        List<FindfontsItemDto> list = new ArrayList<>();
        for (FindfontsItemDto item : allFontDtos) {
            if (type == 0) {
                if (item.getExcode().equals(exCode)) {
                    list.add(item);
                }
            } else if (type == 1) {
                if (item.getTitle().contains(exCode)) {
                    list.add(item);
                }
            }

        }
        return list;
    }

    public void showFontExchange() {
        DialogHelper.showBottomExchangeDialog(getActivity(), getString(R.string.font_exchange),
                new EditWordListener() {
                    @Override
                    public void editInput(String searchWord) {
                        // Same search as inFontExchange, but rejects empty input and logs the
                        // entered text to analytics before acting on the outcome.
                        if (TextUtils.isEmpty(searchWord)) {
                            showTips(getString(R.string.code_can_not_be_empty));
                            return;
                        }
                        List<FindfontsItemDto> findfontOrZtLists = getFindExcodeOrTitle(searchWord, 0);
                        if (findfontOrZtLists.isEmpty()) {
                            findfontOrZtLists = getFindExcodeOrTitle(searchWord, 1);
                        }
                        FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                        firebaseUtils.getBundle().putString("data",searchWord);
                        firebaseUtils.doLogEvent("event_source_font_exc");
                        if (findfontOrZtLists.isEmpty()) {
                            //未找到
                            showTips(getString(R.string.exchange_code_wrong));
                        } else if (findfontOrZtLists.size() == 1) {
                            List<FindfontsItemDto> findfontsItemDtos = adapter.getmDatas();
                            FindfontsItemDto findfontsItemDto = findfontOrZtLists.get(0);
                            int position = -1;
                            for (int i = 0; i < findfontsItemDtos.size(); i++) {
                                FindfontsItemDto item = findfontsItemDtos.get(i);
                                if (findfontsItemDto.getId().equals(item.getId())) {
                                    position = i;
                                    break;
                                }
                            }
                            showExampleThis(findfontsItemDto, position);
                        } else if (findfontOrZtLists.size() > 1) {
                            Intent intent = new Intent(getContext(), TypefaceFindActivity.class);
                            intent.putExtra("BIBLEID", bibleId);
                            intent.putExtra("FINDLIST", gson.toJson(findfontOrZtLists));
                            startActivityForResult(intent, START_TO_FIND);
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10001 reopens the exchange dialog, and 10002 rebuilds the list from the cached
        // catalogue and the files on disk.
        if (requestCode == START_TO_FIND) {
            //返回码
            if (resultCode == 10001) {
                showFontExchange();
            }
            if (resultCode == 10002) {
                initData();
            }
        }
    }

}
