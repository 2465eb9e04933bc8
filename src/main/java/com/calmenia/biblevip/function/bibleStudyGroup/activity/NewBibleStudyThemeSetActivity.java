/*
 * Lets the user assign scripture ranges to each day of a group study plan, then posts them as one
 * daily topic per day. Group id, day count, title and first epoch day arrive through dataM.
 * initWidget loads them, builds verse and chapter lookup tables from the reading Bible, and fills
 * a grid adapter with one PlanSetBodyDto per day. PlanAddActivity is opened for one day or for the
 * whole plan, and onActivityResult merges what it returns into the adapter list, spreading
 * multi-day ranges evenly over the days. doSubmit turns the adapter list into
 * NewBibleStudyThemeDto objects and sends them in one request; state survives recreation as JSON.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.LabelGridView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.NewBibleStudyThemeDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新建主题
 */
@ContentView(R.layout.activity_new_bible_study_themes_set)
public class NewBibleStudyThemeSetActivity extends BaseBibleActivity {
    /**
     * Grid of day cells; the adapter binds one PlanSetBodyDto per position, and position 0 is
     * first_day.
     */
    @ViewInject(R.id.set_grid)
    LabelGridView setGrid;

    private BibleReadDao bibleReadDao;
    /**
     * Holds the per-day list that saving, submitting and result merging all read through
     * getmDataList.
     */
    private WordSetAdapter wordSetAdapter;
    /**
     * Filled in initWidget from the DAO for the current reading Bible.
     */
    private boolean isHasSum = false;
    private Gson gson;
    private List<String> bookNameMinList;
    private List<Integer> bookChapters;
    /**
     * Per book in catalog order, the verse count of each chapter with a positive id; getBChapters
     * indexes it as [book index][chapter - 1].
     */
    private List<List<Integer>> chapterVerses;
    /**
     * Every verse as a "book%chapter%verse" string in reading order, so consecutive indexes are
     * consecutive verses across chapter and book boundaries; quick-set walks this list.
     */
    private List<String> bookVerseIds;// 经节ids
    /**
     * Total verses per book, the sum of its chapter counts.
     */
    private List<Integer> bookChapterVerseNums;// 存每卷经节数
    /**
     * Same idea as bookVerseIds at chapter level, one "book%chapter" entry per chapter in reading
     * order.
     */
    private List<String> bookChapterIds;//b-c ids

    /**
     * Sent with the submission to identify the group.
     */
    long gid;
    /**
     * Number of blank day cells created when no per-day list was passed in.
     */
    int planDay;
    /**
     * When non-empty it becomes every day's title; otherwise each day is titled with its date.
     */
    String name;
    /**
     * Epoch-day number of the first cell; each later position adds one day.
     */
    long first_day;
    /**
     * Per-day list passed in or restored; when null or empty, blank days are generated instead.
     */
    List<PlanSetBodyDto> list;

    /**
     * The adapter list is stored as a Gson JSON string rather than as objects, and the scalars are
     * boxed as Serializable; onRestoreInstanceState reads them back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", this.gid);
        outState.putSerializable("dayNum", this.planDay);
        outState.putSerializable("Name", this.name);
        outState.putSerializable("first_day", this.first_day);

        ArrayList<PlanSetBodyDto> days = wordSetAdapter.getmDataList();
        String daysJson = gson.toJson(days);
        outState.putSerializable("ListPlanSetBodyDto", daysJson);
    }

    /**
     * Writes the restored values back into dataM under the keys initWidget reads, then calls
     * initWidget again, so the rebuilt adapter starts from the saved per-day list instead of blank
     * days. The casts assume every key was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.gid = (long) savedInstanceState.getSerializable("gid");
        this.planDay = (int) savedInstanceState.getSerializable("dayNum");
        this.name = (String) savedInstanceState.getSerializable("Name");
        this.first_day = (long) savedInstanceState.getSerializable("first_day");

        String listPlanSetBodyDtoJson = (String) savedInstanceState.getSerializable("ListPlanSetBodyDto");
        Gson gson = new Gson();
        List<PlanSetBodyDto> newList = gson.fromJson(listPlanSetBodyDtoJson, new TypeToken<List<PlanSetBodyDto>>() {
        }.getType());
        this.list = newList;

        dataM.putData("dayNum", planDay);
        dataM.putData("first_day", first_day);
        dataM.putData("Name", name);
        dataM.putData("gid", gid);
        dataM.putData("ListPlanSetBodyDto", newList);
        initWidget(savedInstanceState);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        isHasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        // Without a gid in dataM the method returns here, before the lookup tables, adapter and
        // click listener exist.
        try {
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        planDay = (int) dataM.getData("dayNum");
        name = (String) dataM.getData("Name");
        first_day = (long) dataM.getData("first_day");
        list = (List<PlanSetBodyDto>) dataM.getData("ListPlanSetBodyDto");
        // The lookup tables must exist before any multi-day result is merged in onActivityResult.
        getAllCalculateData();
        wordSetAdapter = new WordSetAdapter();
        setGrid.setAdapter(wordSetAdapter);
        // Tapping a day sends that day's entries as JSON, its 1-based day number, its intro and a
        // fixed 1 to PlanAddActivity; a second tap inside the Tools.isButtonDubleClick500 window
        // is ignored.
        setGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }

                List<PlanAddDto> dayRanges = wordSetAdapter.getValue(pos).getDtoList();
                String dayRangesJson = gson.toJson(dayRanges);
                String intro = wordSetAdapter.getValue(pos).getIntro();
                PlanAddActivity.start(mContext, dayRangesJson, pos + 1, intro, 1);
            }
        });
        // A non-empty list is shown as is; otherwise planDay blank days are created.
        if (list == null || list.isEmpty()) {
            changeItemToList(planDay);
        } else {
            wordSetAdapter.setList(list);
        }
    }

    /**
     * 按天数生成空的每日设置
     */
    private void changeItemToList(int planDay) {
        // Each placeholder has day 0, an empty intro and null items, so its getDtoList is null and
        // the cell shows the no-data view; planDay 0 gives an empty grid.
        List<PlanSetBodyDto> blankDays = new ArrayList<>();
        for (int i = 0; i < planDay; i++) {
            PlanSetBodyDto blankDay = new PlanSetBodyDto();
            blankDay.setDay(0);
            blankDay.setIntro("");
            blankDay.setItems(null);
            blankDays.add(blankDay);
        }
        wordSetAdapter.setList(blankDays);
    }

    /**
     * alto_set_in_word opens PlanAddActivity for the whole plan length rather than one day.
     */
    @Event(value = {R.id.activity_back, R.id.tv_finish, R.id.alto_set_in_word})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.alto_set_in_word://设置经文
                PlanAddActivity.start(NewBibleStudyThemeSetActivity.this, planDay);
                break;
            case R.id.tv_finish://完成提交
                // isClick blocks a second submission until a network callback or the empty-day
                // check sets it back to true.
                if (isClick) {
                    isClick = false;
                    doSubmit();
                }
                break;
            case R.id.activity_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Back never finishes directly; finish runs only from the dialog's click listener, so leaving
     * needs a confirmation.
     */
    @Override
    public void onBackPressed() {
        DialogHelper.showEasyDialog(this, getString(R.string.plan_add_set_notice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Shared by onClick and the submission callbacks; starts true so the first tap submits.
     */
    boolean isClick = true;

    /**
     * 提交各数据
     */
    private void doSubmit() {
        // Builds one theme per day from the adapter list; any day with no entries cancels the
        // whole submission.
        List<PlanSetBodyDto> days = wordSetAdapter.getmDataList();
        boolean isBiblewordatend = false;
        List<NewBibleStudyThemeDto> themeDtoList = new ArrayList<>();

        // x is the millisecond time of first_day; the fallback title adds u calendar days to it,
        // so u = 2 gives the date two days after first_day.
        long x = Tools.getNoeEpochDayToTime(first_day);
        Calendar calendar = Calendar.getInstance();
        // One theme per day in adapter order; an empty day sets the flag instead of producing a
        // theme.
        for(int u=0;u<days.size();u++){
            PlanSetBodyDto dto = days.get(u);
            NewBibleStudyThemeDto theme = new NewBibleStudyThemeDto();
            if (TextUtils.isEmpty(name)) {
                calendar.setTimeInMillis(x);
                calendar.add(Calendar.DATE, u);
                theme.setTitle(DateStampUtils.formatUnixTime2(calendar.getTimeInMillis()));
            }else{
                theme.setTitle(name);
            }
            theme.setBody(dto.getIntro());
            // With first_day 100 and 7 days, topicDay runs from 100 to 106 and every theme gets
            // enday 106.
            theme.setTopicDay(first_day+u);
            theme.setEnday(first_day+days.size()-1);

            List<PlanAddDto> ranges = dto.getDtoList();
            List<PlanItemDto> items = new ArrayList<>();
            if(dto.getDtoList()!=null && !dto.getDtoList().isEmpty()){
                for(PlanAddDto range:ranges){
                    // Each range is copied field for field: fb, fc, fv from the start book,
                    // chapter and verse, tb, tc, tv from the end.
                    PlanItemDto item = new PlanItemDto();
                    item.setFb(range.getStartB());
                    item.setFc(range.getStartC());
                    item.setFv(range.getStartVerse());
                    item.setTb(range.getEndB());
                    item.setTc(range.getEndC());
                    item.setTv(range.getEndVerse());
                    items.add(item);
                }
                theme.setBibles(gson.toJson(items));
                themeDtoList.add(theme);
            }else{
                isBiblewordatend = true;
            }
        }
        // A single empty day stops everything before any request, and isClick is reset so the user
        // can retry after filling it.
        if (isBiblewordatend){
            showTipsText(getString(R.string.has_daily_empty));
            isClick = true;
            return;
        }
        //提交到网址上
        UserHttpHelper.getInstace(this).postDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(),
                gid, gson.toJson(themeDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tClass, CommonResponse result) {
                        // Only a positive data value counts as success: the screen returns
                        // RESULT_OK and closes. Any other value leaves the screen open with no
                        // message, but the button is re-enabled.
                        if (result.getData()>0) {
                            showTipsText("打卡主题添加成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        isClick = true;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        isClick = true;
                    }

                    @Override
                    public void onResultError(String errorMsg) {
                        super.onResultError(errorMsg);
                        isClick = true;
                    }
                });
    }

    /**
     * Used by changeItemWord to render cell text; onActivityResult declares its own local instance
     * with the same name.
     */
    StudyThemeUtils utils = new StudyThemeUtils();
    /**
     * Handles results of request 1057. resultCode 4 is passed up and closes this screen too; a
     * null intent is ignored. resultCode 2 carries multi-day ranges that are merged into a copy of
     * the adapter list; any other code replaces one day.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1057) {
            if (resultCode == 4) {
                setResult(4);
                finish();//结束
                return;
            } else if (data == null) {
                return;
            }
            String jsonList = data.getStringExtra("BIBLE_VIPplan_add_start_word");
            String planIntro = data.getStringExtra("BIBLE_VIPplan_add_intro");
            // Each returned range carries a 1-based startDay and endDay that index the day cells.
            List<PlanAddDto> list = gson.fromJson(jsonList, new TypeToken<List<PlanAddDto>>() {
            }.getType());
            StudyThemeUtils utils = new StudyThemeUtils();

            if (resultCode == 2) {
                // The list is copied but the PlanSetBodyDto objects are shared, so changing setDto
                // also changes the adapter's elements.
                List<PlanSetBodyDto> quickSetList = new ArrayList<>(wordSetAdapter.getmDataList());
                for (PlanAddDto p : list) {
                    //这一天是单日整章 或者单日整节
                    if (p.getStartDay() == p.getEndDay()) {
                        PlanSetBodyDto setDto = quickSetList.get(p.getStartDay() - 1);
                        List<PlanAddDto> tempList;
                        // Existing entries are reused only when getItems() is non-null; blank days
                        // from changeItemToList have null items and start from a new list.
                        if (setDto.getItems() != null) {
                            tempList = setDto.getDtoList();
                        } else {
                            tempList = new ArrayList<>();
                        }
                        PlanAddDto planAddDto = new PlanAddDto();
                        planAddDto.setStartB(p.getStartB());
                        planAddDto.setStartC(p.getStartC());
                        planAddDto.setStartVerse(p.getStartVerse());
                        planAddDto.setEndB(p.getEndB());
                        planAddDto.setEndC(p.getEndC());
                        planAddDto.setEndVerse(p.getEndVerse());
                        // hasVerse is copied only when true, so hasThisItem compares it as well.
                        if (p.isHasVerse()) {
                            planAddDto.setHasVerse(true);
                        }
                        // Keeps an identical range from being added twice to the working list
                        // before merging.
                        if (!hasThisItem(planAddDto, tempList)) {
                            tempList.add(planAddDto);
                        }
                        // If the day had no list, the working list goes through utils alone;
                        // otherwise it is appended to the old list and the combined list goes
                        // through utils. Either way the getQcList result becomes the day's list.
                        utils.initQcList();
                        if (setDto.getDtoList() == null) {
                            utils.setPlanList(tempList);
                            setDto.setDtoList(utils.getQcList());
                        } else {
                            //再次确认去重
                            List<PlanAddDto> old = setDto.getDtoList();
                            old.addAll(tempList);
                            utils.setPlanList(old);
                            setDto.setDtoList(utils.getQcList());
                        }
                        quickSetList.set(p.getStartDay() - 1, setDto);
                    } else {
                        // A range over several days is split by its total verse count, or chapter
                        // count when no verse was chosen. The day count is capped at that total so
                        // every day gets at least one unit, and getEveryDayNum gives the per-day
                        // shares.
                        int unitCount = getAllChapterOrVerse(p);
                        int dayNum = p.getEndDay() - p.getStartDay() + 1;
                        if (unitCount < dayNum) {
                            dayNum = unitCount;
                        }
                        List<Integer> dayList = getEveryDayNum(unitCount, dayNum);
                        if (p.isHasVerse()) {
                            // index points at the start verse in bookVerseIds, and each day takes
                            // dayList.get(i) consecutive entries. With dayList [4,3,3] and start
                            // index k, the days cover k..k+3, k+4..k+6 and k+7..k+9.
                            int index = bookVerseIds.indexOf(p.getStartB() + "%" + p.getStartC() + "%" + p.getStartVerse());
                            if (Integer.parseInt(bookVerseIds.get(index).split("%")[0]) == -1) {
                                finish();
                            }
                            for (int i = 0; i < dayNum; i++) {
                                PlanSetBodyDto setDto = quickSetList.get(p.getStartDay() - 1 + i);
                                List<PlanAddDto> tempList;
                                if (setDto.getItems() != null) {
                                    tempList = setDto.getDtoList();
                                } else {
                                    tempList = new ArrayList<>();
                                }
                                PlanAddDto planAddDto = new PlanAddDto();
                                planAddDto.setStartB(Integer.parseInt(bookVerseIds.get(index).split("%")[0]));
                                planAddDto.setStartC(Integer.parseInt(bookVerseIds.get(index).split("%")[1]));
                                planAddDto.setStartVerse(Integer.parseInt(bookVerseIds.get(index).split("%")[2]));
                                // When a day's share is one verse, the start and end come from the
                                // same entry.
                                if (dayList.get(i) - 1 > 0) {
                                    index = index + dayList.get(i) - 1;
                                    planAddDto.setEndB(Integer.parseInt(bookVerseIds.get(index).split("%")[0]));
                                    planAddDto.setEndC(Integer.parseInt(bookVerseIds.get(index).split("%")[1]));
                                    planAddDto.setEndVerse(Integer.parseInt(bookVerseIds.get(index).split("%")[2]));
                                } else {
                                    planAddDto.setEndB(Integer.parseInt(bookVerseIds.get(index).split("%")[0]));
                                    planAddDto.setEndC(Integer.parseInt(bookVerseIds.get(index).split("%")[1]));
                                    planAddDto.setEndVerse(Integer.parseInt(bookVerseIds.get(index).split("%")[2]));
                                }
                                planAddDto.setHasVerse(true);
                                // Moves past the day's last verse so the next day starts right
                                // after it.
                                index++;
                                if (!hasThisItem(planAddDto, tempList)) {
                                    tempList.add(planAddDto);
                                }
                                utils.initQcList();
                                if (setDto.getDtoList() == null) {
                                    utils.setPlanList(tempList);
                                    setDto.setDtoList(utils.getQcList());
                                } else {
                                    //再次确认去重
                                    List<PlanAddDto> old = setDto.getDtoList();
                                    old.addAll(tempList);
                                    utils.setPlanList(old);
                                    setDto.setDtoList(utils.getQcList());
                                }
                                quickSetList.set(p.getStartDay() - 1 + i, setDto);
                            }
                        } else {
                            // Chapter mode walks bookChapterIds the same way, one entry per
                            // chapter.
                            int index = bookChapterIds.indexOf(p.getStartB() + "%" + p.getStartC());
                            if (Integer.parseInt(bookVerseIds.get(index).split("%")[0]) == -1) {
                                finish();
                            }
                            for (int i = 0; i < dayNum; i++) {
                                // The day index is clamped to the last cell, so with 6 cells a
                                // range reaching day 8 puts its overflow on day 6.
                                int currentIndex = p.getStartDay() - 1 + i < quickSetList.size() ? p.getStartDay() - 1 + i : quickSetList.size() - 1;
                                PlanSetBodyDto setBodyDto = quickSetList.get(currentIndex);
                                List<PlanAddDto> tempList;
                                if (setBodyDto.getItems() != null) {
                                    tempList = new ArrayList<>(setBodyDto.getDtoList());
                                } else {
                                    tempList = new ArrayList<>();
                                }
                                PlanAddDto planAddDto = new PlanAddDto();
                                // In a multi-chapter range each day gets dayList.get(i)
                                // consecutive chapters; a negative number parsed from an id
                                // becomes 0.
                                if (p.getStartB() != p.getEndB() || p.getStartC() != p.getEndC()) {
                                    planAddDto.setStartB(Math.max(Integer.parseInt(bookChapterIds.get(index).split("%")[0]), 0));
                                    planAddDto.setStartC(Math.max(Integer.parseInt(bookChapterIds.get(index).split("%")[1]), 0));
                                    index = index + dayList.get(i) - 1;
                                    planAddDto.setEndB(Math.max(Integer.parseInt(bookChapterIds.get(index).split("%")[0]), 0));
                                    planAddDto.setEndC(Math.max(Integer.parseInt(bookChapterIds.get(index).split("%")[1]), 0));
                                    index++;
                                } else {//只选择了一章的时候，不需要分批设置起始点，节
                                    // When start and end are the same chapter, only the first day
                                    // gets it; later days leave the new DTO unset.
                                    if (i == 0) {
                                        planAddDto.setStartB(p.getStartB());
                                        planAddDto.setStartC(p.getStartC());
                                        planAddDto.setEndB(p.getStartB());
                                        planAddDto.setEndC(p.getStartC());
                                    }
                                }
                                // The startB > 0 check keeps out entries whose book was never set
                                // or was clamped to 0.
                                if (!hasThisItem(planAddDto, tempList) && planAddDto.getStartB() > 0) {
                                    tempList.add(planAddDto);
                                }
                                utils.initQcList();
                                if (setBodyDto.getDtoList() == null) {
                                    utils.setPlanList(tempList);
                                    setBodyDto.setDtoList(utils.getQcList());
                                } else {
                                    //再次确认去重
                                    List<PlanAddDto> old = setBodyDto.getDtoList();
                                    old.addAll(tempList);
                                    utils.setPlanList(old);
                                    setBodyDto.setDtoList(utils.getQcList());
                                }
                                quickSetList.set(currentIndex, setBodyDto);
                            }
                        }
                    }
                }
                // The adapter receives the merged copy once, after every range has been processed.
                wordSetAdapter.setList(quickSetList);
            } else {//选的是单日时
                // The day is replaced, not merged: its earlier entries and intro are dropped. The
                // returned list must not be empty, because its first element gives the day.
                PlanSetBodyDto setDto = new PlanSetBodyDto();
                setDto.setIntro(planIntro);
                setDto.setDay(list.get(0).getStartDay());//因为是单日，那么开始的day就是这个单日
                utils.initQcList();
                utils.setPlanList(list);
                setDto.setDtoList(utils.getQcList());
                wordSetAdapter.set(setDto, list.get(0).getStartDay() - 1);
            }
        }
    }

    /**
     * Equality uses the Gson JSON of the whole DTO, so ranges with the same verses but a different
     * hasVerse or any other serialized field count as different. The loop always scans the full
     * list.
     */
    private boolean hasThisItem(PlanAddDto planAddDto, List<PlanAddDto> tempList) {
        String itemJson = gson.toJson(planAddDto);
        boolean isHas = false;
        for (PlanAddDto planAddDto2 : tempList) {
            String otherJson = gson.toJson(planAddDto2);
            if (otherJson.equals(itemJson)) {
                isHas = true;
            }
        }
        return isHas;
    }

    /**
     * 算出每天的量存在dayList，并返回集合
     */
    private List<Integer> getEveryDayNum(int total, int dayNum) {
        // Splits total units over dayNum days, larger shares first, summing exactly to total. For
        // total 10 and dayNum 3, 10 % 3 is 1, so the shares are 4 and 3, and 4 * 3 - 10 = 2 days
        // get the smaller one: [4,3,3]. dayNum must be above zero, since it is a divisor.
        List<Integer> dayList = new ArrayList<>();
        if (total % dayNum == 0) {
            int everyDayNum1 = total / dayNum;
            for (int i = 0; i < dayNum; i++) {
                dayList.add(everyDayNum1);
            }
        } else {
            int everyDayNum1 = total / dayNum + 1;
            int everyDayNum2 = everyDayNum1 - 1;
            int allSendNum = everyDayNum1 * dayNum - total;
            for (int i = 0; i < dayNum - allSendNum; i++) {
                dayList.add(everyDayNum1);
            }
            for (int i = 0; i < allSendNum; i++) {
                dayList.add(everyDayNum2);
            }
        }
        return dayList;
    }


    /**
     * 为计算做的准备
     */
    private void getAllCalculateData() {
        // Rebuilds every lookup list from the current reading Bible's catalog, in catalog order.
        // Chapters with an id that is not positive are left out of all lists. bookChapters
        // subtracts one from the count when a book's getHasSum() is 1.
        bookNameMinList = new ArrayList<>();
        bookChapters = new ArrayList<>();
        chapterVerses = new ArrayList<>();
        bookVerseIds = new ArrayList<>();
        bookChapterVerseNums = new ArrayList<>();
        bookChapterIds = new ArrayList<>();
        for (CatalogBookDto c : bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId())) {
            bookNameMinList.add(c.getNameMin());
            if (c.getHasSum() == 1) {
                bookChapters.add(c.getChapterCount() - 1);
            } else {
                bookChapters.add(c.getChapterCount());
            }
            // Each book stores its chapter metadata as a JSON array that Gson parses here.
            CatalogVerseDto[] verses = gson.fromJson(c.getChapters(), CatalogVerseDto[].class);
            List<Integer> verseCounts = new ArrayList<>();
            int num=0;
            for (CatalogVerseDto v : verses) {
                if (v.getId() > 0) {
                    verseCounts.add(v.getVerses());
                    num+=v.getVerses();
                    // Each kept chapter adds one chapter id, then one verse id for every verse
                    // from 1 to its verse count.
                    bookChapterIds.add(c.getId() + "%" + v.getId());
                    for (int i = 1; i <= v.getVerses(); i++) {
                        bookVerseIds.add(c.getId() + "%" + v.getId() + "%" + i);
                    }
                }
            }
            bookChapterVerseNums.add(num);
            chapterVerses.add(verseCounts);
        }
    }

    /**
     * 返回设置的经注释文字
     */
    private String getSetInWordDto(List<PlanAddDto> dayDtoList) {
        // Joins the rendered text of each entry, each followed by a newline; a null list gives the
        // empty string, which getView shows as no data. An entry that renders as empty still adds
        // its newline.
        String text = "";
        if (dayDtoList == null) {
            return text;
        }
        for (PlanAddDto dto : dayDtoList) {
            text = text + changeItemWord(dto) + "\n";
        }
        return text;
    }

    private String changeItemWord(PlanAddDto dto) {
        // An entry with book 0 renders as empty text; the rest go through the StudyThemeUtils
        // field.
        if (dto.getStartB() == 0) {
            return "";
        }
        return utils.getBibleText(dto);
    }

    /**
     * 按是否选到经节，计算总节数或总章数
     */
    private int getAllChapterOrVerse(PlanAddDto p) {
        // Counts verses when the range has verses and chapters otherwise, through BibleNumTools;
        // the count decides how many days a range can be split over.
        BibleNumTools tools = new BibleNumTools();
        if (p.isHasVerse()) {
            return tools.getAllVerse(p);
        }
        return tools.getAllChapter(p);
    }

    /**
     * 统计某卷从起始章到结束章的经节数
     */
    private int getBChapters(int startB, int startC, int endC) {
        // startB is a 0-based index into chapterVerses, and chapters are 1-based. For a book with
        // chapter counts [10, 12, 8], startC 2 and endC 3 give 12 + 8 = 20; a startC above endC
        // gives 0.
        int num = 0;
        while (startC <= endC) {
            num = num + chapterVerses.get(startB).get(startC - 1);
            startC++;
        }
        return num;
    }


    /**
     * Sets the base adapter's context and builds an inflater from this activity, so rows inflate
     * with its theme.
     */
    private class WordSetAdapter extends BaseListAdapter<PlanSetBodyDto> {
        WordSetAdapter() {
            mContext = NewBibleStudyThemeSetActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        private LayoutInflater inflater;

        /**
         * Rows are recycled through ViewHolder tags. The label is the date of first_day plus the
         * position, so it follows the cell's place rather than the stored day value. Colours and
         * background follow the dark-mode preference and are set again on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_set, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setNum.setText(DateStampUtils.formatUnixTime2(Tools.getNoeEpochDayToTime(first_day+position)));
            holder.setNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder.wordSetIn.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.word_no_data.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            // Empty text shows word_no_data and hides wordSetIn; otherwise the reverse.
            String wordSet = getSetInWordDto(mDataList.get(position).getDtoList());
            if (TextUtils.isEmpty(wordSet)) {
                holder.word_no_data.setVisibility(View.VISIBLE);
                holder.wordSetIn.setVisibility(View.GONE);
            } else {
                holder.word_no_data.setVisibility(View.GONE);
                holder.wordSetIn.setVisibility(View.VISIBLE);
                holder.wordSetIn.setText(wordSet);
            }
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            return convertView;
        }

        /**
         * Each field is filled by xUtils injection from the row view when the holder is built.
         */
        private class ViewHolder {
            @ViewInject(R.id.set_num)
            TextView setNum;
            @ViewInject(R.id.word_set_in)
            TextView wordSetIn;
            @ViewInject(R.id.item_back)
            FrameLayout itemBack;
            @ViewInject(R.id.word_no_data)
            TextView word_no_data;

            ViewHolder(View mView) {
                x.view().inject(this, mView);
            }
        }
    }
}
