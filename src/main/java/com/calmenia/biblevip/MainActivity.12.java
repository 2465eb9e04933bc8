/*
 * Hosts the app's main screen: a tab bar, a drawer and a body layout whose background follows the
 * reading colour preference. It binds to two voice services; when the read service connects it
 * registers a playback listener and builds a draggable 44dp floating voice button under the tag
 * "voice_tag". It fetches invite, system and comment notices and stores them in the local message
 * DAO, counting finished requests in doneQuest before each judgeUnRead call. A feed-count call
 * toggles the kefu_show badge. The install dialog for a downloaded update APK is built lazily.
 * Getters expose binders, the voice data map and flags to other screens.
 */
package com.calmenia.biblevip;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import com.lzx.starrysky.StarrySky;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceDetailIntroActivity;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.read.VoiceSearchResultActivity;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppVersionDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.PayDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.ExchangeMessageResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * The service binders stay null until their connections report in, so every path that touches
 * them, including onDestroy and showFloat, checks for null first.
 */
public class MainActivity extends BaseTranslateActivity
{
    @ViewInject(R.id.tab_container)
    LinearLayout tabContainer;
    @ViewInject(R.id.kefu_show)ImageView kefu_show;

    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;

    AlertDialog alertDialog;

    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;

    /**
     * w and h are the width and height that the floating voice button is placed against: it sits
     * 44dp (14dp in landscape) in from w and 95dp (125dp in landscape) up from h.
     */
    private int w;
    private int h;
    private boolean isFirstStart = false;
    /**
     * Mutable map handed out by reference through getDataMap, so callers' changes show up here.
     */
    private Map<String, VoiceListItemDto> dataMap = new HashMap<>();
    private VoiceReadService.MyBinder readBinder;
    private VoiceService.MyBinder myBinder;
    private boolean isInPictureMode = false;
    /**
     * Chooses the landscape offsets for the floating button's starting position.
     */
    private boolean isLand = false;

    private PayDto payDto;

    private int bridgeType = -1;//-1 when unset; 3 starts voice playback once the read service connects

    private AppVersionDto updateVersionData;
    String version;

    private MyConnection connection;
    private VoiceConnection voiceConnection;
    public boolean isNeedLogin;

    private boolean isShowUpdate;
    private int unReadNum;
    private String TAG;
    /**
     * Counts notice requests that have finished; it is raised before every judgeUnRead call.
     */
    private int doneQuest;

    /**
     * With needGet false, the request is counted in doneQuest and judgeUnRead runs at once, before
     * the delete is even sent, whatever its outcome. With needGet true, nothing is counted here;
     * getCommentNotice runs only after the server reports success. Errors and failures are ignored
     * in both cases.
     */
    private void deleteCommentNotice(long id,boolean needGet)
    {
        if(!needGet)
        {
            doneQuest++;
            judgeUnRead();
        }
        UserHttpHelper.getInstace(this).deleteCommentNotice(PersonPre.getUserID(), PersonPre.getUserToken(), id, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                // Turns off the progress indicator for this background request before the base
                // callback starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse dto)
            {
                if (needGet)
                {
                    getCommentNotice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, CommonResponse dto)
            {
            }
        });
    }

    /**
     * Each returned notice is tagged type 2 before it is saved, which keeps invite notices apart
     * from the type 3 system notices in the same DAO. Only a successful response raises doneQuest;
     * an error or failure leaves the count where it was.
     */
    private void getInviteMessage()
    {
        UserHttpHelper.getInstace(this).findAuthenticationNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse dto)
            {
                for (ExchangeMessageDto item : dto.getData())
                {
                    // saveOrUpdate lets a notice fetched again replace its stored copy instead of
                    // adding a duplicate.
                    item.setType(2);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(item);
                }
                doneQuest++;
                judgeUnRead();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse dto)
            {

            }
        });
    }

    /**
     * Mirrors getInviteMessage but stores items as type 3; it likewise counts toward doneQuest
     * only on success.
     */
    private void getSystemMessage()
    {
        UserHttpHelper.getInstace(this).findImportNotice(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ExchangeMessageResponse>(ExchangeMessageResponse.class, this)
        {
            @Override
            public void onStarted()
            {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, ExchangeMessageResponse dto)
            {
                for (ExchangeMessageDto item : dto.getData())
                {
                    item.setType(3);
                    ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(item);
                }
                doneQuest++;
                judgeUnRead();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
            }

            @Override
            public void onResultFail(Object tag, ExchangeMessageResponse dto)
            {
            }
        });
    }

    /**
     * Teardown order: dismiss any shared dialog, stop EventBus delivery, then unbind each service
     * only if its binder arrived, because unbindService is only valid for a connection that was
     * bound.
     */
    @Override
    protected void onDestroy()
    {
        DialogHelper.dismiss();
        EventBus.getDefault().unregister(this);
        if(myBinder!=null)
            unbindService(connection);
        if(readBinder!=null)
        {
            // The read binder is told to unWidget before the connection is dropped, and the
            // floating window is destroyed only when a read binder existed.
            readBinder.unWidget();
            unbindService(voiceConnection);
            // The destroy is wrapped so that an exception from the float library cannot stop
            // super.onDestroy from running.
            try
            {
                FloatWindow.destroy("voice_tag");
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds the floating voice button only when the overlay permission check passes, the read
     * service is bound and no window tagged "voice_tag" exists yet, so repeated calls never stack
     * windows. Afterwards the first-start flag is cleared.
     */
    public void showFloat()
    {
        if (!PermissionUtil.hasPermissionOnActivityResult(this))
        {
            return;
        }
        if (readBinder == null)
        {
            return;
        }
        if (FloatWindow.get("voice_tag") == null)
        {
            View voiceView = LayoutInflater.from(this).inflate(R.layout.float_voice, null);
            if (readBinder != null && readBinder.getVoiceData() != null)
            {
                GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
            }
            if(PersonPre.getDark())
            {
                voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
            }
            voiceView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Inside the two web function screens, a click is posted as a "voice_log_open"
                    // event instead of opening a screen. Elsewhere VoiceLongActivity gets the
                    // button's Y and whether it sits in the left half; for example, X 300 on a
                    // 1080px-wide screen gives 300 < 540, so true.
                    if (AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity || AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)
                    {
                        EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                    } else
                    {
                        VoiceLongActivity.start(MainActivity.this,FloatWindow.get("voice_tag").getY(),(FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2));
                    }
                }
            });
            ((AnimationDrawable) ((ImageView) voiceView.findViewById(R.id.play_statue)).getDrawable()).start();
            // Indicator choice: if the player is playing, or the binder reports voice state 2, the
            // animated play_statue shows; any other state shows stop_statue.
            if (StarrySky.with().isPlaying())
            {
                if (readBinder != null && readBinder.getVoiceData() != null)
                {
                    GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
                }
                if(PersonPre.getDark())
                {
                    voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                }
                voiceView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.GONE);
            } else if (readBinder.getVoiceState() == 2)
            {
                voiceView.findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.GONE);
            } else
            {
                voiceView.findViewById(R.id.play_statue).setVisibility(View.GONE);
                voiceView.findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
            }
            // Starting position example: with w 1080 at density 3 in portrait, X = 1080 - 132 =
            // 948; with h 1920, Y = 1920 - 285 = 1635. desktop display is enabled, and the voice
            // and search screens are passed to setFilter with a false flag.
            FloatWindow.with(getApplicationContext()).setView(voiceView).setWidth(DensityUtil.dip2px(44)).setHeight(DensityUtil.dip2px(44)).setDesktopShow(true).setTag("voice_tag")
            .setX(w - DensityUtil.dip2px(isLand?14:44)).setY(h - DensityUtil.dip2px(isLand?125:95))
            .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class, VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class,VoiceRecordActivity.class, VoiceSearchResultActivity.class,SearchActivity.class)
            .setPermissionListener(new PermissionListener()
            {
                @Override
                public void onSuccess()
                {

                }

                @Override
                public void onFail()
                {

                }
            }).setViewStateListener(new ViewStateListener()
            {
                @Override
                public void onPositionUpdate(int x, int y)
                {

                }

                @Override
                public void onShow()
                {
                    // If the button appears while the service holds no voice data, it is removed
                    // at once so an empty player icon does not stay on screen.
                    if (readBinder != null && readBinder.getVoiceData() == null)
                    {
                        if (FloatWindow.get("voice_tag") != null)
                            FloatWindow.destroy("voice_tag");
                    }
                }

                @Override
                public void onHide()
                {

                }

                @Override
                public void onDismiss()
                {

                }

                @Override
                public void onMoveAnimStart()
                {

                }

                @Override
                public void onMoveAnimEnd()
                {
                    // After a drag settles, Y is clamped to at least 20px and at most screen
                    // height minus 60dp; for example, on a 2340px screen at density 3 the upper
                    // limit is 2340 - 180 = 2160.
                    if(FloatWindow.get("voice_tag").getY()<20)
                    {
                        FloatWindow.get("voice_tag").updateY(20);
                    }
                    else if(FloatWindow.get("voice_tag").getY()>DensityUtil.getScreenHeight()-DensityUtil.dip2px(60))
                    {
                        FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(60));
                    }
                }

                @Override
                public void onBackToDesktop()
                {

                }
            }).build();
            setFirstStart(false);
        }
    }

    /**
     * true closes the drawer and hides the tab bar; false shows the tabs again, clears the
     * drawer's home-page flag and sets its lock mode to 1.
     */
    public void goneLayout(boolean goneLayout)
    {
        if (goneLayout)
        {
            drawerContainerClose();
            {
                tabContainer.setVisibility(View.GONE);
            }
        } else
        {
            tabContainer.setVisibility(View.VISIBLE);
            drawerContainer.setHomePage(false);
            drawerContainer.setDrawerLockMode(1);
        }
    }


    /**
     * The dialog is built once and then reused. On the first call it looks for the APK named from
     * version, for example version "5.2" gives root path + "/bibleVipUpdate5.2.apk".
     * showInstallDialog must assign alertDialog before the show that follows. If the file is
     * missing, the call only logs and alertDialog stays null, so the next call checks the disk
     * again.
     */
    public void showWdInstallDialog()
    {
        if(alertDialog==null)
        {
            Log.d("wu","alertDialog == null");
            File file=new File(MyApp.getRootPath()+"/bibleVipUpdate"+version+".apk");
            if(file.exists())
            {
                Log.d("wu","file.exists() == true");
                showInstallDialog(file);
                alertDialog.show();
            }
            else
            {
                Log.d("wu","file.exists() == false + "+file.getPath());
            }
        }
        else
        {
            alertDialog.show();
        }
    }

    /**
     * Repaints the body layout with the user's reading background colour. The view sizes its
     * background to its own bounds when it draws, so the 20,20,20,20 rectangle, which has no area,
     * does not limit the fill.
     */
    public void changDialogBackgroundColor()
    {
        Drawable drawable=new ColorDrawable(PersonPre.getBibleBackColor());
        Rect rect=new Rect(20,20,20,20);
        drawable.setBounds(rect);
        layout_body_bg.setBackground(drawable);
    }

    /**
     * Asks for the unread feed count under the user ID, or under the device UUID when no user is
     * logged in, so anonymous users still get a count. The badge shows only when the count is
     * above zero, so a count of 0 hides it. Errors and failures leave the badge unchanged.
     */
    private void getUnReadFeed()
    {
        try {
            UserHttpHelper.getInstace(this).feedUnRead(!TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid().toString(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted () {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse dto) {
                    if (dto.getData()>0)
                    {
                        kefu_show.setVisibility(View.VISIBLE);
                    } else {
                        kefu_show.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object tag, CommonResponse dto) {

                }
            });
        }
        catch (Throwable e)
        {
            Log.e(TAG, "getUnReadFeed: ",e);
        }
    }

    /**
     * When isChange is true the chapter passes through as is, even 0. Otherwise 0 becomes 1 and
     * any other value is kept. For example (false, 0) gives 1, (false, 5) gives 5 and (true, 0)
     * gives 0.
     */
    private int getCorrectChapter(boolean isChange,int chapter)
    {
        int result = 1;
        if(isChange)
            result = chapter;
        else
        {
            if(chapter==0)
                result = 1;
            else
                result = chapter;
        }
        return result;
    }

    /**
     * Stores the VoiceService binder and then calls initStartRead. A disconnect does nothing, so
     * myBinder keeps its last reference.
     */
    private class MyConnection  implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            myBinder = (VoiceService.MyBinder) iBinder;
            initStartRead();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    }

    /**
     * On connect: store the binder, run toVoice if bridgeType was set to 3 beforehand, attach the
     * read listener, call initStartRead, then rebuild the floating button. Below Android M it
     * returns before any float work.
     */
    private class VoiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            readBinder = (VoiceReadService.MyBinder) iBinder;
            // bridgeType must be set before the bind completes for the pending voice launch to
            // take effect; it is not reset here, so a later reconnect with it still at 3 launches
            // again.
            if(bridgeType==3)
            {
                toVoice();
            }
            readBinder.setVoiceReadListener(new VoiceReadListener()
            {
                @Override
                public void onReadStart() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCutTime(long time) {

                }

                @Override
                public void onReadTime(int time) {

                }

                @Override
                public void onPageChange() {
                }

                @Override
                public void onReadComplete() {
                }

                // This callback may arrive off the main thread: the icon reload is done directly,
                // while all visibility changes go through runOnUiThread. Everything is inside a
                // try so that a missing view or missing voice data only prints a stack trace.
                @Override
                public void onReadStateChange(int code) {
                    try
                    {
                        if(FloatWindow.get("voice_tag")!=null&&FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext()!=null)
                        {
                            GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The window may have been destroyed between posting and running,
                                // so the runnable checks again before touching its views.
                                if(FloatWindow.get("voice_tag")==null)
                                    return;
                                // A playing player, or code 2, shows the animated play indicator;
                                // code 0 and every other code show the stop indicator.
                                if (StarrySky.with().isPlaying())
                                {
                                    if (readBinder != null && readBinder.getVoiceData() != null)
                                    {
                                        GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                                    }
                                    if(PersonPre.getDark())
                                    {
                                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                                    }
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);

                                }
                                else if (code == 2)
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                                }
                                else if (code == 0)
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                                    FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }catch (Exception e){e.printStackTrace();}
                }
            });
            initStartRead();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return;
            }
            // Any existing button is destroyed first so it is recreated with the current voice
            // data and theme. The exception guard lets the rebuild go on if the destroy throws.
            try
            {
                FloatWindow.destroy("voice_tag");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // The button is rebuilt only when there is voice data, the overlay permission is
            // granted and no window with the tag exists after the destroy.
            if (readBinder.getVoiceData() != null)
            {
                if (!PermissionUtil.hasPermissionOnActivityResult(MainActivity.this))
                {
                    return;
                }
                if(FloatWindow.get("voice_tag")!=null)
                    return;
                View voiceView = LayoutInflater.from(MainActivity.this).inflate(R.layout.float_voice, null);
                GlideHelper.showCircleImg(readBinder.getVoiceData().getIcon(), voiceView.findViewById(R.id.float_voice_icon));
                ((AnimationDrawable) ((ImageView) voiceView.findViewById(R.id.play_statue)).getDrawable()).start();
                if(PersonPre.getDark())
                {
                    voiceView.findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                }
                voiceView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (AppManager.getAppManager().currentActivity() instanceof FunctionWebActivity || AppManager.getAppManager().currentActivity() instanceof FunctionOtherWebActivity)
                        {
                            Log.e(TAG, "onClick: 1");
                            EventBus.getDefault().post(new MessageEvent("voice_log_open"));
                        } else
                        {
                            VoiceLongActivity.start(MainActivity.this,FloatWindow.get("voice_tag").getY(),(FloatWindow.get("voice_tag").getX()<DensityUtil.getScreenWidth()/2));
                        }
                    }
                });
                // Same size, position offsets, desktop display and setFilter arguments as in
                // showFloat, so both paths produce matching buttons.
                FloatWindow.with(getApplicationContext()).setView(voiceView).setWidth(DensityUtil.dip2px(44)).setHeight(DensityUtil.dip2px(44)).setDesktopShow(true).setTag("voice_tag")
                .setX(w - DensityUtil.dip2px(isLand?14:44)).setY(h - DensityUtil.dip2px(isLand?125:95))
                .setFilter(false, VoiceReadActivity.class, VoiceLongActivity.class, VoiceReadSetActivity.class, VoiceSearchActivity.class, VoiceManagerActivity.class, VoiceDetailActivity.class, VoiceDetailIntroActivity.class, VoiceRecordActivity.class,VoiceSearchResultActivity.class,SearchActivity.class)
                .setPermissionListener(new PermissionListener()
                {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail()
                    {
                        // If the library reports that the permission request failed, the
                        // half-created window is removed.
                        FloatWindow.destroy("voice_tag");
                    }
                })
                .setViewStateListener(new ViewStateListener()
                {
                    @Override
                    public void onPositionUpdate(int x, int y)
                    {

                    }

                    @Override
                    public void onShow()
                    {

                    }

                    @Override
                    public void onHide()
                    {

                    }

                    @Override
                    public void onDismiss()
                    {

                    }

                    @Override
                    public void onMoveAnimStart()
                    {

                    }

                    @Override
                    public void onMoveAnimEnd()
                    {
                        // Same drag clamp as in showFloat: Y is kept between 20px and screen
                        // height minus 60dp.
                        if(FloatWindow.get("voice_tag").getY()<20)
                        {
                            FloatWindow.get("voice_tag").updateY(20);
                        }
                        else if(FloatWindow.get("voice_tag").getY()>DensityUtil.getScreenHeight()-DensityUtil.dip2px(60))
                        {
                            FloatWindow.get("voice_tag").updateY(DensityUtil.getScreenHeight()-DensityUtil.dip2px(60));
                        }
                    }

                    @Override
                    public void onBackToDesktop() {

                    }
                }).build();
                // This path shows the window explicitly right after building it; showFloat only
                // builds it.
                FloatWindow.get("voice_tag").show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    }


    /**
     * Cleared by showFloat once a button has been built; set by callers through setFirstStart.
     */
    public boolean isFirstStart()
    {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart)
    {
        isFirstStart = firstStart;
    }

    /**
     * May return null until the read service has connected; callers must check.
     */
    public VoiceReadService.MyBinder getReadBinder()
    {
        return readBinder;
    }

    public boolean isInPictureMode()
    {
        return isInPictureMode;
    }

    public Map<String, VoiceListItemDto> getDataMap() {
        return dataMap;
    }

    /**
     * May return null until VoiceService has connected.
     */
    public VoiceService.MyBinder getMyBinder()
    {
        return myBinder;
    }

    /**
     * Stays -1 until a caller sets it; a value of 3 makes the read-service connection call
     * toVoice.
     */
    public int getBridgeType() {
        return bridgeType;
    }

    public void setBridgeType(int bridgeType) {
        this.bridgeType = bridgeType;
    }

    public AppVersionDto getUpdateVersionData() {
        return updateVersionData;
    }

    public PayDto getPayDto()
    {
        return payDto;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public boolean isShowUpdate() {
        return isShowUpdate;
    }
    public int getUnReadNum() {
        return unReadNum;
    }
}
