/*
 * Shows a study group's daily topics, both past and upcoming, as a paged list and returns the one
 * the user taps to the calling screen. initWidget takes the group id and the current topic id from
 * dataM, or from restored state, then builds the empty-state text and the row adapter, wires
 * pull-to-refresh and load-more, reads the saved sort order, and fetches the first page.
 * getThemeHistory shares the start and limit paging fields with the refresh, load-more and sort
 * handlers. A tapped row sends its title and tid back through setResult.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.resp.BileStudyFindDailyTopicResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bible_study_history_theme)
public class BibleStudyGroupHistoryThemeSelectActivity extends BaseBibleActivity {
    @ViewInject(R.id.center_list)
    LRecyclerView centerList;
    @ViewInject(R.id.no_plan_in)
    LinearLayout noPlanIn;
    @ViewInject(R.id.un_save_num)
    TextView unSaveNum;
    @ViewInject(R.id.un_save_container)
    FrameLayout unSaveContainer;
    @ViewInject(R.id.no_plan_text)
    TextView noPlanText;
    @ViewInject(R.id.tv_apple)
    TextView tv_apple;
    @ViewInject(R.id.line)
    View line;
    @ViewInject(R.id.layout_bottom)
    LinearLayout layout_bottom;


    BibleStudyGroupHistoryThemeSelectActivity mActivity;
    private CommonRecyclerAdapter bileStudyGroupAdapter;
    @ViewInject(R.id.layout_main)
    LinearLayout layout_main;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Value of PersonPre.getGroupLeaders(), sent with every request; 0 hides the divider and trims
     * the empty-state text.
     */
    int mode;
    /**
     * 0 means not yet loaded, which is how initWidget decides whether to read dataM.
     */
    long gid = 0;
    /**
     * Id of the currently chosen topic; rows whose tid equals it show the red hook.
     */
    String tid = "";

    /**
     * Hands the picked topic back as "title" and "tid" extras with RESULT_OK and closes, so the
     * caller reads the choice in its result callback.
     */
    private void doCheckin(BileStudyFindDailyTopicDto dto) {
        Intent intent = new Intent();
        intent.putExtra("title", dto.getTitle());
        intent.putExtra("tid", dto.getTid());
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping gid and tid here lets a recreated activity rebuild without the dataM lookup.
        outState.putSerializable("gid", gid);
        outState.putSerializable("tid", tid);
    }

    /**
     * 还原数据
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        gid = (long) savedInstanceState.getSerializable("gid");
        tid = (String) savedInstanceState.getSerializable("tid");
        // gid is non-zero by now, so initWidget skips dataM, rebuilds the adapter and listeners,
        // and fetches again from the current paging state.
        initWidget(savedInstanceState);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        mActivity = this;
        if (gid == 0) {
            // If the dataM values are missing or of the wrong type, the cast throws, the stack
            // trace is printed and setup stops before any adapter or request exists.
            try {
                gid = (long) dataM.getData("gid");
                tid = (String) dataM.getData("tid");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
        mode = PersonPre.getGroupLeaders();
        if (mode == 0) {
            line.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
        }

        // The whole heading is bolded, then two line breaks separate it from the optional
        // explanation below.
        SpannableString ss = new SpannableString(getString(R.string.no_bible_group_theme));

        StyleSpan span = new StyleSpan(Typeface.BOLD);
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noPlanText.setText(ss);
        noPlanText.append("\n\n");
        // The explanation is added only when mode is non-zero; both branches append the same
        // string resource, the CN branch as an unstyled SpannableString.
        if (mode != 0) {
            if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("CN")) {
                SpannableString ss1 = new SpannableString(getString(R.string.no_bible_group_theme_text));
                noPlanText.append(ss1);
            } else {
                noPlanText.append(getString(R.string.no_bible_group_theme_text));
            }
        }

        // Hides the bottom bar in every mode, after the mode check above, so that check only
        // changes the divider.
        layout_bottom.setVisibility(View.GONE);
        bileStudyGroupAdapter = new CommonRecyclerAdapter<BileStudyFindDailyTopicDto>(this, R.layout.item_today_theme) {

            @Override
            public void convert(ViewHolder holder, final BileStudyFindDailyTopicDto item, int position) {
                CardView layout_body = holder.getView(R.id.layout_body);
                // Card colour follows the dark-mode setting: 0xFF262626 when dark, white
                // otherwise.
                layout_body.setCardBackgroundColor(PersonPre.getDark() ? 0xFF262626 : 0xFFffffff);

                TextView tv_title = holder.getView(R.id.tv_title);
                Tools.initTitleColor(mContext, tv_title);
                if (TextUtils.isEmpty(item.getTitle())) {
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(item.getTitle());
                }
                // This visibility is always overwritten a few lines below, since plan_center_more
                // is the same view as img.
                if (PersonPre.getGroupLeaders() == 0) {
                    holder.setViewVisibility(R.id.plan_center_more, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.plan_center_more, View.VISIBLE);
                }
                holder.getView(R.id.v_line).setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
                ImageView img = holder.getView(R.id.plan_center_more);
                img.setImageResource(R.drawable.hook_red);
                if (item.getTid().equals(tid)) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }

                // bibles may be a JSON array or a single object
                List<PlanItemDto> planItemDtos = new ArrayList<>();
                // Parses bibles as a list first; if that throws, the list is still the empty one
                // from above and the single parsed object is added to it.
                try {
                    planItemDtos = new Gson().fromJson(item.getBibles(), new TypeToken<List<PlanItemDto>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    planItemDtos.add(new Gson().fromJson(item.getBibles(), PlanItemDto.class));
                }


                String biblePlan = Tools.getBiblePlan(mActivity, planItemDtos);
                TextView tv_bilbes = holder.getView(R.id.tv_bibles);


                tv_bilbes.setText(biblePlan);
                Tools.initSubColor(mContext, tv_bilbes);

                String tv_content_read = item.getCcount() + "";
                String tv_content_like = item.getIcount() + "";
                TextView tv_ccount = holder.getView(R.id.tv_ccount);
                TextView tv_icount = holder.getView(R.id.tv_icount);
                tv_ccount.setVisibility(View.VISIBLE);
                tv_icount.setVisibility(View.VISIBLE);


                Tools.initGrayColor(mContext, tv_ccount);
                Tools.initGrayColor(mContext, tv_icount);
                holder.setText(R.id.tv_ccount, tv_content_read);
                holder.setText(R.id.tv_icount, tv_content_like);
                // dayOffset is the topic's day minus today's, both as epoch-day counts; e.g. topic 19005
                // and today 19000 give 5, so the label is after_of_day with 5.
                long noeEpochDay = Tools.getNoeEpochDay();
                int dayOffset = (int) (item.getTopicDay() - noeEpochDay);

                String days;
                // Future topics get relative labels and hide both counters; e.g. dayOffset 1 gives
                // tomorrow, dayOffset -1 gives yesterday, dayOffset -4 gives before_of_day with 4.
                if (dayOffset > 0) {
                    switch (dayOffset) {
                        case 1:
                            days = getString(R.string.tomorrow);
                            break;
                        case 2:
                            days = getString(R.string.after_tomorrow);
                            break;
                        default:
                            days = getString(R.string.after_of_day, (dayOffset));
                            break;
                    }
                    holder.setViewVisibility(R.id.tv_ccount, View.GONE);
                    holder.setViewVisibility(R.id.tv_icount, View.GONE);
                } else if (dayOffset < 0) {
                    switch (Math.abs(dayOffset)) {
                        case 1:
                            days = getString(R.string.yesterday);
                            break;
                        case 2:
                            days = getString(R.string.before_yesterday);
                            break;
                        default:
                            days = getString(R.string.before_of_day, Math.abs(dayOffset));
                            break;
                    }

                } else {
                    // dayOffset 0 falls through to here and keeps both counters visible.
                    days = getString(R.string.today);
                }
                // Converts the epoch-day count to milliseconds at 86,400,000 per day, e.g. day 2
                // becomes 172,800,000.
                long topicDay = item.getTopicDay() * 86400000L;
                String topicDate = DateStampUtils.formatUnixTime2(topicDay);
                TextView tv_topicDay = holder.getView(R.id.tv_topicDay);
                // Row shows the formatted date followed by the relative label, separated by one
                // space.
                tv_topicDay.setText(topicDate + " " + days);
                Tools.initGrayColor(mContext, tv_topicDay);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps so only one result is set before finish.
                        if (!Tools.isButtonDubleClick()) {
                            doCheckin(item);
                        }
                    }
                });
            }
        };
        // LRecyclerViewAdapter wraps the common adapter so the list can drive refresh and
        // load-more.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(bileStudyGroupAdapter);
        centerList.setLayoutManager(new LinearLayoutManager(this));
        centerList.setAdapter(lRecyclerViewAdapter);
        centerList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging at offset 0 with a full page size of 30.
                start = 0;
                limit = 30;
                getThemeHistory();
            }
        });
        centerList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // limit holds the size of the last page received; anything under 30 means the
                // server had no more rows, e.g. a 12-row page ends loading.
                if (limit < 30) {
                    centerList.setNoMore(true);
                } else {
                    getThemeHistory();
                }
            }
        });
        // Must run before the first fetch, because it loads order, which the request sends.
        initDialog();
        getThemeHistory();
    }


    private CommonFunctionPop timePop;
    /**
     * Index into the four sort labels, also sent to the server as the sort parameter.
     */
    int order;

    private void initDialog() {

        List<String> sortList = new ArrayList<>();

        sortList.add(getString(R.string.reverse_in_time));
        sortList.add(getString(R.string.sort_in_time));
        sortList.add(getString(R.string.reverse_by_readed_people));
        sortList.add(getString(R.string.sort_by_readed_people));

        // A stored -1 means no saved choice and falls back to index 0, the first label.
        order = PersonPre.getInteger("BibleStudyHistoryThemeOrde");
        if (order == -1) {
            order = 0;
        }
        tv_apple.setText(sortList.get(order));
        PersonPre.saveStyleColor("red");


        // The pop-up starts with the saved order highlighted.
        timePop = new CommonFunctionPop(this, sortList);
        timePop.setSelectPosition(order);
        timePop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int pos) {
                // A new sort choice is saved for next time, paging is reset and the list reloads
                // from the first page.
                order = pos;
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
     * Offset of the next page; advanced by the number of rows each response returns.
     */
    private int start = 0;
    /**
     * Page size asked for; after each response it becomes the count actually returned, which
     * load-more checks.
     */
    private int limit = 30;

    private void getThemeHistory() {

        // Today's epoch day is sent with the request, matching the day used for the row labels.
        long noeEpochDay = Tools.getNoeEpochDay();

        UserHttpHelper.getInstace(this).getBibleStudyFindDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, mode, order, start, limit, noeEpochDay, new BaseHttpCallBack<BileStudyFindDailyTopicResponse>(BileStudyFindDailyTopicResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the progress display before the base callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object info, BileStudyFindDailyTopicResponse result) {
                List<BileStudyFindDailyTopicDto> data = result.getData();
                // A first-page response replaces the old rows; an empty one shows the empty view
                // instead of the list and returns here.
                if (start == 0) {
                    bileStudyGroupAdapter.cleanData();
                    if (data == null || data.isEmpty()) {
                        noPlanIn.setVisibility(View.VISIBLE);
                        centerList.setVisibility(View.GONE);
                        centerList.refreshComplete(0);
                        return;
                    } else {
                        noPlanIn.setVisibility(View.GONE);
                        centerList.setVisibility(View.VISIBLE);
                    }
                }
                if (result.getData() != null) {
                    bileStudyGroupAdapter.addData(data);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    // Advances paging by the rows received; e.g. 30 rows from start 0 give start
                    // 30, then 12 more give start 42 and limit 12, so the next load-more stops.
                    limit = result.getData().size();
                    start = start + limit;
                } else {
                    // No data sets limit to 0, so load-more reports no more instead of fetching
                    // again.
                    limit = 0;
                }
                // Ends the refresh or load-more indicator on the list.
                centerList.refreshComplete(0);
            }
        });

    }

    boolean isUpTheme = false;

    @Event(value = {R.id.tv_apple, R.id.add_day, R.id.add_days, R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (isUpTheme) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_apple:
                // Opens the sort choices anchored at the bottom of the screen.
                timePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.add_day:
                // Both creation screens get the group id through dataM and are started with the
                // same request code, 1061.
                dataM.putData("gid", gid);
                Intent intent = new Intent(mContext, NewBibleStudyThemeActivity.class);
                startActivityForResult(intent, 1061);
                break;
            case R.id.add_days:
                dataM.putData("gid", gid);
                Intent intents = new Intent(mContext, NewBibleStudyThemeSActivity.class);
                startActivityForResult(intents, 1061);
                break;

        }
    }


}
