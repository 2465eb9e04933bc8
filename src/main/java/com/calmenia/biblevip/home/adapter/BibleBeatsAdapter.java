/*
 * Shows a list of passage cards, each with a title, an optional comment and a collapsible block of
 * verse text looked up in a verse map keyed "book_chapter_verse". The caller fills `dataList`
 * through `setDataList`, and the rows are built from that map whenever the list redraws.
 * `selectId` holds the row positions whose verse block is expanded; `addSelect` and `openAll`
 * change it and trigger a redraw. Tapping an expanded block re-reads the verses from
 * `BibleReadDao` for the current reading Bible and formats them with the saved copy template. The
 * result goes to the `OnLinkClick` listener, which must be set before any row is tapped.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BeatsListDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleBeatsAdapter extends BaseListAdapter<BeatsListDto> {

    private LayoutInflater inflater;
    /**
     * Positions of expanded rows, not item ids; a position appears at most once because
     * `addSelect` toggles it.
     */
    private List<Integer> selectId = new ArrayList<>();
    private BibleV2ItemDto bibleItemDto;
    private boolean isBold;
    /**
     * Verse lookup keyed by `getVerseKey`, e.g. book 43, chapter 3, verse 16 gives "43_3_16"; rows
     * read it on every bind.
     */
    private Map<String, VersesDto> dataList = new HashMap<>();
    private String TAG="BibleBeatsAdapter";
    private OnLinkClick onLinkClick;
    private Typeface typeface;

    /**
     * Bold preference is read once here, so a later change to it shows only in a new adapter.
     */
    public BibleBeatsAdapter(Context mContext, BibleV2ItemDto bibleItemDto,Typeface typeface) {
        this.mContext = mContext;
        this.bibleItemDto = bibleItemDto;
        inflater = LayoutInflater.from(mContext);
        isBold = PersonPre.isTextBold();
        this.typeface = typeface;
    }

    /**
     * Copies the entries into the adapter's own map, so later changes to the caller's map are not
     * seen until this is called again.
     */
    public void setDataList(Map<String, VersesDto> dataList) {
        this.dataList.clear();
        this.dataList.putAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Because the argument is an `Integer`, `remove` takes the `remove(Object)` overload and drops
     * the stored value rather than the element at that index.
     */
    public void addSelect(Integer position){
        if(selectId.contains(position)){
            selectId.remove(position);
        }else{
            selectId.add(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares counts only: with 3 rows and `selectId` holding 3 positions this is true.
     */
    public boolean isAllOpen(){
        return selectId.size()==mDataList.size();
    }

    /**
     * Toggles all rows: if any row is collapsed every position 0..n-1 is expanded, otherwise all
     * are collapsed.
     */
    public void openAll(){
        if(!isAllOpen()) {
            selectId.clear();
            for (int i=0;i<mDataList.size();i++) {
                selectId.add(i);
            }
        }else{
            selectId.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BeatsListDto dto = mDataList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bible_beats, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.beatsTitle.setText(dto.getTitle());
        viewHolder.beatsTitle.setTextSize(PersonPre.getBibleSize());
        viewHolder.beatsComment.setText(dto.getComment());
        viewHolder.beatsComment.setTextSize(PersonPre.getBibleSize());
        viewHolder.beatsLink.setTextSize(PersonPre.getBibleSize());
        viewHolder.linkText.setTextSize(PersonPre.getBibleSize());
        // Style 1 is `Typeface.BOLD` and 0 is `Typeface.NORMAL`, so the bold preference applies to
        // the custom face only on the verse block.
        if(typeface!=null) {
            viewHolder.beatsTitle.setTypeface(typeface);
            viewHolder.beatsComment.setTypeface(typeface);
            viewHolder.beatsLink.setTypeface(typeface);
            viewHolder.linkText.setTypeface(typeface, isBold ? 1 : 0);
        }else{
            viewHolder.linkText.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        // Only items with a book number above zero carry a verse reference; for the rest the link
        // views keep whatever text the recycled row had, but they are hidden further down.
        if(dto.getB()>0){
            List<Integer> verseIds=verseIds(dto.getVs());
            List<VersesDto> reciteVerseList=new ArrayList<>();
            // Every verse id yields one entry, and an empty `VersesDto` fills any verse not yet in
            // the map, so the block has one line per verse even before the data arrives.
            for(int i=0;i<verseIds.size();i++){
                if(dataList.get(getVerseKey(dto.getB(),dto.getC(),verseIds.get(i)))==null){
                    VersesDto vendrVerse=new VersesDto();
                    reciteVerseList.add(vendrVerse);
                }else{
                    VersesDto vendrVerse=dataList.get(getVerseKey(dto.getB(),dto.getC(),verseIds.get(i)));
                    reciteVerseList.add(vendrVerse);
                }
            }
            if(!reciteVerseList.isEmpty()) {
                // The book name comes from the first verse; with a placeholder it may be null,
                // which `getTitle` turns into an empty string.
                viewHolder.beatsLink.setText(getTitle(reciteVerseList.get(0).getBn(),dto.getC(),dto.getVs()));
                viewHolder.linkText.setText(getContent(reciteVerseList));
            }
        }

        if(TextUtils.isEmpty(dto.getComment())){
            viewHolder.beatsComment.setVisibility(View.GONE);
        }else{
            viewHolder.beatsComment.setVisibility(View.VISIBLE);
        }
        // Colours are reapplied on every bind so recycled rows follow the current dark or light
        // setting.
        viewHolder.beatsTitle.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.beatsComment.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.beatsLink.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));
        viewHolder.linkText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_gray_dark:R.color.text_color_not_import));
        // The block is expanded only when the item has a reference and its position is in
        // `selectId`; `linkStatue`'s selected state mirrors this.
        if(dto.getB()>0){
            if(selectId.contains(position)){
                viewHolder.linkText.setVisibility(View.VISIBLE);
                viewHolder.linkStatue.setSelected(true);
            }else{
                viewHolder.linkStatue.setSelected(false);
                viewHolder.linkText.setVisibility(View.GONE);
            }
        }else{
            viewHolder.linkStatue.setSelected(false);
            viewHolder.linkText.setVisibility(View.GONE);
        }
        // The header is shown for the first row and for any row whose id is larger than the
        // previous row's id. The title or comment must also be non-empty. A row with the same or a
        // smaller id is shown without a header, so it reads as part of the card above. `linkAll`
        // is visible whenever the item has a reference, in every branch.
        if(position==0){
            if(TextUtils.isEmpty(dto.getTitle())&&TextUtils.isEmpty(dto.getComment())){
                viewHolder.beatsTop.setVisibility(View.GONE);
            }else{
                viewHolder.beatsTop.setVisibility(View.VISIBLE);
            }
            if(dto.getB()>0){
                viewHolder.linkAll.setVisibility(View.VISIBLE);
            }else{
                viewHolder.linkAll.setVisibility(View.GONE);
            }
        }else{
            if(mDataList.get(position-1).getId()<dto.getId()){
                if(TextUtils.isEmpty(dto.getTitle())&&TextUtils.isEmpty(dto.getComment())){
                    viewHolder.beatsTop.setVisibility(View.GONE);
                }else{
                    viewHolder.beatsTop.setVisibility(View.VISIBLE);
                }
                if(dto.getB()>0){
                    viewHolder.linkAll.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.linkAll.setVisibility(View.GONE);
                }
            }else{
                viewHolder.beatsTop.setVisibility(View.GONE);
                if(dto.getB()>0){
                    viewHolder.linkAll.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.linkAll.setVisibility(View.GONE);
                }
            }
        }
        viewHolder.linkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLinkClick.onLinkClick(position);
            }
        });
        viewHolder.linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof TextView){
                    // The template stays null if the saved JSON cannot be parsed; the exception is
                    // only printed and rendering still goes ahead.
                    ScriptureCopyTemplate scriptureCopyTemplate = null;
                    try {
                        scriptureCopyTemplate = new Gson().fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // `verleChapter` holds quoted keys such as 'verse_43_3_16' for the DAO query,
                    // and `vid` holds the plain verse numbers.
                    List<String> verleChapter=new ArrayList<>();
                    List<Integer> vid=new ArrayList<>();
                    int b=dto.getB();
                    int c=dto.getC();
                    String content=dto.getVs();
                    if (content.contains("-")) {
                        String[] split = content.split("-");
                        // A single range without commas, e.g. "16-18", gives keys and ids for 16,
                        // 17 and 18.
                        if (split.length==2&&!content.contains(",")) {
                            int start=Integer.parseInt(split[0]);
                            int end=Integer.parseInt(split[1]);
                            while (start<=end) {
                                verleChapter.add("'verse_" + b + "_" + c + "_" + start + "'");
                                vid.add(start);
                                start++;
                            }
                        }else{
                            // Mixed list such as "1-3,5": each comma part is a single verse or a range
                            for (String d : content.split(",")) {
                                if (d.contains("-")) {
                                    String[] range = d.split("-");
                                    for (int v1 = Integer.parseInt(range[0]); v1 <= Integer.parseInt(range[1]); v1++) {
                                        verleChapter.add("'verse_" + b + "_" + c + "_" + v1 + "'");
                                        vid.add(v1);
                                    }
                                } else {
                                    verleChapter.add("'verse_" + b + "_" + c + "_" + d + "'");
                                    vid.add(Integer.parseInt(d));
                                }
                            }
                        }
                    }else if(content.contains(",")){
                        String[] split = content.split(",");
                        for (String s : split) {
                            verleChapter.add("'verse_" + b + "_" + c + "_" + s + "'");
                            vid.add(Integer.parseInt(s));
                        }

                    }else {
                        verleChapter.add("'verse_" + b + "_" + c + "_" + content + "'");
                        vid.add(Integer.parseInt(content));
                    }
                    // Both lists are sorted so the fetched verses and the ids line up in ascending
                    // verse order before rendering.
                    List<VersesDto> allData=new BibleReadDao().getAllData(PersonPre.getReadingBibleId(),verleChapter);
                    Collections.sort(allData);
                    Collections.sort(vid);
                    String orderStr= ScriptureCopyUtil.renderByMore(allData,vid,new BibleReadDao().getBibleAllName(PersonPre.getReadingBibleId()),new BibleReadDao().getBibleName(PersonPre.getReadingBibleId()),scriptureCopyTemplate);
                    onLinkClick.onLinkTextClick(position,orderStr);
                }
            }
        });
        viewHolder.linkAll.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        viewHolder.linkText.setBackgroundResource(PersonPre.getDark()?R.drawable.common_item_back_dark:R.drawable.common_item_back_light);
        return convertView;
    }

    /**
     * For example bn "John", c 3, vs "16-18" gives "John 3:16-18"; `vs` is shown as written, not
     * normalised.
     */
    private String getTitle(String bn, int c, String vs) {
        return (bn==null?"":bn) +" "+c+":"+vs;
    }

    /**
     * Joins the verses with newlines, each one built by `initConectSSB`; the list must not be
     * empty, and the caller checks this.
     */
    private SpannableStringBuilder getContent(List<VersesDto> reciteVerseList) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        initConectSSB(sb,reciteVerseList.get(0));
        if (reciteVerseList.size() > 1) {
            for (int i = 1; i < reciteVerseList.size(); i++) {
                sb.append("\n");
                initConectSSB(sb,reciteVerseList.get(i));
            }
        }
        return sb;
    }

    /**
     * Each verse becomes its number followed by its text, with the text at a fixed 18 dip in the
     * main text colour.
     */
    private void initConectSSB(SpannableStringBuilder sb, VersesDto versesDto) {
        int textColor=PersonPre.getDark()?mContext.getResources().getColor(R.color.main_text_dark):mContext.getResources().getColor(R.color.main_text_light);
        int textColor1=PersonPre.getDark()?mContext.getResources().getColor(R.color.main_text_dark):mContext.getResources().getColor(R.color.main_text_light);
        int verseSize = 18;
        sb.append(getVidBuilder("", versesDto.getId()+"", verseSize, textColor));
        String text=getAESText(versesDto.getText());
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new AbsoluteSizeSpan(verseSize, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(textColor1), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(spannable);
    }

    /**
     * The number's span size shrinks with its digit count. With `fontNumSize` 18 the base is 36,
     * so one or two digits give 36/2.5 = 14.4, truncated to 14. Three digits give 12, and four or
     * more digits keep 36.
     */
    public SpannableStringBuilder getVidBuilder(String type, String id, int fontNumSize, int fontNumColor) {
        String font = type + id;
        float bigSize = 1;
        if (id.length() == 1) {
            bigSize = 2.5f;
        } else if (id.length() == 2) {
            bigSize = 2.5f;
        } else if (id.length() == 3) {
            bigSize = 3;
        }

        SpannableStringBuilder spanNum = new SpannableStringBuilder(font);
        // 设置字体大小
        int max = (int) ((int) (((float) fontNumSize * 2))/bigSize);
        spanNum.setSpan(new AbsoluteSizeSpan(max, true), 0, font.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置字体颜色
        spanNum.setSpan(new ForegroundColorSpan(fontNumColor), 0, font.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanNum;
    }

    /**
     * Text is run through `AESCBC128Util.decode` only when the Bible item is flagged with
     * `getNcrypted()==1`. Either way it then passes through `TextChangeUtils.changeGodText`.
     */
    private String getAESText(String text) {
        if (bibleItemDto!=null && bibleItemDto.getNcrypted()==1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Expands a verse spec into verse numbers. For example "1-3,5" gives [1,2,3,5] and "7" gives
     * [7]. A part that is not a number throws `NumberFormatException`.
     */
    private List<Integer> verseIds(String vs){
        List<Integer> result=new ArrayList<>();
        if(vs.contains(",") || vs.contains("-")){
            String[] vids = vs.split(",");
            for(int i=0;i<vids.length;i++){
                if(vids[i].contains("-")){
                    // 范围
                    int start=Integer.parseInt(vids[i].split("-")[0]);
                    int end=Integer.parseInt(vids[i].split("-")[1]);
                    while (start<=end){
                        result.add(start);
                        start++;
                    }
                }else{
                    result.add(Integer.parseInt(vids[i]));
                }
            }
        }else{
            result.add(Integer.parseInt(vs));
        }
        return result;
    }

    private String getVerseKey(int b, int c, int vid) {
        return b + "_" + c + "_" + vid;
    }

    /**
     * Fields are filled by xUtils injection from the inflated row; the holder is stored as the
     * row's tag for reuse.
     */
    private class ViewHolder {
        @ViewInject(R.id.beats_top)
        LinearLayout beatsTop;
        @ViewInject(R.id.beats_title)
        TextView beatsTitle;
        @ViewInject(R.id.beats_comment)
        TextView beatsComment;
        @ViewInject(R.id.beats_link)
        TextView beatsLink;
        @ViewInject(R.id.link_statue)
        ImageView linkStatue;
        @ViewInject(R.id.link_all)
        LinearLayout linkAll;
        @ViewInject(R.id.link_text)
        TextView linkText;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Returns the adapter's own map, so changes made by the caller change what rows display on the
     * next redraw.
     */
    public Map<String, VersesDto> getVerseS(){
        return dataList;
    }

    public interface OnLinkClick{
        void onLinkClick(int position);
        void onLinkTextClick(int p,String str);
    }

    public void setOnLinkClick(OnLinkClick onLinkClick) {
        this.onLinkClick = onLinkClick;
    }
}
