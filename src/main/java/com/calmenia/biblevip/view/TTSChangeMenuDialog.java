/*
 * Shows a bottom sheet for choosing the text-to-speech voice, with extra rows for speed and for
 * leaving playback. The constructor inflates the layout, applies the skin, and fills a grid with
 * two fixed voice entries. Every action goes to the caller's TTSChangeClickListener. Item clicks
 * and the cancel-out and speed rows close the sheet and notify the listener, while the plain
 * cancel button only closes it. setSpeed updates the speed label after construction.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.contrast.VoiceDialogAdapter;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class TTSChangeMenuDialog extends BottomSheetDialog {
    private StickyGridHeadersGridView voiceList;
    private VoiceDialogAdapter voiceDialogAdapter;

    TextView voice_speed;

    public TTSChangeMenuDialog(final Activity activity, final TTSChangeClickListener ttsChangeClickListener) {
        super(activity, R.style.BottomSheetDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ttschange_menu, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        TextView tv_title = findViewById(R.id.tv_title);
        // The title combines the localized TTS label with a note that the change takes effect only
        // after the app restarts.
        tv_title.setText(String.format("%s：(提示:设置后需要重启App生效)", activity.getString(R.string.tts_read)));
        voiceList = findViewById(R.id.voice_list);
        List<VerseVoiceDto> list = new ArrayList<>();
        // Two entries share the same display name and differ only in hasSummary, which is 0 or 1,
        // matching the grid positions later passed to changeClick.
        for (int i = 0; i < 2; i++) {
            VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
            verseVoiceDto.setHasSummary(i);
            verseVoiceDto.setAname(activity.getString(R.string.alto_play));
            list.add(verseVoiceDto);
        }
        voiceDialogAdapter = new VoiceDialogAdapter(activity);
        voiceList.setAdapter(voiceDialogAdapter);
        voiceDialogAdapter.setList(list);
        // These are LinearLayout params that fix the grid at 100 dp high, with 10 dp margins on
        // the left and right.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(100));
        linearParams.setMargins(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
        voiceList.setLayoutParams(linearParams);
        // The first entry starts highlighted no matter which voice is currently in use.
        voiceDialogAdapter.setSelect(0);
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw grid position, 0 or 1, is what the listener receives as the type.
                ttsChangeClickListener.changeClick(position);
                TTSChangeMenuDialog.this.dismiss();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTSChangeMenuDialog.this.dismiss();
            }
        });
        findViewById(R.id.cancel_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTSChangeMenuDialog.this.dismiss();
                // The sheet is dismissed before the listener is told to leave playback, and the
                // speed row below follows the same order.
                ttsChangeClickListener.outPlay();
            }
        });

        voice_speed = findViewById(R.id.voice_speed);
        findViewById(R.id.speed_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTSChangeMenuDialog.this.dismiss();
                ttsChangeClickListener.onClickSpeed();
            }
        });

    }

    /**
     * voice_speed is bound in the constructor, so this can be called any time after construction.
     */
    public void setSpeed(String speed){
        voice_speed.setText(speed);
    }

    /**
     * Callbacks for the sheet's actions. changeClick gets the chosen grid position, outPlay is for
     * the cancel-out row, and onClickSpeed is for the speed row.
     */
    public interface TTSChangeClickListener {
        void changeClick(int type);

        void outPlay();
        void onClickSpeed();
    }
}
