/*
 * Shows a reorderable list of Bible translations. Each row can be checked or unchecked, flagged
 * when a newer version exists, and marked when audio is available. The checked ids live in a
 * shared selectId list. Every change to that list is saved through PersonPre as JSON of the
 * checked items, in adapter order. Row taps go to the RecycleClickListener. setSelectId,
 * setAllBibleVersion and setRecycleClickListener are expected before rows are bound or clicked.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.BibleV2ItemDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row data is kept by GestureAdapter (getData/getItem), which also handles drag reordering through
 * the holder's drag view.
 */
public class TranslateDownloadAdapter extends GestureAdapter<BibleV2ItemDto,GestureViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<BibleV2ItemDto> allItem  = new ArrayList<>();
    private RecycleClickListener<BibleV2ItemDto> recycleClickListener;
    /**
     * Latest known version per translation id, compared against each item's getVers() to show the
     * new-version notice.
     */
    Map<String,Long> allBibleVersion;
    private Gson gson;
    /**
     * Ids of checked translations. This is the same list object passed to setSelectId and returned
     * by getSelectId, so changes here are seen by the caller too.
     */
    List<String> selectId;
    /**
     * Set to true once the user presses a row's select icon, even if addSelect then refuses the
     * change.
     */
    private boolean haveChange = false;

    /**
     * Rebinds every row so each one swaps between its delete icon and its drag handle.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }
    // 转化为 List 对象实体
    public List<BibleV2ItemDto> getTransList(){
        // Walks the adapter data rather than selectId, so the result follows the on-screen order.
        // Data [A,B,C] with selectId [C,A] gives [A,C].
        List<BibleV2ItemDto> transList = new ArrayList<>();
        for(int i =0;i< getData().size();i++){
            if(selectId.contains(getItem(i).getId())){
                transList.add(getItem(i));
            }
        }
        return transList;
    }

    /**
     * Appends the item and checks it, adding its id only once, then saves the checked list and
     * refreshes.
     */
    public void addData(BibleV2ItemDto dto){
        getData().add(dto);
        if(!selectId.contains(dto.getId())){
            selectId.add(dto.getId());
        }
        String saveJson = gson.toJson(getTransList());
        PersonPre.saveTransList(saveJson);
        notifyDataSetChanged();
    }
    public void removeData(int position){
        BibleV2ItemDto bibleV2Dto = getData().get(position);
        // The id is unchecked before saving, so the saved JSON already leaves this item out; the
        // row itself is removed afterwards.
        selectId.remove(bibleV2Dto.getId());
        String saveJson = gson.toJson(getTransList());
        PersonPre.saveTransList(saveJson);
        getData().remove(position);
        notifyDataSetChanged();
    }
    /**
     * Replaces one row in place and leaves the selection and saved list as they are.
     */
    public void changeData(int position,BibleV2ItemDto dto){
        getData().set(position,dto);
        notifyItemChanged(position);
    }

    public void addSelect(String id){
        if(id == null){
            return;
        }
        // Toggles the id. Unchecking is refused with a toast when it is the only checked id, so at
        // least one translation always stays checked. For example, with selectId ["a"], tapping
        // "a" leaves it unchanged.
        if(selectId.contains(id)){
            if(selectId.size()<=1){
                ToastUtil.showMessage(mContext,mContext.getString(R.string.please_choose_one_bible));
                return;
            }
            selectId.remove(id);
        }else {
            selectId.add(id);
        }
        // Tells the hosting ResourceManageActivity that something changed; other contexts are
        // skipped.
        if(mContext instanceof ResourceManageActivity){
            ((ResourceManageActivity) mContext).setChange(true);
        }
        String saveJson = gson.toJson(getTransList());
        PersonPre.saveTransList(saveJson);
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<BibleV2ItemDto> data) {
        // A null list is ignored and the current rows are kept.
        if(data == null){
            return;
        }
       super.setData(data);
    }

    /**
     * selectId, the version map and the click listener are not set here and must be supplied
     * through their setters.
     */
    public TranslateDownloadAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        gson = new Gson();
    }

    @Override
    public GestureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_translat_down,parent,false);
        return new ViewHolder(view);
    }
    /**
     * When true, rows show the delete icon in place of the drag handle.
     */
    private boolean isDeleteMode = false;

    @Override
    public void onBindViewHolder(final GestureViewHolder holder, int index) {
        // The super call keeps GestureAdapter's own binding for drag support.
        super.onBindViewHolder(holder, index);

        ViewHolder vh = (ViewHolder) holder;
        BibleV2ItemDto item = getItem(index);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if(isDeleteMode){
            vh.deleteView.setVisibility(View.VISIBLE);
            vh.dragView.setVisibility(View.GONE);
        }else{
            vh.deleteView.setVisibility(View.GONE);
            vh.dragView.setVisibility(View.VISIBLE);
        }
        // Only an audios value of exactly 1 shows the voice icon.
        if(item.getAudios() == 1){
            vh.voiceHas.setVisibility(View.VISIBLE);
        }else{
            vh.voiceHas.setVisibility(View.GONE);
        }


        // A checked row highlights its select icon and title and shows the see icon; an unchecked
        // row hides the see icon.
        if(selectId.contains(item.getId())){
            vh.downSelect.setSelected(true);
            vh.bookName.setSelected(true);
            vh.seeView.setVisibility(View.VISIBLE);
        }else{
            vh.bookName.setSelected(false);
            vh.downSelect.setSelected(false);
            vh.seeView.setVisibility(View.GONE);
        }

        vh.downSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                haveChange = true;
                addSelect(item.getId());
            }
        });
        // Stays -1 (no notice) when the map is unset or has no entry for this id. Either case
        // throws on the lookup or the unboxing, and the catch leaves the default in place.
        long version = -1;
        try{
            version = allBibleVersion.get(item.getId());
        }catch (Exception e){
            e.printStackTrace();
        }
        // vers 3 with a map value of 5 shows the notice; a map value of 3, or the -1 default,
        // hides it.
        boolean haveNewVersion = version >= 0 && (item.getVers() < version);
        vh.bookName.setText(item.getTitle());
        if(haveNewVersion){
            vh.newVersionNotice.setVisibility(View.VISIBLE);
            vh.newVersionNotice.setText(String.format("(%s)",mContext.getString(R.string.new_version)));
        }else {
            vh.newVersionNotice.setVisibility(View.GONE);
        }
        // The delete icon is reported through onItemLongClick, so the listener treats a long click
        // as a delete request.
        vh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleClickListener.onItemLongClick(item);
            }
        });
        vh.downContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 marks a tap on the row's card; the see icon sends the same item with mode
                // 1.
                recycleClickListener.onItemClick(item,0);
            }
        });
        vh.seeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleClickListener.onItemClick(item,1);
            }
        });
        vh.hotText.setText(item.getAbbr() + " " + item.getLang());
    }

    /**
     * Colors and icons follow the dark-mode and style settings read when the holder is created.
     * Holders that are reused keep the theme they were built with.
     */
    private class ViewHolder extends GestureViewHolder{
        ImageView downSelect,dragView,deleteView,voiceHas,seeView;
        CardView downContainer;
        TextView bookName,newVersionNotice,hotText;
        TextView un_down_label_name;


        public ViewHolder(View v) {
            super(v);
            downSelect = (ImageView) v.findViewById(R.id.img_down_select);
            bookName = (TextView) v.findViewById(R.id.tv_bible_book_name);
            dragView = (ImageView) v.findViewById(R.id.img_drag_view);
            deleteView = (ImageView) v.findViewById(R.id.img_delete_view);
            downContainer = (CardView) v.findViewById(R.id.down_container);
            newVersionNotice = (TextView) v.findViewById(R.id.tv_new_version_notice);
            hotText = (TextView) v.findViewById(R.id.tv_hot_text);
            voiceHas = (ImageView) v.findViewById(R.id.img_voice_has);
            seeView = (ImageView) v.findViewById(R.id.img_see_view);

            // 样式处理
            bookName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?R.color.main_text_dark:R.color.main_text_light));
            dragView.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            deleteView.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            // Outside dark mode, the select icon is found by resource name using the current style
            // color as a suffix.
            downSelect.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark :
                    UIUtils.getResId(mContext,"download_select_" + PersonPre.getStyleColor()));
            hotText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            seeView.setImageResource(PersonPre.getDark() ? R.drawable.home_restore_dark : R.drawable.home_restore_light);

            downContainer.setCardBackgroundColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            newVersionNotice.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));

        }


        @Override
        public View getDraggableView() {
            return dragView;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }

        @Override
        public boolean canDrag() {
            return true;
        }
    }

    /**
     * Matches on item id despite the parameter name, and returns -1 when no row has that id.
     */
    public int getPosition(String name){
        for (int i =0;i<getData().size();i++){
            if(getItem(i).getId().equals(name)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands out the live list, not a copy.
     */
    public List<String> getSelectId(){
        return selectId;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    /**
     * Reports whether the select icon was pressed since this adapter was created; nothing here
     * resets it.
     */
    public boolean isHaveChange() {
        return haveChange;
    }

    /**
     * The map is read on every bind, so a later notify is needed for new values to show.
     */
    public void setAllBibleVersion(Map<String, Long> allBibleVersion) {
        this.allBibleVersion = allBibleVersion;
    }

    public void setRecycleClickListener(RecycleClickListener recycleClickListener) {
        this.recycleClickListener = recycleClickListener;
    }

    public void setSelectId(List<String> selectId) {
        this.selectId = selectId;
    }
}
