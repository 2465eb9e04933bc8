/*
 * Shows one chapter of Bible verses as a page of the search screen and lets the user select verses
 * and act on them. The host SearchPageActivity supplies the Bible id, the read and highlight DAOs,
 * the typeface and the copy template; the fragment arguments give the page index and the verse ids
 * to emphasize as search hits. Tapping a verse toggles it in verseChooseList, drops the hit
 * emphasis and shows the action bar. Each action button reads the selection and positionData,
 * stores or launches something, and then clears the selection. changeChoose restores the hit
 * emphasis from cacheList once the user has started selecting.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_search_page)
public class SearchPagerFragment extends BaseFragment {
    /**
     * Rows come from VerseListAdapter, filled with every verse of the chapter picked by
     * pagePosition.
     */
    @ViewInject(R.id.verse_list)
    RecyclerView verseList;

    /**
     * Action bar that is visible only while verseChooseList holds at least one verse id.
     */
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    /**
     * Its text doubles as state: onItemclickk sets it to the clear or the draw string, and the
     * bible_draw branch and changeDrawOnline compare against the clear string to decide between
     * removing and adding highlights.
     */
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;

    /**
     * Page index passed to getVerse and getPositionData to choose this page's chapter; it stays 0
     * when there are no arguments.
     */
    private int pagePosition = 0;
    private SearchPageActivity activity;
    private VerseListAdapter verseListAdapter;
    /**
     * versesList holds the verse ids from the arguments that are tinted as search hits until the
     * first tap; verseChooseList holds the user's current selection, kept in ascending order.
     */
    private ArrayList<Integer> versesList, verseChooseList;
    /**
     * Book and chapter of this page; every action and every highlight key takes bid, cid and the
     * book names from it.
     */
    private VersesDto positionData;
    /**
     * A separate copy of the initial hit ids, so emptying versesList on the first tap does not
     * lose them and changeChoose can restore them.
     */
    private ArrayList<Integer> cacheList;
    private BibleBeatsDao bibleBeatsDao;
    private Gson gson;

    /**
     * The order matters: activity is cast before any DAO call, versesList is assigned before
     * cacheList copies it, and the adapter is attached before it gets data.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        bibleBeatsDao = new BibleBeatsDao();
        activity = (SearchPageActivity) getActivity();

        if (getArguments() != null) {
            pagePosition = getArguments().getInt("BIBLE_VIPsearch_page_position", 0);
            versesList = getArguments().getIntegerArrayList("BIBLE_VIPsearch_page_verses");
        } else
            versesList = new ArrayList<>();

        verseChooseList = new ArrayList<>();
        cacheList = new ArrayList<>();
        // Copies the elements rather than aliasing the list, so a later versesList.clear() leaves
        // cacheList intact.
        cacheList.addAll(versesList);

        verseList.setLayoutManager(new LinearLayoutManager(getContext()));
        verseListAdapter = new VerseListAdapter(verseList);
        verseList.setAdapter(verseListAdapter);

        verseListAdapter.setData(activity.getBibleReadDao().getVerse(activity.getBibleId(), pagePosition));

        // Jumps to the first hit, treating verse id n as row n - 1; for example a first hit of
        // verse 5 scrolls to row 4.
        if (!versesList.isEmpty())
            verseList.scrollToPosition(versesList.get(0) - 1);
        // fillData reads positionData.getCid() on every bind, so this must be assigned during
        // initWidget, before the list is laid out.
        positionData = activity.getBibleReadDao().getPositionData(activity.getBibleId(), pagePosition);
        verseListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Child clicks go through the same toggle as taps on plain body text.
                onItemclickk(position);
            }
        });
    }


    /**
     * Toggles the tapped verse in the selection, drops the hit emphasis for good (until
     * changeChoose), and updates the action bar and the draw button label to match the new
     * selection.
     */
    private void onItemclickk(int position) {
        if (verseChooseList.contains(verseListAdapter.getItem(position).getId())) {
            // The cast picks List.remove(Object); without it remove(int) would treat the verse id
            // as an index, so id 3 would remove the fourth element or throw.
            verseChooseList.remove((Integer) verseListAdapter.getItem(position).getId());
        } else
            verseChooseList.add(verseListAdapter.getItem(position).getId());
        // Keeps the selection ascending whatever the tap order; tapping 7 and then 3 gives [3, 7]
        // for copy, share and the other actions.
        Collections.sort(verseChooseList);

        // The first tap clears the hit ids, so only the user's own selection stays tinted from
        // then on.
        if (!versesList.isEmpty())
            versesList.clear();

        if (verseChooseList.isEmpty()) {
            readDo.setVisibility(View.GONE);
        } else {
            readDo.setVisibility(View.VISIBLE);
            // The highlight DAO's answer for the whole selection decides whether the button offers
            // clearing or drawing.
            boolean datas = activity.getHighLightDao().hasData(positionData.getBid(), positionData.getCid(), verseChooseList, activity.getBibleId());
            if (datas)
                bibleDraw.setText(getString(R.string.clear));
            else bibleDraw.setText(getString(R.string.book_draw));
        }
        // A full refresh is needed because the tint of every row depends on list membership, not
        // only the tapped row.
        verseListAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only after the hits were cleared by a tap: it drops the selection, hides the action bar
     * and puts the original hits back from cacheList. While versesList still holds the hits, the
     * call does nothing.
     */
    public void changeChoose() {
        if (versesList.isEmpty()) {
            verseChooseList.clear();
            readDo.setVisibility(View.GONE);
            versesList.addAll(cacheList);
            verseListAdapter.notifyDataSetChanged();
        }
    }

    // Leading zeros that pad the verse number to the width of the largest number in the chapter.
    private String verseExtra(int allnum, int num) {
        // allnum is the verse count of the chapter and num the verse id; with 150 verses, verse 7
        // gets "00" and verse 42 gets "0", with 30 verses verse 5 gets "0", and with 8 verses
        // nothing is added.
        if (allnum > 99) {
            if (num < 10)
                return "00";
            else if (num < 100) {
                return "0";
            } else return "";
        } else if (allnum > 9) {
            if (num < 10) {
                return "0";
            } else return "";
        } else return "";
    }

    /**
     * Binds VersesDto rows, building each body as a SpannableStringBuilder with clickable word,
     * link, body and image spans, plus highlight and selection tints.
     */
    private class VerseListAdapter extends BGARecyclerViewAdapter<VersesDto> {

        /**
         * One parser for the whole adapter, reused on every bind to split verse content into
         * underline entities.
         */
        BibleTextTools bibleTextTools;

        VerseListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_search_page);
            bibleTextTools = new BibleTextTools();
        }

        // A position of -1 falls back to the first verse.
        @Override
        public VersesDto getItem(int position) {
            // Any position other than -1 goes to the base class, and so does -1 when the data is
            // empty; only -1 with data falls back to the first verse.
            if (position != -1 || mData.isEmpty())
                return super.getItem(position);
            else return mData.get(0);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            TextView num = helper.getTextView(R.id.verse_text);
            TextView content = helper.getTextView(R.id.verse_content);
            View view_bottom = helper.getView(R.id.view_bottom);
            TextView title = helper.getTextView(R.id.tv_title);
            String extraVerse = verseExtra(mData.size(), model.getId());
            // The padding zeros are painted transparent so the digits of all numbers line up while
            // only the real id is visible; for example, verse 7 of a 150-verse chapter shows "7"
            // in the space of "007".
            if (!TextUtils.isEmpty(extraVerse)) {
                SpannableString spannableString = new SpannableString(extraVerse);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.TRANSPARENT);
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                num.setText(spannableString);
                num.append(String.valueOf(model.getId()));
            } else num.setText(String.valueOf(model.getId()));
            int contentColor;
            // In dark mode the body uses a fixed resource color; otherwise it uses the user's
            // chosen Bible text color.
            if (PersonPre.getDark()) {
                contentColor = getContext().getResources().getColor(R.color.low_white);
            } else contentColor = PersonPre.getBibleTextColor();
            num.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Reading-easy mode switches both the number and the body to their separate simple
            // sizes.
            num.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            content.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            content.setTextColor(contentColor);
            // Uses the activity's custom typeface when there is one, applying bold as a style;
            // otherwise it falls back to the default regular or bold face.
            if (activity.getTypeface() != null)
                content.setTypeface(activity.getTypeface(), (PersonPre.isTextBold()) ? Typeface.BOLD : Typeface.NORMAL);
            else
                content.setTypeface((PersonPre.isTextBold()) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Only the last row shows the bottom spacer; views are recycled, so the else branch
            // must hide it again.
            if (position == getItemCount() - 1) {
                view_bottom.setVisibility(View.VISIBLE);
            } else view_bottom.setVisibility(View.GONE);
            // A new factory is built on every bind because its callbacks capture this row's
            // position and entities.
            BibleTextSSBClick ssbClick = new BibleTextSSBClick();
            // contentColor is assigned in two branches, so it is not effectively final; the
            // lambdas below need this final copy.
            int finalContentColor = contentColor;
            BibleTextSSBTools ssbTools = new BibleTextSSBTools(getActivity(), new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity mLine) {
                    return ssbClick.getWordText(finalContentColor, () -> {
                        activity.showDragLayoutWords(mLine);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity mLink) {
                    return ssbClick.getLickClick(finalContentColor, () -> {
                        activity.showDragLayoutBible(mLink);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    // Tapping plain body text toggles the selection exactly like a child click,
                    // using the position captured at bind time.
                    return ssbClick.getBodyText(finalContentColor, () -> onItemclickk(position));
                }

                @Override
                public ClickableSpan getImageClick(UnderlineEntity mLine) {
                    // Image spans open showBibleDialog for that entity instead of selecting the
                    // verse.
                    return ssbClick.getTextImage(finalContentColor, () -> showBibleDialog(mLine));
                }
            });

            int titleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The title is drawn two units larger than the body text size of the current mode.
            title.setTextSize(titleSize + 2);
            title.setTextColor(PersonPre.getDark() ? getContext().getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor());
            if (TextUtils.isEmpty(model.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(model.getTitle());
            }

            String bodyText = model.getContent();
            // The parsed entities decide which parts of the body get word, link or image spans in
            // getBodySSB.
            List<UnderlineEntity> underline = bibleTextTools.getUnderline(bodyText);
            int size = PersonPre.getBibleSize();
            String bodyName = model.getBn() + " " + model.getCid() + ":" + model.getId();
            SpannableStringBuilder ssbBody = ssbTools.getBodySSB(underline, bodyName, size, contentColor);

            // The key is built from this row's verse id and the page's chapter and book in the
            // bible&book&chapter&verse form, without a user prefix.
            if (activity.getHighLightDao().hasData(getHighId(model.getId(), positionData.getCid(), positionData.getBid(), activity.getBibleId()))) {
                ssbBody.setSpan(new HighlightSpan(content, 0, ssbBody.length(), 0,
                        getDrawColor(), 0), 0, ssbBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The selection tint is set after the highlight span, so a row that is both
            // highlighted and selected shows both.
            if (verseChooseList.contains(model.getId())) {
                ssbBody.setSpan(new ForegroundColorSpan(getSelectColor()), 0, ssbBody.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Search hits from the arguments get the same tint as a selection until the first tap
            // clears versesList.
            if (versesList.contains(model.getId())) {
                ssbBody.setSpan(new ForegroundColorSpan(getSelectColor()), 0, ssbBody.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(ssbBody);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the word,
            // link and body clicks would not fire.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Highlight key in the form bible&book&chapter&verse.
    private String getHighId(int vid, int cid, int bid, String bible) {
        return bible + "&" + bid + "&" + cid + "&" + vid;
    }

    /**
     * Highlight color: a fixed resource color in dark mode, otherwise the user's draw color
     * preference.
     */
    private int getDrawColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * Selection tint: a fixed resource color in dark mode, otherwise the user's selection color
     * preference.
     */
    private int getSelectColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Unlike changeChoose, this leaves versesList alone, so hits that were already cleared stay
     * cleared.
     */
    private void clearChoose() {
        verseChooseList.clear();
        readDo.setVisibility(View.GONE);
        verseListAdapter.notifyDataSetChanged();
    }

    /**
     * xUtils binds these view ids to this handler. Every branch works on verseChooseList and
     * positionData and then clears the selection, except the beats branch when no verse has beats.
     */
    @Event({R.id.bible_label, R.id.bible_draw, R.id.bible_note, R.id.bible_copy,
            R.id.bible_share, R.id.close_choose, R.id.bible_text_search, R.id.bible_original,
            R.id.bible_beats, R.id.bible_annotation})
    private void onClick(View view) {
        // Returns early when the tools helper reports a repeated tap within its window, so one
        // action cannot run twice.
        if (Tools.isButtonDubleClick500())
            return;
        switch (view.getId()) {
            case R.id.bible_label:
                // Bookmarks every selected verse. Each label is saved to the local DAO first, and
                // the same list is uploaded only when a user id is set.
                List<LabelDto> labelDtos = new ArrayList<>();
                String bibleName = activity.getBibleReadDao().getBibleName(activity.getBibleId());
                for (int vid : verseChooseList) {
                    LabelDto labelDto = new LabelDto();
                    // A signed-in user's id feeds the id generator; guests use the generator
                    // without an id.
                    if (!TextUtils.isEmpty(PersonPre.getUserID()))
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    else
                        labelDto.setId(NumSetUtils.id(""));
                    labelDto.setBibleId(activity.getBibleId());
                    labelDto.setBibleName(bibleName);
                    labelDto.setBookId(positionData.getBid());
                    labelDto.setBookName(positionData.getBnm());
                    labelDto.setChapterId(positionData.getCid());
                    labelDto.setVerseId(vid);
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(labelDto);
                    activity.getHighLightDao().addLabel(labelDto);
                }
                showTips(getString(R.string.label_add_success));
                new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
                // Clearing is safe before the upload because labelDtos is already built from the
                // selection.
                clearChoose();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    addLabels(labelDtos);
                }
                break;
            case R.id.bible_draw:
                // Signed-in users go through changeDrawOnline with user-prefixed keys; guests
                // change local highlights keyed by getHighId alone, with an empty user field.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    changeDrawOnline();
                } else {
                    if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                        for (int vid : verseChooseList) {
                            activity.getHighLightDao().deleteHigh(getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()));
                        }
                    } else {
                        String bibleName1 = activity.getBibleReadDao().getBibleName(activity.getBibleId());
                        for (int vid : verseChooseList) {
                            LabelDto dto = new LabelDto(getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()), activity.getBibleId(), bibleName1,
                                    positionData.getBid(), positionData.getBn(), positionData.getCid(), vid, System.currentTimeMillis(), "");
                            activity.getHighLightDao().addHigh(dto);
                        }
                    }
                }
                // The "note" event is posted after either path so listeners can refresh their
                // highlight views.
                EventBus.getDefault().post(new MessageEvent("note"));
                // On the online path changeDrawOnline has already cleared the selection, so this
                // call only repeats the refresh.
                clearChoose();
                break;
            case R.id.bible_note:
                MyBibleNoteActivity.start(activity, positionData.getBid(), positionData.getCid(), positionData.getBn(), verseChooseList);
                clearChoose();
                break;
            case R.id.bible_copy:
                ClipboardManager copy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                List<VersesDto> selectedVerses = new ArrayList<>();
                // Collects the selected verses in adapter order, so the copied text keeps the
                // chapter order.
                for (VersesDto v : verseListAdapter.getData())
                    if (verseChooseList.contains(v.getId()))
                        selectedVerses.add(v);
                // The full and short Bible names come from the reading Bible id preference and are
                // rendered with the activity's copy template.
                String copyText = ScriptureCopyUtil.renderByMore(selectedVerses, verseChooseList,
                        activity.getBibleReadDao().getBibleAllName(PersonPre.getReadingBibleId()),
                        activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId()),
                        activity.getTemplate()
                );
                copy.setText(copyText);
                showTips(R.string.copy_success);
                new FirebaseUtils(activity).doLogEvent("event_verse_copy");
                clearChoose();
                break;
            case R.id.bible_share:
                HomeShareActivity.start(getContext(), positionData.getBid(), positionData.getCid(), verseChooseList);
                clearChoose();
                break;
            case R.id.close_choose:
                clearChoose();
                break;
            case R.id.bible_beats:
                // Sorted before the lookup; hasTheseBeats returns the subset of the selection that
                // has beats.
                Collections.sort(verseChooseList);
                ArrayList<Integer> tempVerse = bibleBeatsDao.hasTheseBeats(positionData.getBid(), positionData.getCid(), verseChooseList);
                if (tempVerse.isEmpty() || tempVerse == null) {
                    // Returns without clearing, so the selection stays and the user can pick other
                    // verses.
                    showTips(R.string.this_verss_no_beats);
                    return;
                }
                BibleBeatsActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), tempVerse);
                clearChoose();
                break;
            case R.id.bible_annotation:
                String annotationList = PersonPre.getAnnotationSelectList();
                // An empty or "[]" annotation selection means no annotation resource is chosen, so
                // the resource manager opens instead.
                if (TextUtils.isEmpty(annotationList) || "[]".equals(annotationList)) {
                    ResourceManageActivity.start(getContext(), false, 1);
                } else {
                    // Several verses use the list overload; a single verse uses the overload that
                    // takes one verse id.
                    if (verseChooseList.size() > 1) {
                        AnnotationActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), verseChooseList);
                    } else
                        AnnotationActivity.start(getActivity(), positionData.getBid(), positionData.getCid(), verseChooseList.get(0).intValue());
                }
                clearChoose();
                break;
            case R.id.bible_original:
                // With an original-text resource set, several verses open by the "book-chapter"
                // key plus the list, and one verse by "book-chapter-verse"; for example, book 43,
                // chapter 3, verse 16 gives "43-3-16".
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (verseChooseList.size() > 1) {
                        OriginalActivity.start(getContext(), positionData.getBid() + "-" + positionData.getCid(), verseChooseList);
                    } else {
                        OriginalActivity.start(getContext(), positionData.getBid() + "-" + positionData.getCid() + "-" + String.valueOf(verseChooseList.get(0)));
                    }
                } else {
                    // Without a resource, the resource manager opens with the first selected
                    // verse's key so it can continue to that verse.
                    ResourceManageActivity.startOriginal(getContext(), true, positionData.getBid() + "-" + positionData.getCid() + "-" + String.valueOf(verseChooseList.get(0)));
                }
                clearChoose();
                break;
            case R.id.bible_text_search:
                // The book name lookup key is the book id, a space, the chapter (or the introduce
                // string when the chapter is 0) and a colon; the verse ids are then appended to
                // it.
                String bookName = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), positionData.getBid() + " " + ((positionData.getCid() == 0) ? getString(R.string.introduce) : String.valueOf(positionData.getCid())) + ":");
                String content = "";
                Collections.sort(verseChooseList);
                // Ids are joined by commas and verse texts by newlines; for example, verses [3, 5]
                // give "...:3,5" followed by two lines of text looked up by keys such as
                // "verse_43_3_5".
                for (int i = 0; i < verseChooseList.size(); i++) {
                    if (i > 0) {
                        bookName = bookName + ",";
                        content = content + "\n";
                    }
                    bookName = bookName + String.valueOf(verseChooseList.get(i));
                    content = content + activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + positionData.getBid() + "_" + positionData.getCid() + "_" + String.valueOf(verseChooseList.get(i)));
                }
                // The reference line and the verse texts, separated by a newline, become the
                // search input.
                activity.showSearchView(bookName + "\n" + content);
                clearChoose();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
                break;

        }
    }

    /**
     * Chapter 0 is shown as the introduction; other chapters are formatted through the
     * chapter_name string with the chapter id.
     */
    private String getChapterName() {
        if (positionData.getCid() == 0) {
            return getString(R.string.introduce);
        } else return getString(R.string.chapter_name, positionData.getCid());
    }

    /**
     * Opens a single-button dialog titled from mLine.getFrom() whose message is rendered from the
     * entities parsed out of mLine.getmStr(). Some cases skip the dialog and open a drag layout
     * directly.
     */
    private void showBibleDialog(UnderlineEntity mLine) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(activity);
        dialog.setBtnStr(activity.getString(R.string.close));
        dialog.setTitleStr(mLine.getFrom());
        dialog.setCanceledOnTouchOutside(true);
        String msg = mLine.getmStr();
        List<UnderlineEntity> lineEntityList = new BibleTextTools().getUnderline(msg);
        // A single word or single link opens directly instead of showing the dialog.
        if (lineEntityList.size() == 1) {
            UnderlineEntity entity = lineEntityList.get(0);
            // A single type 1 entity opens the word panel. A single type 4 entity opens the Bible
            // panel only when it parses to exactly one link; otherwise the dialog is shown.
            if (entity.getType() == 1) {
                activity.showDragLayoutWords(entity);
                return;
            } else if (entity.getType() == 4) {
                List<BibleLinkEntity> bibleLinkEntities = new BibleTextTools().getLink(entity.getmStr());
                if (bibleLinkEntities.size() == 1) {
                    activity.showDragLayoutBible(bibleLinkEntities.get(0));
                    return;
                }
            }
        }
        // The dialog text uses the 666 gray resource for the current dark or light mode.
        int textColor = ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick ssbClick = new BibleTextSSBClick();
        BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity mLine) {
                // Unlike the list spans, these click variants also receive the dialog.
                return ssbClick.getWordText(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutWords(mLine);
                    }
                });
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity mLink) {
                return ssbClick.getLickClick(textColor, dialog, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutBible(mLink);
                    }
                });
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                // Only word and link spans get handlers in the dialog; body and image clicks have
                // none.
                return null;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity mLine) {
                return null;
            }
        });
        // The dialog text size follows reading-easy mode like the list body.
        int size = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        dialog.setMessageStr(ssbTools.getImageDialogSSB(lineEntityList, size, textColor));
        dialog.show();
    }


    /**
     * Signed-in variant of the draw action; every key is the user id, "&", and then getHighId.
     * Local changes are made and the selection cleared before the request is sent, and the empty
     * callbacks mean server results never change local state.
     */
    private void changeDrawOnline() {
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (int vid : verseChooseList) {
                // For example, user U, Bible B, book 1, chapter 2, verse 3 give the key
                // "U&B&1&2&3"; the same key is sent to the server and deleted locally.
                ids.add(PersonPre.getUserID() + "&" + getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()));
                activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()));
            }
            clearChoose();
            EventBus.getDefault().post(new MessageEvent("note"));
            // The ids go to deleteFavor as a JSON array built by the shared Gson.
            UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            // The progress flag is set to false before super.onStarted() runs, so
                            // it is already off when the base start logic executes.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        // Success, failure and error are ignored, so local deletions stay even if
                        // the server call fails.
                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {

                        }

                        @Override
                        public void onResultFail(Object object, CommonResponse response) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    }
            );
        } else {
            List<FavorDto> favorDtoList = new ArrayList<>();
            // One timestamp is shared by the whole batch of favors, while each local LabelDto
            // records System.currentTimeMillis() on its own.
            long createTime = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = activity.getBibleReadDao().getBibleName(activity.getBibleId());
            for (int vid : verseChooseList) {
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()),
                        activity.getBibleId(), bibleName, positionData.getBn(), createTime);
                favorDtoList.add(favorDto);
                // The local highlight uses the same user-prefixed key as the favor and stores the
                // user id in its last field.
                LabelDto dto = new LabelDto(PersonPre.getUserID() + "&" + getHighId(vid, positionData.getCid(), positionData.getBid(), activity.getBibleId()), activity.getBibleId(), bibleName,
                        positionData.getBid(), positionData.getBn(), positionData.getCid(), vid, System.currentTimeMillis(), PersonPre.getUserID());
                activity.getHighLightDao().addHigh(dto);
            }
            clearChoose();
            // The favor list goes to addFavorMore as JSON; only onStarted and onResultSuccess are
            // overridden, and the success handler is empty.
            UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtoList),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {
                        }

                    });
        }
    }

    /**
     * Uploads bookmarks that onClick has already saved locally, as one JSON list; all outcomes are
     * ignored, so a failed upload leaves only the local copies.
     */
    private void addLabels(List<LabelDto> dtos) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object object, CommonResponse response) {

            }

            @Override
            public void onResultFail(Object object, CommonResponse response) {

            }
        });
    }
}
