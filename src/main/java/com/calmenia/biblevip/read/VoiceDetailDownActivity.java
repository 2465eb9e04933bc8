/*
 * Shows one audio Bible voice's books and chapters, and manages per-chapter audio downloads,
 * deletion and jumps into playback for it. initWidget reads the voice from the Intent, binds to
 * VoiceReadService, and loads the book catalog from a versioned JSON cache or the server before
 * filling the book list and chapter list. Before any chapter is downloaded or opened, the
 * translation database and, for voices with hasPeo == 1, the follow-along database must exist and
 * be current. uploadTranslate, loadTranslate and loadTransFollow fetch and unpack these in a
 * chain, and the loadMode field decides what happens when the chain ends. Download progress lives
 * in loadMap and finished chapters in loadedList, and LoadChapterAdapter redraws rows from both.
 */
package com.calmenia.biblevip.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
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
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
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
 * The selected book is held as a zero-based index (selectBook), while file paths, download URLs,
 * the playback service and result extras all use the one-based book number selectBook + 1.
 */
@ContentView(value = R.layout.activity_voice_detail_down)
public class VoiceDetailDownActivity extends BaseBibleActivity {
    /**
     * Intent extra keys shared by start() and initWidget(); the two must stay in step or the voice
     * arrives as null and the screen closes at once.
     */
    private static String voiceExtra = "extraVoice";
    private static String loadInExtra = "extraLoadIn";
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
    @ViewInject(R.id.voice_copyright)
    TextView voiceCopyRight;
    @ViewInject(R.id.load_all)
    TextView loadAll;
    @ViewInject(R.id.retract_img)
    ImageView retractImg;
    @ViewInject(R.id.sort_text)
    TextView sortText;
    @ViewInject(R.id.voice_language)
    TextView voiceLanguage;
    @ViewInject(R.id.testament_name)
    TextView testamentName;  //新约 or 旧约
    @ViewInject(R.id.voice_data)
    LinearLayout voiceData;

    /**
     * Zero-based index of the book shown in the chapter list; every chapter-level structure below
     * describes this book only.
     */
    private int selectBook;
    private LoadBookAdapter loadBookAdapter;
    private LoadChapterAdapter loadChapterAdapter;
    private BibleReadDao bibleReadDao;
    private ProgressDialog pd;
    private VoiceRecordSaveDto saveDto;
    private VoiceReadService.MyBinder myBinder;
    private MyConnection connection;
    private Callback.Cancelable followCb;
    private Callback.Cancelable transCb;
    private Gson gson;
    /**
     * Book catalog for this voice, filled from the cached JSON file or from the server; the
     * startup path treats fewer than 66 entries as incomplete and refetches.
     */
    private List<VoiceCatalogBookDto> voiceDataList;
    /**
     * Chapter ids of the selected book whose mp3 files exist on disk; it is rebuilt from the
     * directory in initLoadData whenever the book changes.
     */
    private List<Integer> loadedList = new ArrayList<>();
    private VoiceListItemDto voiceListItemDto;
    /**
     * In-flight downloads keyed as "zeroBasedBook%chapter", e.g. book index 0 chapter 3 gives
     * "0%3". The value is the in_list_now string while queued, then a percent text such as "45%";
     * the entry is removed on success or error.
     */
    private Map<String, String> loadMap = new HashMap<>();
    /**
     * Copied from the loadIn extra; the value 2 makes opening a chapter return the book and
     * chapter as an activity result instead of starting VoiceReadActivity.
     */
    private int isLoadIn = -1;

    /**
     * 启动方法
     */
    public static void start(Activity activity, VoiceListItemDto voiceItemDto, int loadIn) {
        // Started for a result with request code 1006, so the caller can receive
        // BIBLE_VIPBOOK_RESULT and BIBLE_VIPCHAPTER_RESULT when isLoadIn is 2.
        Intent intent = new Intent(activity, VoiceDetailDownActivity.class);
        intent.putExtra(voiceExtra, voiceItemDto);
        intent.putExtra(loadInExtra, loadIn);
        activity.startActivityForResult(intent, 1006);
    }

    /**
     * When true, initChapter reverses the chapter list instead of sorting it; toggled by the
     * sort_text button.
     */
    private boolean isReverse = false;//是否逆序

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The voice must be read before anything else, because the analytics event, the service
        // binding and all views depend on it.
        voiceListItemDto = (VoiceListItemDto) getIntent().getSerializableExtra(voiceExtra);
        bibleReadDao = new BibleReadDao();
        gson = new Gson();
        // Closing here happens before bindService, so connection stays null and onDestroy skips
        // unbindService for a service that was never bound.
        if (voiceListItemDto == null) {
            finish();
            return;
        }
        FirebaseUtils firebaseAnalytics = new FirebaseUtils(mContext);
        firebaseAnalytics.getBundle().putString("dataid", voiceListItemDto.getId());
        firebaseAnalytics.getBundle().putString("title", voiceListItemDto.getAname());
        firebaseAnalytics.doLogEvent("page_audio_details_down");
        // Binding is asynchronous; MyConnection later stores the binder and calls
        // initStartCatalog, so myBinder can be null while rows are first drawn and fillData checks
        // for that.
        connection = new MyConnection();
        bindService(new Intent(this, VoiceReadService.class), connection, BIND_AUTO_CREATE);

        // The same loadIn value seeds both the selected book index and the isLoadIn mode flag.
        selectBook = isLoadIn = getIntent().getIntExtra(loadInExtra, 0);
        voiceDataList = new ArrayList<>();
        loadBookAdapter = new LoadBookAdapter();
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        loadChapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(loadChapterAdapter);
        bookList.setAdapter(loadBookAdapter);
        GlideHelper.showCornerImg(voiceListItemDto.getIcon(), 5, voiceImg, 0, 0);
        voiceName.setText(voiceListItemDto.getAname());
        voiceBible.setText(voiceListItemDto.getTn());
        if(TextUtils.isEmpty(voiceListItemDto.getCopyright())){
            voiceCopyRight.setVisibility(View.GONE);
        }else{
            voiceCopyRight.setText(String.format("%s:%s",getString(R.string.introduce),voiceListItemDto.getSummary()));
        }
        voiceLanguage.setText(String.format("%s-%s",LanguageUtil.getIsoName(voiceListItemDto.getIso()),voiceListItemDto.getLangs()));
        // The load_all button only appears for voices with hasPeo == 1.
        if (voiceListItemDto.getHasPeo() == 1) {
            loadAll.setVisibility(View.VISIBLE);
        } else {
            loadAll.setVisibility(View.GONE);
        }

        // Catalog source is chosen in three steps: a stored version of -1 or one lower than the
        // voice's catalogVersion fetches from the server; otherwise the cached file is used if it
        // exists.
        if (PersonPre.getVoiceCatalogVersion(voiceListItemDto.getId()) == -1) {
            initCatalogData();
        } else if (PersonPre.getVoiceCatalogVersion(voiceListItemDto.getId()) < voiceListItemDto.getCatalogVersion()) {
            initCatalogData();
        } else {
            //本地目录数据
            File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + voiceListItemDto.getId() + "_catalog.json");
            // A missing cache file falls back to the server even when the stored version is
            // current.
            if (!catalogFile.exists()) {
                initCatalogData();
            } else {
                String jsonText = FileUtil.readTxtFile(catalogFile);
                try {
                    // Gson parses the cached text as an array of books; a parse failure lands in
                    // the catch below and also refetches.
                    voiceDataList.addAll(Arrays.asList(gson.fromJson(jsonText, VoiceCatalogBookDto[].class)));
                    // A cached catalog with fewer than 66 books is discarded and reloaded;
                    // voiceDataList is cleared first so the server data is not appended to the
                    // partial list.
                    if (voiceDataList.size() < 66) {
                        voiceDataList.clear();
                        initCatalogData();
                    } else {
                        initVoiceData();
                    }
                } catch (Exception e) {
                    initCatalogData();
                    e.printStackTrace();
                }
            }
        }

        // The header label follows scrolling: while the first visible row index is below 39 it
        // reads old_test, from 39 on it reads new_test.
        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }

        });

        // Picking a book rebuilds its chapters, repaints the book rows so the highlight moves, and
        // rescans its download folder to refresh loadedList and the load_all button.
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectBook = position;
                initChapter();
                loadBookAdapter.notifyDataSetChanged();
                initLoadData();
            }
        });
        // Each chapter row has two click targets: download_img downloads or deletes that chapter's
        // audio, and item_back opens the chapter for playback.
        loadChapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // A child click reporting position -1 has no row to act on, so getItem is never
                // called with it.
                if (position == -1) {
                    return;
                }
                switch (childView.getId()) {
                    case R.id.download_img:
                         // A chapter already in loadedList is offered for deletion after
                         // confirmation; otherwise a download is started.
                         if (loadedList.contains(loadChapterAdapter.getItem(position).getId())) {
                             DialogHelper. showEasyDialog(mContext, getString(R.string.confirm_to_delete_voice), new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // The file to delete is found from the one-based book number,
                                     // the chapter id and the voice aid, the same path loadVoice
                                     // writes to.
                                     if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(selectBook + 1, loadChapterAdapter.getItem(position).getId(), voiceListItemDto.getAid()))) {
                                         // The Integer cast makes this List.remove(Object) and
                                         // removes the chapter id by value; without it, chapter 5
                                         // would remove whatever sits at index 5.
                                         loadedList.remove((Integer) loadChapterAdapter.getItem(position).getId());
                                         loadChapterAdapter.notifyItemChanged(position);
                                         // After a deletion the book can no longer be complete, so
                                         // load_all goes back to its download-all text and style.
                                         loadAll.setText(getString(R.string.all_book_download));
                                         loadAll.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                         loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                     } else {
                                         showTipsId(R.string.delete_failed);
                                     }
                                     dialog.dismiss();
                                 }
                             });
                        } else {
                            // loadMode 1 with cacheLoadPosition and cacheLoadChapter tells the
                            // prerequisite chain to download just this chapter once the data files
                            // are ready.
                            loadMode = 1;
                            // When initDbNo reports the translation database for tid as
                            // unavailable, the chain starts with the translation download (type
                            // 1), which itself continues to the follow-along download if needed.
                            if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                                cacheLoadPosition = position;
                                cacheLoadChapter = loadChapterAdapter.getItem(position).getId();
                                uploadTranslate(loadChapterAdapter.getItem(position).getId(),1);
                            } else {
                                 // Otherwise, if the follow-along check says its data must be
                                 // refreshed or its .db file is missing, only the follow-along
                                 // download (type 3) runs; when neither is needed the chapter
                                 // downloads directly.
                                 if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                                     cacheLoadPosition = position;
                                     cacheLoadChapter = loadChapterAdapter.getItem(position).getId();
                                     uploadTranslate(loadChapterAdapter.getItem(position).getId(),3);
                                } else {
                                    loadVoice(selectBook, loadChapterAdapter.getItem(position).getId(), position);
                                }
                            }
                        }
                        break;
                    // Opening a chapter for playback uses loadMode -1, so a finished prerequisite
                    // chain starts VoiceReadActivity for that chapter.
                    case R.id.item_back:
                        loadMode = -1;
                        if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                            uploadTranslate(loadChapterAdapter.getItem(position).getId(),1);
                        } else {
                            // For hasPeo == 1 voices the follow-along database must be present and
                            // at least the voice's version before playback; a stored version lower
                            // than it, or no .db file, triggers the type 3 download.
                            if(voiceListItemDto.getHasPeo()==1&&(PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                                uploadTranslate(loadChapterAdapter.getItem(position).getId(),3);
                            } else {
                                 // A voice with hasPeo == 0 depends on speech synthesis; when
                                 // AiSpeakUtil reports it unusable, the user sees a notice first
                                 // and the chapter opens only after confirming.
                                 if (voiceListItemDto.getHasPeo() == 0&&!AiSpeakUtil.aiCanUse()) {
                                    DialogHelper. showEasyDialog(mContext, getString(R.string.tts_wrong_notice),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // With isLoadIn 2 the chosen one-based book and
                                            // chapter go back to the caller as the result;
                                            // otherwise the player opens directly. Either way this
                                            // screen finishes.
                                            if (isLoadIn == 2) {
                                                Intent intent = new Intent();
                                                intent.putExtra("BIBLE_VIPBOOK_RESULT", selectBook + 1);
                                                intent.putExtra("BIBLE_VIPCHAPTER_RESULT", loadChapterAdapter.getItem(position).getId());
                                                setResult(RESULT_OK,intent);
                                            } else {
                                                VoiceReadActivity.start(mContext, voiceListItemDto, selectBook + 1, loadChapterAdapter.getItem(position).getId());
                                            }
                                            finish();
                                        }
                                    });
                                } else {
                                     // Same open-or-return step as in the dialog above, taken
                                     // without a prompt.
                                     if (isLoadIn == 2) {
                                         Intent intent = new Intent();
                                         intent.putExtra("BIBLE_VIPBOOK_RESULT", selectBook + 1);
                                         intent.putExtra("BIBLE_VIPCHAPTER_RESULT", loadChapterAdapter.getItem(position).getId());
                                         setResult(RESULT_OK,intent);
                                     } else {
                                         VoiceReadActivity.start(mContext, voiceListItemDto, selectBook + 1, loadChapterAdapter.getItem(position).getId());
                                     }
                                     finish();
                                }
                            }
                        }
                        break;
                }
            }
        });
        // The progress dialog is created here; every download callback and onBackPressed use pd
        // and expect it to exist.
        initProgress();

        // Scrolls the book list so the initially selected book comes into view.
        bookList.smoothScrollToPosition(selectBook);
    }

    /**
     * Downloads the voice's follow-along archive, unpacks it into downVoiceFollow and records its
     * version, then carries out what loadMode asks for. The id argument is used only when loadMode
     * is -1, as the chapter to open.
     */
    private void loadTransFollow(int id) {
        // The voice version goes in the query string, so each version of the archive is requested
        // as its own URL.
        String url = DownloadUtils.getVoiceUrl(voiceListItemDto.getAid()) + "?version=" + voiceListItemDto.getVersion();
        String fileName = AppConstants.downLoadMain + "/" + voiceListItemDto.getAid() + ".7z";//下载在7z路径
        pd.setMessage(getString(R.string.initialization_word_file));
        pd.show();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://audiobible.example");
        // The archive is saved as aid.7z under downLoadMain and deleted once it has been unpacked.
        params.setSaveFilePath(fileName);
        followCb = x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    // Extraction must finish before the version is saved; if it throws, the catch
                    // below skips the version save, so the next check asks for the download again.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow);//解压到文件夹
                    // Storing the version is what lets the follow-along check pass from now on.
                    PersonPre.saveVoiceDataVersion(voiceListItemDto.getAid(), voiceListItemDto.getVersion());//保持版本号
                    pd.dismiss();
                    // followCb is cleared so onBackPressed no longer tries to cancel a finished
                    // request.
                    DownloadUtils.deleteFile(result.getPath());
                    followCb = null;
                    // loadMode -1 opens the player for chapter id, 1 downloads the cached single
                    // chapter, and any other value (2 from load_all) queues every chapter of the
                    // selected book.
                    if (loadMode == -1) {
                        VoiceReadActivity.start(mContext, voiceListItemDto, selectBook + 1, id);
                        finish();
                    }else if(loadMode==1){
                        loadVoice(selectBook, cacheLoadChapter, cacheLoadPosition);
                    } else {
                        // Each row index is passed along so its progress and finished state can be
                        // redrawn with notifyItemChanged.
                        for (int i = 0; i < loadChapterAdapter.getData().size(); i++) {
                            loadVoice(selectBook, loadChapterAdapter.getItem(i).getId(), i);
                        }
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the dialog closes and nothing is recorded, so the next action runs
                // the same check again.
                showTipsText(getString(R.string.network_error));
                pd.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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
                // Percent of bytes received: with total 2048 and current 512, 512 * 100 / 2048
                // gives 25, within the dialog maximum of 100.
                int progress = (int) ((current * 100) / total);
                pd.setProgress(progress);
            }
        });
    }

    /**
     * Runs when the service connects: if the service holds this same voice with a reading book of
     * 1 or more, the screen jumps to that book and chapter.
     */
    private void initStartCatalog() {
        // Each guard leaves the current selection unchanged: no voice in the service, a different
        // voice id, or a book number below 1.
        if (myBinder.getVoiceData() == null) {
            return;
        }
        if (!myBinder.getVoiceData().getId().equals(voiceListItemDto.getId())) {
            return;
        }
        // The service reports one-based book numbers, so values below 1 mean no book is being
        // read.
        if (myBinder.getReadingBook() < 1) {
            return;
        }
        // Converts the service's one-based book to the zero-based index and reloads chapters and
        // the loaded list for it.
        selectBook = myBinder.getReadingBook() - 1;
        bookList.setSelection(selectBook);
        loadBookAdapter.notifyDataSetChanged();
        initChapter();
        initLoadData();
        // The one-based reading chapter becomes a row index; chapter 4 scrolls to row 3.
        chapterList.scrollToPosition(myBinder.getReadingChapter() - 1);
    }

    /**
     * The progress dialog cannot be cancelled by the user, so Back is caught here: it closes the
     * dialog, cancels any running translation or follow-along request, and keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        if (pd.isShowing()) {
            pd.dismiss();
            if (transCb != null) {
                transCb.cancel();
            }
            if (followCb != null) {
                followCb.cancel();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Unbinds only when a connection was created, which happens only after the voice extra was
     * found.
     */
    @Override
    protected void onDestroy() {
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    /**
     * What happens after the prerequisite chain finishes: -1 opens the player, 1 downloads one
     * cached chapter, 2 downloads all chapters of the selected book.
     */
    private int loadMode=-1;
    /**
     * Row position and chapter id saved by a single-chapter download click, read back when
     * loadMode is 1.
     */
    private int cacheLoadPosition = -1;
    private int cacheLoadChapter = -1;
    /**
     * Sends a request to the server before each data download and starts the download only after a
     * successful reply. type 1 continues to loadTranslate and type 3 to loadTransFollow.
     */
    private void uploadTranslate(final int chapterId, final int type) {
        // The request carries the download type, the voice aid, the user id or the device UUID
        // when no user id is stored, the current language ISO code, "a200" on tablets or "a100"
        // otherwise, and the app version name followed by "/b".
        UserHttpHelper.getInstace(this).getBibleDown(type, voiceListItemDto.getAid(), !TextUtils.isEmpty(PersonPre.getUserID()) ? PersonPre.getUserID() : DeviceUuidFactory.getInstance(this).getDeviceUuid(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),JudgeUtils.isPad(this)?"a200":"a100", getPackageInfo().versionName + "/b",new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
            @Override
            public void onResultSuccess(Object call, CommonResponse resp) {
                // Only types 1 and 3 lead anywhere; any other type finishes here without
                // downloading.
                if (type == 1) {
                    loadTranslate(chapterId);
                } else if (type == 3) {
                    loadTransFollow(chapterId);
                }
            }
        });
    }

    /**
     * Downloads and unpacks the Bible translation linked to the voice's tid, then goes on to the
     * follow-along download if that is needed, or else to the loadMode step.
     */
    private void loadTranslate(final int id) {
        BibleV2ItemDto bibleV2ItemDto = bibleReadDao.getBibleV2ItemDto(voiceListItemDto.getTid());
        // A translation that names a ttf font has its font fetched through BibleTTfTools as well;
        // the translation archive downloads either way.
        if (!TextUtils.isEmpty(bibleV2ItemDto.getTtf())) {
            BibleTTfTools.doDownTtf(bibleV2ItemDto);
        }
        RequestParams params = new RequestParams(bibleV2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://audiobible.example");
        // The archive is saved as tid.7z in downLoadMain and unpacked into downBook.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceListItemDto.getTid() + ".7z");
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.show();
        transCb = x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                try {
                    // Unpacking into downBook is what later lets initDbNo succeed for this tid, so
                    // the chain does not start again.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);//文件根路径
                    pd.setProgress(0);
                    pd.dismiss();
                    transCb = null;
                    // The follow-along check runs again here, so a single click gets both
                    // databases before the loadMode step.
                    if (voiceListItemDto.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                        uploadTranslate(id, 3);
                    } else if (loadMode == -1) {//阅读进入
                        VoiceReadActivity.start(mContext, voiceListItemDto, selectBook + 1, id);
                        finish();
                    }else if(loadMode==1){
                        // Same loadMode dispatch as in loadTransFollow, reached when no
                        // follow-along download is needed.
                        loadVoice(selectBook, cacheLoadChapter, cacheLoadPosition);
                    } else {
                        for (int i = 0; i < loadChapterAdapter.getData().size(); i++) {
                            loadVoice(selectBook, loadChapterAdapter.getItem(i).getId(), i);
                        }
                    }
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
                pd.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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
                int progress = (int) ((current * 100) / total);
                pd.setProgress(progress);
            }
        });
    }


    /**
     * Sets up a horizontal progress bar from 0 to 100, dark-themed in dark mode.
     */
    private void initProgress() {
        if (PersonPre.getDark()) {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        } else {
            pd = new ProgressDialog(this);
        }
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable and not closed by outside touches; only onBackPressed or the download
        // callbacks dismiss it.
        pd.setCancelable(false);

        // 设置ProgressDialog 的进度条最大值
        pd.setMax(100);
        pd.setMessage(getString(R.string.setting_voice_word_data));
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Puts the selected book's chapters into the chapter list, in reverse or in sorted order.
     */
    private void initChapter() {
        if (loadBookAdapter.getValue(selectBook) == null) {
            return;
        }
        List<VoiceCatalogChapterDto> chapterDtos = loadBookAdapter.getValue(selectBook).getCs();
        // sort uses the chapter DTO's natural ordering and reverse then flips it in reverse mode;
        // both work in place on the catalog's own list, so the order stays with that book's data.
        Collections.sort(chapterDtos);
        if (isReverse) {
            Collections.reverse(chapterDtos);
        }
        // Only the chapter rows change here; loadedList is not rescanned, so callers that change
        // book also call initLoadData.
        loadChapterAdapter.setData(chapterDtos);
    }

    /**
     * Fetches the catalog from the server, caches its body as JSON together with the catalog
     * version, and refills the lists.
     */
    private void initCatalogData() {
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceListItemDto.getId(), new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class,this) {
            @Override
            public void onResultSuccess(Object call, VoiceCatalogResponse resp) {
                //保存json到本地缓存
                FileUtil.saveLargeTxt(gson.toJson(resp.getData().getBody()),"/"+voiceListItemDto.getId() + "_catalog.json");//目录数据保持
                PersonPre.saveVoiceCatalogVersion(voiceListItemDto.getId(), resp.getData().getVersions());//目录版本号
                // Clearing first keeps a failed or partial cache read from mixing with the server
                // data.
                voiceDataList.clear();
                voiceDataList.addAll(resp.getData().getBody());
                initVoiceData();
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.sort_text, R.id.voice_data, R.id.load_all, R.id.testament_change,R.id.delete_all,R.id.title_selection})
    private void onClick(View view) {
        switch (view.getId()) {
            // delete_all removes the whole download directory of this voice, every book, while
            // clearAll only removes the selected book.
            case R.id.delete_all:
                DialogHelper. showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The voice's downloads live in musicDownDir under the MD5 of its aid, one
                        // subfolder per one-based book number.
                        DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir+"/"+ Md5Utils.stringToMD5(voiceListItemDto.getAid()));
                        showTipsText(getString(R.string.delete_success));
                        loadedList.clear();
                        loadChapterAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.title_selection:
                VoiceDetailDownSelectionActivity.start(mContext,voiceListItemDto);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.sort_text:
                // Each tap flips between sorted and reversed order, updating the label and turning
                // the arrow 180 degrees.
                if (isReverse) {//当前提倡反序，点击点换正序
                    isReverse = false;
                    sortText.setText(getString(R.string.sort_list));
                    retractImg.setRotation(0);
                } else {
                    isReverse = true;
                    sortText.setText(getString(R.string.reverse_list));
                    retractImg.setRotation(180);
                }
                initChapter();
                break;
            case R.id.voice_data:
                VoiceDetailIntroActivity.start(this, voiceListItemDto);
                break;
            case R.id.load_all:
                // When every chapter of the book is already downloaded the button acts as
                // delete-all for the book, after confirmation.
                if (loadedList.size() == loadChapterAdapter.getData().size()) {
                    DialogHelper. showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearAll();
                        }
                    });
                } else {
                    loadMode=2;
                    // Without enough free space nothing starts, but loadMode has already been set
                    // to 2.
                    if (!DownloadUtils.hasEnoughSpace()) {
                        showTipsId(R.string.your_space_full);
                        return;
                    }
                    if (!bibleReadDao.initDbNo(voiceListItemDto.getTid())) {
                        // Chapter 1 is only the value passed along; in mode 2 the success paths
                        // ignore it and loop over every row.
                        uploadTranslate(1,1);
                    } else {
                        if (voiceListItemDto.getHasPeo()==1&&(PersonPre.getVoiceDataVersion(voiceListItemDto.getAid()) < voiceListItemDto.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceListItemDto.getAid() + ".db"))) {
                            uploadTranslate(1,3);
                        } else {
                            // All prerequisites are present, so each chapter downloads directly;
                            // loadVoice skips chapters already on disk or already queued.
                            for (int i = 0; i < loadChapterAdapter.getData().size(); i++) {
                                loadVoice(selectBook, loadChapterAdapter.getItem(i).getId(), i);
                            }
                        }
                    }
                }
                break;
            case R.id.testament_change:
                // The testament switch is index-based: a first visible row above 38 (in the New
                // Testament part) returns to row 0, otherwise it jumps to row 39.
                if (bookList.getFirstVisiblePosition() > 38) {
                    bookList.setSelection(0);
                } else {
                    bookList.setSelection(39);
                    // After 100 ms the list is nudged by 20 pixels and the label is set, since the
                    // list has to lay out the new position before the scroll listener reports it.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bookList.scrollListBy(20);
                            testamentName.setText(getString(R.string.new_test));
                        }
                    },100);
                }
                break;
        }
    }

    /**
     * Cancels the selected book's pending downloads and deletes its folder.
     */
    private void clearAll() {
        // Cancel keys are matched by the prefix aid#book#, e.g. aid A and book index 1 gives
        // "A#2#", so only this voice and book are touched.
        for (String key : ZBCache.getCancelMap().keySet()) {
            if (key.startsWith(voiceListItemDto.getAid() + "#" + (selectBook + 1) + "#")) {
                ZBCache.removeLoad(key);
                ZBCache.getCancelMap().get(key).cancel();
            }
        }
        // Deletes only the book's folder; loadedList is cleared only on success, otherwise a
        // failure tip is shown.
        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + (selectBook + 1))) {
            loadedList.clear();
            loadChapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }
        // The button returns to download-all whether or not the deletion succeeded.
        loadAll.setText(getString(R.string.all_book_download));
        loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
    }


    /**
     * Downloads one chapter's mp3 for a zero-based book; id is the row position to redraw. A file
     * already on disk is only marked as loaded.
     */
    private void loadVoice(final int bookPosition, final int chapter, final int id) {
        // A non-empty loadMap entry for this book and chapter means it is queued or downloading,
        // so a second request is not started.
        if (!loadMap.isEmpty() && !TextUtils.isEmpty(loadMap.get(bookPosition + "%" + chapter))) {
            return;
        }
        // The target path is built the same way as in deletion and in initLoadData's folder scan,
        // so a downloaded file is found again after a restart.
        File file = new File(DownloadUtils.getMusicDownPath(bookPosition + 1, chapter, voiceListItemDto.getAid()));
        if (file.exists()) {
            if (!loadedList.contains(chapter)) {
                loadedList.add(chapter);
                loadChapterAdapter.notifyItemChanged(id);
            }
            return;
        }
        RequestParams params = new RequestParams(DownloadUtils.getMusicUrl(voiceListItemDto.getAid(), bookPosition + 1, chapter));
        params.setSaveFilePath(file.getPath());
        params.setHeader("Referer", "http://audiobible.example");
        // The entry is written before the request starts, so a repeat click during the request is
        // ignored and the row can show the queued text.
        loadMap.put(bookPosition + "%" + chapter, getString(R.string.in_list_now));
        FirebaseUtils firebaseAnalytics = new FirebaseUtils(mContext);
        firebaseAnalytics.getBundle().putString("dataid", voiceListItemDto.getId());
        firebaseAnalytics.getBundle().putString("title", voiceListItemDto.getAname());
        firebaseAnalytics.doLogEvent("event_audio_down");
        x.http().get(params,
                new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        // Removing the entry lets the chapter be downloaded again later.
                        loadMap.remove(bookPosition + "%" + chapter);//移除正在进行的标识
                        // loadedList tracks only the book on screen, so a download that finishes
                        // after the user switched books is not added.
                        if (selectBook == bookPosition) {
                            loadedList.add(chapter);
                            // When the count matches the book's chapter count, load_all becomes
                            // delete-all.
                            if (loadedList.size() == loadBookAdapter.getValue(bookPosition).getCs().size()) {
                                loadAll.setText(getString(R.string.delete_all));
                                loadAll.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                                loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                            }
                            loadChapterAdapter.notifyItemChanged(id);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean b) {
                        // On error the entry is dropped and the row redrawn, so it loses its
                        // progress text and can be retried.
                        showTipsText(getString(R.string.load_failed));
                        loadMap.remove(bookPosition + "%" + chapter);//移除正在进行的标识
                        loadChapterAdapter.notifyItemChanged(id);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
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
                        // Percent as text: 3000 of 6000 bytes gives "50%". It replaces the queued
                        // text and triggers a redraw of that row.
                        String percent = String.valueOf((current * 100) / total) + "%";
                        loadMap.put(bookPosition + "%" + chapter, percent);
                        loadChapterAdapter.notifyItemChanged(id);
                    }
                });
    }

    /**
     * Fills the book list, shows the chapters of the initially selected book, and scans its
     * downloads.
     */
    private void initVoiceData() {
        loadBookAdapter.setList(voiceDataList);
        // Chapters are taken in catalog order here, without initChapter's sort or reverse.
        loadChapterAdapter.setData(voiceDataList.get(selectBook).getCs());
        initLoadData();
    }

    /**
     * Rebuilds loadedList for the selected book from files on disk and sets load_all to delete-all
     * or download-all.
     */
    private void initLoadData() {
        loadedList.clear();
        // Folder for the book: musicDownDir, the MD5 of the aid, then the one-based book number.
        File bookFile = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(voiceListItemDto.getAid()) + "/" + (selectBook + 1));
        if (!bookFile.exists()) {
            loadAll.setText(getString(R.string.all_book_download));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
            return;
        }
        // Only files whose base name, per getFileNameNoEx, starts with c and whose extension is
        // mp3 count; the digits after the c are read as the chapter id, so a base c12 with
        // extension mp3 adds chapter 12.
        for (File file : bookFile.listFiles()) {
            if (DownloadUtils.getFileNameNoEx(file.getName()).startsWith("c") && DownloadUtils.getExtensionName(file.getName()).equals("mp3")) {
                loadedList.add(Integer.parseInt(DownloadUtils.getFileNameNoEx(file.getName()).substring(1)));
            }
        }
        // The book counts as complete only when every catalog chapter has a file; the null check
        // covers a catalog that is not loaded yet.
        if (loadBookAdapter.getValue(selectBook) != null && loadedList.size() == loadBookAdapter.getValue(selectBook).getCs().size()) {
            loadAll.setText(getString(R.string.delete_all));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
        } else {
            loadAll.setText(getString(R.string.all_book_download));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
        }
    }

    /**
     * 章节序号转名称
     */
    private String getChapterName(int i) {
        // Fills the chapter_name format string with the chapter number.
        return getString(R.string.chapter_name, i);
    }

    /**
     * Draws chapter rows from the DTO list and the activity's shared state: the service binder,
     * loadedList, loadMap and the selected book.
     */
    private class LoadChapterAdapter extends BGARecyclerViewAdapter<VoiceCatalogChapterDto> {

        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter_down);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VoiceCatalogChapterDto model) {
            TextView chapterName = helper.getTextView(R.id.chapter_name);
            TextView chapterBookName = helper.getTextView(R.id.chapter_book_name);
            TextView downloadPercent = helper.getTextView(R.id.download_percent);
            ImageView downloadImg = helper.getImageView(R.id.download_img);
            ImageView voiceStart = helper.getImageView(R.id.voice_start);
            FrameLayout loadContainer = (FrameLayout) helper.getView(R.id.load_container);
            LinearLayout itemBack = (LinearLayout) helper.getView(R.id.item_back);
            itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_transprent_press_dark : R.drawable.item_transprent_press_light);
            // The horn icon is highlighted only when the bound service is playing this voice, this
            // one-based book and this chapter.
            if (myBinder != null && myBinder.getVoiceData() != null && voiceListItemDto.getId().equals(myBinder.getVoiceData().getId()) && myBinder.getReadingBook() == selectBook + 1 && myBinder.getReadingChapter() == model.getId()) {
                voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_dark : UIUtils.getResId(mContext, "voice_horn_" + PersonPre.getStyleColor()));
            } else {
                voiceStart.setImageResource(PersonPre.getDark() ? R.drawable.voice_horn_nodark : R.drawable.voice_horn_light);
            }
            chapterName.setText(getChapterName(model.getId()));
            chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            chapterBookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            // Downloaded chapters show a delete icon, the rest a download icon.
            if (loadedList.contains(model.getId())) {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                downloadImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }
            // hasPeo voices also show a block with the book label, fs and duration.
            if (voiceListItemDto.getHasPeo() == 1) {//显示书名和时长
                loadContainer.setVisibility(View.VISIBLE);
                // ft is multiplied by 1000 before formatting as mm:ss, so it is treated as
                // seconds.
                chapterBookName.setText(String.format("%s %s | %s", voiceDataList.get(selectBook).getM(), model.getFs(), DateStampUtils.formatUnixTime1(model.getFt() * 1000, "mm:ss")));
            } else {
                loadContainer.setVisibility(View.GONE);
                chapterBookName.setText(String.format("%s", voiceDataList.get(selectBook).getM()));
            }
            // A loadMap entry shows either the queued text in grey with the icon unselected, or a
            // percent in the theme colour with the icon selected.
            if (loadMap.containsKey(selectBook + "%" + model.getId())) {
                String per = loadMap.get(selectBook + "%" + model.getId());
                // The queued state is recognised by comparing with the same in_list_now string
                // loadVoice stores.
                if (getString(R.string.in_list_now).equals(per)) {
                    downloadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                    downloadImg.setSelected(false);
                } else {
                    downloadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    downloadImg.setSelected(true);
                }
                downloadPercent.setText(loadMap.get(selectBook + "%" + model.getId()));
            } else {
                downloadImg.setSelected(false);
                downloadPercent.setText("");
            }
            // Registers both click targets with the adapter's child listener set up in initWidget.
            helper.setItemChildClickListener(R.id.download_img);
            helper.setItemChildClickListener(R.id.item_back);
        }
    }


    /**
     * Book name list; the row at selectBook is drawn white on the theme colour.
     */
    private class LoadBookAdapter extends BaseListAdapter<VoiceCatalogBookDto> {
        /**
         * The Inflater.
         */
        private LayoutInflater inflater;

        /**
         * Instantiates a new book adapter.
         */
        LoadBookAdapter() {
            mContext = VoiceDetailDownActivity.this;
            inflater = LayoutInflater.from(mContext);
        }


        /**
         * Reuses convertView and its tagged holder, so every branch below must reset the colours
         * it sets.
         */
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
            // The unselected branch sets background 0 (transparent) so a recycled highlighted row
            // loses its highlight.
            if (selectBook == position) {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.bookName.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            } else {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.bookName.setBackgroundColor(0);
            }
            return convertView;
        }

        /**
         * Holds the book name view, filled by xUtils injection from the row layout.
         */
        private class ViewHolder {

            @ViewInject(R.id.book_name)
            TextView bookName;

            ViewHolder(View view) {
                org.xutils.x.view().inject(this, view);
            }
        }
    }


    /**
     * Receives the playback service binder.
     */
    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once the binder is stored, initStartCatalog can move the screen to the book and
            // chapter now playing.
            myBinder = (VoiceReadService.MyBinder) service;
            initStartCatalog();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
