/*
 * Shows one study group's detail page: a header with the group's cover, title, member count,
 * notice, rank avatars, today's topics and an admin shortcut menu, above a paged list of members'
 * check-in ideas. The group id arrives through dataM in initWidget and is kept across recreation,
 * and every request is keyed on it. onResume and pull-to-refresh call getGroupDes, which stores
 * the group dto and then starts the rank request, the first idea page and the today-topic request;
 * only when topics arrive does initViewData fill the header, so header handlers assume dto is
 * already set. Idea-row actions come back through the DesIdeasClickListener methods, and one
 * shared bottom dialog collects comment text for whichever DialogEditListener was last handed to
 * showEditDialog.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.blurTrans.BlurTransformation;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.DesIdeasAdapter;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupDesMenuDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.BibleStudyGroupIdeasCommentDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.DialogChangeName;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.GroupReportDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.OnDialogItemClickListener;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpCallBackList;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.BibleStudyGroupCheckinIdeasResponse;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.BibleStudyGroupRankResponse;
import com.calmenia.httplib.resp.BibleStudyMemberResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements DesIdeasAdapter's click callbacks so the adapter hands likes, deletes, comments and
 * navigation back to this screen, and serves as the SwipeRefreshLayout listener that reloads the
 * whole page.
 */
@ContentView(R.layout.activity_bible_study_group_des)
public class BibleStudyGroupDesActivity extends BaseBibleActivity implements DesIdeasAdapter.DesIdeasClickListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.igm_share)
    ImageView igm_share;
    @ViewInject(R.id.tv_share)
    TextView tv_share;
    @ViewInject(R.id.igm_set)
    ImageView igm_set;
    @ViewInject(R.id.tv_set)
    TextView tv_set;
    @ViewInject(R.id.igm_calendar)
    ImageView igm_calendar;
    @ViewInject(R.id.tv_calendar)
    TextView tv_calendar;
    @ViewInject(R.id.layout_calendar)
    LinearLayout layout_calendar;
    @ViewInject(R.id.layout_main)
    FrameLayout layout_main;
    @ViewInject(R.id.recycler_ideas)
    LRecyclerView recyclerView;

    @ViewInject(R.id.view_title)
    LinearLayout view_title;
    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.title_line)
    View title_line;

    @ViewInject(R.id.nested)
    NestedScrollView nested;

    @ViewInject(R.id.tv_apply)
    TextView tv_apply;
    /**
     * A value of 0 means the id could not be read; onResume sends no requests in that case.
     */
    long gid; // 读经组id
    ImageView img_head_bg, img_head;
    TextView tv_name, tv_introduce, tv_notheme,
            tv_member, tv_history_theme, tv_ranking, tv_announcement, tv_waitCount, tv_addTheme;
    View line1, line_mune;
    LinearLayout layout_member;
    RelativeLayout layout_ideas;
    LinearLayout layout_body, layout_bible, layout_heard_main;
    /**
     * Set by initTodayTopic and null until the first topic response; handed to the apply screen
     * through dataM.
     */
    List<BibleStudyGroupTodayTopicDto> bibleStudyGroupTodayTopicDtoList;
    /**
     * Null until getGroupDes succeeds; the menu, header click handlers and initViewData read
     * fields from it, so they rely on that response having arrived.
     */
    BibleStudyGroupDto dto;
    /**
     * Static and replaced by initViewData on every group load; isLeader scans whatever list was
     * stored last.
     */
    public static List<LeadersDto> leaders;//读经组管理员
    /**
     * Built once by getHeardView and cached, so re-attaching the header never re-inflates it or
     * rebinds its widgets.
     */
    View head;
    DesIdeasAdapter desIdeasAdapter;
    /**
     * recycler_ranks is the horizontal avatar strip, recycler_mune the admin shortcut strip and
     * recycler_topic today's topic list; all three live inside the header view.
     */
    RecyclerView recycler_ranks, recycler_mune, recycler_topic; // 排行版
    CommonRecyclerAdapter ranksAdapter;
    LRecyclerViewAdapter lRecyclerViewAdapter;
    @ViewInject(R.id.activity_back)
    ImageFilterView activity_back;
    /**
     * The single bottom comment dialog built by initDialog; commentEdit and postComment are its
     * input and send button, reused for every reply.
     */
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;
    private BibleReadDao bibleReadDao;
    /**
     * True for two seconds after a pull-to-refresh starts, so a second pull in that window does
     * not start another load.
     */
    private boolean isRefresh = false;
    /**
     * Receives the text of the next posted comment; set by showEditDialog and cleared 100 ms after
     * the dialog is dismissed.
     */
    DialogEditListener editListener;
    /**
     * Chosen for dark or light mode in initWidget; the comment dialog's onLike callback applies
     * one of them to the list row's like counter.
     */
    Drawable like, unLike;
    @ViewInject(R.id.main_refresh)
    SwipeRefreshLayout mMainRefresh;

    /**
     * Stores the receiver before showing the dialog, so the send button delivers text to this
     * caller. The focus and keyboard calls are posted 100 ms after show() instead of running
     * immediately after it.
     */
    @Override
    public void showEditDialog(final DialogEditListener editListener) {
        this.editListener = editListener;
        alertDialog.show();
        x.task().postDelayed(new Runnable() {
            // 打开软键盘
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
     * One-method callback that gets the comment text once the send button has accepted it as
     * non-empty.
     */
    public interface DialogEditListener {
        void onEdit(String content);
    }

    /**
     * Keeps gid under the "gid" key as a boxed Long so a recreated activity can query the same
     * group.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("gid", gid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The cast unboxes the stored Long; if the key were absent the null would make the
        // unboxing throw. This runs after onCreate and before onResume, so the restored id is in
        // place before onResume starts requests.
        gid = (long) savedInstanceState.getSerializable("gid");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After 100 ms a new wrapping adapter is built around the same idea adapter and the cached
        // header is attached again; because getHeardView returns the cached view, all header
        // widget fields stay valid.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
                recyclerView.setAdapter(lRecyclerViewAdapter);
                lRecyclerViewAdapter.addHeaderView(getHeardView());
            }
        }, 100);

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        try {
            // Any failure here, such as no "gid" entry, is caught and leaves gid at 0, which later
            // suppresses the onResume requests.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears the saved role before this group's role is known, so isManager and initTodayTopic
        // treat the user as a plain member until initViewData saves the real role.
        PersonPre.saveGroupLeaders(0);
        bibleReadDao = new BibleReadDao();
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());
        // Both like drawables and the apply button color are picked once from the dark-mode flag
        // at creation time.
        like = ContextCompat.getDrawable(BibleStudyGroupDesActivity.this, PersonPre.getDark() ? R.drawable.idea_like_select_dark : R.drawable.idea_like_select_light);
        unLike = ContextCompat.getDrawable(BibleStudyGroupDesActivity.this, PersonPre.getDark() ? R.drawable.idea_like_dark : R.drawable.idea_like_light);
        tv_apply.setTextColor(ContextCompat.getColor(BibleStudyGroupDesActivity.this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));//设置文字颜色
        // Needs bibleReadDao from above, since it reads the current reading Bible's book catalog.
        initVerseArray();
        desIdeasAdapter = new DesIdeasAdapter(this, BibleStudyGroupDesActivity.this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(desIdeasAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // The idea list stays hidden until a page with non-null data arrives in getIdeasData.
        recyclerView.setVisibility(View.GONE);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //添加头部
        lRecyclerViewAdapter.addHeaderView(getHeardView());
        // limit holds the size of the last page received, so anything under 30 means the server
        // ran out. Example: a page of 12 ideas sets limit to 12, and the next load-more call marks
        // the list as having no more instead of asking again. Error paths set limit to 0, which
        // also stops paging.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (limit < 30) {
                    recyclerView.setNoMore(true);
                    return;
                }
                getIdeasData();
            }
        });

        // Pull-down is handled by the outer SwipeRefreshLayout instead, so the list's own pull
        // refresh is off.
        recyclerView.setPullRefreshEnabled(false);
        // initDialog must run before any idea row can call showEditDialog, since that method uses
        // alertDialog and commentEdit.
        initView();
        initDialog();
        initName();
        mMainRefresh.setOnRefreshListener(this);
    }


    /**
     * Fetches the current user's membership record in this group and stores its nickname in
     * PersonPre; the progress indicator is turned off for this background call.
     */
    private void initName() {
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyMember(PersonPre.getUserID(), gid, new BaseHttpCallBack<BibleStudyMemberResponse>(BibleStudyMemberResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, BibleStudyMemberResponse response) {

                PersonPre.saveGroupNickname(response.getData().getNickname());
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped by a fixed two-second timer, not by the requests finishing, so it
        // disappears after two seconds whatever the network state.
        if (!isRefresh) {
            isRefresh = true;
            initHttp();
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMainRefresh.setRefreshing(false);
                    isRefresh = false;
                }
            }, 2000);
        }
    }

    private void initHttp() {
        getGroupDes();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads the group, ranks, ideas and topics, so changes made
        // on screens started from here show up without extra wiring.
        if (gid != 0)
            initHttp();

    }


    /**
     * Loads the group and chains the rest: on success it stores dto, requests ranks, resets paging
     * so the idea list is replaced, then asks for today's topics and fills the header only when
     * those arrive. If the topic request fails, the header keeps its previous content.
     */
    private void getGroupDes() {
        HttpConnect httpConnect = new HttpConnect(this, false);
        Request request = new UserRequestHelper().getBibleStudyGroupDes(PersonPre.getUserID(), gid);
        httpConnect.doCall(request, new HttpCallBackBean<BibleStudyGroupDto>(BibleStudyGroupDto.class) {
            @Override
            public void onResponse(String rmsg, BibleStudyGroupDto bean) {
                BibleStudyGroupDesActivity.this.dto = bean;
                doGetRanks();
                // Resetting to offset 0 makes getIdeasData clear the adapter before adding, so a
                // reload never appends a duplicate first page.
                start = 0;
                limit = 30;
                recyclerView.setLoadMoreEnabled(true);
                recyclerView.setNoMore(false);
                getIdeasData();
                UserRequestHelper helper = new UserRequestHelper();
                // Topics are requested for the current epoch day from Tools, so the list is tied
                // to the device's notion of today.
                long noeEpochDay = Tools.getNoeEpochDay();
                Request todayRequest = helper.doTodayTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, noeEpochDay);
                httpConnect.doCall(todayRequest, new HttpCallBackList<BibleStudyGroupTodayTopicDto>(BibleStudyGroupTodayTopicDto.class) {
                    @Override
                    public void onResponse(String rmsg, List<BibleStudyGroupTodayTopicDto> list) {
                        // A null list becomes empty so initTodayTopic and TodayTopicAdapter can
                        // call size() and isEmpty() without checks.
                        if (list == null) list = new ArrayList<>();
                        initTodayTopic(list);
                        // Runs after initTodayTopic so the stored topic list is current when
                        // initViewData decides whether to show the no-topic notice.
                        initViewData();
                    }
                });
            }
        });
    }

    /**
     * Requests the ranking for today's epoch day and replaces the avatar strip's contents with the
     * result.
     */
    private void doGetRanks() {// 排行榜
        long noeEpochDay = Tools.getNoeEpochDay();
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).getBibleStudyGroupRanks(gid, 0, noeEpochDay, new BaseHttpCallBack<BibleStudyGroupRankResponse>(BibleStudyGroupRankResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, BibleStudyGroupRankResponse response) {
                List<BibleStudyGroupRankDto> data = response.getData();
                // Clearing before adding keeps repeated reloads from stacking duplicate avatars.
                ranksAdapter.cleanData();
                ranksAdapter.addData(data);
            }
        });
    }

    /**
     * 页面点击响应事件<Event>
     */

    @Event(value = {R.id.activity_back, R.id.tv_apply, R.id.layout_set, R.id.layout_share, R.id.layout_calendar})
    private void onClick(View view) {
        // Taps within 500 ms of the previous one are dropped, so a double tap cannot open two
        // screens or two dialogs.
        if (Tools.isButtonDubleClick500()) return;
        switch (view.getId()) {
            case R.id.activity_back: finish(); break;// 返回
            case R.id.layout_set: // 设置
                BibleStudyGroupDesMenuDialog dialog = new BibleStudyGroupDesMenuDialog(BibleStudyGroupDesActivity.this);
                dialog.setClickListener(clickListener);
                dialog.show();
                break;
            case R.id.tv_apply: // 申请打卡
                // The apply screen gets the group id and today's topic list through dataM; 2033 is
                // only the request code passed to startActivityForResult.
                dataM.putData("gid", gid);
                dataM.putData("todayList", bibleStudyGroupTodayTopicDtoList);
                startActivityForResult(new Intent(mContext, BibleStudyGroupAppleIdeasActivity.class), 2033);
                break;
            case R.id.layout_share: // 分享
                BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                startActivityClass(BibleStudyGroupShareActivity.class);
                break;
            case R.id.layout_calendar:  // 打卡日历
                dataM.putData("gid", gid);
                startActivityClass(BibleStudyGroupCalendarActivity.class);
                break;
        }
    }

    /**
     * Sends a report through the feedback endpoint: the text is prefixed with the group title and
     * id, ext carries device model, SDK level and app version, and the sender falls back to the
     * device UUID when no user id is stored. A returned data value of 1 shows the success tip,
     * anything else the failure tip.
     */
    private void submitFeed(String content) {
        String ext = Build.MODEL + "/" + Build.VERSION.SDK_INT + "/" + getPackageInfo().versionName;
        String prefix = "[举报：" + dto.getTitle() + "(" + dto.getGid() +  ")]";
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).feedback(0, prefix + content,
            !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(BibleStudyGroupDesActivity.this).getDeviceUuid().toString(),
            null, ext, "", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object originalData, CommonResponse response) {
                    if (response.getData() == 1) {
                        showTipsId(R.string.report_success);
                    } else {
                        showTipsId(R.string.report_failed);
                    }
                }
            });
    }

    /**
     * 点击事件监听回调
     */
    OnDialogItemClickListener clickListener = new OnDialogItemClickListener() {
        @Override
        public void onItemClick(int menuId) {
            switch (menuId) {
                case 1:     //修改信息
                    BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                    startActivityForResult(new Intent(mContext, NewBibleStudyGroupActivity.class), 2036);
                    break;
                case 2:     //成员管理
                    BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                    BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                    startActivityClass(BibleStudyGroupMemberActivity.class);
                    break;
                case 3:     //数据统计
                    BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                    BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                    startActivityClass(BibleStudyGroupStatisticsActivity.class);
                    break;
                case 4:     //打卡日历
                    BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                    startActivityClass(BibleStudyGroupCalendarActivity.class);
                    break;
                case 5:     //重命名
                    new DialogChangeName(mContext, getString(R.string.my_title), new DialogChangeName.ChangeNameListener() {
                        @Override
                        public void onChangeName(String name) {
                            doChangeName(name);
                        }
                    }).show();
                    break;
                case 6:     // 分享
                    BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                    startActivityClass(BibleStudyGroupShareActivity.class);
                    break;
                case 7:     // 退出
                    DialogHelper.showEasyDialog(mContext, "确定退出读经组吗?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm dialog is dismissed first; a role-2 leader is then sent
                            // to the dissolve-or-transfer choice, and everyone else quits
                            // directly.
                            dialog.dismiss();
                            if (isLeader(PersonPre.getUserID())) {
                                showLeaderQuitDialog();
                            } else {
                                onGroupQuit();
                            }

                        }
                    });
                    break;
                case 8:     // 举报
                    new GroupReportDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report dialog's listener casts the view it receives to EditText
                            // and reads its text as the report body.
                            String content = ((EditText)v).getText().toString();
                            submitFeed(content);
                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * With more than one member the leader can either open the transfer screen (request code 2039)
     * or dissolve; alone, only dissolving is offered. Both dissolve buttons lead to showAgain, so
     * dissolving always takes a second confirmation.
     */
    private void showLeaderQuitDialog() {
        if (dto.getUserCount() > 1) {
            DialogHelper.showDialog(mContext,
                    "组长无法退出读经组，你可以选择 解散读经组或转移组长身份!",
                    "转移身份", "解散",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                            BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                            Intent intent = new Intent(mContext, BibleStudyGroupMemberToglActivity.class);
                            startActivityForResult(intent, 2039);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAgain();
                            dialog.dismiss();
                        }
                    });
        } else {
            DialogHelper.showEasyDialog(mContext, "组长无法退出读经组，你可以选择 解散读经组或转移组长身份!", "解散", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAgain();
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Second confirmation before dissolving; only its positive button reaches onGroupDelete.
     */
    private void showAgain() {
        DialogHelper.showEasyDialog(mContext, "确定解散读经组吗?解散后所有资料(包括主题、心得、打卡记录等)无法找回。",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onGroupDelete();
                    }
                });
    }

    /**
     * Finishes the screen only when the server returns 1; any other result leaves the page open
     * with no message.
     */
    private void onGroupDelete() {
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).postGropDelete(PersonPre.getUserID(), PersonPre.getUserToken(), gid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonResponse response) {
                if (response.getData() == 1) {
                    finish();
                }
            }
        });
    }

    /**
     * Same result rule as dissolving: only a returned 1 closes the screen.
     */
    private void onGroupQuit() {
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).postGropQuit(PersonPre.getUserID(), PersonPre.getUserToken(), gid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonResponse response) {
                if (response.getData() == 1) {
                    finish();
                }
            }
        });
    }

    private void doChangeName(final String name) {
        // Blank names are dropped without a request or message.
        if (TextUtils.isEmpty(name)) return;
        // The current user id is sent both as the requester and as the member whose name changes;
        // on success the locally saved group nickname is updated to the new name.
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).postMemberName(PersonPre.getUserID(), PersonPre.getUserToken(), gid, PersonPre.getUserID(), name, 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonResponse response) {
                if (response.getData() == 1) {
                    showTipsText(getString(R.string.edit_success));
                    PersonPre.saveGroupNickname(name);
                }
            }
        });
    }

    /**
     * Paging cursor: start is the offset of the next page, limit is first the requested size and
     * then the size of the last page received. Example: a first page of 30 gives start 30, limit
     * 30; a second page of 8 gives start 38, limit 8, and onLoadMore then stops.
     */
    private int start = 0, limit = 30;
    /**
     * True while the title bar is in its expanded look; the scroll listener compares against it so
     * changedState fires only on transitions.
     */
    private boolean isHeadShow = true;


    /**
     * Loads one page of check-in ideas from start with size limit; a request from offset 0
     * replaces the list, later ones append.
     */
    private void getIdeasData() {// 加载心得列表
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).getBibleStudyGroupCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), gid, start, limit, new BaseHttpCallBack<BibleStudyGroupCheckinIdeasResponse>(BibleStudyGroupCheckinIdeasResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, BibleStudyGroupCheckinIdeasResponse response) {
                if (start == 0) {
                    desIdeasAdapter.clear();
                }
                if (response.getData() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    desIdeasAdapter.addAll(response.getData());
                    // The next request reuses the received size as its page size, so after a short
                    // page onLoadMore stops rather than asking again.
                    limit = response.getData().size();
                    start += limit;
                } else {
                    // A null data field counts as an empty page, so load-more stops.
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the list's loading state; the error paths below do the same so the footer
                // does not stay in loading.
                recyclerView.refreshComplete(0);
            }

            @Override
            public void onResultError(String errCode) {
                super.onResultError(errCode);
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

    // 初始化读经组信息
    private void initViewData() {
        // The cover uses a light or dark placeholder; the backdrop is the cover blurred at radius
        // 55, or a bundled blurred image when the group has no icon.
        GlideHelper.showCornerImg(dto.getIcon(), 5, img_head
                , PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default
                , PersonPre.getDark() ? R.mipmap.check_cover_default : R.mipmap.check_img_default);
        if (TextUtils.isEmpty(dto.getIcon())) {
            Glide.with(this).load(PersonPre.getDark() ? R.mipmap.blurry_bg_dark : R.mipmap.blurry_bg_light).into(img_head_bg);
        } else {
            Glide.with(this).load(dto.getIcon()).apply(RequestOptions.bitmapTransform(new BlurTransformation(55))).into(img_head_bg);
        }

        layout_member.setVisibility(View.VISIBLE);

        tv_name.setText(dto.getTitle());
        Tools.initTitleColor(mContext, tv_name);
        String beSourced = getString(R.string.introduce);
        tv_introduce.setText(beSourced);
        tv_member.setText(" | " + getString(R.string.member, dto.getUserCount()));
        tv_ranking.setText(getString(R.string.ranking) + ":");

        // Finds the current user in the leader list: 0 means ordinary member, otherwise the
        // matching entry's role 1 or 2 is kept. An entry with any other role leaves 0.
        int roles = 0;
        leaders = dto.getLeaders();
        for (LeadersDto leadersDto : leaders) {
            String uId = leadersDto.getUserId();
            if (PersonPre.getUserID().equals(uId)) {
                int role = leadersDto.getRoles();
                if (role == 1) {
                    roles = 1;
                }
                if (role == 2) {
                    roles = 2;
                }
            }
        }
        // The pending count is shown only to roles 1 and 2; when it is 0 the text is cleared. The
        // member-row click uses a non-empty text here to open the member screen on tab 2.
        if (dto.getWaitCount() > 0) {
            if (roles != 0) {
                String pending_review = getString(R.string.pending_review);
                tv_waitCount.setText(" (" + pending_review + dto.getWaitCount() + ")");
            }
        } else {
            tv_waitCount.setText("");
        }
        if (roles != 0) {
            String topic_management = getString(R.string.topic_management);
            tv_history_theme.setText(topic_management);
        }

        // Saved so isManager and initTodayTopic see the role; the idea adapter is redrawn so row
        // controls that depend on it refresh.
        PersonPre.saveGroupLeaders(roles);
        if (desIdeasAdapter != null)
            desIdeasAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(dto.getNotice())) {

            String notice = dto.getNotice();
            // Long notices are cut to their first 12 characters plus "...": a 20-character notice
            // shows 12 characters and the ellipsis.
            if (notice.length() > 12) {
                notice = notice.substring(0, 12) + "...";
            }
            tv_announcement.setText(getString(R.string.announcement) + ": " + notice);
        } else {
            tv_announcement.setText("暂无公告");
        }

        // Ordinary members get no add-topic button and no shortcut strip; the no-topic notice
        // shows only when the topic list exists and is empty.
        if (roles == 0) {
            tv_addTheme.setVisibility(View.GONE);
            if (bibleStudyGroupTodayTopicDtoList != null && bibleStudyGroupTodayTopicDtoList.isEmpty()) {
                tv_notheme.setVisibility(View.VISIBLE);
            } else {
                tv_notheme.setVisibility(View.GONE);
            }
            recycler_mune.setVisibility(View.GONE);
            line_mune.setVisibility(View.GONE);
        } else {
            tv_addTheme.setVisibility(View.VISIBLE);
            tv_notheme.setVisibility(View.GONE);
            recycler_mune.setVisibility(View.VISIBLE);
            line_mune.setVisibility(View.VISIBLE);
            // Role 2 (any non-zero role other than 1) gets four shortcuts starting with edit info;
            // role 1 gets three without it.
            List<String> stringList = new ArrayList<>();
            if (roles != 1) {
                stringList.add(getString(R.string.modify_information));
            }
            stringList.add(getString(R.string.member_management));
            stringList.add(getString(R.string.statistics));
            stringList.add(getString(R.string.invite_join));

            recycler_mune.setAdapter(new CommonRecyclerAdapter<String>(BibleStudyGroupDesActivity.this, stringList, R.layout.item_desc_mune) {
                @Override
                public void convert(ViewHolder holder, String data, int position) {
                    // Colors follow position, not meaning: with three items member management is
                    // green, with four it is orange.
                    switch (position) {
                        case 0:
                            holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_green));
                            break;
                        case 1:
                            holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_orange));
                            break;
                        case 2:
                            holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_blue));
                            break;
                        case 3:
                            holder.getView(R.id.layout_body).setBackground(ContextCompat.getDrawable(mContext, R.drawable.radius_5_pink));
                            break;
                    }
                    // Click actions are attached by matching the label against the string
                    // resources, so a label and its action stay paired whatever its position.
                    if (data.equals(getString(R.string.modify_information))) {
                        holder.setImageResourse(R.id.img_flag, R.drawable.function_edit);
                        holder.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                                startActivityForResult(new Intent(mContext, NewBibleStudyGroupActivity.class), 2036);
                            }
                        });
                    }
                    if (data.equals(getString(R.string.member_management))) {
                        holder.setImageResourse(R.id.img_flag, R.drawable.function_member);
                        holder.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                                BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                                startActivityClass(BibleStudyGroupMemberActivity.class);
                            }
                        });
                    }
                    if (data.equals(getString(R.string.statistics))) {
                        holder.setImageResourse(R.id.img_flag, R.drawable.function_statistics);
                        holder.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                                BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                                startActivityClass(BibleStudyGroupStatisticsActivity.class);
                            }
                        });
                    }
                    if (data.equals(getString(R.string.invite_join))) {
                        holder.setImageResourse(R.id.img_flag, R.drawable.function_invite);
                        holder.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                                startActivityClass(BibleStudyGroupShareActivity.class);

                            }
                        });
                    }
                    holder.setText(R.id.tv_text, data);
                }
            });
            recycler_mune.setLayoutManager(new LinearLayoutManager(BibleStudyGroupDesActivity.this, LinearLayoutManager.HORIZONTAL, false));
        }

        // Pops the notice when the server's notice time differs from the one saved for this group
        // and the notice is not empty. Only the button's handler saves the new time, so the popup
        // returns on every load until that button is pressed.
        long noticeTime = dto.getNoticeTime();
        long savedNoticeTime = PersonPre.getGroupNoticeTime(gid);
        String notice = dto.getNotice();
        if (noticeTime != savedNoticeTime && !TextUtils.isEmpty(notice)) {
            DialogHelper.showTitleDialog(mContext, getString(R.string.new_notice), dto.getNotice(), getString(R.string.i_know_that),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveGroupNoticeTime(gid, noticeTime);
                        }
                    });
        }
    }

    /**
     * Runs before initViewData in the same callback, so the role it reads is the one saved by the
     * previous load, or 0 on the first. It only hides the no-topic notice when topics exist;
     * initViewData sets that visibility again right after.
     */
    private void initTodayTopic(List<BibleStudyGroupTodayTopicDto> bibleStudyGroupTodayTopicDtoList) {
        if (PersonPre.getGroupLeaders() == 0 ) {
            if (bibleStudyGroupTodayTopicDtoList != null && !bibleStudyGroupTodayTopicDtoList.isEmpty())
                tv_notheme.setVisibility(View.GONE);
        }
        BibleStudyGroupDesActivity.this.bibleStudyGroupTodayTopicDtoList = bibleStudyGroupTodayTopicDtoList;
        // A new adapter and layout manager are installed on every load instead of updating the old
        // adapter in place.
        TodayTopicAdapter topicAdapter = new TodayTopicAdapter(bibleStudyGroupTodayTopicDtoList);
        recycler_topic.setAdapter(topicAdapter);
        recycler_topic.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void initView() {
        // Two reusable backgrounds for the title bar: white in light mode, and the main_text_light
        // color when either dark flag is set; only their alpha changes while scrolling.
        final ColorDrawable white = new ColorDrawable(Color.WHITE);
        final ColorDrawable black = new ColorDrawable(ContextCompat.getColor(this, R.color.main_text_light));
        PullScrollView.ScrollStateListener mScrollStateListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float alpha) {
                // The single bar evaluates both flags, but the result is the same as a logical or.
                if (PersonPre.getSystemDark() | PersonPre.getDark()) {
                    // alpha is 0 or 1 from the scroll listener below, so the bar is fully
                    // transparent or fully opaque, never partly faded.
                    black.setAlpha((int) (alpha * 255));
                    view_title.setBackground(black);
                } else {
                    white.setAlpha((int) (alpha * 255));
                    view_title.setBackground(white);
                }

            }

            @Override
            public void changedState(boolean isInScroll) {
                // isInScroll true means the page is back near the top: pull-to-refresh is enabled
                // and the bar shows white icons over the header image with no title. False means
                // scrolled down: refresh off, dark icons, the group title and a divider.
                mMainRefresh.setEnabled(isInScroll);
                if (isInScroll) {
                    activity_back.setImageResource(R.drawable.idea_page_close_light);
                    // Empty tags keep SkinManager from restyling these views while they show the
                    // white variants; the skin tags in the other branch let it apply the theme.
                    activity_back.setTag("");
                    tv_title.setText("");
                    title_line.setVisibility(View.GONE);

                    igm_share.setImageResource(R.drawable.reading_share);
                    igm_share.setTag("");
                    igm_set.setImageResource(R.drawable.voice_play_set_filter);
                    igm_set.setTag("");
                    tv_share.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    tv_share.setTag("");
                    tv_set.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    tv_set.setTag("");

                    igm_calendar.setImageResource(R.drawable.nav_calendar);
                    igm_calendar.setTag("");
                    tv_calendar.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    tv_calendar.setTag("");
                } else {
                    activity_back.setImageResource(R.drawable.idea_page_close_dark);
                    activity_back.setTag("skin:idea_page_close:src");
                    // Reads dto directly, so this assumes the group response has arrived before
                    // the user scrolls down.
                    if (!TextUtils.isEmpty(dto.getTitle()))
                        tv_title.setText(dto.getTitle());
                    title_line.setVisibility(View.VISIBLE);
                    igm_share.setImageResource(R.drawable.reading_share_light);
                    igm_share.setTag("skin:reading_share:src");
                    tv_share.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_light));
                    tv_share.setTag("skin:text_color_not:textColor");

                    igm_set.setImageResource(R.drawable.voice_play_set_light);
                    igm_set.setTag("skin:voice_play_set:src");
                    tv_set.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_light));
                    tv_set.setTag("skin:text_color_not:textColor");

                    igm_calendar.setImageResource(R.drawable.nav_calendar_light);
                    igm_calendar.setTag("skin:nav_calendar_dark:src");
                    tv_calendar.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_light));
                    tv_calendar.setTag("skin:text_color_not:textColor");
                }
            }
        };

        // View.setOnScrollChangeListener exists from API 23, so on older devices the title bar
        // never changes state.
        if (Build.VERSION.SDK_INT >= 23) {
            nested.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int headView_height = view_title.getMeasuredHeight() / 2;
                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headView_height);
                    // A hard threshold at 100 px: scrollY 80 gives 0 (transparent, expanded),
                    // scrollY 150 gives 1 (opaque, collapsed). headView_height is only logged.
                    float scrollState = scrollY <= 100 ? 0 : 1;
                    mScrollStateListener.scrollState(scrollState);
                    if (scrollState > 0.5) {
                        // Changes the icons only when crossing the threshold, not on every scroll
                        // event.
                        if (isHeadShow) {
                            mScrollStateListener.changedState(false);
                        }
                        isHeadShow = false;
                    } else {
                        if (!isHeadShow) {
                            mScrollStateListener.changedState(true);
                        }
                        isHeadShow = true;
                    }
                }
            });
        }
    }

    private View getHeardView() {
        // Returns the cached header; the widget fields below are assigned only on the first call,
        // so anything that uses them, such as initViewData or doGetRanks, must run after
        // initWidget has called this.
        if (head != null) return head;
        head = LayoutInflater.from(this).inflate(R.layout.item_bible_study_des_heard, null);
        // Skin injection runs right after inflating so the header's views pick up the current
        // theme before they are looked up and colored.
        SkinManager.getInstance().injectSkin(head);

        img_head_bg = head.findViewById(R.id.img_head_bg);
        img_head = head.findViewById(R.id.img_head);
        tv_name = head.findViewById(R.id.tv_name);
        tv_introduce = head.findViewById(R.id.tv_introduce);
        tv_notheme = head.findViewById(R.id.tv_notheme);
        layout_ideas = head.findViewById(R.id.layout_ideas);

        layout_body = head.findViewById(R.id.layout_body);
        layout_bible = head.findViewById(R.id.layout_bible);
        layout_heard_main = head.findViewById(R.id.layout_main); // 主体内容背景

        recycler_mune = head.findViewById(R.id.recycler_mune);
        line_mune = head.findViewById(R.id.line_mune);
        line1 = head.findViewById(R.id.line1);
        Tools.initLineColo2(mContext, line1);
        Tools.initLineColo2(mContext,head.findViewById(R.id.line));
        tv_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataM.putData("BibleStudyGroupDto", dto);
                dataM.putData("flag", 1);
                startActivityClass(BibleStudyGroupIntroduceActivity.class);
            }
        });
        // 成员列表
        layout_member = head.findViewById(R.id.layout_member);
        layout_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty pending text means there are applications waiting, so the member
                // screen opens on its tab 2.
                if (!TextUtils.isEmpty(tv_waitCount.getText())) {
                    BibleStudyGroupDesActivity.this.dataM.putData("chooseTab", 2);
                }
                BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                BibleStudyGroupDesActivity.this.dataM.putData("Leaders", dto.getLeaders());
                startActivityClass(BibleStudyGroupMemberActivity.class);
            }
        });
        tv_member = head.findViewById(R.id.tv_member);
        tv_waitCount = head.findViewById(R.id.tv_waitCount);
        tv_announcement = head.findViewById(R.id.tv_announcement);
        tv_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.this.dataM.putData("dto", dto);
                startActivityForResult(new Intent(mContext, BibleStudyGroupAnnouncementActivity.class), 2036);
            }
        });
        recycler_ranks = head.findViewById(R.id.recycler_ranks);

        // Each rank entry shows only a round avatar whose image address NumSetUtils derives from
        // the uid.
        ranksAdapter = new CommonRecyclerAdapter<BibleStudyGroupRankDto>(this, R.layout.item_image) {

            @Override
            public void convert(ViewHolder holder, BibleStudyGroupRankDto data, int position) {
                ImageView view = (ImageView) holder.getView(R.id.img_view);
                String uid = data.getUid();
                String icon = NumSetUtils.getUserIcon(uid);
                GlideHelper.showCircleUserAvatar(mContext, icon, view);
            }
        };
        recycler_ranks.setAdapter(ranksAdapter);
        recycler_ranks.setLayoutManager(new LinearLayoutManager(BibleStudyGroupDesActivity.this, LinearLayoutManager.HORIZONTAL, false));
        //     读经排行榜
        head.findViewById(R.id.layout_leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                startActivityClass(BibleStudyGroupBoardActivity.class);
            }
        });

        tv_history_theme = head.findViewById(R.id.tv_history_theme);
        tv_history_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                startActivityClass(BibleStudyGroupHistoryThemeActivity.class);
            }
        });

        tv_ranking = head.findViewById(R.id.tv_ranking);
        tv_ranking.setText(getString(R.string.ranking) + ":");

        recycler_topic = head.findViewById(R.id.recycler_topic);
        tv_addTheme = head.findViewById(R.id.tv_addTheme);
        // Starts the new-topic screen with request code 2034; onResume will reload topics on
        // return.
        tv_addTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleStudyGroupDesActivity.this.dataM.putData("gid", gid);
                startActivityForResult(new Intent(mContext, NewBibleStudyThemeActivity.class), 2034);
            }
        });

        return head;
    }

    private boolean hasSum;

    private List<Integer> verseArrays = new ArrayList<>();

    /**
     * Builds a flat list of verse counts for the current reading Bible: each book's chapters JSON
     * is parsed into CatalogVerseDto entries and every entry with an id other than 0 adds its
     * verse count, in book and chapter order.
     */
    private void initVerseArray() {
        verseArrays.clear();
        List<CatalogBookDto> books = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < books.size(); i++) {
            Gson gson = new Gson();
            CatalogVerseDto[] verses = gson.fromJson(books.get(i).getChapters(), CatalogVerseDto[].class);
            for (CatalogVerseDto dto : verses) {
                int verseNo = dto.getId();
                if (verseNo == 0) continue;
                verseArrays.add(dto.getVerses());
            }
        }
    }


    /**
     * 打卡列表item 点击事件处理
     */


    @Override
    public boolean isManager(String uid) {
        // Decides from the role saved by initViewData only: any non-zero role counts as a manager.
        return PersonPre.getGroupLeaders() != 0;
    }

    /**
     * True only when some entry in the static leader list has the given uid with role 2; until
     * initViewData has run, that list holds the previous group's leaders or is null.
     */
    public boolean isLeader(String uid) {
        boolean flag = false;
        if (leaders == null) return false;
        for (LeadersDto leaders : leaders) {
            if (uid.equals(leaders.getUserId()) && leaders.getRoles() == 2) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void doDeleteIdeas(final long cid, final int flag) {// 删除打卡列表
        // Asks for confirmation first; cid and flag pass through unchanged to the delete request.
        DialogHelper.showEasyDialog(mContext, "您确定要删除该数据吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onHttpDeleteIdeas(cid, flag);
            }
        });
    }

    private void onHttpDeleteIdeas(final long cid, final int flag) {
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).getBibleStudyGroupdeleteIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, flag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonResponse response) {
                // 0 shows the server's message; 1 removes the row locally by cid instead of
                // reloading the page.
                if (response.getData() == 0) {
                    Toast.makeText(mContext, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
                if (response.getData() == 1) {
                    desIdeasAdapter.delete(cid);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    // Load-more stays off after a deletion until the next group reload switches
                    // it back on.
                    recyclerView.setLoadMoreEnabled(false);
                }
            }
        });
    }

    @Override
    public void onLike(final TextView tv_like, long cid, String action) {// 点赞或取消点赞
        // Tools.isLike is false while a like request is in flight and goes back to true on
        // success; onDestroy also resets it, so an unfinished request cannot leave it false after
        // leaving.
        Tools.isLike = false;
        UserHttpHelper.getInstace(getBaseContext()).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(), PersonPre.getUserToken(), cid, action, new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, getBaseContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonStringResponse response) {

                // The server returns the new like count as text, and it replaces the row's counter
                // as is.
                tv_like.setText(response.getData());
                Tools.isLike = true;
            }
        });
    }

    @Override
    public void doReplyComment(int position, BibleStudyGroupCheckinIdeasDto dto, String fuid, String funame, String rid, String text, View.OnClickListener onRefreshListener) {// 回复评论
        // The sender's display name comes from the stored user JSON. Empty fuid, funame and rid
        // mean a comment on the idea itself rather than a reply to another comment.
        UserDto userDto = new Gson().fromJson(PersonPre.getUserInfo(), UserDto.class);
        String fromName = userDto.getNickName();
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).getBibleStudyGroupReplyComment(PersonPre.getUserID(), PersonPre.getUserToken(), fromName, dto.getCid(), fuid, funame, rid, text, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, CommonResponse response) {
                if (response.getData() == 0) {
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
                }
                if (response.getData() == 1) {
                    // On success the comment dialog's own refresh listener runs with a null view,
                    // so it must not depend on the view argument.
                    onRefreshListener.onClick(null);
                }
            }
        });
    }

    /**
     * Loads all comments for the idea, then opens the comment dialog with them; position and
     * tv_like are carried so the dialog can update that list row.
     */
    @Override
    public void doGetComment(final int position, final BibleStudyGroupCheckinIdeasDto dto, final TextView tv_like) {
        UserHttpHelper.getInstace(BibleStudyGroupDesActivity.this).getBibleStudyGroupIdeasComment(PersonPre.getUserID(), PersonPre.getUserToken(), dto.getCid(), new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object originalData, BibleStudyGroupIdeasCommentResponse response) {
                List<BibleStudyGroupIdeasCommentDto> data = response.getData();
                initShowIdeasComment(position, dto, data, tv_like);
            }
        });
    }

    @Override
    public void onAvatarClick(BibleStudyGroupCheckinIdeasDto dto) {
        // The user id goes under the key "usreId"; the information screen reads it from dataM.
        dataM.putData("usreId", dto.getUserId());
        startActivityClass(BibleStudyGroupInformationActivity.class);
    }



    @Override
    public void onYYClick(BibleStudyGroupCheckinIdeasDto dto) {
        // Opens the topic that this idea belongs to, passing flag as the string "1" and request
        // code 2040, like tapping a today-topic row.
        dataM.putData("flag", "1");
        dataM.putData("gid", gid);
        dataM.putData("tid", dto.getTid());
        startActivityForResult(new Intent(mContext, BibleStudyGroupTodayActivity.class), 2040);
    }

    /**
     * Wires the comment popup to this screen: likes update the list row's counter, replies go
     * through the shared edit dialog, and deletes remove either one comment or, with no comment
     * given, the whole idea.
     */
    private void initShowIdeasComment(final int position, final BibleStudyGroupCheckinIdeasDto dto1, List<BibleStudyGroupIdeasCommentDto> list, final TextView tv_like) {
        final BibleStudyGroupIdeasCommentDialog dialog = new BibleStudyGroupIdeasCommentDialog(mContext, dto1, list);
        final View.OnClickListener onRefreshListener = dialog.getOnRefreshListener();
        dialog.setReplyClickListener(new BibleStudyGroupIdeasCommentDialog.ReplyClickListener() {
            @Override
            public void onLike(String text) {
                tv_like.setText(text);
                // The liked state is read from PersonalPre by cid, so the row's icon and color
                // follow what was stored locally after the dialog's like action.
                if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(dto1.getCid())) {
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                } else {
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(unLike, null, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                }
            }

            @Override
            public void onReply(final BibleStudyGroupIdeasCommentDto item) {
                DialogEditListener listener = new DialogEditListener() {
                    @Override
                    public void onEdit(String content) {
                        // A null item means the user is commenting on the idea itself, so empty
                        // target fields are sent.
                        if (item != null) {
                            String fuid = item.getFuid();
                            String funame = item.getFuname();
                            String rid = item.getRid();
                            doReplyComment(position, dto1, fuid, funame, rid, content, onRefreshListener);
                        } else {
                            doReplyComment(position, dto1, "", "", "", content, onRefreshListener);
                        }
                    }
                };
                showEditDialog(listener);
            }

            @Override
            public void onDelete(BibleStudyGroupIdeasCommentDto dto, int flag) {
                long cid = dto1.getCid();
                // With a comment given, only that comment is deleted by rid and the popup reloads;
                // otherwise the idea is deleted through the same confirmed path as the list row.
                if (dto != null) {
                    String rid = dto.getRid();
                    UserHttpHelper.getInstace(mContext).getBibleStudyGroupdeleteComment(PersonPre.getUserID(), PersonPre.getUserToken(), cid, rid, flag, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object originalData, CommonResponse response) {
                            if (response.getData() == 1) {
                                onRefreshListener.onClick(null);
                            }
                        }
                    });
                } else {
                    doDeleteIdeas(cid, flag);
                }

            }
        });
        // Anchored to the root frame so the popup appears at the bottom of the screen.
        dialog.showAtLocation(layout_main, Gravity.BOTTOM, 0, 0);
    }

    private void initDialog() {
        // Anchors the comment dialog to the bottom and stretches it to the full screen width.
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(params);

        View layout = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(layout);
        commentEdit = (EditText) layout.findViewById(R.id.write_comment);
        postComment = (TextView) layout.findViewById(R.id.post_comment);
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label turns to the accent color once there is text and back to gray
                // when it is empty.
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
                // Two empty checks: with the write-comment hint an empty box shows the
                // comment-empty tip, with any other hint the reply-empty tip.
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment))
                        && TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                }
                if (TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                // The text is handed over before the box is cleared, so the listener gets the full
                // content; clearing then leaves the next use empty.
                if (editListener != null)
                    editListener.onEdit(commentEdit.getText().toString());
                commentEdit.setText("");
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden and the listener cleared 100 ms after dismissal, so a
                // stale receiver cannot get text from a later post.
                x.task().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodUtils.hide(mContext);
                        editListener = null;
                    }
                }, 100);
            }
        });

        alertDialog.setView(layout);
    }


    /**
     * Lists today's topics: each row shows the title, the scripture range, two counters and a
     * check-in state, and a tap opens that topic with its day.
     */
    class TodayTopicAdapter extends RecyclerView.Adapter {
        List<BibleStudyGroupTodayTopicDto> data;
        private LayoutInflater inflater;
        StudyThemeUtils utils;

        public TodayTopicAdapter(List<BibleStudyGroupTodayTopicDto> data) {
            this.data = data;
            inflater = LayoutInflater.from(mContext);
            utils = new StudyThemeUtils();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_today_top, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final BibleStudyGroupTodayTopicDto topiDto = data.get(position);
            ViewHolder holder1 = (ViewHolder) holder;
            // 0 means not yet checked in: the button reads as a check-in action in the user's
            // theme color; any other value only changes its text.
            if (topiDto.getCheckin() == 0) {
                holder1.card_text.setText(getString(R.string.draw_card));
                holder1.card_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));//设置文字颜色
                holder1.card_text.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
            } else {
                holder1.card_text.setText(getString(R.string.already_card));
            }
            String title = topiDto.getTitle();
            List<PlanItemDto> planItemDto = new ArrayList<>();
            String bibles = topiDto.getBibles();
            // bibles is parsed as a JSON list of plan items first; if that throws, it is parsed
            // again as a single object and wrapped in a one-item list.
            try {
                planItemDto = new Gson().fromJson(bibles, new TypeToken<List<PlanItemDto>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                planItemDto.add(new Gson().fromJson(bibles, PlanItemDto.class));
            }
            // utils is shared by all rows, so its lists are reset before each bind to keep one
            // row's plan from leaking into the next.
            utils.initQcList();
            utils.setPlanItemList(planItemDto);
            String iosPlanList = Tools.getBiblePlan(mContext, utils.getIosPlanList());
            String ccount = topiDto.getCcount() + "";
            String icount = topiDto.getIcount() + "";
            if (TextUtils.isEmpty(title)) {
                holder1.tv_title.setVisibility(View.GONE);
            } else {
                holder1.tv_title.setVisibility(View.VISIBLE);
                holder1.tv_title.setText(title);
            }
            holder1.tv_bibles.setText(getString(R.string.punch_in_scripture) + ":" + iosPlanList);
            holder1.tv_ccount.setText(ccount);
            holder1.tv_icount.setText(icount);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataM.putData("flag", "1");
                    dataM.putData("gid", gid);
                    dataM.putData("tid", topiDto.getTid());
                    dataM.putData("topicDay", topiDto.getTopicDay());
                    startActivityForResult(new Intent(mContext, BibleStudyGroupTodayActivity.class), 2040);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never null here, because getGroupDes replaces a null topic response with an empty
            // list.
            return data.size();
        }

        /**
         * Fields are filled by xUtils injection from the item layout; the colors are fixed once
         * per holder from the dark flag at creation time.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.layout_body)
            CardView layout_body;
            @ViewInject(R.id.tv_title)
            TextView tv_title;
            @ViewInject(R.id.tv_bibles)
            TextView tv_bibles;
            @ViewInject(R.id.tv_ccount)
            TextView tv_ccount;
            @ViewInject(R.id.tv_icount)
            TextView tv_icount;
            @ViewInject(R.id.card_text)
            TextView card_text;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
                layout_body.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_today_top_color_dark : R.color.bible_today_top_color_light));
                tv_title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                tv_bibles.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the like-in-flight flag so a request still pending when this screen closes cannot
        // leave it false for other screens.
        Tools.isLike = true;

    }
}
