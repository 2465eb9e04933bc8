/*
 * Drives a drag-sortable list of downloaded annotation packages, where each row can be ticked into
 * a selection, opened, viewed or deleted. The selection list comes in through setSelectId and is
 * kept by reference, so the caller and getSelectIds see the same list. Every change to the
 * selection or to the rows is written back through PersonPre as JSON, and the stored read id is
 * moved so it always points at a selected entry when one exists. setSelectId must be called before
 * rows are bound or any select method runs, and setRecycleClickListener before a row is tapped.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationNDownloadAdapter extends GestureAdapter<BibleAnnotationDto, GestureViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<BibleAnnotationDto> allItem = new ArrayList<>();
    private Gson gson;
    private RecycleClickListener<BibleAnnotationDto> recycleClickListener;
    private boolean isDeleteMode;
    /**
     * Version number per annotation id that isOld compares each row against; while it is null,
     * isOld treats every row as current.
     */
    Map<String, Long> allBibleVersion;
    /**
     * Set only when a row's select icon is tapped and never reset inside the adapter.
     */
    private boolean haveChange = false;

    /**
     * Selected ids in selection order; the first entry is the fallback read id in addSelect and
     * addData.
     */
    List<String> selectId;

    public AnnotationNDownloadAdapter(Context mainActivity) {
        mContext = mainActivity;
        inflater = LayoutInflater.from(mainActivity);
        gson = new Gson();
    }

    /**
     * Rebinds every row so each one swaps between its drag handle and its delete button.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    /**
     * 按当前数据顺序重新整理选中id
     */
    public void resortSelect() {
        // Rebuilds the selection in current row order and drops duplicates and ids no longer in
        // the data, e.g. selection [c, a] over rows a, b, c becomes [a, c].
        List<String> tempId = new ArrayList<>();
        for (BibleAnnotationDto d : getData()) {
            if (selectId.contains(d.getId()))
                if (!tempId.contains(d.getId()))
                    tempId.add(d.getId());
        }
        selectId.clear();
        selectId.addAll(tempId);

        PersonPre.saveAnnotationSelectList(gson.toJson(selectId));
    }

    /**
     * Tolerates a selection that was never set, and stores an empty string rather than an empty
     * JSON array.
     */
    public void clearSelect() {
        if (selectId != null)
            selectId.clear();
        PersonPre.saveAnnotationSelectList("");
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bible_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder viewhHolder, int position) {
        super.onBindViewHolder(viewhHolder, position);
        ViewHolder holder = (ViewHolder) viewhHolder;
        BibleAnnotationDto d = getItem(position);
        // A selected row highlights its icon and name and shows the view button; the else branch
        // resets recycled holders.
        if (selectId.contains(getItem(position).getId())) {
            holder.downSelect.setSelected(true);
            holder.bookName.setSelected(true);
            holder.seeView.setVisibility(View.VISIBLE);
        } else {
            holder.bookName.setSelected(false);
            holder.downSelect.setSelected(false);
            holder.seeView.setVisibility(View.GONE);
        }
        // Listeners are recreated on each bind so they capture this position's item d.
        holder.downSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                haveChange = true;
                addSelect(d.getId());
            }
        });
        int lvHot = d.getHots();

        // Hot levels 1 to 10 map to drawable rating_start_N; 0, negatives or values above 10 fall
        // back to rating_start_1.
        if (lvHot > 0 && lvHot < 11) {
            holder.loadHot.setImageResource(UIUtils.getResId(mContext, "rating_start_" + lvHot));
        } else {
            holder.loadHot.setImageResource(R.drawable.rating_start_1);
        }

        holder.bookName.setText(d.getName());

        if (isOld(d)) {
            holder.newVersionNotice.setVisibility(View.VISIBLE);
            holder.newVersionNotice.setText(String.format("(%s)", mContext.getString(R.string.new_version)));
            // Dark theme uses a fixed color; otherwise the color resource is picked by the current
            // style color name.
            holder.newVersionNotice.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
        } else {
            holder.newVersionNotice.setVisibility(View.GONE);
        }
        if (isDeleteMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.dragView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.dragView.setVisibility(View.VISIBLE);
        }
        // A delete tap is reported as a long click, a tap on the card as onItemClick code 0, and
        // the view button as code 2.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleClickListener.onItemLongClick(d);
            }
        });
        holder.downContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleClickListener.onItemClick(d, 0);
            }
        });
        holder.seeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleClickListener.onItemClick(d, 2);
            }
        });

        holder.downContainer.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
        holder.hotText.setText(d.getNameMin() + " " + d.getLanguage());
    }

    /**
     * Toggles the id and persists the selection. If the stored read id is no longer selected, it
     * moves to the first selected id, or to empty when nothing is left. E.g. with selection [a, b]
     * and read id a, tapping a leaves [b], so the read id becomes b.
     */
    public void addSelect(String id) {
        if (id == null) return;
        if (selectId.contains(id)) {
            selectId.remove(id);
        } else {
            selectId.add(id);
        }
        PersonPre.saveAnnotationSelectList(gson.toJson(selectId));
        if (!selectId.contains(PersonPre.getAnnotationReadId()))
            if (selectId.isEmpty()) {
                PersonPre.saveAnntaationReadId("");
            } else {
                PersonPre.saveAnntaationReadId(selectId.get(0));
            }
        notifyDataSetChanged();
    }

    /**
     * An item is old only when a positive version is known and the item's version is lower, e.g.
     * known 5 and item 3 gives true. A missing key unboxes null, which throws, is caught and
     * becomes -1, so the row counts as current.
     */
    private boolean isOld(BibleAnnotationDto d) {
        long localV;
        try {
            localV = allBibleVersion.get(d.getId());
        } catch (Exception e) {
            e.printStackTrace();
            localV = -1;
        }
        return localV > 0 && d.getVersion() < localV;
    }

    /**
     * Linear scan by id; returns -1 when no row matches.
     */
    public int getPosition(String id) {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Theme images and colors are set once when the holder is created, so a theme change shows
     * only on newly created holders.
     */
    private class ViewHolder extends GestureViewHolder {
        ImageView downSelect;
        TextView bookName;
        ImageView dragView, loadHot, deleteView, seeView;
        CardView downContainer;
        TextView newVersionNotice, hotText;

        public ViewHolder(View itemView) {
            super(itemView);
            downSelect = itemView.findViewById(R.id.down_select);
            bookName = itemView.findViewById(R.id.bible_book_name);
            dragView = itemView.findViewById(R.id.drag_view);
            deleteView = itemView.findViewById(R.id.delete_view);
            downContainer = itemView.findViewById(R.id.down_container);
            loadHot = itemView.findViewById(R.id.load_hot);
            newVersionNotice = itemView.findViewById(R.id.new_version_notice);
            hotText = itemView.findViewById(R.id.hot_text);
            seeView = itemView.findViewById(R.id.see_view);
            seeView.setImageResource(PersonPre.getDark() ? R.drawable.home_restore_dark : R.drawable.home_restore_light);
            bookName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            hotText.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            dragView.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
            deleteView.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
            downSelect.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(mContext,"download_select_"+PersonPre.getStyleColor()));
        }

        /**
         * Rows may be dragged but never swiped, and dragging starts only from the handle returned
         * below.
         */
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

    /**
     * A null list is ignored, so the current rows stay in place.
     */
    @Override
    public void setData(@Nullable List<BibleAnnotationDto> data) {
        if (data == null) return;
        super.setData(data);
    }

    /**
     * Removes the row at index i and its id from the selection, then persists both the selection
     * and the remaining rows.
     */
    public void removeData(int i) {
        BibleAnnotationDto b = getData().get(i);
        selectId.remove(b.getId());
        PersonPre.saveAnnotationSelectList(gson.toJson(selectId));
        if (!selectId.contains(PersonPre.getAnnotationReadId()) && !selectId.isEmpty())
            PersonPre.saveAnntaationReadId(selectId.get(0));
        getData().remove(i);
        PersonPre.saveAnnotationDownList2(gson.toJson(getData()));
        notifyDataSetChanged();
    }

    /**
     * The new entry is appended and selected automatically, so the selection is non-empty and
     * get(0) below cannot fail. The read id is moved only when it is not already selected.
     */
    public void addData(BibleAnnotationDto b) {
        getData().add(b);
        if (!selectId.contains(b.getId())) {
            selectId.add(b.getId());
        }
        if (!selectId.contains(PersonPre.getAnnotationReadId()))
            PersonPre.saveAnntaationReadId(selectId.get(0));
        PersonPre.saveAnnotationSelectList(gson.toJson(selectId));
        PersonPre.saveAnnotationDownList2(gson.toJson(getData()));
        notifyDataSetChanged();
    }

    public List<String> getSelectIds() {
        return selectId;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public boolean isHaveChange() {
        return haveChange;
    }

    public void setAllBibleVersion(Map<String, Long> allBibleVersion) {
        this.allBibleVersion = allBibleVersion;
    }

    public void setRecycleClickListener(RecycleClickListener recycleClickListener) {
        this.recycleClickListener = recycleClickListener;
    }

    /**
     * Stores the caller's list itself, so later changes made here also show up in the caller's
     * list.
     */
    public void setSelectId(List<String> selectId) {
        this.selectId = selectId;
    }

}
