/*
 * Rows of the font lists (TypefaceActivity, TypefaceFindActivity, TypefaceRFragment). A row with
 * an empty id is the system default font. percentMap (font id to queued or percent text) marks a
 * running download, loadList holds the ids whose .ttf is on disk, and the font chosen globally or
 * for bibleId gets the tick. Taps go to the ItemClickListener: a downloaded or default row is
 * used, another row is previewed, and the download and delete icons download or delete.
 */
package com.calmenia.biblevip.mine.resource.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefaceAdapter extends RecyclerView.Adapter<TypefaceAdapter.ViewHolder> {
    private Context mContext;
    private List<FindfontsItemDto> mDatas;
    /**
     * Null or empty means the global font choice is shown; otherwise the per-Bible choice for this
     * id is shown.
     */
    private String bibleId;
    /**
     * Replaced wholesale by setLoadList, which sends no notify, so callers must refresh the rows
     * themselves for the change to show.
     */
    private List<String> loadList = new ArrayList<>();
    /**
     * Handed out live by getPercentMap; callers write progress into it and then notify, and an
     * entry here overrides the loaded state of its row.
     */
    private Map<String, String> percentMap = new HashMap<>();
    private ItemClickListener listener;

    public interface ItemClickListener {
        void doLoad(FindfontsItemDto item, int position);

        void showExample(FindfontsItemDto item, int position);

        void doUseType(FindfontsItemDto item);

        void deleteType(FindfontsItemDto item);
    }

    public TypefaceAdapter(Context context, List<FindfontsItemDto> list, String bibleId) {
        this.mContext = context;
        this.mDatas = list;
        this.bibleId = bibleId;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<FindfontsItemDto> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }

    public void setLoadList(List<String> loadList) {
        this.loadList = loadList;
    }

    public Map<String, String> getPercentMap() {
        return percentMap;
    }

    public List<FindfontsItemDto> getmDatas() {
        return mDatas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_typeface, parent, false);
        // Registers the new row with the skin manager so that it follows the current skin.
        SkinManager.getInstance().injectSkin(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FindfontsItemDto item = mDatas.get(position);
        boolean isDefault = TextUtils.isEmpty(item.getId());
        boolean isLoaded = isDefault || loadList.contains(item.getId());
        // TextUtils.isEmpty covers null too, so a null bibleId also reads the global choice.
        String choiceId = TextUtils.isEmpty(bibleId) ? PersonPre.getTypeFaceChoiceID() : PersonPre.getTypeFaceChoiceBible(bibleId);
        // The default row is ticked when no font is chosen; e.g. with an empty choiceId only the
        // row with an empty id gets the tick, and with choiceId "abc" only the row whose id is
        // "abc" does.
        boolean isChosen = isDefault ? TextUtils.isEmpty(choiceId) : item.getId().equals(choiceId);

        holder.name.setText(isDefault ? mContext.getString(R.string.default_typeface) : item.getTitle());
        holder.size.setText(isDefault ? "" : item.getSize());
        holder.choose.setVisibility(isChosen ? View.VISIBLE : View.GONE);
        // The tick and download icons are picked by dark mode, or else looked up by name with the
        // current style colour appended.
        holder.choose.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark
                : UIUtils.getResId(mContext, "feedback_type_select_tick_" + PersonPre.getStyleColor()));
        holder.downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark
                : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
        // A running download hides both action icons, so neither can be tapped mid-download.
        if (!isDefault && percentMap.containsKey(item.getId())) {
            holder.percent.setVisibility(View.VISIBLE);
            holder.percent.setText(percentMap.get(item.getId()));
            holder.downloadIcon.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.percent.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
            // The default row never shows a delete icon and, since it counts as loaded, never
            // shows a download icon.
            holder.delete.setVisibility(isLoaded && !isDefault ? View.VISIBLE : View.GONE);
        }
        // isLoaded is captured at bind time, so a tap acts on the state of the last bind, not on
        // later changes to loadList.
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) return;
            if (isLoaded) {
                listener.doUseType(item);
            } else {
                // getAdapterPosition is read at tap time, so it follows moves made since binding,
                // and it is RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.showExample(item, holder.getAdapterPosition());
            }
        });
        holder.downloadIcon.setOnClickListener(v -> {
            if (listener != null) listener.doLoad(item, holder.getAdapterPosition());
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) listener.deleteType(item);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks the row's views up once per inflated view, so binding only sets their state.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, size, percent;
        ImageView choose, downloadIcon, delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.typeface_title);
            size = itemView.findViewById(R.id.typeface_size);
            percent = itemView.findViewById(R.id.downloading_text);
            choose = itemView.findViewById(R.id.img_choose_one);
            downloadIcon = itemView.findViewById(R.id.download_icon);
            delete = itemView.findViewById(R.id.img_delete_view);
        }
    }
}
