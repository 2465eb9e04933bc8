/*
 * Shows dictionaries in an expandable list whose groups are text headings and whose children are
 * BibleItemDto rows, with the group and child lists and the context inherited from
 * BaseExpandAdapter. Each bind reads the dark-theme flag and style colour from PersonPre, so the
 * same rows restyle after a refresh. Download progress sits in percentMap, keyed by item id. The
 * hasLoad and isDeleteMode flags decide whether group 0 acts as the downloaded list with use and
 * delete actions. Child taps go to an OnDicClickListener as a type code: 0 for a tap, 1 for use, 2
 * for delete.
 */
package com.calmenia.biblevip.function.dictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseExpandAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.BibleItemDto;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DictionaryDownloadAdapter extends BaseExpandAdapter<BibleItemDto> {

    /**
     * Maps item id to the progress text shown beside that row; having a key marks the item as in
     * progress, which both the row display and the click check test.
     */
    private Map<String, String> percentMap = new HashMap<>();
    /**
     * When true, getChildView treats group 0 as downloaded dictionaries; the group header instead
     * checks the group title.
     */
    private boolean hasLoad = false;
    /**
     * Switches group 0 between use mode and delete mode; it is flipped by the header buttons or by
     * setDeleteMode.
     */
    private boolean isDeleteMode = false;
    private LayoutInflater inflater;

    public DictionaryDownloadAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * 设置下载百分比
     */
    public void setPercentMap(Map<String, String> percentMap) {
        // Keeps the given map itself rather than a copy, so later addLoadPercent and
        // removeLoadPercent calls change the caller's map too.
        this.percentMap = percentMap;
        notifyDataSetChanged();
    }

    public void addLoadPercent(String id, String percent) {
        percentMap.put(id, percent);
        notifyDataSetChanged();
    }

    public void removeLoadPercent(String id) {
        percentMap.remove(id);
        notifyDataSetChanged();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolder holder;
        // Reuses the recycled row and its holder when one is given, so every visible property must
        // be set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_unload_parent, parent, false);
            holder = new ParentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
        }
        holder.unloadLanguage.setText(mGroupList.get(groupPosition));
        holder.expandArrow.setSelected(isExpanded);
        holder.unloadLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        holder.expandArrow.setImageResource(PersonPre.getDark() ? R.drawable.expand_arrow_dark : R.drawable.expand_arrow_light);
        holder.dividerBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        holder.parentBottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        // Matching the title against the already_download string, not the position, decides the
        // bold title and the hidden divider.
        if (mGroupList.get(groupPosition).equals(mContext.getString(R.string.already_download))) {
            holder.unloadLanguage.setTypeface(Typeface.DEFAULT_BOLD);
            holder.dividerBack.setVisibility(View.GONE);
        } else {
            holder.dividerBack.setVisibility(View.VISIBLE);
            holder.unloadLanguage.setTypeface(Typeface.DEFAULT);
        }
        // The delete toggle appears only when that downloaded heading is also the first group; any
        // other header hides both buttons in the else branch.
        if (groupPosition == 0 && mGroupList.get(groupPosition).equals(mContext.getString(R.string.already_download))) {
            holder.parentBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            holder.parentBottomLine.setVisibility(View.GONE);
            if (isDeleteMode) {
                holder.deleteMode.setVisibility(View.GONE);
                holder.cancelDeleteMode.setVisibility(View.VISIBLE);
                holder.cancelDeleteMode.setTextColor(UIUtils.getStyleColor(mContext));
                holder.cancelDeleteMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving delete mode must refresh every row so children in group 0 swap
                        // the delete icon back for the use button.
                        isDeleteMode = false;
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.deleteMode.setImageResource(PersonPre.getDark() ? R.drawable.delete_comments_dark : R.drawable.delete_comments_light);
                holder.deleteMode.setVisibility(View.VISIBLE);
                holder.cancelDeleteMode.setVisibility(View.GONE);
                holder.deleteMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entering delete mode refreshes all rows so the group 0 children show
                        // delete icons instead of the use button.
                        isDeleteMode = true;
                        notifyDataSetChanged();

                    }
                });
            }
        } else {
            holder.parentBottomLine.setVisibility(View.VISIBLE);
            holder.parentBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            holder.deleteMode.setVisibility(View.GONE);
            holder.cancelDeleteMode.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dictionary_unload, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Read once for most of this bind, though some lines below still call PersonPre.getDark
        // directly.
        boolean isDark = PersonPre.getDark();
        final BibleItemDto bibleItemDto = mChildList.get(groupPosition).get(childPosition);
        holder.dictionaryName.setText(mChildList.get(groupPosition).get(childPosition).getName());
        holder.dictionaryName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));

        // The image resource is looked up by a name built from the style colour, so with style
        // colour s the name is new_bible_load_ followed by s; dark theme ignores it.
        int id = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
        holder.loadImg.setImageResource(isDark ? R.drawable.new_bible_load_dark : id);
        holder.loadPercent.setTextColor(UIUtils.getStyleColor(mContext));

        holder.child_bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        holder.selectType.setVisibility(View.GONE);
        // Downloaded rows: delete mode shows only the delete icon, while normal mode shows the use
        // button unless the row is the dictionary in use.
        if (hasLoad && groupPosition == 0) {
            if (isDeleteMode) {
                holder.loadImg.setVisibility(View.VISIBLE);
                holder.loadImg.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
                holder.useDic.setVisibility(View.GONE);
            } else {
                holder.useDic.setVisibility(View.VISIBLE);
                holder.loadImg.setVisibility(View.GONE);
                holder.selectType.setVisibility(View.GONE);
                // For the dictionary already in use, the hook is shown, the use button goes
                // INVISIBLE so it still takes up its space, and the name takes the accent colour.
                if (PersonPre.getDictionaryRead().equals(bibleItemDto.getId())) {
                    holder.selectType.setImageResource(isDark ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
                    holder.selectType.setVisibility(View.VISIBLE);
                    holder.useDic.setVisibility(View.INVISIBLE);
                    holder.dictionaryName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                }
            }
            holder.loadPercent.setVisibility(View.GONE);
            holder.child_bottom_line.setVisibility(View.GONE);
        } else {
            if (mChildList.get(groupPosition).size() - 1 == childPosition) {
                holder.child_bottom_line.setVisibility(View.GONE);
            } else {
                holder.child_bottom_line.setVisibility(View.VISIBLE);
            }
            holder.loadImg.setVisibility(View.VISIBLE);
            holder.loadPercent.setVisibility(View.VISIBLE);
            holder.useDic.setVisibility(View.INVISIBLE);
            // A row with a progress entry marks the download icon selected and shows the text;
            // otherwise the text is cleared so a recycled row does not keep another item's
            // progress.
            if (percentMap.containsKey(bibleItemDto.getId())) {
                holder.loadImg.setSelected(true);
                holder.loadPercent.setText(percentMap.get(bibleItemDto.getId()));
            } else {
                holder.loadImg.setSelected(false);
                holder.loadPercent.setText("");
            }
        }

        holder.loadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only goes through in delete mode or when the item has no progress entry,
                // so taps on a row still downloading are ignored outside delete mode.
                if (isDeleteMode || !percentMap.containsKey(bibleItemDto.getId())) {
                    // The type is 2 only when hasLoad, delete mode and group 0 all hold; for
                    // example, a delete-mode tap in group 1 still sends 0.
                    onDicClickListener.onDicChildClick(groupPosition, childPosition, hasLoad && isDeleteMode && groupPosition == 0 ? 2 : 0);
                }

            }
        });
        holder.useDic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sends type 1, whatever the mode. In delete mode this button is hidden, so
                // it only fires from a downloaded row in normal mode.
                onDicClickListener.onDicChildClick(groupPosition, childPosition, 1);
            }
        });

        holder.child_bottom_line.setVisibility(View.VISIBLE);


        return convertView;
    }

    public boolean isHasLoad() {
        return hasLoad;
    }

    /**
     * Does not refresh the list, so the caller must call notifyDataSetChanged for the rows to show
     * the new mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
    }

    /**
     * Like setDeleteMode, this only stores the flag, so rows change on the next refresh.
     */
    public void setHasLoad(boolean hasLoad) {
        this.hasLoad = hasLoad;
    }

    /**
     * Holds the child row views; the xUtils ViewInject annotations bind each field to the view
     * with the matching id.
     */
    private class ChildHolder {
        @ViewInject(R.id.use_dic)
        TextView useDic;
        @ViewInject(R.id.dictionary_name)
        TextView dictionaryName;
        @ViewInject(R.id.load_img)
        ImageView loadImg;
        @ViewInject(R.id.load_percent)
        TextView loadPercent;
        @ViewInject(R.id.child_bottom_line)
        View child_bottom_line;
        @ViewInject(R.id.select_type)
        ImageView selectType;

        ChildHolder(View view) {
            // Injection must run before the fields are touched, since they stay null until xUtils
            // fills them.
            x.view().inject(this, view);
            // The use button's background and text colour are set once when the row is inflated,
            // not on each bind, unlike the other theme colours.
            useDic.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
            useDic.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
        }

    }

    /**
     * Holds the group header views, filled by the same xUtils injection as the child holder.
     */
    private class ParentHolder {
        @ViewInject(R.id.unload_language)
        private TextView unloadLanguage;
        @ViewInject(R.id.expand_arrow)
        private ImageView expandArrow;
        @ViewInject(R.id.divider_back)
        private View dividerBack;
        @ViewInject(R.id.parent_bottom_line)
        private View parentBottomLine;
        @ViewInject(R.id.parent_back)
        private LinearLayout parentBack;
        @ViewInject(R.id.delete_mode)
        ImageView deleteMode;
        @ViewInject(R.id.cancel_delete_mode)
        TextView cancelDeleteMode;

        ParentHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Must be set before any child row is tapped, because the click handlers call it with no null
     * check.
     */
    private OnDicClickListener onDicClickListener;

    public void setOnDicClickListener(OnDicClickListener onDicClickListener) {
        this.onDicClickListener = onDicClickListener;
    }

    public interface OnDicClickListener {
        /**
         * 点击子项
         *
         * @param type : 0=直接点击，1=使用词典 2=删除模式下删除item
         */
        void onDicChildClick(int groupPosition, int childPosition, int type);


        void onParentClick(int groupPosition, int childPosition);
    }
}
