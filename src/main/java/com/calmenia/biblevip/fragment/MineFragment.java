/*
 * Builds the user's profile tab. It reads the stored login state from PersonPre and PersonalPre
 * and switches the header, reading statistics, signature and follow counters between a signed-in
 * layout and a signed-out prompt. It does this when the tab is created, resumed or unhidden.
 * Server calls through UserHttpHelper run asynchronously and refresh the feedback badge,
 * identification status, follow counts and reading totals, writing results into the views or back
 * into the preferences. The host MainActivity is shared state: it supplies the unread message
 * count, pay offer, update flag and need-login flag, and is told when login status changes.
 * EventBus messages drive theme, login, badge and VIP updates, and some rows open screens whose
 * results come back through onActivityResult.
 */
package com.calmenia.biblevip.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.login.PreLoginActivity;
import com.calmenia.biblevip.mine.CardShowActivity;
import com.calmenia.biblevip.mine.DownloadShareActivity;
import com.calmenia.biblevip.mine.IdeaFocusActivity;
import com.calmenia.biblevip.mine.MyCollectionActivity;
import com.calmenia.biblevip.mine.MyCollectionClassifiedActivity;
import com.calmenia.biblevip.mine.PayActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.RecommendedAppsActivity;
import com.calmenia.biblevip.mine.SettingActivity;
import com.calmenia.biblevip.mine.UserInfoActivity;
import com.calmenia.biblevip.mine.UserInfoEditActivity;
import com.calmenia.biblevip.mine.UserShareActivity;
import com.calmenia.biblevip.mine.collect.MyCollectActivity;
import com.calmenia.biblevip.mine.help.HelpActivity;
import com.calmenia.biblevip.mine.identification.IdentificationActivity;
import com.calmenia.biblevip.mine.message.MessageCenterActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils fills every ViewInject field from the fragment_mine layout named here. onResume checks
 * loadIcon for null to tell whether that injection has happened yet.
 */
@ContentView(value = R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    private static String TAG = MineFragment.class.getSimpleName();

    @ViewInject(value = R.id.img_share)
    ImageView img_share;

    @ViewInject(value = R.id.focus_container)
    LinearLayout focusContainer;

    /**
     * getFocusNum rewrites this with the count from followCount type 1 beside the label. Tapping
     * opens IdeaFocusActivity on page 0.
     */
    @ViewInject(value = R.id.my_focus)
    TextView myFocus;                        // 我的关注

    /**
     * getFocusNum fills this from followCount type 2. Tapping opens IdeaFocusActivity on page 1.
     */
    @ViewInject(value = R.id.focus_me)
    TextView focusMe;                        // 关注我的

    /**
     * Visible only for a signed-in user. setInfo fills it from UserDto.getSign and falls back to a
     * fixed prompt text when the signature is empty.
     */
    @ViewInject(value = R.id.user_sign)
    TextView userSign;                      // 个性签名

    /**
     * Text is the read_time label, then the formatted total time (local read time plus the server
     * total), then today's time in brackets. When signed out it is the label followed by the
     * record_after_login text.
     */
    @ViewInject(value = R.id.read_time)
    TextView readTime;                      // 阅读时间

    /**
     * Text is the read_chapter label, then the total chapter count, then today's chapter count in
     * brackets. When signed out it uses the same record_after_login placeholder as readTime.
     */
    @ViewInject(value = R.id.read_chapter)
    TextView readChapter;                   // 阅读章节

    /**
     * initWidget shows this for any signed-in user. setInfo then keeps it visible only when the
     * stored signature is empty.
     */
    @ViewInject(value = R.id.user_sign_edit)
    ImageView userSignEditIcon;             // 编辑签名的 按钮

    /**
     * Visible only while the VIP expiry time, in milliseconds, is later than
     * System.currentTimeMillis. Set by setInfo and by the vip_time_change event.
     */
    @ViewInject(value = R.id.vip_icon)
    ImageView vipIcon;                     // vip

    /**
     * Root content column. In landscape its width is capped to the shorter screen side and
     * centred.
     */
    @ViewInject(value = R.id.all_back)
    LinearLayout allBack;

    @ViewInject(value = R.id.top_container)
    FrameLayout topContainer;

    /**
     * Spacer that is shown and hidden together with userSign.
     */
    @ViewInject(value = R.id.sign_space)
    View signSpace;

    @ViewInject(value = R.id.person_avatar)
    ImageView personAvatar;                 // 头像

    @ViewInject(value = R.id.user_name)
    TextView personName;                   // 名字

    /**
     * Shows the private message unread count as text and is hidden at zero. Fed from MainActivity
     * in initUnRead, and from ExchangeMessageDao after the message centre returns or when the tab
     * is shown.
     */
    @ViewInject(value = R.id.message_num)
    TextView noticePoint;                   // 私信中的 未读红点


    @ViewInject(value = R.id.invite_down_text)
    TextView inviteDownText;                 // 邀请下载 文字

    /**
     * Besides its themed image, a null value here tells onResume that views are not injected yet.
     */
    @ViewInject(value = R.id.load_icon)
    ImageView loadIcon;

    @ViewInject(value = R.id.pay_icon)
    ImageView payIcon;

    /**
     * changeIdeaNotice swaps this between its dark and light drawables.
     */
    @ViewInject(value = R.id.my_idea_img)
    ImageView myIdeaImg;

    /**
     * Last known feedback unread count. Written by getUnReadFeed and the feed_in_read event, and
     * passed to HelpActivity when the feedback row is tapped.
     */
    private int unRead = 0;                         // 反馈和帮助中的 消息未读红点

    /**
     * Badge for unRead; hidden when the count is zero or less.
     */
    @ViewInject(value = R.id.feed_num)
    TextView feedNum;

    /**
     * The drawable depends on both login state and dark mode, and the different code paths each
     * pick their own drawable pair.
     */
    @ViewInject(value = R.id.login_icon)
    ImageView loginIcon;

    // 身份验证
    @ViewInject(value = R.id.identify_bar)
    LinearLayout identifyBar;
    /**
     * Shows already_identify when the stored identify status is above 2, otherwise the apply
     * prompt. Every path in this class keeps identifyBar itself GONE.
     */
    @ViewInject(value = R.id.identify_text)
    TextView identifyText;

    /**
     * Every path here sets this GONE. As a click target it still branches on login: share screen
     * when signed in, login screen otherwise.
     */
    @ViewInject(value = R.id.home_right)
    LinearLayout home_right;
    /**
     * Shown only when signed out. Tapping starts Capture2Activity from the host activity with
     * request code 1030, so the result is delivered to MainActivity, not to this fragment.
     */
    @ViewInject(value = R.id.activity_sq)
    LinearLayout activity_sq;

    //  邀请付款
    @ViewInject(value = R.id.pay_container)
    LinearLayout payContainer;
    /**
     * Filled by upUi with the title of the host's PayDto.
     */
    @ViewInject(value = R.id.pay_name)
    TextView payName;
    @ViewInject(value = R.id.pay_notice)
    ImageView payNotice;
    /**
     * Made visible together with payContainer in upUi.
     */
    @ViewInject(value = R.id.pay_line)
    View payLine;

    /**
     * Makes onChangeLogin run the signed-in refresh only once per login. Set true there and false
     * in changeLoginOut. Because initWidget never sets it, the first onResume after a signed-in
     * start repeats that refresh.
     */
    private boolean isLogin = false;

    /**
     * initWidget always makes this visible. Tapping opens this package's store page when some
     * installed app can handle the view intent.
     */
    @ViewInject(value = R.id.layout_five_star)
    LinearLayout layout_five_star;


    /**
     * upUpdataUi shows this when the host reports an update, and nothing here hides it again.
     * Tapping asks the host to show its update dialog.
     */
    @ViewInject(value = R.id.layout_update)
    LinearLayout layout_update;
    @ViewInject(value = R.id.tv_update_m)
    TextView tv_update_m;


    /**
     * The host, cast once in initWidget. Most methods use it without a null check; upUpdataUi is
     * the only one that checks.
     */
    private MainActivity activity;
    /**
     * Parses the UserDto JSON held in PersonPre.getUserInfo, and serialises it back after the
     * identification status changes.
     */
    private Gson gson;
    private HighLightDao highLightDao;

    /**
     * Only orientation is acted on. In landscape allBack becomes as wide as the shorter screen
     * side and centred: with sides of 2400 and 1080 it is 1080 wide. In portrait it goes back to
     * full width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
            int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        } else {
            // 竖向
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The portrait params carry no gravity, so the column fills the width again.
            allBack.setLayoutParams(params);
        }
    }

    /**
     * Builds the first view state. The host is cast before the branch that may call
     * activity.showFastLogin, and the later calls to initUnRead and getFocusNum rely on both the
     * cast and the isOn flag set just below.
     */
    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        // isOn defaults to false further down the class. Setting it here lets initUnRead and
        // onChangeLogin do their work from now on.
        isOn = true;
        highLightDao = new HighLightDao();

        // Applies the landscape width rule when the fragment is first built already in landscape,
        // since onConfigurationChanged only fires on a later change.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向
            int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        }


        activity = (MainActivity) getActivity();
        // Paired with unregister in onDestroy. Event receives posts on the main thread.
        EventBus.getDefault().register(this);
        inviteDownText.setText(getString(R.string.mine_share_load));


        layout_five_star.setVisibility(View.VISIBLE);
        // A non-empty user ID is the signed-in test used throughout this class.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // 登陆状态
            String todayTime = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
            // Total time is the local PersonalPre.getReadTime plus the server total that
            // setReadTime saved. For example, a local 100 and a saved 500 are formatted together
            // as 600, with today's time appended in brackets.
            String text = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime()+PersonalPre.getReadAllTime()), todayTime);
            readTime.setText(text);
            String temp = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
            // The chapter total is the saved server count plus the size of the locally kept read
            // set, so chapters not yet synced still count. Today's bracket is the size of the
            // today set: a server count of 40, 3 local chapters and 2 today give 43 with 2 in
            // brackets.
            String readNumStr = String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, Long.valueOf(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size())), temp);
            readChapter.setText(readNumStr);
            personName.setTextSize(17);
            personName.setSingleLine(true);

            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.nav_share_dark : R.drawable.nav_share_light);
            img_share.setVisibility(View.VISIBLE);
            home_right.setVisibility(View.GONE);
            personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            personName.setEllipsize(TextUtils.TruncateAt.END);

            userSignEditIcon.setVisibility(View.VISIBLE);
            userSign.setVisibility(View.VISIBLE);
            signSpace.setVisibility(View.VISIBLE);
            focusContainer.setVisibility(View.VISIBLE);

            identifyBar.setVisibility(View.GONE);

            // Status values above 2 count as identified. getIdentifyStatue and onActivityResult
            // use the same threshold.
            if (PersonalPre.getIdentifyStatus() > 2) {
                identifyText.setText(R.string.already_identify);
            } else {
                identifyText.setText(getString(R.string.apply_identification));
            }
            // setInfo fills name, avatar, VIP icon and signature, then starts the identification
            // and follow-count requests.
            setInfo();
        } else {
            // 未登录状态
            // 阅读时间
            String readStr = String.format("%s%s", getString(R.string.read_time), getString(R.string.record_after_login));
            readTime.setText(readStr);
            String readNumStr = String.format("%s%s", getString(R.string.read_chapter), getString(R.string.record_after_login));
            readChapter.setText(readNumStr);
            // Default avatar for the current theme, loaded through Glide in place of a user icon.
            Glide.with(getContext()).load(PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light).into(personAvatar);
            // 未登录
            setUnReadName();

            userSignEditIcon.setVisibility(View.GONE);
            userSign.setVisibility(View.GONE);
            signSpace.setVisibility(View.GONE);
            personName.setSingleLine(false);
            focusContainer.setVisibility(View.GONE);
            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.nav_choose_skip_dark : R.drawable.nav_choose_skip_light);
            home_right.setVisibility(View.GONE);
            activity_sq.setVisibility(View.VISIBLE);
            img_share.setVisibility(View.INVISIBLE);
            personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            personName.setTextSize(14);
            identifyBar.setVisibility(View.GONE);

            // The fast login prompt appears at most once per day. The stored day stamp is compared
            // with today's absDayTime and replaced after the prompt is shown.
            if (PersonPre.getLoginDate() != DateStampUtils.absDayTime()) {
                activity.showFastLogin();
                PersonPre.saveLoginDate(DateStampUtils.absDayTime());
            }
        }
        // Runs in both states; getUnReadFeed keys the request by the device UUID when there is no
        // user ID.
        getUnReadFeed();

        // 需要登录时打开登录页
        if (activity.isNeedLogin()) {
            // The host can ask for login before this tab is built. The flag is cleared right after
            // so the login screen opens only once; onHiddenChanged does the same when the tab is
            // shown.
            startActivityResult(1002, PreLoginActivity.class);
            activity.setNeedLogin(false);
        }
        // Hides the follow row when signed out; otherwise requests both follow counts.
        getFocusNum();

        // Copies the host's current private message count into the badge.
        initUnRead();

        tv_update_m.setText(R.string.zn_update);

        // The update row's click always goes to the host's update dialog; whether the row is
        // visible is decided in upUpdataUi.
        layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showUdateDialog();
            }
        });

    }

    /**
     * Renders the signed-out prompt in the name view. The unlogin_notice string is split at its
     * newline. With exactly two parts, the first becomes a 17dp title in the main colour and the
     * second a 14dp grey tip, joined by a newline. Any other part count, such as a translation
     * with no newline, shows the whole string unstyled.
     */
    private void setUnReadName() {
        String noticeText = getString(R.string.unlogin_notice);
        String[] content = noticeText.split("\n");
        if (content.length != 2) {
            personName.setText(getString(R.string.unlogin_notice));
            return;
        }
        SpannableString title = new SpannableString(content[0]);

        // The true flag makes 17 a dip size, so it scales with screen density rather than with the
        // user's font scale.
        title.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        personName.setText(title);
        personName.append("\n");

        SpannableString tip = new SpannableString(content[1]);
        tip.setSpan(new AbsoluteSizeSpan(14, true), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light)), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        personName.append(tip);
    }

    /**
     * Returns while isOn is false, which is the case before initWidget has run. Otherwise it shows
     * the host's private message count, or hides the badge at zero.
     */
    public void initUnRead() {
        if (!isOn) {
            return;
        }
        if (activity.getUnReadNum() > 0) {
            noticePoint.setVisibility(View.VISIBLE);
            noticePoint.setText(String.valueOf(activity.getUnReadNum()));
        } else {
            noticePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initWidget, so the bus no longer delivers to this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Routes bus messages by their string key. color and clear reapply the theme-dependent header
     * for the current login state. login fetches server reading totals. feed_in_read sets the
     * feedback badge from getOther. vip_time_change compares the expiry in getOther with the
     * current time. Any other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            // Both keys share this branch, since a theme change and a clear both need the icons
            // and name colour recomputed.
            case "color":
            case "clear":
                //  编辑要改变 字体颜色
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
                    personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    img_share.setVisibility(View.VISIBLE);
                    home_right.setVisibility(View.GONE);
                } else {
                    loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.back_dark : R.drawable.back_light);
                    personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    home_right.setVisibility(View.GONE);
                    activity_sq.setVisibility(View.VISIBLE);
                    img_share.setVisibility(View.INVISIBLE);
                }

                break;
            case "login":
                setReadTime();
                break;
            case "feed_in_read":
                String unReadStr = messageEvent.getOther();
                // getOther must be a decimal integer string. For example, "3" shows a badge of 3
                // and "0" hides it.
                unRead = Integer.parseInt(unReadStr);
                if (unRead > 0) {
                    feedNum.setVisibility(View.VISIBLE);
                    feedNum.setText(String.valueOf(unRead));
                } else {
                    feedNum.setVisibility(View.GONE);
                }
                break;
            case "vip_time_change":
                // getOther carries an expiry in milliseconds. An expiry one hour ahead of now
                // shows the icon; any past value hides it.
                long vipTime = Long.parseLong(messageEvent.getOther());
                if (vipTime > System.currentTimeMillis()) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * xUtils binds this one handler to every listed view id, and the switch on the id routes each
     * tap. Several rows check the user ID and send signed-out users to PreLoginActivity with
     * request code 1002; a 2002 result from that screen triggers changeLoginOut.
     */
    @Event(value = {
            R.id.setting,
            R.id.home_right,
            R.id.feed_back,
            R.id.my_note,
            R.id.my_card,
            R.id.my_label,
            R.id.my_collection,
            R.id.person_avatar,
            R.id.message_center,
            R.id.login_text,
            R.id.use_help,
            R.id.download_share,
            R.id.pay_container,
            R.id.my_idea,
            R.id.identify_bar,
            R.id.my_focus,
            R.id.focus_me,
            R.id.resource_manager,
            R.id.mine_page_collection,
            R.id.user_sign,
            R.id.recommended_apps,
            R.id.activity_sq,
            R.id.img_share,
            R.id.layout_five_star,
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting:
                startActivityClass(SettingActivity.class);
                break;
            case R.id.resource_manager:
                // Opens resource management, then logs page_source_bible. The from value must be
                // in the bundle before doLogEvent sends it.
                ResourceManageActivity.start(getActivity(), true, 0);
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_source_bible");
                break;
            case R.id.my_focus:
                // 我的关注
                Intent intent = new Intent();
                intent.setClass(getContext(), IdeaFocusActivity.class);
                // Page 0 of IdeaFocusActivity. Request code 1077 makes onActivityResult refresh
                // both counts on return, so follows changed there show up here.
                intent.putExtra("BIBLE_VIPfocus_in_page", 0);
                startActivityForResult(intent, 1077);
                new FirebaseUtils(activity).doLogEvent("page_me_following");
                break;
            case R.id.focus_me:
                Intent intent1 = new Intent();
                intent1.setClass(getContext(), IdeaFocusActivity.class);
                intent1.putExtra("BIBLE_VIPfocus_in_page", 1);
                startActivityForResult(intent1, 1077);
                new FirebaseUtils(activity).doLogEvent("page_me_followers");
                break;
            case R.id.home_right:
                // The share screen for a signed-in user, otherwise the login screen under request
                // code 1002.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityClass(UserShareActivity.class);
                } else {
                    startActivityResult(1002, PreLoginActivity.class);
                }
                break;

            case R.id.img_share:
                startActivityClass(UserShareActivity.class);
                break;
            case R.id.user_sign:      // 编辑个性签名
                UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    return;
                }
                Intent intentSign = new Intent();
                intentSign.setClass(getContext(), UserInfoEditActivity.class);
                Bundle bundleSign = new Bundle();
                // Edit type 2 sends the current signature text along. Request code 1004 comes back
                // through onActivityResult, where result code 2006 reloads setInfo.
                bundleSign.putInt("editTypeExtra", 2);
                bundleSign.putString("extraEditText", userDto.getSign());
                intentSign.putExtras(bundleSign);
                startActivityForResult(intentSign, 1004);
                break;
            case R.id.mine_page_collection:   //  个人统计
                // Only a signed-in user gets the statistics screen; a signed-out tap does nothing.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityClass(UserShareActivity.class);
                    new FirebaseUtils(activity).doLogEvent("page_me_statistic");
                }
                break;
            case R.id.feed_back:
                // Passes the cached feedback unread count from unRead along to the help screen.
                HelpActivity.startNo(getActivity(), unRead);
                break;
            case R.id.my_note:
                startActivityClass(MyNoteActivity.class);
                new FirebaseUtils(activity).doLogEvent("page_me_notes");
                break;
            case R.id.my_card:  // 我的卡片
                // Cards need a login: a signed-out tap shows a tip and opens the login screen,
                // then returns without opening cards.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTips(R.string.please_card_after_login);
                    startActivityResult(1002, PreLoginActivity.class);
                    return;
                }
                CardShowActivity.start(getActivity());
                break;
            case R.id.my_label:   //我的标签
                // 跳转 阅读记录
                ReadRecordLabelActivity.start(getActivity(), true);
                // Logs page_me_bookmark with from and target filled in, after the reading record
                // screen has been started.
                FirebaseUtils firebaseUtils2 = new FirebaseUtils(activity);
                firebaseUtils2.getBundle().putString("from", "2");
                firebaseUtils2.getBundle().putString("target", "1");
                firebaseUtils2.doLogEvent("page_me_bookmark");
                break;
            case R.id.my_collection:  // 我的收藏
                // The classified-collection preference decides which of the two collection screens
                // opens.
                if (PersonPre.getClassified()) {
                    MyCollectionClassifiedActivity.start(getActivity());
                } else {
                    MyCollectionActivity.start(getActivity());
                }
                break;
            case R.id.person_avatar:   // 个人信息
                // The avatar and the login text route by login state in the same way: user info
                // under 1004 when signed in, login under 1002 otherwise.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityResult(1004, UserInfoActivity.class);
                } else {
                    startActivityResult(1002, PreLoginActivity.class);
                }
                break;
            case R.id.message_center:   //   消息中心
                // On return, onActivityResult recounts unread messages from the local database.
                startActivityResult(1023, MessageCenterActivity.class);
                break;

            case R.id.login_text:
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    startActivityResult(1002, PreLoginActivity.class);
                } else {
                    startActivityResult(1004, UserInfoActivity.class);
                }
                break;
            case R.id.use_help:
                String nowIso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                // The help page address is the app base host, a fixed path, and the current
                // language ISO code followed by .html.
                PublicWebActivity.start(getContext(), AppConstants.appBaseHost + "/biblehelp/3.0.0/" + nowIso + ".html", false);
                break;
            case R.id.download_share:
                startActivityClass(DownloadShareActivity.class);
                break;
            case R.id.pay_container:

                // Passes the host's current PayDto. The row is only visible when upUi found a
                // qualifying offer.
                PayActivity.start(getContext(), activity.getPayDto());
                break;
            case R.id.my_idea:
                // 我的想法
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    // Favourite ideas need a login; signed-out users go to the login screen
                    // instead.
                    startActivityResult(1002, PreLoginActivity.class);
                } else {
                    startActivityClass(MyCollectActivity.class);
                    new FirebaseUtils(activity).doLogEvent("page_me_notes_favorite");
                }
                break;

            case R.id.identify_bar:
                // On return, request code 1040 makes onActivityResult reread the stored
                // identification status.
                startActivityResult(1040, IdentificationActivity.class);
                break;
            case R.id.recommended_apps:
                startActivityClass(RecommendedAppsActivity.class);
                break;
            case R.id.activity_sq:
                Intent scanIntent = new Intent(activity, Capture2Activity.class);
                // Started from the host activity, so the result for request code 1030 is delivered
                // to MainActivity.
                activity.startActivityForResult(scanIntent, 1030);
                break;
            case R.id.layout_five_star:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                // resolveActivity returns null when no installed app handles the view intent; the
                // tap then does nothing instead of throwing.
                if (intent2.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * Asks the server for the feedback unread count, keyed by user ID when signed in and by the
     * device UUID otherwise. A success stores the count in unRead and toggles feedNum. Errors and
     * failures leave the badge as it was.
     */
    private void getUnReadFeed() {
        UserHttpHelper.getInstace(getContext()).feedUnRead(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // Progress display is switched off before super.onStarted runs. The other requests
                // in this class follow the same order.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse response) {
                unRead = response.getData();
                if (unRead > 0) {
                    feedNum.setVisibility(View.VISIBLE);
                    feedNum.setText(String.valueOf(unRead));
                } else {
                    feedNum.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable error, boolean msg) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse response) {

            }
        });

    }


    /**
     * Fetches the identification status and saves it to PersonalPre. It then rewrites the stored
     * user JSON with authvip 1 when the status is above 2 and 0 otherwise, and updates
     * identifyText. For example, status 3 gives authvip 1 and status 2 gives 0, so later reads of
     * UserDto carry the same flag as the status.
     */
    private void getIdentifyStatue() {
        UserHttpHelper.getInstace(getContext()).getIdentifyStatue(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse response) {
                PersonalPre.saveIdentifyStatus(response.getData());
                UserDto userDto1 = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
                if (PersonalPre.getIdentifyStatus() > 2) {
                    identifyText.setText(R.string.already_identify);
                    userDto1.setAuthvip(1);
                } else {
                    userDto1.setAuthvip(0);
                    identifyText.setText(getString(R.string.apply_identification));
                }
                PersonPre.saveUserInfo(gson.toJson(userDto1));
            }

            @Override
            public void onError(Throwable error, boolean msg) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse response) {

            }
        });
    }

    /**
     * Dispatches on request code. 1077 refreshes follow counts; 1002 with result 2002 switches to
     * signed out; 1004 with result 2006 reloads the profile. 1023 recounts unread messages and
     * 1040 rereads the identification status. Other codes, and 1002 or 1004 with any other result,
     * change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1077:
                // 我的关注页面返回之后
                getFocusNum();

                break;
            case 1002:
                // 登录退出返回
                if (resultCode == 2002) {
                    changeLoginOut();
                }
                break;
            case 1004:
                // 个人信息返回
                if (resultCode == 2006) {
                    setInfo();
                }
                break;
            case 1023:
                // 消息中心
                int unreadNum = ExchangeMessageDao.getInstance(getContext()).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
                if (unreadNum > 0) {
                    noticePoint.setVisibility(View.VISIBLE);
                    noticePoint.setText(String.valueOf(unreadNum));
                } else {
                    noticePoint.setVisibility(View.GONE);
                }
                activity.setUnReadNum(unreadNum);
                break;
            case 1040:
                if (PersonalPre.getIdentifyStatus() > 2) {
                    identifyText.setText(R.string.already_identify);
                } else {
                    identifyText.setText(getString(R.string.apply_identification));
                }
                break;
        }

    }

    /**
     * Switches every header view to the signed-out layout: default avatar, login prompt as the
     * name, placeholder reading texts, and no signature, VIP icon or follow row. The scan entry is
     * shown instead. Clearing isLogin lets the next onChangeLogin with a user ID run the signed-in
     * refresh again.
     */
    private void changeLoginOut() {
        isLogin = false;
        identifyBar.setVisibility(View.GONE);
        Glide.with(getContext()).load(PersonPre.getDark() ? R.drawable.me_feedback_myhead_dark : R.drawable.me_feedback_myhead_light).into(personAvatar);
        loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.back_dark : R.drawable.back_light);
        String readStr = String.format("%s%s", getString(R.string.read_time), getString(R.string.record_after_login));
        readTime.setText(readStr);
        String readNumStr = String.format("%s%s", getString(R.string.read_chapter), getString(R.string.record_after_login));
        readChapter.setText(readNumStr);

        setUnReadName();
        userSignEditIcon.setVisibility(View.GONE);
        userSign.setVisibility(View.GONE);
        signSpace.setVisibility(View.GONE);
        personName.setTextSize(14);
        personName.setSingleLine(false);
        vipIcon.setVisibility(View.GONE);
        focusContainer.setVisibility(View.GONE);

        personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        // The host is told of the change only when it really is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setLoginStatue();
        }
        home_right.setVisibility(View.GONE);
        activity_sq.setVisibility(View.VISIBLE);
        img_share.setVisibility(View.INVISIBLE);
    }


    /**
     * Fills profile views from the stored user JSON. When signed out, it only clears leftover
     * stored user info and hides the identification and follow rows. When signed in, any exception
     * while parsing or filling views is printed and skipped. The follow row is still shown
     * afterwards, and the identification and follow-count requests still start.
     */
    private void setInfo() {
        // 判断是否退出登录
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            // Clears user info that outlived the user ID, so later parses do not show a previous
            // account.
            if (!TextUtils.isEmpty(PersonPre.getUserInfo())) {
                PersonPre.saveUserInfo("");
            }
            if (identifyBar != null) {
                identifyBar.setVisibility(View.GONE);
            }
            focusContainer.setVisibility(View.GONE);
            return;
        }
        // 没有退出登录
        try {
            UserDto userDto1 = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            GlideHelper.showCircleUserAvatar(getContext(), userDto1.getIcon(), personAvatar);
            personName.setText(userDto1.getNickName());
            // The expiry is compared in milliseconds with the current time; an expired or zero
            // time hides the icon.
            if (userDto1.getVipetime() > System.currentTimeMillis()) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            personName.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

            // 设置个性签名
            userSign.setText(userDto1.getSign());
            userSignEditIcon.setVisibility(View.GONE);
            // An empty signature shows a fixed prompt and the edit icon in its place.
            if (TextUtils.isEmpty(userDto1.getSign())) {
                userSign.setText("点击编辑个性签名");
                userSignEditIcon.setVisibility(View.VISIBLE);
            }
            userSign.setVisibility(View.VISIBLE);
            signSpace.setVisibility(View.VISIBLE);
            identifyBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        focusContainer.setVisibility(View.VISIBLE);
        // Both calls are asynchronous and update their views when the server answers.
        getIdentifyStatue();
        getFocusNum();
    }

    /**
     * Starts two independent requests, type 1 for the user's follows and type 2 for followers,
     * each writing its own view. The count is passed through NumSetUtils.changePageNum and set in
     * bold at 18dp. Nothing is requested when there is no user ID; the row is hidden instead.
     */
    private void getFocusNum() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            focusContainer.setVisibility(View.GONE);
            return;
        } else {
            focusContainer.setVisibility(View.VISIBLE);
        }
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 1, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse response) {
                String text;
                // Word order depends on the language code. In EN the text is number, space, label;
                // in any other language it is label, space, number.
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN")) {
                    SpannableString span = new SpannableString(NumSetUtils.changePageNum(response.getData()));
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(18, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    myFocus.setText(span);
                    myFocus.append(" ");
                    text = getString(R.string.my_focus);
                    myFocus.append(text);
                } else {
                    text = getString(R.string.my_focus);
                    myFocus.setText(text);
                    myFocus.append(" ");
                    SpannableString span = new SpannableString(NumSetUtils.changePageNum(response.getData()));
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(18, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    myFocus.append(span);
                }

            }

            @Override
            public void onError(Throwable error, boolean msg) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse response) {

            }
        });
        // Same layout rules as the type 1 request above, written into focusMe.
        UserHttpHelper.getInstace(getContext()).followCount(PersonPre.getUserID(), PersonPre.getUserToken(), 2, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, CommonResponse response) {
                String text;
                if (LanguageUtil.getNowIso(PersonPre.getSystemLanguage()).equals("EN")) {
                    SpannableString span = new SpannableString(NumSetUtils.changePageNum(response.getData()));
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(18, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    focusMe.setText(span);
                    focusMe.append(" ");
                    text = getString(R.string.focus_me);
                    focusMe.append(text);
                } else {
                    text = getString(R.string.focus_me);
                    focusMe.setText(text);
                    focusMe.append(" ");

                    SpannableString span = new SpannableString(NumSetUtils.changePageNum(response.getData()));
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new AbsoluteSizeSpan(18, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    focusMe.append(span);

                }
            }

            @Override
            public void onError(Throwable error, boolean msg) {

            }

            @Override
            public void onResultFail(Object result, CommonResponse response) {

            }
        });
    }

    // 更换思想收藏里的 图片
    public void changeIdeaNotice() {
        // Returns early when the views have not been injected yet.
        if (myIdeaImg == null) {
            return;
        }
        myIdeaImg.setImageResource(PersonPre.getDark() ? R.drawable.my_collect_dark : R.drawable.my_collect_light);
    }

    /**
     * Set true in initWidget and never reset in this class. It gates initUnRead and onChangeLogin,
     * and isOn() exposes it to callers.
     */
    private boolean isOn = false;

    public boolean isOn() {
        return isOn;
    }

    /**
     * Brings the header in line with the stored login state; onResume calls it on every resume. A
     * user ID with isLogin false runs the full signed-in refresh once. A user ID with isLogin true
     * changes nothing. A missing user ID always runs changeLoginOut, even when the view is already
     * signed out.
     */
    public void onChangeLogin() {
        if (!isOn) {
            return;
        }

        if (!TextUtils.isEmpty(PersonPre.getUserID()) && !isLogin) {
            // 登陆状态
            isLogin = true;
            // setInfo must run first so the name and avatar are filled before the text size and
            // single-line settings below apply to them.
            setInfo();
            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
            personName.setTextSize(17);
            personName.setSingleLine(true);
            identifyBar.setVisibility(View.GONE);
            personName.setEllipsize(TextUtils.TruncateAt.END);
            // 阅读时间

            String todayTime = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
            String readStr = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime()+PersonalPre.getReadAllTime()), todayTime);
            readTime.setText(readStr);
            String temp = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
            String readNumStr = String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, Long.valueOf(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size())), temp);
            readChapter.setText(readNumStr);
            img_share.setVisibility(View.VISIBLE);
            home_right.setVisibility(View.GONE);
            activity_sq.setVisibility(View.GONE);

        }

        // 退出登陆
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            changeLoginOut();
        }
    }

    /**
     * Shows the pay row only when the host says payment is needed and the offer's stype is not 1.
     * stype 1 maps to 0 and hides the row; any other value maps to 1. For example, needPay true
     * with stype 2 shows the title, while stype 1 hides the row. With no PayDto the row is left as
     * it was, and any exception is printed and ignored.
     */
    public void upUi() {
        try {
            boolean isNeed = activity.isNeedPay();
            PayDto payDto = activity.getPayDto();
            if (payDto != null) {
                int stype = payDto.getStype() == 1 ? 0 : 1;
                if (isNeed && stype != 0) {
                    payContainer.setVisibility(View.VISIBLE);
                    payName.setText(activity.getPayDto().getTitle());
                    payLine.setVisibility(View.VISIBLE);
                } else {
                    payContainer.setVisibility(View.GONE);
                    payLine.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes everything that other screens may have changed. The loadIcon check keeps the calls
     * below from touching views that have not been injected. Login state is reconciled first, then
     * the update banner, pay row and theme icons.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadIcon == null) {
            // 还没有初始化
            return;
        }
        onChangeLogin();
        upUpdataUi();
        upUi();
        changeIdeaNotice();

        loadIcon.setImageResource(PersonPre.getDark() ? R.drawable.load_share_dark : R.drawable.load_share_light);
        payIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_icon_dark : R.drawable.my_share_icon_light);
        // 退出登录 重新加入
        if (PersonPre.hasOutLogin()) {
            // hasOutLogin marks a pending re-login. The host reloads its data, the profile and
            // server reading totals are fetched, and the flag is cleared at the end so this block
            // runs once.
            activity.judgeData();
            // 获取用户个人信息
            setInfo();
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setLoginStatue();
            }
            loginIcon.setImageResource(PersonPre.getDark() ? R.drawable.my_share_dark : R.drawable.my_share);
            setReadTime();
            personName.setTextSize(17);
            personName.setSingleLine(true);
            personName.setEllipsize(TextUtils.TruncateAt.END);
            PersonPre.saveHasOutLogin(false);
            img_share.setVisibility(View.VISIBLE);
            home_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The work below runs only when the tab becomes visible. It reloads the profile and opens
        // a pending login once. For a signed-in user it also rebuilds the reading texts from
        // stored totals and rereads the unread message count from the local database.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setInfo();

            if (activity.isNeedLogin()) {
                startActivityResult(1002, PreLoginActivity.class);
                activity.setNeedLogin(false);
            }
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {

                // 阅读时间
                String todayTime = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
                String readStr = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime()+PersonalPre.getReadAllTime()), todayTime);
                readTime.setText(readStr);
                String temp = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
                String readNumStr = String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, Long.valueOf(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size())), temp);
                readChapter.setText(readNumStr);

                // This rereads the database directly, unlike initUnRead, which uses the count
                // cached in the host.
                int unreadNum = ExchangeMessageDao.getInstance(getContext()).getAllUnReadNum(PersonPre.getUserID()).getUnRead();
                if (unreadNum == 0) {
                    noticePoint.setVisibility(View.GONE);
                } else {
                    noticePoint.setVisibility(View.VISIBLE);
                    noticePoint.setText(String.valueOf(unreadNum));
                }
            }
        }
    }


    /**
     * Fetches the server reading totals and saves the read time and chapter count to PersonalPre.
     * It then rebuilds both texts by adding the local counters to those totals. A null data
     * payload leaves both the store and the views unchanged, and errors are ignored.
     */
    private void setReadTime() {
        UserHttpHelper.getInstace(getContext()).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object result, ReadCountResponse response) {
                if (response.getData() != null) {
                    // 保留阅读时长和章节数

                    PersonalPre.saveReadAllTime(response.getData().getReadTime());
                    PersonalPre.saveReadCount(response.getData().getChapter());
                    // 阅读时间

                    String todayTime = "(" + getString(R.string.today) + " " + DateStampUtils.formatTodyDayRead(PersonPre.getTodayReadTime()) + ")";
                    String readStr = String.format("%s%s%s", getString(R.string.read_time), DateStampUtils.formatDayRead(getContext(), PersonalPre.getReadTime()+PersonalPre.getReadAllTime()), todayTime);
                    readTime.setText(readStr);

                    String temp = "(" + getString(R.string.today) + " " + PersonalPre.getPersonTodayRead().size() + ")";
                    String readNumStr = String.format("%s%s%s", getString(R.string.read_chapter), getString(R.string.chapter_num_text, Long.valueOf(PersonalPre.getReadCount()+PersonalPre.getPersonRead().size())), temp);
                    readChapter.setText(readNumStr);

                }
            }

            @Override
            public void onError(Throwable error, boolean msg) {

            }

            @Override
            public void onResultFail(Object result, ReadCountResponse response) {

            }
        });
    }


    /**
     * Shows the update row when the host reports an update, and never hides it. It returns when
     * the host is not set yet and skips the view when it is null.
     */
    public void upUpdataUi() {
        if (activity == null) {
            return;
        }
        if (activity.isShowUpdate()) {
            if (layout_update != null)
            layout_update.setVisibility(View.VISIBLE);

        }
    }
}
