/*
 * Turns stored verse records into styled, clickable Android text for the Bible reader. Each
 * BibleReadEntity carries a JSON list of NewBibleTextEntity parts. The builder methods walk those
 * parts, pick a branch from each part's f value, pad the part with t indents and b line breaks,
 * and pass it to a BibleTextSSBTools whose click factory routes taps back through
 * BibleClickListener. Body text then gets highlight, selection and bold spans from the
 * HighLightDao, selectIdList and PersonPre. The builders share mutable state: lastVid, which stops
 * a verse number being drawn twice; isLongClick, which turns the next body tap into a long-click
 * callback; and inalicList. doVidLine and doBodyBibleText are the view-binding entry points that
 * parse the JSON and call the builders.
 */
package com.calmenia.biblevip.bibletools;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.readmode.CustomMethod;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.utils.LibPre;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * One instance serves one reading id. Text and verse sizes are read from PersonPre once, in the
 * constructor, so a later preference change only shows after setTextSize, setVerseSize or a new
 * instance. Every builder returns a fresh SpannableStringBuilder but reads and writes the shared
 * fields below.
 */
public class BibleUiTools {

    /**
     * Supplies the resources for colors, the context for dialogs, and the context passed to each
     * BibleTextSSBTools.
     */
    HttpBaseActivity activity;
    /**
     * Used only to look up the text direction for the testament a verse belongs to (tag 0 or tag
     * 1).
     */
    BibleV2TextDBTools dbTools;
    /**
     * First field of every body id and highlight key. Click lambdas read this field at tap time,
     * so after setReadId even spans built earlier report ids with the new value.
     */
    String readId;
    /**
     * Base body size in sp. Parts with f 2 add 2, parts with f 4 subtract 5, and getTextBuiledrJJ
     * adds 4 for body text.
     */
    int textSize;
    /**
     * Verse-number size used by most builders and by getTextBuiledrVid. The Home builders draw
     * numbers at textSize instead.
     */
    int verseSize;
    /**
     * Ids of selected verses, in either the readId&bid&cid&vid form or the bid%cid%vid form; a
     * match on either paints that body text in the select color. setSelectIdList stores the
     * caller's list itself, so the caller's later edits show on the next build.
     */
    List<String> selectIdList = new ArrayList<>();
    BibleTextTools bibleTextTools;
    BibleTextSSBClick ssbClick;
    /**
     * Receives whatever getInalicList returns from each NoI body builder. getTextBuiledrHome
     * replaces the list at the start of each call, while getTextBuiledrOnlyTextHomeLongClick only
     * appends to it.
     */
    private List<String> inalicList = new ArrayList<>();
    /**
     * Asked per body part whether its readId&bid&cid&vid key has a stored highlight.
     */
    HighLightDao highLightDao;
    BibleClickListener clickListener;
    /**
     * Set to true by the long-press listener in doBodyBibleText or by setLongClick. The next
     * body-span tap reads it to choose onBodyLongClick over onBodyClick, then clears it.
     */
    boolean isLongClick;

    /**
     * When null, doVidLine falls back to the system default faces, with bold chosen from the bold
     * preference.
     */
    Typeface typeface;

    /**
     * convert reads the field on every bind, so rows bound after this call pick up the new face.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * In easy mode both sizes come from the simple-mode preferences, otherwise from the normal
     * ones; the choice is fixed at this point.
     */
    public BibleUiTools(HttpBaseActivity activity, String readId) {
        this.activity = activity;
        this.readId = readId;
        verseSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        highLightDao = new HighLightDao();
        bibleTextTools = new BibleTextTools();
        ssbClick = new BibleTextSSBClick();
        // The DB tools are bound to the readId given here. setReadId does not rebuild them, so
        // text direction keeps coming from this id.
        dbTools = new BibleV2TextDBTools(activity, readId);
    }

    /**
     * The verse number drawn last, shared by every builder and every call. A part gets a number
     * only when its vid differs from this value, so a verse split into several parts shows its
     * number once. Building the same verse twice in a row draws no number the second time unless
     * another vid was drawn in between.
     */
    String lastVid = "";

    /**
     * Binds a one-verse-per-row list: the verse number goes into tv_vid, heading parts into
     * tv_title and the remaining parts into tv_body. Each row is rebuilt from its entity's JSON on
     * every bind.
     */
    public void doVidLine(RecyclerView listView, List<BibleReadEntity> list) {
        // A single params object is created here and set on every row's layout. Its top margin is
        // the verse-spacing preference converted from dp to px, so every row gets the same gap
        // above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        // Line spacing is read once, here. A changed preference needs doVidLine to be called again
        // to reach rows bound afterwards.
        int lsize = PersonPre.getLineSpaceSave();
        listView.setAdapter(new CommonRecyclerAdapter<BibleReadEntity>(activity, list, R.layout.item_bible_vid_text) {
            @Override
            public void convert(ViewHolder holder, BibleReadEntity bibleReadEntity, int position) {
                // The JSON content is parsed again on every bind; nothing is cached between binds
                // of the same position.
                List<NewBibleTextEntity> textEntityList = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                TextView tv_body = holder.getView(R.id.tv_body);
                TextView tv_vid = holder.getView(R.id.tv_vid);
                TextView tv_title = holder.getView(R.id.tv_title);
                LinearLayout layout_Body = holder.getView(R.id.layout_Body);
                layout_Body.setLayoutParams(layoutParams);
                tv_body.setLineSpacing(DensityUtil.dip2px(lsize), 1f);
                // Empty when the verse has no f 2, 3 or 4 parts, or when only f 2 or f 4 parts
                // exist and titles are hidden. In that case tv_title is set to GONE so it takes no
                // space in the row.
                SpannableStringBuilder titleBuidler = getTextBuiledrOnlyTitle(bibleReadEntity, textEntityList);
                if (!TextUtils.isEmpty(titleBuidler)) {
                    tv_title.setText(titleBuidler);
                    // LinkMovementMethod is what lets the ClickableSpans in the title receive
                    // taps.
                    tv_title.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.GONE);
                }

                // The unit is sp, the TextView default for setTextSize(float). The verse number
                // view uses the same base size, and getVidBuilder's span scales the number inside
                // it.
                tv_body.setTextSize(textSize);
                tv_vid.setTextSize(textSize);


                // With a custom face, the bold preference is passed as a style on that face;
                // without one, the built-in bold or plain default face is used. All three views
                // follow the same rule.
                if (typeface != null) {
                    tv_body.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    tv_vid.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    tv_title.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    tv_body.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    tv_vid.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    tv_title.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }

                // dir starts at 0. Tag 0 reads getOdir, tag 1 reads getNdir, and any other tag
                // keeps 0. A dir of 0 aligns left and any nonzero value aligns right.
                int dir = 0;
                if (bibleReadEntity.getTag() == 0) {
                    dir = dbTools.getOdir();
                }
                if (bibleReadEntity.getTag() == 1) {
                    dir = dbTools.getNdir();
                }
                if (dir == 0) {
                    tv_body.setGravity(Gravity.LEFT);
                } else {
                    tv_body.setGravity(Gravity.RIGHT);
                }

                // The number goes through getVidBuilder at verseSize, so its span size depends on
                // how many characters the vid has.
                tv_vid.setText(getTextBuiledrVid(bibleReadEntity.getVid()));
                // Body text excludes headings and verse numbers, which are shown in tv_title and
                // tv_vid.
                tv_body.setText(getTextBuiledrOnlyText(bibleReadEntity, textEntityList));
                tv_body.setMovementMethod(LinkMovementMethod.getInstance());

            }
        });
        // The layout manager is set after the adapter; the RecyclerView lays out no rows until
        // both are present.
        listView.setLayoutManager(new LinearLayoutManager(activity));

    }


    /**
     * Builds one verse for continuous reading: every part type, verse numbers at verseSize, and
     * highlight and selection spans on body text. isShowBR turns on the stored b line breaks for
     * body parts, while f 2 and f 3 parts always get theirs. isHigh paints all body text in the
     * select color, whatever the selection list holds.
     */
    public SpannableStringBuilder getTextBuiledr(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();
            // tab holds t tab characters; repeat returns an empty string for 0 or less.
            String tab = repeat("\t", t);
            String br = "";
            if (b > 0 && isShowBR) {
                br = repeat("\n", b);
            }
            // f 3 and f 2 parts always end with their own breaks, so they stay on separate lines
            // even when isShowBR is false.
            if (f == 3 || f == 2) {
                br = repeat("\n", b);
            }
            String d = newBibleTextEntity.getD();
            // A new SSB tools object is made for every part. The factory methods take the text
            // color when a span is built, but the lambdas read clickListener, isLongClick and
            // readId only when the span is tapped.
            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    // Image spans open showBibleDialog for the underline entry they were built
                    // from.
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        // Same format as getBodyTextId. For example, readId r1, bid 1, cid 3 and
                        // vid 16 give r1&1&3&16, which listeners can compare with selection
                        // entries of that form.
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        // Cleared after every tap, so one long press affects only the tap it
                        // triggered.
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        // Word taps are dropped when the underline-click preference is off or no
                        // listener is set.
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    // Link taps follow the same rule: no listener or the preference off means
                    // nothing happens.
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            // f 2 parts are built with the text color at textSize + 2, then given a bold span over
            // their whole length before being appended.
            if (f == 2 && PersonPre.getShowVerseTitle()) {
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle())
                    spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3 && PersonPre.getShowVerseTitle()) {
                // getLink extracts link entries from d. With none, the part becomes a plain title
                // of d plus its breaks; otherwise the linked title receives tab and br separately
                // along with the links.
                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize, true);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4 && PersonPre.getShowVerseTitle()) {
                // f 4 parts are drawn 5 smaller than the body, and a foreground span in the text
                // color is laid over the whole part after it is built.
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f != 2 && f != 3 && f != 4) {
                //vid
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                    // A number is drawn only when vid changed since the last one drawn, numbers
                    // are switched on, and cid is not "0". For f 1 parts with isShowBR set, the
                    // indent in front of the number shrinks to a single tab.
                    if (f == 1 && isShowBR) {
                        tab = repeat("\t", 1);
                    }
                    // The number is drawn at verseSize with the indent in front, and lastVid is
                    // updated so later parts of this verse skip it.
                    SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, verseSize, getTextColor());
                    spannableStringBuilder.append(vidBuilder);
                    lastVid = vid;
                }

                // tab is used again here, so the indent also comes before the body text after the
                // number.
                String text = tab + d + br;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());

                // start is taken after the verse number is appended, so the highlight, select and
                // bold spans cover only this part's body text, never its number.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);
                // Two key forms are checked. Example: r1, 1, 3, 16 gives r1&1&3&16 for the DAO and
                // the list, and 1%3%16 for the list only.
                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    // The highlight color lies behind the text while the select color below
                    // changes the text itself, so a verse can show both.
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd) || isHigh) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Bold covers the body range only; numbers and headings keep whatever style they
                // were built with.
                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableStringBuilder;
    }


    /**
     * Builds one verse for the home reading page. Indents are ideographic spaces, and single-digit
     * verse numbers are widened to full-width. f 1 parts outside chapter "0" go through
     * getBodySSBSG with no indent, number or break. Other body parts use the NoI builder and feed
     * inalicList. isXml changes how f 0 parts are indented.
     */
    public SpannableStringBuilder getTextBuiledrHome(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh, boolean isXml) {
        // A new list per call, so getInalicList afterwards returns only this verse's entries.
        inalicList = new ArrayList<>();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        // Only one-character vids pass through ToSBC: "7" becomes its full-width form, while "12"
        // is left alone. lastVid then holds the widened form.
        if (vid.length() == 1) {
            vid = ToSBC(vid);
        }
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();
            // The default indent is one ideographic space (U+3000).
            String tab = "　";
            String br = "";
            // Java groups this as (isXml && f == 0) || f == 1. f 1 keeps the single space unless
            // cid is "0", and f 0 keeps it only when isXml is set. Every other case is indented by
            // t: 0 gives none, otherwise repeatSpace's doubled run.
            if (isXml && f == 0 || f == 1) {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                }
            } else {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                } else {
                    if (t > 0) {
                        // repeatSpace doubles on each step: t 1 gives two spaces, t 2 gives four,
                        // t 3 gives eight.
                        tab = repeatSpace("　", t);
                    } else {
                        tab = "";
                    }
                }
            }
            // In chapter "0" at most one line break follows a part. Elsewhere b is kept, so b 2
            // with isShowBR set gives two newlines.
            if (en.getCid().equals("0")  && b > 1 ) b = 1;
            if (isShowBR) br = repeat("\n", b);
            String d = newBibleTextEntity.getD();

            // changeGodText2 rewrites d before any parsing, so underline and link positions are
            // found in the rewritten text.
            d = LibPre.changeGodText2(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            // The preference test sits inside the type test, so a hidden f 2 part adds nothing and
            // never reaches the body branch. The same holds for f 3 and f 4 below.
            if (f == 2) {
                if (PersonPre.getShowVerseTitle()) {
                    String text = tab + d + br;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                    bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);
                }
            } else if (f == 3) {
                if (PersonPre.getShowVerseTitle()) {
                    List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                    if (links.isEmpty()) {
                        SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize);
                        spannableStringBuilder.append(titleBuilder);
                    } else {
                        // The linked title receives isShowBR here, where getTextBuiledr passes
                        // true.
                        SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize, isShowBR);
                        spannableStringBuilder.append(titleBuilder);
                    }
                }
            } else if (f == 4) {
                if (PersonPre.getShowVerseTitle()) {
                    String text = tab + d + br;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    int color = getTextColor();
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                    bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(bodyBuilder);
                }
            } else {
                // f 1 parts outside chapter "0" take the SG path with raw d and no indent, break
                // or verse number. In chapter "0" they fall to the next branch, where the cid test
                // blocks the number.
                if (f == 1 && (!en.getCid().equals("0"))) {
                    String text =  d;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBSG(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());
                    // start is taken after any earlier parts, so the spans below cover just this
                    // part.
                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(bodyBuilder);

                    String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                    String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                    // 设置高亮
                    if (highLightDao.hasData(textId)) {
                        spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // isHigh forces the select color over this part even when it is not in the
                    // selection list.
                    if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd) || isHigh) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (PersonPre.isTextBold())
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    //vid
                    if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                        // The number is drawn at textSize rather than verseSize, with the computed
                        // indent in front of it.
                        SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, textSize, getTextColor());
                        spannableStringBuilder.append(vidBuilder);
                        lastVid = vid;
                        // the indent already went in front of the verse number
                        tab = "";
                    }

                    String text = tab + d + br;

                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                    // The NoI builder's entries are copied into inalicList right after it runs,
                    // before the next part makes a new SSB tools object.
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBNoI(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());

                    inalicList.addAll(bibleTextSSBTools.getInalicList());

                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(bodyBuilder);

                    String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                    String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                    // 设置高亮
                    if (highLightDao.hasData(textId)) {
                        spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd) || isHigh) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (PersonPre.isTextBold())
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return spannableStringBuilder;
    }

    /**
     * Same layout as getTextBuiledrHome, for long-press mode. Every body tap reports
     * onBodyLongClick, and image taps need CustomMethod's long-click state and the one-second tap
     * guard. No highlight, selection or inalicList work is done. Headings and body both use
     * getBodySSBImgClick.
     */
    public SpannableStringBuilder getTextBuiledrHomeLongClick(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh, boolean isXml) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        if (vid.length() == 1) {
            vid = ToSBC(vid);
        }
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b =newBibleTextEntity.getB();
            String tab = "　";
            String br = "";
            // Indent rules are the same as in getTextBuiledrHome: (isXml && f == 0) || f == 1
            // keeps one ideographic space, and the rest use t through repeatSpace.
            if (isXml && f == 0 || f == 1) {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                }
            } else {
                if (t > 0) {
                    tab = repeatSpace("　", t);
                } else {
                    tab = "";
                }
            }
            if (en.getCid().equals("0")  && b > 1 ) b = 1;
            if (isShowBR) br = repeat("\n", b);
            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText2(d);
            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        // The dialog opens only when Tools.isButtonDubleClick1000 returns false
                        // and CustomMethod reports long-click mode; any other tap on an image span
                        // does nothing.
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        // There is no isLongClick check: every body tap in this builder is
                        // reported as a long click, and the flag is still cleared.
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2 && PersonPre.getShowVerseTitle()) {

                if (PersonPre.getShowVerseTitle()) {
                    String text = tab + d + br;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    // getBodySSBImgClick replaces getBodySSB for every part this builder draws.
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBImgClick(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                    bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);
                }
            } else if (f == 3 && PersonPre.getShowVerseTitle()) {
                if (PersonPre.getShowVerseTitle()) {
                    List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                    if (links.isEmpty()) {
                        SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize);
                        spannableStringBuilder.append(titleBuilder);
                    } else {
                        SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize, isShowBR);
                        spannableStringBuilder.append(titleBuilder);
                    }
                }
            } else if (f == 4 && PersonPre.getShowVerseTitle()) {
                if (PersonPre.getShowVerseTitle()) {
                    String text = tab + d + br;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    int color = getTextColor();
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBImgClick(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                    bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (PersonPre.getShowVerseTitle()) {
                        spannableStringBuilder.append(bodyBuilder);
                    }
                }
            } else if (f != 2 && f != 3 && f != 4) {
                // The SG path here adds only a bold span; no highlight or select color is applied.
                if (f == 1 && (!en.getCid().equals("0"))) {
                    String text = d;
                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBSG(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());
                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(bodyBuilder);

                    getBodyTextId(en.getBid(), en.getCid(), en.getVid());

                    if (PersonPre.isTextBold())
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    //vid
                    if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                        // As in the Home builder, the number is drawn at textSize with the indent
                        // in front, and the indent is then cleared.
                        SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, textSize, getTextColor());
                        spannableStringBuilder.append(vidBuilder);
                        lastVid = vid;
                        // the indent already went in front of the verse number
                        tab = "";
                    }

                    String text = tab + d + br;

                    List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                    SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBImgClick(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());

                    int start = spannableStringBuilder.length();
                    spannableStringBuilder.append(bodyBuilder);

                    getBodyTextId(en.getBid(), en.getCid(), en.getVid());

                    if (PersonPre.isTextBold())
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return spannableStringBuilder;
    }

    /**
     * Concatenates str with itself tNum times, so the length doubles on each pass: a one-character
     * str with tNum 3 ends up 8 characters long. A tNum of 0 or less returns str unchanged.
     */
    private String repeatSpace(String str, int tNum) {
        for (int j = 0; j < tNum; j++) {
            str = str + str;
        }
        return str;
    }

    /**
     * Maps printable ASCII to its full-width form by adding 65248, so '5' (53) becomes 65301, the
     * full-width five. Space (32) becomes the ideographic space 12288. Characters at 127 or above
     * are left unchanged.
     */
    public  String ToSBC(String input) {
        //半角转全角：
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }


    /**
     * Variant with two extra switches. inHome fixes the break count of every part except f 2 and f
     * 3, and isVnum can suppress the verse number. Body text carries no indent; t indents only the
     * verse number.
     */
    public SpannableStringBuilder getTextBuiledr(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh, boolean inHome, boolean isVnum) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();
            String tab = repeat("\t", t);
            // inHome overrides the stored b for every part except f 2 and f 3: f 0 gets none, and
            // the others get one. Example: an f 1 part with b 3 ends with a single newline when
            // isShowBR is true.
            if (inHome && f != 3 && f != 2) {
                b = 1;
            }
            if (inHome && f == 0) {
                b = 0;
            }
            String br = "";
            if (b > 0 && isShowBR) {
                br = repeat("\n", b);
            }

            if (f == 3 || f == 2) {
                br = repeat("\n", b);
            }
            String d = newBibleTextEntity.getD();
            // This variant applies changeGodText, not changeGodText2.
            d = LibPre.changeGodText(d);
            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            // f 2 and f 4 parts are always built but appended only when titles are shown. f 3
            // parts are appended whatever the preference says.
            if (f == 2) {
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize, true);
                    spannableStringBuilder.append(titleBuilder);
                }


            } else if (f == 4) {
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {
                // No indent in the body text; tab goes only in front of the verse number.
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                //vid
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0") && isVnum) {
                    SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, verseSize, getTextColor());
                    spannableStringBuilder.append(vidBuilder);
                    lastVid = vid;
                }


                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());

                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd) || isHigh) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }
        return spannableStringBuilder;
    }


    /**
     * Variant for callers that pass their own listener. The listener is also stored as
     * clickListener, but the body, word and link spans built here call the listener passed in, so
     * a later setBibleClick does not redirect them.
     */
    public SpannableStringBuilder getTextBuiledr(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh, BibleClickListener listener) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        setBibleClick(listener);
        String vid = en.getVid();

        for (NewBibleTextEntity newBibleTextEntity : list) {
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();
            String tab = repeat("\t", t);
            String br = "";
            // f 2 and f 4 parts always get their b breaks. Every other part, f 3 included, gets
            // them only when isShowBR is set.
            if (f == 2 || f == 4 || isShowBR) {
                br = repeat("\n", b);
            }

            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    // Image taps still go through showBibleDialog, which reports to the
                    // clickListener field; that is the same listener until setBibleClick replaces
                    // it.
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            // Uses the captured listener, not the field.
                            if (listener != null) listener.onBodyLongClick(en, bodyId);
                        } else {
                            if (listener != null) listener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;

                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (listener != null && PersonPre.getVerseUnderlinkClick())
                            listener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (listener != null && PersonPre.getVerseUnderlinkClick())
                            listener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);

            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize, true);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                String text = tab + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {
                // Body text has no indent; the indent goes in front of the verse number.
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                //vid
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                    SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, verseSize, getTextColor());
                    spannableStringBuilder.append(vidBuilder);
                    lastVid = vid;
                }

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());


                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);
                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd) || isHigh) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }
        return spannableStringBuilder;
    }


    /**
     * Body-only text for the home long-press mode. f 2, 3 and 4 parts are skipped, and no verse
     * number or line breaks are added. Every body tap reports onBodyLongClick, and NoI entries are
     * appended to inalicList without clearing it first.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTextHomeLongClick(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String br = "";
            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            // The empty branch is how heading parts are skipped.
            if (f == 2 || f == 3 || f == 4) {

            } else {
                // br is always empty here, so parts run on with no break between them.
                String text = d + br;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSBNoI(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());

                // Entries keep building up across calls until getTextBuiledrHome replaces the
                // list.
                inalicList.addAll(bibleTextSSBTools.getInalicList());
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // No isHigh here: only the selection list can color this text.
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        }
        return spannableStringBuilder;
    }

    /**
     * Long-press body text with verse numbers. The indent follows the Home rules but keyed on
     * isShowBR, and here isHigh decides whether the stored line breaks follow each part. Headings
     * are skipped.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTextHomeLongClickR(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "　";
            // Grouped as (isShowBR && f == 0) || f == 1, the same shape as the Home rule with
            // isShowBR in place of isXml.
            if (isShowBR && f == 0 || f == 1) {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                }
            } else {
                if (t > 0) {
                    tab = repeatSpace("　", t);
                } else {
                    tab = "";
                }
            }

            String br = "";
            if (en.getCid().equals("0")  && b > 1 ) b = 1;
            // isHigh, not isShowBR, adds the breaks, with at most one in chapter "0".
            if (isHigh) br = repeat("\n", b);

            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2 || f == 3 || f == 4) {

            } else {
                //vid
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                    // The number is drawn at verseSize with the indent in front; the body text
                    // below has no indent.
                    SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, verseSize, getTextColor());
                    spannableStringBuilder.append(vidBuilder);
                    lastVid = vid;
                }


                String text = d + br;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());


                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only the selection list sets the select color; isHigh was used for breaks
                // instead.
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        }
        return spannableStringBuilder;
    }


    /**
     * Same as the R variant, except that no line breaks are appended to the body text.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTextHomeLongClickL(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "　";
            if (isShowBR && f == 0 || f == 1) {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                }
            } else {
                if (t > 0) {
                    tab = repeatSpace("　", t);
                } else {
                    tab = "";
                }
            }

            if (en.getCid().equals("0")  && b > 1 ) b = 1;
            if (isHigh) repeat("\n", b);

            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2 || f == 3 || f == 4) {

            } else {
                //vid
                if (!vid.equals(lastVid) && PersonPre.getIsVerseNumShow() && !en.getCid().equals("0")) {
                    SpannableStringBuilder vidBuilder = bibleTextSSBTools.getVidBuilder(tab, vid, verseSize, getTextColor());
                    spannableStringBuilder.append(vidBuilder);
                    lastVid = vid;
                }


                // The text is d alone, so consecutive parts run together.
                String text = d;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());


                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        }
        return spannableStringBuilder;
    }


    /**
     * Body text for the SG long-press mode. No verse number is drawn and no indent goes into the
     * text; breaks separate parts but never follow the last one.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTextHomeLongClickSG(BibleReadEntity en, List<NewBibleTextEntity> list, boolean isShowBR, boolean isHigh) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            if (isShowBR && f == 0 || f == 1) {
                if (en.getCid().equals("0") && f == 1) {
                    tab = "";
                }
            } else {
                if (t > 0) {
                    tab = repeatSpace("　", t);
                } else {
                    tab = "";
                }
            }

            String br = "";
            if (en.getCid().equals("0")  && b > 1 ) b = 1;
            // With isHigh set, each part gets b newlines, at most one in chapter "0".
            if (isHigh) br = repeat("\n", b);

            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2 || f == 3 || f == 4) {
            } else {
                // no line break after the last part
                String text = d + (isHigh && (i < list.size() - 1) ? br : "");

                // Example: with isHigh set, b 1 and three body parts, the texts are "a\n", "b\n"
                // and "c". The test uses the index in the whole list, so if the final entry is a
                // heading, the last body part still keeps its break.
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());


                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        }
        return spannableStringBuilder;
    }

    /**
     * Body-only text for doVidLine. Headings are skipped, no verse number is added (doVidLine puts
     * it in tv_vid), and no line breaks are added; highlight, selection and bold spans still
     * apply.
     */
    public SpannableStringBuilder getTextBuiledrOnlyText(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String br = "";
            String d = newBibleTextEntity.getD();
            d = LibPre.changeGodText(d);

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        // Normal tap rule: the flag chooses between the long and short callbacks,
                        // and it is cleared after every tap.
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2 || f == 3 || f == 4) {

            } else {
                String text = d + br;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize, getTextColor());


                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }

        }
        return spannableStringBuilder;
    }


    /**
     * Collects only the heading parts of a verse, for tv_title in doVidLine. f 2 is bold at
     * textSize + 2, f 3 is a plain or linked title at textSize + 2, and f 4 is at textSize - 5.
     * Body parts add nothing, so a verse without headings gives an empty builder.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTitle(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                // An f 2 part starts a new line only when something is already in the builder.
                // Example: an f 3 title followed by an f 2 part gives title, newline, f 2 text; an
                // f 2 part that comes first has no leading newline.
                String text = TextUtils.isEmpty(spannableStringBuilder) ? d + br : "\n" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                // f 3 is appended whatever getShowVerseTitle says.
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize + 2, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                // An f 4 part always starts with a newline, even when it is the first thing in the
                // builder.
                String text = "\n" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

            }

        }
        return spannableStringBuilder;
    }

    /**
     * Uses verseSize and the current text color.
     */
    public SpannableStringBuilder getTextBuiledrVid(String vid) {
        return getVidBuilder(vid, verseSize, getTextColor());
    }

    /**
     * Worked example with size 16: the base is 32, a vid of "7" gets 32 / 1.6 = 20, "12" gets 16,
     * and "150" gets about 10.
     */
    private SpannableStringBuilder getVidBuilder(String vid, int size, int color) {
        // the longer the verse number, the smaller it is drawn
        int vidSize = size * 2;
        if (vid.length() == 1) {
            vidSize = (int) (vidSize / 1.6);
        }
        if (vid.length() == 2) {
            vidSize /= 2;
        }
        if (vid.length() == 3) {
            vidSize /= 3;
        }
        SpannableStringBuilder vidBuilder = new SpannableStringBuilder(vid);
        // The true argument makes the size dip. INCLUSIVE_EXCLUSIVE lets text inserted at the
        // start take the same size.
        vidBuilder.setSpan(new AbsoluteSizeSpan(vidSize, true), 0, vid.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        vidBuilder.setSpan(new ForegroundColorSpan(color), 0, vid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return vidBuilder;
    }

    /**
     * Heading-only text for the home long-press mode. f 2 has no leading newline while f 4 still
     * starts with one. Image taps need long-click mode and the tap guard, and body taps always
     * report onBodyLongClick.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTitleNoLineomeLongClick(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                // No leading newline for f 2, whatever is already in the builder.
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize + 2, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                // f 4 still starts a new line.
                String text = "\n" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

            }

        }
        return spannableStringBuilder;
    }

    /**
     * Same output and click rules as getTextBuiledrOnlyTitleNoLineomeLongClick.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTitleNoLineHomeLongClick(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> {
                        if (!Tools.isButtonDubleClick1000() && CustomMethod.getInstance().isLongClick())
                            showBibleDialog(underlineEntity);
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize + 2, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                String text = "\n" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

            }

        }
        return spannableStringBuilder;
    }


    /**
     * Heading-only text like getTextBuiledrOnlyTitle, except that f 2 parts never get a leading
     * newline; f 4 parts still do. Taps follow the normal isLongClick rule.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTitleNoLine(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize + 2, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                String text = "\n" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

            }

        }
        return spannableStringBuilder;
    }

    /**
     * Heading-only text with no leading newlines at all: f 2 and f 4 parts are appended directly.
     * Since br stays empty, headings are separated only by breaks already inside d.
     */
    public SpannableStringBuilder getTextBuiledrOnlyTitleNoLine2(BibleReadEntity en, List<NewBibleTextEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), 2 + textSize, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                String text = 0 == spannableStringBuilder.length() ? d + br : "" + d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

            }

        }
        return spannableStringBuilder;
    }


    /**
     * Builds a verse with no verse number and no indent: body at textSize + 4 with highlight,
     * selection and bold spans, and headings at their usual offsets. index controls whether an f 2
     * part opens a new line.
     */
    public SpannableStringBuilder getTextBuiledrJJ(BibleReadEntity en, List<NewBibleTextEntity> list, int index) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String vid = en.getVid();
        for (int i = 0; i < list.size(); i++) {
            NewBibleTextEntity newBibleTextEntity = list.get(i);
            int f = newBibleTextEntity.getF();
            int t = newBibleTextEntity.getT();
            int b = newBibleTextEntity.getB();

            String tab = "";
            String br = "";
            // A single newline, not b, ends f 2 and f 4 parts and the last part. Example: three
            // body parts give "a", "b" and "c\n".
            if (f == 2 || f == 4 || i == list.size() - 1) {
                br = "\n";
            }
            String d = newBibleTextEntity.getD();

            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                    return ssbClick.getTextImage(getTextColor(), () -> showBibleDialog(underlineEntity));
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(getTextColor(), () -> {
                        String bodyId = readId + "&" + en.getBid() + "&" + en.getCid() + "&" + en.getVid();
                        if (isLongClick) {
                            if (clickListener != null) clickListener.onBodyLongClick(en, bodyId);
                        } else {
                            if (clickListener != null) clickListener.onBodyClick(en, bodyId);
                        }
                        isLongClick = false;
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity en) {
                    return ssbClick.getWordText(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkWordsClick(en);
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    return ssbClick.getLickClick(getTextColor(), () -> {
                        if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                            clickListener.onLinkClick(entity);
                    });
                }
            });

            if (f == 2) {
                String text = "";
                // An index above 1 starts an f 2 part on a new line; an index of 0 or 1 does not.
                if (index > 1) {
                    text = "\n" + d + br;
                } else {
                    text = d + br;
                }
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 2, getTextColor());
                bodyBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else if (f == 3) {

                List<BibleLinkEntity> links = bibleTextTools.getLink(d);
                if (links.isEmpty()) {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getTitleBuilder(d + br, getTextColor(), textSize + 2);
                    spannableStringBuilder.append(titleBuilder);
                } else {
                    SpannableStringBuilder titleBuilder = bibleTextSSBTools.getBibleTitleLink(tab, br, links, getTextColor(), textSize + 2, false);
                    spannableStringBuilder.append(titleBuilder);
                }

            } else if (f == 4) {
                String text = d + br;
                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);
                int color = getTextColor();
                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize - 5, color);
                bodyBuilder.setSpan(new ForegroundColorSpan(color), 0, bodyBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (PersonPre.getShowVerseTitle()) spannableStringBuilder.append(bodyBuilder);


            } else {

                String text = d + br;

                List<UnderlineEntity> utilList = bibleTextTools.getUnderline(text);

                SpannableStringBuilder bodyBuilder = bibleTextSSBTools.getBodySSB(utilList, en.getBn() + " " + en.getCid() + ":" + en.getVid(), textSize + 4, getTextColor());

                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(bodyBuilder);

                String textId = getBodyTextId(en.getBid(), en.getCid(), en.getVid());
                String textIdAnd = getBodyTextIdAND(en.getBid(), en.getCid(), en.getVid());
                // 设置高亮
                if (highLightDao.hasData(textId)) {
                    spannableStringBuilder.setSpan(new BackgroundColorSpan(getDrawColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (selectIdList.contains(textId) || selectIdList.contains(textIdAnd)) {
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (PersonPre.isTextBold())
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }



        }
        return spannableStringBuilder;
    }


    /**
     * Renders several verses into one TextView. Each entity's JSON is parsed, built with isShowBR
     * on and isHigh off, and appended in order. lastVid carries over between entities, so each new
     * vid gets its number once. Alignment comes from the first entity only.
     */
    public void doBodyBibleText(TextView tv_body, List<BibleReadEntity> list) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            BibleReadEntity en = list.get(i);
            List<NewBibleTextEntity> listH = Tools.getJson2ArrayList(en.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            spannableStringBuilder.append(getTextBuiledr(en, listH, true, false));
        }
        tv_body.setText(spannableStringBuilder);
        tv_body.setMovementMethod(LinkMovementMethod.getInstance());

        int dir = 0;
        // list.get(0) throws on an empty list, so callers must pass at least one verse. The first
        // verse's direction applies to the whole text.
        if (list.get(0).getTag() == 0) {
            dir = dbTools.getOdir();
        }
        if (list.get(0).getTag() == 1) {
            dir = dbTools.getNdir();
        }
        if (dir == 0) {
            tv_body.setGravity(Gravity.LEFT);
        } else {
            tv_body.setGravity(Gravity.RIGHT);
        }

        // A long press sets isLongClick and fires the first ClickableSpan between the selection
        // start and end, so that span's body callback reports onBodyLongClick. Returning true
        // consumes the press.
        tv_body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLongClick = true;
                // The spans are read from the builder that was given to setText.
                ClickableSpan[] clickable = spannableStringBuilder.getSpans(tv_body.getSelectionStart(), tv_body.getSelectionEnd(), ClickableSpan.class);
                if (clickable != null && clickable.length > 0) {
                    clickable[0].onClick(tv_body);
                }

                return true;
            }
        });

    }


    /**
     * Returns s repeated c times; a c of 0 or less yields an empty string. Example: repeat("\n",
     * 2) gives two newlines.
     */
    private String repeat(String s, int c) {
        if (c == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < c; j++) {
            sb.append(s);
        }
        return sb.toString();
    }


    /**
     * Opens a one-button dialog for an image span's entry, titled with getFrom and showing getmStr
     * rendered by getImageDialogSSB. If getmStr parses to exactly one entry of type 1, or one of
     * type 4 holding exactly one link, the dialog is skipped and the listener is called directly.
     * Those paths use clickListener with no null check, so it must be set.
     */
    private void showBibleDialog(UnderlineEntity underlineEntity) {
        Alert_Dialog_SingleBtn finalDialogDoubleUse = new Alert_Dialog_SingleBtn(activity);
        finalDialogDoubleUse.setBtnStr(activity.getString(R.string.close));
        finalDialogDoubleUse.setCanceledOnTouchOutside(true);
        finalDialogDoubleUse.setTitleStr(underlineEntity.getFrom());
        String str = underlineEntity.getmStr();
        List<UnderlineEntity> revList = bibleTextTools.getUnderline(str);
        if (revList.size() == 1) {
            UnderlineEntity entity = revList.get(0);
            if (entity.getType() == 1) {
                clickListener.onLinkWordsClick(entity);
                return;
            }
            if (entity.getType() == 4) {
                // A fresh BibleTextTools does this parse, not the shared field.
                List<BibleLinkEntity> bibleLinkEntities = new BibleTextTools().getLink(entity.getmStr());
                if (bibleLinkEntities.size() == 1) {
                    clickListener.onLinkClick(bibleLinkEntities.get(0));
                    return;
                }
            }
        }
        finalDialogDoubleUse.setMessageStr(new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity t) {
                // Word spans inside the dialog get the dialog along with a callback that reports
                // the outer underlineEntity.
                return ssbClick.getWordText(getTextColor(), finalDialogDoubleUse, () -> {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                        clickListener.onLinkWordsClick(underlineEntity);
                });
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity entity) {
                return ssbClick.getLickClick(getTextColor(), finalDialogDoubleUse, () -> {
                    if (clickListener != null && PersonPre.getVerseUnderlinkClick())
                        clickListener.onLinkClick(entity);
                });
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                // No body or image handlers are supplied for the dialog text.
                return null;
            }

            @Override
            public ClickableSpan getImageClick(UnderlineEntity underlineEntity) {
                return null;
            }
        }).getImageDialogSSB(revList, textSize, getDialogTextColor()));
        // Reached only when neither shortcut above returned, so the dialog is shown only for
        // content with more than one entry or of another type.
        finalDialogDoubleUse.show();
    }

    /**
     * Key of the form readId&bid&cid&vid, for example r1&1&3&16. It is used for the highlight DAO
     * and the selection list, and matches the id that body taps report.
     */
    private String getBodyTextId(String bid, String cid, String vid) {
        return readId + "&" + bid + "&" + cid + "&" + vid;
    }

    /**
     * Second key form, bid%cid%vid (for example 1%3%16), without the reading id; it is checked
     * only against selectIdList.
     */
    private String getBodyTextIdAND(String bid, String cid, String vid) {
        return bid + "%" + cid + "%" + vid;
    }

    /**
     * Callbacks the spans report to. The body callbacks get the tapped verse and its
     * readId&bid&cid&vid id. The word and link callbacks fire only when the underline-click
     * preference is on, except when showBibleDialog takes a shortcut for a single entry.
     */
    public interface BibleClickListener {
        void onBodyClick(BibleReadEntity entity, String id);

        void onBodyLongClick(BibleReadEntity entity, String id);

        void onLinkWordsClick(UnderlineEntity underlineEntity);

        void onLinkClick(BibleLinkEntity bibleLinkEntity);
    }

    public BibleClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Returns the list itself, not a copy; the next getTextBuiledrHome call replaces it with a new
     * list.
     */
    public List<String> getInalicList() {
        return inalicList;
    }

    /**
     * Spans built earlier read this field at tap time, so the new listener serves them too, except
     * those from the listener-taking getTextBuiledr.
     */
    public void setBibleClick(BibleClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Lets a caller mark the next body tap as a long click; the tap then clears the flag.
     */
    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
    }

    /**
     * dbTools keeps the id given to the constructor, so text direction is not affected.
     */
    public void setReadId(String readId) {
        this.readId = readId;
    }

    public void setSelectIdList(List<String> selectIdList) {
        this.selectIdList = selectIdList;
    }

    /**
     * Affects only builds run after the call; text already built keeps its sizes.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setVerseSize(int verseSize) {
        this.verseSize = verseSize;
    }

    /**
     * Highlight background: a fixed resource color in dark mode, the user's chosen color
     * otherwise.
     */
    private int getDrawColor() {
        return (PersonPre.getDark() ? activity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor());
    }

    /**
     * Select color: a fixed resource color in dark mode, the user's chosen color otherwise.
     */
    private int getSelectColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Text color for all spans: a fixed resource color in dark mode, the user's chosen color
     * otherwise.
     */
    private int getTextColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    /**
     * The dialog uses resource colors in both modes and ignores the user's text color.
     */
    private int getDialogTextColor() {
        return PersonPre.getDark() ? activity.getResources().getColor(R.color.text_666_color_dark) : activity.getResources().getColor(R.color.text_666_color_light);
    }
}
