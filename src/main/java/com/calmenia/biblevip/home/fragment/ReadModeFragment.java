/*
 * Shows one page of a chapter in reading mode and lets the reader act on verses picked from it.
 * The chapter's entries come from the activity's DAO and are rendered by BibleUiTools, and
 * setVerText shows only the character range named in the tag argument. Tapping the left or right
 * half of the page calls the activity's page-turn methods. A long press turns on the activity's
 * choose mode, where verse taps go through setSelectData into verseChoose and the bottom action
 * bar appears. Each bar button works on that selection (bookmark, highlight, copy, share, notes,
 * annotations, original text, search, posting a thought), storing through the activity's DAOs and
 * also calling the server when a user id is stored, then usually calling changeChoose("") to clear
 * and redraw.
 */
package com.calmenia.biblevip.home.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.ReadModeActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LinkMovementClickMethod;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One reading-mode page hosted by ReadModeActivity; initWidget casts the host to that class, so
 * any other host fails at startup.
 */
@ContentView(value = R.layout.fragment_bible_read)
public class ReadModeFragment extends BaseFragment {


    private String TAG = "ReadModeFragment";
    @ViewInject(R.id.read_text)
    TextView readText;
    /**
     * Page key read from the arguments and split on '#': field 0 picks the chapter entries from
     * the DAO, and fields 1 and 2 are the begin and end character offsets of this page.
     */
    private String tag;
    /**
     * Book and chapter of the shown verses, used to build highlight, label and favor keys and to
     * start the verse activities.
     */
    private int bookId;
    private int chapterId;
    private ReadModeActivity activity;
    /**
     * Verse tapped while choose mode was off, kept so a following long press selects it at once;
     * -1 means none, and setSelectData ignores negative values.
     */
    private int cacheVerseChoose = -1;
    /**
     * Verse numbers currently selected, in tap order until an action sorts the list in place.
     */
    private ArrayList<Integer> verseChoose = new ArrayList<>();
    /**
     * Where the last ACTION_DOWN landed, compared on ACTION_UP to tell a tap from a swipe.
     */
    private float startX;
    private float startY;
    @ViewInject(R.id.read_do)
    LinearLayout readDo;
    @ViewInject(R.id.bible_draw)
    TextView bibleDraw;
    @ViewInject(R.id.bible_note)
    TextView bibleNote;
    @ViewInject(R.id.bible_annotation)
    TextView bibleAnnotation;
    @ViewInject(R.id.bible_beats)
    TextView bibleBeats;
    @ViewInject(R.id.bible_original)
    TextView bibleOriginal;
    @ViewInject(R.id.no_easy_container)
    LinearLayout noEasyContainer;
    BibleUiTools bibleUiTools;
    private JudgeUtils judgeUtils;
    /**
     * Dialog for writing a thought on the selected verses, created once by initIdeaPop and reused
     * for every post.
     */
    private CustomDialogFragment customDialogFragment;
    /**
     * Read from the stored user info on the first submitIdea and reused by later posts.
     */
    private UserDto userDto;
    private Gson gson;


    /**
     * Runs once the layout is inflated. It reads the tag, applies the stored text size, padding,
     * line spacing and color, wires the gestures, draws the page, sizes the action bar and builds
     * the thought dialog.
     */
    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        this.activity = ((ReadModeActivity) getActivity());
        judgeUtils = new JudgeUtils(getContext());
        bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        gson = new Gson();
        // The argument must be present: a null tag makes setVerText fail when it splits the
        // string.
        tag = getArguments().getString("BIBLE_VIPread_mode_text");
        // Text width is capped at the activity's width minus its side space, so the page does not
        // run under the margins.
        readText.setMaxWidth(activity.getW() - activity.getLrSpace());
        readText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
        // Both sides get the stored left/right space plus a fixed 10dp; a stored value of 8 gives
        // 18dp on each side.
        readText.setPadding(DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10), 0, DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10), 0);
        readText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
        readText.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor());
        // Long press turns on choose mode and selects the verse cached by the last tap, if one was
        // cached. Returning true consumes the event, so no click follows it.
        readText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.setOnChooseMode(true);
                setSelectData(cacheVerseChoose);
                return true;
            }
        });
        // Always returns false so the TextView still handles spans and the long press itself.
        // While choose mode is on, paging is skipped so taps only change the selection.
        readText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (activity.isOnChooseMode()) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        startY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Movement over 50 px on either axis counts as a swipe and turns no page;
                        // for example, down at x=100 and up at x=180 is ignored.
                        if (Math.abs(motionEvent.getY() - startY) > 50) {
                            break;
                        }
                        if (Math.abs(motionEvent.getX() - startX) > 50) {
                            break;
                        }

                        // A still tap on the right half of the screen calls turnRight, otherwise
                        // turnLeft; on a 1080 px wide screen, x=600 turns right and x=400 turns
                        // left.
                        if (motionEvent.getX() > DensityUtil.getScreenWidth() / 2) {
                            activity.turnRight();
                        } else {
                            activity.turnLeft();
                        }
                        break;
                }
                return false;
            }
        });

        List<VersesDto> verses = new ArrayList<>(activity.getBibleReadDao().getVerse(PersonPre.getReadingBibleId(), Integer.parseInt(tag.split("#")[0])));
        bookId = verses.get(0).getBid();
        chapterId = verses.get(0).getCid();
        if (PersonPre.getReadMode()) {
            setVerText();
        } else {
            setVerText();
        }

        // Easy mode hides the note, original, annotation and beats buttons together with
        // noEasyContainer, leaving a shorter bar.
        if (PersonPre.isReadEasyMode()) {
            bibleNote.setVisibility(View.GONE);
            bibleOriginal.setVisibility(View.GONE);
            bibleAnnotation.setVisibility(View.GONE);
            bibleBeats.setVisibility(View.GONE);
            noEasyContainer.setVisibility(View.GONE);
        } else {
            bibleNote.setVisibility(View.VISIBLE);
            bibleOriginal.setVisibility(View.VISIBLE);
            bibleAnnotation.setVisibility(View.VISIBLE);
            bibleBeats.setVisibility(View.VISIBLE);
            noEasyContainer.setVisibility(View.VISIBLE);
        }
        // The bar is 49dp tall in easy mode and 74dp otherwise, matching the hidden container. It
        // sits 60dp above the bottom with 10dp side margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(PersonPre.isReadEasyMode() ? 49f : 74f));
        params.bottomMargin = DensityUtil.dip2px(60);
        params.leftMargin = DensityUtil.dip2px(10);
        params.rightMargin = DensityUtil.dip2px(10);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        readDo.setLayoutParams(params);
        initIdeaPop();
    }


    /**
     * Counts newline characters in ssb with a regex scan; for example, "a\nb\n" gives 2.
     */
    private int getAutoLine(SpannableStringBuilder ssb) {
        Pattern p = Pattern.compile("\n");
        int len = 0;
        Matcher m = p.matcher(ssb);
        while (m.find()) {
            len++;
        }
        return len;
    }

    /**
     * Rebuilds the page text from scratch each time, so selection colors and highlights reflect
     * the current state whenever it is called.
     */
    private void setVerText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableStringBuilder builder1 = new SpannableStringBuilder();
        SpannableStringBuilder builderNew = new SpannableStringBuilder();
        // Entries for the chapter position in tag field 0. datas.get(0) below needs at least one
        // entry.
        List<BibleReadEntity> datas = activity.getBibleReadDao().getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), Integer.parseInt(tag.split("#")[0]));
        // The first entry's cid decides below whether the page is cut by character offsets or
        // picked by whole entries.
        String cid = datas.get(0).getCid();
        int begin = Integer.parseInt(tag.split("#")[1]);
        int end = Integer.parseInt(tag.split("#")[2]);
        for (BibleReadEntity data : datas) {
            // Each entry stores its verses as JSON, parsed into a NewBibleTextEntity list before
            // rendering.
            List<NewBibleTextEntity> textData = Tools.getJson2ArrayList(data.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());

            SpannableStringBuilder builder2 = bibleUiTools.getTextBuiledr(data, textData, true, false);
            // Entries whose cid is "0" collect in builderNew, to be sliced by offsets later; all
            // others go to builder.
            if (data.getCid().equals("0")) {
                builderNew.append(builder2);
            } else {
                builder.append(builder2);
                // l is the running length of all text so far with newlines removed. An entry is
                // kept only when that running end lies within [begin, end]. With begin 0 and end
                // 500, entries ending at 320 and 480 are kept and one ending at 610 is not.
                int l = builder.toString().replace("\n", "").length();
                if (l >= begin && l <= end) {
                    builder1.append(builder2);
                }
            }
        }
        // Here the page is a plain slice of builderNew. Begin is clamped to the last index and end
        // to the length, so len 300 with tag offsets 120 and 400 shows characters 120 to 300.
        if ("0".equals(cid)) {
            int len = builderNew.length();
            int b = Integer.parseInt(tag.split("#")[1]);
            int e = Integer.parseInt(tag.split("#")[2]);
            int e1 = e > len - 1 ? len : e;
            b = Math.min(b, len - 1);
            if (e == 999999) {//整章
                readText.setText(builderNew.subSequence(b, len));
            } else {
                readText.setText(builderNew.subSequence(b, e1));
            }
        } else {
            readText.setText(builder1);
            // Lets clickable spans inside the rendered verses receive taps.
            readText.setMovementMethod(LinkMovementClickMethod.getInstance());
        }
        Logger.d("test", "tag:" + tag);
    }

    private int getTextColor() {
        // Dark mode uses a fixed gray; otherwise the user's stored text color is used.
        return PersonPre.getDark() ? 0xFFa4a4a4 : PersonPre.getBibleTextColor();
    }


    /**
     * Leaves choose mode and redraws only when something is selected and the given tag is not this
     * page's own. Callers in this class pass "", which clears the selection whenever this page's
     * tag is non-empty.
     */
    public void changeChoose(String tag) {
        if (verseChoose.isEmpty()) {
            return;
        }
        if (this.tag.equals(tag)) {
            return;
        }
        verseChoose.clear();
        readDo.setVisibility(View.GONE);
        activity.setOnChooseMode(false);
        if (PersonPre.getReadMode()) {
            setVerText();
        } else {
            setVerText();
        }
    }

    /**
     * Unconditional form of changeChoose: clears the selection, hides the bar, leaves choose mode
     * and redraws.
     */
    public void notifyData() {
        verseChoose.clear();

        readDo.setVisibility(View.GONE);
        activity.setOnChooseMode(false);
        if (PersonPre.getReadMode()) {
            setVerText();
        } else {
            setVerText();
        }
    }

    /**
     * Builds the guest highlight key bibleId&bookId&chapter&verse, so getHighId(16, 3, 1, "X")
     * returns "X&1&3&16". It carries no user-id prefix, unlike the logged-in keys built in
     * onClick.
     */
    private String getHighId(int i, int chapter, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" +
                chapter + "&" + i;
    }

    /**
     * 纸质书模式
     */
    private void setPaperReadText() {


        // Builds paper-book text: section titles, links and comments, then each verse as a
        // clickable span colored for selection and highlight state.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        // bookId and chapterId are taken from the first verse, so the verse list must not be
        // empty.
        List<VersesDto> list = new ArrayList<>(activity.getBibleReadDao().getVerse(PersonPre.getReadingBibleId(), Integer.parseInt(tag.split("#")[0])));
        bookId = list.get(0).getBid();
        chapterId = list.get(0).getCid();
        // Titles, links and comments appear only when the show-title setting is on. A title is
        // preceded by a newline unless it starts the text, so sections stay apart.
        boolean isShowTitle = PersonPre.getShowVerseTitle();
        for (final VersesDto versesDto : list) {
            if (isShowTitle) {

                if (!TextUtils.isEmpty(versesDto.getTitle())) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("\n");
                    }
                    SpannableString titleSpan = new SpannableString(versesDto.getTitle());

                    titleSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, versesDto.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(titleSpan);
                    builder.append("\n");
                }
                if (!TextUtils.isEmpty(versesDto.getLinks())) {
                    SpannableString linkSpan = new SpannableString(versesDto.getLinks());

                    linkSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, versesDto.getLinks().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Links and comments are drawn 2 below the current text size, in dip because
                    // the span's second argument is true; a size of 18 gives 16dp.
                    linkSpan.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() - 2 : PersonPre.getBibleSize() - 2, true), 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(linkSpan);
                    builder.append("\n");
                }
                if (!TextUtils.isEmpty(versesDto.getComment())) {
                    SpannableString linkSpan = new SpannableString(versesDto.getComment());

                    linkSpan.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() - 2 : PersonPre.getBibleSize() - 2, true), 0, linkSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(linkSpan);
                    builder.append("\n");
                }
            }
            if (PersonPre.getIsVerseNumShow()) {
                builder.append(String.valueOf(versesDto.getId())).append(" ");
            }
            // The stored verse text goes through activity.getAESText before it is shown.
            SpannableString showText = new SpannableString(activity.getAESText(versesDto.getText()));
            // In choose mode a tap toggles this verse. Otherwise the verse is only remembered, so
            // the long-press handler can select it.
            showText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (activity.isOnChooseMode()) {
                        setSelectData(versesDto.getId());
                    } else {
                        cacheVerseChoose = versesDto.getId();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Removes the link underline and resets the color, so clickable verses look
                    // like plain text.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : PersonPre.getBibleTextColor());

                }
            }, 0, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Selected verses are drawn in the select color on top of the normal text color.
            if (verseChoose.contains(versesDto.getId())) {
                showText.setSpan(new ForegroundColorSpan(getSelectColor()), 0, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Highlight state is looked up with the guest-form key from getHighId, so a
            // highlighted verse gets the draw color as background.
            boolean hasHigh = activity.getHighLightDao().hasData(getHighId(versesDto.getId(), versesDto.getCid(), versesDto.getBid(), PersonPre.getReadingBibleId()));
            if (hasHigh) {
                showText.setSpan(new BackgroundColorSpan(getDrawColor()), 0, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append(showText);
            // A trailing space separates consecutive verses in the flowing text.
            builder.append(" ");
        }
        int begin = Integer.parseInt(tag.split("#")[1]);
        int end = Math.min(Integer.parseInt(tag.split("#")[2]), builder.length() - 1);


    }

    private int getDrawColor() {
        // Dark mode uses a fixed resource color; otherwise the user's chosen highlight color is
        // used.
        return PersonPre.getDark() ? getContext().getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    /**
     * Toggles one verse in the selection, then updates the draw button label and the bar, and
     * redraws. Negative input, such as the -1 of an empty cache, does nothing.
     */
    private void setSelectData(Integer verseDto) {
        if (verseDto < 0) return;
        if (verseChoose.contains(verseDto)) {
            // verseDto is a boxed Integer, so remove deletes by value; an int argument would
            // select ArrayList.remove(int index) instead.
            verseChoose.remove(verseDto);
        } else {
            verseChoose.add(verseDto);
            // Clears the cache once a verse is added, so a later long press does not toggle it
            // again.
            cacheVerseChoose = -1;
        }
        // When any selected verse already has a highlight, the button reads Clear. The bible_draw
        // branch in onClick chooses delete or add by comparing this label text.
        if (activity.getHighLightDao().hasData(bookId, chapterId, verseChoose)) {
            bibleDraw.setText(getString(R.string.clear));
        } else {
            bibleDraw.setText(getString(R.string.book_draw));
        }
        // Deselecting the last verse ends choose mode and hides the bar, so the bar is visible
        // only while verseChoose is non-empty.
        if (verseChoose.isEmpty()) {
            activity.setOnChooseMode(false);
            readDo.setVisibility(View.GONE);
        } else {
            readDo.setVisibility(View.VISIBLE);
        }
        if (PersonPre.getReadMode()) {
            setVerText();
        } else {
            setVerText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws whenever the fragment resumes, so the page shows current settings and stored
        // highlights.
        if (PersonPre.getReadMode()) {
            setVerText();
        } else {
            setVerText();
        }
    }

    private int getSelectColor() {
        // Dark mode uses a fixed resource color for selected verses; otherwise the stored select
        // color is used.
        return PersonPre.getDark() ? getContext().getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * 阅读模式点击事件
     *
     * @param x
     */
    @Event(value = {R.id.bible_label, R.id.bible_note, R.id.bible_draw,
            R.id.bible_copy, R.id.bible_share, R.id.close_choose,
            R.id.bible_beats, R.id.bible_annotation, R.id.bible_original,
            R.id.bible_idea, R.id.bible_text_search})
    private void onClick(View x) {
        // Returns at once when Tools.isButtonDubleClick500 reports a repeated click, so one tap
        // does not run an action twice.
        if (Tools.isButtonDubleClick500()) return;
        int id = x.getId();
        // Bookmarks each selected verse: one LabelDto per verse is saved through the highlight
        // DAO, and when a user id is stored the whole list is also uploaded by addLabels.
        if (id == R.id.bible_label) {
            String bibleName = activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId());
            String bookName = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
            List<LabelDto> labelDtoList = new ArrayList<>();
            for (int verseId : verseChoose) {
                LabelDto labelDto = new LabelDto();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    // Label ids come from NumSetUtils.id, seeded with the user id, or with an
                    // empty string for guests.
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                } else {
                    labelDto.setId(NumSetUtils.id(""));
                }
                labelDto.setBibleId(PersonPre.getReadingBibleId());
                labelDto.setBibleName(bibleName);
                labelDto.setBookId(bookId);
                labelDto.setBookName(bookName);
                labelDto.setChapterId(this.chapterId);
                labelDto.setVerseId(verseId);
                labelDto.setCreateTime(System.currentTimeMillis());
                labelDtoList.add(labelDto);
                activity.getHighLightDao().addLabel(labelDto);
            }
            showTips(getString(R.string.label_add_success));
            new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                addLabels(labelDtoList);
            }
            // Clears the selection once the labels are stored.
            changeChoose("");
        } else if (id == R.id.bible_note) {
            MyBibleNoteActivity.start(getActivity(), bookId, chapterId, activity.getBibleReadDao().getBookNameMin(PersonPre.getReadingBibleId(), String.valueOf(bookId)), verseChoose);
            changeChoose("");

        } else if (id == R.id.bible_draw) {
            String bibleName = activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId());
            String bookName = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
            // The label text set in setSelectData picks the mode: Clear deletes highlights, any
            // other label adds them.
            if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    List<String> ids = new ArrayList<>();
                    for (int verseId : verseChoose) {
                        // Logged-in keys have the form userId&bibleId&bookId&chapterId&verseId.
                        // The same keys are deleted locally and sent to the server as one JSON
                        // array.
                        ids.add(PersonPre.getUserID() + "&" + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + verseId);

                        activity.getHighLightDao().deleteHigh(PersonPre.getUserID() + "&" + PersonPre.getReadingBibleId() +
                                "&" + bookId + "&" + chapterId + "&" + verseId);
                    }
                    // Server callbacks are empty; the local delete above has already happened
                    // either way.
                    UserHttpHelper.getInstace(getContext()).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object result, CommonResponse fromJson) {

                        }

                        @Override
                        public void onResultFail(Object result, CommonResponse fromJson) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                } else {
                    // Guest keys omit the user id, which matches the key form getHighId checks.
                    for (int verseId : verseChoose) {
                        activity.getHighLightDao().deleteHigh(PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + verseId);
                    }
                }
            } else {
                for (int verseId : verseChoose) {
                    // Adds one highlight per verse, with the key prefixed by the user id and '&'
                    // only when one is stored.
                    LabelDto labelDto = new LabelDto(
                            (TextUtils.isEmpty(PersonPre.getUserID()) ? "" : (PersonPre.getUserID() + "&")) + PersonPre.getReadingBibleId()
                                    + "&" + bookId + "&" + chapterId + "&" + verseId,
                            PersonPre.getReadingBibleId(),
                            bibleName,
                            bookId,
                            bookName,
                            chapterId, verseId,
                            System.currentTimeMillis(),
                            PersonPre.getUserID());

                    activity.getHighLightDao().addHigh(labelDto);
                }

                // Logged-in users also upload a favor per verse, all sharing one Unix timestamp
                // taken before the loop.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    List<FavorDto> favorDtos = new ArrayList<>();
                    long time = DateStampUtils.getUnixTimeByCalendar();
                    for (int verseId : verseChoose) {
                        FavorDto favorDto = new FavorDto(PersonPre.getUserID()
                                + "&" + PersonPre.getReadingBibleId() + "&" + bookId + "&" + chapterId + "&" + verseId,
                                PersonPre.getReadingBibleId(), bibleName, bookName, time
                        );
                        favorDtos.add(favorDto);
                    }
                    UserHttpHelper.getInstace(getContext()).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object result, CommonResponse fromJson) {

                        }

                        @Override
                        public void onResultFail(Object result, CommonResponse fromJson) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }

            }
            activity.changeAll();
        } else if (id == R.id.bible_copy) {
            // Copies the sorted selection to the clipboard, formatted by ScriptureCopyUtil with
            // the Bible names and the activity's template.
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            List<String> ids = new ArrayList<>();
            List<Integer> verNum = new ArrayList<>();
            // Sorting verseChoose in place makes ids and verNum ascending and leaves the selection
            // sorted.
            Collections.sort(verseChoose);
            for (int verseId : verseChoose) {
                // Each id is quoted, as in 'verse_1_3_16' for book 1, chapter 3, verse 16, for the
                // DAO's getAllData lookup.
                ids.add("'verse_" + bookId + "_" + this.chapterId + "_" + verseId + "'");
                verNum.add(verseId);
            }
            // With nothing selected, nothing is copied and the selection is left unchanged.
            if (ids.isEmpty()) return;
            List<VersesDto> versesDtos = activity.getBibleReadDao().getAllData(PersonPre.getReadingBibleId(), ids);
            Collections.sort(versesDtos);

            Collections.sort(verNum);
            cm.setText(ScriptureCopyUtil.renderByMore(versesDtos,
                    verNum,
                    activity.getBibleReadDao().getBibleAllName(PersonPre.getReadingBibleId()), activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId()),
                    activity.getTemplate()));
            showTips(R.string.copy_success);
            new FirebaseUtils(activity).doLogEvent("event_verse_copy");
            changeChoose("");
        } else if (id == R.id.bible_share) {
            // Sharing opens another screen and leaves the selection in place.
            HomeShareActivity.start(getContext(), bookId, chapterId, verseChoose);
        } else if (id == R.id.close_choose) {
            changeChoose("");
        } else if (id == R.id.bible_beats) {
            // Only verses that have beats are passed on; when none do, a tip is shown and the
            // selection stays.
            ArrayList<Integer> beats = activity.getBibleBeatsDao().hasTheseBeats(bookId, chapterId, verseChoose);
            if (beats.isEmpty() || beats == null) {
                showTips(R.string.this_verss_no_beats);
                return;
            }
            BibleBeatsActivity.start(getActivity(), bookId, chapterId, beats);
            changeChoose("");
        } else if (id == R.id.bible_annotation) {
            String data = PersonPre.getAnnotationSelectList();
            // An empty setting or an empty JSON array "[]" means no annotation resource is
            // selected, so the resource manager opens instead.
            if (TextUtils.isEmpty(data) || "[]".equals(data)) {
                ResourceManageActivity.start(getContext(), false, 1);
            } else {
                if (verseChoose.size() > 1) {
                    AnnotationActivity.start(getActivity(), bookId, chapterId, verseChoose);
                } else {
                    // get(0) relies on the selection being non-empty, which holds while the bar is
                    // visible because setSelectData hides it when the selection empties.
                    AnnotationActivity.start(getActivity(), bookId, chapterId, verseChoose.get(0).intValue());
                }

            }
            changeChoose("");
        } else if (id == R.id.bible_original) {
            // With an original text set, several verses go as "book-chapter" plus the list, and
            // one verse as "book-chapter-verse" (book 1, chapter 3, verse 16 gives "1-3-16").
            // Without one, the resource manager opens with the first selected verse's key.
            if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                if (verseChoose.size() > 1) {
                    OriginalActivity.start(getContext(), bookId + "-" + this.chapterId, verseChoose);
                } else {
                    OriginalActivity.start(getContext(), bookId + "-" + this.chapterId + "-" + String.valueOf(verseChoose.get(0)));
                }

            } else {
                ResourceManageActivity.startOriginal(getContext(), true, bookId + "-" + this.chapterId + "-" + String.valueOf(verseChoose.get(0)));
            }
            changeChoose("");
        } else if (id == R.id.bible_idea) {
            // Guests get a login prompt; confirming sets result 2022 on the activity and finishes
            // it.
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
            // Dialog header: book name and chapter (the introduce string for chapter 0), then each
            // sorted verse as "n." followed by its text.
            SpannableStringBuilder textBuiledr = new SpannableStringBuilder();
            SpannableString title = new SpannableString(activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)) + " " + getChapterName(this.chapterId));

            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textBuiledr.append(title);
            textBuiledr.append("\n");
            Collections.sort(verseChoose);
            for (int num : verseChoose) {
                textBuiledr.append(num + ".");
                textBuiledr.append(activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + bookId + "_" + this.chapterId + "_" + num));
            }
            // The selection stays until the dialog is submitted or cancelled, because submitIdea
            // sends verseChoose.
            customDialogFragment.show(getChildFragmentManager(), "dialog");
            customDialogFragment.setBibleText(textBuiledr);

        } else if (id == R.id.bible_text_search) {
            // Builds a query like "Book 3:16,18" followed by each verse's text on its own line;
            // chapter 0 uses the introduce string instead of a number.
            String title = activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)) + " " + (this.chapterId == 0 ? getString(R.string.introduce) : String.valueOf(this.chapterId)) + ":";
            String content = "";
            Collections.sort(verseChoose);
            for (int i = 0; i < verseChoose.size(); i++) {
                if (i > 0) {
                    title += ",";
                    content += "\n";
                }
                title += String.valueOf(verseChoose.get(i));
                content = content + activity.getBibleReadDao().getVerseContent(PersonPre.getReadingBibleId(), "verse_" + bookId + "_" + this.chapterId + "_" + String.valueOf(verseChoose.get(i)));
            }
            activity.searchPageText(title + "\n" + content);
            changeChoose("");
            new FirebaseUtils(activity).doLogEvent("event_verse_query");
        }
    }

    /**
     * Uploads the new labels as one JSON array with the stored user id and token. Progress display
     * is turned off and every result is ignored, since the labels were already saved locally.
     */
    private void addLabels(List<LabelDto> list) {
        UserHttpHelper.getInstace(getContext()).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse fromJson) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse fromJson) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }


    /**
     * 绘制章题
     *
     * @return
     */
    private String getChapterName(int cid) {
        // Chapter 0 holds introductory text, so it is shown with the introduce string instead of a
        // number.
        if (cid == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(cid);
    }

    /**
     * 设置纸质书的文本
     *
     * @param verseDtos
     * @return
     */
    private CharSequence setPagePaperText(List<VersesDto> verseDtos) {
        // Builds the same paper-book layout as plain text, with no styling or click spans, from
        // each verse's getContent value.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (VersesDto versesDto : verseDtos) {
            if (!TextUtils.isEmpty(versesDto.getTitle())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n");
                }
                builder.append(versesDto.getTitle());
                builder.append("\n");

            }
            if (!TextUtils.isEmpty(versesDto.getLinks())) {
                builder.append(versesDto.getLinks());
                builder.append("\n");
            }
            if (!TextUtils.isEmpty(versesDto.getComment())) {
                builder.append(versesDto.getComment());
                builder.append("\n");
            }
            if (PersonPre.getIsVerseNumShow()) {
                builder.append(String.valueOf(versesDto.getId())).append(" ");
            }
            builder.append(activity.getAESText(versesDto.getContent())).append(" ");
        }
        return builder;
    }

    /**
     * Wires the thought dialog: position 0 submits and position 1 cancels.
     */
    private void initIdeaPop() {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        // Text must pass judgeUtils.isIdeaWrite first. Posts are then limited to
                        // one every 30 s since the last successful post, so a post 20 s after the
                        // previous one only shows a tip.
                        if (!judgeUtils.isIdeaWrite(customDialogFragment.getIdeaText())) {
                            return;
                        }

                        if ((System.currentTimeMillis() - PersonPre.getLastTime()) < 1000 * 30) {
                            showTips(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1://取消并关闭
                        // An empty editor closes at once. Typed text needs a confirmation, after
                        // which the editor and verse text are cleared and the selection is
                        // dropped.
                        if (customDialogFragment.isEditEmpty()) {
                            customDialogFragment.dismiss();
                            changeChoose("");
                        } else {
                            DialogHelper.showEasyDialog(getContext(), getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customDialogFragment.clearEdit();
                                    customDialogFragment.setBibleText("");
                                    customDialogFragment.dismiss();
                                    changeChoose("");
                                }
                            });
                        }

                        break;
                }
            }
        });
    }

    /**
     * Posts the thought for the selected verses with the user's nickname and icon, then saves the
     * post time and closes the dialog on success.
     */
    private void submitIdea() {
        if (verseChoose.isEmpty()) return;
        // User info is parsed only on the first post. A gagged user gets a tip and loses the
        // selection; parse errors are printed and the post is not sent.
        if (userDto == null) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                if (userDto.getGag() == 1) {
                    showTips(R.string.sorry_you_gag);
                    changeChoose("");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userDto == null) return;

        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit value from NumSetUtils goes to the server and also picks which success message
        // is shown.
        int audit = NumSetUtils.getAudit(customDialogFragment.getIdeaText());
        UserHttpHelper.getInstace(getContext()).postIdea(PersonPre.getReadingBibleId(),
                bookId, chapterId, gson.toJson(verseChoose),
                PersonPre.getUserID(),
                PersonPre.getUserToken(),
                activity.getBibleReadDao().getBibleName(PersonPre.getReadingBibleId()),
                activity.getBibleReadDao().getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)),
                customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon(),
                audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object result, CommonResponse fromJson) {
                        // The saved time drives the 30-second limit checked in initIdeaPop.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        customDialogFragment.clearEdit();
                        customDialogFragment.dismiss();
                        if (audit == 1) {
                            showTips(getString(R.string.idea_post_success));
                        } else {
                            showTips(getString(R.string.idea_post_success_no_audit));
                        }
                        changeChoose("");
                    }
                });
    }


}
