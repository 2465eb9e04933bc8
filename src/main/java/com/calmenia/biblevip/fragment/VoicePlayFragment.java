/*
 * Runs the audio Bible tab. It loads the catalogue of voice items from a cached JSON file and then
 * from the server, groups them by language, and shows them in a grid under a row of language tabs.
 * Above that grid sit a header that resumes the newest listening record and a small grid of recent
 * records. Playback itself belongs to the host activity's read binder; this fragment only asks it
 * to change item, play, pause or skip, and redraws when EventBus posts "voice_frag_change"
 * messages carrying state and progress. Before opening the reading screen it makes sure the
 * translation database and, for items with hasPeo == 1, the follow-along database exist,
 * downloading and extracting 7z archives behind one progress dialog when they don't. The fields
 * voiceListItemDto, saveDto_pub and mode carry the chosen item from the click handlers into those
 * asynchronous callbacks, and initWidget must run first because it creates the activity reference,
 * Gson, the DAO and every adapter the other methods use.
 */
package com.calmenia.biblevip.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.view.circleprogressview.CircleProgressView;
import com.lzx.starrysky.StarrySky;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.read.VoiceDetailActivity;
import com.calmenia.biblevip.read.VoiceLanguageActivity;
import com.calmenia.biblevip.read.VoiceManagerActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.VoiceRecordActivity;
import com.calmenia.biblevip.read.VoiceSearchActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.view.CustomTextSwitcher;
import com.calmenia.biblevip.view.MarqueeTextView;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceListResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views come from fragment_voice_play_new through xUtils annotations: ContentView names the layout
 * and each ViewInject field is bound to its id, so none of these fields are looked up with
 * findViewById.
 */
@SuppressLint("NonConstantResourceId")
@ContentView(value = R.layout.fragment_voice_play_new)
public class VoicePlayFragment extends BaseFragment {

    /**
     * Host activity cast in initWidget; every playback action goes through its read binder, and
     * its data map resolves a record's voice id to the full catalogue item.
     */
    private MainActivity activity;
    /**
     * One dialog shared by all three download paths; each path swaps the message in before showing
     * it, and it is not cancelable, so the user waits until the download succeeds or fails.
     */
    private ProgressDialog pd;
    @ViewInject(value = R.id.voice_read_container)
    LinearLayout voiceReadContainer;
    @ViewInject(value = R.id.voice_read_img)
    ImageView voiceReadImg;
    @ViewInject(value = R.id.voice_read_name)
    TextView voiceReadName;
    @ViewInject(value = R.id.voice_read_statue)
    MarqueeTextView voiceReadStatue;
    /**
     * Bound to the same head_all view as the header field below; this reference is only used to
     * repaint the background in onResume, while header is used to show or hide it.
     */
    @ViewInject(value = R.id.head_all)
    private LinearLayout headerAll;
    @ViewInject(value = R.id.voice_set)
    TextView voiceSet;
    @ViewInject(value = R.id.play_voice)
    ImageView playVoice;
    @ViewInject(R.id.layout_list)
    LinearLayout layout_list;
    @ViewInject(R.id.home_progress)
    ProgressBar homeProgress;
    @ViewInject(R.id.title_record_text)
    private TextView titleRecordText;
    @ViewInject(R.id.more_record)
    private TextView recordMore;
    @ViewInject(R.id.record_grid)
    private GridView recordGrid;
    /**
     * A single adapter instance feeds both recycler_list and recycler_top, so the in-body tab row
     * and the pinned copy always show the same tabs and selection.
     */
    CommonRecyclerAdapter languageKeyAdapter;
    VoiceItemAdapter voiceItemAdapter;
    private Gson gson;
    private AlertDialog alertDialog;
    private BibleReadDao bibleReadDao;
    @ViewInject(R.id.view_news)
    View view_news;
    @ViewInject(R.id.layout_news)
    LinearLayout layout_news;
    /**
     * Catalogue grouped by language key: "HEGR" for items whose iso is HE or GR, the iso itself
     * when it is in the app's language group list, and "other" for everything else. Rebuilt from
     * scratch on each resetData.
     */
    private Map<String, List<VoiceListItemDto>> languageVoiceMap;
    /**
     * Keys from the user's saved language list that actually exist in languageVoiceMap, in the
     * order produced by LanguageUtil.sortLanguageGroup.
     */
    List<String> languageKey;
    /**
     * Set at the start of initWidget; the EventBus handler ignores messages until it is true.
     */
    private boolean hasShowed = false;
    /**
     * Key of the tab whose items fill the grid; the tab with this key is drawn bold in the
     * selected color.
     */
    String selectLanguage;
    private VoiceRecordAdapter voiceRecordAdapter;
    @ViewInject(R.id.no_voice_show)
    TextView noVoiceShow;
    @ViewInject(R.id.layout_date)
    LinearLayout layout_date;
    @ViewInject(R.id.head_all)
    LinearLayout header;

    @ViewInject(R.id.view_margin)
    View view_margin;
    /**
     * Record whose book, chapter and listen time are used when a download callback finally opens
     * VoiceReadActivity.
     */
    VoiceRecordSaveDto saveDto_pub;
    /**
     * Catalogue item the current click refers to; the download and upload methods read its tid,
     * aid and version, so it must be set before any of them is called.
     */
    VoiceListItemDto voiceListItemDto;
    @ViewInject(R.id.recycler_top)
    RecyclerView recycler_top;
    @ViewInject(R.id.recycler_list)
    RecyclerView recycler_list;
    @ViewInject(R.id.top_container)
    LinearLayout topContainer;
    @ViewInject(R.id.layout_bottom)
    LinearLayout layout_bottom;
    @ViewInject(R.id.recycle_language)
    RecyclerView recycle_language;
    @ViewInject(R.id.layout_body_scroll)
    NestedScrollView layout_body_scroll;
    @ViewInject(R.id.tv_ex_title)
    CustomTextSwitcher tv_ex_title;
    @ViewInject(R.id.layout_top)
    LinearLayout layout_top;

    /**
     * 1 when the record's allTime is above 1000, otherwise 2; set in onHistoryClick and passed on
     * to VoiceReadActivity after the downloads finish.
     */
    int mode = -1;
    /**
     * Timestamp shared by several buttons; a second tap within 1500 ms of the last accepted one is
     * ignored, whichever button it lands on.
     */
    private long clickTime = -1;
    private boolean hasHead = false;//是不是显示了头部局
    /**
     * Stays true until resetData builds at least one language group; gates initRecord and the
     * choice between the "no voice" text and the data layout.
     */
    boolean isDataEmpty = true;

    /**
     * Last known orientation, read in initWidget and updated on configuration change, used to pick
     * the grid's column count.
     */
    int orientation;

    /**
     * Rebuilds the grid's layout manager because the column count depends on orientation:
     * landscape gives 6 columns on a pad and 5 on a phone, portrait gives 4 and 3.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recycle_language.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        } else {
            recycle_language.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 4 : 3));
        }
    }

    /**
     * 打开小程序
     */
    private void openLittle(String miniId, String url) {
        // Shows a tip and stops when WeChat isn't installed; otherwise sends a request to open the
        // release build of the mini program named by miniId at the page path url.
        boolean isWeChatAward = JudgeUtils.isWeixinAvilible(getContext());
        if (!isWeChatAward) {
            showTips(getString(R.string.no_we_chat_notice));
            return;
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniId;
        req.path = url;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        msgApi.sendReq(req);
    }


    /**
     * Sets up every view, adapter and listener, then loads the catalogue; adapters must exist
     * before getVoiceAllData because resetData fills them.
     */
    @Override
    public void initWidget(View view) {
        super.initWidget(view);

        hasShowed = true;
        activity = (MainActivity) getActivity();
        orientation = getResources().getConfiguration().orientation;
        // Registered here and unregistered in onDestroy; events arrive on the main thread.
        EventBus.getDefault().register(this);
        layout_news.setVisibility(View.GONE);
        view_news.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.GONE);
        initProgress();

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        voiceSet.setCompoundDrawables(null, UIUtils.getInitDrawable(getContext(), (PersonPre.getDark()
                ? R.drawable.homepage_set_dark : R.drawable.homepage_set_light)), null, null);
        // Selected means "not playing": a tap while selected starts or resumes playback, a tap
        // while unselected pauses. It starts selected because nothing is playing yet.
        playVoice.setSelected(true);

        // Recent-record grid: 3 columns on a pad, 2 on a phone.
        recordGrid.setNumColumns(JudgeUtils.isPad(getContext()) ? 3 : 2);
        voiceRecordAdapter = new VoiceRecordAdapter();
        recordGrid.setAdapter(voiceRecordAdapter);

        //记录看更多
        recordMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick())
                    return;
                // Passes the id of the item loaded in the binder, or an empty string when nothing
                // is loaded.
                VoiceRecordActivity.start(activity, activity.getReadBinder().getVoiceData() != null ? activity.getReadBinder().getVoiceData().getId() : "");
                new FirebaseUtils(activity).doLogEvent("page_audio_record");
            }
        });
        // Action 1 comes from a tap on the record's icon and action 2 from a tap on its card. When
        // the catalogue knows the record's item but its translation database isn't present, the
        // translation is downloaded first and onHistoryClick runs afterwards from the download's
        // success callback; otherwise it runs at once.
        voiceRecordAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(final int id, final int position) {
                Log.e(TAG, "wu2 ");
                Log.e(TAG, "position===" + id + position);

                VoiceRecordSaveDto dto = voiceRecordAdapter.getValue(position);
                // Looks up the full catalogue item by the record's voice id; null means the
                // current catalogue has no such item, and the download check is skipped.
                voiceListItemDto = activity.getDataMap().get(dto.getV());
                if (null != voiceListItemDto) {
                    //先判断译本是否下载
                    if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                        loadTranslateDb(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onHistoryClick(id, position);
                            }
                        });
                        return;
                    }
                }
                onHistoryClick(id, position);

            }
        });
        // Long press asks for confirmation, then deletes the stored records for that voice id,
        // drops the row from the grid and calls onResume so the header, record list and colors are
        // rebuilt from the database.
        voiceRecordAdapter.setOnViewLongClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(final int action, final int position) {
                Log.e(TAG, "wu2 long press");
                DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_voice_record), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除数据库逻辑
                        VoiceRecordDao voiceRecordDao = VoiceRecordDao.getInstance(getContext());
                        VoiceRecordSaveDto saveDto = voiceRecordAdapter.getValue(position);
                        voiceRecordDao.deleteRecord(saveDto.getV());
                        voiceRecordAdapter.remove(position);
                        onResume();
                    }
                });
            }
        });
        // Plays the tapped record straight away without opening any screen; any exception thrown
        // on the way ends the handler without a message.
        recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //直接播放功能
                try {
                    VoiceRecordSaveDto dto = voiceRecordAdapter.getValue(position);
                    if (activity.getReadBinder() == null)
                        return;
                    // The record's item is already loaded in the binder, so playback is left as it
                    // is rather than restarted.
                    if (activity.getReadBinder().getVoiceData() != null && activity.getReadBinder().getVoiceData().getId().equals(dto.getV()))
                        return;
                    // The same 1000 threshold decides elsewhere whether times are shown in
                    // thousandths (divided by 1000) or raw; e.g. allTime 185000 gives mode 1 and a
                    // 185-step progress ring.
                    int mode = dto.getAllTime() > 1000 ? 1 : 2;
                    activity.getReadBinder().changeVoiceId(activity.getDataMap().get(dto.getV()), dto.getB(), dto.getC(), mode, dto.getListenTime());
                    FirebaseUtils utils = new FirebaseUtils(activity);
                    utils.getBundle().putString("dataid", activity.getReadBinder().getVoiceData().getId());
                    utils.getBundle().putString("title", activity.getReadBinder().getVoiceData().getAnamem());
                    utils.doLogEvent("event_audio_paly");
                } catch (Exception e) {
                }
            }
        });
        voiceReadStatue.setSelected(true);
        // Hides the floating player tagged voice_tag when this tab is set up.
        if (FloatWindow.get("voice_tag") != null)
            FloatWindow.get("voice_tag").hide();
        setStartWord();
        // Tab row adapter; getItemCount caps it at three tabs even when more languages are
        // selected, and the rest are reached through the "more" buttons that open
        // VoiceLanguageActivity.
        languageKeyAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                if (mDatas.size() > 3)
                    return 3;
                return mDatas.size();
            }

            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, final String language, int position) {
                TextView tvTitle = (TextView) holder.getView(R.id.tv_language);
                // Holders are reused, so the plain typeface is restored on every bind; without it
                // a recycled view from the selected tab would stay bold.
                tvTitle.setTypeface(Typeface.DEFAULT);
                tvTitle.setText(LanguageUtil.getLanguageGroupTitle(language, appLanguageType, false));
                holder.setTextColor(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The first tab hides its left spacer and the third (last possible) hides its
                // divider line, so the row has no stray edge.
                if (position == 0)
                    holder.setViewVisibility(R.id.view_left, View.GONE);
                else
                    holder.setViewVisibility(R.id.view_left, View.VISIBLE);
                if (position == 2)
                    holder.setViewVisibility(R.id.view_line, View.GONE);
                else
                    holder.setViewVisibility(R.id.view_line, View.VISIBLE);
                if (language.equals(selectLanguage)) {
                    tvTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    Typeface font = Typeface.DEFAULT_BOLD;
                    tvTitle.setTypeface(font);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(getContext(),
                        PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab selects its language, refills the voice grid from that
                        // group, and rebinds the tabs so the bold highlight moves.
                        selectLanguage = language;
                        upLanguageAdapter();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // The same tab adapter is attached to the in-body row and to the pinned top row; the
        // scroll listener below decides which of the two is visible.
        recycler_list.setAdapter(languageKeyAdapter);
        recycler_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recycler_top.setAdapter(languageKeyAdapter);
        recycler_top.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        voiceItemAdapter = new VoiceItemAdapter(recycle_language);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recycle_language.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        } else {
            recycle_language.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 4 : 3));
        }
        recycle_language.setAdapter(voiceItemAdapter);
        recycle_language.setNestedScrollingEnabled(false);
        // Only the voice_item child is registered as a click target in fillData; a tap opens the
        // item's detail screen with -1 and logs it with from "1".
        voiceItemAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position >= 0) {
                    VoiceDetailActivity.start(getActivity(), voiceItemAdapter.getItem(position), -1);
                    FirebaseUtils utils = new FirebaseUtils(activity);
                    utils.getBundle().putString("from", "1");
                    utils.getBundle().putString("dataid", voiceItemAdapter.getItem(position).getId());
                    utils.getBundle().putString("title", voiceItemAdapter.getItem(position).getAname());
                    utils.doLogEvent("page_audio_details");
                }
            }
        });
        // On API 23 and up, once the body has scrolled past the news block and header together,
        // the pinned tab row shows and the in-body row hides; e.g. with header 300 px and news 0
        // px, scrollY 301 switches to the pinned copy.
        if (Build.VERSION.SDK_INT >= 23) {
            layout_body_scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY <= layout_news.getMeasuredHeight() + header.getMeasuredHeight()) {
                        layout_top.setVisibility(View.INVISIBLE);
                        layout_list.setVisibility(View.VISIBLE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        layout_list.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        // Loads the catalogue last, since resetData and initRecord write into the adapters created
        // above.
        getVoiceAllData();
    }

    /**
     * Handles a tap on a recent record: action 1 plays it in place, action 2 opens the reading
     * screen after making sure the needed databases exist. Also sets the shared mode field that
     * the download callbacks reuse.
     */
    private void onHistoryClick(int action, int position) {
        VoiceRecordSaveDto saveDto = voiceRecordAdapter.getValue(position);

        if (saveDto.getAllTime() > 1000) {
            mode = 1;
        } else {
            mode = 2;
        }
        switch (action) {
            case 1:
                //直接播放功能
                if (activity.getReadBinder() == null)
                    return;
                if (activity.getReadBinder().getVoiceData() != null && activity.getReadBinder().getVoiceData().getId().equals(saveDto.getV()))
                    return;
                // When no catalog JSON for this voice id is cached, the detail screen is opened
                // instead of playing, and the event is logged with from "2".
                if (!new File(DownloadUtils.cacheTextSave + "/" + saveDto.getV() + "_catalog.json").exists()) {
                    VoiceDetailActivity.start(getActivity(), activity.getDataMap().get(saveDto.getV()), -1);
                    FirebaseUtils utils = new FirebaseUtils(activity);
                    utils.getBundle().putString("from", "2");
                    utils.getBundle().putString("dataid", saveDto.getV());
                    utils.getBundle().putString("title", activity.getDataMap().get(saveDto.getV()).getAname());
                    utils.doLogEvent("page_audio_details");
                    return;
                }
                // Switches the binder to the record's item at its book, chapter and listen time,
                // then refreshes the title after 500 ms, reading the book and chapter back from
                // the binder.
                activity.getReadBinder().changeVoiceId(activity.getDataMap().get(saveDto.getV()), saveDto.getB(), saveDto.getC(), mode, saveDto.getListenTime());
                showFloatView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeTitleText();
                    }
                }, 500);
                break;
            case 2:
                if (System.currentTimeMillis() - clickTime < 1500)
                    return;
                clickTime = System.currentTimeMillis();
                voiceListItemDto = activity.getDataMap().get(saveDto.getV());
                if (voiceListItemDto == null)
                    return;
                saveDto_pub = saveDto;
                // Translation database missing: act 1 reports the download to the server and, on
                // success, downloads the translation, then the follow data if needed, then opens
                // the reader.
                if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                    uploadTranslate(saveDto.getB(), 1);
                    return;
                }
                // For items with hasPeo == 1 the follow-along database must exist and its stored
                // version must be at least the item's version; e.g. stored 3 against item version
                // 4 triggers act 3, which downloads the follow data and then opens the reader.
                long dVer = PersonPre.getVoiceDataVersion(voiceListItemDto.getAid());
                if (voiceListItemDto.getHasPeo() == 1 && (dVer < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                    uploadTranslate(saveDto.getB(), 3);
                    return;
                }
                // Everything needed is on disk, so the reader opens at once at the record's
                // position.
                VoiceReadActivity.start(getActivity(), voiceListItemDto, saveDto.getB(), saveDto.getC(), saveDto.getListenTime(), mode);

                break;
        }
    }

    /**
     * Fills the voice grid from the selected language group, sorted by sorts ascending; a
     * selectLanguage that is no key of languageVoiceMap leaves the grid empty. The group is copied
     * first, so sorting leaves the map's own list as it is.
     */
    private void upLanguageAdapter() {
        List<VoiceListItemDto> languageList = new ArrayList<>();
        List<VoiceListItemDto> group = languageVoiceMap.get(selectLanguage);
        if (group != null)
            languageList.addAll(group);
        Collections.sort(languageList, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto o1, VoiceListItemDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        voiceItemAdapter.clear();
        voiceItemAdapter.setData(languageList);
        layout_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the catalogue when its cache file has disappeared, reloads the records when data
     * exists, and reapplies dark or light colors, since the theme may have changed while another
     * screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        File f = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!f.exists()) {
            getVoiceAllData();
        }
        if (!isDataEmpty)
            initRecord();

        //同步颜色变化回调
        voiceRecordAdapter.notifyDataSetChanged();
        headerAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
        titleRecordText.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        recordMore.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        String color = PersonPre.getStyleColor();
        // Dark mode uses a fixed drawable; otherwise the drawable is looked up by name from the
        // style color, voice_shape_progress_ followed by PersonPre.getStyleColor().
        Drawable progress = ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.voice_shape_progress_dark : UIUtils.getResId(getContext(), "voice_shape_progress_" + color));
        // The new drawable comes without bounds, so the old bounds are copied onto it to keep the
        // bar drawn at its current size without waiting for a new layout.
        Rect bounds = homeProgress.getProgressDrawable().getBounds();
        homeProgress.setProgressDrawable(progress);
        homeProgress.getProgressDrawable().setBounds(bounds);

    }

    /**
     * Click handler bound by xUtils to every id listed in the annotation; several cases share the
     * clickTime debounce.
     */
    @SuppressLint("NonConstantResourceId")
    @Event(value = {R.id.play_voice, R.id.voice_search, R.id.voice_load, R.id.voice_read_container
            , R.id.voice_catalog, R.id.play_last, R.id.play_next, R.id.tv_more_list, R.id.tv_more_top, R.id.tv_more_resource, R.id.layout_news})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.voice_search:
                if (System.currentTimeMillis() - clickTime < 1500)
                    return;
                clickTime = System.currentTimeMillis();
                startActivityClass(VoiceSearchActivity.class);
                break;
            // Opens the detail screen for the item loaded in the binder or, when nothing is
            // loaded, for cacheId, the voice id of the newest record set by initRecord.
            case R.id.voice_catalog:
                if (System.currentTimeMillis() - clickTime < 1500)
                    return;
                if (activity.getReadBinder() == null)
                    return;
                clickTime = System.currentTimeMillis();
                VoiceListItemDto dto;
                if (activity.getReadBinder().getVoiceData() != null) {
                    dto = activity.getReadBinder().getVoiceData();
                    VoiceDetailActivity.start(getActivity(), activity.getReadBinder().getVoiceData(), -1);
                } else {
                    dto = activity.getDataMap().get(cacheId);
                    VoiceDetailActivity.start(getActivity(), activity.getDataMap().get(cacheId), -1);
                }
                FirebaseUtils utils = new FirebaseUtils(activity);
                utils.getBundle().putString("from", "2");
                utils.getBundle().putString("dataid", dto.getId());
                utils.getBundle().putString("title", dto.getAname());
                utils.doLogEvent("page_audio_details");
                break;
            // Resumes the newest record, which is index 0 because initRecord reverses the list. It
            // runs the same translation and follow-data checks as onHistoryClick before opening
            // the reader.
            case R.id.voice_read_container:
                if (System.currentTimeMillis() - clickTime < 1500)
                    return;
                clickTime = System.currentTimeMillis();
                VoiceRecordSaveDto saveDto = voiceRecordAdapter.getValue(0);
                if (saveDto == null)
                    return;
                if (activity.getReadBinder() == null)
                    return;
                voiceListItemDto = activity.getDataMap().get(saveDto.getV());
                saveDto_pub = saveDto;
                if (voiceListItemDto == null)
                    return;
                String tid = voiceListItemDto.getTid();
                if (!bibleReadDao.initDbNo(tid)) {
                    uploadTranslate(saveDto.getB(), 1);
                    return;
                }
                if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid())
                        < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                    uploadTranslate(saveDto.getB(), 3);
                    return;
                }
                try {

                    // With an item already loaded in the binder, the reader is opened without
                    // extras, so its translation is the one checked here rather than the record's.
                    if (activity.getReadBinder().getVoiceData() != null) {
                        VoiceListItemDto dtoVies = activity.getReadBinder().getVoiceData();
                        if (!bibleReadDao.initDbNo(dtoVies.getTid())) {
                            uploadTranslate(saveDto.getB(), 1);
                            return;
                        }
                        startActivityClass(VoiceReadActivity.class);
                    } else {
                        VoiceReadActivity.start(getActivity(), voiceListItemDto, saveDto.getB(), saveDto.getC(), saveDto.getListenTime(), saveDto.getAllTime() > 1000 ? 1 : 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Uses playVoice's selected state as "not playing". With nothing loaded it loads the
            // newest record and shows the floating player; otherwise it toggles play and pause.
            // Either way the records are refreshed 200 ms later so the playing indicator matches
            // the binder.
            case R.id.play_voice:
                if (activity.getReadBinder() == null)
                    return;
                if (playVoice.isSelected()) {
                    if (activity.getReadBinder().getVoiceData() == null) {
                        Logger.d("test", "播放1");
                        VoiceRecordSaveDto newestRecord = voiceRecordAdapter.getValue(0);
                        activity.getReadBinder().changeVoiceId(activity.getDataMap().get(newestRecord.getV()), newestRecord.getB(), newestRecord.getC(), newestRecord.getAllTime() > 1000 ? 1 : 2, newestRecord.getListenTime());
                        if (FloatWindow.get("voice_tag") == null) {
                            showFloatView();
                        }
                    } else {
                        Logger.d("test", "播放2");
                        activity.getReadBinder().playPause();
                    }
                    FirebaseUtils utils1 = new FirebaseUtils(activity);
                    utils1.getBundle().putString("dataid", activity.getReadBinder().getVoiceData().getId());
                    utils1.getBundle().putString("title", activity.getReadBinder().getVoiceData().getAnamem());
                    utils1.doLogEvent("event_audio_paly");
                } else {
                    Logger.d("test", "播放3");
                    activity.getReadBinder().pause();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDataEmpty)
                            initRecord();
                        voiceRecordAdapter.notifyDataSetChanged();
                    }
                }, 200);
                break;
            case R.id.voice_load:
                if (System.currentTimeMillis() - clickTime < 1500)
                    return;
                clickTime = System.currentTimeMillis();
                startActivityClass(VoiceManagerActivity.class);
                new FirebaseUtils(activity).doLogEvent("page_audio_downed");
                break;
            // With nothing loaded, the newest record is loaded first so playLast has a position to
            // step back from; the records are refreshed after 500 ms.
            case R.id.play_last:
                if (activity.getReadBinder() == null)
                    return;
                if (activity.getReadBinder() == null)
                    return;
                if (activity.getReadBinder().getVoiceData() == null) {
                    VoiceRecordSaveDto newestRecord = voiceRecordAdapter.getValue(0);
                    activity.getReadBinder().changeVoiceId(activity.getDataMap().get(newestRecord.getV()), newestRecord.getB(), newestRecord.getC(), newestRecord.getAllTime() > 1000 ? 1 : 2, newestRecord.getListenTime());
                }
                activity.getReadBinder().playLast();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDataEmpty)
                            initRecord();
                        voiceRecordAdapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            // Mirrors play_last: load the newest record when the binder is empty, step forward,
            // refresh after 500 ms.
            case R.id.play_next:
                if (activity.getReadBinder() == null)
                    return;
                if (activity.getReadBinder() == null)
                    return;
                if (activity.getReadBinder().getVoiceData() == null) {
                    VoiceRecordSaveDto newestRecord = voiceRecordAdapter.getValue(0);
                    activity.getReadBinder().changeVoiceId(activity.getDataMap().get(newestRecord.getV()), newestRecord.getB(), newestRecord.getC(), newestRecord.getAllTime() > 1000 ? 1 : 2, newestRecord.getListenTime());
                }
                activity.getReadBinder().playNext();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDataEmpty)
                            initRecord();
                        voiceRecordAdapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            // All three "more" buttons hand the whole grouped map to VoiceLanguageActivity through
            // MyApp's data holder under "AllList"; request code 2017 makes onActivityResult reload
            // the tabs when it returns OK.
            case R.id.tv_more_list:
            case R.id.tv_more_top:
            case R.id.tv_more_resource:
                MyApp.getDataM().putData("AllList", languageVoiceMap);
                startActivityResult(2017, VoiceLanguageActivity.class);
                new FirebaseUtils(activity).doLogEvent("page_audio_more");
                break;

            case R.id.layout_news:
                activity.onVideoClick();
                break;
        }
    }


    /**
     * Fills the title only when the binder already has an item, since changeTitleText reads the
     * binder's book and chapter.
     */
    private void setStartWord() {
        if (activity.getReadBinder() != null && activity.getReadBinder().getVoiceData() != null)
            changeTitleText();
    }

    /**
     * Loads the catalogue in two stages. A voice list version of -1 means no usable cache.
     * Otherwise the cached JSON is parsed and grouped at once; if the file is missing or fails to
     * parse, the version is reset to -1 (and a bad file is deleted) so the server sends the full
     * list. The network request always runs afterwards with the current version.
     */
    private void getVoiceAllData() {
        if (PersonPre.getVoiceListVersion() != -1) {
            File f = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
            if (!f.exists()) {
                PersonPre.saveVoiceListVersion(-1);
            } else {
                String json = FileUtil.readTxtFile(f);
                try {
                    // Arrays.asList gives a fixed-size list, which resetData can still sort in
                    // place because sorting only swaps elements.
                    List<VoiceListItemDto> list = Arrays.asList(gson.fromJson(json, VoiceListItemDto[].class));
                    resetData(list);
                    initRecord();
                } catch (Exception e) {
                    PersonPre.saveVoiceListVersion(-1);
                    DownloadUtils.deleteFile(f.getPath());
                    e.printStackTrace();
                }
            }
        }
        if (isDataEmpty) {

            noVoiceShow.setVisibility(View.VISIBLE);
            layout_date.setVisibility(View.GONE);
        } else {
            noVoiceShow.setVisibility(View.GONE);
            layout_date.setVisibility(View.VISIBLE);
        }
        // The stored version is sent so the server can say whether a newer list exists; after a
        // reset it is -1.
        UserHttpHelper.getInstace(getContext()).getVoiceList(PersonPre.getVoiceListVersion(),
                new BaseHttpCallBack<VoiceListResponse>(VoiceListResponse.class, getContext()) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object flag, VoiceListResponse response) {
                        if (response.getData() == null)
                            return;
                        // Only a strictly newer version replaces the cache: the old file is
                        // deleted, the new JSON and version are saved, and the grid and records
                        // are rebuilt from the response.
                        if (response.getData().getVersion() > PersonPre.getVoiceListVersion()) {
                            File f = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            if (f.exists()) {
                                DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/voice_data_save.json");
                            }
                            FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/voice_data_save.json");
                            PersonPre.saveVoiceListVersion(response.getData().getVersion());
                            resetData(response.getData().getItem());
                            initRecord();
                            if (!isDataEmpty) {
                                noVoiceShow.setVisibility(View.GONE);
                                layout_date.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // On failure the screen keeps whatever the cache produced, choosing the empty
                    // text or the data layout from isDataEmpty.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (isDataEmpty) {
                            noVoiceShow.setVisibility(View.VISIBLE);
                            layout_date.setVisibility(View.GONE);
                        } else {
                            noVoiceShow.setVisibility(View.GONE);
                            layout_date.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResultFail(Object flag, VoiceListResponse response) {
                        if (isDataEmpty) {
                            noVoiceShow.setVisibility(View.VISIBLE);
                            layout_date.setVisibility(View.GONE);
                        } else {
                            noVoiceShow.setVisibility(View.GONE);
                            layout_date.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Sorts the list by sorts, then files each item under its language key. Example: iso "GR" goes
     * to "HEGR", and an iso absent from the app's language group list goes to "other". Only items
     * with shows == 0 are added, but the key is stored either way, so a group can map to an empty
     * list and still make isDataEmpty false.
     */
    private void resetData(List<VoiceListItemDto> list) {
        //将列表数据做一次排序
        languageVoiceMap = new HashMap<>();
        Collections.sort(list, new Comparator<VoiceListItemDto>() {
            @Override
            public int compare(VoiceListItemDto o1, VoiceListItemDto o2) {

                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        List<String> singleList = LanguageUtil.getLanguageGroupIso(appLanguageType);
        for (VoiceListItemDto dto : list) {
            List<VoiceListItemDto> languageList = null;
            String lang = dto.getIso();
            if ("HE".equals(lang) || "GR".equals(lang)) {
                languageList = languageVoiceMap.get("HEGR");
            } else {
                if (singleList.contains(lang))
                    languageList = languageVoiceMap.get(lang);
                else
                    languageList = languageVoiceMap.get("other");
            }
            if (languageList == null) {
                languageList = new ArrayList<>();
            }

            if (dto.getShows() == 0)
                languageList.add(dto);
            if ("HE".equals(lang) || "GR".equals(lang)) {
                languageVoiceMap.put("HEGR", languageList);
            } else {
                if (singleList.contains(lang))
                    languageVoiceMap.put(lang, languageList);
                else
                    languageVoiceMap.put("other", languageList);
            }
        }
        if (languageVoiceMap.isEmpty())
            isDataEmpty = true;
        else
            isDataEmpty = false;
        // Tabs and selection can only be chosen once the map is complete.
        initSelectLanguage();
    }

    /**
     * Builds the tab keys from the user's saved language list (JSON of strings), kept in
     * LanguageUtil order and limited to keys present in the map; the first one becomes selected.
     * Example: saved ["HEGR","other"] with no HEGR group gives tabs ["other"] and selects "other".
     * Any exception empties the tabs and sets selectLanguage to "".
     */
    private void initSelectLanguage() {
        try {
            String selectJson = PersonPre.getLanguageUserVoice();
            List<String> userLanguage = new ArrayList<>();
            if (!TextUtils.isEmpty(selectJson)) {
                userLanguage = Tools.getJson2ArrayList(selectJson, new TypeToken<List<String>>() {
                }.getType());
            }
            userLanguage = LanguageUtil.sortLanguageGroup(userLanguage, appLanguageType);
            languageKey = new ArrayList<>();
            for (String s : userLanguage) {
                if (languageVoiceMap.containsKey(s))
                    languageKey.add(s);
            }
            if (!languageKey.isEmpty()) {
                selectLanguage = languageKey.get(0);
            }
        } catch (Exception e) {
            languageKey = new ArrayList<>();
            selectLanguage = "";
        }
        // The grid is refilled before the tab adapter gets its new keys.
        upLanguageAdapter();
        languageKeyAdapter.cleanData();
        languageKeyAdapter.addData(languageKey);
    }

    /**
     * Reads all listening records from the database, reversed so index 0 is the newest, and shows
     * at most 4 (6 on a pad) in the grid. The header is filled from the newest record only while
     * the binder is missing or idle (state 0), so a live item's title and progress aren't
     * overwritten.
     */
    private void initRecord() {
        VoiceRecordDao voiceRecordDao = VoiceRecordDao.getInstance(getContext());
        List<VoiceRecordSaveDto> recordList = voiceRecordDao.findAllData();
        // The margin stays hidden unless at least one record is shown.
        view_margin.setVisibility(View.GONE);

        if (recordList == null || recordList.isEmpty()) {
            if (hasHead) {
                header.setVisibility(View.GONE);
                hasHead = false;
            }
            // With no records, the resume container stays visible only while the binder reports
            // state 2, meaning something is playing.
            if (activity.getReadBinder() != null && activity.getReadBinder().getVoiceState() == 2)
                voiceReadContainer.setVisibility(View.VISIBLE);
            else
                voiceReadContainer.setVisibility(View.GONE);
            return;
        }


        Collections.reverse(recordList);
        // The resume container is shown only when the voice grid has items.
        if (voiceItemAdapter.getData().isEmpty())
            voiceReadContainer.setVisibility(View.GONE);
        else
            voiceReadContainer.setVisibility(View.VISIBLE);

        // 网格中最多显示的记录数
        int maxCount;
        if (JudgeUtils.isPad(getContext()))
            maxCount = 6;
        else
            maxCount = 4;
        if (recordList.size() > maxCount)
            voiceRecordAdapter.setList(recordList.subList(0, maxCount));
        else
            voiceRecordAdapter.setList(recordList);
        // Shows the total count, not the shown count; e.g. 9 records on a phone show 4 cells and
        // the "more" label followed by 9.
        recordMore.setText(getString(R.string.more) + " " + recordList.size());

        view_margin.setVisibility(View.VISIBLE);
        if (activity.getReadBinder() == null || (activity.getReadBinder() != null && activity.getReadBinder().getVoiceState() == 0)) {
            VoiceRecordSaveDto dto = voiceRecordAdapter.getValue(0);
            String speed;
            if (dto.getAllTime() > 1000) {
                speed = NumSetUtils.speedText(PersonPre.getPersonSpeed());
                // Times above 1000 are divided by 1000 for the bar; e.g. allTime 185000 and
                // listenTime 60000 give max 185 and progress 60.
                homeProgress.setMax((int) (dto.getAllTime() / 1000));
                homeProgress.setProgress((int) (dto.getListenTime() / 1000));
                homeProgress.setVisibility(View.VISIBLE);
            } else {
                speed = NumSetUtils.speedText(PersonPre.getAltoSpeed());
                homeProgress.setVisibility(View.GONE);
            }
            // Remembered for the catalog button, which falls back to it when the binder has no
            // item.
            cacheId = dto.getV();
            voiceReadName.setText(String.format("%s %s", dto.getBn(), getChapterName(dto.getC())));
            // The catalogue may not contain the record's voice id, in which case the status line
            // and image keep their previous content.
            if (activity.getDataMap() != null && activity.getDataMap().containsKey(dto.getV())) {
                voiceReadStatue.setText(String.format("%s %s %s", activity.getDataMap().get(dto.getV()).getTnm(), activity.getDataMap().get(dto.getV()).getAnamem(), speed));
                GlideHelper.showUrlImg(activity.getDataMap().get(dto.getV()).getIcon(), voiceReadImg, 0, 0, 0);
            }
        }
        if (activity.getReadBinder() != null) {
            Log.e(TAG, "initRecord: " + activity.getReadBinder().getVoiceState());
            // Keeps the button in step with the binder: selected unless it reports state 2.
            playVoice.setSelected(activity.getReadBinder().getVoiceState() != 2);
        }
        // hasHead makes the header show and get its skin only on the switch from hidden to
        // visible.
        if (!hasHead) {
            header.setVisibility(View.VISIBLE);
            hasHead = true;
            SkinManager.getInstance().injectSkin(header);
        }
    }

    /**
     * Called with the state from an EventBus "state" message; the work is posted to the UI thread.
     * State 2 shows the float's play_statue view, any other non-zero state shows stop_statue, and
     * 0 leaves the float unchanged.
     */
    public void changeState(final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FloatWindow.get("voice_tag") != null) {
                    if (state == 2) {
                        changeTitleText();
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.VISIBLE);
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.GONE);
                    } else if (state != 0) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.play_statue).setVisibility(View.GONE);
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.stop_statue).setVisibility(View.VISIBLE);
                        changeTitleText();
                    }
                }
                playVoice.setSelected(state != 2);

                // Reloads the header image from the binder's item whenever it has one.
                VoiceListItemDto itemDto = activity.getReadBinder().getVoiceData();
                if (itemDto != null) {
                    GlideHelper.showUrlImg(itemDto.getIcon(), voiceReadImg, 0, 0, 0);
                }
                Log.e(TAG, "run: " + state);
                Log.e(TAG, "run: " + playVoice.isSelected());
            }
        });
    }

    /**
     * Horizontal dialog running from 0 to 100 that touches and back can't dismiss; its dark theme
     * follows PersonPre.getDark().
     */
    private void initProgress() {
        if (PersonPre.getDark())
            pd = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_DARK);
        else
            pd = new ProgressDialog(getContext());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the floating player when the user already chose "show outside" and then decides
     * whether to show the notice dialog. Returns early below Android M, when the float already
     * exists, when the user chose not to be warned again, or when the notice was dismissed today.
     * With "show outside" chosen, the dialog is only built when the overlay permission is missing.
     */
    private void showFloatView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (FloatWindow.get("voice_tag") != null)
            return;
        if (PersonPre.getVoiceShowOutside())
            activity.showFloat();
        if (!PersonPre.getVoiceNeedShow()) {
            return;
        }
        // Both sides come from DateStampUtils.absDayTime, so equality means the "not now" button
        // was pressed on the same day.
        if (PersonPre.getVoiceShowDate() == DateStampUtils.absDayTime()) {
            return;
        }
        if (PersonPre.getVoiceShowOutside()) {
            if (!PermissionUtil.hasPermissionOnActivityResult(getContext()))
                initDialog();
        } else {
            initDialog();
        }
    }

    /**
     * Reports the download to the server with the action, the item's aid, the user id or else the
     * device UUID, the current language iso, a200 on a pad or a100 on a phone, and the version
     * name with "/b". Only success is handled here, so the download starts only after the server
     * accepts: act 1 loads the translation, act 3 loads the follow-along data.
     */
    private void uploadTranslate(final int chapter, final int act) {
        UserHttpHelper.getInstace(getContext()).getBibleDown(act, voiceListItemDto.getAid(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(getContext()).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(getContext()) ? "a200" : "a100", getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object flag, CommonResponse response) {
                        if (act == 1)
                            loadTranslate(chapter);
                        else if (act == 3)
                            loadTransFollow(chapter);
                    }
                });
    }

    /**
     * Downloads the item's translation archive and extracts it into downBook, then calls
     * clickListener so the caller repeats its action. It also starts the translation's font
     * download when a ttf is set.
     */
    private void loadTranslateDb(final View.OnClickListener clickListener) {
        BibleV2ItemDto dto4 = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        if (!TextUtils.isEmpty(dto4.getTtf())) {
            BibleTTfTools.doDownTtf(dto4);
        }
        final String url = dto4.getDownUrl();
        String path = AppConstants.downLoadMain + "/" + voiceListItemDto.getTid() + ".7z";
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(path);
        // Any existing database for this translation is deleted first, so the only db there
        // afterwards is the one extracted from the new archive.
        final File f = new File(DownloadUtils.downBook + "/" + voiceListItemDto.getTid() + ".db");
        if (f.exists()) {
            f.delete();
        }
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        // The handle is kept in transCb until the download succeeds.
        transCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    String path = result.getPath();
                    Z7ExtractFile.extractFile(activity, path, DownloadUtils.downBook);
                    pd.setProgress(0);
                    pd.dismiss();
                    transCb = null;
                    // Passing null is enough because the listener only re-runs onHistoryClick with
                    // its captured id and position.
                    clickListener.onClick(null);
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download closes the dialog and shows a network tip; nothing retries
                // automatically.
                showTips(getString(R.string.network_error));
                pd.dismiss();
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
                // Percent of bytes received, computed in long before the cast; e.g. 3,000,000 of
                // 12,000,000 bytes gives 25.
                pd.setProgress((int) (100 * current / total));
            }
        });

    }

    /**
     * Same download as loadTranslateDb, but on success it continues the chain itself: follow data
     * is fetched through act 3 when the item needs it, otherwise the reader opens at saveDto_pub's
     * position with the shared mode.
     */
    private void loadTranslate(final int chapter) {
        BibleV2ItemDto dto4 = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        if (!TextUtils.isEmpty(dto4.getTtf())) {
            BibleTTfTools.doDownTtf(dto4);
        }
        final String url = dto4.getDownUrl();
        String path = AppConstants.downLoadMain + "/" + voiceListItemDto.getTid() + ".7z";
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(path);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        transCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    String path = result.getPath();
                    Z7ExtractFile.extractFile(activity, path, DownloadUtils.downBook);
                    pd.setProgress(0);
                    pd.dismiss();
                    transCb = null;
                    // Same follow-data rule as onHistoryClick: hasPeo == 1 with a stored version
                    // below the item's version or no db file.
                    if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid())
                            < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db")))
                        uploadTranslate(chapter, 3);
                    else
                        VoiceReadActivity.start(getActivity(), voiceListItemDto, saveDto_pub.getB(), saveDto_pub.getC(),
                                saveDto_pub.getListenTime(), mode);
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                pd.dismiss();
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
                pd.setProgress((int) (100 * current / total));
            }
        });
    }

    /**
     * Builds the floating-player notice with three buttons. "not_warn" turns the notice off for
     * good, "not_open" stores today's day stamp so showFloatView skips it until another day, and
     * "open" turns on showing outside the app and then either asks for the overlay permission or
     * shows the float.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(getContext(), R.style.voice_dialog).create();
        alertDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_voice_open_notice, null);
        SkinManager.getInstance().injectSkin(view);
        alertDialog.setView(view);
        view.findViewById(R.id.not_warn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the preference is saved; this button doesn't dismiss the dialog.
                PersonPre.saveVoiceNeedShow(false);
            }
        });
        view.findViewById(R.id.not_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowDate(DateStampUtils.absDayTime());
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonPre.saveVoiceShowOutside(true);
                try {
                    // Without the overlay permission, the system overlay settings screen for this
                    // package opens with request code 11; onActivityResult here reacts only to
                    // 2017.
                    if (!PermissionUtil.hasPermissionOnActivityResult(getContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, 11);
                        alertDialog.dismiss();
                        return;
                    }
                    // Reuses an existing float window, otherwise asks the activity to create one.
                    if (FloatWindow.get("voice_tag") != null)
                        FloatWindow.get("voice_tag").show();
                    else
                        activity.showFloat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Handle of the follow-data download, cleared when it succeeds.
     */
    private Callback.Cancelable followCb;
    /**
     * Handle of the translation download, cleared when it succeeds.
     */
    private Callback.Cancelable transCb;

    /**
     * Downloads the item's follow-along archive, asking for the item's version in the URL, and
     * extracts it into downVoiceFollow. It then saves the version, deletes the archive and opens
     * the reader at saveDto_pub's position.
     */
    private void loadTransFollow(final int chapter) {
        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();
        // The old follow database is deleted before downloading, so a stale file isn't left if
        // extraction writes a new one.
        final File f = new File(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db");
        if (f.exists())
            f.delete();
        String url = DownloadUtils.getVoiceUrl(voiceListItemDto.getAid()) + "?version=" + voiceListItemDto.getVersion();
        String path = AppConstants.downLoadMain + "/" + voiceListItemDto.getAid() + ".7z";
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://bible-app.example");
        params.setSaveFilePath(path);
        followCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    String path = result.getPath();
                    Z7ExtractFile.extractFile(activity, path, DownloadUtils.downVoiceFollow);
                    // Stores the version only after extraction, so the "stored version below item
                    // version" check passes next time and the download isn't repeated.
                    PersonPre.saveVoiceDataVersion(voiceListItemDto.getAid(), voiceListItemDto.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    followCb = null;
                    VoiceReadActivity.start(getActivity(), voiceListItemDto, saveDto_pub.getB(), saveDto_pub.getC(),
                            saveDto_pub.getListenTime(), mode);
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTips(getString(R.string.network_error));
                pd.dismiss();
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
                pd.setProgress((int) (100 * current / total));
            }
        });
    }

    /**
     * Listens only to "voice_frag_change" messages and ignores them until initWidget has run.
     * getOther picks the action: start refreshes the title, state updates the float icon and
     * button, progress moves the bar, and close_float destroys the float window.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("voice_frag_change")) {
            if (!hasShowed)
                return;
            switch (event.getOther()) {
                case "start":
                    changeTitleText();
                    break;
                case "state":
                    if (activity.getReadBinder() == null)
                        return;
                    // The float's icon is reloaded from the binder's item before the state change
                    // is applied.
                    if (FloatWindow.get("voice_tag") != null && FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon).getContext() != null)
                        GlideHelper.showCircleImg(activity.getReadBinder().getVoiceData().getIcon(), (ImageView) FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_icon));
                    changeState(event.getType());
                    break;
                case "progress":
                    // The event's type is the playback position, compared against a bar whose max
                    // is duration / 1000.
                    changeProgress(event.getType());
                    break;
                case "close_float":
                    if (FloatWindow.get("voice_tag") != null)
                        FloatWindow.destroy("voice_tag");
                    break;
            }
        }
    }

    /**
     * Rebinds all three adapters so colors read from PersonPre during binding are applied again;
     * each is checked for null in case initWidget hasn't run.
     */
    public void upUi() {
        if (null != voiceRecordAdapter) {
            voiceRecordAdapter.notifyDataSetChanged();
        }
        if (null != languageKeyAdapter) {
            languageKeyAdapter.notifyDataSetChanged();
        }
        if (null != voiceItemAdapter) {
            voiceItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Voice id of the newest record, set by initRecord and used by the catalog button when the
     * binder has no item.
     */
    private String cacheId;

    /**
     * Hides the progress bar while the binder reads with AI voice, then sets the title from the
     * binder's current book name and chapter and its item's icon. It rebinds the records so the
     * animated indicator follows the playing item.
     */
    private void changeTitleText() {
        if (activity.getReadBinder().isAiRead()) {
            homeProgress.setVisibility(View.GONE);
        } else {
            homeProgress.setVisibility(View.VISIBLE);
        }

        if (activity.getReadBinder() == null || activity.getReadBinder().getVoiceData() == null) {
            return;
        }
        voiceReadName.setText(String.format("%s %s", activity.getReadBinder().getNowBn(), getChapterName(activity.getReadBinder().getReadingChapter())));
        GlideHelper.showUrlImg(activity.getReadBinder().getVoiceData().getIcon(), voiceReadImg, 0, 0, 0);
        voiceRecordAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread for each progress message. It syncs the button, shows AI-read text or
     * names when not playing a recording, and otherwise asks getPersonRead for the verse at this
     * time. A result of -1 shows translation, name and speed with "x", -2 leaves the text, and any
     * other value loads that verse once. Example: book 43, chapter 3, read 16 looks up key
     * "verse_43_3_16".
     */
    private void changeProgress(final int time) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean selected = activity.getReadBinder().getVoiceState() != 2;
                if (TextUtils.isEmpty(voiceReadName.getText())) {
                    changeTitleText();
                }
                if (playVoice.isSelected() != selected)
                    playVoice.setSelected(selected);
                if (activity.getReadBinder().isAiRead()) {
                    homeProgress.setVisibility(View.GONE);
                    voiceReadStatue.setText(activity.getReadBinder().getNowAiRead());
                    return;
                }
                // State 3 shows the translation and item names with no speed and resets cacheR, so
                // the next verse is loaded afresh.
                if (activity.getReadBinder().getVoiceState() == 3) {
                    voiceReadStatue.setText(String.format("%s %s %s", activity.getReadBinder().getVoiceData().getTnm(), activity.getReadBinder().getVoiceData().getAnamem(), ""));
                    cacheR = -1;
                    return;
                }
                if (activity.getReadBinder().getVoiceState() != 2)
                    return;
                if (homeProgress.getVisibility() == View.GONE)
                    homeProgress.setVisibility(View.VISIBLE);
                int read = activity.getReadBinder().getPersonRead(time);
                if (read == -1) {
                    cacheR = read;
                    String speed = NumSetUtils.speedText(PersonPre.getPersonSpeed()) + "x";
                    voiceReadStatue.setText(String.format("%s %s %s", activity.getReadBinder().getVoiceData().getTnm(), activity.getReadBinder().getVoiceData().getAnamem(), speed));
                } else if (read != -2 && cacheR != read) {
                    voiceReadStatue.setText(bibleReadDao.getVerseContent(activity.getReadBinder().getVoiceData().getTid(), "verse" + "_" + activity.getReadBinder()
                            .getReadingBook() + "_" + activity.getReadBinder().getReadingChapter() + "_" + read));
                    cacheR = read;
                }
                // StarrySky reports duration in milliseconds; the bar counts in units of 1000 and
                // is resized only when that value changes.
                if (homeProgress.getMax() != StarrySky.with().getDuration() / 1000)
                    homeProgress.setMax((int) (StarrySky.with().getDuration() / 1000));
                homeProgress.setProgress(time);

            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //章节名称
    private String getChapterName(int c) {
        // Chapter 0 is the book's introduction; any other number is formatted into the
        // chapter_name string.
        return c == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, c);
    }

    /**
     * Voice grid adapter. The icon URL gets a resize query so the image host returns a 180×180
     * copy, with themed placeholders for loading, error and empty. The language text is always
     * hidden, and the item view is registered as the child whose clicks reach the fragment's
     * listener.
     */
    private class VoiceItemAdapter extends BGARecyclerViewAdapter<VoiceListItemDto> {

        public VoiceItemAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceListItemDto model) {

            ImageView imageView = helper.getImageView(R.id.voice_img);
            TextView tv_tname = helper.getTextView(R.id.voice_bible);
            TextView tv_aname = helper.getTextView(R.id.voice_name);
            TextView tv_lang = helper.getTextView(R.id.voice_language);
            tv_tname.setText(model.getTnm());
            GlideHelper.showUrlImg(model.getIcon() + "?x-oss-process=image/resize,w_180,h_180", imageView,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light,
                    PersonPre.getDark() ? R.drawable.voice_default_dark : R.drawable.voice_default_light);
            tv_aname.setText(model.getAnamem());
            tv_lang.setText(model.getLangs());
            tv_aname.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
            tv_lang.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
            tv_lang.setVisibility(View.GONE);
            helper.setItemChildClickListener(R.id.voice_item);

        }
    }


    /**
     * 记录适配器
     */
    private class VoiceRecordAdapter extends BaseListAdapter<VoiceRecordSaveDto> {
        private LayoutInflater inflater;
        private OnViewClickListener onViewClickListener;
        private OnViewClickListener mOnItemLongClickListener;

        /**
         * Uses the fragment's context for the inflater, so it must be created after the fragment
         * is attached, as initWidget does.
         */
        VoiceRecordAdapter() {
            mContext = VoicePlayFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Reuses row views through a ViewHolder kept in the view's tag. For each row it sets the
         * card color, a progress ring in the same units as the header, the book and chapter title,
         * and the item's name and icon when the catalogue knows its voice id. An animated
         * indicator marks the record that is loaded and playing (state 2).
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_play_record, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VoiceRecordSaveDto dto = mDataList.get(position);
            if (PersonPre.getDark())
                holder.recordBack.setCardBackgroundColor(0xff333333);
            else
                holder.recordBack.setCardBackgroundColor(0xffffffff);
            holder.recordTime.setNormalColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
            holder.recordTime.setProgressColorResource(PersonPre.getDark() ? R.color.plan_confirm_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));
            // Same threshold as the header: above 1000 both values are divided by 1000, otherwise
            // they are used raw.
            if (dto.getAllTime() > 1000) {
                holder.recordTime.setMax((int) (dto.getAllTime() / 1000));
                holder.recordTime.setProgress((int) (dto.getListenTime() / 1000));
            } else {
                holder.recordTime.setMax((int) dto.getAllTime());
                holder.recordTime.setProgress((int) dto.getListenTime());
            }

            holder.recordTitle.setText(String.format("%s %s", dto.getBm(), getChapterName(dto.getC())));
            Map<String, VoiceListItemDto> list = activity.getDataMap();
            if (list.containsKey(dto.getV())) {
                String name = activity.getDataMap().get(dto.getV()).getAnamem();
                holder.recordTrans.setText(name);
                String url = list.get(dto.getV()).getIcon();
                GlideHelper.showCircleImg(url, holder.recordIcon);
                Logger.d("test", name + ":" + url);
            }
            holder.recordTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.recordTrans.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            if (activity.getReadBinder() != null && activity.getReadBinder().getVoiceData() != null
                    && dto.getV().equals(activity.getReadBinder().getVoiceData().getId())
                    && activity.getReadBinder().getVoiceState() == 2) {
                holder.voiceStatueIcon.setImageResource(R.drawable.voice_play_statue);
                ((AnimationDrawable) holder.voiceStatueIcon.getDrawable()).start();
            } else {
                holder.voiceStatueIcon.setImageResource(R.drawable.voice_record_icon);
            }

            // The icon sends action 1 (play in place) and the card sends action 2 (open reader);
            // both listeners must be set before the first tap, which initWidget does.
            holder.recordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClickListener.onViewClick(1, position);
                }
            });
            holder.recordBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClickListener.onViewClick(2, position);
                }
            });
            // Long press passes 2 to the delete handler and returns true, so the card's normal
            // click doesn't also fire.
            holder.recordBack.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onViewClick(2, position);
                    return true;
                }
            });
            return convertView;
        }

        public void setOnViewClickListener(OnViewClickListener listener) {
            onViewClickListener = listener;
        }

        public void setOnViewLongClickListener(OnViewClickListener listener) {
            mOnItemLongClickListener = listener;
        }

        /**
         * Fields are filled by xUtils injection from the row view in the constructor.
         */
        private class ViewHolder {
            @ViewInject(R.id.record_title)
            TextView recordTitle;
            @ViewInject(R.id.record_trans)
            TextView recordTrans;
            @ViewInject(R.id.record_icon)
            ImageView recordIcon;
            @ViewInject(R.id.voice_statue_icon)
            ImageView voiceStatueIcon;
            @ViewInject(R.id.record_time)
            CircleProgressView recordTime;
            @ViewInject(R.id.record_back)
            CardView recordBack;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }

    /**
     * When VoiceLanguageActivity returns OK for request 2017, the saved language list is read
     * again and the tabs and grid are rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            initSelectLanguage();
        }
    }

    /**
     * Tells callers whether initWidget has run, the same flag that gates EventBus handling.
     */
    public boolean isHasShowed() {
        return hasShowed;
    }

    private int cacheState = 0;
    /**
     * Last verse index shown in the status line, or -1 after names were shown; compared in
     * changeProgress to skip repeated lookups.
     */
    int cacheR;
}
