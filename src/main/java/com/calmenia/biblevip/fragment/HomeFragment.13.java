/*
 * Turns a chapter's stored verse records into text views stacked in a LinearLayout for the home
 * screen. Each record's content is parsed from JSON into text fragments, with italic tags swapped
 * for marker characters first. Body fragments collect in one shared SpannableStringBuilder, and
 * each title fragment first flushes that builder into a TextView and then adds its own SgTextView.
 * The marker pass then turns marked ranges into italic spans and strips the markers before text
 * reaches a view. Layout values such as font size, line spacing and visibility flags are read from
 * PersonPre on each call.
 */
package com.calmenia.biblevip.fragment;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.httplib.dto.bible.BibleChapterDto;
import java.util.ArrayList;
import java.util.List;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

/**
 * Fragment bound to fragment_home through the xUtils ContentView annotation; it also receives
 * SuperPlayerView callbacks.
 */
@ContentView(value = R.layout.fragment_home)
public  class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback{

    /**
     * When set, this typeface is used for every generated view in place of the bold or regular
     * default chosen from PersonPre.isTextBold().
     */
    Typeface typeface;

    /**
     * Used only as the Context for color lookup when a title view's verse number is made
     * transparent.
     */
    private MainActivity activity;

    /**
     * Adapter over BibleChapterDto items whose shown methods build the text views for one chapter
     * into a given layout.
     */
    private class VerticalPageAdapter extends BaseAdapter<BibleChapterDto> {

        private int size = 0;

        /**
         * Precondition: list must be non-empty, since the first entry's cid is read at once and an
         * empty list throws IndexOutOfBoundsException.
         */
        private void textBookSet(LinearLayout layout1,List<BibleReadEntity> list, BibleUiTools bibleUiTools) {
            boolean are_the_introductions_displayed = PersonPre.getIntroVisible();//是否显示简介
            boolean isVerseNumShow = PersonPre.getIsVerseNumShow();//是否显示节号

            int lineSpaceSave = PersonPre.getLineSpaceSave();
            // Easy-read mode has its own font size, and that size drives text size, verse size and
            // the title and intro margins below.
            int bibleSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            int dip2px = DensityUtil.dip2px(lineSpaceSave);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; one params object is shared by every
            // body and title view, with top margin from the extra verse spacing and bottom margin
            // from the saved line spacing.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);

            List<NewBibleTextEntity> bibleTextList = new ArrayList<>();
            // Only the first record decides whether the whole list is handled as an introduction;
            // if intro display is off, nothing is added to the layout.
            if (list.get(0).getCid().equals("0")) {//简介
                LinearLayout.LayoutParams layoutParamsJJ = new LinearLayout.LayoutParams(-1, -2);
                // The intro gets a left indent equal to the font size in dp, e.g. size 18 gives an
                // 18dp indent.
                layoutParamsJJ.setMargins(DensityUtil.dip2px(bibleSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, dip2px);
                if (!are_the_introductions_displayed) {
                    return;
                } else {//设置简介
                    textLineJJ(layout1, list, bibleUiTools, layoutParamsJJ);
                }
            } else {
                // Body text builds up here across fragments and records, and is flushed into one
                // TextView at each title and once at the end.
                SpannableStringBuilder spannableStringBuilderSum = new SpannableStringBuilder();
                // Carries italic state from one fragment to the next and is reset by the title
                // lookahead below.
                boolean italic = false; // 是否是斜体
                for (int y = 0; y < list.size(); y++) {
                    BibleReadEntity bean = list.get(y);
                    String content = bean.getContent();
                    // Tags become single marker characters before JSON parsing, so italic ranges
                    // survive as plain text and are later turned into spans by
                    // italicizeItalicAndRemoveMarkers.
                    content = content.replace("<i>", "▶").replace("</i>", "◀");
                    bibleTextList = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());

                    bibleUiTools.setTextSize( bibleSize);
                    bibleUiTools.setVerseSize( bibleSize);
                    List<NewBibleTextEntity> bibleTextListNext = null;
                    String vid = bean.getVid();
                    if (!bean.getCid().equals("0")) {//正文
                        // Lookahead into the next record is parsed only so the last fragment of
                        // this record can see whether the next record starts with a title (f ==
                        // 1); the final record has no lookahead.
                        if (y < list.size() - 1) bibleTextListNext = Tools.getJson2ArrayList(list.get(y + 1).getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                        String verseId = "";
                        for (int j = 0; j < bibleTextList.size(); j++) {
                            NewBibleTextEntity newBibleTextEntity = bibleTextList.get(j);
                            // Fragments with empty d are skipped completely, so they neither add
                            // text nor change italic or verseId.
                            if (!TextUtils.isEmpty(newBibleTextEntity.getD())) {
                                NewBibleTextEntity newBibleTextEntityNext = null;
                                if (j < bibleTextList.size() - 1) newBibleTextEntityNext = bibleTextList.get(j + 1);
                                NewBibleTextEntity newBibleTextEntityUp = null;
                                if (j > 0) newBibleTextEntityUp = bibleTextList.get(j - 1);
                                // A positive b sets the italic state for the next fragment,
                                // applied at the end of this iteration.
                                boolean italicNext = newBibleTextEntity.getB() > 0 ? true : false;
                                boolean isParsing = false;
                                if (newBibleTextEntityNext != null) {
                                    // isParsing is true unless the following fragment is a title.
                                    // When a title follows, italic is kept on only if the previous
                                    // fragment had f == 2.
                                    isParsing = newBibleTextEntityNext.getF() != 1;
                                    if (!isParsing) {
                                        if (newBibleTextEntityUp != null && newBibleTextEntityUp.getF() == 2)
                                            italic = true;
                                        else italic = false;
                                    }
                                } else {
                                    if (bibleTextListNext != null && bibleTextListNext.size() > 0) {
                                        isParsing = bibleTextListNext.get(0).getF() != 1;
                                        if (!isParsing) italic = false;
                                    } else {
                                        // With no following fragment in this record or the next,
                                        // isParsing defaults to true.
                                        isParsing = true;
                                    }
                                }

                                List<NewBibleTextEntity> arrayList = new ArrayList<>();
                                arrayList.add(newBibleTextEntity);
                                SpannableStringBuilder spannableStringBuilderPage;
                                // The two calls differ only in the third argument, which is
                                // isParsing.
                                if (isParsing) {
                                    spannableStringBuilderPage = bibleUiTools.getTextBuiledrHome(bean, arrayList, true, false, italic);
                                } else {
                                    spannableStringBuilderPage = bibleUiTools.getTextBuiledrHome(bean, arrayList, false, false, italic);
                                }

                                // f == 1 marks a title. Pending body text must be flushed first,
                                // or it would appear below the title instead of above it.
                                if (newBibleTextEntity.getF() == 1) {//标题
                                    if (!TextUtils.isEmpty(spannableStringBuilderSum)) {//添加之前的文章
                                        setBuilderItalic(  spannableStringBuilderSum,lineSpaceSave, layoutParams, layout1, bibleUiTools);
                                        spannableStringBuilderSum.clear();
                                    }
                                    SgTextView tv = new SgTextView(HomeFragment.this.getContext());
                                    tv.setGravity(Gravity.TOP);
                                    tv.setLayoutParams(layoutParams);
                                    // Title margin is twice the font size in dp, e.g. 18 gives
                                    // 36dp.
                                    tv.setLayoutMargin(DensityUtil.dip2px(bibleSize)*2);
                                    tv.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                                    tv.setTextColor(getTextColor());
                                    tv.setTextSize( bibleSize);
                                    // Long-press lookup runs only when press-to-search is on: it
                                    // marks the long click on bibleUiTools and fires the first
                                    // ClickableSpan found in the selected range.
                                    tv.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            if (PersonPre.getPressToSearch()) {//长按查词
                                                bibleUiTools.setLongClick(true);
                                                ClickableSpan cs[] = ((Spannable) spannableStringBuilderSum).getSpans(tv.getTv_body().getSelectionStart(), tv.getTv_body().getSelectionEnd(), ClickableSpan.class);
                                                if (null != cs && cs.length > 0) {
                                                    cs[0].onClick(tv.getTv_body());
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                    // Markers must be converted before setText, or the raw ▶ and ◀
                                    // characters would be shown.
                                    italicizeItalicAndRemoveMarkers(spannableStringBuilderPage);
                                    tv.setText(spannableStringBuilderPage);
                                    if (typeface != null) tv.setTypeface(typeface);
                                    else {
                                        tv.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                                    }
                                    // The title view gets the current vid and the vid of the last
                                    // verse recorded before it.
                                    tv.setVidText(vid, verseId);
                                    if (bean.getCid().equals("0"))
                                        tv.setVidTextColor(ContextCompat.getColor(activity, R.color.transparent));
                                    layout1.addView(tv);
                                    verseId = vid;
                                } else {//正文
                                    // With intros shown, every body fragment is appended. With
                                    // intros hidden, only records whose cid is not "0" are
                                    // appended.
                                    if (are_the_introductions_displayed) {
                                        String string = spannableStringBuilderPage.toString();
                                        if (isVerseNumShow) {
                                            Tools.getStrInStrinNum("　", string);
                                            vid.length();
                                        }
                                        spannableStringBuilderSum.append(spannableStringBuilderPage);
                                    } else {
                                        if (bean.getCid().equals("0")) {//简介，过滤

                                        } else {
                                            spannableStringBuilderSum.append(spannableStringBuilderPage);
                                        }
                                    }
                                    // Fragments with f of 2, 3 or 4 leave verseId unchanged, so a
                                    // following title still pairs with the last verse that was
                                    // recorded.
                                    if (newBibleTextEntity.getF() != 2 && newBibleTextEntity.getF() != 4 && newBibleTextEntity.getF() != 3)
                                        verseId = vid;
                                }
                                // The b value read at the start of this fragment becomes the
                                // italic state for the next one.
                                italic = italicNext;
                            }
                        }
                    }
                }

                // Final flush for any body text after the last title; it does nothing when the
                // builder is empty.
                setBuilderItalic(  spannableStringBuilderSum,lineSpaceSave, layoutParams, layout1, bibleUiTools);
            }

        }

        /**
         * Turns the accumulated builder into one TextView with the shared layout params and
         * long-press lookup, then clears the builder so the caller can keep reusing the same
         * instance.
         */
        public void setBuilderItalic(SpannableStringBuilder spannableStringBuilderSum,int lineSpaceSave,LinearLayout.LayoutParams layoutParams, LinearLayout layout1, BibleUiTools bibleUiTools) {
            if (!TextUtils.isEmpty(spannableStringBuilderSum)) {
                TextView textView = new TextView(HomeFragment.this.getContext());

                if (typeface != null) textView.setTypeface(typeface);
                else {
                    textView.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
                }
                textView.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1f);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(getTextColor());
                italicizeItalicAndRemoveMarkers(spannableStringBuilderSum);
                textView.setText(spannableStringBuilderSum);
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {//长按查词
                            bibleUiTools.setLongClick(true);
                            ClickableSpan cs[] = ((Spannable) spannableStringBuilderSum).getSpans(textView.getSelectionStart(), textView.getSelectionEnd(), ClickableSpan.class);
                            if (null != cs && cs.length > 0) {
                                cs[0].onClick(textView);
                            }
                        }
                        return true;
                    }
                });
                // LinkMovementMethod lets ClickableSpans in the text respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                layout1.addView(textView);
                // Clearing here is what lets textBookSet start each new block of body text empty.
                spannableStringBuilderSum.clear();
            }
        }



        /**
         * Pairs the i-th ▶ with the i-th ◀, italicizes the text between them and deletes both
         * markers. A ▶ with no matching ◀ is italicized to the end of the text.
         */
        private void italicizeItalicAndRemoveMarkers(SpannableStringBuilder builder) {
            String text = builder.toString();

            // Check if there are any markers
            if (!text.contains("▶") && !text.contains("◀")) {
                return; // No markers to process
            }

            // Find all marker positions
            List<Integer> leftMarkerIndices = getMarkerPositions(text, "▶");
            // Both index lists come from the text before any deletion, so the loop below must
            // shift them by the markers already removed.
            List<Integer> rightMarkerIndices = getMarkerPositions(text, "◀");

            // If more right markers than left, remove extras
            while (rightMarkerIndices.size() > leftMarkerIndices.size()) {
                // Surplus ◀ markers are dropped from the end of the list, so they are not paired
                // here and are only deleted by the cleanup passes.
                rightMarkerIndices.remove(rightMarkerIndices.size() - 1);
            }

            // Apply italics and remove markers
            for (int i = 0; i < leftMarkerIndices.size(); i++) {
                int startIndex = leftMarkerIndices.get(i);
                // Example "a▶bc◀d▶e◀": pairs are (1,4) and (6,8). Pair 0 italicizes "bc", then
                // deletes index 4 and index 1, giving "abcd▶e◀".
                int endIndex = (rightMarkerIndices.size() > i)
                        ? rightMarkerIndices.get(i)
                        : text.length();

                // Adjust positions for removed markers
                int adjustedStart = startIndex - (i * 2);
                // Each finished pair removed two characters before later markers, so pair 1 shifts
                // (6,8) to (4,6), italicizes "e" and leaves "abcde".
                int adjustedEnd = endIndex - (i * 2);

                // Italicize the text between markers
                builder.setSpan(
                        new StyleSpan(Typeface.ITALIC),
                        adjustedStart + 1,  // +1 to exclude the left marker
                        adjustedEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // Remove the right marker, if there is one
                if (rightMarkerIndices.size() > i) {
                    // The right marker is deleted before the left one, so adjustedStart stays
                    // valid. The span is shifted by the builder on each delete.
                    builder.delete(adjustedEnd, adjustedEnd + 1);
                }

                // Remove the left marker
                builder.delete(adjustedStart, adjustedStart + 1);
            }

            // Remove any remaining markers
            if(builder.toString().contains("▶")){
                // Indices are re-read from the current text because it has changed. Deleting from
                // last to first keeps the lower indices valid.
                List<Integer> remainingLeftIndices = getMarkerPositions(builder.toString(), "▶");
                for (int i = remainingLeftIndices.size() - 1; i >= 0; i--) {
                    int index = remainingLeftIndices.get(i);
                    builder.delete(index, index + 1);
                }
            }
            // Remove any remaining markers
            if(builder.toString().contains("◀")){
                // Second cleanup pass for any surplus ◀ markers dropped from pairing above,
                // deleted last to first for the same reason.
                List<Integer> remainingLeftIndices = getMarkerPositions(builder.toString(), "◀");
                for (int i = remainingLeftIndices.size() - 1; i >= 0; i--) {
                    int index = remainingLeftIndices.get(i);
                    builder.delete(index, index + 1);
                }
            }
        }

        // Helper method to get all positions of a marker
        private List<Integer> getMarkerPositions(String text, String marker) {
            List<Integer> indices = new ArrayList<>();
            int index = text.indexOf(marker);
            while (index >= 0) {
                indices.add(index);
                index = text.indexOf(marker, index + 1);
            }
            return indices;
        }

    }
}
