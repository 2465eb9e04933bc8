/*
 * Shows a study group's daily topics as a paged, sortable list, fetched from the server in pages
 * of up to 30. initWidget resolves the group id and the leader mode, builds the row adapter and
 * the sort popup, then calls getThemeHistory for the first page. The start and limit fields are
 * shared paging state: refresh, sort change, delete and a successful edit all reset them to 0 and
 * 30 before reloading. Leaders can add, edit or delete topics through other screens, and tapping a
 * row looks up that day's topics and opens the today screen for the matching one.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyHistoryDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BibleStudyGroupTodayTopicResponse;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bible_study_history_theme)
public class BibleStudyGroupHistoryThemeActivity extends BaseBibleActivity {
    /**
     * Set in initWidget and passed to Tools.getBiblePlan from inside the adapter, where this would
     * refer to the anonymous adapter.
     */
    BibleStudyGroupHistoryThemeActivity mActivity;
    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;
    @ViewInject(R.id.tv_apple)
    TextView tv_apple;

    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.no_plan_text)
    TextView noPlanText;
    @ViewInject(R.id.center_list)
    LRecyclerView centerList;
    @ViewInject(R.id.un_save_container)
    FrameLayout unSaveContainer;
    @ViewInject(R.id.un_save_num)
    TextView unSaveNum;
    @ViewInject(R.id.layout_bottom)
    LinearLayout layout_bottom;
    @ViewInject(R.id.line)
    View line;
    /**
     * Built in initDialog and shown when tv_apple is tapped, so initWidget must reach initDialog
     * before that view can be used.
     */
    private CommonFunctionPop timePop;

    private CommonRecyclerAdapter bileStudyGroupAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Offset of the next page to request; after each loaded page it grows by that page's size.
     */
    private int start = 0;
    /**
     * Both the page size sent to the server and, after a response, the size of the page received;
     * a value under 30 means the last page was short and there is nothing more to load. Example:
     * pages of 30 and then 12 give start 30 and then 42, with limit 12, so the next load-more only
     * marks the list as finished.
     */
    private int limit = 30;
    /**
     * Zero means no group id yet; it is filled from saved state or from dataM.
     */
    long gid = 0;
    /**
     * Index into the four sort labels built in initDialog (0 to 3), also sent with each request
     * and saved between sessions.
     */
    int order;
    /**
     * Value of PersonPre.getGroupLeaders(): above 0 shows the add bar and row menus, 0 or below
     * hides them, and below 0 also hides the sort label and the counts and opens topics with flag
     * "2".
     */
    int mode;
    /**
     * Set after an edit screen returns RESULT_OK, so the back button can report the change to the
     * caller.
     */
    boolean isUpTheme = false;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is stored as a Serializable Long so it survives recreation without going back to
        // dataM.
        outState.putSerializable("gid", gid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores gid and runs the full setup again; because gid is now non-zero, initWidget
        // skips the dataM lookup.
        gid = (Long) savedInstanceState.getSerializable("gid");
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        // If no id is restored, it is read from dataM; when that lookup throws, setup stops here,
        // before the list, the sort popup and the first request are built.
        if (gid == 0) {
            try {
                gid = (Long) dataM.getData("gid");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mode = PersonPre.getGroupLeaders();
        // Non-leaders (0 or below) lose the divider and the bottom add bar.
        if (mode <= 0) {
            line.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
        }

        if (mode < 0) {
            tv_apple.setVisibility(View.GONE);
        }
        // The empty-state message is made bold over its whole length, followed by two line breaks
        // before any extra text.
        SpannableString spanString = new SpannableString(getString(R.string.no_bible_group_theme));
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//粗体
        noPlanText.setText(spanString);
        noPlanText.append("\n\n");
        // Only leaders get the second paragraph of guidance under the heading.
        if (mode > 0) {
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
                SpannableString spanString2 = new SpannableString(getString(R.string.no_bible_group_theme_text));
                noPlanText.append(spanString2);
            } else {
                noPlanText.append(getString(R.string.no_bible_group_theme_text));
            }
        }

        // One helper is shared by every row; convert calls initQcList before each use so one row's
        // passages don't leak into the next.
        StudyThemeUtils studyThemeUtils = new StudyThemeUtils();

        // Binds one daily topic: card and icon colours follow the dark-mode flag, the title is
        // hidden when empty, and the menu icon appears only for leaders.
        bileStudyGroupAdapter = new CommonRecyclerAdapter<BileStudyFindDailyTopicDto>(this, R.layout.item_today_theme) {
            @Override
            public void convert(ViewHolder holder, final BileStudyFindDailyTopicDto item, int position) {
                CardView layout_body=(CardView) holder.getView(R.id.layout_body);
                layout_body.setCardBackgroundColor(PersonPre.getDark()?0xFF262626:Color.WHITE);

                TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
                Tools.initTitleColor(mContext,tvTitle);
                if (TextUtils.isEmpty(item.getTitle())) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(item.getTitle());
                }

                if (PersonPre.getGroupLeaders() <= 0) {
                    holder.setViewVisibility(R.id.plan_center_more, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.plan_center_more, View.VISIBLE);
                }
                holder.setImageResourse(R.id.plan_center_more,PersonPre.getDark()?R.drawable.group_more_function_dark:R.drawable.group_more_function_light);
                holder.getView(R.id.v_line).setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
                holder.getView(R.id.plan_center_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(item);
                    }
                });
                // The bibles field is JSON that may hold a list of passages or a single passage
                // object; the list parse is tried first and the single-object parse is the
                // fallback.
                String bibleArr = item.getBibles();
                List<PlanItemDto> bibles = new ArrayList<>();
                try {
                    bibles = new Gson().fromJson(bibleArr, new TypeToken<List<PlanItemDto>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    PlanItemDto bible = new Gson().fromJson(bibleArr, PlanItemDto.class);
                    bibles.add(bible);
                }

                // The parsed passages are run through StudyThemeUtils and then Tools.getBiblePlan
                // to produce the passage text shown on the row.
                studyThemeUtils.initQcList();
                studyThemeUtils.setPlanItemList(bibles);
                String bibleText = Tools.getBiblePlan(mActivity, studyThemeUtils.getIosPlanList());
                TextView bibleTv = (TextView) holder.getView(R.id.tv_bibles);
                bibleTv.setText(bibleText);
                Tools.initSubColor(mContext,bibleTv);
                String ccount = item.getCcount() + "";
                String icount = item.getIcount() + "";

                TextView ccountTv = (TextView) holder.getView(R.id.tv_ccount);
                TextView icountTv = (TextView) holder.getView(R.id.tv_icount);
                Tools.initGrayColor(mContext,ccountTv);
                Tools.initGrayColor(mContext,icountTv);
                // Counts are shown for mode 0 and above; for topics dated after today they are
                // hidden again further down, whatever the mode.
                if (mode >= 0) {
                    ccountTv.setVisibility(View.VISIBLE);
                    icountTv.setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_ccount, ccount);
                    holder.setText(R.id.tv_icount, icount);
                } else {
                    ccountTv.setVisibility(View.GONE);
                    icountTv.setVisibility(View.GONE);
                }

                long today = Tools.getNoeEpochDay();
                //显示多少天前天后
                int daypos = (int) (item.getTopicDay() - today);
                String afterDays;
                // Example: daypos 1 gives "tomorrow", -2 gives "the day before yesterday", and -5
                // gives the before-of-day text filled with 5.
                if (daypos > 0) {
                    switch (daypos) {
                        case 1:
                            afterDays = getString(R.string.tomorrow);
                            break;
                        case 2:
                            afterDays = getString(R.string.after_tomorrow);
                            break;
                        default:
                            afterDays = getString(R.string.after_of_day, daypos);
                            break;
                    }
                    holder.setViewVisibility(R.id.tv_ccount,View.GONE);
                    holder.setViewVisibility(R.id.tv_icount,View.GONE);
                } else if (daypos < 0) {
                    int d = Math.abs(daypos);
                    switch (d) {
                        case 1:
                            afterDays = getString(R.string.yesterday);
                            break;
                        case 2:
                            afterDays = getString(R.string.before_yesterday);
                            break;
                        default:
                            afterDays = getString(R.string.before_of_day, d);
                            break;
                    }
                } else {
                    afterDays = getString(R.string.today);
                }
                // topicDay is in days since the epoch, so it is multiplied by 86,400,000 ms per
                // day; the L suffix keeps the product in long arithmetic.
                String beforDays = DateStampUtils.formatUnixTime2(item.getTopicDay() * 86400000L);
                TextView timeTv = (TextView) holder.getView(R.id.tv_topicDay);
                timeTv.setText(beforDays + " " + afterDays);
                Tools.initGrayColor(mContext,timeTv);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The double-click guard stops a fast double tap from sending two lookups
                        // and opening the today screen twice.
                        if (!Tools.isButtonDubleClick()) {
                            doCheckin(item);
                        }

                    }
                });
            }
        };
        // The LRecyclerView needs its own wrapper adapter for its refresh header and load-more
        // footer, which is why notifyDataSetChanged goes to the wrapper.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bileStudyGroupAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(this));
        centerList.setAdapter(lRecyclerViewAdapter);
        // Pull to refresh starts again from the first page.
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                limit = 30;
                getThemeHistory();
            }
        });

        centerList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30 (or a null one, which sets limit to 0) means the
                // server has no more items.
                if (limit < 30) {
                    centerList.setNoMore(true);
                } else {
                    getThemeHistory();
                }
            }
        });

        // initDialog must run before the first request because it loads the saved sort order that
        // getThemeHistory sends.
        initDialog();

        getThemeHistory();
    }

    /**
     * Opens the row menu, where position 1 edits the topic and position 2 asks for confirmation
     * and then deletes it.
     */
    private void showDeleteDialog(final BileStudyFindDailyTopicDto dto) {
        BibleStudyHistoryDialog historyDialog = new BibleStudyHistoryDialog(BibleStudyGroupHistoryThemeActivity.this, new OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 1://修改
                        doEditGroup(dto);
                        break;
                    case 2://删除
                        DialogHelper.showEasyDialog(mContext, "确定删除吗？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doDeleteGroup(dto.getTid());
                            }
                        });
                        break;
                }
            }
        });
        //过去的日期不能修改
        if (dto.getTopicDay() < Tools.getNoeEpochDay()) {
            historyDialog.goneEditGroup();
        }
        historyDialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The group id and the topic are passed to the editor through dataM, and request code 1061
     * makes onActivityResult reload the list when the editor returns RESULT_OK.
     */
    private void doEditGroup(BileStudyFindDailyTopicDto dto) {
        dataM.putData("gid", gid);
        dataM.putData("NewBibleStudyThemeActivitydto", dto);
        Intent intent = new Intent(mContext, NewBibleStudyThemeActivity.class);
        startActivityForResult(intent,1061);
    }
    /**
     * Deletes the topic by tid in this group; only a response data value of 1 triggers a reload
     * from the first page.
     */
    private void doDeleteGroup(final  String tid) {
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).getBibleStudyGroupDelete(PersonPre.getUserID(), PersonPre.getUserToken(), gid, tid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(true);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, CommonResponse response) {
                super.onResultSuccess(obj, response);
                // Any other result leaves the list unchanged.
                if (response.getData() == 1) {
                    start = 0;
                    limit = 30;
                    getThemeHistory();
                }
            }
        });
    }

    /**
     * Fetches the topics for the tapped topic's day, finds the one with the same tid, and opens
     * the today screen for it; if no tid matches, nothing opens.
     */
    private void doCheckin(final BileStudyFindDailyTopicDto item) {
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).getBibleStudyGroupTodayTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, item.getTopicDay(), new BaseHttpCallBack<BibleStudyGroupTodayTopicResponse>(BibleStudyGroupTodayTopicResponse.class, this) {
            @Override
            public void onStarted() {
                // Unlike list loads, this lookup runs without the progress indicator.
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, BibleStudyGroupTodayTopicResponse response) {
                List<BibleStudyGroupTodayTopicDto> dtos = response.getData();
                for (BibleStudyGroupTodayTopicDto dto : dtos) {
                    if (dto.getTid().equals(item.getTid())) {
                        // Members with mode below 0 open the screen with flag "2" and no topicDay;
                        // everyone else gets flag "1" plus the topicDay.
                        if (mode < 0) {
                            dataM.putData("flag", "2");
                            dataM.putData("gid", gid);
                            dataM.putData("tid", dto.getTid());
                            Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
                            startActivityForResult(intent, 2040);
                        } else {
                            dataM.putData("flag", "1");
                            dataM.putData("gid", gid);
                            dataM.putData("tid", dto.getTid());
                            dataM.putData("topicDay",dto.getTopicDay());
                            Intent intent = new Intent(mContext, BibleStudyGroupTodayActivity.class);
                            startActivityForResult(intent, 2040);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the add or edit screens marks the list as changed and reloads it from
        // the first page.
        if (requestCode== 1061&&resultCode==RESULT_OK){
            isUpTheme=true;
            start=0;
            limit=30;
            getThemeHistory();
        }
    }

    private void initDialog() {
        List<String> sortList = new ArrayList<>();
        sortList.add(getString(R.string.reverse_in_time));
        sortList.add(getString(R.string.sort_in_time));
        sortList.add(getString(R.string.reverse_by_readed_people));
        sortList.add(getString(R.string.sort_by_readed_people));
        // A stored value of -1 falls back to the first sort option.
        order = PersonPre.getInteger("BibleStudyHistoryThemeOrde");
        order = order == -1 ? 0 : order;
        tv_apple.setText(sortList.get(order));
        PersonPre.saveStyleColor("red");
        timePop = new CommonFunctionPop(this, sortList);
        timePop.setSelectPosition(order);
        // Picking a sort option saves it, shows its label, and reloads from the first page so
        // pages from the old order are not mixed with the new one.
        timePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                order = position;
                tv_apple.setText(sortList.get(order));
                PersonPre.saveInteger("BibleStudyHistoryThemeOrde", order);
                start = 0;
                limit = 30;
                getThemeHistory();
                timePop.dismiss();
            }
        });
    }

    /**
     * Requests one page with the current group, mode, sort order, start, limit and today's epoch
     * day.
     */
    private void getThemeHistory() {
        long today = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(BibleStudyGroupHistoryThemeActivity.this).getBibleStudyFindDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, mode, order, start, limit, today, new BaseHttpCallBack<BileStudyFindDailyTopicResponse>(BileStudyFindDailyTopicResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(true);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, BileStudyFindDailyTopicResponse response) {
                List<BileStudyFindDailyTopicDto> dtos = response.getData();
                // A first-page response replaces the list; when it is empty, the empty-state panel
                // replaces the list and the method returns early.
                if (start == 0) {
                    bileStudyGroupAdapter.cleanData();
                    if (dtos == null || dtos.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                        centerList.setVisibility(View.GONE);
                        centerList.refreshComplete(0);
                        return;
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                        centerList.setVisibility(View.VISIBLE);
                    }
                }
                // limit takes the size of the page just received and start moves past it, which is
                // what the load-more check reads next time.
                if (response.getData() != null) {
                    bileStudyGroupAdapter.addData(dtos);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    limit = response.getData().size();
                    start += limit;
                } else {
                    limit = 0;
                }
                centerList.refreshComplete(0);
            }
        });
    }

    /**
     * xUtils binds these clicks; back reports RESULT_OK only after a successful edit, and both add
     * buttons use request code 1061 so a saved topic reloads the list.
     */
    @Event(value = {R.id.tv_apple, R.id.add_day,R.id.add_days, R.id.activity_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                if(isUpTheme){
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_apple:
                timePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.add_day:
                dataM.putData("gid", gid);
                Intent intent = new Intent(mContext, NewBibleStudyThemeActivity.class);
                startActivityForResult(intent,1061);
                break;
            case R.id.add_days:
                dataM.putData("gid", gid);
                Intent intent1 = new Intent(mContext, NewBibleStudyThemeSActivity.class);
                startActivityForResult(intent1,1061);
                break;
        }
    }
}
