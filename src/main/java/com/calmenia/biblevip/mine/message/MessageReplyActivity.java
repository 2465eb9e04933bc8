/*
 * Shows one discussion entry with its paged replies and lets the signed-in user reply, like,
 * delete or adopt it; the entry kind comes from discussType. initWidget reads the intent extras,
 * builds the list with a header for the entry, the bottom reply dialog and all listeners, then
 * starts the first loads for the chosen kind. Every later action switches on the same discussType
 * to pick the matching UserHttpHelper request. Each kind's loader fills the shared allDataDto
 * field from its own response and hands it to initComment for display. Paging state lives in start
 * and limit, and results go back to the caller as the activity result code.
 */
package com.calmenia.biblevip.mine.message;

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

import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.exchange.QuestionDiscussDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaReplyResponse;
import com.calmenia.httplib.resp.PrayDiscussResponse;
import com.calmenia.httplib.resp.PrayReplyResponse;
import com.calmenia.httplib.resp.QuestionDiscussResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * discussType：0为想法评论，1为祷告，2为问答
 */
@ContentView(value = R.layout.activity_all_reply)
public class MessageReplyActivity extends BaseBibleActivity {
    /**
     * Bar that opens the reply dialog for a top-level reply. It is hidden when no user ID is
     * stored, which removes the only way a signed-out user can reach the dialog from the page
     * itself.
     */
    @ViewInject(value = R.id.reply_container)
    LinearLayout replyContainer;
    /**
     * Gets a theme-dependent icon in initWidget; its bounds are set there because
     * setCompoundDrawables draws with whatever bounds the drawable already has.
     */
    @ViewInject(value = R.id.write_reply)
    TextView writeReply;

    /**
     * Label inside questAgree; its text follows allDataDto.getAdopt(), reading the "already
     * adopted" string when adopt is 1 and the "adopt this answer" string otherwise.
     */
    @ViewInject(value = R.id.agree_text)
    TextView agreeText;
    @ViewInject(value = R.id.reply_list)
    LRecyclerView replyList;
    /**
     * Holds the reply rows for all three kinds. lRecyclerViewAdapter wraps it to add the entry
     * header, and every notifyDataSetChanged in this class goes through the wrapper, not the inner
     * adapter.
     */
    private MessageReplyAdapter ideaReplyAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Shows "reply(count)" from replyNum; clicking it opens the web page of the parent item once
     * allDataDto is loaded.
     */
    @ViewInject(value = R.id.reply_title)
    TextView replyTitle;
    /**
     * Adopt toggle, made visible only for discussType 2 in initWidget; its selected state mirrors
     * adopt == 1.
     */
    @ViewInject(value = R.id.quest_agree)
    LinearLayout questAgree;
    /**
     * Delete option for the entry itself; each loader makes it visible only when the entry's user
     * ID equals the stored user ID.
     */
    @ViewInject(value = R.id.delete_apply)
    LinearLayout deleteApply;

    /**
     * One bottom dialog built once in initDialog and reused for both top-level replies and replies
     * to a reply; cacheReplyId tells the two apart.
     */
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;

    /**
     * Header views, created in initHeader and filled by initComment; they stay empty until a load
     * succeeds.
     */
    private TextView content;//回复详情
    private TextView name;
    private TextView time;
    private TextView likeNum;
    private ImageView avatar;
    /**
     * Locally kept reply count for the title: taken from the entry in initComment, decremented on
     * each reply delete and replaced by the server's count after a reply is posted.
     */
    private int replyNum;

    /**
     * Intent extra keys shared by start() and initWidget; both sides must use the same strings.
     */
    private static String discussIdExtra = "extraDiscuss";
    private static String discussTypeExtra = "extraDiscussType";
    private static String discussPositionExtra = "extraDiscussPosition";
    /**
     * Entry ID from the intent, -1 when the extra is missing; it is the key for every request and
     * for the local like lists.
     */
    private long discussId;
    private int discussType;
    /**
     * Header data for the current entry, null until a load succeeds. Only the reply_title and
     * quest_agree clicks check for null; other header clicks assume a load has finished.
     */
    private QuestionDiscussDto allDataDto;
    private boolean isChange = false;
    /**
     * Paging cursor: start is the offset of the next page and limit is the page size, later
     * overwritten with the size of the last page received so a short page can signal the end.
     */
    private int start = 0;
    private int limit = 30;
    private Gson gson;
    private UserDto userDto;

    /**
     * Target reply for the next post: -1 means a reply to the entry itself, otherwise the ID of
     * the reply being answered. The dismiss listener resets it to -1.
     */
    private long cacheReplyId = -1;
    /**
     * Caller's list position from the intent, -1 when not given; it is sent back as the result
     * code when the entry is deleted or found removed.
     */
    private int cachePosition = -1;

    /**
     * Opens the page without a caller position, so cachePosition stays -1 and the position-guarded
     * setResult calls are skipped.
     */
    public static void start(Activity context, long discussId, int type) {
        start(context, discussId, type, -1);
    }

    /**
     * Packs ID, kind and position into extras and starts for a result with request code 1041, so
     * the caller can tell this page's result apart.
     */
    public static void start(Activity context, long discussId, int type, int position) {
        Intent intent = new Intent(context, MessageReplyActivity.class);
        intent.putExtra(discussIdExtra, discussId);
        intent.putExtra(discussTypeExtra, type);
        intent.putExtra(discussPositionExtra, position);
        context.startActivityForResult(intent, 1041);
    }

    /**
     * Wires the whole page; the order matters because initHeader adds to lRecyclerViewAdapter and
     * the click handlers use alertDialog, so both must exist before the first load or user tap.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // A parse failure falls back to an empty UserDto so later calls to getNickName and getIcon
        // have an object to work on.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            replyContainer.setVisibility(View.GONE);
        }

        // Default result; later setResult(cachePosition) calls replace it with the caller's list
        // position.
        setResult(RESULT_OK);
        discussId = getIntent().getLongExtra(discussIdExtra, -1);
        discussType = getIntent().getIntExtra(discussTypeExtra, 0);
        // Defaults: ID -1, kind 0 (idea comment) and position -1 when the caller did not pass
        // them.
        cachePosition = getIntent().getIntExtra(discussPositionExtra, -1);
        ideaReplyAdapter = new MessageReplyAdapter(this);
        // The wrapper adds header and load-more footer support around the plain reply adapter.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(ideaReplyAdapter);
        replyList.setLayoutManager(new LinearLayoutManager(this));

        // Dark or light icon chosen from PersonPre.getDark(); bounds are set to the intrinsic
        // minimum size because setCompoundDrawables would otherwise draw it with empty bounds.
        Drawable layerDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_write_dark
                : R.drawable.idea_comment_write_light);
        layerDrawable.setBounds(0, 0, layerDrawable.getMinimumWidth(), layerDrawable.getMinimumHeight());
        writeReply.setCompoundDrawables(layerDrawable, null, null, null);

        // Must follow the creation of lRecyclerViewAdapter, since initHeader calls addHeaderView
        // on it.
        initHeader();


        replyList.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh resets the cursor to offset 0 and page size 30; the loader then clears
        // the adapter on success because start is 0.
        replyList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                limit = 30;
                switch (discussType) {
                    case 0: {
                        initReply();
                        break;
                    }
                    case 1:
                        getPrayPage();
                        break;
                    case 2:
                        getQuestionPage();
                        break;
                }
            }
        });
        replyList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // limit now holds the size of the last page. A page shorter than 30 means the
                // server has no more, e.g. pages of 30 then 12 leave start=42 and limit=12, so the
                // next load-more only marks the footer as "no more" instead of requesting.
                if (limit < 30) {
                    replyList.setFooterViewColor(R.color.transparent, R.color.transparent, PersonPre.getDark() ? R.color.dark_normal_color : R.color.back_gray_light);
                    // The second hint is chosen only when no replies exist at all, otherwise it is
                    // blank.
                    replyList.setFooterViewHint("\u52a0\u8f7d\u4e2d", ideaReplyAdapter.isEmpty() ? "\u6682\u65e0\u56de\u590d" : "", "");
                    replyList.setNoMore(true);
                } else {
                    switch (discussType) {
                        case 0: {
                            initReply();
                            break;
                        }
                        case 1:
                            getPrayPage();
                            break;
                        case 2:
                            getQuestionPage();
                            break;
                    }
                }
            }
        });
        // Per-row button clicks: avatar opens the author's page, reply opens the dialog aimed at
        // that reply, delete asks for confirmation first.
        ideaReplyAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, final int position) {
                if (viewId == R.id.reply_avatar) {
                    PersonPageActivity.start(MessageReplyActivity.this, ideaReplyAdapter.getItemData(position).getUserId());
                } else if (viewId == R.id.reply_reply) {
                    // The dialog is shown before cacheReplyId is set; showing does not reset it,
                    // only dismissing does, so the chosen reply ID survives until post.
                    alertDialog.show();
                    cacheReplyId = ideaReplyAdapter.getItemData(position).getReplyId();
                    // Focus and the soft keyboard are requested 100 ms later so the dialog window
                    // exists before the EditText asks for input.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentEdit.setFocusable(true);
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();
                            InputMethodUtils.show(MessageReplyActivity.this, commentEdit);
                        }
                    }, 100);
                } else if (viewId == R.id.delete_reply) {
                    // deleteReply runs only after the user confirms; position is captured as final
                    // for use in the callback.
                    DialogHelper.showEasyDialog(MessageReplyActivity.this, getString(R.string.are_you_sure_delete_reply), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteReply(position);
                        }
                    });
                }
            }
        });
        // Long press offers a list whose first entry is the reply text itself, then copy and
        // cancel; index 0 has no case, so tapping the text does nothing.
        lRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                List<String> strings = new ArrayList<>();
                strings.add(ideaReplyAdapter.getItemData(position).getNickName() + ":" + ideaReplyAdapter.getItemData(position).getContent());
                strings.add(getString(R.string.copy));
                strings.add(getString(R.string.cancel));
                DialogHelper.showListDialog(MessageReplyActivity.this, strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 1: {
                                // Copies only the reply content, without the nickname prefix shown
                                // in the list dialog.
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboardManager.setText(ideaReplyAdapter.getItemData(position).getContent());
                                showTipsId(R.string.copy_success);
                                dialog.dismiss();
                                break;
                            }
                            case 2: {
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                });
            }
        });

        // Builds alertDialog, commentEdit and postComment, which the reply handlers above
        // reference when they run.
        initDialog();

        // Kind 0 needs a single request because getReplys returns the entry and a page of replies
        // together; kinds 1 and 2 fetch the entry and the reply page with separate calls.
        switch (discussType) {
            case 0: {
                initReply();
                questAgree.setVisibility(View.GONE);
                break;
            }
            case 1: {
                getPrayData();
                getPrayPage();
                questAgree.setVisibility(View.GONE);
                break;
            }
            case 2: {
                getQuestionData();
                getQuestionPage();
                questAgree.setVisibility(View.VISIBLE);
                break;
            }
        }
    }


    /**
     * Inflates the entry header, applies the current skin to it, keeps references to its views for
     * initComment and adds it above the reply list.
     */
    private void initHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_reply_idea, null);
        SkinManager.getInstance().injectSkin(headerView);
        avatar = (ImageView) headerView.findViewById(R.id.comment_avatar);
        name = (TextView) headerView.findViewById(R.id.comment_nick);
        time = (TextView) headerView.findViewById(R.id.comment_time);
        content = (TextView) headerView.findViewById(R.id.comment_content);
        likeNum = (TextView) headerView.findViewById(R.id.like_num);

        Drawable layerDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
        layerDrawable.setBounds(0, 0, layerDrawable.getMinimumWidth(), layerDrawable.getMinimumHeight());
        likeNum.setCompoundDrawables(layerDrawable, null, null, null);
        // The like button only gets a listener when a user ID is stored, so signed-out users see
        // the count but cannot toggle it.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            likeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switch (discussType) {
                        case 0: {
                            // Current like state comes from the locally stored list for this kind,
                            // keyed by the entry ID as a string; likeComment then sends the
                            // opposite.
                            likeComment(PersonalPre.getCommentLikeList().contains(String.valueOf(allDataDto.getDiscussId())));
                            break;
                        }
                        case 1: {
                            likeComment(PersonalPre.getPrayPraiseList().contains(String.valueOf(allDataDto.getDiscussId())));
                            break;
                        }
                        case 2: {
                            likeComment(PersonalPre.getTroubleCommentPraiseList().contains(String.valueOf(allDataDto.getDiscussId())));
                            break;
                        }
                    }
                }
            });
        }
        // Opens the author's profile; it relies on allDataDto being loaded.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPageActivity.start(MessageReplyActivity.this, allDataDto.getUserId());
            }
        });

        lRecyclerViewAdapter.addHeaderView(headerView);
    }

    /**
     * Copies allDataDto into the header and title, and derives the like and adopt states. Every
     * kind's loader funnels through here, so display rules stay the same for all three.
     */
    private void initComment() {
        replyNum = allDataDto.getReplyCount();
        replyTitle.setText(getString(R.string.reply) + "(" + allDataDto.getReplyCount() + ")");
        GlideHelper.showCircleUserAvatar(allDataDto.getAvatar(), avatar);
        name.setText(allDataDto.getNickName());
        // Shown as month-day hour:minute, e.g. "03-07 14:05".
        time.setText(DateStampUtils.formatUnixTime1(allDataDto.getTime(), "MM-dd HH:mm"));
        content.setText(allDataDto.getCommentContent());
        likeNum.setText(String.valueOf(allDataDto.getPraiserCount()));
        String discussKey = String.valueOf(allDataDto.getDiscussId());
        // Like state is read from the local list that belongs to this kind; kind 0 and any unknown
        // value fall to the comment like list.
        if (discussType == 1) {
            likeNum.setSelected(PersonalPre.getPrayPraiseList().contains(discussKey));
        } else if (discussType == 2) {
            likeNum.setSelected(PersonalPre.getTroubleCommentPraiseList().contains(discussKey));
        } else {
            likeNum.setSelected(PersonalPre.getCommentLikeList().contains(discussKey));
        }
        questAgree.setSelected(allDataDto.getAdopt() == 1);
        agreeText.setText(getString(allDataDto.getAdopt() == 1 ? R.string.already_agree_trouble : R.string.agree_this_answer));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Event(value = {R.id.activity_back, R.id.reply_container, R.id.quest_agree, R.id.reply_title, R.id.delete_apply})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back: {
                finish();
                break;
            }
            case R.id.quest_agree: {
                if (allDataDto == null) {
                    return;
                }
                // Sends the flipped adopt value, 1 - adopt, so 0 becomes 1 and 1 becomes 0; the
                // local state and label are flipped only after the server reports success.
                UserHttpHelper.getInstace(this).adoptTrouble(PersonPre.getUserID(), PersonPre.getUserToken(), discussId,
                        1 - allDataDto.getAdopt(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                allDataDto.setAdopt(1 - allDataDto.getAdopt());
                                questAgree.setSelected(allDataDto.getAdopt() == 1);
                                agreeText.setText(getString(allDataDto.getAdopt() == 1 ? R.string.already_agree_trouble : R.string.agree_this_answer));
                            }
                        });
                break;
            }
            case R.id.reply_container: {
                // A top-level reply: cacheReplyId is reset so the post goes to the entry, not to a
                // reply.
                alertDialog.show();
                cacheReplyId = -1;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentEdit.setFocusable(true);
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        InputMethodUtils.show(MessageReplyActivity.this, commentEdit);
                    }
                }, 100);
                break;
            }
            case R.id.reply_title: {
                // Guard for a tap before any load has filled allDataDto.
                if (allDataDto == null) {
                    return;
                }
                // Builds the parent item's web URL from troubleId, which holds the think ID for
                // kind 0 and the pray ID for kind 1, and forwards cachePosition.
                switch (discussType) {
                    case 0: {
                        ExchangeWebActivity.start(this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(Long.toString(allDataDto.getTroubleId())), cachePosition);
                        break;
                    }
                    case 1: {
                        ExchangeWebActivity.start(this, AppConstants.exchangeHost + "#/community/center/pray/details?prayId="
                                + allDataDto.getTroubleId() + "&active=1&reback=1", cachePosition);
                        break;
                    }
                    case 2: {
                        ExchangeWebActivity.start(this, AppConstants.exchangeHost + "#/community/center/qas/details?troubleId="
                                + allDataDto.getTroubleId() + "&reback=1", cachePosition);
                        break;
                    }
                }

                break;
            }
            case R.id.delete_apply: {
                // Entry deletion also needs confirmation; deleteDiscuss then finishes the page on
                // success.
                DialogHelper.showEasyDialog(MessageReplyActivity.this, getString(R.string.are_you_sure_delete_comment), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDiscuss();
                    }
                });
                break;
            }
        }
    }

    /**
     * For request code 1067, forwards the returned position extra as this page's result code when
     * it is present, and closes this page in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1067) {
            if (data != null) {
                int commentPositon = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (commentPositon != -1) {
                    setResult(commentPositon);
                }
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Kind 0 loader: one response carries both the entry and a page of replies, so allDataDto and
     * the header are rebuilt on every page, including load-more pages.
     */
    private void initReply() {
        UserHttpHelper.getInstace(this).getReplys(discussId, start, limit, new BaseHttpCallBack<IdeaReplyResponse>(IdeaReplyResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object cancel, IdeaReplyResponse response) {
                // Offset 0 means first load, refresh or reload after posting, so old rows are
                // cleared before the new page is added.
                if (start == 0) {
                    ideaReplyAdapter.clear();
                }

                if (response.getData() != null) {

                    allDataDto = new QuestionDiscussDto();
                    allDataDto.setReplyCount(response.getData().getReplyCount());
                    allDataDto.setTroubleId(response.getData().getThinkId());
                    allDataDto.setDiscussId(discussId);
                    // Delete for the entry is offered only to its author, compared by user ID
                    // string.
                    if (response.getData().getUserId().equals(PersonPre.getUserID())) {
                        deleteApply.setVisibility(View.VISIBLE);
                    } else {
                        deleteApply.setVisibility(View.GONE);
                    }
                    allDataDto.setUserId(response.getData().getUserId());
                    allDataDto.setAvatar(response.getData().getAvatar());
                    allDataDto.setTime(response.getData().getTime());
                    allDataDto.setPraiserCount(response.getData().getPraiserCount());
                    allDataDto.setCommentContent(response.getData().getCommentContent());
                    allDataDto.setNickName(response.getData().getNickName());
                    initComment();

                    ideaReplyAdapter.addAll(response.getData().getReplies());
                    // Advances the cursor by the page just received, e.g. start 0 with 30 replies
                    // gives start=30 and limit=30; a page of 8 gives limit=8, which stops further
                    // load-more.
                    limit = response.getData().getReplies().size();
                    start += limit;
                } else {
                    // No data sets limit to 0, which is below 30, so the next load-more ends the
                    // list.
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the refresh or load-more spinner whether or not data came back.
                replyList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object cancel, IdeaReplyResponse response) {
                // Code 407 is handled as the entry being gone: a tip is shown, the caller's
                // position is reported and the page closes.
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    setResult(cachePosition);
                    finish();
                } else {
                    super.onResultFail(cancel, response);
                }
            }
        });
    }

    /**
     * Deletes the reply at the adapter position through the request for the current kind. On
     * success the row is removed, replyNum drops by one and the title is refreshed.
     */
    private void deleteReply(final int position) {
        switch (discussType) {
            case 0: {
                UserHttpHelper.getInstace(this).deleteReply(PersonPre.getUserID(), PersonPre.getUserToken(),
                        ideaReplyAdapter.getItemData(position).getReplyId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsId(R.string.delete_success);
                                ideaReplyAdapter.remove(position);
                                start--;
                                replyNum--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                MessageReplyActivity.this.isChange = true;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                // A 407 answer is handled the same as success for the row: it is
                                // removed from the list and the count lowered.
                                if (response.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    ideaReplyAdapter.remove(position);
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                    replyNum--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            case 1: {
                UserHttpHelper.getInstace(this).deletePrayReply(PersonPre.getUserID(), PersonPre.getUserToken(),
                        ideaReplyAdapter.getItemData(position).getReplyId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsId(R.string.delete_success);
                                ideaReplyAdapter.remove(position);
                                start--;
                                replyNum--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                MessageReplyActivity.this.isChange = true;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                // Kind 1 handles 407 by removing the row, lowering replyNum and
                                // refreshing the title.
                                if (response.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    ideaReplyAdapter.remove(position);
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                    replyNum--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            case 2: {
                UserHttpHelper.getInstace(this).removeTroubleReply(PersonPre.getUserID(), PersonPre.getUserToken(),
                        ideaReplyAdapter.getItemData(position).getReplyId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsId(R.string.delete_success);
                                ideaReplyAdapter.remove(position);
                                start--;
                                replyNum--;
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                MessageReplyActivity.this.isChange = true;
                                lRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsId(R.string.delete_success);
                                    ideaReplyAdapter.remove(position);
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                    replyNum--;
                                    replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
        }
    }

    /**
     * Posts content as a reply to the entry when replyId is -1, or to that reply otherwise.
     * Success takes the new total from response.getData(), clears the input and reloads from
     * offset 0 so the new reply shows up.
     */
    private void replyComment(final String content, long replyId) {
        switch (discussType) {
            case 0: {
                UserHttpHelper.getInstace(this).replyComment(discussId, userDto.getNickName(), userDto.getIcon(), content, PersonPre.getUserID(), PersonPre.getUserToken(), replyId,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageReplyActivity.this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsText(getString(R.string.reply_success));
                                commentEdit.setText("");
                                // The server returns the updated reply count as the data field,
                                // which replaces the locally kept replyNum.
                                replyNum = response.getData();
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                // Resetting the cursor makes the reload clear the adapter and
                                // fetch the first 30 again.
                                start = 0;
                                limit = 30;
                                initReply();
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    setResult(cachePosition);
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            // Kind 1 passes the same values as kind 0, only in the parameter order of
            // postPrayReply.
            case 1: {
                UserHttpHelper.getInstace(this).postPrayReply(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(),
                        userDto.getIcon(), discussId, content, replyId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageReplyActivity.this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsText(getString(R.string.reply_success));
                                replyNum = response.getData();
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                commentEdit.setText("");
                                start = 0;
                                limit = 30;
                                getPrayPage();
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    setResult(cachePosition);
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            case 2: {
                UserHttpHelper.getInstace(this).postTroubleReply(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, userDto.getNickName(),
                        userDto.getIcon(), content, replyId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageReplyActivity.this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsText(getString(R.string.reply_success));
                                commentEdit.setText("");
                                replyNum = response.getData();
                                replyTitle.setText(getString(R.string.reply) + "(" + replyNum + ")");
                                start = 0;
                                limit = 30;
                                getQuestionPage();
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    setResult(cachePosition);
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
        }
    }

    /**
     * isLike is the current state, so the request sends 0 to remove a like and 1 to add one. The
     * server's new count is shown through NumSetUtils.changeLargeNum and the button selection
     * flips.
     */
    private void likeComment(final boolean isLike) {
        switch (discussType) {
            case 0: {
                UserHttpHelper.getInstace(this).likeComment(discussId, isLike ? 0 : 1, PersonPre.getUserID(),
                        userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                likeNum.setText(NumSetUtils.changeLargeNum(response.getData()));
                                // Kind 0 keeps the local like list explicitly: remove when
                                // unliking, add when liking.
                                if (isLike) {
                                    PersonalPre.removeCommentLike(String.valueOf(discussId));
                                } else {
                                    PersonalPre.addCommentLike(String.valueOf(discussId));
                                }
                                likeNum.setSelected(!isLike);
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    setResult(cachePosition);
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            case 1: {
                UserHttpHelper.getInstace(this).prayDiscussPraise(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(),
                        userDto.getIcon(), discussId, isLike ? 0 : 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                likeNum.setText(NumSetUtils.changeLargeNum(response.getData()));
                                // Kind 1 hands the local list update to updatePrayPraiseList with
                                // the entry ID, instead of choosing add or remove here.
                                PersonalPre.updatePrayPraiseList(String.valueOf(discussId));
                                likeNum.setSelected(!isLike);
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    // The position is only reported when the caller supplied one;
                                    // otherwise the earlier RESULT_OK stays.
                                    if (cachePosition != -1) {
                                        setResult(cachePosition);
                                    }
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
            case 2: {
                UserHttpHelper.getInstace(this).praiseQuestDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(), userDto.getNickName(),
                        userDto.getIcon(), discussId, isLike ? 0 : 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                likeNum.setText(NumSetUtils.changeLargeNum(response.getData()));
                                PersonalPre.updateTroubleCommentPraiseList(String.valueOf(discussId));
                                likeNum.setSelected(!isLike);
                                isChange = true;
                            }

                            @Override
                            public void onResultFail(Object cancel, CommonResponse response) {
                                if (response.getCode() == 407) {
                                    showTipsText(getString(R.string.comment_already_delete));
                                    if (cachePosition != -1) {
                                        setResult(cachePosition);
                                    }
                                    finish();
                                } else {
                                    super.onResultFail(cancel, response);
                                }
                            }
                        });
                break;
            }
        }
    }

    /**
     * Deletes the entry itself through the request for the current kind. Success reports the
     * caller's position when known and closes the page; failures go to the base handler.
     */
    private void deleteDiscuss() {
        switch (discussType) {
            case 0: {
                UserHttpHelper.getInstace(this).deleteDiscuss(discussId, PersonPre.getUserID(),
                        PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object cancel, CommonResponse response) {
                                showTipsId(R.string.delete_success);
                                if (cachePosition != -1) {
                                    setResult(cachePosition);
                                }
                                finish();
                            }
                        });
                break;
            }
            case 1: {
                UserHttpHelper.getInstace(this).deletePrayDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object cancel, CommonResponse response) {
                        showTipsId(R.string.delete_success);
                        if (cachePosition != -1) {
                            setResult(cachePosition);
                        }
                        finish();
                    }
                });
                break;
            }
            case 2: {
                UserHttpHelper.getInstace(this).removeDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object cancel, CommonResponse response) {
                        showTipsId(R.string.delete_success);
                        if (cachePosition != -1) {
                            setResult(cachePosition);
                        }
                        finish();
                    }
                });
                break;
            }
        }

    }


    /**
     * Kind 1 entry loader. A null data field returns early and leaves the header empty.
     */
    private void getPrayData() {
        UserHttpHelper.getInstace(this).getPrayDiscuss(discussId, new BaseHttpCallBack<PrayDiscussResponse>(PrayDiscussResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object cancel, PrayDiscussResponse response) {
                if (response.getData() == null) {
                    return;
                }

                allDataDto = new QuestionDiscussDto();
                allDataDto.setDiscussId(response.getData().getDiscussId());
                allDataDto.setAvatar(response.getData().getAvatar());
                allDataDto.setNickName(response.getData().getNickName());
                allDataDto.setPraiserCount(response.getData().getPraiserCount());
                allDataDto.setCommentContent(response.getData().getCommentContent());
                allDataDto.setTime(response.getData().getTime());
                allDataDto.setUserId(response.getData().getUserId());
                if (response.getData().getUserId().equals(PersonPre.getUserID())) {
                    deleteApply.setVisibility(View.VISIBLE);
                } else {
                    deleteApply.setVisibility(View.GONE);
                }
                // The pray ID is stored as troubleId so the reply_title link and initComment work
                // the same for all kinds.
                allDataDto.setTroubleId(response.getData().getPrayId());
                allDataDto.setReplyCount(response.getData().getReplyCount());
                initComment();
            }

            @Override
            public void onResultFail(Object cancel, PrayDiscussResponse response) {
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    if (cachePosition != -1) {
                        setResult(cachePosition);
                    }
                    finish();
                } else {
                    super.onResultFail(cancel, response);
                }
            }
        });
    }

    /**
     * Kind 1 reply page at the current start and limit; the paging rules match initReply.
     */
    private void getPrayPage() {
        UserHttpHelper.getInstace(this).findPrayReplyPage(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, start, limit, new BaseHttpCallBack<PrayReplyResponse>(PrayReplyResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object cancel, PrayReplyResponse response) {
                if (start == 0) {
                    ideaReplyAdapter.clear();
                }
                // The received page size becomes the new limit, so a page shorter than 30 ends
                // load-more.
                limit = response.getData().size();
                start += limit;
                ideaReplyAdapter.addAll(response.getData());
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object cancel, PrayReplyResponse response) {
                super.onResultFail(cancel, response);
                // On a failed response or error, limit is set to 0 and the refresh is completed so
                // the spinner stops and the next load-more ends the list.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }
        });
    }

    /**
     * Kind 2 entry loader; the response data is already a QuestionDiscussDto and is used directly
     * as allDataDto.
     */
    private void getQuestionData() {
        UserHttpHelper.getInstace(this).getTroubleDiscuss(discussId, new BaseHttpCallBack<QuestionDiscussResponse>(QuestionDiscussResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object cancel, QuestionDiscussResponse response) {
                allDataDto = response.getData();
                if (response.getData().getUserId().equals(PersonPre.getUserID())) {
                    deleteApply.setVisibility(View.VISIBLE);
                } else {
                    deleteApply.setVisibility(View.GONE);
                }
                initComment();
            }

            @Override
            public void onResultFail(Object cancel, QuestionDiscussResponse response) {
                if (response.getCode() == 407) {
                    showTipsText(getString(R.string.comment_already_delete));
                    if (cachePosition != -1) {
                        setResult(cachePosition);
                    }
                    finish();
                } else {
                    super.onResultFail(cancel, response);
                }
            }
        });
    }

    /**
     * Kind 2 reply page; it reuses the PrayReplyResponse type and follows the same start and limit
     * rules as getPrayPage.
     */
    private void getQuestionPage() {
        UserHttpHelper.getInstace(this).findTroubleReplyPage(PersonPre.getUserID(), PersonPre.getUserToken(), discussId, start, limit, new BaseHttpCallBack<PrayReplyResponse>(PrayReplyResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object cancel, PrayReplyResponse response) {
                if (start == 0) {
                    ideaReplyAdapter.clear();
                }
                limit = response.getData().size();
                start += limit;
                ideaReplyAdapter.addAll(response.getData());
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object cancel, PrayReplyResponse response) {
                super.onResultFail(cancel, response);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                replyList.refreshComplete(0);
            }
        });
    }


    /**
     * Builds the reply dialog once: anchored at the bottom, as wide as the screen, with the
     * skinned comment input layout.
     */
    private void initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyMinDialogWidth);
        alertDialog = builder.create();

        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Width set to the full screen width so the input bar spans the screen edge to edge.
        params.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(params);
        View v = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(v);
        commentEdit = (EditText) v.findViewById(R.id.write_comment);
        postComment = (TextView) v.findViewById(R.id.post_comment);

        commentEdit.setHint(getString(R.string.write_reply));
        commentEdit.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ?
                R.color.text_gray_dark : R.color.text_gray_light));

        // Only afterTextChanged acts: the post button takes the accent colour when text is present
        // and the gray hint colour when the field is empty.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(MessageReplyActivity.this, PersonPre.getDark()
                            ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(MessageReplyActivity.this, PersonPre.getDark()
                            ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });

        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a tip and keeps the dialog open.
                if (TextUtils.isEmpty(commentEdit.getText())) {
                    showTipsText(getString(R.string.reply_empty));
                    return;
                }
                // cacheReplyId is read before dismiss, because the dismiss listener resets it to
                // -1.
                replyComment(commentEdit.getText().toString(), cacheReplyId);
                alertDialog.dismiss();
            }
        });
        // Every close, by posting or cancelling, resets the reply target and hides the keyboard
        // 100 ms later, after the window is gone.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cacheReplyId = -1;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(MessageReplyActivity.this);
                    }
                }, 100);
            }
        });

        // The content view is attached after create and before any show call, so the first show
        // already contains the input.
        alertDialog.setView(v);
    }

}
