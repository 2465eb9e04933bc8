/*
 * Hosts a reading screen's video player and reading-record list. It answers the player view
 * callbacks to switch between an in-page player (adpterSuperPlayerView) and the full-screen
 * mSuperPlayerView, hiding the drawer and top view while full screen and restoring them
 * afterwards. Reading records are kept in a map keyed by a number, saved as JSON through
 * PersonPre, and shown as list rows built from "#"-separated strings. A broadcast receiver keeps
 * the shared percent field current from level and scale extras.
 */
package com.calmenia.biblevip.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.XDrawerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView("R.layout.activity_main_read")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject("R.id.drawer_container")
    XDrawerLayout drawerContainer;
    @ViewInject("R.id.superVodPlayerView")
    SuperPlayerView mSuperPlayerView;
    @ViewInject("R.id.view_top")
    View view_top;
    private boolean isInPictureMode = false;
    /**
     * Keyed by the number before "%" in a record string; TreeMap keeps keys ascending, so the
     * saved JSON is ordered by key.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    private BibleReadDao bibleReadDao;
    private Gson gson;

    /**
     * Expects "<long>%<entry>", e.g. "5%abc" removes "abc" from the list under key 5. If key 5 is
     * absent, an empty list is stored under it, so the key is created. The whole map is then
     * re-saved and getRecordData called. A prefix that is not a long throws NumberFormatException,
     * and a string without "%" throws ArrayIndexOutOfBoundsException.
     */
    private void removeRecord(String sb) {
        List<String> list = null;
        if (!recordSaveMap.isEmpty() && recordSaveMap.containsKey(Long.parseLong(sb.split("%")[0]))) {
            list = recordSaveMap.get(Long.parseLong(sb.split("%")[0]));
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        // List.remove(Object) drops only the first equal entry, so duplicates survive one call.
        list.remove(sb.split("%")[1]);
        recordSaveMap.put(Long.parseLong(sb.split("%")[0]), list);
        PersonPre.saveReadRecordList(gson.toJson(recordSaveMap));
        getRecordData();
    }

    BaseBibleActivity mActivity;

    /**
     * When true at the end of full-screen play, position and speed are handed back to
     * adpterSuperPlayerView; onStopFullScreenPlay always clears it.
     */
    boolean islistFull;
    @Override
    public void onStartFullScreenPlay() {
        this.mSuperPlayerView.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.GONE);
        view_top.setVisibility(View.GONE);
        // Handler() binds to the calling thread's looper, so initVideoF runs on that thread 200 ms
        // after the visibility changes above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideoF();
            }
        }, 200);
    }
    @Override
    public void onStopFullScreenPlay() {
        view_top.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.VISIBLE);
        if (islistFull) {
            mSuperPlayerView.setVisibility(View.GONE);
            mSuperPlayerView.onPause();
            // Order matters: progress and speed are read from mSuperPlayerView before resetPlayer
            // clears it. play2 is delayed 400 ms, so it runs after the reset and after
            // setStartTime has taken the full-screen position.
            adpterSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            adpterSuperPlayerView.setStartTime(mSuperPlayerView.getProgress());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adpterSuperPlayerView.play2();
                }
            }, 400);
            adpterSuperPlayerView.onSpeedChange(mSuperPlayerView.getPlayerspeed());
            mSuperPlayerView.resetPlayer();
        }
        islistFull = false;
        // Runs 200 ms later with isFullscreen true and hasNav false, so the status bar stays
        // visible and the navigation bar is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFullscreen(true, false);
            }
        }, 200);
        initVideoLayout();
    }
    @Override
    public void onClickSmallReturnBtn() {
        this.mSuperPlayerView.setVisibility(View.GONE);
        mSuperPlayerView.onPause();
        mSuperPlayerView.resetPlayer();
    }
    @Override
    public void onClickFloatCloseBtn() {

    }
    @Override
    public void onStartFloatWindowPlay() {

    }
    @Override
    public void onMoreVideo() {

    }
    @Override
    public void onShareToTv() {
        // Passes the URL of the model currently loaded in the full-screen player.
        doShareToTvA(mSuperPlayerView.getmCurrentSuperPlayerModel().url);
    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void onPicInPic() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPlaying() {

    }

    /**
     * Opens the Flutter route "shareToTvPage" through FlutterBoost, with a localized title and the
     * video URL as arguments.
     */
    private void doShareToTvA(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.share_to_tv));
        params.put("url",url);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(params).build();
        FlutterBoost.instance().open(options);
    }

    /**
     * @param isFullscreen 是否显示状态栏
     * @param hasNav       是否有虚拟导航栏
     */
    public void setFullscreen(boolean isFullscreen, boolean hasNav) {
        // The base flags depend only on the dark-mode setting, and the two booleans only add
        // flags. For example, (false, false) ORs in FULLSCREEN, HIDE_NAVIGATION and
        // LAYOUT_HIDE_NAVIGATION on top of the base.
        int vis;
        if (PersonPre.getDark()) {
            vis = 5888;
        } else {
            vis = 14080;
        }
        if (!isFullscreen) {
            vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!hasNav) {
            vis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
            this.getWindow().getDecorView().setSystemUiVisibility(vis);
        setNavigationStatusColor(Color.TRANSPARENT);
    }

    public void setNavigationStatusColor(int color) {
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window ignores the bar colours set on the
        // next two lines.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setNavigationBarColor(color);
        this.getWindow().setStatusBarColor(color);
    }


    /**
     * Integer battery percentage written by BatteryReceiver.
     */
    int percent;

    /**
     * Only a non-selection call maps chapter 0 to 1. For example, (false, 0) gives 1, (true, 0)
     * gives 0, and any other chapter passes through unchanged.
     */
    private int getCorrectChapter(boolean isChapterSelect, int chapter) {
        if (isChapterSelect) {
            return chapter;
        }
        if (chapter == 0) {
            return 1;
        }
        return chapter;
    }
    public boolean isInPictureMode() {
        return isInPictureMode;
    }


    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");// 获得当前电量
            int scale = intent.getExtras().getInt("scale");// 获得总电量
            // Integer division truncates: level 45 and scale 200 give 22. A scale of 0 throws
            // ArithmeticException.
            percent = level * 100 / scale;
        }

    }


    /**
     * Target of playback when leaving full screen while islistFull is set.
     */
    SuperPlayerView adpterSuperPlayerView;


    private class RecordAdapter extends BGARecyclerViewAdapter<String> {

        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, final int position, final String model) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView imgIcon = helper.getImageView(R.id.img_icon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadRecordLabelActivity.start(mActivity,false);
                    FirebaseUtils fu = new FirebaseUtils(mActivity);
                    fu.getBundle().putString("from", "1");
                    fu.getBundle().putString("target", "2");
                    fu.doLogEvent("page_me_bookmark");
                }
            });
            // Visibility is set in both branches because rows are recycled, so the icon appears
            // only on the first row.
            if (position == 0) {
                imgIcon.setVisibility(View.VISIBLE);
            } else {
                imgIcon.setVisibility(View.GONE);
            }
            String bookName = "";
            try {
                bookName = bibleReadDao.getBookNameAdapter(model.split("#")[0], model.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String rStr = bookName + " " + getCName(model.split("#")[2]);
            if (model.split("#").length == 4) {
                rStr += ":" + model.split("#")[3];
            }
            textView.setText(rStr);
            textView.setTextColor(getResources().getColor(R.color.text_gray_light));
        }

        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            // Clicks on record_text reach the adapter's item-child click listener rather than a
            // listener set here.
            helper.setItemChildClickListener(R.id.record_text);
        }
    }
}
