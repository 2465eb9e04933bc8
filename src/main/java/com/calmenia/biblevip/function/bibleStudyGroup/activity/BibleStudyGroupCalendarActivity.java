/*
 * Shows one study group's check-in calendar above a paged list of the group's check-in ideas,
 * where the user can like, comment, reply and delete. The group id `gid` is read from `dataM` in
 * `initWidget`; when it is present, that method starts three loads: member stats, the first page
 * of ideas, and a 48-month `ViewPager` centred on the current month. Each month's page is a
 * `BibleStudyDateFragment`, and its data reaches `hashMap` only through `setCalendarData`; the
 * page-change listener reads that map to show the monthly count. `DesIdeasAdapter` calls back into
 * this activity for each action on an idea. One bottom input dialog is shared by all replies:
 * `showEditDialog` stores the `editListener` that the post button calls, and closing the dialog
 * clears it.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyDateFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.BibleStudyMemberDto;
import com.calmenia.httplib.dto.BileStudyCalendarDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 小组日历界面
 *
 */
@ContentView(value = R.layout.activity_bible_study_calendar)
public class BibleStudyGroupCalendarActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener {

    /**
     * Anchor view for the comment popup, which `initShowIdeasComment` shows at the bottom of this
     * layout.
     */
    @ViewInject(value = R.id.layout_main)
    LinearLayout layout_main;
    @ViewInject(value = R.id.date_text)
    TextView dateText;
    @ViewInject(value = R.id.plan_date_pager)
    ViewPager planDatePager;

    @ViewInject(value = R.id.layout_ideas)
    LinearLayout layout_ideas;
    @ViewInject(value = R.id.recycler_ideas)
    LRecyclerView recyclerView;
    DesIdeasAdapter desIdeasAdapter;
    LRecyclerViewAdapter lRecyclerViewAdapter;
    @ViewInject(value = R.id.tv_all_c_num)
    TextView tv_all_c_num;
    @ViewInject(value = R.id.tv_date)
    TextView tv_date;//最后打卡时间
    @ViewInject(value = R.id.tv_month_num)
    TextView tv_month_num;//本月打卡数量
    /**
     * One entry per pager page, so a page position indexes this list directly; `initCalendar`
     * fills it with exactly 48 months.
     */
    private List<DateChooseDto> calendarList;
    /**
     * Offset of the next ideas page to request; it grows by the number of items each successful
     * response returns and drops by one for each idea deleted here.
     */
    private int start = 0;
    /**
     * Serves as both the request size and the size of the last page received; a value below 30
     * tells the load-more listener that the end was reached, and errors or null data set it to 0.
     */
    private int limit = 30;
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;
    /**
     * Taken from `PersonPre.getGroupLeaders()`; any nonzero value makes `isManager` return true
     * for every uid.
     */
    int levelFlag;

    /**
     * Group id; 0 means it could not be read, and then none of the network loads in `initWidget`
     * run.
     */
    long gid;
    PagerAdapter pagerAdapter;
    /**
     * Month data keyed by pager position, written by `setCalendarData` and read when a page is
     * selected.
     */
    HashMap<Integer, List<BileStudyCalendarDto>> hashMap;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // `gid` is boxed to a `Long` here, which lets `onRestoreInstanceState` cast it straight
        // back.
        outState.putSerializable("gid", gid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Unboxes the saved `Long`; this throws if the key is absent from the bundle.
        gid = (long) savedInstanceState.getSerializable("gid");
        // The state is not rebuilt in place: after 100 ms the id is put back into `dataM`, where
        // `initWidget` looks for it, a fresh instance is started, and this one finishes.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataM.putData("gid", gid);
                startActivityClass(BibleStudyGroupCalendarActivity.class);
                finish();
            }
        }, 100);

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            // The cast throws when the key is missing or holds another type, because unboxing null
            // raises an exception. `gid` then becomes 0 and the method returns before the adapter,
            // dialog or pager are set up.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            gid = 0;
            return;
        }
        boolean isDark = PersonPre.getDark();
        // Both like drawables are resolved once for the current theme and reused by the comment
        // dialog's `onLike` callback.
        like = ContextCompat.getDrawable(BibleStudyGroupCalendarActivity.this, R.drawable.idea_like_select_light);
        unLike = ContextCompat.getDrawable(BibleStudyGroupCalendarActivity.this, isDark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        levelFlag = PersonPre.getGroupLeaders();
        hashMap = new HashMap<>();
        // Fixes the calendar pager at 240 dp tall, whatever the layout file says.
        planDatePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240)));
        initDialog();
        // Stays hidden until `getIdeasData` receives a non-empty page.
        layout_ideas.setVisibility(View.GONE);
        desIdeasAdapter = new DesIdeasAdapter(BibleStudyGroupCalendarActivity.this, this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // A last page shorter than 30 items, or a `limit` zeroed by an error, means no
                // more data, so no further request is sent.
                if (limit < 30) {
                    recyclerView.setNoMore(true);
                    return;
                }
                getIdeasData();
            }
        });
        // Only appending is supported; the list is always reset through `start == 0`, never by
        // pull-to-refresh.
        recyclerView.setPullRefreshEnabled(false);
        // Without a valid group id every request would target group 0, so none are sent.
        if (gid != 0) {
            getMember();
            getIdeasData();
            initCalendar();
        }
    }

    /**
     * Loads the current user's check-in summary for this group and fills in the last check-in time
     * and the total check-in count.
     */
    private void getMember() {
        /**获取成员打卡信息**/
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyMember(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class, getBaseContext()) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, BibleStudyMemberResponse bibleResponse) {
                BibleStudyMemberDto dto = bibleResponse.getData();
                // The server's Unix timestamp is formatted through
                // `DateStampUtils.formatUnixTime2`.
                tv_date.setText(DateStampUtils.formatUnixTime2(dto.getLasttime()));
                tv_all_c_num.setText(dto.getCheckinCount() + "");
            }
        });
    }

    /**
     * Requests one page of check-in ideas at `start` with size `limit`, then appends the page and
     * advances the paging state. Only this method and a successful idea delete change `start`.
     */
    private void getIdeasData() {


        /**
         * 分页获取打卡感想
         */
        UserHttpHelper.getInstace(BibleStudyGroupCalendarActivity.this).getBibleStudyGroupCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), gid, PersonPre.getUserID(), start, limit, new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, BibleStudyGroupCalendarActivity.this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }


            @Override
            public void onResultSuccess(Object tag, BibleStudyGroupCheckinIdeasResponse response) {
                // `start` is 0 only for the first request, so any old items are dropped before the
                // first page is added.
                if (start == 0) {
                    desIdeasAdapter.clear();
                }
                if (response.getData() != null) {
                    if (!response.getData().isEmpty()) {
                        layout_ideas.setVisibility(View.VISIBLE);
                    }
                    desIdeasAdapter.addAll(response.getData());
                    // For example, a first reply of 30 items gives `limit` 30 and `start` 30. A
                    // second reply of 12 items gives `limit` 12 and `start` 42. The next load-more
                    // then sees 12 < 30 and marks the list finished.
                    limit = response.getData().size();
                    start += limit;
                } else {
                    // Null data counts as the end of the list, so paging stops.
                    limit = 0;
                }

                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the loading state of the `LRecyclerView` so it can take the next load-more
                // event.
                recyclerView.refreshComplete(0);


            }

            @Override
            public void onResultError(String errorMas) {
                super.onResultError(errorMas);
                // Errors zero `limit`, so later scrolls show "no more" instead of retrying.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete(0);
            }
        });
    }

    /**
     * Builds 48 consecutive months starting two years before the current month and attaches them
     * to the pager. For current month M of year Y: index 0 is (Y-2, M), index 24 is (Y, M), and
     * index 47 is the month before M in year Y+1.
     */
    private void initCalendar() {
        calendarList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2;
        // `Calendar.MONTH` counts from zero, so adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 48; i++) {
            DateChooseDto dateChooseDto = new DateChooseDto();
            dateChooseDto.setYear(year);
            dateChooseDto.setMonth(month);
            calendarList.add(dateChooseDto);
            month++;
            // Wraps from December to January and moves to the next year, so the 48 entries stay
            // consecutive across year boundaries.
            if (month > 12) {
                month = 1;
                year++;
            }
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        planDatePager.setAdapter(pagerAdapter);
        planDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title is "year-month" with no zero padding, for example "Y-3".
                dateText.setText(String.format("%s-%s", calendarList.get(position).getYear(), calendarList.get(position).getMonth()));
                // If no data was stored for this position through `setCalendarData`, or the list
                // is empty, the count shows 0.
                List<BileStudyCalendarDto> dataList = hashMap.get(position);
                if (dataList != null && !dataList.isEmpty()) {
                    tv_month_num.setText(dataList.size() + "");
                } else {
                    tv_month_num.setText("0");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Index 24 is the current month. The title is also set directly on the next line, so it is
        // correct on first display.
        planDatePager.setCurrentItem(24);
        dateText.setText(String.format("%s-%s", calendarList.get(24).getYear(), calendarList.get(24).getMonth()));
        // Fills the month count for the first page, because `hashMap` is still empty at this
        // point.
        getCalendar();
    }

    /**
     * Always asks for the current year and month, whatever page is showing. The result goes
     * straight into `tv_month_num` and is not stored in `hashMap`.
     */
    private void getCalendar() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        UserHttpHelper.getInstace(BibleStudyGroupCalendarActivity.this).getBibleStudyCalendar(PersonPre.getUserID(), PersonPre.getUserToken(), gid, year, month, new BaseHttpCallBack<BileStudyCalendarResponse>(BileStudyCalendarResponse.class, BibleStudyGroupCalendarActivity.this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }


            @Override
            public void onResultSuccess(Object tag, BileStudyCalendarResponse response) {
                if (response.getData() != null && !response.getData().isEmpty()) {
                    tv_month_num.setText(response.getData().size() + "");
                } else {
                    tv_month_num.setText("0");
                }

            }


        });
    }

    /**
     * Back closes the screen; the arrows move the pager one month. `ViewPager` clamps the target
     * to 0 through 47, so pressing past either end does nothing.
     */
    @Event(value = {R.id.activity_back, R.id.to_front_page, R.id.to_next_page})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                BibleStudyGroupCalendarActivity.this.finish();
                break;
            case R.id.to_front_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() - 1);
                break;
            case R.id.to_next_page:
                planDatePager.setCurrentItem(planDatePager.getCurrentItem() + 1);
                break;
        }
    }

    /**
     * 删除说说
     *
     * @param cid
     * @param flag
     */
    @Override
    public void doDeleteIdeas(final long cid, final int flag) {
        // Asks the user to confirm first; only the dialog's positive button sends the delete
        // request.
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onHttpDeleteIdeas(cid, flag);
            }
        });
    }

    /**
     * 发送删除请求
     *
     * @param cid
     * @param flag
     */
    private void onHttpDeleteIdeas(final long cid, int flag) {
        UserHttpHelper.getInstace(this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, flag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // A result of 1 means success. Only then is the item with this `cid` removed from
                // the adapter; any other result leaves the list unchanged.
                if (response.getData() == 1) {
                    desIdeasAdapter.delete(cid);
                    start--;
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 点赞点击
     *
     * @param tv_like
     * @param cid
     * @param like2
     */
    @Override
    public void onLike(TextView tv_like, long cid, String like2) {
        // `Tools.isLike` stays false while the like request is pending and is set back to true
        // only on success. `onDestroy` also resets it.
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, like2, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonStringResponse response) {
                // The server returns the new like text, which replaces the label directly.
                tv_like.setText(response.getData());
                Tools.isLike = true;
            }
        });
    }

    /**
     * 回复评论
     *
     * @param position
     * @param dto
     * @param fuid
     * @param funame
     * @param rid
     */
    @Override
    public void doReplyComment(final int position, final BibleStudyGroupCheckinIdeasDto dto, final String fuid, String funame, final String rid, String content, View.OnClickListener onRefreshListener) {
        // The reply sender's nickname comes from the user info JSON stored in `PersonPre`, parsed
        // with Gson.
        Gson gson = new Gson();
        UserDto userDto;
        userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        String nikeName = userDto.getNickName();


        UserHttpHelper.getInstace(this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(), nikeName, dto.getCid(), fuid, funame, rid, content, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {
                // A result of 0 shows a failure toast. A result of 1 calls the dialog's refresh
                // listener, which reloads its comment list; any other value does nothing.
                if (response.getData() == 0) {
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }
                if (response.getData() == 1) {
                    onRefreshListener.onClick(null);
                }
            }


        });
    }

    /**
     * 弹出编辑框
     *
     * @param listener
     */
    @Override
    public void showEditDialog(BibleStudyGroupDesActivity.DialogEditListener listener) {
        // Stores the target for the post button. The dialog's dismiss handler clears it 100 ms
        // later, so each reply needs a new call to this method.
        editListener = listener;
        alertDialog.show();
        // The 100 ms delay lets the dialog window attach before the edit box takes focus and the
        // soft keyboard opens.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                InputMethodUtils.show(mContext, commentEdit);
            }
        }, 100);
    }

    /**
     * 获取评论
     *
     * @param position
     * @param dto
     * @param tv_like
     */
    @Override
    public void doGetComment(
            final int position, final BibleStudyGroupCheckinIdeasDto dto,
            TextView tv_like) {
        // Loads the comments for one idea, then opens the comment popup with them through
        // `initShowIdeasComment`.
        UserHttpHelper.getInstace(BibleStudyGroupCalendarActivity.this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), dto.getCid(), new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, BibleStudyGroupCalendarActivity.this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(
                            Object tag, BibleStudyGroupIdeasCommentResponse bibleStudyGroupIdeasCommentResponse) {
                        initShowIdeasComment(position, dto, bibleStudyGroupIdeasCommentResponse.getData(), tv_like);
                    }


                });
    }

    /**
     * 跳转到当日打卡页面
     *
     * @param dto
     */
    @Override
    public void onYYClick(BibleStudyGroupCheckinIdeasDto dto) {
        // Passes `flag` "2", the group id and the idea's `tid` through `dataM` before starting
        // `BibleStudyGroupTodayActivity` with request code 2040.
        dataM.putData("flag", "2");
        dataM.putData("gid", gid);
        dataM.putData("tid", dto.getTid());
        startActivityForResult(new Intent(mContext, BibleStudyGroupTodayActivity.class), 2040);
    }

    /**
     * 展示评论
     *
     * @param position
     * @param dto
     * @param commentsList
     * @param tv_like
     */
    private void initShowIdeasComment(final int position, final BibleStudyGroupCheckinIdeasDto dto,
                                      final List<BibleStudyGroupIdeasCommentDto> commentsList, final TextView tv_like) {

        // Builds the comment popup from the fetched list and wires its reply, delete and like
        // callbacks back to this activity.
        final BibleStudyGroupIdeasCommentDialog dialog = new BibleStudyGroupIdeasCommentDialog(mContext, dto, commentsList);
        // The dialog's own refresh listener is captured once and passed to the reply and delete
        // handlers, so a success reloads that same popup.
        final View.OnClickListener onRefreshListener = dialog.getOnRefreshListener();
        dialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onReply(final BibleStudyGroupIdeasCommentDto item) {
                BibleStudyGroupDesActivity.DialogEditListener listener = new BibleStudyGroupDesActivity.DialogEditListener() {
                    @Override
                    public void onEdit(String content) {
                        // A null item means the reply targets the idea itself, so the reply target
                        // uid, name and `rid` are sent as empty strings.
                        if (item != null) {
                            String fuid = item.getFuid();
                            String funame = item.getFuname();
                            String rid = item.getRid();
                            doReplyComment(position, dto, fuid, funame, rid, content, onRefreshListener);
                        } else {
                            doReplyComment(position, dto, "", "", "", content, onRefreshListener);
                        }
                    }
                };
                showEditDialog(listener);
            }

            @Override
            public void onDelete(BibleStudyGroupIdeasCommentDto bibleCommentDto, int flag) {

                final long cid = dto.getCid();
                // A non-null comment is deleted by its `rid`. A null comment means the idea itself
                // is being deleted, which goes through `doDeleteIdeas` and its confirmation
                // dialog.
                if (bibleCommentDto != null) {
                    final String rid = bibleCommentDto.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(),
                            PersonPre.getUserToken(), cid, rid, flag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {

                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object tag, CommonResponse response) {
                                    if (response.getData() == 1) {
                                        onRefreshListener.onClick(null);
                                    }
                                }


                            });
                } else {
                    doDeleteIdeas(cid, flag);
                }
            }

            @Override
            public void onLike(String like) {
                tv_like.setText(like);
                // The icon and colour come from the like flag stored locally in `PersonalPre` for
                // this `cid`, not from the server response.
                boolean isLike = PersonalPre.getBibleStudyGroupIdeaLikeListFlag(dto.getCid());
                if (isLike) {
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(BibleStudyGroupCalendarActivity.this.like, null, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                } else {
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(unLike, null, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }
            }
        });
        dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto recordIdeasDto) {

    }

    Drawable like;
    Drawable unLike;

    BibleStudyGroupDesActivity.DialogEditListener editListener;

    /**
     * 初始化评论框
     */
    private void initDialog() {
        // Creates the single bottom input dialog shared by every reply. Text goes to whichever
        // `editListener` was set last, and the dialog is never recreated.
        alertDialog = new AlertDialog.Builder(this,
                R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = alertDialog.getWindow()
                .getAttributes();
        // Full screen width, so the input bar spans the bottom edge.
        lp.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_comment_write, null);
        // Applies the current skin to the inflated view before it is added to the dialog.
        SkinManager.getInstance().injectSkin(view);
        commentEdit = view.findViewById(R.id.write_comment);
        postComment = view.findViewById(R.id.post_comment);
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button's colour only signals whether there is text to send; clicks are
                // checked separately below.
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected with one of two messages. If the hint is still the
                // default `write_comment` string, `comment_word_empty` is shown; otherwise
                // `reply_empty` is shown.
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment)) && TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                }
                if (TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                // With no listener set, nothing is sent, but the text is still cleared and the
                // dialog closed.
                if (editListener != null) {
                    editListener.onEdit(commentEdit.getText().toString());
                }
                commentEdit.setText("");
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // After 100 ms the keyboard is hidden and the listener is cleared, so a later
                // dialog cannot post into the previous target.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        editListener = null;
                    }
                }, 100);
            }
        });
        alertDialog.setView(view);

    }


    /**
     * Stores the month data for one pager position; `onPageSelected` reads it to show that month's
     * check-in count.
     */
    public void setCalendarData(int position, List<BileStudyCalendarDto> data) {
        hashMap.put(position, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared like flag, so a like request still pending when the screen closes does
        // not leave `Tools.isLike` false.
        Tools.isLike = true;
    }

    @Override
    public boolean isManager(String uid) {
        // The uid argument is ignored; the answer depends only on the group-leader flag read at
        // start-up.
        return levelFlag != 0;
    }

    /**
     * Supplies one `BibleStudyDateFragment` per month. `FragmentPagerAdapter` keeps the fragments
     * it has created in the fragment manager, so `getItem` runs only for a page that has no
     * fragment yet.
     */
    private class PagerAdapter extends FragmentPagerAdapter {


        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each fragment gets the group id, its own position and the whole month list, and
            // finds its year and month by position.
            return new BibleStudyDateFragment(gid, position, calendarList);
        }

        @Override
        public int getCount() {
            // Always 48, the size `initCalendar` builds.
            return calendarList.size();
        }


    }
}
