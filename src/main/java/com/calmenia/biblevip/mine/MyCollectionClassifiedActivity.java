/*
 * Shows the user's locally stored highlights as a card list that can be reordered, opened,
 * deleted, synced from the server or cleared. initWidget builds the DAOs and the adapter, then
 * calls getDownload, initData and initPop in that order. getDownload records which versions are
 * downloaded, and initData fills baseDataList from HighLightDao. initPop ends in setSortSelect,
 * which sorts the list and hands it to the adapter, so initData must run before it. When the
 * adapter binds a card, fillData reads downloadedList and downloadList to decide whether verse
 * text can be shown and whether it must be decoded. Sort mode 4 also merges runs of consecutive
 * verses into one row that carries a verses list.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：我的画线分类
 */
@ContentView(R.layout.activity_my_collect_classified)
public class MyCollectionClassifiedActivity extends BaseBibleActivity {

    /**
     * Holds the rows currently on screen; click handlers index into this adapter's data, not into
     * baseDataList.
     */
    private DetailAdapter collectionAdapter;
    /**
     * Local highlight store: initData reads from it, and deleteDraw, getFavorData and clearAll
     * write to it.
     */
    private HighLightDao highLightDao;
    /**
     * Reads verse text of downloaded versions for the card body in fillData.
     */
    private BibleReadDao bibleReadDao;

    /**
     * Empty-state view; deleteDraw and clearAll make it visible once the list has no rows left.
     */
    @ViewInject(R.id.no_mark)
    LinearLayout noMark;
    @ViewInject(R.id.collection_list)
    RecyclerView collectionList;

    @ViewInject(R.id.clear_collection)
    View cleatCollection;
    /**
     * Sort popup, built in initPop and shown from the layout_sorting click.
     */
    private CommonFunctionPop commonFunctionPop;

    /**
     * Opens this screen for a result with request code 1020; the caller gets the extras set in the
     * card click handler when a row is picked.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, MyCollectionClassifiedActivity.class);
        context.startActivityForResult(intent, 1020);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Used later in deleteDraw to serialise the id list sent to the server.
        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        // The adapter is attached with no data here; rows only arrive when setSortSelect runs at
        // the end of initPop, after getDownload has filled downloadedList.
        collectionAdapter = new DetailAdapter(collectionList);
        collectionList.setLayoutManager(new LinearLayoutManager(this));
        collectionList.setAdapter(collectionAdapter);
        // Must run before any row is bound, because fillData reads downloadedList to decide
        // whether verse text can be shown.
        getDownload();
        // Fills baseDataList before initPop, since initPop's final setSortSelect sorts that list
        // and pushes it to the adapter.
        initData();
        //初始化排序弹窗
        initPop();
        // Tapping a card returns its bibleId, bookId, chapterId and verseId as RESULT_OK data and
        // closes the screen; for a merged mode-4 row the verseId is the last verse of the run,
        // because merging overwrote it.
        collectionAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", collectionAdapter.getItem(position).getBibleId());
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", collectionAdapter.getItem(position).getBookId());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", collectionAdapter.getItem(position).getChapterId());
                intent.putExtra("BIBLE_VIPBACK_VERSE_ID", collectionAdapter.getItem(position).getVerseId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // A long press only asks for confirmation; the row is removed in deleteDraw after the user
        // accepts.
        collectionAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_delete_this_draw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDraw(position);
                    }
                });
                return true;
            }
        });


    }

    /**
     * ：排序弹窗
     */
    private void initPop() {
        // The order of these labels matters: the clicked index is stored as the sort mode that
        // setSortSelect switches on (0 newest, 1 oldest, 2 chapter order, 3 reverse chapter order,
        // 4 chapter order with verse runs merged).
        List<String> mDatas = new ArrayList<>();
        mDatas.add(getString(R.string.latest_add));
        mDatas.add(getString(R.string.earlist_add));
        mDatas.add(getString(R.string.chapter_sort));
        mDatas.add(getString(R.string.chapter_reverse));
        mDatas.add(getString(R.string.chapter_sort_verse_merge));
        commonFunctionPop = new CommonFunctionPop(this, mDatas);
        // Preselects the saved mode so the popup matches the current order.
        commonFunctionPop.setSelectPosition(PersonPre.getCollectionSort());
        commonFunctionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The mode is saved before setSortSelect because that method reads it back from
                // PersonPre instead of taking it as a parameter.
                PersonPre.saveCollectionSort(position);
                setSortSelect();
                commonFunctionPop.dismiss();
            }
        });
        // First sort and first setData of the screen.
        setSortSelect();
    }

    /**
     * 画线删除
     *
     * @param position
     */
    private void deleteDraw(int position) {
        // The local record is deleted by id first, and the id is also read before removeItem,
        // because after removal the same position points at a different row.
        LabelDto item = collectionAdapter.getItem(position);
        highLightDao.deleteHigh(item.getId());
        List<String> idDatas = new ArrayList<>();
        idDatas.add(item.getId());
        collectionAdapter.removeItem(position);
        for (LabelDto bean : new ArrayList<>(baseDataList)) {
            if (TextUtils.equals(bean.getId(), item.getId())) {
                baseDataList.remove(bean);
            } else if (item.getVerses() != null && TextUtils.equals(bean.getBibleId(), item.getBibleId())
                    && bean.getBookId() == item.getBookId() && bean.getChapterId() == item.getChapterId()
                    && item.getVerses().contains(bean.getVerseId())) {
                highLightDao.deleteHigh(bean.getId());
                idDatas.add(bean.getId());
                baseDataList.remove(bean);
            }
        }
        // Only shows the empty state; nothing in this method hides it again.
        if (collectionAdapter.getData().isEmpty()) {
            showTipsText(getString(R.string.all_draw_has_delete));
            noMark.setVisibility(View.VISIBLE);
        }
        // The server delete runs only for a logged-in user, with a JSON array body of the row's ids
        // such as ["id"]. The local delete has already happened whatever the request returns, and
        // the success callback does nothing.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(),
                    PersonPre.getUserToken(), gson.toJson(idDatas), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object tag, CommonResponse data) {

                        }
                    });
        }

    }

    /**
     * 获取下载版本
     */
    private List<String> downloadedList = new ArrayList<>();
    /**
     * Full version records, used by getAESText to check the encryption flag; downloadedList holds
     * just their ids for the contains check in fillData.
     */
    private List<BibleV2ItemDto> downloadList = new ArrayList<>();

    /**
     * If reading the download list throws, both lists keep their earlier content (empty on first
     * call), so every card hides its verse text.
     */
    private void getDownload() {
        try {
            BibleTranslateDataTools tools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> allDownDatas = tools.getDownList();
            downloadList = allDownDatas;
            for (BibleV2ItemDto item : allDownDatas) {
                downloadedList.add(item.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.activity_back, R.id.layout_sorting, R.id.clear_collection})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.layout_sorting:
                commonFunctionPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.clear_collection:
                // Picks the action sheet: logged out offers only clear, logged in with no rows
                // offers only sync, and logged in with rows offers both.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showClearSheet();
                } else {
                    if (collectionAdapter.getData().isEmpty()) {
                        showSyncSheet();
                    } else {
                        showSyncAndClearSheet();
                    }
                }
                break;
        }
    }

    /**
     * 已登录且无数据时
     */
    private void showSyncSheet() {
        String sync = getString(R.string.synchronization_data);
        List<String> infoList = new ArrayList<>();
        infoList.add(sync);
        BottomListDialog listDialog = new BottomListDialog(this, infoList, true);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A position of 100 is routed to doChangeMode; any other position, which here can
                // only be the single sync item, starts getFavorData.
                if (position == 100) {
                    doChangeMode();
                } else {
                    getFavorData();
                }
            }
        });
        listDialog.show();
    }

    /**
     * 切换显示模式
     */
    private void doChangeMode() {
        // Opens MyCollectionActivity and finishes this screen, so going back does not return here.
        MyCollectionActivity.start(mContext);
        finish();
    }

    /**
     * 未登录时
     */
    private void showClearSheet() {
        String clear = getString(R.string.clear_all);
        List<String> infoList = new ArrayList<>();
        infoList.add(clear);
        BottomListDialog listDialog = new BottomListDialog(this, infoList, true);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same routing as showSyncSheet, except the single item is clear all.
                if (position == 100) {
                    doChangeMode();
                } else {
                    clearAll();
                }
            }
        });
        listDialog.show();
    }

    /**
     * 弹框
     */
    private void showSyncAndClearSheet() {
        String sync = getString(R.string.synchronization_data);
        String clear = getString(R.string.clear_all);
        List<String> infoList = new ArrayList<>();
        infoList.add(sync);
        infoList.add(clear);
        BottomListDialog listDialog = new BottomListDialog(this, infoList, true);
        listDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Apart from 100, positions follow infoList order: 0 syncs and 1 clears.
                if (position == 100) {
                    doChangeMode();
                } else {
                    if (position == 0) {
                        getFavorData();
                    } else {
                        clearAll();
                    }
                }
            }
        });
        listDialog.show();
    }

    /**
     * 同步线上画线
     */
    private void getFavorData() {
        // Logs the sync analytics event before the request is sent.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_highlight_sync");
        UserHttpHelper.getInstace(this).getMyFavor(PersonPre.getUserID(),
                PersonPre.getUserToken(), -1, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {
                    @Override
                    public void setShowProgress(boolean isShow) {
                        // Passes true to the base class whatever isShow is.
                        super.setShowProgress(true);
                    }

                    @Override
                    public void onResultSuccess(Object tag, LabelResponse data) {
                        // Each server entry is stamped with the current user id and gets book,
                        // chapter and verse parsed from its '&'-separated id before it is saved
                        // locally.
                        if (data.getData() != null) {
                            for (LabelDto up : data.getData()) {
                                up.setUserId(PersonPre.getUserID());
                                // With exactly five fields, fields 2, 3 and 4 are book, chapter
                                // and verse; for example a&b&43&3&16 gives book 43, chapter 3,
                                // verse 16.
                                if (up.getId().split("&").length == 5) {
                                    up.setBookId(Integer.parseInt(up.getId().split("&")[2]));
                                    up.setChapterId(Integer.parseInt(up.getId().split("&")[3]));
                                    up.setVerseId(Integer.parseInt(up.getId().split("&")[4]));
                                } else {
                                    // Otherwise the first all-digit field is taken as the book,
                                    // and exactly two more fields must follow it. For example
                                    // x&12&4&7 gives needPosition 1, and length 4 equals 1+3, so
                                    // book 12, chapter 4, verse 7. With no digit field or a
                                    // different count, the ids stay as received.
                                    int needPosition = -1;
                                    for (int x = 0; x < up.getId().split("&").length; x++) {
                                        if (TextUtils.isDigitsOnly(up.getId().split("&")[x])) {
                                            needPosition = x;
                                            break;
                                        }
                                    }
                                    if (needPosition != -1) {
                                        if (up.getId().split("&").length == needPosition + 3) {
                                            up.setBookId(Integer.parseInt(up.getId().split("&")[needPosition]));
                                            up.setChapterId(Integer.parseInt(up.getId().split("&")[needPosition + 1]));
                                            up.setVerseId(Integer.parseInt(up.getId().split("&")[needPosition + 2]));
                                        }
                                    }
                                }
                                // Every entry is saved, and initData rebuilds baseDataList from
                                // the DAO after each one.
                                highLightDao.addHigh(up);
                                initData();
                            }
                            setSortSelect();
                            noMark.setVisibility(baseDataList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * 准备数据
     */
    List<LabelDto> baseDataList = new ArrayList<>();

    /**
     * Clearing first keeps repeated calls from duplicating rows. Only the keys of getHighDatas are
     * used, sorted ascending, and each key's getBookHigh list is appended, so before any sort the
     * list is grouped by key in ascending order.
     */
    private void initData() {
        baseDataList.clear();
        Map<Integer, Integer> highData = highLightDao.getHighDatas();
        List<Integer> keyAll = new ArrayList<>();
        keyAll.addAll(highData.keySet());
        Collections.sort(keyAll);
        for (Integer ids : keyAll) {
            List<LabelDto> labelDtoList = highLightDao.getBookHigh(ids);
            baseDataList.addAll(labelDtoList);
        }
    }

    /**
     * 设置某一项排序
     */
    private void setSortSelect() {
        // Reads the saved mode; a value outside 0 to 4 leaves baseDataList in load order.
        switch (PersonPre.getCollectionSort()) {
            case 0:
                Collections.sort(baseDataList, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Mode 0: the larger createTime sorts first, so the newest highlight is on
                        // top.
                        return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                    }
                });
                break;
            case 1:
                Collections.sort(baseDataList, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Mode 1: the smaller createTime sorts first.
                        return Long.compare(o1.getCreateTime(), o2.getCreateTime());
                    }
                });
                break;
            case 2:
                Collections.sort(baseDataList, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Mode 2: by book, then chapter, then verse, ascending; bibleId is not
                        // compared. For example chapter 3 verse 16 comes before 3:17, which comes
                        // before 4:1.
                        return o1.getBookId() != o2.getBookId() ? o1.getBookId() - o2.getBookId() : ((o1.getChapterId() - o2.getChapterId() == 0) ? o1.getVerseId() - o2.getVerseId() : o1.getChapterId() - o2.getChapterId());
                    }
                });
                break;
            case 3:
                Collections.sort(baseDataList, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Mode 3: the same keys with operands swapped, so the last book, chapter and
                        // verse come first.
                        return o2.getBookId() != o1.getBookId() ? o2.getBookId() - o1.getBookId() : ((o2.getChapterId() - o1.getChapterId() == 0) ? o2.getVerseId() - o1.getVerseId() : o2.getChapterId() - o1.getChapterId());
                    }
                });
                break;
            case 4:
                //章节范围合并
                Collections.sort(baseDataList, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        // Same order as mode 2, so that consecutive verses of one book's chapter
                        // sit next to each other before merging.
                        return o1.getBookId() != o2.getBookId() ? o1.getBookId() - o2.getBookId() : ((o1.getChapterId() - o2.getChapterId() == 0) ? o1.getVerseId() - o2.getVerseId() : o1.getChapterId() - o2.getChapterId());
                    }
                });
                //以同bibleid为组分组
                List<List<LabelDto>> bibleTypeIdList = new ArrayList<>();
                //所有不同的bibleId
                List<String> bibleIds = new ArrayList<>();
                // Collects distinct bibleIds in order of first appearance in the sorted list.
                for (LabelDto labelDto : baseDataList) {
                    if (!bibleIds.contains(labelDto.getBibleId())) {
                        bibleIds.add(labelDto.getBibleId());
                    }
                }
                // One bucket per bibleId; each bucket keeps the sorted order because it is filled
                // by walking baseDataList in order.
                for (String type : bibleIds) {
                    List<LabelDto> newBibleTypeId = new ArrayList<>();
                    for (LabelDto labelDto : baseDataList) {
                        if (labelDto.getBibleId().equals(type)) {
                            newBibleTypeId.add(labelDto);
                        }
                    }
                    bibleTypeIdList.add(newBibleTypeId);
                }
                //先把数据准备好，然后分组排序，然后合并章节
                List<LabelDto> labelDtoList = new ArrayList<>();
                // A row is folded into the previous output row only when both have the same
                // bibleId, bookId and chapterId and its verseId is exactly one higher. For example
                // verses 5, 6 and 7 of one chapter become a single row with verses [5,6,7] and
                // verseId 7, and a following verse 9 starts a new row.
                for (int i = 0; i < bibleTypeIdList.size(); i++) {
                    for (int j = 0; j < bibleTypeIdList.get(i).size(); j++) {
                        if (labelDtoList.isEmpty()) {
                            labelDtoList.add(bibleTypeIdList.get(i).get(j));
                        } else {
                            if (labelDtoList.get(labelDtoList.size() - 1).getBibleId().equals(bibleTypeIdList.get(i).get(j).getBibleId())) {
                                LabelDto copyBean = labelDtoList.get(labelDtoList.size() - 1);
                                if (copyBean.getBookId() == bibleTypeIdList.get(i).get(j).getBookId() && copyBean.getChapterId() == bibleTypeIdList.get(i).get(j).getChapterId() &&
                                        copyBean.getVerseId() == (bibleTypeIdList.get(i).get(j).getVerseId() - 1)) {
                                    // A copy, so the setVerses and setVerseId calls below leave the
                                    // entry held in baseDataList as it is.
                                    copyBean = gson.fromJson(gson.toJson(copyBean), LabelDto.class);
                                    //如果是上一条的延伸
                                    List<Integer> versesList;
                                    // On the first extension the list is seeded with the row's own
                                    // verse, so it holds the whole run rather than only the added
                                    // verses.
                                    if (copyBean.getVerses() == null) {
                                        versesList = new ArrayList<>();
                                        versesList.add(copyBean.getVerseId());
                                    } else {
                                        versesList = new ArrayList<>(copyBean.getVerses());
                                    }
                                    versesList.add(bibleTypeIdList.get(i).get(j).getVerseId());
                                    copyBean.setVerses(versesList);
                                    // verseId is moved to the newly added verse so that the next
                                    // comparison checks against the end of the run.
                                    copyBean.setVerseId(bibleTypeIdList.get(i).get(j).getVerseId());
                                    labelDtoList.set(labelDtoList.size() - 1, copyBean);
                                } else {
                                    labelDtoList.add(bibleTypeIdList.get(i).get(j));
                                }
                            } else {
                                labelDtoList.add(bibleTypeIdList.get(i).get(j));
                            }
                        }
                    }
                }
                // Mode 4 shows the merged list instead of baseDataList, which is why the check
                // below skips it.
                collectionAdapter.setData(labelDtoList);
                break;
        }
        if (PersonPre.getCollectionSort() != 4) {
            collectionAdapter.setData(baseDataList);
        }

    }

    /**
     * 清空全部
     */
    private void clearAll() {
        // Logs the clear analytics event before any confirmation is shown.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_highlight_clean");
        // A logged-in user must confirm twice, and local data, adapter rows and the empty state
        // change only when the server response data equals 1.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_draw_online), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpHelper.getInstace(mContext).clearFavor(PersonPre.getUserID(),
                                    PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                                        @Override
                                        public void onResultSuccess(Object tag, CommonResponse data) {
                                            if (data.getData() == 1) {
                                                collectionAdapter.clear();
                                                baseDataList.clear();
                                                highLightDao.clearHigh(PersonPre.getUserID());
                                                // Posts a "draw" MessageEvent so EventBus
                                                // subscribers know the highlights changed.
                                                EventBus.getDefault().post(new MessageEvent("draw"));
                                                noMark.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        } else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_all_draw), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A logged-out user gets one confirmation, after which the adapter and every
                    // local highlight are cleared at once; the adapter is then empty, so the check
                    // below shows noMark.
                    collectionAdapter.clear();
                    baseDataList.clear();
                    highLightDao.clearHigh();
                    if (collectionAdapter.getData().isEmpty()) {
                        noMark.setVisibility(View.VISIBLE);
                    } else {
                        noMark.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new MessageEvent("draw"));
                }
            });
        }

    }

    /**
     * Binds LabelDto rows to item_label cards; colours follow the dark-mode flag on every bind.
     */
    private class DetailAdapter extends BGARecyclerViewAdapter<LabelDto> {

        public DetailAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_label);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, LabelDto item) {
            CardView card = helper.getView(R.id.label_card);
            TextView title = helper.getTextView(R.id.label_title);
            TextView labelTime = helper.getTextView(R.id.label_time);
            View centerLine = helper.getView(R.id.center_line);
            TextView labelContent = helper.getTextView(R.id.label_content);
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            // A merged row shows a verse range in its title, for example verses [5,6,7] give "Book
            // 2:5-7"; a single row shows its verseId.
            if (item.getVerses() != null && !item.getVerses().isEmpty()) {
                //多个
                title.setText(String.format("%s %s:%s", item.getBookName(), changeChapter(item.getChapterId()), getVerseListText(item.getVerses())));
            } else {
                title.setText(String.format("%s %s:%s", item.getBookName(), changeChapter(item.getChapterId()), String.valueOf(item.getVerseId())));
            }
            // The second line shows the version name in 《》 and the formatted createTime.
            labelTime.setText(String.format("《%s》 %s", item.getBibleName(), DateStampUtils.formatUnixTime1(item.getCreateTime())));
            // Verse text and the divider appear only when the row's version is in downloadedList;
            // otherwise both are hidden.
            if (downloadedList.contains(item.getBibleId())) {
                labelContent.setVisibility(View.VISIBLE);
                if (item.getVerses() != null && !item.getVerses().isEmpty()) {
                    //多个
                    labelContent.setText(getListContent(item.getBibleId(), item.getBookId(), item.getChapterId(),
                            item.getVerses()));
                } else {
                    // A single verse is read from the table named verse_<book>_<chapter>_<verse>,
                    // for example verse_43_3_16, then passed through getAESText.
                    String verseTable = "verse_" + item.getBookId() + "_" + item.getChapterId() + "_" + item.getVerseId();
                    String content = bibleReadDao.getVerseContent(item.getBibleId(), verseTable);
                    labelContent.setText(getAESText(content, item.getBibleId()));
                }
                centerLine.setVisibility(View.VISIBLE);
            } else {
                labelContent.setVisibility(View.GONE);
                centerLine.setVisibility(View.GONE);
            }
            centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            title.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            labelTime.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            labelContent.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // The whole card is registered for click and long click, which fires the listeners set
            // in initWidget.
            helper.setItemChildClickListener(R.id.label_card);
            helper.setItemChildLongClickListener(R.id.label_card);
        }
    }

    /**
     * 章节为0时显示为引言
     *
     * @param chapterId
     * @return
     */
    private String changeChapter(int chapterId) {
        // Chapter 0 is shown as the introduction string instead of a number.
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(chapterId);
        }
    }

    /**
     * 获取 多个段落时，拼接显示内容，如：1-3
     *
     * @param verseList
     * @return
     */
    private String getVerseListText(List<Integer> verseList) {
        // Sorts the caller's list in place, then shows only the first and last values; for example
        // [7,5,6] becomes "5-7", and a single verse shows alone.
        Collections.sort(verseList);
        if (verseList.size() == 1) {
            return String.valueOf(verseList.get(0));
        } else {
            return String.valueOf(verseList.get(0)) + "-" +
                    String.valueOf(verseList.get(verseList.size() - 1));
        }

    }
    /**
     * 多文本段落
     *
     * @param bibleId
     * @param bookId
     * @param chapterId
     * @param verseList
     * @return
     */
    private String getListContent(String bibleId, int bookId, int chapterId, List<Integer> verseList) {
        // Verse n is read at index n-1 of the chapter contents, joined with newlines; for example
        // [5,6] gives content[4], a newline, then content[5]. A verse that cannot be read is
        // skipped, but the newline before it has already been added.
        List<String> verseContent = bibleReadDao.getBookChapterContents(bibleId, bookId, chapterId);
        String verseContentText = "";
        for (int i = 0; i < verseList.size(); i++) {
            if (i > 0) {
                verseContentText = verseContentText + "\n";
            }
            try {
                verseContentText = verseContentText + verseContent.get(verseList.get(i) - 1);
            } catch (Exception e) {
                //取不到该节内容时跳过
            }

        }
        return verseContentText;
    }

    /**
     * 获取解密后的文字
     *
     * @param text
     * @param bibleId
     * @return
     */
    private String getAESText(String text, String bibleId) {
        BibleV2ItemDto bibleV2ItemDto = null;
        // Looks for the record with this bibleId; if several match, the last one wins.
        for (int x = 0; x < downloadList.size(); x++) {
            if (bibleId.equals(downloadList.get(x).getId())) {
                bibleV2ItemDto = downloadList.get(x);
            }
        }
        // When the matching version has getNcrypted() equal to 1, the text is decoded by
        // AESCBC128Util before changeGodText; otherwise only changeGodText is applied.
        if (bibleV2ItemDto != null && bibleV2ItemDto.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(
                    AESCBC128Util.decode(text)
            );
        } else {
            return TextChangeUtils.changeGodText(text);
        }

    }
}
