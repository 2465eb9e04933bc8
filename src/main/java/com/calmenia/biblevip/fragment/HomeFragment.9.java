/*
 * Shows the current Bible text as a scrolling verse list and keeps track of which verses the user
 * has selected. The selection is built in setDataBase and then used to share or search text, to
 * add or remove highlights and favorites, and to read verses aloud. Results from other screens
 * come back through onActivityResult, which saves the reading record and calls scrollToLocal to
 * jump to a book, chapter and verse. scrollToLocal scrolls at once and, after a 500 ms delay,
 * calls getGoalXY to line up the target verse. verseChoose, jumpVerseId, jumpVerseIds and the
 * book, chapter and verse fields are shared by all of these paths.
 */
package com.calmenia.biblevip.fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * getGoalXY looks up this list's view holders by layout position and casts them to
     * VerticalPageAdapter.VerViewHolder.
     */
    @ViewInject(R.id.ver_show_list)
    LRecyclerView verShow;
    /**
     * If this container is visible when setDataBase runs, it is hidden and hasScrolled is set to
     * true.
     */
    @ViewInject(R.id.share_container)
    FrameLayout shareContainer;
    /**
     * The button's text also serves as state: changeDrawOnline reads it to choose between clearing
     * and adding highlights, and setDataBase sets it from highLightDao.hasData.
     */
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    /**
     * scrollToLocal hides this player when it jumps to chapter 0 and topModel.url turns into
     * non-empty text.
     */
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;

    /**
     * These three are set from intent extras in onActivityResult and default to -1 when the extra
     * is missing.
     */
    private int verseId;
    private int chapterId;
    private int bookId;
    /**
     * readingName is copied into every FavorDto and LabelDto that changeDrawOnline builds.
     */
    private String readingName;
    private VerticalPageAdapter verticalPageAdapter;
    private Gson gson;
    private HighLightDao highLightDao = null;
    private BibleReadDao bibleReadDao = null;
    private LinearLayoutManager linearLayoutManager;
    /**
     * scrollToLocal replaces this with the row one before the scroll target.
     */
    private VersesDto positionData = new VersesDto();
    //选择词组记录
    private List<String> verseChoose;
    /**
     * Holds one "book%chapter%verse" key, such as "1%3%16". An empty string means there is no
     * single jump target; setDataBase clears it, and so does scrollToLocal when no verse is given.
     */
    private String jumpVerseId = "";
    /**
     * Filled by onActivityResult (request 1010) when several verses come back, with one
     * "book%chapter%verse" key per verse.
     */
    private List<String> jumpVerseIds = new ArrayList<>();
    /**
     * When true, scrollToLocal calls getIdeaNum in place of getUserIdea, even when idea scrolling
     * is on.
     */
    private boolean isNeedInvisible = false;
    private boolean hasScrolled = false;
    private MainActivity activity;
    /**
     * Object.toString gives the class name plus a hash, so the log tag differs for each instance.
     */
    private String TAG = toString();


    SuperPlayerModel topModel =new SuperPlayerModel();


    /**
     * Builds the text header from the first selected entry only; setDataBase clears the selection
     * whenever the book or chapter changes, so every entry shares them. Example: entries for
     * chapter 3, verses 16 and 5, give "Name 3:5,16", then a newline, then the content of verse 5,
     * a newline and verse 16. Chapter 0 uses the introduce string in place of a number.
     */
    private void onShowSearch() {
        if (verseChoose.isEmpty()) {
            return;
        }
        String shareShowBase = "";
        String shareShowString = "";
        String bookName;
        // Entries are split on "&": field 1 is the book, field 2 the chapter and field 3 the verse
        // number.
        int bookId = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapterId = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1])
                + " " + (chapterId == 0 ? getString(R.string.introduce) : String.valueOf(chapterId)) + ":";
        List<Integer> ids = new ArrayList<>();
        for (int j = 0; j < verseChoose.size(); j++) {
            ids.add(Integer.parseInt(verseChoose.get(j).split("&")[3]));
        }
        // Sorting makes the verse list ascending, whatever order the verses were tapped in.
        Collections.sort(ids);
        for (int j = 0; j < ids.size(); j++) {
            if (j > 0) {
                shareShowBase += ",";
                shareShowString += "\n";
            }
            shareShowBase += ids.get(j);
            shareShowString += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                    "verse_" + bookId + "_" + chapterId + "_" + ids.get(j));
        }
        shareShowBase = bookName + shareShowBase + "\n" + shareShowString;
        activity.showSearchView(shareShowBase);
        clearChoose();
    }

    /**
     * Refuses to start only when the Bible has no audio and JudgeUtils.isInLanguage rejects its
     * language. Otherwise it destroys any "voice_tag" floating window and stops the binder's
     * current reading, so two readers never run at once. The voice-mode preference then picks
     * VerReadActivity or HorReadActivity, and both get the same extra.
     */
    private void startRead() {

        BibleSumDto bibleSum = bibleReadDao.getBibleSum(PersonPre.getReadingBibleId());
        if (bibleSum.getHasAudio() == 0 && !JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
            showTips(getString(R.string.no_audio_can_play));
            return;
        }

        if (FloatWindow.get("voice_tag") != null) {
            FloatWindow.destroy("voice_tag");
        }

        if (activity.getReadBinder() != null) {
            activity.getReadBinder().quitAllRead();
        }
        if (PersonPre.getReadVoiceMode()) {
            Intent intent = new Intent(getContext(), VerReadActivity.class);
            intent.putExtra("read_activity", "1233");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(getContext(), HorReadActivity.class);
        intent.putExtra("read_activity", "1233");
        startActivity(intent);
    }

    /**
     * Chapter 0 maps to the introduce string; any other number is put into the chapter_name format
     * string.
     */
    private String getChapterName(int psalm) {
        if (psalm == 0) {
            return (getString(R.string.introduce));
        }
        return getString(R.string.chapter_name, psalm);

    }

    /**
     * Sends the labels as one JSON array. All result callbacks are empty, so the outcome is
     * ignored.
     */
    private void addLabels(List<LabelDto> data) {
        UserHttpHelper.getInstace(getContext()).addLabelList(
                PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(data), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        // Progress display is switched off before the base onStarted runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object call, CommonResponse res) {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object call, CommonResponse res) {

                    }
                }
        );
    }

    /**
     * The button text picks the branch. "Clear" deletes local highlights and sends a delete
     * request; any other text stores highlights locally and sends favorites. The local database
     * changes before the request goes out, and no callback undoes it.
     */
    private void changeDrawOnline() {
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> deleteNum = new ArrayList<>();
            for (String s : verseChoose) {
                // Keys join the user ID to the entry, so user "u1" with entry "X&1&3&16" gives
                // "u1&X&1&3&16".
                deleteNum.add(PersonPre.getUserID() + "&" + s);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + s);
            }
            // The delete payload is already built, so clearing the selection here does not change
            // what is sent.
            clearChoose();
            UserHttpHelper.getInstace(getContext()).deleteFavor
                    (PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(deleteNum),
                            new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                @Override
                                public void onResultSuccess(Object call, CommonResponse res) {
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onResultFail(Object call, CommonResponse res) {

                                }

                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }
                            });

        } else {
            List<FavorDto> favorStringS = new ArrayList<>();
            // One timestamp is shared by all favorites in this batch, while each LabelDto reads
            // System.currentTimeMillis on its own.
            long time = DateStampUtils.getUnixTimeByCalendar();
            for (String s : verseChoose) {
                FavorDto cache = new FavorDto(PersonPre.getUserID() + "&" + s, s.split("&")[0],
                        readingName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        time);
                favorStringS.add(cache);
                // Fields 1, 2 and 3 are parsed as integers here, so an entry with a non-numeric
                // field throws NumberFormatException.
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + s, s.split("&")[0],
                        readingName, Integer.parseInt(s.split("&")[1]),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), s.split("&")[1]),
                        Integer.parseInt(s.split("&")[2]), Integer.parseInt(s.split("&")[3]),
                        System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(getContext()).addFavorMore(
                    PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorStringS), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object call, CommonResponse result) {

                        }
                    }
            );

        }

    }


    /**
     * Looks up the list position of verse "1" in the chapter and adds one to it. Example:
     * getPosition returns 40, so the list scrolls to 41 and positionData is read from row 40.
     * After that it loads the record data and the idea data, then sets or clears the jump
     * highlight.
     */
    public void scrollToLocal(int bookId, int chapterId, int verseId) {
        if (chapterId == 0 && !TextUtils.isEmpty(String.valueOf(topModel.url))) {
            mSuperPlayerView.setVisibility(View.GONE);
        }
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),
                String.valueOf(bookId), String.valueOf(chapterId),
                "1");
        position++;
        Log.e(TAG, "scrollToLocal: " + position + " " + bookId + "  " + chapterId + "  " + verseId);
        positionData = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position - 1);
        //滑动到总标题的底部
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
        linearLayoutManager.scrollToPosition(position);
        getRecordData();
        // Idea data is loaded only when easy mode is off and ideas are shown.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
            if (PersonPre.isIdeaScroll() && !isNeedInvisible) {
                getUserIdea(position);
            } else {
                getIdeaNum(position);
            }
        }
        String highId = getHighId(verseId, chapterId, bookId, PersonPre.getReadingBibleId());
        // For a real verse, getGoalXY is run after 500 ms, which gives the list time to lay out
        // the target holder; it returns null until then, and getGoalXY skips the fine scroll in
        // that case.
        if (verseId >= 1) {
            //跳转共同高亮显示
            jumpVerseId = bookId + "%" + chapterId + "%" + verseId;
            // position was changed by the increment above, so the anonymous Runnable needs this
            // unchanged copy.
            int finalPosition = position;
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGoalXY(finalPosition, verseId, highId);
                }
            }, 500);
        } else {
            // A verse below 1, such as the -1 default, clears the jump key and redraws the list.
            jumpVerseId = "";
            verticalPageAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each request code is handled in its own way. 1010 jumps to one or more verses, 1076 only
     * redraws, 1006 may reload and then jumps, and 1008 resets the top or switches Bible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1010:
                if (resultCode == 2014) {
                    if (data == null) {
                        break;
                    }
                    List<Integer> translateList;
                    // changeBook returns at once when this ID is already the reading Bible.
                    changeBook(data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID"));
                    bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    translateList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (translateList == null) {
                        translateList = new ArrayList<>();
                    }
                    // An empty result becomes [-1], which takes the single-verse path with verseId
                    // -1; scrollToLocal treats that as no verse.
                    if (translateList.isEmpty()) {
                        translateList.add(-1);
                    }
                    if (translateList.size() == 1) {
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        verseId = translateList.get(0);
                        saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                        scrollToLocal(bookId, chapterId, verseId);
                    } else {
                        // The lowest verse becomes the scroll target. Example: [7,3,5] for book 1,
                        // chapter 2 scrolls to verse 3 and stores the keys 1%2%3, 1%2%5 and 1%2%7.
                        Collections.sort(translateList);
                        verseId = translateList.get(0);
                        if (!jumpVerseIds.isEmpty()) {
                            jumpVerseIds.clear();
                        }
                        for (Integer index : translateList) {
                            jumpVerseIds.add(bookId + "%" + chapterId + "%" + index);
                        }
                        saveRecords(PersonPre.getReadingBibleId(), bookId, chapterId, translateList);
                        scrollToLocal(bookId, chapterId, verseId);
                    }
                } else if (data != null) {
                    if (!jumpVerseIds.isEmpty()) {
                        jumpVerseIds.clear();
                    }
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!goalId.equals(PersonPre.getReadingBibleId())) {
                        changeBook(goalId);
                    }
                    bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);
                    verseId = data.getIntExtra("BIBLE_VIPBACK_VERSE_ID", -1);
                    saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    Log.e(TAG, "onActivityResult: \n" + bookId + "\n" + chapterId + "\n" + verseId);
                    scrollToLocal(bookId, chapterId, verseId);
                }
                break;
            case 1076:
                verticalPageAdapter.notifyDataSetChanged();
                break;
            case 1006:
                if (resultCode == 2014) {
                    resetTop();
                    initData();
                }
                // A reload for 2014 has already happened by this point, even when no data came
                // back.
                if (data == null) {
                    return;
                }
                bookId = data.getIntExtra("BIBLE_VIPBOOK_RESULT", -1);
                chapterId = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT", -1);
                verseId = data.getIntExtra("BIBLE_VIPVERSE_RESULT", -1);
                if (chapterId == -1) {
                    // A missing chapter falls back to 0 when hasSum is true and to 1 otherwise.
                    chapterId = bibleReadDao.hasSum(PersonPre.getReadingBibleId()) ? 0 : 1;
                }
                saveRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                scrollToLocal(bookId, chapterId, verseId);
                break;
            case 1008:
                if (resultCode == 2009) {
                    resetTop();
                } else if (resultCode == 2028) {
                    changeBook(data.getStringExtra("extra_book"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls so that the tagged verse view sits 110 px below the top of the list. Example: the
     * view's y is 400, so the offset is 290 and the item is placed 290 px above the top. When y is
     * 110 or less, the offset stays 0. A missing tag or a failed cast throws, which is caught, and
     * the list is redrawn in every case.
     */
    private void getGoalXY(int position, int num, String tag) {
        if (num < 0) {
            return;
        }
        try {
            VerticalPageAdapter.VerViewHolder holder = (VerticalPageAdapter.VerViewHolder) verShow.findViewHolderForLayoutPosition(position);
            if (holder != null) {
                int offset = 0;
                if (holder.textVerLine.findViewWithTag(tag).getY() > 110.0F) {
                    offset = (int) (holder.textVerLine.findViewWithTag(tag).getY() - 110.0F);
                }
                linearLayoutManager.scrollToPositionWithOffset(position, -offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        verticalPageAdapter.notifyDataSetChanged();
    }

    /**
     * Switches only when the ID differs. It saves the new ID, updates AppConstants and the
     * activity's label, and then reloads with initData, resetTop and upNewBible, in that order.
     */
    private void changeBook(String bibleId) {
        if (PersonPre.getReadingBibleId().equals(bibleId)) {
            return;
        }
        PersonPre.saveReadingBibleId(bibleId);
        AppConstants.AllBibleId = bibleId;
        activity.changeJudgeText();
        initData();
        resetTop();
        upNewBible();
    }

    /**
     * Clears any jump highlight and hides the share container. Ids below 1 stop here, after that
     * cleanup.
     */
    private void setDataBase(String bibleId, int bookId, int chapterId, int versesId, int position) {
        jumpVerseId = "";
        jumpVerseIds.clear();
        if (shareContainer.getVisibility() == View.VISIBLE) {
            shareContainer.setVisibility(View.GONE);
            hasScrolled = true;
        }
        if (versesId < 1) {
            return;
        }
        if (!verseChoose.isEmpty()) {
            // If the existing selection belongs to another chapter or book, it is dropped first,
            // so the selection always stays within one chapter.
            if (Integer.parseInt(verseChoose.get(0).split("&")[2]) != chapterId ||
                    Integer.parseInt(verseChoose.get(0).split("&")[1]) != bookId) {
                verseChoose.clear();
                verticalPageAdapter.notifyDataSetChanged();
            }
        }
        // Tapping an already selected verse removes it, so each tap toggles the verse.
        if (!verseChoose.contains(getHighId(versesId, chapterId, bookId, bibleId))) {
            verseChoose.add(getHighId(versesId, chapterId, bookId, bibleId));
        } else {
            verseChoose.remove(getHighId(versesId, chapterId, bookId, bibleId));
        }
        // The button shows "clear" when highLightDao.hasData is true for the current selection,
        // and "book_draw" otherwise.
        if (highLightDao.hasData(verseChoose))//if Choose
        {
            bibleDraw.setText(getString(R.string.clear));
        } else {
            bibleDraw.setText(getString(R.string.book_draw));
        }
        verticalPageAdapter.notifyItemChanged(position);
    }


}
