/*
 * Renders each annotation entry as a vertical run of views. The content is optionally AES-decoded
 * and normalised by getAESText, then either split by TextChangeUtils.anTextChange into typed
 * segments or, at 5000 characters or more, shown as one converted TextView. Consecutive text
 * segments are merged into a single TextView through appendItemText, while image segments break
 * the run and become tappable pictures. Verse-reference segments become clickable spans; a click
 * runs showTextDialog, which turns the reference into quoted verse keys through wordChangeList,
 * cleanNumText and chapterChangeList, queries the host activity's reading DAO and lists the verses
 * in a dialog.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.AnnotationGuideActivity;
import com.calmenia.biblevip.mine.feedback.PicShowActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.dto.AnnotationDto;
import com.calmenia.httplib.dto.AnnotationTextDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnotationTextAdapter extends BaseListAdapter<AnnotationDto> {
    private LayoutInflater inflater; //加载器
    /**
     * Read once in the constructor; only the long-text branch of getView applies it.
     */
    private boolean isBold;

    /**
     * Cached on the row view through setTag so recycled rows skip re-inflation; xUtils injection
     * binds annotationLine, the container that getView empties and refills.
     */
    private class ViewHolder {
        ViewHolder(View view) {
            x.view().inject(this, view);
        }

        @ViewInject(value= R.id.annotation_line)
        LinearLayout annotationLine;
    }

    /**
     * When true, getAESText decrypts the content with AESCBC128Util before converting it; false by
     * default and changed only through setNeedAes.
     */
    private boolean needAes=false;
    /**
     * Holds the most recent verse dialog so its close button can dismiss it; replaced on every
     * showTextDialog call.
     */
    private AlertDialog dialog;

    /**
     * One adapter shared by every verse dialog; each showTextDialog call replaces its list.
     */
    private VerseDataAdapter verseDataAdapter;

    private Typeface typeface;

    /**
     * Built once in the constructor: params sizes every image segment, and textParamas makes text
     * views the screen width minus 30dp and as tall as their content.
     */
    private LinearLayout.LayoutParams params,textParamas;

    /**
     * notifyDataSetChanged makes visible rows run getView again, so the new font reaches the
     * freshly created TextViews.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    public AnnotationTextAdapter(Context mContext, Typeface typeface) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.isBold = PersonPre.isTextBold();
        verseDataAdapter = new VerseDataAdapter(mContext);
        this.typeface = typeface;
        this.params = new LinearLayout.LayoutParams(DensityUtil.dip2px(100),DensityUtil.dip2px(180));//宽度为100dp，高度为180dp
        textParamas = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth()-DensityUtil.dip2px(30), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the row with annotationLine rebuilt for the entry at position; anTextView collects
     * the current run of text segments and is flushed into the container when an image segment
     * arrives and once more after the loop.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        AnnotationDto an = mDataList.get(position);
        ViewHolder holder; //声明 holder
        if (v == null) {
            v = inflater.inflate(R.layout.item_annotation_text, parent, false);

            holder = new ViewHolder(v);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        String anText = getAESText(an.getContent());

        TextView anTextView = null;//当前拼接中的TextView

        // Below 5000 characters the content is split into typed segments; at 5000 or more the
        // whole text goes into one TextView, with no images or links.
        if (anText.length() < 5000) {
            List<AnnotationTextDto> dtoList = TextChangeUtils.anTextChange(anText);
            // Recycled rows still hold the previous entry's views, so they are removed before the
            // segments are added.
            if (holder.annotationLine.getChildCount() > 0)
                holder.annotationLine.removeAllViews();
            for (AnnotationTextDto item : dtoList) {
                // Type 4 carries an image URL; the pending TextView is added first so the text
                // before the image keeps its place, and the next text segment starts a new
                // TextView.
                if (item.getType() == 4) {
                    if (anTextView != null) {
                        holder.annotationLine.addView(anTextView);
                        anTextView = null;
                    }
                    //新增图片View
                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(params);
                    //添加点击事件
                    String url = item.getText();
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PicShowActivity.start(mContext,url);
                        }
                    });
                    //填充图片
                    GlideHelper.showImg(mContext,item.getText(),iv);
                    holder.annotationLine.addView(iv);
                } else if (anTextView != null) {
                    appendItemText(anTextView, item);
                } else {
                    // A new TextView is styled here and gets LinkMovementMethod, which is what
                    // lets the ClickableSpan of type 3 segments receive taps.
                    anTextView = new TextView(mContext);
                    anTextView.setLayoutParams(textParamas);//设置排版
                    anTextView.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));//设置字体色
                    if(typeface!=null){
                        anTextView.setTypeface(typeface);
                    }
                    anTextView.setTextSize(PersonPre.getBibleSize());
                    //超链接跳转
                    anTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    appendItemText(anTextView, item);
                }
            }
        } else {
            if (holder.annotationLine.getChildCount() > 0)
                holder.annotationLine.removeAllViews();
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(textParamas);//设置排版
            textView.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.main_text_dark:R.color.main_text_light));//设置字体颜色
            textView.setTextSize(PersonPre.getBibleSize());
            if(typeface!=null){
                // Only this branch applies the bold preference, either as a style on the custom
                // typeface or by choosing the bold default font.
                textView.setTypeface(typeface,isBold?Typeface.BOLD:Typeface.NORMAL);
            }else{
                textView.setTypeface(isBold?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            }
            textView.setText(TextChangeUtils.changeLongText(anText));
            anTextView = textView;
        }
        // Adds the last pending TextView, or the single long-text view; when the content ends with
        // an image nothing is left to add.
        if (anTextView != null)
            holder.annotationLine.addView(anTextView);
        return v;
    }

    //按片段类型追加文本：0普通，1、2加粗，3经文链接
    private void appendItemText(TextView textView, AnnotationTextDto item){
        // Each segment is appended in order, so spans accumulate; if building a span throws, the
        // error is logged and that segment is left out while the others still render. Types
        // outside 0 to 3 append nothing.
        int type = item.getType();
        if(type==0){
            textView.append(new SpannableString(item.getText()));
        }else if(type==1){
            SpannableString string = new SpannableString(item.getText());
            try{
                string.setSpan(new StyleSpan(Typeface.BOLD),0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(string);
            }catch (Exception e){
                Log.e(toString(),"getView1: "+e.getMessage());
                e.printStackTrace();
            }
        }else if(type==2){
            SpannableString string = new SpannableString(item.getText());
            try{
                string.setSpan(new StyleSpan(Typeface.BOLD),0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(string);
            }catch (Exception e){
                Log.e(toString(),"getView2: "+e.getMessage());
                e.printStackTrace();
            }
        }else if(type==3){
            String text = item.getText();
            try{
                // With a host activity and a text of exactly two space-separated parts, the book
                // part is looked up as a short name for the current reading Bible and joined with
                // the rest; for example '43 3:16' shows that book's short name followed by '
                // 3:16'. Any other text is shown unchanged.
                SpannableString string;
                //"书卷 章:节" 形式时换成当前译本的书卷简称
                if(mContext instanceof AnnotationActivity && text.split(" ").length==2){
                    string = new SpannableString(((AnnotationActivity)mContext).getBibleReadDao()
                            .getBookNameMin(PersonPre.getReadingBibleId(),text.split(" ")[0])+" "+text.split(" ")[1]);
                }else if(mContext instanceof AnnotationGuideActivity && text.split(" ").length==2){
                    string = new SpannableString(((AnnotationGuideActivity)mContext).getBibleReadDao()
                            .getBookNameMin(PersonPre.getReadingBibleId(),text.split(" ")[0])+" "+text.split(" ")[1]);
                }else{
                    string = new SpannableString(text);
                }
                string.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the original text rather than the displayed short name,
                        // because showTextDialog parses the book number out of it.
                        showTextDialog(text);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        // Draws the link in link_color without an underline.
                        paint.setUnderlineText(false);
                        paint.setColor(ContextCompat.getColor(mContext,R.color.link_color));
                    }
                },0,string.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(string);
            }catch (Exception e){
                Log.e(toString(),"getView1: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //需要时先AES解密，再转换文本
    public String getAESText(String s){
        // Both branches end in changeGodText, so decrypted and raw content get the same
        // conversion.
        if(needAes){
            String text = AESCBC128Util.decode(s);
            return TextChangeUtils.changeGodText(text);
        }else{
            return TextChangeUtils.changeGodText(s);
        }
    }

    /**
     * 显示圣经数据的提示框
     */
    private void showTextDialog(String bibleData){
        // Verse keys such as 'verse_43_3_16', quotes included, go to the DAO of whichever host
        // activity is showing; with any other context the result list stays empty.
        List<String> list;
        try{
            list = new ArrayList<>(wordChangeList(bibleData));
        }catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            Log.e(toString(),"showTextDialog: "+e.getMessage());
            return;
        }
        List<VersesDto> vipList = new ArrayList<>();
        if(mContext instanceof AnnotationActivity){
            vipList.addAll(((AnnotationActivity)mContext).getBibleReadDao().getAllData(PersonPre.getReadingBibleId(),list));
        }else if(mContext instanceof AnnotationGuideActivity){
            vipList.addAll(((AnnotationGuideActivity)mContext).getBibleReadDao().getAllData(PersonPre.getReadingBibleId(),list));
        }
        dialog = new AlertDialog.Builder(mContext,R.style.pay_success_dialog).create();
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.dialog_bible_text, null);
        SkinManager.getInstance().injectSkin(layout);
        TextView bookName = layout.findViewById(R.id.verse_title);
        ListView listView = layout.findViewById(R.id.verse_text_list);

        layout.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(layout);
        // An empty result shows a toast and the dialog is never shown; otherwise the title is the
        // book name of the first verse returned.
        if(vipList.isEmpty()){
            ToastUtil.showMessage(mContext,"该译本没有该章或节");
        }else{
            bookName.setText(vipList.get(0).getBn());
            listView.setAdapter(verseDataAdapter);
            verseDataAdapter.setList(vipList);
            dialog.show();
        }
    }

    /**
     * Builds quoted verse keys from a book part and a chapter part separated by a space. The book
     * number is the digits of the first part, and a '~' in the second part splits it into pieces
     * that are expanded one by one, so '43 3:16~4:2' yields 'verse_43_3_16' and 'verse_43_4_2',
     * each wrapped in single quotes.
     */
    private List<String> wordChangeList(String word){
        List<String> list = new ArrayList<>();
        int bNum = Integer.parseInt(cleanNumText(word.split(" ")[0]));
        if(word.split(" ")[1].contains("~")){
            for (String item : word.split(" ")[1].split("~")) {
                for (String num : new ArrayList<>(chapterChangeList(item))) {
                    list.add("'verse_"+bNum+"_"+num+"'");
                }
            }
        }else{
            for (String item : new ArrayList<>(chapterChangeList(word.split(" ")[1]))) {
                list.add("'verse_"+bNum+"_"+item+"'");
            }
        }
        return list;
    }

    /**
     * Returns the text unchanged when it is all digits; otherwise it keeps only the digit
     * characters, so 'Gen1' becomes '1'. A text with no digits gives an empty string, which the
     * callers' Integer.parseInt rejects with NumberFormatException.
     */
    private String cleanNumText(String text){
        if(TextUtils.isDigitsOnly(text)){
            return text;
        }else{
            String cleanText = "";
            for (String s : text.split("")) {
                if(TextUtils.isDigitsOnly(s)){
                    cleanText+=s;
                }
            }
            return cleanText;
        }
    }

    /**
     * Turns one chapter piece into chapter_verse suffixes. Without ':' it means verse 1, so '3'
     * gives '3_1'. After ':' comma-separated items are single verses or inclusive hyphen ranges,
     * so '3:1-3,5' gives 3_1, 3_2, 3_3 and 3_5.
     */
    private  List<String> chapterChangeList(String chapter){
        List<String> list = new ArrayList<>();
        if(!chapter.contains(":")){
            list.add(chapter+"_1");
        }else{
            String chaNum = chapter.split(":")[0];
            List<Integer> numList = new ArrayList<>();
            if(chapter.split(":")[1].contains(",") || chapter.split(":")[1].contains("-")){
                for(int i=0;i<chapter.split(":")[1].split(",").length;i++){
                    if(chapter.split(":")[1].split(",")[i].contains("-")){
                        // A range whose start is greater than its end adds no verses.
                        for(int j=Integer.parseInt(cleanNumText(chapter.split(":")[1].split(",")[i].split("-")[0]));j<=Integer.parseInt(cleanNumText(chapter.split(":")[1].split(",")[i].split("-")[1]));j++){
                            numList.add(j);
                        }
                    }else{
                        // Single verses inside a comma list are parsed after cleanNumText.
                        numList.add(Integer.valueOf(cleanNumText(chapter.split(":")[1].split(",")[i])));
                    }
                }
            }else{
                numList.add(Integer.valueOf(cleanNumText(chapter.split(":")[1])));
            }
            for (int i : numList) {
                list.add(chaNum+"_"+i);
            }
        }
        return list;
    }

    /**
     * Takes effect at the next getView, since each row's content is decoded there.
     */
    public void setNeedAes(boolean needAes) {
        this.needAes = needAes;
    }
}
