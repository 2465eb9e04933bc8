/*
 * Shows the user's notices on one screen with four tabs, combining exchange, comment, invitation,
 * important and system notices. These are first read from the local ExchangeMessageDao store and
 * then refreshed from the server. initWidget shows the stored rows at once through
 * resetMessageList, which filters them by the saved notice settings, counts unread items, sorts
 * them newest first and lets changePage choose the current tab's rows. getAllMessageDetail then
 * starts five requests that write into the store and increase allHasLoad; the fifth to finish
 * calls updateData to reload and redraw. Voice rows share one MediaPlayer, and a one-second timer
 * redraws the playing row.
 */
package com.calmenia.biblevip.mine.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.exchange.PersonPageActivity;
import com.calmenia.biblevip.home.activity.GGWebActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.MessageDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.SystemNoticeItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.resp.SystemNoticeResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_message_center)
public class MessageCenterActivity extends BaseBibleActivity {
    @ViewInject(value = R.id.all_page)
    FrameLayout allPage;
    @ViewInject(value = R.id.exchange_page)
    FrameLayout exchangePage;
    @ViewInject(value = R.id.import_page)
    FrameLayout importPage;
    @ViewInject(value = R.id.system_notice_page)
    FrameLayout systemPage;
    @ViewInject(value = R.id.no_message)
    LinearLayout noMessage;
    @ViewInject(value = R.id.message_list)
    LRecyclerView messageList;
    @ViewInject(value = R.id.import_point)
    ImageView importPoint;

    /**
     * Intent extra key for the starting tab. start writes it, and initWidget reads it with a
     * default of 0, the all-messages tab.
     */
    private static String pageNumExtra = "extraPageNum";
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private Gson gson;
    private MessageCenterAdapter messageCenterAdapter;
    private MediaPlayer mediaPlayer;

    /**
     * Per-category show switches, parsed from a JSON string array kept in PersonPre. onJudge reads
     * them by index and treats "1" as shown. If the list is empty, because nothing was saved or
     * parsing failed, every message is shown.
     */
    private List<String> messageSets = new ArrayList<>();

    /**
     * Selected tab: 0 shows all rows, 1 shows types 2 and 3, 2 shows type 4, and 3 shows types 0
     * and 1, as filtered in changePage.
     */
    private int pageNum = 0;
    /**
     * Counts finished fetch chains. Each of the five requests started by getAllMessageDetail adds
     * one on its final page, on failure or on error. The callback that brings it to exactly 5
     * calls updateData.
     */
    private int allHasLoad = 0;
    private int unReadNum = -1;
    /**
     * Time the screen opened. It is saved as the last read time when leaving, when clearing unread
     * and on row taps. Messages created before entry then count as read on the next visit, while
     * later ones stay unread.
     */
    private long cacheInTime;

    /**
     * True from prepareAsync until onPrepared or a player error. While it is set, further play taps return early, so
     * a new data source is never set on a player that is still preparing.
     */
    private boolean isPrepared = false;
    /**
     * Row whose audio is preparing. onPrepared makes it the adapter's playing row and then resets
     * it to -1.
     */
    private int preparePosition = -1;

    private UserDto userDto;
    /**
     * Count of unhandled important items: type 3 rows with read 0 plus type 2 rows with res 0. It
     * decides whether importPoint is visible. It goes down by one each time an item is marked read
     * or an invitation is answered.
     */
    private int unReadImport;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Time of the last accepted tap. Row clicks and row-button clicks share it, and any tap within
     * 1500 ms of it is ignored.
     */
    private long cacheTime = 0;
    /**
     * Ids of the messages tapped while this screen is open. They are kept only in memory and are
     * filled by addReaded from both click listeners.
     */
    private Set<String> readedSet = new HashSet<>();
    private boolean hasStopOut = false;
    public void addReaded(String id){
        readedSet.add(id);
    }
    public Set<String> getReadedSet() {
        return readedSet;
    }
    /**
     * Opens the screen on the given tab. Values 0 to 3 match the cases in changePage; any other
     * value selects no tab and gives the adapter no list.
     */
    public static void start(Context context, int pageNum) {
        Intent starter = new Intent(context, MessageCenterActivity.class);
        starter.putExtra(pageNumExtra, pageNum);
        context.startActivity(starter);
    }

    /**
     * Every stored message for the current user, before filtering. It is refilled from the store
     * by updateData and after a delete-all, and resetMessageList builds cacheAllList from it.
     */
    private List<ExchangeMessageDto> messageAllList = new ArrayList<>();

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        // Stored messages are loaded so they can be drawn before any request returns. A store
        // failure is only logged, and the list stays empty until the network reload refills it.
        try {
            messageAllList.addAll(ExchangeMessageDao.getInstance(this).findPersonAllData(PersonPre.getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userDto supplies the nickname and icon sent with praise and follow requests. It is
        // filled only when a user id is stored.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }
        pageNum = getIntent().getIntExtra(pageNumExtra, 0);
        // Logs the screen view with target "1". The bundle returned by getBundle is filled before
        // doLogEvent is called. changePage later logs the same event with pageNum + 1.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        Bundle bundle = firebaseUtils.getBundle();
        bundle.putString("target", "1");
        firebaseUtils.doLogEvent("page_me_notice");
        cacheInTime = System.currentTimeMillis();
        // One player is created for the whole screen and reused for every voice message. It does
        // not loop, so the completion callback runs at the end of each clip.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        try {
            messageSets.addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(), String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs once prepareAsync has finished. Playback starts, the in-progress flag clears, and
        // the prepared row becomes the adapter's playing row and is redrawn.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                isPrepared = false;
                messageCenterAdapter.setPlayingPosition(preparePosition);
                lRecyclerViewAdapter.notifyItemChanged(preparePosition);
                preparePosition = -1;
            }
        });
        // A clip that cannot be prepared or played leaves the player idle again, so the next play
        // tap can load a clip.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                isPrepared = false;
                preparePosition = -1;
                messageCenterAdapter.clearPlayingPosition();
                lRecyclerViewAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // stop and reset put the player back in its idle state, which setDataSource needs before
        // the next clip can load. Clearing the playing position sends the next play tap down the
        // fresh-start branch.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.reset();
                messageCenterAdapter.clearPlayingPosition();
            }
        });
        // The inner adapter holds the rows and the play state. The list itself is given the
        // LRecyclerViewAdapter wrapper, which is why full refreshes go through
        // lRecyclerViewAdapter.
        messageCenterAdapter = new MessageCenterAdapter(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(messageCenterAdapter);
        // Change animations are turned off because the one-second timer calls notifyItemChanged on
        // the playing row. With them on, that row would cross-fade on every tick.
        messageList.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        // A transparent divider of image_padding height only puts space between rows.
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.image_padding)
                .setColorResource(R.color.transparent)
                .build();
        messageList.addItemDecoration(divider);
        messageList.setAdapter(lRecyclerViewAdapter);
        // Row taps open the screen that fits the message type: type 4 system notices, type 5
        // pop-up notices, type 1 comment notices or type 0 exchange notices.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExchangeMessageDto messageDto = messageCenterAdapter.getItemData(position);
                // The entry time is saved and the list rebuilt before the debounce check. Even a
                // tap that is then ignored still refreshes the unread counts.
                PersonalPre.saveMessageLastReadTime(cacheInTime);
                resetMessageList();
                // Debounce example: a tap at 10,000 ms after an accepted tap at 9,200 ms is
                // dropped, because the gap of 800 is under 1500. Only accepted taps move cacheTime
                // forward.
                if (System.currentTimeMillis() - cacheTime < 1500) return;
                cacheTime = System.currentTimeMillis();
                addReaded(messageCenterAdapter.getItemData(position).getId());
                messageCenterAdapter.notifyItemChanged(position);
                // Leaving for another screen pauses voice playback. The adapter's playing position
                // is kept, so the same row can resume later.
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                //系统消息
                if (messageDto.getType() == 4) {
                    // Type 4 rows are the system notices built in initMessage, and their fields
                    // are mapped back the other way: fsum becomes title, funame becomes links, clz
                    // becomes level. parseInt reverses the String.valueOf used when the id was
                    // stored.
                    ExchangeMessageDto dto = messageCenterAdapter.getItemData(position);
                    SystemNoticeItemDto noticeItemDto = new SystemNoticeItemDto();
                    noticeItemDto.setId(Integer.parseInt(dto.getId()));
                    noticeItemDto.setSummary(dto.getContent());
                    noticeItemDto.setBody(dto.getBody());
                    noticeItemDto.setTitle(dto.getFsum());
                    noticeItemDto.setLevel(dto.getClz());
                    noticeItemDto.setLinks(dto.getFuname());
                    noticeItemDto.setPubTime(dto.getCtime());
                    MessageDetailActivity.start(MessageCenterActivity.this, noticeItemDto);
                }
                //弹窗消息
                else if (messageDto.getType() == 5) {
                    // Type 5 rows branch on messagetype. 0 shows body as HTML with fsum as the
                    // title. 1 opens funame in the in-app notice page. Any other value hands
                    // funame to whatever app handles ACTION_VIEW.
                    ExchangeMessageDto dto = messageCenterAdapter.getItemData(position);
                    if (dto.getMessagetype() == 0) {//html
                        GGWebActivity.start(mContext, dto.getBody(), dto.getFsum());
                    } else if (dto.getMessagetype() == 1) {//公告webview
                        PublicWebActivity.start(MessageCenterActivity.this,
                                dto.getFuname(),
                                false
                        );
                    } else {//其他链接跳转系统浏览器
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(dto.getFuname()));
                        startActivity(intent);
                    }
                }
                //评论消息
                else if (messageCenterAdapter.getItemData(position).getType() == 1) {
                    // Comment notices use groups of flags. Flags 0, 1 and 8 open
                    // MessageReplyActivity for fmid with reply type 0; 2, 3 and 9 use type 2; 4, 5
                    // and 10 use type 1. Flags 6, 7 and 11 open the prayer details page for fid.
                    // Any other flag only marks the row read.
                    switch (messageCenterAdapter.getItemData(position).getFlag()) {
                        case 0:
                        case 1:
                        case 8:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()), 0, position);
                            break;
                        case 2:
                        case 3:
                        case 9:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()), 2, position);
                            break;
                        case 4:
                        case 5:
                        case 10:
                            MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()), 1, position);
                            break;
                        case 6:
                        case 7:
                        case 11:
                            ExchangeWebActivity.start(MessageCenterActivity.this,
                                    AppConstants.exchangeHost+ "#/community/center/pray/details?prayId=" +
                                            messageCenterAdapter.getItemData(position).getFid() + "&active=1&reback=1",
                                    position);
                            break;
                    }
                }
                //兑换
                else if (messageCenterAdapter.getItemData(position).getType() == 0) {
                    // Exchange notices also branch on flag, always for fid. Flags 1 to 3 open the
                    // thought page built by communityGetThoughtPath. Flags 4 to 7 and 12 open the
                    // question details page. Flags 8 to 11 open the prayer details page. Flag 0
                    // opens nothing.
                    switch (messageCenterAdapter.getItemData(position).getFlag()) {
                        case 1:
                        case 2:
                        case 3:
                            ExchangeWebActivity.start(MessageCenterActivity.this,
                                    AppConstants.exchangeHost+ AppConstants.communityGetThoughtPath(messageCenterAdapter.getItemData(position).getFid()), position);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 12:
                            ExchangeWebActivity.start(MessageCenterActivity.this,
                                    AppConstants.exchangeHost+ "#/community/center/qas/details?troubleId=" +
                                            messageCenterAdapter.getItemData(position).getFid() + "&reback=1", position);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            ExchangeWebActivity.start(MessageCenterActivity.this,
                                    AppConstants.exchangeHost+ "#/community/center/pray/details?prayId=" +
                                            messageCenterAdapter.getItemData(position).getFid() + "&active=1&reback=1",
                                    position);
                            break;
                    }
                }
            }
        });
        messageCenterAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int viewId, final int position) {
                // Row buttons share the 1500 ms debounce with row taps. They also mark the row
                // read before acting.
                if (System.currentTimeMillis() - cacheTime < 1500) return;
                cacheTime = System.currentTimeMillis();
                addReaded(messageCenterAdapter.getItemData(position).getId());
                messageCenterAdapter.notifyItemChanged(position);
                if (viewId == R.id.focus_text) {
                    focusPerson(position);
                } else if (viewId == R.id.info_back || viewId == R.id.focus_avatar || viewId == R.id.invite_container) {
                    //个人主页
                    PersonPageActivity.start(MessageCenterActivity.this,messageCenterAdapter.getItemData(position).getFuid());
                } else if (viewId == R.id.message_play_record) {
                    // The plan_to_stop event is posted through EventBus at most once per screen,
                    // on the first play tap.
                    if (!hasStopOut) {
                        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                        hasStopOut = true;
                    }
                    // There are three cases. Nothing playing: load and start a new clip. A
                    // different row playing: stop the current clip and load the new one. The same
                    // row: pause or resume.
                    if (messageCenterAdapter.getPlayingPosition() == -1) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            // A tap made while a clip is still preparing is ignored, so at most
                            // one prepareAsync is pending at a time.
                            if (isPrepared) return;
                            // plink is the clip's address. It is loaded with a fixed Referer
                            // header and prepared asynchronously, so playback begins in
                            // onPrepared. Exceptions from setDataSource or prepareAsync are
                            // logged, and isPrepared stays false.
                            Uri uri = Uri.parse(messageCenterAdapter.getItemData(position).getPlink());
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Referer", "http://app.example");
                            mediaPlayer.setDataSource(MessageCenterActivity.this, uri, headers);
                            preparePosition = position;
                            mediaPlayer.prepareAsync();
                            isPrepared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (messageCenterAdapter.getPlayingPosition() != position) {
                        // A different row is playing or paused. Unless a clip is preparing, the player is reset first,
                        // then the tapped row's clip is loaded the same way as in the fresh-start
                        // branch.
                        if (isPrepared) return;
                        mediaPlayer.reset();
                        try {
                            Uri uri = Uri.parse(messageCenterAdapter.getItemData(position).getPlink());
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Referer", "http://app.example");
                            mediaPlayer.setDataSource(MessageCenterActivity.this, uri, headers);
                            preparePosition = position;
                            mediaPlayer.prepareAsync();
                            isPrepared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same row: the tap pauses the clip if it is playing, otherwise it resumes
                        // from where it paused.
                        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                        else mediaPlayer.start();
                    }
                } else if (viewId == R.id.clear_un_read) {
                    // Marks everything up to the entry time as read, both in storage and in the
                    // adapter, then redraws every row. Messages created after entry stay unread.
                    PersonalPre.saveMessageLastReadTime(cacheInTime);
                    messageCenterAdapter.changeUnReadTime(cacheInTime);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                } else if (viewId == R.id.reply_container) {
                    // Reply type follows the flag: 0 gives 0, 2 gives 2, 4 gives 1. Any other flag
                    // keeps the default 0.
                    int replyType = 0;
                    switch (messageCenterAdapter.getItemData(position).getFlag()) {
                        case 0:
                            replyType = 0;
                            break;
                        case 2:
                            replyType = 2;
                            break;
                        case 4:
                            replyType = 1;
                            break;
                    }
                    MessageReplyActivity.start(MessageCenterActivity.this, Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()), replyType, position);
                } else if (viewId == R.id.praise_container) {
                    // The flag picks the praise request: 0 for a comment, 2 for a question
                    // discussion, 4 for a prayer discussion. Other flags send nothing.
                    switch (messageCenterAdapter.getItemData(position).getFlag()) {
                        case 0:
                            praiseComment(position);
                            break;
                        case 2:
                            praiseQuest(position);
                            break;
                        case 4:
                            praisePrayComment(position);
                            break;
                    }

                } else if (viewId == R.id.unknown_him) {
                    // Invitation answers are sent as the strings "1", "2" and "3". On success
                    // changeInvite stores the same number as res, which removes the row from the
                    // unanswered count.
                    changeInvite(position, "1");
                } else if (viewId == R.id.not_understand_him) {
                    changeInvite(position, "2");
                } else if (viewId == R.id.agree_invite) {
                    changeInvite(position, "3");
                } else if (viewId == R.id.point_read) {
                    // Marks an important notice read on the server, using its id. Local state
                    // changes only once the reply arrives.
                    UserHttpHelper.getInstace(MessageCenterActivity.this).editImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(),
                            messageCenterAdapter.getItemData(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MessageCenterActivity.this){
                                @Override
                                public void onResultSuccess(Object o, CommonResponse data) {
                                    // On success the item is set to read and replaced in the
                                    // adapter, the filtered cache and the store, so a later
                                    // rebuild keeps it read. The important badge hides once the
                                    // count drops below 1.
                                    ExchangeMessageDto messageDto = messageCenterAdapter.getItemData(position);
                                    messageDto.setRead(1);
                                    messageCenterAdapter.set(messageDto, position);
                                    int cachePosition = -1;
                                    for (int i = 0; i < cacheAllList.size(); i++) {
                                        if (cacheAllList.get(i).getId().equals(messageDto.getId())) {
                                            cachePosition = i;
                                        }
                                    }
                                    if (cachePosition != -1) {
                                        cacheAllList.set(cachePosition, messageDto);
                                    }
                                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(messageDto);
                                    unReadImport--;
                                    if (unReadImport < 1) {
                                        importPoint.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onResultFail(Object o, CommonResponse data) {
                                    super.onResultFail(o, data);
                                    // A reply with code 407 removes the message from the store,
                                    // the filtered cache and the adapter, and also lowers the
                                    // important count.
                                    if (data.getCode() == 407) {
                                        ExchangeMessageDto messageDto = messageCenterAdapter.getItemData(position);
                                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteMessage(messageDto.getId());
                                        int cachePosition = -1;
                                        for (int i = 0; i < cacheAllList.size(); i++) {
                                            if (cacheAllList.get(i).getId().equals(messageDto.getId())) {
                                                cachePosition = i;
                                            }
                                        }
                                        if (cachePosition != -1) {
                                            cacheAllList.remove(cachePosition);
                                        }
                                        messageCenterAdapter.remove(position);
                                        lRecyclerViewAdapter.notifyDataSetChanged();
                                        unReadImport--;
                                        if (unReadImport < 1) {
                                            importPoint.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                }
            }
        });
        // Pull refresh and load more are off. Rows arrive only through resetMessageList and the
        // network reload.
        messageList.setPullRefreshEnabled(false);
        messageList.setLoadMoreEnabled(false);
        // Order of the last steps: stored rows are drawn first, then the five fetches start, then
        // the timer starts so it can redraw whichever row plays.
        resetMessageList();
        getAllMessageDetail();
        initPlayTimeTask();
    }

    /**
     * Toggles a prayer-discussion praise. The type is 1 when fmid is not in the stored praised
     * list and 0 when it is. On success, fmid is passed to updateUserHasPrayPraise, whose list the
     * next tap checks, and the row is redrawn. userDto must be set, which happens only when a user
     * id is stored.
     */
    private void praisePrayComment(final int position) {
        int praiseType;
        if (!PersonalPre.getUserHasPrayPraise().contains(messageCenterAdapter.getItemData(position).getFmid())) {
            praiseType = 1;
        } else {
            praiseType = 0;
        }
        UserHttpHelper.getInstace(this).prayDiscussPraise(PersonPre.getUserID(),
                PersonPre.getUserToken(),
                userDto.getNickName(),
                userDto.getIcon(),
                Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()),
                praiseType,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        PersonalPre.updateUserHasPrayPraise(messageCenterAdapter.getItemData(position).getFmid());
                        messageCenterAdapter.notifyItemChanged(position);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * A Timer thread fires every 1000 ms, starting at once. Its work is posted with runOnUiThread
     * because adapter notifications must run on the main thread. Each tick rebinds only the
     * playing row, and does nothing when no row plays. onDestroy cancels the timer.
     */
    private void initPlayTimeTask(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(messageCenterAdapter.getPlayingPosition()!=-1) {
                            Log.e("com.biblevip.tag", "run: "+messageCenterAdapter.getPlayingPosition() );
                            messageCenterAdapter.notifyItemChanged(messageCenterAdapter.getPlayingPosition());
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Same toggle as the prayer praise, but checked against getCommentLikeList and sent through
     * likeComment. That call takes the comment id first and the token last. On success, fmid goes
     * to updateCommentLike and the row is redrawn.
     */
    private void praiseComment(final int position) {
        int praiseType;
        if (!PersonalPre.getCommentLikeList().contains(messageCenterAdapter.getItemData(position).getFmid())) {
            praiseType = 1;
        } else {
            praiseType = 0;
        }
        UserHttpHelper.getInstace(this).likeComment(Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()),
                praiseType,
                PersonPre.getUserID(),
                userDto.getNickName(),
                userDto.getIcon(),
                PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        PersonalPre.updateCommentLike(messageCenterAdapter.getItemData(position).getFmid());
                        messageCenterAdapter.notifyItemChanged(position);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Same toggle for a question discussion, checked against getTroubleCommentPraiseList and sent
     * through praiseQuestDiscuss. On success, fmid goes to updateTroubleCommentPraiseList and the
     * row is redrawn.
     */
    private void praiseQuest(final int position) {
        int praiseType;
        if (!PersonalPre.getTroubleCommentPraiseList().contains(messageCenterAdapter.getItemData(position).getFmid())) {
            praiseType = 1;
        } else {
            praiseType = 0;
        }
        UserHttpHelper.getInstace(this).praiseQuestDiscuss(PersonPre.getUserID(), PersonPre.getUserToken(),
                userDto.getNickName(), userDto.getIcon(),
                Long.parseLong(messageCenterAdapter.getItemData(position).getFmid()), praiseType, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        PersonalPre.updateTroubleCommentPraiseList(messageCenterAdapter.getItemData(position).getFmid());
                        messageCenterAdapter.notifyItemChanged(position);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sends the answer to an invitation message by its id. On success, res is stored in the item,
     * the adapter, the store and the cached list. unReadImport then drops by one, and the badge
     * stays visible only while it is above 0. Example: with 2 pending, one success leaves 1 and
     * the badge showing; a second leaves 0 and hides it.
     */
    private void changeInvite(final int position, final String res) {
        UserHttpHelper.getInstace(this).noticeAuthentication(PersonPre.getUserID()
                , PersonPre.getUserToken(),
                messageCenterAdapter.getItemData(position).getId(),
                res,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {
                        ExchangeMessageDto messageDto = messageCenterAdapter.getItemData(position);
                        messageDto.setRes(Integer.parseInt(res));
                        messageCenterAdapter.set(messageDto, position);
                        unReadImport--;
                        if (unReadImport > 0) {
                            importPoint.setVisibility(View.VISIBLE);
                        } else {
                            importPoint.setVisibility(View.GONE);
                        }
                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(messageDto);
                        int cachePosition = -1;
                        for (int i = 0; i < cacheAllList.size(); i++) {
                            if (cacheAllList.get(i).getId().equals(messageDto.getId())) {
                                cachePosition = i;
                            }
                        }
                        cacheAllList.set(cachePosition, messageDto);
                        showTipsText(getString(R.string.operation_success));
                    }
                });
    }

    /**
     * Asks the server to delete the user's notices. Every result callback is empty, so the local
     * deletion in the confirm dialog does not depend on the reply. Like the other requests here,
     * it calls setShowProgress(false) before super.onStarted().
     */
    private void deleteAll() {
        UserHttpHelper.getInstace(this).noticeCommonDelete(
                PersonPre.getUserID(), PersonPre.getUserToken(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse data) {

                    }

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse data) {
                    }
                });
    }

    /**
     * Marks the selected tab, logs it and gives the adapter the matching rows from cacheAllList.
     */
    private void changePage() {
        allPage.setSelected(pageNum == 0);
        importPage.setSelected(pageNum == 1);
        systemPage.setSelected(pageNum == 2);
        exchangePage.setSelected(pageNum == 3);
        // The analytics target is the tab index plus one. For example, tab 2 logs "3", matching
        // the "1" logged on entry.
        int target = pageNum + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        Bundle bundle = firebaseUtils.getBundle();
        bundle.putString("target", "" + target);
        firebaseUtils.doLogEvent("page_me_notice");
        // Tabs 1 to 3 get a new list filtered from cacheAllList by type, which keeps the
        // newest-first order. Tab 0 passes cacheAllList directly.
        List<ExchangeMessageDto> list = new ArrayList<>();
        switch (pageNum) {
            case 0:
                messageCenterAdapter.setDataList(cacheAllList);
                break;
            case 1:
                for (int i = 0; i < cacheAllList.size(); i++) {
                    if (cacheAllList.get(i).getType() == 2 || cacheAllList.get(i).getType() == 3) {
                        list.add(cacheAllList.get(i));
                    }
                }
                messageCenterAdapter.setDataList(list);
                break;
            case 2:
                for (int i = 0; i < cacheAllList.size(); i++) {
                    if (cacheAllList.get(i).getType() == 4) {
                        list.add(cacheAllList.get(i));
                    }
                }
                messageCenterAdapter.setDataList(list);
                break;
            case 3:
                for (int i = 0; i < cacheAllList.size(); i++) {
                    if (cacheAllList.get(i).getType() == 0
                            || cacheAllList.get(i).getType() == 1) {
                        list.add(cacheAllList.get(i));
                    }
                }
                messageCenterAdapter.setDataList(list);
                break;
        }
        // The empty view depends on what the current tab shows, not on the whole cache.
        Log.e("com.biblevip.tag", "changePage: "+messageCenterAdapter.isEmpty() );
        if (messageCenterAdapter.isEmpty()) {
            noMessage.setVisibility(View.VISIBLE);
        } else {
            noMessage.setVisibility(View.GONE);
        }
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Messages that passed onJudge, sorted newest first. Every tab's rows come from here. Actions
     * that change or delete a message also update this list, so switching tabs shows the change.
     */
    private List<ExchangeMessageDto> cacheAllList = new ArrayList<>();

    /**
     * If the store returned nothing, this only shows the empty view and returns. The counts, the
     * badge and the adapter rows stay as they were.
     */
    private void resetMessageList() {
        if (messageAllList.isEmpty()) {
            noMessage.setVisibility(View.VISIBLE);
            return;
        }
        // Both counters are recomputed from scratch on each rebuild, replacing any value set by
        // the fetch callbacks.
        unReadNum = 0;
        unReadImport = 0;
        cacheAllList.clear();
        for (int i = 0; i < messageAllList.size(); i++) {
            if (onJudge(messageAllList.get(i))) {
                cacheAllList.add(messageAllList.get(i));
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    // Example with a last read time of 1000: an unread type 3 item counts in both
                    // totals, as does an unanswered type 2 item. A type 0 item with ctime 1200
                    // counts only in unReadNum. Without a user id, only the time test applies.
                    if (messageAllList.get(i).getType() == 3 && messageAllList.get(i).getRead() == 0) {
                        unReadImport++;
                        unReadNum++;
                    } else if (messageAllList.get(i).getType() == 2 && messageAllList.get(i).getRes() == 0) {
                        unReadImport++;
                        unReadNum++;
                    } else {
                        if (messageAllList.get(i).getCtime() > PersonalPre.getMessageLastReadTime()) {
                            unReadNum++;
                        }
                    }
                } else {
                    if (messageAllList.get(i).getCtime() > PersonalPre.getMessageLastReadTime()) {
                        unReadNum++;
                    }
                }
            }
        }
        if (unReadImport > 0) {
            importPoint.setVisibility(View.VISIBLE);
        } else {
            importPoint.setVisibility(View.GONE);
        }
        // The comparator returns 1 when o1 is older, so newer items come first. For example,
        // ctimes 100 and 200 end up in the order 200, 100.
        Collections.sort(cacheAllList, new Comparator<ExchangeMessageDto>() {
            @Override
            public int compare(ExchangeMessageDto o1, ExchangeMessageDto o2) {
                return Long.compare(o2.getCtime(), o1.getCtime());
            }
        });
        // The adapter gets both totals first, then changePage gives it the current tab's rows.
        messageCenterAdapter.setUnReadNum(unReadNum, unReadImport);
        changePage();
    }

    //根据消息设置判断该条消息是否显示，未设置时全部显示
    private boolean onJudge(ExchangeMessageDto dto) {
        // Each flag of types 0 and 1 is tied to a position in messageSets, and the message shows
        // only when that entry is "1". For example, an exchange message with flag 3 reads index 5,
        // and a comment with flag 4 reads index 13. Unlisted flags and other types always show.
        // Every case can be read only if the array has at least 15 entries.
        Log.e("com.biblevip.tag", "onJudge: "+messageSets.size() );
        if(messageSets.isEmpty()) return true;
        if (dto.getType() == 0) {
            switch (dto.getFlag()) {
                case 0:
                    return messageSets.get(0).equals("1");
                case 1:
                case 2:
                    return messageSets.get(4).equals("1");
                case 3:
                    return messageSets.get(5).equals("1");
                case 4:
                    return messageSets.get(7).equals("1");
                case 5:
                    return messageSets.get(8).equals("1");
                case 6:
                    return messageSets.get(9).equals("1");
                case 7:
                case 12:
                    return messageSets.get(6).equals("1");
                case 8:
                    return messageSets.get(10).equals("1");
                case 9:
                case 11:
                    return messageSets.get(11).equals("1");
                case 10:
                    return messageSets.get(12).equals("1");
                default:
                    return true;
            }
        } else if (dto.getType() == 1) {
            switch (dto.getFlag()) {
                case 0:
                case 1:
                case 8:
                    return messageSets.get(3).equals("1");
                case 2:
                case 3:
                case 9:
                    return messageSets.get(6).equals("1");
                case 4:
                case 5:
                case 10:
                    return messageSets.get(13).equals("1");
                case 6:
                case 7:
                case 11:
                    return messageSets.get(14).equals("1");
                default:
                    return true;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Saving the entry time on back press makes everything older than this visit count as read
        // next time.
        PersonalPre.saveMessageLastReadTime(cacheInTime);
        super.onBackPressed();
    }

    /**
     * xUtils binds these view ids to onClick. Each tab case returns early when that tab is already
     * selected, so nothing is redrawn or logged again.
     */
    @Event(value = {R.id.message_set, R.id.activity_back,
            R.id.all_page, R.id.import_page, R.id.system_notice_page, R.id.exchange_page, R.id.delete_message}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_set:
                // Request code 21 brings the settings screen's result to onActivityResult, which
                // rereads messageSets and rebuilds the list.
                startActivityResult(MessageSetActivity.class, 21);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("page_me_notice_set");
                break;
            case R.id.activity_back:
                PersonalPre.saveMessageLastReadTime(cacheInTime);
                finish();
                break;
            case R.id.all_page:
                if (pageNum == 0) return;
                pageNum = 0;
                String playingId = messageCenterAdapter.getPlayingPosition() == -1 ? null
                        : messageCenterAdapter.getItemData(messageCenterAdapter.getPlayingPosition()).getId();
                changePage();
                // On the all and exchange tabs, the playing row is found again because positions
                // change with the filter. The row whose id equals the id of the row playing before
                // the switch becomes the playing position.
                if (playingId == null) return;
                for (int i = 0; i < messageCenterAdapter.getDataList().size(); i++) {
                    if (messageCenterAdapter.getItemData(i).getId().
                            equals(playingId))
                        messageCenterAdapter.setPlayingPosition(i);
                }
                break;
            case R.id.import_page:
                if (pageNum == 1) return;
                pageNum = 1;
                changePage();
                break;
            case R.id.system_notice_page:
                if (pageNum == 2) return;
                pageNum = 2;
                changePage();
                break;
            case R.id.delete_message:
                // After confirmation, three categories are deleted from the store and the server
                // delete is sent. messageAllList is then reloaded from the store, so only what the
                // store still holds stays on screen.
                DialogHelper.showEasyDialog(this
                        , getString(R.string.are_you_sure_clear_all_exchange_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllExChange(PersonPre.getUserID());
                                ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllDoSystem(PersonPre.getUserID());
                                ExchangeMessageDao.getInstance(MessageCenterActivity.this).deleteAllDoImport(PersonPre.getUserID());
                                deleteAll();
                                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                                firebaseUtils.doLogEvent("event_me_notice_clean");
                                try {
                                    messageAllList.clear();
                                    messageAllList.addAll(ExchangeMessageDao.getInstance(MessageCenterActivity.this).findPersonAllData(PersonPre.getUserID()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // resetMessageList returns early on an empty list without touching
                                // the adapter, so the rows are cleared here directly.
                                if (messageAllList.isEmpty()) {
                                    messageCenterAdapter.clear();
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                } else resetMessageList();
                            }
                        });
                break;
            case R.id.exchange_page:
                if (pageNum == 3) return;
                pageNum = 3;
                String playingRowId = messageCenterAdapter.getPlayingPosition() == -1 ? null
                        : messageCenterAdapter.getItemData(messageCenterAdapter.getPlayingPosition()).getId();
                changePage();
                if (playingRowId == null) return;
                for (int i = 0; i < messageCenterAdapter.getDataList().size(); i++) {
                    if (messageCenterAdapter.getItemData(i).getId().
                            equals(playingRowId))
                        messageCenterAdapter.setPlayingPosition(i);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The read time is saved only when a user id is stored. The timer is cancelled and the
        // player released, so no tick or callback touches them afterwards.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            PersonalPre.saveMessageLastReadTime(cacheInTime);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1041:
                // For request code 1041 the result code itself is the adapter row to delete. The
                // value -1, which is also Activity.RESULT_OK, means there is nothing to remove.
                if (resultCode == -1) return;
                String messageId = messageCenterAdapter.getItemData(resultCode).getId();
                ExchangeMessageDao.getInstance(this).deleteMessage(messageId);
                int cachePosition = -1;
                for (int i = 0; i < cacheAllList.size(); i++) {
                    if (cacheAllList.get(i).getId().equals(messageId)) {
                        cachePosition = i;
                    }
                }
                if (cachePosition != -1) {
                    cacheAllList.remove(cachePosition);
                }
                messageCenterAdapter.remove(resultCode);
                lRecyclerViewAdapter.notifyDataSetChanged();
                break;
            case 1067:
                if (data == null) return;
                // For request code 1067 the row comes from the BIBLE_VIPmessage_result extra. A
                // missing intent or the value -1 ends the handling.
                int position = data.getIntExtra("BIBLE_VIPmessage_result", -1);
                if (position == -1) return;
                String messageId1 = messageCenterAdapter.getItemData(position).getId();
                ExchangeMessageDao.getInstance(this).deleteMessage(messageId1);
                int cachePosition1 = -1;
                for (int i = 0; i < cacheAllList.size(); i++) {
                    if (cacheAllList.get(i).getId().equals(messageId1)) {
                        cachePosition1 = i;
                    }
                }
                if (cachePosition1 != -1) {
                    cacheAllList.remove(cachePosition1);
                }
                showTipsText(getString(R.string.this_message_has_been_delete));
                messageCenterAdapter.remove(position);
                lRecyclerViewAdapter.notifyDataSetChanged();
                break;
            // When the settings screen closes, the switches are read again and the list rebuilt,
            // so newly hidden or shown categories take effect at once.
            case 21:
                try {
                    messageSets.clear();
                    messageSets.addAll(Arrays.asList(gson.fromJson(PersonPre.getMessageSetNoticeShow(), String[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetMessageList();
                break;
        }
    }

    /**
     * Follows the sender when fuid is not in the stored follow list (type 1), and unfollows
     * otherwise (type 0). On success the local follow list is changed the same way and every row
     * is redrawn, since several rows may share that sender.
     */
    private void focusPerson(final int position) {
        final int type;
        if (!PersonalPre.getFollowList().contains(messageCenterAdapter.getItemData(position).getFuid())) {
            type = 1;
        } else {
            type = 0;
        }
        UserHttpHelper.getInstace(this)
                .focusPerson(PersonPre.getUserID(), PersonPre.getUserToken(),
                        userDto.getNickName(), userDto.getIcon(), messageCenterAdapter.getItemData(position).getFuid(),
                        type, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onResultSuccess(Object o, CommonResponse data) {
                                if (type == 0) {
                                    PersonalPre.removeFollowList(messageCenterAdapter.getItemData(position).getFuid());
                                } else {
                                    PersonalPre.addFollow(messageCenterAdapter.getItemData(position).getFuid());
                                }
                                messageCenterAdapter.notifyDataSetChanged();
                            }
                        });
    }

    //获取全部消息
    private void getAllMessageDetail() {
        // Without a user id, only the public notices are fetched, and the other four requests
        // count as finished. Otherwise five requests start together, and allHasLoad reaching 5
        // means all of them have finished.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            allHasLoad = 4;
            initMessage();
            return;
        }
        getExchange();
        getCommentNotice();
        getInviteMessage();
        getSystemMessage();
        initMessage();
    }

    /**
     * Reloads every stored message for the user after the fetches have written to the store, then
     * rebuilds the counts and the current tab.
     */
    private void updateData() {
        try {
            messageAllList.clear();
            messageAllList.addAll(ExchangeMessageDao.getInstance(this).findPersonAllData(PersonPre.getUserID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetMessageList();
    }

    /**
     * Fetches exchange notices, saves each as type 0 and keeps track of the highest idx received.
     */
    private void getExchange() {
        UserHttpHelper.getInstace(this).findExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, ExchangeMessageResponse data) {
                long maxId = 0;
                for (ExchangeMessageDto dto : data.getData()) {
                    dto.setType(0);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(dto);
                    if (dto.getIdx() > maxId) {
                        maxId = dto.getIdx();
                    }
                }
                // Pages hold up to 50 items. A shorter page ends the chain and counts toward
                // allHasLoad, while a full page keeps it open. Example: 120 pending notices arrive
                // as 50, 50 and 20, and only the third page counts.
                if (data.getData().size() < 50) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
                // The highest idx is sent to deleteExchange, with a flag that asks for another
                // fetch after a full page. An empty page sends 0.
                deleteExchange(maxId, data.getData().size() >= 50);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object o, ExchangeMessageResponse data) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }
        });
    }

    /**
     * Sends the highest delivered idx to the server. Only when the reply is a success and hasNew
     * is true does it start the next getExchange. Failures and errors after a full page count the
     * chain as finished.
     */
    private void deleteExchange(long id, final boolean hasNew) {
        UserHttpHelper.getInstace(this).deleteExchangeNotice(PersonPre.getUserID(), PersonPre.getUserToken(), id, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (hasNew) getExchange();
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (hasNew) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
            }

            @Override
            public void onResultFail(Object o, CommonResponse data) {
                if (hasNew) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
            }
        });
    }

    /**
     * Same paging chain as getExchange, but for comment notices, which are saved as type 1. Full
     * pages are followed by deleteCommentNotice and then another fetch.
     */
    private void getCommentNotice() {
        UserHttpHelper.getInstace(this).findCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, ExchangeMessageResponse data) {
                long maxId = 0;
                for (ExchangeMessageDto dto : data.getData()) {
                    dto.setType(1);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(dto);
                    if (dto.getIdx() > maxId) {
                        maxId = dto.getIdx();
                    }
                }
                if (data.getData().size() < 50) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
                deleteCommentNotice(maxId, data.getData().size() < 50 ? false : true);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object o, ExchangeMessageResponse data) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }
        });
    }

    /**
     * Sends the highest delivered comment idx to the server, then fetches again when the previous
     * page was full. Failures and errors after a full page count the chain as finished.
     */
    private void deleteCommentNotice(long id, final boolean hasNew) {
        UserHttpHelper.getInstace(MessageCenterActivity.this).deleteCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), id, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse data) {
                if (hasNew) getCommentNotice();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (hasNew) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
            }

            @Override
            public void onResultFail(Object o, CommonResponse data) {
                if (hasNew) {
                    allHasLoad++;
                    if (allHasLoad == 5) {
                        updateData();
                    }
                }
            }
        });
    }

    /**
     * Invitations come as a single page saved as type 2. Rows with res 0 are unanswered.
     */
    private void getInviteMessage() {
        UserHttpHelper.getInstace(this).findAuthenticationNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, ExchangeMessageResponse data) {
                int unRead = 0;
                for (ExchangeMessageDto dto : data.getData()) {
                    dto.setType(2);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(dto);
                    if (dto.getRes() == 0) {
                        unRead++;
                    }
                }
                // unReadImport is set from this reply alone. resetMessageList recomputes it from
                // all stored rows once updateData runs.
                unReadImport = unRead;
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onResultFail(Object o, ExchangeMessageResponse data) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

        });
    }

    /**
     * Important notices come as a single page saved as type 3. Their read flag is later changed by
     * the point_read button.
     */
    private void getSystemMessage() {
        UserHttpHelper.getInstace(this).findImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, ExchangeMessageResponse data) {
                for (ExchangeMessageDto dto : data.getData()) {
                    dto.setType(3);
                    ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(dto);
                }
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onResultFail(Object o, ExchangeMessageResponse data) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }
        });
    }

    /**
     * Fetches public notices for the stored message version, even without a user. Items with os 2
     * are skipped, and the rest are stored as type 4 messages whose fields the row tap maps back.
     * uid is set to the current user id, the same id findPersonAllData is queried with.
     */
    private void initMessage() {
        UserHttpHelper.getInstace(this).getSystemNotice(PersonPre.getMessageVersion(), new BaseHttpCallBack<SystemNoticeResponse>(SystemNoticeResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, SystemNoticeResponse data) {
                // A reply with no data body stores nothing but still counts as a finished request.
                if (data.getData() != null) {
                    for (SystemNoticeItemDto dto : data.getData().getItem()) {
                        if (dto.getOs() == 2) continue;
                        ExchangeMessageDto messageDto = new ExchangeMessageDto();
                        messageDto.setId(String.valueOf(dto.getId()));
                        messageDto.setType(4);
                        messageDto.setContent(dto.getSummary());
                        messageDto.setBody(dto.getBody());
                        messageDto.setFsum(dto.getTitle());
                        messageDto.setUid(PersonPre.getUserID());
                        messageDto.setClz(dto.getLevel());
                        messageDto.setFuname(dto.getLinks());
                        messageDto.setCtime(dto.getPubTime());
                        ExchangeMessageDao.getInstance(MessageCenterActivity.this).saveOrUpdate(messageDto);
                    }
                }
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onResultFail(Object o, SystemNoticeResponse data) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                allHasLoad++;
                if (allHasLoad == 5) {
                    updateData();
                }
            }
        });
    }

    /**
     * Returns the screen's single player. It is released in onDestroy and must not be used after
     * that.
     */
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }
}
