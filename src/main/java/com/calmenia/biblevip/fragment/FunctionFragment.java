/*
 * Builds a discovery screen with four parts: a looping banner of daily verse and daily-word cards,
 * a grid of collected function links, an exchange ticker, and tiles that open feature screens.
 * initWidget wires the screen: it shows the cached verse, asks the server for the last seven days
 * of words, and loads collected links first from preferences and then from the server.
 * setDataFunction fills the banner, and handlerImage auto-advances it from currentItem, which the
 * page callbacks keep in step. onResume shows the exchange section only for a logged-in user whose
 * cached version data allows it, and initCarouseView uses the list that upCarouseData stored
 * earlier.
 */
package com.calmenia.biblevip.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bible.CarouseAvatarAdapter;
import com.calmenia.biblevip.exchange.ExchangeMainActivity;
import com.calmenia.biblevip.function.BibleVideoActivity;
import com.calmenia.biblevip.function.HistoryWordActivity;
import com.calmenia.biblevip.function.application.ApplicationCollectActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupActivity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.PlanCenterActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.TestActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.view.CustomTextSwitcher;
import com.calmenia.biblevip.view.PullScrollView;
import com.calmenia.biblevip.zbar.Capture2Activity;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CarouselItemsDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.ExchangeVersionDto;
import com.calmenia.httplib.dto.FunctionDailyDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.resp.DailyWordHistoryResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ContentView annotation names the layout, and each ViewInject field below is bound to the
 * view with the matching id, so these fields are only usable once that view exists.
 */
@ContentView(R.layout.fragment_function)
public class FunctionFragment extends BaseFragment {

    @ViewInject(R.id.function_banner)
    ViewPager functionBanner;

    @ViewInject(R.id.function_container)
    FrameLayout functionContainer;
    @ViewInject(R.id.point_line)
    LinearLayout pointLine;

    @ViewInject(R.id.grid_function_more)
    RecyclerView gridFunctionMore;

    @ViewInject(R.id.layout_fun)
    LinearLayout layout_fun;

    @ViewInject(R.id.layout_exchange)
    LinearLayout layout_exchange;

    @ViewInject(R.id.img_fun_bg)
    ImageView img_fun_bg;

    @ViewInject(R.id.second_title)
    LinearLayout secondTitle;

    @ViewInject(R.id.title_text)
    TextView titleText;

    @ViewInject(R.id.out_back)
    FrameLayout outBack;

    @ViewInject(R.id.scroll)
    NestedScrollView scroll;

    @ViewInject(R.id.view_title)
    LinearLayout view_title;

    @ViewInject(R.id.activity_test)
    LinearLayout activity_test;

    @ViewInject(R.id.online_notice)
    TextView online_notice;

    @ViewInject(R.id.recycler_ex_heard)
    RecyclerView recycler_ex_heard;

    @ViewInject(R.id.tv_ex_title)
    CustomTextSwitcher tv_ex_title;

    /**
     * Holds the shorter screen side, recomputed on every switch to landscape.
     */
    int screenWidth;
    /**
     * Becomes true once initWidget has built the grid adapter, so loginDo reloads links only when
     * there is a grid to fill.
     */
    private boolean hasOpen = false;

    /**
     * Verses shown first in the banner, taken either from the cached JSON or from the seven-day
     * response; setDataFunction iterates over it.
     */
    private List<DailyVerseDto> dailyVerseDto;
    private Gson gson;
    private GridFunctionListAdapter gridFunctionListAdapter;
    private FunctionPagerAdapter functionPagerAdapter;
    private MainActivity activity;

    /**
     * In landscape the back frame and title bar are limited to the shorter screen side and
     * centred; e.g. a 2400x1080 screen gives a 1080 px wide bar. Portrait puts both back to full
     * width.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
            view_title.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outBack.setLayoutParams(layoutParams);
            view_title.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset for each new view so that initCarouseView adds the avatar overlap decoration to
        // the fresh RecyclerView exactly once.
        intFlag = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // The Gson instance and the shared link list must exist before the click handlers, cached
        // parsing and network callbacks below use them.
        gson = new Gson();
        recommendDtoList = new ArrayList<>();
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        // Applies the same landscape width when the view is first built, because
        // onConfigurationChanged only reports later changes, not the starting orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
            view_title.setLayoutParams(layoutParams);
        }
        gridFunctionListAdapter = new GridFunctionListAdapter(getContext());
        hasOpen = true;
        // An empty mip value selects the default cn background; any other value selects the mipmap
        // named icon_function_ followed by mip.
        mip = LanguageUtil.getNowMip(getString(R.string.Applanguage));
        if (TextUtils.isEmpty(mip)) {
            int img = R.mipmap.icon_function_cn;
            img_fun_bg.setImageResource(img);
        } else {
            int img = UIUtils.getMipId(getContext(), "icon_function_" + mip);
            img_fun_bg.setImageResource(img);
        }
        gridFunctionMore.setAdapter(gridFunctionListAdapter);
        // Six columns on a tablet, five on a phone.
        gridFunctionMore.setLayoutManager(new GridLayoutManager(getContext(), JudgeUtils.isPad(getContext()) ? 6 : 5));
        gridFunctionListAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                MyRecommendDto recommendDto = gridFunctionListAdapter.getItem(position);
                String links = recommendDto.getLinks();
                // A rapid second tap returns before the analytics event is logged or anything
                // opens.
                if (Tools.isButtonDubleClick())
                    return;
                FirebaseUtils utils = new FirebaseUtils(activity);
                utils.getBundle().putString("title", recommendDto.getName());
                utils.getBundle().putString("links", links);
                utils.doLogEvent("event_discover_apps");
                // Type 0 opens a web page, 1 launches a mini program and 2 hands the link to the
                // system; any other type only logs the event.
                switch (recommendDto.getType()) {
                    case 0://网页
                        // The web activities take a RecommendDto, so the fields of the collected
                        // item are copied across.
                        RecommendDto recommendDto1 = new RecommendDto();
                        recommendDto1.setLinks(recommendDto.getLinks());
                        recommendDto1.setIcon(recommendDto.getIcon());
                        recommendDto1.setId(recommendDto.getId());
                        recommendDto1.setName(recommendDto.getName());
                        recommendDto1.setType(recommendDto.getType());
                        // Devices below API 23 always use FunctionLowWebActivity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            FunctionLowWebActivity.start(getContext(), recommendDto1);
                        } else {
                            // ZBCache remembers the page already open and which web activity hosts
                            // it, where type 1 means FunctionWebActivity. The same id brings that
                            // activity back without new data. A different id opens in the other
                            // activity; e.g. with type 1 current, FunctionOtherWebActivity is
                            // started.
                            if (ZBCache.getRecommendDto() == null) {
                                FunctionWebActivity.start(getContext(), recommendDto1);
                            } else if (ZBCache.getRecommendDto().getId() == recommendDto1.getId()) {
                                if (ZBCache.getNowWebType() == 1)
                                    startActivityClass(FunctionWebActivity.class);
                                else
                                    startActivityClass(FunctionOtherWebActivity.class);

                            } else {
                                if (ZBCache.getNowWebType() == 1)
                                    FunctionOtherWebActivity.start(getContext(), recommendDto1);
                                else
                                    FunctionWebActivity.start(getContext(), recommendDto1);
                            }
                        }
                        break;
                    case 1://小程序
                        // The link must have the form appId&path; e.g. "a&b/c" gives appId "a" and
                        // path "b/c", and anything after a second & is dropped. A link with no &
                        // throws ArrayIndexOutOfBoundsException here.
                        openLittle(links.split("&")[0], links.split("&")[1]);
                        break;
                    case 2://跳转
                        // The link is passed to whatever app handles ACTION_VIEW; startActivity
                        // throws ActivityNotFoundException if none does.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(links));
                        startActivity(intent);
                        break;
                }
            }
        });
        // Shows the last cached verse right away, before the network answers; a parse failure is
        // caught and the banner stays unset until updateData succeeds.
        if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
            try {
                String str = PersonPre.getFunctionDailyWord();
                DailyVerseDto dto = gson.fromJson(str, DailyVerseDto.class);
                dailyVerseDto = new ArrayList<>();
                dailyVerseDto.add(dto);
                setDataFunction();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        updateData();
        // Runs unless the language setting is 4, or the setting is below 1 while the device locale
        // is "my". E.g. setting 0 with locale "my" skips the grid, the title fade and the notice;
        // setting 2 runs them whatever the locale.
        if (PersonPre.getSystemLanguage() != 4 && ((PersonPre.getSystemLanguage() >= 1) || !Locale.getDefault().getLanguage().equals("my"))) {
            getMoreFunction();
            initView();
            // The test entry is hidden, so its click listener only fires if something makes it
            // visible again.
            activity_test.setVisibility(View.GONE);
            online_notice.setText("/ " + getString(R.string.notice));
            activity_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityClass(TestActivity.class);
                }
            });
        }
    }

    /**
     * 初始化控件的显示
     */
    private void initView() {
        // Both drawables are created once and reused; only their alpha changes on each scroll
        // event.
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        ColorDrawable blackDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.main_text_light));
        final PullScrollView.ScrollStateListener mScrollStateListener = new PullScrollView.ScrollStateListener() {
            @Override
            public void scrollState(float alpha) {
                // Uses the dark colour when either the system dark flag or the app dark flag is
                // set; the single | evaluates both calls.
                if (PersonPre.getSystemDark() | PersonPre.getDark()) {
                    // Alpha 0..1 maps to 0..255; the scroll listener only ever passes 0 or 1, so
                    // the bar is either clear or opaque.
                    blackDrawable.setAlpha((int) (alpha * 255));
                    view_title.setBackground(blackDrawable);
                } else {
                    drawable.setAlpha((int) (alpha * 255));
                    view_title.setBackground(drawable);
                }
            }

            @Override
            public void changedState(boolean isTop) {

            }
        };
        // The scroll listener needs API 23, so on older devices the title bar keeps its initial
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int headerHeight = view_title.getMeasuredHeight() / 2;

                    Logger.d("test", "t:" + scrollY);
                    Logger.d("test", "headView_height:" + headerHeight);
                    float percent;
                    // A fixed 100 px threshold: scrollY 100 keeps the bar transparent and scrollY
                    // 101 makes it fully opaque.
                    if (scrollY <= 100) {
                        percent = 0;
                    } else {
                        percent = 1;
                    }
                    mScrollStateListener.scrollState(percent);
                }
            });

        }

    }

    /**
     * Parsed again from preferences on every onResume.
     */
    ExchangeVersionDto exchangeVersionDto;

    @Override
    public void onResume() {
        super.onResume();
        // Guards against onResume running before the view fields are bound.
        if (layout_exchange != null) {
            // Gson returns null for a null or empty string, which hides the section.
            exchangeVersionDto = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            if (exchangeVersionDto == null) {
                layout_exchange.setVisibility(View.GONE);
                return;
            }
            // The section shows only for a logged-in user whose cached showc value is 0; otherwise
            // it is hidden and the ticker is not built.
            if (TextUtils.isEmpty(PersonPre.getUserID()) || exchangeVersionDto.getShowc() != 0) {
                layout_exchange.setVisibility(View.GONE);
            } else {
                layout_exchange.setVisibility(View.VISIBLE);
                initCarouseView();
            }
        }
    }

    /**
     * 初始化
     */
    private void initCarouseView() {
        // list arrives through upCarouseData; until it has been delivered and is non-empty,
        // nothing is built.
        if (list == null || list.isEmpty())
            return;
        List<String> titleList = new ArrayList<>();
        for (CarouselItemsDto dto : list) {
            titleList.add(Tools.trim(dto.getTitle()));
        }
        // The titles rotate every 2000 ms with the down-up animation pair.
        tv_ex_title.setInAnimation(R.anim.animation_down_up_in_animation)//切换动画
                .setOutAnimation(R.anim.animation_down_up_out_animation)
                .bindData(titleList)
                .startSwitch(2000); //轮播时间
        // Tapping an avatar or a title both lead to toExchange.
        final CarouseAvatarAdapter ideaAvatarAdapter = new CarouseAvatarAdapter(recycler_ex_heard);
        ideaAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                toExchange();
            }
        });
        tv_ex_title.setOnTextClick(new CustomTextSwitcher.OnTextClick() {
            @Override
            public void onClick(int position) {
                toExchange();
            }
        });
        // reverseLayout is true, so the avatars are laid out from right to left.
        recycler_ex_heard.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        recycler_ex_heard.setAdapter(ideaAvatarAdapter);
        // onResume calls this method every time, so intFlag makes sure the -15 px left offset is
        // added only once per view; added repeatedly, the offsets would stack and the avatars
        // would overlap more each time.
        if (intFlag == 0) {
            recycler_ex_heard.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = -15;
                }
            });
            intFlag++;
        }
        // Starts the avatar row unturned with the first item selected.
        ideaAvatarAdapter.setHasTurn(false);
        ideaAvatarAdapter.setData(list);
        ideaAvatarAdapter.setSelectPosition(0);
        // Each title change refills the adapter's last slot and advances the selected index,
        // wrapping to 0 after the last item.
        tv_ex_title.setCustomTextListener(new CustomTextSwitcher.CustomTextListener() {
            @Override
            public void onChangPosition(int sp) {
                ideaAvatarAdapter.setHasTurn(true);
                // With more than four items, the slot takes the item four ahead of the selection,
                // wrapping around. E.g. size 6 and selection 3: 7 > 5, so add = 7 - 6 = 1;
                // selection 1 gives add = 5.
                if (list.size() > 4) {
                    int add;
                    if (ideaAvatarAdapter.getSelectPosition() + 4 > list.size() - 1) {
                        add = (ideaAvatarAdapter.getSelectPosition() + 4) - list.size();
                    } else {
                        add = ideaAvatarAdapter.getSelectPosition() + 4;
                    }
                    // Keeps add within the list's last index.
                    if (add >= list.size()) {
                        add = list.size() - 1;
                    }
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1, list.get(add));
                    int selsectPosition = ideaAvatarAdapter.getSelectPosition();
                    if (selsectPosition == list.size() - 1) {
                        selsectPosition = 0;
                    } else {
                        selsectPosition = selsectPosition + 1;
                    }
                    ideaAvatarAdapter.setSelectPosition(selsectPosition);
                } else {
                    // With four or fewer items, the adapter's own last item is put back into the
                    // last slot and only the selection moves.
                    CarouselItemsDto dto = ideaAvatarAdapter.getLastItem();
                    ideaAvatarAdapter.reChangeIdea(ideaAvatarAdapter.getItemCount() - 1, dto);
                    int selectPositon = ideaAvatarAdapter.getSelectPosition();
                    if (selectPositon == list.size() - 1) {
                        Logger.d("test", "2i:0");
                        ideaAvatarAdapter.setSelectPosition(0);
                    } else {
                        Logger.d("test", "2i:" + selectPositon + 1);
                        ideaAvatarAdapter.setSelectPosition(selectPositon + 1);
                    }
                }

            }
        });
    }

    int SELECT_ORIGINAL_PIC = 0x2D2C;

    /**
     * Counts how many overlap decorations have been added to the current avatar RecyclerView; 0
     * means none yet.
     */
    int intFlag = 0;

    /**
     * Opens the exchange page as soon as the extracted community/index.html exists. Otherwise it
     * compares the cached version codes. A newer server code downloads the archive and unpacks it.
     * A failed download, or a server code that is not newer, unpacks the bundled community.7z
     * instead. Every path ends by starting ExchangeMainActivity.
     */
    private void toExchange() {
        String url = AppConstants.downloadHomeHtml + "/community/index.html";
        boolean isexiet = new File(url).exists();
        //存在就直接打开
        if (isexiet) {
            startActivityClass(ExchangeMainActivity.class);
        } else {
            //判断是否是最新版
            ExchangeVersionDto versionDto = gson.fromJson(PersonPre.getExchangeVersionData(), ExchangeVersionDto.class);
            if (versionDto.getNativeCode() < versionDto.getCode()) {
                // The archive is saved to downloadHome/Exchange.7z, using the z7 URL from the
                // cached version data.
                RequestParams params = new RequestParams(versionDto.getZ7());
                params.setHeader("Referer", "http://app.example");
                params.setSaveFilePath(AppConstants.downloadHome + "/Exchange.7z");
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }

                    @Override
                    public void onSuccess(File result) {
                        // Clears every file of the earlier extraction before the new archive is
                        // unpacked into the same folder.
                        Tools.deleteAllFiles(new File(AppConstants.downloadHomeHtml));
                        // Extraction and launch run 2000 ms after the delete, on the looper of the
                        // thread that runs this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Z7ExtractFile.extractFile(activity, result.getPath(), AppConstants.downloadHomeHtml);
                                startActivityClass(ExchangeMainActivity.class);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // When the download fails, the page still opens from the archive bundled
                        // in assets.
                        Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
                        startActivityClass(ExchangeMainActivity.class);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                Z7ExtractFile.extractAsset(activity, "community.7z", AppConstants.downloadHomeHtml);
                startActivityClass(ExchangeMainActivity.class);
            }
        }
    }

    /**
     * Fetches seven days of daily words without a progress indicator. Only a non-empty list whose
     * first entry has content replaces the banner data. That first entry is also cached as JSON,
     * so the next initWidget can show it at once.
     */
    private void updateData() {
        UserHttpHelper.getInstace(getContext()).getDailyWord7day(new BaseHttpCallBack<DailyWordHistoryResponse>(DailyWordHistoryResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // The flag is set before super.onStarted runs, so the base call already sees it.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, DailyWordHistoryResponse response) {
                if (response.getData() != null && !response.getData().isEmpty()) {
                    if (!TextUtils.isEmpty(response.getData().get(0).getContent())) {
                        dailyVerseDto = response.getData();
                        PersonPre.saveFunctionDailyWord(gson.toJson(response.getData().get(0)));
                        setDataFunction();
                    }
                }
            }
        });
    }

    /**
     * Called from outside after login; it reloads collected links only if initWidget has already
     * run, because before that initWidget loads them itself.
     */
    public void loginDo() {
        if (hasOpen) {
            getMoreFunction();
        }
    }

    private void openLittle(String appId, String path) {
        // Without WeChat installed, a tip is shown and no request is sent.
        if (!JudgeUtils.isWeixinAvilible(getContext())) {
            showTips(getString(R.string.no_we_chat_notice));
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;  //填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * The Event annotation binds every listed id to this private method; a rapid second tap is
     * ignored for all of them.
     */
    @Event(value = {R.id.second_title_text, R.id.online_notice, R.id.bible_plan, R.id.bible_video, R.id.bible_daily,
            R.id.bible_dictionary, R.id.bible_original, R.id.add_application, R.id.bible_check, R.id.activity_sq, R.id.layout_exchange})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick())
            return;
        switch (view.getId()) {
            case R.id.second_title_text:
            case R.id.online_notice:
                DialogHelper.showConfirmDialog(getContext(), getString(R.string.application_notice), getString(R.string.i_know_that));
                break;
            case R.id.bible_dictionary:
                // The path is built from the saved dictionary name. If a name is saved but its
                // file is missing, the name is cleared and the resource manager opens at tab 2. No
                // saved name also opens the resource manager, and only an existing file opens the
                // search screen.
                File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
                if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
                    if (!file.exists()) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(getContext(), false, 2);
                    } else {
                        startActivityClass(DictionarySearchActivity.class);
                        FirebaseUtils utils = new FirebaseUtils(activity);
                        utils.doLogEvent("page_discover_dict");
                    }
                } else {
                    ResourceManageActivity.start(getContext(), false, 2);
                }
                break;
            case R.id.bible_original:
                // Without a saved original text, the resource manager opens in original mode
                // instead of the reader.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    startActivityClass(OriginalActivity.class);
                    FirebaseUtils utils = new FirebaseUtils(activity);
                    utils.getBundle().putString("from", "1");
                    utils.doLogEvent("page_original");
                } else
                    ResourceManageActivity.startOriginal(getContext(), true);

                break;
            case R.id.bible_video:
                startActivityClass(BibleVideoActivity.class);
                break;
            case R.id.bible_daily:
                HistoryWordActivity.start(getContext());
                FirebaseUtils utils = new FirebaseUtils(activity);
                utils.getBundle().putString("from", "1");
                utils.doLogEvent("page_discover_daily");
                break;
            case R.id.bible_plan:
                PlanCenterActivity.start(getActivity());
                FirebaseUtils utils1 = new FirebaseUtils(activity);
                utils1.doLogEvent("page_plan");

                break;
            case R.id.bible_check:
                BibleStudyGroupActivity.start(getActivity());
                FirebaseUtils utils2 = new FirebaseUtils(activity);
                utils2.doLogEvent("page_study_group");

                break;
            case R.id.add_application:
                // Request code 1074 is matched in onActivityResult to reload the grid when this
                // screen closes.
                startActivityResult(1074, ApplicationCollectActivity.class);
                FirebaseUtils utils3 = new FirebaseUtils(activity);
                utils3.doLogEvent("page_discover_apps");
                break;
            case R.id.activity_sq://扫描二维码
                // Started from the activity, so result 1030 goes to the activity's
                // onActivityResult, not to this fragment's.
                Intent intent1 = new Intent(activity, Capture2Activity.class);
                activity.startActivityForResult(intent1, 1030);
                break;
            case R.id.layout_exchange:
                toExchange();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1074: returned from ApplicationCollectActivity, reload the collected apps
        if (requestCode == 1074) {
            recommendDtoList.clear();
            boolean isWeChat = JudgeUtils.isWeixinAvilible(getContext());
            try {
                List<MyRecommendDto> dtoList = new ArrayList<>();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    dtoList.addAll(Arrays.asList(gson.fromJson(PersonalPre.getAppMyCollect(), MyRecommendDto[].class)));
                } else {
                    dtoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getAppMyCollect(), MyRecommendDto[].class)));
                }
                for (MyRecommendDto recommendDto : dtoList) {
                    if (recommendDto.getType() == 1) {//小程序
                        if (!isWeChat)
                            continue;
                    }
                    recommendDtoList.add(recommendDto);
                }
                Collections.sort(recommendDtoList);
                gridFunctionListAdapter.setList(recommendDtoList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private String mip;
    /**
     * The one list the grid shows; getMoreFunction, its server callback and onActivityResult each
     * clear it and refill it.
     */
    private List<MyRecommendDto> recommendDtoList;

    /**
     * For a logged-in user, shows the personal cache at once if there is one. It then asks the
     * server, and a success replaces the list, saves it to PersonalPre and resets the grid. Errors
     * and failed results leave the cached list in place. A guest reads the personal cache, or
     * falls back to the guest cache, and no request is made.
     */
    private void getMoreFunction() {
        boolean isWeChat = JudgeUtils.isWeixinAvilible(getContext());
        String str = PersonalPre.getAppMyCollect();
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            if (!TextUtils.isEmpty(str)) {
                recommendDtoList.clear();
                try {
                    // A parse failure throws before the loop runs, so the grid is set to the list
                    // that was just cleared, leaving it empty.
                    List<MyRecommendDto> dtoList = Arrays.asList(gson.fromJson(str, MyRecommendDto[].class));
                    for (MyRecommendDto recommendDto : dtoList) {
                        if (recommendDto.getType() == 1) {//小程序
                            if (!isWeChat)
                                continue;
                        }
                        recommendDtoList.add(recommendDto);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Collections.sort(recommendDtoList);
                gridFunctionListAdapter.setList(recommendDtoList);
            }
            UserHttpHelper.getInstace(getContext()).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class, getContext()) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, MyRecommendResponse response) {
                    recommendDtoList.clear();
                    for (MyRecommendDto recommendDto : response.getData()) {
                        if (recommendDto.getType() == 1) {//小程序
                            if (!isWeChat)
                                continue;
                        }
                        recommendDtoList.add(recommendDto);
                    }
                    Collections.sort(recommendDtoList);
                    // The filtered, sorted server list becomes the new personal cache, so the next
                    // start shows it before the request returns.
                    PersonalPre.saveAppMyCollect(gson.toJson(recommendDtoList));
                    gridFunctionListAdapter.setList(recommendDtoList);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object obj, MyRecommendResponse response) {

                }
            });
        } else {
            recommendDtoList.clear();
            // With neither cache set, parsing throws, the exception is caught and the grid gets an
            // empty list.
            if (TextUtils.isEmpty(str)) {
                str = PersonPre.getAppMyCollect();
            }
            try {
                List<MyRecommendDto> dtoList = Arrays.asList(gson.fromJson(str, MyRecommendDto[].class));
                for (MyRecommendDto recommendDto : dtoList) {
                    if (recommendDto.getType() == 1) {//小程序
                        if (!isWeChat)
                            continue;
                    }
                    recommendDtoList.add(recommendDto);
                }
                Collections.sort(recommendDtoList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            gridFunctionListAdapter.setList(recommendDtoList);
        }
    }

    /**
     * Builds the banner with verse cards first, then the daily-word items cached under
     * getDailyData. With no cards at all it shows one blank item card. Any exception replaces
     * everything with one blank verse card. count decides the start page, the dots and whether
     * auto-advance runs.
     */
    public void setDataFunction() {
        int count = 0;
        try {
            List<DailyWordItemDto> itemDtoList = new ArrayList<>();
            if (!TextUtils.isEmpty(PersonPre.getDailyData()))
                itemDtoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getDailyData(), DailyWordItemDto[].class)));
            List<FunctionDailyDto> functionItems = new ArrayList<>();
            for (DailyVerseDto dto : dailyVerseDto) {
                FunctionDailyDto functionDailyDtoitem = new FunctionDailyDto(dto);
                functionItems.add(functionDailyDtoitem);
            }
            for (DailyWordItemDto itemDto : itemDtoList) {
                FunctionDailyDto functionDailyDto = new FunctionDailyDto(itemDto);
                functionItems.add(functionDailyDto);
            }
            if (functionItems.isEmpty()) {
                FunctionDailyDto functionDailyDto = new FunctionDailyDto(new DailyWordItemDto());
                functionItems.add(functionDailyDto);
            }
            count = functionItems.size();
            functionPagerAdapter = new FunctionPagerAdapter(functionItems);
        } catch (Exception ex) {
            List<FunctionDailyDto> dailyVerseDto = new ArrayList<>();
            FunctionDailyDto dto = new FunctionDailyDto(new DailyVerseDto());
            dailyVerseDto.add(dto);
            functionPagerAdapter = new FunctionPagerAdapter(dailyVerseDto);
            count = dailyVerseDto.size();
            ex.printStackTrace();
        }
        functionBanner.setAdapter(functionPagerAdapter);
        functionBanner.setOffscreenPageLimit(3);
        functionBanner.setPageMargin(DensityUtil.dip2px(10));
        // A single card starts at page 0. Otherwise the banner starts at count * 1000, so the user
        // can swipe backwards through the looping adapter; e.g. count 3 starts at 3000, and 3000 %
        // 3 = 0 is the first card.
        functionBanner.setCurrentItem(count == 1 ? 0 : count * 1000);
        if (count > 1) {
            // Dots are 10x2 dp with 5 px side margins and are rebuilt on every call; the first dot
            // starts selected.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(10), DensityUtil.dip2px(2));
            params.setMargins(5, 0, 5, 0);
            pointLine.removeAllViews();
            for (int i = 0; i < count; i++) {
                View child = new View(getContext());
                child.setLayoutParams(params);
                child.setBackgroundResource(R.drawable.point_select_view);
                pointLine.addView(child);
            }
            pointLine.getChildAt(0).setSelected(true);
            pointLine.setVisibility(View.VISIBLE);
        } else {
            pointLine.setVisibility(View.GONE);
        }
        functionBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Posts the current page to the handler so currentItem follows manual swipes.
                handlerImage.sendMessage(Message.obtain(handlerImage, MSG_PAGE_CHANGED, position, 0));
            }

            @Override
            public void onPageSelected(int position) {
                // Selects the dot at position modulo the dot count; e.g. page 3004 with 3 dots
                // selects dot 1.
                for (int i = 0; i < pointLine.getChildCount(); i++) {
                    if (position % pointLine.getChildCount() == i) {
                        pointLine.getChildAt(i).setSelected(true);
                    } else {
                        pointLine.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle schedules the next advance 2000 ms later, and dragging cancels any pending
                // advance so the banner does not jump under the user's finger.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // 空闲状态
                        handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                        break;

                    case ViewPager.SCROLL_STATE_DRAGGING: // 拖动
                        handlerImage.sendEmptyMessage(MSG_KEEP_SILENT);
                        break;
                }
            }
        });
        // A single card never auto-advances.
        if (count > 1)
            handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
    }

    /**
     * On becoming visible, the grid is redrawn so convert picks up the current dark setting. If
     * the banner holds exactly one verse whose pubTime day differs from today, the banner is
     * rebuilt from the cached verse JSON, which updateData may have replaced meanwhile.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (functionPagerAdapter != null && gridFunctionListAdapter != null) {
                if (functionPagerAdapter.getList() != null) {
                    gridFunctionListAdapter.notifyDataSetChanged();
                    if (functionPagerAdapter.getList().size() == 1) {
                        if (functionPagerAdapter.getList().get(0) != null) {
                            if (functionPagerAdapter.getList().get(0).getDailyVerseDto() != null) {
                                if (DateStampUtils.absDayTime() != DateStampUtils.absDayTime(functionPagerAdapter.getList().get(0).getDailyVerseDto().getPubTime())) {
                                    if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
                                        try {
                                            String str = PersonPre.getFunctionDailyWord();
                                            DailyVerseDto dto = gson.fromJson(str, DailyVerseDto.class);
                                            dailyVerseDto = new ArrayList<>();
                                            dailyVerseDto.add(dto);
                                            List<FunctionDailyDto> functionItems = new ArrayList<>();
                                            FunctionDailyDto functionDailyDtoitem = new FunctionDailyDto(dailyVerseDto.get(0));
                                            functionItems.add(functionDailyDtoitem);
                                            functionPagerAdapter = new FunctionPagerAdapter(functionItems);
                                            functionBanner.setAdapter(functionPagerAdapter);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                }
                            }
                        }

                    }

                }
            }

        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the banner. Each
     * page is a new inflated view that is removed again in destroyItem, and pages map to cards by
     * position modulo size.
     */
    private class FunctionPagerAdapter extends PagerAdapter {
        private List<FunctionDailyDto> list = new ArrayList<>();
        private LayoutInflater inflater;

        public FunctionPagerAdapter(List<FunctionDailyDto> list) {
            if (list != null)
                this.list.addAll(list);
            inflater = LayoutInflater.from(getContext());
        }

        public List<FunctionDailyDto> getList() {
            return list;
        }

        @Override
        public int getCount() {
            // E.g. 3 cards report Integer.MAX_VALUE pages so the banner loops; 1 card reports 1
            // and 0 cards report 0.
            return list.size() < 2 ? list.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.item_function_top, container, false);
            view.setTag(position);
            ViewHolder holder = new ViewHolder(view);
            // Verse cards show fimg with the share row, and a tap opens HomeShareActivity.
            // Daily-word cards show wimg with the share row hidden, and a tap opens their link
            // only when it is non-empty.
            if (list.get(position % (list.size())).getDailyVerseDto() != null) {
                GlideHelper.showCornerImg(list.get(position % (list.size())).getDailyVerseDto().getFimg(), 5, holder.showImg, R.drawable.daily_default_horizontal_word_round, R.drawable.daily_default_horizontal_word_round);
                holder.showImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Tools.isButtonDubleClick())
                            return;
                        HomeShareActivity.start(getContext(), false, list.get(position % (list.size())).getDailyVerseDto(), "1");
                    }
                });
                holder.functionShre.setVisibility(View.VISIBLE);
            } else {
                if (list.get(position % (list.size())).getDailyWordItemDto() != null) {
                    GlideHelper.showCornerImg(list.get(position % (list.size())).getDailyWordItemDto().getWimg(), 5, holder.showImg, R.drawable.daily_default_horizontal_word_round, R.drawable.daily_default_horizontal_word_round);
                    holder.showImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Tools.isButtonDubleClick())
                                return;
                            if (!TextUtils.isEmpty(list.get(position % (list.size())).getDailyWordItemDto().getLink())) {
                                PublicWebActivity.start(getContext(), list.get(position % (list.size())).getDailyWordItemDto().getLink(), false);
                            }
                        }
                    });
                }
                holder.functionShre.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Binds the page's image and share row by id through the injection call in its
         * constructor.
         */
        private class ViewHolder {
            @ViewInject(R.id.show_img)
            ImageView showImg;
            @ViewInject(R.id.function_share)
            LinearLayout functionShre;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Each cell shows the icon image with a placeholder for the dark or light theme. With no icon,
     * it shows a text tile with the remarks, or the name when remarks are empty. The label below
     * also prefers remarks. Colours read the dark flag on every bind, so notifyDataSetChanged
     * re-themes the cells.
     */
    private class GridFunctionListAdapter extends CommonRecyclerAdapter<MyRecommendDto> {

        public GridFunctionListAdapter(Context context) {
            super(context, R.layout.item_grid_function_more);
        }

        @Override
        public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, MyRecommendDto recommendDto, int position) {
            ImageView img = (ImageView) holder.getView(R.id.function_grid_img);
            TextView txt = (TextView) holder.getView(R.id.function_grid_text);
            TextView txt_icon = (TextView) holder.getView(R.id.function_text_icon);
            if (TextUtils.isEmpty(recommendDto.getIcon())) {
                txt_icon.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                int colorId = PersonPre.getDark() ? R.drawable.function_text_icon_dark : R.drawable.function_text_icon_light;
                txt_icon.setBackgroundResource(colorId);
                int fontColor = ContextCompat.getColor(FunctionFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light);
                txt_icon.setTextColor(fontColor);
                txt_icon.setText(TextUtils.isEmpty(recommendDto.getRemarks()) ? recommendDto.getName() : recommendDto.getRemarks());
            } else {
                img.setVisibility(View.VISIBLE);
                txt_icon.setVisibility(View.GONE);
                GlideHelper.showFunctionItemImg(recommendDto.getIcon(), img, PersonPre.getDark() ? R.drawable.function_default_icon_dark : R.drawable.function_default_icon_light);
            }
            txt.setText(!TextUtils.isEmpty(recommendDto.getRemarks()) ? recommendDto.getRemarks() : recommendDto.getName());
            int color = ContextCompat.getColor(FunctionFragment.this.getContext(), PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light);
            txt.setTextColor(color);
        }
    }

    // used for update image view
    public final static int MSG_UPDATE_IMAGE = 1;
    // used for keep silent
    public final static int MSG_KEEP_SILENT = 2;
    // used for breaking silent
    public final static int MSG_BREAK_SILENT = 3;
    // used for update page
    public final static int MSG_PAGE_CHANGED = 4;
    // the delay of every call
    private final long MSG_DELAY = 2000;
    /**
     * The banner page the next auto-advance moves on from; MSG_PAGE_CHANGED overwrites it with the
     * page being scrolled.
     */
    private int currentItem = 0; // the current image position

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. Every message here touches functionBanner, so messages must not outlive the
     * view.
     */
    Handler handlerImage = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    functionBanner.setCurrentItem(currentItem);
                    // Removing queued advances before posting again keeps at most one advance
                    // pending, even when the idle callback has queued one as well.
                    if (handlerImage.hasMessages(MSG_UPDATE_IMAGE)) {
                        handlerImage.removeMessages(MSG_UPDATE_IMAGE);
                    }
                    handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);//每隔2秒发送一个消息执行轮播图切换
                    break;
                case MSG_KEEP_SILENT:
                    handlerImage.removeMessages(MSG_UPDATE_IMAGE);
                    break;
                case MSG_BREAK_SILENT:
                    handlerImage.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // Falls through to default, which only breaks.
                    currentItem = msg.arg1;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Clears every pending message so that no advance runs against a destroyed banner.
        handlerImage.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    //轮播图数据
    List<CarouselItemsDto> list;

    /**
     * Only stores the reference; the ticker is built from it on the next onResume that shows the
     * exchange section.
     */
    public void upCarouseData(List<CarouselItemsDto> dto) {
        this.list = dto;
    }
}
