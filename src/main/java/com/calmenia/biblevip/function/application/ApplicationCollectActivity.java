/*
 * Shows a catalogue of recommended links, grouped into sections, above a grid of the user's own
 * collected links. The user can open, add, remove, rename, reorder and create entries. The
 * catalogue comes from a versioned JSON cache in PersonPre that getAllData refreshes from the
 * server and resortCollect rebuilds. The personal grid comes from the server when a user ID is
 * stored and from local JSON otherwise (getMyData). selectCollect holds the catalogue IDs already
 * in the personal set, and every change to the grid updates it and redraws the catalogue. The grid
 * has two adapters over the same items: applicationNormalAdapter for viewing, and
 * applicationAddedAdapter, swapped in by a long press, for selecting, dragging and deleting;
 * leaving saves the order and finishes.
 */
package com.calmenia.biblevip.function.application;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.FunctionLowWebActivity;
import com.calmenia.biblevip.home.activity.FunctionOtherWebActivity;
import com.calmenia.biblevip.home.activity.FunctionWebActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AppSortDto;
import com.calmenia.httplib.dto.MyRecommendDto;
import com.calmenia.httplib.dto.RecommendDto;
import com.calmenia.httplib.dto.RecommendListDto;
import com.calmenia.httplib.intf.OnTribleItemClickListener;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.MyRecommendResponse;
import com.calmenia.httplib.resp.RecommendResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_appliction_collect)
public class ApplicationCollectActivity extends BaseBibleActivity {

    @ViewInject(R.id.out_back)
    LinearLayout outBack;
    @ViewInject(R.id.collect_list)
    ListView collectList;
    @ViewInject(R.id.already_add_title)
    LinearLayout alreadyAddTitle;
    @ViewInject(R.id.added_collect)
    RecyclerView addedCollect;
    @ViewInject(R.id.add_app)
    TextView addApp;
    @ViewInject(R.id.edit_container)
    LinearLayout editContainer;
    @ViewInject(R.id.function_edit_name)
    EditText functionEditName;

    /**
     * Views of the add dialog, reassigned each time showAddDialog inflates a new dialog; the
     * picker callbacks write into whichever dialog was built last.
     */
    private ImageView addImg;
    private EditText nameInput,webInput;
    private TextView funcTextIcon;
    private LinearLayout suggestToSystem;
    private ApplicationCollectAdapter applicationCollectAdapter;
    private ApplicationAddedAdapter applicationAddedAdapter;
    private ApplicationNormalAdapter applicationNormalAdapter;
    /**
     * Catalogue IDs (a personal entry's orid) already in the personal set; the catalogue tap
     * handler checks it to decide between adding and removing, and getSelectCollect exposes it.
     */
    private List<Long> selectCollect = new ArrayList<>();
    /**
     * Filtered and sorted personal entries that getMyData passes to both grid adapters.
     */
    private List<MyRecommendDto> myRecommendDtoList = new ArrayList<>();
    /**
     * The most recent add dialog; onBackPressed checks it so that back while the dialog is showing
     * takes the default path instead of saving and finishing.
     */
    private AlertDialog alertDialog;
    /**
     * Absolute path of the icon chosen in the add dialog; null or empty means no image, so confirm
     * skips the upload and the entry is created without an icon.
     */
    private String cacheImgPath;
    /**
     * Photo picker launcher handed to PictureSelectUtils on Android 13 and later; its result is
     * handled in initPickMedia.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private Gson gson;
    private ImageUpLoadUtils imageUpLoadUtils;
    /**
     * Entry being created, filled from the dialog by the confirm button or by uploadSuccess, and
     * read by addNewData.
     */
    private RecommendDto uploadRecommend;
    /**
     * Set once a long press swaps in applicationAddedAdapter and never cleared here; while true,
     * adds and removes skip applicationNormalAdapter because it is not on screen.
     */
    private boolean isOnEditMode = false;

    /**
     * In landscape the content column is narrowed to the shorter screen side and centred, e.g. a
     * 2400 by 1080 screen gives a 1080 px wide column; portrait restores full width. initWidget
     * applies the same landscape rule at start-up.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int judgeSize = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(judgeSize, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
        }else{
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            outBack.setLayoutParams(layoutParams);
        }
    }

    /**
     * The picked image is copied into a temp file named upload_temp_image so the later upload gets
     * a plain file path, then previewed with corner argument 8. The callback touches addImg and
     * funcTextIcon, so it depends on the add dialog having been built; the picker is opened only
     * from that dialog.
     */
    private void initPickMedia(){
        // registerForActivityResult must be called before the activity is started, so registration
        // happens during initWidget rather than when the picker is opened.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                try {
                    byte[] bytes = FileUtil.readBytesFromUri(mContext,uri);
                    File file = FileUtil.saveBytesToTempFile(mContext,bytes,"upload_temp_image");
                    funcTextIcon.setVisibility(View.GONE);
                    addImg.setVisibility(View.VISIBLE);
                    cacheImgPath = file.getAbsolutePath();
                    GlideHelper.showCornerLocalImg(cacheImgPath,8,addImg,0);
                } catch (IOException e) {
                    Log.e("PhotoPicker", "Failed to read selected image", e);
                }
                Log.d("PhotoPicker", "Selected URI: " + uri);
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    /**
     * Builds the adapters and listeners, loads data through getAllData, then shows the notice. The
     * grid uses 6 columns on a tablet and 5 otherwise.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        initPickMedia();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int judgeSize = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(judgeSize, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            outBack.setLayoutParams(layoutParams);
        }
        gson = new Gson();
        setSwipeBackEnable(false);
        addedCollect.setLayoutManager(new GridLayoutManager(this, JudgeUtils.isPad(this)?6:5));
        applicationAddedAdapter = new ApplicationAddedAdapter(this);
        applicationCollectAdapter = new ApplicationCollectAdapter(this);
        // applicationNormalAdapter is constructed with the RecyclerView and shown first;
        // applicationAddedAdapter is attached only after a long press.
        applicationNormalAdapter = new ApplicationNormalAdapter(addedCollect);
        collectList.setAdapter(applicationCollectAdapter);
        addedCollect.setAdapter(applicationNormalAdapter);
        imageUpLoadUtils = new ImageUpLoadUtils(this);
        // When an icon was chosen, confirm uploads it first, and this callback creates the entry
        // with the returned URL; name, link and suggest flag are read from the dialog now, not
        // when confirm was pressed.
        imageUpLoadUtils.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String imgUrl, String localUrl) {
                uploadRecommend = new RecommendDto();
                uploadRecommend.setName(nameInput.getText().toString());
                uploadRecommend.setLinks(webInput.getText().toString());
                uploadRecommend.setIcon(imgUrl);
                // A selected suggest switch gives sorts 0, otherwise 1; signed-out users never see
                // the switch, and it starts unselected, so they get 1.
                if (suggestToSystem.isSelected()){
                    uploadRecommend.setSorts(0);
                }else{
                    uploadRecommend.setSorts(1);
                }
                cacheImgPath = null;
                addNewData();
            }
            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {
                uploadRecommend = new RecommendDto();
                uploadRecommend.setName(nameInput.getText().toString());
                uploadRecommend.setLinks(webInput.getText().toString());
                if (suggestToSystem.isSelected()){
                    uploadRecommend.setSorts(0);
                }else{
                    uploadRecommend.setSorts(1);
                }
                cacheImgPath = null;
                addNewData();
            }
        });
        // getAllData also calls getMyData once catalogue data is available, so the personal grid
        // is loaded after the catalogue.
        getAllData();
        // Position 0 opens the tapped catalogue entry and position 1 toggles whether it is in the
        // personal set; sectionPosition and itemPosition index into the grouped list built by
        // resortCollect.
        applicationCollectAdapter.setOnTribleItemClickListener(new OnTribleItemClickListener() {
            @Override
            public void onTribleClick(int position, int sectionPosition, int itemPosition) {
                switch (position){
                    case 0:
                        RecommendDto recommendDto = applicationCollectAdapter.getValue(sectionPosition).getItem().get(itemPosition);
                        // Type 0 is a web page, type 1 a WeChat mini program and type 2 a link
                        // handed to any app that can view it.
                        switch (recommendDto.getType()){
                            case 0:
                                // Below Android 6.0 a separate low-version web activity is always
                                // used.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    FunctionLowWebActivity.start(ApplicationCollectActivity.this,recommendDto);
                                }else{
                                    // ZBCache remembers the last web entry and which of the two
                                    // web activities shows it. The same entry reopens that
                                    // activity by class. A different entry goes to the other one,
                                    // e.g. a cached type 1 (FunctionWebActivity) plus a new ID
                                    // starts FunctionOtherWebActivity.
                                    if (ZBCache.getRecommendDto() == null){
                                        FunctionWebActivity.start(ApplicationCollectActivity.this,recommendDto);
                                    }else {
                                        if (ZBCache.getRecommendDto().getId() == recommendDto.getId()) {
                                            if (ZBCache.getNowWebType() == 1){
                                                startActivityClass(FunctionWebActivity.class);
                                            } else {
                                                startActivityClass(FunctionOtherWebActivity.class);
                                            }
                                        } else {
                                            if (ZBCache.getNowWebType() == 1){
                                                FunctionOtherWebActivity.start(ApplicationCollectActivity.this,recommendDto);
                                            }else{
                                                FunctionWebActivity.start(ApplicationCollectActivity.this,recommendDto);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 1:
                                // A mini program's links hold the user name and the path separated
                                // by '&', e.g. "a&b" gives user name a and path b; index 1
                                // requires at least one '&'.
                                openLittle(recommendDto.getLinks().split("&") [0],recommendDto.getLinks().split("&") [1]);
                                break;
                            case 2:
                                // The link is parsed as a URI and sent with ACTION_VIEW, so the
                                // system chooses the app that opens it.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(recommendDto.getLinks());
                                intent.setData(content_url);
                                startActivity(intent);
                                break;
                        }
                        break;
                    case 1:
                        // Membership is decided by the catalogue ID; removal waits for a
                        // confirmation dialog, while adding happens at once and is logged to
                        // Firebase with the entry's name and link.
                        if (selectCollect.contains(applicationCollectAdapter.getValue(sectionPosition).getItem().get(itemPosition).getId())){
                            DialogHelper.showEasyDialog(ApplicationCollectActivity.this, getString(R.string.are_you_sure_delete_this_application), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeFromMine(applicationCollectAdapter.getValue(sectionPosition).getItem().get(itemPosition));
                                }
                            });
                        }else {
                            RecommendDto recommendDto1 = applicationCollectAdapter.getValue(sectionPosition).getItem().get(itemPosition);
                            addToMy(recommendDto1);
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("title",recommendDto1.getName());
                            firebaseUtils.getBundle().putString("links",recommendDto1.getLinks());
                            firebaseUtils.doLogEvent("event_discover_apps_add");
                        }
                        break;
                }
            }
        });
        // Only reorders are tracked; hasChangeSort tells postAllItemSort whether the new order
        // must be sent to the server.
        applicationAddedAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<MyRecommendDto>() {
            @Override
            public void onItemReorder(MyRecommendDto data, int fromPosition, int toPosition) {
                hasChangeSort = true;
            }

            @Override
            public void onItemRemoved(MyRecommendDto data, int position) {

            }
        });
        // A long press on the view-only grid enters edit mode. The pressed item becomes selected,
        // the grid switches to applicationAddedAdapter, and manual drag is turned on with swiping
        // off. Returning false leaves the event to other handlers.
        applicationNormalAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                isOnEditMode = true;
                applicationAddedAdapter.setSelectMode(true);
                applicationAddedAdapter.setSelectItemId(applicationAddedAdapter.getItem(position).getId());
                addedCollect.setAdapter(applicationAddedAdapter);
                addSelectTouch();
                GestureManager gestureManager = new GestureManager.Builder(addedCollect)
                        .setSwipeEnabled(false)
                        .setManualDragEnabled(true)
                        .build();
                editContainer.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Action 1 is the delete control; deleteForm runs only after the user confirms the dialog.
        applicationAddedAdapter.setOnViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int action, int position) {
                if (action == 1){
                    DialogHelper.showEasyDialog(ApplicationCollectActivity.this, getString(R.string.are_you_sure_delete_this_application), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteForm(position);
                        }
                    });
                }
            }
        });
        showNotice();
    }

    /**
     * Adapter position of the child under the latest touch event recorded by addSelectTouch, -1
     * before any.
     */
    private int downPosition = -1;

    /**
     * Shown on every visit until the user taps the do-not-warn button, which stores the flag in
     * PersonPre; the other button only dismisses.
     */
    private void showNotice(){
        if (!PersonPre.getAppCollectNeverShow()) {
            DialogHelper.showDialog(ApplicationCollectActivity.this, ApplicationCollectActivity.this.getString(R.string.application_notice),
                    ApplicationCollectActivity.this.getString(R.string.i_know_that),
                    ApplicationCollectActivity.this.getString(R.string.do_not_warn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveAppCollectNeverShow(true);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Coordinates stored with downPosition, used to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    /**
     * In edit mode a tap selects an item for renaming. The item touch listener never intercepts;
     * it only records the position and coordinates of events over a child. The touch listener then
     * treats ACTION_UP less than 10 px from that point on both axes as a tap, e.g. (100, 200) to
     * (105, 208) counts, (100, 215) does not. Both return false so drag handling still gets the
     * events.
     */
    private void addSelectTouch(){
        addedCollect.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
               View childView = rv.findChildViewUnder(e.getX(), e.getY());

                if (null != childView) {
                    downPosition = rv.getChildAdapterPosition(childView);
                    if (downPosition > -1) {
                        downX = e.getX();
                        downY = e.getY();
                    }
                }
                return false;
            }
        });
        addedCollect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                    //点击事件
                    if (downPosition > applicationAddedAdapter.getData().size()-1){
                        return false;
                    }
                    // The rename box is cleared and shown only when setSelectItemId returns true.
                    if (applicationAddedAdapter.setSelectItemId(applicationAddedAdapter.getItem(downPosition).getId())){
                        functionEditName.setText("");
                        editContainer.setVisibility(View.VISIBLE);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Opens the released version of a WeChat mini program, with originUri as the request's
     * userName and path as its page; without WeChat installed a tip is shown instead.
     */
    private void openLittle(String originUri,String path){
        if (!JudgeUtils.isWeixinAvilible(this)){
            showTipsText(getString(R.string.no_we_chat_notice));
            return;
        }
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originUri;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req);
    }

    /**
     * Set by a drag reorder; postAllItemSort sends the order to the server only when this is true.
     */
    private boolean hasChangeSort = false;

    /**
     * Two-step load. If a catalogue version is stored, the cached JSON list is shown at once; then
     * the server is asked for anything newer than that version. A JSON parse failure sets the
     * stored version to -1, so any server version of 0 or more replaces the cache.
     */
    private void getAllData(){
        if (PersonPre.getAppCollectVersion() > 0){
            try {
                ArrayList<RecommendDto> recommendDtoList = new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getAppCollectList(),RecommendDto[].class)));
                resortCollect(recommendDtoList);
                getMyData();
            } catch (Exception e) {
                PersonPre.saveAppCollectVersion(-1);
                e.printStackTrace();
            }
        }
        // The reply is applied only when its version is higher than the stored one, e.g. stored 3
        // and returned 5 saves list and version 5 and rebuilds both lists, while returned 3
        // changes nothing. With no stored version above 0, the personal grid is loaded only from
        // here.
        UserHttpHelper.getInstace(this).findAppLink(PersonPre.getAppCollectVersion(), new BaseHttpCallBack<RecommendResponse>(RecommendResponse.class,this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, RecommendResponse recommendResponse) {
                if (recommendResponse.getData() != null){
                    if (PersonPre.getAppCollectVersion() < recommendResponse.getData().getVersion()){
                        PersonPre.saveAppCollectVersion(recommendResponse.getData().getVersion());
                        PersonPre.saveAppCollectList(gson.toJson(recommendResponse.getData().getItem()));
                        resortCollect(recommendResponse.getData().getItem());
                        getMyData();
                    }
                }
            }
        });
    }

    /**
     * Adds a catalogue entry to the personal set. Signed in, the server creates the record, and
     * only a positive returned ID is accepted as the personal ID. Signed out, the personal ID is
     * the catalogue ID plus 100000, e.g. 42 becomes 100042, while orid keeps 42 so removeFromMine
     * and selectCollect can match it.
     */
    private void addToMy(RecommendDto recommendDto){
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).joinAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), recommendDto.getId(), 0, recommendDto.getType(),recommendDto.getName(), recommendDto.getIcon(), recommendDto.getLinks(), new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,this) {
                @Override
                public void onResultSuccess(Object obj, CommonLongResponse commonLongResponse) {
                    if (commonLongResponse.getData() > 0){
                        //编辑模式不添加在末尾
                        MyRecommendDto myRecommendDto = new MyRecommendDto();
                        myRecommendDto.setId(commonLongResponse.getData());
                        myRecommendDto.setOrid(recommendDto.getId());
                        myRecommendDto.setIcon(recommendDto.getIcon());
                        myRecommendDto.setLinks(recommendDto.getLinks());
                        myRecommendDto.setName(recommendDto.getName());
                        myRecommendDto.setType(recommendDto.getType());
                        if (!isOnEditMode) {
                            applicationNormalAdapter.addItem(applicationNormalAdapter.getData().size(), myRecommendDto);
                        }
                        applicationAddedAdapter.add(myRecommendDto);
                        // The grid's adapter is set again, rebinding every item, only when the new
                        // count leaves 1 when divided by 4, e.g. 1, 5 or 9 items; other counts
                        // keep the current binding.
                        if (applicationAddedAdapter.getData().size() % 4 == 1){
                            if (isOnEditMode){
                                addedCollect.setAdapter(applicationAddedAdapter);
                            }else{
                                addedCollect.setAdapter(applicationNormalAdapter);
                            }
                        }
                        selectCollect.add(recommendDto.getId());
                        applicationCollectAdapter.notifyDataSetChanged();
                        // The header and grid are hidden for an empty set and shown otherwise; the
                        // same check ends every method here that changes the set.
                        if (applicationAddedAdapter.getData().isEmpty()){
                            alreadyAddTitle.setVisibility(View.GONE);
                            addedCollect.setVisibility(View.GONE);
                        }else{
                            alreadyAddTitle.setVisibility(View.VISIBLE);
                            addedCollect.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }else{
            MyRecommendDto myRecommendDto = new MyRecommendDto();
            myRecommendDto.setId(recommendDto.getId()+100000);
            myRecommendDto.setOrid(recommendDto.getId());
            myRecommendDto.setIcon(recommendDto.getIcon());
            myRecommendDto.setLinks(recommendDto.getLinks());
            myRecommendDto.setName(recommendDto.getName());
            myRecommendDto.setType(recommendDto.getType());
            if (!isOnEditMode){
                applicationNormalAdapter.addItem(applicationNormalAdapter.getData().size(),myRecommendDto);
            }
            applicationAddedAdapter.add(myRecommendDto);
            selectCollect.add(recommendDto.getId());
            applicationCollectAdapter.notifyDataSetChanged();
            if (applicationAddedAdapter.getData().size() % 4 == 1){
                if (isOnEditMode){
                    addedCollect.setAdapter(applicationAddedAdapter);
                }else{
                    addedCollect.setAdapter(applicationNormalAdapter);
                }
            }
            if (applicationAddedAdapter.getData().isEmpty()){
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            }else{
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the personal entry made from a catalogue entry, matched by orid. Signed in, the
     * server call uses action 1 with type -1 and no name, icon or link, and the local lists change
     * only after it succeeds; signed out, they change at once.
     */
    private void removeFromMine(RecommendDto recommendDto){
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).joinAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), recommendDto.getId(), 1, -1, null, null, null, new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,this) {
                @Override
                public void onResultSuccess(Object obj, CommonLongResponse commonLongResponse) {
                    int deleteIndex = -1;
                    // The loop does not stop at a match, so with duplicate orids the last one is
                    // removed; if none matches, only selectCollect and the catalogue change.
                    for (int i = 0; i < applicationAddedAdapter.getData().size(); i++){
                        if (applicationAddedAdapter.getData().get(i).getOrid() == recommendDto.getId())
                            deleteIndex = i;
                    }
                    if (deleteIndex != -1) {
                        if (!isOnEditMode){
                            applicationNormalAdapter.removeItem(deleteIndex);
                        }
                        MyRecommendDto removedDto = applicationAddedAdapter.getData().get(deleteIndex);
                        applicationAddedAdapter.removeData(deleteIndex);
                        // When judgeClearSelectId returns true for this ID, the pending rename
                        // text is dropped and its box hidden.
                        if (applicationAddedAdapter.judgeClearSelectId(removedDto.getId())){
                            functionEditName.setText("");
                            editContainer.setVisibility(View.GONE);
                        }
                    }
                    selectCollect.remove(recommendDto.getId());
                    applicationCollectAdapter.notifyDataSetChanged();
                    // After a removal the adapter is set again when the count becomes a multiple
                    // of 4, e.g. going from 9 to 8 or from 1 to 0.
                    if (applicationAddedAdapter.getData().size() % 4 == 0){
                        if (isOnEditMode){
                            addedCollect.setAdapter(applicationAddedAdapter);
                        }else{
                            addedCollect.setAdapter(applicationNormalAdapter);
                        }
                    }
                    if (applicationAddedAdapter.getData().isEmpty()){
                        alreadyAddTitle.setVisibility(View.GONE);
                        addedCollect.setVisibility(View.GONE);
                    }else{
                        alreadyAddTitle.setVisibility(View.VISIBLE);
                        addedCollect.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            int deleteIndex = -1;
            for (int i = 0; i < applicationAddedAdapter.getData().size(); i++){
                if (applicationAddedAdapter.getData().get(i).getOrid() == recommendDto.getId())
                    deleteIndex = i;
            }
            if (deleteIndex != -1) {
                if (!isOnEditMode){
                    applicationNormalAdapter.removeItem(deleteIndex);
                }
                MyRecommendDto removedDto = applicationAddedAdapter.getData().get(deleteIndex);
                applicationAddedAdapter.removeData(deleteIndex);
                if (applicationAddedAdapter.judgeClearSelectId(removedDto.getId())){
                    functionEditName.setText("");
                    editContainer.setVisibility(View.GONE);
                }
            }
            selectCollect.remove(recommendDto.getId());
            applicationCollectAdapter.notifyDataSetChanged();
            if (applicationAddedAdapter.getData().size() % 4 == 0){
                if (isOnEditMode){
                    addedCollect.setAdapter(applicationAddedAdapter);
                }else{
                    addedCollect.setAdapter(applicationNormalAdapter);
                }
            }
            if (applicationAddedAdapter.getData().isEmpty()){
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            }else{
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes the personal entry at position in applicationAddedAdapter. It is reached only from
     * that adapter's delete action, so applicationNormalAdapter is not updated here. Positions
     * past the end are ignored.
     */
    private void deleteForm(int position){
        if (position > applicationAddedAdapter.getData().size()-1){
            return;
        }
        MyRecommendDto myRecommendDto = applicationAddedAdapter.getItem(position);
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            // The server deletes by the personal ID; the catalogue mark is cleared only for a
            // positive orid, since entries created by addNewData never have orid set.
            UserHttpHelper.getInstace(this).deleteAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), myRecommendDto.getId(),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this){
                @Override
                public void onResultSuccess(Object obj, CommonResponse commonResponse) {
                    if (myRecommendDto.getOrid() > 0){
                        selectCollect.remove(myRecommendDto.getOrid());
                        applicationCollectAdapter.notifyDataSetChanged();
                    }
                    // position is the one captured when the dialog was confirmed and is used again
                    // after the request returns.
                    applicationAddedAdapter.removeData(position);
                    if (applicationAddedAdapter.judgeClearSelectId(myRecommendDto.getId())){
                        functionEditName.setText("");
                        editContainer.setVisibility(View.GONE);
                    }
                    if (applicationAddedAdapter.getData().size() % 4 == 0){
                        if (isOnEditMode){
                            addedCollect.setAdapter(applicationAddedAdapter);
                        }else{
                            addedCollect.setAdapter(applicationNormalAdapter);
                        }
                    }
                    if (applicationAddedAdapter.getData().isEmpty()){
                        alreadyAddTitle.setVisibility(View.GONE);
                        addedCollect.setVisibility(View.GONE);
                    }else{
                        alreadyAddTitle.setVisibility(View.VISIBLE);
                        addedCollect.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            // Signed out, the orid is removed from selectCollect without the positive check.
            selectCollect.remove(myRecommendDto.getOrid());
            applicationCollectAdapter.notifyDataSetChanged();
            applicationAddedAdapter.removeData(position);
            if (applicationAddedAdapter.judgeClearSelectId(myRecommendDto.getId())){
                functionEditName.setText("");
                editContainer.setVisibility(View.GONE);
            }
            if (applicationAddedAdapter.getData().size() % 4 == 0){
                if (isOnEditMode){
                    addedCollect.setAdapter(applicationAddedAdapter);
                }else{
                    addedCollect.setAdapter(applicationNormalAdapter);
                }
            }
            if (applicationAddedAdapter.getData().isEmpty()){
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            }else{
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates a user-defined web entry (type 0) from uploadRecommend, which must be set first by
     * the confirm button or uploadSuccess. Signed in, the server assigns the ID and receives the
     * sorts flag; signed out, the ID is the current time in milliseconds.
     */
    private void addNewData(){
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).addMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), uploadRecommend.getName(), uploadRecommend.getIcon(), uploadRecommend.getLinks(), uploadRecommend.getSorts(), new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,this) {
                @Override
                public void onResultSuccess(Object obj, CommonLongResponse commonLongResponse) {
                    MyRecommendDto myRecommendDto = new MyRecommendDto();
                    myRecommendDto.setName(uploadRecommend.getName());
                    myRecommendDto.setType(0);
                    myRecommendDto.setLinks(uploadRecommend.getLinks());
                    myRecommendDto.setIcon(uploadRecommend.getIcon());
                    myRecommendDto.setId(commonLongResponse.getData());
                    if (!isOnEditMode) {
                        applicationNormalAdapter.addItem(applicationNormalAdapter.getData().size(), myRecommendDto);
                    }
                    applicationAddedAdapter.addData(myRecommendDto);
                    // Cleared only on the signed-in path, after the server answers.
                    uploadRecommend = null;
                    if (applicationAddedAdapter.getData().size() % 4 == 1){
                        if (isOnEditMode){
                            addedCollect.setAdapter(applicationAddedAdapter);
                        }else{
                            addedCollect.setAdapter(applicationNormalAdapter);
                        }
                    }
                    if (applicationAddedAdapter.getData().isEmpty()){
                        alreadyAddTitle.setVisibility(View.GONE);
                        addedCollect.setVisibility(View.GONE);
                    }else{
                        alreadyAddTitle.setVisibility(View.VISIBLE);
                        addedCollect.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            MyRecommendDto myRecommendDto = new MyRecommendDto();
            myRecommendDto.setName(uploadRecommend.getName());
            myRecommendDto.setType(0);
            myRecommendDto.setLinks(uploadRecommend.getLinks());
            myRecommendDto.setIcon(uploadRecommend.getIcon());
            myRecommendDto.setId(System.currentTimeMillis());
            if (!isOnEditMode) {
                applicationNormalAdapter.addItem(applicationNormalAdapter.getData().size(), myRecommendDto);
            }
            applicationAddedAdapter.addData(myRecommendDto);
            if (applicationAddedAdapter.getData().size() % 4 == 1){
                if (isOnEditMode){
                    addedCollect.setAdapter(applicationAddedAdapter);
                }else{
                    addedCollect.setAdapter(applicationNormalAdapter);
                }
            }
            if (applicationAddedAdapter.getData().isEmpty()){
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            }else{
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the personal set from the server when signed in, else from the JSON that
     * postAllItemSort saved under PersonPre. Type 1 entries are left out when WeChat is missing,
     * the rest are sorted by MyRecommendDto's natural order, and the same list is passed to both
     * grid adapters.
     */
    private void getMyData(){
        boolean hasWexin = JudgeUtils.isWeixinAvilible(this);
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).findMyAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<MyRecommendResponse>(MyRecommendResponse.class,this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object obj, MyRecommendResponse myRecommendResponse) {
                    if (myRecommendResponse.getData() != null){
                        myRecommendDtoList.clear();
                        for (MyRecommendDto recommendDto : myRecommendResponse.getData()) {
                            if (recommendDto.getType() != 1 || hasWexin)
                                myRecommendDtoList.add(recommendDto);
                        }
                        Collections.sort(myRecommendDtoList);
                        // selectCollect is rebuilt from every returned entry, including mini
                        // programs filtered out above, so the catalogue still marks them as added.
                        selectCollect.clear();
                        for (int i = 0; i < myRecommendResponse.getData().size(); i++){
                            selectCollect.add(myRecommendResponse.getData().get(i).getOrid());
                        }
                        applicationCollectAdapter.notifyDataSetChanged();
                        applicationAddedAdapter.setData(myRecommendDtoList);
                        applicationNormalAdapter.setData(myRecommendDtoList);
                        if (applicationAddedAdapter.getData().isEmpty()){
                            alreadyAddTitle.setVisibility(View.GONE);
                            addedCollect.setVisibility(View.GONE);
                        }else{
                            alreadyAddTitle.setVisibility(View.VISIBLE);
                            addedCollect.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        else{
            myRecommendDtoList.clear();
            // Any exception while reading or parsing the local JSON is caught and printed,
            // skipping the adapter update; the visibility check below still runs.
            try {
                String recommendStr = PersonPre.getAppMyCollect();
                ArrayList<MyRecommendDto> recommendDtoList = new ArrayList<>(Arrays.asList(gson.fromJson(recommendStr,MyRecommendDto[].class)));
                for (MyRecommendDto recommendDto : recommendDtoList) {
                    if (recommendDto.getType() != 1 || hasWexin)
                    myRecommendDtoList.add(recommendDto);
                }
                Collections.sort(myRecommendDtoList);
                selectCollect.clear();
                // On this path selectCollect is built from the filtered list, unlike the server
                // path.
                for (int i = 0; i < myRecommendDtoList.size(); i++){
                    selectCollect.add(myRecommendDtoList.get(i).getOrid());
                }
                applicationCollectAdapter.notifyDataSetChanged();
                applicationAddedAdapter.setData(myRecommendDtoList);
                applicationNormalAdapter.setData(myRecommendDtoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (applicationAddedAdapter.getData().isEmpty()){
                alreadyAddTitle.setVisibility(View.GONE);
                addedCollect.setVisibility(View.GONE);
            }else{
                alreadyAddTitle.setVisibility(View.VISIBLE);
                addedCollect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Groups catalogue entries into sections by gsorts. An entry stays only when osgt < app
     * versionCode < oslt, e.g. with versionCode 120, osgt 100 and oslt 200 keeps it, while osgt
     * 120 or oslt 120 drops it; type 1 entries also drop without WeChat. Empty sections are left
     * out, and entries and sections are sorted because HashSet order is arbitrary. An empty input
     * returns early and leaves the current list.
     */
    private void resortCollect(List<RecommendDto> recommendDtoList){
        boolean hasWexin = JudgeUtils.isWeixinAvilible(this);
        Set<Integer> indexSet = new HashSet<>();
        for(int i = 0;i<recommendDtoList.size();i++){
            indexSet.add(recommendDtoList.get(i).getGsorts());
        }
        if (indexSet.isEmpty()){
            return;
        }
        List<RecommendListDto> nowList = new ArrayList<>();
        for (Integer i : indexSet){
            List<RecommendDto> listDto = new ArrayList<>();
            for (int j = 0; j < recommendDtoList.size(); j++){
                if (recommendDtoList.get(j).getGsorts() != i || recommendDtoList.get(j).getOsgt() >= getPackageInfo().versionCode || recommendDtoList.get(j).getOslt() <= getPackageInfo().versionCode)
                    continue;
                if (recommendDtoList.get(j).getType() != 1 || hasWexin)
                listDto.add(recommendDtoList.get(j));
            }
            if (!listDto.isEmpty()) {
                Collections.sort(listDto);
                RecommendListDto recommendListDto = new RecommendListDto(i, listDto);
                nowList.add(recommendListDto);
            }
        }
        Collections.sort(nowList);
        applicationCollectAdapter.setList(nowList);
    }

    /**
     * Saves functionEditName's text as the remarks of the selected item. The selected position is
     * read again after the server replies, so nothing is written if the selection was cleared
     * meanwhile. insertData at the same position puts the changed item back, and the selection is
     * cleared with -1.
     */
    private void editFunctionName(){
        if (applicationAddedAdapter.getSelectPosition()==-1)
            return;
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).editAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), applicationAddedAdapter.getSelectItemId(), functionEditName.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                @Override
                public void onResultSuccess(Object obj, CommonResponse commonResponse) {
                    int position = applicationAddedAdapter.getSelectPosition();
                    if (position==-1)
                        return;
                    MyRecommendDto myRecommendDto = applicationAddedAdapter.getItem(position);
                    myRecommendDto.setRemarks(functionEditName.getText().toString());
                    applicationAddedAdapter.insertData(position,myRecommendDto);
                    applicationAddedAdapter.setSelectItemId(-1);
                    functionEditName.setText("");
                    editContainer.setVisibility(View.GONE);
                }
            });
        }else {
            int position = applicationAddedAdapter.getSelectPosition();
            if (position==-1)
                return;
            MyRecommendDto myRecommendDto = applicationAddedAdapter.getItem(position);
            myRecommendDto.setRemarks(functionEditName.getText().toString());
            applicationAddedAdapter.insertData(position,myRecommendDto);
            applicationAddedAdapter.setSelectItemId(-1);
            functionEditName.setText("");
            editContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back while the add dialog is showing takes the default path; otherwise the order is
        // saved and the activity finished through postAllItemSort.
        if (alertDialog != null && alertDialog.isShowing()){
            super.onBackPressed();
        }else {
            postAllItemSort();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Event(value = {R.id.activity_back,R.id.add_app,R.id.complete_edit})
    private void onClick(View view) {
        // activity_back saves and finishes like back. complete_edit closes the rename box without
        // a request when no item is selected (ID below 1) or when the text is empty.
        switch (view.getId()){
            case R.id.activity_back:
                postAllItemSort();
                break;
            case R.id.add_app:
                showAddDialog();
                break;
            case R.id.complete_edit:
                if (applicationAddedAdapter.getSelectItemId() < 1){
                    functionEditName.setText("");
                    editContainer.setVisibility(View.GONE);
                    break;
                }
                if (TextUtils.isEmpty(functionEditName.getText())) {
                    editContainer.setVisibility(View.GONE);
                }else
                    editFunctionName();
                break;
        }
    }

    /**
     * Writes each item's index into its sorts field, e.g. the third item gets 2, saves the list as
     * JSON and finishes. Signed in, the order is sent as AppSortDto(ID, index) pairs only after a
     * drag, and the JSON goes to PersonalPre; signed out, it goes to PersonPre, which getMyData
     * reads on the next visit.
     */
    private void postAllItemSort(){
        List<MyRecommendDto> recommendDtoList = new ArrayList<>();
        for (int i = 0; i < applicationAddedAdapter.getData().size(); i++){
            MyRecommendDto dto = applicationAddedAdapter.getItem(i);
            dto.setSorts(i);
            recommendDtoList.add(dto);
        }
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            if (hasChangeSort) {
                List<AppSortDto> sortDtos = new ArrayList<>();
                for (int i = 0; i < applicationAddedAdapter.getData().size(); i++) {
                    MyRecommendDto dto = applicationAddedAdapter.getItem(i);
                    sortDtos.add(new AppSortDto(dto.getId(), i));
                }
                UserHttpHelper.getInstace(this).sortAppLink(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(sortDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object obj, CommonResponse commonResponse) {

                    }
                });
            }
            PersonalPre.saveAppMyCollect(gson.toJson(recommendDtoList));
        }else{
            PersonPre.saveAppMyCollect(gson.toJson(recommendDtoList));
        }
        // finish() runs right after the request is sent, without waiting for its reply.
        finish();
    }

    /**
     * Builds a new add dialog on each call and rebinds the dialog fields to its views;
     * cacheImgPath is reset so an earlier image does not carry over. Touches outside the dialog do
     * not close it.
     */
    private void showAddDialog(){
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_add_function,null);
        SkinManager.getInstance().injectSkin(rootView);
        addImg = rootView.findViewById(R.id.function_img);
        nameInput = rootView.findViewById(R.id.add_input_name);
        webInput = rootView.findViewById(R.id.add_input_website);
        suggestToSystem = rootView.findViewById(R.id.suggest_to_system);
        funcTextIcon = rootView.findViewById(R.id.function_text_icon);
        cacheImgPath = null;
        rootView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Runs only when focus leaves the name field; an empty name clears the text icon's text
        // but leaves its visibility as it was.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    return;
                if (!TextUtils.isEmpty(nameInput.getText())) {
                    // Without a chosen image, the name is shown as a text icon
                    if (TextUtils.isEmpty(cacheImgPath)) {
                        funcTextIcon.setVisibility(View.VISIBLE);
                        addImg.setVisibility(View.GONE);
                        funcTextIcon.setText(nameInput.getText());
                    }
                }else {
                    funcTextIcon.setText("");
                }
            }
        });
        rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and website are both required; with either empty the tap does nothing and
                // the dialog stays open.
                if (TextUtils.isEmpty(nameInput.getText()))
                    return;
                if (TextUtils.isEmpty(webInput.getText()))
                    return;
                alertDialog.dismiss();
                // With an image, creation waits for the upload and continues in uploadSuccess; the
                // user ID, or the current time in milliseconds when signed out, is passed as the
                // upload's second argument.
                if (!TextUtils.isEmpty(cacheImgPath)) {
                    imageUpLoadUtils.judgeUpLoad(cacheImgPath, TextUtils.isEmpty(PersonPre.getUserID())?String.valueOf(System.currentTimeMillis()):PersonPre.getUserID(), 7);
                }else{
                    // Without an image the entry is built at once with no icon and sent to
                    // addNewData.
                    uploadRecommend = new RecommendDto();
                    uploadRecommend.setName(nameInput.getText().toString());
                    uploadRecommend.setLinks(webInput.getText().toString());
                    if (suggestToSystem.isSelected()){
                        uploadRecommend.setSorts(0);
                    }else{
                        uploadRecommend.setSorts(1);
                    }
                    addNewData();
                }
            }
        });
        rootView.findViewById(R.id.img_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPic(188);
            }
        });
        // The suggest switch is shown only to signed-in users and starts selected, giving sorts 0
        // unless toggled off.
        if (TextUtils.isEmpty(PersonPre.getUserID())){
            suggestToSystem.setVisibility(View.GONE);
        }else{
            suggestToSystem.setVisibility(View.VISIBLE);
            suggestToSystem.setSelected(true);
        }
        suggestToSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestToSystem.isSelected())
                    suggestToSystem.setSelected(false);
                else
                    suggestToSystem.setSelected(true);
            }
        });
        alertDialog.setView(rootView);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opens a single-image picker with the crop frame on. On Android 13 and later the pickMedia
     * launcher is passed, and its result arrives in initPickMedia; older versions return through
     * onResult, which previews the chosen path the same way.
     */
    private void addPic(int requestCode){
        PictureSelectUtils selectUtils;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            selectUtils = new PictureSelectUtils(mContext,pickMedia);
        }else{
            selectUtils = new PictureSelectUtils(mContext);
        }
        selectUtils.setCropFrame(true);
        selectUtils.setSelectNum(1);
        selectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> selectList) {
                funcTextIcon.setVisibility(View.GONE);
                addImg.setVisibility(View.VISIBLE);
                cacheImgPath = chosenPhotoUrl(selectList);
                GlideHelper.showCornerLocalImg(cacheImgPath,8,addImg,0);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so callers see later changes and can change it.
     */
    public List<Long> getSelectCollect() {
        return selectCollect;
    }
}
