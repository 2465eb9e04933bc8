/*
 * Shows the signed-in user's reading check-in history as one card per punch day, and lets the user
 * filter by date range, edit or clear days, copy a summary and share a day. initData loads every
 * day from the server once into cardDataDtos, and the date dialog filters that master list into
 * the adapter, so the adapter may show only a subset. Three nested adapters render day cards,
 * their books and their chapter grids. Chapter taps in edit mode go through addDataSelect into
 * cardSelectDtoList, which delete_card later turns into an edit or delete request. Every
 * server-confirmed change rewrites the local card cache, posts a "card_change" event and sets
 * hasChange, so a result is returned on exit.
 */
package com.calmenia.biblevip.mine;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.CardDoDataDto;
import com.calmenia.httplib.dto.CardSelectDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//打卡记录
@ContentView(R.layout.activity_my_card)
public class MyCardActivity extends BaseBibleActivity {
    /**
     * Tag used only by the log call in addDataSelect.
     */
    private String TAG = "MyCardActivity";
    @ViewInject(R.id.card_list)
    RecyclerView cardList;
    @ViewInject(R.id.no_message)
    LinearLayout noMessage;
    @ViewInject(R.id.top_container)
    FrameLayout topContainer;
    private CardAdapter cardAdapter;
    /**
     * Set after any server-confirmed clear, delete or edit; the back button and the back key then
     * return result 2013.
     */
    private boolean hasChange = false;
    private AlertDialog dialog;
    private TextView startTime, endTime;
    private BottomCommonPopupWindows popupWindows;
    private Gson gson;
    private BibleReadDao bibleReadDao;
    /**
     * Ids of day cards currently in edit mode. fillData shows the edit bar for a row whose id is
     * here, and addSelect/removeSelect keep each id at most once.
     */
    private List<String> selectList;
    /**
     * Pending chapter selections per day card, matched by getsId against the card id. write_card
     * adds an entry with no chapter list, addDataSelect toggles chapters into it, and cancel,
     * delete and per-day clear remove it.
     */
    private List<CardSelectDto> cardSelectDtoList;
    /**
     * Master copy of all loaded days, sorted. The date filter always starts from this list, so
     * choosing a new range never narrows the previous result; deletes and edits keep it in step
     * with the adapter.
     */
    private ArrayList<CardDataDto> cardDataDtos;

    private ImageView lastWeekButton, lastMonthButton;
    /**
     * Range bounds in epoch milliseconds, where -1 means not chosen yet. They are set by the
     * week/month presets or the date pickers and read by the confirm button.
     */
    private long startT = -1, endT = -1;
    private PopupWindows windows;
    /**
     * Id of the card whose share button was tapped last; every share handler builds its link from
     * it.
     */
    private String shareId;
    /**
     * Default host prefix, replaced by getShareBaseUrl when the server answers; a share made
     * before that answer uses this value.
     */
    String baseUrl = "http://app.sharehost.example/";
    /**
     * Path placed between baseUrl and the card id, so a share link is baseUrl + shareUrl +
     * shareId.
     */
    private String shareUrl = "sharehtml/share/punch/";

    /**
     * Builds the lists, wires the day-card adapter and its child-button handler, then starts the
     * data load, dialog, popups and share host lookup. The handler reads
     * cardAdapter.getItem(position), so each position refers to the row as it stands in the
     * adapter at click time.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new FirebaseUtils(mContext).doLogEvent("page_me_punch_record");
        gson = new Gson();
        setSwipeBackEnable(false);
        bibleReadDao = new BibleReadDao();
        selectList = new ArrayList<>();
        cardSelectDtoList = new ArrayList<>();
        cardDataDtos = new ArrayList<>();


        cardAdapter = new CardAdapter(cardList);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardList.setAdapter(cardAdapter);
        cardAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int i = childView.getId();
                // Cancel leaves edit mode for this card and drops its pending selection.
                // removeSelect is only reached through a found entry, so without a selection entry
                // the card stays in edit mode.
                if (i == R.id.cancel_edit) {
                    CardSelectDto remove = null;
                    for (CardSelectDto cardSelectDto : cardSelectDtoList) {
                        if (cardSelectDto.getsId().equals(cardAdapter.getItem(position).getId())) {
                            remove = cardSelectDto;
                        }
                    }
                    if (remove != null) {
                        cardSelectDtoList.remove(remove);
                        cardAdapter.removeSelect(remove.getsId(), position);
                    }
                } else if (i == R.id.write_card) {
                    CardSelectDto cardSelectDto = new CardSelectDto();
                    cardSelectDto.setsId(cardAdapter.getItem(position).getId());
                    cardSelectDtoList.add(cardSelectDto);
                    cardAdapter.addSelect(cardSelectDto.getsId(), position);
                } else if (i == R.id.clear_card) {//单独清除
                    DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confirm_clear_card_day), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteData(position);
                            dialog.dismiss();
                        }
                    });
                } else if (i == R.id.delete_card) {//删除
                    // Delete is allowed only when some selection entry for this card holds at
                    // least one chapter; otherwise a tip asks the user to pick chapters first.
                    boolean hasSelect = false;
                    for (CardSelectDto cardSelectDto : cardSelectDtoList) {
                        if (cardSelectDto.getsId().equals(cardAdapter.getItem(position).getId())) {
                            if (cardSelectDto.getbList() != null && !cardSelectDto.getbList().isEmpty()) {
                                hasSelect = true;
                            }
                        }
                    }
                    if (!hasSelect) {
                        showTipsText(getString(R.string.please_delete_card_you_want));
                    } else {
                        DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confrim_delete_these_card), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chapters to drop are removed from a copy of the day's body,
                                // matched on both cid and bid, one body entry per selected
                                // chapter. For duplicates the last matching index is removed. An
                                // entry for this card with an empty list ends the handler before
                                // the dialog is dismissed and without any request.
                                CardDataDto cardDataDto = cardAdapter.getData().get(position);
                                List<CardBodyDto> body = new ArrayList<>(cardDataDto.getBody());
                                for (CardSelectDto cardSelectDto : cardSelectDtoList) {
                                    if (cardSelectDto.getsId().equals(cardAdapter.getItem(position).getId())) {
                                        if (cardSelectDto.getbList() != null && !cardSelectDto.getbList().isEmpty()) {
                                            for (CardBodyDto cardBodyDto : cardSelectDto.getbList()) {
                                                int index = -1;
                                                for (int j = 0; j < body.size(); j++) {
                                                    if (body.get(j).getCid() == cardBodyDto.getCid() && body.get(j).getBid() == cardBodyDto.getBid()) {
                                                        index = j;
                                                    }
                                                }
                                                if (index != -1) {
                                                    body.remove(index);
                                                }
                                            }
                                        } else {
                                            return;
                                        }
                                    }
                                }
                                // The new body is stored on the row object before any request is
                                // sent. An emptied day is deleted outright; otherwise resetData
                                // sends the remaining chapters as an edit. Example: a body of
                                // (1,3),(1,4) with (1,3) selected leaves (1,4) and goes to
                                // resetData.
                                cardDataDto.setBody(body);
                                if (body.isEmpty()) {
                                    deleteData(position);
                                } else {
                                    resetData(cardDataDto, position);
                                }
                                // The empty view is set here from the adapter's current rows; the
                                // request callbacks set it again once the server answers.
                                if (cardAdapter.getData().isEmpty()) {
                                    noMessage.setVisibility(View.VISIBLE);
                                } else {
                                    noMessage.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                } else if (i == R.id.share_card) {//分享
                    // The card is remembered before the popup opens, because the share handlers
                    // only read shareId.
                    shareId = cardAdapter.getItem(position).getId();
                    windows.showAtLocation(childView, Gravity.BOTTOM, 0, 0);
                } else if (i == R.id.copy_card) {//复制
                    // punchDate counts whole days, so multiplying by 86400000L gives milliseconds
                    // at that day's start, and the raw zone offset is subtracted before
                    // formatting. Example: punchDate 10 gives 864,000,000 ms; minus an offset of
                    // 28,800,000 that becomes 835,200,000.
                    String isoDateTime = DateStampUtils.formatUnixTime2((cardAdapter.getItem(position).getPunchDate() * 86400000L) - TimeZone.getDefault().getRawOffset());
                    isoDateTime += " " + getString(R.string.read_and_card) + "\n";
                    // Distinct book ids for the copied text, sorted ascending so books appear in
                    // id order rather than in body order.
                    List<Integer> list = new ArrayList<>();
                    for (int j = 0; j < cardAdapter.getItem(position).getBody().size(); j++) {
                        if (!list.contains(cardAdapter.getItem(position).getBody().get(j).getBid())) {
                            list.add(cardAdapter.getItem(position).getBody().get(j).getBid());
                        }
                    }
                    Collections.sort(list);
                    // One entry per book, with its name from the reading-bible database and its
                    // chapters sorted. This local list shadows the cardDataDtos field.
                    List<CardDoDataDto> cardDataDtos = new ArrayList<>();
                    for (int j = 0; j < list.size(); j++) {
                        CardDoDataDto cardDoDataDto = new CardDoDataDto();
                        cardDoDataDto.setbId(list.get(j));
                        cardDoDataDto.setbName(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(list.get(j))));
                        List<Integer> cId = new ArrayList<>();
                        for (int k = 0; k < cardAdapter.getItem(position).getBody().size(); k++) {
                            if (cardAdapter.getItem(position).getBody().get(k).getBid() == list.get(j)) {
                                cId.add(cardAdapter.getItem(position).getBody().get(k).getCid());
                            }
                        }
                        Collections.sort(cId);
                        cardDoDataDto.setcIds(cId);
                        cardDataDtos.add(cardDoDataDto);
                    }
                    // Each book becomes name + resetVerse(chapters) + the chapter suffix string,
                    // joined with "、" after the date line. Example: books 1 and 2 give the date
                    // line, then name1, its chapters and the suffix, then "、", then name2, its
                    // chapters and the suffix.
                    for (int j = 0; j < cardDataDtos.size(); j++) {
                        isoDateTime += cardDataDtos.get(j).getbName() + TextChangeUtils.resetVerse(cardDataDtos.get(j).getcIds()) + getString(R.string.chapter_chapter);
                        if (j < cardDataDtos.size() - 1) {
                            isoDateTime += "、";
                        }
                    }
                    // The assembled text goes to the system clipboard as plain text with no label.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText(null, isoDateTime);
                    cmb.setPrimaryClip(mClipData);
                    showTipsId(R.string.copy_success);
                }
            }
        });
        // initData is asynchronous, so the dialog and popups are built at once and work on
        // whatever data has arrived when they are used.
        initData();
        initDialog();
        initPop();
        initSharePop();
        getShareBaseUrl();

    }

    /**
     * Fetches the share host from the server without a progress indicator and stores it in
     * baseUrl. The stored value always ends with exactly the slash the server sent or one added,
     * so appending shareUrl gives one separator. Example: "h" becomes "h/", while "h/" is kept.
     */
    private void getShareBaseUrl() {
        UserHttpHelper.getInstace(this).getSharePunch(new BaseHttpCallBack<CommonStringResponse>(CommonStringResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, CommonStringResponse response) {
                String shareBaseUrl = response.getData();
                if (!shareBaseUrl.endsWith("/")) {
                    baseUrl = shareBaseUrl + "/";
                } else {
                    baseUrl = shareBaseUrl;
                }
            }
        });
    }


    /**
     * Builds the date-range dialog once. It is shown from choose_date and reused, so startT, endT,
     * the two labels and the preset ticks keep their last values between openings.
     */
    private void initDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_card_time_choose, null);
        SkinManager.getInstance().injectSkin(dialogView);
        TextView start = dialogView.findViewById(R.id.start_time);
        TextView end = dialogView.findViewById(R.id.end_time);
        TextView last = dialogView.findViewById(R.id.last_time);
        lastWeekButton = dialogView.findViewById(R.id.last_week_button);
        lastMonthButton = dialogView.findViewById(R.id.last_month_button);
        // In dark mode a fixed tick icon is used; otherwise the resource name is built from the
        // user's style color, as "home_card_draw_tick_" plus that color.
        Drawable drawable;
        if (PersonPre.getDark()) {
            drawable = ContextCompat.getDrawable(this, R.drawable.home_card_draw_tick_dark);
        } else {
            drawable = ContextCompat.getDrawable(this, UIUtils.getResId(this, "home_card_draw_tick_" + PersonPre.getStyleColor()));
        }
        // The bounds put the icon's bottom at 15dp and its top at 14dp minus its own height.
        // Example: if dip2px gives 28 and 30 and the minimum height is 20px, the icon spans y 8 to
        // 30. The same drawable object is shared by all three labels.
        drawable.setBounds(0, DensityUtil.dip2px(14) - drawable.getMinimumHeight(), drawable.getMinimumWidth(), DensityUtil.dip2px(15));
        start.setCompoundDrawables(drawable, null, null, null);
        end.setCompoundDrawables(drawable, null, null, null);
        last.setCompoundDrawables(drawable, null, null, null);


        startTime = dialogView.findViewById(R.id.start_time_text);
        endTime = dialogView.findViewById(R.id.end_time_text);
        dialogView.findViewById(R.id.last_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//最近一周7*24*3600*1000
                endT = System.currentTimeMillis();
                // The week span is 604,800,000 ms, which fits in an int, so this product stays
                // correct without a long.
                startT = endT - (7 * 24 * 3600 * 1000);
                lastWeekButton.setSelected(true);
                lastMonthButton.setSelected(false);
                endTime.setText(DateStampUtils.formatUnixTime2(endT));
                startTime.setText(DateStampUtils.formatUnixTime2(startT));
            }
        });
        dialogView.findViewById(R.id.last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最近一个月30*24*3600*1000
                endT = System.currentTimeMillis();
                // The 30L forces long arithmetic, since 30 days is 2,592,000,000 ms, more than
                // Integer.MAX_VALUE (2,147,483,647).
                startT = endT - (30L * 24 * 3600 * 1000);
                lastMonthButton.setSelected(true);
                lastWeekButton.setSelected(false);
                endTime.setText(DateStampUtils.formatUnixTime2(endT));
                startTime.setText(DateStampUtils.formatUnixTime2(startT));
            }
        });
        dialogView.findViewById(R.id.choose_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and choosing a date clears both preset ticks.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyCardActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar.set(year, month, day) keeps the hour, minute and second taken
                        // from getInstance, so startT carries the current time of day on the
                        // chosen date rather than midnight.
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        startT = c.getTimeInMillis();
                        startTime.setText(DateStampUtils.formatUnixTime2(startT));
                        lastMonthButton.setSelected(false);
                        lastWeekButton.setSelected(false);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        dialogView.findViewById(R.id.choose_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyCardActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);
                        // Only the end is checked against the start: an end before startT shows a
                        // tip and leaves endT unchanged. While startT is still -1, any date
                        // passes.
                        if (c.getTimeInMillis() < startT) {
                            showTipsText(getString(R.string.end_time_less_than_start));
                            return;
                        }
                        endT = c.getTimeInMillis();
                        endTime.setText(DateStampUtils.formatUnixTime2(endT));
                        lastMonthButton.setSelected(false);
                        lastWeekButton.setSelected(false);
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        dialogView.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until both labels show a date, so the dialog stays open
                // until a preset or both pickers have been used.
                if (TextUtils.isEmpty(startTime.getText())) {
                    return;
                }
                if (TextUtils.isEmpty(endTime.getText())) {
                    return;
                }
                List<CardDataDto> list = new ArrayList<>();
                for (CardDataDto cardDataDto : cardDataDtos) {
                    // The bounds become day numbers by integer division, and both ends are
                    // inclusive. Example: startT 1,000,000,000 gives day 11 and endT 2,000,000,000
                    // gives day 23, so punch days 11 through 23 are kept.
                    if (cardDataDto.getPunchDate() >= startT / 86400000L && cardDataDto.getPunchDate() <= endT / 86400000L) {
                        list.add(cardDataDto);
                    }
                }
                // The adapter gets the filtered list while cardDataDtos stays complete, so the
                // next range is filtered from all days again.
                cardAdapter.setData(list);
                if (cardAdapter.getData().isEmpty()) {
                    noMessage.setVisibility(View.VISIBLE);
                } else {
                    noMessage.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
    }

    /**
     * Builds the share popup once. The WeChat and Moments entries are visible only when WeChat is
     * installed, and QQ only when its asynchronous check reports it installed.
     */
    private void initSharePop() {
        windows = new PopupWindows(this);
        View view = windows.initPopupWindow(R.layout.pop_share);
        LinearLayout mainLayout = view.findViewById(R.id.layout_main);
        if (PersonPre.getDark()) {
            mainLayout.setBackgroundResource(R.drawable.edit_back_dark);
        } else {
            mainLayout.setBackgroundResource(R.drawable.edit_back_light);
        }
        TextView wechat = view.findViewById(R.id.share_we_chat);
        TextView wechatFirend = view.findViewById(R.id.share_we_chat_firend);
        TextView qq = view.findViewById(R.id.share_qq);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView cancel = view.findViewById(R.id.cancel_share);
        View v = view.findViewById(R.id.line_bottom);
        Tools.initLineColo2(mContext, v);
        Tools.initTitleColor(mContext, tv_title);
        Tools.initTitleColor(mContext, wechat);
        Tools.initTitleColor(mContext, wechatFirend);
        Tools.initTitleColor(mContext, qq);
        Tools.initTitleColor(mContext, cancel);
        boolean isWeixinAvilible = JudgeUtils.isWeixinAvilible(this);
        if (isWeixinAvilible) {
            wechat.setVisibility(View.VISIBLE);
            wechatFirend.setVisibility(View.VISIBLE);
        } else {
            wechat.setVisibility(View.GONE);
            wechatFirend.setVisibility(View.GONE);
        }
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean installed) {
                if (installed) {
                    qq.setVisibility(View.VISIBLE);
                } else {
                    qq.setVisibility(View.GONE);
                }
            }
        });

        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installation is checked again at tap time, because the popup's visibility was
                // fixed when it was built.
                boolean isCanUse = JudgeUtils.isWeixinAvilible(MyCardActivity.this);
                if (!isCanUse) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle("打卡分享");
                    sp.setText("我在【主内圣经】已坚持读经打卡,快进来为我加油吧！");
                    sp.setImageData(BitmapFactory.decodeResource(
                            getResources(), R.drawable.share_out_logo));
                    // Shares a web page whose link ends with the id saved when the card's share
                    // button was tapped.
                    sp.setUrl(baseUrl + shareUrl + shareId);
                    wechat.share(sp);
                    windows.dismiss();
                }
            }
        });
        wechatFirend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isCanUse = JudgeUtils.isWeixinAvilible(MyCardActivity.this);
                if (!isCanUse) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    Platform wechatFirend = ShareSDK.getPlatform(WechatMoments.NAME);
                    Platform.ShareParams sp2 = new Platform.ShareParams();
                    sp2.setShareType(Platform.SHARE_WEBPAGE);
                    sp2.setTitle("我在【主内圣经】已坚持读经打卡,快进来为我加油吧！");
                    sp2.setImageData(BitmapFactory.decodeResource(
                            getResources(), R.drawable.share_out_logo));
                    sp2.setUrl(baseUrl + shareUrl + shareId);
                    wechatFirend.share(sp2);
                    windows.dismiss();
                }
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ availability is checked again through the same asynchronous callback, and the
                // share and the dismiss happen only inside that callback.
                JudgeUtils.isQQClientAvailable(MyCardActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {
                            Platform qqShare = ShareSDK.getPlatform(QQ.NAME);
                            Platform.ShareParams sp2 = new Platform.ShareParams();
                            sp2.setTitle("打卡分享");
                            sp2.setText("我在【主内圣经】已坚持读经打卡,快进来为我加油吧！");
                            sp2.setTitleUrl(baseUrl + shareUrl + shareId);
                            qqShare.share(sp2);
                            windows.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                windows.dismiss();
            }
        });


    }

    /**
     * Copies each day, keeping the punch date, id, likes and the chapter entries whose cid is not
     * 0, and drops days that are left with no entries. Example: a body of (1,0),(1,5) keeps only
     * (1,5), and a body of only (2,0) removes the day.
     */
    private List<CardDataDto> resetDataList(List<CardDataDto> list) {
        List<CardDataDto> cardDataDtos = new ArrayList<>();
        for (CardDataDto cardDataDto : list) {
            CardDataDto newResetData = new CardDataDto();
            newResetData.setPunchDate(cardDataDto.getPunchDate());
            newResetData.setId(cardDataDto.getId());
            newResetData.setLikes(cardDataDto.getLikes());
            List<CardBodyDto> cardBodyDtos = new ArrayList<>();
            for (CardBodyDto cardBodyDto : cardDataDto.getBody()) {
                if (cardBodyDto.getCid() != 0) {
                    cardBodyDtos.add(new CardBodyDto(cardBodyDto.getBid(), cardBodyDto.getCid()));
                }
            }
            newResetData.setBody(cardBodyDtos);
            if (!cardBodyDtos.isEmpty()) {
                cardDataDtos.add(newResetData);
            }
        }
        return cardDataDtos;
    }

    /**
     * Loads all punch days, passing the -1 arguments as given. On success the cleaned, sorted list
     * goes to both the adapter and cardDataDtos, and the cache is rebuilt from the raw response,
     * so cid 0 entries dropped from the list still reach the cache. A null data field changes
     * nothing.
     */
    private void initData() {
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, -1, -1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CardDataResponse response) {
                if (response.getData() != null) {
                    ArrayList<CardDataDto> tempCardDataList = new ArrayList<>(resetDataList(response.getData()));
                    // Collections.sort uses CardDataDto's own compareTo, so the order is whatever
                    // that type defines.
                    Collections.sort(tempCardDataList);
                    cardAdapter.setData(tempCardDataList);
                    // The adapter and the master list hold the same row objects, which lets
                    // cardDataDtos.remove(cardAdapter.getItem(position)) find a row later.
                    cardDataDtos.addAll(tempCardDataList);
                    resetCache(response.getData());
                    if (cardAdapter.getData().isEmpty()) {
                        noMessage.setVisibility(View.VISIBLE);
                    } else {
                        noMessage.setVisibility(View.GONE);
                    }
                }

            }

            // Both a failed result and a transport error show the empty view and leave any rows
            // already shown in place.
            @Override
            public void onResultFail(Object object, CardDataResponse response) {
                super.onResultFail(object, response);
                noMessage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                noMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Result 2013 is set only when hasChange is true; otherwise the default result stays.
     */
    @Override
    public void onBackPressed() {
        if (hasChange) {
            setResult(2013);
        }
        super.onBackPressed();
    }

    /**
     * Click handler bound by xUtils for back, date choice and the more menu. The back button
     * applies the same result rule as the back key before finishing.
     */
    @Event(value = {R.id.activity_back, R.id.choose_date, R.id.more_function})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (hasChange) {
                    setResult(2013);
                }
                finish();
                break;
            case R.id.choose_date:
                dialog.show();
                break;
            case R.id.more_function:
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * The more menu has one item, clear all, which needs two confirmations in a row before
     * clearData runs. The menu is dismissed whichever item was tapped.
     */
    private void initPop() {
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.clear_all));
        popupWindows = new BottomCommonPopupWindows(this, strings);
        popupWindows.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (position == 0) {
                    DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.confirm_clear_all_card), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogHelper.showEasyDialog(MyCardActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearData();
                                }
                            });
                        }
                    });
                }
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Deletes every day on the server. On success the adapter, the master list and the saved cache
     * set are emptied, hasChange is set, and the change is broadcast.
     */
    private void clearData() {
        UserHttpHelper.getInstace(this).deleteDateAllCard(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonResponse response) {
                cardAdapter.clear();
                cardDataDtos.clear();
                PersonalPre.saveBibleCardList(new HashSet<>());
                hasChange = true;
                EventBus.getDefault().post(new MessageEvent("card_change"));
                noMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Deletes one day by its id. Local removal happens only when the server returns data 1, and
     * any other value leaves the list unchanged. The position is captured when the request starts,
     * so the row must still be at that position when the answer arrives.
     */
    private void deleteData(int position) {
        UserHttpHelper.getInstace(this).deleteDateCard(PersonPre.getUserID(), PersonPre.getUserToken(), cardAdapter.getItem(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object object, CommonResponse response) {
                if (response.getData() == 1) {
                    deleteDateData(position);
                    EventBus.getDefault().post(new MessageEvent("card_change"));
                }
            }
        });
    }

    /**
     * Local half of a delete: the row leaves the master list, its selection and edit mode are
     * dropped, the adapter row is removed and the cache is rebuilt. The lookups through
     * getItem(position) must come before removeItem, because they read the row at that position.
     */
    private void deleteDateData(int position) {
        cardDataDtos.remove(cardAdapter.getItem(position));
        CardSelectDto remove = null;
        for (CardSelectDto cardSelectDto : cardSelectDtoList) {
            if (cardSelectDto.getsId().equals(cardAdapter.getItem(position).getId())) {
                remove = cardSelectDto;
            }
        }
        if (remove != null) {
            cardSelectDtoList.remove(remove);
            cardAdapter.removeSelect(remove.getsId(), position);
        }
        cardAdapter.removeItem(position);
        // The cache is rebuilt from the master list, so days left out by a date filter stay in it.
        resetCache(cardDataDtos);
        hasChange = true;
        if (cardAdapter.getData().isEmpty()) {
            noMessage.setVisibility(View.VISIBLE);
        } else {
            noMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the edited body as JSON for an existing day. On data 1 the day is replaced in the
     * master list, which is re-sorted, and in the adapter at the same position, and the cache,
     * event and hasChange follow.
     */
    private void resetData(CardDataDto cardDataDto, int position) {
        String resetBody = gson.toJson(cardDataDto.getBody());
        UserHttpHelper.getInstace(this).editCard(PersonPre.getUserID(), PersonPre.getUserToken(), cardDataDto.getId(),
                resetBody, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object object, CommonResponse response) {
                        if (response.getData() == 1) {
                            // cardDataDto is the object at this position, so remove then add puts
                            // the same row back, and the sort restores its place in the master
                            // list.
                            cardDataDtos.remove(cardAdapter.getItem(position));
                            cardDataDtos.add(cardDataDto);
                            Collections.sort(cardDataDtos);
                            cardAdapter.setItem(position, cardDataDto);
                            resetCache(cardDataDtos);
                            EventBus.getDefault().post(new MessageEvent("card_change"));
                            hasChange = true;
                            if (cardAdapter.getData().isEmpty()) {
                                noMessage.setVisibility(View.VISIBLE);
                            } else {
                                noMessage.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the saved set of "bid%cid%punchDate" keys from the given days and replaces the
     * stored set. Example: book 1, chapter 3 on day 10 gives "1%3%10", and repeated entries
     * collapse into one key.
     */
    private void resetCache(List<CardDataDto> cardDataDtos) {
        Set<String> stringSet = new HashSet<>();
        for (CardDataDto cardDataDto : cardDataDtos) {
            for (CardBodyDto cardBodyDto : cardDataDto.getBody()) {
                stringSet.add(cardBodyDto.getBid() + "%" + cardBodyDto.getCid() + "%" + cardDataDto.getPunchDate());
            }
        }
        PersonalPre.saveBibleCardList(stringSet);
    }

    /**
     * Toggles one chapter in the pending selection of card sId. If the card has an entry, the
     * chapter is removed when present or added when absent; with no entry, a new one is made that
     * holds just that chapter. The entry is taken out and added back, so it moves to the end of
     * cardSelectDtoList.
     */
    private void addDataSelect(int parentPosition, String sId, int bId, int cId) {
        CardSelectDto remove = null;
        for (CardSelectDto cardSelectDto : cardSelectDtoList) {
            if (cardSelectDto.getsId().equals(sId)) {
                remove = cardSelectDto;
            }
        }
        CardSelectDto newCardSelectDto;
        if (remove != null) {
            cardSelectDtoList.remove(remove);
            List<CardBodyDto> cardBodyDtos = remove.getbList();
            if (cardBodyDtos == null) {
                cardBodyDtos = new ArrayList<>();
            }
            CardBodyDto remove1 = null;
            for (CardBodyDto cardBodyDto : cardBodyDtos) {
                // If the same book and chapter occur more than once, the last match is the one
                // removed.
                if (cardBodyDto.getBid() == bId && cardBodyDto.getCid() == cId) {
                    remove1 = cardBodyDto;
                }
            }
            if (remove1 != null) {
                cardBodyDtos.remove(remove1);
            } else {
                cardBodyDtos.add(new CardBodyDto(bId, cId));
            }
            // The list can only become empty by removing from the entry's own list, so skipping
            // setbList still leaves that entry with an empty list.
            if (!cardBodyDtos.isEmpty()) {
                remove.setbList(cardBodyDtos);
            }
            newCardSelectDto = remove;
        } else {
            List<CardBodyDto> cardBodyDtos = new ArrayList<>();
            cardBodyDtos.add(new CardBodyDto(bId, cId));
            newCardSelectDto = new CardSelectDto();
            newCardSelectDto.setsId(sId);
            newCardSelectDto.setbList(cardBodyDtos);

        }
        cardSelectDtoList.add(newCardSelectDto);
        Log.e(TAG, "addDataSelect: " + parentPosition);
        // Redraws the whole day card so the delete button's color follows whether any chapter is
        // now selected.
        cardAdapter.notifyItemChanged(parentPosition);
    }

    /**
     * Day-card adapter. The activity's selectList and cardSelectDtoList decide each row's edit
     * mode and delete-button state.
     */
    private class CardAdapter extends BGARecyclerViewAdapter<CardDataDto> {

        public CardAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_my_card);
        }

        /**
         * addSelect and removeSelect redraw only when selectList actually changes, so adding a
         * present id or removing an absent one does nothing.
         */
        private void addSelect(String s, int position) {
            if (selectList.contains(s)) {
                return;
            }
            selectList.add(s);
            notifyItemChanged(position);
        }

        private void removeSelect(String s, int position) {
            if (!selectList.contains(s)) {
                return;
            }
            selectList.remove(s);
            notifyItemChanged(position);
        }

        /**
         * Binds one day: date label, likes, per-book chapter list and edit mode. A fresh
         * CardDataAdapter is made on every bind and gets the card id and row position for chapter
         * taps.
         */
        @Override
        protected void fillData(BGAViewHolderHelper helper, final int position, CardDataDto model) {
            TextView time = helper.getTextView(R.id.card_time);
            TextView num = helper.getTextView(R.id.effort_num);
            LinearLayout editContainer = helper.getView(R.id.edit_container);
            LinearLayout normalContainer = helper.getView(R.id.normal_container);
            ListView bookList = helper.getView(R.id.card_data_list);
            time.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            time.setText(DateStampUtils.formatUnixTime2((model.getPunchDate() * 86400000L) - TimeZone.getDefault().getRawOffset()));
            num.setTextColor(UIUtils.getStyleColor(MyCardActivity.this));
            helper.getTextView(R.id.clear_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            helper.getTextView(R.id.cancel_edit).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            helper.getTextView(R.id.write_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            helper.getTextView(R.id.share_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            helper.getTextView(R.id.copy_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            helper.getView(R.id.center_line).setBackgroundColor(PersonPre.getDark() ? 0xffa4a4a4 : 0xffdddddd);
            helper.getView(R.id.mid_line).setBackgroundColor(PersonPre.getDark() ? 0xffa4a4a4 : 0xffdddddd);
            // The delete button uses the active color only when a selection entry for this card
            // has at least one chapter, which is the same test made when the button is tapped.
            if (!cardSelectDtoList.isEmpty()) {
                boolean hasSelect = false;
                for (CardSelectDto cardSelectDto : cardSelectDtoList) {
                    if (cardSelectDto.getsId().equals(model.getId())) {
                        if (!cardSelectDto.getbList().isEmpty()) {
                            hasSelect = true;
                        }
                    }
                }
                if (hasSelect) {
                    helper.getTextView(R.id.delete_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                } else {
                    helper.getTextView(R.id.delete_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
                }
            } else {
                helper.getTextView(R.id.delete_card).setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            }


            // Likes show as a formatted count; a count of zero or less leaves the label empty.
            if (model.getLikes() > 0) {
                num.setText(getString(R.string.likes_receive, model.getLikes()));
            } else {
                num.setText("");
            }

            // Books are grouped in the order they first appear in the body, not sorted as in the
            // copied text, and books with id 0 or below are left out.
            List<Integer> books = new ArrayList<>();
            for (CardBodyDto cardBodyDto : model.getBody()) {
                if (!books.contains(cardBodyDto.getBid())) {
                    books.add(cardBodyDto.getBid());
                }
            }
            List<CardDoDataDto> cardDataDtos = new ArrayList<>();
            for (Integer bId : books) {
                if (bId > 0) {
                    CardDoDataDto cardDoDataDto = new CardDoDataDto();
                    cardDoDataDto.setbId(bId);
                    cardDoDataDto.setbName(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bId)));
                    for (CardBodyDto cardBodyDto1 : model.getBody()) {
                        if (cardBodyDto1.getBid() == bId) {
                            cardDoDataDto.addCId(cardBodyDto1.getCid());
                        }
                    }
                    cardDataDtos.add(cardDoDataDto);
                }
            }
            CardDataAdapter dataAdapter = new CardDataAdapter(model.getId(), position);
            bookList.setAdapter(dataAdapter);
            dataAdapter.setList(cardDataDtos);

            // Edit mode depends on whether this row's id is in selectList, and it switches the two
            // button bars and whether the chapter grid can be selected.
            if (selectList.contains(mData.get(position).getId())) {
                editContainer.setVisibility(View.VISIBLE);
                normalContainer.setVisibility(View.GONE);
                dataAdapter.setCanSelect(true);
            } else {
                editContainer.setVisibility(View.GONE);
                normalContainer.setVisibility(View.VISIBLE);
                dataAdapter.setCanSelect(false);
            }
        }

        /**
         * Registers the six child buttons whose taps reach the onItemChildClick handler set in
         * initWidget.
         */
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.clear_card);
            helper.setItemChildClickListener(R.id.delete_card);
            helper.setItemChildClickListener(R.id.cancel_edit);
            helper.setItemChildClickListener(R.id.write_card);
            helper.setItemChildClickListener(R.id.share_card);
            helper.setItemChildClickListener(R.id.copy_card);
        }
    }

    /**
     * Lists a day's books, each with a grid of its chapters; parentPosition and sId tie chapter
     * taps back to the owning day card.
     */
    private class CardDataAdapter extends BaseListAdapter<CardDoDataDto> {
        private LayoutInflater inflater;
        private int parentPosition;
        private boolean canSelect = false;
        private String sId;

        public CardDataAdapter(String sId, int parentPosition) {
            this.parentPosition = parentPosition;
            this.mContext = MyCardActivity.this;
            this.inflater = LayoutInflater.from(MyCardActivity.this);
            this.sId = sId;
        }

        /**
         * Changing canSelect redraws all book rows, and each redraw builds a new chapter adapter
         * in the new mode.
         */
        public void setCanSelect(boolean canSelect) {
            this.canSelect = canSelect;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            @ViewInject(R.id.card_chapter)
            GridView cardChapter;
            @ViewInject(R.id.card_back)
            CardView cardBack;
            @ViewInject(R.id.mid_line)
            View midLine;
            @ViewInject(R.id.card_book)
            TextView cardBook;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        /**
         * Reuses book row views through the holder but makes a new CardChapterAdapter on every
         * call, so chapter grid state such as scId never outlives one bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_data, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cardBook.setText(mDataList.get(position).getbName());
            holder.cardBook.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            final CardChapterAdapter cardChapterAdapter = new CardChapterAdapter(mDataList.get(position).getbId(), sId);
            // Pads show 12 chapters per grid row; other devices show 7.
            if (JudgeUtils.isPad(MyCardActivity.this)) {
                holder.cardChapter.setNumColumns(12);
            } else {
                holder.cardChapter.setNumColumns(7);
            }
            holder.cardChapter.setAdapter(cardChapterAdapter);
            holder.cardBack.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            holder.midLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            cardChapterAdapter.setList(mDataList.get(position).getcIds());
            // Outside edit mode the chapter grid shows no highlights and its scId list is cleared.
            if (canSelect) {
                cardChapterAdapter.setCanSelect(true);
            } else {
                cardChapterAdapter.setCanSelect(false);
                cardChapterAdapter.clearScId();
            }
            // In edit mode a chapter tap toggles that book and chapter in the card's selection.
            // position is the book row and position1 the chapter cell, both indexing this
            // adapter's data.
            holder.cardChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (!canSelect) {
                        return;
                    }
                    // addDataSelect redraws the parent card for the delete button, and the grid is
                    // redrawn here so the tapped cell's highlight changes at once.
                    addDataSelect(parentPosition, sId, mDataList.get(position).getbId(), mDataList.get(position).getcIds().get(position1));
                    cardChapterAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Chapter grid for one book of one day. In edit mode cells are highlighted from the activity's
     * shared selection, not from local state.
     */
    private class CardChapterAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;
        private int bId;
        private String sId;
        private List<Integer> scId = new ArrayList<>();
        private boolean canSelect = false;

        public CardChapterAdapter(int bId, String sId) {
            this.mContext = MyCardActivity.this;
            this.inflater = LayoutInflater.from(MyCardActivity.this);
            this.bId = bId;
            this.sId = sId;
        }

        public void setCanSelect(boolean canSelect) {
            this.canSelect = canSelect;
            notifyDataSetChanged();
        }

        public void clearScId() {
            scId.clear();
            notifyDataSetChanged();
        }

        private class ViewHolder {
            @ViewInject(R.id.card_chapter_name)
            TextView chapterName;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        /**
         * Labels chapter 0 with the intro string and pads 1 to 9 with a leading zero. Examples: 0
         * gives the intro text, 7 gives "07", 12 gives "12".
         */
        private String resetNum(int chapterId) {
            if (chapterId < 10) {
                if (chapterId == 0) {
                    return getString(R.string.introduce);
                }
                return "0" + String.valueOf(chapterId);
            } else {
                return String.valueOf(chapterId);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_chapter, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The text color is a state list, so the setSelected calls below change how a cell
            // looks in both dark and styled themes.
            holder.chapterName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.type_text_dark : UIUtils.getColorId(mContext, "type_text_" + PersonPre.getStyleColor())));
            holder.chapterName.setBackgroundResource(PersonPre.getDark() ? R.drawable.card_chapter_dark : UIUtils.getResId(MyCardActivity.this, "card_chapter_" + PersonPre.getStyleColor()));
            holder.chapterName.setText(resetNum(mDataList.get(position)));
            if (!canSelect) {
                holder.chapterName.setSelected(false);
            } else {
                // A cell is selected when any entry for this card holds this book and chapter. The
                // loop scans every entry, because write_card can add several entries with the same
                // id.
                boolean selected = false;
                for (int i = 0; i < cardSelectDtoList.size(); i++) {
                    for (int j = 0; j < cardSelectDtoList.get(i).getbList().size(); j++) {
                        if (cardSelectDtoList.get(i).getsId().equals(sId) && cardSelectDtoList.get(i).getbList().get(j).getBid() == bId && cardSelectDtoList.get(i).getbList().get(j).getCid() == mDataList.get(position)) {
                            selected = true;
                        }
                    }
                }
                holder.chapterName.setSelected(selected);
            }
            return convertView;
        }
    }
}
