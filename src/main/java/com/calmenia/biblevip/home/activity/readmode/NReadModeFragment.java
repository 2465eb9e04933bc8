/*
 * Shows one chapter of the reading Bible as pre-cut pages in a ViewPager. Long-pressing verses
 * builds a selection that drives an action bar for copy, notes, search, thoughts, bookmarks,
 * annotations, highlights, beats, sharing and original-language lookup. The chapter comes from a
 * "bid&cid" argument. initCutList re-reads and re-cuts the chapter every time the selection
 * changes, so the adapter redraws with the current selected ids. Selected verses are kept as
 * "bibleId&bid&cid&vid" strings in verseChoose; each action parses them back before clearChoose
 * empties the list and hides the bar. Edge taps hand control to the host activity to change
 * chapter, and a self-rescheduling handler toggles the host's card button while paging is active.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChildViewPager;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expects its host to be NReadModeActivity, since onCreateView casts getActivity() to it without a
 * check. Its arguments must hold BID_KEY with a book id and chapter id joined by '&'.
 */
public class NReadModeFragment extends BaseFragment {

    /**
     * Argument key for the "bid&cid" string. initCutList splits that string on '&' and parses
     * index 0 as the book id and index 1 as the chapter id.
     */
    public static final String BID_KEY = "BID_KEY";
    /**
     * Raw argument value. For example, "43&3" gives bid 43 and cid 3 each time initCutList runs.
     */
    private String bidAcid;
    ChildViewPager read_pager;
    LinearLayout read_do;
    /**
     * Host activity. It owns the card button, chapter switching (showLast/showNext), the search
     * view and the drag layouts for links.
     */
    NReadModeActivity activity;
    BibleUiTools bibleUiTools;
    Typeface typeface;
    BibleReadDao bibleReadDao;
    /**
     * Cuts a chapter's verses into pages sized to width w and the screen height.
     * onConfigurationChanged passes it the new size after rotation.
     */
    PageSBTextTools pageTextTools;
    ReadModeBibleSBAdapter adapter;
    /**
     * cid and bid are overwritten from bidAcid on every initCutList call. The polling handler, the
     * card lookup and doCardButtonClick all read them.
     */
    int cid;
    int bid;
    /**
     * Screen width in pixels. It sizes the page cutter, and onTouchEvent splits taps at w / 2 into
     * previous-side and next-side taps.
     */
    int w;
    private UserDto userDto;

    Gson gson;
    /**
     * Index of the page last reported by onPageSelected. The polling handler compares it with the
     * adapter's last index to find the chapter's final page.
     */
    int nowPageNum;
    private JudgeUtils judgeUtils;

    // Polls every 500ms while paging to show the card button on the chapter's last page
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.d("test", "Handler:" + isDoPage);
                // The loop continues only while isDoPage is true and an adapter exists.
                // onPostStart, onPostEnd and onDestroy clear isDoPage, so the next tick neither
                // updates the button nor reschedules. clearChoose restarts the loop.
                if (isDoPage && adapter != null) {
                    if (nowPageNum == adapter.getCount() - 1) {
                        // A card list entry of the form bid%cid%day means today's card for this
                        // chapter is already recorded, so the button stays hidden. For book 1
                        // chapter 2 the key is "1%2%" followed by DateStampUtils.dayTime().
                        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + DateStampUtils.dayTime())) {
                            activity.cardButton.setVisibility(View.GONE);
                            Logger.d("test", "Handler:GONE1");
                        } else {
                            // On the last page without today's card, the button is shown only when
                            // a user id is stored.
                            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                activity.cardButton.setVisibility(View.VISIBLE);
                            } else {
                                activity.cardButton.setVisibility(View.GONE);
                                Logger.d("test", "Handler:GONE2");
                            }
                        }
                    } else {
                        activity.cardButton.setVisibility(View.GONE);
                        Logger.d("test", "Handler:GONE3");
                    }
                    // Reschedules itself, so one message keeps polling every 500 ms until isDoPage
                    // turns false.
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };


    /**
     * Refreshes w and the page cutter's window after rotation. No pages are re-cut here; the new
     * size takes effect on the next initCutList call, such as the next selection change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
        w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        pageTextTools.setWindow(w, h);
    }

    /**
     * Order matters here. verseChoose, highLightDao and the thought dialog must exist before any
     * click callback fires. bibleUiTools must exist before iniData, because the page cutter and
     * the adapter take it. read_pager must be found before iniData sets its adapter.
     * initTextSelect then wires the action bar inside the same inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments holding BID_KEY. Otherwise getArguments()
        // returns null and this line fails.
        bidAcid = getArguments().getString(BID_KEY);
        activity = (NReadModeActivity) getActivity();
        verseChoose = new ArrayList<>();
        gson = new Gson();
        w = getResources().getDisplayMetrics().widthPixels;
        judgeUtils = new JudgeUtils(getContext());
        highLightDao = new HighLightDao();
        initIdeaPop();
        bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String s) {

            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity, String s) {
                // A press is added only when the movement reports a long click or the action bar
                // is already open, and Tools.isButtonDubleClick500() returns false. This means
                // that once the bar is open, a plain long press keeps toggling verses.
                if ((CustomMethod.getInstance().isLongClick() || read_do.getVisibility() == View.VISIBLE) && !Tools.isButtonDubleClick500()) {
                    // Builds the selection id. For book 1, chapter 2, verse 3 the result is
                    // "<readingBibleId>&1&2&3".
                    String highId = getHighId(Integer.parseInt(bibleReadEntity.getVid()), cid, bid, PersonPre.getReadingBibleId());
                    // A verse that is already selected is deselected when pressed again, and
                    // every action below iterates verseChoose as it stands.
                    if (verseChoose.contains(highId)) {
                        verseChoose.remove(highId);
                    } else {
                        verseChoose.add(highId);
                    }
                    bibleUiTools.setSelectIdList(verseChoose);
                    // The draw button shows Clear when highLightDao reports stored data for the
                    // selection. bible_draw's click later compares this label text to choose
                    // between deleting and adding highlights.
                    if (highLightDao.hasData(verseChoose)) {
                        bible_draw.setText(getString(R.string.clear));
                    } else {
                        bible_draw.setText(getString(R.string.book_draw));
                    }
                    // Re-cuts and re-binds the pages so the selection set on bibleUiTools is
                    // drawn. The adapter is then switched into selection mode.
                    List<List<ReadModeEntity>> cutList = initCutList();
                    adapter.setData(cutList);
                    adapter.notifyDataSetChanged();
                    read_do.setVisibility(View.VISIBLE);
                    adapter.setClickSelect(true);
                    FirebaseUtils firebase = new FirebaseUtils(activity);
                    firebase.doLogEvent("event_home_readmode_press");
                }
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                // Link taps are forwarded to the host's drag layout only under the same long-click
                // and repeat-press gate as verse presses.
                if (CustomMethod.getInstance().isLongClick() && !Tools.isButtonDubleClick500()) {
                    activity.showDragLayoutBible(bibleLinkEntity);
                }
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underLinkWords) {
                if (CustomMethod.getInstance().isLongClick() && !Tools.isButtonDubleClick500()) {
                    activity.showDragLayoutWords(underLinkWords);
                }
            }
        });
        View only_view_pager = View.inflate(getContext(), R.layout.item_only_viewpage, null);
        SkinManager.getInstance().injectSkin(only_view_pager);
        read_do = (LinearLayout) only_view_pager.findViewById(R.id.read_do);
        read_pager = (ChildViewPager) only_view_pager.findViewById(R.id.read_pager);
        // onPageSelected tells ChildViewPager whether the pager sits on its first or last page.
        // With 3 pages, page 0 is the start and page 2 is the end. With a single page, the start
        // stays false and the end is true.
        read_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                nowPageNum = i;
                // Clears the flag set by onPostEnd as soon as a real page becomes selected.
                isEnd = false;
                Logger.d("test", "onPageSelected:" + i);
                if (i == 0 && adapter.getCount() > 1) {
                    read_pager.setPagePosiStart(true);
                    Logger.d("test", "PagePosiStart");
                } else {
                    read_pager.setPagePosiStart(false);
                }
                if (i == adapter.getCount() - 1) {
                    read_pager.setPagePosiEnd(true);
                } else {
                    read_pager.setPagePosiEnd(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Taps use the same codes as onViewLeftOrRightClick: 1 for the previous side, 2 for the
        // next side.
        read_pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View view, int leftOrRight) {
                onViewLeftOrRightClick(leftOrRight);
            }
        });
        iniData();
        initTextSelect(only_view_pager);
        return only_view_pager;
    }


    /**
     * Selected verse ids in press order, in getHighId's format. An empty list means nothing is
     * selected. Outside the action handlers, it is emptied only by clearChoose while the bar is
     * visible.
     */
    private List<String> verseChoose;
    HighLightDao highLightDao;

    /**
     * Joins the parts with '&' so that split("&") gives bible id, book, chapter and verse at
     * indexes 0 to 3. Every handler below parses ids by these positions.
     */
    private String getHighId(int vid, int cid, int bid, String bibleId) {
        return bibleId + "&" + bid + "&" + cid + "&"
                + vid;
    }

    /**
     * Posts a thought on the selected verses. Book and chapter are taken from the first selected
     * id only, and all verse numbers are sent as a JSON array.
     */
    private void submitIdea() {
        if (verseChoose.isEmpty()) return;
        int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        List<Integer> vidList = new ArrayList<>();
        for (String id : verseChoose) {
            vidList.add(Integer.parseInt(id.split("&")[3]));
        }
        // Re-reads the saved user profile on every submit. If parsing fails, userDto keeps
        // whatever value it held before.
        try {
            userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A user with gag 1 gets a notice, the selection is dropped, and nothing is posted.
        if (userDto.getGag() == 1) {
            showTips(R.string.sorry_you_gag);
            clearChoose();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        Bundle bundle = firebaseUtils.getBundle();
        bundle.putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");

        // The audit value from NumSetUtils.getAudit is sent with the post. It also picks the
        // success message: 1 gives idea_post_success, any other value gives
        // idea_post_success_no_audit.
        int auditIdea = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        // An identify status above 2 is sent as 1; anything else is sent as 0.
        UserHttpHelper.getInstace(getContext()).postIdea(PersonPre.getReadingBibleId(), bid, cid, gson.toJson(vidList),
                PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)), customDialogFragment.getIdeaText(),
                userDto.getNickName(), userDto.getIcon(), auditIdea, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object responseUrl, CommonResponse response) {
                        // Stores the post time. This starts the 30,000 ms (30 s) wait that
                        // initIdeaPop checks before the next submit.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        customDialogFragment.clearEdit();
                        customDialogFragment.dismiss();
                        if (auditIdea == 1) {
                            showTips(getString(R.string.idea_post_success));
                        } else {
                            showTips(getString(R.string.idea_post_success_no_audit));
                        }
                        clearChoose();
                    }
                });
    }

    private CustomDialogFragment customDialogFragment;

    /**
     * Builds the thought dialog once per view creation. Click position 0 means submit and position
     * 1 means close.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int position) {
                if (position == 0) {
                    // If judgeUtils rejects the text, the method returns and leaves the dialog
                    // open with its text intact.
                    if(!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())){
                        return;
                    }
                    // Blocks a new post until 30,000 ms have passed since the last successful one.
                    if(System.currentTimeMillis()-PersonPre.getLastTime()<30000){
                        showTips(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    submitIdea();
                } else if (position == 1) {
                    // Closing with an empty editor dismisses at once. Otherwise a confirmation
                    // runs first, then clears the text and the quoted verses, dismisses, and drops
                    // the selection.
                    if (customDialogFragment.isEditEmpty()) {
                        customDialogFragment.dismiss();
                        clearChoose();
                    } else {
                        DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customDialogFragment.clearEdit();
                                customDialogFragment.setBibleText("");
                                customDialogFragment.dismiss();
                                clearChoose();
                            }
                        });

                    }
                }
            }
        });
    }

    TextView bible_draw;

    /**
     * rlBibleDo is the root inflated in onCreateView, so all action buttons are looked up inside
     * it. Each handler reads verseChoose at click time.
     */
    private void initTextSelect(View rlBibleDo) {
        bible_draw = (TextView) rlBibleDo.findViewById(R.id.bible_draw);
        View bible_copy = rlBibleDo.findViewById(R.id.bible_copy);
        View bible_note = rlBibleDo.findViewById(R.id.bible_note);
        View bible_text_search = rlBibleDo.findViewById(R.id.bible_text_search);
        View bible_idea = rlBibleDo.findViewById(R.id.bible_idea);
        View bible_label = rlBibleDo.findViewById(R.id.bible_label);
        View bible_annotation = rlBibleDo.findViewById(R.id.bible_annotation);
        View bible_share = rlBibleDo.findViewById(R.id.bible_share);
        View bible_original = rlBibleDo.findViewById(R.id.bible_original);
        View bible_beats = rlBibleDo.findViewById(R.id.bible_beats);
        View close_choose = rlBibleDo.findViewById(R.id.close_choose);
        close_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoose();
            }
        });
        bible_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<String> dataSelectId = new ArrayList<>();
                List<Integer> vidList = new ArrayList<>();
                for (String id : verseChoose) {
                    // Builds quoted ids such as 'verse_1_2_3' for the DAO query. Sorting both
                    // lists afterwards puts the copy in verse order whatever the press order was.
                    // For example, pressing 5 then 3 gives vidList [3, 5].
                    dataSelectId.add("'verse_" + id.split("&")[1] + "_" + id.split("&")[2] + "_" + id.split("&")[3] + "'");
                    vidList.add(Integer.parseInt(id.split("&")[3]));
                }
                List<VersesDto> copyData = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), dataSelectId);
                Collections.sort(copyData);
                Collections.sort(vidList);
                ScriptureCopyTemplate saveTemp = null;
                try {
                    // If the saved copy template fails to parse, saveTemp stays null and is passed
                    // to renderByMore as null.
                    saveTemp = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cmb.setText(ScriptureCopyUtil.renderByMore(copyData, vidList, bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()),
                        bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), saveTemp));
                showTips(R.string.copy_success);
                clearChoose();
            }
        });
        bible_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop keeps overwriting bid and cid, so the values from the last selected id
                // are sent.
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) return;
                int bid = -1;
                int cid = -1;
                ArrayList<Integer> vidList = new ArrayList<>();
                for (String string : verseChoose) {
                    bid = Integer.parseInt(string.split("&")[1]);
                    cid = Integer.parseInt(string.split("&")[2]);
                    vidList.add(Integer.parseInt(string.split("&")[3]));
                }
                MyBibleNoteActivity.start(getActivity(), bid, cid, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)), vidList);
                clearChoose();
            }
        });

        bible_text_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a search query: a header like "<book> 2:" (using the introduction label
                // when cid is 0), then comma-joined sorted verse numbers, then each verse's text
                // on its own line. For example, verses 5 and 3 give "<book> 2:3,5\n<text of
                // 3>\n<text of 5>".
                if (verseChoose.isEmpty()) return;
                int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                String chapterName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1]) + " "
                        + (cid == 0 ? getString(R.string.introduce) : String.valueOf(cid)) + ":";
                List<Integer> vidList = new ArrayList<>();

                for (int i = 0; i < verseChoose.size(); i++) {
                    vidList.add(Integer.parseInt(verseChoose.get(i).split("&")[3]));
                }

                Collections.sort(vidList);
                String vidV = "";
                String verseS = "";
                for (int i = 0; i < vidList.size(); i++) {
                    if (i > 0) {
                        vidV += ",";
                        verseS += "\n";
                    }
                    vidV += vidList.get(i);
                    verseS += bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + bid + "_" + cid + "_" + vidList.get(i));
                }
                activity.showSearchView(chapterName + vidV + "\n" + verseS);
                clearChoose();
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_query");
            }
        });

        bible_idea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Thoughts need a login. The positive button finishes the host activity with
                // result code 2022.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(getContext(), getString(R.string.no_login_write_idea_notice), getString(R.string.go_to_login), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.setResult(2022);
                            activity.finish();
                        }
                    });
                    return;
                }
                if (verseChoose.isEmpty()) return;
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // The header takes the dark or light main text color, depending on
                // PersonPre.getDark().
                SpannableString chapterName = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseChoose.get(0).split("&")[1]) + " " + getChapterName(Integer.parseInt(verseChoose.get(0).split("&")[2])));
                chapterName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)),
                        0, chapterName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(chapterName);
                stringBuilder.append("\n");
                List<Integer> vidList = new ArrayList<>();
                for (int i = 0; i < verseChoose.size(); i++) {
                    vidList.add(Integer.parseInt(verseChoose.get(i).split("&")[3]));
                }
                Collections.sort(vidList);
                for (Integer vid : vidList) {
                    // Each verse is written as its number, a dot and its text, with no separator
                    // between verses. Book and chapter come from the first selected id.
                    stringBuilder.append(vid + ".");
                    stringBuilder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + verseChoose.get(0).split("&")[1] +
                            "_" + verseChoose.get(0).split("&")[2] + "_" + vid));
                }
                // The dialog is shown first, and its quoted text is set right after.
                customDialogFragment.show(getChildFragmentManager(), "dialog");
                customDialogFragment.setBibleText(stringBuilder);
            }
        });
        bible_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bookmarks every selected verse. Each label is stored locally at once; the whole
                // list is uploaded afterwards only when a user id is stored.
                if (verseChoose.isEmpty()) return;
                String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid));
                List<Integer> vidList = new ArrayList<>();
                for (String id : verseChoose) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(PersonPre.getReadingBibleId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(bid);
                    labelDto.setBookName(bookName);
                    labelDto.setChapterId(cid);
                    labelDto.setVerseId(Integer.parseInt(id.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    vidList.add(Integer.parseInt(id.split("&")[3]));
                    highLightDao.addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_bookmark");
                // The selection is cleared before the upload. labelDtos was already built, so the
                // request does not depend on verseChoose.
                clearChoose();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(labelDtos);
                }
            }
        });
        bible_annotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verseChoose.isEmpty()) return;
                if(Tools.isButtonDubleClick()){
                    return;
                }
                // If no annotation sources are chosen (empty or "[]"), the resource manager opens
                // to pick one. Otherwise a single verse opens AnnotationActivity directly, and
                // several verses pass their list.
                String annotations = PersonPre.getAnnotationSelectList();
                if (TextUtils.isEmpty(annotations) || "[]".equals(annotations)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                } else {
                    if (!verseChoose.isEmpty()) {
                        if (verseChoose.size() > 1) {
                            ArrayList<Integer> verseList = new ArrayList<>();
                            for (String id : verseChoose) {
                                verseList.add(Integer.valueOf(id.split("&")[3]));
                            }
                            AnnotationActivity.start(getActivity(),
                                    Integer.parseInt(verseChoose.get(0).split("&")[1]),
                                    Integer.parseInt(verseChoose.get(0).split("&")[2]), verseList);
                        } else {
                            AnnotationActivity.start(getActivity(),
                                    Integer.parseInt(verseChoose.get(0).split("&")[1]),
                                    Integer.parseInt(verseChoose.get(0).split("&")[2]),
                                    Integer.parseInt(verseChoose.get(0).split("&")[3]));
                        }
                    }
                }
            }
        });
        bible_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users take the online path in changeDrawOnline. Offline highlight ids
                // are the raw selection ids, and the Clear label decides between deleting and
                // adding.
                String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
                if (verseChoose.isEmpty()) return;
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                    return;
                }
                if (bible_draw.getText().toString().equals(getString(R.string.clear))) {
                    for (String string : verseChoose) {
                        highLightDao.deleteHigh(string);
                    }
                } else {
                    for (String string : verseChoose) {
                        LabelDto labelDto = new LabelDto(string, string.split("&")[0], bibleName, Integer.parseInt(string.split("&")[1]),
                                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), string.split("&")[1]), Integer.parseInt(string.split("&")[2]),
                                Integer.parseInt(string.split("&")[3]), System.currentTimeMillis(), "");
                        highLightDao.addHigh(labelDto);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                        firebaseUtils.doLogEvent("event_verse_highlight");
                    }
                }
                clearChoose();
            }
        });
        bible_beats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) return;
                int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                List<Integer> vidList = new ArrayList<>();
                for (String string : verseChoose) {
                    vidList.add(Integer.parseInt(string.split("&")[3]));
                }
                BibleBeatsDao bibleBeatsDao = new BibleBeatsDao();
                // Only the selected verses that hasTheseBeats returns are opened. If it returns
                // none, a notice is shown instead.
                ArrayList<Integer> hasBeats = bibleBeatsDao.hasTheseBeats(bid, cid, vidList);
                if (!hasBeats.isEmpty()&&hasBeats!=null) {
                    BibleBeatsActivity.start(getActivity(), bid, cid, hasBeats);
                } else {
                    showTips(R.string.this_verss_no_beats);
                }
            }
        });

        // A tap on the action bar's root opens the share screen with the selection, the same as
        // bible_share. It clears the selection first.
        rlBibleDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) return;
                int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                ArrayList<Integer> vid = new ArrayList<>();
                for (String string : verseChoose) {
                    vid.add(Integer.parseInt(string.split("&")[3]));
                }
                clearChoose();
                HomeShareActivity.start(getContext(),bid,cid,vid);
            }
        });

        bible_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick()) return;
                if (verseChoose.isEmpty()) return;
                int bid = Integer.parseInt(verseChoose.get(0).split("&")[1]);
                int cid = Integer.parseInt(verseChoose.get(0).split("&")[2]);
                ArrayList<Integer> vid = new ArrayList<>();
                for (String string : verseChoose) {
                    vid.add(Integer.parseInt(string.split("&")[3]));
                }
                clearChoose();
                HomeShareActivity.start(getContext(),bid,cid,vid);
            }
        });
        bible_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verseChoose.isEmpty()) return;
                if (Tools.isButtonDubleClick()) return;
                // Builds an original-text id "bid-cid-vid", for example "1-2-3". With several
                // verses, "1-2" is sent together with the verse list.
                String oriId = verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2] + "-" + verseChoose.get(0).split("&")[3];
                // If no original text is set, the resource manager opens with the first verse's
                // id.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (verseChoose.size() > 1) {
                        ArrayList<Integer> verseList = new ArrayList<>();
                        for (String id : verseChoose) {
                            verseList.add(Integer.valueOf(id.split("&")[3]));
                        }
                        String oriIdtwo = verseChoose.get(0).split("&")[1] + "-" + verseChoose.get(0).split("&")[2];
                        OriginalActivity.start(getContext(), oriIdtwo, verseList);
                    } else {
                        OriginalActivity.start(getContext(), oriId);
                    }
                } else {
                    ResourceManageActivity.startOriginal(getContext(), true, oriId);
                }
            }
        });
    }

    /**
     * Always sets isDoPage and restarts card polling, even when no selection is open. Re-cutting,
     * leaving selection mode and hiding the bar happen only when the bar is visible.
     */
    public void clearChoose() {
        isEnd = false;
        isDoPage = true;
        handler.sendEmptyMessage(0);
        if (read_do.getVisibility() == View.VISIBLE) {
            verseChoose.clear();
            bibleUiTools.setSelectIdList(verseChoose);
            List<List<ReadModeEntity>> cutList = initCutList();
            adapter.setData(cutList);
            adapter.notifyDataSetChanged();
            adapter.setClickSelect(false);
            read_do.setVisibility(View.GONE);
        }
    }

    /**
     * Online highlight toggle. Ids are prefixed with the user id, for example
     * "<userId>&<bibleId>&1&2&3". The local store is changed and the selection cleared before the
     * request is sent. The callbacks are empty, so the local change stays whatever the server
     * answers.
     */
    private void changeDrawOnline() {
        if (bible_draw.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (String string : verseChoose) {
                ids.add(PersonPre.getUserID() + "&" + string);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + string);
            }
            clearChoose();
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                @Override
                public void onStarted() {
                    // Turns off the progress display before the base onStarted runs, so the
                    // request runs silently.
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object responseUrl, CommonResponse response) {

                }

                @Override
                public void onResultSuccess(Object responseUrl, CommonResponse response) {

                }
            });
        } else {
            String bibleName = bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
            List<FavorDto> favorDtos = new ArrayList<>();
            // One timestamp is shared by every favor in this batch.
            long currentTime = DateStampUtils.getUnixTimeByCalendar();
            for (String string : verseChoose) {
                favorDtos.add(new FavorDto(PersonPre.getUserID() + "&" + string, string.split("&")[0], bibleName,
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), string.split("&")[1]), currentTime));
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + string, string.split("&")[0], bibleName, Integer.parseInt(string.split("&")[1]),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), string.split("&")[1]), Integer.parseInt(string.split("&")[2]),
                        Integer.parseInt(string.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearChoose();
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object responseUrl, CommonResponse response) {

                }
            });
        }
    }

    /**
     * Chapter 0 shows the introduction label; any other number is formatted with chapter_name.
     */
    private String getChapterName(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * Uploads the labels as one JSON array with no progress display. All results are ignored,
     * because the labels were already stored locally by the caller.
     */
    private void addLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }

            @Override
            public void onResultFail(Object responseUrl, CommonResponse response) {

            }

            @Override
            public void onResultSuccess(Object responseUrl, CommonResponse response) {

            }
        });
    }

    /**
     * Ignored while the action bar is open. Code 1 goes back one page, or to the previous chapter
     * from page 0. Code 2 goes forward one page, or to the next chapter from the last page. Any
     * other code does nothing.
     */
    public void onViewLeftOrRightClick(int position) {
        if (read_do.getVisibility() == View.VISIBLE) {
            Logger.d("test","\u70b9\u51fb");
            return;
        }
        if (position == 1) {
            int currentItem = read_pager.getCurrentItem();
            if (currentItem == 0) {
                activity.showLast();
            } else {
                read_pager.setCurrentItem(currentItem - 1);
            }
        } else if (position == 2) {
            int currentItem = read_pager.getCurrentItem();
            if (currentItem == adapter.getCount() - 1) {
                activity.showNext();
            } else {
                read_pager.setCurrentItem(currentItem + 1);
            }
        }
    }


    /**
     * Coordinates of the last ACTION_DOWN, compared on ACTION_UP.
     */
    float x, y;

    /**
     * Counts a gesture as a tap when the finger moved less than 5 pixels. The side comes from the
     * down x against w / 2 (integer division). For example, with w = 1080 a tap at x = 600 gives
     * 2. Taps are skipped while a long click is reported. The method always returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (read_do.getVisibility() == View.VISIBLE) {
            Logger.d("test","\u70b9\u51fb");
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                Logger.d("test", "\u6309\u4e0b");
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("test", "\u62ac\u8d77");
                if (PointF.length(event.getX() - x, event.getY() - y) < 5) {
                    int position = 1;
                    if (!(x < w / 2)) {
                        position = 2;
                    }
                    if (CustomMethod.getInstance().isLongClick()) {
                        Logger.d("test", "\u957f\u6309");
                    } else {
                        onViewLeftOrRightClick(position);
                        Logger.d("test", "\u4e0d\u80fd\u957f\u6309");
                    }
                }
                break;
        }
        return false;
    }


    /**
     * w was set in onCreateView, and the height is read now. The typeface is set on the cutter
     * before the first cut. initCutList runs before the adapter is built, so the cid passed to the
     * adapter is already parsed.
     */
    private void iniData() {
        typeface = BibleTTfTools.getTextTTf(PersonPre.getReadingBibleId());
        int h = getResources().getDisplayMetrics().heightPixels;
        pageTextTools = new PageSBTextTools(bibleUiTools, w, h);
        pageTextTools.setTypeface(typeface);
        List<List<ReadModeEntity>> cutList = initCutList();
        adapter = new ReadModeBibleSBAdapter(this, typeface, cutList, bibleUiTools,cid);
        read_pager.setAdapter(adapter);
    }

    /**
     * Re-parses bid and cid from the argument and reloads the chapter on every call, including
     * each selection change. The read-mode preference picks between getCutList and getCutLBList.
     */
    private List<List<ReadModeEntity>> initCutList() {
        bibleReadDao = new BibleReadDao();
        String[] ss = bidAcid.split("&");
        bid = Integer.parseInt(ss[0]);
        cid = Integer.parseInt(ss[1]);
        List<BibleReadEntity> allData = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), bid, cid);
        activity.getCustomMovement();
        return PersonPre.getReadMode() ? pageTextTools.getCutList(allData) : pageTextTools.getCutLBList(allData);
    }

    /**
     * isDoPage gates the card-polling loop. isEnd is set by onPostEnd and cleared by
     * onPageSelected and clearChoose.
     */
    boolean isDoPage = false;
    boolean isEnd = false;
    /**
     * Stops polling and asks for index getCount(), one past the last page. ViewPager clamps this
     * to the last page.
     */
    public void onPostEnd() {
        isDoPage = false;
        isEnd = true;
        read_pager.setCurrentItem(adapter.getCount());
    }

    /**
     * Requests a card for the chapter parsed by the latest initCutList call.
     */
    public void doCardButtonClick(){
        activity.drawCard(bid, cid);
    }

    /**
     * Stops polling at the next tick. A message that is already queued is still delivered once,
     * but it does nothing because isDoPage is false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDoPage = false;
    }

    /**
     * Only stops card polling; the selection and the pages are left as they are.
     */
    public void onPostStart() {
        isDoPage = false;
    }
}
