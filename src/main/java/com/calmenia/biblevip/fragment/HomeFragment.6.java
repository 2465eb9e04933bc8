/*
 * Drives a Bible reading screen: a horizontal strip of translations or reading history sits above
 * a vertically paged chapter list, with a panel of users' ideas for the current chapter. A tap on
 * the strip either switches translation or jumps to a recorded book, chapter and verse. Both paths
 * update the shared position state (bookId, chapterId, verseId, jumpVerseIds, positionData) and
 * then scroll the list. Idea requests are keyed by translation id and list position through
 * ideaBible, ideaScrollPosition and ideaNumPosition, so asking again for the same place skips the
 * network. The two video player views are paused in onStop and reset in onDestroy.
 */
package com.calmenia.biblevip.fragment;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is inflated through the xUtils ContentView annotation, and the ViewInject fields
 * below are bound from it, so they are usable only after the view exists.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment  implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    /**
     * A second player view, separate from the injected one; it is paused and reset alongside it
     * whenever it is non-null.
     */
    SuperPlayerView adpterSuperPlayerView;
    private BibleReadDao  bibleReadDao = null;
    private VerticalPageAdapter verticalPageAdapter;
    private MainActivity activity;
    private Gson gson;
    @ViewInject(R.id.translate_list)
    RecyclerView translateList;
    @ViewInject(R.id.translate_change)
    TextView translateChange;
    private TranslateAdapter translateAdapter;
    private RecordAdapter recordAdapter;
    @ViewInject(R.id.idea_text)
    TextView ideaText;
    @ViewInject(R.id.idea_num)
    TextView ideaNum;
    @ViewInject(R.id.idea_nums)
    TextView ideaNums;
    @ViewInject(R.id.idea_container)
    FrameLayout ideaContainer;

    private IdeaAvatarAdapter ideaAvatarAdapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * The chapter currently shown; its getBid and getCid feed the idea requests and the jump logic
     * when switching translation.
     */
    private VersesDto positionData = new VersesDto();

    /**
     * Holds a verse key in "book%chapter%verse" form; the translation handler turns "1%2%3" into
     * "id&1&2&3" by replacing each % with &.
     */
    private String jumpVerseId = "";

    private int bookId,chapterId,verseId;
    /**
     * Holds one "book%chapter%verse" entry per selected verse after a multi-verse jump, and is
     * cleared before every new jump.
     */
    private List<String> jumpVerseIds = new ArrayList<>();
    /**
     * Entries are split on "&", with the book at index 1 and the chapter at index 2; the
     * translation handler calls isEmpty on it directly, so it must be set before a tap.
     */
    private List<String> verseChoose;
    private int ideaScrollPosition = -1;//判断话语是否在原位置
    private int ideaNumPosition = -1;//判断话语总数是否在原位置

    /**
     * When true, the translation handler fetches only the idea count, even if scrolling ideas are
     * enabled.
     */
    private boolean isNeedInvisible = false;
    /**
     * The translation id of the last successful idea request; it is compared with the current
     * reading id to decide whether to fetch again.
     */
    private String ideaBible = "";

    private List<IdeaAllDto> ideaList = new ArrayList<>();

    private Handler handler = new Handler();
    private BatteryReceiver receiver = null;
    /**
     * toString() of the fragment, so the log tag carries the class name and the instance hash.
     */
    private String TAG = toString();


    /**
     * Builds both adapters on the same RecyclerView and attaches one, chosen by getHomeShowMode.
     * The toggle label names the other mode: it shows the history label while translations are
     * listed. It then wires the click handlers for both adapters.
     */
    private void initTopTranslate() {
        translateAdapter = new TranslateAdapter(translateList);
        recordAdapter = new RecordAdapter(translateList);
        translateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (PersonPre.getHomeShowMode()){
            translateList.setAdapter(translateAdapter);
            translateChange.setText(getString(R.string.history_label));
        }else {
            translateList.setAdapter(recordAdapter);
            translateChange.setText(getString(R.string.translate_label));
        }
        changeAddIcon();
        translateAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener(){

            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                // Tapping the translation already being read does nothing.
                if (translateAdapter.getItem(position).getId().equals(PersonPre.getReadingBibleId())){
                    return;
                }
                if (positionData == null){
                    return;
                }
                //判断译本文件是否存在，如果不存在则提醒用户重新下载
                File file = new File(DownloadUtils.downBook + "/" + translateAdapter.getItem(position).getId() + ".db");
                if (!file.exists()){
                    showTips(R.string.this_bible_trans_has_delete);
                    return;
                }
                translateAdapter.notifyDataSetChanged();
                // The new id is saved before upNewBible and the DAO lookup, so both read the new
                // translation from PersonPre.
                PersonPre.saveReadingBibleId(translateAdapter.getItem(position).getId());
                upNewBible();
                //切换到指定位置
                String jump = "";
                int position2 = -1;
                // Picks the jump target in order: first, the first chosen verse if it lies in the
                // current chapter; next, jumpVerseId if it matches; otherwise, the list position
                // of verse 1 in the new translation. For example, with bid 5 and cid 3, the entry
                // "x&5&3&7" jumps to 5:3:7.
                if (!verseChoose.isEmpty() && verseChoose.get(0).split("&")[1].equals(String.valueOf(positionData.getBid())) && verseChoose.get(0).split("&")[2].equals(String.valueOf(positionData.getCid()))) {
                    jump = verseChoose.get(0);
                }else{
                    // The isEmpty test short-circuits, so the split never runs on an empty id.
                    if (TextUtils.isEmpty(jumpVerseId)||!jumpVerseId.split("%")[0].equals(String.valueOf(positionData.getBid()))||!jumpVerseId.split("%")[1].equals(String.valueOf(positionData.getCid()))) {
                        Log.e(TAG, "onItemChildClick: "+gson.toJson(positionData) );
                        position2 = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),String.valueOf(positionData.getBid()),String.valueOf(positionData.getCid()),"1");
                    }else {
                        jump = "id&" + jumpVerseId.replace("%", "&");
                    }
                }
                //翻译
                initData();
                activity.changeJudgeText();
                if (position2!=-1){
                    // Scrolls one item past the position returned by the DAO and places it at the
                    // top with zero offset.
                    linearLayoutManager.scrollToPositionWithOffset(position2+1,0);
                }else if (jump.split("&").length>2){
                    scrollToLocal(Integer.parseInt(jump.split("&")[1]),Integer.parseInt(jump.split("&")[2]) , Integer.parseInt(jump.split("&")[3]));
                }
                //请求话语
                if (!PersonPre.isReadEasyMode()) {
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                            getUserIdea(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        } else {
                            getIdeaNum(linearLayoutManager.findFirstVisibleItemPosition() - 1);
                        }
                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                }else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                //字体相关
                initTypeface();

            }
        });
        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                // Record items are split on "#", with the book at index 1, the chapter at 2 and
                // the optional verses at 3. A verse part such as "3-5,8" expands to 3, 4, 5, 8,
                // and verse 3 becomes the target.
                bookId = Integer.parseInt(recordAdapter.getItem(position).split("#")[1]);
                chapterId = Integer.parseInt(recordAdapter.getItem(position).split("#")[2]);
                if (recordAdapter.getItem(position).split("#").length==4) {
                    if (recordAdapter.getItem(position).split("#")[3].contains("-") || recordAdapter.getItem(position).split("#")[3].contains(",")) {
                        //解析vid
                        List<Integer> vids = new ArrayList<>();
                        for (String vid : recordAdapter.getItem(position).split("#")[3].split(",")) {
                            if (vid.contains("-")) {
                                for (int i = Integer.parseInt(vid.split("-")[0]); i <= Integer.parseInt(vid.split("-")[1]); i++) {
                                    vids.add(i);
                                }
                            }else {
                                vids.add(Integer.parseInt(vid));
                            }
                        }
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        for (int vid:vids ) {
                            jumpVerseIds.add(bookId + "%" + chapterId + "%" + vid);
                        }
                        // The first verse in parsed order is the target; unlike initBibleBeasts,
                        // the list is not sorted here.
                        verseId = vids.get(0);
                        //保存历史纪录
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, vids);
                        scrollToLocal(bookId, chapterId, verseId);
                    }else {
                        verseId = Integer.parseInt(recordAdapter.getItem(position).split("#")[3]);
                        //保存历史纪录
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    }
                } else {
                    // A record without a verse part passes -1 as the verse id.
                    verseId = -1;
                    //保存历史纪录
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                }
                scrollToLocal(bookId, chapterId, verseId);
            }
        });
    }

    /**
     * Reloads the cache through getCache, then has the vertical adapter rebind every page.
     */
    public void loginChange() {
        getCache();
        refreshAllData();
    }

    /**
     * 刷新数据
     */
    private void refreshAllData() {
        verticalPageAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务端获取数据
     */
    private void getIdeaNum(int position) {
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);
        //判断是否需要重新请求
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaNumPosition) {
            return;
        }
        ideaNum.setText(getString(R.string.write_idea));
        UserHttpHelper.getInstace(getContext()).ideaNum(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,getContext()){
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse data) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaNumPosition = position;
                // A count of 0 shows the write prompt instead of "0 ideas".
                if (data.getData()==0) {
                    ideaNum.setText(getString(R.string.write_idea));
                }else{
                    ideaNum.setText(getString(R.string.idea_num,data.getData()));
                }
            }

            @Override
            public void onResultFail(Object object, CommonResponse data) {
                ideaNum.setText(getString(R.string.write_idea));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(R.string.write_idea);
            }
        });
    }


    /**
     * 从服务端获取数据
     */
    private void getUserIdea(int position) {
        // An already loaded list replaces the count label right away.
        if (!ideaList.isEmpty()) {
            ideaNum.setVisibility(View.GONE);
        }
        //判断是否需要重新请求
        if (ideaBible.equals(PersonPre.getReadingBibleId()) && position == ideaScrollPosition) {
            if (!ideaList.isEmpty()) {
                ideaContainer.setVisibility(View.VISIBLE);
            }
            return;
        }
        UserHttpHelper.getInstace(getContext()).getChapterIdea(PersonPre.getReadingBibleId(),positionData.getBid(),positionData.getCid(),0,15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class,getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, IdeaResponse data) {
                ideaBible = PersonPre.getReadingBibleId();
                ideaScrollPosition = position;
                ideaNumPosition = position;
                if (!ideaList.isEmpty()) {
                    ideaList.clear();
                }
                if (data.getData() != null && !data.getData().getContent().isEmpty()) {
                    //头像最多显示四个，倒序排列
                    List<IdeaAllDto> dtos = new ArrayList<>();
                    for (IdeaAllDto ideaAllDto: data.getData().getContent()) {
                        ideaList.add(ideaAllDto);
                    }
                    // Shows at most four avatars, in reverse order. With 6 ideas, items 3, 2, 1, 0
                    // are shown; with 3 ideas, items 2, 1, 0.
                    if (data.getData().getContent().size()>4) {
                        for (int i =3;i>=0;i--){
                            dtos.add(ideaList.get(i));
                        }
                    }else{
                        for (int i =ideaList.size();i>0;i--){
                            dtos.add(ideaList.get(i-1));
                        }
                    }

                    ideaAvatarAdapter.setHasTurn(false);
                    ideaAvatarAdapter.setData(dtos);
                    ideaNums.setText(getString(R.string.more_person_idea,data.getData().getTotalElements()));
                    ideaNum.setText(getString(R.string.idea_num,data.getData().getTotalElements()));
                    // The first idea's text is shown, with avatar 0 selected and stamped with the
                    // current time.
                    ideaText.setText(ideaList.get(0).getContent());
                    ideaAvatarAdapter.setSelectPosition(0);
                    ideaAvatarAdapter.setSelectTime(System.currentTimeMillis());
                    ideaContainer.setVisibility(View.VISIBLE);
                    ideaNum.setVisibility(View.GONE);
                } else {
                    // An empty or null page resets the avatar selection to -1, clears the adapter
                    // and falls back to the write prompt. Failure and error below do the same.
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    ideaAvatarAdapter.setSelectPosition(-1);
                    ideaAvatarAdapter.setSelectTime(-1L);
                    ideaAvatarAdapter.clear();
                    ideaContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object object, IdeaResponse data) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1L);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ideaNum.setText(getString(R.string.write_idea));
                ideaNum.setVisibility(View.VISIBLE);
                ideaAvatarAdapter.setSelectPosition(-1);
                ideaAvatarAdapter.setSelectTime(-1L);
                ideaAvatarAdapter.clear();
                ideaContainer.setVisibility(View.GONE);
            }
        });
    }




    /**
     * In dark mode this uses seekbar_under_dark; otherwise it uses seekbar_under_<styleColor>.
     * Both names are resolved by getResId.
     */
    private Drawable getSeekDrawable() {
        if (PersonPre.getDark()) {
            return getResources().getDrawable(getResId("seekbar_under_dark"));
        }else {
            return ContextCompat.getDrawable(getContext(),getResId("seekbar_under_" + PersonPre.getStyleColor()));
        }
    }

    /**
     * Looks up a drawable by name in this app's package. getIdentifier returns 0 when the name is
     * unknown, and 0 is also returned while no context is attached.
     */
    private int getResId(String fileName) {
        if (getContext() != null) {
            return getResources().getIdentifier(fileName,
                    "drawable", getContext().getPackageName());
        }
        return 0;
    }

    /**
     * Unregisters from EventBus, drops the pending runnable, resets both players and unregisters
     * the receiver from the host activity.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        if (mSuperPlayerView != null) {
            mSuperPlayerView.resetPlayer();
        }
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.resetPlayer();
        }
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * In fullscreen, back returns the player to window mode and is consumed; false lets the caller
     * handle it.
     */
    public boolean onBackPressed() {
        if (mSuperPlayerView != null && mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return true;
        }
        return false;
    }


    /**
     * Switches to the given translation, then jumps. A null or empty vids becomes [-1]. One verse
     * clears jumpVerseIds. Several verses are sorted and the lowest is the target: [7,3,5] becomes
     * verseId 3, with three jump keys. The caller's list is changed in place by the add or the
     * sort. Any exception is printed and resetTop is called.
     */
    public void initBibleBeasts(String bibleId, int bid, int cid, ArrayList<Integer> vids) {
        try{
            changeBook(bibleId);
            bookId = bid;
            chapterId = cid;
            if (vids == null) {
                vids = new ArrayList<>();
            }
            if (vids.isEmpty()) {
                vids.add(-1);
            }
            if (vids.size()==1) {
                if (!jumpVerseIds.isEmpty()) {
                    jumpVerseIds.clear();
                }
                verseId = vids.get(0);
                //保存历史纪录
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                scrollToLocal(bookId, chapterId, verseId);
            }else{
                Collections.sort(vids);
                verseId = vids.get(0);
                if (!jumpVerseIds.isEmpty()) {
                    jumpVerseIds.clear();
                }
                for (int vid:vids ) {
                    jumpVerseIds.add(bookId + "%" + chapterId + "%" + vid);
                }
                //保存历史纪录
                saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, vids);

                scrollToLocal(bookId, chapterId, verseId);
            }
        }catch (Exception e){
            e.printStackTrace();
            resetTop();
        }

    }


    /**
     * Pauses both players whenever the fragment stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSuperPlayerView != null) {
            mSuperPlayerView.onPause();
        }
        if (adpterSuperPlayerView != null) {
            adpterSuperPlayerView.onPause();
        }
    }
}
