/*
 * Renders reading-plan entries in a RecyclerView, one item per chapter: a book-and-chapter title
 * and one TextView per verse, either the verse ids listed in the entry or every verse of the
 * chapter. Verse text comes from BibleReadDao for the Bible chosen for reading plans, decoded when
 * that Bible needs it, and HighLightDao decides which verses carry a highlight span. Tapping a
 * verse goes through setInSelect, which keeps the selection in two mirrored collections limited to
 * one item, rebinds the affected items and tells the PlanClickListener whether to show or hide its
 * bottom view. setReadingId and setTypeface only store state and take effect on the next bind.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xutils.common.util.DensityUtil;

//直接在当前adapter做一些查询操作、数据更新操作、只有界面更新的时候、才去处理数据
public class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {
    /**
     * When true, getAESText passes each verse through AESCBC128Util.decode before the text
     * substitution.
     */
    private boolean isNc = false;
    /**
     * Book names of the plan's Bible, read once in init; fillData indexes them with bookId - 1, so
     * book ids are 1-based.
     */
    private List<String> bookNames = new ArrayList<>();
    private boolean hasSum = false;
    private BibleSumDto bibleSumDto;
    private boolean isBold;
    /**
     * Mirror of selectList's keys in the form "position_verseId"; the whole-chapter branch of
     * fillData tests this set while the verse-list branch tests selectList, so setInSelect updates
     * both together.
     */
    private Set<String> selectChoose;
    /**
     * Selected verses keyed "position_verseId", with the displayed verse text as value.
     */
    private Map<String, String> selectList;
    /**
     * Key "readPosition_verseId" of the verse being read; a verse whose item read position and
     * verse id form this key is drawn in the select color. Empty until setReadingId is called.
     */
    private String readingId = "";

    BaseBibleActivity activity;
    BibleReadDao bibleReadDao;
    String bibleId;
    HighLightDao highLightDao;
    Typeface typeface;
    PlanClickListener clickListener;

    /**
     * Binds items to R.layout.item_plan_read and loads all per-Bible data through init, so the
     * Bible used is the one saved in PersonPre at construction unless init runs again.
     */
    public PlanReadAdapter(BaseBibleActivity activity, RecyclerView recyclerView, PlanClickListener clickListener) {
        super(recyclerView, R.layout.item_plan_read);
        this.activity = activity;
        this.clickListener = clickListener;
        selectChoose = new HashSet<>();
        init();
    }

    public void init() {
        bibleReadDao = new BibleReadDao();
        bibleId = PersonPre.getReadingPlanBibleId();
        highLightDao = new HighLightDao();
        isNc = bibleReadDao.isNc(bibleId);
        bookNames.clear();
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        selectChoose.clear();
        hasSum = bibleReadDao.hasSum(bibleId);
        bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        isBold = PersonPre.isTextBold();

        // Keys compare by verse number only, so the map iterates from the lowest verse and "4_12"
        // sorts after "4_3"; keys with equal verse numbers but different positions would count as
        // one, which setInSelect avoids by clearing the map whenever the selected item changes.
        selectList = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) { //按节号排序
                return Integer.parseInt(o1.split("_")[1]) - Integer.parseInt(o2.split("_")[1]);
            }
        });
    }

    /**
     * Night mode uses a fixed resource color; otherwise the user's saved Bible text color.
     */
    private int getTextColor() {
        if (PersonPre.getDark()) {//如果是夜间模式
            return activity.getResources().getColor(R.color.low_white);
        } else {
            return PersonPre.getBibleTextColor();
        }
    }

    private int getSelectColor() {
        if (PersonPre.getDark()) {//如果是夜间模式
            return activity.getResources().getColor(R.color.select_white);
        } else {
            return PersonPre.getBibleSelectColor();
        }
    }
    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, PlanReadDto planReadDto) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal margins are the user's side spacing plus 10 dp, converted to pixels; the same
        // params go to the title and the verse container.
        layoutParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        layoutParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
        layoutParams.topMargin = DensityUtil.dip2px(5);

        TextView readTitle = helper.getTextView(R.id.read_title);
        View bottomShow = helper.getView(R.id.bottom_show);
        LinearLayout readMainContainer = (LinearLayout) helper.getView(R.id.read_main_container);

        readTitle.setLayoutParams(layoutParams);
        readMainContainer.setLayoutParams(layoutParams);
        int textSize;
        // Easy-reading mode has its own saved text size; the title is drawn 2 sp larger than
        // either.
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }

        List<String> getChapterContents = bibleReadDao.getChapterContents(bibleId, planReadDto.getBookId(), planReadDto.getChapterId());
        // The bottom view shows only under the last item.
        if (position == mData.size() - 1) {
            bottomShow.setVisibility(View.VISIBLE);
        } else {
            bottomShow.setVisibility(View.GONE);
        }

        readTitle.setTextSize(textSize + 2);
        readTitle.setTextColor(getTextColor());
        // Book 1, chapter 3 reads as the first name in bookNames followed by 3.
        String titleName = String.format("%s %s", bookNames.get(planReadDto.getBookId() - 1), planReadDto.getChapterId() + "");
        readTitle.setText(titleName);

        LinearLayout.LayoutParams showLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        showLayoutParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
        // Recycled holders still contain the verse TextViews of the item bound before, so the
        // container is emptied first.
        readMainContainer.removeAllViews();

        // A non-empty verse id list limits the item to those verses; otherwise the whole chapter
        // is shown and verse numbers are the 1-based indices.
        if (planReadDto.getVerseIds() != null && !planReadDto.getVerseIds().isEmpty()) {
            for (int i = 0; i < planReadDto.getVerseIds().size(); i++) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(getTextColor());
                textView.setLayoutParams(showLayoutParams);
                textView.setTextSize(textSize);

                //如果存在字体
                if (typeface != null) {
                    //如果在语系内
                    if (JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                        textView.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                } else {
                    textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                }
                // Extra line spacing is the saved value in dp converted to pixels, with multiplier
                // 1.
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
                int verseId = planReadDto.getVerseIds().get(i);
                // With verse numbers on, the number is followed by transparent padding from
                // verseNumberPadding so short numbers take the width of longer ones; verse 7 becomes "7"
                // plus an invisible "6 ", verse 12 becomes "12" plus an invisible space.
                if (PersonPre.getIsVerseNumShow()) {
                    textView.setText(verseId + "");//设置圣经段首序号
                    SpannableString spannableString = new SpannableString(verseNumberPadding(String.valueOf(verseId).length(), verseId));
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.transparent))
                            , 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(spannableString);
                }

                String aesText;
                // Verse ids index getChapterContents from 1; a chapter with 10 strings and verse
                // id 12 gives empty text instead of an out-of-range read.
                if (getChapterContents.size() < planReadDto.getVerseIds().get(i)) {//节号超出本章内容时为空
                    aesText = "";
                } else {
                    aesText = getAESText(getChapterContents.get(planReadDto.getVerseIds().get(i) - 1));
                }

                //设置内容
                SpannableString spannableString = new SpannableString(aesText);

                // A verse takes the select color when the user picked it or when it matches
                // readingId.
                if (selectList.containsKey(position + "_" + verseId)//该项被选中
                        || (planReadDto.getReadPosition() + "_" + verseId).equals(readingId)) {//该项是当前正在读的位置
                    spannableString.setSpan(new ForegroundColorSpan(getSelectColor()),
                            0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //标注涂鸦的划线
                String strHighId = getHighId(verseId, planReadDto.getChapterId(), planReadDto.getBookId(), bibleId);//设置 高亮id
                boolean highHasData = highLightDao.hasData(strHighId);
                SpannableString spannableString2 = null;
                // The HighlightSpan gets the TextView's text length before the verse is appended,
                // that is the number plus padding, as start and that plus the verse length as end,
                // so its offsets match where the verse lands. spannableString2 is the same object
                // as spannableString, so both append branches show the same spans.
                if (highHasData) {
                    spannableString2 = spannableString;//划线
                    spannableString2.setSpan(new HighlightSpan(textView, textView.getText().toString().length(), textView.getText().toString().length() + spannableString.length(), 0
                                    , getDrawColor(), true), 0,
                            spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The listener captures the item position, verse id and verse text so setInSelect
                // can key and store the selection without reading the chapter again.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//点击时切换该节的选中状态
                        setInSelect(position, verseId, aesText);
                    }
                });
                if (highHasData) {
                    textView.append(spannableString2);
                } else {
                    textView.append(spannableString);
                }

                readMainContainer.addView(textView);
            }
        } else { //当前章内容，总几个段就有几个标号
            for (int i = 0; i < getChapterContents.size(); i++) {
                TextView textView = new TextView(mContext);
                textView.setTextColor(getTextColor());
                textView.setLayoutParams(showLayoutParams);
                textView.setTextSize(textSize);

                //如果存在字体
                if (typeface != null) {
                    //如果在语系内
                    if (JudgeUtils.isInLanguage(bibleSumDto.getLanguage())) {
                        textView.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                } else {
                    textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                }
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
                // In the whole-chapter case the verse id is the list index plus one.
                int verseId = i + 1;

                if (PersonPre.getIsVerseNumShow()) {
                    textView.setText(verseId + "");//设置圣经段首序号
                    SpannableString spannableString = new SpannableString(verseNumberPadding(String.valueOf(verseId).length(), verseId));
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.transparent))
                            , 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    textView.append(spannableString);
                }

                String aesText = getAESText(getChapterContents.get(i));

                //设置内容
                SpannableString spannableString = new SpannableString(aesText);
                // Tests selectChoose rather than selectList; the two hold the same keys.
                if (selectChoose.contains(position + "_" + verseId)
                        || (planReadDto.getReadPosition() + "_" + verseId).equals(readingId)) {
                    spannableString.setSpan(new ForegroundColorSpan(getSelectColor()),
                            0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //标注涂鸦的划线
                String strHighId = getHighId(verseId, planReadDto.getChapterId(), planReadDto.getBookId(), bibleId);//设置 高亮id
                boolean highHasData = highLightDao.hasData(strHighId);
                if (highHasData) {
                    spannableString.setSpan(new HighlightSpan(textView, textView.getText().toString().length(), textView.getText().toString().length() + spannableString.length(), 0
                                    , getDrawColor(), true), 0,
                            spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//点击时切换该节的选中状态
                        setInSelect(position, verseId, aesText);
                    }
                });
                textView.append(spannableString);
                readMainContainer.addView(textView);
            }
        }

    }

    /**
     * Color handed to HighlightSpan: a resource color in night mode, else the user's saved draw
     * color.
     */
    private int getDrawColor() {
        if (PersonPre.getDark()) {//如果是夜间模式
            return activity.getResources().getColor(R.color.color_draw_dark);
        } else {
            return PersonPre.getBibleDrawColor();
        }
    }

    /**
     * Toggles one verse while keeping every selection inside a single item; the first key of
     * selectList, its lowest verse, gives the item already selected. A tap in another item clears
     * both collections and rebinds the old item before selecting the new verse; a tap in the same
     * item adds or removes the verse. Example: with "2_5" selected, tapping verse 3 of item 4
     * leaves only "4_3" and rebinds items 2 and 4.
     */
    private void setInSelect(int position, Integer verseId, String aesText) {
        if (selectList.isEmpty()) {
            selectList.put(position + "_" + verseId, aesText); //一开始 没东西的时候 put添加
            selectChoose.add(position + "_" + verseId);
            notifyItemChanged(position);
        } else {
            String lastKey = "";
            for (String key : selectList.keySet()) {
                lastKey = key;
                break;
            }

            int lastPosition = Integer.parseInt(lastKey.split("_")[0]);
            if (lastPosition != position) {//position !=lastPosition的时候 把lastPosition都干掉
                selectList.clear();
                selectChoose.clear();
                notifyItemChanged(lastPosition);
                selectList.put(position + "_" + verseId, aesText);
                selectChoose.add(position + "_" + verseId);
                notifyItemChanged(position);
            } else {//当前position和lastPosition是同一个的时候：
                if (selectList.containsKey(position + "_" + verseId)) {//当前position包含verseId的时候 直接移除
                    selectList.remove(position + "_" + verseId);
                    selectChoose.remove(position + "_" + verseId);
                } else {
                    selectList.put(position + "_" + verseId, aesText); //当前position不包含verseId
                    selectChoose.add(position + "_" + verseId);
                }
                notifyItemChanged(position);
            }
        }

        // The listener's bottom view stays shown while at least one verse is selected and is
        // hidden once the last one is removed.
        if (!selectList.isEmpty()) {//如果这个数据不为空
            clickListener.setPlanReadBoV(View.VISIBLE);
        } else {
            clickListener.setPlanReadBoV(View.GONE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        super.setItemChildListener(helper, viewType);
    }

    /**
     * 获取解密的文本
     */
    private String getAESText(String text) {
        // Every verse goes through TextChangeUtils.changeGodText; when isNc it is decoded with
        // AESCBC128Util first.
        if (isNc) {
            String decode = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(decode);
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }
    /**
     * 高亮id
     */
    private String getHighId(int verseId, int chapterId, int bookId, String bibleId) {
        // Key for HighLightDao: bibleId, bookId, chapterId and verseId joined by "&", so book 43,
        // chapter 3, verse 16 gives bibleId followed by "&43&3&16".
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * Returns the padding after a verse number, by the number's digit count. Up to verse 98,
     * one digit gets "6 " and two digits a single space; above 98, a digit count of 2 (only verse 99) gets "6
     * " and three-digit numbers fall to the single space.
     */
    private String verseNumberPadding(int digitCount, int verseId) {
        if (verseId > 98) {
            switch (digitCount) {
                case 2:
                    return "6 ";
                case 1:
                    return "66 ";
                default:
                    return " ";
            }
        } else {
            switch (digitCount) {
                case 1:
                    return "6 ";
                default:
                    return " ";
            }
        }

    }

    /**
     * Stores the key without rebinding; rows change on their next bind.
     */
    public void setReadingId(String readingId) {
        this.readingId = readingId;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public interface PlanClickListener {
        void setPlanReadBoV(int v);

        void setInSelect(int position, Integer verseId, String aesText);
    }
}
