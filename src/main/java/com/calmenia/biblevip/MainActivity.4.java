/*
 * Hosts the home screen's two edge drawers and uses them as swipe gestures rather than panels.
 * Swiping in from the left starts audio reading, and swiping in from the right opens the read-mode
 * screen. Before either drawer opens, the slide callbacks animate an indicator that grows with the
 * drag. The activity also loads the list of audio items from a cached JSON file and refreshes it
 * from the server. It shows a one-time exchange notice whose button unlocks after a countdown, and
 * it reacts to intent extras or actions that ask it to open reading, the daily verse or the plan
 * center. The activity can start and bind two foreground services, for easy listening and for
 * reading, and keeps the binder of each so that it starts each service only once.
 */
package com.calmenia.biblevip;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.read.HorReadActivity;
import com.calmenia.biblevip.read.VerReadActivity;
import com.calmenia.biblevip.read.VoiceReadService;
import com.calmenia.biblevip.read.VoiceService;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * The view fields marked with ViewInject are filled by the xUtils annotation injection, so they
 * can be used only after the base class has injected the layout.
 */
public class MainActivity extends BaseTranslateActivity{
    @ViewInject(R.id.slide_img)
    ImageView slidingImg;
    @ViewInject(R.id.slide_text)
    TextView slideText;
    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    @ViewInject(R.id.slide_container)
    FrameLayout slideContainer;
    @ViewInject(R.id.slide_left_container)
    FrameLayout slideLeftContainer;
    @ViewInject(R.id.slide_left_img)
    ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    TextView slideLeftText;
    /**
     * Set only when the exchange notice is built; the timer task and the click listener both reach
     * the button through this field.
     */
    private TextView noticeKnow;
    private AlertDialog noticeDialog;
    private HomeFragment homeFragment;
    private BibleReadDao bibleReadDao;
    @ViewInject(R.id.judge_text)
    TextView judgeText;
    private Gson gson;
    /**
     * Time in milliseconds of the last plan-center launch; intoDaily ignores another plan request
     * that comes within 3500 ms of it.
     */
    private long cacheTime;

    /**
     * Audio items keyed by id, holding only entries whose shows value is 0; filled from the cached
     * file and replaced whenever the server returns a newer list version.
     */
    private Map<String,VoiceListItemDto> dataMap=new HashMap<>();
    private VoiceService.MyBinder myBinder;
    private VoiceReadService.MyBinder readBinder;
    private MyConnection connection;
    /**
     * Stays false until the notice countdown ends; while it is false, tapping the button does
     * nothing.
     */
    private boolean canClose;
    private MainActivity activity;

    /**
     * Seconds left on the notice countdown, decremented by the timer thread once per second.
     */
    int timeNum;
    /**
     * Read by the left-drawer handler after initVoiceDataMap(); when it is empty, the handler
     * stops without starting playback.
     */
    private Map<String,VoiceListItemDto> cacheDataMap;

    private VoiceConnection voiceConnection;

    private String TAG;
    /**
     * 展示交换须知弹窗
     */
    private void showExchangeNotice(){
        // The notice appears only for a logged-in user whose identify status is below 3 and who
        // has not yet confirmed it.
        if(!TextUtils.isEmpty(PersonPre.getUserID())&& PersonalPre.getIdentifyStatus()<3&&
                !PersonPre.isExchangeNoticeHasShow()){
            // The flag is reset before the dialog shows, so the button stays inert until the
            // countdown below finishes.
            canClose=false;
            noticeDialog=new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
            // Both outside touches and back presses are blocked, so the only way to close the
            // dialog is the timed button.
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setCancelable(false);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_notice, null);
            SkinManager.getInstance().injectSkin(dialogView);
            noticeKnow=dialogView.findViewById(R.id.i_know_notice);
            noticeKnow.setOnClickListener(v -> {
                // A tap before the countdown ends is ignored; a tap after it ends stores the shown
                // flag, so the notice never returns.
                if(canClose){
                    PersonPre.saveExchangeNoticeHasShow(true);
                    noticeDialog.dismiss();
                }
            });
            noticeDialog.setView(dialogView);
            noticeDialog.show();
            // The countdown runs from 5 down to -1. The first tick at 0 ms shows "(5s)" and leaves
            // 4. The tick at 5000 ms shows "(0s)" and leaves -1, and that branch then clears the
            // suffix and enables the button, for six ticks in all.
            timeNum=5;
            Timer timer=new Timer();
            // Fixed-rate scheduling with no initial delay, so the label updates right away and
            // then every 1000 ms on the Timer's own thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    noticeKnow.setText(String.format("%s(%ss)",getString(R.string.i_know_that),timeNum));
                    timeNum--;
                    if(timeNum==-1){
                        noticeKnow.setText(getString(R.string.i_know_that));
                        // The enabled color is the dark-theme bible color in dark mode; otherwise
                        // it is the color resource named "bible_color_" plus the saved style
                        // color.
                        noticeKnow.setTextColor(ContextCompat.getColor(MainActivity.this,PersonPre.getDark()?R.color.bible_color_dark: UIUtils.getColorId(MainActivity.this,"bible_color_"+PersonPre.getStyleColor())));
                        canClose=true;
                        // Cancelling stops the timer thread once the button is enabled, so the
                        // label is not updated after that.
                        timer.cancel();
                    }

                }
            },0,1000);
        }
    }



    /**
     * Acts only when the launching intent carries main_bridge equal to "open". It then either
     * opens a reading screen in easy mode or runs the audio check.
     */
    private void initStartRead(){
        String openBridge=getIntent().getStringExtra("main_bridge");
        if(!TextUtils.isEmpty(openBridge)&&openBridge.equals("open")){
            if(PersonPre.isReadEasyMode()){
                BibleSumDto dto=bibleReadDao.getBibleSum(PersonPre.getReadingBibleId());
                // A Bible with no audio counts as playable only when JudgeUtils.isInLanguage
                // accepts its language; otherwise a tip is shown and nothing opens.
                if(dto.getHasAudio()==0&&!JudgeUtils.isInLanguage(dto.getLanguage())){
                    showTipsText(getString(R.string.no_audio_can_play));
                    return;
                }
                // Any existing "voice_tag" floating window is removed and all reading on the read
                // service is stopped before the new reading screen opens.
                if(FloatWindow.get("voice_tag")!=null){
                    FloatWindow.destroy("voice_tag");
                }
                if(getReadBinder()!=null)
                    getReadBinder().quitAllRead();
                // The saved voice mode picks VerReadActivity over HorReadActivity; both get the
                // same read_activity extra.
                if(PersonPre.getReadVoiceMode()){
                    Intent startHome=new Intent(MainActivity.this, VerReadActivity.class);
                    startHome.putExtra("read_activity", "1233");
                    startActivity(startHome);
                }else{
                    Intent startHome=new Intent(MainActivity.this, HorReadActivity.class);
                    startHome.putExtra("read_activity", "1233");
                    startActivity(startHome);
                }
            }else{
                judgeVoicePlay();
            }
        }
    }
    /**
     * 创建启动开启轻听服务
     */
    private void startEasyRead() {
        // Returns while a binder is already held, so the service is not started and bound a second
        // time.
        if (myBinder!=null)
            return;
        Intent intent = new Intent(this, VoiceService.class);
        // From Android O on, a service started from the app must be started as a foreground
        // service, and the service has to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivity.this.startForegroundService(intent);
        } else {
            MainActivity.this.startService(intent);
        }
        // Binding through connection is how myBinder is obtained; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }
    /**
     * 创建启动开启阅读服务
     */
    private void startRead() {
        if (readBinder!=null)
            return;
        // The read service is started only while the app is in the foreground; otherwise the call
        // returns without doing anything.
        if(!Tools.isOnForground(this))
            return;
        Intent intent = new Intent(activity, VoiceReadService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainActivity.this.startForegroundService(intent);
        } else {
            MainActivity.this.startService(intent);
        }
        bindService(intent, voiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Routes launch intents. An extra of daily equal to "open" shows the saved daily verse. A
     * plan_open extra, or an action beginning with "open_plan", opens the plan center.
     */
    private void intoDaily(){
        if(getIntent().getStringExtra("daily")!=null&&"open".equals(getIntent().getStringExtra("daily"))
                &&!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())){
            try {
                // The daily verse is stored as JSON; a parse failure is only logged, so a bad
                // value does not stop the plan handling below.
                HomeShareActivity.start(this,false,gson.fromJson(PersonPre.getFunctionDailyWord(),DailyVerseDto.class),"3");

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("plan_open"))){
            // Throttle: a second plan request within 3500 ms of the last one returns early, so the
            // plan center is not opened twice.
            if(System.currentTimeMillis()-cacheTime<3500){
                return;
            }
            cacheTime=System.currentTimeMillis();
            String planType=getIntent().getStringExtra("plan_open");
            // "only" opens the plan center with no argument; any other value is passed on as the
            // plan type.
            if(planType.equals("only")){
                PlanCenterActivity.start(this);
            }else{
                PlanCenterActivity.start(this,planType);
            }
        }else if(!TextUtils.isEmpty(getIntent().getAction())&&getIntent().getAction().startsWith("open_plan")){
            if(System.currentTimeMillis()-cacheTime<3500){
                return;
            }
            cacheTime=System.currentTimeMillis();
            String planType=getIntent().getAction().replace("open_plan","");
            if(planType.equals("only")){
                PlanCenterActivity.start(this);
            }else{
                PlanCenterActivity.start(this,planType);
            }

        }
    }


    private void initDrawer(){

        // Widens the edge area that starts a drawer drag, using 0.6 as the size factor.
        setCustomLeftEdgeSize(drawerContainer,0.6f);
        drawerContainer.setDrawerElevation(1);
        drawerContainer.setHomePage(true);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {//设置抽屉状态监听

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if(drawerView.getId()==R.id.right_show){
                    // The indicator width is 200 dp times the slide offset. With an offset of 0.2,
                    // dragWidth is 40, which falls in the first band: the rotation is 30 - 150*0.1
                    // = 15 and the scale and alpha are 0.5 + 2.5*0.1 = 0.75.
                    float dragWidth = 200 * slideOffset;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(dragWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    slideContainer.setLayoutParams(frameLayoutParams);
                    // The bands line up at 60. With an offset of 0.3, the first band's formulas
                    // already give rotation 0 and scale 1, which is exactly what the middle band
                    // sets, so the icon does not jump.
                    if (dragWidth > 20 && dragWidth <= 60) {
                        slidingImg.setVisibility(View.VISIBLE);
                        slidingImg.setRotation(30 - 150 * (slideOffset - 0.1f));
                        slidingImg.setScaleX(0.5f + 2.5f * (slideOffset - 0.1f));
                        slidingImg.setScaleY(0.5f + 2.5f * (slideOffset - 0.1f));
                        slidingImg.setAlpha(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideText.setVisibility(View.GONE);
                    } else if (dragWidth > 60 && dragWidth < 100) {
                        slidingImg.setVisibility(View.VISIBLE);
                        slidingImg.setScaleY(1);
                        slidingImg.setAlpha(1);
                        slidingImg.setScaleX(1);
                        slidingImg.setRotation(0);
                        slideText.setVisibility(View.GONE);
                    } else if (dragWidth >= 100) {
                        slideText.setVisibility(View.VISIBLE);
                        slidingImg.setVisibility(View.GONE);
                    } else {
                        slidingImg.setVisibility(View.GONE);
                        slideText.setVisibility(View.GONE);
                    }
                }else if(drawerView.getId()==R.id.left_show_in){
                    float dragWidth = 200 * slideOffset;
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(dragWidth), FrameLayout.LayoutParams.WRAP_CONTENT);
                    // END gravity keeps the left indicator pinned to its right edge as it grows;
                    // otherwise it follows the same bands as the right indicator.
                    frameLayoutParams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
                    slideLeftContainer.setLayoutParams(frameLayoutParams);
                    if (dragWidth > 20 && dragWidth <= 60) {
                        slideLeftImg.setVisibility(View.VISIBLE);
                        // The mirror of the right icon's rotation: at an offset of 0.2 it turns to
                        // -15, reaching 0 at an offset of 0.3.
                        slideLeftImg.setRotation(150 * (slideOffset - 0.1f)-30);
                        slideLeftImg.setScaleX(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftImg.setScaleY(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftImg.setAlpha(0.5f + 2.5f * (slideOffset - 0.1f));
                        slideLeftText.setVisibility(View.GONE);
                    } else if (dragWidth > 60 && dragWidth < 100) {
                        slideLeftImg.setVisibility(View.VISIBLE);
                        slideLeftImg.setScaleY(1);
                        slideLeftImg.setAlpha(1);
                        slideLeftImg.setScaleX(1);
                        slideLeftImg.setRotation(0);
                        slideLeftText.setVisibility(View.GONE);
                    } else if (dragWidth >= 100) {
                        slideLeftText.setVisibility(View.VISIBLE);
                        slideLeftImg.setVisibility(View.GONE);
                    } else {
                        slideLeftImg.setVisibility(View.GONE);
                        slideLeftText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the left drawer starts audio in the same way initStartRead does in easy
                // mode. Outside easy mode, it uses dataMap if that is filled, then the cached
                // file, and otherwise fetches the base voice data.
                if(drawerView.getId()==R.id.left_show_in){
                    if(PersonPre.isReadEasyMode()){
                        String bibleId=PersonPre.getReadingBibleId();
                        BibleSumDto dto=bibleReadDao.getBibleSum(bibleId);
                        if(dto.getHasAudio()==0&&!JudgeUtils.isInLanguage(dto.getLanguage())){
                            showTipsText(getString(R.string.no_audio_can_play));
                            return;
                        }

                        if(FloatWindow.get("voice_tag")!=null){
                            FloatWindow.destroy("voice_tag");
                        }
                        if(getReadBinder()!=null)
                            getReadBinder().quitAllRead();
                        if(PersonPre.getReadVoiceMode()){
                            Intent startHome=new Intent(MainActivity.this, VerReadActivity.class);
                            startHome.putExtra("read_activity", "1233");
                            startActivity(startHome);
                        }else{
                            Intent startHome=new Intent(MainActivity.this, HorReadActivity.class);
                            startHome.putExtra("read_activity", "1233");
                            startActivity(startHome);
                        }
                    }else{
                        // With no cached file, getBaseVoiceData is called and judgeVoicePlay is
                        // not reached on this path.
                        if(dataMap!=null&& !dataMap.isEmpty()){
                            judgeVoicePlay();
                        }else{
                            String filePath=DownloadUtils.cacheTextSave+"/voice_data_save.json";
                            File file = new File(filePath);
                            if(!file.exists()){
                                getBaseVoiceData();
                            }else{
                                initVoiceDataMap();
                                if(cacheDataMap.isEmpty()){
                                    return;
                                }
                                judgeVoicePlay();
                            }
                        }
                    }
                    // The drawer is closed at once, so the swipe acts as a trigger and the panel
                    // never stays open.
                    drawerContainer.closeDrawer(Gravity.START);
                    new FirebaseUtils(activity).doLogEvent("event_home_slide_left");
                }else if(drawerView.getId()==R.id.right_show){
                    if(judgeText.getLayout()!=null){
                        int savePhoneSum=judgeText.getLayout().getLineTop(2)-judgeText.getLayout().getLineTop(1);
                        PersonPre.savePhoneTextHeight(savePhoneSum);
                    }else{
                        // Before layout has run, the line height minus the font's leading is
                        // stored instead.
                        int savePhoneSum=judgeText.getLineHeight()- judgeText.getPaint().getFontMetricsInt().leading;
                        PersonPre.savePhoneTextHeight(savePhoneSum);
                    }
                    // Starts the read-mode screen for a result with request code 1030, then closes
                    // the right drawer.
                    startActivityResult(NReadModeActivity.class,1030);
                    drawerContainer.closeDrawer(Gravity.END);
                    new FirebaseUtils(activity).doLogEvent("event_home_slide_right");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Only the right drawer's indicator is reset here; the left indicator keeps
                // whatever state the last slide left it in.
                slidingImg.setVisibility(View.GONE);
                slideText.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Collects the items whose tid equals dto's tid. The hasPeo test reads dto rather than item,
     * so if dto's hasPeo is 0 the list is always empty. The result is sorted by VoiceListItemDto's
     * natural ordering.
     */
    private List<VoiceListItemDto> getBibleVoice(VoiceListItemDto dto,List<VoiceListItemDto> data){
        List<VoiceListItemDto> items=new ArrayList<>();
        for (VoiceListItemDto item:data){
            if(dto.getTid().equals(item.getTid())&& dto.getHasPeo()!=0){
                items.add(item);
            }
        }
        Log.e(TAG, "getBibleVoice: "+gson.toJson(items) );
        Collections.sort(items);
        return items;
    }
    /**
     * 改变TextSize
     */
    public void changeJudgeText() {
        // Easy mode uses its own simple text size; both paths take the saved line spacing in dp.
        judgeText.setTextSize(PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize(): PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()),1);
        String result = JudgeUtils.languageChangeISO(bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId()));
        // Chinese, or no reading Bible at all, uses three lines of a single CJK character. English
        // uses "j", and any other language repeats verse 1:1 of the current Bible. The sample text
        // feeds the line-height measurement done when the right drawer opens.
        if (result.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText(String.format("%s\n%s\n%s", "你", "你", "你"));
            // The home fragment's typeface is used when it has one; without it, the default face
            // in bold or normal is used.
            if (homeFragment.getTypefaceMap() != null) {
                judgeText.setTypeface(homeFragment.getTypefaceMap(), PersonPre.isTextBold()?Typeface.BOLD:Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            }
        } else if (result.equals("EN")) {
            judgeText.setText(String.format("%s\n%s\n%s", "j", "j", "j"));
            if (homeFragment.getTypefaceMap() != null) {
                judgeText.setTypeface(homeFragment.getTypefaceMap(),PersonPre.isTextBold()?Typeface.BOLD:Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
            }
        } else {
            String verse = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), 1, 1);
            judgeText.setText(String.format("%s\n%s\n%s", verse, verse, verse));
            // This branch always uses the default typeface, even when the home fragment has a
            // custom one.
            judgeText.setTypeface(PersonPre.isTextBold()?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        }
    }

    /**
     * 初始化有声列表数据
     */
    private void initStartVoiceData() {
        // A version of -1 means nothing is cached. When the version is set but the file is
        // missing, the version is reset to -1, so the request below asks for the full list.
        if(PersonPre.getVoiceListVersion()!=-1){
            File file=new File(DownloadUtils.cacheTextSave+"/voice_data_save.json");
            if(!file.exists()){
                PersonPre.saveVoiceListVersion(-1);
            }else{
                String data = FileUtil.readTxtFile(file);
                try {
                    VoiceListItemDto[] list = gson.fromJson(data, VoiceListItemDto[].class);
                    for (VoiceListItemDto dto:list){
                        // Only items with a shows value of 0 go into dataMap; others are parsed
                        // but dropped.
                        if(dto.getShows()==0){
                            dataMap.put(dto.getId(),dto);
                        }
                    }
                }catch (Exception e){
                    // On a parse failure, the version is reset and the file deleted, so the next
                    // request replaces the cache.
                    PersonPre.saveVoiceListVersion(-1);
                    DownloadUtils.deleteFile(file.getName());
                    e.printStackTrace();
                }
            }

        }
        // Sends the saved version; the callback changes state only when the server returns a
        // higher version.
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(), new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class,this) {
            @Override
            public void onStarted() {
                // Turns off the progress indicator before the base class starts the request, so
                // the refresh stays silent.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VoiceListResponse dto) {
                // A newer list replaces the file, saves the new version, then rebuilds dataMap
                // from scratch with the same shows == 0 filter.
                if(dto.getData()!=null&&dto.getData().getVersion()>PersonPre.getVoiceListVersion()){
                    if(new File(DownloadUtils.cacheTextSave+"/voice_data_save.json").exists()){
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave+"/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(dto.getData().getItem()),"/voice_data_save.json");
                    PersonPre.saveVoiceListVersion(dto.getData().getVersion());
                    dataMap.clear();
                    for (VoiceListItemDto vodto:dto.getData().getItem()){
                        if(vodto.getShows()==0){
                            dataMap.put(vodto.getId(),vodto);
                        }
                    }
                }
            }

            @Override
            public void onResultFail(Object result, VoiceListResponse dto) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
        // Issues the same request a second time. Each response is compared with the version saved
        // at the moment it arrives, so if the first one already saved a newer version, the second
        // only rewrites when its version is higher still.
        UserHttpHelper.getInstace(this).getVoiceList(PersonPre.getVoiceListVersion(), new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object result, VoiceListResponse dto) {
                if(dto.getData()!=null&&dto.getData().getVersion()>PersonPre.getVoiceListVersion()){
                    if(new File(DownloadUtils.cacheTextSave+"/voice_data_save.json").exists()){
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave+"/voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(dto.getData().getItem()),"/voice_data_save.json");
                    PersonPre.saveVoiceListVersion(dto.getData().getVersion());
                    dataMap.clear();
                    for (VoiceListItemDto vodto : dto.getData().getItem()) {
                        if (vodto.getShows() == 0) {
                            dataMap.put(vodto.getId(), vodto);
                        }
                    }
                }
            }

            @Override
            public void onResultFail(Object result, VoiceListResponse dto) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
