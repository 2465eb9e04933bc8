/*
 * Lets the user create a reading plan, or edit one passed in as JSON, by setting a name, an intro,
 * a cover image and a day count taken from a preset or typed in. A popup can also spread a range
 * of chapters or verses over days: the user picks a start and an end through CommonCatalogActivity
 * and enters an amount per day, and setInShowText keeps the other end of the range, planAddDto and
 * the summary text in step. Every lookup in that flow is an index into the key lists that
 * initChapterData fills at start-up. The next step serialises myPlanDto, with a per-day body in
 * auto mode, and hands it to PlanSetActivity or PlanOverSetActivity.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.plan.CommonCatalogActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils fills each ViewInject field below by looking up its id in this layout, and it routes
 * clicks on the ids listed in the Event annotation to onClick.
 */
@ContentView(value = R.layout.activity_new_plan)
public class NewPlanActivity extends BaseBibleActivity {
    /**
     * Switch in the popup whose selected state means verse mode rather than chapter mode; that
     * state is passed to CommonCatalogActivity.start on every start or end pick.
     */
    private ImageView showVerse;
    /**
     * Intent extra key under which start() stores the plan JSON and initWidget reads it back.
     */
    private static String planDataExtra = "extraPlanData";

    @ViewInject(value = R.id.input_plan_name)
    EditText planName;
    @ViewInject(value = R.id.image_show)
    ImageView imgShow;
    @ViewInject(value = R.id.seven_day)
    TextView sevenDay;
    @ViewInject(value = R.id.to_day)
    TextView toDay;
    @ViewInject(value = R.id.thirty_day)
    TextView thirtyDay;
    @ViewInject(value = R.id.he_day)
    TextView heDay;
    @ViewInject(value = R.id.one_year)
    TextView oneYear;
    @ViewInject(value = R.id.all_back)
    LinearLayout allBack;
    @ViewInject(value = R.id.more_function)
    LinearLayout moreFunction;
    @ViewInject(value = R.id.plan_day_input)
    EditText planDayInput;
    @ViewInject(value = R.id.intro_input)
    EditText introInput;

    @ViewInject(value = R.id.new_plan_title)
    TextView newPlanTitle;
    //自动录入焦点所在View
    @ViewInject(value = R.id.alto_in)
    TextView altoIn;
    //自动录入的文字
    @ViewInject(value = R.id.alto_in_text)
    TextView altoInText;

    @ViewInject(value = R.id.show_more)
    TextView showMore;

    @ViewInject(value = R.id.next_step)
    TextView nextStep;

    private EditText altoInput;
    private TextView startChapter, endChapter, altoInShow;
    private TextView tv_zoj;
    /**
     * Length of the plan in days. It starts at 365 to match the one_year preset and is changed by
     * the presets and by the day field's watcher. setInShowText uses it as the number of days a
     * range may fill, and next_step rejects 0, which is what an empty field gives.
     */
    private int planDay = 365;
    private ImageUpLoadUtils imageUpLoadUtils;
    /**
     * Cover to show and save: the cover of a loaded plan, or the local path of a picked image once
     * its upload succeeds.
     */
    private String imgUrl;
    /**
     * Set by the popup's confirm button. While it is true, changing the day count asks first, and
     * next_step builds a per-day body only in this mode.
     */
    private boolean altoInMode = false;
    /**
     * Working state of the popup: start and end book, chapter and verse, the verse-mode flag, and
     * the day span that getStartEndNum writes into StartDay and EndDay.
     */
    private PlanAddDto planAddDto;
    private Gson gson;
    private BibleReadDao bibleReadDao;
    // 全部章
    private List<String> chapterIds;
    //全部节
    private List<String> allVerseIds;
    /**
     * Short book names in the order the DAO returns them. Book number n is read at index n - 1, so
     * the books must come back numbered 1, 2, 3 in that order.
     */
    private List<String> nameMinList;
    /**
     * Becomes true once a start or end has been picked or the verse switch toggled. Until then,
     * typing an amount first resets the end to book 66, chapter 22 before the range is recomputed.
     */
    private boolean hasChooseChapter = false;
    //自动录入选择的是开始还是结束 true开始 false结束
    private boolean addStart = true;
    /**
     * True only after the end field has been tapped since the popup was last opened; it lets
     * setInShowText keep a picked end while it recomputes from the start.
     */
    private boolean addEnd  = false;

    /**
     * Plan being built. It is parsed from the extra when editing, is new otherwise, and next_step
     * fills it in.
     */
    public MyPlanDto myPlanDto;
    private String planData;
    /**
     * Auto-input popup, built once in initPop and shown from the alto_in click.
     */
    private MaxPopupWindows popupWindows;
    /**
     * Starts this screen for a result with request code 1057. A null or empty planData opens it
     * for a new plan.
     */
    public static void start(Activity context,String planData) {
        Intent intent = new Intent(context, NewPlanActivity.class);
        intent.putExtra(planDataExtra,planData);
        context.startActivityForResult(intent,1057);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initPickMedia();
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        planAddDto = new PlanAddDto();
        imageUpLoadUtils = new ImageUpLoadUtils(this);
        chapterIds = new ArrayList<>();
        allVerseIds = new ArrayList<>();
        nameMinList = new ArrayList<>();
        // Needs gson, bibleReadDao and the three lists created just above; all of the popup's
        // index lookups read what it fills.
        initChapterData();
        // Each preset label is its number followed by the localised day word.
        sevenDay.setText(String.format("%s%s", "7", getString(R.string.day)));
        toDay.setText(String.format("%s%s", "21", getString(R.string.day)));
        thirtyDay.setText(String.format("%s%s", "30", getString(R.string.day)));
        heDay.setText(String.format("%s%s", "180", getString(R.string.day)));
        oneYear.setText(String.format("%s%s", "365", getString(R.string.day)));
        new FirebaseUtils(mContext).doLogEvent("page_plan_new");
        // Default cover chosen by theme. It is also passed as the placeholder and error image
        // whenever a cover URL or path is loaded.
        int imgdrawable = PersonPre.getDark() ? R.mipmap.plan_img_default_dark : R.mipmap.plan_img_default_light;
        // A successful upload stores the local path, not the returned URL, in imgUrl and shows it
        // with 5 px corners. A failed upload leaves the previous cover in place.
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String localPath, String imgUrlLocal) {
                imgUrl = localPath;
                GlideHelper.showCornerLocalImg(imgUrl,5,imgShow,imgdrawable);
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {

            }
        });
        // With ADJUST_RESIZE the window shrinks when the keyboard opens, so the keyboard listener
        // further down asks nextStep to lay itself out again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);
        planData = getIntent().getStringExtra(planDataExtra);
        imgShow.setImageResource(imgdrawable);
        // Edit mode. Gid is forced to 0 so that next_step can flag a changed day count with 1. The
        // fields and cover come from the JSON, and the more section is opened at once. The alto_in
        // entry stays hidden because only the new-plan branch makes it visible.
        if (!TextUtils.isEmpty(planData)) {
            myPlanDto = gson.fromJson(planData, MyPlanDto.class);
            // Gson returns null for input such as the JSON literal null, so an empty plan is used
            // instead.
            if (myPlanDto == null) {
                myPlanDto = new MyPlanDto();
            }
            myPlanDto.setGid(0);
            planName.setText(myPlanDto.getName());
            introInput.setText(myPlanDto.getIntro());
            newPlanTitle.setText(getString(R.string.plan_in_my_set));
            imgUrl = myPlanDto.getCover();
            GlideHelper.showCornerImg(imgUrl,5,imgShow,imgdrawable,imgdrawable);
            // setText runs the day field's watcher, which parses the same value into planDay and
            // highlights the matching preset.
            planDayInput.setText(String.valueOf(myPlanDto.getDays()));
            planDay = myPlanDto.getDays();
            moreFunction.setVisibility(View.VISIBLE);
            showMore.setVisibility(View.GONE);
            selectDay();
        } else {
            myPlanDto = new MyPlanDto();
            altoIn.setVisibility(View.VISIBLE);
        }

        // Arrow icon chosen by dark mode or by the current style colour. setBounds is required
        // because setCompoundDrawables draws the drawable with the bounds it already has.
        Drawable rightDrawable = ContextCompat.getDrawable(this,PersonPre.getDark() ? R.drawable.plan_show_more_dark : UIUtils.getResId(this,"plan_show_more_" + PersonPre.getStyleColor()));
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        showMore.setCompoundDrawables(null, null, rightDrawable, null);
        // Focusing the day field while in auto mode asks before the auto range is abandoned. The
        // first listener leaves auto mode and hides the range text; the second moves focus to
        // planName so the day field is not edited.
        planDayInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus){
                if (hasFocus && altoInMode){
                    DialogHelper.showEasyDialog(NewPlanActivity.this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    altoInText.setVisibility(View.GONE);
                                    dialog.dismiss();

                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    planName.setFocusable(true);
                                    planName.setFocusableInTouchMode(true);
                                    planName.requestFocus();
                                    dialog.dismiss();
                                }
                            });

                }
            }
        });
        planDayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field gives planDay 0, which clears every preset highlight and makes
                // next_step show the empty-days tip.
                if (TextUtils.isEmpty(editable)) {
                    planDay = 0;
                    selectDay();
                } else {
                    // A value above 365 is replaced with "365". That replacement fires this
                    // watcher again, which then sets planDay to 365, so typing can never push
                    // planDay past 365.
                    if (Integer.parseInt(editable.toString()) > 365) {
                        planDayInput.setText("365");
                    } else {
                        planDay = Integer.parseInt(editable.toString());
                        selectDay();
                    }
                }
            }
        });
        // When the keyboard opens or closes, nextStep is asked to lay itself out again so it
        // follows the resized window.
        new SoftKeyBroadManager(allBack).addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                //软件盘弹起后所占高度
                nextStep.requestLayout();
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                //软键盘关闭
                nextStep.requestLayout();

            }
        });
        initPop();
    }

    /**
     * Builds the two ordered key lists: "book%chapter" for every chapter whose id is above 0, and
     * "book%chapter%verse" for verses 1 to getVerses(). For example, book 1 with chapters of 31
     * and 25 verses adds "1%1" and "1%2", then "1%1%1" to "1%1%31" and "1%2%1" to "1%2%25". Every
     * index calculation relies on this order being reading order.
     */
    private void initChapterData() {
        for (CatalogBookDto book : bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId())) {
            nameMinList.add(book.getNameMin());
            for (CatalogVerseDto verse : gson.fromJson(book.getChapters(), CatalogVerseDto[].class)) {
                if (verse.getId() > 0) {
                    chapterIds.add(book.getId() + "%" + verse.getId());
                    for (int v = 1; v <= verse.getVerses(); v++) {
                        // A book with a negative id still adds its chapters above, but this skip
                        // means it adds no verses.
                        if (book.getId() < 0) {
                            continue;
                        }
                        allVerseIds.add(book.getId() + "%" + verse.getId() + "%" + v);
                    }
                }
            }
        }

    }

    /**
     * 自动录入 描述
     */
    private String getAutoInText(int numDay) {
        // Builds the line shown under the day field after confirming: the per-day text for numDay,
        // the unit word, then start name and chapter (with ":verse" in verse mode), a dash, and
        // the end in the same form. For example, in chapter mode from book 1 chapter 1 to book 2
        // chapter 3, the result is the per-day text, the chapter word, a space, nameMinList[0] +
        // "1-" + nameMinList[1] + "3", with no space between a name and its chapter.
        String result = "";
        //每天阅读
        result = result + getString(R.string.read_every_day_num, numDay);
        boolean isHasVerse = planAddDto.isHasVerse();
        //x章
        result = result + getString(isHasVerse ?  R.string.verse_name : R.string.chapter_names) + " ";

        //开始书卷简称
        String startB = nameMinList.get(planAddDto.getStartB() - 1);
        //开始章
        result = result + startB + planAddDto.getStartC();
        if (isHasVerse) {
            //开始节
            result = result + ":" + planAddDto.getStartVerse();
        }

        result = result + "-";
        //结束书卷简称
        String endB = nameMinList.get(planAddDto.getEndB() - 1);
        //结束章
        result = result + endB + planAddDto.getEndC();
        if (isHasVerse) {
            result = result + ":" + planAddDto.getEndVerse();
        }
        return result;
    }

    /**
     * Builds the popup once, applies the current skin to its views, and keeps references to the
     * fields that setInShowText and the result handler update.
     */
    private void initPop() {
        popupWindows = new MaxPopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_new_plan_alto_in);
        SkinManager.getInstance().injectSkin(view);
        altoInput = view.findViewById(R.id.chapter_num_input);
        startChapter = view.findViewById(R.id.start_chapter);
        endChapter = view.findViewById(R.id.end_chapter);
        showVerse = view.findViewById(R.id.show_verse);
        showVerse.setImageResource(PersonPre.getDark() ? R.drawable.set_switch_dark : R.drawable.set_switch_red);
        tv_zoj = view.findViewById(R.id.tv_zoj);
        altoInShow = view.findViewById(R.id.alto_in_show);
        // Typing an amount recomputes the range. Clearing the field does nothing here; the summary
        // is hidden on the next focus change instead.
        altoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    if (!hasChooseChapter) {
                        planAddDto.setEndB(66);
                        planAddDto.setEndC(22);
                    }
                    setInShowText();
                }
            }
        });
        // The keyboard is hidden on every dismiss, whichever button closed the popup.
        popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                InputMethodUtils.hide(NewPlanActivity.this);
                if (TextUtils.isEmpty(altoInput.getText())) {
                    altoInMode = false;
                    altoInText.setVisibility(View.GONE);
                }

            }
        });
        // Focus moving in or out of the amount field refreshes the summary, and hides it if the
        // field is empty.
        altoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                setInShowText();
            }
        });

        // The back area and the cancel button both close the popup at once when no amount is
        // entered, and otherwise ask first. Closing keeps planAddDto as it is, so reopening the
        // popup shows the previous range.
        view.findViewById(R.id.all_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //出现弹窗问是否退出
                if (TextUtils.isEmpty(altoInput.getText())) {
                    popupWindows.dismiss();

                } else {
                    DialogHelper.showEasyDialog(NewPlanActivity.this,getString(R.string.quit_auto_put_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupWindows.dismiss();
                        }
                    });

                }
            }
        });
        // A listener that does nothing makes the panel clickable, so a tap inside it is handled
        // here and does not close the popup.
        view.findViewById(R.id.layout_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(altoInput.getText())) {
                    popupWindows.dismiss();

                } else {
                    DialogHelper.showEasyDialog(NewPlanActivity.this,getString(R.string.quit_auto_put_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupWindows.dismiss();
                        }
                    });

                }
            }
        });
        // Confirm needs an amount and a span of at least one day. An end before the start gives
        // zero or fewer days: for example, start index 10, end index 5 and 2 per day give diff -4
        // and day -2, which is rejected with the tip.
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(altoInput.getText())) {
                    return;
                }
                if (planAddDto.getEndDay() < 1) {
                    showTipsText(getString(R.string.end_chapter_less_than_start_chapter));
                    return;
                }
                altoInMode = true;
                // Writing EndDay into the day field runs its watcher, so planDay follows the span,
                // capped at 365.
                planDayInput.setText(String.valueOf(planAddDto.getEndDay()));
                altoInText.setText(getAutoInText(Integer.parseInt(altoInput.getText().toString())));
                altoInText.setVisibility(View.VISIBLE);
                popupWindows.dismiss();
            }
        });
        // Records which end is being picked before the catalog opens; onActivityResult reads
        // addStart to decide where the pick goes.
        startChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStart = true;
                CommonCatalogActivity.start(NewPlanActivity.this, showVerse.isSelected());
            }
        });
        // addEnd also lets setInShowText keep this picked end when the start is recomputed later.
        endChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStart = false;
                addEnd = true;
                CommonCatalogActivity.start(NewPlanActivity.this, showVerse.isSelected());
            }
        });
        // Toggles between chapter mode and verse mode and updates the label and hint. Turning
        // verses on lifts any start or end verse below 1 to 1, because allVerseIds numbers verses
        // from 1 and a key ending in 0 would never be found. Either way the range is recomputed.
        showVerse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (planAddDto.isHasVerse()) {
                    planAddDto.setHasVerse(false);
                    showVerse.setSelected(false);
                    tv_zoj.setText(getString(R.string.chapter_num_choose_s));
                    altoInput.setHint(getString(R.string.please_input_want_read_chapter_num));
                } else {
                    planAddDto.setHasVerse(true);
                    showVerse.setSelected(true);
                    tv_zoj.setText(getString(R.string.chapter_num_choose_c));
                    altoInput.setHint(getString(R.string.please_input_want_read_section_num));
                    if (planAddDto.getStartVerse() <= 0) {
                        planAddDto.setStartVerse(1);
                    }if (planAddDto.getEndVerse() <= 0) {
                        planAddDto.setEndVerse(1);
                    }
                }
                hasChooseChapter = true;
                setInShowText();
            }
        });
    }

    /**
     * 获取 X-X 共 X 天   每天读x X
     */
    private String getStartEndNum(int start, int end,int numPerDay) {
        // Rounds the day count up: start index 4, end index 13 and 3 per day give diff 10, 10 / 3
        // = 3 with remainder 1, so 4 days. numPerDay is never 0 here, because setInShowText
        // returns early for amounts of 0 or below. The span is written to planAddDto as days 1 to
        // day, and confirm and next_step read EndDay.
        int diff = end - start + 1;
        int extr = diff % numPerDay;
        //总天数
        int day = diff / numPerDay;
        if (extr != 0) {
            day++;
        }
        planAddDto.setStartDay(1);
        planAddDto.setEndDay(day);
        //共 day 天  每天阅读  章节
        String realText = "";
        realText += getString(R.string.total_num_day,day) + ",";
        realText += getString(R.string.read_every_day_num,numPerDay);
        realText += getString(planAddDto.isHasVerse() ? R.string.verse_name : R.string.chapter_names);

        return realText;
    }

    //设置安排按钮显示
    private void setInShowText() {
        // An empty amount hides the summary. A non-positive amount shows it but returns early, so
        // the previous text stays.
        if (!TextUtils.isEmpty(altoInput.getText())) {
            altoInShow.setVisibility(View.VISIBLE);
            int num = Integer.parseInt(altoInput.getText().toString());
            if (num<= 0) {
                return;
            }
            // Picking from the start: the range holds num * planDay items, so the last index is
            // startIndex + num * planDay - 1. For example, chapter index 0, 3 per day and 7 days
            // give index 20, which is 21 chapters. An end the user picked is kept only if it falls
            // inside that capacity.
            if (addStart) {
                //根据当前选择日期计算结束日期项
                if (planAddDto.isHasVerse()) {
                    String startKey = planAddDto.getStartB() + "%" + planAddDto.getStartC() + "%" + planAddDto.getStartVerse();
                    int startIndex = allVerseIds.indexOf(startKey);
                    int endIndex;
                    if (planAddDto.getEndB() > 0  && addEnd) {
                        String endKey = planAddDto.getEndB() + "%" + planAddDto.getEndC() + "%" + planAddDto.getEndVerse();
                        endIndex = allVerseIds.indexOf(endKey);
                        if (endIndex > startIndex + (num * planDay) - 1) {
                            endIndex = (num * planDay)  + startIndex - 1;
                        }
                    } else {
                        endIndex = (num * planDay)  + startIndex - 1;
                    }

                    // Clamped into the list, so a range running past the last verse ends at the
                    // last verse.
                    if (endIndex > allVerseIds.size() - 1) {
                        endIndex = allVerseIds.size() - 1;
                    }
                    if (endIndex < 0) {
                        endIndex = 0;
                    }
                    // The end key is split back into book, chapter and verse and stored. The end
                    // label is then refreshed and the summary rebuilt from the final indices.
                    planAddDto.setEndB(Integer.parseInt(allVerseIds.get(endIndex).split("%")[0]));
                    planAddDto.setEndC(Integer.parseInt(allVerseIds.get(endIndex).split("%")[1]));
                    planAddDto.setEndVerse(Integer.parseInt(allVerseIds.get(endIndex).split("%")[2]));
                    endChapter.setText(getChooseChapterText(planAddDto.getEndB(), planAddDto.getEndC(), planAddDto.getEndVerse()));
                    altoInShow.setText(getStartEndNum(startIndex, endIndex,num));

                } else {
                    // The same calculation on chapterIds, whose keys have no verse part, so the
                    // end label gets verse 0 and shows no verse.
                    String startKey = planAddDto.getStartB() + "%" + planAddDto.getStartC();
                    int startIndex = chapterIds.indexOf(startKey);
                    int endIndex;
                    if (planAddDto.getEndB() > 0  && addEnd) {
                        String endKey = planAddDto.getEndB() + "%" + planAddDto.getEndC();
                        endIndex = chapterIds.indexOf(endKey);
                        if (endIndex > startIndex  + (num * planDay) - 1) {
                            endIndex = (num * planDay)  + startIndex - 1;
                        }

                    } else {
                        endIndex = (num * planDay)  + startIndex - 1;
                    }

                    if (endIndex > chapterIds.size() - 1) {
                        endIndex = chapterIds.size() - 1;
                    }
                    if (endIndex < 0) {
                        endIndex = 0;
                    }
                    planAddDto.setEndB(Integer.parseInt(chapterIds.get(endIndex).split("%")[0]));
                    planAddDto.setEndC(Integer.parseInt(chapterIds.get(endIndex).split("%")[1]));
                    endChapter.setText(getChooseChapterText(planAddDto.getEndB(), planAddDto.getEndC(),0));
                    altoInShow.setText(getStartEndNum(startIndex, endIndex,num));

                }

            } else {
                //根据当前选择日期计算开始日期项
                if (planAddDto.isHasVerse()) {
                    String choose = planAddDto.getEndB() + "%" + planAddDto.getEndC() + "%" + planAddDto.getEndVerse();
                    int endIndex = allVerseIds.indexOf(choose);
                    int startIndex;
                    if (planAddDto.getStartB() > 0 ) {
                        String startKey = planAddDto.getStartB() + "%" + planAddDto.getStartC() + "%" + planAddDto.getStartVerse();
                        startIndex = allVerseIds.indexOf(startKey);
                        if (endIndex > startIndex  + (num * planDay) - 1) {
                            startIndex = endIndex  - (num * planDay) + 1;
                        }
                    } else {
                        startIndex = endIndex  - (num * planDay) + 1;
                    }

                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    planAddDto.setStartB(Integer.parseInt(allVerseIds.get(startIndex).split("%")[0]));
                    planAddDto.setStartC(Integer.parseInt(allVerseIds.get(startIndex).split("%")[1]));
                    planAddDto.setStartVerse(Integer.parseInt(allVerseIds.get(startIndex).split("%")[2]));
                    startChapter.setText(getChooseChapterText(planAddDto.getStartB(), planAddDto.getStartC(), planAddDto.getStartVerse()));
                    altoInShow.setText(getStartEndNum(startIndex, endIndex,num));


                } else {
                    String choose = planAddDto.getEndB() + "%" + planAddDto.getEndC();
                    int  endIndex = chapterIds.indexOf(choose);
                    int startIndex;
                    if (planAddDto.getStartB() > 0 ) {
                        String startKey = planAddDto.getStartB() + "%" + planAddDto.getStartC();
                        startIndex = chapterIds.indexOf(startKey);
                        if (endIndex > startIndex  + (num * planDay) - 1) {
                            startIndex = endIndex - (num * planDay) + 1;
                        }
                    } else {
                        startIndex = endIndex - (num * planDay) + 1;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    planAddDto.setStartB(Integer.parseInt(chapterIds.get(startIndex).split("%")[0]));
                    planAddDto.setStartC(Integer.parseInt(chapterIds.get(startIndex).split("%")[1]));
                    startChapter.setText(getChooseChapterText(planAddDto.getStartB(), planAddDto.getStartC(),0));
                    altoInShow.setText(getStartEndNum(startIndex, endIndex,num));

                }

            }

        } else {
            altoInShow.setVisibility(View.GONE);
        }
    }

    /**
     * Label for a picked position. Book 0 means nothing is picked and gives "". Otherwise (1, 3,
     * 5) gives nameMinList[0] + " 3:5", and a verse of 0 leaves out the ":verse" part.
     */
    private String getChooseChapterText(int b, int c, int verse) {
        if (b == 0) {
            return "";
        }
        String name = nameMinList.get(b - 1);
        String text = name + " " + c;
        if (verse > 0) {
            text += ":" + verse;
        }
        return text;
    }

    @Event(value = {R.id.activity_back, R.id.seven_day, R.id.to_day, R.id.thirty_day, R.id.he_day, R.id.one_year, R.id.show_more, R.id.select_img,R.id.next_step,R.id.alto_in})
    private void onClick(View v) {
        // A click that Tools.isButtonDubleClick500() reports as a repeat is dropped before any
        // case runs.
        if (Tools.isButtonDubleClick500()){
            return;
        }
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
                // Opening the popup defaults the start to book 1, chapter 1 when none is set,
                // shows the popup at the bottom, and requests the keyboard for the amount field
                // from a Runnable posted with a 200 ms delay. addEnd is cleared, so an earlier end
                // pick is no longer held fixed until the end field is tapped again.
                case R.id.alto_in:
                    if (planAddDto.getStartB() == 0) {
                        planAddDto.setStartB(1);
                        planAddDto.setStartC(1);
                        startChapter.setText(getChooseChapterText(1, 1, 0));

                    }
                    altoInput.setFocusable(true);
                    altoInput.setFocusableInTouchMode(true);
                    altoInput.requestFocus();
                    this.popupWindows.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodUtils.show(NewPlanActivity.this, altoInput);
                        }
                    }, 200);
                    addEnd = false;
                break;

            // Picks one image cropped to 3:2 and uploads it under the user id, or under the device
            // UUID when no user id is stored. The listener set in initWidget receives the outcome.
            case R.id.select_img:
                PictureSelectUtils pictureSelectUtils = new PictureSelectUtils(mContext);
                pictureSelectUtils.setCropFrame(true);
                pictureSelectUtils.setSelectNum(1);
                pictureSelectUtils.withAspectRatio(3,2);
                pictureSelectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        imageUpLoadUtils.judgeUpLoad(chosenPhotoUrl(result), TextUtils.isEmpty(PersonPre.getUserID())
                                ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(), 4);
                    }
                });
                break;
            // Reveals the more section and hides its own link, so this happens only once.
            case R.id.show_more:
                moreFunction.setVisibility(View.VISIBLE);
                showMore.setVisibility(View.GONE);
                break;
            // All five presets follow the same pattern. In auto mode a dialog asks first, and
            // accepting leaves auto mode, hides the range text and applies the preset; declining
            // changes nothing. Outside auto mode the preset applies at once. In both cases setText
            // also runs the day field's watcher, which sets planDay to the same value.
            case R.id.seven_day:
                if (altoInMode) {
                    DialogHelper.showEasyDialog(this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    planDay = 7;
                                    planDayInput.setText("7");
                                    altoInText.setVisibility(View.GONE);
                                    selectDay();
                                    dialog.dismiss();

                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    planDay = 7;
                    planDayInput.setText("7");
                    selectDay();
                }

                break;
            case R.id.to_day:
                if (altoInMode) {
                    DialogHelper.showEasyDialog(this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    planDay = 21;
                                    planDayInput.setText("21");
                                    altoInText.setVisibility(View.GONE);

                                    selectDay();
                                    dialog.dismiss();

                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    planDay = 21;
                    planDayInput.setText("21");
                    selectDay();
                }
                break;
            case R.id.thirty_day:
                if (altoInMode) {
                    DialogHelper.showEasyDialog(this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    planDay = 30;
                                    planDayInput.setText("30");
                                    altoInText.setVisibility(View.GONE);
                                    selectDay();
                                    dialog.dismiss();

                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    planDay = 30;
                    planDayInput.setText("30");
                    selectDay();
                }
                break;
            case R.id.he_day:
                if (altoInMode) {
                    DialogHelper.showEasyDialog(this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    planDay = 180;
                                    planDayInput.setText("180");
                                    altoInText.setVisibility(View.GONE);
                                    selectDay();
                                    dialog.dismiss();
                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    planDay = 180;
                    planDayInput.setText("180");
                    selectDay();
                }
                break;
            case R.id.one_year:
                if (altoInMode) {
                    DialogHelper.showEasyDialog(this, getString(R.string.plan_auot_input_change_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    altoInMode = false;
                                    planDay = 365;
                                    planDayInput.setText("365");
                                    altoInText.setVisibility(View.GONE);
                                    selectDay();
                                    dialog.dismiss();
                                }
                            }
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    planDay = 365;
                    planDayInput.setText("365");
                    selectDay();
                }
                break;
            // Blocks the next step when the name is empty or only whitespace, or when the day
            // count is 0. An intro of only whitespace is stored as an empty string.
            case R.id.next_step:
                if (TextUtils.isEmpty(planName.getText())){
                    showTipsText(getString(R.string.plan_name_can_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(planName.getText().toString().trim())){
                    showTipsText(getString(R.string.plan_name_can_not_empty));
                    return;
                }
                if (planDay < 1){
                    showTipsText(getString(R.string.plan_day_can_not_empty));
                    return;
                }
                if (TextUtils.isEmpty(introInput.getText().toString().trim())){
                    myPlanDto.setIntro("");
                }else {
                    myPlanDto.setIntro(introInput.getText().toString());
                }
                myPlanDto.setCover(imgUrl);
                // Gid becomes 1 only when the day count differs from the one already in myPlanDto.
                if (myPlanDto.getDays() != planDay){
                    myPlanDto.setGid(1);
                }
                myPlanDto.setDays(planDay);
                myPlanDto.setName(planName.getText().toString());
                // Auto mode turns the range into one item per day. getEveryDayNum splits the span
                // by the typed amount, and day i covers the keys from start to start + count - 1.
                // For example, start index 5, 7 items and 3 per day give counts [3, 3, 1], so the
                // days cover indices 5 to 7, 8 to 10, and 11.
                if (altoInMode) {
                    int numDays = planAddDto.getEndDay();
                    List<MyPlanBodyDto> bodyList = new ArrayList<>();
                    //选择过节了
                    if (planAddDto.isHasVerse()) {
                        int startNum = allVerseIds.indexOf(planAddDto.getStartB() + "%" + planAddDto.getStartC() + "%" + planAddDto.getStartVerse());
                        int endNum = allVerseIds.indexOf(planAddDto.getEndB() + "%" + planAddDto.getEndC() + "%" + planAddDto.getEndVerse());
                        List<Integer> everyDayNum = getEveryDayNum(endNum - startNum + 1, Integer.parseInt(altoInput.getText().toString()));
                        int start = startNum;
                        for (int i = 0; i < everyDayNum.size(); i++) {
                            MyPlanBodyDto myPlanBodyDto = new MyPlanBodyDto();
                            List<PlanItemDto> itemList = new ArrayList<>();
                            PlanItemDto planItemDto = new PlanItemDto();
                            String[] fSplit = allVerseIds.get(start).split("%");
                            planItemDto.setFb(Integer.parseInt(fSplit[0]));
                            planItemDto.setFc(Integer.parseInt(fSplit[1]));
                            planItemDto.setFv(Integer.parseInt(fSplit[2]));

                            String[] tSplit = allVerseIds.get(everyDayNum.get(i) + start - 1).split("%");
                            planItemDto.setTb(Integer.parseInt(tSplit[0]));
                            planItemDto.setTc(Integer.parseInt(tSplit[1]));
                            planItemDto.setTv(Integer.parseInt(tSplit[2]));
                            itemList.add(planItemDto);

                            myPlanBodyDto.setDay(i + 1);
                            myPlanBodyDto.setItems(itemList);
                            bodyList.add(myPlanBodyDto);
                            start += everyDayNum.get(i);
                        }
                        myPlanDto.setBody(bodyList);
                    } else {
                        //章
                        int startNum = chapterIds.indexOf(planAddDto.getStartB() + "%" + planAddDto.getStartC());
                        int endNum = chapterIds.indexOf(planAddDto.getEndB() + "%" + planAddDto.getEndC());
                        List<Integer> everyDayNum = getEveryDayNum(endNum - startNum + 1, Integer.parseInt(altoInput.getText().toString()));
                        int start = startNum;
                        for (int i = 0; i < everyDayNum.size(); i++) {
                            MyPlanBodyDto myPlanBodyDto = new MyPlanBodyDto();
                            List<PlanItemDto> itemList = new ArrayList<>();
                            PlanItemDto planItemDto = new PlanItemDto();
                            String[] fSplit = chapterIds.get(start).split("%");
                            planItemDto.setFb(Integer.parseInt(fSplit[0]));
                            planItemDto.setFc(Integer.parseInt(fSplit[1]));
                            String[] tSplit = chapterIds.get(everyDayNum.get(i) + start - 1).split("%");
                            planItemDto.setTb(Integer.parseInt(tSplit[0]));
                            planItemDto.setTc(Integer.parseInt(tSplit[1]));
                            itemList.add(planItemDto);

                            myPlanBodyDto.setDay(i + 1);
                            myPlanBodyDto.setItems(itemList);

                            bodyList.add(myPlanBodyDto);
                            start += everyDayNum.get(i);
                        }
                        myPlanDto.setBody(bodyList);
                    }
                    myPlanDto.setBody(bodyList);
                    // Days is taken from EndDay rather than planDay. The two differ when the span
                    // exceeds the 365 cap on the day field.
                    myPlanDto.setDays(numDays);
                    // Auto mode goes to PlanOverSetActivity with the extra argument 1; otherwise
                    // the plan goes to PlanSetActivity for manual setup.
                    PlanOverSetActivity.start(NewPlanActivity.this, gson.toJson(myPlanDto), 1);
                } else {
                    PlanSetActivity.start(NewPlanActivity.this, gson.toJson(myPlanDto));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splits size items into full days of num plus one shorter last day when there is a remainder.
     * For example, (10, 3) gives [3, 3, 3, 1], (9, 3) gives [3, 3, 3], and size 0 gives an empty
     * list. The entries always add up to size, and their count matches getStartEndNum's day count
     * for the same span and amount.
     */
    private List<Integer> getEveryDayNum(int size, int num) {
        List<Integer> result = new ArrayList<>();
        int fullDays = size / num;
        int ex = size % num;
        if (ex == 0) {
            for (int day = 0; day < fullDays; day++) {
                result.add(num);
            }
        } else {
            for (int day = 0; day < fullDays; day++) {
                result.add(num);
            }
            result.add(size - fullDays * num);
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A catalog result carries a book, a chapter and an optional verse list. A missing
            // intent, or a book of -1, leaves the range unchanged.
            case 1034:
                //get book chapter
                if (data == null) {
                    break;
                }
                int notebook = data.getIntExtra("BIBLE_VIPBOOK_RESULT",-1);
                int chapter = data.getIntExtra("BIBLE_VIPCHAPTER_RESULT",-1);
                ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPNOTE_VERSE");

                if (notebook == -1) {
                    break;
                }
                // A start pick with one verse sets the start verse. Two verses are sorted and
                // become a range inside that chapter, which also sets the end. Any other number of
                // verses leaves the verses as they were.
                if (addStart) {
                    planAddDto.setStartB(notebook);
                    planAddDto.setStartC(chapter);
                    if (verseList != null && !verseList.isEmpty()) {
                        if (verseList.size()==1) {
                            //选择单节
                            planAddDto.setStartVerse(verseList.get(0));
                        } else  if (verseList.size()==2){
                            Collections.sort(verseList);
                            //范围选择
                            planAddDto.setStartVerse(verseList.get(0));
                            planAddDto.setEndB(notebook);
                            planAddDto.setEndC(chapter);
                            planAddDto.setEndVerse(verseList.get(1));
                        }
                    }

                    startChapter.setText(getChooseChapterText(notebook, chapter, planAddDto.getStartVerse()));
                } else {
                    // An end pick mirrors the start pick: one verse sets the end verse, and two
                    // sorted verses set both ends within that chapter.
                    planAddDto.setEndB(notebook);
                    planAddDto.setEndC(chapter);
                    if (verseList != null && !verseList.isEmpty()) {
                        if (verseList.size()==1) {
                            planAddDto.setEndVerse(verseList.get(0));
                        }  else  if (verseList.size()==2){
                            Collections.sort(verseList);
                            planAddDto.setStartVerse(verseList.get(0));
                            planAddDto.setStartB(notebook);
                            planAddDto.setStartC(chapter);
                            planAddDto.setEndVerse(verseList.get(1));
                        }
                    }
                    endChapter.setText(getChooseChapterText(notebook, chapter,planAddDto.getEndVerse()));
                }
                // Marks that a range was chosen, so typing no longer resets the end, and
                // recomputes the other end of the range.
                hasChooseChapter = true;
                setInShowText();
                break;
            case 1057:
                // A result of 4 for request 1057 is passed up with the same code and this screen
                // closes.
                if (resultCode == 4) {
                    setResult(4);
                    finish();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Highlights the preset that equals planDay. A custom value such as 10 highlights none of
     * them.
     */
    private void selectDay(){
        sevenDay.setSelected(planDay == 7);
        toDay.setSelected(planDay == 21);
        thirtyDay.setSelected(planDay == 30);
        heDay.setSelected(planDay == 180);
        oneYear.setSelected(planDay == 365);

    }
    private void initPickMedia(){
    }
}
