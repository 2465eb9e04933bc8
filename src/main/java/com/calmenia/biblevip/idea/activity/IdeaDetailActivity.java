/*
 * Shows one shared idea (a user's note on Bible verses) with its author, text, verse excerpt, like
 * and comment counts, and below it a list of featured comments followed by pages of ordinary
 * comments. The screen opens from either a full IdeaAllDto or just an id. initWidget builds the
 * list and header, then chains initWonderComment into initDetail; when only an id was given,
 * initDetail builds ideaAllDto from the response and fills the header through initUserData, which
 * also builds the operation popup. Two bottom dialogs are reused throughout: one writes comments
 * or replies, chosen by its hint, and one edits or reports the idea, chosen by isEdit. On leaving,
 * the possibly changed IdeaAllDto goes back to the caller with a result code that depends on
 * audit.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.idea.adapter.IdeaDetailAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.IdeaDetailDto;
import com.calmenia.httplib.dto.IdeaReplyDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaDetailResponse;
import com.calmenia.httplib.resp.IdeaWonderResponse;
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
 * 想法详情
 */
@ContentView(value = R.layout.activity_idea_detail)
public class IdeaDetailActivity extends BaseBibleActivity {

    /**
     * Intent extra key for a whole IdeaAllDto; read in initWidget.
     */
    private static String ideaExtra = "extraIdea";
    /**
     * Intent extra key for a bare idea id; read with a default of -1.
     */
    private static String ideaIdExtra = "extraIdeaId";
    @ViewInject(value = R.id.idea_detail_list)
    LRecyclerView ideaDetailList;

    /**
     * Holds the list's data in two parts: featured comments first, then paged comments appended by
     * initDetail. All position-based lookups in this class go through it.
     */
    private IdeaDetailAdapter ideaDetailAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Offset of the next comment page sent to the server; it grows by each page's size and is
     * reset to 0 after posting a comment.
     */
    private int start = 0;
    /**
     * Page size sent with the next request. It is overwritten with the size of the last page
     * received, so any value below 30 tells onLoadMore that the list has ended.
     */
    private int limit = 30;
    /**
     * Comment and like counts as last reported by the server, kept so the share action can build
     * an IdeaDetailDto without reading the TextViews.
     */
    private int comments;
    private int likes;
    /**
     * Share/report/delete/edit popup. It is built only by initUserData, so it exists only once
     * ideaAllDto is known.
     */
    private PopupWindows operationPop;

    private LinearLayoutManager linearLayoutManager;

    @ViewInject(value = R.id.comment_container)
    LinearLayout commentContainer;
    @ViewInject(value = R.id.idea_comment)
    TextView ideaComment;
    /**
     * Header TextViews for the counts; they also act as the comment and like buttons set up in
     * initListHead.
     */
    private TextView commentNum;
    private TextView likeNum;

    /**
     * Checks edited idea text before editIdea is allowed to send it.
     */
    private JudgeUtils judgeUtils;

    /**
     * Bottom dialog shared by new comments and replies; its hint text decides which request
     * postComment sends.
     */
    private AlertDialog alertDialog;
    private EditText commentEdit;
    private TextView postComment;

    /**
     * Bottom dialog shared by editing the idea and reporting it; isEdit decides which request
     * submitEdit sends.
     */
    private AlertDialog editDialog;
    private EditText editContent;
    private TextView editTitle;
    private TextView bibleText;
    private TextView submitEdit;

    /**
     * Discuss ids of the featured comments, used by initDetail to drop the same comments from
     * paged results so none appears twice.
     */
    private List<Long> wonderIds;
    /**
     * The idea shown on this screen. It comes from the intent or is built in initDetail. Its count
     * and content setters keep it current so it can be returned to the caller.
     */
    private IdeaAllDto ideaAllDto;

    private ImageView ideaAvatar;
    private TextView ideaNick;
    private TextView ideaTime;
    private TextView ideaContent;
    private TextView ideaBible;
    private TextView ideaBibleText;

    /**
     * Local Bible store, used to show verse text when the idea's Bible is available on the device.
     */
    private BibleReadDao bibleReadDao;

    /**
     * Id used by every idea request; -1 when neither extra was supplied, and replaced by the dto's
     * thinkId when a dto was passed.
     */
    private long ideaId;

    /**
     * Parses the stored user-info JSON into userDto, whose nickname and icon are sent with likes,
     * comments and replies.
     */
    private Gson gson;
    private UserDto userDto;

    /**
     * 0写评论  1回复
     */
    private int writeType;
    //点击的评论位置
    private int pointComment = -1;
    /**
     * Adapter position of the comment being replied to, set when its reply button is tapped and
     * read again when the reply request returns.
     */
    private int replyPoint = -1;

    /**
     * True while the edit dialog is editing the idea, false while it is collecting a report.
     */
    private boolean isEdit = false;
    /**
     * Audit value from the last successful edit, starting at 1. A value of 0 makes the back paths
     * return result 2006 instead of RESULT_OK.
     */
    private int audit = 1;

    private String TAG = toString();

    /**
     * Opens the screen with the full idea so the header can be filled at once; the caller gets
     * results under request code 1040.
     */
    public static void start(Activity activity, IdeaAllDto ideaAllDto) {
        Intent intent = new Intent(activity, IdeaDetailActivity.class);
        intent.putExtra(ideaExtra, ideaAllDto);
        activity.startActivityForResult(intent, 1040);
    }

    /**
     * Opens the screen with only an id; the header stays empty until initDetail returns and builds
     * ideaAllDto.
     */
    public static void start(Activity activity, long ideaId) {
        Intent intent = new Intent(activity, IdeaDetailActivity.class);
        intent.putExtra(ideaIdExtra, ideaId);
        activity.startActivityForResult(intent, 1040);
    }

    /**
     * Sets up screen state in a fixed order. initList must run before initEditDialog because the
     * edit dialog copies the header's verse TextView, which initListHead creates.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Created before initList, since initList starts the network chain whose callbacks fill
        // this list.
        wonderIds = new ArrayList<>();
        judgeUtils = new JudgeUtils(this);
        ideaAllDto = (IdeaAllDto) getIntent().getSerializableExtra(ideaExtra);
        ideaId = getIntent().getLongExtra(ideaIdExtra, -1);
        // A passed dto wins over a passed id, so both extras never disagree later.
        if (ideaAllDto != null)
            ideaId = ideaAllDto.getThinkId();
        // Logged-out users get no bottom comment bar. Other comment entry points are guarded by
        // isLoginAfter instead.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            commentContainer.setVisibility(View.GONE);
        }
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        initList();
        // Any parse failure falls back to an empty UserDto, so later calls to getNickName and
        // getIcon still have an object to run on.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            userDto = new UserDto();
            e.printStackTrace();
        }
        // Compound drawables need explicit bounds, so the pencil icon is sized to its own minimum
        // size before it is attached.
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_write_dark : R.drawable.idea_comment_write_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ideaComment.setCompoundDrawables(drawable, null, null, null);
        // Both dialogs are built once here and reused; their listeners read shared fields when
        // clicked rather than capturing values now.
        initDialog();
        initEditDialog();
    }

    /**
     * 操作框
     */
    private void initOperationPop() {
        // Builds the popup and shows only the actions that fit the viewer: the author gets delete
        // and edit but not report, others get report only, and a logged-out viewer loses delete
        // and edit in any case.
        operationPop = new PopupWindows(this);
        View view = operationPop.initPopupWindow(R.layout.pop_idea_more_operation);
        SkinManager.getInstance().injectSkin(view);
        view.findViewById(R.id.share_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share packs the current counts and at most the first 15 list rows into a fresh
                // IdeaDetailDto; for example, 40 loaded rows send rows 0 to 14.
                IdeaDetailDto ideaDetailDto = new IdeaDetailDto();
                ideaDetailDto.setCommentCount(comments);
                ideaDetailDto.setPraiserCount(likes);
                if (ideaDetailAdapter.getDataList().size() > 15) {
                    ideaDetailDto.setDiscusses(ideaDetailAdapter.getDataList().subList(0, 15));
                } else {
                    ideaDetailDto.setDiscusses(ideaDetailAdapter.getDataList());
                }
                IdeaShareActivity.start(IdeaDetailActivity.this, ideaDetailDto, ideaAllDto);
            }
        });
        // Owner check compares the idea's userId with the logged-in id; it requires ideaAllDto to
        // be set, which holds because this method runs from initUserData.
        if (ideaAllDto.getUserId().equals(PersonPre.getUserID())) {
            view.findViewById(R.id.report_idea).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.delete_idea).setVisibility(View.GONE);
            view.findViewById(R.id.edit_idea).setVisibility(View.GONE);
        }
        // Runs after the owner check, so a logged-out viewer never sees delete or edit even when
        // the ids happen to match.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            view.findViewById(R.id.delete_idea).setVisibility(View.GONE);
            view.findViewById(R.id.edit_idea).setVisibility(View.GONE);
        }
        // Report reuses the edit dialog: it clears the text, sets the report title and hint, hides
        // the verse preview, and sets isEdit to false so submitEdit sends a report.
        view.findViewById(R.id.report_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationPop.dismiss();
                isEdit = false;
                editContent.setText("");
                editTitle.setText(getString(R.string.report));
                editContent.setHint(getString(R.string.please_input_report));
                bibleText.setVisibility(View.GONE);
                editDialog.show();
                // Focus and the soft keyboard are requested 100 ms after show, once the dialog
                // window is on screen.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editContent.setFocusable(true);
                        editContent.setFocusableInTouchMode(true);
                        editContent.requestFocus();
                        InputMethodUtils.show(IdeaDetailActivity.this, editContent);
                    }
                }, 100);
            }
        });
        // Deletion asks for confirmation first; the popup is dismissed only after the user
        // confirms.
        view.findViewById(R.id.delete_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.are_you_sure_delete_idea), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationPop.dismiss();
                        deleteIdea();
                    }
                });
            }
        });
        // Edit mode preloads the idea's current text and shows the verse preview, and sets isEdit
        // so submitEdit goes through the idea check and editIdea.
        view.findViewById(R.id.edit_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operationPop.dismiss();
                isEdit = true;
                editTitle.setText(getString(R.string.edit_idea));
                editContent.setHint(getString(R.string.write_idea));
                editContent.setText(ideaAllDto.getContent());
                bibleText.setText(ideaBible.getText());
                bibleText.setVisibility(View.VISIBLE);
                editDialog.show();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editContent.setFocusable(true);
                        editContent.setFocusableInTouchMode(true);
                        editContent.requestFocus();
                        InputMethodUtils.show(IdeaDetailActivity.this, editContent);
                    }
                }, 100);
            }
        });
    }


    /**
     * 编辑window
     */
    private void initEditDialog() {
        // Full-width dialog pinned to the bottom; the width is set through the window's layout
        // params because the style alone does not set it.
        editDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        editDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowManager = editDialog.getWindow().getAttributes();
        windowManager.width = DensityUtil.getScreenWidth();
        editDialog.getWindow().setAttributes(windowManager);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_idea_edit, null);
        SkinManager.getInstance().injectSkin(view);
        editTitle = view.findViewById(R.id.edit_title);
        bibleText = view.findViewById(R.id.bible_text);
        editContent = view.findViewById(R.id.edit_content);
        editContent.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // Closing with text present asks for confirmation and clears the text on confirm; with an
        // empty field it closes at once.
        view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editContent.getText())) {
                    editDialog.dismiss();
                    return;
                }
                DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.close_pop_warn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editContent.setText("");
                        editDialog.dismiss();
                    }
                });
            }
        });
        submitEdit = view.findViewById(R.id.submit_edit);
        // Only afterTextChanged does work: it tints the submit label in the accent color when
        // there is text and gray when empty, choosing the dark or light variant.
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    submitEdit.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitEdit.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        submitEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits must pass judgeUtils.isIdeaWrite, which reports its own failure; reports
                // only need to be non-empty.
                if (isEdit) {
                    if (!judgeUtils.isIdeaWrite(editContent.getText().toString())) {
                        return;
                    }
                    editIdea();
                } else {
                    if (TextUtils.isEmpty(editContent.getText())) {
                        showTipsText(getString(R.string.report_empty));
                        return;
                    }
                    reportIdea();
                }
            }
        });
        // Touching outside does not close the dialog, so a draft is lost only through the close
        // button's confirmation.
        editDialog.setCanceledOnTouchOutside(false);
        // Copies the header verse text as it is at this moment into the dialog's preview.
        bibleText.setText(ideaBible.getText());
        // The keyboard is hidden 100 ms after dismissal.
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaDetailActivity.this);
                    }
                }, 100);
            }
        });
        editDialog.setView(view);
    }

    /**
     * 举报想法
     */
    private void reportIdea() {
        // The reporter is the user id when logged in, otherwise the device UUID, so logged-out
        // users can still report.
        UserHttpHelper.getInstace(this).reportIdea(ideaId, editContent.getText().toString(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                // Data 1 counts as success; only then is the text cleared and the dialog closed,
                // so any other reply leaves the draft in place.
                if (entity.getData() == 1) {
                    showTipsText(getString(R.string.report_success));
                    editContent.setText("");
                    editDialog.dismiss();
                }
            }
        });
    }

    /**
     * 编辑想法
     */
    private void editIdea() {
        // A user with gag equal to 1 is stopped here before any request is made.
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            return;
        }
        // The audit value is computed from the text before sending and sent with it; it is final
        // so the callback can store it.
        final int auditA = NumSetUtils.getAudit(editContent.getText().toString());
        UserHttpHelper.getInstace(this).editIdea(PersonPre.getUserID(), PersonPre.getUserToken(), ideaId, editContent.getText().toString(), auditA, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                if (entity.getData() == 1) {
                    // Only a confirmed edit changes audit. A value of 1 shows the plain success
                    // tip; any other value shows the idea_edit_success_in tip and later makes the
                    // back paths return 2006.
                    audit = auditA;
                    if (audit == 1) {
                        showTipsText(getString(R.string.idea_edit_success));
                    } else {
                        showTipsText(getString(R.string.idea_edit_success_in));
                    }
                    // Header, dto and audit status are updated locally from the edit field, so the
                    // screen and the returned dto match without reloading.
                    ideaContent.setText(editContent.getText());
                    ideaAllDto.setAuditStatus(audit);
                    ideaAllDto.setContent(editContent.getText().toString());
                    editDialog.dismiss();
                }
            }
        });
    }

    /**
     * 删除想法
     */
    private void deleteIdea() {
        // Deletes the idea on the server; data 1 is treated as success.
        UserHttpHelper.getInstace(this).deleteIdea(ideaId, PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                if (entity.getData() == 1) {
                    showTipsText(getString(R.string.delete_success));
                    // Returns result 2020 and closes the screen; the same code is used when a
                    // request answers 407.
                    setResult(2020);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the comment/reply dialog the same way as the edit dialog: bottom gravity, screen
     * width, skinned view, and accent tint on the send label once text is entered.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowManager = alertDialog.getWindow().getAttributes();
        windowManager.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(windowManager);
        View view = LayoutInflater.from(this).inflate(R.layout.pop_comment_write, null);
        SkinManager.getInstance().injectSkin(view);
        commentEdit = view.findViewById(R.id.write_comment);
        postComment = view.findViewById(R.id.post_comment);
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
                if (!TextUtils.isEmpty(s)) {
                    postComment.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    postComment.setTextColor(ContextCompat.getColor(IdeaDetailActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        // The hint decides the mode. The write_comment hint sends a new comment; any other hint,
        // which is write_reply, sends a reply to the row at replyPoint.
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentEdit.getHint().toString().equals(getString(R.string.write_comment))) {
                    if (TextUtils.isEmpty(commentEdit.getText())) {
                        showTipsText(getString(R.string.comment_word_empty));
                        return;
                    }
                    commentIdea(commentEdit.getText().toString());
                } else {
                    if (TextUtils.isEmpty(commentEdit.getText())) {
                        showTipsText(getString(R.string.reply_empty));
                        return;
                    }
                    replyComment(commentEdit.getText().toString());
                }
                // Dismisses as soon as a request is sent, not when it answers. The text is cleared
                // only in the success callbacks, so a failed send keeps the draft for the next
                // open.
                alertDialog.dismiss();
            }
        });
        // The keyboard is hidden 100 ms after this dialog closes, the same as for the edit dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaDetailActivity.this);
                    }
                }, 100);
            }
        });
        alertDialog.setView(view);
    }

    /**
     * Wires the list: the IdeaDetailAdapter is wrapped in an LRecyclerViewAdapter that carries the
     * header and load-more footer, then comment clicks are routed and the first fetch starts.
     */
    private void initList() {
        ideaDetailAdapter = new IdeaDetailAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(ideaDetailAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        ideaDetailList.setLayoutManager(linearLayoutManager);
        // The header must exist before setAdapter and before any data arrives, because
        // initUserData writes into its views.
        initListHead();
        ideaDetailList.setFooterViewHint(getString(R.string.list_footer_loading), getString(R.string.list_footer_end), getString(R.string.list_footer_network_error));
        ideaDetailList.setAdapter(lRecyclerViewAdapter);
        // Row buttons report a view id and a position. Like and reply need a logged-in user;
        // all-reply and avatar/name taps do not.
        ideaDetailAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, final int position) {
                if (viewId == R.id.reply_comment) { //回复评论
                    if (!isLoginAfter())
                        return;
                    replyPoint = position;
                    commentEdit.setHint(getString(R.string.write_reply));
                    // writeType tracks which mode owns the current draft. Switching from comment
                    // to reply clears the text; a second reply tap keeps it. For example, a
                    // half-written comment is cleared when reply is tapped.
                    if (writeType == 0) {
                        commentEdit.setText("");
                        writeType = 1;
                    }
                    alertDialog.show();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentEdit.setFocusable(true);
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();
                            InputMethodUtils.show(IdeaDetailActivity.this, commentEdit);
                        }
                    }, 100);
                } else if (viewId == R.id.all_reply && ideaAllDto != null) { //全部回复
                    // Opens the full reply screen for this comment, passing the idea author's id.
                    pointComment = position;
                    IdeaReplyActivity.start(IdeaDetailActivity.this, ideaDetailAdapter.getItemData(position), ideaAllDto.getUserId());
                } else if (viewId == R.id.comment_like_num) { //点赞评论
                    if (!isLoginAfter())
                        return;
                    // Whether this tap likes or unlikes depends only on whether the locally stored
                    // like list already holds this discussId.
                    praiseComment(position, PersonalPre.getCommentLikeList().contains(String.valueOf(ideaDetailAdapter.getItemData(position).getDiscussId())));
                } else if (viewId == R.id.comment_avatar || viewId == R.id.comment_name) {
                    PersonPageActivity.start(IdeaDetailActivity.this,ideaDetailAdapter.getItemData(position).getUserId());
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.doLogEvent("page_community_profile");
                }
            }
        });
        // pointComment remembers the opened row so onActivityResult can replace or remove it when
        // the reply screen returns.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ideaAllDto == null) {
                    return;
                }
                pointComment = position;
                IdeaReplyActivity.start(IdeaDetailActivity.this, ideaDetailAdapter.getItemData(position), ideaAllDto.getUserId());
            }
        });

        // Long-press deletes a comment, but only when the viewer wrote the idea or the comment;
        // for other viewers nothing happens.
        lRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                //自己的想法里，可以删除所有的留言
                if (ideaAllDto == null) {
                    return;
                }
                if (ideaAllDto.getUserId().equals(PersonPre.getUserID()) || ideaDetailAdapter.getItemData(position).getUserId().equals(PersonPre.getUserID())) {
                    DialogHelper.showEasyDialog(IdeaDetailActivity.this, getString(R.string.are_you_sure_delete_comment), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDiscuss(position);
                        }
                    });
                }
            }
        });
        // Pull-to-refresh is off; only load-more fetches further pages.
        ideaDetailList.setPullRefreshEnabled(false);
        ideaDetailList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A last page shorter than 30, or a failed request that set limit to 0, ends
                // paging: the footer is made transparent and marked as no more.
                if (limit < 30) {
                    ideaDetailList.setFooterViewColor(R.color.transparent, R.color.transparent, R.color.transparent);
                    ideaDetailList.setNoMore(true);
                    return;
                }
                // start stays 0 until the first page has arrived, so an early load-more cannot
                // send a duplicate first request.
                if (start > 0) {
                    initDetail();
                }
            }
        });
        // Fetching featured comments first is required; initDetail is called from their callback
        // so their ids are known before paged comments are filtered.
        initWonderComment();
    }

    /**
     * Inflates the header, binds its views and sets up the like and comment buttons. It fills the
     * content now only when ideaAllDto came with the intent.
     */
    private void initListHead() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_idea_deatail, null);
        SkinManager.getInstance().injectSkin(view);

        view.findViewById(R.id.user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonPageActivity.start(IdeaDetailActivity.this, ideaAllDto.getUserId());
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_community_profile");
            }
        });
        ideaAvatar = view.findViewById(R.id.idea_avatar);
        ideaNick = view.findViewById(R.id.idea_nick);
        ideaTime = view.findViewById(R.id.idea_time);
        ideaContent = view.findViewById(R.id.idea_content);
        ideaBible = view.findViewById(R.id.idea_bible);
        ideaBibleText = view.findViewById(R.id.bible_text);

        commentNum = view.findViewById(R.id.comment_num);
        likeNum = view.findViewById(R.id.like_num);
        // Without a dto the header stays empty until initDetail builds one and calls initUserData.
        if (ideaAllDto != null) {
            initUserData();
        }
        view.findViewById(R.id.center_line).setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_comment_dark : R.drawable.idea_comment_light);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableL = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.idea_select_like_dark : R.drawable.idea_select_like_light);
        drawableL.setBounds(0, 0, drawableL.getMinimumWidth(), drawableL.getMinimumHeight());
        likeNum.setCompoundDrawables(drawableL, null, null, null);
        // The selected state of the like icon comes from the locally stored like list, and only
        // when a user is logged in.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaId))) {
                likeNum.setSelected(true);
            } else {
                likeNum.setSelected(false);
            }
        }
        commentNum.setCompoundDrawables(drawable, null, null, null);
        likeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same list lookup decides whether this tap cancels or adds the like.
                if (isLoginAfter())
                    praiseIdea(PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaId)));
            }
        });
        // The header's comment count opens the dialog in comment mode; switching from a reply
        // draft clears it, as at the reply button.
        commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoginAfter()) {
                    commentEdit.setHint(getString(R.string.write_comment));
                    if (writeType == 1) {
                        commentEdit.setText("");
                        writeType = 0;
                    }
                    alertDialog.show();
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentEdit.setFocusable(true);
                            commentEdit.setFocusableInTouchMode(true);
                            commentEdit.requestFocus();
                            InputMethodUtils.show(IdeaDetailActivity.this, commentEdit);
                        }
                    }, 100);
                }
            }
        });
        // Added to the wrapper adapter, so it sits above all comment rows.
        lRecyclerViewAdapter.addHeaderView(view);
    }

    /**
     * Fills the header from ideaAllDto. The verse line is built with append, so this relies on
     * being called only once: from initListHead or from the first initDetail result, never both.
     */
    private void initUserData() {
        ideaContent.setText(ideaAllDto.getContent());
        ideaNick.setText(ideaAllDto.getNickName());
        ideaTime.setText(DateStampUtils.getDiffTime(ideaAllDto.getTime()));

        String avatar = ideaAllDto.getAvatar();

        // An empty avatar URL falls back to an icon derived from the user id by
        // NumSetUtils.getUserIcon.
        GlideHelper.showCircleUserAvatar(TextUtils.isEmpty(avatar) ? NumSetUtils.getUserIcon(ideaAllDto.getUserId()) : avatar, ideaAvatar);
        // Reference line "book chapter", styled 14dp in the main text color; chapter 0 is written
        // with the introduce string instead of a number.
        SpannableString spannableString = new SpannableString(String.format("%s %s", ideaAllDto.getBookName(), changedChapter(ideaAllDto.getChapterId())));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ideaBible.append(spannableString);
        //从阅读获取经文
        if (bibleReadDao.hasBible(ideaAllDto.getBibleId()) && ideaAllDto.getVerses() != null && !ideaAllDto.getVerses().isEmpty()) {
            // Verse text is appended only when the Bible exists locally and verses are listed. A
            // newline plus a 5dp-high newline act as a small gap before the verses.
            ideaBible.append("\n");
            SpannableString sub = new SpannableString("\n");
            sub.setSpan(new AbsoluteSizeSpan(5, true), 0, sub.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ideaBible.append(sub);
            // Each verse is written as its number and a dot followed by the stored text, looked up
            // by a key built from bibleId and "verse_book_chapter_verse"; for example book 43,
            // chapter 3, verse 16 gives verse_43_3_16.
            for (int i = 0; i < ideaAllDto.getVerses().size(); i++) {
                ideaBible.append(String.valueOf(ideaAllDto.getVerses().get(i)) + ".");
                ideaBible.append(bibleReadDao.getVerseContent(ideaAllDto.getBibleId(), "verse_" + ideaAllDto.getBookId() + "_" + ideaAllDto.getChapterId() + "_" + ideaAllDto.getVerses().get(i)));
            }
        }
        // Source line naming the Bible version.
        ideaBibleText.setText(String.format("来源：《%s》 圣经", ideaAllDto.getBibleName()));
        commentNum.setText(String.valueOf(ideaAllDto.getCommentCount()));
        // The counts mirrored into fields feed the share action; the popup is built last because
        // it reads ideaAllDto's owner.
        comments = ideaAllDto.getCommentCount();
        likeNum.setText(NumSetUtils.changeLargeNum(ideaAllDto.getPraiserCount()));
        likes = ideaAllDto.getPraiserCount();
        initOperationPop();
    }

    /**
     * Sends the dto back so the caller can update its row: result 2006 after an edit whose audit
     * was 0, otherwise RESULT_OK. When no dto was ever loaded, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (ideaAllDto != null) {
            if (audit == 0) {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPidea_all_data", ideaAllDto);
                setResult(2006, intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPidea_all_data", ideaAllDto);
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Click handlers bound by xUtils annotations for the toolbar back and more buttons and the
     * bottom comment bar.
     */
    @Event({R.id.activity_back, R.id.idea_more, R.id.comment_container, R.id.idea_like})
    private void onClick(View view) {
        switch (view.getId()) {
            // Mirrors onBackPressed so the toolbar back button returns the same result.
            case R.id.activity_back:
                if (ideaAllDto != null) {
                    if (audit == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPidea_all_data", ideaAllDto);
                        setResult(2006, intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPidea_all_data", ideaAllDto);
                        setResult(Activity.RESULT_OK, intent);
                    }
                }
                finish();
                break;
            // Shows the popup at the bottom; it is built only after the idea data is known.
            case R.id.idea_more:
                if (operationPop != null)
                    operationPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            // The comment bar opens the dialog in comment mode. Here the draft is cleared after
            // show rather than before, unlike the header button.
            case R.id.comment_container:
                if (!isLoginAfter())
                    return;
                commentEdit.setHint(getString(R.string.write_comment));
                alertDialog.show();
                if (writeType == 1) {
                    commentEdit.setText("");
                    writeType = 0;
                }
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentEdit.setFocusable(true);
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        InputMethodUtils.show(IdeaDetailActivity.this, commentEdit);
                    }
                }, 100);
                break;
        }
    }

    /**
     * Chapter label: 0 gives the introduce string, any other number is put into chapter_name, so 3
     * becomes the formatted chapter-3 label.
     */
    private String changedChapter(int chapter) {
        if (chapter == 0)
            return getString(R.string.introduce);
        else
            return getString(R.string.chapter_name, chapter);
    }

    /**
     * Loads featured comments, makes them the list's first rows, records their ids and count, then
     * loads the first page of ordinary comments.
     */
    private void initWonderComment() {
        UserHttpHelper.getInstace(this).wonderIdea(ideaId, new BaseHttpCallBack<IdeaWonderResponse>(IdeaWonderResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, IdeaWonderResponse entity) {
                if (entity.getData() != null) {
                    // setDataList replaces the whole list, which is also how a reload after
                    // posting a comment starts over.
                    ideaDetailAdapter.setDataList(entity.getData());
                    wonderIds.clear();
                    for (IdeaCommentDto commentDto : entity.getData()) {
                        wonderIds.add(commentDto.getDiscussId());
                    }
                    // The adapter gets the number of featured rows; initDetail later scrolls by
                    // this number.
                    ideaDetailAdapter.setWonderfulComment(entity.getData().size());
                    // Runs only when featured data is non-null, so a null payload never starts the
                    // comment pages.
                    initDetail();
                }
            }

            @Override
            public void onResultFail(Object o, IdeaWonderResponse entity) {
                // Code 407 shows the idea-deleted tip, returns 2020 and closes; other failures use
                // the base handler.
                if(entity.getCode() == 407){
                    showTipsId(R.string.idea_has_been_delete);
                    setResult(2020);
                    finish();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }

    /**
     * 获取想法的详情
     */
    private void initDetail() {
        // Fetches one page from start with size limit. The response also carries counts and, for
        // id-only launches, the idea itself.
        UserHttpHelper.getInstace(this).ideaDetail(ideaId, start, limit, new BaseHttpCallBack<IdeaDetailResponse>(IdeaDetailResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, IdeaDetailResponse entity) {
                if (entity.getData() != null) {
                    // Without a dto, one is built from the response, with thinkId set to the
                    // requested id, and the header is filled once through initUserData.
                    if (ideaAllDto == null) {
                        ideaAllDto = new IdeaAllDto();
                        ideaAllDto.setUserId(entity.getData().getUserId());
                        ideaAllDto.setNickName(entity.getData().getNickName());
                        ideaAllDto.setAvatar(entity.getData().getAvatar());
                        ideaAllDto.setBibleId(entity.getData().getBibleId());
                        ideaAllDto.setBibleName(entity.getData().getBibleName());
                        ideaAllDto.setBookId(entity.getData().getBookId());
                        ideaAllDto.setChapterId(entity.getData().getChapterId());
                        ideaAllDto.setBookName(entity.getData().getBookName());
                        ideaAllDto.setThinkId(ideaId);
                        ideaAllDto.setTime(entity.getData().getTime());
                        ideaAllDto.setContent(entity.getData().getContent());
                        ideaAllDto.setVerses(entity.getData().getVerses());
                        initUserData();
                    }
                    // Counts are refreshed from every page, keeping the header, share fields and
                    // returned dto current.
                    commentNum.setText(String.valueOf(entity.getData().getCommentCount()));
                    comments = entity.getData().getCommentCount();
                    likeNum.setText(NumSetUtils.changeLargeNum(entity.getData().getPraiserCount()));
                    ideaAllDto.setCommentCount(entity.getData().getCommentCount());
                    ideaAllDto.setPraiserCount(entity.getData().getPraiserCount());
                    likes = entity.getData().getPraiserCount();
                    // Comments already shown as featured are skipped, so a featured comment on
                    // this page appears only once at the top.
                    List<IdeaCommentDto> commentsToAdd = new ArrayList<>();
                    for (int i = 0; i < entity.getData().getDiscusses().size(); i++) {
                        if (!wonderIds.contains(entity.getData().getDiscusses().get(i).getDiscussId())) {
                            commentsToAdd.add(entity.getData().getDiscusses().get(i));
                        }
                    }
                    ideaDetailAdapter.addAll(commentsToAdd);
                    // Offsets advance by the unfiltered page size, so a page of 30 that held 2
                    // featured comments still moves start by 30.
                    limit = entity.getData().getDiscusses().size();
                    start += limit;
                    // After posting a comment the list scrolls 300 ms later to the first row after
                    // the featured ones, where newest comments are expected; the flag is then
                    // cleared.
                    if (isAfterComment) {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                linearLayoutManager.scrollToPositionWithOffset(ideaDetailAdapter.getWonderfulComment(), 0);
                                isAfterComment = false;
                            }
                        }, 300);
                    }
                } else {
                    // A null payload sets limit to 0, which makes the next load-more show the end
                    // of the list.
                    limit = 0;
                }
                // The footer's loading state is finished whatever the outcome, so load-more can
                // fire again.
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaDetailList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object o, IdeaDetailResponse entity) {
                // Failure and network error also set limit to 0 and end paging; code 407 closes
                // the screen like the other idea requests.
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaDetailList.refreshComplete(0);
                if(entity.getCode() == 407){
                    showTipsId(R.string.idea_has_been_delete);
                    setResult(2020);
                    finish();
                }else{
                    super.onResultFail(o, entity);
                }
            }

            @Override
            public void onResultError(String ex) {
                super.onResultError(ex);
                limit = 0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaDetailList.refreshComplete(0);
            }
        });
    }

    /**
     * Set by commentIdea so the next initDetail result scrolls past the featured rows; cleared
     * after that scroll.
     */
    private boolean isAfterComment = false;

    /**
     * 点赞和取消点赞
     */
    private void praiseIdea(final boolean isCancel) {
        // Sends 0 to cancel a like and 1 to add one; the response data is the new like total.
        UserHttpHelper.getInstace(this).praiseIdea(ideaId, isCancel ? 0 : 1, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                // The server total replaces the local count in the dto, header and likes field,
                // and the stored like list and icon state flip to match.
                ideaAllDto.setPraiserCount(entity.getData());
                likeNum.setText(NumSetUtils.changeLargeNum(entity.getData()));
                if (isCancel) {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaId));
                    likeNum.setSelected(false);
                } else {
                    PersonalPre.addIdeaLike(String.valueOf(ideaId));
                    likeNum.setSelected(true);
                }
                likes = entity.getData();
            }
            @Override
            public void onResultFail(Object o, CommonResponse entity) {
                if(entity.getCode() == 407){
                    showTipsId(R.string.idea_has_been_delete);
                    setResult(2020);
                    finish();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }

    /**
     * 评论
     */
    private void commentIdea(String s) {
        // Posts a new comment with the user's nickname and icon; data 1 is success.
        UserHttpHelper.getInstace(this).discussIdea(ideaId, PersonPre.getUserID(), s, PersonPre.getUserToken(), userDto.getNickName(), userDto.getIcon(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                if (entity.getData() == 1) {
                    // Success reloads the whole list from offset 0 with page size 30, so the new
                    // comment appears as the server orders it, then scrolls there.
                    start = 0;
                    limit = 30;
                    isAfterComment = true;
                    initWonderComment();
                    commentEdit.setText("");
                }
            }
            @Override
            public void onResultFail(Object o, CommonResponse entity) {
                if(entity.getCode() == 407){
                    showTipsId(R.string.idea_has_been_delete);
                    setResult(2020);
                    finish();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }

    /**
     * Handles the return from the reply screen under request code 1041, acting on the row saved in
     * pointComment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1041) {
            // Result 2020 removes that row; any other result that carries data replaces the row
            // with the changed comment from the extra.
            if (resultCode == 2020) {//删除
                ideaDetailAdapter.remove(pointComment);
                lRecyclerViewAdapter.notifyDataSetChanged();
            } else if (data != null) {
                IdeaCommentDto commentDto = (IdeaCommentDto) data.getSerializableExtra("BIBLE_VIPidea_has_change_thing");
                ideaDetailAdapter.set(commentDto, pointComment);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 回复留言
     */
    private void replyComment(final String replyContent) {
        // Replies to the comment at replyPoint; -1L is sent as the last id argument.
        UserHttpHelper.getInstace(this).replyComment(ideaDetailAdapter.getItemData(replyPoint).getDiscussId(), userDto.getNickName(), userDto.getIcon(), replyContent, PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                if (entity.getData() == 1) {
                    showTipsText(getString(R.string.reply_success));
                    IdeaCommentDto commentDto = ideaDetailAdapter.getItemData(replyPoint);
                    List<IdeaReplyDto> replyDtoList = new ArrayList<>();
                    // Rebuilds the row's reply preview locally instead of reloading. The existing
                    // preview is copied, null or empty giving an empty list.
                    if (commentDto.getReplyContent() != null && !commentDto.getReplyContent().isEmpty()) {
                        replyDtoList.addAll(commentDto.getReplyContent());
                    }
                    // With exactly three previews the last is dropped before the new reply goes in
                    // front; for example [a, b, c] becomes [new, a, b].
                    if (replyDtoList.size() == 3) {
                        replyDtoList.remove(2);
                    }
                    IdeaReplyDto replyDto = new IdeaReplyDto();
                    replyDto.setNickName(userDto.getNickName());
                    replyDto.setAvatar(userDto.getIcon());
                    replyDto.setContent(replyContent);
                    replyDto.setUserId(PersonPre.getUserID());
                    replyDtoList.add(0, replyDto);
                    commentDto.setReplyContent(replyDtoList);
                    // The reply count is raised by one locally, so the row matches the server
                    // without a fetch.
                    commentDto.setReplyCount(commentDto.getReplyCount() + 1);
                    ideaDetailAdapter.set(commentDto, replyPoint);
                    commentEdit.setText("");
                }
            }
            @Override
            public void onResultFail(Object o, CommonResponse entity) {
                if(entity.getCode() == 407){
                    showTipsText(getString(R.string.comment_already_delete));
                    // Code 407 here means the comment is gone, so its row is removed rather than
                    // the screen closed.
                    ideaDetailAdapter.remove(replyPoint);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }

    /**
     * 点赞评论
     */
    private void praiseComment(final int position, final boolean isCancel) {
        // Likes or unlikes the comment at position; the response data becomes its new like total.
        UserHttpHelper.getInstace(this).likeComment(ideaDetailAdapter.getItemData(position).getDiscussId(), isCancel ? 0 : 1, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                // The local comment-like list is updated first, which is what the next tap reads
                // to decide between like and cancel.
                if (isCancel) {
                    PersonalPre.removeCommentLike(String.valueOf(ideaDetailAdapter.getItemData(position).getDiscussId()));
                } else {
                    PersonalPre.addCommentLike(String.valueOf(ideaDetailAdapter.getItemData(position).getDiscussId()));
                }
                // The row's dto gets the server total and is set back at the same position before
                // the list is redrawn.
                IdeaCommentDto commentDto = ideaDetailAdapter.getItemData(position);
                commentDto.setPraiserCount(entity.getData());
                ideaDetailAdapter.set(commentDto, position);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            @Override
            public void onResultFail(Object o, CommonResponse entity) {
                if(entity.getCode() == 407){
                    showTipsText(getString(R.string.comment_already_delete));
                    ideaDetailAdapter.remove(position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }

    /**
     * Deletes the comment at position. Success and code 407 both remove the row, since either way
     * the comment no longer exists.
     */
    private void deleteDiscuss(final int position) {
        UserHttpHelper.getInstace(this).deleteDiscuss(ideaDetailAdapter.getItemData(position).getDiscussId(), PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CommonResponse entity) {
                showTipsText(getString(R.string.comment_already_delete));
                ideaDetailAdapter.remove(position);
                // The count is lowered locally by one and shown, and the dto returned on back
                // carries the same lower count.
                int commentCount = ideaAllDto.getCommentCount();
                ideaAllDto.setCommentCount(commentCount - 1);
                commentNum.setText(String.valueOf(ideaAllDto.getCommentCount()));
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            @Override
            public void onResultFail(Object o, CommonResponse entity) {
                if(entity.getCode() == 407){
                    showTipsText(getString(R.string.comment_already_delete));
                    ideaDetailAdapter.remove(position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }else{
                    super.onResultFail(o, entity);
                }
            }
        });
    }
}
