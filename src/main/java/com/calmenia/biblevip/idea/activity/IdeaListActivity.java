/*
 * Shows the user-written thoughts for one chapter of a book, loaded page by page from the server
 * under three tabs, and lets a logged-in user like one, open its author's profile, open it in a
 * web screen, or write a new one with quoted verses in a bottom dialog. initWidget reads the book
 * and chapter extras and builds the list and the dialog, then getStartIdea fetches the tab counts,
 * picks the starting tab and calls initIdeaData. The fields start, limit and mode are shared
 * paging state: every tab switch, refresh or post resets them before reloading. Results from child
 * screens arrive in onActivityResult, which edits the list or replaces the chosen verses.
 */
package com.calmenia.biblevip.idea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.bible.IdeaListAdapter;
import com.calmenia.biblevip.bible.IdeaQuoteAdapter;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.IdeaNumDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.IdeaNumResponse;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_idea_list)
public class IdeaListActivity extends BaseTranslateActivity {
    /**
     * Intent extra keys: start writes them and initWidget reads them back.
     */
    private static String chapterExtra = "extraChapter";
    private static String bookExtra = "extraBook";
    @ViewInject(R.id.idea_list)
    LRecyclerView ideaList;
    private Gson gson;
    private IdeaListAdapter ideaListAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    @ViewInject(R.id.all_idea)
    TextView allIdea;
    private BibleReadDao bibleReadDao;
    private int bookId;
    @ViewInject(R.id.my_idea)
    TextView myIdea;
    private UserDto userDto;
    private int chapterId;
    @ViewInject(R.id.my_line)
    View myLine;
    /**
     * Offset of the next page to request. Setting it to 0 makes the next successful load clear the
     * list first.
     */
    private int start = 0;
    private String bookName;
    @ViewInject(R.id.suggest_idea)
    TextView suggestIdea;
    @ViewInject(R.id.write_idea)
    TextView writeIdea;
    private EditText quoteWrite;
    private TextView submitIdea;
    private RecyclerView quoteList;
    private IdeaQuoteAdapter ideaQuoteAdapter;
    private JudgeUtils judgeUtils;
    /**
     * Page size to request. After each response it holds how many items came back, so a value
     * under 30 tells load-more that the last page was reached.
     */
    private int limit = 30;
    private AlertDialog alertDialog;
    /**
     * Verse ids chosen for quoting. They are sorted after each picker result, sent as JSON with a
     * post, and cleared after a successful post.
     */
    private ArrayList<Integer> verseChoice = new ArrayList<>();
    /**
     * Position of the list item last opened in the web screen. It stays -1 until an item is
     * clicked, and the 1040 result branch ignores results while it is -1.
     */
    private int pointIdea = -1;
    /**
     * Tab sent to the server: 0 is the all_idea tab, 1 is my_idea and 2 is suggest_idea, as set in
     * onClick and setModeText.
     */
    private int mode = 0;
    /**
     * Tab counts from getStartIdea. This stays null until that request succeeds.
     */
    private IdeaNumDto allIdeaNum = null;
    private String TAG = this.toString();

    /**
     * Launches this screen for a result with request code 1044, so the caller receives the 2001
     * result this screen sets before it closes.
     */
    public static void start(Activity context, int bookId, int chapterId) {
        Intent intent = new Intent(context, IdeaListActivity.class);
        intent.putExtra(chapterExtra,chapterId);
        intent.putExtra(bookExtra, bookId);
        context.startActivityForResult(intent, 1044);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bookId = getIntent().getIntExtra(bookExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        judgeUtils = new JudgeUtils(this);
        // -1 is the default for a missing extra, so both ids must be present. Returning right
        // after finish keeps setup from running with invalid ids.
        if (bookId == -1 || chapterId == -1) {
            finish();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.doLogEvent("page_home_thought");
        // An empty user id means nobody is logged in. The my_idea tab and its line are hidden in
        // that case, and the write button gets different text.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            writeIdea.setText(getString(R.string.write_down_idea));
            myIdea.setVisibility(View.VISIBLE);
            myLine.setVisibility(View.VISIBLE);
        } else {
            writeIdea.setText(getString(R.string.write_down_idea_unlogin));
            myIdea.setVisibility(View.GONE);
            myLine.setVisibility(View.GONE);
        }
        // Any exception during setup is shown in a confirm dialog instead of crashing. The
        // remaining steps are skipped, so the dialog and counts may never be set up.
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            bibleReadDao = new BibleReadDao();
            bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId));
            ideaListAdapter = new IdeaListAdapter(this);
            lRecyclerViewAdapter = new LRecyclerViewAdapter(ideaListAdapter);
            ideaList.setLayoutManager(new LinearLayoutManager(this));
            ideaList.addItemDecoration(new DividerDecoration.Builder(this).setHeight(R.dimen.image_padding).setColorResource(R.color.transparent).build());
            ideaList.setAdapter(lRecyclerViewAdapter);
            ideaList.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts paging from offset 0, so the success handler clears
                    // the old items before adding new ones.
                    start = 0;
                    limit = 30;
                    initIdeaData();
                }
            });
            ideaList.setFooterViewHint(getString(R.string.list_footer_loading), getString(R.string.list_footer_end), getString(R.string.list_footer_network_error));
            ideaList.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // limit holds the size of the last page, or 0 after a failure or empty
                    // response. For example, a page of 12 items stops further loading.
                    if (limit < 30) {
                        ideaList.setNoMore(true);
                        return;
                    }
                    initIdeaData();
                }
            });
            lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    pointIdea = position;
                    IdeaAllDto idea = ideaListAdapter.getItemData(position);
                    // If the item is null, num stays empty and the path is built without an id.
                    String num ="";
                    if(idea!=null){
                        num = Long.toString(idea.getThinkId());
                    }
                    String path = AppConstants.exchangeHost+AppConstants.communityGetThoughtPath(num);
                    ExchangeWebActivity.start(IdeaListActivity.this, path,position);
                }
            });
            ideaListAdapter.setOnViewClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(int viewId, int position) {
                    if (viewId == R.id.idea_like) {
                        if (!isLoginAfter()) return;
                        // Whether the item is already liked comes from the locally stored like
                        // list. true makes praiseIdea send 0 to undo the like, false sends 1.
                        praiseIdea(position, PersonalPre.getIdeaLikeList().contains(String.valueOf(ideaListAdapter.getItemData(position).getThinkId())));
                    } else if (viewId == R.id.idea_avatar) {
                        // Avatar taps open the author's profile and log the profile event with
                        // from set to 1.
                        PersonPageActivity.start(IdeaListActivity.this, ideaListAdapter.getItemData(position).getUserId());
                        FirebaseUtils firebaseUtils = new FirebaseUtils(IdeaListActivity.this);
                        firebaseUtils.getBundle().putString("from","1");
                        firebaseUtils.doLogEvent("page_community_profile");
                    }
                }
            });
            initDialog();
            getStartIdea();
        } catch (Exception e) {
            DialogHelper.showConfirmDialog(this, e.getMessage());
        }


    }

    /**
     * Builds the writing dialog once: aligned to the bottom and as wide as the screen. Dark or
     * light colors are chosen here, so they are not updated later while the activity is alive.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.MyMinDialogWidth).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = DensityUtil.getScreenWidth();
        alertDialog.getWindow().setAttributes(lp);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_idea_input, null);
        dialogView.findViewById(R.id.write_container).setBackgroundResource(PersonPre.getDark() ? R.drawable.idea_back_radius_12_dark : R.drawable.idea_back_radius_12_light);
        dialogView.findViewById(R.id.quote_container).setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_light_back_light);
        dialogView.findViewById(R.id.center_line).setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.line_color_light);
        ((TextView) dialogView.findViewById(R.id.quote_text)).setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        submitIdea = dialogView.findViewById(R.id.submit_idea);
        submitIdea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enforces 30 seconds between posts, measured from the time saved after the last
                // successful post. For example, a post at t followed by a tap at t+20000 ms only
                // shows the tip.
                if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                    showTipsText(getString(R.string.submit_time_need_over_30));
                    return;
                }
                postIdea();
            }
        });
        dialogView.findViewById(R.id.add_quote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current choices so the picker starts from them. The picked list comes
                // back through the onActivityResult branch that reads the quote verses extra.
                IdeaChoiceActivity.start(IdeaListActivity.this, bookId, chapterId, verseChoice);
            }
        });
        quoteWrite = dialogView.findViewById(R.id.quote_write);
        quoteList = dialogView.findViewById(R.id.quote_list);
        quoteWrite.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        quoteWrite.setHintTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        ideaQuoteAdapter = new IdeaQuoteAdapter(quoteList);
        quoteList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        quoteList.setAdapter(ideaQuoteAdapter);
        ideaQuoteAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Deleting a quote chip removes that group's verse ids from verseChoice, so they
                // are neither posted nor preselected in the picker again.
                if (childView.getId() == R.id.delete_quote) {
                    verseChoice.removeAll(ideaQuoteAdapter.getItem(position).getVids());
                    ideaQuoteAdapter.removeItem(position);
                }
            }
        });
        quoteWrite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a visual cue for more than 6 characters. Whether the text can actually be
                // posted is decided by judgeUtils.isIdeaWrite in postIdea.
                if (s.length() > 6) {
                    submitIdea.setTextColor(ContextCompat.getColor(IdeaListActivity.this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                } else {
                    submitIdea.setTextColor(ContextCompat.getColor(IdeaListActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard 100 ms after the dialog is dismissed, rather than inside the
                // dismiss callback itself.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtils.hide(IdeaListActivity.this);
                    }
                }, 100);
            }
        });
        alertDialog.setView(dialogView);
    }

    /**
     * Click handler bound to these five view ids through the xUtils Event annotation.
     */
    @Event(value = {R.id.close_idea, R.id.write_idea, R.id.all_idea, R.id.suggest_idea, R.id.my_idea})
    private void onClick(View v) {
        // Each tab sets its mode, resets paging so the list is replaced rather than appended, and
        // updates the highlight before loading.
        if (v.getId() == R.id.all_idea) {
            mode = 0;
            start = 0;
            limit = 30;
            setModeText();
            initIdeaData();
        } else if (v.getId() == R.id.suggest_idea) {
            mode = 2;
            start = 0;
            limit = 30;
            setModeText();
            initIdeaData();
        } else if (v.getId() == R.id.my_idea) {
            mode = 1;
            start = 0;
            limit = 30;
            setModeText();
            initIdeaData();
        } else if (v.getId() == R.id.close_idea) {
            finish();
        } else if (v.getId() == R.id.write_idea) {
            // A user who is not logged in gets result 2001 returned to the caller and the screen
            // closes, instead of seeing the dialog.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                setResult(2001);
                finish();
                return;
            }
            alertDialog.show();
            // Focus and the keyboard are requested 100 ms after show, once the dialog window
            // exists.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    quoteWrite.setFocusable(true);
                    quoteWrite.setFocusableInTouchMode(true);
                    quoteWrite.requestFocus();
                    InputMethodUtils.show(IdeaListActivity.this, quoteWrite);
                }
            }, 100);
        }
    }

    /**
     * Marks the active tab as selected. Only in dark mode are the text colors set directly: all
     * tabs get the dark tab color, then the active one is made white.
     */
    private void setModeText() {
        allIdea.setSelected(mode == 0);
        suggestIdea.setSelected(mode == 2);
        myIdea.setSelected(mode == 1);
        if (PersonPre.getDark()) {
            allIdea.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            suggestIdea.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            myIdea.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_dark));
            switch (mode) {
                case 0:
                    allIdea.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
                case 1:
                    myIdea.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
                case 2:
                    suggestIdea.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
            }
        }
    }

    /**
     * Fetches the per-tab counts, then picks the starting tab. More than 7 selected thoughts opens
     * the suggest tab: an ecount of 8 gives mode 2, and 7 gives mode 0. The first list load
     * happens only here, so if this request fails the list stays empty until a tab tap or a
     * refresh.
     */
    private void getStartIdea() {
        UserHttpHelper.getInstace(this).getChapterCountNum(PersonPre.getReadingBibleId(), bookId, chapterId, PersonPre.getUserID(), new BaseHttpCallBack<IdeaNumResponse>(IdeaNumResponse.class, this) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted, so it is already in place when the base
                // callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, IdeaNumResponse resp) {
                allIdeaNum = resp.getData();
                allIdea.setText(String.format("%s%s", getString(R.string.all), String.valueOf(allIdeaNum.getAcount())));
                suggestIdea.setText(String.format("%s%s", getString(R.string.selected), String.valueOf(allIdeaNum.getEcount())));
                if (!TextUtils.isEmpty(PersonPre.getUserID()))
                    myIdea.setText(String.format("%s%s", getString(R.string.my), String.valueOf(allIdeaNum.getMcount())));
                if (allIdeaNum.getEcount() > 7) mode = 2;
                else mode = 0;
                setModeText();
                initIdeaData();
            }
        });
    }

    /**
     * Loads one page for the current mode at offset start with size limit. Tab switches, refresh,
     * load-more, startup and a published post all go through here.
     */
    private void initIdeaData() {
        final int reqStart = start;
        final int reqMode = mode;
        UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), bookId, chapterId, start, limit, mode, PersonPre.getUserID(), new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, IdeaResponse resp) {
                // start is 0 only for a fresh load, so the old items are dropped before the new
                // page is added. A response for an older offset or tab is ignored.
                if (reqStart != start || reqMode != mode) return;
                if (start == 0) ideaListAdapter.clear();
                if (resp.getData() != null && resp.getData().getContent() != null) {
                    // Paging advances by the number of items received. For example, start 0 with
                    // 30 items gives start 30 and limit 30; a next page of 12 gives start 42 and
                    // limit 12, and load-more then stops.
                    limit = resp.getData().getContent().size();
                    start += limit;
                    ideaListAdapter.addAll(resp.getData().getContent());
                } else {
                    // Missing data counts as an empty page, so limit 0 ends paging.
                    limit = 0;
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends whichever indicator is active, pull-to-refresh or load-more footer.
                ideaList.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object data, IdeaResponse resp) {
                super.onResultFail(data, resp);
                // Failure sets limit to 0, so load-more stops until a refresh or tab switch resets
                // it to 30.
                limit = 0;
                ideaList.refreshComplete(0);
            }

            @Override
            public void onResultError(String des) {
                super.onResultError(des);
                limit = 0;
                ideaList.refreshComplete(0);
            }
        });
    }

    /**
     * Posts the dialog text for the current book and chapter. Checks run in order: text
     * validation, then the gag flag of the stored user, then a logged event, then the request.
     */
    private void postIdea() {
        if(!judgeUtils.isIdeaWrite(quoteWrite.getText().toString())) return;
        if(userDto.getGag()==1) {
            showTipsId(R.string.sorry_you_gag);
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        firebaseUtils.getBundle().putString("from","2");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // audit is derived from the text and decides the success branch. 1 reloads the list and
        // bumps the counts; any other value only shows the no-audit tip.
        int audit = NumSetUtils.getAudit(quoteWrite.getText().toString());
        // The verse ids are sent as a JSON array. The last argument is 1 when the identify status
        // is above 2, and 0 otherwise.
        UserHttpHelper.getInstace(this).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(verseChoice), PersonPre.getUserID(),PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), bookName, quoteWrite.getText().toString(), userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus()>2?1:0,new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                // Saves the time that the 30-second check in the submit button compares against.
                PersonPre.saveLastTime(System.currentTimeMillis());
                alertDialog.dismiss();
                // Clears the chosen verses, the chips and the text, so the next time the dialog
                // opens it is empty.
                verseChoice.clear();
                ideaQuoteAdapter.clear();
                quoteWrite.setText("");
                if (audit == 1) {
                    showTipsText(getString(R.string.idea_post_success));
                    start = 0;
                    limit = 30;
                    initIdeaData();
                    // The all and my counts are increased locally instead of being fetched again.
                    // The selected count is shown unchanged.
                    if (allIdeaNum != null) {
                        allIdeaNum.setAcount(allIdeaNum.getAcount() + 1);
                        allIdeaNum.setMcount(allIdeaNum.getMcount() + 1);
                        allIdea.setText(String.format("%s%s", getString(R.string.all), String.valueOf(allIdeaNum.getAcount())));
                        suggestIdea.setText(String.format("%s%s", getString(R.string.selected), String.valueOf(allIdeaNum.getEcount())));
                        myIdea.setText(String.format("%s%s", getString(R.string.my), String.valueOf(allIdeaNum.getMcount())));
                    }
                } else {
                    showTipsText(getString(R.string.idea_post_success_no_audit));
                }
            }
        });
    }

    /**
     * Toggles the like on one item: hasLike true sends 0, false sends 1. On success the local like
     * list is flipped and the item's count is replaced with the number returned by the server.
     */
    private void praiseIdea(int position, boolean hasLike) {
        UserHttpHelper.getInstace(this).praiseIdea(ideaListAdapter.getItemData(position).getThinkId(), hasLike ? 0 : 1, PersonPre.getUserID(), userDto.getNickName(), userDto.getIcon(), PersonPre.getUserToken(),new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object data, CommonResponse resp) {
                if (hasLike) {
                    PersonalPre.removeIdeaLike(String.valueOf(ideaListAdapter.getItemData(position).getThinkId()));
                } else {
                    PersonalPre.addIdeaLike(String.valueOf(ideaListAdapter.getItemData(position).getThinkId()));
                }
                IdeaAllDto ideaData = ideaListAdapter.getItemData(position);
                ideaData.setPraiserCount(resp.getData());
                // The item is replaced at the same position, so the row redraws with the new
                // count.
                ideaListAdapter.set(ideaData, position);
            }
        });
    }

    /**
     * Groups the sorted verseChoice into runs of consecutive ids, one quote chip per run. For
     * example, [3,4,5,9,10] gives [3,4,5] and [9,10], and a duplicate pair [3,3] gives two groups
     * [3] and [3]. An empty choice produces no groups and clears the chips.
     */
    private void resetVerse() {
        List<Integer> vids = new ArrayList<>();
        List<NoteBibleDto> versesDto = new ArrayList<>();
        for (int i = 0; i < verseChoice.size(); i++) {
            if (vids.isEmpty()) {
                vids.add(verseChoice.get(i));
            } else if (vids.get(vids.size() - 1) == verseChoice.get(i) - 1) {
                vids.add(verseChoice.get(i));
            } else {
                NoteBibleDto bibleDto = new NoteBibleDto();
                bibleDto.setBid(bookId);
                bibleDto.setbName(bookName);
                bibleDto.setCid(chapterId);
                bibleDto.setVids(vids);
                versesDto.add(bibleDto);
                vids = new ArrayList<>();
                vids.add(verseChoice.get(i));
            }
            // The last id closes the final run. This check runs after the branch above, so the run
            // already contains that id.
            if (i == verseChoice.size() - 1) {
                NoteBibleDto bibleDto = new NoteBibleDto();
                bibleDto.setBid(bookId);
                bibleDto.setbName(bookName);
                bibleDto.setCid(chapterId);
                bibleDto.setVids(vids);
                versesDto.add(bibleDto);
            }
        }
        ideaQuoteAdapter.setData(versesDto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1040:
                // With no item opened there is nothing to update.
                if (pointIdea == -1) return;
                // Both result codes 2020 and 2006 remove the opened item from the list.
                if (resultCode == 2020) {
                    ideaListAdapter.remove(pointIdea);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                } else if (resultCode == 2006) {
                    ideaListAdapter.remove(pointIdea);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    // Any other result replaces the item with the updated copy in the extra, if
                    // one was returned.
                    if(data==null) return;
                    IdeaAllDto ideaAllDto = (IdeaAllDto) data.getSerializableExtra("BIBLE_VIPidea_all_data");
                    if (ideaAllDto != null) {
                        ideaListAdapter.set(ideaAllDto, pointIdea);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1018:
                // Replaces the whole choice with the returned list, or with nothing if the extra
                // is missing. Sorting is required because resetVerse only merges neighbors.
                if (data != null) {
                    verseChoice.clear();
                    if (data.getIntegerArrayListExtra("BIBLE_VIPidea_quote_verses") != null) {
                        verseChoice.addAll(data.getIntegerArrayListExtra("BIBLE_VIPidea_quote_verses"));
                    }
                    Collections.sort(verseChoice);
                    resetVerse();
                }
                break;
            case 1067:
                // Passes result 2001 up to this screen's caller, the same way the write button
                // does for a user who is not logged in.
                if (resultCode == 2001) {
                    setResult(2001);
                    finish();
                    break;
                }
                if (data == null) return;
                // The extra holds a list position to remove. -1 means none was given.
                int position = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (position == -1) return;
                ideaListAdapter.remove(position);
                lRecyclerViewAdapter.notifyDataSetChanged();
                break;
        }
    }
}
