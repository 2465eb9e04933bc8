/*
 * Renders a Bible chapter as a vertical stack of verse TextViews inside a LinearLayout, and keeps
 * a battery percentage taken from a broadcast. The adapter's textLineSetO reads font sizes,
 * spacing and visibility switches from PersonPre, parses each verse's stored JSON content into
 * NewBibleTextEntity lists and asks BibleUiTools for the styled text. When the layout already
 * holds views tagged for this chapter, it restyles them in place. Otherwise it clears the layout
 * and builds, for each verse, an optional heading view, an optional note view and the verse view,
 * in that order. The fragment fields typeface, judgeTextView and verseChoose are shared by every
 * row: they set the font, the width of the hanging indent and which verses get the selection
 * colour.
 */
package com.calmenia.biblevip.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.persent.PercentLinearLayout;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.bible.BibleChapterDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.List;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotation binds the fragment to its layout resource, and the class also receives the
 * video player view's callbacks.
 */
@ContentView("R.layout.fragment_home")
public class HomeFragment extends BaseFragment implements SuperPlayerView.OnSuperPlayerViewCallback {


    /**
     * RecyclerView adapter over BibleChapterDto items; the number of rows it reports comes only
     * from the size field, not from the data list.
     */
    private class VerticalPageAdapter extends BaseAdapter<BibleChapterDto> {

        /**
         * Backs both getItemCount and getSize; it starts at 0, so the list reports no rows until
         * it is assigned.
         */
        private int size = 0;

        /**
         * 行的方式设置内容
         *
         * @param tvLine      布局
         * @param data        数据
         * @param chapterInt  页码
         */
        private void textLineSetO(LinearLayout tvLine, List<VersesDto> data, int chapterInt, int jumpChapter, int instruction, List<BibleReadEntity> bibleReadEntities, BibleUiTools bibleUiTools) {
            // Easy mode has its own verse-number and body sizes; the verse number size is later
            // applied in dip through AbsoluteSizeSpan.
            int verNumSzie = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            int lineSaveDis = PersonPre.getLineSpaceSave();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A single LayoutParams object carries the extra verse spacing as a top margin and is
            // shared by every child view built or refreshed below.
            layoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);

            // 已有视图时只刷新样式和内容
            if (tvLine.getChildCount() > data.size() - 2 && tvLine.findViewWithTag(getHighId(1, jumpChapter, instruction, PersonPre.getReadingBibleId())) != null) {
                // The tags are collected first: one verse tag per item, plus note and title tags
                // keyed by the item's list index i, not by its verse id.
                List<String> tags = new ArrayList<>();
                List<String> titleTag = new ArrayList<>();
                List<String> noteView = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    tags.add(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId()));
                    if (!TextUtils.isEmpty(data.get(i).getComment())) {
                        noteView.add(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#comment");
                    }
                    if (!TextUtils.isEmpty(data.get(i).getTitle())) {
                        titleTag.add(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#title");
                    }
                }
                for (int i = 0; i < tags.size(); i++) {
                    // With introductions hidden, an item whose cid is 0 empties the whole layout
                    // and ends the refresh, so the next call takes the rebuild path.
                    if (!PersonPre.getIntroVisible() && data.get(i).getCid() == 0) {
                        tvLine.removeAllViews();
                        return;
                    }
                    String tag = tags.get(i);
                    TextView child = tvLine.findViewWithTag(tag);
                    child.setGravity(Gravity.TOP);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setLayoutParams(layoutParams);
                    child.setTextColor(getTextColor());
                    if (typeface != null) {
                        child.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        child.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    child.setTextSize(textSize);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The fourth '&'-separated field of the verse tag is shown as the verse number
                    // text.
                    String verIdText = tag.split("&")[3];
                    String container = setPText(tag.split("&")[3].length(), data.size()) + verIdText + " ";
                    SpannableString spannableStringByIds = new SpannableString(container);
                    spannableStringByIds.setSpan(new AbsoluteSizeSpan(verNumSzie, true), 0, spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                    // For cid 0 the whole number prefix is transparent, which leaves only its
                    // width. For other verses only the leading padding is transparent, so the
                    // digits stay visible and aligned.
                    if (data.get(i).getCid() == 0) {
                        spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0,
                                spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0,
                                setPText(tag.split("&")[3].length(), data.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    }
                    if (PersonPre.getIsVerseNumShow()) {
                        builder.append(spannableStringByIds);
                    }
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    SpannableStringBuilder textBuilder = bibleUiTools.getTextBuiledrOnlyText(bibleReadEntity, main);
                    // A trailing space is added after the verse body before the selection colour
                    // is applied, so the colour span covers it too.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(" ");
                    textBuilder.append(spannableString);
                    // A verse whose tag is in verseChoose is fully recoloured with the selection
                    // colour, which overrides the colours produced by BibleUiTools.
                    if (verseChoose.contains(tag)) {
                        textBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, textBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    builder.append(textBuilder);
                    // This is a hanging indent: the first line starts at 0 and wrapped lines start
                    // at the width of a sample number. Chapters with more than 99 verses measure
                    // "666 ", others "66 ". For a 150-verse chapter, wrapped lines therefore line
                    // up under a three-digit number.
                    if (PersonPre.getIsVerseNumShow()) {
                        LeadingMarginSpan.Standard span7 = new LeadingMarginSpan.Standard(0,
                                (int) judgeTextView.getPaint().measureText(data.size() > 99 ? "666 " : "66 "));
                        builder.setSpan(span7, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    child.setText(builder);
                }
                // Note views use a text size 2 smaller than the body, and their visibility follows
                // the verse-title switch rather than a separate setting.
                for (String noteTag : noteView) {
                    TextView child = tvLine.findViewWithTag(noteTag);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setTextSize(textSize - 2);
                    if (typeface != null) {
                        child.setTypeface(typeface);
                    } else {
                        child.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    child.setTextColor(getTextColor());
                    if (PersonPre.getShowVerseTitle()) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
                for (String noteTag : titleTag) {
                    TextView child = tvLine.findViewWithTag(noteTag);
                    child.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    child.setTextColor(getTextColor());
                    if (typeface != null) {
                        child.setTypeface(typeface);
                    } else {
                        child.setTypeface(Typeface.DEFAULT);
                    }
                    // The fourth '#'-separated field of the title tag is the list index written at
                    // creation, which maps the view back to its entry in bibleReadEntities.
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(Integer.parseInt(noteTag.split("#")[3]));
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    Object tem = bibleUiTools.getTextBuiledrOnlyTitle(bibleReadEntity, main);
                    // append adds the title text after whatever the view already holds, rather
                    // than replacing it.
                    child.append((CharSequence) tem);
                    child.setMovementMethod(LinkMovementMethod.getInstance());
                    if (PersonPre.getShowVerseTitle()) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
            } else {
                // Rebuild path: every row is created from scratch, so listeners and tags are
                // attached fresh.
                tvLine.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    // Hitting a cid 0 item while introductions are hidden stops building further
                    // rows; rows added earlier in this loop stay in the layout.
                    if (!PersonPre.getIntroVisible() && data.get(i).getCid() == 0) {
                        return;
                    }
                    TextView textView = new TextView(HomeFragment.this.getContext());
                    textView.setTextColor(getTextColor());
                    if (typeface != null) {
                        textView.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    textView.setIncludeFontPadding(true);
                    textView.setLayoutParams(layoutParams);
                    textView.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                    textView.setTextSize(textSize);
                    // The loop index is copied for the listener. Adding 1 turns the zero-based
                    // position into the one-based verse number passed to setDataBase.
                    int finalI = i;
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The long press is consumed even when press-to-search is off, so no
                            // other long-click handling runs on the verse view.
                            if (PersonPre.getPressToSearch()) {
                                clearChoose();
                                setDataBase(PersonPre.getReadingBibleId(), instruction, jumpChapter, finalI + 1, chapterInt);
                                onShowSearch();
                            }
                            return true;
                        }
                    });
                    // A heading view is made when the verse has a title or links. It is added
                    // before the note and verse views, so it appears above them.
                    if (!TextUtils.isEmpty(data.get(i).getTitle()) || !TextUtils.isEmpty(data.get(i).getLinks())) {
                        TextView title = new TextView(HomeFragment.this.getContext());
                        if (typeface != null) {
                            title.setTypeface(typeface);
                        } else {
                            title.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        title.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                        title.setTextColor(getTextColor());
                        BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                        List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                        bibleUiTools.setTextSize(textSize);
                        Object tem = bibleUiTools.getTextBuiledrOnlyTitle(bibleReadEntity, main);

                        textView.append((CharSequence) tem);

                        //设置可点击文本时才可以响应点击事件
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setLayoutParams(layoutParams);
                        // The tag format is readingBibleId#instruction#jumpChapter#index#title,
                        // the same string the refresh path rebuilds to find this view.
                        title.setTag(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#title");
                        if (PersonPre.getShowVerseTitle()) {
                            title.setVisibility(View.VISIBLE);
                        } else {
                            title.setVisibility(View.GONE);
                        }
                        tvLine.addView(title);
                    }
                    if (!TextUtils.isEmpty(data.get(i).getComment())) {
                        TextView noteTV = new TextView(HomeFragment.this.getContext());
                        noteTV.setTextColor(getTextColor());
                        noteTV.setLineSpacing(DensityUtil.dip2px(lineSaveDis), 1f);
                        if (typeface != null) {
                            noteTV.setTypeface(typeface);
                        } else {
                            noteTV.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        noteTV.setLayoutParams(layoutParams);
                        noteTV.setTextSize(textSize - 2);
                        // The note tag uses the same '#' format with a comment suffix, which is
                        // how the refresh path finds note views to restyle.
                        noteTV.setTag(PersonPre.getReadingBibleId() + "#" + instruction + "#" + jumpChapter + "#" + (i) + "#comment");
                        if (PersonPre.getShowVerseTitle()) {
                            noteTV.setVisibility(View.VISIBLE);
                        } else {
                            noteTV.setVisibility(View.GONE);
                        }
                        tvLine.addView(noteTV);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String tag = data.get(i).getId() + "";
                    // Here the number comes first, then the padding from setPText, then a space.
                    // The span at the next step hides only the padding. For id 7 the visible "7"
                    // covers offset 0 to 1, and the transparent span runs from 1 to 1 plus the
                    // padding length.
                    SpannableString spannableStringByIds = new SpannableString(tag + setPText((data.get(i).getId() + "").length(), data.size()) + " ");
                    spannableStringByIds.setSpan(new AbsoluteSizeSpan(verNumSzie, true), 0, spannableStringByIds.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示前面的字体大小单位为dip
                    spannableStringByIds.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), (data.get(i).getId() + "").length(),
                            setPText((data.get(i).getId() + "").length(), data.size()).length() + (data.get(i).getId() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                    if (PersonPre.getIsVerseNumShow()) {
                        builder.append(spannableStringByIds);
                    }
                    BibleReadEntity bibleReadEntity = bibleReadEntities.get(i);
                    List<NewBibleTextEntity> main = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    bibleUiTools.setTextSize(textSize);
                    // The rebuild path uses the full text builder with fixed flags, while the
                    // refresh path uses getTextBuiledrOnlyText, so the two paths can render
                    // different text for the same verse.
                    Object tem = bibleUiTools.getTextBuiledr(bibleReadEntity, main, false, false, true, false);
                    builder.append((CharSequence) tem);

                    if (PersonPre.getIsVerseNumShow()) {
                        LeadingMarginSpan.Standard span7 = new LeadingMarginSpan.Standard(0,
                                (int) judgeTextView.getPaint().measureText(data.size() > 99 ? "666 " : "66 "));
                        builder.setSpan(span7, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(builder);
                    // This tag is what the refresh path and the verseChoose check look up, so it
                    // must stay in step with getHighId's arguments there.
                    textView.setTag(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId()));
                    // A verse whose tag is already present is not added again, so two items with
                    // the same id produce a single row.
                    if (tvLine.findViewWithTag(getHighId(data.get(i).getId(), jumpChapter, instruction, PersonPre.getReadingBibleId())) == null) {
                        tvLine.addView(textView);
                    }
                    // LinkMovementMethod is what makes clickable spans in the verse text respond
                    // to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());//设置可点击文本时才可以响应点击事件
                }
            }
        }

        /**
         * The row count comes from the size field alone.
         */
        @Override
        public int getItemCount() {
            return size;
        }

        public int getSize() {
            return size;
        }

        /**
         * Holds one chapter page: the video player, the chapter image and title, spacer views and
         * the LinearLayouts that textLineSetO fills.
         */
        public class VerViewHolder extends RecyclerView.ViewHolder {

            @ViewInject("R.id.book_video")
            SuperPlayerView bookVideo;
            @ViewInject("R.id.bible_all_data")
            FrameLayout bibleAllData;
            @ViewInject("R.id.bible_chapter_text")
            TextView bibleChapterText;
            @ViewInject("R.id.back_img")
            ImageView backImg;
            @ViewInject("R.id.chapter_img")
            ImageView chapterImg;
            @ViewInject("R.id.chapter_title")
            TextView chapterTitle;
            @ViewInject("R.id.chapter_img_container")
            RelativeLayout chapterImgContainer;
            @ViewInject("R.id.no_intro_other")
            View noIntroOther;
            @ViewInject("R.id.no_intro_top")
            View noIntroTop;
            @ViewInject("R.id.last_bottom")
            View lastBottom;
            @ViewInject("R.id.text_ver_line")
            LinearLayout textVerLine;
            @ViewInject("R.id.text_ver_book")
            LinearLayout text_ver_book;
            @ViewInject("R.id.layout_body")
            PercentLinearLayout layout_body;

            public VerViewHolder(View itemView) {
                super(itemView);
                // xUtils fills every @ViewInject field from itemView, so the fields are non-null
                // only after this call.
                x.view().inject(this, itemView);
            }

        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the battery level and scale extras from the battery broadcast intent.
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer arithmetic truncates: a level of 2 on a scale of 3 gives 200 / 3 = 66.
            percent = level * 100 / scale;
        }
    }

    /**
     * Used only for its Paint, to measure the sample verse numbers that set the hanging indent
     * width.
     */
    private TextView judgeTextView;
    /**
     * The latest battery percentage, updated on each battery broadcast.
     */
    int percent;
    /**
     * When null, the platform default typefaces are used. When set, bold is requested through the
     * style argument where the bold setting applies.
     */
    Typeface typeface;

    /**
     * Tags of the selected verses; a verse is drawn in the selection colour when its getHighId tag
     * is in this list.
     */
    private List<String> verseChoose;


}
