package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.HostEntity;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.MyOkHttpClient;
import com.calmenia.biblevip.http.RequestP;
import com.calmenia.biblevip.utils.AppCheckHost;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.URLPre;
import com.zhy.changeskin.SkinManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.ex.HttpException;

/**
 * Several fields are shared between UI callbacks and network callbacks: selectPos marks the
 * checked row, autoUrl is the last host chosen by click or by timing, and timeMap holds per-URL
 * elapsed times measured from startTime.
 */
public class HostSet2Activity extends BaseBibleActivity {
    RecyclerView recycler_view;
    ClearableEditTextWithIcon search_edit;
    CommonRecyclerAdapter adapter;
    private AlertDialog dialog;
    HttpConnect httpConnect;
    int selectPos;
    TextView tv_add_host;
    private TextView confirmButton;
    private TextView cancelButton;
    long startTime;
    private long lastTime;
    Map<String, Long> timeMap;
    String autoUrl;
    ImageView nightModeFollow;
    LinearLayout layout_body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: showTexts must exist before the dialog code touches it, and initData must
        // fill hostEntities before initSelect and initView call getAutoList, which iterates it.
        // The single empty entry lets showTexts.set(0, ...) work before showHost has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_choose_auto);
        httpConnect = new HttpConnect(mContext, false);
        timeMap = new ConcurrentHashMap<>();
        showTexts = new ArrayList<>();
        showTexts.add("");
        initHostJson();
        initData();
        initSelect();
        initView();
    }

    /**
     * Starts AppCheckHost.checkHost with empty callbacks, so this page neither waits for nor
     * reacts to its result; any exception thrown while starting it is dropped.
     */
    private void initHostJson() {
        try {
            new AppCheckHost(this, new AppCheckHost.CallBack() {
                @Override
                public void onError() {

                }
                @Override
                public void onSuccess() {
                }
            }).checkHost();
        } catch (Exception ignored) {

        }
    }

    /**
     * Finds the row whose resolved URL equals the saved host. If several rows resolve to the same
     * URL the last one wins; if none match, selectPos keeps its previous value (0 on first run).
     */
    private void initSelect() {
        List<String> lists = getAutoList();
        String other = URLPre.getOtherHost();
        for (int i = 0; i < lists.size(); i++) {
            String u = lists.get(i);
            String url = getSelectHost(u);
            if (Objects.equals(url, other)) {
                selectPos = i;
            }
        }
    }

    private void initView() {
        nightModeFollow = findViewById(R.id.night_mode_follow);
        layout_body = findViewById(R.id.layout_body);
        // The nightModeFollow view acts as the auto-host switch. Turning auto off reloads the
        // manual list first; turning it on shows a loading state that initModeView dismisses after
        // its 3-second timing window.
        nightModeFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getAutoHost()) {
                    reloadAutoList();
                    PersonPre.saveAutoHost(false);
                } else {
                    PersonPre.saveAutoHost(true);
                    showLoading();
                }
                initModeView();
            }
        });

        tv_add_host = findViewById(R.id.tv_add_host);
        tv_add_host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard request is delayed 200 ms so it runs after the dialog is shown and
                // its edit field can take focus.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //弹出输入法
                        Tools.getFocusAndKeyborad(search_edit);
                    }
                }, 200);
                videoSearchDialog.show();
            }
        });
        recycler_view = findViewById(R.id.recycler_view);
        // Rows are list titles from getAutoList; the position is the index into that same list,
        // which is why click and delete handlers call getAutoList again and index it by position.
        adapter = new CommonRecyclerAdapter<String>(HostSet2Activity.this, R.layout.item_host_set) {
            @Override
            public void convert(ViewHolder holder, String item, final int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                holder.setViewVisibility(R.id.top_line, View.GONE);
                if (position == getItemCount() - 1) {
                    holder.setViewVisibility(R.id.bottom_line, View.INVISIBLE);
                } else {
                    holder.setViewVisibility(R.id.bottom_line, View.VISIBLE);
                }
                holder.setText(R.id.tv_title, item);
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap persists the host at once and also sets autoUrl, so onBackPressed
                        // saves the same host again when leaving in manual mode.
                        selectPos = position;
                        String u = getAutoList().get(selectPos);
                        String url = getSelectHost(u);
                        URLPre.saveOtherHost(url);
                        autoUrl = url;
                        Logger.d("http", "改变的host:" + url);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("auto", "2");
                        firebaseUtils.getBundle().putString("host", url);
                        firebaseUtils.doLogEvent("page_me_set_hosts");
                        notifyDataSetChanged();
                    }
                });
                ImageView img_select = (ImageView) holder.getView(R.id.img_select);
                img_select.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : R.drawable.download_select_red);
                if (selectPos == position) {
                    img_select.setSelected(true);
                } else {
                    img_select.setSelected(false);
                }
                // The speed test resolves this row's title to a URL and runs the four-step test in
                // the dialog; it does not change the selected host.
                holder.getView(R.id.tv_test_speed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getSelectHost(item);
                        showHost();
                        testHost(url);
                    }
                });
                holder.setOnItemLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deleting is only offered in manual mode and only while more than one
                        // custom host exists, so the last custom entry can never be removed from
                        // here.
                        if (!PersonPre.getAutoHost()) {
                            if (inputList != null && inputList.size() > 1) {
                                DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_delete_this_content), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // 列表中自定义的host排在hostEntities之后
                                        int inputIndex = position - hostEntities.size();
                                        // Example: with 3 stored hosts, long-pressing position 5
                                        // gives inputIndex 2; stored hosts give a negative index
                                        // and are left alone. Returning false lets the long press
                                        // also be handled elsewhere.
                                        if (inputIndex >= 0 && inputIndex < inputList.size()) {
                                            inputList.remove(inputIndex);
                                            PersonPre.saveJson2ArrayList(gson.toJson(inputList));
                                            adapter.setList(getAutoList());
                                        }
                                    }
                                });
                            }
                        }
                        return false;
                    }
                });
            }
        };
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // setSearchDialog and showHostDialog must run before the add button or a speed test is
        // used, since both read fields they create.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSearchDialog();
        initModeView();
        showHostDialog();
    }

    private void showHost() {
        showTexts.clear();
        testNum = 0;
        lastTime = System.currentTimeMillis();
        showTexts.add(getString(R.string.build_connect) + getString(R.string.connecting));
        testMessage.setText(String.format("%s\n", showTexts.get(0)));
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        dialog.show();
    }

    private void initModeView() {
        // Auto mode hides the manual list, fires one timing request per resolved host, then after
        // 3 seconds picks the fastest with onHostData. Responses arriving after the 3 seconds are
        // not counted in that pick.
        if (PersonPre.getAutoHost()) {
            //自动模式
            nightModeFollow.setSelected(true);
            tv_add_host.setVisibility(View.GONE);
            layout_body.setVisibility(View.GONE);

            final List<String> lists = getAutoList();
            List<String> host = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                String u = lists.get(i);
                String url = getSelectHost(u);
                host.add(url);
            }

            startTime = System.currentTimeMillis();
            // timeMap is cleared so times from an earlier run cannot win; all hosts share one
            // startTime, so each time includes scheduling on the executor, not only the network
            // round trip.
            timeMap.clear();
            Logger.d("Mytest", "sTime:" + startTime);
            for (String url : host) {
                doCheckHostTime(url);
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onHostData();
                    dismissLoading();

                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("auto", "1");
                    firebaseUtils.getBundle().putString("host", autoUrl);
                    firebaseUtils.doLogEvent("page_me_set_hosts");
                }
            }, 3 * 1000);
        } else {
            // Manual mode recomputes the selected row from the saved host before refreshing the
            // list so the check mark matches what is stored.
            nightModeFollow.setSelected(false);
            layout_body.setVisibility(View.VISIBLE);
            tv_add_host.setVisibility(View.VISIBLE);
            initSelect();
            adapter.setList(getAutoList());
        }
    }

    /**
     * Picks the smallest positive time in timeMap. Example: {a: 99999, b: 350} selects b. Hosts
     * that answered with a non-200 code are absent, and failed ones carry 99999, so a failed host
     * is chosen only when no host did better. If timeMap is empty, autoUrl keeps its previous
     * value and that value is what gets saved.
     */
    private void onHostData() {
        String minUrl = "";
        long minTime = Long.MAX_VALUE;
        Iterator<String> iterator = timeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            long time = timeMap.get(key);
            if (time > 0 && time < minTime) {
                minTime = time;
                minUrl = key;
                autoUrl = minUrl;
                Logger.d("Mytest", "minTime:" + minTime + ",minUrl:" + minUrl);
            }
        }
        // The save is skipped if the user has switched auto mode off during the 3-second wait.
        if (PersonPre.getAutoHost()) {
            URLPre.saveOtherHost(autoUrl);
        }
    }

    /**
     * The request is built here but sent from the app executor; with no network available nothing
     * is sent and the URL gets no entry. Failures record 99999 and only HTTP 200 records the real
     * elapsed time.
     */
    private void doCheckHostTime(final String url) {
        final Request httpRequest = new RequestP().doGet(url);
        MyApp.getEs().execute(() -> {
            if (Tools.isNetworkAvailable(mContext)) {
                MyOkHttpClient.getInstance10s().newCall(httpRequest).enqueue(new Callback() {
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        timeMap.put(url, 99999L);
                        Logger.d("Mytest", "eTime:超时" + ",url:" + url);
                    }

                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (200 == response.code()) {
                            long eTime = System.currentTimeMillis() - startTime;
                            timeMap.put(url, eTime);
                            Logger.d("Mytest", "eTime:" + eTime + ",url:" + url);
                        }
                        response.close();
                    }
                });
            }
        });
    }

    List<String> inputList;

    /**
     * Re-reads the custom host list from preferences on every call, so inputList always reflects
     * the last saved JSON; it may be null if nothing parses.
     */
    private List<String> initInputList() {
        inputList = Tools.getJson2ArrayList(PersonPre.getInputHostJson(), new TypeToken<List<String>>() {
        }.getType());
        return inputList;
    }

    List<HostEntity> hostEntities;

    /**
     * Rebuilds hostEntities from the stored JSON, sorted ascending by getSorts. Hosts from the QR
     * JSON are appended after sorting, so they always follow the sorted entries in their stored
     * order.
     */
    private void initData() {
        if (hostEntities != null) {
            hostEntities.clear();
        }
        String str = PersonPre.getHostJson();
        if (TextUtils.isEmpty(str)) {
            hostEntities = new ArrayList<>();
        } else {
            hostEntities = Tools.getJson2ArrayList(str, new TypeToken<List<HostEntity>>() {
            }.getType());
            Collections.sort(hostEntities, new Comparator<HostEntity>() {
                @Override
                public int compare(HostEntity pro1, HostEntity pro2) {
                    if (pro1.getSorts() > pro2.getSorts()) {
                        return 1;
                    }
                    return pro1.getSorts() < pro2.getSorts() ? -1 : 0;
                }
            });
        }

        String qrJson = PersonPre.getQRHostJson();
        if (!TextUtils.isEmpty(qrJson)) {
            List<HostEntity> qrList = Tools.getJson2ArrayList(qrJson, new TypeToken<List<HostEntity>>() {
            }.getType());
            hostEntities.addAll(qrList);
        }
    }

    /**
     * The combined list is stored host titles first, then custom links; the delete handler relies
     * on this order to compute its index.
     */
    private List<String> getAutoList() {
        List<String> lists = new ArrayList<>();
        for (HostEntity hostEntity : hostEntities) {
            lists.add(hostEntity.getTitle());
        }
        initInputList();
        if (inputList != null && !inputList.isEmpty()) {
            lists.addAll(inputList);
        }

        return lists;
    }

    /**
     * If no stored hosts are loaded yet, host checking is started again before reading, though the
     * read happens immediately and does not wait for it.
     */
    private void reloadAutoList() {
        if (hostEntities == null || hostEntities.isEmpty()) {
            initHostJson();
        }
        initData();
        if (adapter != null) {
            adapter.setList(getAutoList());
            adapter.notifyDataSetChanged();
        }
    }

    VideoSearchDialog videoSearchDialog;

    /**
     * Both the dialog's confirm callback and the keyboard search action route text into
     * checkInputHost; the keyboard path ignores empty text and clears the field afterwards. Input
     * is capped at 200 characters.
     */
    private void setSearchDialog() {
        videoSearchDialog = new VideoSearchDialog(this, new EditWordListener() {
            @Override
            public void editInput(String edttiKey) {
                checkInputHost(edttiKey);
                videoSearchDialog.dismiss();
            }
        });
        search_edit = videoSearchDialog.getSearch_edit();
        search_edit.setHint(R.string.please_input_link);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText())) {
                        checkInputHost(search_edit.getText().toString());
                        search_edit.setText("");
                        videoSearchDialog.dismiss();
                    }
                }
                return true;
            }
        });
        videoSearchDialog.getVideo_search_tv().setText(R.string.confirm);
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        search_edit.setFilters(filters);
        videoSearchDialog.getTv_title().setText(R.string.add_host);
    }

    private void checkInputHost(final String inputHost) {
        Logger.d("http", inputHost);
        if (inputHost.startsWith("bible://")) {
            String replaceHost = inputHost.replace("bible://", "https://");
            String checkHost = replaceHost + "/system/get/hosts/join";
            HttpConnect httpConnect = new HttpConnect(this, true);
            Request request = new RequestP().doGet(checkHost);
            httpConnect.doCallBase(request, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    dismissLoading();
                    showErroreHost();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    dismissLoading();
                    String body = response.body().string();
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSONObject.parseObject(body);
                    } catch (Exception ex) {
                        showErroreHost();
                        return;
                    }
                    if (jsonObject == null) {
                        showErroreHost();
                        return;
                    }
                    jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        List<String> lists = Tools.getJson2ArrayList(PersonPre.getInputHostJson(), new TypeToken<List<String>>() {
                        }.getType());
                        if (lists == null) {
                            lists = new ArrayList<>();
                        }
                        if (!lists.contains(inputHost)) {
                            lists.add(inputHost);
                            PersonPre.saveJson2ArrayList(gson.toJson(lists));
                            adapter.setList(getAutoList());
                        }
                    } else {
                        showErroreHost();
                    }
                }

            });
        } else {
            showErroreHost();
        }
    }

    private void showErroreHost() {
        showTipsId(R.string.invalid_service);
    }

    @Override
    public void onBackPressed() {
        // In manual mode this saves autoUrl again, which holds the last tapped host; when nothing
        // was tapped, autoUrl is empty or null and nothing is saved here.
        if (!PersonPre.getAutoHost()) {
            if (!TextUtils.isEmpty(autoUrl)) {
                URLPre.saveOtherHost(autoUrl);
            }
        }
        super.onBackPressed();
    }

    private String getSelectHost(String u) {
        String title = "";
        for (HostEntity hostEntity : hostEntities) {
            if (hostEntity.getTitle().equals(u)) {
                title = hostEntity.getHost();
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = u.replace("bible://", "https://");
        }
        return title;
    }

    //当前测速轮次
    private int testNum = 0;
    /** Counts the tests that cancel or a back press stopped; their late answers are dropped. */
    private int stoppedRuns;

    /**
     * Each successful round calls back into onTestBack, which calls testHost again until testNum
     * reaches 4, giving one connect step plus three numbered requests. All result handling is
     * posted to the UI thread because the dialog views are touched.
     */
    private void testHost(final String host) {
        Logger.d("test", host);
        Request httpRequest = new RequestP().doGet(host);
        final int run = stoppedRuns;
        httpConnect.doCallBase(httpRequest, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (run == stoppedRuns) onTestFailureBack(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final int code = response.code();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (run == stoppedRuns) onTestBack(host);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (run == stoppedRuns) onTestErrorBack(code);
                        }
                    });
                }
            }
        });
    }

    private List<String> showTexts;

    /**
     * testNum is the line to overwrite: onTestBack adds a "connecting" line before advancing
     * testNum, so that index normally exists. If set fails, the catch appends a generic error line
     * instead.
     */
    private void onTestFailureBack(IOException e) {
        try {
            if (e instanceof SocketTimeoutException) {
                if (testNum == 0) {
                    showTexts.set(0, getString(R.string.build_connect) + getString(R.string.network_connection_timeout));
                } else {
                    showTexts.set(testNum, getString(R.string.num_of_request, testNum) + getString(R.string.network_connection_timeout));
                }
            } else if (e instanceof UnknownHostException) {
                if (testNum == 0) {
                    showTexts.set(0, getString(R.string.build_connect) + getString(R.string.network_go_out));
                } else {
                    showTexts.set(testNum, getString(R.string.num_of_request, testNum) + getString(R.string.network_go_out));
                }
            } else if (e instanceof HttpException) {
                if (testNum == 0) {
                    showTexts.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                } else {
                    showTexts.set(testNum, getString(R.string.num_of_request, testNum) + getString(R.string.network_error));
                }
            } else {
                if (testNum == 0) {
                    showTexts.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                } else {
                    showTexts.set(testNum, getString(R.string.num_of_request, testNum) + getString(R.string.network_error));
                }
            }
        } catch (Exception ex) {
            e.printStackTrace();
            if (testNum == 0) {
                showTexts.add(getString(R.string.build_connect) + getString(R.string.network_error));
            } else {
                showTexts.add(getString(R.string.num_of_request, testNum) + getString(R.string.network_error));
            }
        }

        // Any failure ends the test: the whole text is redrawn and confirm replaces cancel so no
        // further rounds run.
        testMessage.setText("");
        for (String s : showTexts) {
            testMessage.append(s + "\n");
        }
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * A non-200 reply is shown on the current line together with the status code and ends the test
     * the same way as a failure.
     */
    private void onTestErrorBack(int code) {
        if (testNum == 0) {
            showTexts.set(0, getString(R.string.build_connect) + getString(R.string.network_error) + "\n" + code);
        } else {
            showTexts.set(testNum, getString(R.string.num_of_request, testNum) + getString(R.string.network_error) + "\n" + code);
        }

        testMessage.setText("");
        for (String s : showTexts) {
            testMessage.append(s + "\n");
        }
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Example run: round 0 marks the connect line done and adds request 1, then 1 to 2, 2 to 3,
     * and at 3 the test finishes with testNum 4 and confirm shown. Each time is measured from
     * lastTime, which is reset after every round, so each line shows only that request's duration.
     */
    private void onTestBack(String host) {
        switch (testNum) {
            case 0:
                showTexts.set(0, getString(R.string.build_connect) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                showTexts.add(getString(R.string.num_of_request, 1) + getString(R.string.connecting));
                testNum = 1;
                break;
            case 1:
                showTexts.set(1, getString(R.string.num_of_request, 1) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                showTexts.add(getString(R.string.num_of_request, 2) + getString(R.string.connecting));
                testNum = 2;
                break;
            case 2:
                showTexts.set(2, getString(R.string.num_of_request, 2) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                showTexts.add(getString(R.string.num_of_request, 3) + getString(R.string.connecting));
                testNum = 3;
                break;
            case 3:
                showTexts.set(3, getString(R.string.num_of_request, 3) + getString(R.string.success) + " " + (System.currentTimeMillis() - lastTime) + "ms");
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                testNum = 4;
                break;
        }
        testMessage.setText("");
        for (String s : showTexts) {
            testMessage.append(s + "\n");
        }
        testMessage.append("\n" + getString(R.string.time_notice_message));
        lastTime = System.currentTimeMillis();
        // Only rounds below 4 start another request, which stops the chain after request 3.
        if (testNum < 4) {
            testHost(host);
        }
    }

    private TextView testMessage;

    /**
     * Builds the speed-test dialog once; showHost later only updates its text and buttons.
     * Touching outside does not close it; a back press stops the request in flight, as cancel does.
     */
    private void showHostDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stoppedRuns++;
                httpConnect.cancelCall();
            }
        });
        View messageView = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        testMessage = messageView.findViewById(R.id.message_content);
        cancelButton = messageView.findViewById(R.id.cancel_button);
        confirmButton = messageView.findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
        messageView.findViewById(R.id.center_line).setVisibility(View.GONE);
        messageView.findViewById(R.id.t_line).setVisibility(View.GONE);
        messageView.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        messageView.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        TextView messageTitle = messageView.findViewById(R.id.message_title);
        messageTitle.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        testMessage.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        cancelButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        // Cancel aborts the in-flight request on the shared httpConnect and clears showTexts so
        // the next test starts from an empty list.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stoppedRuns++;
                httpConnect.cancelCall();
                testMessage.setText("");
                showTexts.clear();
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testMessage.setText("");
                showTexts.clear();
                dialog.dismiss();
            }
        });
        dialog.setView(messageView);
    }

}
