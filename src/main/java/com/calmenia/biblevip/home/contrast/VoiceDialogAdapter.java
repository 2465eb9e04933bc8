/*
 * Backs the voice-picker grid in which each VerseVoiceDto is one voice choice and a single chosen
 * index drives the check marks. Callers set the choice either by index with setSelect or by voice
 * id with setSelectId, and read it back with getSelect or getSelectData. Both setters call
 * notifyDataSetChanged so the grid redraws with the new check mark. getHeaderId puts section
 * headers only on the last two positions. getHeaderView picks the header text from the item at
 * that position. getView colours every row for the dark or light theme from PersonPre and chooses
 * one of three row layouts from the item's name and summary flag.
 */
package com.calmenia.biblevip.home.contrast;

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
import com.calmenia.httplib.dto.VerseVoiceDto;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceDialogAdapter extends BaseHeaderGridAdapter<VerseVoiceDto> {
    /**
     * Index into mDataList of the chosen voice; -1 means nothing is chosen, so no row shows a
     * check mark.
     */
    private int select = -1;
    private LayoutInflater inflater;

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    /**
     * Only the part of personId before the first "%" is compared with each item's aid; for "12%x"
     * the match is on "12". If several items match, the last one wins. If none match, the previous
     * choice is kept.
     */
    public void setSelectId(String personId) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getAid().equals(personId.split("%")[0])) {
                select = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads mDataList at the current index, so a choice must have been set beforehand.
     */
    public VerseVoiceDto getSelectData() {
        return mDataList.get(select);
    }

    /**
     * The inflater is built once from the given context and reused for both header and item rows.
     */
    public VoiceDialogAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Only positions above size-3, that is the last two, get a real header id. With 10 items,
     * positions 8 and 9 both give 8/2 = 9/2 = 4, so they share one header, and positions 0 to 7
     * return -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (position > mDataList.size()-3) {
            return position/2;
        }else {
            return -1;
        }
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        TitleHolder mHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_head_text, parent, false);
            mHolder = new TitleHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder =(TitleHolder) convertView.getTag();
        }
        mHolder.pointText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
        // The text-to-speech heading, with its note that the app must restart, wins over the
        // position rule. It applies only when the item is the alto_play entry with sorts 0.
        // Otherwise only position 0 shows the person_play heading.
        if (mDataList.get(position).getAname().equals(mContext.getString(R.string.alto_play)) &&
                mDataList.get(position).getSorts()==0) {
            mHolder.pointText.setText(String.format("%s：(提示:设置后需要重启App生效)",  mContext.getString( R.string.tts_read)));
            mHolder.pointText.setVisibility(View.VISIBLE);
        } else {
            if (position == 0) {
                mHolder.pointText.setText(String.format("%s：", mContext.getString(R.string.person_play)));
                mHolder.pointText.setVisibility(View.VISIBLE);
            } else {
                mHolder.pointText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voice_contrast_dialog, parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // A row with an empty name only hides its play-all frame; none of the other settings below
        // are applied to it.
        if (!TextUtils.isEmpty(mDataList.get(position).getAname())) {
            mHolder.voiceName.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark :  R.color.main_text_light));
            mHolder.aiChoose.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark :  R.color.main_text_light));
            mHolder.voiceStatue.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark :  R.color.text_gray_light));
            mHolder.voiceName.setText(mDataList.get(position).getAname());
            mHolder.voiceStatue.setText(mDataList.get(position).getLangs());
            // Both check-mark views follow the chosen index, since only one of the two containers
            // is visible for a given row.
            if (select == position) {
                mHolder.voiceSelect.setVisibility(View.VISIBLE);
                mHolder.aiSelect.setVisibility(View.VISIBLE);
            } else {
                mHolder.voiceSelect.setVisibility(View.GONE);
                mHolder.aiSelect.setVisibility(View.GONE);
            }
            // In light mode the hook drawable is looked up by name from the user's style colour,
            // so a drawable "hook_<colour>" must exist for every style colour.
            mHolder.voiceSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            mHolder.aiSelect.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            mHolder. playAllBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_gray_15_dark : R.drawable.rect_gray_15_light);
            mHolder. chooseBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_gray_15_dark : R.drawable.rect_gray_15_light);
            // The alto_play entry is the machine-voice row. It has no avatar and uses either the
            // AI layout or the choose layout, depending on its summary flag.
            if (mDataList.get(position).getAname().equals(mContext.getString( R.string.alto_play))) {
                // A summary flag of 0 shows the AI container inside the play-all frame and hides
                // the plain name and bottom line.
                if (mDataList.get(position).getHasSummary() == 0) {
                    mHolder.voiceIcon.setImageResource(PersonPre.getDark()?R.drawable.contrast_reader_man_dark:R.drawable.contrast_reader_man_light);
                    mHolder. playAllBack.setVisibility(View.VISIBLE);
                    mHolder. chooseBack.setVisibility(View.GONE);
                    mHolder. playAllBack.setVisibility(View.VISIBLE);
                    mHolder. aiCon.setVisibility(View.VISIBLE);
                    mHolder. voiceName.setVisibility(View.GONE);
                    mHolder. voiceBottom.setVisibility(View.GONE);
                } else {
                    // A non-zero summary flag switches to the choose frame and only restyles its
                    // divider and the two language labels.
                    mHolder. playAllBack.setVisibility(View.GONE);
                    mHolder. chooseBack.setVisibility(View.VISIBLE);
                    mHolder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark: R.drawable.line_color_light);
                    mHolder.eLangText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    mHolder.cLangText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            } else {
                // Ordinary voices show name and language in the play-all frame, with the voice's
                // avatar loaded round by GlideHelper.
                mHolder. aiCon.setVisibility(View.GONE);
                mHolder. voiceName.setVisibility(View.VISIBLE);
                mHolder. voiceBottom.setVisibility(View.VISIBLE);
                mHolder. playAllBack.setVisibility(View.VISIBLE);
                mHolder. chooseBack.setVisibility(View.GONE);
                GlideHelper.showCircleUserAvatar(mDataList.get(position).getIcon(),  mHolder.voiceIcon);
            }
        } else {
            mHolder.playAllBack.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    public int getSelect() {
        return select;
    }

    private class ViewHolder {
        @ViewInject(R.id.play_all_back)
        public  FrameLayout playAllBack;
        @ViewInject(R.id.choose_back)
        public  FrameLayout chooseBack;
        @ViewInject(R.id.e_lang_text)
        public  TextView eLangText;
        @ViewInject(R.id.c_lang_text)
        public  TextView cLangText;
        @ViewInject(R.id.center_line)
        public  View centerLine;
        @ViewInject(R.id.ai_choose)
        public  TextView aiChoose;
        @ViewInject(R.id.voice_icon)
        public  ImageView voiceIcon;
        @ViewInject(R.id.voice_name)
        public  TextView voiceName;
        @ViewInject(R.id.voice_statue)
        public  TextView voiceStatue;
        @ViewInject(R.id.voice_select)
        public  ImageView voiceSelect;
        @ViewInject(R.id.voice_bottom)
        public  LinearLayout voiceBottom;
        @ViewInject(R.id.ai_con)
        public  LinearLayout aiCon;
        @ViewInject(R.id.ai_select)
        public  ImageView aiSelect;


        ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Holds the single label of a header row, injected the same way as ViewHolder.
     */
    private static class TitleHolder {
        @ViewInject(R.id.point_text)
        public TextView pointText;

        TitleHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
