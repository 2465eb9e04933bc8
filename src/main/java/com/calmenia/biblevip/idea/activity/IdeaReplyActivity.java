/*
 * Shows one comment on an idea with its paged replies, and lets a signed-in user reply, like the
 * comment, copy replies and delete replies or the comment itself. The screen opens either with a
 * full comment object and the idea owner's id, or with only a discussion id; in the second case
 * the header is filled from the first reply-page response. initWidget builds the list, its header
 * and the reply dialog, then initReply loads pages using the shared start/limit pair. Each network
 * action updates the shared counters replyNum and likesNum. Leaving by back press or the back
 * button returns the comment to the caller with its first three replies and the updated counts,
 * while a deleted or missing comment ends the screen with result 2020.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.adapter.IdeaReplyAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_idea_reply)
public class IdeaReplyActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by both start methods and initWidget, so writer and reader always
     * use the same names.
     */
    private static String commentExtra = "extraComment";
    private static String discussIdExtra = "extraDiscuss";
    private static String thinkUserExtra = "extraThinkUser";

    private IdeaReplyAdapter ideaReplyAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Gson gson;
    private UserDto userDto;
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private IdeaCommentDto ideaCommentDto;
    private TextView postComment;
    private boolean isChange = false;
    private long discussId;
    /**
     * Empty string when the caller did not pass it, so the equals checks in initComment never see
     * null.
     */
    private String thinkUser;//思录所有者id
    /**
     * Reply count last reported by the server, lowered locally for each deleted reply and written
     * back to the caller's comment on exit.
     */
    private int replyNum;
    /**
     * Like count from the latest reply page or like response, returned to the caller on exit.
     */
    private int likesNum;

    /**
     * start is the offset of the next page. limit is the page size requested and, after a
     * response, the number of replies actually received; a value below 30 tells onLoadMore that
     * the last page has arrived.
     */
    private int start = 0;
    private int limit = 30;

    @ViewInject(R.id.reply_list)
    LRecyclerView replyList;
    @ViewInject(R.id.reply_title)
    TextView replyTitle;
    @ViewInject(R.id.write_reply)
    TextView writeReply;
    @ViewInject(R.id.reply_container)
    LinearLayout replyContainer;
    @ViewInject(R.id.reply_more)
    View replyMore;

    /**
     * Opens the screen for a known comment, whose own id later replaces discussId; the caller gets
     * the updated comment back under request code 1041.
     */
    public static void start(Activity context, IdeaCommentDto ideaCommentDto, String thinkUser) {
        Intent intent = new Intent(context, IdeaReplyActivity.class);
        intent.putExtra(commentExtra, ideaCommentDto);
        intent.putExtra(thinkUserExtra, thinkUser);
        context.startActivityForResult(intent, 1041);
    }

    /**
     * Opens the screen from a discussion id alone; the header stays empty until the first reply
     * page supplies the comment's author, time, text and like count.
     */
    public static void start(Activity context, long discussId) {
        Intent intent = new Intent(context, IdeaReplyActivity.class);
        intent.putExtra(discussIdExtra, discussId);
        context.startActivityForResult(intent, 1041);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        try {
            // If the stored user JSON cannot be parsed, an empty UserDto still gives later
            // getNickName and getIcon calls an object to work on.
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        // Without a user id the reply input row is hidden, so signed-out users can only read.
        if (TextUtils.isEmpty(PersonPre.getUserID()))
            replyContainer.setVisibility(View.GONE);
        ideaCommentDto = (IdeaCommentDto) getIntent().getSerializableExtra(commentExtra);
        // -1 is the default when only the comment object was passed; the next check then replaces
        // it with the comment's own discussion id.
        discussId = getIntent().getLongExtra(discussIdExtra, -1);
        thinkUser = getIntent().getStringExtra(thinkUserExtra);
        if (thinkUser == null) thinkUser = "";
        if (ideaCommentDto != null) {
            discussId = ideaCommentDto.getDiscussId();
            replyNum = ideaCommentDto.getReplyCount();
            likesNum = ideaCommentDto.getPraiserCount();
        }
        Log.e("com.biblevip.tag", "initWidget: " + discussId);
        ideaReplyAdapter = new IdeaReplyAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(ideaReplyAdapter);
        replyList.setLayoutManager(new LinearLayoutManager(IdeaReplyActivity.this));
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        writeReply.setCompoundDrawables(drawable, null, null, null);
        // initHeader must run after lRecyclerViewAdapter exists, because it adds the header to it,
        // and before initReply, whose response writes into the header views.
        initHeader();
        replyList.setAdapter(lRecyclerViewAdapter);
        replyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging so that the next response clears the adapter
                // before adding replies.
                start = 0;
                limit = 30;
                initReply();
            }
        });
        replyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a first page of 30 sets start to 30; the next page returns 12, so limit
                // becomes 12 and start 42; the following load-more then shows the no-more footer
                // instead of fetching again.
                if (limit < 30) {//所有数据已加载完毕
                    replyList.setFooterViewColor(R.color.transparent, R.color.transparent, PersonPre.getDark() ? R.color.dark_normal_color : R.color.back_gray_light);
                    // The footer's empty-state hint is shown only when no replies were loaded at
                    // all.
                    replyList.setFooterViewHint("加载中", ideaReplyAdapter.isEmpty() ? "暂无回复" : "", "");
                    replyList.setNoMore(true);
                } else {
                    IdeaReplyActivity.this.initReply();
                }
            }
        });
        ideaReplyAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewType, int position) {
                // Tapping the avatar or name view of a reply opens that replier's personal page.
                PersonPageActivity.start(IdeaReplyActivity.this, ideaReplyAdapter.getItemData(position).getUserId());
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The first entry is the reply text itself. The action indices are therefore copy
                // 1, delete 2 and cancel 3 when delete is shown, or cancel 2 when it is not.
                List<String> itemList = new ArrayList<>();
                itemList.add(ideaReplyAdapter.getItemData(position).getNickName() + ":" + ideaReplyAdapter.getItemData(position).getContent());
                itemList.add(getString(R.string.copy));
                if (ideaReplyAdapter.getItemData(position).getUserId().equals(PersonPre.getUserID()) || ideaCommentDto.getUserId().equals(PersonPre.getUserID()))//回复的用户或评论作者有权删除回复
                    itemList.add(getString(R.string.delete));
                itemList.add(getString(R.string.cancel));
                DialogHelper.showListDialog(IdeaReplyActivity.this, itemList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 1:
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(ideaReplyAdapter.getItemData(position).getContent());
                                showTipsId(R.string.copy_success);
                                dialog.dismiss();
                                break;
                            case 2:
                                // Checking permission again here makes index 2 act as a plain
                                // cancel when delete was left out of the list.
                                if (ideaReplyAdapter.getItemData(position).getUserId().equals(PersonPre.getUserID()) || ideaCommentDto.getUserId().equals(PersonPre.getUserID()))
                                    DialogHelper.showEasyDialog(IdeaReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteReply(position);
                                        }
                                    });
                                dialog.dismiss();
                                break;
                            case 3:
                                dialog.dismiss();
                                break;
                        }
                    }
                });

            }
        });
        // A long press skips the menu and goes straight to the delete confirmation, and does so
        // only for the reply author or the comment author.
        lRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                if (ideaReplyAdapter.getItemData(position).getUserId().equals(PersonPre.getUserID()) || ideaCommentDto.getUserId().equals(PersonPre.getUserID()))//回复的用户或评论作者有权删除回复
                    DialogHelper.showEasyDialog(IdeaReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteReply(position);//向服务器发送删除请求
                        }
                    });
            }
        });
        initReply();
        initDialog();
    }

    private TextView likeNum;
    private TextView name, time, content;
    private ImageView avatar;

    /**
     * 初始化评论信息
     */
    private void initHeader() {
        // The header is inflated, skinned and added as the list's header view, so it scrolls
        // together with the replies.
        View header = LayoutInflater.from(this).inflate(R.layout.header_reply_idea, null);
        SkinManager.getInstance().injectSkin(header);
        avatar = header.findViewById(R.id.comment_avatar);
        name = header.findViewById(R.id.comment_nick);
        time = header.findViewById(R.id.comment_time);
        content = header.findViewById(R.id.comment_content);
        likeNum = header.findViewById(R.id.like_num);
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        likeNum.setCompoundDrawables(drawable, null, null, null);
        // The like toggle is wired only for signed-in users. Whether the comment is already liked
        // is read from the locally saved list of liked comment ids, not from the server.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            likeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ideaCommentDto == null)
                        return;
                    likeComment(PersonalPre.getCommentLikeList().contains(String.valueOf(ideaCommentDto.getDiscussId())));
                }
            });
        }
        // When the screen was opened by discussion id alone, the header is left unfilled here;
        // initReply fills it later.
        if (ideaCommentDto != null)
            initComment();
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard covers the time before the first reply page has created the comment
                // object.
                if (ideaCommentDto == null)
                    return;
                PersonPageActivity.start(IdeaReplyActivity.this, ideaCommentDto.getUserId());//进入他人主页
            }
        });
        lRecyclerViewAdapter.addHeaderView(header);
    }

    private void initComment() {//填充评论信息
        GlideHelper.showCircleUserAvatar(ideaCommentDto.getAvatar(), avatar);
        name.setText(ideaCommentDto.getNickName());
        time.setText(DateStampUtils.formatUnixTime1(ideaCommentDto.getTime(), "MM-dd HH:mm"));
        content.setText(ideaCommentDto.getCommentContent());
        likeNum.setText(String.valueOf(ideaCommentDto.getPraiserCount()));
        // The selected state mirrors the local liked list, so the icon reflects the current user's
        // own like.
        likeNum.setSelected(PersonalPre.getCommentLikeList().contains(String.valueOf(ideaCommentDto.getDiscussId())));
        // The delete menu button shows only for the comment author or the idea owner. If no idea
        // owner id was passed, thinkUser is empty and only the author sees it.
        replyMore.setVisibility(!ideaCommentDto.getUserId().equals(PersonPre.getUserID()) && !thinkUser.equals(PersonPre.getUserID()) ? View.GONE : View.VISIBLE);//评论作者或思录作者可删除评论
    }

    @Override
    public void onBackPressed() {
        if (ideaCommentDto != null) {
            Intent intent = new Intent();
            // Only the first three loaded replies go back to the caller: 30 loaded replies give
            // the first 3, and 2 loaded replies give both.
            ideaCommentDto.setReplyContent(ideaReplyAdapter.getDataList().size() > 3 ? new ArrayList<>(ideaReplyAdapter.getDataList().subList(0, 3)) : ideaReplyAdapter.getDataList());
            ideaCommentDto.setReplyCount(replyNum);
            ideaCommentDto.setPraiserCount(likesNum);
            intent.putExtra("BIBLE_VIPidea_has_change_thing", ideaCommentDto);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Event({R.id.activity_back, R.id.reply_more, R.id.reply_container})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            if (ideaCommentDto != null) {
                Intent intent = new Intent();
                // Builds the same result as onBackPressed, so both ways out return identical data.
                ideaCommentDto.setReplyContent(ideaReplyAdapter.getDataList().size() > 3 ? new ArrayList<>(ideaReplyAdapter.getDataList().subList(0, 3)) : ideaReplyAdapter.getDataList());
                ideaCommentDto.setReplyCount(replyNum);
                ideaCommentDto.setPraiserCount(likesNum);
                intent.putExtra("BIBLE_VIPidea_has_change_thing", ideaCommentDto);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        } else if (id == R.id.reply_more) {
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(this);
            // This is a single-item menu; choosing delete calls deleteDiscuss straight away, with
            // no further confirmation.
            normalDialog.setItems(new String[]{getString(R.string.delete)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            deleteDiscuss();
                            dialog.dismiss();
                        }
                    });
            normalDialog.create().show();
        } else if (id == R.id.reply_container) {//弹出回复输入框
            alertDialog.show();
            // The 100 ms delay runs the focus and keyboard request after show() has returned, so
            // the edit text inside the shown dialog takes the focus.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentEdit.setFocusable(true);
                    commentEdit.setFocusableInTouchMode(true);
                    commentEdit.requestFocus();
                    InputMethodUtils.show(IdeaReplyActivity.this, commentEdit);
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 获取评论的回复内容
     */
    private void initReply() {
        UserHttpHelper.getInstace(this).getReplys(discussId, start, limit, new BaseHttpCallBack<IdeaReplyResponse>(IdeaReplyResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, IdeaReplyResponse datas) {
                // A first page (start 0) replaces the list, and later pages append to it.
                if (start == 0)
                    ideaReplyAdapter.clear();
                if (datas.getData() != null) {
                    // This happens only when the screen was opened by discussion id: the comment
                    // is built once from the response and the header is filled; later pages skip
                    // this step.
                    if (ideaCommentDto == null) {
                        ideaCommentDto = new IdeaCommentDto();
                        ideaCommentDto.setDiscussId(discussId);
                        ideaCommentDto.setUserId(datas.getData().getUserId());
                        ideaCommentDto.setTime(datas.getData().getTime());
                        ideaCommentDto.setAvatar(datas.getData().getAvatar());
                        ideaCommentDto.setNickName(datas.getData().getNickName());
                        ideaCommentDto.setThinkId(datas.getData().getThinkId());
                        ideaCommentDto.setPraiserCount(datas.getData().getPraiserCount());
                        ideaCommentDto.setCommentContent(datas.getData().getCommentContent());
                        initComment();
                    }
                    // The title count and the like count are refreshed from every page, so they
                    // follow the server totals.
                    replyTitle.setText(getString(R.string.reply) + "(" + datas.getData().getReplyCount() + ")");
                    likeNum.setText(String.valueOf(datas.getData().getPraiserCount()));
                    replyNum = datas.getData().getReplyCount();
                    likesNum = datas.getData().getPraiserCount();
                    ideaReplyAdapter.addAll(datas.getData().getReplies());
                    // limit becomes the size of this page and start advances by it; for example,
                    // start 30 plus 30 received gives 60.
                    limit = datas.getData().getReplies().size();
                    start += limit;
                } else
                    limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh or load-more indicator, whichever started this request.
                replyList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object tag, IdeaReplyResponse response) {
                // Code 407 shows the comment-deleted tip, returns result 2020 and closes the
                // screen; replyComment and likeComment handle it the same way.
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    setResult(2020);
                    finish();
                } else super.onResultFail(tag, response);
            }
        });
    }

    /**
     * 删除该回复
     *
     * @param position 回复附属位置
     */
    private void deleteReply(final int position) {
        UserHttpHelper.getInstace(this).deleteReply(PersonPre.getUserID(), PersonPre.getUserToken(), ideaReplyAdapter.getItemData(position).getReplyId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse datas) {
                // Data 1 counts as success: the entry at that position is removed and the title
                // count is lowered by one.
                if (datas.getData() == 1) {
                    showTipsId(R.string.delete_success);
                    ideaReplyAdapter.remove(position);
                    start--;
                    replyNum--;
                    replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                    isChange = true;
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResultFail(Object tag, CommonResponse response) {
                // A 407 response is handled like a successful delete: the entry is removed locally
                // and replyNum is lowered.
                if (response.getCode() == 407) {
                    showTipsId(R.string.delete_success);
                    ideaReplyAdapter.remove(position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    replyNum--;
                    replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                } else super.onResultFail(tag, response);
            }
        });
    }

    /**
     * 回复该评论
     *
     * @param comment 回复内容
     */
    private void replyComment(String comment) {
        // The id comes from the comment when it is present, otherwise from the extra. The nickname
        // and icon come from the parsed userDto, which may be the empty fallback.
        UserHttpHelper.getInstace(this).replyComment(ideaCommentDto != null ? ideaCommentDto.getDiscussId() : discussId, userDto.getNickName(), userDto.getIcon(), comment, PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse datas) {
                // After a successful reply, paging resets and the list reloads from the first
                // page, so the new reply appears with the server's ordering and count.
                if (datas.getData() == 1) {
                    showTipsText(getString(R.string.reply_success));
                    commentEdit.setText("");
                    start = 0;
                    limit = 30;
                    initReply();//回复成功后重新拉取回复内容
                    isChange = true;
                }
            }

            @Override
            public void onResultFail(Object tag, CommonResponse response) {
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    setResult(2020);
                    finish();
                } else super.onResultFail(tag, response);
            }
        });
    }

    /**
     * 点赞或是取消赞该评论
     *
     * @param isLiked 是否已经点赞
     */
    private void likeComment(final boolean isLiked) {
        // Sending 1 asks for a like and 0 removes it; the response data is the new like count,
        // shown through NumSetUtils.
        UserHttpHelper.getInstace(this).likeComment(ideaCommentDto != null ? ideaCommentDto.getDiscussId() : discussId, !isLiked ? 1 : 0, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse datas) {
                likeNum.setText(NumSetUtils.changeLargeNum(datas.getData()));
                // The local liked list is changed only after the server confirms, which keeps the
                // header selection and the saved list in step.
                if (isLiked)
                    PersonalPre.removeCommentLike(String.valueOf(ideaCommentDto.getDiscussId()));
                else
                    PersonalPre.addCommentLike(String.valueOf(ideaCommentDto.getDiscussId()));
                likeNum.setSelected(!isLiked);
                likesNum = datas.getData();
                isChange = true;
            }

            @Override
            public void onResultFail(Object tag, CommonResponse response) {
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    setResult(2020);
                    finish();
                } else super.onResultFail(tag, response);
            }
        });
    }

    /**
     * 删除本条评论
     */
    private void deleteDiscuss() {
        UserHttpHelper.getInstace(this).deleteDiscuss(ideaCommentDto != null ? ideaCommentDto.getDiscussId() : discussId, PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse datas) {
                // On success the screen returns result 2020, the same code used when the server
                // reports the comment already deleted, and closes.
                if (datas.getData() == 1) {
                    showTipsId(R.string.delete_success);
                    setResult(2020);
                    finish();
                }
            }
        });
    }

    private void initDialog() {
        // The reply dialog is built once and reused for every reply. It sits at the bottom of the
        // screen and is stretched to the full screen width.
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(params);

        View dialog_view = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(dialog_view);
        commentEdit = dialog_view.findViewById(R.id.write_comment);
        postComment = dialog_view.findViewById(R.id.post_comment);
        commentEdit.setHint(getString(R.string.write_reply));
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        commentEdit.addTextChangedListener(new TextWatcher() {//评论输入框的文字改变，则改变提交按钮颜色
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button takes the accent color only while the field holds text and is
                // gray otherwise, with separate colors for the dark and light themes.
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(IdeaReplyActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(IdeaReplyActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }

            }
        });
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a tip and keeps the dialog open. Otherwise the reply is sent
                // and the dialog closes at once, without waiting for the response.
                if (TextUtils.isEmpty(commentEdit.getText()))
                    showTipsText(getString(R.string.reply_empty));
                else {
                    replyComment(commentEdit.getText().toString());//向服务器发送回复内容
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden 100 ms after any dismissal of the dialog, whether it
                // closed by posting or in another way.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaReplyActivity.this);
                    }
                }, 100);
            }
        });
        alertDialog.setView(dialog_view);
    }

}
