/*
 * Lays out one book's chapters as rows of tappable cells, with a verse picker expanded under the
 * row that holds the selected chapter. The constructor turns the JSON chapter list into a sorted
 * list with an unclickable heading cell at index 0, and getCount and getView slice that list into
 * rows of columnNum cells. Selection lives in the hosting HomeCatalogClassicActivity, as a
 * "bookId%chapterId" tag plus its multi-choose adapter. A click writes to that state and then
 * calls notifyDataSetChanged, so every row and the verse grid are redrawn from it. getView casts
 * and uses the activity without a null check, so the context must be that activity.
 */
package com.calmenia.biblevip.home.catalog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Rows come from catalogVerseList rather than from Integer items; each row is one LinearLayout of
 * cells, with an optional verse grid below it.
 */
public class CatalogTwoChapterAdapter extends BaseListAdapter<Integer> {
    /**
     * Number of cells per row: 7 on pads and 5 elsewhere. It is also the divisor that maps a list
     * index to its row.
     */
    private int columnNum;
    /**
     * Sorted chapters, with the heading placeholder at index 0. The cell in row p, column i shows
     * index p*columnNum+i.
     */
    private List<CatalogVerseDto> catalogVerseList;
    private int bookId;
    /**
     * Fixed pixel width, used only for the cells of a short last row so that they line up with the
     * weighted cells in full rows.
     */
    private int itemWidth;
    /**
     * Stays null when the context is not HomeCatalogClassicActivity. Only the chapter click
     * handler checks for that.
     */
    private HomeCatalogClassicActivity activity = null;
    private LayoutInflater inflater;


    /**
     * bd is a JSON array of CatalogVerseDto, left is a horizontal margin in dp taken off the
     * usable width, and bookId goes into every cell tag.
     */
    public CatalogTwoChapterAdapter(Context mContext,String bd,int left,int bookId){
        super();
        Gson gson=new Gson();
        this.mContext=mContext;
        if (this.mContext instanceof HomeCatalogClassicActivity){
            activity=(HomeCatalogClassicActivity) this.mContext;
        }
        inflater = LayoutInflater.from(mContext);
        this.bookId=bookId;
        if (JudgeUtils.isPad(mContext)){
            columnNum=7;
        }else {
            columnNum=5;
        }
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics  dm = new DisplayMetrics ();
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);

        // In portrait the shorter screen side is used. For example, 1080 px with a margin of 40 px
        // over 5 columns gives (1080-40)/5 = 208 px per cell. In landscape, half of the longer
        // side is split instead.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            itemWidth = (Math.min(dm.heightPixels, dm.widthPixels)-DensityUtil.dip2px(left))/columnNum;
        }else {
            itemWidth = (Math.max(dm.heightPixels, dm.widthPixels)/2 -DensityUtil.dip2px(left-0.4f))/columnNum;
        }
        // The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and the remove and add calls below need a resizable list. This line expects at least one
        // entry.
        catalogVerseList= new ArrayList<>(Arrays.asList(gson.fromJson(bd,CatalogVerseDto[].class)));
        Collections.sort(catalogVerseList);
        // After sorting, an intro entry (id 0) at index 0 is kept only when the intro setting is
        // on and the activity type is 2 or 7. Otherwise it is dropped.
        if (!(PersonPre.getIntroVisible()&&activity!=null&&(activity.getType()==2||activity.getType()==7)) &&(catalogVerseList.get(0).getId()==0)){//去掉简介
            catalogVerseList.remove(0);
        }
        // The placeholder (id -1, verses -1) becomes the choose_chapter heading. It shifts every
        // chapter one index to the right, which the offset in getView compensates for.
        CatalogVerseDto cto=new CatalogVerseDto();
        cto.setId(-1);
        cto.setVerses(-1);
        catalogVerseList.add(0,cto);//添加一个标题去占位
    }

    @Override
    public int getCount() {
        // Rows round up so a partial last row still appears. For example, 50 chapters plus the
        // heading make 51 entries, which fill 11 rows at 5 columns. A null list yields 0.
        int size=0;
        if (catalogVerseList!=null){
            size= (int) Math.ceil((double)catalogVerseList.size() / (double) columnNum);
        }
        return size;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        View v=view;
        if (view==null){
            v= inflater.inflate(R.layout.item_two_catalog_chapter,viewGroup,false);
            holder=new ViewHolder(v);
            v.setTag(holder);
        }else {
            holder= (ViewHolder) v.getTag();
        }
        holder.chapterTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));//标题
        // The value 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so dividers are drawn only between
        // cells.
        holder.chapterContainer.setShowDividers(2);
        holder.chapterContainer.setDividerDrawable(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.catalog_divider_dark : R.drawable.catalog_divider_light));//线
        // Full rows get columnNum cells; only the row that runs past the list's end gets the
        // remainder. With 51 entries and 5 columns, row 10 gets 51%5 = 1 cell, and row 3 gets 5.
        int rowItemNum=catalogVerseList.size()<(position+1)*columnNum?catalogVerseList.size()%columnNum:columnNum;
        // Cells in full rows share the width equally through weight 1. The fixed-width lp is for
        // short rows.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, DensityUtil.dip2px(45));
        params.weight = 1.0f;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, DensityUtil.dip2px(45));
        final LinearLayout.LayoutParams x=params;
        // Cells are rebuilt when the container holds another number of children or another row's
        // cells. Otherwise the existing cells keep their text and tags, and only their colors and
        // selection are refreshed in the else branch.
        if (holder.chapterContainer.getChildCount()!=rowItemNum||!(bookId+"%"+catalogVerseList.get(columnNum*position).getId()).equals(holder.chapterContainer.getChildAt(0).getTag())){
            holder.chapterContainer.removeAllViews();
            for (int i=0;i<rowItemNum;i++){
                final TextView tv=new TextView(mContext);
                // In multi-select mode, or while no chapter is selected, text uses a plain color.
                // Once a chapter is selected, a color state list is used so the selected cell
                // looks different.
                if (activity.isMultiple()&&!PersonPre.getVersesVisible()){ //多选
                    tv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white: UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                }else if (TextUtils.isEmpty(activity.getSelectChapterTag())){//没有选中章节时
                    tv.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                }else {
                    tv.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_"+PersonPre.getStyleColor())));
                }
                tv.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));//选中效果
                tv.setTextSize(15f);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER);
                // Computes the list index for this cell and clamps a negative index to 0.
                int index = columnNum * position + i<0?0:columnNum * position + i;//处理跨界情况
                if (catalogVerseList.get(index).getId()==-1){//标题加粗 id ==-1
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }else {
                    tv.setTypeface(Typeface.DEFAULT);
                }
                // This runs after the color branches above, so the heading always ends up gray
                // whatever mode applied.
                if (catalogVerseList.get(index).getId()==-1){//标题设置为字灰色，不可点击，id ==-1
                    tv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                }
                tv.setText(changeChapterName(catalogVerseList.get(index).getId()));
                // Tags look like "40%5". The click handler, the selection checks, the refresh
                // branch and the verse grid all split this string on % to recover the book and
                // chapter.
                tv.setTag(bookId+"%"+catalogVerseList.get(index).getId());
                // A non-null result means this chapter is already recorded as chosen in the
                // multi-choose adapter. That marks the cell selected below.
                final CommonChooseDto goalData=((HomeCatalogClassicActivity)mContext).getCatalogMultiChooseAdapter().getGoalData(bookId,catalogVerseList.get(index).getId());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The heading's tag carries chapter -1, so tapping the heading changes
                        // nothing.
                        if (view.getTag().equals(bookId+"%-1")){//标题 id ==-1
                            return;
                        }
                        if (activity!=null){
                            // The tag is stored before any result is set, so the row expands to
                            // show its verse grid after the refresh even when no goal result is
                            // sent.
                            activity.setSelectChapterTag((String) view.getTag());
                            // For types above 0, a whole-chapter result (verse -1) is sent by type
                            // 7 always, by type 3 when verses are hidden, and by other types when
                            // no verse is needed. For types 0 and below, a result is sent only in
                            // single-choice mode with verses hidden.
                            if (activity.getType()>0){
                                if (activity.getType()==3){
                                    if (!PersonPre.getVersesVisible()){
                                        activity.setGoalResult(bookId,Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }else if (activity.getType()==6){
                                    if (!activity.isNeedVerse()){
                                        activity.setGoalResult(bookId,Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }else if (activity.getType()==7){
                                    activity.setGoalResult(bookId,Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                }else {
                                    if (!activity.isNeedVerse()){
                                        activity.setGoalResult(bookId,Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }

                            }else {
                                if (!PersonPre.getVersesVisible()){//非经文模式
                                    if (!activity.isMultiple()){ //非多选
                                        activity.setGoalResult(bookId,Integer.parseInt(((String) view.getTag()).split("%")[1]),-1);
                                    }
                                }
                            }
                        }
                        // All rows are redrawn so the previous cell loses its highlight and the
                        // verse grid moves under the new row.
                        notifyDataSetChanged();
                    }
                });
                // In multi-select mode, the highlight and the light background follow goalData,
                // which is looked up by book and chapter.
                if (activity.getType()==-1&&activity.isMultiple()&&!PersonPre.getVersesVisible()){//多选模式
                    if (activity.getCatalogMultiChooseAdapter().containsKey(String.valueOf(tv.getTag()))){
                        tv.setSelected(true);
                    }else {
                        tv.setSelected(false);//默认没有选中
                    }
                    if (goalData!=null){
                        tv.setSelected(true);
                        tv.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_light : UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    }else {
                        tv.setSelected(false);
                        tv.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));//选中效果
                    }
                }else {
                    // In single mode, a cell is selected when its tag matches the activity's
                    // selection or it has goalData. For Chinese locales the chapter suffix is
                    // appended, so "5" becomes "5章". The intro cell never gets the suffix.
                    if (activity.getSelectChapterTag().equals(tv.getTag())||goalData!=null){
                        tv.setSelected(true);
                        tv.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_light : UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                        if (!tv.getText().toString().endsWith(getLocalText()) &&!tv.getText().toString().equals(mContext.getString(R.string.introduce))){
                            tv.append(getLocalText());
                        }
                    }else {
                        tv.setSelected(false);
                        tv.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));//选中效果
                        // When a cell is deselected, the suffix is stripped again. Digits-only
                        // text and the heading are left unchanged.
                        if (!TextUtils.isDigitsOnly(tv.getText())&&!tv.getText().toString().equals(mContext.getString(R.string.choose_chapter))){//去掉“章”后缀
                            tv.setText(tv.getText().toString().replace(getLocalText(),""));
                        }
                    }
                }
                // Short rows use the fixed width so their cells stay under the matching columns of
                // full rows.
                if (rowItemNum<columnNum){
                    tv.setLayoutParams(lp);
                }else {
                    tv.setLayoutParams(x);
                }

                holder.chapterContainer.addView(tv,i);
            }

        }else {
            //同一页只会更新自己需要的颜色
            for (int i=0;i<holder.chapterContainer.getChildCount();i++){
                TextView tv= (TextView) holder.chapterContainer.getChildAt(i);
                // In the refresh branch, the heading is recognized by its text, because this path
                // does not reread list data.
                if (tv.getText().toString().equals(mContext.getString(R.string.choose_chapter))){//标题不可选
                    tv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));//不可选中
                }else if (activity.isMultiple()&&!PersonPre.getVersesVisible()){ //多选
                    tv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.white: UIUtils.getColorId(mContext, "bible_color_"+PersonPre.getStyleColor())));
                }else if (TextUtils.isEmpty(activity.getSelectChapterTag())){//没有选中章节时
                    tv.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.white:UIUtils.getColorId(mContext,"bible_color_"+PersonPre.getStyleColor())));
                }else {
                    tv.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.tab_text_color_dark : UIUtils.getColorId(mContext, "tab_text_color_"+PersonPre.getStyleColor())));
                }



                final CommonChooseDto goalData;
                String tag= (String) tv.getTag();
                // The book and chapter come from the cell's own tag; this local bookId shadows the
                // field. A cell without a tag gets no goalData.
                if (!TextUtils.isEmpty(tag)){
                    String res[]=tag.split("%");
                    int bookId=Integer.parseInt(res[0]);
                    int chapterId=Integer.parseInt(res[1]);
                    goalData=((HomeCatalogClassicActivity)mContext).getCatalogMultiChooseAdapter().getGoalData(bookId,chapterId);
                }else {
                    goalData=null;
                }
                if (activity.getType()==-1&&activity.isMultiple()&&!PersonPre.getVersesVisible()){//多选模式
                    if (activity.getCatalogMultiChooseAdapter().containsKey(String.valueOf(tv.getTag()))){
                        tv.setSelected(true);
                    }else {
                        tv.setSelected(false);//默认没有选中
                    }
                    if (goalData!=null){
                        tv.setSelected(true);
                        tv.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_light : UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                    }else {
                        tv.setSelected(false);
                        tv.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));//选中效果
                    }
                }else {
                    if (activity.getSelectChapterTag().equals(tv.getTag())||goalData!=null){
                        tv.setSelected(true);
                        tv.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_light : UIUtils.getColorId(mContext, "bible_light_color_"+PersonPre.getStyleColor())));
                        if (!tv.getText().toString().endsWith(getLocalText()) &&!tv.getText().toString().equals(mContext.getString(R.string.introduce))){
                            tv.append(getLocalText());
                        }
                    }else {
                        tv.setSelected(false);
                        tv.setBackgroundResource(PersonPre.getDark()?R.drawable.catalog_item_select_dark:UIUtils.getResId(mContext,"catalog_item_select_"+PersonPre.getStyleColor()));//选中效果
                        if (!TextUtils.isDigitsOnly(tv.getText())&&!tv.getText().toString().equals(mContext.getString(R.string.choose_chapter))){//去掉“章”后缀
                            tv.setText(tv.getText().toString().replace(getLocalText(),""));
                        }
                    }
                }

            }
        }

        // With an intro at index 1, chapter n sits at index n+1, so the offset is -1. Without an
        // intro, chapter n sits at index n. Either way, index = chapter - offset. For example,
        // chapter 7 with an intro is index 8, which is row 1 at 5 columns.
        int offset=!catalogVerseList.isEmpty()&&catalogVerseList.get(1).getId()==0 ? -1:0;
        // The verse grid is shown only when the type allows verse picking, verses are visible (or
        // the type is 2), a chapter is selected, this is the row containing that chapter's index,
        // and the type is not 7.
        if (((activity.getType()<=0||activity.getType()==3||activity.isNeedVerse())&&(PersonPre.getVersesVisible()||activity.getType()==2))&&!TextUtils.isEmpty(activity.getSelectChapterTag())&&position == (Integer.parseInt(activity.getSelectChapterTag().split("%")[1])-offset)/columnNum && !(activity.getType()==7)) {
            holder.verseGrid.setVisibility(View.VISIBLE);
            // The grid uses 10 columns on pads and 7 elsewhere.
            holder.verseGrid.setNumColumns(JudgeUtils.isPad(mContext)?10:7);
            int selectedIndex = Integer.parseInt(activity.getSelectChapterTag().split("%")[1]) - offset;
            // The index is clamped to the last entry so a selection past the end still resolves to
            // a chapter.
            if (selectedIndex >=catalogVerseList.size()) selectedIndex = catalogVerseList.size() - 1;
            final CatalogVerseDto chapterDto = catalogVerseList.get(selectedIndex);
            // The grid has verses+2 cells. Position 0 is a bar, positions 1 to verses are the
            // verses, and the last position selects all.
            final CatalogTwoVerseAdapter catalogTwoVerseAdapter=new CatalogTwoVerseAdapter(mContext,chapterDto.getVerses()+2,bookId,chapterDto.getId());
            holder.verseGrid.setAdapter(catalogTwoVerseAdapter);
            holder.verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This skips taps when the stored selection has no chapter part after %.
                    if (activity.getSelectChapterTag().split("%").length<2){
                        return;
                    }
                    if (i==0){
                        return;//bar的位置不能点击
                    }
                    // The last cell selects every verse. With 31 verses, the count is 33 and 32 is
                    // passed on.
                    if (i==catalogTwoVerseAdapter.getCount()-1) {//全选
                        activity.setGoalResultAll(bookId, Integer.parseInt(activity.getSelectChapterTag().split("%")[1]), catalogTwoVerseAdapter.getCount()-1);
                        catalogTwoVerseAdapter.notifyDataSetChanged();
                    }else {
                        // For types above 0 and in single mode, the grid is refreshed and verse i
                        // is sent as the result. In multi-select mode, i is added to the
                        // activity's verse ids instead.
                        if (activity.getType()>0){
                            catalogTwoVerseAdapter.notifyDataSetChanged();
                            activity.setGoalResult(bookId, Integer.parseInt(activity.getSelectChapterTag().split("%")[1]), i);
                        }else {
                            if (activity.isMultiple()){//多选
                                activity.addVerseIds(i);
                                catalogTwoVerseAdapter.notifyDataSetChanged();
                            }else {
                                catalogTwoVerseAdapter.notifyDataSetChanged();
                                activity.setGoalResult(bookId, Integer.parseInt(activity.getSelectChapterTag().split("%")[1]), i);
                            }

                        }
                    }
                }
            });
            // Each section heading is shown as its number, a dot and the processed title, one per
            // line. The text is cleared first so a reused view does not accumulate headings.
            if (chapterDto.getTs()!=null&&!chapterDto.getTs().isEmpty()){
                holder.chapterTitle.setVisibility(View.VISIBLE);
                holder.chapterTitle.setText("");//解决重复
                for (int m=0;m<chapterDto.getTs().size();m++){
                    if (m>0){
                        holder.chapterTitle.append("\n");
                    }
                    String s= BibleTextTools.doTitle(chapterDto.getTs().get(m).getT());
                    String tKey=chapterDto.getTs().get(m).getI()+"."+s;
                    holder.chapterTitle.append(tKey);
                }
            }else {
                holder.chapterTitle.setVisibility(View.GONE);
            }
            // bottomShow is shown and hidden together with the verse grid.
            holder.bottomShow.setVisibility(View.VISIBLE);
        } else {
            holder.bottomShow.setVisibility(View.GONE);
            holder.chapterTitle.setVisibility(View.GONE);
            holder.verseGrid.setVisibility(View.GONE);
        }
        return v;
    }


    /**
     * Maps a list id to cell text: 0 becomes the intro label, -1 becomes the heading label, and
     * any other id becomes the chapter number.
     */
    private String changeChapterName(int id){
        String name="";
        if (id==0){
            name=mContext.getString(R.string.introduce);
        }else if (id==-1){
            name=mContext.getString(R.string.choose_chapter);
        }else {
            name=String.valueOf(id);
        }
        return name;
    }

    /**
     * Returns the chapter suffix "章" for CN and TW, and an empty string otherwise. For other
     * languages, the append and strip steps in getView therefore change nothing.
     */
    private String getLocalText(){
        String iso=LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if ("CN".equals(iso)||"TW".equals(iso)){
            return "章";
        }else {
            return "";
        }

    }
    /**
     * Holds the views of one row layout, bound by xUtils from the annotated ids when the row is
     * first inflated.
     */
    private class ViewHolder{
        @ViewInject(R.id.chapter_item_container)
        LinearLayout chapterContainer;

        @ViewInject(R.id.verse_grid)
        GridView verseGrid;

        @ViewInject(R.id.chapter_title)
        TextView chapterTitle;

        @ViewInject(R.id.bottom_show)
        View bottomShow;

        /**
         * Injection fills the annotated fields from the given row view, so the holder must be
         * created after inflation.
         */
        ViewHolder(View view) {
            x.view().inject(this,view);
        }
    }

}
