/*
 * Shows one page of verses inside HorReadActivity and highlights the verse being played. It loads
 * the verses for the page index passed in the arguments and decrypts their text when the book is
 * flagged as encrypted. The host activity supplies the data, typeface and audio control. It pushes
 * playback progress in through setSelectPosition and preference changes through notifyData.
 * Tapping a verse asks the user to confirm before playback seeks there.
 */
package com.calmenia.biblevip.read;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_read)
public class HorReadFragment extends BaseFragment {

    @ViewInject(value = R.id.read_list)
    ListView readList;
    private ReadAdapter readAdapter;
    private HorReadActivity activity;
    /**
     * Page index read from the arguments, defaulting to 0; setSelectPosition ignores calls whose
     * fragmentPosition differs from it.
     */
    private int position;
    /**
     * True while the list is being dragged or flung, so automatic jumps to the playing verse are
     * skipped until scrolling stops.
     */
    private boolean isOnScroll;
    /**
     * Stays null unless the verse-number size differs from the verse-text size; getView only
     * overrides item layouts when it is set.
     */
    private FrameLayout.LayoutParams layoutParams = null;
    private FrameLayout.LayoutParams textParam = null;
    private String TAG = toString();
    /**
     * Drops one leading U+3000 ideographic space, then decodes with AESCBC128Util only when the
     * book's encrypt flag is 1. It needs activity set, so it must not run before initWidget.
     */
    private String getAESText(String content) {
        if (content.startsWith("\u3000"))
            content = content.substring(1);
        if (activity.getBibleSumDto().getEncrypt() == 1)
            return AESCBC128Util.decode(content);
        else return content;
    }
    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        Bundle saveBundle = getArguments();
        if (saveBundle != null)
             position = saveBundle.getInt("BIBLE_VIPreading_position", 0);
        readAdapter = new ReadAdapter();
        // Must be assigned before the list draws rows, because getView reads the typeface and
        // getAESText reads the encrypt flag through it.
        activity = (HorReadActivity) getActivity();
        readList.setAdapter(readAdapter);
        readAdapter.setList(activity.getBibleReadDao().getVerse(activity.getReadingId(), position));
        readList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps do nothing when there is no personal audio or it has no track.
                if (activity.getPersonAudioData() == null || activity.getPersonAudioData().getHas_track() == 0)
                    return;
                if (activity.judgeReadMode() && activity.myBinder.getVoiceState() == 0) {
                    return;
                }
                DialogHelper.showEasyDialog(getContext(), getString(R.string.play_begin_verse),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Seeks playback to the tapped verse and highlights it at once,
                                // without waiting for progress to come back through
                                // setSelectPosition.
                                activity.playGoalPlace(position);
                                readAdapter.setSelectPosition(position);
                                dialog.dismiss();
                            }
                        });
            }
        });
        readList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isOnScroll = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Custom layouts are only built when the verse-number size and the text size differ; with
        // equal sizes the inflated item layout is kept.
        if ((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()) !=
                (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            // Width reserved for the verse number is the measured width of three digits and a
            // space when the page has over 99 verses, otherwise two digits and a space, plus 5dp.
            // For example, 150 verses measures "666 ".
            int numberWidth = (int) textView.getPaint().measureText(readAdapter.getmDataList().size() > 99 ? "666 " : "66 ") + DensityUtil.dip2px(5);
            layoutParams = new FrameLayout.LayoutParams(numberWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            textParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The text starts 5dp past the number column.
            textParam.setMarginStart(numberWidth + DensityUtil.dip2px(5));
            textParam.gravity = Gravity.CENTER_VERTICAL;
            if ((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()) < (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())) {
                int sizeDiff = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - (PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
                // A smaller number is pushed down by the size difference in dp. For example,
                // number size 14 and text size 18 give topMargin dip2px(4).
                layoutParams.topMargin = DensityUtil.dip2px(sizeDiff);
            }
            // Redraws rows already bound before the layout params existed.
            readAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectPosition(final int fragmentPosition, final int selectPosition) {
        if (fragmentPosition != position)
            return;
        // Posted to the UI thread so progress callbacks from other threads can update the list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A page index of -1 only updates the highlight and scrolls to the top, skipping
                // the redraw when the selection is unchanged.
                if (position == -1) {
                    if (selectPosition == readAdapter.getSelectPosition())
                        return;
                    readAdapter.setSelectPosition(selectPosition);
                    if (!isOnScroll)
                        readList.setSelection(0);
                } else {
                    // When the verse lies between the first visible row and the one before the
                    // last, only the highlight changes. Otherwise the list also scrolls to it,
                    // unless the user is scrolling.
                    if (selectPosition >= readList.getFirstVisiblePosition() && selectPosition < readList.getLastVisiblePosition()) {
                        if (readAdapter.getSelectPosition() != selectPosition) {
                            readAdapter.setSelectPosition(selectPosition);
                        }
                    } else {
                        readAdapter.setSelectPosition(selectPosition);
                        if (!isOnScroll)
                            readList.setSelection(selectPosition);
                    }
                }
            }
        });

    }

    public void notifyData() {
        readAdapter.notifyDataSetChanged();
    }

    private class ReadAdapter extends BaseListAdapter<VersesDto> {

        /**
         * -1 means no verse is highlighted, since list indices start at 0.
         */
        private int selectPosition = -1;

        void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }

        public ReadAdapter() {
            mContext = HorReadFragment.this.getContext();
            inflater = LayoutInflater.from(HorReadFragment.this.getContext());
        }

        private LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_read, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();
            // Colours come from three inputs: the reading-background style, dark mode, and whether
            // this row is the selected one.
            if (PersonPre.getReadStyleBack()) {
                viewHolder.voiceId.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                if (selectPosition == position) {
                    viewHolder.voiceText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else
                    viewHolder.voiceText.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
            } else {
                viewHolder.voiceId.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                if (selectPosition == position) {
                    if (PersonPre.getDark())
                        viewHolder.voiceText.setTextColor(getResources().getColor(R.color.select_white));
                    else
                        viewHolder.voiceText.setTextColor(PersonPre.getBibleSelectColor());
                } else
                    viewHolder.voiceText.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
            }
            // Sizes, spacing and text are reapplied on every bind, so notifyData is enough to show
            // changed preferences.
            viewHolder.voiceId.setText(String.valueOf(mDataList.get(position).getId()));
            viewHolder.voiceId.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            viewHolder.voiceText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            viewHolder.voiceText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            viewHolder.voiceText.setText(getAESText(mDataList.get(position).getContent()));
            // Recycled rows get the shared params each time, so every row keeps the same
            // number-column width.
            if (layoutParams != null) {
                viewHolder.voiceId.setLayoutParams(layoutParams);
                viewHolder.voiceText.setLayoutParams(textParam);
            }
            if (activity.getTypeface() != null) {
                viewHolder.voiceText.setTypeface(activity.getTypeface());
                viewHolder.voiceId.setTypeface(activity.getTypeface());
            }
            return convertView;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        private class ViewHolder {
            @ViewInject(value = R.id.voice_id)
            TextView voiceId;
            @ViewInject(value = R.id.voice_text)
            TextView voiceText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
