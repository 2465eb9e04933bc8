/*
 * Lets the user assign Bible reading ranges to each day of a reading plan, shown as a grid with
 * one cell per day. The plan arrives as JSON in the launching intent and is turned into one
 * PlanSetBodyDto row per day for WordSetAdapter, while getAllCalculateData builds chapter and
 * verse id lists for the current reading Bible. Tapping a day, or the multi-day entry, opens
 * PlanAddActivity with request code 1057, and onActivityResult merges the returned ranges into the
 * rows, splitting a multi-day range evenly across its days. The next-step button turns the rows
 * back into MyPlanBodyDto, stops if any day is empty, and then either hands the plan to
 * PlanOverSetActivity or, in edit mode, saves it to the server.
 */
package com.calmenia.biblevip.function.plan.activity;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanSetBodyDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Keeps the plan in myPlanDto and the per-day rows in wordSetAdapter; both are created in
 * initWidget, which has to run before any click or activity result is handled.
 */
@ContentView(R.layout.activity_plan_set)
public class PlanSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.set_grid)
    GridView setGrid;
    @ViewInject(R.id.alto_set_in_word)
    LinearLayout altoSetIn;
    @ViewInject(R.id.next_step)
    TextView nextStep;

    /**
     * Intent extra keys written by start and startEdit and read back in initWidget.
     */
    private static String planDataExtra = "extraPlanData";
    private static String isEditExtra = "extraIsEdit";
    private BibleReadDao bibleReadDao;

    /**
     * Short book names in catalog order; changeItemWord(PlanItemDto) reads them with the one-based
     * book number minus one.
     */
    private List<String> bookNameMinList;
    private List<Integer> bookChapters;
    /**
     * For each book, the verse count of every chapter with a positive id, in order; getBChapters
     * sums from it.
     */
    private List<List<Integer>> chapterVerses;
    /**
     * Every verse of the Bible in order as "book%chapter%verse", so indexOf gives a global
     * position and adding n steps n verses forward across chapter and book boundaries: if chapter
     * 1 of book 1 has 3 verses, "1%1%3" is followed by "1%2%1".
     */
    private List<String> bookVerseIds;
    /**
     * Total verse count per book, in the same order as bookNameMinList.
     */
    private List<Integer> bookChapterVerseNums;
    /**
     * Every chapter with a positive id as "book%chapter", in Bible order, used for splitting by
     * chapter.
     */
    private List<String> bookChapterIds;
    private Gson gson;
    private MyPlanDto myPlanDto;
    private String planData;
    //判断当前阅读译本是否有总章节属性
    private boolean isHasSum = false;
    /**
     * True only when launched through startEdit; it changes the button label and what the next
     * step does.
     */
    private boolean isEdit = false;
    private WordSetAdapter wordSetAdapter;

    /**
     * The screen is started for a result under request code 1057; the plan passes through as a
     * JSON string.
     */
    public static void start(Activity activity, String planData) {
        Intent intent = new Intent(activity, PlanSetActivity.class);
        intent.putExtra(planDataExtra, planData);
        activity.startActivityForResult(intent, 1057);
    }

    /**
     * Same as start but sets the edit flag, so finishing saves straight to the server and returns
     * result code 4.
     */
    public static void startEdit(Activity activity, String planData) {
        Intent intent = new Intent(activity, PlanSetActivity.class);
        intent.putExtra(planDataExtra, planData);
        intent.putExtra(isEditExtra, true);
        activity.startActivityForResult(intent, 1057);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // Checked against the reading Bible chosen in PersonPre, the same id getAllCalculateData
        // loads its books for.
        isHasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());

        planData = getIntent().getStringExtra(planDataExtra);
        isEdit = getIntent().getBooleanExtra(isEditExtra, false);
        // When there is no plan data a new MyPlanDto is used, and its day count decides how many
        // rows appear.
        if (!TextUtils.isEmpty(planData)) {
            myPlanDto = gson.fromJson(planData, MyPlanDto.class);
        } else {
            myPlanDto = new MyPlanDto();
        }
        altoSetIn.setVisibility(View.INVISIBLE);
        if (isEdit) {
            nextStep.setText(getString(R.string.complete));
        }
        // If building the lookup lists fails, the exception is printed and swallowed, and the
        // lists keep whatever was added before the failure.
        try {
            getAllCalculateData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The multi-day entry is only shown for plans of two or more days; for zero or one day it
        // is removed from the layout.
        if (myPlanDto.getDays() < 2) {
            altoSetIn.setVisibility(View.GONE);
        } else {
            altoSetIn.setVisibility(View.VISIBLE);
        }
        wordSetAdapter = new WordSetAdapter();
        setGrid.setAdapter(wordSetAdapter);
        setGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a second tap within 500 ms so PlanAddActivity is not opened twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // Passes the day's current ranges as JSON, the one-based day number and the day's
                // intro; the edited day comes back through onActivityResult.
                PlanAddActivity.start(PlanSetActivity.this, gson.toJson(wordSetAdapter.getValue(position).getDtoList()), position + 1, wordSetAdapter.getValue(position).getIntro());
            }
        });

        // Has to come after the adapter is created, since it calls wordSetAdapter.setList.
        changeItemToList();
    }

    /**
     * 有数据的转换成数据集合
     */
    private void changeItemToList() {
        // Makes exactly getDays() rows. With a saved body, entries past the body's size stay
        // blank; for example days = 5 with a body of 3 leaves rows 4 and 5 without a day or items.
        List<PlanSetBodyDto> list = new ArrayList<>();
        if (myPlanDto.getBody() == null) {
            for (int i = 0; i < myPlanDto.getDays(); i++) {
                PlanSetBodyDto dto = new PlanSetBodyDto();
                dto.setDay(i + 1);
                list.add(dto);
            }
        } else {
            BiblePlayTools tools = new BiblePlayTools();
            for (int i = 0; i < myPlanDto.getDays(); i++) {
                PlanSetBodyDto dto = new PlanSetBodyDto();
                if (myPlanDto.getBody().size() > i) {
                    dto.setDay(myPlanDto.getBody().get(i).getDay());
                    dto.setIntro(myPlanDto.getBody().get(i).getIntro());
                    dto.setDtoList(tools.onPlanItemToPlanAdd(myPlanDto.getBody().get(i).getItems()));
                }
                list.add(dto);
            }
        }

        wordSetAdapter.setList(list);
    }

    /**
     * 计算总章节和总节数等数据集合
     */
    private void getAllCalculateData() {
        // All lists are rebuilt from scratch, so calling this again does not add duplicates.
        bookNameMinList = new ArrayList<>();
        bookChapters = new ArrayList<>();
        chapterVerses = new ArrayList<>();
        bookVerseIds = new ArrayList<>();
        bookChapterVerseNums = new ArrayList<>();
        bookChapterIds = new ArrayList<>();
        List<CatalogBookDto> AllBibleBookList = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < AllBibleBookList.size(); i++) {
            bookNameMinList.add(AllBibleBookList.get(i).getNameMin());

            // A getHasSum value of 1 means the book's chapter count includes an extra first entry,
            // so one is taken off.
            if (AllBibleBookList.get(i).getHasSum() == 1) {
                bookChapters.add(AllBibleBookList.get(i).getChapterCount() - 1);//去除第一章
            } else {
                bookChapters.add(AllBibleBookList.get(i).getChapterCount());//不去除第一章
            }
            // The chapters JSON is parsed into CatalogVerseDto entries; those with id 0 or below
            // are skipped, so they never appear in the id lists or the verse totals.
            CatalogVerseDto[] versesDtos = gson.fromJson(AllBibleBookList.get(i).getChapters(), CatalogVerseDto[].class);
            List<Integer> chapterList = new ArrayList<>();
            int bookVerse = 0;
            for (CatalogVerseDto verseDto : versesDtos) {
                if (verseDto.getId() > 0) {
                    chapterList.add(verseDto.getVerses());
                    bookVerse += verseDto.getVerses();
                    // The "%" separators here are what the split("%") calls in onActivityResult
                    // parse back into numbers.
                    bookChapterIds.add(AllBibleBookList.get(i).getId() + "%" + verseDto.getId());
                    for (int j = 1; j <= verseDto.getVerses(); j++) {
                        bookVerseIds.add(AllBibleBookList.get(i).getId() + "%" + verseDto.getId() + "%" + j);
                    }
                }
            }
            bookChapterVerseNums.add(bookVerse);
            chapterVerses.add(chapterList);
        }
    }

    /**
     * Back only closes the screen from the confirmation dialog's listener, so unsaved day
     * assignments are not dropped silently.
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
     * The xUtils Event annotation wires this method to the three views listed.
     */
    @Event(value = {R.id.alto_set_in_word, R.id.activity_back, R.id.next_step})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                DialogHelper.showEasyDialog(PlanSetActivity.this, getString(R.string.plan_add_set_notice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
            case R.id.alto_set_in_word:
                // Opens PlanAddActivity with only the plan's day count, so a range spanning
                // several days can be chosen; the result comes back with code 2.
                PlanAddActivity.start(this, myPlanDto.getDays());
                break;
            case R.id.next_step:
                List<MyPlanBodyDto> list = new ArrayList<>();
                BiblePlayTools tools = new BiblePlayTools();
                boolean isCheckEmpty = false;
                for (int i = 0; i < wordSetAdapter.getmDataList().size(); i++) {
                    MyPlanBodyDto dto = new MyPlanBodyDto();
                    // Days are numbered by row position, so rows left without a day in
                    // changeItemToList still get one here.
                    dto.setDay(i + 1);
                    dto.setIntro(wordSetAdapter.getValue(i).getIntro());
                    List<PlanItemDto> itemList = tools.onPlanAddToPlanItem(wordSetAdapter.getValue(i).getDtoList());
                    dto.setItems(itemList);
                    // Any day with no items sets the flag. The loop still finishes, but nothing is
                    // saved and the user is shown a notice.
                    if (itemList == null || itemList.isEmpty()) {
                        isCheckEmpty = true;
                    }
                    list.add(dto);
                }
                if (isCheckEmpty) {
                    showTipsText(getString(R.string.has_daily_empty));
                    return;
                }
                // The body is only replaced once every day has at least one item.
                myPlanDto.setBody(list);
                if (!isEdit) {
                    PlanOverSetActivity.start(PlanSetActivity.this, gson.toJson(myPlanDto));
                } else {
                    changePlanSet();
                }
                break;
        }
    }

    private void changePlanSet() {
        // Sends the plan id, day count and body JSON. On success it posts a "plan_change" event,
        // sets result code 4 and closes.
        UserHttpHelper.getInstace(this).planEdit(PersonPre.getUserID(), PersonPre.getUserToken(), myPlanDto.getPlanid(), myPlanDto.getDays(), gson.toJson(myPlanDto.getBody()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse response) {
                EventBus.getDefault().post(new MessageEvent("plan_change"));
                setResult(4);
                finish();
            }
        });
    }

    /**
     * Shows one cell per PlanSetBodyDto, with the day's ranges one per line or a no-data label.
     */
    private class WordSetAdapter extends BaseListAdapter<PlanSetBodyDto> {

        private LayoutInflater inflater;

        WordSetAdapter() {
            mContext = PlanSetActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan_set, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Label and colours are set on every bind because recycled views may have been styled
            // for another row or theme.
            holder.setNum.setText(getString(R.string.num_of_day, position + 1));
            holder.setNum.setTextColor(ContextCompat.getColor(mContext ,PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            holder.wordSetIn.setTextColor(ContextCompat.getColor(mContext ,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.word_no_data.setTextColor(ContextCompat.getColor(mContext ,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            // Text is empty when the day has no list or every item has a start book of 0; in that
            // case the no-data view is shown instead.
            String word = getSetInWordDto(mDataList.get(position).getDtoList());
            if (TextUtils.isEmpty(word)) {
                holder.word_no_data.setVisibility(View.VISIBLE);
                holder.wordSetIn.setVisibility(View.GONE);
            } else {
                holder.word_no_data.setVisibility(View.GONE);
                holder.wordSetIn.setVisibility(View.VISIBLE);
                holder.wordSetIn.setText(word);
            }
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.set_num)
            TextView setNum;
            @ViewInject(R.id.word_set_in)
            TextView wordSetIn;
            @ViewInject(R.id.word_no_data)
            TextView word_no_data;
            @ViewInject(R.id.item_back)
            FrameLayout itemBack;

            /**
             * Fills the annotated fields from the inflated item view through xUtils injection.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * 获得每个阅读内容的文字，每项一行
     *
     * @param list 阅读内容
     * @return 拼接后的文字
     */
    private String getSetInWord(List<PlanItemDto> list) {
        // Each item's text is followed by a newline, including the last; a null list gives "".
        String word = "";
        if (list == null) {
            return "";
        }
        for (PlanItemDto dto : list) {
            word = word + changeItemWord(dto) + "\n";
        }
        return word;
    }

    private String changeItemWord(PlanItemDto dto) {
        String str = "";
        // A start book of 0 means an empty range, which shows as nothing.
        if (dto.getFb() == 0) {
            return "";
        }
        // For example fb = 1, fc = 3, fv = 5 gives "<first book name> 3:5"; a verse of 0 leaves
        // off the ":verse" part.
        str = bookNameMinList.get(dto.getFb() - 1) + " " + dto.getFc();
        if (dto.getFv() > 0) {
            str = str + ":" + String.valueOf(dto.getFv());
        }
        // Three cases: a later end book gives the full "-Book C:V"; a later end chapter in the
        // same book gives "-C:V", so 3:5 to 4:2 reads "3:5-4:2"; within one chapter only a larger
        // end verse is added, so 3:5 to 3:9 reads "3:5-9".
        if (dto.getTb() > dto.getFb()) {
            //开始节和结束节至少相差一本
            str = str + "-" + bookNameMinList.get(dto.getTb() - 1) + " " + dto.getTc();
            if (dto.getTv() > 0) {
                str = str + ":" + String.valueOf(dto.getTv());
            }
        } else if (dto.getTc() > dto.getFc()) {
            str = str + "-" + String.valueOf(dto.getTc());
            if (dto.getTv() > 0) {
                str = str + ":" + String.valueOf(dto.getTv());
            }
        } else {
            if (dto.getTv() > 0 && dto.getTv() > dto.getFv()) {
                str = str + "-" + String.valueOf(dto.getTv());
            }
        }
        return str;
    }

    /**
     * Two items count as equal when their Gson JSON matches, so every serialized field has to
     * match, not just the range.
     */
    private boolean hasThisItem(PlanAddDto dto, List<PlanAddDto> list) {
        String thisStr = gson.toJson(dto);
        boolean isHad = false;
        for (PlanAddDto dto1 : list) {
            if (gson.toJson(dto1).equals(thisStr)) {
                isHad = true;
            }
        }
        return isHad;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1057 are handled; result code 4 from a screen started here
        // is passed up and this screen closes too.
        if (requestCode == 1057) {
            //计划结果
            if (resultCode == 4) {
                setResult(4);
                finish();
                return;
            }
            if (data == null) {
                return;
            }

            // The chosen ranges come back as a JSON list of PlanAddDto plus the day's intro.
            String str = data.getStringExtra("BIBLE_VIPplan_add_start_word");
            String intro = data.getStringExtra("BIBLE_VIPplan_add_intro");
            List<PlanAddDto> dtoList = gson.fromJson(str, new TypeToken<List<PlanAddDto>>() {
            }.getType());

            StudyThemeUtils utils = new StudyThemeUtils();
            // Result code 2 comes from the multi-day entry and merges ranges into several days;
            // any other code replaces one day's list outright.
            if (resultCode == 2) {
                List<PlanSetBodyDto> bodeList = new ArrayList<>(wordSetAdapter.getmDataList());
                for (PlanAddDto dto : dtoList) {
                    // A range that starts and ends on the same day is added to that day's row,
                    // using the one-based day minus one as the index.
                    if (dto.getStartDay() == dto.getEndDay()) {
                        PlanSetBodyDto bodyDto = bodeList.get(dto.getStartDay() - 1);
                        List<PlanAddDto> thereDay;
                        if (bodyDto.getItems() != null) {
                            thereDay = bodyDto.getDtoList();
                        } else {
                            thereDay = new ArrayList<>();
                        }
                        // Only the range fields are copied, so start and end days play no part in
                        // the duplicate check.
                        PlanAddDto item = new PlanAddDto();
                        item.setStartB(dto.getStartB());
                        item.setStartC(dto.getStartC());
                        item.setStartVerse(dto.getStartVerse());
                        item.setEndB(dto.getEndB());
                        item.setEndC(dto.getEndC());
                        item.setEndVerse(dto.getEndVerse());
                        if (!hasThisItem(item, thereDay)) {
                            thereDay.add(item);
                        }
                        // StudyThemeUtils is reset before each day's list is set and read back.
                        utils.initQcList();
                        if (bodyDto.getDtoList() == null) {
                            utils.setPlanList(thereDay);
                            bodyDto.setDtoList(utils.getQcList());
                        } else {
                            List<PlanAddDto> dayList = bodyDto.getDtoList();
                            dayList.addAll(thereDay);
                            utils.setPlanList(dayList);
                            bodyDto.setDtoList(utils.getQcList());
                        }
                        bodeList.set(dto.getStartDay() - 1, bodyDto);
                    } else {
                        //跨多天的阅读分配
                        int allCount = getAllChapterOrVerse(dto);
                        int dayCount = dto.getEndDay() - dto.getStartDay() + 1;
                        if (allCount < dayCount) {
                            dayCount = allCount;
                        }
                        List<Integer> numList = getEveryDayNum(allCount, dayCount);
                        if (dto.isHasVerse()) {
                            //按节分配到每天
                            int resultStart = bookVerseIds.indexOf(dto.getStartB() + "%" + dto.getStartC() + "%" + dto.getStartVerse());

                            for (int i = 0; i < dayCount; i++) {
                                PlanSetBodyDto bodyDto = bodeList.get(i + dto.getStartDay() - 1);
                                List<PlanAddDto> thereDay;
                                if (bodyDto.getItems() != null) {
                                    thereDay = bodyDto.getDtoList();
                                } else {
                                    thereDay = new ArrayList<>();
                                }

                                PlanAddDto item = new PlanAddDto();
                                item.setStartB(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[0]));
                                item.setStartC(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[1]));
                                item.setStartVerse(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[2]));
                                // A day's share n covers positions resultStart to resultStart + n
                                // - 1, and the next day starts right after it; for example, a
                                // start of 100 with n = 4 covers 100–103 and the next day starts
                                // at 104.
                                if (numList.get(i) - 1 > 0) {
                                    resultStart = resultStart + numList.get(i) - 1;
                                    item.setEndB(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[0]));
                                    item.setEndC(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[1]));
                                    item.setEndVerse(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[2]));
                                } else {
                                    item.setEndB(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[0]));
                                    item.setEndC(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[1]));
                                    item.setEndVerse(Integer.parseInt(bookVerseIds.get(resultStart).split("%")[2]));

                                }
                                item.setHasVerse(true);
                                resultStart = resultStart + 1;
                                if (!hasThisItem(item, thereDay)) {
                                    thereDay.add(item);
                                }
                                utils.initQcList();
                                if (bodyDto.getDtoList() == null) {
                                    utils.setPlanList(thereDay);
                                    bodyDto.setDtoList(utils.getQcList());
                                } else {
                                    List<PlanAddDto> dayList = bodyDto.getDtoList();
                                    dayList.addAll(thereDay);
                                    utils.setPlanList(dayList);
                                    bodyDto.setDtoList(utils.getQcList());
                                }
                                bodeList.set(dto.getStartDay() - 1 + i, bodyDto);
                            }
                        } else {

                            //按章分配到每天
                            int resultStart = bookChapterIds.indexOf(dto.getStartB() + "%" + dto.getStartC());

                            if (Integer.parseInt(bookVerseIds.get(resultStart).split("%")[0]) == -1) {
                                finish();
                            }
                            for (int i = 0; i < dayCount; i++) {
                                PlanSetBodyDto bodyDto = bodeList.get(i + dto.getStartDay() - 1);
                                List<PlanAddDto> thereDay;
                                if (bodyDto.getItems() != null) {
                                    thereDay = new ArrayList<>(bodyDto.getDtoList());
                                } else {
                                    thereDay = new ArrayList<>();
                                }
                                PlanAddDto item = new PlanAddDto();
                                // When the range is a single chapter, only the first day gets it.
                                // The item on later days has no start set and is only added if
                                // getStartB() is positive.
                                if (dto.getStartB() == dto.getEndB() && dto.getStartC() == dto.getEndC()) {
                                    if (i == 0) {
                                        item.setStartB(dto.getStartB());
                                        item.setStartC(dto.getStartC());
                                        item.setEndB(dto.getStartB());
                                        item.setEndC(dto.getStartC());
                                    }
                                } else {
                                    item.setStartB(Integer.parseInt(bookChapterIds.get(resultStart).split("%")[0]));
                                    item.setStartC(Integer.parseInt(bookChapterIds.get(resultStart).split("%")[1]));
                                    // As in the verse case, the end is n - 1 chapters past the
                                    // start and the next day starts one chapter later.
                                    resultStart = resultStart + numList.get(i) - 1;
                                    item.setEndB(Integer.parseInt(bookChapterIds.get(resultStart).split("%")[0]));
                                    item.setEndC(Integer.parseInt(bookChapterIds.get(resultStart).split("%")[1]));
                                    resultStart = resultStart + 1;
                                }
                                if (!hasThisItem(item, thereDay) && item.getStartB() > 0) {
                                    thereDay.add(item);
                                }
                                utils.initQcList();
                                if (bodyDto.getDtoList() == null) {
                                    utils.setPlanList(thereDay);
                                    bodyDto.setDtoList(utils.getQcList());
                                } else {
                                    List<PlanAddDto> dayList = bodyDto.getDtoList();
                                    dayList.addAll(thereDay);
                                    utils.setPlanList(dayList);
                                    bodyDto.setDtoList(utils.getQcList());
                                }
                                bodeList.set(dto.getStartDay() - 1 + i, bodyDto);
                            }
                        }
                    }
                }
                // The edited copy of the rows replaces the adapter's list in one step.
                wordSetAdapter.setList(bodeList);
            } else {
                /** 只更改当天的列表 */
                PlanSetBodyDto dto = new PlanSetBodyDto();
                dto.setIntro(intro);
                dto.setDay(dtoList.get(0).getStartDay());
                utils.initQcList();
                utils.setPlanList(dtoList);
                dto.setDtoList(utils.getQcList());
                wordSetAdapter.set(dto, dtoList.get(0).getStartDay() - 1);
            }
        }
    }

    /**
     * 总章节或者总节数，分到几天
     *
     * @param allNum 总数
     * @param day    天数
     * @return 每天分到的数量
     */
    private List<Integer> getEveryDayNum(int allNum, int day) {
        List<Integer> numList = new ArrayList<>();
        //余数
        int remainder = allNum % day;
        if (remainder == 0) {//整除
            for (int i = 0; i < day; i++) {
                numList.add(allNum / day);
            }
        } else {
            int numDay;
            int otherNum;
            numDay = (allNum / day + 1) * day - allNum;
            otherNum = allNum / day + 1;

            int otherDay = day - numDay;
            for (int i = 0; i < otherDay; i++) {
                numList.add(otherNum);
            }
            for (int i = 0; i < numDay; i++) {
                numList.add(allNum / day);
            }
        }
        return numList;
    }

    /**
     * Counts verses when the range is verse-based and chapters otherwise, matching which id list
     * onActivityResult walks.
     */
    private int getAllChapterOrVerse(PlanAddDto dto) {
        BibleNumTools tools = new BibleNumTools();
        if (dto.isHasVerse()) {
            return tools.getAllVerse(dto);
        } else {
            return tools.getAllChapter(dto);
        }
    }

    /**
     * Sums the verse counts of chapters startChapter to endChapter (one-based) of the book at
     * zero-based index b; for example, chapter counts [31, 25, 24] with chapters 1 to 2 give 56.
     */
    private int getBChapters(int b, int startChapter, int endChapter) {
        int nums = 0;
        for (int i = startChapter; i <= endChapter; i++) {
            nums = nums + chapterVerses.get(b).get(i - 1);
        }
        return nums;
    }

    /**
     * Shared instance used by changeItemWord(PlanAddDto) for display text, separate from the local
     * instances in onActivityResult.
     */
    StudyThemeUtils utils = new StudyThemeUtils();

    /**
     * Builds the cell text, one range per line with a trailing newline; a null list gives "".
     */
    private String getSetInWordDto(List<PlanAddDto> list) {
        String word = "";
        if (list == null) {
            return "";
        }
        for (PlanAddDto dto : list) {
            word = word + changeItemWord(dto) + "\n";
        }
        return word;
    }

    private String changeItemWord(PlanAddDto dto) {
        // A start book of 0 is an empty range and shows as nothing; anything else is formatted by
        // StudyThemeUtils.getBibleText.
        if (dto.getStartB() == 0) {
            return "";
        }
        return utils.getBibleText(dto);
    }

}
