/*
 * A popup that shows one check-in idea as a header row, followed by the comments on it, with
 * controls to like the idea, reply and delete. The constructor builds the themed views and a
 * RecyclerView adapter that always puts an empty placeholder at position 0; that row is drawn from
 * the idea dto rather than from a comment. Reply, delete and like results are not handled here but
 * passed out through ReplyClickListener. The caller reloads the list by invoking the listener
 * returned from getOnRefreshListener. setGoneDelete switches to a read-only mode, and Tools.isLike
 * is a shared flag that blocks new like requests while one is in flight.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupDesActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;
import com.calmenia.httplib.dto.LeadersDto;
import com.calmenia.httplib.resp.BibleStudyGroupIdeasCommentResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 小组打卡的心得留意内容
 */

public class BibleStudyGroupIdeasCommentDialog extends PopupWindows {

    /**
     * Taken from dto.getCid() in the constructor. It serves as the id for refreshing comments and
     * for liking, and as the key of the locally stored like flag.
     */
    long cid;
    /**
     * The idea shown in the header row. Its userId also decides whether the delete control appears
     * on every comment row.
     */
    BibleStudyGroupCheckinIdeasDto dto;
    BaseBibleActivity mContext;
    LinearLayout replyContainer;
    CommonRecyclerAdapter<BibleStudyGroupIdeasCommentDto> adapter;
    RecyclerView recycler_comment;
    /**
     * The initial comment list. Its size sets the "评论(n)" title once, in the constructor.
     */
    List<BibleStudyGroupIdeasCommentDto> data;
    /**
     * May be null; the reply and delete handlers check for null before calling it.
     */
    ReplyClickListener replyClickListener;
    /**
     * Refetches the comments for cid and replaces the adapter content. The clicked view is
     * ignored, so the caller can attach it to any view or call it directly.
     */
    View.OnClickListener onRefreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserHttpHelper.getInstace(mContext).getBibleStudyGroupIdeasComment(PersonPre.getUserID(),
                    PersonPre.getUserToken(),
                    cid,
                    new BaseHttpCallBack<BibleStudyGroupIdeasCommentResponse>(BibleStudyGroupIdeasCommentResponse.class, mContext) {
                        @Override
                        public void onStarted() {
                            // Progress display is switched off before the base start handling, so
                            // the refresh runs without a progress indicator.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object type, BibleStudyGroupIdeasCommentResponse resp) {
                            // The list is cleared first because the overridden addData prepends a
                            // fresh header placeholder on every call. Adding without clearing
                            // would leave a second placeholder in the list.
                            adapter.cleanData();
                            adapter.addData(resp.getData());
                            // The scroll is posted 100 ms later so the new rows exist first. The
                            // target position is data.size(), which is the last row because of the
                            // header offset: 5 comments give rows 0 to 5, so the list scrolls to
                            // 5.
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recycler_comment.smoothScrollToPosition(resp.getData().size());
                                }
                            }, 100);
                        }
                    });
        }
    };
    /**
     * True means the normal interactive mode. False hides the reply and like controls at bind time
     * and makes isManager return false.
     */
    private boolean goneDelete = true;

    /**
     * levelFlag 等级标识
     */
    int levelFlag;

    /**
     * Both are resolved once, and only unLike depends on dark mode. The header swaps between them
     * as the like state toggles.
     */
    Drawable like;
    Drawable unLike;

    public BibleStudyGroupIdeasCommentDialog(BaseBibleActivity context,
                                             BibleStudyGroupCheckinIdeasDto dto,List<BibleStudyGroupIdeasCommentDto> data) {
        super(context);
        mContext = context;
        this.cid = dto.getCid();
        this.dto = dto;
        this.data = data;
        levelFlag = PersonPre.getGroupLeaders();
        View popupView = initPopupWindow(R.layout.dialog_ideas_comment);
        SkinManager.getInstance().injectSkin(popupView);

        boolean dark = PersonPre.getDark();
        like = ContextCompat.getDrawable(context, R.drawable.idea_like_select_light);
        unLike = ContextCompat.getDrawable(context, dark ? R.drawable.idea_like_dark : R.drawable.idea_like_light);

        // Tapping the outer layout closes the popup.
        popupView.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout layoutBody = popupView.findViewById(R.id.layout_body);
        layoutBody.setBackgroundResource(dark ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);

        Tools.initLineColor(context, popupView.findViewById(R.id.line1));

        TextView comment = popupView.findViewById(R.id.tv_comment);
        Tools.initTitleColor(context, comment);
        // The count is taken from the initial list only.
        comment.setText("评论(" + data.size() + ")");

        popupView.findViewById(R.id.img_close).setOnClickListener(v -> {
            dismiss();
        });

        recycler_comment = popupView.findViewById(R.id.recycler_comment);
        adapter = new CommonRecyclerAdapter<BibleStudyGroupIdeasCommentDto>(context, R.layout.item_comment_dialog) {
            @Override
            public void addData(List<BibleStudyGroupIdeasCommentDto> data) {
                // Wraps every batch with an empty dto at index 0 so the header always occupies
                // position 0. Comment i of the batch therefore shows at adapter position i + 1.
                List<BibleStudyGroupIdeasCommentDto> list = new ArrayList<>();
                list.add(new BibleStudyGroupIdeasCommentDto());
                list.addAll(data);
                super.addData(list);
            }

            @Override
            public int getItemViewType(int position) {
                // Only position 0 gets view type 1, which onCreateViewHolder inflates from the
                // header layout. All other rows use the base adapter's type and layout.
                if (position == 0) {
                    return 1;
                }
                return super.getItemViewType(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == 1) {
                    View view = mInflater.inflate(R.layout.item_comment_dialog_heard, parent, false);
                    return new ViewHolder(view);
                }
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void convert(ViewHolder holder, BibleStudyGroupIdeasCommentDto item, int position) {
                // The item at position 0 is the empty placeholder, so initHeard binds that row
                // from dto instead of from item.
                if (position == 0) {
                    initHeard(holder);
                } else {
                    ImageView person_avatar = holder.getView(R.id.person_avatar);
                    String fuid = item.getFuid();
                    GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(fuid), person_avatar);

                    TextView tv_user_name = holder.getView(R.id.tv_user_name);
                    TextView tv_leader = holder.getView(R.id.tv_leader);
                    TextView tv_delete = holder.getView(R.id.tv_delete);
                    TextView tv_comment_body = holder.getView(R.id.tv_comment_body);
                    TextView tv_user_message = holder.getView(R.id.tv_user_message);
                    TextView tv_reply = holder.getView(R.id.tv_reply);
                    // In read-only mode the per-comment reply link is hidden.
                    if (!goneDelete) {
                        tv_reply.setVisibility(View.GONE);
                    }
                    Tools.initSubColor(mContext, tv_reply);
                    Tools.initSubColor(mContext, tv_user_name);
                    Tools.initTitleColor(mContext, tv_comment_body);
                    initLeader(tv_leader, item.getFuid());

                    tv_user_name.setText(item.getFuname());
                    // A non-empty runame marks a reply to another user. The body is prefixed with
                    // "@" plus that name, and the span covers runame.length() + 1 characters to
                    // include the '@'. For example, runame "Ann" colors positions 0 to 4, that is
                    // "@Ann".
                    if (TextUtils.isEmpty(item.getRuname())) {
                        tv_comment_body.setText(item.getContent());
                    } else {
                        tv_comment_body.setText("@" + item.getRuname() + item.getContent());
                        String content = "@" + item.getRuname() + item.getContent();
                        SpannableStringBuilder style = new SpannableStringBuilder(content);
                        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.name_yellow)),
                                0, item.getRuname().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_comment_body.setText(style);
                    }
                    // Hidden by default, then shown when the current user owns the idea, wrote
                    // this comment, or isManager is true. Resetting it first matters because row
                    // views are recycled.
                    tv_delete.setVisibility(View.GONE);
                    if (dto.getUserId().equals(PersonPre.getUserID()) || item.getFuid().equals(PersonPre.getUserID()) || isManager()) {
                        tv_delete.setVisibility(View.VISIBLE);
                    }
                    tv_user_message.setText(DateStampUtils.getDiffTime(item.getRtime()));

                    // Passes the comment item so the caller can direct the reply at its author.
                    tv_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (replyClickListener != null) {
                                replyClickListener.onReply(item);
                            }
                        }
                    });

                    tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dto.getUserId().equals(PersonPre.getUserID());
                            item.getFuid().equals(PersonPre.getUserID());
                            // The code sent to onDelete is 1 when isManager is true and 0
                            // otherwise. The header's delete uses 2 for the manager case.
                            int isSelf = isManager() ? 1 : 0;
                            if (replyClickListener != null) {
                                replyClickListener.onDelete(item, isSelf);
                            }
                        }
                    });
                }
            }
        };

        recycler_comment.setAdapter(adapter);
        recycler_comment.setLayoutManager(new LinearLayoutManager(context));
        // Goes through the overriding addData, so the header placeholder is inserted here as well.
        adapter.addData(data);

        TextView write_reply = popupView.findViewById(R.id.write_reply);
        Drawable drawable = ContextCompat.getDrawable(context, dark ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
        // setCompoundDrawables draws only with bounds already set, so the bounds are fixed to the
        // drawable's minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        write_reply.setCompoundDrawables(drawable, null, null, null);

        replyContainer = popupView.findViewById(R.id.reply_container);
        replyContainer.setBackground(ContextCompat.getDrawable(context, dark ? R.drawable.common_bg_dark : R.drawable.common_bg_light));
        // Passing null to onReply means the reply targets the idea itself rather than a comment.
        replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyClickListener != null) {
                    replyClickListener.onReply(null);
                }
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // onLike clears Tools.isLike, and only a successful response sets it back.
                // Resetting it on dismiss keeps an unanswered request from blocking likes after
                // the popup closes.
                Tools.isLike = true;
            }
        });
    }

    /**
     * Binds the header row from dto: avatar, name, leader badge, time with check-in streak, like
     * state, delete visibility and a collapsible body.
     */
    private void initHeard(ViewHolder holder) {
        ImageView person_avatar = holder.getView(R.id.person_avatar);
        TextView tv_user_name = holder.getView(R.id.tv_user_name);
        TextView tv_leader = holder.getView(R.id.tv_leader);
        TextView tv_delete = holder.getView(R.id.tv_delete);
        TextView tv_comment_body = holder.getView(R.id.tv_comment_body);
        TextView tv_user_message = holder.getView(R.id.tv_user_message);
        TextView tv_click_off = holder.getView(R.id.tv_click_off);
        TextView tv_reply = holder.getView(R.id.tv_reply);
        Tools.initSubColor(mContext, tv_reply);
        Tools.initSubColor(mContext, tv_user_name);
        Tools.initTitleColor(mContext, tv_comment_body);
        final TextView tv_like = holder.getView(R.id.tv_like);
        if (!goneDelete) {
            tv_like.setVisibility(View.GONE);
            tv_reply.setVisibility(View.GONE);
        }


        // The initial like state comes from the local flag stored under the idea's cid, not from
        // the server.
        if (PersonalPre.getBibleStudyGroupIdeaLikeListFlag(dto.getCid())) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(null, like, null, null);
            tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(null, unLike, null, null);
            tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
        }
        tv_like.setText(dto.getLikes());
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like clicks do nothing in read-only mode.
                if (!goneDelete) {
                    return;
                }

                // Ignores clicks while an earlier like request is still pending.
                if (!Tools.isLike()) {
                    return;
                }
                // When the idea is already liked, the code sends "1" and switches to the unliked
                // look; otherwise it sends "0" and switches to liked. The icon, color and local
                // flag change right away, while the count text changes only when the response
                // arrives.
                if(PersonalPre.getBibleStudyGroupIdeaLikeListFlag(cid)){
                    onLike(tv_like, cid, "1");
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(null,unLike, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.text_not_light));
                    PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid,false);
                } else {
                    onLike(tv_like, cid, "0");
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(null, like, null, null);
                    tv_like.setTextColor(ContextCompat.getColor(mContext, R.color.bible_color_red));
                    PersonalPre.setBibleStudyGroupIdeaLikeListFlag(cid,true);
                }
            }
        });

        // The header's reply link passes null, the same as the reply bar at the bottom.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (replyClickListener != null) {
                    replyClickListener.onReply(null);
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the delete is reported. onDelete gets a null dto,
                // meaning the idea itself, with code 2 for managers and 0 otherwise.
                dismiss();
                dto.getUserId().equals(PersonPre.getUserID());
                int isSelf = isManager() ? 2 : 0;
                if (replyClickListener != null) {
                    replyClickListener.onDelete(null, isSelf);
                }
            }
        });

        String fuid = dto.getUserId();
        GlideHelper.showCircleUserAvatar(mContext, NumSetUtils.getUserIcon(fuid), person_avatar);
        tv_user_name.setText(dto.getNickname());
        initLeader(tv_leader, dto.getUserId());
        String diffTime = DateStampUtils.getDiffTime(dto.getRtime());
        // Shows the relative posting time followed by the consecutive check-in day count from
        // ccount.
        tv_user_message.setText(diffTime + "\t 连续打卡第" + dto.getCcount() + "天");

        tv_delete.setVisibility(View.GONE);
        // Unlike comment rows, the idea's delete control appears only for its owner or a manager.
        if (dto.getUserId().equals(PersonPre.getUserID()) || isManager()) {
            tv_delete.setVisibility(View.VISIBLE);
        }

        // Collapse rules: a body longer than 66 characters shows its first 64 characters plus the
        // open_up link. Otherwise, a body with more than three lines shows two lines plus a
        // shortened third, followed by the link. A body that matches neither rule is shown in
        // full.
        String body = dto.getBody();
        String[] split = body.split("\n");
        tv_click_off.setVisibility(View.GONE);
        String openUp = mContext.getString(R.string.open_up);
        int length = openUp.length();
        // A 70-character body becomes 64 characters plus open_up, with the clickable span running
        // from 64 to 64 + length.
        if (body.length() > 66) {

            String replace = body.substring(0, 64) + openUp;
            SpannableStringBuilder style = new SpannableStringBuilder(replace);
            style.setSpan(new TextClick(tv_comment_body, body), 64, 64 + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link
            // would not respond.
            tv_comment_body.setMovementMethod(LinkMovementMethod.getInstance());
            tv_comment_body.setText(style);
        } else if (split.length > 3) {
            String replace;
            // A third line that is empty or one character long is dropped entirely. Otherwise, as
            // many characters as open_up has are removed from the end of that line before the link
            // is appended.
            if (TextUtils.isEmpty(split[2]) || split[2].length() < 2) {
                replace = split[0] + "\n" + split[1] + "\n";
            } else {
                replace = split[0] + "\n" + split[1] + "\n" + split[2].substring(0, split[2].length() - length);
            }

            replace = replace + openUp;
            SpannableStringBuilder style = new SpannableStringBuilder(replace);
            style.setSpan(new TextClick(tv_comment_body, body), replace.length() - length, replace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_comment_body.setMovementMethod(LinkMovementMethod.getInstance());
            tv_comment_body.setText(style);

        } else {
            tv_comment_body.setText(body);
        }
    }

    /**
     * A clickable span that toggles a TextView between its collapsed and expanded body. It keeps
     * the full body so each toggle can rebuild the text from it.
     */
    private class TextClick extends ClickableSpan {
        TextView textView;
        String body;

        public TextClick(TextView textView, String body) {
            this.textView = textView;
            this.body = body;
        }

        @Override
        public void onClick(View view) {
            final String text = textView.getText().toString();
            String openUp = mContext.getString(R.string.open_up);
            int length = openUp.length();
            // Text ending in open_up is in its collapsed state. It is replaced by the full body
            // followed by show_less, with a new TextClick span placed at the end of the text.
            if (text.endsWith(openUp)) {
                String showLess = mContext.getString(R.string.show_less);
                String expandedText = body + showLess;
                SpannableStringBuilder style = new SpannableStringBuilder(expandedText);
                style.setSpan(new TextClick(textView, body), expandedText.length() - length, expandedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(style);
            } else {
                // Collapses again using the same rules as initHeard. A body that matches neither
                // rule leaves the text unchanged.
                String[] split = body.split("\n");
                if (body.length() > 66) {

                    String replace = body.substring(0, 64) + openUp;
                    SpannableStringBuilder style = new SpannableStringBuilder(replace);
                    style.setSpan(new TextClick(textView, body), 64, 64 + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(style);
                } else if (split.length > 3) {
                    String replace;
                    if (TextUtils.isEmpty(split[2]) || split[2].length() < 2) {
                        replace = split[0] + "\n" + split[1] + "\n";
                    } else {
                        replace = split[0] + "\n" + split[1] + "\n" + split[2].substring(0, split[2].length() - length);
                    }

                    replace = replace + openUp;
                    SpannableStringBuilder style = new SpannableStringBuilder(replace);
                    style.setSpan(new TextClick(textView, body), replace.length() - length, replace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(style);
                }

            }


        }

        @Override
        public void updateDrawState(TextPaint ds) {//绘制状态
            super.updateDrawState(ds);
            // Draws the link in a fixed blue and removes the default underline.
            ds.setColor(Color.parseColor("#5F7CB6"));//改变字体颜色
            ds.setUnderlineText(false); //取消前景色的下划线
        }
    }

    /**
     * Returns false when the group-leader preference is 0. Otherwise it returns goneDelete, so
     * read-only mode also withdraws manager delete rights.
     */
    private boolean isManager() {
        if (PersonPre.getGroupLeaders() == 0) {
            return false;
        }
        return goneDelete;
    }

    /**
     * Hides the reply bar immediately. Rows read the field when they bind, and passing true later
     * does not show the bar again.
     */
    public void setGoneDelete(boolean goneDelete) {
        if (!goneDelete) {
            replyContainer.setVisibility(View.GONE);
        }
        this.goneDelete = goneDelete;
    }


    /**
     * Closes the Tools.isLike gate and sends the like request for cid with s. On success it writes
     * the server's count into the view, reopens the gate and reports the count through onLike.
     */
    private void onLike(TextView like, long cid, String s) {
        Tools.isLike = false;
        UserHttpHelper.getInstace(mContext).getBibleStudyGroupLikesCheckinIdeas(PersonPre.getUserID(),
                PersonPre.getUserToken(),
                cid,
                s,
                new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, mContext) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object type, CommonStringResponse resp) {
                        // The server's count replaces the old text only after the request
                        // succeeds.
                        like.setText(resp.getData());
                        Tools.isLike = true;

                        if (replyClickListener != null) {
                            replyClickListener.onLike(resp.getData());
                        }
                    }
                });
    }

    /**
     * Looks up userId in the static leaders list of BibleStudyGroupDesActivity. A match shows the
     * badge, with role 1 as "副组长" and role 2 as "组长", and the loop stops at the first match.
     * Entries checked before the match hide the view, and a null or empty list leaves its
     * visibility unchanged.
     */
    private void initLeader(TextView textView, String userId) {
        List<LeadersDto> leaders = BibleStudyGroupDesActivity.leaders;
        if (leaders == null || leaders.isEmpty()) {
            return;
        }
        for (LeadersDto item : leaders) {
            if (item.getUserId().equals(userId)) {
                textView.setVisibility(View.VISIBLE);
                if (item.getRoles() == 1) {
                    textView.setText("副组长");
                }
                if (item.getRoles() == 2) {
                    textView.setText("组长");

                }
                break;
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exposes the refresh handler so the caller can reload comments, for example after posting or
     * deleting one.
     */
    public View.OnClickListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setReplyClickListener(ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * Contract with the host. A null dto in onReply or onDelete means the idea itself rather than
     * a comment. isSelf carries the codes 0, 1 and 2 chosen in the delete handlers. onLike
     * receives the server's like count as text.
     */
    public interface ReplyClickListener {
        void onReply(BibleStudyGroupIdeasCommentDto dto);

        void onDelete(BibleStudyGroupIdeasCommentDto dto, int isSelf);

        void onLike(String num);
    }
}
