/*
 * Shows a list of animated Bible-book videos and lets the user download, delete and share each
 * one. When the activity starts it builds 61 rows from the stored book names and the cached video
 * metadata; if that metadata is not cached yet, it fetches it from the server first. Download
 * progress is kept in loadingMap, keyed by book id, and the adapter reads it every time a row is
 * drawn. Whether a video is downloaded is decided only by whether the file videoSave/<bookId>.mp4
 * exists. shareId and choosedPosition are the state that the share popup reads when the user picks
 * a platform.
 */
package com.calmenia.biblevip.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.VideoBookDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.intf.OnDownloadListener;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_video)
public class BibleVideoActivity extends BaseBibleActivity {

    @ViewInject(R.id.all_back)
    LinearLayout allBack;
    @ViewInject(R.id.video_data_list)
    ListView videoDataList;
    @ViewInject(R.id.played_name)
    TextView playedName;
    @ViewInject(R.id.played_time)
    TextView playedTime;
    @ViewInject(R.id.bible_video)
    View bibleVideo;

    /**
     * Book names read from the bible_cuv_simple table. initData indexes them by position 0..65, so
     * this list is expected to hold at least 66 entries.
     */
    private List<String> bookNames;
    private BibleReadDao bibleReadDao;
    private List<VideoBookDto> videoData;
    private PopupWindows windows;
    private BibleVideoAdapter bibleVideoAdapter;
    /**
     * Tracks downloads by book id. A value of -1 means the download was requested but no progress
     * has arrived yet; any other value is a percentage from 0 to 100. The entry is removed when
     * the download succeeds.
     */
    private Map<Integer, Integer> loadingMap;
    private Gson gson;
    /**
     * Book id that the share popup acts on. It is set just before the popup is shown, either from
     * the current selection or from a row's share button.
     */
    private int shareId = 0;
    /**
     * Book id of the selected row. It starts at 1 because the first row shown always has book id
     * 1.
     */
    private int choosedPosition = 1;
    /**
     * Time of the last progress-driven list refresh. The value is shared by all downloads, so the
     * throttle applies across every running download.
     */
    private long time = 0;
    private String TAG = toString();
    /**
     * Path segment inserted into every share URL, between the host and "<id>.html".
     */
    private String centerShare;

    {
        centerShare = "biblemovies/";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the root view is narrowed to the shorter screen side and centred, so the
        // list keeps its portrait width. For example, on a 1080×1920 screen it becomes 1080 px
        // wide. Portrait restores full width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int minData = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(minData, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            allBack.setLayoutParams(params);
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Applies the same landscape width rule when the activity is created, because
        // onConfigurationChanged only fires on a later rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int minData = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(minData, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            allBack.setLayoutParams(params);
        }
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        bookNames = new ArrayList<>();
        videoData = new ArrayList<>();
        loadingMap = new HashMap<>();
        bookNames = bibleReadDao.getAllBookName("bible_cuv_simple");
        // An empty name list means the local database is unusable. The activity closes straight
        // away, and the return skips creating the adapter and the listeners.
        if (bookNames.isEmpty()) {
            showTipsText("数据库数据错误，请前往设置，高级设置中清除所有数据后并重启app");
            finish();
            return;
        }
        bibleVideoAdapter = new BibleVideoAdapter();
        videoDataList.setAdapter(bibleVideoAdapter);
        // Uses cached metadata when present. Otherwise getInfo fetches it and calls initData
        // itself, so the list stays empty until that request succeeds with a newer version.
        if (TextUtils.isEmpty(PersonPre.getVideoInfo())) {
            getInfo();
        } else {
            initData();
        }
        // A row's download button toggles: an existing file triggers the delete confirmation, and
        // a missing file starts a download.
        bibleVideoAdapter.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownLoad(int bookid) {
                boolean isDownload = new File(DownloadUtils.videoSave + "/" + bookid + ".mp4").exists();
                if (isDownload) {
                    deleteVideo(bookid);
                } else {
                    downloadVideo(bookid);
                }
            }
        });
        videoDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected does nothing. Any other tap updates the
                // header with that row's name and length.
                if (choosedPosition == bibleVideoAdapter.getValue(position).getBookId()) {
                    return;
                }
                choosedPosition = bibleVideoAdapter.getValue(position).getBookId();
                playedName.setText(videoData.get(position).getBookName());
                playedTime.setText(videoData.get(position).getLen());
            }
        });
        initSharePop();
        // Android 8.0 throws when a translucent or floating activity requests an orientation. On
        // that version the orientation request is therefore skipped (see setRequestedOrientation).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
    }

    /**
     * Builds one entry per book id from 1 to 66, then drops the ids whose content belongs to a
     * merged entry. If the cached JSON fails to parse, videoInfoDtos stays null and every length
     * and size is left unset.
     */
    private void initData() {
        VideoInfoDto[] videoInfoDtos = null;
        try {
            videoInfoDtos = gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The metadata array is indexed in the same order as the books, so videoInfoDtos[i]
        // belongs to book id i+1 and must hold at least 66 elements.
        for (int i = 0; i < 66; i++) {
            VideoBookDto dto = new VideoBookDto();
            dto.setBookId(i + 1);
            // Indexes 61, 14, 12 and 10 (book ids 62, 15, 13 and 11) get combined names that cover
            // the following book or books.
            if (i == 61) {
                dto.setBookName("约翰一、二、三书");
            } else if (i == 14) {
                dto.setBookName("以斯拉与尼希米记");
            } else if (i == 12) {
                dto.setBookName("历代志上下");
            } else if (i == 10) {
                dto.setBookName("列王记上下");
            } else {
                dto.setBookName(bookNames.get(i));
            }
            if (videoInfoDtos != null) {
                dto.setLen(videoInfoDtos[i].getLen());
                dto.setSize(videoInfoDtos[i].getSize());
            }
            videoData.add(dto);
        }
        // Removal runs from the highest index down, so each earlier removal never shifts the items
        // still to be removed. Indexes 63, 62, 15, 13 and 11 hold book ids 64, 63, 16, 14 and 12,
        // which leaves 61 rows.
        videoData.remove(63); //这两本书合成一本，没有数据
        videoData.remove(62);
        videoData.remove(15);
        videoData.remove(13);
        videoData.remove(11);

        // The header starts on the first row (book id 1), which matches the initial
        // choosedPosition.
        playedName.setText(videoData.get(0).getBookName());
        playedTime.setText(videoData.get(0).getLen());
        bibleVideoAdapter.setList(videoData);
    }

    private void getInfo() {
        // Sends the locally stored version. The response is saved only when the server reports a
        // higher version; in that case all image and video lists are saved and the list is
        // rebuilt.
        UserHttpHelper.getInstace(this).getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the base callback's progress indicator before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object msg, VideoImgResponse result) {
                if (result.getData().getVersion() > PersonPre.getImageVideoVersion()) {
                    PersonPre.saveImageVideoVersion(result.getData().getVersion());
                    PersonPre.saveTopVideoNoList(result.getData().getMovies());
                    PersonPre.saveTopImageNoList(result.getData().getImages());
                    PersonPre.saveVideoInfo(result.getData().getMoviesInfo());
                    PersonPre.saveImageInfos(result.getData().getImagesInfo());
                    initData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsText(getString(R.string.network_error));
            }

            @Override
            public void onResultFail(Object msg, VideoImgResponse result) {
                showTipsText(getString(R.string.load_failed));
            }
        });
    }

    /**
     * Reads Activity's private mActivityInfo field by reflection. Returns true if the read
     * succeeds and false if any reflection step throws.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the platform's internal Window styleable array and calls ActivityInfo's hidden
     * static isTranslucentOrFloating on this activity's resolved attributes. Any reflection
     * failure is caught and the method returns false.
     */
    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            if (styleableRes == null) {
                return false;
            }
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0, translucent or floating activities drop the request instead of passing
        // it on, which avoids the platform exception.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Builds the share popup once. Each button checks again at click time whether its app is
     * installed, because the app could have been removed after the popup was built.
     */
    private void initSharePop() {
        windows = new PopupWindows(this);
        View view = windows.initPopupWindow(R.layout.pop_share);
        SkinManager.getInstance().injectSkin(view);
        TextView shareWeChat = view.findViewById(R.id.share_we_chat);
        TextView shareWeFriend = view.findViewById(R.id.share_we_chat_firend);
        TextView shareQQ = view.findViewById(R.id.share_qq);
        if (JudgeUtils.isWeixinAvilible(this)) {
            shareWeChat.setVisibility(View.VISIBLE);
            shareWeFriend.setVisibility(View.VISIBLE);
        } else {
            shareWeChat.setVisibility(View.GONE);
            shareWeFriend.setVisibility(View.GONE);
        }
        // The QQ check reports its answer through a callback, so the button's visibility is set
        // whenever that answer arrives.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (isInstalled) {
                    shareQQ.setVisibility(View.VISIBLE);
                } else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        shareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(BibleVideoActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    // Shares shareId, which was set when the popup was opened. The popup is
                    // dismissed only after a share has been started.
                    shareWeChat(shareId);
                    windows.dismiss();
                }
            }
        });
        shareWeFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!JudgeUtils.isWeixinAvilible(BibleVideoActivity.this)) {
                    showTipsText(getString(R.string.no_we_chat_notice));
                } else {
                    shareCircle(shareId);
                    windows.dismiss();
                }
            }
        });
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JudgeUtils.isQQClientAvailable(BibleVideoActivity.this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled) {
                            shareQQ(shareId);
                            windows.dismiss();
                        } else {
                            showTipsText(getString(R.string.no_qq_notice));
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windows.dismiss();
            }
        });
    }

    /**
     * xUtils binds these view ids to this handler. The header share button shares the currently
     * selected book.
     */
    @Event(value = {R.id.activity_back, R.id.share_video, R.id.explain_video})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.share_video:
                shareId = choosedPosition;
                windows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.explain_video:
                startActivityClass(ExplainVideoActivity.class);
                break;
        }
    }

    private void deleteVideo(final int bookId) {
        // Deletes only after the user confirms in the dialog. Refreshing the list turns the row's
        // trash icon back into a download icon, because getView checks whether the file exists.
        DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_this_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new File(DownloadUtils.videoSave + "/" + String.valueOf(bookId) + ".mp4").delete();
                bibleVideoAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    private void downloadVideo(final int bookId) {
        // Stops early when storage is low, so no loadingMap entry is created for a download that
        // never starts.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Marks the book as queued only if it has no entry yet, so calling this again during a
        // download does not reset its percentage to -1.
        if (!loadingMap.containsKey(bookId)) {
            loadingMap.put(bookId, -1);
        }
        bibleVideoAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(NumSetUtils.getVideoDownUrl(bookId));
        params.setHeader("Referer", "http://video-host.example");
        String saveDir = DownloadUtils.videoSave + "/" + bookId + ".mp4";
        // xUtils writes the response straight to videoSave/<bookId>.mp4, the same path the rest of
        // this class checks for.
        params.setSaveFilePath(saveDir);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                // Removing the entry and refreshing switches the row from the percentage to the
                // trash icon.
                loadingMap.remove(bookId);
                bibleVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingMap.remove(bookId);
                bibleVideoAdapter.notifyDataSetChanged();
                showTipsText(getString(R.string.network_error));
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
                // Stores the integer percentage; for example, 30 MB of 120 MB gives 3000/120 = 25.
                // The list is redrawn at most once every 1.5 s to limit rebuilding rows.
                loadingMap.put(bookId, (int) ((current * 100) / total));
                if (System.currentTimeMillis() - time > 1500) {
                    time = System.currentTimeMillis();
                    bibleVideoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Renders one row per book. Each row's icons depend on whether the file exists and whether
     * loadingMap has an entry for that book.
     */
    private class BibleVideoAdapter extends BaseListAdapter<VideoBookDto> {

        private LayoutInflater inflater;
        private OnDownloadListener onDownloadListener;

        /**
         * Finds a display name by book id, not by list position, by scanning every row; the last
         * match wins. Returns "" if no row has that id.
         */
        public String getName(int pos) {
            String name = "";
            for (VideoBookDto bookDto : mDataList) {
                if (bookDto.getBookId() == pos) {
                    name = bookDto.getBookName();
                }
            }
            return name;
        }

        {
            inflater = LayoutInflater.from(BibleVideoActivity.this);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses recycled row views through the tag-stored ViewHolder, so every field below is
            // set on each call to clear old values.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_bible_video, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bookName.setText(mDataList.get(position).getBookName());
            viewHolder.videoStatue.setText(String.format("%s 丨 %s", mDataList.get(position).getLen(), mDataList.get(position).getSize()));
            viewHolder.bookName.setTextColor(ContextCompat.getColor(BibleVideoActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.videoStatue.setTextColor(ContextCompat.getColor(BibleVideoActivity.this, PersonPre.getDark() ? R.color.text_not_dark : R.color.text_not_light));
            viewHolder.shareVideo.setImageResource(PersonPre.getDark() ? R.drawable.video_share_item_dark : R.drawable.video_share_item_light);
            viewHolder.loadPercent.setTextColor(UIUtils.getStyleColor(BibleVideoActivity.this));
            // Downloaded rows show a trash icon. Other rows show a download icon, taken in light
            // mode from a drawable named after the current style colour.
            boolean isDownload = new File(DownloadUtils.videoSave + "/" + mDataList.get(position).getBookId() + ".mp4").exists();
            if (isDownload) {
                viewHolder.loadBookVideo.setImageResource(PersonPre.getDark() ? R.drawable.trash_dark : R.drawable.trash_light);
            } else {
                viewHolder.loadBookVideo.setImageResource(PersonPre.getDark() ? R.drawable.download_ing_dark : UIUtils.getResId(BibleVideoActivity.this, ("download_ing_" + PersonPre.getStyleColor())));
            }
            viewHolder.loadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnDownloadListener must
                    // be called before any row can be tapped.
                    onDownloadListener.onDownLoad(mDataList.get(position).getBookId());
                }
            });
            viewHolder.shareVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row's share button also changes the selection, so the share title from
                    // getName(choosedPosition) matches the shared URL.
                    shareId = mDataList.get(position).getBookId();
                    choosedPosition = mDataList.get(position).getBookId();
                    playedName.setText(mDataList.get(position).getBookName());
                    playedTime.setText(mDataList.get(position).getLen());
                    windows.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            });
            // An in-progress row shows the percentage text and a selected icon. A value of -1
            // shows the "in loading list" text instead of a number.
            if (loadingMap.containsKey(mDataList.get(position).getBookId())) {
                viewHolder.loadPercent.setVisibility(View.VISIBLE);
                viewHolder.loadBookVideo.setSelected(true);
                if (-1 == loadingMap.get(mDataList.get(position).getBookId())) {
                    viewHolder.loadPercent.setText(getString(R.string.in_loading_list));
                } else {
                    viewHolder.loadPercent.setText(String.format("%s%%", String.valueOf(loadingMap.get(mDataList.get(position).getBookId()))));
                }
            } else {
                viewHolder.loadBookVideo.setSelected(false);
                viewHolder.loadPercent.setVisibility(View.GONE);
            }
            viewHolder.videoLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            return convertView;
        }

        public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
            this.onDownloadListener = onDownloadListener;
        }

        class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;
            @ViewInject(R.id.book_video_statue)
            TextView videoStatue;
            @ViewInject(R.id.load_percent)
            TextView loadPercent;
            @ViewInject(R.id.load_book_video)
            ImageView loadBookVideo;
            @ViewInject(R.id.share_video)
            ImageView shareVideo;
            @ViewInject(R.id.video_line)
            View videoLine;
            @ViewInject(R.id.load_container)
            FrameLayout loadContainer;

            ViewHolder(View view) {
                // Injects the @ViewInject fields from the inflated row view.
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Shares a webpage to a WeChat chat. The URL is built from pos, while the text names the book
     * at choosedPosition; the two are equal because both are set together before the popup opens.
     */
    private void shareWeChat(int pos) {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("晨光圣经\u00a0 动漫解经更生动！");
        sp.setText("《圣经》动画创意解读——" + bibleVideoAdapter.getName(choosedPosition));
        sp.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo)));
        sp.setUrl("http://app.share.example/" + centerShare + pos + ".html");
        plat.share(sp);
    }

    /**
     * QQ share uses a fixed title and text, and links the title to the same per-book page as the
     * other platforms.
     */
    private void shareQQ(int pos) {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("晨光圣经 动漫解经更生动！");
        sp.setText("晨光云团队又一匠心大作，欢迎家人们下载体验");
        sp.setTitleUrl("http://app.share.example/" + centerShare + pos + ".html"); // 标题的超链接
        plat.share(sp);
    }

    /**
     * Moments posts have no separate text, so the book name goes into the title instead.
     */
    private void shareCircle(int pos) {
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("《圣经》动画创意解读——" + bibleVideoAdapter.getName(choosedPosition));
        sp.setImageData(Tools.changeColor(BitmapFactory.decodeResource(getResources(), R.drawable.share_out_logo)));
        sp.setUrl("http://app.share.example/" + centerShare + pos + ".html");
        plat.share(sp);
    }
}
