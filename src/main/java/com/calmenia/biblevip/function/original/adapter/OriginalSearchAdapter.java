/*
 * Shows search results as list rows titled with book name, chapter and verse. In verse mode, each
 * row shows the verse text with every occurrence of the search terms coloured. Each row can be
 * open (text shown) or closed (a more icon shown). In dictionary mode, the title becomes the
 * result's unicode and strong id, and the text is always hidden. The open flags sit in isOpenLise,
 * one per result, rebuilt by setList and changed by onOpenAll, onCloseAll and onOpenPosition.
 * setOriginalSim and setSearchText supply the book names and terms that getView reads.
 */
package com.calmenia.biblevip.function.original.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.OriginalSearchDto;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OriginalSearchAdapter extends BaseListAdapter<OriginalSearchDto> {

    private LayoutInflater inflater;
    private String searchText;
    private Map<String, String> originalSim;
    private boolean isDicMode = false;
    /**
     * One open flag per result, in the same order as mDataList; it is created in setList, so the
     * open/close methods need setList to have run first.
     */
    List<Boolean> isOpenLise;

    public OriginalSearchAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Switches every row between dictionary and verse display and redraws the list.
     */
    public void setDicMode(boolean dicMode) {
        isDicMode = dicMode;
        notifyDataSetChanged();
    }

    /**
     * Refills the flags to match getCount, so every current result shows its text.
     */
    public void onOpenAll(){
        isOpenLise.clear();
        for (int i=0; i<getCount(); i++){
            isOpenLise.add(true);
        }
        notifyDataSetChanged();
    }

    public void onCloseAll(){
        isOpenLise.clear();
        for (int i=0; i<getCount(); i++){
            isOpenLise.add(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setList(Collection<OriginalSearchDto> list) {
        // New results all start open, with one flag per element, so getView can index the flags by
        // position.
        isOpenLise = new ArrayList<>();
        for (int i=0; i<list.size(); i++){
            isOpenLise.add(true);
        }
        super.setList(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_original_search, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag (holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String bookName = "";
        try {
            if (originalSim != null){
                // Book names are keyed by the book id as a string; a failed lookup leaves the name
                // empty.
                bookName = originalSim.get(String.valueOf(mDataList.get(position).getBookId()));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Builds a title such as "Name\t3:16"; with no name found it starts directly with the tab.
        String mText = String.format("%s\t%s:%s"
                , TextUtils.isEmpty(bookName)?"":bookName
                , String.valueOf(mDataList.get(position).getChapterId())
                , String.valueOf(mDataList.get(position).getVerseId()));
        holder.searchTitle.setText(mText);
        Logger.d("test","item2:"+mText);
        holder.searchTitle.setTextColor(PersonPre.getDark()?mContext.getResources().getColor(R.color.main_text_dark):mContext.getResources().getColor(R.color.main_text_light));
        Log.e(this.toString(), "getView: "+isDicMode );
        // Dictionary rows replace the title with unicode and strong id, e.g. an empty unicode with
        // strong id 25 gives "(25)".
        if (isDicMode){
            holder.searchText.setVisibility(View.GONE);
            holder.dataMore.setVisibility(View.VISIBLE);
            String unicode = mDataList.get(position).getUnicode();
            mText = (TextUtils.isEmpty(unicode)?"":unicode)
                    +"("+mDataList.get(position).getStrongId()+")";
            holder.searchTitle.setText(mText);
            Logger.d("test","item:"+mText);
        }else {
            // The row's flag decides whether the verse text or the more icon is visible.
            if ( isOpenLise.get(position)){
                holder.dataMore.setVisibility(View.GONE);
                holder.searchText.setVisibility(View.VISIBLE);
            }else {
                holder.searchText.setVisibility(View.GONE);
                holder.dataMore.setVisibility(View.VISIBLE);
            }
            holder.searchText.setTextColor( PersonPre.getDark()?mContext.getResources().getColor(R.color.main_text_dark):mContext.getResources().getColor(R.color.main_text_light));
            String mSearhText = mDataList.get(position).getVerse();
            // These markers are stripped before the SpannableString is built, so match offsets
            // point into the text actually shown.
            mSearhText = mSearhText.replace("WTH","");
            mSearhText = mSearhText.replace("WAH","");
            mSearhText = mSearhText.replace("WH","");
            mSearhText = mSearhText.replace("WTG","");
            mSearhText = mSearhText.replace("WAG","");
            mSearhText = mSearhText.replace("WG","");
            SpannableString ss = new SpannableString(mSearhText);
            List<Integer> clors;
            // A search with spaces is split into terms, each highlighted on its own; the empty
            // pieces left by repeated spaces are skipped.
            if (searchText.contains(" ")){
                String[] texts = searchText.split(" ");
                for (String text : texts){
                    if (!TextUtils.isEmpty(text)){
                        clors = new ArrayList<>();
                        int location = 0;
                        // Searching again from one past each hit also finds overlapping matches,
                        // e.g. "aa" in "aaa" is found at 0 and 1.
                        while (mSearhText.indexOf(text, location) != -1){
                            clors.add(mSearhText.indexOf(text,location));
                            location = mSearhText.indexOf(text, location) + 1;
                        }

                        for (int i = 0; i < clors.size(); i++) {
                            // Highlights use the dark colour in dark mode; otherwise they use the
                            // colour named after the user's style.
                            int color = mContext.getResources().getColor(PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));
                            ss.setSpan(new ForegroundColorSpan(color),clors.get(i), clors.get(i) + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }else if (!TextUtils.isEmpty(searchText)) {
                clors = new ArrayList<>();
                int location = 0;

                while (mSearhText.indexOf(searchText, location) != -1) {
                    clors.add(mSearhText.indexOf(searchText, location));
                    location = mSearhText.indexOf(searchText, location) + 1;
                }

                for (int i = 0; i < clors.size(); i++) {
                    int color = mContext.getResources().getColor(PersonPre.getDark()?R.color.bible_color_dark:UIUtils.getSearchColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));
                    ss.setSpan(new ForegroundColorSpan(color), clors.get(i), clors.get(i) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.searchText.setText(ss);
        }

        return view;
    }

    private int getSearchColor(){
        if (PersonPre.getDark()){
            return R.color.bible_color_dark;
        }
        return getResId("bible_color_" + PersonPre.getStyleColor());
    }

    private int getResId(String mText){
        // Looks up a colour by name, giving 0 when there is no context.
        return mContext != null ?mContext.getResources().getIdentifier(mText, "color", mContext.getPackageName()):0;
    }

    private class ViewHolder {
        @ViewInject(value = R.id.search_title)
        TextView searchTitle;

        @ViewInject(value = R.id.search_text)
        TextView searchText;

        @ViewInject(value = R.id.data_more)
        ImageView dataMore;

        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Flips one row's open flag and redraws the list.
     */
    public void onOpenPosition(int position){
        if (isOpenLise.get(position)){
            isOpenLise.set(position, false);
        }else {
            isOpenLise.set(position, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own flag list, so changes made through it affect which rows show text.
     */
    public List<Boolean> getIsOpenLise(){
        return isOpenLise;
    }

    public void setOriginalSim(Map<String, String> originalSim) {
        this.originalSim = originalSim;
    }

    /**
     * Read by getView in verse mode, so it should be set before verse rows are drawn.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
