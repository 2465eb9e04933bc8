/*
 * Runs the first-launch resource step. It fetches the full lists of Bible translations,
 * annotations and dictionaries, preselects defaults by system language, and lets the user toggle
 * them. It then downloads, extracts and registers each chosen item before opening MainActivity.
 * The three list requests run in parallel and meet through the dataHas counter, which calls
 * showNeedLoad once all three have answered. Downloads share allLoadPercent, one slot per item in
 * the order translations, annotations, dictionaries, original text; each finished item raises
 * hasLoad until it equals loadNum, and then allHasDown saves the reading choices. Delayed checks
 * at 5 s, 30 s and 2 min move on to MainActivity when requests or downloads stall, and every exit
 * saves the first-start flag and closes all activities.
 */
package com.calmenia.biblevip.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotations set the layout and bind each ViewInject field to its view id in that
 * layout, and the Event annotation further down routes the button clicks to onClick.
 */
@ContentView(value = R.layout.activity_start_bible_down)
public class StartBibleDownActivity extends BaseBibleActivity {

    @ViewInject(value = R.id.tv_title)
    TextView tv_title;
    @ViewInject(value = R.id.skip_start)
    TextView skipStart;
    @ViewInject(value = R.id.more_resource)
    TextView moreResource;
    @ViewInject(value = R.id.down_progress)
    ProgressBar downProgress;
    @ViewInject(value = R.id.load_percent)
    TextView loadPercent;
    @ViewInject(value = R.id.annotation_list)
    RecyclerView annotationList;
    @ViewInject(value = R.id.version_list)
    RecyclerView versionList;
    @ViewInject(value = R.id.img_back)
    ImageView img_back;
    /**
     * Full translation list from getBibleV2Date. It is only assigned; allHasDown declares a local
     * of the same name that shadows it.
     */
    List<BibleV2ItemDto> dtos;
    @ViewInject(value = R.id.tv_label)
    TextView tv_label;
    @ViewInject(value = R.id.tv_annotation)
    TextView annotationName;
    @ViewInject(value = R.id.tv_dictionary)
    TextView dictionaryName;
    @ViewInject(value = R.id.down_all)
    TextView downAll;
    @ViewInject(value = R.id.dictionary_list)
    RecyclerView dictionaryList;
    @ViewInject(value = R.id.down_container)
    FrameLayout downContainer;
    @ViewInject(value = R.id.original_name)
    TextView originalName;
    @ViewInject(value = R.id.original_text)
    TextView originalText;
    /**
     * Each flag is set by one list callback in firstStartDown when its response arrives, and
     * cleared again if handling it throws. The 5 second check in firstStartDown leaves for
     * MainActivity unless all three are true.
     */
    boolean isHttpBack1, isHttpBack2, isHttpBack3;
    private BibleAdapter bibleAdapter;
    private AnAdapter anAdapter;
    private DicAdapter dicAdapter;
    private Gson gson;
    /**
     * Full server lists from the three list requests. showNeedLoad picks the per-language defaults
     * from them.
     */
    private List<BibleV2ItemDto> transDownList = new ArrayList<>();
    private List<BibleAnnotationDto> anDownList = new ArrayList<>();
    private List<BibleItemDto> dicDownList = new ArrayList<>();
    private AnnotationDao annotationDao;
    private AnnotationListDao annotationListDao;
    /**
     * Counts list responses handled up to the counter step. showNeedLoad runs when it reaches 3,
     * whatever order the three responses arrive in.
     */
    private int dataHas = 0;
    /**
     * Ids chosen for download, one set per resource kind. LinkedHashSet keeps insertion order, and
     * the down_all click queues translations in exactly this order.
     */
    private Set<String> bibleChoose = new LinkedHashSet<>();
    private Set<String> annChoose = new LinkedHashSet<>();
    private Set<String> dicChoose = new LinkedHashSet<>();
    Map<String, String> contrastColor;
    /**
     * Set when downloads start. From then on the three item click listeners ignore taps, so the
     * choices can no longer change.
     */
    private boolean hasDown = false;
    /**
     * Per-item percent, one slot per queued download, indexed by the downLoadPosition each
     * download method receives. showPercent averages the slots.
     */
    private List<Integer> allLoadPercent = new ArrayList<>();
    /**
     * loadNum is the number of queued items and hasLoad the number counted as finished; allHasDown
     * runs when they become equal.
     */
    private int loadNum = 0, hasLoad = 0;
    private Timer timer, timer2;
    private TimerTask mIncrementTimerTask, mIncrementTimerTask2;
    /**
     * Seconds left on the skip button countdown in startTime.
     */
    private int skipTime = 4;
    /**
     * Gate for that countdown. Ticks do nothing until showNeedLoad sets this at its end.
     */
    private boolean hasGetAllList = false;
    /**
     * Set with the start of downloading. It blocks the original-text toggle and keeps downAll
     * hidden after a list toggle.
     */
    boolean isDown = false;
    /**
     * Two-letter language code derived from the system language. It chooses the default resources,
     * which sections are visible and which original-text package is fetched.
     */
    private String iso;
    int selectColorTab = 0;

    /**
     * Falls back to the Chinese language code when reading the stored system language throws, so
     * iso can always be derived.
     */
    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.code();
        }
    }

    /**
     * Builds the first-launch screen. With a network, or on a tablet, it starts the list requests;
     * otherwise it saves the first-start flag and goes straight to MainActivity.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        try {
            gson = new Gson();
            contrastColor = new HashMap<>();
            iso = LanguageUtil.getType(getSystemLanguage()).language();
            // Only CN, TW and EN show the annotation, dictionary and original-text headings.
            // INVISIBLE keeps their space in the layout, unlike GONE.
            if (!iso.equals("CN") && !iso.equals("TW") && !iso.equals("EN")) {
                annotationName.setVisibility(View.INVISIBLE);
                dictionaryName.setVisibility(View.INVISIBLE);
                originalName.setVisibility(View.INVISIBLE);
                originalText.setVisibility(View.INVISIBLE);
            }
            annotationDao = new AnnotationDao();
            annotationListDao = new AnnotationListDao();
            // A tablet takes this path even without a network. Its list requests then cannot
            // succeed, and the 5 second check in firstStartDown leads to MainActivity.
            if (Tools.isNetworkAvailable(this) || JudgeUtils.isPad(this)) {
                firstStartDown();
            } else {
                Log.e("test", "跳过下载，进入首页");
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
            }
            skipStart.setEnabled(false);
            // Runs on both paths. It writes the same two preferences as the first request in
            // firstStartDown, so whichever response arrives later decides what is stored.
            getBibleV2Date();//获取全部经文列表，保存到本地
            PersonPre.saveisUpdat4(false);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
        // These lines run even when the block above throws. They leave the skip button enabled
        // with plain text, replacing the disabled state set inside the try.
        tv_label.setVisibility(View.GONE);
        moreResource.setVisibility(View.GONE);
        skipStart.setText(getString(R.string.skip));
        skipStart.setEnabled(true);
        downAll.setText(R.string.get_started);
    }

    /**
     * 获取全部经文列表并保存到本地
     */
    private void getBibleV2Date() {
        // Requests the translation list with argument 0, where firstStartDown uses -1, and stores
        // the list as JSON together with its version. No failure handler is added, so a failed
        // request leaves dtos null.
        new HttpConnect(this,
                false).doCall(new UserRequestHelper().getfindV2Bible(0),
                new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                    @Override
                    public void onResponse(String response, BibleBookV2Dto itemSucBeans) {
                        dtos = itemSucBeans.getItem();
                        PersonPre.saveAllBibleV2List(gson.toJson(dtos));
                        PersonPre.saveAllBibleV2Version(itemSucBeans.getVersion());
                    }
                });

    }

    /**
     * 跳过按钮倒计时
     */
    private void startTime() {
        // Each tick hops to the main thread before touching skipTime and the button, so the
        // countdown state is only changed there.
        timer = new Timer();
        mIncrementTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing changes until the lists are shown. After that skipTime drops by
                        // one per tick, and the check stops it at 0.
                        if (hasGetAllList && (skipTime > 0)) {
                            skipTime--;//每隔1s剩余数量减1
                            // At 0 the number is dropped and the button becomes tappable.
                            if (skipTime <= 0) {
                                skipStart.setText(getString(R.string.skip));
                                skipStart.setEnabled(true);
                            } else {
                                String konw = getString(R.string.skip);
                                // Example: with skipTime 3 and a skip string of Skip, the button
                                // reads Skip(3).
                                String text = String.format("%s(%s)", konw, String.valueOf(skipTime));
                                skipStart.setText(text);
                            }
                        }
                    }
                });
            }
        };
        // Delay 0, so the first tick runs at once, then every 1000 ms until onDestroy cancels the
        // timer.
        timer.schedule(mIncrementTimerTask, 0, 1000);
    }

    /**
     * Two minutes after each call, asks whether to skip the download. Declining schedules the same
     * prompt again, so it keeps coming back every two minutes while the activity stays open.
     */
    private void startTime2() {
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHelper.showEasyDialog(mContext, "是否跳过下载",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ignores a second tap within 500 ms so MainActivity is not
                                    // started twice.
                                    if (Tools.isButtonDubleClick500()) {
                                        return;
                                    }
                                    FirebaseUtils firebase = new FirebaseUtils(mContext);
                                    Bundle params = firebase.getBundle();
                                    // The target parameter is 2 on every skip path and 1 on the
                                    // download and completion paths.
                                    params.putString("target", "2");
                                    firebase.doLogEvent("event_guide_source_downed");
                                    // The first-start flag is saved before leaving; the 30 second
                                    // check in the down_all click reads this flag to see whether
                                    // someone already left.
                                    PersonPre.saveFirstStatue(true);
                                    startActivityClass(MainActivity.class);
                                    AppManager.getAppManager().finishAllActivity();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startTime2();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 120000);
    }

    @Override
    protected void onDestroy() {
        // Stops the skip countdown timer and its task. Each task is cancelled together with its
        // timer, so the null check on the timer guards both.
        if (timer != null) {
            timer.cancel();
            timer = null;
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
            mIncrementTimerTask2.cancel();
            mIncrementTimerTask2 = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the four buttons bound through xUtils. The 500 ms double-tap guard below applies to
     * all of them.
     */
    @Event({R.id.skip_start, R.id.more_resource, R.id.down_all, R.id.original_name})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.skip_start:
                FirebaseUtils firebase = new FirebaseUtils(mContext);
                Bundle params = firebase.getBundle();
                params.putString("target", "2");
                firebase.doLogEvent("page_guide_source");
                // Skip saves the first-start flag, starts MainActivity and closes every activity,
                // including this one.
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
                break;
            case R.id.more_resource:
                FirebaseUtils firebase1 = new FirebaseUtils(mContext);
                Bundle params1 = firebase1.getBundle();
                params1.putString("target", "2");
                firebase1.doLogEvent("page_guide_source");
                PersonPre.saveFirstStatue(true);
                // Unlike skip, MainActivity gets a start_resource extra here, and only this
                // activity is finished.
                Intent goMain = new Intent(this, MainActivity.class);
                goMain.putExtra("start_resource", "start_resource");
                startActivity(goMain);
                finish();
                break;
            case R.id.original_name:
                // The original-text choice can be toggled only until downloading starts.
                if (isDown) {
                    return;
                }
                if (originalName.isSelected()) {
                    originalName.setSelected(false);
                } else {
                    originalName.setSelected(true);
                }
                // downAll is hidden only when nothing at all is chosen, original text included;
                // one remaining choice keeps it visible.
                if (bibleChoose.isEmpty() && annChoose.isEmpty() && dicChoose.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else {
                    downAll.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.down_all://开始体验
                FirebaseUtils firebase2 = new FirebaseUtils(mContext);
                Bundle params2 = firebase2.getBundle();
                params2.putString("target", "1");
                firebase2.doLogEvent("page_guide_source");

                // Skip is hidden while downloads begin and comes back after 10 s through the
                // handler below.
                skipStart.setText("");
                skipStart.setVisibility(View.GONE);
                skipStart.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipStart.setVisibility(View.VISIBLE);
                        skipStart.setText(getString(R.string.skip));
                        skipStart.setEnabled(true);
                    }
                }, 10000);//10秒后显示跳过按钮

                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 30 s, goes to MainActivity unless the flag is already saved.
                        // allHasDown and the skip paths save it first, so then this does nothing.
                        if (!PersonPre.getFirstStatue()) {
                            PersonPre.saveFirstStatue(true);
                            startActivityClass(MainActivity.class);
                            AppManager.getAppManager().finishAllActivity();
                        }
                    }
                }, 30000);//30秒后仍未进入首页则直接进入
                // Arms the repeating two-minute skip prompt from startTime2.
                startTime2();
                // With too little space nothing is tried: a tip is shown and the user goes to
                // MainActivity.
                if (!DownloadUtils.hasEnoughSpace()) {
                    showTipsId(R.string.your_space_full);
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // transDownList and bibleAdapter are only filled once the list requests succeeded.
                // Without them a tip asks the user to skip, and the screen stays as it is.
                if (transDownList.isEmpty() || bibleAdapter == null || bibleAdapter.getData() == null) {
                    showTipsText("资源未能正常加载，请跳过下载步骤");
                    return;
                } else {
                    // From here the choices are frozen: isDown blocks the original toggle, and
                    // hasDown, set below, blocks the list toggles.
                    isDown = true;
                    downAll.setVisibility(View.GONE);
                    downContainer.setVisibility(View.VISIBLE);
                    skipStart.setVisibility(View.INVISIBLE);
                    moreResource.setVisibility(View.GONE);
                    downProgress.setMax(100);
                    // Swaps in the download progress drawable and reuses the old bounds so the bar
                    // keeps its size.
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.start_down_progress);
                    drawable.setBounds(downProgress.getProgressDrawable().getBounds());
                    downProgress.setProgressDrawable(drawable);
                }
                List<BibleV2ItemDto> bibleDown = new ArrayList<>();
                List<BibleAnnotationDto> anDown = new ArrayList<>();
                List<BibleItemDto> bibleItemDtos = new ArrayList<>();
                // Translations are queued in bibleChoose order, keeping only ids still present in
                // the adapter. Annotations and dictionaries follow adapter order instead.
                Map<String, BibleV2ItemDto> mapAll = new HashMap<>();
                for (BibleV2ItemDto dto : bibleAdapter.getData()) {
                    mapAll.put(dto.getId(), dto);
                }
                for (String id : bibleChoose) {
                    if (mapAll.containsKey(id)) {
                        bibleDown.add(mapAll.get(id));
                    }
                }
                for (BibleAnnotationDto dto : anAdapter.getData()) {
                    if (annChoose.contains(dto.getId())) {
                        anDown.add(dto);
                    }
                }
                for (BibleItemDto item : dicAdapter.getData()) {
                    if (dicChoose.contains(item.getId())) {
                        bibleItemDtos.add(item);
                    }
                }
                hasDown = true;
                // One slot per queued item, plus one when the original text is selected. Example:
                // 2 translations, 1 annotation, 1 dictionary and the original give loadNum 5.
                // Slots 0 and 1 are the translations, 2 the annotation, 3 the dictionary and 4 the
                // original.
                loadNum = bibleDown.size() + anDown.size() + bibleItemDtos.size() + (originalName.isSelected() ? 1 : 0);
                // Every slot starts at 0, so showPercent divides by the full item count from the
                // first progress callback on.
                for (int i = 0; i < loadNum; i++) {
                    allLoadPercent.add(0);
                }
                for (int i = 0; i < bibleDown.size(); i++) {
                    // Each translation first goes through a server check and starts downloading
                    // only if that check allows it.
                    getBibleCanDown(bibleDown.get(i), i);
                }
                for (int i = 0; i < anDown.size(); i++) {
                    // Positions are offset by the sizes of the earlier groups so each item writes
                    // only its own slot.
                    judgeAnnotation(anDown.get(i), i + bibleDown.size());
                }
                for (int i = 0; i < bibleItemDtos.size(); i++) {
                    downDic(bibleItemDtos.get(i), i + bibleDown.size() + anDown.size());
                }
                // The original text is counted in loadNum whenever it is selected but fetched only
                // outside EN. Under EN its view is GONE, so it cannot be selected there.
                if (!iso.equals("EN") && originalName.isSelected()) {
                    judgeLoadOriginal();
                }
                // Shows 0% until the first progress callback raises the average.
                loadPercent.setText(String.format("%s%%", 0));
                break;
        }
    }

    /**
     * 处理下载进度，取各项下载进度的平均值
     */

    private synchronized void showPercent() {
        // Averages all slots with integer division. Example: slots 100, 50 and 0 sum to 150, and
        // 150 / 3 gives 50 %.
        int nowProgress = 0;
        for (int i = 0; i < allLoadPercent.size(); i++) {
            nowProgress += allLoadPercent.get(i);
        }
        int progress = downProgress.getProgress();
        int loadNum2 = nowProgress / loadNum;
        // The bar only moves forward, so a lower average never lowers the display. The text
        // changes together with the bar.
        if (progress < loadNum2) {
            downProgress.setProgress(loadNum2);
            loadPercent.setText(String.format("%s%%", loadNum2));
            Logger.d("http", "下载进度：" + progress + ",nowProgress" + nowProgress + ",loadNum:" + loadNum2);
        }
    }

    /**
     * Runs when hasLoad reaches loadNum. It logs completion, saves the translation choices, saves
     * the first-start flag and opens MainActivity.
     */
    private void allHasDown() {
        FirebaseUtils firebase2 = new FirebaseUtils(mContext);
        Bundle params2 = firebase2.getBundle();
        params2.putString("target", "1");
        firebase2.doLogEvent("event_guide_source_downed");
        List<BibleV2ItemDto> dtos = bibleAdapter.getData();
        // With no translation chosen, bible_cuv_simple is used as the choice to save.
        if (bibleChoose.isEmpty()) {
            bibleChoose.add("bible_cuv_simple");
        }
        Map<String, BibleV2ItemDto> mapAll = new LinkedHashMap<>();
        for (BibleV2ItemDto dto : dtos) {
            mapAll.put(dto.getId(), dto);
        }
        // The saved list follows adapter order, not bibleChoose order. It comes from the selection
        // rather than from which downloads succeeded, and its first entry becomes the reading
        // translation. If no chosen id is in the adapter, nothing is saved.
        List<BibleV2ItemDto> selectList = new ArrayList<>();
        Set<String> selectSet = new LinkedHashSet<>();
        for (BibleV2ItemDto dto : dtos) {
            if (bibleChoose.contains(dto.getId())) {
                selectList.add(mapAll.get(dto.getId()));
                selectSet.add(dto.getId());
            }
        }
        if (!selectList.isEmpty()) {
            PersonPre.saveReadingBibleId(selectList.get(0).getId());
            PersonPre.saveTransList(gson.toJson(selectList));
            PersonPre.saveContrastList(selectSet);
        }

        PersonPre.saveFirstStatue(true);
        startActivityClass(MainActivity.class);
        AppManager.getAppManager().finishAllActivity();
    }

    /**
     * 首次进入APP时获取翻译、注释和字典列表
     */

    private void firstStartDown() {
        // Five seconds after the requests start, leaves for MainActivity if any of the three list
        // flags is still false. That happens when a response is missing, failed, or threw while
        // being handled.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHttpBack1 || !isHttpBack2 || !isHttpBack3) {
                    //三个网络接口有任何一个没有返回，进入首页
                    FirebaseUtils firebase2 = new FirebaseUtils(mContext);
                    Bundle params2 = firebase2.getBundle();
                    params2.putString("target", "2");
                    firebase2.doLogEvent("event_guide_source_downed");
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        }, 5000);//隔5秒后，如果HTTP（接口返回状况）无返回，执行自定义内容


        // Translation list with argument -1. On success it stores the full list and version, keeps
        // the items for showNeedLoad, and seeds the stored lists with bible_cuv_simple.
        new HttpConnect(this, false)
                .doCall(new UserRequestHelper().getfindV2Bible(-1),
                        new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
                            @Override
                            public void onResponse(String response, BibleBookV2Dto itemSucBeans) {
                                try {
                                    isHttpBack1 = true;
                                    List<BibleV2ItemDto> dtoList = itemSucBeans.getItem();
                                    PersonPre.saveAllBibleV2List(gson.toJson(dtoList));
                                    PersonPre.saveAllBibleV2Version(itemSucBeans.getVersion());

                                    transDownList.addAll(itemSucBeans.getItem());
                                    // Takes at most one bible_cuv_simple entry. If the server list
                                    // lacks it, the seeded lists are saved as empty JSON arrays.
                                    List<BibleV2ItemDto> itemSucBeanss = new ArrayList<>();
                                    for (int i = 0; i < transDownList.size(); i++) {
                                        if ("bible_cuv_simple".equals(transDownList.get(i).getId()) && itemSucBeanss.isEmpty()) {
                                            itemSucBeanss.add(transDownList.get(i));
                                        }
                                    }
                                    // The downloaded and reading lists are only seeded when
                                    // nothing is stored yet, so values saved earlier are kept.
                                    if (TextUtils.isEmpty(PersonPre.getAlreadyDown())) {
                                        PersonPre.saveAlreadyDown(gson.toJson(itemSucBeanss));
                                    }
                                    if (TextUtils.isEmpty(PersonPre.getTransList())) {
                                        PersonPre.saveTransList(gson.toJson(itemSucBeanss));
                                    }

                                    // bible_cuv_simple is always added to the stored contrast set,
                                    // even when the server list lacks it.
                                    Set<String> selectSet = new LinkedHashSet<>(PersonPre.getContrastList());
                                    selectSet.add("bible_cuv_simple");
                                    PersonPre.saveContrastList(selectSet);
                                    dataHas++;//计数器
                                    if (dataHas == 3) {
                                        showNeedLoad();
                                    }
                                } catch (Exception e) {
                                    // A throw before the counter leaves dataHas short of 3, so
                                    // showNeedLoad never runs. Clearing the flag lets the 5 second
                                    // check leave.
                                    isHttpBack1 = false;
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                super.onFailure(errorMsg);
                            }
                        });
        // Annotation list: the version goes to preferences, every item goes to the database
        // through annotationListDao, and the items go to anDownList. Errors and failed results are
        // ignored, which leaves isHttpBack2 false.
        UserHttpHelper.getInstace(this).findBibleComment(-1,
                new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object o, BibleAnnotationResponse o2) {

                    }

                    @Override
                    public void onResultSuccess(Object o, BibleAnnotationResponse o2) {
                        try {
                            isHttpBack2 = true;
                            // The version is saved first, so the version is stored even if a later
                            // step throws.
                            PersonPre.saveBibleAnnotation(o2.getData().getVersion());
                            anDownList.addAll(o2.getData().getItem());


                            annotationListDao.saveAllData(o2.getData().getItem());//保存全部注释

                            dataHas++;//计数器
                            if (dataHas == 3) {
                                showNeedLoad();
                            }
                        } catch (Exception e) {
                            isHttpBack2 = false;
                        }
                    }

                });
        // Dictionary list: stored as JSON with its version, written to the DictionaryListDao
        // database and kept for showNeedLoad. It counts toward dataHas the same way as the other
        // two lists.
        UserHttpHelper.getInstace(this)
                .getDictionary(-1, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, this) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultFail(Object o, BibleBookResponse o2) {

                    }

                    @Override
                    public void onResultSuccess(Object o, BibleBookResponse o2) {
                        try {
                            isHttpBack3 = true;
                            PersonPre.saveDictionaryList(gson.toJson(o2.getData().getItem()));
                            PersonPre.saveDictionaryVersion(o2.getData().getVersion());
                            DictionaryListDao.getInstance().saveAllData(o2.getData().getItem());
                            dicDownList.addAll(o2.getData().getItem());
                            dataHas++;//计数器
                            if (dataHas == 3) {
                                showNeedLoad();
                            }
                        } catch (Exception e) {
                            isHttpBack3 = false;
                        }
                    }

                });

    }

    /**
     * 首次进入APP可选的资源，按系统语言给出默认选择
     */
    private void showNeedLoad() {
        // Called once, from whichever list callback counts third. It builds the per-language
        // defaults, fills the three adapters and wires their toggles.
        List<BibleV2ItemDto> itemSucBeans = new ArrayList<>();
        List<BibleAnnotationDto> annotationSucBeans = new ArrayList<>();
        List<BibleItemDto> dictionarySucBeans = new ArrayList<>();
        // Lookups by id, so only defaults the server actually lists are offered.
        Map<String, BibleV2ItemDto> mapAll = new HashMap<>();
        for (BibleV2ItemDto dto : transDownList) {
            mapAll.put(dto.getId(), dto);
        }
        Map<String, BibleAnnotationDto> mapAll2 = new HashMap<>();
        for (BibleAnnotationDto dto : anDownList) {
            mapAll2.put(dto.getId(), dto);
        }
        itemSucBeans.clear();
        // Only bibleChoose is cleared. annChoose and dicChoose start empty, and their listeners
        // are only attached further down in this method.
        bibleChoose.clear();

        Log.d("com.biblevip.tag", "showNeedLoad: " + iso);

        // Each language adds its defaults both to the shown list and to the chosen set, so every
        // shown default starts selected. A language without a case gets empty lists and hidden
        // sections.
        switch (iso) {
            case "CN":
                if (mapAll.containsKey("bible_cuv_simple")) {
                    itemSucBeans.add(mapAll.get("bible_cuv_simple"));
                    bibleChoose.add("bible_cuv_simple");
                }
                if (mapAll.containsKey("bible_new_international_version")) {
                    itemSucBeans.add(mapAll.get("bible_new_international_version"));
                    bibleChoose.add("bible_new_international_version");
                }

                if (mapAll.containsKey("bible_new_chinese_version_simple")) {
                    itemSucBeans.add(mapAll.get("bible_new_chinese_version_simple"));
                    bibleChoose.add("bible_new_chinese_version_simple");
                }
                if (mapAll2.containsKey("comment_cmcsjzhjd_simple")) {
                    BibleAnnotationDto dto = mapAll2.get("comment_cmcsjzhjd_simple");
                    // setName changes the same object held in anDownList, so this fixed display
                    // name replaces the server name for the item.
                    dto.setName("圣经综合解读");
                    annotationSucBeans.add(dto);
                    annChoose.add(dto.getId());
                }
                if (mapAll2.containsKey("comment_jingduben_simple")) {
                    BibleAnnotationDto dto = mapAll2.get("comment_jingduben_simple");
                    dto.setName("精读本圣经");
                    annotationSucBeans.add(dto);
                    annChoose.add(dto.getId());
                }
                // CN stops at the first matching dictionary. The TW and EN loops below scan the
                // whole list and add every match.
                for (int i = 0; i < dicDownList.size(); i++) {
                    if (dicDownList.get(i).getId().equals("CDROM_zh_simple")) {
                        dictionarySucBeans.add(dicDownList.get(i));
                        dicChoose.add(dicDownList.get(i).getId());
                        break;
                    }
                }
                originalName.setText("简体中文信望爱CBOL圣经原文");
                // The original text starts unselected in CN and TW, so it is only fetched if the
                // user taps it.
                originalName.setSelected(false);
                break;
            case "TW":
                if (mapAll.containsKey("bible_cuv_traditional")) {
                    itemSucBeans.add(mapAll.get("bible_cuv_traditional"));
                    bibleChoose.add("bible_cuv_traditional");
                }
                if (mapAll.containsKey("bible_new_international_version")) {
                    itemSucBeans.add(mapAll.get("bible_new_international_version"));
                    bibleChoose.add("bible_new_international_version");
                }
                if (mapAll.containsKey("bible_new_chinese_version_traditional")) {
                    itemSucBeans.add(mapAll.get("bible_new_chinese_version_traditional"));
                    bibleChoose.add("bible_new_chinese_version_traditional");
                }
                if (mapAll2.containsKey("comment_cmcsjzhjd_traditional")) {
                    BibleAnnotationDto dto = mapAll2.get("comment_cmcsjzhjd_traditional");
                    dto.setName("聖經綜合解讀");
                    annotationSucBeans.add(dto);
                    annChoose.add(dto.getId());
                }
                if (mapAll2.containsKey("comment_jingduben_traditional")) {
                    BibleAnnotationDto dto = mapAll2.get("comment_jingduben_traditional");
                    dto.setName("精讀本聖經");
                    annotationSucBeans.add(dto);
                    annChoose.add(dto.getId());
                }
                for (int i = 0; i < dicDownList.size(); i++) {
                    if (dicDownList.get(i).getId().equals("background_zh_traditional")) {
                        dictionarySucBeans.add(dicDownList.get(i));
                        dicChoose.add(dicDownList.get(i).getId());
                    }
                }
                originalName.setText("繁體中文信望愛CBOL聖經原文");
                originalName.setSelected(false);
                break;
            case "EN":
                if (mapAll.containsKey("bible_new_international_version")) {
                    itemSucBeans.add(mapAll.get("bible_new_international_version"));
                    bibleChoose.add("bible_new_international_version");
                }
                if (mapAll.containsKey("bible_king_james_version")) {
                    itemSucBeans.add(mapAll.get("bible_king_james_version"));
                    bibleChoose.add("bible_king_james_version");
                }
                if (mapAll.containsKey("bible_american_standard_version")) {
                    itemSucBeans.add(mapAll.get("bible_american_standard_version"));
                    bibleChoose.add("bible_american_standard_version");
                }
                if (mapAll.containsKey("bible_cuv_simple")) {
                    itemSucBeans.add(mapAll.get("bible_cuv_simple"));
                    bibleChoose.add("bible_cuv_simple");
                }
                if (mapAll2.containsKey("comment_matthew_henry_complete")) {
                    BibleAnnotationDto dto = mapAll2.get("comment_matthew_henry_complete");
                    annotationSucBeans.add(dto);
                    annChoose.add(dto.getId());
                }
                for (int i = 0; i < dicDownList.size(); i++) {
                    if (dicDownList.get(i).getId().equals("free_bible_dictionarys")) {
                        dictionarySucBeans.add(dicDownList.get(i));
                        dicChoose.add(dicDownList.get(i).getId());
                    }
                }
                // EN has no original-text option; both views are removed from the layout.
                originalName.setVisibility(View.GONE);
                originalText.setVisibility(View.GONE);
                break;
            // MM and TH get translations only. Their annotation and dictionary lists stay empty
            // and are hidden below.
            case "MM":
                if (mapAll.containsKey("bible_judson_myanmar")) {
                    itemSucBeans.add(mapAll.get("bible_judson_myanmar"));
                    bibleChoose.add("bible_judson_myanmar");
                }
                if (mapAll.containsKey("bible_garrad_myanmar")) {
                    itemSucBeans.add(mapAll.get("bible_garrad_myanmar"));
                    bibleChoose.add("bible_garrad_myanmar");
                }
                if (mapAll.containsKey("bible_new_international_version")) {
                    itemSucBeans.add(mapAll.get("bible_new_international_version"));
                    bibleChoose.add("bible_new_international_version");
                }
                if (mapAll.containsKey("bible_cuv_simple")) {
                    itemSucBeans.add(mapAll.get("bible_cuv_simple"));
                    bibleChoose.add("bible_cuv_simple");
                }
                break;
            case "TH":
                if (mapAll.containsKey("bible_thai_thsv_2011")) {
                    itemSucBeans.add(mapAll.get("bible_thai_thsv_2011"));
                    bibleChoose.add("bible_thai_thsv_2011");
                }
                if (mapAll.containsKey("bible_thai_thsv_1971")) {
                    itemSucBeans.add(mapAll.get("bible_thai_thsv_1971"));
                    bibleChoose.add("bible_thai_thsv_1971");
                }
                if (mapAll.containsKey("bible_new_international_version")) {
                    itemSucBeans.add(mapAll.get("bible_new_international_version"));
                    bibleChoose.add("bible_new_international_version");
                }
                if (mapAll.containsKey("bible_cuv_simple")) {
                    itemSucBeans.add(mapAll.get("bible_cuv_simple"));
                    bibleChoose.add("bible_cuv_simple");
                }
                break;
        }
        // All three lists scroll horizontally.
        versionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bibleAdapter = new BibleAdapter(versionList);
        versionList.setAdapter(bibleAdapter);
        bibleAdapter.setData(itemSucBeans);

        annotationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        anAdapter = new AnAdapter(annotationList);
        annotationList.setAdapter(anAdapter);
        anAdapter.setData(annotationSucBeans);


        // An empty section hides both its heading and its list. A filled one re-shows the heading
        // that initWidget may have made invisible for other languages.
        if (annotationSucBeans.isEmpty()) {
            annotationName.setVisibility(View.INVISIBLE);
            annotationList.setVisibility(View.INVISIBLE);
        } else {
            annotationName.setVisibility(View.VISIBLE);
        }

        dictionaryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dicAdapter = new DicAdapter(dictionaryList);
        dictionaryList.setAdapter(dicAdapter);
        dicAdapter.setData(dictionarySucBeans);

        if (dictionarySucBeans.isEmpty()) {
            dictionaryName.setVisibility(View.INVISIBLE);
            dictionaryList.setVisibility(View.INVISIBLE);
        } else {
            dictionaryName.setVisibility(View.VISIBLE);
        }

        // Each toggle flips its id in the matching set and ignores taps once downloads started.
        // downAll is hidden only when no resource of any kind and no original text is chosen.
        bibleAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View convertView, int position) {
                if (hasDown) {
                    return;
                }
                if ("bible_cuv_simple".equals(bibleAdapter.getItem(position).getId())) {
                    showToast();
                    return;
                }
                if (bibleChoose.contains(bibleAdapter.getItem(position).getId())) {
                    bibleChoose.remove(bibleAdapter.getItem(position).getId());
                } else {
                    bibleChoose.add(bibleAdapter.getItem(position).getId());
                }
                if (bibleChoose.isEmpty() && annChoose.isEmpty() && dicChoose.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else {
                    if (!isDown) {
                        downAll.setVisibility(View.VISIBLE);
                    }
                }
                // Redraws so fillData reflects the new selection state.
                bibleAdapter.notifyDataSetChanged();
            }
        });
        anAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View convertView, int position) {
                if (hasDown) {
                    return;
                }
                if (annChoose.contains(anAdapter.getItem(position).getId())) {
                    annChoose.remove(anAdapter.getItem(position).getId());
                } else {
                    annChoose.add(anAdapter.getItem(position).getId());
                }
                anAdapter.notifyDataSetChanged();
                if (bibleChoose.isEmpty() && annChoose.isEmpty() && dicChoose.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else {
                    if (!isDown) {
                        downAll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        dicAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View convertView, int position) {
                if (hasDown) {
                    return;
                }
                if (dicChoose.contains(dicAdapter.getItem(position).getId())) {
                    dicChoose.remove(dicAdapter.getItem(position).getId());
                } else {
                    dicChoose.add(dicAdapter.getItem(position).getId());
                }
                dicAdapter.notifyDataSetChanged();
                if (bibleChoose.isEmpty() && annChoose.isEmpty() && dicChoose.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else {
                    if (!isDown) {
                        downAll.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Releases the skip countdown in startTime and shows the start and skip buttons.
        hasGetAllList = true;
        downAll.setVisibility(View.VISIBLE);
        skipStart.setVisibility(View.VISIBLE);
    }


    private void showToast() {
        ToastUtil.showMessage(this, "默认资源无法取消");
    }

    /**
     * 圣经翻译列表
     */
    private class BibleAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {

        /**
         * All three adapters share the item_start_bible_suggest layout and differ only in their
         * label and their selection set.
         */
        public BibleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto itemSucBean) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            // The item_start view is hidden for the first item and shown for every later one.
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            textView.setText(itemSucBean.getAbbr());
            // bible_cuv_simple is always drawn as selected; a tap on it only shows a toast.
            if (bibleChoose.contains(itemSucBean.getId()) || itemSucBean.getId().equals("bible_cuv_simple")) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            // Taps on the name reach the item child click listener set in showNeedLoad.
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    /**
     * 圣经注释列表
     */
    private class AnAdapter extends BGARecyclerViewAdapter<BibleAnnotationDto> {

        public AnAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BibleAnnotationDto itemSucBean) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Shows getName, which showNeedLoad may have replaced for the CN and TW defaults.
            textView.setText(itemSucBean.getName());
            if (annChoose.contains(itemSucBean.getId())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    /**
     * 圣经字典列表
     */
    private class DicAdapter extends BGARecyclerViewAdapter<BibleItemDto> {

        public DicAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BibleItemDto itemSucBean) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Dictionaries show their short name.
            textView.setText(itemSucBean.getNameMin());
            if (dicChoose.contains(itemSucBean.getId())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    /**
     * 检查翻译是否可下载，可下载则开始下载
     */

    private void getBibleCanDown(BibleV2ItemDto bibleItemDto, int downLoadPosition) {
        // Asks the server whether a translation (type 1) may be downloaded. The user id falls back
        // to the device UUID when none is stored; a200 marks a tablet and a100 a phone, and the
        // version name gets a /b suffix. Data 1 starts downBible. Anything else shows an error,
        // and the item is never counted, so only the 30 s or 2 min checks then leave this screen.
        UserHttpHelper.getInstace(this).getBibleDown(1, bibleItemDto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Suppresses the loading indicator for this request.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse bookSucBeans) {
                        if (bookSucBeans.getData() == 1) {
                            downBible(bibleItemDto, downLoadPosition);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    private void getAnCanDown(BibleAnnotationDto bibleItemDto, int downLoadPosition) {
        // Same check with type 2 for annotations; data 1 leads to downAnnotation. Other answers
        // leave the item uncounted, as in getBibleCanDown.
        UserHttpHelper.getInstace(this).getBibleDown(2, bibleItemDto.getId(),
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse bookSucBeans) {
                        if (bookSucBeans.getData() == 1) {
                            downAnnotation(bibleItemDto, downLoadPosition);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    /**
     * 下载并解压圣经翻译
     */
    private void downBible(BibleV2ItemDto itemDto, int downLoadPosition) {
        // Returns without counting the item when space runs out, which leaves hasLoad short of
        // loadNum.
        if (!DownloadUtils.hasEnoughSpace()) {
            return;
        }
        // Also fetches the font when the translation names one.
        if (itemDto != null && !TextUtils.isEmpty(itemDto.getTtf())){
            BibleTTfTools.doDownTtf(itemDto);
        }
        RequestParams requestParams = new RequestParams(itemDto.getDownUrl());
        requestParams.setHeader("Referer", "http://publisher.example");
        // The archive is saved as the id plus .7z under downLoadMain and then extracted into
        // downBook.
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Logger.d("down", "下载了：" + itemDto.getAbbr());
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    // Posts an event keyed down_percent plus the id with the value done, for any
                    // subscriber tracking this translation.
                    EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "done"));
                    BibleTranslateDataTools tools = new BibleTranslateDataTools();
                    List<BibleV2ItemDto> downList = tools.getDownList();

                    // Merges into the stored downloaded and reading lists by id. LinkedHashMap
                    // keeps the stored order; putting an existing id replaces its entry in place,
                    // while a new id goes last.
                    Map<String, BibleV2ItemDto> map = new LinkedHashMap<>();
                    for (BibleV2ItemDto dto : downList) {
                        map.put(dto.getId(), dto);
                    }
                    List<BibleV2ItemDto> transList = tools.getTransList();
                    Map<String, BibleV2ItemDto> map2 = new LinkedHashMap<>();
                    for (BibleV2ItemDto dto : transList) {
                        map2.put(dto.getId(), dto);
                    }
                    map.put(itemDto.getId(), itemDto);
                    PersonPre.saveAlreadyDown(gson.toJson(new ArrayList<>(map.values())));//已下载列表
                    map2.put(itemDto.getId(), itemDto);
                    PersonPre.saveTransList(gson.toJson(new ArrayList<>(map2.values())));//翻译列表

                    // Adds the id to the stored contrast set; being a set, a second add of the
                    // same id changes nothing.
                    Set<String> selectSet = new LinkedHashSet<>(PersonPre.getContrastList());
                    selectSet.add(itemDto.getId());
                    PersonPre.saveContrastList(selectSet);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counted outside the try, so a failed extraction still lets the flow reach
                // allHasDown.
                hasLoad++;
                if (hasLoad == loadNum) {
                    allHasDown();
                }
            }

            // A failed or cancelled download is not counted, so only the 30 s or 2 min checks then
            // leave this screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            /**
             * 进度只增不减
             */
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The slot only rises. Example: 300 of 1200 bytes gives 300*100/1200 = 25 %, and a
                // later report of 20 % is ignored.
                int downloadPercent = allLoadPercent.get(downLoadPosition);
                int percent = (int) (current * 100 / total);
                if (downloadPercent < percent) {
                    allLoadPercent.set(downLoadPosition, percent);
                    showPercent();
                }
            }
        });
    }


    /**
     * 圣经注释：本地已有最新版本则直接记录，否则下载
     */
    private void judgeAnnotation(BibleAnnotationDto annotationDto, int downLoadPosition) {
        // The local database file is the id plus .db under downAnnotation.
        File file = new File(DownloadUtils.downAnnotation + "/" + annotationDto.getId() + ".db");
        if (file.exists()) {
            // Downloads again only when the stored version is older than the server's. An equal or
            // newer local copy counts as done without any network.
            if (annotationDao.getAnnSum(annotationDto.getId()).getVersion() < annotationDto.getVersion()) {
                getAnCanDown(annotationDto, downLoadPosition);
            } else {//已下载且为最新版本，不再更新
                // Registers the existing copy in the same three stored lists that downAnnotation
                // updates. Its id is added only once, and it becomes the reading annotation if
                // none is set.
                List<String> alreadyDown = new ArrayList<>();
                if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList())) {//已经下载过的列表
                    alreadyDown = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(),
                            new TypeToken<List<String>>() {
                            }.getType());
                }
                List<BibleAnnotationDto> fullDowns = new ArrayList<>();//已经下载过的bean列表
                List<String> annotationSelect = new ArrayList<>();//选中的注释列表
                if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList2())) {
                    fullDowns = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(),
                            new TypeToken<List<BibleAnnotationDto>>() {
                            }.getType());
                }
                if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                    annotationSelect = Tools.getJson2ArrayList(PersonPre.getAnnotationSelectList(),
                            new TypeToken<List<String>>() {
                            }.getType());
                }
                if (!alreadyDown.contains(annotationDto.getId())) {
                    alreadyDown.add(annotationDto.getId());

                    fullDowns.add(annotationDto);
                }
                if (!annotationSelect.contains(annotationDto.getId())) {
                    annotationSelect.add(annotationDto.getId());
                }
                if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
                    PersonPre.saveAnntaationReadId(annotationDto.getId());
                }

                // Marks the slot complete and counts the item before the lists are saved. If this
                // is the last item, allHasDown runs first and these saves follow it.
                allLoadPercent.set(downLoadPosition, 100);//默认成功，占比100%
                showPercent();
                hasLoad++;
                if (hasLoad == loadNum) {
                    allHasDown();
                }
                PersonPre.saveAnnotationDownList2(gson.toJson(fullDowns));
                PersonPre.saveAnnotationDownList(gson.toJson(alreadyDown));
                PersonPre.saveAnnotationSelectList(gson.toJson(annotationSelect));
            }
        } else {
            // No local file, so the server is asked first.
            getAnCanDown(annotationDto, downLoadPosition);
        }
    }

    /**
     * 下载并解压注释
     */
    private void downAnnotation(BibleAnnotationDto annotationDto, int downLoadPosition) {
        // Skipped uncounted on low space, like downBible.
        if (!DownloadUtils.hasEnoughSpace()) {
            return;
        }
        RequestParams requestParams = new RequestParams(annotationDto.getDownUrl());
        requestParams.setHeader("Referer", "http://publisher.example");
        // Saved as the id plus .7z inside downAnnotation, the same folder the databases are
        // extracted into.
        requestParams.setSaveFilePath(DownloadUtils.downAnnotation + "/" + annotationDto.getId() + ".7z");

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation);
                    List<String> alreadyDown = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList())) {
                        alreadyDown = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(),
                                new TypeToken<List<String>>() {
                                }.getType());
                    }
                    List<String> annotationSelect = new ArrayList<>();//选中的注释列表
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                        annotationSelect = Tools.getJson2ArrayList(PersonPre.getAnnotationSelectList(),
                                new TypeToken<List<String>>() {
                                }.getType());
                    }
                    List<BibleAnnotationDto> fullDowns = new ArrayList<>();//已经下载过的列表
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList2())) {
                        fullDowns = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(),
                                new TypeToken<List<BibleAnnotationDto>>() {
                                }.getType());
                    }
                    // The id list and the bean list stay in step: a bean is added only when its id
                    // is new.
                    if (!alreadyDown.contains(annotationDto.getId())) {
                        alreadyDown.add(annotationDto.getId());
                        fullDowns.add(annotationDto);
                    }
                    if (!annotationSelect.contains(annotationDto.getId())) {
                        annotationSelect.add(annotationDto.getId());
                    }
                    PersonPre.saveAnnotationDownList(gson.toJson(alreadyDown));
                    PersonPre.saveAnnotationSelectList(gson.toJson(annotationSelect));
                    PersonPre.saveAnnotationDownList2(gson.toJson(fullDowns));
                    // The first annotation to finish becomes the reading one only if none was set
                    // before.
                    if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
                        PersonPre.saveAnntaationReadId(annotationDto.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set to 100 even when extraction failed, so a successful transfer always
                // completes its slot.
                allLoadPercent.set(downLoadPosition, 100);//默认成功，占比100%
                showPercent();
                hasLoad++;
                if (hasLoad == loadNum) {
                    allHasDown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Unlike downBible, this writes every report, so a slot can go down. showPercent
                // still never moves the bar back.
                allLoadPercent.set(downLoadPosition, (int) (current * 100 / total));
                showPercent();
            }
        });
    }

    /**
     * 圣经字典
     */

    private void downDic(BibleItemDto bibleItemDto, int downLoadPosition) {
        // Skipped uncounted on low space, like the other downloads.
        if (!DownloadUtils.hasEnoughSpace()) {
            return;
        }
        DictionaryDataTools dictionaryDataTools = new DictionaryDataTools();
        RequestParams requestParams = new RequestParams(bibleItemDto.getDownUrl());
        requestParams.setHeader("Referer", "http://publisher.example");
        // Saved under downLoadMain as the id plus .7z and extracted into the shared downDictionary
        // folder.
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + bibleItemDto.getId() + ".7z");

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                try {
                    //处理字典全都进入一个文件夹
                    Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.downDictionary);
                    List<BibleItemDto> dictionaryDown = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getDictionaryLoad())) {
                        dictionaryDown = Tools.getJson2ArrayList(PersonPre.getDictionaryLoad(),
                                new TypeToken<List<BibleItemDto>>() {
                                }.getType());
                    }
                    // Checks by id whether the dictionary is already listed, so the same entry is
                    // not added twice.
                    boolean hasContained = false;
                    for (BibleItemDto dto : dictionaryDown) {
                        if (dto.getId().equals(bibleItemDto.getId())) {
                            hasContained = true;
                        }
                    }
                    if (!hasContained) {
                        dictionaryDown.add(bibleItemDto);
                    }
                    // Registration goes through DictionaryDataTools. Each finished dictionary
                    // becomes the reading one, so with several the last to finish wins.
                    dictionaryDataTools.addDownLoadData(bibleItemDto);
                    PersonPre.saveDictionaryRead(bibleItemDto.getId());//设置当前阅读的字典

                    Handler handler1 = new Handler();
                    // The archive is deleted through a Handler 500 ms after extraction.
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.deleteFile(result.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counted even if extraction threw, as in downAnnotation.
                allLoadPercent.set(downLoadPosition, 100);
                showPercent();
                hasLoad++;
                if (hasLoad == loadNum) {
                    allHasDown();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The same plain percent as in downAnnotation.
                allLoadPercent.set(downLoadPosition, (int) (current * 100 / total));
                showPercent();
            }
        });

    }

    private void judgeLoadOriginal() {
        // CN asks for the simplified package and every other language for the traditional one,
        // using type 2 as for annotations. Data 1 starts downOriginal.
        UserHttpHelper.getInstace(this).getBibleDown(2,
                iso.equals("CN") ? "CBOL_Simplified" : "CBOL_Traditional",
                TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse bookSucBeans) {
                        if (bookSucBeans.getData() == 1) {
                            downOriginal();
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    private void downOriginal() {
        // Skipped uncounted on low space, like the other downloads.
        if (!DownloadUtils.hasEnoughSpace()) {
            return;
        }
        // The URL depends on iso, and the archive goes to downLoadMain as CBOL_Simplified.7z or
        // CBOL_Traditional.7z.
        RequestParams requestParams = new RequestParams(iso.equals("CN") ?
                AppConstants.simpleUrl : AppConstants.traditionalUrl + getPackageInfo().versionCode);
        requestParams.setHeader("Referer", "http://publisher.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + (iso.equals("CN") ? "/CBOL_Simplified" + ".7z"
                : "/CBOL_Traditional" + ".7z"));
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Extraction is handed to unZip, which runs it in a background task.
                unZip(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The original always uses the last slot, loadNum - 1, because the down_all click
                // counts it last.
                allLoadPercent.set(loadNum - 1, (int) (current * 100 / total));
                showPercent();
            }
        });
    }

    private void unZip(final File result) {
        // Extracts into a subfolder of downOriginal named after the package, sets the reading
        // original if none is set, counts the item, and deletes the archive only on success.
        x.task().start(new AbsTask<Object>() {

            @Override
            protected Object doBackground() throws Throwable {
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downOriginal +
                        (iso.equals("CN") ? "/CBOL_Simplified" : "/CBOL_Traditional"));

                // An already chosen original is kept; only an empty choice is filled.
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    PersonPre.saveReadingOriginal(iso.equals("CN")
                            ? "CBOL_Simplified" : "CBOL_Traditional");
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result2) {
                // Runs only after a successful extraction, so on error the archive stays on disk.
                DownloadUtils.deleteFile(result.getPath());
                // Counted only when extraction returns normally; a throw skips the count and goes
                // to onError.
                hasLoad++;
                if (hasLoad == loadNum) {
                    allHasDown();
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {

            }
        });
    }

}
