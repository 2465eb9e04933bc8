/*
 * Hosts the main tabbed screen and, after a third-party sign-in, syncs the user's highlights,
 * labels and notes with the server. Sign-in runs loginThird, then getUserInfo, which stores the
 * token and user id in PersonPre before judgeData chooses between uploading local data
 * (initLoginData(true)) and downloading server data (initLoginData(false)). Every download writes
 * its records into the shared highLightDao, and note downloads continue page by page through
 * doLoadingMore. chooseTab holds the selected tab index that the click handlers, onBackPressed and
 * onVideoClick all read and write. showSearchView and drawerContainerClose switch a search overlay
 * on and off, locking the drawer while the overlay is shown.
 */
package com.calmenia.biblevip;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.fragment.MineFragment;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.login.AccountBindingActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.MaxPopupWindows;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.DailyWordItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {
    /**
     * Used as the log tag by the success handlers and the search_type click.
     */
    private String TAG;

    @ViewInject(value = R.id.tab_container)
    LinearLayout tabContainer;

    @ViewInject(value = R.id.drawer_container)
    XDrawerLayout drawerContainer;

    @ViewInject(value = R.id.search_view_show)
    FrameLayout searchViewShow;
    @ViewInject(value = R.id.search_text)
    TextView searchText;

    private HighLightDao highLightDao;
    private MaxPopupWindows popupWindows;
    private ConvenientBanner<DailyWordItemDto> shareBanner;

    private MainActivity activity;
    private Gson gson;
    private AlertDialog outDialog;

    /**
     * Selected tab index as the click handlers set it: 0 home, 1 voice, 2 video, 3 function, 4
     * mine and also exchange.
     */
    private int chooseTab = 0;
    /**
     * Set to true whenever back moves the task to the background.
     */
    private boolean isOnBack = true;
    /**
     * Time of the last catalog launch from the home tab, used for the 1500 ms repeat-tap guard.
     */
    private long time = 0;


    /**
     * Sends the third-party login request and continues to getUserInfo on success. The os value
     * depends on JudgeUtils.isPad, and uuid comes from DeviceUuidFactory.
     */
    private void loginThird(ThirdRegisterDto thirdRegisterDto){
        RequestParams requestParams = UserHttpHelper.getInstace(MainActivity.this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("token", thirdRegisterDto.getId());
        requestParams.addParameter("app", 0);
        requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(MainActivity.this).getDeviceUuid().toString());
        requestParams.addParameter("model", android.os.Build.MODEL);
        requestParams.addParameter("os", JudgeUtils.isPad(MainActivity.this) ? "a200" : "a100");
        requestParams.addParameter("version", getPackageInfo().versionName);
        requestParams.addParameter("target", 0);
        UserHttpHelper.getInstace(MainActivity.this).post(requestParams, new BaseHttpCallBack<MainActivity>(MainActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                // the response carries the user token, so it is not logged
                Log.e(TAG, "onResultSuccess");
                // The body is parsed twice: first as a BaseResponse to read the code, then with
                // the typed TypeToken once the payload shape is known.
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result, type);
                    if (videoCommonResponse.getData() != null) {
                        // Only the user id and token from this response are kept. The full profile
                        // and the persisted credentials come from getUserInfo.
                        getUserInfo(videoCommonResponse.getData().getUserId(), videoCommonResponse.getData().getToken());
                    }

                } else if (response.getCode() == 203){
                    Intent intent = new Intent();
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(thirdRegisterDto));
                    intent.setClass(MainActivity.this , AccountBindingActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                Log.e("Sam ~~~~~~", "onResultError: " + result);

            }
        });
    }

    /**
     * Fetches the profile for the id and token returned by loginThird, persists it, and then
     * refreshes every part of the screen that depends on login state.
     */
    private void getUserInfo(String userId, String mtoken) {
        RequestParams requestParams2 = UserHttpHelper.getInstace(MainActivity.this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        requestParams2.addParameter("userId", userId);
        requestParams2.addParameter("token", mtoken);
        UserHttpHelper.getInstace(MainActivity.this).get(requestParams2, new BaseHttpCallBack<MainActivity>(MainActivity.this) {
            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                // the response carries the user token, so it is not logged
                Log.e(TAG, "onResultSuccess");
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                if(response.getCode()==200){
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> commonResponse = gson.fromJson(result, type);
                    if (commonResponse.getData() != null) {
                        // Token and user id must be saved before judgeData runs, because
                        // initLoginData and every sync request read them back through
                        // PersonPre.getUserID and getUserToken.
                        PersonPre.saveUserToken(commonResponse.getData().getToken());
                        PersonPre.saveUserId(commonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(commonResponse.getData()));
                        setReadTime();
                        judgeData();
                        initCardData();
                        homeFragment.loginChange();
                        // The mine page is refreshed only while MineFragment reports itself as on;
                        // otherwise it is left as it is.
                        if (mineFragment.isOn()) {
                            mineFragment.onChangeLogin();
                        }
                        showTipsText(getString(R.string.login_success));
                        // Other EventBus subscribers learn of the login through the "login"
                        // message. The dialog is dismissed last, after all refreshes have been
                        // started.
                        EventBus.getDefault().post(new MessageEvent("login"));

                        outDialog.dismiss();
                    }


                }
            }

            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse response = gson.fromJson(result, BaseResponse.class);
                Log.e("Sam ~~~~~~", "onResultError: " + result);

            }
        });
    }

    /**
     * With isUpload true, local favors, labels and notes are pushed to the server, and local
     * copies are cleared only after the server accepts them. With false, the server data is simply
     * downloaded. The three uploads run as independent requests, with no order between them.
     */
    private void initLoginData(boolean isUpload) {
        if (isUpload) {
            UserHttpHelper.getInstace(MainActivity.this).addFavorMore(PersonPre.getUserID()
                    , PersonPre.getUserToken(), gson.toJson(highLightDao.getHighFavor()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                        @Override
                        public void onStarted() {
                            // Each sync callback calls setShowProgress(false) before the base
                            // onStarted.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object obj, CommonResponse response) {
                            // A data value of 1 means the upload was accepted. Only then are local
                            // highlights cleared and replaced with the server's copy through
                            // getFavorData.
                            if (response.getData() == 1) {
                                highLightDao.clearHigh();
                                getFavorData();
                            }
                        }

                        @Override
                        public void onError(Throwable t, boolean showToast) {
                        }
                    });
            // Before upload, each local label is given an id from NumSetUtils.id built from the
            // user id and its createTime. The list is changed in place.
            List<LabelDto> list = highLightDao.getLabelList("");
            for (int i=0;i<list.size();i++) {
                LabelDto l = list.get(i);
                l.setId(NumSetUtils.id(PersonPre.getUserID(), l.getCreateTime()));
                list.set(i, l);
            }
            UserHttpHelper.getInstace(MainActivity.this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, CommonResponse response) {
                    // Label success does not check data. Local labels are cleared and reloaded
                    // from the server through getAllLabel on any success callback.
                    highLightDao.clearLabel("");
                    getAllLabel();
                }

                @Override
                public void onError(Throwable t, boolean showToast) {
                    Log.e(toString(), "onError: 1");
                }
            });
            // Notes are copied into a new list. Each one is given an id from the user id and its
            // lastTime, and is written back through addNote so that the local record carries the
            // new id.
            List<BibleNoteDto> lBibleNote = new ArrayList<>(highLightDao.getNoteList(""));
            for (int i=0;i<lBibleNote.size();i++) {
                BibleNoteDto b = lBibleNote.get(i);
                b.setId(NumSetUtils.id(PersonPre.getUserID(), b.getLastTime()));
                lBibleNote.set(i, b);
                highLightDao.addNote(b);
            }
            UserHttpHelper.getInstace(MainActivity.this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(lBibleNote), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainActivity.this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, CommonResponse response) {
                    // Local notes are cleared only when the server returns 1. No download follows
                    // here.
                    if (response.getData() == 1) {
                        highLightDao.clearNote("");
                    }
                }

                @Override
                public void onError(Throwable t, boolean showToast) {
                    Log.e(toString(), "onError: 2");
                }
            });
        } else {
            // In download mode the three fetches are fired together, and each fills highLightDao
            // as it returns.
            getFavorData();
            getAllNote();
            getAllLabel();
        }
    }

    /**
     * Downloads all favors (the -1 argument) and stores each one with book, chapter and verse
     * parsed from its "&"-separated id.
     */
    private void getFavorData() {
        UserHttpHelper.getInstace(MainActivity.this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(), -1, new BaseHttpCallBack<LabelResponse>(LabelResponse.class,MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, LabelResponse response) {
                if (response.getData() != null) {
                    for (LabelDto l : response.getData()) {
                        l.setUserId(PersonPre.getUserID());
                        // For a five-part id such as "a&b&1&2&3", parts 2, 3 and 4 give book 1,
                        // chapter 2 and verse 3.
                        if (l.getId().split("&").length != 5) {
                            // other id layouts: book, chapter and verse are the first numeric part and the two after it
                            int index = -1;
                            for (int i = 0; i < l.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(l.getId().split("&")[i])) {
                                    index = i;
                                    break;
                                }
                            }
                            // The parsed fields are set only when exactly two parts follow the
                            // first numeric part. For example, in "x&43&3&16" the numeric part is
                            // at index 1 and the length is 4, which equals 1 + 3, giving book 43,
                            // chapter 3 and verse 16. Otherwise the ids are left unset but the
                            // record is still stored.
                            if (index != -1 && l.getId().split("&").length == (index + 3)) {
                                l.setBookId(Integer.parseInt(l.getId().split("&")[index]));
                                l.setChapterId(Integer.parseInt(l.getId().split("&")[index + 1]));
                                l.setVerseId(Integer.parseInt(l.getId().split("&")[index + 2]));
                            }

                        } else {
                            l.setBookId(Integer.parseInt(l.getId().split("&")[2]));
                            l.setChapterId(Integer.parseInt(l.getId().split("&")[3]));
                            l.setVerseId(Integer.parseInt(l.getId().split("&")[4]));
                        }
                        // Every favor is stored, whether or not its id could be parsed.
                        highLightDao.addHigh(l);
                    }
                }
            }
        });

    }

    /**
     * Downloads the first page of notes. A full page of 30 or more means there may be more, so
     * loading continues through doLoadingMore.
     */
    private void getAllNote() {
        UserHttpHelper.getInstace(MainActivity.this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, MainActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, BibleNoteResponse response) {
                if (response.getData() != null) {
                    for (BibleNoteDto l : response.getData())
                        highLightDao.addNote(l);
                    if (response.getData().size() >= 30) {
                        doLoadingMore(response.getData().size());
                    }

                }
            }
        });
    }

    /**
     * Page counter for doLoadingMore. It is incremented on every call and is not reset in this
     * class.
     */
    int pageFlag;

    /**
     * Requests the next 30 notes with offset size + (pageFlag - 1) * 30. For example, after a
     * first page of 30, pageFlag becomes 1 and the offset is 30. The next call makes pageFlag 2
     * and the offset 30 + 30 = 60. The chain stops when a page holds fewer than 30 notes.
     */
    private void doLoadingMore(int size) {
        pageFlag++;
        UserHttpHelper.getInstace(MainActivity.this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken()
                , -1, size + (pageFlag - 1) * 30, 30, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class, MainActivity.this) {
            @Override
            public void onResultSuccess(Object obj, BibleNoteResponse response) {
                if (response.getData() != null) {
                    for (BibleNoteDto l : response.getData())
                        highLightDao.addNote(l);
                    if (response.getData().size() >= 30) {
                        doLoadingMore(response.getData().size());
                    }

                }
            }
        });
    }

    /**
     * Downloads all labels (the -1 argument) into highLightDao in one request. No paging is done.
     */
    private void getAllLabel() {
        UserHttpHelper.getInstace(MainActivity.this).getLabel(PersonPre.getUserID(), PersonPre.getUserToken(), -1
                , new BaseHttpCallBack<LabelResponse>(LabelResponse.class, MainActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, LabelResponse response) {
                        if (response.getData() != null) {
                            for (LabelDto l : response.getData())
                                highLightDao.addLabel(l);
                        }
                    }
                });
    }

    /**
     * Runs right after login. If nothing is stored locally, server data is downloaded straight
     * away. Otherwise the user is asked: the first listener, shown with the s_data text, uploads
     * local data, and the second downloads instead.
     */
    public void judgeData() {
        if (!highLightDao.hasLabel() && !highLightDao.hasNote() && !highLightDao.hasHigh()) {
            initLoginData(false);
        } else {
            DialogHelper.showDialog(MainActivity.this, getString(R.string.you_have_high_set), getString(R.string.s_data),
                    getString(R.string.n_s_data), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initLoginData(true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            initLoginData(false);
                            dialog.dismiss();
                        }
                    });
        }
    }
    /**
     * Back is handled in priority order: the home fragment first, then the search overlay, then
     * the enlarged home page. Only when none of these takes it is the task moved to the
     * background. The activity is not finished, so its state and chooseTab survive.
     */
    @Override
    public void onBackPressed() {
        if(homeFragment.onBackPressed()){
            return;
        }
        if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            drawerContainerClose();
            return;
        }
        if (chooseTab == 0 && homeFragment.isMaxSize()) {
            homeFragment.onMaxPage(false);
            return;
        }
        isOnBack = true;
        moveTaskToBack(true);
    }

    /**
     * Undoes showSearchView: marks the drawer as on the home page again and unlocks it.
     */
    public void drawerContainerClose() {
        drawerContainer.setHomePage(true);
        drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void changeDark() {
        if (homeFragment != null) {
            homeFragment.changeDark();
        }
    }

    private HomeFragment homeFragment;

    private MineFragment mineFragment;

    /**
     * Locks the drawer closed while the search overlay shows s, so a swipe cannot open the drawer
     * over the selected text.
     */
    public void showSearchView(String s) {
        drawerContainer.setHomePage(false);
        drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        searchText.setText(s);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    @Event(value = {R.id.tab_home, R.id.tab_mine,
            R.id.tab_function, R.id.close_pop,
            R.id.search_bai, R.id.search_dictionary,
            R.id.search_view_show, R.id.tab_voice,
            R.id.tab_exchange, R.id.search_type, R.id.tab_video})
    private void onClick(View view) {
        // The overlay's own id is registered so that it takes taps, which keeps touches from
        // reaching the views beneath. Its case then returns without doing anything.
        switch (view.getId()) {
            case R.id.search_view_show:
                return;
            case R.id.tab_home:
                // Tab switches are ignored while the tab bar is hidden.
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                // Tapping home while already on home opens the catalog screen chosen by the home
                // catalog style, instead of reselecting the tab.
                if (chooseTab == 0) {
                    if (System.currentTimeMillis() - time < 1500) {
                        return;
                    }
                    time = System.currentTimeMillis();
                    // Maps the style setting to the logged style: 0 logs 2, 1 logs 3, and 2 logs
                    // 1. Any other setting opens nothing and logs the default of 1.
                    int style = 1;
                    switch (PersonPre.getHomeCatalogStyle()) {
                        case 0:
                            ZBCache.setShowFulu(true);
                            HomeCatalogClassicActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 2;
                            break;
                        case 1:
                            HomeCatalogSingleHandActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 3;
                            break;
                        case 2:
                            HomeCatalogTraditionalActivity.start(MainActivity.this, PersonPre.getReadingBibleId());
                            style = 1;
                            break;
                    }
                    FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                    firebaseUtils.getBundle().putString("from", "2");
                    firebaseUtils.getBundle().putString("style", style + "");
                    firebaseUtils.doLogEvent("page_catalog");
                    break;
                }
                // Every tab except home also calls homeFragment.closeData before the switch.
                hideExchange();
                chooseTab = 0;
                selectTab();
                break;
            case R.id.tab_mine:
                if (chooseTab == 4) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 4;
                selectTab();
                break;
            case R.id.tab_function://功能
                if (chooseTab == 3) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 3;
                selectTab();
                break;
            case R.id.tab_voice://音频
                if (chooseTab == 1) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                hideExchange();
                homeFragment.closeData();
                chooseTab = 1;
                selectTab();
                break;
            case R.id.tab_video://视频
                onVideoClick();
                break;
            case R.id.tab_exchange:
                // Exchange shares index 4 with the mine tab, so it does nothing while mine is
                // selected.
                if (chooseTab == 4) return;
                if(tabContainer.getVisibility() == View.GONE){
                    return;
                }
                // Without a signed-in user, the exchange tab only hides the exchange view and the
                // selected tab stays as it was.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    hideExchange();
                    break;
                }
                showExchangeNotice();
                homeFragment.closeData();
                chooseTab = 4;
                selectTab();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case R.id.search_bai:
                // Selection start can come after the end when text is selected backwards. Taking
                // min and max keeps substring valid; for example, start 7 and end 3 give
                // substring(3, 7).
                if (searchText.hasSelection()) {
                    String content = searchText.getText().toString();
                    int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                    PublicWebActivity.start(MainActivity.this
                            , TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), content.substring(start, end)), true);
                } else showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // When the stored book JSON is empty, the selected word is sent to the
                    // resource manager so that a dictionary can be downloaded first.
                    if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                        showTipsText(getString(R.string.please_download_the_dictionary_first));
                        String content = searchText.getText().toString();
                        int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        ResourceManageActivity.startDictionary(MainActivity.this, content.substring(start, end));
                        return;
                    }
                    try {
                        // A non-empty short name for the current dictionary means a usable
                        // dictionary is installed, so the word goes to the search screen.
                        // Otherwise it goes to the resource manager.
                        String shortName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                        String content = searchText.getText().toString();
                        int start = Math.min(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        int end = Math.max(searchText.getSelectionEnd(), searchText.getSelectionStart());
                        if (!TextUtils.isEmpty(shortName))
                            DictionarySearchActivity.start(MainActivity.this, content.substring(start, end));
                        else {
                            ResourceManageActivity.startDictionary(MainActivity.this, content.substring(start, end));
                        }
                    } catch (Exception e) {
                        // Any exception from the dictionary lookup or the substring is printed,
                        // and the click ends without opening a screen.
                        e.printStackTrace();
                    }
                } else showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                Log.e(TAG, "search11==");
                SearchEngineActivity.start(MainActivity.this);
                break;
        }
    }

    /**
     * Public entry to the video tab, reached from the tab click and callable from elsewhere. It
     * follows the same guards as the other tabs.
     */
    public void onVideoClick() {
        if (chooseTab == 2) return;
        if(tabContainer.getVisibility() == View.GONE){
            return;
        }
        hideExchange();
        homeFragment.closeData();
        chooseTab = 2;
        selectTab();
    }

    /**
     * Builds the daily share popup and keeps its banner in shareBanner. Closing it tells the home
     * fragment to show the daily content again before the popup is dismissed.
     */
    private void initPop(){
        popupWindows = new MaxPopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_daily_share);
        shareBanner = view.findViewById(R.id.share_show);
        view.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.showDaily();
                popupWindows.dismiss();
            }
        });

    }


}
