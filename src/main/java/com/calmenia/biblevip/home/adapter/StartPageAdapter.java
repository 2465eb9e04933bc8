/*
 * Shows the configurable start-page entries in a RecyclerView and lets the user reorder them by
 * dragging, as an AdapterItemTouch for BibleSetTouchHelperCallback. The first two rows are locked:
 * a touch on them sets isMoveTouch to false, which is exposed through isMoveImgTouch, and
 * onItemMove also refuses any move from or to them. Each accepted move swaps the two entries,
 * animates the change and saves the whole order as JSON through PersonPre.saveOtherPageDate. When
 * the drag ends, onItemDismiss redraws the last two rows that were swapped.
 */
package com.calmenia.biblevip.home.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.util.Collections;
import java.util.List;

public class StartPageAdapter extends CommonRecyclerAdapter<StartPageSetDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    /**
     * Set on each ACTION_DOWN from a row, so it reflects whichever row was touched last; it starts
     * as true.
     */
    private boolean isMoveTouch = true;

    public StartPageAdapter(Context context, List<StartPageSetDto> beans, int layoutId) {
        super(context, beans, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, StartPageSetDto startPageSetDto, int position) {
        RelativeLayout layoutBody = holder.getView(R.id.layout_body);
        ImageView imgLogo = holder.getView(R.id.img_logo);
        TextView tvName = holder.getView(R.id.tv_name);
        ImageView imgMove = holder.getView(R.id.img_move);
        // Known page types get a fixed localized name. For other types, a non-zero name resource
        // is used in preference to the plain name string.
        tvName.setText(getPageName(startPageSetDto.getType(), startPageSetDto.getNameResId() == 0 ? startPageSetDto.getName() : (mContext.getString(startPageSetDto.getNameResId()))));
        String sufixStr = PersonPre.getDark() ? "_dark" : "_light";
        // The icon resource is found by name: the icon value with "_dark" or "_light" appended to
        // match the mode.
        String iconstr = startPageSetDto.getIcon() + sufixStr;
        imgLogo.setImageResource(UIUtils.getResId(mContext, iconstr));
        if (PersonPre.getDark()) {
            layoutBody.setBackgroundResource(R.drawable.common_bg_dark);
        } else {
            layoutBody.setBackgroundResource(R.drawable.common_bg_light);
        }
        tvName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        // 前两项固定，不可拖动排序
        if ((position == 0 || position == 1)) {
            imgMove.setImageResource(PersonPre.getDark() ? R.drawable.home_lock_dack : R.drawable.home_lock_light);
            // Returning true consumes every event on the row. The listener only records, on
            // ACTION_DOWN, whether a drag may start.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isMoveTouch = false;
                    }
                    return true;
                }
            });
        } else {
            imgMove.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isMoveTouch = true;
                    }
                    return true;
                }
            });
        }
    }

    int fromPosition;
    int toPosition;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Rows 0 and 1 can be neither the source nor the target of a move, so nothing can be
        // dragged into the locked slots either.
        if (toPosition == 0 || toPosition == 1 || fromPosition == 0 || fromPosition == 1) {
            return;
        }
        Collections.swap(mDatas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Saves after every step rather than on drop, so the stored order is current even if the
        // drag is cut short.
        PersonPre.saveOtherPageDate(new Gson().toJson(mDatas));
        // Keeps only the latest pair, and onItemDismiss rebinds just these two rows.
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override
    public void onItemDismiss() {
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    /**
     * The listed types, from -3 to 5 and 10 to 13, map to fixed string resources. Any other type,
     * such as 6, falls back to def.
     */
    private String getPageName(int type, String def) {
        switch (type) {
            case -3: // 圣经标页码
                return getString(R.string.bible_page_number);
            case -2:// 新约目录
                return getString(R.string.new_testament_list);
            case -1:// 旧约目录
                return getString(R.string.old_testament_list);
            case 0:
                return getString(R.string.bible_annotation);
            case 1:
                return getString(R.string.read_mode);
            case 2:
                return getString(R.string.plan_center);
            case 3:
                return getString(R.string.bible_dictionary);
            case 4:
                return getString(R.string.bible_original);
            case 5:
                return getString(R.string.my_write_card);
            case 10:
                return getString(R.string.history_record);
            case 11:
                return getString(R.string.my_label);
            case 12:
                return getString(R.string.bible_group);
            case 13:
                return getString(R.string.my_note);
            default:
                return def;
        }
    }

    private String getString(int titleId) {
        return mContext.getString(titleId);
    }

    @Override
    public boolean isMoveImgTouch() {
        return isMoveTouch;
    }
}
