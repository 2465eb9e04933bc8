/*
 * Builds the screen for adding or editing a study group's daily check-in theme, which has a title,
 * a body text, a date or date range, and a list of scripture ranges held in a BibleSetAdapter.
 * initWidget reads the group id and an optional existing topic from dataM, builds per-book and
 * per-chapter lookups from the local catalog, and wires up the list. Each row's start and end
 * buttons open HomeCatalogClassicActivity, and onActivityResult writes the picked book, chapter
 * and verses into the row named by cacheChooseBackId. doSubmit normalises the rows, converts them
 * through StudyThemeUtils, and either posts a new topic for gid or puts an update for tid.
 * onSaveInstanceState and onRestoreInstanceState carry the form across recreation.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DateCalendarChooseAnywayDialog;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.NewBibleStudyThemeDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BibleStudyGroupDailyTopicResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_bible_study_theme)
public class NewBibleStudyThemeActivity extends BaseBibleActivity {
    @ViewInject(R.id.img_time_more)
    ImageView img_time_more;
    @ViewInject(R.id.input_group_name)
    EditText input_group_name;
    @ViewInject(R.id.tv_date)
    TextView tv_date;

    @ViewInject(R.id.word_add_list)
    RecyclerView wordAddList;

    @ViewInject(R.id.layout_bottom)
    LinearLayout layout_bottom;
    /**
     * Holds the editable PlanAddDto rows; it is created in initList, so anything that reads it
     * must run after initWidget has reached that call.
     */
    BibleSetAdapter planAddAdapter;
    LinearLayoutManager layoutManager;

    @ViewInject(R.id.layout_body)
    LinearLayout layout_body;

    @ViewInject(R.id.tv_theme_body)
    TextView tv_theme_body;

    @ViewInject(R.id.tv_finish)
    TextView tv_finish;

    NewBibleStudyThemeActivity mActivity;
    /**
     * Group id read from dataM under "gid"; the create request posts the topic to this group.
     */
    long gid;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    /**
     * These per-book lists are filled by getAllCalculateData in catalog order, so the same index
     * names the same book in each; the short names are handed to the adapter.
     */
    private List<String> bookNameMinList;
    private List<Integer> bookChapters;
    private List<List<Integer>> chapterVerses;
    /**
     * Day values from the date dialog. startDay defaults to Tools.getNoeEpochDay() and endDay
     * stays 0 until a range is chosen; the create request sends these two, not the date text.
     */
    long startDay;
    long endDay;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything on screen is stored so a recreated activity can rebuild itself; the row list
        // is saved as one Gson JSON string rather than as objects.
        outState.putSerializable("gid", gid);
        String title = input_group_name.getText().toString();
        String body = tv_theme_body.getText().toString();
        String dateStr = tv_date.getText().toString();
        List<PlanAddDto> mDatas = planAddAdapter.getmDatas();
        outState.putSerializable("title", title);
        outState.putSerializable("body", body);
        outState.putSerializable("topicDay", dateStr);
        outState.putSerializable("PlanAddDto", gson.toJson(mDatas));
        outState.putSerializable("isEdit", isEdit);
        outState.putLong("startDay", startDay);
        outState.putLong("endDay", endDay);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // gid is put back into dataM before initWidget runs so its dataM lookup succeeds after
        // recreation; the saved values then overwrite the defaults initWidget sets.
        gid = (Long) savedInstanceState.getSerializable("gid");
        dataM.putData("gid", gid);
        initWidget(savedInstanceState);
        startDay = savedInstanceState.getLong("startDay", startDay);
        endDay = savedInstanceState.getLong("endDay", endDay);
        String title = (String) savedInstanceState.getSerializable("title");
        String body = (String) savedInstanceState.getSerializable("body");
        String dateStr = (String) savedInstanceState.getSerializable("topicDay");
        String mDatas = (String) savedInstanceState.getSerializable("PlanAddDto");
        isEdit = savedInstanceState.getBoolean("isEdit");
        input_group_name.setText(title);
        tv_theme_body.setText(body);
        tv_date.setText(dateStr);
        List<PlanAddDto> planAddDtos = gson.fromJson(mDatas, new TypeToken<List<PlanAddDto>>() {
        }.getType());
        // Replaces the blank row or edited rows that initWidget added with the saved list.
        planAddAdapter.cleanData();//清空原来的内容
        planAddAdapter.addData(planAddDtos);
    }

    /**
     * Tag of the row side waiting for a picker result, in the form "<position>_<side>";
     * onActivityResult reads the first part as the adapter position and treats side "0" as the
     * start, any other side as the end. onStart and onEnd set it before the picker opens.
     */
    public String cacheChooseBackId = "a_a";//当前改的哪个value 试图 啊
    /**
     * True when an existing topic was passed in; doSubmit then sends an update for tid instead of
     * creating a topic.
     */
    boolean isEdit = false; //这个是编辑还是添加

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        startDay = Tools.getNoeEpochDay();
        // initVerseArray uses gson and bibleReadDao, so it must come after both are created.
        initVerseArray();
        try {
            // With no gid in dataM the setup stops here, and the list, adapter and submit button
            // are left unset.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Calendar calendar = Calendar.getInstance();//当前年月日
        long timeInMillis = calendar.getTimeInMillis();
        String date = DateStampUtils.formatUnixTime1(timeInMillis, "yyyy/MM/dd");
        // Shows today's date by default, matching the default startDay.
        tv_date.setText(date);
        getAllCalculateData();
        initList();
        // Every screen starts with one empty range row; in edit mode the topic's rows replace it
        // below.
        planAddAdapter.addDataItem(new PlanAddDto());
        // A topic passed through dataM switches the screen to edit mode, copying its title, day
        // and stored ranges into the form.
        BileStudyFindDailyTopicDto dto = (BileStudyFindDailyTopicDto) dataM.getData("NewBibleStudyThemeActivitydto");
        if (null != dto) {
            tid = dto.getTid();
            input_group_name.setText(dto.getTitle());
            // topicDay is a day count that is multiplied out to milliseconds; for example, day
            // 19000 times 86,400,000 gives 1,641,600,000,000 ms.
            String dateStr = DateStampUtils.formatUnixTime1(dto.getTopicDay() * 24 * 60 * 60 * 1000L, "yyyy/MM/dd");
            tv_date.setText(dateStr);
            List<PlanItemDto> ritems = gson.fromJson(dto.getBibles(), new TypeToken<List<PlanItemDto>>() {
            }.getType());
            List<PlanAddDto> planAddDtos = new ArrayList<>();
            // Each stored item's from and to book, chapter and verse become the row's start and
            // end; a positive to-verse marks the row as a verse range rather than a chapter range.
            for (PlanItemDto item : ritems) {
                PlanAddDto addDto = new PlanAddDto();
                addDto.setStartB(item.getFb());
                addDto.setStartC(item.getFc());
                addDto.setStartVerse(item.getFv());
                addDto.setEndB(item.getTb());
                addDto.setEndC(item.getTc());
                addDto.setEndVerse(item.getTv());
                if (item.getTv() > 0) {
                    addDto.setHasVerse(true);
                }
                planAddDtos.add(addDto);
            }
            planAddAdapter.cleanData();//清空原来的内容
            planAddAdapter.addData(planAddDtos);
            isEdit = true;
            // The body text is filled in later by a separate request for this topic.
            doGetDailyTopic(dto.getTid());
        }
        //设置底部布局的上边距  屏幕高度减掉670dp
        LinearLayout.LayoutParams relativeLayout = (LinearLayout.LayoutParams) layout_bottom.getLayoutParams();
        // Sets the bottom bar's top margin to the screen height minus 670dp; if 670dp is 2010 px
        // and the screen is 1920 px high, the margin is -90.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int mHeight = metrics.heightPixels;
        int height = mHeight - Tools.dip2px(this, 670);
        relativeLayout.setMargins(0, height, 0, 0);
        layout_bottom.setLayoutParams(relativeLayout);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A quick repeat tap is dropped only once a submit has already started; the button
                // is also hidden after the first submit.
                if (Tools.isButtonDubleClick()) {
                    if(isClickSubmit)return;
                }
                Log.d("tests", "提交");
                isClickFinish = true;
                isClickSubmit = true;
                tv_finish.setVisibility(View.GONE);
                doSubmit();
            }
        });
    }

    /**
     * Verse count for every chapter of the whole bible, in catalog order with id-0 entries left
     * out; getVerse reads it through a flat chapter index.
     */
    private List<Integer> verseArrays = new ArrayList<>();//每章的节数
        private void initVerseArray() {
            verseArrays.clear();
            List<CatalogBookDto> catalogBookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
            for (int i = 0; i < catalogBookDtos.size(); i++) {
                CatalogBookDto catalogBookDto = catalogBookDtos.get(i);
                CatalogVerseDto[] catalogVerseDtos = gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
                for(CatalogVerseDto catalogVerseDto:catalogVerseDtos){
                    if(catalogVerseDto.getId()==0)continue;
                    verseArrays.add(catalogVerseDto.getVerses());
                }
            }
        }

    /**
     * Only the body is taken from the response; the title, date and ranges already come from the
     * passed dto.
     */
    private void doGetDailyTopic(String tid) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), tid, 1, new BaseHttpCallBack<BibleStudyGroupDailyTopicResponse>(BibleStudyGroupDailyTopicResponse.class, this) {

            @Override
            public void onStarted() {
                // The flag is set before super.onStarted so the base callback sees it already off.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleStudyGroupDailyTopicResponse response) {
                BibleStudyGroupDailyTopicDto data = response.getData();
                tv_theme_body.setText(data.getBody());
            }
        });
    }

    /**
     * Builds four parallel per-book lists from the current reading bible. A book whose hasSum is 1
     * counts one chapter fewer. Chapter entries with id 0 are left out of both the verse list and
     * the total, so ids 0, 1, 2 with verses 5, 10, 12 give [10, 12] and a total of 22.
     */
    private void getAllCalculateData() {
        bookNameMinList = new ArrayList<>();
        bookChapters = new ArrayList<>();
        chapterVerses = new ArrayList<>();
        bookChapterVerseNums = new ArrayList<>();
        List<CatalogBookDto> catalogBookDtos = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < catalogBookDtos.size(); i++) {
            CatalogBookDto catalogBookDto = catalogBookDtos.get(i);
            String bookNameMin = catalogBookDto.getNameMin();
            bookNameMinList.add(bookNameMin);
            if (catalogBookDto.getHasSum() == 1) {
                bookChapters.add(catalogBookDto.getChapterCount() - 1);
            } else {
                bookChapters.add(catalogBookDto.getChapterCount());
            }
            CatalogVerseDto[] catalogVerseDtos = gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
            List<Integer> verses = new ArrayList<>();
            int verseTotals = 0;
            for (CatalogVerseDto catalogVerseDto : catalogVerseDtos) {
                if (catalogVerseDto.getId() > 0) {//去除编纂 id=0的数据
                    verses.add(catalogVerseDto.getVerses());
                    verseTotals += catalogVerseDto.getVerses();
                }
            }
            bookChapterVerseNums.add(verseTotals);
            chapterVerses.add(verses);
        }

    }

    /**
     * Total verses per book; it is filled only by getAllCalculateData.
     */
    private List<Integer> bookChapterVerseNums;

    /**
     * Both row callbacks record which row side asked, then open the catalog picker with the row's
     * hasVerse flag; the picked reference returns through onActivityResult.
     */
    private void initList() {
        planAddAdapter = new BibleSetAdapter(mActivity, R.layout.item_bible_new_theme, bookNameMinList);
        planAddAdapter.setClickListener(new BibleSetAdapter.OnSetClickListener() {
            @Override
            public void onStart(String fromViewTag, PlanAddDto dto) {
                cacheChooseBackId = fromViewTag;
                isClickFinish = false;
                HomeCatalogClassicActivity.start(mActivity, PersonPre.getReadingBibleId(), dto.isHasVerse(), 7);
            }

            @Override
            public void onEnd(String fromViewTag, PlanAddDto dto) {
                cacheChooseBackId = fromViewTag;
                isClickFinish = false;
                HomeCatalogClassicActivity.start(mActivity, PersonPre.getReadingBibleId(), dto.isHasVerse(), 7);
            }
        });
        // Attaches the drag and swipe handling from BibleSetTouchHelperCallback to the list.
        BibleSetTouchHelperCallback callback = new BibleSetTouchHelperCallback(planAddAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(wordAddList);
        layoutManager = new LinearLayoutManager(this);
        wordAddList.setLayoutManager(layoutManager);
        wordAddList.setAdapter(planAddAdapter);
    }

    /**
     * Returns v when it is positive. Otherwise it reads verseArrays at the index that
     * NumSetUtils.getBeforeNum gives for the chapter's catalog position, and returns 0 when that
     * index is negative.
     */
    public int getVerse(int b, int c, int v) {
        if (v > 0) return v;
        int perPosition = NumSetUtils.getBeforeNum(true, bibleReadDao.getPosition(PersonPre.getReadingBibleId(), b, c));
        int verseCount = 0;
        if (perPosition >= 0)
            verseCount = verseArrays.get(perPosition);
        return verseCount;
    }

    @Event(value = {R.id.add_word, R.id.layout_date, R.id.layout_theme, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                finish();
            }
            break;
            case R.id.layout_theme: {
                String themeStr = tv_theme_body.getText().toString();
                // The editor reads the current text from dataM under "lastStr"; it returns with
                // request code 2035 and leaves the new text under "saveNote".
                dataM.putData("lastStr", themeStr);
                Intent intent = new Intent(this, EditTextActivity.class);
                startActivityForResult(intent, 2035);
            }
            break;
            case R.id.layout_date:
                // Closes the keyboard so the date dialog is not covered.
                Tools.getCloseAndKeyborad(this);
                showSelectDate(tv_date);
                break;
            case R.id.add_word:
                layout_bottom.setVisibility(View.GONE);
                // The new row is built with the current row count, so with 2 rows it is
                // PlanAddDto(2).
                planAddAdapter.addDataItem(new PlanAddDto(planAddAdapter.getmDatas().size()));
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        //滚动到新加的一项
                        scrollToLocal(planAddAdapter.getItemCount() - 1, 0);
                    }
                };
                // The 100 ms delay lets the RecyclerView lay out the new row before scrolling;
                // step 0 aligns the row's title.
                handler.postDelayed(r, 100);//定位
                break;
        }
    }

    /**
     * When the row is not the first visible row, the list first brings it on screen and applies the
     * fine offset 100 ms later, once its view holder can exist; otherwise the offset is applied at
     * once.
     */
    private void scrollToLocal(int position, int step) {
        Logger.d("scrollTo", "p:" + position + ",s:" + step);
        if (layoutManager.findFirstVisibleItemPosition() != position) {
            wordAddList.scrollToPosition(position);
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    //执行动作
                    scrollToPostionn(position, step);
                }
            };
            handler.postDelayed(r, 100);//定位
        } else scrollToPostionn(position, step);
    }

    /**
     * Aligns one child of the row's third child layout to the top of the list. A step below 2 uses
     * the first child and step n uses child n-1, with the row offset set to minus that child's Y.
     * For example, step 3 with child 2 at Y=240 gives offset -240. A missing view ends the method
     * silently, and exceptions are printed.
     */
    private void scrollToPostionn(int position, int step) {
        try {
            if (null != wordAddList) {
                if (null != wordAddList.findViewHolderForAdapterPosition(position)) {
                    if (null != wordAddList.findViewHolderForAdapterPosition(position).itemView) {
                        if (wordAddList.findViewHolderForAdapterPosition(position).itemView instanceof LinearLayout) {
                            LinearLayout viewById = (LinearLayout) wordAddList.findViewHolderForAdapterPosition(position).itemView;
                            if (null != viewById.getChildAt(2)) {//body
                                LinearLayout layout_add_item = (LinearLayout) viewById.getChildAt(2);//一级
                                int bodyTop;
                                if (step < 2) {
                                    bodyTop = (int) layout_add_item.getChildAt(0).getY();//title

                                } else {
                                    bodyTop = (int) layout_add_item.getChildAt(step - 1).getY();//item
                                }
                                layoutManager.scrollToPositionWithOffset(position, -(bodyTop));//这样滑动到指定位置
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the form, fills in missing end points, blocks submission when any row lacks a start
     * book, converts the rows through StudyThemeUtils, then sends an update or a create request.
     */
    private void doSubmit() {
        String themeStr = input_group_name.getText().toString();
        if (TextUtils.isEmpty(themeStr)) {
            // An empty title falls back to the current time formatted by formatUnixTime2.
            themeStr = DateStampUtils.formatUnixTime2(System.currentTimeMillis());
        }
        String bodyStr = tv_theme_body.getText().toString();
        String dateStr = tv_date.getText().toString();
        Date dateFormat = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            dateFormat = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // SimpleDateFormat.parse reads only the leading yyyy/MM/dd part, so for a range text this
        // gives the start date. The resulting noeEpochDay is used only by the update request.
        long unixTime = dateFormat.getTime();
        long noeEpochDay = Tools.getTimeNoeEpochDay(unixTime);

        // Copies the list but keeps the same PlanAddDto objects, so the changes below also change
        // the adapter's rows in place.
        List<PlanAddDto> planList = new ArrayList<>(planAddAdapter.getmDatas());

        List<PlanAddDto> tempList = new ArrayList<>();
        for (PlanAddDto planAddDto : planList) {
            if (planAddDto.isHasVerse()) {//如果有节 操作
                // A verse row with no end becomes a single-verse range; for example, start book 1,
                // chapter 3, verse 16 is copied as the end.
                if (planAddDto.getEndB() == 0 && planAddDto.getEndC() == 0 && planAddDto.getEndVerse() == 0) {//开始和结束相同
                    planAddDto.setEndB(planAddDto.getStartB());
                    planAddDto.setEndC(planAddDto.getStartC());
                    planAddDto.setEndVerse(planAddDto.getStartVerse());
                } else {
                    planAddDto.setEndB(planAddDto.getEndB());
                    planAddDto.setEndC(planAddDto.getEndC());
                    planAddDto.setEndVerse(planAddDto.getEndVerse());
                }
            } else {//说明选择了 章 开始章节为0
                // A chapter row keeps both verses at 0, and a missing end book makes it a
                // one-chapter range by copying the start book and chapter.
                planAddDto.setStartVerse(0);
                if (planAddDto.getEndB()<=0) {
                    planAddDto.setEndB(planAddDto.getStartB());
                    planAddDto.setEndC(planAddDto.getStartC());
                }
                planAddDto.setEndVerse(0);
            }

            tempList.add(planAddDto);
        }
        // Reloads the adapter so the filled-in ends appear on screen.
        planAddAdapter.cleanData();//清空原来的内容
        planAddAdapter.addData(tempList);
        List<NewBibleStudyThemeDto> planAdds = new ArrayList<>();
        List<Integer> chapters = new ArrayList<>();
        // An empty list, or any row whose start book is 0, stops submission with a prompt.
        boolean hasNull = planList.isEmpty();
        for (PlanAddDto dto : planList) {
            if (dto.getStartB() == 0) {
                hasNull = true;
            }
        }
        StudyThemeUtils studyThemeUtils = new StudyThemeUtils();
        studyThemeUtils.setPlanList(planList);
        // The same converted PlanItemDto JSON is sent by both the create and the update request.
        List<PlanItemDto> planItemDtos = studyThemeUtils.getPlanList();
        if (!hasNull) {
            NewBibleStudyThemeDto dto = new NewBibleStudyThemeDto();
            dto.setTitle(themeStr);
            dto.setBody(bodyStr);
            // The create request carries startDay and endDay from the dialog or its default, not
            // the day parsed from the date text.
            dto.setTopicDay(startDay);
            dto.setEnday(endDay);//结束时间
            dto.setBibles(gson.toJson(planItemDtos));
            planAdds.add(dto);
        } else {
            showTipsText("请选择经文内容");
            isClickSubmit = false;
            tv_finish.setVisibility(View.VISIBLE);
            return;
        }
        // Both branches show a tip, set RESULT_OK and close only when the response data is
        // positive.
        if (isEdit) {//编辑打卡主题
            UserHttpHelper.getInstace(this).putDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), tid, themeStr, bodyStr, noeEpochDay, gson.toJson(planItemDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse response) {

                    if (response.getData() > 0) {
                        showTipsText("打卡主题修改成功");
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                }

                @Override
                public void onResultFail(Object o, CommonResponse response) {
                    super.onResultFail(o, response);
                    isClickSubmit = false;
                    tv_finish.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable error, boolean idDuplicated) {
                    super.onError(error, idDuplicated);
                    isClickSubmit = false;
                    tv_finish.setVisibility(View.VISIBLE);
                }
            });
        } else {//添加打卡主题
            // The create body is a JSON array that holds a single NewBibleStudyThemeDto.
            UserHttpHelper.getInstace(this).postDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, gson.toJson(planAdds), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object o, CommonResponse response) {

                    if (response.getData() > 0) {
                        showTipsText("打卡主题添加成功");
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                }

                @Override
                public void onResultFail(Object o, CommonResponse response) {
                    super.onResultFail(o, response);
                    isClickSubmit = false;
                    tv_finish.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable error, boolean idDuplicated) {
                    super.onError(error, idDuplicated);
                    isClickSubmit = false;
                    tv_finish.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Id of the topic being edited; it is set only in edit mode and is used by the update request.
     */
    String tid;


    boolean isClickFinish = false;
    /**
     * Set on the first submit tap; the finish button listener checks it to drop quick repeat taps.
     */
    boolean isClickSubmit = false;

    /**
     * Opens the calendar dialog with today as the earliest choice. A confirmed pick stores the day
     * values in startDay and endDay, showing "start-end" when the end is positive and only the
     * start date otherwise.
     */
    private void showSelectDate(TextView dateView) {
        Date time = Calendar.getInstance().getTime();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        DateCalendarChooseAnywayDialog dialog = new DateCalendarChooseAnywayDialog(this);
        dialog.setMinDate(time);
        dialog.setOnTimeClickListener(new DateCalendarChooseAnywayDialog.OnTimeClickListener() {
            @Override
            public void onConfirm(long st, long et) {
                startDay = st;
                endDay = et;
                String sdate = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(startDay), "yyyy/MM/dd");
                if(endDay>0){
                    String edate = DateStampUtils.formatUnixTime1(Tools.getNoeEpochDayToTime(endDay), "yyyy/MM/dd");
                    dateView.setText(sdate+"-"+edate);
                }else dateView.setText(sdate);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 1034 and 2035 are ignored; a 2035 result with RESULT_OK copies
        // the edited text from dataM into the body.
        if (requestCode != 1034) {
            if (requestCode != 2035) return;
            if (resultCode == RESULT_OK) {//主题内容编辑返回
                tv_theme_body.setText((String) dataM.getData("saveNote"));
            }
        }
        if (data != null) {//经文选择结果
            // -1 is returned when the picker did not supply the extra.
            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
            ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
            // The first picked verse decides below whether the row switches to verse mode.
            int startVerse = (null != verseIds && !verseIds.isEmpty()) ? verseIds.get(0) : 0;
            if (TextUtils.isEmpty(cacheChooseBackId)) return;

            // For example, "3_0" selects row 3 and its start side, while "3_1" selects row 3 and
            // its end side.
            int position = Integer.parseInt(cacheChooseBackId.split("_")[0]);
            PlanAddDto item = planAddAdapter.getItem(position);
            if (cacheChooseBackId.split("_")[1].equals("0")) {//开始
                // A new start is refused when it would fall after the row's current end. That
                // means a later book; the same book with the end in an earlier chapter; or the
                // same chapter with the end verse below the first picked verse. For example, an
                // end in book 2 chapter 5 refuses a start in book 2 chapter 7.
                if (item.getEndB() > 0 && item.getEndB() < bookId) {//大于 - 提示
                    showTipsText("开始章节不能大于结束章节");
                    return;
                } else if (item.getEndB() == bookId && item.getEndC() < chapterId) {//相等 but 小于 - 提示
                    showTipsText("开始章节不能大于结束章节");
                    return;
                } else if (item.getEndB() == bookId && item.getEndC() == chapterId && (null!=verseIds && !verseIds.isEmpty() && item.getEndVerse() < verseIds.get(0))) {//相等 but 小于 - 提示
                    showTipsText("开始章节不能大于结束章节");
                    return;
                }
                item.setStartB(bookId);
                item.setStartC(chapterId);
                if (startVerse > 0) {
                    item.setStartVerse(startVerse);
                } else {
                    item.setStartVerse(0);
                }
                if (null != verseIds && !verseIds.isEmpty()) {
                    // A single pick sets only the start verse. Two or more picks make the row one
                    // chapter's range from the smallest to the largest picked verse, so picks [7,
                    // 3, 5] give verses 3 to 7.
                    if (verseIds.size() == 1) {//说明选择单一的
                        item.setStartVerse(verseIds.get(0) > 0 ? verseIds.get(0) : 0);
                    } else if (verseIds.size() >= 2) {
                        item.setEndB(bookId);
                        item.setEndC(chapterId);
                        item.setStartB(item.getEndB());
                        item.setStartC(item.getEndC());
                        Collections.sort(verseIds);
                        int startVerse2 = verseIds.get(0);
                        int endVerse = verseIds.get(verseIds.size() - 1);
                        item.setStartVerse(startVerse2 > 0 ? startVerse2 : 0);
                        item.setEndVerse(endVerse > 0 ? endVerse : 0);
                    }
                }
            } else {//结束
                // The end checks mirror the start checks: an end in an earlier book than the
                // start, or in the same book with an earlier chapter, is refused.
                if (item.getStartB() > 0 && item.getStartB() > bookId) {//大于 - 提示
                   showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                } else if (item.getStartB() == bookId && chapterId < item.getStartC()) {//相等 but 小于 - 提示
                    showTipsText(getString(R.string.end_chapter_large_than_start));
                    return;
                }
                if (null != verseIds && !verseIds.isEmpty()) {
                    if (verseIds.size() == 1) {//说明选择单一的
                        int endVerseNum = 0;
                        if (verseIds.get(0) > 0) {
                            endVerseNum = verseIds.get(0);
                        }
                        // Verse order is checked only for a single pick inside the start's own
                        // chapter.
                        if (item.getStartB() == bookId && chapterId == item.getStartC() && endVerseNum < item.getStartVerse()) {//相等 but 小于 - 提示
                            showTipsText(getString(R.string.end_chapter_large_than_start));
                            return;
                        }
                        item.setEndB(bookId);//只 存入结束节
                        item.setEndC(chapterId);
                        item.setEndVerse(endVerseNum);
                    } else if (verseIds.size() >= 2) {
                        // With several picks, the end side also sets the start and treats the row
                        // as one chapter's verse range from the lowest to the highest pick.
                        item.setEndB(bookId);
                        item.setEndC(chapterId);
                        item.setStartB(item.getEndB());
                        item.setStartC(item.getEndC());
                        Collections.sort(verseIds);
                        int startVerse2 = verseIds.get(0);
                        int endVerse = verseIds.get(verseIds.size() - 1);
                        item.setStartVerse(startVerse2 > 0 ? startVerse2 : 0);
                        item.setEndVerse(endVerse > 0 ? endVerse : 0);
                    }
                } else {
                    item.setEndB(bookId);
                    item.setEndC(chapterId);
                    item.setEndVerse(startVerse);//说明就选择一个章
                }
            }
            // A positive first pick switches the row to verse mode; nothing here switches it back
            // to chapter mode.
            if(startVerse>0)
            item.setHasVerse(true);
            // Stores the changed item back at its position in the adapter.
            planAddAdapter.setItem(position, item);
        }
    }
}
