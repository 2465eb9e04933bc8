/*
 * Shows one audio recording's catalog as a book list beside a chapter list, and lets the user
 * download, delete or play each chapter. The catalog comes from a cached JSON file when one
 * exists, and is always refreshed from the network afterwards. Download state for the selected
 * book is rebuilt by scanning its mp3 folder into loadedList, while downloads in progress are
 * tracked in loadMap. Before a chapter is played or downloaded, the code makes sure the text
 * database (mode 1) and the follow-read database (mode 3) are present. Each is fetched by
 * registering the request with the server, then downloading and extracting a 7z archive, and
 * loadMode decides what happens when that chain ends. A bound VoiceReadService binder supplies the
 * recording, book and chapter now playing, which are used to jump to and highlight that chapter.
 */
package com.calmenia.biblevip.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 语音阅读
 */
@ContentView(R.layout.activity_voice_detail)
public class VoiceDetailActivity extends BaseBibleActivity {

    @ViewInject(R.id.book_list)
    ListView bookList;
    @ViewInject(R.id.chapter_list)
    RecyclerView chapterList;

    @ViewInject(R.id.voice_img)
    ImageView voiceImg;
    @ViewInject(R.id.voice_name)
    TextView voiceName;
    @ViewInject(R.id.voice_bible)
    TextView voiceBible;
    @ViewInject(R.id.voice_language)
    TextView voiceLanguage;
    @ViewInject(R.id.load_all)
    TextView loadAll;

    @ViewInject(R.id.testament_name)
    TextView testamentName;
    @ViewInject(R.id.sort_text)
    TextView sortText;
    @ViewInject(R.id.retract_img)
    ImageView retractImg;
    @ViewInject(R.id.voice_data)
    LinearLayout voiceData;

    @ViewInject(R.id.voice_copyright)
    TextView voiceCopyRight;

    @ViewInject(R.id.layout_old)
    LinearLayout layout_old;
    @ViewInject(R.id.layout_new)
    LinearLayout layout_new;

    @ViewInject(R.id.tv_old_t)
    TextView tv_old_t;
    @ViewInject(R.id.tv_new_t)
    TextView tv_new_t;
    @ViewInject(R.id.view_old)
    View view_old;
    @ViewInject(R.id.view_new)
    View view_new;

    /**
     * Chapter ids (not adapter positions) of the selected book whose mp3 is on disk. initLoadData
     * rebuilds it on every book change and loadVoice adds to it. It decides the delete or download
     * icon per row and whether the load-all button reads load_all or delete_all.
     */
    private List<Integer> loadedList = new ArrayList<>();
    /**
     * One dialog shared by the text and follow-read archive downloads. It is built in initProgress
     * at the end of initWidget and is not cancelable, so onBackPressed is the only way to dismiss
     * it early.
     */
    private ProgressDialog pd;
    private LoadBookAdapter loadBookAdapter;
    private LoadChapterAdapter loadChapterAdapter;
    private VoiceListItemDto voiceListItemDto;
    private List<VoiceCatalogBookDto> voiceDataList;
    /**
     * Kept so onBackPressed can cancel the running archive downloads; each is set back to null
     * when its download succeeds.
     */
    private Callback.Cancelable transCb;// 经文
    private Callback.Cancelable followCb;// 跟读
    private VoiceRecordSaveDto saveDto;
    /**
     * Null until onServiceConnected runs, which is why fillData checks it before reading the
     * playing chapter.
     */
    private VoiceReadService.MyBinder myBinder;
    private Gson gson;
    private MyConnection connection;
    private BibleReadDao bibleReadDao;
    /**
     * Intent extra keys written by start and read back in initWidget.
     */
    private final static String voiceExtra = "extraVoice";
    private final static String loadInExtra = "extraLoadIn";

    /**
     * Downloads in flight, keyed "bookIndex%chapterId" with a zero-based book index, so book 0
     * chapter 5 is "0%5". The value is the queued text or a percent such as "25%". An entry is
     * removed on success or error, and fillData shows a row as busy only while its key is present.
     */
    private Map<String, String> loadMap = new HashMap<>();
    /**
     * Copied from the start extra. The value 2 makes a chapter tap return book and chapter to the
     * caller as a result instead of opening VoiceReadActivity.
     */
    private int isLoadIn = -1;

    /**
     * Chapter order flag toggled by sort_text and applied by initChapter.
     */
    private boolean isReverse = false;

    /**
     * Zero-based index into voiceDataList. File paths, URLs and results use selectBook + 1 as the
     * book number.
     */
    private int selectBook;
    /**
     * Tells the prerequisite callbacks what to do once the archives are ready. -1 opens the reader
     * for the chapter, 1 downloads the single chapter in cacheLoadPosition and cacheLoadChapter,
     * and any other value (2 from load_all) downloads every chapter in the list.
     */
    private int loadMode = -1;

    /**
     * Chapter position and id remembered across the async prerequisite downloads so that loadMode
     * 1 can resume the right row.
     */
    private int cacheLoadPosition = -1;
    private int cacheLoadChapter = -1;

    /**
     * Launches with startActivityForResult and request code 1006, so the caller can receive the
     * book and chapter sent back when loadIn is 2.
     */
    public static void start(Activity activity, VoiceListItemDto voiceListItemDto, int loadIn) {
        Intent intent = new Intent(activity, VoiceDetailActivity.class);
        intent.putExtra(voiceExtra, voiceListItemDto);
        intent.putExtra(loadInExtra, loadIn);
        activity.startActivityForResult(intent, 1006);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        voiceListItemDto = (VoiceListItemDto) getIntent().getSerializableExtra(voiceExtra);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // Without the recording nothing can be shown. Only gson and the dao have been created at
        // this point, so finishing here leaves no service bound.
        if (voiceListItemDto == null) {
            finish();
            return;
        }

        // Starts on the first tab; initChapter re-runs initSelect later to match the selected
        // book.
        initSelect(0);
        layout_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelect(0);
            }
        });
        layout_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelect(1);
            }
        });

        connection = new MyConnection();
        // Binding is asynchronous. The binder and the jump to the playing chapter arrive later in
        // MyConnection.onServiceConnected.
        bindService(new Intent(this, VoiceReadService.class), connection, BIND_AUTO_CREATE);
        isLoadIn = getIntent().getIntExtra(loadInExtra, -1);
        voiceDataList = new ArrayList<>();


        loadBookAdapter = new LoadBookAdapter();
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        loadChapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(loadChapterAdapter);
        bookList.setAdapter(loadBookAdapter);
        // Loads the cover with a corner radius of 5.
        GlideHelper.showCornerImg(voiceListItemDto.getIcon(), 5, voiceImg, 0, 0);

        voiceName.setText(voiceListItemDto.getAname());
        voiceBible.setText(voiceListItemDto.getTn());
        if (TextUtils.isEmpty(voiceListItemDto.getCopyright())) {
            voiceCopyRight.setVisibility(View.GONE);
        } else {
            voiceCopyRight.setText(String.format("%s:%s", getString(R.string.introduce), voiceListItemDto.getSummary()));
        }
        voiceLanguage.setText(String.format("%s-%s", LanguageUtil.getIsoName(voiceListItemDto.getIso()), voiceListItemDto.getLangs()));

        // The load_all button is shown only for recordings whose hasPeo is 1.
        if (voiceListItemDto.getHasPeo() == 1) {
            loadAll.setVisibility(View.VISIBLE);
        } else {
            loadAll.setVisibility(View.GONE);
        }

        // The cached catalog file name is the recording id plus "_catalog.json", under
        // DownloadUtils.cacheTextSave.
        File file = new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json");
        if (!file.exists()) {
            initCatalogData();
        } else {
            String txt = FileUtil.readTxtFile(file);
            try {
                voiceDataList.addAll(Arrays.asList(gson.fromJson(txt, VoiceCatalogBookDto[].class)));
                // A cached catalog with fewer than 66 books is discarded and fetched again.
                // Otherwise it is shown at once without waiting for the network.
                if (voiceDataList.size() < 66) {
                    voiceDataList.clear();
                    initCatalogData();
                } else {
                    initVoiceData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Refreshes from the network even after the cache was used. onResultSuccess returns
            // early when the server JSON equals the file text, so the lists are only rebuilt when
            // the catalog changed.
            initCatalogData();
        }

        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows with an index below 39 count as the first testament, so the header shows
                // old_test while row 38 or earlier is at the top and new_test after that.
                if (firstVisibleItem < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }
        });

        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectBook must be set before initChapter, which reads it. The adapter refresh
                // then moves the highlight, and initLoadData rescans the new book's folder.
                selectBook = position;
                initChapter();
                loadBookAdapter.notifyDataSetChanged();
                initLoadData();
            }
        });

        loadChapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Guards against a click reported without a valid adapter position.
                if (position == -1) {
                    return;
                }
                int id = childView.getId();
                if (id == R.id.download_img) {
                    // A chapter already on disk turns this button into delete, and the user
                    // confirms first.
                    if (loadedList.contains(loadChapterAdapter.getItem(position).getId())) {
                        DialogHelper.showEasyDialog(VoiceDetailActivity.this, getString(R.string.confirm_to_delete_voice),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The path is built from the book number (index + 1), the
                                        // chapter id and the recording aid, the same parts
                                        // loadVoice used to save it.
                                        if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(selectBook + 1,
                                                loadChapterAdapter.getItem(position).getId(), voiceListItemDto.getAid()))) {
                                            // The cast makes this List.remove(Object), which
                                            // removes the chapter id value. remove(3) would
                                            // instead drop the fourth element, not chapter 3.
                                            loadedList.remove((Integer) loadChapterAdapter.getItem(position).getId());
                                            loadChapterAdapter.notifyItemChanged(position);
                                            // After one deletion the book is no longer fully
                                            // downloaded, so the button goes back to its load_all
                                            // look.
                                            loadAll.setText(getString(R.string.load_all));
                                            loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                                                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                            loadAll.setBackgroundResource(PersonPre.getDark() ?
                                                    R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                        } else {
                                            showTipsId(R.string.delete_failed);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        // Single-chapter download. The position and chapter are cached before any
                        // prerequisite download because the archive callbacks resume through
                        // cacheLoadPosition and cacheLoadChapter.
                        loadMode = 1;
                        // initDbNo false means the text database for this translation is missing,
                        // so mode 1 (text) is requested first.
                        if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                            cacheLoadPosition = position;
                            cacheLoadChapter = loadChapterAdapter.getItem(position).getId();
                            uploadTranslate(loadChapterAdapter.getItem(position).getId(), 1);
                        } else {
                            // Follow-read data is fetched when a hasPeo recording has a stored
                            // data version below the recording's version, or its follow-read .db
                            // file is missing.
                            if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                                    || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                                cacheLoadPosition = position;
                                cacheLoadChapter = loadChapterAdapter.getItem(position).getId();
                                uploadTranslate(loadChapterAdapter.getItem(position).getId(), 3);
                            } else {
                                // Both databases are present, so the mp3 download starts directly.
                                loadVoice(selectBook, loadChapterAdapter.getItem(position).getId(), position);
                            }
                        }
                    }
                } else if (id == R.id.item_back) {
                    // A row tap means play. loadMode -1 makes the archive callbacks open the
                    // reader rather than download.
                    loadMode = -1;
                    if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                        uploadTranslate(loadChapterAdapter.getItem(position).getId(), 1);
                    } else {
                        // Here a missing follow-read .db leads to mode 3 only when hasPeo is 1.
                        // Recordings without it go straight to playback.
                        if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                            uploadTranslate(loadChapterAdapter.getItem(position).getId(), 3);
                        } else {
                            // Recordings without hasPeo rely on AiSpeakUtil. When it cannot be
                            // used, a warning is shown, and playback goes ahead only after the
                            // user confirms.
                            if (voiceListItemDto.getHasPeo() == 0 && !AiSpeakUtil.aiCanUse()) {
                                DialogHelper.showEasyDialog(VoiceDetailActivity.this, getString(R.string.tts_wrong_notice),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // With isLoadIn 2 the book number and chapter id go
                                                // back to the caller as RESULT_OK, and finish
                                                // delivers them.
                                                if (isLoadIn == 2) {
                                                    Intent intent1 = new Intent();
                                                    intent1.putExtra("BIBLE_VIPBOOK_RESULT", selectBook + 1);
                                                    intent1.putExtra("BIBLE_VIPCHAPTER_RESULT", loadChapterAdapter.getItem(position).getId());
                                                    setResult(RESULT_OK, intent1);
                                                } else {
                                                    VoiceReadActivity.start(VoiceDetailActivity.this, voiceListItemDto, selectBook + 1,
                                                            loadChapterAdapter.getItem(position).getId());
                                                }
                                                finish();
                                            }
                                        });
                            } else {
                                // Same result-or-open choice as in the dialog branch, without the
                                // warning.
                                if (isLoadIn == 2) {
                                    Intent intent1 = new Intent();
                                    intent1.putExtra("BIBLE_VIPBOOK_RESULT", selectBook + 1);
                                    intent1.putExtra("BIBLE_VIPCHAPTER_RESULT", loadChapterAdapter.getItem(position).getId());
                                    setResult(RESULT_OK, intent1);
                                } else {
                                    VoiceReadActivity.start(VoiceDetailActivity.this, voiceListItemDto,
                                            selectBook + 1, loadChapterAdapter.getItem(position).getId());
                                }
                                finish();
                            }
                        }
                    }
                }
            }
        });
        // pd is created only here. Everything above that uses it runs in later callbacks, after
        // this line.
        initProgress();
    }

    /**
     * Last tab chosen through initSelect: 0 is the first testament and 1 the second.
     */
    int selectMode=0;
    /***
     * 选择新旧约
     */
    private void initSelect(int mode){
        selectMode=mode;
        if(mode==0){
            tv_old_t.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.select_dark:R.color.select_light));
            view_old.setVisibility(View.VISIBLE);

            tv_new_t.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
            view_new.setVisibility(View.INVISIBLE);
            bookList.setSelection(0);
        }else if(mode==1){
            tv_old_t.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
            view_old.setVisibility(View.INVISIBLE);

            tv_new_t.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()?R.color.select_dark:R.color.select_light));
            view_new.setVisibility(View.VISIBLE);
            bookList.setSelection(39);
        }
    }

    /**
     * Downloads the follow-read archive with the recording version as a query, so a new version is
     * not served from a stale URL. It extracts the archive into downVoiceFollow, stores the
     * version so the version checks stop triggering, and deletes the archive.
     */
    private void loadTransFollow(int loadTransLateChapter) {
        String followUrl = DownloadUtils.getVoiceUrl(voiceListItemDto.getAid()) + "?version=" + voiceListItemDto.getVersion();
        String savePath = AppConstants.downLoadMain + "/" + voiceListItemDto.getAid() + ".7z";

        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();

        RequestParams params = new RequestParams(followUrl);
        params.setHeader("Referer", "http://app.example");
        params.setSaveFilePath(savePath);
        followCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {//加载成功
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow);
                    // Stored per aid; this is the value the hasPeo checks in the click handlers
                    // compare against getVersion.
                    PersonPre.saveVoiceDataVersion(voiceListItemDto.getAid(), voiceListItemDto.getVersion());
                    pd.dismiss();
                    DownloadUtils.deleteFile(result.getPath());
                    followCb = null;
                    // Continues the action that needed the follow-read data: open the reader,
                    // download the one cached chapter, or download every chapter in the list.
                    if (loadMode == -1) {
                        VoiceReadActivity.start(VoiceDetailActivity.this, voiceListItemDto, selectBook + 1, loadTransLateChapter);
                        finish();
                    } else if (loadMode == 1) {//缓存单章
                        loadVoice(selectBook, cacheLoadChapter, cacheLoadPosition);
                    } else {
                        // Uses the chapter list in its current display order, so reversed order
                        // downloads from the last chapter down.
                        for (int i = 0; i < loadChapterAdapter.getData().size(); i++) {
                            loadVoice(selectBook, loadChapterAdapter.getItem(i).getId(), i);
                        }
                    }
                    // After the dispatch, switches the service to this recording at the selected
                    // book and the requested chapter. This runs even when loadMode -1 has already
                    // called finish.
                    myBinder.changeVoiceId(voiceListItemDto, selectBook + 1, loadTransLateChapter, -1, 0);
                    // Waits 300 ms for the switch, and calls playPause only when StarrySky reports
                    // nothing playing. It therefore acts as a start and never pauses playback
                    // already running.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!StarrySky.with().isPlaying()) {
                                myBinder.playPause();
                            }
                        }
                    }, 300);
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//网络原因加载失败
                // A failed download only shows a tip and closes the dialog; loadMode and the
                // cached chapter stay as they were for the next tap.
                showTipsText(getString(R.string.network_error));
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
            public void onLoading(long total, long current, boolean isDownloading) {//更新进度
                // Percent of bytes received, matching pd's max of 100. For example, 512 of 2048
                // bytes gives 25.
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    /**
     * 阅读界面发生变化处理
     */
    private void initStartCatalog() {
        // Acts only when the service is playing this same recording and reports a book of 1 or
        // more. Otherwise the list keeps its initial selection.
        if (myBinder.getVoiceData() == null) {
            return;
        }

        if (!myBinder.getVoiceData().getId().equals(voiceListItemDto.getId())) {
            return;
        }
        if (myBinder.getReadingBook() < 1) {
            return;
        }
        // The service reports one-based book numbers, while selectBook and the list rows are
        // zero-based.
        selectBook = myBinder.getReadingBook() - 1;
        //选中
        bookList.setSelection(myBinder.getReadingBook() - 1);
        loadBookAdapter.notifyDataSetChanged();
        initChapter();
        initLoadData();
        // Scrolls to position chapter - 1, which lines up with the playing chapter when the list
        // is in ascending order starting at chapter 1.
        chapterList.scrollToPosition(myBinder.getReadingChapter() - 1);
    }

    @Override
    public void onBackPressed() {
        // While an archive download shows the dialog, back cancels both pending downloads and
        // closes the dialog instead of leaving the screen.
        if (pd.isShowing()) {
            pd.dismiss();
            if (null != transCb) {
                transCb.cancel();
            }
            if (null != followCb) {
                followCb.cancel();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // connection is null only when initWidget finished early before binding.
        if (null != connection) {
            unbindService(connection);
        }
        super.onDestroy();
    }


    /**
     * Reports the download request to the server with the mode, recording aid, user id (or the
     * device uuid when no user is signed in), language ISO, device class ("a200" on a pad, else
     * "a100") and app version plus "/b". Only a successful response starts the actual archive
     * download: mode 1 the text, mode 3 the follow-read data.
     */
    private void uploadTranslate(int loadTransLateChapter, int mode) {
        UserHttpHelper.getInstace(this).getBibleDown(mode, voiceListItemDto.getAid(),
                !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object history, CommonResponse response) {
                        if (mode == 1) {
                            loadTranslate(loadTransLateChapter);
                        } else if (mode == 3) {
                            loadTransFollow(loadTransLateChapter);
                        }
                    }
                });
    }

    /**
     * 下载经文
     */
    private void loadTranslate(int loadTransLateChapter) {
        // Reads the translation's record from the local database, which supplies the archive URL
        // and any font.
        BibleV2ItemDto itemDto = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        // A font is fetched separately when the translation names one. The text archive download
        // goes ahead either way.
        if (!TextUtils.isEmpty(itemDto.getTtf())) {
            BibleTTfTools.doDownTtf(itemDto);
        }


        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://app.example");
        // The text archive is saved as tid.7z under downLoadMain and extracted into
        // DownloadUtils.downBook on success.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceListItemDto.getTid() + ".7z");
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();

        transCb = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {//加载成功
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    // Resets the bar so the next archive download in the chain starts from 0.
                    pd.setProgress(0);
                    pd.dismiss();
                    transCb = null;
                    // Chains into the follow-read download when a hasPeo recording's version
                    // stored under getAid is below getVersion, or its follow-read .db is missing.
                    // Otherwise the loadMode dispatch runs right away.
                    if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid())
                            < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                        uploadTranslate(loadTransLateChapter, 3);
                    } else {
                        if (loadMode == -1) {
                            VoiceReadActivity.start(VoiceDetailActivity.this, voiceListItemDto, selectBook + 1, loadTransLateChapter);
                            finish();
                        } else if (loadMode == 1) {//缓存单章
                            loadVoice(selectBook, cacheLoadChapter, cacheLoadPosition);
                        } else {
                            for (int i = 0; i < loadChapterAdapter.getData().size(); i++) {
                                loadVoice(selectBook, loadChapterAdapter.getItem(i).getId(), i);
                            }
                        }
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//网络原因加载失败
                showTipsText(getString(R.string.network_error));
                if (pd.isShowing()) {
                    pd.dismiss();
                }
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
            public void onLoading(long total, long current, boolean isDownloading) {//更新进度
                pd.setProgress((int) (current * 100 / total));
            }
        });
    }

    /***
     * 初始化进度条
     */
    private void initProgress() {
        // The dark theme variant is picked once here, so a theme change while the screen is open
        // does not restyle the dialog.
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            pd = new ProgressDialog(this);
        }
        // Horizontal bar with max 100, matching the percent computed in onLoading. The dialog is
        // non-cancelable, and onBackPressed handles cancelling.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns without change when the adapter has no book at selectBook, such as before the
     * catalog loads.
     */
    private void initChapter() {
        if (loadBookAdapter.getValue(selectBook) == null) {
            return;
        }
        List<VoiceCatalogChapterDto> chapterList = loadBookAdapter.getValue(selectBook).getCs();
        // Keeps the tab highlight in step with the book: indexes below 39 select the first tab.
        if (selectBook < 39) {
            initSelect(0);
        } else {
            initSelect(1);
        }
        // Works on the catalog's own chapter list in place. sort restores the natural ascending
        // order of VoiceCatalogChapterDto, and reverse then flips it when isReverse is set.
        Collections.sort(chapterList);
        if (isReverse) {
            Collections.reverse(chapterList);
        }
        loadChapterAdapter.setData(chapterList);
    }

    /***
     * 联网刷新目录
     */
    private void initCatalogData() {
        // Offline, a tip is shown only when there is nothing cached to show; a loaded cache stays
        // on screen as it is.
        if (!Tools.isNetworkAvailable(this)) {
            if (voiceDataList.isEmpty()) {
                showTipsId(R.string.please_set_data_after_link_web);
            }
            return;
        }
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceListItemDto.getId(),
                new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Turns off the callback's progress display before super.onStarted runs,
                        // so the refresh runs quietly behind the cached list.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object history, VoiceCatalogResponse response) {
                        // The body is serialized with the same Gson used to read the cache, so an
                        // unchanged catalog matches the file text and returns early.
                        String saveJson = gson.toJson(response.getData().getBody());
                        File file = new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json");
                        if (file.exists()) {
                            String txt = FileUtil.readTxtFile(file);
                            if (saveJson.equals(txt)) {
                                return;
                            } else {
                                file.delete();
                            }
                        }
                        // Saves the new catalog and its version, then rebuilds the lists from the
                        // fresh body.
                        FileUtil.saveLargeTxt(saveJson, "/" + voiceListItemDto.getId() + "_catalog.json");
                        PersonPre.saveVoiceCatalogVersion(voiceListItemDto.getId(), response.getData().getVersions());
                        voiceDataList.clear();
                        voiceDataList.addAll(response.getData().getBody());
                        initVoiceData();
                    }
                });
    }

    @Event(value = {R.id.activity_back, R.id.sort_text, R.id.voice_data,
            R.id.load_all, R.id.testament_change, R.id.delete_all, R.id.title_introduction, R.id.title_download})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.delete_all) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the whole folder for this recording (MD5 of its aid),
                            // covering every book, and then clears the current book's loaded
                            // marks.
                            DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()));
                            showTipsText(getString(R.string.delete_success));
                            loadedList.clear();
                            loadChapterAdapter.notifyDataSetChanged();
                        }
                    });
        } else if (id == R.id.sort_text) {
            // Toggles the order flag, swaps the label, and turns the arrow 180 degrees for
            // reverse. initChapter then applies the new order.
            if (isReverse) {
                isReverse = false;
                sortText.setText(getString(R.string.sort_list));
                retractImg.setRotation(0);
            } else {
                isReverse = true;
                sortText.setText(getString(R.string.reverse_list));
                retractImg.setRotation(180);
            }
            initChapter();
        } else if (id == R.id.voice_data || id == R.id.title_introduction) {
            Intent mIntent = new Intent(this, VoiceDetailIntroActivity.class);
            mIntent.putExtra("extraData", voiceListItemDto);
            // The intro screen is opened with request code 10086. A RESULT_OK from it also closes
            // this screen in onActivityResult.
            startActivityForResult(mIntent, 10086);
        } else if (id == R.id.load_all) {
            // When every chapter in the list is on disk the button acts as delete-all for the
            // current book; otherwise it downloads all.
            if (loadedList.size() == loadChapterAdapter.getData().size()) {
                DialogHelper.showEasyDialog(VoiceDetailActivity.this, getString(R.string.are_you_sure_to_delete_all_audio),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAll();
                            }
                        });
            } else {
                // loadMode 2 makes the archive callbacks download every chapter once the
                // prerequisites are done. With too little free space nothing is started.
                loadMode = 2;
                if (!DownloadUtils.hasEnoughSpace()) {
                    showTipsId(R.string.your_space_full);
                    return;
                }
                if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {//本地没经文数据
                    // Chapter 1 is passed only because uploadTranslate needs a chapter. With
                    // loadMode 2 the callbacks loop over every chapter instead.
                    uploadTranslate(1, 1);
                } else {//经文存在
                    // Same hasPeo, version and .db test as a row tap. Recordings without hasPeo
                    // skip the follow-read download.
                    if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion()
                            || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                        uploadTranslate(1, 3);
                    } else {//下载本卷全部章节
                        for (int i1 = 0; i1 < loadChapterAdapter.getData().size(); i1++) {
                            loadVoice(selectBook, loadChapterAdapter.getItem(i1).getId(), i1);
                        }
                    }
                }
            }
        } else if (id == R.id.testament_change) {
            // A first visible row past 38 means the list is in the second testament, so this jumps
            // back to the top. Otherwise it jumps to row 39.
            if (bookList.getFirstVisiblePosition() > 38) {
                bookList.setSelection(0);
            } else {
                bookList.setSelection(39);
                // After 100 ms, nudges the list 20 pixels further and sets the header label for
                // the new position.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookList.scrollListBy(20);
                        testamentName.setText(getString(R.string.new_test));
                    }
                }, 100);
            }
        } else if (id == R.id.title_download) {
            // Opens the download screen for this recording, passing the zero-based book index.
            VoiceDetailDownActivity.start(this, voiceListItemDto, selectBook);
        }
    }

    private void clearAll() {
        // Cancels in-flight downloads registered in ZBCache for this recording and book. Keys
        // start with aid#bookNumber#, so book index 0 of recording "x" matches the prefix "x#1#".
        for (String key : ZBCache.getCancelMap().keySet()) {
            if (key.startsWith(voiceListItemDto.getAid() + "#" + (selectBook + 1) + "#")) {
                ZBCache.removeLoad(key);
                ZBCache.getCancelMap().get(key).cancel();
            }
        }
        // Removes only the current book's folder, then clears the marks. The button is reset to
        // load_all even when the delete fails.
        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/"
                + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + (selectBook + 1))) {
            loadedList.clear();
            loadChapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }
        loadAll.setText(getString(R.string.load_all));
        loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAll.setBackgroundResource(PersonPre.getDark() ?
                R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
    }


    /**
     * Downloads one chapter's mp3 straight to its final path. bookPosition is zero-based, and
     * position is the adapter row to refresh when progress or the result arrives.
     */
    private void loadVoice(int bookPosition, int chapterId, int position) {
        int book = bookPosition + 1;
        int chapter = chapterId;
        File file = new File(DownloadUtils.getMusicDownPath(book, chapter, voiceListItemDto.getAid()));
        // A file already present is marked loaded without a request. The contains check keeps the
        // id from appearing twice.
        if (file.exists()) {
            if (!loadedList.contains(chapterId)) {
                loadedList.add(chapterId);
                loadChapterAdapter.notifyItemChanged(position);
            }
            return;
        }
        if (loadMap.containsKey(bookPosition + "%" + chapterId)) {
            return;
        }

        RequestParams params = new RequestParams(DownloadUtils.getMusicUrl(voiceListItemDto.getAid(), book, chapter));
        params.setSaveFilePath(file.getPath());
        params.setHeader("Referer", "http://app.example");
        // The queued entry makes the row show as busy before the first progress callback arrives.
        loadMap.put(bookPosition + "%" + chapterId, getString(R.string.in_list_now));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {//加载成功
                loadMap.remove(bookPosition + "%" + chapterId);
                // Another book may be selected by the time the download ends. Its list is then not
                // touched, and initLoadData picks the file up from disk when that book is opened
                // again.
                if (selectBook == bookPosition) {
                    loadedList.add(chapterId);
                    // When the count reaches the book's chapter total, the button switches to
                    // delete_all with the gray style.
                    if (loadedList.size() == loadBookAdapter.getValue(bookPosition).getCs().size()) {
                        loadAll.setText(getString(R.string.delete_all));
                        loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                                PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                        loadAll.setBackgroundResource(PersonPre.getDark() ?
                                R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                    }
                    loadChapterAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//网络原因加载失败
                // The entry is removed so the row goes back to its download icon and can be tried
                // again.
                showTipsText(getString(R.string.load_failed));
                loadMap.remove(bookPosition + "%" + chapterId);
                loadChapterAdapter.notifyItemChanged(position);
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
            public void onLoading(long total, long current, boolean isDownloading) {//更新进度
                String key = bookPosition + "%" + chapterId;
                // Stores a whole-number percent. For example, 30 of 120 bytes gives "25%".
                loadMap.put(key, String.valueOf(current * 100 / total) + "%");
                loadChapterAdapter.notifyItemChanged(position);
            }
        });
    }


    /**
     * Fills the book list and shows the chapters of selectBook (0 on first load) in the catalog's
     * order, then scans disk for that book.
     */
    private void initVoiceData() {
        loadBookAdapter.setList(voiceDataList);
        loadChapterAdapter.setData(voiceDataList.get(selectBook).getCs());
        initLoadData();
    }

    /**
     * Rebuilds loadedList from files named c<number>.mp3 in musicDownDir/MD5(aid)/bookNumber. For
     * example, c12.mp3 adds chapter id 12, and other names are skipped.
     */
    private void initLoadData() {
        loadedList.clear();
        File file = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + (selectBook + 1));
        if (file.exists()) {
            for (File listFile : file.listFiles()) {
                if (DownloadUtils.getFileNameNoEx(listFile.getName()).startsWith("c")) {
                    if (DownloadUtils.getExtensionName(listFile.getName()).equals("mp3")) {
                        loadedList.add(Integer.valueOf(DownloadUtils.getFileNameNoEx(listFile.getName()).substring(1)));
                    }
                }
            }
            // The delete_all style is used only when the file count equals the book's chapter
            // count. A missing folder or a partial count gives load_all.
            if (loadBookAdapter.getValue(selectBook) != null
                    && loadedList.size() == loadBookAdapter.getValue(selectBook).getCs().size()) {
                loadAll.setText(getString(R.string.delete_all));
                loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                        PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                loadAll.setBackgroundResource(PersonPre.getDark() ?
                        R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
            } else {
                loadAll.setText(getString(R.string.load_all));
                loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                        PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                loadAll.setBackgroundResource(PersonPre.getDark() ?
                        R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
            }
        } else {
            loadAll.setText(getString(R.string.load_all));
            loadAll.setTextColor(ContextCompat.getColor(VoiceDetailActivity.this,
                    PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ?
                    R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
        }
    }

    /**
     * Fills the chapter_name format with the chapter number.
     */
    private String getChapterName(int chapter) {
        return getString(R.string.chapter_name, chapter);
    }

    /**
     * Book list rows. The row at selectBook is drawn with white text on the theme color; other
     * rows use plain text with no background.
     */
    private class LoadBookAdapter extends BaseListAdapter<VoiceCatalogBookDto> {
        private LayoutInflater inflater;

        LoadBookAdapter() {
            mContext = VoiceDetailActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_load_book, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bookName.setText(mDataList.get(position).getN());
            if (selectBook == position) {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.bookName.setBackgroundColor(ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.dark_default_color :
                                UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            } else {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                // Recycled views may carry the selected background, so it is cleared explicitly.
                holder.bookName.setBackgroundColor(0);
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;

            /**
             * Fields are filled by xUtils view injection from the row view.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }


    /**
     * Chapter rows of the selected book. Each shows playing state, download state or progress, and
     * duration, and reports clicks on download_img and item_back to the activity.
     */
    private class LoadChapterAdapter extends BGARecyclerViewAdapter<VoiceCatalogChapterDto> {

        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceCatalogChapterDto model) {
            TextView chapterName = helper.getTextView(R.id.chapter_name);
            TextView chapterBookName = helper.getTextView(R.id.chapter_book_name);
            TextView downloadPercent = helper.getTextView(R.id.download_percent);
            ImageView downloadImg = helper.getImageView(R.id.download_img);
            ImageView voiceStart = helper.getImageView(R.id.voice_start);
            FrameLayout frameLayout = helper.getView(R.id.load_container);
            LinearLayout include = helper.getView(R.id.item_back);
            include.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_transprent_press_dark :
                    R.drawable.item_transprent_press_light);

            // Every row belongs to the selected book, so its index is used for the playing check,
            // the book label and the loadMap key.
            int position1 = selectBook;
            if (myBinder != null) {
                if (myBinder.getVoiceData() != null) {//音频显示样式调整
                    String voiceId = myBinder.getVoiceData().getId();
                    int chapter = myBinder.getReadingChapter();
                    int book = myBinder.getReadingBook();

                    // The row is highlighted only when the service is playing this recording, this
                    // book (one-based) and this chapter id.
                    if (voiceListItemDto.getId().equals(voiceId) && book == position1 + 1 && chapter == model.getId()) {
                        voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_dark :
                                UIUtils.getResId(mContext, "voice_horn_" + PersonPre.getStyleColor()));
                        chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white :
                                UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                        chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.white :
                                UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    } else {
                        voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_nodark : R.drawable.voice_horn_light);
                        chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                        chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                    }
                } else {
                    voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_nodark : R.drawable.voice_horn_light);
                    chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                    chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                }
            } else {
                voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_nodark : R.drawable.voice_horn_light);
                chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }


            chapterName.setText(getChapterName(model.getId()));
            downloadPercent.setTextColor(ContextCompat.getColor(mContext,
                    PersonPre.getDark() ? R.color.bible_color_dark :
                            UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            // The icon offers delete for chapters on disk and download for the rest, matching the
            // branch in the click handler.
            if (loadedList.contains(model.getId())) {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }
            // hasPeo recordings show the book's M label, the chapter's fs and ft; ft is scaled by
            // 1000 before formatting as mm:ss. Other recordings show only the M label.
            if (voiceListItemDto.getHasPeo() == 1) {
                chapterBookName.setText(String.format("%s %s | %s", voiceDataList.get(position1).getM(), model.getFs(), DateStampUtils.formatUnixTime1(model.getFt() * 1000, "mm:ss")));
            } else {
                chapterBookName.setText(String.format("%s", voiceDataList.get(position1).getM()));
            }

            // An entry in loadMap marks the icon selected and shows its text, the queued label or
            // a percent.
            if (loadMap.containsKey(position1 + "%" + model.getId())) {
                downloadImg.setSelected(true);
                downloadPercent.setText(loadMap.get(position1 + "%" + model.getId()));
            } else {
                downloadImg.setSelected(false);
                downloadPercent.setText("");
            }
            // Registers both ids so onItemChildClick in initWidget receives download and row taps.
            helper.setItemChildClickListener(R.id.download_img);
            helper.setItemChildClickListener(R.id.item_back);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the intro screen's result is handled here; a RESULT_OK from it closes this screen
        // as well.
        if (requestCode == 10086) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Stores the binder and then jumps to the chapter that is playing. If the catalog is not
     * loaded yet, initChapter returns without change.
     */
    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (VoiceReadService.MyBinder) service;
            initStartCatalog();
        }

        /**
         * The binder is left in place on disconnect; only onDestroy unbinds.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
