/*
 * Binds a list of VersesDto verses into rows with a comment, a title with reference links, a verse
 * number and a body built from spannables. The spans are clickable and send their taps back to
 * AnnotationFragment. Selection and highlight state are two lists of verse ids: addSelect and
 * notifyHigh toggle them, and setList reloads highlights from HighLightDao. Every bind reads the
 * size, colour and spacing settings from PersonPre again. The isLongClick field lets a long press
 * stop the body-text click from also selecting the verse.
 */
package com.calmenia.biblevip.home.adapter;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.fragment.AnnotationFragment;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnotationMainAdapter extends BaseListAdapter<VersesDto> {

    private LayoutInflater inflater;
    /**
     * Read once in the constructor, so a later change to PersonPre.isTextBold only shows up in a
     * new adapter.
     */
    private boolean isBold;
    private boolean needAes = false;
    /**
     * May be null, in which case getView falls back to the default typefaces.
     */
    private Typeface typeface;

    /**
     * The xUtils injection fills these fields from the row view; the holder is kept as the view's
     * tag for reuse.
     */
    private class ViewHolder{
        @ViewInject(R.id.verse_id)
        TextView verseId;
        @ViewInject(R.id.verse_title)
        TextView verseTitle;
        @ViewInject(R.id.verse_comment)
        TextView verseComment;
        @ViewInject(R.id.verse_container)
        LinearLayout verseContainer;
        @ViewInject(R.id.verse_text)
        TextView verseContent;

        ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }

    /**
     * Both lists hold verse ids (VersesDto.getId()), not list positions.
     */
    private ArrayList<Integer> selectVerses=new ArrayList<>();
    private List<Integer> highVerses=new ArrayList<>();

    private HighLightDao highLightDao;
    private BibleReadDao bibleReadDao;

    AnnotationFragment fragment;
    BibleTextTools bibleTextTools;

    /**
     * mContext comes from fragment.getContext(), so the fragment must already be attached when the
     * adapter is created.
     */
    public AnnotationMainAdapter(AnnotationFragment fragment, Typeface typeface) {
        this.fragment=fragment;
        mContext = fragment.getContext();
        inflater = LayoutInflater.from(mContext);
        isBold=PersonPre.isTextBold();
        this.typeface = typeface;
        highLightDao=new HighLightDao();
        bibleReadDao=new BibleReadDao();
        bibleTextTools=new BibleTextTools();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    /**
     * Sorts in place and returns the field itself, not a copy.
     */
    public ArrayList<Integer> getSelectVerses() {
        Collections.sort(selectVerses);
        return selectVerses;
    }

    public void clearSelect(){
        selectVerses.clear();
        notifyDataSetChanged();
    }

    /**
     * now is an Integer, so remove(Object) removes by value: addSelect(3) on [3,5] gives [5], not
     * a removal at index 3.
     */
    public void addSelect(Integer now){
        if(selectVerses.contains(now)){
            selectVerses.remove(now);
        }else {
            selectVerses.add(now);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the same way as addSelect, but for the highlight list, and redraws the list.
     */
    public void notifyHigh(Integer now){
        if(highVerses.contains(now)){
            highVerses.remove(now);
        }else {
            highVerses.add(now);
        }
        notifyDataSetChanged();
    }

    /**
     * Set true by a long press on the body text; the body-text click span reads it and resets
     * it.
     */
    boolean isLongClick;
    @Override
    public void setList(Collection<VersesDto> list) {
        mDataList.clear();
        if(list!=null&&!list.isEmpty()){
            mDataList.addAll(list);
        }
        if(!mDataList.isEmpty()){
            try {
                highVerses.clear();
                highVerses.addAll(highLightDao.showIdData(mDataList.get(0).getBid(),
                        mDataList.get(0).getCid(),mDataList.get(0).getHid()));
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView=  inflater.inflate(R.layout.item_annotation_main,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final VersesDto keyword = mDataList.get(position);
        // One params object is shared by the title, comment and container. Left and right margins
        // are leftRightSpace+10 dp and the top margin is verseSpaceExtra dp, so a leftRightSpace
        // of 5 gives 15 dp on each side.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()),
                DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10),0);//修改内部标题边距
        viewHolder.verseTitle.setLayoutParams(linearParams);
        viewHolder.verseComment.setLayoutParams(linearParams);
        viewHolder.verseContainer.setLayoutParams(linearParams);


        // The comment row is shown only for a non-empty comment.
        if(!TextUtils.isEmpty(keyword.getComment())){
            viewHolder.verseComment.setVisibility(View.VISIBLE);
            viewHolder.verseComment.setText(keyword.getComment());
        }else {
            viewHolder.verseComment.setVisibility(View.GONE);
        }

        // Set again on each bind so the listener captures this row's verse. Returning true marks
        // the long press as handled.
        viewHolder.verseContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick=true;
                fragment.onLongClick(keyword.getId());
                return true;
            }
        });

        // The content is decrypted with AESCBC128Util only when bibleReadDao.isNc is true for the
        // verse's hid. Both paths then go through changeGodText before getUnderline parses the
        // text into entities.
        String textValues = getAESText(bibleReadDao.isNc(keyword.getHid()), keyword.getContent());
        List<UnderlineEntity>list=bibleTextTools.getUnderline(textValues);
        String verseName=keyword.getBn()+" "+keyword.getCid()+":"+keyword.getId();
        BibleTextSSBClick click=new BibleTextSSBClick();

        // Supplies one ClickableSpan for each kind of span (image, body text, word text, link).
        // Each span uses the current text colour and forwards to the matching fragment method.
        BibleTextSSBTools textTools=new BibleTextSSBTools(mContext, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getImageClick(UnderlineEntity link) {
               return click.getTextImage(getTextColor(), () -> fragment.showBibleDialog(link));
            }

            @Override
            public ClickableSpan getBodyTextClick() {
               // Adds the verse to the selection through the fragment unless a long press is
               // flagged, then clears the flag.
               return click.getBodyText(getTextColor(), () -> {
                   if(!isLongClick){
                       fragment.addTextSelect(keyword.getId());
                   }
                   isLongClick=false;
               });
            }

            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity link) {
                return click.getWordText(getTextColor(), () -> fragment.doWordText(link));
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity link) {
                return click.getLickClick(getTextColor(), () -> {
                    fragment.doTextLink(link);
                });
            }
        });

        if(!TextUtils.isEmpty(keyword.getTitle())){
            viewHolder.verseTitle.setVisibility(View.VISIBLE);

            // The title is built like the body at size bibleSize+2, then made bold over its whole
            // length.
            SpannableStringBuilder titleStr=textTools.getBodySSB(bibleTextTools.getUnderline(keyword.getTitle()),verseName,PersonPre.getBibleSize()+2,getTextColor());
            titleStr.setSpan(new StyleSpan(Typeface.BOLD), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.verseTitle.setText(titleStr);

            if(!TextUtils.isEmpty(keyword.getLinks())){//必须要有内容才执行分析索引
                List<BibleLinkEntity> titleList=bibleTextTools.getLink(keyword.getLinks());
                // If no link can be parsed, the raw link string is appended as plain text after a
                // space. Otherwise clickable link spans at bibleSize are appended.
                if(titleList.isEmpty()){
                    viewHolder.verseTitle.append(" ");
                    viewHolder.verseTitle.append(keyword.getLinks());
                }else {
                    SpannableStringBuilder builder = textTools.getTitleLink(titleList,PersonPre.getBibleSize());
                    viewHolder.verseTitle.append(" ");
                    viewHolder.verseTitle.append(builder);
                }
            }
        }else {
            viewHolder.verseTitle.setVisibility(View.GONE);
        }

        if(PersonPre.getIsVerseNumShow()){
            viewHolder.verseId.setText(String.valueOf(keyword.getId()));

            int idSize=PersonPre.getVerseIdSize();
            // In easy reading mode the simple verse-id size replaces the normal one.
            if(PersonPre.isReadEasyMode()){
                idSize=PersonPre.getSimpleVerseIdSize();
            }
            SpannableStringBuilder idStr=textTools.getVidBuilder("",""+keyword.getId(),idSize,getTextColor());
            viewHolder.verseId.setText(idStr);
            viewHolder.verseId.setVisibility(View.VISIBLE);
        }else {
            viewHolder.verseId.setVisibility(View.GONE);
        }

        SpannableStringBuilder mainBody=new SpannableStringBuilder();
        if(PersonPre.getIsVerseNumShow()){
            int idSize=PersonPre.getVerseIdSize();
            if(PersonPre.isReadEasyMode()){
                idSize=PersonPre.getSimpleVerseIdSize();
            }
            SpannableStringBuilder idStr=textTools.getVidBuilder("",""+keyword.getId(),idSize,getTextColor());
            mainBody.append(idStr);
        }
        // The body is built at bibleSize+2. A selected verse gets the select colour across its
        // whole body, and a highlighted verse gets the draw colour as background; both can apply
        // together.
        SpannableStringBuilder body=textTools.getBodySSB(list, verseName,PersonPre.getBibleSize()+2,getTextColor());
        if(selectVerses.contains(keyword.getId())){
            //选中经文改变文字颜色
            body.setSpan(new ForegroundColorSpan(getSelectColor()), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(highVerses.contains(keyword.getId())){
            //选择文字背景颜色变化
            body.setSpan(new BackgroundColorSpan(getDrawColor()), 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.verseContent.setText(body);
        // Without LinkMovementMethod, the ClickableSpans in the content and title would not
        // receive taps.
        viewHolder.verseContent.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.verseTitle.setMovementMethod(LinkMovementMethod.getInstance());
  

        // Colour spans set on the text still override these view-level colours within their
        // ranges.
        viewHolder.verseId.setTextColor(getTextColor());
        viewHolder.verseComment.setTextColor(getTextColor());
        viewHolder.verseTitle.setTextColor(getTextColor());
        viewHolder.verseContent.setTextColor(getTextColor());

        // Adds lineSpaceSave dp, in pixels, between lines and keeps the line-height multiplier at
        // 1.0.
        viewHolder.verseContent.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1.0f);
        if(typeface!=null){
            viewHolder.verseContent.setTypeface(typeface,isBold?Typeface.BOLD:Typeface.NORMAL);
            // With a custom typeface the title is always bold and the comment uses the typeface's
            // plain style.
            viewHolder.verseTitle.setTypeface(typeface,Typeface.BOLD);
            viewHolder.verseComment.setTypeface(typeface);
            viewHolder.verseId.setTypeface(typeface,isBold?Typeface.BOLD:Typeface.NORMAL);
        }else {
            viewHolder.verseContent.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            viewHolder.verseComment.setTypeface(Typeface.DEFAULT);
            viewHolder.verseId.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        }

        // Single-argument setTextSize uses sp. With a bibleSize of 16 the title is 20 and the
        // comment and body are 18.
        viewHolder.verseTitle.setTextSize(PersonPre.getBibleSize()+4);
        viewHolder.verseComment.setTextSize(PersonPre.getBibleSize()+2);
        viewHolder.verseContent.setTextSize(PersonPre.getBibleSize()+2);
        viewHolder.verseId.setTextSize(PersonPre.getVerseIdSize()+2);

        return convertView;
    }

    /**
     * Dark mode uses the low_white resource; otherwise the user's chosen Bible text colour is
     * used.
     */
    private int getTextColor(){
        return PersonPre.getDark()?mContext.getResources().getColor(R.color.low_white):PersonPre.getBibleTextColor();
    }

    /**
     * Picks a string from the digit counts of now and old. For example, now=120 with old=5 gives
     * "66", now=120 with old=50 gives "6", now=45 with old=5 gives "6", and now of 9 or less gives
     * "".
     */
    private String getElseNum(int now,int old){
        if(now>99){
            if (old<10){
                return "66";
            }else if(old<100){
                return "6";
            }else{
                return "";
            }
        }else if(now>9){
            if(old<10){
                return "6";
            }else {
                return "";
            }
        }
        return "";
    }

    /**
     * Joins the parts with '&' in the order ucid, bid, cid, vid; for example ("u",3,2,1) becomes
     * "u&1&2&3".
     */
    private String getHighId(int vid,int cid,int bid,String ucid){
        return ucid+"&"+bid+"&"+cid+"&"+vid;
    }

    /**
     * Dark mode uses the select_white resource; otherwise the user's selection colour is used.
     */
    private int getSelectColor(){
        return PersonPre.getDark()?mContext.getResources().getColor(R.color.select_white):PersonPre.getBibleSelectColor();
    }

    /**
     * Dark mode uses color_draw_dark; otherwise the user's highlight colour is used as the
     * background.
     */
    private int getDrawColor(){
        return PersonPre.getDark()?mContext.getResources().getColor(R.color.color_draw_dark):PersonPre.getBibleDrawColor();
    }


    private String getAESText(boolean isNc,String inValue){
        if(isNc){
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(inValue));
        }else {
            return TextChangeUtils.changeGodText(inValue);
        }
    }
}
