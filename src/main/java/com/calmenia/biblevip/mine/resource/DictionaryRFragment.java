/*
 * Shows the dictionaries that can be downloaded as an expandable list, grouped by language, with
 * an extra group for dictionaries already on the device. onCreateView runs getLoad to work out
 * which dictionaries are installed, then getData to build the groups. getData shows the cached
 * list first and then asks the server for a newer one. Downloads, deletes and exchange-code
 * lookups then move entries between groups directly through the adapter instead of rebuilding the
 * list. All of these steps share loadList, the ids of the installed dictionaries.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.dictionary.DictionaryDownloadAdapter;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Expects to be hosted by ResourceManageActivity; the cast in onCreateView fails under any other
 * activity.
 */
public class DictionaryRFragment extends BaseFragment {

    ResourceManageActivity activity;

    @ViewInject(R.id.dic_list)
    ExpandableListView dicList;

    @ViewInject(R.id.refresh_out)
    SmartRefreshLayout refreshOut;

    @ViewInject(R.id.no_signal_show)
    FrameLayout noSignalShow;

    private DictionaryDownloadAdapter dictionaryDownloadAdapter;

    /**
     * Ids of installed dictionaries, each id also being the base name of a .db file in the
     * dictionary folder; setInData, deleteLoad, changeLoad and the click handlers all read it to
     * decide which group an item belongs to.
     */
    private List<String> loadList = new ArrayList<>();

    private Gson gson;

    /**
     * Display name of the current system language, used to put that language's group directly
     * after the downloaded group; being static, it is shared by every instance and rewritten on
     * each onCreateView.
     */
    private static String isoLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ResourceManageActivity) getActivity();
        gson = new Gson();
        // Registration is needed for Event to receive the download request messages.
        EventBus.getDefault().register(this);
        View view = View.inflate(getContext(), R.layout.fragment_bible_dictionary, null);
        dicList = view.findViewById(R.id.dic_list);
        refreshOut = view.findViewById(R.id.refresh_out);
        noSignalShow = view.findViewById(R.id.no_signal_show);

        // Read before any list is built, because setInData compares item languages against it.
        isoLanguage = LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage());

        dictionaryDownloadAdapter = new DictionaryDownloadAdapter(getContext());
        dicList.setAdapter(dictionaryDownloadAdapter);
        dictionaryDownloadAdapter.setOnDicClickListener(new DictionaryDownloadAdapter.OnDicClickListener() {
            @Override
            public void onParentClick(int groupPosition, int childPosition) {

            }

            @Override
            public void onDicChildClick(int groupPosition, int childPosition, int type) {
                // Drops a second tap that comes within the guard window, so one item is not
                // downloaded or deleted twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                activity.setChange(true);
                // Type 0 downloads the tapped item, 1 opens an installed dictionary and 2 deletes
                // one; deleteLoad only gets the child index because deletion always works on group
                // 0, the downloaded group.
                switch (type) {
                    case 0:
                        try {
                            downLoadUrl(dictionaryDownloadAdapter.getmChildList().get(groupPosition).get(childPosition));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        activity.intoDictionary(dictionaryDownloadAdapter.getmChildList().get(groupPosition).get(childPosition).getId());

                        break;
                    case 2:
                        deleteLoad(childPosition);
                        break;
                }
            }

        });
        dicList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String sid = dictionaryDownloadAdapter.getmChildList().get(groupPosition).get(childPosition).getId();
                BibleItemDto dto = dictionaryDownloadAdapter.getmChildList().get(groupPosition).get(childPosition);
                BibleItemDto load = null;
                // An installed copy is passed to the detail page only when the downloaded group
                // exists and the tap was inside it, which is group 0.
                if (dictionaryDownloadAdapter.isHasLoad() && groupPosition == 0) {
                    load = dictionaryDownloadAdapter.getmChildList().get(groupPosition).get(childPosition);
                }
                activity.setChange(true);
                if (loadList.contains(sid)) {

                    BibleBookDetailActivity.start(getActivity(), dto, load, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.intoDictionary(sid);
                        }
                    });
                } else {
                    BibleBookDetailActivity.start(getActivity(), dto, load, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.intoDictionary(sid);
                        }
                    });
                }
                // Returning false leaves the click unconsumed, so the list keeps its default
                // child-click handling.
                return false;
            }
        });
        // getLoad must run before getData, since setInData needs loadList and the adapter's
        // hasLoad flag to lay out the groups.
        getLoad();

        initRefresh();
        getData(false);
        return view;
    }

    /**
     * Reconciles the saved JSON array of installed ids with the .db files that are actually in the
     * dictionary folder. Example: saved ["a","b"] with files a.db and c.db gives loadList
     * ["a","c"]. The result is not written back to preferences.
     */
    private void getLoad() {
        loadList.clear();
        File file = new File(DownloadUtils.downDictionary);
        List<String> loadListS = new ArrayList<>();
        try {
            // If the saved value is missing or is not a JSON string array, the exception is caught
            // and loadList stays empty, so only the files on disk count.
            loadList.addAll(Arrays.asList(gson.fromJson(PersonPre.getDictionaryLoad(), String[].class)));
            loadListS.addAll(loadList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> list = new ArrayList<>();
        // With no dictionary folder nothing can be installed, so the downloaded group is switched
        // off and the loop over listFiles below is never reached.
        if (!file.exists()) {
            dictionaryDownloadAdapter.setHasLoad(false);
            loadList.clear();
            PersonPre.saveAnnotationDownList("");
            return;
        }

        // Only files whose path ends in "db" count, so the .db-journal files that sit beside the
        // databases are skipped.
        for (File f : file.listFiles()) {
            if (f.getPath().endsWith("db")) {
                list.add(DownloadUtils.getFileNameNoEx(f.getName()));
            }
        }
        // The loop goes over the snapshot loadListS because it removes entries from loadList
        // itself.
        for (String s : loadListS) {
            if (!list.contains(s)) {
                loadList.remove(s);
            }
        }
        for (String s : list) {
            if (!loadList.contains(s)) {
                loadList.add(s);
            }
        }
        if (loadList.isEmpty()) {
            dictionaryDownloadAdapter.setHasLoad(false);
        } else {
            dictionaryDownloadAdapter.setHasLoad(true);
        }
    }


    private void initRefresh() {
        // These header strings are static fields of ClassicsHeader, so setting them changes the
        // text of every ClassicsHeader in the app, not just this one.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.pull_refresh_bible_list);
        refreshOut.setDragRate(0.4f);
        refreshOut.setHeaderHeight(80);
        refreshOut.setHeaderMaxDragRate(2.5f);
        refreshOut.setHeaderTriggerRate(1);

        refreshOut.setRefreshHeader(new ClassicsHeader(getContext()).setDrawableArrowSize(0).setEnableLastTime(false).setProgressDrawable(null));
        refreshOut.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting the stored version to -1 makes any version the server returns look
                // newer, so a pull always replaces the cached list.
                PersonPre.saveDictionaryVersion(-1);
                getData(true);
            }

        });

    }

    /**
     * When not refreshing, it first shows the list cached by DictionaryListDao so the screen fills
     * without waiting for the network. It then always asks the server, sending the stored version.
     */
    private void getData(boolean isRefresh) {
        if (!isRefresh) {
            setInData(DictionaryListDao.getInstance().getAllData());
            // If the cache produced no groups, or an empty first group, the version is reset so
            // the server's answer is accepted whatever version it carries.
            if (dictionaryDownloadAdapter.getmChildList().isEmpty() || dictionaryDownloadAdapter.getmChildList().get(0).isEmpty()) {
                PersonPre.saveDictionaryVersion(-1);
            }
        }
        int version = PersonPre.getDictionaryVersion();
        UserHttpHelper.getInstace(getContext()).getDictionary(version, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, getContext()) {

            @Override
            public void onStarted() {
                setShowProgress(isRefresh);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object resultStr, BibleBookResponse resultDto) {
                if (resultDto.getData() != null) {
                    // Data is replaced only if the server version is strictly newer. Example:
                    // stored 5, response 5 keeps the cache and the current groups; response 6
                    // clears the table, saves the new items and rebuilds the groups.
                    if (resultDto.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                        PersonPre.saveDictionaryVersion(resultDto.getData().getVersion());
                        DictionaryListDao.getInstance().deleteAll();
                        DictionaryListDao.getInstance().saveAllData(resultDto.getData().getItem());
                        setInData(resultDto.getData().getItem());
                    }
                }
                // The no-signal view is shown whenever there are no groups at all, including after
                // a successful but empty response.
                if (dictionaryDownloadAdapter.getmChildList().isEmpty()) {
                    noSignalShow.setVisibility(View.VISIBLE);
                } else {
                    noSignalShow.setVisibility(View.GONE);
                }
                // Only a pull-to-refresh started a refresh animation, so only then is there one to
                // finish.
                if (isRefresh) {
                    refreshOut.finishRefresh();
                }
            }

        });
    }


    /**
     * Builds the group names and children from a flat item list. If anything is installed, group 0
     * is the downloaded group with every installed item in it. Then come language groups of
     * visible, not-installed items, the current language first and the rest in the order they
     * first appear. Example: installed "a"(zh), items b(zh) and c(en), current zh gives
     * [downloaded:[a], zh:[b], en:[c]].
     */
    private void setInData(List<BibleItemDto> bibleDicData) {
        if (bibleDicData == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        // start is where the current language's group is inserted: index 1 when the downloaded
        // group takes index 0, otherwise 0.
        int start = 0;
        if (!loadList.isEmpty()) {
            names.add(getString(R.string.already_download));
            start = 1;
        }
        for (int i = 0; i < bibleDicData.size(); i++) {
            if (!isNeedShow(bibleDicData.get(i))) {
                continue;
            }
            if (!names.contains(bibleDicData.get(i).getLanguage()) && !loadList.contains(bibleDicData.get(i).getLanguage())) {
                if (isoLanguage.equals(bibleDicData.get(i).getLanguage())) {
                    names.add(start, bibleDicData.get(i).getLanguage());
                } else {
                    names.add(bibleDicData.get(i).getLanguage());
                }
            }
        }
        List<List<BibleItemDto>> cs = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            List<BibleItemDto> ls = new ArrayList<>();
            if (i == 0 && start != 0) {
                // The downloaded group is filled by id alone, without the isNeedShow check, so an
                // installed dictionary stays listed even if it is hidden or outside the version
                // range.
                for (int j = 0; j < bibleDicData.size(); j++) {
                    if (loadList.contains(bibleDicData.get(j).getId())) {
                        ls.add(bibleDicData.get(j));
                    }
                }
            } else {
                for (int j = 0; j < bibleDicData.size(); j++) {
                    if (!isNeedShow(bibleDicData.get(j))) {
                        continue;
                    }
                    if (names.get(i).equals(bibleDicData.get(j).getLanguage())) {
                        //添加
                        if (!loadList.contains(bibleDicData.get(j).getId())) {
                            ls.add(bibleDicData.get(j));
                        }
                    }
                }
            }
            cs.add(ls);
        }
        //清空没有的数组
        List<String> names2 = new ArrayList<>();

        // Groups left empty, such as a language whose only items are all installed, are dropped
        // together with their names. The labelled loop only adds the group once and then breaks
        // out.
        List<List<BibleItemDto>> cs2 = new ArrayList<>();
        for (int i = 0; i < cs.size(); i++) {
            if (!cs.get(i).isEmpty()) {
                list:
                for (int j = 0; j < cs.get(i).size(); j++) {
                    names2.add(names.get(i));
                    cs2.add(cs.get(i));
                    break list;
                }

            }
        }
        dictionaryDownloadAdapter.setmGroupList(names2);
        dictionaryDownloadAdapter.setmChildList(cs2);
        // Every group is expanded each time the data is set, so the user never has to open a group
        // by hand.
        for (int i = 0; i < names2.size(); i++) {
            dicList.expandGroup(i);
        }
    }

    //是否有版本限制
    private boolean isNeedShow(BibleItemDto bibleItemDto) {
        // An item is listed only when getShows() is 0 and the app version fits the item's
        // osgt/oslt range; any other shows value hides it.
        if (bibleItemDto.getShows() == 0) {
            return isInVersion(bibleItemDto.getOsgt(), bibleItemDto.getOslt());
        } else {
            return false;
        }
    }

    /**
     * 判断版本号是否在大小范围内
     */
    public boolean isInVersion(int s, int l) {
        // Zero for both bounds means no version limit. Otherwise both bounds are exclusive: with
        // s=100 and l=200, versionCode 150 passes, while 100 or 200 fails.
        if (s == 0 && l == 0) {
            return true;
        }
        return !(getPackageInfo().versionCode >= l) && !(getPackageInfo().versionCode <= s);
    }

    //添加本地
    private void downLoadUrl(final BibleItemDto itemDto) {
        Log.e(TAG, "downLoadUrl: " + itemDto.getName());
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://example-publisher.example");
        // The archive is stored as <id>.7z under the main download folder and extracted into the
        // dictionary folder once the download finishes.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");
        // Other screens follow the progress through "down_percent"+id events, whose payload is
        // "0", then a whole-number percentage, then "done".
        EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "0"));
        x.http().get(params, new Callback.ProgressCallback<File>() {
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
                // The percentage is truncated integer division. Example: 500000 of 2000000 bytes
                // gives "25", and the adapter shows "25%" next to the item.
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), String.valueOf(current * 100 / total)));
                dictionaryDownloadAdapter.addLoadPercent(itemDto.getId(), String.valueOf(current * 100 / total) + "%");
            }

            @Override
            public void onSuccess(final File result) {
                // Extraction runs on the success callback before the item is moved into the
                // downloaded group, so the .db file is in place by the time the item is listed as
                // installed.
                Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.downDictionary);
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "done"));
                if (!loadList.contains(itemDto.getId())) {
                    loadList.add(itemDto.getId());
                }
                try {
                    // changeLoad looks up the item's language group by name; if no such group
                    // exists the lookup fails, the exception is caught here and the progress entry
                    // is not removed.
                    changeLoad(itemDto);
                    dictionaryDownloadAdapter.removeLoadPercent(itemDto.getId());
                    // The archive is removed half a second later on a Handler created here, rather
                    // than straight after extraction.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.deleteFile(result.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + itemDto.getName(), ex);
                dictionaryDownloadAdapter.removeLoadPercent(itemDto.getId());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Deletes the installed dictionary at the given index in group 0, removing its .db file and
     * SQLite journal. The item is then moved back into its language group. If the downloaded group
     * becomes empty, that group is removed and delete mode is turned off.
     */
    private void deleteLoad(int position) {
        List<BibleItemDto> list = new ArrayList<>(dictionaryDownloadAdapter.getmChildList().get(0));

        BibleItemDto bibleItemDto = list.remove(position);

        File file = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db");
        File file2 = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
        if (list.isEmpty()) {
            dictionaryDownloadAdapter.removeParent(0);
            dictionaryDownloadAdapter.setHasLoad(false);
            dictionaryDownloadAdapter.setDeleteMode(false);
        } else {
            dictionaryDownloadAdapter.setChild(0, list);
        }
        int indexP = dictionaryDownloadAdapter.getmGroupList().indexOf(bibleItemDto.getLanguage());
        List<BibleItemDto> list_c = new ArrayList<>();
        // When the language has no group yet, a new one is created. It goes just after the
        // downloaded group for the current language if that group still exists, at the top for the
        // current language if it does not, and at the end for any other language.
        if (indexP == -1) {
            list_c.add(bibleItemDto);
            if (bibleItemDto.getLanguage().equals(isoLanguage)) {
                if (dictionaryDownloadAdapter.isHasLoad()) {
                    dictionaryDownloadAdapter.addChildPosition(list_c, bibleItemDto.getLanguage(), 1);
                } else {
                    dictionaryDownloadAdapter.addChildTop(list_c, bibleItemDto.getLanguage());
                }
            } else {
                dictionaryDownloadAdapter.addChild(list_c, bibleItemDto.getLanguage());
            }
        } else {
            list_c.addAll(dictionaryDownloadAdapter.getmChildList().get(indexP));
            list_c.add(bibleItemDto);
            dictionaryDownloadAdapter.setChild(indexP, list_c);
        }

        // loadList is updated last; preferences are not changed here.
        loadList.remove(bibleItemDto.getId());
    }

    //点击下载后改变顺序
    private void changeLoad(BibleItemDto itemDto) {
        int indexP = dictionaryDownloadAdapter.getmGroupList().indexOf(itemDto.getLanguage());
        List<BibleItemDto> listS = new ArrayList<>(dictionaryDownloadAdapter.getmChildList().get(indexP));
        int index = -1;
        for (int i = 0; i < listS.size(); i++) {
            if (listS.get(i).getId().equals(itemDto.getId())) {
                index = i;
            }
        }
        if (index == -1) {
            return;
        }
        listS.remove(index);
        if (!loadList.contains(itemDto.getId())) {
            loadList.add(itemDto.getId());
        }
        if (listS.isEmpty()) {
            dictionaryDownloadAdapter.removeParent(indexP);
        } else {
            dictionaryDownloadAdapter.setChild(indexP, listS);
        }
        if (dictionaryDownloadAdapter.isHasLoad()) {
            List<BibleItemDto> list = new ArrayList<>(dictionaryDownloadAdapter.getmChildList().get(0));
            list.add(itemDto);
            dictionaryDownloadAdapter.setChild(0, list);
        } else {
            List<BibleItemDto> list = new ArrayList<>();
            list.add(itemDto);
            dictionaryDownloadAdapter.addChildTop(list, getString(R.string.already_download));
            dictionaryDownloadAdapter.setHasLoad(true);
        }
        // A downloaded group with exactly one entry means this is the first installed dictionary,
        // so it is saved as the one to read.
        if (dictionaryDownloadAdapter.getmChildList().get(0).size() == 1) {
            //第一次下载
            PersonPre.saveDictionaryRead(itemDto.getId());
        }
        dictionaryDownloadAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread because downLoadUrl posts events and updates the adapter. The
     * "down_no_detail_do" message carries the item as JSON in getOther().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "down_no_detail_do":
                downLoadUrl(gson.fromJson(messageEvent.getOther(), BibleItemDto.class));
                break;
        }
    }

    /**
     * Id of the last dictionary whose exchange code matched in getInExCode; the detail-page
     * buttons read it when they are tapped.
     */
    String exId = "";

    //根据兑换码获取是否是存在
    public void getInExCode(String name) {
        List<BibleItemDto> list = DictionaryListDao.getInstance().getAllData();
        if (list == null || list.isEmpty()) {
            return;
        }
        BibleItemDto bs = null;
        // If several items share the code, the last one in list order wins, both for exId and for
        // bs.
        for (BibleItemDto ben : list) {
            if (!TextUtils.isEmpty(name) && name.equals(ben.getExcode())) {
                exId = ben.getId();
                bs = ben;
            }
        }

        final List<BibleItemDto> gjzList = new ArrayList<>();
        for (BibleItemDto ben : list) {
            if (!TextUtils.isEmpty(name) && name.equals(ben.getExcode())) {
                bs = ben;
            }
            if (ben.getName().contains(name)) {
                gjzList.add(ben);
            }
        }

        DialogHelper.dismiss();
        if (bs == null) {
            if (gjzList.isEmpty()) {
                showTips(getString(R.string.exchange_code_wrong));
            } else if (gjzList.size() == 1) {
                BibleItemDto ben = gjzList.get(0);
                boolean isShow = false;
                // When the only name match is installed, the same item is passed as both entry and
                // installed copy, so the detail page treats it as downloaded.
                for (String s : loadList) {
                    if (s.equals(ben.getId())) {
                        isShow = true;
                    }
                }
                if (isShow) {
                    BibleBookDetailActivity.start(activity, ben, ben, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.intoDictionary(gjzList.get(0).getId());
                        }
                    });
                } else {
                    BibleBookDetailActivity.start(activity, ben, null, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.intoDictionary(gjzList.get(0).getId());
                        }
                    });
                }
            } else {
                // The match list goes through the app-wide data holder under the key "gjzList"
                // instead of the intent; DictionarySQActivity reads it from there.
                MyApp.getDataM().putData("gjzList", gjzList);
                startActivityResult(2017, DictionarySQActivity.class);
            }
        } else {
            BibleItemDto load = null;
            if (loadList.contains(bs.getId())) {
                //已经下载
                for (BibleItemDto l : dictionaryDownloadAdapter.getmChildList().get(0)) {
                    if (l.getId().equals(bs.getId())) {
                        load = l;
                    }
                }
                BibleBookDetailActivity.start(activity, bs, load, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.intoDictionary(exId);
                    }
                });
            } else {
                BibleBookDetailActivity.start(activity, bs, null, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.intoDictionary(exId);
                    }
                });
            }
        }

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the match list screen, RESULT_OK means something may have been installed, so the
        // installed set and the groups are rebuilt from disk and cache. Result 2015 closes the
        // host activity.
        if (requestCode == 2017) {
            if (resultCode == Activity.RESULT_OK) {
                getLoad();
                getData(false);
            }
            if (resultCode == 2015) {
                activity.finish();
            }
        }
    }
}
