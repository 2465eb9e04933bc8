/*
 * Shows and edits a list of Bible reading entries and returns them to the caller as JSON. It works
 * in two modes, chosen by the launch extras. In day mode (no total-days extra), the rows belong to
 * a single day and are seeded from passed JSON. In range mode, each row covers a span of plan days
 * chosen with two wheel pickers. Book, chapter and verse for a row come back from the catalog
 * screen in onActivityResult, routed by the row and field that cacheChooseBackId records.
 * setPlanAddResult fills in missing end points, drops incomplete rows and finishes with the
 * result.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.itheima.wheelpicker.WheelPicker;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.plan.adapter.PlanAddAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_plan)
public class PlanAddActivity extends BaseBibleActivity {

    /**
     * Range-mode launch: only the total day count is passed, so totalDay becomes positive and the
     * day pickers are built. The caller receives the result under request code 1057 with result
     * code 2.
     */
    public static void start(Activity activity, int totalDay) {
        Intent intent = new Intent(activity, PlanAddActivity.class);
        intent.putExtra(PlanAddActivity.totalDaysExtra, totalDay);
        activity.startActivityForResult(intent, 1057);
    }

    /**
     * Day-mode launch: wordsOfDay is the JSON array of existing rows for day nowaday. totalDay
     * stays -1, and the result comes back as RESULT_OK under request code 1057.
     */
    public static void start(Activity mContext, String wordsOfDay, int nowaday, String intro) {
        Intent intent = new Intent(mContext, PlanAddActivity.class);
        intent.putExtra(PlanAddActivity.dayPlanExtra, wordsOfDay);
        intent.putExtra(PlanAddActivity.dayExtra, nowaday);
        intent.putExtra(PlanAddActivity.introExtra, intro);
        mContext.startActivityForResult(intent, 1057);
    }

    /**
     * Same as the day-mode launch, but any goneInput value other than -1 hides the intro editor in
     * initWidget.
     */
    public static void start(Activity mContext, String wordsOfDay, int nowaday, String intro, int goneInput) {
        Intent intent = new Intent(mContext, PlanAddActivity.class);
        intent.putExtra(PlanAddActivity.dayPlanExtra, wordsOfDay);
        intent.putExtra(PlanAddActivity.dayExtra, nowaday);
        intent.putExtra(PlanAddActivity.introExtra, intro);
        intent.putExtra(PlanAddActivity.goneInput, goneInput);
        mContext.startActivityForResult(intent, 1057);
    }


    private PlanAddAdapter planAddAdapter;
    private Gson gson;
    /**
     * Raw JSON of the day's rows from the launch intent, parsed once by changeItems.
     */
    private String items;
    private PopupWindows popupWindows;
    private WheelPicker startTimePicker, endTimePicker;//开始时间，结束时间
    //列表位置，或 列表位置_0（开始章节）/ 列表位置_1（结束章节）
    private String cacheChooseBackId = "a_a";
    private String intro;
    /**
     * Set by confirming the day popup, by adding a row in day mode or by an accepted chapter pick;
     * quitNotice uses it to decide whether to offer saving.
     */
    private boolean hasEdit = false;
    /**
     * totalDay is -1 in day mode; nowaday is the single day number used for every row in that
     * mode.
     */
    private int totalDay, nowaday;
    @ViewInject(R.id.back_scroll)
    NestedScrollView backScroll;
    @ViewInject(R.id.word_add_list)
    RecyclerView wordAddList;
    @ViewInject(R.id.complete_button)
    TextView completeButton;
    @ViewInject(R.id.plan_intro)
    EditText planIntro;
    @ViewInject(R.id.plan_edit_container)
    LinearLayout planEditContainer;
    private static String introExtra = "extraIntro";
    private static String dayExtra = "extraDay";
    private static String dayPlanExtra = "extraDayPlan";
    private static String totalDaysExtra = "extraTotalDays";
    private static String goneInput = "goneInput";

    /**
     * Verse count of every chapter of the reading Bible, in the order initVerseArray reads them;
     * getVerse indexes into it.
     */
    private List<Integer> verseArrays = new ArrayList<>();
    private BibleReadDao bibleReadDao;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // Must run before any row can turn on verse mode, because getVerse reads this list.
        initVerseArray();
        items = getIntent().getStringExtra(dayPlanExtra);
        totalDay = getIntent().getIntExtra(totalDaysExtra, -1);
        nowaday = getIntent().getIntExtra(dayExtra, -1);
        intro = getIntent().getStringExtra(introExtra);
        // totalDay of -1 means a day-mode launch. There the intro editor is filled and shown,
        // unless a goneInput extra was passed.
        if (totalDay == -1) {
            planEditContainer.setVisibility(View.VISIBLE);
            planIntro.setText(intro);
            if (getIntent().getIntExtra(goneInput, -1) == -1) {
                planEditContainer.setVisibility(View.VISIBLE);
            } else {
                planEditContainer.setVisibility(View.GONE);
            }
        } else {
            planEditContainer.setVisibility(View.GONE);
        }
        planAddAdapter = new PlanAddAdapter(this, wordAddList, totalDay);

        // Lets rows be dragged to reorder them, through the callback wrapping the adapter.
        BibleSetTouchHelperCallback callback = new BibleSetTouchHelperCallback(planAddAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(wordAddList);

        wordAddList.setLayoutManager(new LinearLayoutManager(this));
        wordAddList.setAdapter(planAddAdapter);
        planAddAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                switch (childView.getId()) {
                    case R.id.start_time:
                        // The day pickers and popup are created only by initPop, which runs in
                        // range mode. Breaking here keeps day mode from touching pickers that were
                        // never built.
                        if (totalDay == -1) {
                            break;
                        }
                        // A plain index with no suffix marks a day pick, which the popup's confirm
                        // button parses back to this row.
                        cacheChooseBackId = position + "";
                        int startDay = planAddAdapter.getItem(position).getStartDay();
                        int endDay = planAddAdapter.getItem(position).getEndDay();
                        // Stored days are 1-based and picker positions are 0-based. A row at days
                        // 3 to 10 selects positions 2 and 9. An unset end day (0) with totalDay 30
                        // selects position 29, the last day.
                        if (startDay > 0) {
                            startTimePicker.setSelectedItemPosition(startDay - 1);
                        } else {
                            startTimePicker.setSelectedItemPosition(0);
                        }
                        if (endDay > 0) {
                            endTimePicker.setSelectedItemPosition(endDay - 1);
                        } else {
                            endTimePicker.setSelectedItemPosition(totalDay - 1);
                        }
                        popupWindows.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.start_chapter:
                        // Stays false while the catalog screen is open and becomes true again only
                        // when the complete button is pressed.
                        isClickFinish = false;
                        // The "_0" suffix tells onActivityResult to treat the returned book and
                        // chapter as this row's start.
                        cacheChooseBackId = position + "_0";
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), planAddAdapter.getItem(position).isHasVerse(), 7);
                        break;
                    case R.id.end_time:
                        if (totalDay == -1) {
                            break;
                        }
                        cacheChooseBackId = position + "";
                        if (planAddAdapter.getItem(position).getStartDay() > 0) {
                            startTimePicker.setSelectedItemPosition(planAddAdapter.getItem(position).getStartDay() - 1);
                        } else {
                            startTimePicker.setSelectedItemPosition(0);
                        }
                        if (planAddAdapter.getItem(position).getEndDay() > 0) {
                            endTimePicker.setSelectedItemPosition(planAddAdapter.getItem(position).getEndDay() - 1);
                        } else {
                            endTimePicker.setSelectedItemPosition(totalDay - 1);
                        }
                        popupWindows.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.end_chapter:
                        isClickFinish = false;
                        // The "_1" suffix routes the returned book and chapter to this row's end
                        // point.
                        cacheChooseBackId = position + "_1";
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), planAddAdapter.getItem(position).isHasVerse(), 7);
                        break;
                    case R.id.verse_show_switch:
                        // Toggles verse mode. Turning it off clears both verses to 0, which means
                        // whole chapters. Turning it on fills a missing start verse with 1 and a
                        // missing end verse with the verse count of the end chapter.
                        PlanAddDto dto = planAddAdapter.getItem(position);
                        if (dto.isHasVerse()) {
                            dto.setHasVerse(false);
                            dto.setStartVerse(0);
                            dto.setEndVerse(0);
                        } else {
                            dto.setHasVerse(true);
                            if (dto.getStartVerse() <= 0) {
                                dto.setStartVerse(1);
                            }
                            if (dto.getEndVerse() <= 0) {
                                dto.setEndVerse(getVerse(dto.getEndB(), dto.getEndC(), 0));
                            }
                        }
                        planAddAdapter.setItem(position, dto);
                        break;
                    case R.id.delete_add:
                        DialogHelper.showEasyDialog(PlanAddActivity.this, getString(R.string.are_you_sure_delete_this_content), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is removed only after the user confirms in the dialog.
                                planAddAdapter.removeItem(position);
                                planAddAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }
        });
        // Day mode rebuilds the rows from the passed JSON. When there are none, it starts with one
        // empty row on the current day so there is always something to edit.
        if (totalDay == -1) {
            changeItems();
            if (planAddAdapter.getData().isEmpty()) {
                PlanAddDto dto = new PlanAddDto();
                dto.setStartDay(nowaday);
                dto.setEndDay(nowaday);
                planAddAdapter.addLastItem(dto);
            }
        } else {
            // Range mode builds the day pickers first, then seeds one row that spans the whole
            // plan, from day 1 to totalDay.
            initPop();
            PlanAddDto dto = new PlanAddDto();
            dto.setStartDay(1);
            dto.setEndDay(totalDay);
            planAddAdapter.addLastItem(dto);
        }
        // In range mode the complete button stays hidden until a chapter is picked;
        // onActivityResult shows it again.
        if (totalDay > 0) {
            completeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies only the passage fields from each parsed row and forces both days to nowaday. A null
     * or empty array returns early and leaves the adapter empty.
     */
    private void changeItems() {
        List<PlanAddDto> planAddDtos = new ArrayList<>();
        PlanAddDto[] dtos = gson.fromJson(items, PlanAddDto[].class);
        if (dtos == null || dtos.length == 0) {
            return;
        }
        for (PlanAddDto item : dtos) {
            PlanAddDto dto = new PlanAddDto();
            dto.setStartDay(nowaday);
            dto.setEndDay(nowaday);
            dto.setStartB(item.getStartB());
            dto.setEndB(item.getEndB());
            dto.setStartC(item.getStartC());
            dto.setEndC(item.getEndC());
            dto.setStartVerse(item.getStartVerse());
            dto.setEndVerse(item.getEndVerse());
            dto.setHasVerse(item.isHasVerse());
            // A row that already has an end book is marked as having its end chosen. Later start
            // picks are then checked against that end in onActivityResult.
            if (item.getEndB() > 0) {
                dto.setClickEnd(true);
            }
            planAddDtos.add(dto);
        }
        planAddAdapter.setData(planAddDtos);
    }


    /**
     * Builds the bottom popup with two wheels listing days 1 to totalDay. It is used only in range
     * mode.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View inflate = popupWindows.initPopupWindow(R.layout.pop_plan_add_time);
        SkinManager.getInstance().injectSkin(inflate);
        List<String> dayStrs = new ArrayList<>();
        // Labels are 1-based: with totalDay 3 the wheels show days 1, 2 and 3, at positions 0 to
        // 2.
        for (int i = 0; i < totalDay; i++) {
            dayStrs.add(getString(R.string.num_of_day, i + 1));
        }
        startTimePicker = inflate.findViewById(R.id.start_time_choose);
        endTimePicker = inflate.findViewById(R.id.end_time_choose);
        // Item text color follows the dark-mode preference, so the wheels stay readable in either
        // skin.
        startTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setData(dayStrs);
        endTimePicker.setData(dayStrs);
        inflate.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
        inflate.findViewById(R.id.confirm_button).setSelected(true);
        inflate.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an end day before the start day. For example, start position 4 with end
                // position 1 shows the tip and leaves the popup open.
                if (endTimePicker.getCurrentItemPosition() < startTimePicker.getCurrentItemPosition()) {
                    showTipsId(R.string.end_time_can_not_less_than_start_time);
                    return;
                }
                hasEdit = true;
                if (TextUtils.isEmpty(cacheChooseBackId)) {
                    PlanAddDto dto = new PlanAddDto();
                    // Positions convert back to 1-based days: positions 0 and 4 store days 1 and
                    // 5.
                    dto.setStartDay(startTimePicker.getCurrentItemPosition() + 1);
                    dto.setEndDay(endTimePicker.getCurrentItemPosition() + 1);
                    planAddAdapter.addLastItem(dto);
                    // Scrolls far past any real content height to bring the newly added last row
                    // into view.
                    backScroll.scrollTo(0, 500000);
                    popupWindows.dismiss();
                } else {
                    // The stored id is the bare row index written by the start_time or end_time
                    // tap.
                    int index = Integer.parseInt(cacheChooseBackId);
                    PlanAddDto dto = planAddAdapter.getItem(index);
                    dto.setStartDay(startTimePicker.getCurrentItemPosition() + 1);
                    dto.setEndDay(endTimePicker.getCurrentItemPosition() + 1);
                    planAddAdapter.setItem(index, dto);
                }
                popupWindows.dismiss();
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.add_word, R.id.complete_button})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                quitNotice();
                break;
            case R.id.add_word:
                // Day mode adds an empty row on the current day and counts it as an edit. Range
                // mode adds a row covering the whole plan and does not set hasEdit.
                if (totalDay == -1) {
                    this.hasEdit = true;
                    PlanAddDto dto = new PlanAddDto();
                    dto.setStartDay(nowaday);
                    dto.setEndDay(nowaday);
                    planAddAdapter.addLastItem(dto);
                    backScroll.scrollTo(0, 500000);
                } else {
                    PlanAddDto dto = new PlanAddDto();
                    dto.setStartDay(1);
                    dto.setEndDay(totalDay);
                    planAddAdapter.addLastItem(dto);
                    planAddAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.complete_button:
                isClickFinish = true;
                setPlanAddResult();
                break;
        }
    }

    /**
     * 获得某一章对应的最大节
     *
     * @param startVerse 有选择节，就用那个节数
     */
    private int getVerse(int book, int chapter, int startVerse) {
        // A verse the user already chose wins over the looked-up chapter length.
        if (startVerse > 0) {
            return startVerse;
        }
        // Maps book and chapter to a position, then to an index into verseArrays through
        // NumSetUtils. A negative index yields 0.
        int position = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), book, chapter);
        int beforeNum = NumSetUtils.getBeforeNum(true, position);

        return beforeNum >= 0 ? verseArrays.get(beforeNum) : 0;
    }

    /**
     * 为了获得所有的章节的节数
     */
    private void initVerseArray() {
        // Cleared first so that calling it again does not append a second copy of the counts.
        verseArrays.clear();
        List<CatalogBookDto> allBibleData = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < allBibleData.size(); i++) {
            // Each book stores its chapters as a JSON array. Entries with id 0 are skipped, so
            // only real chapters add a verse count.
            CatalogVerseDto[] catalogVerseDtos = gson.fromJson(allBibleData.get(i).getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto item : catalogVerseDtos) {
                if (item.getId() != 0) {
                    verseArrays.add(item.getVerses());
                }
            }
        }
    }

    private void setPlanAddResult() {
        // An empty list shows a tip and keeps the screen open instead of returning a result.
        if (planAddAdapter.getData().isEmpty()) {
            showTipsText(getString(R.string.have_no_add_word));
            return;
        }
        List<PlanAddDto> data = planAddAdapter.getData();
        List<PlanAddDto> totalData = new ArrayList<>();
        for (PlanAddDto item : data) {
            // Rows missing a day or a start book are silently dropped from the result.
            if (item.getStartDay() < 1 || item.getEndDay() < 1 || item.getStartB() < 1) {
                continue;
            }
            // A start chapter with no end and no verse mode becomes a single whole chapter: the
            // end is set to the start chapter and the end verse to 0.
            if (item.getEndB() < 1 && item.getStartB() > 0 && item.isHasVerse() == false) {
                //没有选结束章节，则结束章节与开始章节一致
                if (item.getStartVerse() <= 0) {//一章直接为0，一节和几节则存起始节数
                    item.setStartVerse(0);
                }
                item.setEndB(item.getStartB());
                item.setEndC(item.getStartC());
                item.setEndVerse(0);
                totalData.add(item);
            } else if (item.isHasVerse() == true && item.getEndB() < 1) {
                //有选择节数，没选择结束章节，则跟开始是一样的，都是某一节
                item.setEndB(item.getStartB());
                item.setEndC(item.getStartC());
                item.setEndVerse(item.getStartVerse());
                totalData.add(item);
            } else {
                //已选好结束和开始章节
                totalData.add(item);
            }
        }
        // When every row was dropped, a tip is shown and nothing is returned.
        if (totalData.isEmpty()) {
            showTipsText(getString(R.string.plan_add_has_empty));
            return;
        }
        planAddAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // The rows go back as a JSON array, together with the intro text even when its editor is
        // hidden.
        intent.putExtra("BIBLE_VIPplan_add_start_word", gson.toJson(totalData));
        intent.putExtra("BIBLE_VIPplan_add_intro", planIntro.getText().toString());
        // The result code tells the caller which mode produced the rows: RESULT_OK for day mode, 2
        // for range mode.
        if (totalDay == -1) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(2, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned intent is handled; a cancelled catalog pick leaves the row unchanged.
        if (data != null) {
            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            List<Integer> ints = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            // Taken before the check below. When no verse was chosen the list is a single -1, so
            // startVerse is -1 and ints becomes null.
            int startVerse = ints.get(0);
            if (ints.size() == 1 && ints.get(0) < 0) {//只有一个-1，表示没有选节
                ints = null;
            }
            if (TextUtils.isEmpty(cacheChooseBackId)) {
                return;
            }
            //如：0_0
            String childPos = cacheChooseBackId.split("_")[0];
            int index = Integer.parseInt(childPos);
            PlanAddDto item = planAddAdapter.getItem(index);
            String start = cacheChooseBackId.split("_")[1];
            if (start.equals("0")) {//点击开始
                //之前已经点击过结束了，需要保证开始不晚于结束
                if (item.isClickEnd()) {
                    if (item.getEndB() > 0 && item.getEndB() < bookId) {
                        showTipsText("开始章节不能大于结束章节");
                        return;
                    }
                    if (item.getEndB() == bookId && item.getEndC() < chapter) {
                        showTipsText("开始章节不能大于结束章节");
                        return;
                    }
                    if (item.getEndB() == bookId && item.getEndC() == chapter) {
                        if (ints != null && !ints.isEmpty()) {
                            if (item.getEndVerse() < ints.get(0)) {//如果当前是按节选的，保证结束比开始晚
                                showTipsText("开始章节不能大于结束章节");
                                return;
                            }
                        }
                    }
                }
                item.setStartB(bookId);
                item.setStartC(chapter);
                // A non-positive first value means no verse was chosen, so the start verse becomes
                // 0 (whole chapter).
                if (startVerse > 0) {
                    item.setStartVerse(startVerse);
                } else {
                    item.setStartVerse(0);
                }
                if (ints != null && !ints.isEmpty()) {
                    // One verse in the end chapter, past the current end verse, pulls the end
                    // verse up to this start verse so the range does not run backwards.
                    if (ints.size() == 1) {//只选了一个节
                        if (item.getEndB() == bookId && item.getEndC() == chapter) {
                            if (item.getEndVerse() < ints.get(0)) {//如果当前是按节选的，保证结束比开始晚
                                item.setEndB(bookId);
                                item.setEndC(chapter);
                                item.setEndVerse(item.getStartVerse());
                            }
                        }
                        item.setStartVerse(ints.get(0));
                    } else if (ints.size() == 2) {//选了2个节，排序后小的为开始
                        item.setEndB(bookId);
                        item.setEndC(chapter);
                        item.setStartB(item.getEndB());
                        item.setStartC(item.getEndC());
                        Collections.sort(ints);
                        item.setStartVerse(ints.get(0));
                        item.setEndVerse(ints.get(1));
                        item.setClickEnd(true);
                    }
                }
                if (ints != null && !ints.isEmpty()) {
                    item.setHasVerse(true);
                }
            } else {
                //结束章节不能早于开始章节
                if (item.getStartB() > 0 && item.getStartB() > bookId) {
                    showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                }
                if (item.getStartB() == bookId && chapter < item.getStartC()) {
                    showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                }
                item.setEndB(bookId);
                item.setEndC(chapter);
                // With no verse chosen this stores the -1 sentinel, or the chapter's last verse when
                // verse mode is on, unless a verse branch below replaces it.
                item.setEndVerse(startVerse > 0 || !item.isHasVerse() ? startVerse : getVerse(bookId, chapter, 0));
                if (ints != null && !ints.isEmpty()) {
                    item.setHasVerse(true);//选了结束到特定节
                    if (ints.size() == 1) {
                        if (item.getStartB() == bookId && item.getStartC() == chapter) {
                            // A single verse in the start chapter that falls before the start
                            // verse is clamped to the start verse. The clamped value then goes
                            // through the normal path below, so clickEnd, the row refresh and the
                            // button still apply to this pick.
                            if (ints.get(0) < item.getStartVerse()) {
                                //保证结束比开始晚
                                item.setEndB(bookId);
                                item.setEndC(chapter);
                                item.setEndVerse(item.getStartVerse());
                                ints.set(0, item.getStartVerse());
                            }
                        }
                        item.setEndVerse(ints.get(0));
                    } else if (ints.size() == 2) {
                        item.setEndB(bookId);
                        item.setEndC(chapter);
                        item.setStartB(item.getEndB());
                        item.setStartC(item.getEndC());
                        Collections.sort(ints);
                        item.setStartVerse(ints.get(0));
                        item.setEndVerse(ints.get(1));
                    }
                }
                item.setClickEnd(true);//结束已经点击
            }
            // Any positive first verse switches the row into verse mode, whichever end was picked.
            if (startVerse > 0) {
                item.setHasVerse(true);
            }
            planAddAdapter.setItem(index, item);
            hasEdit = true;
            // Shows the complete button after any accepted pick, including range mode where
            // initWidget hid it.
            completeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        quitNotice();
    }

    /**
     * With unsaved edits, the dialog either saves through setPlanAddResult or leaves without a
     * result. If setPlanAddResult finds nothing to save, it shows a tip and the screen stays open.
     */
    private void quitNotice() {
        if (hasEdit) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_with_out_save), getString(R.string.save), getString(R.string.no_save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setPlanAddResult();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Exposes the pending row/field id, in the same "index" or "index_0"/"index_1" form described
     * above.
     */
    public String getCacheChooseBackId() {
        return cacheChooseBackId;
    }

    /**
     * True at start and after completing; false from the moment a chapter pick is opened.
     */
    boolean isClickFinish = true;

    public boolean isClickFinish() {
        return isClickFinish;
    }
}
