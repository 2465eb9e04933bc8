/*
 * Advanced settings screen. It shows the size of the downloaded audio and video folders, toggles
 * Wi-Fi auto-loading and pushes local labels, notes and highlights to the server. It also offers
 * resets that range from restoring display defaults to wiping preferences and downloads and
 * exiting the app. Destructive actions go through confirmation dialogs whose callbacks call the
 * private helpers. The sync branch fires several independent requests, and each callback updates
 * HighLightDao or PersonalPre on its own. A hidden log panel is unlocked by rapid taps and is
 * shown whenever LogUtils reports log mode.
 */
package com.calmenia.biblevip.mine.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DataCleanManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.resp.ReadCountResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_high_set)
public class HighSetActivity extends BaseBibleActivity {
    @ViewInject(R.id.radio_size)
    TextView radioSize;
    @ViewInject(R.id.video_size)
    TextView videoSize;
    @ViewInject(R.id.wifi_container)
    FrameLayout wifiContainer;
    @ViewInject(R.id.wifi_auto)
    ImageView wifiAuto;
    @ViewInject(R.id.common_data)
    TextView commonData;
    @ViewInject(R.id.test_container)
    LinearLayout testContainer;

    private Gson gson;
    private HighLightDao highLightDao;
    /**
     * printNum and startTime count taps on the test-mode entry within a 10-second window;
     * startTime starts at 0, so the first tap always opens a new window.
     */
    private int printNum = 0;
    private long startTime;
    public static void start(Context context) {
        Intent intent = new Intent(context, HighSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new FirebaseUtils(mContext).doLogEvent("page_me_set_more");
        gson = new Gson();
        highLightDao = new HighLightDao();
        //如果未登陆，则没有同步笔记
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            commonData.setVisibility(View.GONE);
        } else {
            commonData.setVisibility(View.VISIBLE);
        }
        wifiContainer.setVisibility(View.GONE);
        wifiAuto.setSelected(PersonPre.getWifiAutoLoad());
        File musicFile = new File(DownloadUtils.musicDownDir);
        File videoFile = new File(DownloadUtils.videoSave);

        // A folder that exists but fails to measure keeps the layout's default text, and a missing
        // folder shows the formatted size of 0.
        if (musicFile.exists()) {
            try {
                double size = DataCleanManager.getFolderSize(musicFile);
                radioSize.setText(DataCleanManager.getFormatSize(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            radioSize.setText(DataCleanManager.getFormatSize(0));
        }

        if (videoFile.exists()) {
            try {
                double size = DataCleanManager.getFolderSize(videoFile);
                videoSize.setText(DataCleanManager.getFormatSize(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            videoSize.setText(DataCleanManager.getFormatSize(0));
        }
        // The panel is only ever made visible here; if log mode is off, it keeps the visibility
        // set in the layout.
        if (LogUtils.isIsLogMode()) {
            testContainer.setVisibility(View.VISIBLE);
        }
    }

    @Event({R.id.activity_back, R.id.common_data, R.id.recover_set, R.id.recover_data, R.id.delete_all_data,
            R.id.delete_all_voice, R.id.delete_all_video, R.id.wifi_auto,
            R.id.test_mode_open, R.id.close_test_mode, R.id.print_test_message, R.id.clear_cache_test_message,R.id.common_message})
    private void onClick(View view) {
        int i = view.getId();
        if (i == R.id.activity_back) {
            finish();
        } else if (i == R.id.test_mode_open) {
            // Once log mode is on, further taps are ignored and do not touch the counter.
            if (LogUtils.isIsLogMode()) {
                return;
            }
            // A tap more than 10 s after the window began starts a new window at 1. Taps at 0 s, 2
            // s, 4 s, 6 s, 8 s and 9 s give printNum 6, which is over 5, so the sixth quick tap
            // turns log mode on.
            if (System.currentTimeMillis() - startTime > 10000) {
                startTime = System.currentTimeMillis();
                printNum = 1;
            } else {
                printNum++;
            }
            if (printNum > 5) {
                LogUtils.setIsLogMode(true);
                testContainer.setVisibility(View.VISIBLE);
            }

        } else if (i == R.id.close_test_mode) {
            LogUtils.setIsLogMode(false);
            testContainer.setVisibility(View.GONE);

        } else if (i == R.id.print_test_message) {
            DialogHelper.showOnlyText(HighSetActivity.this, LogUtils.getLogeText());

        } else if (i == R.id.clear_cache_test_message) {
            LogUtils.clearLog();

        } else if (i == R.id.wifi_auto) {
            // The stored flag and the icon's selected state are flipped together, so the icon
            // always matches what is saved.
            if (PersonPre.getWifiAutoLoad()) {
                PersonPre.saveWifiAutoLoad(false);
                wifiAuto.setSelected(false);
            } else {
                PersonPre.saveWifiAutoLoad(true);
                wifiAuto.setSelected(true);
            }

        } else if (i == R.id.common_data) {
            //数据同步
            new FirebaseUtils(mContext).doLogEvent("event_me_set_more_sync");

            //标签，未登录时不显示同步入口
            if (highLightDao.hasLabel()) {
                List<LabelDto> labelDtoList = highLightDao.getLabelList("");
                for (int g = 0; g < labelDtoList.size(); g++) {
                    LabelDto labelDto = labelDtoList.get(g);
                    labelDto.setId(NumSetUtils.id(PersonPre.getUserID(), labelDto.getCreateTime()));
                    labelDtoList.set(g, labelDto);
                    highLightDao.addLabel(labelDto);
                }
                UserHttpHelper.getInstace(HighSetActivity.this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // setShowProgress(false) is called before the base start handling runs, so
                        // the flag is already set when super.onStarted() executes.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object loadingVisible, CommonResponse dto) {
                        // Local labels are cleared only when data is 1, like the note and
                        // highlight uploads.
                        if (dto.getData() == 1) {
                            highLightDao.clearLabel("");
                        }

                    }
                });


            }

            if (highLightDao.hasNote()) {
                // Notes are copied into a new list, then re-keyed by user ID and last-modified
                // time and stored again before the upload.
                List<BibleNoteDto> noteDtoList = new ArrayList<BibleNoteDto>(highLightDao.getNoteList(""));
                for (int j = 0; j < noteDtoList.size(); j++) {
                    BibleNoteDto dto = noteDtoList.get(j);
                    dto.setId(NumSetUtils.id(PersonPre.getUserID(), dto.getLastTime()));
                    noteDtoList.set(j, dto);
                    highLightDao.addNote(dto);
                }
                UserHttpHelper.getInstace(HighSetActivity.this).addBibleNoteList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(noteDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object loadingVisible, CommonResponse dto) {
                        // Local notes are cleared only when data is 1; on error the failure is
                        // only logged, so the notes stay local for a later sync.
                        if (dto.getData() == 1) {
                            //笔记同步成功
                            highLightDao.clearNote("");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e(this.toString(), "onError: 1");
                    }

                });


            }

            if (highLightDao.hasHigh()) {
                //荧光笔标记
                UserHttpHelper.getInstace(HighSetActivity.this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(highLightDao.getHighFavor()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, HighSetActivity.this) {
                    @Override
                    public void onResultSuccess(Object loadingVisible, CommonResponse dto) {
                        // After the server accepts the highlights, the local copies are dropped
                        // and the server's full set is pulled back through getFavorData.
                        if (dto.getData() == 1) {
                            highLightDao.clearHigh();
                            getFavorData();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e(this.toString(), "onError: 2");
                    }
                });
            }


            //阅读时长与章数，取较大值
            UserHttpHelper.getInstace(HighSetActivity.this).getReadCount(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<ReadCountResponse>(ReadCountResponse.class, HighSetActivity.this) {
                @Override
                public void onResultSuccess(Object loadingVisible, ReadCountResponse dto) {
                    // Server time wins only when it is larger than the local total plus the
                    // current session. For example, server 500 against 300 + 100 saves 500 as the
                    // total and resets the session time to 0; server 350 changes nothing.
                    if (dto.getData().getReadTime() > PersonalPre.getReadAllTime() + PersonalPre.getReadTime()) {
                        PersonalPre.saveReadAllTime(dto.getData().getReadTime());
                        PersonalPre.saveReadTime(0);
                    }
                    // The chapter count follows the same rule: the larger of the server and local
                    // values is kept.
                    if (dto.getData().getChapter() > PersonalPre.getReadCount()) {
                        PersonalPre.saveReadCount(dto.getData().getChapter());
                    }
                }
            });


            //数据同步中.....
            showTipsText(getString(R.string.data_synchronization));
        } else if (i == R.id.recover_set) {
            //确定恢复初始设置？
            DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.confirm_restore_initial_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new FirebaseUtils(mContext).doLogEvent("event_me_set_more_reset");
                    recoverSet();
                }
            });
        } else if (i == R.id.recover_data) {
            //确定恢复到初始数据
            DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.confirm_recover_data), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Dark mode is set to follow the system, and the matching skin and status-bar
                    // style are applied before recoverData clears preferences and exits.
                    PersonPre.saveMainReadNeedDark(true);
                    PersonPre.saveDark(UIUtils.isDarkMode(mContext));
                    if (PersonPre.getDark()) {
                        SkinManager.getInstance().changeSkin("dark");
                        ImmerseModeUtils.closeStatusBarDarkMode(mContext);
                    } else {
                        SkinManager.getInstance().changeSkin("light");
                        // In light mode the saved style colour is applied on top of the light
                        // skin.
                        SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                        ImmerseModeUtils.openStatusBarDarkMode(mContext);
                    }
                    recoverData();
                    new FirebaseUtils(mContext).doLogEvent("event_me_set_more_restore");
                    dialogInterface.dismiss();
                }
            });
        } else if (i == R.id.delete_all_data) {
            //删除全部数据，完成后会退出APP
            DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_warning), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteAllData();
                }
            });
        } else if (i == R.id.delete_all_voice) {
            //确定删除所有已下载的音频
            File radioDown = new File(DownloadUtils.musicDownDir);
            if (radioDown.exists()) {
                DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_load_audios), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir);
                        // The label is set to 0 without checking the result of deleteDirectory.
                        radioSize.setText(DataCleanManager.getFormatSize(0));
                    }
                });
            }

        } else if (i == R.id.delete_all_video) {
            //确定删除所有已下载视频
            File radioDown = new File(DownloadUtils.videoSave);
            if (radioDown.exists()) {
                DialogHelper.showEasyDialog(HighSetActivity.this, getString(R.string.delete_all_load_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DownloadUtils.deleteDirectory(DownloadUtils.videoSave);
                        videoSize.setText(DataCleanManager.getFormatSize(0));
                    }
                });
            }

        } else if (i == R.id.common_message) {
            //消息设置
            startActivityClass(SystemMessageSetActivity.class);
        }
    }

    //拉取服务器的荧光笔标记并存入本地
    private void getFavorData() {
        // The -1 argument is passed to getMyFavor as it stands; each returned label is stored as a
        // local highlight.
        UserHttpHelper.getInstace(HighSetActivity.this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(), -1, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {
            @Override
            public void onResultSuccess(Object loadingVisible, LabelResponse dto) {
                if (dto.getData() != null) {
                    List<LabelDto> labelDtoList = dto.getData();
                    for (LabelDto labelDto : labelDtoList) {
                        labelDto.setUserId(PersonPre.getUserID());
                        // The ID is split on "&", and its third, fourth and fifth fields become
                        // the book, chapter and verse. An ID with fewer fields, or a non-number in
                        // those fields, throws inside this callback.
                        labelDto.setBookId(Integer.parseInt(labelDto.getId().split("&")[2]));
                        labelDto.setChapterId(Integer.parseInt(labelDto.getId().split("&")[3]));
                        labelDto.setVerseId(Integer.parseInt(labelDto.getId().split("&")[4]));
                        highLightDao.addHigh(labelDto);
                    }
                    // The "note" event is posted only when data was returned, after all highlights
                    // are stored.
                    EventBus.getDefault().post(new MessageEvent("note"));
                }
            }
        });
    }

    /**
     * Writes fixed defaults for display and reading options, using the first entry of each
     * NumSetUtils palette for the Bible colours. It then posts a "clear" event so other screens
     * can react.
     */
    private void recoverSet() {
        //恢复初始设置
        PersonPre.saveDark(false);
        PersonPre.saveStyleColor("red");
        // The light skin is applied first and the red style colour on top, matching the saved
        // style colour "red".
        SkinManager.getInstance().changeSkin("light");
        SkinManager.getInstance().changeSkin("red");
        PersonPre.saveBibleBackColor(NumSetUtils.backChoose()[0]);
        PersonPre.saveBibleTextColor(NumSetUtils.textChoose()[0]);
        PersonPre.saveBibleDrawColor(NumSetUtils.drawChoose()[0]);
        PersonPre.saveBibleSelectColor(NumSetUtils.selectChoose()[0]);
        PersonPre.saveTypeChoice(0);//背景纹理
        PersonPre.saveBibleSize(21);//经文默认大小21
        PersonPre.saveVerseIdSize(15);
        PersonPre.saveSimpleVerseIdSize(18);
        PersonPre.saveSimpleBibleSize(28);
        PersonPre.saveOriginalTextSize(18);
        PersonPre.saveLineSpaceSave(2);
        PersonPre.saveVerseSpaceExtra(4);
        PersonPre.saveLeftRightSpace(0);
        PersonPre.saveReadMode(false);//阅读模式
        PersonPre.saveScrollMax(true);//滚动最大化
        PersonPre.savePagingVolume(false);//音量键翻页默认关闭
        PersonPre.saveCardMode(true);
        PersonPre.saveTypefaceChoiceCN(0);
        PersonPre.saveTypeFaceChoiceEN(0);
        PersonPre.saveTextBold(false);//加粗
        PersonPre.saveIntroVisibleIn(true);
        PersonPre.saveCardToNext(false);
        PersonPre.saveShowTranslate(true);
        PersonPre.saveBibleChoose(0);
        PersonPre.saveChapterImgShow(true);
        PersonPre.saveIntroVideoShow(true);
        PersonPre.saveKeepScreenOn(false);
        PersonPre.saveHomeNoteShow(true);
        PersonPre.saveHomeShowMode(true);
        PersonPre.saveVersesVisible(true);
        PersonPre.saveShowVerseTitle(true);
        PersonPre.saveContrastShowName(true);
        PersonPre.saveChangeGod(0);
        PersonPre.saveIdeaShow(true);
        PersonPre.saveIdeaScroll(false);
        PersonPre.saveCopySavePosition(0);
        PersonPre.saveCopySaveTemp(null);
        EventBus.getDefault().post(new MessageEvent("clear"));
    }

    /**
     * PersonPre.clear() wipes every stored preference. The open-app time is written afterwards, so
     * it is the only value set again before the app exits. The tip is shown after AppExit is
     * called.
     */
    private void recoverData() {
        DownloadUtils.deleteAll();//删除所有下载的文件
        PersonPre.clear();//所有的数据清零
        ZBCache.clear();
        PersonPre.saveOpenAppTime(0);//恢复数据，是否首次打开APP要从新计数
        AppManager.getAppManager().AppExit(HighSetActivity.this);//退出应用
        showTipsText(getString(R.string.data_recover_success));
    }

    private void deleteAllData() {
        // Only the download root is removed here. On success, the download, annotation, reading
        // and message records are reset, and the user ID and token are emptied, which also ends
        // the login.
        if (DownloadUtils.deleteDirectory(AppConstants.downloadHome)) {
            //删除成功
            PersonPre.saveAllBibleV2List("");
            PersonPre.saveAllBibleVersion(-1);
            PersonPre.saveAllBibleV2Version(-1);
            PersonPre.saveTransList("");
            PersonPre.saveAlreadyDown("");
            PersonPre.saveReadingOriginal("");
            PersonPre.saveAnnotationDownList("");
            PersonPre.saveBibleAnnotation(-1);
            PersonPre.saveAnntaationReadId("");
            PersonPre.saveAnnotationSelectList("");
            PersonPre.saveAnnotationList("");
            PersonPre.saveReadRecordList("");
            PersonPre.saveReadRecord(0);
            PersonPre.saveUserId("");
            PersonPre.saveMessageList("");
            PersonPre.saveReadModeId("");
            PersonPre.saveUserToken("");
            PersonPre.saveDictionaryLoad("");//字典是单独的下载，所以也需要删除
            PersonPre.saveAnnotationDownList2("");
            showTipsText(getString(R.string.delete_all_success));
        } else {
            //判断文件夹是否已经不存在了
            if (!new File(AppConstants.downloadHome).exists()) {
                showTipsText(getString(R.string.delete_all_success));
                AppManager.getAppManager().AppExit(HighSetActivity.this);
            } else {

                showTipsText(getString(R.string.delete_all_failed));
            }

        }
        // Runs on every path, so the app exits after success and after failure alike.
        AppManager.getAppManager().AppExit(this);
    }
}
