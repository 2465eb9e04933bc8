/*
 * Shows a full-width popup for picking a speech speed, either from a grid of preset points or on a
 * 0–275 seek bar moved by plus/minus buttons or by dragging. The constructor inflates the layout
 * and wires every control. Each change updates the readout text and the grid's highlighted cell,
 * then reports the raw speed through SpeedChangeListener; a grid pick also closes the popup.
 * showAtLocation lowers the host activity window's alpha and dismiss restores it, so the activity
 * passed in must be the one behind the popup.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.contrast.SpeedAdapter;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;

public class ReadSpeedPopWindows extends PopupWindow {
    private Activity activity;
    private SpeedAdapter speedAdapter;
    private SeekBar speedChange;
    private TextView voiceSpeed,title;
    private long time = 0;

    /**
     * Moves the bar first, then highlights the preset whose value equals the speed. A speed that
     * matches no preset leaves no cell selected.
     */
    public void setSpeed(int speed){
        speedChange.setProgress(speed);
        setSelect(speed);
    }

    /**
     * Linear search of NumSetUtils.speedPoint() for an exact match. position stays -1 when nothing
     * matches, and the adapter receives that as no selection. The readout text is set whether or
     * not a preset was found.
     */
    private void setSelect(int speed) {
        int position = -1;
        for (int i = 0; i < NumSetUtils.speedPoint().length; i++) {
            if (NumSetUtils.speedPoint()[i] == speed) {
                position = i;
                break;
            }
        }
        speedAdapter.setSelectPosition(position);
        voiceSpeed.setText(NumSetUtils.speedText(speed));
    }
    public void setTitle(String title){
        this.title.setText(title);
    }

    /**
     * Returns the grid index of the selected preset, not the bar value. After any plus, minus or
     * drag change this is -1, because those handlers clear the selection.
     */
    public int getSpeed(){
        return speedAdapter.getSelectPosition();
    }

    public ReadSpeedPopWindows(Activity context) {
        activity=context;
        View view = initPopupWindow(R.layout.pop_contrast_speed_choose);
        SkinManager.getInstance().injectSkin(view);
        speedAdapter=new SpeedAdapter(context);
        GridView speedGrid = view.findViewById(R.id.voice_speed_grid);
        speedChange = view.findViewById(R.id.speed_change);
        voiceSpeed = view.findViewById(R.id.voice_speed);
        title = view.findViewById(R.id.speed_choose_title);
        // The bar's range is 0..275, and the plus button's guard uses the same upper bound.
        speedChange.setMax(275);
        speedGrid.setAdapter(speedAdapter);
        speedAdapter.setList(Arrays.asList(NumSetUtils.contrastSpeedShowText()));
        view.findViewById(R.id.plus_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 275 the tap returns before anything changes, so the listener is not called
                // again.
                if (speedChange.getProgress() >= 275) return;
                int speed = speedChange.getProgress() + 1;
                voiceSpeed.setText(NumSetUtils.speedText(speed));
                speedChange.setProgress(speed);
                // A manual step usually lands between presets, so the highlight is cleared.
                // notifyDataSetChanged makes the grid redraw without it.
                speedAdapter.setSelectPosition(-1);
                speedAdapter.notifyDataSetChanged();
                // The listener is told on every tap, so after a quick series of taps it holds the
                // speed that the bar and text show.
                if (speedChangeListener != null) {
                    speedChangeListener.changeSpeed(speedChange.getProgress());
                }
            }
        });
        view.findViewById(R.id.minus_speed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 the tap returns before any change, so progress never goes negative.
                if (speedChange.getProgress() <= 0) return;
                int speed = speedChange.getProgress() - 1;
                voiceSpeed.setText(NumSetUtils.speedText(speed));
                speedChange.setProgress(speed);
                speedAdapter.setSelectPosition(-1);
                speedAdapter.notifyDataSetChanged();
                if (speedChangeListener != null) {
                    speedChangeListener.changeSpeed(speedChange.getProgress());
                }
            }
        });

        speedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View clickView, int itemPosition, long id) {
                // itemPosition indexes speedPoint() directly, so the list from
                // contrastSpeedShowText() must have the same length and order.
                setSpeed(NumSetUtils.speedPoint()[itemPosition]);
                if (speedChangeListener != null) {
                    // A grid pick notifies without the repeat-tap check, then closes the popup.
                    speedChangeListener.changeSpeed(NumSetUtils.speedPoint()[itemPosition]);
                }
                dismiss();
            }
        });
        speedChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Intermediate progress changes are ignored, so the listener gets only the value
                // where the drag ended.
                int speed = speedChange.getProgress();
                voiceSpeed.setText(NumSetUtils.speedText(speed));
                speedChange.setProgress(speed);
                speedAdapter.setSelectPosition(-1);
                speedAdapter.notifyDataSetChanged();
                if (speedChangeListener != null) {
                    speedChangeListener.changeSpeed(seekBar.getProgress());
                }
            }
        });

        view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }


    /**
     * Inflates with a null parent. Focusable plus outside-touchable with a transparent background
     * drawable lets a tap outside close the popup.
     */
    public View initPopupWindow(int view) {
        View popupView = LayoutInflater.from(getActivity()).inflate(view, null);
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popupView;

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims only after the popup is actually showing.
        setWindowDarken(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // An anchored drop-down is shown without dimming; passing false also clears any dim left
        // from an earlier show.
        setWindowDarken(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // PopupWindow routes outside-touch dismissal through dismiss(), so the window alpha and
        // dim flag are restored on every close path.
        setWindowDarken(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    //设置窗口背景暗的程度

    private void setWindowDarken(boolean isDarken) {
        // true darkens: alpha 0.4 plus FLAG_DIM_BEHIND. false resets alpha to 1 and clears the
        // flag.
        if (isDarken) {//变暗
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

    public void setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    /**
     * Null until setSpeedChangeListener is called; every notification checks for null first.
     */
    private SpeedChangeListener speedChangeListener;

    public interface SpeedChangeListener {
        void changeSpeed(int speed);
    }
}
