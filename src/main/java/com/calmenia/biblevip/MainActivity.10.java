package com.calmenia.biblevip;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.base.BaseTranslateActivity;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.fragment.ExchangeFragment;
import com.calmenia.biblevip.fragment.HomeFragment;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PermissionUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.ExchangeMessageDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.PushDialog;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.ExchangeMessageDto;
import com.calmenia.httplib.dto.SystemNoticeItemV2Dto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.SystemNoticeV2Response;
import com.calmenia.httplib.utils.UserHttpHelper;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseTranslateActivity {


    @ViewInject(R.id.drawer_container)
    XDrawerLayout drawerContainer;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.tab_container)
    LinearLayout tabContainer;
    @ViewInject(R.id.tab_container1)
    LinearLayout tabContainer1;
    @ViewInject(R.id.tab_home)
    LinearLayout tabHome;
    @ViewInject(R.id.tab_voice)
    LinearLayout tabVoice;
    @ViewInject(R.id.tab_video)
    LinearLayout tabVideo;
    @ViewInject(R.id.tab_function)
    LinearLayout tabFunction;
    @ViewInject(R.id.tab_mine)
    LinearLayout tabMine;
    @ViewInject(R.id.tab_home_text)
    TextView tabHomeText;
    @ViewInject(R.id.search_type)
    TextView searchType;

    private VoiceSetDialogAdapter voiceDialogAdapter;
    private Fragment[] fragments;
    private int chooseTab = 0;
    private FragmentManager fragmentManager;
    private BibleReadDao bibleReadDao;
    private Gson gson;
    private MainActivity activity;
    private int cacheB;
    private int cacheC;
    private String TAG;

    private ExchangeFragment exchangeFragment;
    private HomeFragment homeFragment;

    public void changeMode(){
        if (PersonPre.isReadEasyMode()) {
            tabContainer.setVisibility(View.GONE);
            tabContainer1.setVisibility(View.GONE);
            chooseTab = 0;
            selectTab();
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer1.setVisibility(View.VISIBLE);
        }
    }

    public void onChange(int visibility) {
        if (PersonPre.isReadEasyMode()) {
            tabContainer.setVisibility(View.GONE);
            tabContainer1.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(visibility);
            tabContainer1.setVisibility(visibility);
        }
    }
    public int getTabContainerVisibility() {
        return tabContainer.getVisibility();
    }

    public boolean isDragLayoutClick;
    private void selectTab() {
        try {
            if (chooseTab == 0) {
                drawerContainer.setHomePage(true);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                if (dragLayout.getVisibility() == View.VISIBLE) {
                    closeDrawerContainer(false);
                    doCloseDragLayout();
                }
                drawerContainer.setHomePage(false);
                drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            if(chooseTab == 1){
                //语音
                new FirebaseUtils(activity).doLogEvent("page_audio");
            }
            if(chooseTab == 2){
                //视频
                new FirebaseUtils(activity).doLogEvent("page_video");
            }
            if(chooseTab == 3){
                //发现
                new FirebaseUtils(activity).doLogEvent("page_discover");
            }
            if(chooseTab == 4){
                //我
                new FirebaseUtils(activity).doLogEvent("page_me");
            }
            tabHome.setSelected(chooseTab == 0);
            tabVoice.setSelected(chooseTab == 1);
            tabVideo.setSelected(chooseTab == 2);
            tabFunction.setSelected(chooseTab == 3);
            tabMine.setSelected(chooseTab == 4);
            if (chooseTab == 0) {
                tabHomeText.setText(getString(R.string.homepage_catalog));
            } else {
                tabHomeText.setText(getString(R.string.homepage));
            }

            if(fragmentManager == null){
                fragmentManager =getSupportFragmentManager();
            }
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if(fragmentList != null){
                for (Fragment fragment : fragmentList) {
                    if(fragment.equals(fragments[chooseTab])){
                        transaction.show(fragment);
                    }else{
                        transaction.hide(fragment);
                    }
                }
            }

            if(fragmentList==null|| !fragmentList.contains(fragments[chooseTab])){
                transaction.add(R.id.fragment_container, fragments[chooseTab]);
            }
            transaction.commitAllowingStateLoss();

            if(FloatWindow.get("voice_tag") != null){
                if(chooseTab == 1){
                    FloatWindow.get("voice_tag").hide();
                }else {
                    FloatWindow.get("voice_tag").show();
                }
            }
        }catch (Throwable throwable){
            Log.e(TAG, "selectTab: ",throwable);
        }
    }

    public void closeDrawerContainer(boolean homePage){
        if(homePage){
            drawerContainer.setHomePage(true);
            drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_UNLOCKED);
            if(PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }else{
            drawerContainer.setHomePage(false);
            drawerContainer.setDrawerLockMode(XDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if(PersonPre.isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static void setCustomLeftEdgeSize(XDrawerLayout drawerLayout, float dp) {
        try {
            //找到 ViewDragHelper 并设置 Accessible 为true
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            if (leftDraggerField == null) return;
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);

            //找到 edgeSizeField 并设置 Accessible 为true
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);

            //设置新的边缘大小
            int max = Math.max(edgeSize, DensityUtil.dip2px(200));
            edgeSizeField.setInt(leftDragger, max);

            Field rightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            if (rightDraggerField == null) return;
            rightDraggerField.setAccessible(true);
            ViewDragHelper rightDragger = (ViewDragHelper) rightDraggerField.get(drawerLayout);

            //找到 edgeSizeField 并设置 Accessible 为true
            Field rightEdgeSizeField = rightDragger.getClass().getDeclaredField("mEdgeSize");
            rightEdgeSizeField.setAccessible(true);
            int rightEdgeSize = rightEdgeSizeField.getInt(rightDragger);

            //设置新的边缘大小
            int rightMax = Math.max(rightEdgeSize, DensityUtil.dip2px(200));
            rightEdgeSizeField.setInt(rightDragger, rightMax);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void setLoginStatue() {
        homeFragment.loginChange();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(123214 == requestCode){
            if (grantResults.length <1  || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PushDialog(activity).show();
            }
        }
    }

    private SignInClient oneTapClient;
    @Override
    protected void onActivityResult(int code, int state, Intent data) {
        super.onActivityResult(code, state, data);
        if(code ==11101 || code ==10102){
            dismissProgress();
            Tencent.onActivityResultData(code, state, data, WeChatLoginTools.getInstance().getQQLoginListener());
        }else {
            if(state == 2025){
                exchangeFragment.onCommonResult(code, state, data);
                return;
            }
            homeFragment.onCommonResult(code,state,data);
            switch (code){

                case 1078:
                    //确认选择
                    try {
                        startOut(voiceDialogAdapter.getSelectData(), cacheB, cacheC, 0, 2);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 1044:
                    if(state == 2001){
                        showFastLogin();
                    }
                    break;
                case 11:
                    if (PermissionUtil.hasPermissionOnActivityResult(this)) {
                        showFloat();
                    } else {
                        showTipsId(R.string.open_allow_top_fail);
                    }
                    break;
                case 901:
                    try {
                        SignInCredential authResult = oneTapClient.getSignInCredentialFromIntent(data);
                        String idToken = authResult.getGoogleIdToken();
                        if(idToken != null){
                            // The ID token is a JWT: header.payload.signature
                            String[] split = idToken.split("\\.");
                            if(split.length != 3){
                                ToastUtil.showMessage(this,getString(R.string.request_wrong));
                            }else{
                                String body = split[1];
                                String doBase64 = Tools.doBase64(body);
                                String bodyTwo = new String(doBase64);
                                try {
                                    JSONObject jsonObject = new JSONObject(bodyTwo);
                                    String sub = jsonObject.optString("sub");
                                    String name = jsonObject.optString("name");
                                    String picture = jsonObject.optString("picture");
                                    ThirdRegisterDto thirdRegisterDto = new ThirdRegisterDto();
                                    thirdRegisterDto.setType(4);
                                    thirdRegisterDto.setName(name);
                                    thirdRegisterDto.setId(sub);
                                    thirdRegisterDto.setIcon(picture);
                                    loginThird(thirdRegisterDto);
                                } catch (Exception e) {
                                    ToastUtil.showMessage(this,getString(R.string.request_wrong));
                                }
                            }
                        }
                    } catch (ApiException e) {
                        // Google Sign In failed, update UI appropriately
                        Log.e(TAG, "ApiException:" + e.getMessage());
                        if(e.getStatusCode() == 16){
                            DialogHelper.showConfirmDialog(activity,getString(R.string.google_more_canceled));
                        }
                    }
                    break;
                case 1034:
                    if (isDragLayoutClick) {
                        isDragLayoutClick = false;
                        try {
                            String committeeId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                            if (!PersonPre.getReadingBibleId().equals(committeeId)) {
                                // 不是当前阅读版本
                                ZBCache.setGoalId(committeeId);
                            } else {
                                ZBCache.setGoalId(PersonPre.getReadingBibleId());
                            }
                            String jsonList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                            List<BibleGetContentDto> list = new ArrayList<>();
                            BibleLinkEntity linkEntity = new BibleLinkEntity();
                            if (!TextUtils.isEmpty(jsonList)) {
                                Type typeToken = new TypeToken<List<CommonChooseDto>>() {
                                }.getType();
                                List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(jsonList, typeToken);
                                for (CommonChooseDto chooseDto : chooseDtos) {
                                    BibleGetContentDto dto = Tools.doChooseDtoToBibleDto(chooseDto);
                                    String s = Tools.doChooseDtoToResult(chooseDto);
                                    String nameAdapter = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");
                                    linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), s, nameAdapter, chooseDto));
                                    list.add(dto);
                                }
                            }else{
                                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                                BibleGetContentDto com = new BibleGetContentDto();
                                com.setB(bookId);
                                com.setC(chapterId);
                                ArrayList<Integer> list1 = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                                Collections.sort(list1);
                                StringBuilder builderVerseId = new StringBuilder();
                                int type = 0;
                                for (int i = 0; i < list1.size(); i++) {
                                    if (i == list1.size() - 1) {
                                        type = 2;
                                    }
                                    if (list1.get(i) > 0) {
                                        if (type == 0) {
                                            if (list1.get(i + 1) == list1.get(i) + 1) {
//                                        连续
                                                builderVerseId.append(list1.get(i)).append("-");
                                                type = 1;
                                            } else {
                                                builderVerseId.append(list1.get(i)).append(",");
                                                type = 0;
                                                continue;
                                            }
                                        } else if (type == 1) {
//                                            处于连续
                                            if (list1.get(i + 1) == list1.get(i) + 1) {
                                                continue;
                                            } else {
                                                builderVerseId.append(list1.get(i)).append(",");
                                                type = 0;
                                            }
                                        } else {
                                            builderVerseId.append(list1.get(i));
                                            continue;
                                        }

                                    }

                                }
                                String string = gson.toJson(list1);
                                com.setV("[-1]".equals(string) ? "0" : string);
                                list.add(com);
                                String name = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
                                if (TextUtils.isEmpty(builderVerseId.toString())) {
                                    linkEntity.setMsg(name + chapterId);
                                } else {
                                    linkEntity.setMsg(name + chapterId + ":" + builderVerseId.toString());
                                }
                            }
                            linkEntity.setDtos(list);
                            doLickClick(linkEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (state == 2007) {
                            String goalId = PersonPre.getReadingBibleId();
                            if (data != null) {
                                goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                                homeFragment.resetTop();
                            }
                            int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                            switch (homeCatalogStyle) {
                                case 0: {
                                    ZBCache.setShowFulu(true);
                                    HomeCatalogClassicActivity.start(this, goalId);
                                    break;
                                }
                                case 1: {
                                    HomeCatalogSingleHandActivity.start(this, goalId);
                                    break;
                                }
                                case 2: {
                                    HomeCatalogTraditionalActivity.start(this, goalId);
                                    break;
                                }
                                default:
                                    break;
                            }
                            return;
                        }
                    }
                    break;

                case 1080:
                    if(state == 2030){
                        searchType.setText(PersonPre.getSearchEngine());
                    }
                    break;
                default:

                    break;
                case 1030:
                case 1033:
                case 1077:
                    if (state == 2022) {
                        showFastLogin();
                    }
                    break;
                case 1015:
                case 1020:
                    if (null != data) {
                        switch (state) {
                            default:
                                break;
                            case 2012:
                            case -1:
                                chooseTab = 0;
                                selectTab();
                                break;
                            case 2007:
                                chooseTab = 0;
                                selectTab();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        judgeVoicePlay(data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1), data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1));
                                    }
                                }, 600);
                                break;

                        }
                    }
                    break;
            }





        }

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (homeFragment!=null && !homeFragment.isHidden()&& PersonPre.getPagingVolume()&&!PersonPre.isReadEasyMode())  {
            homeFragment.onKeyDown(keyCode,event);
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP ||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initMessage() {
        int messageVersion = PersonPre.getMessageVersion();
        UserHttpHelper.getInstace(this).getSystemNoticeV2(messageVersion, new BaseHttpCallBack<SystemNoticeV2Response>(SystemNoticeV2Response.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, SystemNoticeV2Response response) {
                ExchangeMessageDao.getInstance(MainActivity.this).deleteAllSystem();
                showGGList = new ArrayList<>();
                if (response.getData() != null) {
                    List<SystemNoticeItemV2Dto> body = response.getData().getBody();
                    for (SystemNoticeItemV2Dto itemV2Dto : body) {
                        if(itemV2Dto.getOs() == 2){
                            continue;
                        }
                        ExchangeMessageDto exchangeMessageDto = new ExchangeMessageDto();
                        exchangeMessageDto.setId(itemV2Dto.getId() + "");
                        exchangeMessageDto.setType(5);
                        exchangeMessageDto.setContent(itemV2Dto.getSummary());
                        exchangeMessageDto.setBody(itemV2Dto.getBody());
                        exchangeMessageDto.setFsum(itemV2Dto.getTitle());
                        exchangeMessageDto.setClz(itemV2Dto.getLevel());
                        exchangeMessageDto.setUid(DeviceUuidFactory.getInstance(getApplicationContext()).getDeviceUuid());
                        exchangeMessageDto.setFuname(itemV2Dto.getLinks());
                        exchangeMessageDto.setCtime(itemV2Dto.getPubTime());
                        boolean showGG;
                        int os = itemV2Dto.getOs();
                        int popup = itemV2Dto.getPopup();
                        int aosgt = itemV2Dto.getAosgt();
                        int aoslt = itemV2Dto.getAoslt();
                        int type = itemV2Dto.getType();
                        exchangeMessageDto.setOs(os);
                        exchangeMessageDto.setPopup(popup);
                        exchangeMessageDto.setAosgt(aosgt);
                        exchangeMessageDto.setAoslt(aoslt);
                        exchangeMessageDto.setMessagetype(type);
                        int versionCode = Tools.getVersionCode(activity);
                        showGG = showGG(versionCode, response.getData().getVersion(), itemV2Dto);
                        if (showGG) {
                            ExchangeMessageDao.getInstance(MainActivity.this).saveOrUpdate(exchangeMessageDto);
                            ExchangeMessageDao.getInstance(MainActivity.this).findData(exchangeMessageDto.getId());
                            if (showGGType(itemV2Dto)) {
                                PersonPre.saveHomeShowPopupType(itemV2Dto.getId(), "1");
                                PersonPre.savePopupNpochDay(Tools.getNoeEpochDay());
                                showGGList.add(itemV2Dto);
                            }
                        }
                    }
                    doneQuest++;
                    judgeUnRead();
                }

                if(!Tools.isButtonDubleClick()){
                    doShowGGDialog(0);
                }
            }
        });
    }


    List<SystemNoticeItemV2Dto> showGGList;

    private int doneQuest = 0;
}
