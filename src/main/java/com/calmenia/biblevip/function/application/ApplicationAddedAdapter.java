/*
 * Drives a drag-reorderable list of MyRecommendDto entries built on GestureAdapter, with an
 * optional select mode in which each cell shows a cancel marker and one entry, tracked by id, is
 * highlighted. The highlighted entry is stored as an id rather than a position, so it follows the
 * item when rows are dragged; -1 marks that nothing is highlighted, and the position or data is
 * found again by a linear scan. The cell label prefers the entry's remarks and falls back to its
 * name, and the cell background is chosen by the current dark flag and style colour, both read
 * once when the adapter is built.
 */
package com.calmenia.biblevip.function.application;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplicationAddedAdapter extends GestureAdapter<MyRecommendDto, GestureViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private boolean isDark;
    /**
     * While false, cancel markers are hidden and no cell shows as selected, whatever selectItemId
     * holds.
     */
    private boolean isSelectMode;
    /**
     * Replaced in the constructor by the stored style colour, so "red" is only the value before
     * that.
     */
    private String styleColor = "red";
    /**
     * Starts at 0 rather than -1, so the methods that check for -1 do not treat this initial value
     * as cleared.
     */
    private long selectItemId = 0;
    private OnViewClickListener onViewClickListener;

    public ApplicationAddedAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        isSelectMode = false;
        this.isDark = PersonPre.getDark();
        styleColor = PersonPre.getStyleColor();
    }

    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        notifyDataSetChanged();
    }

    /**
     * Returns false and skips the redraw when the id is already the highlighted one; true means
     * the highlight moved and the list was redrawn.
     */
    public boolean setSelectItemId(long selectItemId) {
        if(this.selectItemId == selectItemId){
            return false;
        }
        this.selectItemId = selectItemId;
        notifyDataSetChanged();
        return true;
    }

    /**
     * Scans every entry without stopping, so if two entries share the id the later position wins;
     * returns -1 when the id is cleared or no longer in the list.
     */
    public int getSelectPosition() {
        if(selectItemId == -1){
            return -1;
        }
        int selectPosition = -1;
        for(int i = 0;i < getData().size();i ++){
            if(getItem(i).getId() == selectItemId){
                selectPosition = i;
            }
        }
        return selectPosition;
    }

    /**
     * Returns null both when the highlight is cleared and when the stored id matches no entry, for
     * example after the entry was removed without clearing the id.
     */
    public MyRecommendDto getSelectData() {
        if(selectItemId == -1){
            return null;
        }
        int selectPosition = -1;
        for(int i = 0;i < getData().size();i ++){
            if(getItem(i).getId() == selectItemId){
                selectPosition = i;
            }
        }
        if(selectPosition == -1){
            return null;
        }
        return getData().get(selectPosition);
    }

    /**
     * Clears the highlight only when the given id is the highlighted one, so a caller removing an
     * entry can pass its id unconditionally; returns whether anything was cleared.
     */
    public boolean judgeClearSelectId(long selectItemId) {
        if(this.selectItemId == selectItemId){
            this.selectItemId = -1;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void addData(MyRecommendDto data) {
        getData().add(data);
        notifyDataSetChanged();
    }

    /**
     * Uses a single-item removal notice so the list can animate the removal; positions of the
     * cells below shift down by one.
     */
    public void removeData(int position) {
        getData().remove(position);
        notifyItemRemoved(position);
    }
    /**
     * Replaces the entry at the position rather than inserting, so the list size is unchanged and
     * only that row is redrawn.
     */
    public void insertData(int position,MyRecommendDto data) {
        getData().set(position,data);
        notifyItemChanged(position);
    }

    @Override
    public GestureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_function_collect, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holder, final int position) {
        // The GestureAdapter base is called first so its own binding for drag handling runs before
        // the cell content is filled.
        super.onBindViewHolder(holder, position);
        final ViewHolder listHolder = (ViewHolder) holder;
        // In light mode the drawable is looked up by name from the style colour; with a style
        // colour of "red" it resolves "function_collect_back_red".
        listHolder.itemBack.setBackgroundResource(isDark ? R.drawable.function_collect_back_dark : UIUtils.getResId(mContext,"function_collect_back_" + styleColor));
        if(!TextUtils.isEmpty(getItem(position).getIcon())){
            GlideHelper.showFunctionItemImg(getItem(position).getIcon(),listHolder.functionIcon);
            listHolder.functionIcon.setVisibility(View.VISIBLE);
            listHolder.functionTextIcon.setVisibility(View.GONE);
        }else{
            listHolder.functionTextIcon.setVisibility(View.VISIBLE);
            listHolder.functionIcon.setVisibility(View.GONE);
            // The text badge uses the same remarks-else-name rule as the label below, so a renamed
            // entry shows its remark in both places.
            listHolder.functionTextIcon.setText(TextUtils.isEmpty(getItem(position).getRemarks()) ? getItem(position).getName() : getItem(position).getRemarks());
            listHolder.functionTextIcon.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
            listHolder.functionTextIcon.setBackgroundResource(isDark ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light);
        }
        listHolder.functionName.setText(TextUtils.isEmpty(getItem(position).getRemarks()) ? getItem(position).getName() : getItem(position).getRemarks());
        listHolder.functionName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
        if(isSelectMode){
            listHolder.functionSelect.setVisibility(View.VISIBLE);
            listHolder.functionSelect.setImageResource(isDark ? R.drawable.function_cancel_dark : R.drawable.function_cancel_light);
            listHolder.functionSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Code 1 reports a tap on the cancel marker; the position is the holder's
                    // current adapter position at tap time.
                    int currentPosition = listHolder.getAdapterPosition();
                    if(currentPosition < 0){
                        return;
                    }
                    onViewClickListener.onViewClick(1,currentPosition);
                }
            });
            // The highlight is compared by id, so a dragged entry stays highlighted at its new row
            // once it is rebound.
            if(selectItemId == getItem(position).getId()){
                listHolder.itemBack.setSelected(true);
            }else{
                listHolder.itemBack.setSelected(false);
            }
        }else{
            // Outside select mode the selected state is cleared explicitly so a recycled cell does
            // not keep the highlight of a former item.
            listHolder.functionSelect.setVisibility(View.GONE);
            listHolder.itemBack.setSelected(false);
        }
    }

    public long getSelectItemId() {
        return selectItemId;
    }

    /**
     * Rows can be dragged by the dragView handle but not swiped away.
     */
    private class ViewHolder extends GestureViewHolder {
        @ViewInject(R.id.item_back)
        FrameLayout itemBack;
        @ViewInject(R.id.drag_view)
        private View dragView;
        @ViewInject(R.id.function_icon)
        private ImageView functionIcon;
        @ViewInject(R.id.function_text_icon)
        private TextView functionTextIcon;
        @ViewInject(R.id.function_name)
        private TextView functionName;
        @ViewInject(R.id.function_select)
        private ImageView functionSelect;
        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

        @Override
        public void onItemSelect() {
            super.onItemSelect();

        }

        @Override
        public boolean canDrag() {
            return true;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }

        @Override
        public View getDraggableView() {
            return dragView;
        }
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
