/*
 * Builds one list row per OriginalWordDto, showing its word, original, sid, exp, analysis, pro and
 * remark values. getView rebinds every field on each call, because rows are recycled and a reused
 * view still holds the previous item's text, visibility, colors and listeners. Remark text may
 * carry a trailing "[#...#]" block, which setRemarkImg turns into tappable lines that open images
 * from the CDN. changeTextShow rebuilds analysis and remark text from the pieces returned by
 * TextChangeUtils. The hosting OriginalActivity sets the book id, verse info and selected row, and
 * receives sid-badge and related-button taps through OriginalWordAdapterClickListener.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalWordDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalWordAdapter extends BaseListAdapter<OriginalWordDto> {

    private LayoutInflater inflater;
    /**
     * Starts at -1 and stays there until setBookId is called; it decides how the analysis field is
     * rendered in getView.
     */
    private int bookId = -1;
    private OriginalWordAdapterClickListener clickListener;
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until one is
     * chosen.
     */
    private int selectPosition = -1;
    /**
     * Passed unchanged to both listener callbacks with the tapped word's sid, so it must be set
     * before rows are tapped.
     */
    private String verseInfo;

    /**
     * Redraws the list only when the index actually changes, so repeated calls with the same index
     * cause no refresh.
     */
    public void setSelectPosition(int selectPosition){
        if(this.selectPosition == selectPosition){
            return;
        }
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }
    /**
     * Kept as the concrete activity type, unlike mContext, so the copy handlers can call
     * showTipsId.
     */
    OriginalActivity activity;

    public OriginalWordAdapter(OriginalActivity mContext) {
        this.mContext = mContext;
        this.activity=mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the typeface and forces a redraw of all visible rows.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    private Typeface typeface;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Inflates and binds a new ViewHolder only for a fresh row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_original_analysis, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.originalText.setText(mDataList.get(position).getWord());
        vh.originalText.setTypeface(typeface);
        // Long-pressing the word copies it to the clipboard and shows a tip; returning true
        // consumes the long press.
        vh.originalText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDataList.get(position).getWord());
                activity.showTipsId(R.string.copy_success);
                return true;
            }
        });
        vh.originalText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.originalTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        vh.originalStyle.setText(mDataList.get(position).getOriginal());
        vh.originalStyle.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.originalStyle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDataList.get(position).getOriginal());
                activity.showTipsId(R.string.copy_success);
                return true;
            }
        });
        vh.styleTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        vh.originalNum.setText(mDataList.get(position).getSid());
        // The sid badge takes a fixed color in dark mode and otherwise the color resource named
        // "bible_color_" plus the saved style color.
        vh.originalNum.setTextColor(UIUtils.getResColor(mContext, R.color.bible_color_dark, UIUtils.getColorId(mContext, "bible_color_"+ PersonPre.getStyleColor())));
        vh.simpleMean.setText(mDataList.get(position).getExp());
        vh.simpleMean.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.simpleMeanTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        // Books with an id above 39 show the analysis as plain text; the rest, including the
        // initial -1, go through changeTextShow. For example, bookId 40 takes the plain branch and
        // bookId 39 takes the changeTextShow branch.
        if (bookId > 39) {
            vh.analysis.setText(mDataList.get(position).getAnalysis());
        } else {
            changeTextShow(vh.analysis, mDataList.get(position).getAnalysis());
        }
        vh.analysis.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.analysisTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        vh.wordStatue.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.statueTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        vh.remarkText.setTextColor(UIUtils.getResColor(mContext, R.color.main_text_dark, R.color.main_text_light));
        vh.remarkTitle.setTextColor(UIUtils.getResColor(mContext, R.color.text_gray_dark, R.color.text_gray_light));
        // The pro block is hidden entirely when pro is null or empty, so an old value from a
        // recycled row is never left visible.
        String statue = mDataList.get(position).getPro();
        if (!TextUtils.isEmpty(statue)) {
            vh.statueContainer.setVisibility(View.VISIBLE);
            vh.wordStatue.setText(statue);
        } else {
            vh.statueContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mDataList.get(position).getRemark())) {
            String remarkText = mDataList.get(position).getRemark();
            // Everything from the first "[#" to the end of the remark is treated as the image
            // block. For example, "note [#a-1,b-2#]" gives remarkUrl "[#a-1,b-2#]" and leaves
            // "note " as the text.
            if (remarkText.contains("[#")) {
                String remarkUrl = remarkText.substring(remarkText.indexOf("[#"));
                vh.remarkImg.setVisibility(View.VISIBLE);
                setRemarkImg(vh.remarkImg, remarkUrl);
                Log.e(this.toString(), "getView: "+remarkUrl.equals(remarkText) );
                // Removes the image block so that only the leading text goes on to changeTextShow.
                remarkText = remarkText.replace(remarkUrl, "");
            } else {
                vh.remarkImg.setVisibility(View.GONE);
            }
            // The remark text line is shown only when more than two characters remain, so a
            // leftover of two characters or fewer is hidden even when the image block exists.
            if (!TextUtils.isEmpty(remarkText) && remarkText.length() > 2) {
                vh.remarkText.setVisibility(View.VISIBLE);
            } else {
                vh.remarkText.setVisibility(View.GONE);
            }
            // The remark container stays visible whenever the remark is non-empty, even if only
            // image links remain.
            vh.remarkContainer.setVisibility(View.VISIBLE);
            changeTextShow(vh.remarkText, remarkText);
        } else {
            vh.remarkContainer.setVisibility(View.GONE);
        }

        // Click listeners are attached on every bind and read mDataList at the captured position,
        // so a recycled view reports its current item.
        vh.originalNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOriginalNumClick(mDataList.get(position).getSid(), verseInfo);
                }
            }
        });
        // Every text field uses the saved original text size minus 2; for example, a stored size
        // of 18 gives 16.
        vh.remarkTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.originalText.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.originalStyle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.wordStatue.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.analysis.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.simpleMean.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.remarkText.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.remarkImg.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.originalTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.styleTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.statueTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.analysisTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        vh.simpleMeanTitle.setTextSize(PersonPre.getOriginalTextSize()-2);
        // Only the selected row gets a fixed background, darker in dark mode; every other row is
        // reset to transparent so a recycled highlight does not persist.
        if(selectPosition==position){
            vh.itemback.setBackgroundColor(PersonPre.getDark()?0xFF111111:0xFFF3F3F3);
        } else{
            vh.itemback.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        // The sid badge and the related button share the same background: the dark drawable in
        // dark mode, or the "original_word_back_" drawable for the saved style color.
        vh.originalNum.setBackground(UIUtils.getInitDrawable(mContext,PersonPre.getDark()?R.drawable.original_word_back_dark:UIUtils.getResId(mContext, "original_word_back_" + PersonPre.getStyleColor())));
        vh.tv_related.setBackground(UIUtils.getInitDrawable(mContext,PersonPre.getDark()?R.drawable.original_word_back_dark:UIUtils.getResId(mContext, "original_word_back_" + PersonPre.getStyleColor())));
        vh.tv_related.setTextColor(UIUtils.getResColor(mContext, R.color.bible_color_dark, UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
        vh.tv_related.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onRelated(mDataList.get(position).getSid(), verseInfo);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.item_back)
        LinearLayout itemback;
        @ViewInject(R.id.tv_related)
        TextView tv_related;
        //=====word
        @ViewInject(R.id.original_num)
        TextView originalNum;
        @ViewInject(R.id.original_text)
        TextView originalText;
        @ViewInject(R.id.original_title)
        TextView originalTitle;
        //=======style
        @ViewInject(R.id.original_style)
        TextView originalStyle;
        @ViewInject(R.id.style_title)
        TextView styleTitle;
        //========state
        @ViewInject(R.id.word_statue)
        TextView wordStatue;
        @ViewInject(R.id.statue_title)
        TextView statueTitle;
        //=========analysis 
        @ViewInject(R.id.analysis)
        TextView analysis;
        @ViewInject(R.id.analysis_title)
        TextView analysisTitle;
        //=========simple means
        @ViewInject(R.id.simple_mean)
        TextView simpleMean;
        @ViewInject(R.id.simple_mean_title)
        TextView simpleMeanTitle;
        //=========remark
        @ViewInject(R.id.remark_text)
        TextView remarkText;
        @ViewInject(R.id.remark_img)
        TextView remarkImg;
        @ViewInject(R.id.remark_title)
        TextView remarkTitle;
        @ViewInject(R.id.statue_container)
        LinearLayout statueContainer;
        @ViewInject(R.id.remark_container)
        RelativeLayout remarkContainer;

        /**
         * Injects the annotated fields first, then registers the row with SkinManager.
         */
        ViewHolder(View view) {
            x.view().inject(this, view);
            SkinManager.getInstance().injectSkin(view);
        }
    }

    /**
     * Uses only the part of the name before the first "-"; for example, "a-1" becomes CDN host +
     * "/parsingimg/a.png". A name without "-" is used whole.
     */
    private String imgUrl(String urls) {
        return AppConstants.getCdnHOST() + "/parsingimg/" + urls.split("-")[0] + ".png";
    }

    /**
     * Clears the view, then appends the pieces returned by TextChangeUtils.doAfterChange one at a
     * time.
     */
    private void changeTextShow(TextView view, String content) {
        view.setText("");
        if (!TextUtils.isEmpty(view.getText())) {
            return;
        }
        List<String> textList = new ArrayList<>();
        // The "12"/"21" pair is passed only when the content contains both strings; otherwise the
        // "<!"/"!>" pair is used.
        if (content.contains("21") && content.contains("12")) {
            textList.addAll(TextChangeUtils.doAfterChange(content, "12", "21"));
        } else {
            textList.addAll(TextChangeUtils.doAfterChange(content, "<!", "!>"));
        }
        // A single piece is appended as-is, with no span.
        if (textList.size() == 1) {
            view.append(textList.get(0));
        } else {
            for (int i = 0; i < textList.size(); i++) {
                // Pieces containing "cboltext" are appended with that marker removed and no span;
                // all other pieces are wrapped in a full-length "default" TypefaceSpan.
                if (textList.get(i).contains("cboltext")) {
                    view.append(new SpannableString(textList.get(i).replace("cboltext", "")));
                } else {
                    SpannableString spannableString = new SpannableString(textList.get(i).replace("cboltext", ""));
                    TypefaceSpan span = new TypefaceSpan("default");
                    spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.append(spannableString);
                }
            }
        }
    }


    /**
     * Consumes long presses on the image-link view, so they do nothing further there.
     */
    private void setRemarkImg(TextView view, String content) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        view.setText("");
        // Strips the "[#" and "#]" markers. For example, "[#a-1, b-2#]" becomes "a-1, b-2", which
        // then splits on the comma.
        content = content.replace("[#", "").replace("#]", "");
        if (content.contains(",")) {
            String[] names = content.split(",");
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    view.append("\n");
                }
                // Spaces are removed so that " b-2" becomes "b-2" before it is shown as "#b-2" and
                // used to build the URL.
                String name = names[i].replace(" ", "");

                // Each name becomes its own full-length clickable "#name" line; its handler
                // captures that name, so tapping any line opens that name's image.
                SpannableString spannableString = new SpannableString("#" + name);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.showPicDialog(mContext, imgUrl(name));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {//重写此方法去除超链接的样式(背景色，下划线色等)
                        super.updateDrawState(ds);
                        ds.setColor(0xFF2791EF);
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.e(this.toString(), "setRemarkImg: " + spannableString);
                view.append(spannableString);
            }
        } else {
            // With no comma, the single link's handler reads the text back from the tapped view
            // and removes "#" before building the URL.
            SpannableString spannableString = new SpannableString(String.format("#%s", content));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (view instanceof TextView) {
                        DialogHelper.showPicDialog(mContext, imgUrl(((TextView) view).getText().toString().replace("#", "")));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {//重写此方法去除超链接的样式(背景色，下划线色等)
                    super.updateDrawState(ds);
                    ds.setColor(0xFF2791EF);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.append(spannableString);
        }
        // LinkMovementMethod is required for the ClickableSpans to receive taps; without it the
        // links render but do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public int getBookId() {
        return bookId;
    }

    public String getVerseInfo() {
        return verseInfo;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setClickListener(OriginalWordAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVerseInfo(String verseInfo) {
        this.verseInfo = verseInfo;
    }

    /**
     * Both callbacks receive the tapped row's sid and the adapter's current verseInfo.
     */
    public interface OriginalWordAdapterClickListener {
        void onOriginalNumClick(String wordNumInfo, String verseInfo);
        void onRelated(String wordNumInfo, String verseInfo);
    }
}
