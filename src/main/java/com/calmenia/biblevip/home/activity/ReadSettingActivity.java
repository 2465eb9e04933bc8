/*
 * Lets the reader tune how Bible text looks and shows a live preview before anything is saved to
 * PersonPre. The settings are font size, verse-number size, line, verse and side spacing, bold,
 * and one of five color presets, the fifth being a custom ARGB mode. onResume drives initDate,
 * which loads stored values into the shared fields backColor, textColor, drawColor, selectColor
 * and chooseType, moves the sliders to match, wires their listeners and paints the preview. Every
 * later change edits those fields or slider positions, then repaints exampleText and the
 * ExampleAdapter list, both of which read the same state. Size sliders hold the size minus 10, so
 * a progress of 8 means size 18. Values are persisted only by the back arrow or system back, which
 * also post a "color" MessageEvent and log an analytics event.
 */
package com.calmenia.biblevip.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.resource.TypefaceActivity;
import com.calmenia.biblevip.mine.set.StyleColorActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.HighlightSpan;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_read_setting)
public class ReadSettingActivity extends BaseBibleActivity {
    @ViewInject(R.id.all_container)
    ScrollView allContainer;
    /**
     * The five preset tiles map to chooseType 0 to 4 in order; setAllColorType clears all their
     * backgrounds and frames only the chosen one.
     */
    @ViewInject(R.id.layout_choose_one)
    View layout_choose_one;
    @ViewInject(R.id.layout_choose_two)
    View layout_choose_two;
    @ViewInject(R.id.layout_choose_three)
    View layout_choose_three;
    @ViewInject(R.id.layout_choose_four)
    View layout_choose_four;
    @ViewInject(R.id.layout_choose_five)
    View layout_choose_five;

    /**
     * Tick marks for the same five tiles; setAllColorType hides all of them and then shows only
     * the one matching chooseType.
     */
    @ViewInject(R.id.img_choose_one)
    ImageView img_choose_one;
    @ViewInject(R.id.img_choose_two)
    ImageView img_choose_two;
    @ViewInject(R.id.img_choose_three)
    ImageView img_choose_three;
    @ViewInject(R.id.img_choose_four)
    ImageView img_choose_four;
    @ViewInject(R.id.img_choose_five)
    ImageView img_choose_five;

    /**
     * Verse-mode preview, shown when PersonPre.getReadMode() is false; its divider height stands
     * in for the extra space between verses.
     */
    @ViewInject(R.id.example_list)
    ListView exampleList;
    /**
     * Preview backdrop: fixed 0xff222222 in dark mode, otherwise backColor.
     */
    @ViewInject(R.id.example_back)
    FrameLayout exampleBack;
    /**
     * Paragraph-mode preview; in verse mode it still holds the sample text but drawn in a
     * transparent color while exampleList shows the verses.
     */
    @ViewInject(R.id.example_text)
    TextView exampleText;
    @ViewInject(R.id.verse_space_container)
    LinearLayout verseSpaceContainer;
    @ViewInject(R.id.verse_id_container)
    LinearLayout verseIdContainer;

    @ViewInject(R.id.simple_set)
    TextView simpleSet;//切换至易读界面
    @ViewInject(R.id.night_top)
    View nightTop;

    /**
     * Progress is the body text size minus 10; the plus button stops at progress 38, so buttons
     * reach size 48 at most.
     */
    @ViewInject(R.id.size_change)
    SeekBar sizeChange;
    /**
     * Progress is the divider height in dp between preview verses, saved as is with no offset.
     */
    @ViewInject(R.id.verse_space_change)
    SeekBar verseSpaceChange;
    /**
     * Verse number size minus 10, with the same offset and 38 button cap as sizeChange.
     */
    @ViewInject(R.id.id_change)
    SeekBar idChange;
    /**
     * Extra line spacing in dp, passed through dip2px to setLineSpacing on both previews.
     */
    @ViewInject(R.id.line_change)
    SeekBar lineChange;

    /**
     * The RGB sliders edit whichever color choosedMode selects; the plus and minus buttons keep
     * them within 0 to 255.
     */
    @ViewInject(R.id.red_change)
    SeekBar redChange;
    @ViewInject(R.id.green_change)
    SeekBar greenChange;
    @ViewInject(R.id.blue_change)
    SeekBar blueChange;

    /**
     * Alpha channel for changeColor; the buttons keep it within 0 to 255.
     */
    @ViewInject(R.id.transparency_change)
    SeekBar transparency_change;

    /**
     * Hidden whenever dark mode is on, so preset and color editing is unavailable then.
     */
    @ViewInject(R.id.color_set_container)
    LinearLayout colorSetContainer;
    /**
     * RGB editor panel, shown for the custom preset 4 and swapped with layout_text.
     */
    @ViewInject(R.id.color_select_container)
    LinearLayout colorSelectContainer;

    @ViewInject(R.id.r_text)
    TextView rText;
    @ViewInject(R.id.g_text)
    TextView greenText;
    @ViewInject(R.id.b_text)
    TextView blueText;

    @ViewInject(R.id.text_id_size)
    TextView textIdSize;
    @ViewInject(R.id.text_size)
    TextView textSize;
    @ViewInject(R.id.text_color_text)
    TextView textColorText;
    /**
     * The *_select views underline the color target chosen by choosedMode; setColorSelect shows
     * exactly one of the four.
     */
    @ViewInject(R.id.text_color_select)
    View textColorSelect;
    @ViewInject(R.id.background_color_text)
    TextView backColorText;
    @ViewInject(R.id.back_color_select)
    View backColorSelect;
    @ViewInject(R.id.mark_color_text)
    TextView markColorText;
    @ViewInject(R.id.mark_color_select)
    View markColorSelect;
    @ViewInject(R.id.select_color_text)
    TextView selectColorText;
    @ViewInject(R.id.select_color_select)
    View selectColorSelect;
    /**
     * Restore-defaults button; its ring drawable follows the dark setting.
     */
    @ViewInject(R.id.recover_default)
    TextView recoverFilterView;

    @ViewInject(R.id.text_verse_space)
    TextView textVerseSpace;
    @ViewInject(R.id.text_line)
    TextView textLine;
    @ViewInject(R.id.v_line)
    View vLine;
    @ViewInject(R.id.v_id_line)
    View vIdLine;

    @ViewInject(R.id.t_text)
    TextView t_text;
    /**
     * Side margin in dp; changeLayout adds a base of 10 dp to it.
     */
    @ViewInject(R.id.lr_space_change)
    SeekBar lrSpaceChange;
    @ViewInject(R.id.left_right_space)
    TextView lrSpace;

    /**
     * Swatch shortcuts; the selected state marks the swatch whose RGB equals the current sliders,
     * as computed in setAllColorSelect.
     */
    @ViewInject(R.id.select_white)
    ImageView selectWhite;
    @ViewInject(R.id.select_black)
    ImageView selectBlack;
    @ViewInject(R.id.select_blue)
    ImageView selectBlue;
    @ViewInject(R.id.select_green)
    ImageView selectGreen;
    @ViewInject(R.id.select_pink)
    ImageView selectPink;
    @ViewInject(R.id.select_orange)
    ImageView selectOrange;
    @ViewInject(R.id.select_yellow)
    ImageView selectYellow;

    /**
     * Its selected state is the bold flag itself; every repaint reads it and both exit paths save
     * it.
     */
    @ViewInject(R.id.text_bold_set)
    ImageView textBoldSet;


    /**
     * Hidden when the caller stored type "ReadSetting" in dataM; the setting click stores that
     * same value before opening SettingActivity.
     */
    @ViewInject(R.id.setting)
    TextView setting;

    /**
     * Shown in place of the RGB editor for presets 0 to 3 and after cancel_set.
     */
    @ViewInject(R.id.layout_text)
    LinearLayout layout_text;

    //样式
    @ViewInject(R.id.tv_style)
    TextView tv_style;
    /**
     * onResume always hides this; tv_style shows the font name instead.
     */
    @ViewInject(R.id.img_style)
    ImageView img_style;
    /**
     * Font for both previews from BibleTTfTools; while null the platform default faces are used
     * with the bold flag.
     */
    private Typeface typeface;
    /**
     * Snapshot of easy mode taken in initDate; it picks which stored size pair is loaded into the
     * sliders.
     */
    private boolean isEasyMode = false;

    /**
     * Decides from the type stored in dataM whether the link to general settings is offered.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        setSwipeBackEnable(false);
        String type = (String) dataM.getData("type");
        if ("ReadSetting".equals(type)) {
            setting.setVisibility(View.GONE);
        } else {
            setting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads every setting from PersonPre into fields, sliders and labels and repaints the
     * preview. It is called from onResume and after entering easy mode, and each run builds a new
     * adapter and re-registers all slider listeners. Order matters: the four colors are read
     * before setSeek copies one into the RGB sliders. setAllColorType runs later and replaces them
     * with the preset table when chooseType is not 4.
     */
    private void initDate() {
        isEasyMode = PersonPre.isReadEasyMode();
        nightTop.setVisibility(View.VISIBLE);
        simpleSet.setVisibility(View.VISIBLE);
        if (isEasyMode) {
            simpleSet.setText(getString(R.string.into_common_mode));
        } else {
            simpleSet.setText(getString(R.string.in_to_easy_mode));
        }
        simpleSet.setVisibility(View.GONE);
        chooseType = PersonPre.getTypeChoice();
        // Repaints the slider tracks for the current dark setting before any values are loaded.
        changeSeekColor();
        backColor = PersonPre.getBibleBackColor();
        textColor = PersonPre.getBibleTextColor();
        drawColor = PersonPre.getBibleDrawColor();
        selectColor = PersonPre.getBibleSelectColor();
        // Loads the color picked by choosedMode into the RGB sliders; it depends on the four color
        // reads just above.
        setSeek();
        setColorSelect();
        // Dark mode hides the preset and color controls entirely.
        if (PersonPre.getDark()) {
            colorSetContainer.setVisibility(View.GONE);
        } else {
            colorSetContainer.setVisibility(View.VISIBLE);
        }
        // Verse mode (read mode false) shows the per-verse list and its verse-space and
        // verse-number controls; paragraph mode hides them.
        if (!PersonPre.getReadMode()) {
            exampleList.setVisibility(View.VISIBLE);
            verseSpaceContainer.setVisibility(View.VISIBLE);
            vIdLine.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            verseIdContainer.setVisibility(View.VISIBLE);
        } else {
            verseSpaceContainer.setVisibility(View.GONE);
            verseIdContainer.setVisibility(View.GONE);
            vIdLine.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            exampleList.setVisibility(View.GONE);
        }
        typeface = BibleTTfTools.getTextTTf("");

        textBoldSet.setSelected(PersonPre.isTextBold());
        // getView reads slider positions and color fields at bind time, so later changes only need
        // notifyDataSetChanged, not a new adapter.
        exampleAdapter = new ExampleAdapter();
        exampleList.setAdapter(exampleAdapter);
        exampleAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.example_text_list)));

        // Divider height comes from the stored verse space, since the slider listener only applies
        // it after a drag ends.
        exampleList.setDividerHeight(DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()));

        // setAllColorType runs before onSeekSet and setExampleText so the preset colors are
        // already in the fields those methods paint with.
        setAllColorType();
        onSeekSet();
        setExampleText();
        recoverFilterView.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);

    }

    /**
     * Which color the RGB sliders edit: 0 text, 1 background, 2 drawColor for the HighlightSpan, 3
     * selectColor. initDate does not reset it, so it survives a resume.
     */
    private int choosedMode = 0;

    /**
     * Marks the active color target: its label gets the bold default face at 15 sp, the others
     * normal at 14 sp, and only its underline view is shown.
     */
    private void setColorSelect() {
        textColorText.setTypeface(getTypeFace(choosedMode == 0));
        textColorText.setTextSize(getTextSize(choosedMode == 0));
        textColorSelect.setVisibility(choosedMode == 0 ? View.VISIBLE : View.GONE);
        backColorText.setTypeface(getTypeFace(choosedMode == 1));
        backColorText.setTextSize(getTextSize(choosedMode == 1));
        backColorSelect.setVisibility(choosedMode == 1 ? View.VISIBLE : View.GONE);
        markColorText.setTypeface(getTypeFace(choosedMode == 2));
        markColorText.setTextSize(getTextSize(choosedMode == 2));
        markColorSelect.setVisibility(choosedMode == 2 ? View.VISIBLE : View.GONE);
        selectColorText.setTypeface(getTypeFace(choosedMode == 3));
        selectColorText.setTextSize(getTextSize(choosedMode == 3));
        selectColorSelect.setVisibility(choosedMode == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * For presets 0 to 3 this overwrites the four color fields from the NumSetUtils tables indexed
     * by chooseType, replacing any custom edits. Preset 4 keeps whatever the fields hold. It then
     * repaints the backdrop, clears all five tiles and frames and ticks only the chosen one.
     */
    private void setAllColorType() {
        // Presets 0 to 3 index the tables directly, so chooseType must stay within their length.
        if (chooseType != 4) {
            backColor = NumSetUtils.backChoose()[chooseType];
            textColor = NumSetUtils.textChoose()[chooseType];
            drawColor = NumSetUtils.drawChoose()[chooseType];
            selectColor = NumSetUtils.selectChoose()[chooseType];
            colorSelectContainer.setVisibility(View.GONE);
            layout_text.setVisibility(View.VISIBLE);
        }
        if (PersonPre.getDark()) {
            exampleBack.setBackgroundColor(0xff222222);
        } else {
            exampleBack.setBackgroundColor(backColor);
        }

        // All tiles are cleared first so that exactly one frame remains after the switch.
        layout_choose_one.setBackground(null);
        layout_choose_two.setBackground(null);
        layout_choose_three.setBackground(null);
        layout_choose_four.setBackground(null);
        layout_choose_five.setBackground(null);

        img_choose_one.setVisibility(View.GONE);
        img_choose_two.setVisibility(View.GONE);
        img_choose_three.setVisibility(View.GONE);
        img_choose_four.setVisibility(View.GONE);
        img_choose_five.setVisibility(View.GONE);
        // Drawable names are built from the style color; a style color of "red", for example,
        // gives shape_r3_red. Dark mode uses the fixed dark drawables instead.
        switch (chooseType) {
            case 0:
                layout_choose_one.setBackground(ContextCompat.getDrawable(ReadSettingActivity.this,
                        PersonPre.getDark() ? R.drawable.shape_r3_dark : UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor())));
                img_choose_one.setVisibility(View.VISIBLE);
                img_choose_one.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark :
                        UIUtils.getResId(mContext,"feedback_type_select_tick_" + PersonPre.getStyleColor()));
                break;
            case 1:
                layout_choose_two.setBackground(ContextCompat.getDrawable(ReadSettingActivity.this,
                        PersonPre.getDark() ? R.drawable.shape_r3_dark : UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor())));
                img_choose_two.setVisibility(View.VISIBLE);
                img_choose_two.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark :
                        UIUtils.getResId(mContext,"feedback_type_select_tick_" + PersonPre.getStyleColor()));
                break;
            case 2:
                layout_choose_three.setBackground(ContextCompat.getDrawable(ReadSettingActivity.this,
                        PersonPre.getDark() ? R.drawable.shape_r3_dark : UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor())));
                img_choose_three.setVisibility(View.VISIBLE);
                img_choose_three.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark :
                        UIUtils.getResId(mContext,"feedback_type_select_tick_" + PersonPre.getStyleColor()));
                break;
            case 3:
                layout_choose_four.setBackground(ContextCompat.getDrawable(ReadSettingActivity.this,
                        PersonPre.getDark() ? R.drawable.shape_r3_dark : UIUtils.getResId(mContext, "shape_r3_" + PersonPre.getStyleColor())));
                img_choose_four.setVisibility(View.VISIBLE);
                img_choose_four.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark :
                        UIUtils.getResId(mContext,"feedback_type_select_tick_" + PersonPre.getStyleColor()));
                break;
            case 4:
                layout_choose_five.setBackground(ContextCompat.getDrawable(ReadSettingActivity.this,
                        PersonPre.getDark() ? R.drawable.shape_r3_dark : UIUtils.getResId(mContext,"shape_r3_" + PersonPre.getStyleColor())));
                img_choose_five.setVisibility(View.VISIBLE);
                img_choose_five.setImageResource(PersonPre.getDark() ? R.drawable.feedback_type_select_tick_dark :
                        UIUtils.getResId(mContext,"feedback_type_select_tick_" + PersonPre.getStyleColor()));
                break;
        }
    }

    /**
     * Runs again after the font, theme, settings and advanced screens, so it refreshes the preset
     * frame and the font label and then everything else through initDate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // initDate reloads sliders and colors from PersonPre, so edits not yet saved are replaced
        // by the stored values whenever the activity resumes.
        setAllColorType();
        String selectId = PersonPre.getTypeFaceChoiceID();
        FindfontsItemDto itemDto = BibleTTfTools.getFontsItem(selectId);
        // An empty font id means the system font is in use; otherwise the font item's title is
        // shown.
        if (TextUtils.isEmpty(selectId)) {
            tv_style.setText(R.string.follow_system);
            tv_style.setVisibility(View.VISIBLE);
            img_style.setVisibility(View.GONE);
        } else {
            tv_style.setText(itemDto.getTitle());
            tv_style.setVisibility(View.VISIBLE);
            img_style.setVisibility(View.GONE);
        }
        initDate();
    }

    /**
     * Repaints the paragraph preview. In paragraph mode it joins the first three sample lines and
     * colors the first line in the selection color. It then wraps the whole text in a
     * HighlightSpan in drawColor. In verse mode it only sets the font and a transparent copy of
     * the text, leaving the visible drawing to the list. Either way the list is refreshed, since
     * it reads the same fields.
     */
    private void setExampleText() {
        // The example_text resource must hold at least three newline-separated lines, or fives[2]
        // throws.
        String[] fives = getString(R.string.example_text).split("\n");
        if (PersonPre.getReadMode()) {
            // Dark mode ignores the chosen colors and uses fixed greys, here 0xff787878 for text.
            exampleText.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            // The slider stores size minus 10, so progress 8 gives 18 sp.
            exampleText.setTextSize((sizeChange.getProgress() + 10));
            // With a custom font the bold flag is applied as a style on it; without one, DEFAULT
            // or DEFAULT_BOLD is used.
            if (typeface != null) {
                exampleText.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                exampleText.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            SpannableString spannableString = new SpannableString(fives[0] + fives[1] + fives[2]);
            // The span covers the whole first line from index 0, as in the verse list.
            spannableString.setSpan(new ForegroundColorSpan(PersonPre.getDark() ? 0xffb2b2b2 : selectColor),
                    0, fives[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            HighlightSpan foregroundColorSpan = new HighlightSpan(exampleText, (int)
                    (36f), spannableString.length(), textColor, PersonPre.getDark() ? 0xff444444 : drawColor, 0.5f);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            exampleText.setText(spannableString);
        } else {
            if (typeface != null) {
                exampleText.setTypeface(typeface);
            }
            exampleText.setTextColor(getResources().getColor(R.color.transparent));
            exampleText.setText(getString(R.string.example_text).replace("\n", ""));
        }
        // exampleAdapter is null until the first initDate, and this method can run before that
        // from a click or an activity result.
        if (exampleAdapter != null) {
            exampleAdapter.notifyDataSetChanged();
        }
    }

    private Typeface getTypeFace(boolean isSelect) {
        return Typeface.defaultFromStyle(isSelect ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * setTextSize(float) takes these values as sp.
     */
    private int getTextSize(boolean isSelect) {
        return isSelect ? 15 : 14;
    }

    private ExampleAdapter exampleAdapter;

    /**
     * Pads labels to two digits: 5 gives "05", 12 stays "12".
     */
    private String changeNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }


    /**
     * Applies the side margin to both previews at once: left and right get space + 10 dp, top and
     * bottom a fixed 15 dp. A space of 0 therefore still leaves 10 dp, and 6 gives 16 dp.
     */
    private void changeLayout(int space) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtil.dip2px(space + 10), DensityUtil.dip2px(15), DensityUtil.dip2px(space + 10), DensityUtil.dip2px(15));
        exampleText.setLayoutParams(layoutParams);
        exampleList.setLayoutParams(layoutParams);
    }

    /**
     * Renders each sample verse with a 1-based number and the current settings. It keeps no state
     * of its own and reads the sliders, color fields, typeface and textBoldSet each time a row is
     * bound.
     */
    private class ExampleAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater = LayoutInflater.from(ReadSettingActivity.this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard holder reuse: inflate and tag new rows, otherwise recover the holder from
            // the recycled view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ver_text, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Verse numbers are position + 1; the AbsoluteSizeSpan uses dip units because of the
            // true flag, at id progress + 10.
            String id = String.format("%s", String.valueOf(position + 1));
            SpannableString spannableString = new SpannableString(id);
            spannableString.setSpan(new AbsoluteSizeSpan(idChange.getProgress() + 10, true), 0, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.verseId.setText(spannableString);
            // append keeps the span on the number and adds a plain separating space.
            viewHolder.verseId.append(" ");
            SpannableString spannableString2 = new SpannableString(mDataList.get(position));
            // Row 0 shows the selection color and row 2 the highlight color, so both can be judged
            // in the preview; other rows show plain text.
            if (position == 0) {
                spannableString2.setSpan(new ForegroundColorSpan(PersonPre.getDark() ? 0xffb2b2b2 : selectColor), 0, spannableString2.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (position == 2) {
                HighlightSpan foregroundColorSpan = new HighlightSpan(viewHolder.verseText, 0, spannableString2.length(), 0, PersonPre.getDark() ? 0xff444444 : drawColor, 0f);
                spannableString2.setSpan(foregroundColorSpan, 0, spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.verseText.setText(spannableString2);
            // Dark mode again replaces the text color with fixed grey.
            viewHolder.verseText.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            if (typeface != null) {
                viewHolder.verseText.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                viewHolder.verseId.setTypeface(typeface, textBoldSet.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                viewHolder.verseText.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                viewHolder.verseId.setTypeface(textBoldSet.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            viewHolder.verseId.setTextColor(PersonPre.getDark() ? 0xff787878 : textColor);
            // The number view's size is the larger of the two sliders plus 10, while the span
            // above still sizes the digits. With size progress 10 and id progress 5 the view is 20
            // sp and the number 15 dp.
            viewHolder.verseId.setTextSize((sizeChange.getProgress() > idChange.getProgress() ? sizeChange.getProgress()
                    : idChange.getProgress()) + 10);
            viewHolder.verseText.setTextSize(sizeChange.getProgress() + 10);
            viewHolder.verseText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
            // When the body text is larger, the number view gets a fixed height of body progress +
            // 20 dp, so progress 10 gives 30 dp; otherwise it wraps its content.
            if (sizeChange.getProgress() > idChange.getProgress()) {
                LinearLayout.LayoutParams key = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dip2px(sizeChange.getProgress() + 20));
                viewHolder.verseId.setLayoutParams(key);
            } else {
                LinearLayout.LayoutParams key = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.verseId.setLayoutParams(key);
            }
            return convertView;
        }

        /**
         * Holds the two row views that xUtils injects from item_ver_text.
         */
        private class ViewHolder {
            @ViewInject(R.id.verse_id)
            TextView verseId;
            @ViewInject(R.id.verse_text)
            TextView verseText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Moves every layout slider to its stored value, writes the labels and margins, then attaches
     * all listeners. Layout sliders apply their effect only in onStopTrackingTouch, after a drag
     * ends. The color sliders react in onProgressChanged, so setProgress calls from setSeek, the
     * swatches and the plus and minus buttons also recolor the preview.
     */
    private void onSeekSet() {
        if (PersonPre.getReadMode()) {
            verseIdContainer.setVisibility(View.GONE);
            verseSpaceContainer.setVisibility(View.GONE);
        } else {
            verseIdContainer.setVisibility(View.VISIBLE);
            verseSpaceContainer.setVisibility(View.VISIBLE);
        }
        // Easy mode stores its own size pair; the slider gets size minus 10, so a stored 28
        // becomes progress 18.
        sizeChange.setProgress((isEasyMode ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - 10);
        lineChange.setProgress(PersonPre.getLineSpaceTrue());
        verseSpaceChange.setProgress(PersonPre.getVerseSpaceExtra());
        idChange.setProgress((isEasyMode ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()) - 10);
        lrSpaceChange.setProgress(PersonPre.getLeftRightSpace());

        // Labels show the real size, not the offset progress.
        textIdSize.setText(String.format("  %s", changeNum(isEasyMode ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize())));
        textSize.setText(String.format("  %s", changeNum(isEasyMode ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())));
        textVerseSpace.setText(String.format("  %s", changeNum(PersonPre.getVerseSpaceExtra())));
        textLine.setText(String.format("  %s", changeNum(PersonPre.getLineSpaceTrue())));
        lrSpace.setText(String.format("  %s", changeNum(PersonPre.getLeftRightSpace())));
        changeLayout(PersonPre.getLeftRightSpace());

        // Label and margin follow only when the finger lifts; dragging alone changes nothing
        // visible.
        lrSpaceChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lrSpace.setText(String.format("  %s", changeNum(seekBar.getProgress())));
                changeLayout(seekBar.getProgress());
            }
        });

        sizeChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Line spacing is set again because the preview's spacing is reapplied with every
                // size change.
                exampleText.setTextSize(seekBar.getProgress() + 10);
                exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                exampleAdapter.notifyDataSetChanged();
                // Size is always at least 10 here, so no padding through changeNum is needed.
                textSize.setText(String.format("  %s", String.valueOf(seekBar.getProgress() + 10)));
            }
        });
        lineChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                exampleText.setLineSpacing(DensityUtil.dip2px(progress), 1f);
                exampleAdapter.notifyDataSetChanged();
                textLine.setText(String.format("  %s", changeNum(progress)));
            }
        });

        // Only the list divider changes; paragraph mode has no per-verse spacing to show.
        verseSpaceChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                textVerseSpace.setText(String.format("  %s", changeNum(progress)));
                exampleList.setDividerHeight(DensityUtil.dip2px(progress));
            }
        });

        // Only the list shows verse numbers, so only it is refreshed.
        idChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                exampleAdapter.notifyDataSetChanged();
                textIdSize.setText(String.format("  %s", changeNum(seekBar.getProgress() + 10)));
            }
        });

        // Rebuilds the color picked by choosedMode with the new red value and the other three
        // sliders, then repaints only what uses that color. The background case just recolors
        // exampleBack.
        redChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows every step, including steps made by the swatches and by
                // setSeek.
                rText.setText(String.format("R  %s", String.valueOf(i)));
                switch (choosedMode) {
                    case 0:
                        textColor = changeColor(seekBar.getProgress(), 0);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = changeColor(seekBar.getProgress(), 0);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = changeColor(seekBar.getProgress(), 0);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = changeColor(seekBar.getProgress(), 0);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Swatch highlighting is recomputed only when a drag ends, not on every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAllColorSelect();
            }
        });

        // Same flow as the red slider, with the value passed as channel 2.
        blueChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                blueText.setText(String.format("B  %s", String.valueOf(i)));
                switch (choosedMode) {
                    case 0:
                        textColor = changeColor(seekBar.getProgress(), 2);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = changeColor(seekBar.getProgress(), 2);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = changeColor(seekBar.getProgress(), 2);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = changeColor(seekBar.getProgress(), 2);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAllColorSelect();
            }
        });

        // Same flow as the red slider, with the value passed as channel 1.
        greenChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                greenText.setText(String.format("G  %s", String.valueOf(i)));
                switch (choosedMode) {
                    case 0:
                        textColor = changeColor(seekBar.getProgress(), 1);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = changeColor(seekBar.getProgress(), 1);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = changeColor(seekBar.getProgress(), 1);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = changeColor(seekBar.getProgress(), 1);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAllColorSelect();
            }
        });

        // Alpha is channel 3; nothing is recomputed on release because the swatches compare RGB
        // only.
        transparency_change.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (choosedMode) {
                    case 0:
                        textColor = changeColor(seekBar.getProgress(), 3);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        backColor = changeColor(seekBar.getProgress(), 3);
                        exampleBack.setBackgroundColor(backColor);
                        break;
                    case 2:
                        drawColor = changeColor(seekBar.getProgress(), 3);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        selectColor = changeColor(seekBar.getProgress(), 3);
                        setExampleText();
                        exampleAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Persists everything the screen edits, then finishes: the four colors and the bold flag
     * first. Sizes go into the easy or normal slot according to PersonPre now, not the isEasyMode
     * snapshot. Side, line and verse spacing and the preset follow. It then posts "color" so
     * listeners reload, logs the analytics event, and finishes last.
     */
    @Override
    public void onBackPressed() {
        PersonPre.saveBibleBackColor(backColor);
        PersonPre.saveBibleTextColor(textColor);
        PersonPre.saveBibleDrawColor(drawColor);
        PersonPre.saveBibleSelectColor(selectColor);
        PersonPre.saveTextBold(textBoldSet.isSelected());
        if (PersonPre.isReadEasyMode()) {
            // Adding 10 undoes the slider offset, so progress 18 is saved as 28.
            PersonPre.saveSimpleBibleSize(sizeChange.getProgress() + 10);
            PersonPre.saveSimpleVerseIdSize(idChange.getProgress() + 10);
        } else {
            PersonPre.saveBibleSize(sizeChange.getProgress() + 10);
            PersonPre.saveVerseIdSize(idChange.getProgress() + 10);
        }

        PersonPre.saveLeftRightSpace(lrSpaceChange.getProgress());
        PersonPre.saveLineSpaceSave(lineChange.getProgress());
        PersonPre.saveVerseSpaceExtra(verseSpaceChange.getProgress());
        PersonPre.saveTypeChoice(chooseType);
        EventBus.getDefault().post(new MessageEvent("color"));

        // Analytics style is a fixed label per preset. Preset 4 sends the custom background as hex
        // instead, so 0xfff5f5dc is sent as "fff5f5dc".
        String color = "白";
        switch (chooseType) {
            case 0:
                color = "白";
                break;
            case 1:
                color = "绿";
                break;
            case 2:
                color = "蓝";
                break;
            case 3:
                color = "黄";
                break;
            case 4:
                color = Integer.toHexString(backColor);
                break;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.getBundle().putString("style",  "" + color);
        // Bold is reported as "1" for on and "2" for off.
        firebaseUtils.getBundle().putString("bold", textBoldSet.isSelected() ? "1" : "2");
        // font is the raw slider progress, which is the size minus 10.
        firebaseUtils.getBundle().putString("font", "" + sizeChange.getProgress());
        firebaseUtils.getBundle().putString("lineheight", "" + lineChange.getProgress());
        firebaseUtils.doLogEvent("page_read_set");

        super.onBackPressed();
    }

    /**
     * Compares the current RGB sliders with the seven swatch values and selects the swatch that
     * matches exactly, or none. Alpha is not compared.
     */
    private void setAllColorSelect() {
        if (redChange.getProgress() == 255 && blueChange.getProgress() == 255 && greenChange.getProgress() == 255) {
            // 白色
            selectPointColor(0);
        } else if (redChange.getProgress() == 51 && blueChange.getProgress() == 51 && greenChange.getProgress() == 51) {
            // 黑色
            selectPointColor(1);
        } else if (redChange.getProgress() == 0x5f && blueChange.getProgress() == 0xfb && greenChange.getProgress() == 0xbb) {
            // 蓝色
            selectPointColor(2);
        } else if (redChange.getProgress() == 0x51 && blueChange.getProgress() == 0x14 && greenChange.getProgress() == 0xb2) {
            // 绿色
            selectPointColor(3);
        } else if (redChange.getProgress() == 0xff && blueChange.getProgress() == 0x4d && greenChange.getProgress() == (0x67)) {
            // 粉色
            selectPointColor(4);
        } else if (redChange.getProgress() == 0xfa && blueChange.getProgress() == 0x9 && greenChange.getProgress() == (0x7d)) {
            // 橙色
            selectPointColor(5);
        } else if (redChange.getProgress() == 0xfe && blueChange.getProgress() == 0x3 && greenChange.getProgress() == (0xca)) {
            // 黄色
            selectPointColor(6);
        } else {
            // Index 7 matches no swatch, so every swatch is deselected.
            selectPointColor(7);
        }
    }

    private void selectPointColor(int i) {
        selectWhite.setSelected(i == 0);
        selectBlack.setSelected(i == 1);
        selectBlue.setSelected(i == 2);
        selectGreen.setSelected(i == 3);
        selectPink.setSelected(i == 4);
        selectOrange.setSelected(i == 5);
        selectYellow.setSelected(i == 6);
    }

    /**
     * Working copies of the four preview colors as ARGB ints; only the exit paths save them.
     */
    private int backColor, textColor, drawColor,selectColor;
    /**
     * Preset index 0 to 4; 4 is the custom preset that keeps the edited colors.
     */
    private int chooseType;

    /**
     * A single xUtils click handler for every button on the screen; taps flagged by
     * Tools.isButtonDubleClick500 are dropped before any case runs.
     */
    @Event(value = {R.id.activity_back, R.id.high_set, R.id.simple_set, R.id.night_mode_set,
            R.id.layout_choose_one, R.id.layout_choose_two, R.id.layout_choose_three,
            R.id.layout_choose_four, R.id.layout_choose_five, R.id.minus_size, R.id.minus_line,
            R.id.plus_line, R.id.plus_size, R.id.recover_default, R.id.verse_next,
            R.id.minus_verse, R.id.plus_verse, R.id.plus_red, R.id.plus_green, R.id.plus_blue,
            R.id.minus_red, R.id.minus_green, R.id.minus_blue, R.id.text_style_set, R.id.minus_id, R.id.plus_id,
            R.id.text_color_choose, R.id.back_color_choose, R.id.mark_color_choose, R.id.select_color_choose,
            R.id.cancel_set, R.id.minus_transparency, R.id.plus_transparency,
            R.id.minus_lr_space, R.id.plus_lr_space, R.id.text_bold_set, R.id.select_white,
            R.id.select_black, R.id.select_blue, R.id.select_green, R.id.select_pink,
            R.id.select_orange, R.id.select_yellow, R.id.setting, R.id.theme_color_set})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {

            // Swatches only move the three RGB sliders; the resulting onProgressChanged calls
            // rebuild the target color, so alpha keeps its slider value.
            case R.id.select_white:
                redChange.setProgress(255);
                blueChange.setProgress(255);
                greenChange.setProgress(255);
                selectPointColor(0);
                break;
            case R.id.select_black:
                redChange.setProgress(51);
                blueChange.setProgress(51);
                greenChange.setProgress(51);
                selectPointColor(1);
                break;
            case R.id.select_blue:
                redChange.setProgress(95);
                blueChange.setProgress(251);
                greenChange.setProgress(187);
                selectPointColor(2);
                break;
            case R.id.select_green:
                redChange.setProgress(0x51);
                blueChange.setProgress(0x14);
                greenChange.setProgress(0xb2);
                selectPointColor(3);
                break;
            case R.id.select_pink:
                redChange.setProgress(255);
                blueChange.setProgress(0x4d);
                greenChange.setProgress(0x67);
                selectPointColor(4);
                break;
            case R.id.select_orange:
                redChange.setProgress(250);
                blueChange.setProgress(9);
                greenChange.setProgress(125);
                selectPointColor(5);
                break;
            case R.id.select_yellow:
                redChange.setProgress(254);
                blueChange.setProgress(3);
                greenChange.setProgress(0xca);
                selectPointColor(6);
                break;

            // Flips the flag and repaints both previews, which read it on every draw.
            case R.id.text_bold_set:
                if (textBoldSet.isSelected()) {
                    textBoldSet.setSelected(false);
                } else {
                    textBoldSet.setSelected(true);
                }
                setExampleText();
                exampleAdapter.notifyDataSetChanged();
                break;
            // Unlike the slider, the buttons apply the margin at once because nothing else would
            // trigger changeLayout.
            case R.id.minus_lr_space:
                if (lrSpaceChange.getProgress() > 0) {
                    lrSpaceChange.setProgress(lrSpaceChange.getProgress() - 1);
                    lrSpace.setText(String.format("  %s", changeNum(lrSpaceChange.getProgress())));
                    changeLayout(lrSpaceChange.getProgress());
                }
                break;
            case R.id.plus_lr_space:
                if (lrSpaceChange.getProgress() < lrSpaceChange.getMax()) {
                    lrSpaceChange.setProgress(lrSpaceChange.getProgress() + 1);
                    lrSpace.setText(String.format("  %s", changeNum(lrSpaceChange.getProgress())));
                    changeLayout(lrSpaceChange.getProgress());
                }
                break;
            // Saves the same values as onBackPressed and logs the same event, but ends with
            // finish(); both paths must change together.
            case R.id.activity_back:
                PersonPre.saveBibleBackColor(backColor);
                PersonPre.saveBibleTextColor(textColor);
                PersonPre.saveBibleDrawColor(drawColor);
                PersonPre.saveBibleSelectColor(selectColor);
                if (PersonPre.isReadEasyMode()) {
                    PersonPre.saveSimpleBibleSize(sizeChange.getProgress() + 10);
                    PersonPre.saveSimpleVerseIdSize(idChange.getProgress() + 10);
                } else {
                    PersonPre.saveBibleSize(sizeChange.getProgress() + 10);
                    PersonPre.saveVerseIdSize(idChange.getProgress() + 10);
                }
                PersonPre.saveTextBold(textBoldSet.isSelected());
                PersonPre.saveLeftRightSpace(lrSpaceChange.getProgress());
                PersonPre.saveLineSpaceSave(lineChange.getProgress());
                PersonPre.saveVerseSpaceExtra(verseSpaceChange.getProgress());
                PersonPre.saveTypeChoice(chooseType);

                EventBus.getDefault().post(new MessageEvent("color"));
                String color = "白";
                switch (chooseType) {
                    case 0:
                        color = "白";
                        break;
                    case 1:
                        color = "绿";
                        break;
                    case 2:
                        color = "蓝";
                        break;
                    case 3:
                        color = "黄";
                        break;
                    case 4:
                        color = Integer.toHexString(backColor);
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                firebaseUtils.getBundle().putString("style",  "" + color);
                firebaseUtils.getBundle().putString("bold", textBoldSet.isSelected() ? "1" : "2");
                firebaseUtils.getBundle().putString("font", "" + sizeChange.getProgress());
                firebaseUtils.getBundle().putString("lineheight", "" + lineChange.getProgress());
                firebaseUtils.doLogEvent("page_read_set");
                finish();
                break;
            // Request code 11123 is handled in onActivityResult, which reapplies the read-mode
            // layout.
            case R.id.high_set:
                startActivityResult(HighSettingActivity.class, 11123);
                new FirebaseUtils(this).doLogEvent("page_read_set_adv");
                break;
            // Leaving easy mode saves the flag, notifies listeners and closes the screen. Entering
            // it asks first, then reloads with initDate, which fills the sliders from the
            // easy-mode sizes. onBackPressed then writes those sizes back to the easy slots rather
            // than copying the normal sizes over them.
            case R.id.simple_set:
                if (PersonPre.isReadEasyMode()) {
                    PersonPre.saveReadEasyMode(false);
                    EventBus.getDefault().post(new MessageEvent("easy_change"));
                    finish();
                } else {
                    DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_in_to_easy_mode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveReadEasyMode(true);
                            EventBus.getDefault().post(new MessageEvent("easy_change"));
                            initDate();
                            onBackPressed();
                            finish();
                        }
                    });
                }
                break;
            case R.id.night_mode_set:
                // Switching is refused while dark mode follows the system and the system is
                // currently dark.
                if (PersonPre.getMainReadNeedDark() && UIUtils.isDarkMode(this)) {
                    showTipsText(getString(R.string.please_cancel_follow_and_change));
                    break;
                }
                // The branch depends on PersonPre.getSystemDark(): when true it saves light mode
                // and restores the colors and skin, otherwise it saves dark mode and hides the
                // color editor.
                if (PersonPre.getSystemDark()) {
                    PersonPre.saveDark(false);
                    colorSetContainer.setVisibility(View.VISIBLE);
                    SkinManager.getInstance().changeSkin("light");
                    SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    exampleBack.setBackgroundColor(backColor);
                    // The floating voice window may not exist, so its background is changed only
                    // when FloatWindow returns it.
                    if (FloatWindow.get("voice_tag") != null) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).
                                setBackgroundResource(R.drawable.voice_float_circle_light);
                    }
                    // Reapplies preset colors and tile frames, which dark mode had replaced with
                    // fixed dark drawables.
                    setAllColorType();
                    ImmerseModeUtils.openStatusBarDarkMode(this);
                } else {
                    ImmerseModeUtils.closeStatusBarDarkMode(this);
                    PersonPre.saveDark(true);
                    colorSetContainer.setVisibility(View.GONE);
                    exampleBack.setBackgroundColor(0xff222222);
                    colorSelectContainer.setVisibility(View.GONE);
                    SkinManager.getInstance().changeSkin("dark");
                    if (FloatWindow.get("voice_tag") != null) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).
                                setBackgroundResource(R.drawable.voice_float_circle_dark);
                    }
                }
                // Both branches repaint the preview and slider tracks and notify listeners, since
                // the dark flag changes their colors.
                setExampleText();
                changeSeekColor();
                EventBus.getDefault().post(new MessageEvent("color"));
                break;
            // Presets 0 to 3 take their colors from the NumSetUtils tables inside setAllColorType.
            case R.id.layout_choose_one:
                chooseType = 0;
                setAllColorType();
                setExampleText();
                break;
            case R.id.layout_choose_two:
                chooseType = 1;
                setAllColorType();
                setExampleText();
                break;
            case R.id.layout_choose_three:
                chooseType = 2;
                setAllColorType();
                setExampleText();
                break;
            case R.id.layout_choose_four:
                chooseType = 3;
                setAllColorType();
                setExampleText();
                break;
            // Custom preset: the color fields keep the previous preset's values and the RGB
            // sliders keep their positions until a target button calls setSeek. The editor panel
            // then replaces layout_text.
            case R.id.layout_choose_five:
                chooseType = 4;
                setColorSelect();
                setAllColorType();
                setExampleText();
                colorSelectContainer.setVisibility(View.VISIBLE);
                layout_text.setVisibility(View.GONE);
                break;
            // Floor is progress 0, which is size 10.
            case R.id.minus_size:
                if (sizeChange.getProgress() > 0) {
                    sizeChange.setProgress(sizeChange.getProgress() - 1);
                    textSize.setText(String.format("  %s", changeNum(sizeChange.getProgress() + 10)));
                    exampleText.setTextSize(sizeChange.getProgress() + 10);
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_size:
                // Progress 38 is size 48, the upper limit for the buttons.
                if (sizeChange.getProgress() < 38) {
                    sizeChange.setProgress(sizeChange.getProgress() + 1);
                    textSize.setText(String.format("  %s", changeNum(sizeChange.getProgress() + 10)));
                    exampleText.setTextSize(sizeChange.getProgress() + 10);
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.minus_verse:
                if (verseSpaceChange.getProgress() > 0) {
                    verseSpaceChange.setProgress(verseSpaceChange.getProgress() - 1);
                    textVerseSpace.setText(String.format("  %s", changeNum(verseSpaceChange.getProgress())));
                    exampleList.setDividerHeight(DensityUtil.dip2px(verseSpaceChange.getProgress()));
                }
                break;
            case R.id.plus_verse:
                if (verseSpaceChange.getProgress() < verseSpaceChange.getMax()) {
                    verseSpaceChange.setProgress(verseSpaceChange.getProgress() + 1);
                    textVerseSpace.setText(String.format("  %s", changeNum(verseSpaceChange.getProgress())));
                    exampleList.setDividerHeight(DensityUtil.dip2px(verseSpaceChange.getProgress()));
                }
                break;
            case R.id.minus_line:
                if (lineChange.getProgress() > 0) {
                    lineChange.setProgress(lineChange.getProgress() - 1);
                    textLine.setText(String.format("  %s", changeNum(lineChange.getProgress())));
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_line:
                if (lineChange.getProgress() < lineChange.getMax()) {
                    lineChange.setProgress(lineChange.getProgress() + 1);
                    textLine.setText(String.format("  %s", changeNum(lineChange.getProgress())));
                    exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.plus_id:
                // Same 38 cap as the body size, which is verse-number size 48.
                if (idChange.getProgress() < 38) {
                    idChange.setProgress(idChange.getProgress() + 1);
                    textIdSize.setText(String.format("  %s", changeNum(idChange.getProgress() + 10)));
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.minus_id:
                if (idChange.getProgress() > 0) {
                    idChange.setProgress(idChange.getProgress() - 1);
                    textIdSize.setText(String.format("  %s", changeNum(idChange.getProgress() + 10)));
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            // The color buttons only move the slider; onProgressChanged does the recoloring.
            case R.id.plus_red:
                if (redChange.getProgress() < 255) {
                    redChange.setProgress(redChange.getProgress() + 1);
                }
                break;
            case R.id.plus_blue:
                if (blueChange.getProgress() < 255) {
                    blueChange.setProgress(blueChange.getProgress() + 1);
                }
                break;
            case R.id.plus_green:
                if (greenChange.getProgress() < 255) {
                    greenChange.setProgress(greenChange.getProgress() + 1);
                }
                break;
            case R.id.minus_red:
                if (redChange.getProgress() > 0) {
                    redChange.setProgress(redChange.getProgress() - 1);
                }
                break;
            case R.id.minus_green:
                if (greenChange.getProgress() > 0) {
                    greenChange.setProgress(greenChange.getProgress() - 1);
                }
                break;
            case R.id.minus_blue:
                if (blueChange.getProgress() > 0) {
                    blueChange.setProgress(blueChange.getProgress() - 1);
                }
                break;
            // Alpha steps go through the transparency listener, which rebuilds the target color.
            case R.id.minus_transparency:
                if (transparency_change.getProgress() > 0) {
                    transparency_change.setProgress(transparency_change.getProgress() - 1);
                }
                break;
            case R.id.plus_transparency:
                if (transparency_change.getProgress() < 255) {
                    transparency_change.setProgress(transparency_change.getProgress() + 1);
                }
                break;
            // Switching target loads that color into the sliders through setSeek. Each setProgress
            // fires onProgressChanged, which rewrites the newly chosen color from the slider
            // values.
            case R.id.text_color_choose:
                choosedMode = 0;
                setColorSelect();
                setSeek();
                break;
            case R.id.back_color_choose:
                choosedMode = 1;
                setColorSelect();
                setSeek();
                break;
            case R.id.mark_color_choose:
                choosedMode = 2;
                setColorSelect();
                setSeek();
                break;
            case R.id.select_color_choose:
                choosedMode = 3;
                setColorSelect();
                setSeek();
                break;
            // Hides the editor but keeps chooseType at 4 and the edited colors.
            case R.id.cancel_set:
                colorSelectContainer.setVisibility(View.GONE);
                layout_text.setVisibility(View.VISIBLE);
                break;
            // The current font title is logged together with the page-open event.
            case R.id.text_style_set:
                startActivityClass(TypefaceActivity.class);
                FirebaseUtils fontFirebaseUtils = new FirebaseUtils(this);
                fontFirebaseUtils.getBundle().putString("from", "1");
                fontFirebaseUtils.getBundle().putString("title", tv_style.getText().toString());
                fontFirebaseUtils.doLogEvent("page_source_font");
                break;
            case R.id.recover_default:
                // Nothing changes unless the dialog is confirmed. The sliders are set to the
                // default preset, with the size sliders holding size minus 10, so easy mode's 18
                // means size 28.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_recover_to_default_bible_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lineChange.setProgress(2);
                        sizeChange.setProgress(PersonPre.isReadEasyMode() ? 18 : 10);
                        idChange.setProgress(PersonPre.isReadEasyMode() ? 10 : 5);
                        lrSpaceChange.setProgress(0);
                        verseSpaceChange.setProgress(0);
                        // The custom color editor is closed but chooseType and the colors are left
                        // unchanged.
                        colorSelectContainer.setVisibility(View.GONE);
                        layout_text.setVisibility(View.VISIBLE);

                        textSize.setText(String.format("  %s", changeNum(PersonPre.isReadEasyMode() ? 28 : 20)));
                        textLine.setText(String.format("  %s", changeNum(2)));
                        textIdSize.setText(String.format("  %s", changeNum((PersonPre.isReadEasyMode() ? 28 : 15))));
                        textVerseSpace.setText(String.format("  %s", changeNum(0)));
                        lrSpace.setText(String.format("  %s", changeNum(0)));
                        changeLayout(0);
                        setExampleText();
                        // The divider is set directly because verseSpaceChange's listener only
                        // reacts to drags.
                        exampleList.setDividerHeight(DensityUtil.dip2px(0));
                        new FirebaseUtils(mContext).doLogEvent("page_read_set_reset");
                    }
                });
                break;
            case R.id.setting://弹出设置
                dataM.putData("type","ReadSetting");
                startActivityClass(SettingActivity.class);
                break;

            // In dark mode the style is always reported as "1"; otherwise each named style color
            // maps to a fixed code, and unknown names also stay "1".
            case R.id.theme_color_set:
                StyleColorActivity.start(ReadSettingActivity.this);
                FirebaseUtils firebaseUtils2 = new FirebaseUtils(mContext);
                firebaseUtils2.getBundle().putString("from", "1");
                String style = "1";
                if (!PersonPre.getDark()) {
                    switch (PersonPre.getStyleColor()) {
                        case "red":
                            style = "2";
                            break;
                        case "blue":
                            style = "5";
                            break;
                        case "black":
                            style = "3";
                            break;
                        case "green":
                            style = "6";
                            break;
                        case "orange":
                            style = "7";
                            break;
                        case "gold":
                            style = "4";
                            break;
                        default:
                            break;
                    }
                }
                firebaseUtils2.getBundle().putString("style",  "" + style);
                // follow reports whether dark mode follows the system: "1" yes, "2" no.
                firebaseUtils2.getBundle().putString("follow", PersonPre.getMainReadNeedDark() ? "1" : "2");
                firebaseUtils2.doLogEvent("page_me_set_color");
                break;
        }
    }

    /**
     * Swaps the track drawable of the five layout sliders for the dark or red variant. Bounds are
     * saved first and restored after setProgressDrawable so the new tracks keep the old ones'
     * size. The RGB and alpha sliders are left alone.
     */
    private void changeSeekColor() {
        Rect sizeBounds = sizeChange.getProgressDrawable().getBounds();
        Rect lineBounds = lineChange.getProgressDrawable().getBounds();
        Rect idBounds = idChange.getProgressDrawable().getBounds();
        Rect verseSpaceBounds = verseSpaceChange.getProgressDrawable().getBounds();
        Rect lrSpaceBounds = lrSpaceChange.getProgressDrawable().getBounds();

        // Each slider gets its own drawable instance, since bounds are set per instance.
        Drawable d1 = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        d1.setBounds(sizeChange.getProgressDrawable().getBounds());
        Drawable d2 = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        d2.setBounds(lineChange.getProgressDrawable().getBounds());
        Drawable d3 = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        d3.setBounds(idChange.getProgressDrawable().getBounds());
        Drawable d4 = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        d4.setBounds(verseSpaceChange.getProgressDrawable().getBounds());
        Drawable d5 = ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.seekbar_under_dark : R.drawable.seekbar_under_red);
        d5.setBounds(lrSpaceChange.getProgressDrawable().getBounds());

        sizeChange.setProgressDrawable(d1);
        lineChange.setProgressDrawable(d2);
        idChange.setProgressDrawable(d3);
        verseSpaceChange.setProgressDrawable(d4);
        lrSpaceChange.setProgressDrawable(d5);

        sizeChange.getProgressDrawable().setBounds(sizeBounds);
        lineChange.getProgressDrawable().setBounds(lineBounds);
        idChange.getProgressDrawable().setBounds(idBounds);
        verseSpaceChange.getProgressDrawable().setBounds(verseSpaceBounds);
        lrSpaceChange.getProgressDrawable().setBounds(lrSpaceBounds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 2017 on request 1038 reloads the preview font, falling back to
            // Typeface.DEFAULT so typeface is never null afterwards.
            case 1038:
                if (resultCode == 2017) {
                    typeface = BibleTTfTools.getTextTTf("");
                    if (typeface == null) {
                        typeface = Typeface.DEFAULT;
                    }
                    exampleText.setTypeface(typeface);
                    if (!TextUtils.isEmpty(PersonPre.getTypeFaceChoiceID())) {
                        exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress() + (sizeChange.getProgress() + 10) / 4f), 1f);
                    } else {
                        exampleText.setLineSpacing(DensityUtil.dip2px(lineChange.getProgress()), 1f);
                    }
                    exampleAdapter.notifyDataSetChanged();
                }
                break;
            // After the advanced screen the read mode may have changed, so the verse-only controls
            // and list are shown or hidden again.
            case 11123:
                if (!PersonPre.getReadMode()) {
                    exampleList.setVisibility(View.VISIBLE);
                    verseSpaceContainer.setVisibility(View.VISIBLE);
                    vIdLine.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    verseIdContainer.setVisibility(View.VISIBLE);
                } else {
                    verseSpaceContainer.setVisibility(View.GONE);
                    verseIdContainer.setVisibility(View.GONE);
                    vIdLine.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    exampleList.setVisibility(View.GONE);
                }
                setExampleText();
                break;
        }
    }

    /**
     * @param change 改变后的颜色
     * @param type 0：r 1：g 2：b 3：a
     */
    private int changeColor(int change, int type) {
        // Builds an ARGB int as alpha * 2^24 + red * 2^16 + green * 2^8 + blue, taking the edited
        // channel from change and the others from their sliders. Alpha above 127 wraps into the
        // sign bit, which is how Java holds such colors. Alpha 255, red 255, green 0 and blue 0
        // give -65536, which is 0xffff0000.
        int result;
        if (type == 3) {
            result = (change * 16777216) + (redChange.getProgress() * 65536)
                    + (greenChange.getProgress() * 256) + (blueChange.getProgress());
        } else {
            if (type == 0) {
                result = (transparency_change.getProgress() * 16777216) + (change * 65536)
                        + (greenChange.getProgress() * 256) + (blueChange.getProgress());
            } else if (type == 1) {
                result = (transparency_change.getProgress() * 16777216) + (redChange.getProgress() * 65536)
                        + (change * 256) + (blueChange.getProgress());
            } else {
                result = (transparency_change.getProgress() * 16777216) + (redChange.getProgress() * 65536)
                        + (greenChange.getProgress() * 256) + (change);
            }

        }
        return result;
    }

    /**
     * Copies the color chosen by choosedMode into the RGB sliders by reading hex digit pairs 2 to
     * 4, 4 to 6 and 6 to 8 of an eight-character string. It then refreshes the labels and the
     * swatch highlight.
     */
    private void setSeek() {
        String color;
        switch (choosedMode) {
            case 1:
                color = Integer.toHexString(backColor).toLowerCase();
                break;
            case 2:
                color = Integer.toHexString(drawColor).toLowerCase();
                break;
            case 3:
                color = Integer.toHexString(selectColor).toLowerCase();
                break;
            default:
                color = Integer.toHexString(textColor).toLowerCase();
                break;
        }

        // An eight-digit hex is used as is and a six-digit one gets a leading 00 alpha; any other
        // length falls back to ff333333, whose pairs give 51, 51, 51, the black swatch values.
        if (color.length() == 6) {
            color = "00" + color;
        } else if (color.length() != 8) {
            color = "ff333333";
        }
        // Each setProgress fires onProgressChanged, so the target color is rebuilt from the
        // sliders as they change one by one.
        redChange.setProgress(Integer.parseInt(color.substring(2, 4), 16));
        greenChange.setProgress(Integer.parseInt(color.substring(4, 6), 16));
        blueChange.setProgress(Integer.parseInt(color.substring(6, 8), 16));
        rText.setText(String.format("R  %s", String.valueOf(redChange.getProgress())));
        blueText.setText(String.format("B  %s", String.valueOf(blueChange.getProgress())));
        greenText.setText(String.format("G  %s", String.valueOf(greenChange.getProgress())));
        // Highlights the swatch whose values the sliders now hold, or none.
        setAllColorSelect();
    }
}
