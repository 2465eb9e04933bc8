/*
 * Shows one user's published ideas as a paged list under a profile header, and lets the viewer
 * follow or unfollow that user, like a row, or open a row's detail page. initWidget builds the
 * adapters, inserts the header, then starts two requests: one fills the header (initUser) and one
 * loads the first page (initData). The fields start and limit carry the paging state between
 * load-more calls. intoIdea remembers which row was opened, so onActivityResult can update or
 * remove that row. Every server reply that says an idea is gone (code 407) removes its row
 * locally.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.idea.adapter.IdeaHistoryAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.AttentionResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyIdeaListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 笔记本历史页面
 */
@ContentView(value = R.layout.activity_idea_history)
public class IdeaHistoryActivity extends BaseBibleActivity{
    /**
     * Intent extra key shared by start() and initWidget, which reads back the id of the user whose
     * history is shown.
     */
    private static String userIdExtra = "extraUserId";
    private String userId;

    @ViewInject(R.id.idea_history_list)
    LRecyclerView ideaHistoryList;
    /**
     * Wrapped by lRecyclerViewAdapter, which adds the header and footer. Row data is read and
     * changed through ideaHistoryAdapter, and refreshes go through the wrapper.
     */
    private IdeaHistoryAdapter ideaHistoryAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Paging cursor: start is the offset of the next page. limit is the requested page size, and
     * after each reply it becomes the number of rows that page returned.
     */
    private int start = 0;
    private int limit = 30;
    @ViewInject(R.id.activity_close)
    ImageView activityClose;
    @ViewInject(R.id.top_container)
    FrameLayout topContainer;
    @ViewInject(R.id.top_top)
    ImageView topTop;
    /**
     * Total vertical scroll so far, added up from onScrolled deltas; it drives the fade of the top
     * bar.
     */
    private int nowHeight = 0;
    private TextView focusText;
    private TextView userName;
    private TextView userSign;
    private ImageView userAvatar;
    private UserDto userDto;
    private Gson gson;
    private ImageView userBack;
    private PopupWindows popupWindows;
    private EditText commentEdit;
    /**
     * Row index that commentIdea works on; -1 means no row is chosen.
     */
    private int pointIdea = -1;
    @ViewInject(R.id.no_idea_show)
    LinearLayout noIdeaShow;
    /**
     * Opens the page for the given user with request code 1043. The caller can read the
     * follow-change extras set in focusPerson from its result.
     */
    public static void start(Activity context,String userId) {
        Intent intent = new Intent(context, IdeaHistoryActivity.class);
        intent.putExtra(userIdExtra,userId);
        context.startActivityForResult(intent,1043);
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // If the stored profile can't be parsed, an empty UserDto is used instead. Later requests
        // read the nickname and icon from it.
        try {
            String userInfo = PersonPre.getUserInfo();
            userDto = gson.fromJson(userInfo, UserDto.class);
        }catch (Exception e){
            userDto = new UserDto();
            e.printStackTrace();
        }
        userId = getIntent().getStringExtra(userIdExtra);
        topTop.setMinimumHeight(ImmerseModeUtils.getStatusBarHeight(this));
        ideaHistoryAdapter = new IdeaHistoryAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(ideaHistoryAdapter);
        // The divider colour follows the dark-mode setting, so rows are separated by a band that
        // matches the theme.
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(PersonPre.getDark() ? R.color.dark_common_color : R.color.back_gray_light)
                .build();
        ideaHistoryList.addItemDecoration(divider);
        ideaHistoryList.setLayoutManager(new LinearLayoutManager(this));
        // The order matters here. addHead needs lRecyclerViewAdapter to exist, and it creates the
        // header views that initUser's callback writes into.
        addHead();
        initUser();
        ideaHistoryList.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is off, so the list only grows through load-more and never reloads from
        // offset 0.
        ideaHistoryList.setPullRefreshEnabled(false);
        ideaHistoryList.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
        ideaHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top bar fades in over the first 70dp of scroll while the close icon fades
                // out. For example, at 35dp both alphas are 0.5. Past 70dp the bar is fully shown
                // and the close icon is hidden.
                nowHeight += dy;
                if(nowHeight < DensityUtil.dip2px(70)) {
                    topContainer.setAlpha((float) nowHeight / DensityUtil.dip2px(70));
                    topTop.setAlpha((float) nowHeight / DensityUtil.dip2px(70));
                    activityClose.setAlpha(1 - (float) nowHeight / DensityUtil.dip2px(70));
                }else {
                    topContainer.setAlpha(1);
                    topTop.setAlpha(1);
                    activityClose.setAlpha(0);
                }
            }
        });
        ideaHistoryList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than 30 rows means the last page has been reached. For example,
                // pages of 30 and then 12 rows leave start at 42 and limit at 12, so the next
                // load-more marks the end instead of sending a request. A null reply sets limit to
                // 0, which has the same effect.
                if(limit < 30) {
                    ideaHistoryList.setNoMore(true);
                    return;
                }
                initData();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 笔记详情跳转
                intoIdea = position;
                // Stores the row index in intoIdea before opening the detail page, so the result
                // handler knows which row to refresh or remove. If there is no item, an empty id
                // is sent.
                IdeaAllDto groupDto = ideaHistoryAdapter.getItemData(position);
                String ideaId = "";
                if(groupDto != null)
                    ideaId = Long.toString(groupDto.getThinkId());
                ExchangeWebActivity.start(IdeaHistoryActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(ideaId),position);
            }
        });
        ideaHistoryAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, int position) {
                // 点赞
                if(viewId == R.id.like_num) {
                    // Liking only goes ahead once isLoginAfter passes. The locally stored like
                    // list decides whether this tap is a like or an unlike.
                    if(isLoginAfter()) {
                        // 是否已经点过赞
                        boolean hasLike = PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaHistoryAdapter.getItemData(position).getThinkId()));
                        praiseIdea(position,hasLike);
                    }
                }else if(viewId == R.id.comment_num) {
                    // 笔记详情跳转
                    intoIdea = position;
                    IdeaAllDto groupDto = ideaHistoryAdapter.getItemData(position);
                    String ideaId = "";
                    if(groupDto != null)
                        ideaId = Long.toString(groupDto.getThinkId());
                    ExchangeWebActivity.start(IdeaHistoryActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(ideaId),position);
                }
            }
        });
        initData();


        initPopWindow();
    }

    /**
     * Builds the comment-writing popup once. Its post button hands the text to commentIdea.
     */
    private void initPopWindow() {
        popupWindows = new PopupWindows(this);
        View contentView = popupWindows.initPopupWindow(R.layout.pop_comment_write);
        commentEdit = contentView.findViewById(R.id.write_comment);
        contentView.findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before validation, so an empty comment shows a tip and the
                // typed text is kept in commentEdit.
                popupWindows.dismiss();
                if(TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.comment_word_empty));
                    return;
                }
                String signString = commentEdit.getText().toString();
                commentIdea(signString);
            }
        });
    }

    private void commentIdea(String content) {
        // With no chosen row there is nothing to comment on, so the method returns before any
        // request is sent.
        if(pointIdea == -1) return;
        UserHttpHelper.getInstace(this).discussIdea(
                ideaHistoryAdapter.getItemData(pointIdea).getThinkId(),
                PersonPre.getUserID(),
                content,
                PersonPre.getUserToken(),
                userDto.getNickName(),
                userDto.getIcon(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse resp) {
                        // The server reports success with data 1. Only then is the row's comment
                        // count raised by one and the input cleared.
                        if(resp.getData() == 1) {
                            showTipsText(getString(R.string.comment_success));

                            IdeaAllDto groupDto = ideaHistoryAdapter.getItemData(pointIdea);
                            groupDto.setCommentCount(groupDto.getCommentCount() + 1);
                            ideaHistoryAdapter.set(groupDto, pointIdea);
                            lRecyclerViewAdapter.notifyDataSetChanged();

                            commentEdit.setText("");
                        }
                    }

                    @Override
                    public void onResultFail(Object tag, CommonResponse resp) {
                        // Code 407 means the idea no longer exists, so the row is dropped and a
                        // tip is shown. Any other failure goes to the base callback's default
                        // handling.
                        if(resp.getCode() == 407) {
                            ideaHistoryAdapter.remove(pointIdea);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            showTipsText(getString(R.string.idea_has_been_delete));
                        }else
                            super.onResultFail(tag, resp);
                    }
                });
    }

    private void praiseIdea(int position, boolean hasLike) {
        // Sends 1 to like when the row isn't liked yet and 0 to unlike. The local like list is
        // changed only after the server succeeds.
        UserHttpHelper.getInstace(IdeaHistoryActivity.this).praiseIdea(ideaHistoryAdapter.getItemData(position).getThinkId(), !hasLike ? 1 : 0, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, IdeaHistoryActivity.this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse resp) {
                // 点赞数据
                if(hasLike) {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaHistoryAdapter.getItemData(position).getThinkId()));
                }else {
                    PersonalPre.addIdeaLike(String.valueOf(ideaHistoryAdapter.getItemData(position).getThinkId()));
                }
                IdeaAllDto groupDto = ideaHistoryAdapter.getItemData(position);
                // The reply's data is taken as the new like total for the row, not added to the
                // old count.
                groupDto.setPraiserCount(resp.getData());
                ideaHistoryAdapter.set(groupDto,position);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResultFail(Object tag, CommonResponse resp) {
                if(resp.getCode() == 407) {
                    ideaHistoryAdapter.remove(position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    showTipsText(getString(R.string.idea_has_been_delete));
                }else
                    super.onResultFail(tag, resp);
            }
        });
    }

    /**
     * Inflates the profile header, applies the current skin, and keeps references to its views for
     * initUser and focusPerson.
     */
    private void addHead() {
        View topView = LayoutInflater.from(this).inflate(R.layout.header_idea_history,null);
        SkinManager.getInstance().injectSkin(topView);
        userBack = topView.findViewById(R.id.user_back);
        userName = topView.findViewById(R.id.user_name);
        userSign = topView.findViewById(R.id.user_sign);
        userAvatar = topView.findViewById(R.id.user_avatar);
        focusText = topView.findViewById(R.id.idea_focus_text);
        GlideHelper.showChapterImg(NumSetUtils.getUserBack(userId),userBack,R.drawable.idea_history_show_back);
        // The follow button is hidden when nobody is logged in or when the viewer is looking at
        // their own history.
        if(TextUtils.isEmpty(PersonPre.getUserID()) || PersonPre.getUserID().equals(userId)) {
            focusText.setVisibility(View.GONE);
        }else {
            focusText.setVisibility(View.VISIBLE);
        }
        // The button's selected state means "already following". Unfollowing needs a confirmation
        // dialog first, while following is sent at once.
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关注 / 取消关注（取消前需确认）
                if(focusText.isSelected()) {
                    DialogHelper.showEasyDialog(IdeaHistoryActivity.this, getString(R.string.are_you_sure_cancel_focus), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            focusPerson();
                        }
                    });
                }else {
                    focusPerson();
                }
            }
        });
        lRecyclerViewAdapter.addHeaderView(topView);
    }

    private void focusPerson() {
        // Asks for a follow (1) when the button isn't selected and an unfollow (0) when it is. The
        // callback applies the state that was requested, not the button's state at reply time.
        final int requestType = !focusText.isSelected() ? 1 : 0;
        UserHttpHelper.getInstace(this).focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), userId, requestType, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse resp) {
                // 解析数据
                int focusType;
                // The button is set to the requested state only after the server succeeds, and the
                // local follow list is changed to match.
                if(requestType == 0) {
                    focusType = 0;
                    focusText.setSelected(false);
                    focusText.setText(getString(R.string.focus_plus_text));
                    PersonalPre.removeFollowList(userId);
                }else {
                    focusType = 1;
                    focusText.setSelected(true);
                    focusText.setText(getString(R.string.already_focus));
                    PersonalPre.addFollow(userId);
                }
                // Each toggle replaces the result with the target id and the newest follow state
                // (1 follow, 0 unfollow), so the caller sees only the final state.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPidea_focus_id",userId);
                intent.putExtra("BIBLE_VIPidea_focus_type",focusType);
                setResult(RESULT_OK,intent);
            }
        });
    }

    private void initUser() {
        // Fills the header with the target user's name, signature and avatar. It also sets the
        // follow button from hasAttention, where 0 means not followed.
        UserHttpHelper.getInstace(this).getAttention(PersonPre.getUserID(), PersonPre.getUserToken(),userId, new BaseHttpCallBack<AttentionResponse>(AttentionResponse.class,this) {
            @Override
            public void onResultSuccess(Object tag, AttentionResponse resp) {
                // 解析数据
                if(resp.getData() != null) {
                    userName.setText(resp.getData().getNickName());
                    userSign.setText(resp.getData().getSign());
                    GlideHelper.showCircleUserAvatar(resp.getData().getIcon(),userAvatar);
                    if (resp.getData().getHasAttention() == 0) {
                        focusText.setSelected(false);
                        focusText.setText(getString(R.string.focus_plus_text));
                    } else {
                        focusText.setSelected(true);
                        focusText.setText(getString(R.string.already_focus));
                    }
                }
            }
        });
    }

    private void initData() {
        // Asks for limit rows from offset start. The rows are appended, and the cursor moves
        // forward by the number actually returned.
        UserHttpHelper.getInstace(this).ideaHistory(userId,start,limit,new BaseHttpCallBack<MyIdeaListResponse>(MyIdeaListResponse.class,this) {
            @Override
            public void onResultSuccess(Object tag, MyIdeaListResponse resp) {
                // 解析数据
                if(resp.getData() != null ) {
                    ideaHistoryAdapter.addAll(resp.getData());
                    limit = resp.getData().size();
                    start = start + limit;
                }else {
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the load-more footer state so a later scroll to the bottom can trigger
                // another load.
                ideaHistoryList.refreshComplete(0);
                // The empty-state view is checked after every page, so it shows only when no rows
                // have loaded at all.
                if(ideaHistoryAdapter.isEmpty()) {
                    noIdeaShow.setVisibility(View.VISIBLE);
                }else {
                    noIdeaShow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(Object tag, MyIdeaListResponse resp) {
                ideaHistoryList.refreshComplete(0);
                super.onResultFail(tag, resp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ideaHistoryList.refreshComplete(0);
            }
        });
    }

    /**
     * The back and close buttons both just finish the activity.
     */
    @Event(value = {R.id.activity_back, R.id.activity_close})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_close:
                finish();
                break;
        }
    }

    /**
     * Index of the row whose detail page was opened last; -1 means none has been opened.
     */
    private int intoIdea = -1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1040 is handled, and nothing happens unless a row was opened first.
        if(requestCode == 1040) {
            if(intoIdea == -1) return;
            // Result 2020 removes the row and shows a tip. Result 2006 removes it without a tip.
            if(resultCode == 2020) {
                // 已删除
                ideaHistoryAdapter.remove(intoIdea);
                lRecyclerViewAdapter.notifyDataSetChanged();
                showTipsText(getString(R.string.idea_has_been_delete));
            }else if(resultCode == 2006) {
                // 移除，不提示
                ideaHistoryAdapter.remove(intoIdea);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }else {
                // Any other result replaces the row with the updated IdeaAllDto that was sent
                // back, if there is one. With no data the row stays as it was.
                if(data != null) {
                    IdeaAllDto groupDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if(groupDto != null) {
                        ideaHistoryAdapter.set(groupDto, intoIdea);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
