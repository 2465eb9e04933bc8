/*
 * Shows the downloaded Bible translations on the comparison screen as a draggable list. It tracks
 * which translations are picked for comparison, plus a voice choice and a color choice for each
 * one. All three are saved through PersonPre after every change: the id set as a list, the two
 * maps as JSON. Row clicks go to onViewClickListener with the clicked view id and the row's
 * current position; the selection toggle is also handled here. setResourceData should receive
 * the full catalog so newer versions can be flagged. The Activity passed in must be a
 * ContrastTranslateChooseActivity, since voice names are read from it.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.intf.OnViewClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 经文比对
 */
public class ContrastDownloadAdapter extends GestureAdapter<BibleV2ItemDto, GestureViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private ContrastTranslateChooseActivity contrastTranslateChooseActivity;
    /**
     * Ids of the translations picked for comparison. This is the only source of each row's
     * selected state and of which rows getTransList returns.
     */
    private Set<String> contrastId;
    /**
     * Maps translation id to a "first%speed" string that onBindViewHolder splits on "%"; a missing
     * or empty entry means no voice is set.
     */
    private Map<String, String> contrastVoice;
    /**
     * Maps translation id to either a plain index into NumSetUtils.contrastTextColor() or a string
     * whose part before "_" is a color int; a missing entry means the default text color.
     */
    private Map<String, String> contrastColor;
    private Gson gson;
    /**
     * Catalog entries by id, filled by setResourceData. Each row's vers is compared with its entry
     * here to decide whether to append the new-version tag.
     */
    private Map<String, BibleV2ItemDto> allItem = new HashMap<>();
    /**
     * Gson type token for Map<String, String>, used to read and write both saved maps.
     */
    private Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    private boolean isDeleteMode = false;
    private OnViewClickListener onViewClickListener;

    /**
     * Redraws every row, so all drag handles and delete icons swap at once.
     */
    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    /**
     * The cast throws ClassCastException for any other Activity. Both saved maps load inside one
     * try, so if the voice JSON fails to parse, the color map is skipped as well and both stay
     * empty or partly filled.
     */
    public ContrastDownloadAdapter(Activity mContext) {
        this.mContext = mContext;
        contrastTranslateChooseActivity = (ContrastTranslateChooseActivity) mContext;
        contrastVoice = new HashMap<>();
        contrastColor = new HashMap<>();
        inflater = LayoutInflater.from(this.mContext);
        gson = new Gson();
        contrastId = new HashSet<>(PersonPre.getContrastList());
        try {
            contrastVoice.putAll(gson.fromJson(PersonPre.getContrastVoiceMap(), type));
            contrastColor.putAll(gson.fromJson(PersonPre.getContrastColorMap(), type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the picked ids from preferences into a LinkedHashSet, which keeps the stored order,
     * and discards any unsaved edits.
     */
    public void resetContrast() {
        contrastId = new LinkedHashSet<>(PersonPre.getContrastList());
        notifyDataSetChanged();
    }



    /**
     * Toggles whether the row at position is picked, saves the set and redraws that row. The last
     * picked translation can't be removed: with only one id picked, tapping it shows a toast and
     * nothing is saved.
     */
    public void updateContrast(int position) {
        if (contrastId.contains(getItem(position).getId())) {
            if (contrastId.size() == 1) {
                ToastUtil.showMessage(mContext, R.string.at_least_one_contrast);
                return;
            }
            contrastId.remove(getItem(position).getId());
        } else {
            contrastId.add(getItem(position).getId());
        }
        PersonPre.saveContrastList(contrastId);
        notifyItemChanged(position);
    }


    /**
     * A newly added translation starts as picked and is saved before it is appended to the list.
     */
    public void addData(BibleV2ItemDto item) {
        contrastId.add(item.getId());
        PersonPre.saveContrastList(contrastId);
        add(item);
    }



    /**
     * Returns the picked items in the list's current, possibly dragged, order rather than in the
     * set's order.
     */
    public List<BibleV2ItemDto> getTransList() {
        List<BibleV2ItemDto> list = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (contrastId.contains(getItem(i).getId())) {
                list.add(getItem(i));
            }
        }
        return list;
    }

    /**
     * The "defaultColor" value removes the entry, so the row falls back to the theme's default
     * text color on redraw.
     */
    public void updateColor(String id, String color) {
        if (color.equals("defaultColor")) {
            contrastColor.remove(id);
        } else {
            contrastColor.put(id, color);
        }
        PersonPre.saveContrastColorMap(gson.toJson(contrastColor));
        notifyItemChanged(getPosition(id));
    }

    public void updateVoice(String id, String voice) {
        contrastVoice.put(id, voice);
        PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
        notifyItemChanged(getPosition(id));
    }

    /**
     * All three ids are read before the row is removed, because removing first would shift
     * positions and clear another row's records.
     */
    public void removeData(int position) {
        contrastId.remove(getData().get(position).getId());
        contrastColor.remove(getData().get(position).getId());
        contrastVoice.remove(getData().get(position).getId());
        PersonPre.saveContrastList(contrastId);
        PersonPre.saveContrastColorMap(gson.toJson(contrastColor));
        PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoice));
        getData().remove(position);
        notifyDataSetChanged();
    }

    public void changeData(int position, BibleV2ItemDto item) {
        insert(item, position);
    }


    /**
     * allItem only ever grows, and later entries with the same id replace earlier ones. It is
     * filled before setData so that the first bind can already see it.
     */
    public void setResourceData(List<BibleV2ItemDto> listData, List<BibleV2ItemDto> allListData) {
        for (BibleV2ItemDto item : allListData) {
            allItem.put(item.getId(), item);
        }
        setData(listData);
    }



    @Override
    public GestureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_contrast_loaded, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holderT, final int position) {
        super.onBindViewHolder(holderT, position);
        ViewHolder holder = (ViewHolder) holderT;
        final BibleV2ItemDto item = getItem(position);
        holder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.dragView.setImageResource(PersonPre.getDark() ? R.drawable.home_sort_dark : R.drawable.home_sort_light);
        holder.deleteView.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
        holder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // In light mode, the select icon is looked up by a name built from the current style
        // color.
        holder.downSelect.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : UIUtils.getResId(mContext,"download_select_" + PersonPre.getStyleColor()));
        if (contrastId.contains(item.getId())) {
            holder.downSelect.setSelected(true);
        } else {
            holder.downSelect.setSelected(false);
        }
        if (isDeleteMode) {
            holder.dragView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.dragView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        }
        // The position is read from the holder at click time. The listener is told first, then
        // the pick is toggled locally.
        holder.downSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(view.getId(), pos);
                updateContrast(pos);
            }
        });
        holder.bookName.setText(item.getTitle());
        // Appends a small "(new version)" tag when the catalog has a higher vers than the
        // downloaded copy, except for bible_cuv_simple. For example, local vers 2 with catalog
        // vers 3 shows the tag. It is drawn 11dp (AbsoluteSizeSpan with dip true) in the theme's
        // accent color.
        if (allItem.get(item.getId()) != null && allItem.get(item.getId()).getVers() > item.getVers() && !item.getId().equals("bible_cuv_simple")) {
            SpannableString spannableString = new SpannableString("(" + mContext.getString(R.string.new_version) + ")");
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext,"bible_color_" + PersonPre.getStyleColor()))), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.bookName.append(spannableString);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete icon reports a fixed id of 1 instead of its view id, so the listener
                // can tell a delete apart from other clicks.
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(1, pos);
            }
        });
        holder.downContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(view.getId(), pos);
            }
        });
        holder.downContainer.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
        holder.contrastColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(view.getId(), pos);
            }
        });
        holder.contrastVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(view.getId(), pos);
            }
        });
        holder.contrastVoiceSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos < 0) return;
                onViewClickListener.onViewClick(view.getId(), pos);
            }
        });
        holder.contrastVoice.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        holder.contrastVoiceSpeed.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        // Voice entries have the form "first%speed". Take "12%3": both parts exist and "12" is all
        // digits, so the row shows the TTS label and the speed label speedText(3). Take "abc%2":
        // "abc" is looked up through getAname, and both labels are made visible.
        if (contrastVoice.containsKey(getItem(position).getId())) {
            if (!TextUtils.isEmpty(contrastVoice.get(getItem(position).getId()))) {
                String[] s = contrastVoice.get(getItem(position).getId()).split("%");
                if (s.length == 2) {
                    if (TextUtils.isDigitsOnly(s[0])) {
                        holder.contrastVoice.setText(mContext.getString(R.string.tts_read));
                        holder.contrastVoice.setVisibility(View.VISIBLE);
                        holder.contrastVoiceSpeed.setVisibility(View.VISIBLE);
                    } else {
                        holder.contrastVoice.setText(getAname(item.getId(), s[0]));
                        holder.contrastVoice.setVisibility(View.VISIBLE);
                        holder.contrastVoiceSpeed.setVisibility(View.VISIBLE);
                    }
                    holder.contrastVoiceSpeed.setText(String.format("%s%s", mContext.getString(R.string.voice_speed), NumSetUtils.speedText(Integer.parseInt(s[1]))));
                } else {
                    // A value that doesn't split into exactly two parts is treated as if no voice
                    // were chosen.
                    holder.contrastVoice.setText(mContext.getString(R.string.voice_read_type_choose));
                    holder.contrastVoice.setVisibility(View.GONE);
                    holder.contrastVoiceSpeed.setVisibility(View.GONE);
                }
            } else {
                holder.contrastVoice.setText(mContext.getString(R.string.voice_read_type_choose));
                holder.contrastVoice.setVisibility(View.GONE);
                holder.contrastVoiceSpeed.setVisibility(View.GONE);
            }
        } else {
            holder.contrastVoiceSpeed.setVisibility(View.GONE);
            holder.contrastVoice.setVisibility(View.GONE);
            holder.contrastVoice.setText(mContext.getString(R.string.voice_read_type_choose));
        }
        holder.contrastColor.setText(mContext.getString(R.string.contrast_color_name));
        // Take "-65536_x": the color int -65536 before "_" is used directly. Take "2": entry 2 of
        // NumSetUtils.contrastTextColor() is used. An empty value gives the theme default.
        if (contrastColor.containsKey(getItem(position).getId())) {
            String color = contrastColor.get(getItem(position).getId());
            if (TextUtils.isEmpty(color)) {
                holder.contrastColor.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            } else if (color.contains("_")) {
                holder.contrastColor.setTextColor(Integer.parseInt(color.split("_")[0]));
            } else {
                holder.contrastColor.setTextColor(NumSetUtils.contrastTextColor()[Integer.parseInt(color)]);
            }
        } else {
            holder.contrastColor.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        }
    }

    /**
     * Finds the display name for a voice id among the Activity's voice data, matching both
     * translation id and voice id. bible_cuvs_simple is looked up under the bible_cuv_simple id.
     * If several entries match, the last one wins; if none match, it returns "".
     */
    private String getAname(String id, String aid) {
        String aname = "";
        if ("bible_cuvs_simple".equals(id)) {
            id = "bible_cuv_simple";
        }
        for (VerseVoiceDto item : contrastTranslateChooseActivity.getAllVoiceData()) {
            if (item.getTid().equals(id) && item.getAid().equals(aid)) {
                aname = item.getAnamem();
            }
        }
        return aname;
    }


    /**
     * Linear search by id; returns -1 when no row has that id.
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
     * Fields are filled by xUtils injection using the ids in the annotations. Rows can be dragged
     * only by their handle and never swiped.
     */
    private class ViewHolder extends GestureViewHolder {
        @ViewInject(R.id.drag_view)
        public ImageView dragView;
        @ViewInject(R.id.bible_name)
        public TextView bookName;
        @ViewInject(R.id.delete_view)
        public ImageView deleteView;
        @ViewInject(R.id.down_container)
        public CardView downContainer;
        @ViewInject(R.id.down_select)
        public ImageView downSelect;
        @ViewInject(R.id.center_line)
        public View centerLine;
        @ViewInject(R.id.contrast_voice)
        public TextView contrastVoice;
        @ViewInject(R.id.contrast_voice_speed)
        public TextView contrastVoiceSpeed;
        @ViewInject(R.id.contrast_color)
        public TextView contrastColor;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

        @Override
        public View getDraggableView() {
            return dragView;
        }

        @Override
        public boolean canDrag() {
            return true;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }

    }

    public Map<String, String> getContrastColor() {
        return contrastColor;
    }

    public Map<String, String> getContrastVoice() {
        return contrastVoice;
    }

    public OnViewClickListener getOnViewClickListener() {
        return onViewClickListener;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
