/*
 * Shows voice choices in a grid with section headers and keeps a single selected index. The
 * selection can be set by index, by matching getAid, or by finding the item named alto_play with
 * sorts 0. getView shows the check marks only at that index, and getSelectData returns the item
 * there. Items named alto_play are drawn as special tiles, and all other items are drawn as
 * avatars with a name and a language line. Header grouping comes from getHeaderId, and header text
 * comes from getHeaderView.
 */
package com.calmenia.biblevip.read.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseHeaderGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.VoiceListItemDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceSetDialogAdapter extends BaseHeaderGridAdapter<VoiceListItemDto> {
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected; getSelectData needs a value between 0 and size-1.
     */
    private int select=-1;

    public void setSelect(int select) {
        this.select=select;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list, so the last matching aid wins. The id must not be null, and if nothing
     * matches the old selection stays. The grid is always redrawn.
     */
    public void setSelectId(String id) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (id.equals(mDataList.get(i).getAid())){
                select=i;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Selects the last item whose aname equals the alto_play string and whose sorts is 0; the grid
     * is redrawn either way.
     */
    public void setAiSelect(int select) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mContext.getString(R.string.alto_play).equals(mDataList.get(i).getAname())&&mDataList.get(i).getSorts()==0){
                this.select=i;
            }
        }
        notifyDataSetChanged();
    }
    public VoiceListItemDto getSelectData(){
        return mDataList.get(select);
    }
    public VoiceSetDialogAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Only the last two positions get an id; with 10 items, positions 8 and 9 both give 4, so they
     * share one header, and every earlier position gives -1.
     */
    public long getHeaderId(int position) {
        if (position>mDataList.size()-3){
            return position/2;
        }
        return -1;
    }

    /**
     * Reuses the holder stored in the view's tag. The TTS label with the restart hint is shown for
     * the alto_play item with sorts 0, the person_play label is shown for position 0, and the
     * header is hidden otherwise. This requires a non-null aname at that position.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_head_text, parent, false);
            titleHolder = new TitleHolder(convertView);
            convertView.setTag(titleHolder);
        } else {
            titleHolder = (TitleHolder) convertView.getTag();
        }
        titleHolder.pointText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        if (mDataList.get(position).getAname().equals(mContext.getString(R.string.alto_play))&&mDataList.get(position).getSorts()==0){
            titleHolder.pointText.setText(String.format("%s：(提示:设置后需要重启App生效)",mContext.getString(R.string.tts_read)));
            titleHolder.pointText.setVisibility(View.VISIBLE);
        }else if (position==0){
            titleHolder.pointText.setText(String.format("%s：",mContext.getString(R.string.person_play)));
            titleHolder.pointText.setVisibility(View.VISIBLE);
        }else {
            titleHolder.pointText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voice_contrast_dialog, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An item with an empty aname only hides playAllBack and keeps whatever the reused view
        // showed before.
        if (!TextUtils.isEmpty(mDataList.get(position).getAname())) {
            viewHolder.voiceName.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.aiChoose.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.voiceStatue.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            // Shows anamem when present and falls back to aname.
            viewHolder.voiceName.setText(TextUtils.isEmpty(mDataList.get(position).getAnamem())?mDataList.get(position).getAname():mDataList.get(position).getAnamem());
            viewHolder.voiceStatue.setText(mDataList.get(position).getLangs());
            // Both check marks follow the selection; which one is seen depends on which container
            // the branch below makes visible.
            if (select == position) {
                viewHolder.voiceSelect.setVisibility(View.VISIBLE);
                viewHolder.aiSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.voiceSelect.setVisibility(View.GONE);
                viewHolder.aiSelect.setVisibility(View.GONE);
            }
            // Outside dark mode the hook image is looked up by name from the style color, for
            // example hook_ plus the color name.
            viewHolder.voiceSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark:UIUtils.getResId(mContext,"hook_"+PersonPre.getStyleColor()));
            viewHolder.aiSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark:UIUtils.getResId(mContext,"hook_"+PersonPre.getStyleColor()));
            viewHolder.playAllBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_gray_15_dark:R.drawable.rect_gray_15_light);
            viewHolder.chooseBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_gray_15_dark:R.drawable.rect_gray_15_light);
            // An alto_play item with sorts 0 becomes the AI tile, with the name and bottom bar
            // hidden. Other alto_play items show the chooseBack layout with the language texts,
            // and all other items get a round avatar.
            if (mDataList.get(position).getAname().equals(mContext.getString(R.string.alto_play))) {
                if (mDataList.get(position).getSorts()==0){
                    viewHolder.voiceIcon.setImageResource(PersonPre.getDark()?R.drawable.contrast_reader_man_dark:R.drawable.contrast_reader_man_light);
                    viewHolder.playAllBack.setVisibility(View.VISIBLE);
                    viewHolder.chooseBack.setVisibility(View.GONE);
                    viewHolder.aiCon.setVisibility(View.VISIBLE);
                    viewHolder.voiceName.setVisibility(View.GONE);
                    viewHolder.voiceBottom.setVisibility(View.GONE);
                }else {
                    viewHolder.playAllBack.setVisibility(View.GONE);
                    viewHolder.chooseBack.setVisibility(View.VISIBLE);
                    viewHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                    viewHolder.eLangText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    viewHolder.cLangText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            } else {
                viewHolder.aiCon.setVisibility(View.GONE);
                viewHolder.voiceName.setVisibility(View.VISIBLE);
                viewHolder.voiceBottom.setVisibility(View.VISIBLE);
                viewHolder.playAllBack.setVisibility(View.VISIBLE);
                viewHolder.chooseBack.setVisibility(View.GONE);
                String icon = mDataList.get(position).getIcon();
                GlideHelper.showCircleUserAvatar(mContext,icon,viewHolder.voiceIcon,PersonPre.getDark()?R.drawable.me_feedback_myhead_dark:R.drawable.me_feedback_myhead_light);
            }
        }else {
            viewHolder.playAllBack.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public int getSelect() {
        return select;
    }

    /**
     * Binds the header text view by xUtils injection once per inflated header.
     */
    private static class TitleHolder {
        @ViewInject(R.id.point_text)
        TextView pointText;
        TitleHolder(View itemView){
            x.view().inject(this,itemView);
        }
    }

    /**
     * Binds all item views by xUtils injection once per inflated item view.
     */
    private static class ViewHolder {
        @ViewInject(R.id.voice_name)
        TextView voiceName;
        @ViewInject(R.id.voice_icon)
        ImageView voiceIcon;
        @ViewInject(R.id.voice_statue)
        TextView voiceStatue;
        @ViewInject(R.id.voice_select)
        ImageView voiceSelect;
        @ViewInject(R.id.voice_bottom)
        LinearLayout voiceBottom;
        @ViewInject(R.id.ai_select)
        ImageView aiSelect;
        @ViewInject(R.id.ai_choose)
        TextView aiChoose;
        @ViewInject(R.id.c_lang_text)
        TextView cLangText;
        @ViewInject(R.id.e_lang_text)
        TextView eLangText;
        @ViewInject(R.id.center_line)
        View centerLine;
        @ViewInject(R.id.ai_con)
        LinearLayout aiCon;
        @ViewInject(R.id.play_all_back)
        FrameLayout playAllBack;
        @ViewInject(R.id.choose_back)
        FrameLayout chooseBack;
        ViewHolder(View itemView){
            x.view().inject(this,itemView);
        }
    }

}
