/*
 * Shows the videos of one series in a grid loaded from the video series endpoint and opens
 * VideoDetailActivity for a tapped item. start packs title, id, key and target into the intent,
 * and onCreate reads them back. onCreate also sizes the grid for orientation and device class,
 * then calls getData only when the network is up, otherwise showing the no-signal view. getData
 * logs an analytics event and posts the parsed response to the UI thread, where it is appended to
 * the list shared with the adapter. A footer view built in onCreate opens a dialog that can copy a
 * web address or open it in PublicWebActivity.
 */
package com.calmenia.biblevip.video.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.adapter.SeriesDetailAdapter;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class SeriesDetailActivity extends BaseBibleActivity implements View.OnClickListener {

    /**
     * target selects how the series is requested: 0 sends id, which must then parse as a long, and
     * any other value sends key instead.
     */
    public static void start(Context context, String title, String id, String key, int target) {
        Intent starter = new Intent(context, SeriesDetailActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("id", id);
        starter.putExtra("key", key);
        starter.putExtra("target", target);
        context.startActivity(starter);
    }

    private ImageView activity_back;
    private TextView video_series_tv;
    private TextView video_series_no_content_tv;
    private GridViewWithHeaderAndFooter video_series_gv;
    private FrameLayout no_signal_show;

    private Gson gson;
    private List<SeriesDetailDto> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().register(this);
        setContentView(R.layout.activity_series_detail);
        activity_back = ((ImageView) findViewById(R.id.activity_back));
        video_series_tv = ((TextView) findViewById(R.id.video_series_tv));
        video_series_gv = ((GridViewWithHeaderAndFooter) findViewById(R.id.video_series_gv));
        no_signal_show = ((FrameLayout) findViewById(R.id.no_signal_show));
        // Column table: landscape uses 8 on tablets and 5 on phones, portrait uses 5 and 3.
        // onConfigurationChanged repeats the same numbers, so both places must change together.
        int ori = getResources().getConfiguration().orientation;     //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {   //横屏
            video_series_gv.setNumColumns(isTabletDevice() ? 8 : 5);
        } else {//竖屏

            video_series_gv.setNumColumns(isTabletDevice() ? 5 : 3);
        }
        View inflate = this.getLayoutInflater().inflate(R.layout.footer_series_detail, null);
        // This handler reads the context field, which is only assigned further down in onCreate.
        // That works because a click can only arrive after onCreate has finished.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View inflate2 = LayoutInflater.from(context).inflate(R.layout.dialog_video_go_webview_notice, null);
                AlertDialog show;
                // Dark mode selects the dark dialog style here, and the button colours set after
                // show use the same flag.
                if (PersonPre.getDark()) {
                    show = new AlertDialog.Builder(context, R.style.default_dark_dialog).create();
                } else {
                    show = new AlertDialog.Builder(context).create();
                }
                SkinManager.getInstance().injectSkin(inflate2);
                // Tapping this row copies the web address to the clipboard and shows a
                // confirmation toast, without closing the dialog.
                inflate2.findViewById(R.id.dialog_video_notice_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText("https://ifuyin.com");
                        showTipsId(R.string.copy_link_success);
                    }
                });
                show.setTitle(getString(R.string.notice));
                show.setView(inflate2);
                show.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.open_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PublicWebActivity.start(SeriesDetailActivity.this, "https://ifuyin.com", 0);
                    }
                });
                show.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Button colours are set only after show because AlertDialog creates its buttons
                // when shown; before that getButton returns null.
                show.show();
                //设置文字颜色
                show.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_666_color_light));
                show.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark() ? R.color.white : R.color.text_333_color_light));
            }
        });
        video_series_gv.addFooterView(inflate);
        video_series_no_content_tv = ((TextView) findViewById(R.id.video_series_no_content_tv));
        activity_back.setOnClickListener(this);
        gson = new Gson();
        list = new ArrayList<>();
        context = this;
        video_series_tv.setText(getIntent().getStringExtra("title"));
        // The adapter receives the same list instance that getData fills, and the click handler
        // indexes that list by grid position.
        adapter = new SeriesDetailAdapter(this, list, new SeriesDetailAdapter.OnItemListener() {
            @Override
            public void onClick(int position) {
                // Taps that come too close together are dropped, so one quick double tap cannot
                // open the detail screen twice.
                if (Tools.isButtonDubleClick500()){
                    return;
                }
                VideoDetailActivity.start(SeriesDetailActivity.this, list.get(position));
            }
        });
        video_series_gv.setAdapter(adapter);
        // Without a network no request is sent at all, and the grid stays empty behind the
        // no-signal view.
        if (Tools.checkNetworkEnable(this)) {
            getData(getIntent().getStringExtra("id"), getIntent().getStringExtra("key"), getIntent().getIntExtra("target", 0));
        } else {
            no_signal_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same column table as onCreate when the orientation changes while this activity
     * instance stays alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:   //横屏
                video_series_gv.setNumColumns(isTabletDevice() ? 8 : 5);
                break;

            case Configuration.ORIENTATION_PORTRAIT:    //竖屏
                video_series_gv.setNumColumns(isTabletDevice() ? 5 : 3);
                break;
        }
    }

    /**
     * The request always carries target. With target 0 the id must be numeric, since
     * Long.parseLong runs here without a catch and would throw before the request is sent.
     */
    private void getData(String id, String key, int target) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoSeries);
        requestParams.addParameter("target", target);
        if (target == 0) {
            requestParams.addParameter("id", Long.parseLong(id));
        } else {
            requestParams.addParameter("key", key);
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        // For analytics the id is parsed again but falls back to 0 on failure, so "42" is logged
        // as "42" and "abc" as "0". An empty id leaves dataid out of the bundle.
        if (!TextUtils.isEmpty(id)) {
            long numericId = 0;
            try {
                numericId = Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            firebaseUtils.getBundle().putString("dataid", numericId + "");
        }
        // The title is read back from the header view, which onCreate filled from the title extra.
        firebaseUtils.getBundle().putString("title", video_series_tv.getText().toString() + "");
        firebaseUtils.doLogEvent("page_video_down");
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultSuccess(String src) {
                super.onResultSuccess(src);
                // The response is handed to the UI thread before any view or the shared list is
                // touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<VideoCommonResponse<List<SeriesDetailDto>>>() {
                        }.getType();
                        VideoCommonResponse<List<SeriesDetailDto>> response = gson.fromJson(src, type);
                        // A null payload, or one Gson did not build as an ArrayList, ends the
                        // update silently and leaves the views as they were.
                        if (response.getData() == null || !(response.getData() instanceof ArrayList)) {
                            return;
                        }
                        Log.e("Dana ~~~~~~", "onResultSuccess: " + list);
                        // This local list shadows the field. Its items are appended to the field
                        // list, which the adapter already holds.
                        List<SeriesDetailDto> list = response.getData();
                        SeriesDetailActivity.this.list.addAll(list);
                        // Visibility is decided from the accumulated field list: an empty response
                        // shows the no-content text and hides the grid.
                        if (SeriesDetailActivity.this.list.size() == 0) {
                            video_series_no_content_tv.setVisibility(View.VISIBLE);
                            video_series_gv.setVisibility(View.GONE);
                        }else{
                            video_series_no_content_tv.setVisibility(View.GONE);
                            video_series_gv.setVisibility(View.VISIBLE);
                            adapter.setData(SeriesDetailActivity.this.list);
                        }
                    }
                });
            }

            // Beyond what BaseHttpCallBack does, the error is only logged, so the screen keeps
            // whatever it showed before.
            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
                Log.e("Dana ~~~~~~", "onResultError: " + msg);
            }
        });
    }

    private SeriesDetailAdapter adapter;
    private Context context;

    /**
     * Only the back arrow is registered with this listener, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_back) {
            finish();
        }
    }
}
