/*
 * Lets the user pick the pair of colors used for a Bible in comparison view: one for ordinary text
 * and one for highlighted (selected) text, taken from the theme default, one of seven presets, or
 * a custom ARGB mix. The caller launches it through start with an encoded color id and a Bible id,
 * and initWidget decodes that id into selectColorTab, contrastColor and selectColor. Every control
 * (grid, sliders, plus/minus and swatch buttons) rewrites those fields and redraws the preview
 * through setExampleText. The sliders hold the channels of whichever color isSelectColor points
 * at, and changeColor or getNowColor packs them back into an int; leaving reports the chosen id
 * under result code 2008, and a custom pair is reported only through the confirm button.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_contrast_color)
public class ContrastColorSetActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start and initWidget; the two must stay in step.
     */
    private static String colorExtra = "extraColor";
    private static String bibleExtra = "extraBible";

    @ViewInject(R.id.example_text)
    TextView exampleText;
    @ViewInject(R.id.custom_notice)
    TextView customNotice;
    @ViewInject(R.id.contrast_color_grid)
    GridView contrastColorGrid;

    private ContrastColorAdapter contrastColorAdapter;
    /**
     * -1 means theme default, 0 to 6 index the preset arrays in NumSetUtils, and 7 means custom;
     * the grid item at position p stands for tab p - 1.
     */
    private int selectColorTab;
    /**
     * ARGB color of the ordinary preview text.
     */
    private int contrastColor;
    /**
     * ARGB color of the highlighted part of the preview.
     */
    private int selectColor;

    @ViewInject(R.id.red_change)
    SeekBar redChange;
    @ViewInject(R.id.blue_change)
    SeekBar blueChange;
    @ViewInject(R.id.green_change)
    SeekBar greenChange;
    @ViewInject(R.id.transparency_change)
    SeekBar transparency_change;
    @ViewInject(R.id.confirm_set)
    TextView confirmSet;
    @ViewInject(R.id.custom_container)
    LinearLayout customContainer;
    @ViewInject(R.id.text_color)
    TextView textColor;
    @ViewInject(R.id.text_select)
    TextView textSelect;
    @ViewInject(R.id.r_text)
    TextView rText;
    @ViewInject(R.id.b_text)
    TextView bText;
    @ViewInject(R.id.g_text)
    TextView gText;
    @ViewInject(R.id.color_text)
    FrameLayout colorText;
    @ViewInject(R.id.select_text)
    FrameLayout selectText;

    /**
     * When true the sliders and buttons edit selectColor, otherwise contrastColor.
     */
    private boolean isSelectColor =false;

    private Gson gson;
    private String bibleId;

    private String colorId;

    /**
     * Request code 1071 lets the caller match the result. colorId uses the same encoding this
     * screen writes back: empty or "defaultColor", a preset index such as "3", or a custom pair of
     * signed decimal ints joined by an underscore, text first, such as "-13421773_-1".
     */
    public static void start(Activity activity, String colorId, String bibleId) {
        Intent intent = new Intent(activity, ContrastColorSetActivity.class);
        intent.putExtra(colorExtra, colorId);
        intent.putExtra(bibleExtra, bibleId);
        activity.startActivityForResult(intent, 1071);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        colorId = getIntent().getStringExtra(colorExtra);
        bibleId = getIntent().getStringExtra(bibleExtra);
        setSwipeBackEnable(false);
        // Null, empty and "defaultColor" all fall through to the theme default branch.
        if (!TextUtils.isEmpty(colorId) && !colorId.equals("defaultColor")) {
            // An underscore marks a custom pair; both halves are signed ints, so "-13421773_-1"
            // splits into two negative numbers that parseInt accepts.
            if (colorId.contains("_")) {
                selectColorTab = 7;
                contrastColor = Integer.parseInt(colorId.split("_")[0]);
                selectColor = Integer.parseInt(colorId.split("_")[1]);
                customContainer.setVisibility(View.VISIBLE);
                customNotice.setVisibility(View.VISIBLE);
                confirmSet.setVisibility(View.VISIBLE);
                // initContrastColor must run after contrastColor is set, because it reads that
                // color (isSelectColor is still false here) into the sliders.
                initContrastColor();
                setExampleText();
                initColorTag();
            } else {
                // A plain number is taken as a preset index and must lie inside the NumSetUtils
                // arrays, or the lookup below throws.
                selectColorTab = Integer.parseInt(colorId);
                contrastColor = NumSetUtils.contrastTextColor()[selectColorTab];
                selectColor = NumSetUtils.contrastSelectTextColor()[selectColorTab];
                confirmSet.setVisibility(View.GONE);
                customContainer.setVisibility(View.GONE);
                customNotice.setVisibility(View.GONE);
                setExampleText();
            }
        } else {
            selectColorTab = -1;
            confirmSet.setVisibility(View.GONE);
            customContainer.setVisibility(View.GONE);
            customNotice.setVisibility(View.GONE);
            // Default colors are recomputed from the current theme each time rather than stored in
            // the id.
            contrastColor = getTextColor();
            selectColor = getSelectColor();
            setExampleText();
        }
        contrastColorAdapter = new ContrastColorAdapter();
        contrastColorGrid.setAdapter(contrastColorAdapter);
        contrastColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps grid position to tab: 0 gives -1 (default), 1 to 7 give presets 0 to 6, and
                // 8 gives 7 (custom).
                selectColorTab = position - 1;
                // Custom keeps the current colors and loads them into the sliders, so choosing
                // custom right after preset 2 starts editing from preset 2's colors.
                if (position == 8) {
                    customContainer.setVisibility(View.VISIBLE);
                    customNotice.setVisibility(View.VISIBLE);
                    initContrastColor();
                    setExampleText();
                    initColorTag();
                    confirmSet.setVisibility(View.VISIBLE);
                } else if (position == 0) {
                    customContainer.setVisibility(View.GONE);
                    customNotice.setVisibility(View.GONE);
                    contrastColor = getTextColor();
                    selectColor = getSelectColor();
                    setExampleText();
                    confirmSet.setVisibility(View.GONE);
                } else {
                    customContainer.setVisibility(View.GONE);
                    confirmSet.setVisibility(View.GONE);
                    customNotice.setVisibility(View.GONE);
                    contrastColor = NumSetUtils.contrastTextColor()[selectColorTab];
                    selectColor = NumSetUtils.contrastSelectTextColor()[selectColorTab];
                    setExampleText();
                }
                // Redraws the grid so the tick moves, since getView compares each position against
                // selectColorTab.
                contrastColorAdapter.notifyDataSetChanged();
            }
        });

        redChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the color itself is rebuilt when the touch
                // ends. Programmatic setProgress calls from the buttons also land here, which
                // keeps the label in sync.
                rText.setText("R:" + String.valueOf(redChange.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isSelectColor){
                    // Index 0 tells changeColor that the released value is red.
                    selectColor=changeColor(seekBar.getProgress(),0);
                }else {
                    contrastColor=changeColor(seekBar.getProgress(),0);
                }
                setExampleText();
            }
        });
        blueChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bText.setText("B:" + String.valueOf(blueChange.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isSelectColor){
                    // Index 2 is blue in changeColor, even though this bar is wired before green.
                    selectColor=changeColor(seekBar.getProgress(),2);
                }else {
                    contrastColor=changeColor(seekBar.getProgress(),2);
                }
                setExampleText();
            }
        });
        greenChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gText.setText("G:" + String.valueOf(greenChange.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isSelectColor){
                    // Index 1 is green in changeColor.
                    selectColor=changeColor(seekBar.getProgress(),1);
                }else {
                    contrastColor=changeColor(seekBar.getProgress(),1);
                }
                setExampleText();
            }
        });
        transparency_change.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // alpha is read from this bar inside changeColor; keep the current green value
                if(isSelectColor){
                    selectColor=changeColor(greenChange.getProgress(),1);
                }else {
                    contrastColor=changeColor(greenChange.getProgress(),1);
                }
                setExampleText();
            }
        });
        confirmSet.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
    }

    /**
     * 自定义颜色
     */
    private void initContrastColor() {
        // toHexString gives the unsigned bit pattern, so an opaque color such as 0xFF336699
        // (negative as an int) yields "ff336699", and the slices 2–4, 4–6 and 6–8 give R 51, G 102
        // and B 153.
        String hexColor = Integer.toHexString(isSelectColor?selectColor:contrastColor);
        // Leading zeros are dropped, so a color whose alpha byte is below 0x10, such as 0x00336699
        // giving "336699", would misalign the slices; such colors fall back to a fixed value
        // instead. The transparency bar is not set here, so alpha keeps whatever that bar already
        // holds.
        if (hexColor.length() < 8) {
            hexColor = "fffeca03";
        }
        redChange.setProgress(Integer.parseInt(hexColor.substring(2, 4), 16));
        greenChange.setProgress(Integer.parseInt(hexColor.substring(4, 6), 16));
        blueChange.setProgress(Integer.parseInt(hexColor.substring(6, 8), 16));
        rText.setText("R:" + String.valueOf(redChange.getProgress()));
        bText.setText("B:" + String.valueOf(blueChange.getProgress()));
        gText.setText("G:" + String.valueOf(greenChange.getProgress()));
    }

    /**
     * Packs the transparency, red, green and blue bar values into one ARGB int, using progress in
     * place of the bar for the given channel (0 red, 1 green, 2 blue).
     */
    private int changeColor(int progress, int channel) {
        int colorNow = 0;
        // 16^6 is 2^24, which puts alpha in the top byte. 255 * 2^24 overflows int and wraps to
        // the negative value whose bits are exactly 0xFF000000, the form Android color ints use.
        // Example: alpha 255, R 51, G 102, B 153 sum to 0xFF336699.
        colorNow += transparency_change.getProgress() * 16 * 16 * 16 * 16 * 16 * 16;
        if (channel == 0) {
            colorNow += progress * 16 * 16 * 16 * 16;
            colorNow += greenChange.getProgress() * 16 * 16;
            colorNow += blueChange.getProgress();
        } else if (channel == 1) {
            colorNow += redChange.getProgress() * 16 * 16 * 16 * 16;
            colorNow += progress * 16 * 16;
            colorNow += blueChange.getProgress();
        } else {
            colorNow += redChange.getProgress() * 16 * 16 * 16 * 16;
            colorNow += greenChange.getProgress() * 16 * 16;
            colorNow += progress;
        }
        return colorNow;
    }

    /**
     * 获取实时生成的颜色值
     */
    private int getNowColor() {
        // Uses the same packing as changeColor, but every channel comes from its bar; the swatch
        // buttons call it after setting all three bars at once.
        int colorNow = 0;
        colorNow += transparency_change.getProgress() * 16 * 16 * 16 * 16 * 16 * 16;
        colorNow += redChange.getProgress() * 16 * 16 * 16 * 16;
        colorNow += greenChange.getProgress() * 16 * 16;
        colorNow += blueChange.getProgress();
        return colorNow;
    }

    /**
     * 设置预览文本颜色
     */
    private void setExampleText() {
        // The base color applies to the whole view; the span added below overrides it for the
        // third part only.
        exampleText.setTextColor(contrastColor);
        String exampleString = getString(R.string.example_text);
        // The example_text resource must hold at least three newline-separated parts, or the
        // indexing throws. Parts one and two are joined without the newline, and part three is
        // drawn in selectColor.
        String[] split = exampleString.split("\n");
        exampleText.setText(split[0] + split[1]);
        SpannableString stringSpan = new SpannableString(split[2]);
        stringSpan.setSpan(new ForegroundColorSpan(selectColor), 0, stringSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        exampleText.append(stringSpan);
    }

    /**
     * 获取默认颜色
     */
    private int getTextColor() {
        // The dark theme uses a fixed resource color; the light theme uses the stored Bible text
        // color from PersonPre.
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.low_white) : PersonPre.getBibleTextColor();
    }

    private int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Shows which of the two colors the sliders are editing, through selected state and a bold
     * label.
     */
    private void initColorTag() {
        if (isSelectColor) {
            selectText.setSelected(true);
            colorText.setSelected(false);
            textColor.setTypeface(Typeface.DEFAULT);
            textSelect.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            colorText.setSelected(true);
            selectText.setSelected(false);
            textSelect.setTypeface(Typeface.DEFAULT);
            textColor.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Grid of nine fixed cells: position 0 is default, 1 to 7 are presets and 8 is custom; each
     * cell's content comes from its position alone.
     */
    private class ContrastColorAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        ContrastColorAdapter() {
            mContext = ContrastColorSetActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Fixed at nine to match the position-to-tab mapping in the click listener.
            return 9;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contrast_color_set, viewGroup, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, so a recycled cell always takes the current theme.
            viewHolder.allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.contrast_color_back_dark : R.drawable.contrast_color_back_light);
            viewHolder.colorName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Uses the same p - 1 mapping as the click listener, so exactly one cell shows the
            // tick.
            if (selectColorTab == i - 1) {
                viewHolder.allBack.setSelected(true);
                viewHolder.feedSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.allBack.setSelected(false);
                viewHolder.feedSelect.setVisibility(View.GONE);
            }
            if (i == 8) {
                RequestOptions requestOptions = new RequestOptions().circleCrop();
                // The custom cell's image is loaded through Glide with a circle crop, while the
                // other cells use background resources.
                Glide.with(mContext).load(R.drawable.color_style_five).apply(requestOptions).into(viewHolder.colorImg);
                viewHolder.colorName.setText(getString(R.string.custom));
            } else {
                if(i==0){
                    viewHolder.colorImg.setBackgroundResource(PersonPre.getDark()?R.drawable.contrast_color_0_dark:R.drawable.contrast_color_0);
                }else {
                    // Drawables are looked up by name, so resources contrast_color_1 to
                    // contrast_color_7 must exist.
                    viewHolder.colorImg.setBackgroundResource(UIUtils.getResId(mContext, "contrast_color_" + i));
                }
                // The contrast_color_name array is indexed by position and needs entries 0 to 7.
                viewHolder.colorName.setText(getResources().getStringArray(R.array.contrast_color_name)[i]);
            }
            viewHolder.feedSelect.setImageResource(PersonPre.getDark()?R.drawable.feedback_type_select_tick_dark:R.drawable.feedback_type_select_tick_red);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.color_img)
            ImageView colorImg;
            @ViewInject(R.id.color_name)
            TextView colorName;
            @ViewInject(R.id.all_back)
            LinearLayout allBack;
            @ViewInject(R.id.feed_select)
            ImageView feedSelect;

            ViewHolder(View itemView) {
                // xUtils fills the annotated fields from the item view.
                x.view().inject(this, itemView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Default and presets are reported directly on back. The custom tab (7) sets no result
        // here, so custom colors reach the caller only through confirm_set.
        if (selectColorTab < 7) {
            // Encodes -1 as "defaultColor" and presets as their index, the same form initWidget
            // parses.
            String colorId = selectColorTab == -1 ? "defaultColor" : String.valueOf(selectColorTab);
            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPcontrast_id", bibleId);
            intent.putExtra("BIBLE_VIPcontrast_color", colorId);
            // Result code 2008 carries the Bible id and the encoded color id.
            setResult(2008, intent);
        }
        super.onBackPressed();
    }

    /**
     * 事件点击
     */
    @Event({R.id.activity_back//返回
            , R.id.color_text,R.id.select_text,R.id.minus_red, R.id.plus_red
            , R.id.minus_blue, R.id.plus_blue, R.id.minus_green, R.id.plus_green,R.id.confirm_set
            ,R.id.select_white,R.id.select_black,R.id.select_blue,R.id.select_green,R.id.select_pink
            ,R.id.select_orange,R.id.select_yellow})
    private void onClick(View view) {
        switch (view.getId()){
            // Each swatch button sets the three channel bars to a fixed RGB, keeps the current
            // transparency bar, and stores the packed result in the color being edited.
            case R.id.select_white:
                redChange.setProgress(255);
                blueChange.setProgress(255);
                greenChange.setProgress(255);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_black:
                redChange.setProgress(51);
                blueChange.setProgress(51);
                greenChange.setProgress(51);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_blue:
                redChange.setProgress(95);
                blueChange.setProgress(251);
                greenChange.setProgress(187);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_green:
                redChange.setProgress(81);
                blueChange.setProgress(20);
                greenChange.setProgress(178);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_pink:
                redChange.setProgress(255);
                blueChange.setProgress(77);
                greenChange.setProgress(103);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_orange:
                redChange.setProgress(250);
                blueChange.setProgress(9);
                greenChange.setProgress(125);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.select_yellow:
                redChange.setProgress(254);
                blueChange.setProgress(3);
                greenChange.setProgress(202);
                if(isSelectColor){
                    selectColor=getNowColor();
                }else {
                    contrastColor=getNowColor();
                }
                setExampleText();
                break;
            case R.id.activity_back:
                // Reports the same way as onBackPressed, then finishes.
                if (selectColorTab < 7) {
                    String colorId = selectColorTab == -1 ? "defaultColor" : String.valueOf(selectColorTab);
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPcontrast_id", bibleId);
                    intent.putExtra("BIBLE_VIPcontrast_color", colorId);
                    setResult(2008, intent);
                }
                finish();
                break;
            case R.id.color_text:
                // Switching tabs reloads the sliders from the color now being edited, so edits to
                // one color never overwrite the other.
                isSelectColor=false;
                initContrastColor();
                initColorTag();
                break;
            case R.id.select_text:
                isSelectColor=true;
                initContrastColor();
                initColorTag();
                break;
            case R.id.minus_red:
                // Bars are clamped to 0..255 before the color is rebuilt; at a limit the color is
                // still rebuilt, unchanged.
                if(redChange.getProgress()>0){
                    redChange.setProgress(redChange.getProgress()-1);
                }
                if(isSelectColor){
                    selectColor=changeColor(redChange.getProgress(),0);
                }else {
                    contrastColor=changeColor(redChange.getProgress(),0);
                }
                setExampleText();
                break;
            case R.id.plus_red:
                if(redChange.getProgress()<255){
                    redChange.setProgress(redChange.getProgress()+1);
                }
                if(isSelectColor){
                    selectColor=changeColor(redChange.getProgress(),0);
                }else {
                    contrastColor=changeColor(redChange.getProgress(),0);
                }
                setExampleText();
                break;
            case R.id.minus_blue:
                if(blueChange.getProgress()>0){
                    blueChange.setProgress(blueChange.getProgress()-1);
                }
                if(isSelectColor){
                    selectColor=changeColor(blueChange.getProgress(),2);
                }else {
                    contrastColor=changeColor(blueChange.getProgress(),2);
                }
                setExampleText();
                break;
            case R.id.plus_blue:
                if(blueChange.getProgress()<255){
                    blueChange.setProgress(blueChange.getProgress()+1);
                }
                if(isSelectColor){
                    selectColor=changeColor(blueChange.getProgress(),2);
                }else {
                    contrastColor=changeColor(blueChange.getProgress(),2);
                }
                setExampleText();
                break;
            case R.id.minus_green:
                if(greenChange.getProgress()>0){
                    greenChange.setProgress(greenChange.getProgress()-1);
                }
                if(isSelectColor){
                    selectColor=changeColor(greenChange.getProgress(),1);
                }else {
                    contrastColor=changeColor(greenChange.getProgress(),1);
                }
                setExampleText();
                break;
            case R.id.plus_green:
                if(greenChange.getProgress()<255){
                    greenChange.setProgress(greenChange.getProgress()+1);
                }
                if(isSelectColor){
                    selectColor=changeColor(greenChange.getProgress(),1);
                }else {
                    contrastColor=changeColor(greenChange.getProgress(),1);
                }
                setExampleText();
                break;
            case R.id.confirm_set:
                // The confirm button is visible only in custom mode, so this normally yields the
                // underscore pair, such as "-13421773_-1" for 0xFF333333 text with a white
                // (0xFFFFFFFF) highlight. The other branches mirror the back handling.
                String colorId = selectColorTab == 7 ? (contrastColor + "_" + selectColor) : selectColorTab == -1 ? "defaultColor" : String.valueOf(selectColorTab);
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPcontrast_id", bibleId);
                intent.putExtra("BIBLE_VIPcontrast_color", colorId);
                setResult(2008, intent);
                finish();
                break;
        }
    }
}
