/*
 * Shows a popup, dimming the activity window, with a sticky-header grid of voice entries plus
 * speed, loop and cancel controls, and reports every tap to a VoiceChangeListener as an (index,
 * type) pair. Callers fill the grid with setData, mark a selection by index or id, and read the
 * chosen VerseVoiceDto back. showVoice sizes the grid from the list length before showing.
 * showAtLocation dims the window, while showAsDropDown, showBelow and dismiss restore full
 * brightness. setVoiceChangeListener must be called before the popup is shown, because every click
 * handler calls the listener directly.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.home.contrast.VoiceDialogAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoiceChangePopupWindows extends PopupWindow {

    private Activity activity;
    private TextView cancelButton;
    private StickyGridHeadersGridView voiceList;
    private FrameLayout speedContainer;
    private TextView voiceSpeed;
    private FrameLayout loopContainer;
    private ImageView loopImg;
    private TextView confirmPop;
    /**
     * Holds the voice list and the current selection; all data and selection getters here delegate
     * to it.
     */
    private VoiceDialogAdapter voiceDialogAdapter;

    public VoiceChangePopupWindows(Activity activity) {
        this.activity = activity;
        View view = initPopupWindow(R.layout.pop_contrast_choose_voice);
        // Skin is injected on the freshly inflated tree so every child found below is already
        // themed.
        SkinManager.getInstance().injectSkin(view);
        cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        voiceList = (StickyGridHeadersGridView) view.findViewById(R.id.voice_list);
        speedContainer = (FrameLayout) view.findViewById(R.id.speed_container);
        voiceSpeed = (TextView) view.findViewById(R.id.voice_speed);
        loopContainer = (FrameLayout) view.findViewById(R.id.loop_container);
        loopImg = (ImageView) view.findViewById(R.id.loop_img);
        confirmPop = (TextView) view.findViewById(R.id.confirm_button);
        voiceDialogAdapter = new VoiceDialogAdapter(activity);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Type 0 means a voice was picked, and position is its grid position; the popup
                // then closes.
                voiceChangeListener.changeClick(position, 0);
                dismiss();
            }
        });
        loopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the loop toggle; index is always 0 and the popup stays open. The icon
                // state is not flipped here, so the listener is expected to call changeLoop.
                voiceChangeListener.changeClick(0, 1);
            }
        });

        speedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the speed control; the new label is shown only when the caller passes
                // it to setSpeed.
                voiceChangeListener.changeClick(0, 2);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 is cancel, reported before the popup closes.
                voiceChangeListener.changeClick(0, 3);
                dismiss();
            }
        });
    }

    public List<VerseVoiceDto> getAllData(){
        return voiceDialogAdapter.getmDataList();
    }

    public void setDataSelect(int index) {
        voiceDialogAdapter.setSelect(index);
    }

    public void setAiSelect() {
        // Selects the second-to-last entry, so a list of 5 selects index 3; the list needs at
        // least two entries or a negative index is passed.
        voiceDialogAdapter.setSelect(voiceDialogAdapter.getmDataList().size() - 2);
    }
    public int getSelect() {
        return voiceDialogAdapter.getSelect();
    }

    public void setIdSelect(String id) {
        voiceDialogAdapter.setSelectId(id);
    }
    public VerseVoiceDto getSelectValue() {
        // A negative selection, meaning nothing chosen, falls back to the first entry.
        int dex = voiceDialogAdapter.getSelect();
        if (dex < 0) {
            dex = 0;
        }
        return voiceDialogAdapter.getValue(dex);
    }
    public VerseVoiceDto getValue(int index){
        // Negative indexes return null instead of reaching the adapter.
        if (index >= 0) {
            return voiceDialogAdapter.getValue(index);
        }
        return null;
    }
    public void setSpeed(String speed) {
        voiceSpeed.setText(speed);
    }

    public void setData(List<VerseVoiceDto> dtos) {
        voiceDialogAdapter.setList(dtos);
    }

    public void showLoop(boolean loop) {
        loopContainer.setVisibility(loop ? View.VISIBLE : View.GONE);
    }

    public void changeLoop(boolean loop) {
        // The loop state lives only in the image's selected flag, which isLoop reads back.
        loopImg.setSelected(loop);
    }
    public boolean isLoop() {
        return loopImg.isSelected();
    }

    public void showSpeed(boolean show) {
        speedContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    //对于PopupWindow的初始化
    public View initPopupWindow(int layout) {
        View contentView = LayoutInflater.from(getActivity()).inflate(layout, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A fully transparent background together with outside-touchable lets a tap outside the
        // popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return contentView;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDarken(true);
    }

    public void showVoice(View parent, int gravity, int x, int y, int maxHeight) {
        // When the last entry is the alto_play voice and there are more than two entries, height
        // is rows of 70dp plus 60dp, with two entries per row under integer division. For 7
        // entries that is 3 * 70dp + 60dp = 270dp, capped at maxHeight, which is compared in
        // pixels.
        if (voiceDialogAdapter.getmDataList().size() > 2 && voiceDialogAdapter.getmDataList().get(voiceDialogAdapter.getmDataList().size() - 1)
                .getAname().equals(activity.getString(R.string.alto_play))){
            int height = Math.min(voiceDialogAdapter.getmDataList().size() / 2 * DensityUtil.dip2px(70) + DensityUtil.dip2px(60), maxHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(layoutParams);
        } else if (voiceDialogAdapter.getmDataList().size() == 2 && voiceDialogAdapter.getmDataList().get(voiceDialogAdapter.getmDataList().size() - 1)
                .getAname().equals(activity.getString(R.string.alto_play))){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(170));
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(120));
            layoutParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            voiceList.setLayoutParams(layoutParams);
        }
        // Goes through the overridden showAtLocation, so the window is dimmed.
        showAtLocation(parent, gravity, x, y);
    }

    //对于显示位置的改变
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDarken(false);
    }

    public void showBelow(View view, int x, int y){
        // Calls the superclass directly, but restores brightness the same way the overridden
        // showAsDropDown does.
        super.showAsDropDown(view, x, y);
        setWindowDarken(false);
    }
    //消失时恢复窗口亮度
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every close path, including item picks and cancel, so the activity never stays
        // dimmed.
        setWindowDarken(false);
    }
    //对于是否正在显示的判断
    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
    /**
     * Changes alpha on the activity window's own attributes: 0.4 with the dim-behind flag while
     * shown, 1 with the flag cleared otherwise.
     */
    private void setWindowDarken(boolean dark) {
        if (dark) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.4f;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getActivity().getWindow().setAttributes(params);
        }
    }

    private Activity getActivity() {
        return activity;
    }

    public interface VoiceChangeListener {
        /**
         * index carries meaning only for type 0; types 1 to 3 always pass 0.
         */
        void changeClick(int index, int type);
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    private VoiceChangeListener voiceChangeListener;

    public void setVoiceChangeListener(VoiceChangeListener voiceChangeListener) {
        this.voiceChangeListener = voiceChangeListener;
    }

    private class PopFunctionAdapter extends BaseListAdapter<String> {

        private LayoutInflater inflater;

        public PopFunctionAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when none is offered, and its holder
            // is stored in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pop_common, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.popFunctionList.setText(mDataList.get(position));
            // The colour is re-read from PersonPre on every bind, so a recycled row follows the
            // current dark setting.
            viewHolder.popFunctionList.setTextColor(ContextCompat.getColor(activity,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.pop_function)
            TextView popFunctionList;

            ViewHolder(View view) {
                // xUtils fills the annotated field from the row view; it must run before
                // popFunctionList is used.
                x.view().inject(this, view);
            }
        }
    }
}
