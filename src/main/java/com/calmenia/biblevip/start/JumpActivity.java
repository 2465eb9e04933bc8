/*
 * Receives an openId and token, either as Intent extras when started through start or from the
 * query of a launch URI with the path getuserinfos, then checks them locally and through a service
 * check. Depending on the incoming mode and the returned auth mode, it either fetches the user
 * info at once or shows a confirmation page. When no user id is stored and login is 0, it sends
 * the user to JumpLoginActivity first. The network callbacks and click handlers read the fields
 * that initWidget fills in. Every outcome, success or error, ends in setResultData, which packs a
 * code, a message and optional JSON data into the result Intent and finishes the activity.
 */
package com.calmenia.biblevip.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jump)
public class JumpActivity extends BaseBibleActivity {
    private Gson gson;
    private static String TAG = "JumpActivity";
    private static String fromWebExtra = "extraFromWeb";

    /**
     * Decides both where the inputs are read from and which result format setResultData produces.
     */
    private boolean isFromWeb = false;


    //作为上一活动传参的标识
    private static String openIdExtra = "extraOpenId";
    private static String tokenExtra = "extraToken";
    private static String modeExtra = "extraMode";
    private static String phoneExtra = "extraPhone";
    private static String loginExtra = "extraLogin";
    private String openId;
    private String token;
    private int mode;
    /**
     * Phone flag requested by the caller; 0 hides the phone row, and getData sends the smaller of
     * this value and authPhone.
     */
    private int phone;
    /**
     * Phone flag from the service check, kept so the confirm button and the login result can pass
     * it to getData.
     */
    private int authPhone;
    private int authMode;
    /**
     * When this is 0 and no user id is stored, the login screen is opened; any other value ends
     * the flow with code 202 instead.
     */
    private int login = 0;
    @ViewInject(R.id.jump_page)
    LinearLayout jumpPage;
    @ViewInject(R.id.app_icon)
    ImageView appIcon;
    @ViewInject(R.id.app_name)
    TextView appName;
    @ViewInject(R.id.phone_container)
    LinearLayout phoneContainer;


    /**
     * Packs the arguments under the extra keys that initWidget reads back and starts for a result
     * with request code 102, so the caller receives the Intent built by setResultData in its own
     * onActivityResult.
     */
    public static void start(Activity activity, boolean isFromWeb, String openId, String token, int mode, int phone, int login) {
        Intent intent = new Intent(activity, JumpActivity.class);
        intent.putExtra(fromWebExtra, isFromWeb);
        intent.putExtra(openIdExtra, openId);
        intent.putExtra(tokenExtra, token);
        intent.putExtra(modeExtra, mode);
        intent.putExtra(phoneExtra, phone);
        intent.putExtra(loginExtra, login);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();

        // Without the flag, the values come only from the launch URI, and any that are absent keep
        // their defaults: null for the strings and 0 for the ints.
        isFromWeb = getIntent().getBooleanExtra(fromWebExtra, false);
        if (isFromWeb) {
            openId = getIntent().getStringExtra(openIdExtra);
            token = getIntent().getStringExtra(tokenExtra);
            mode = getIntent().getIntExtra(modeExtra, 0);
            login = getIntent().getIntExtra(loginExtra, 0);
            phone = getIntent().getIntExtra(phoneExtra, 0);
            Log.e(TAG, "initWidget: " + login);
        } else {
            Uri uri = getIntent().getData();
            getJumpInfo(uri);
        }
        if (phone == 0) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setVisibility(View.VISIBLE);
        }
        // Runs after both branches, so the same validation applies however the values arrived.
        judgeData();

    }

    /**
     * Accepts only a path that equals getuserinfos once slashes are removed, so both /getuserinfos
     * and /getuserinfos/ match; any other path leaves the fields unset, and judgeData then reports
     * 401.
     */
    private void getJumpInfo(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.replace("/", "").equals("getuserinfos")) {
            openId = uri.getQueryParameter("openId");
            token = uri.getQueryParameter("token");
            mode = parseIntOrZero(uri.getQueryParameter("mode"));
            phone = parseIntOrZero(uri.getQueryParameter("phone"));
            login = parseIntOrZero(uri.getQueryParameter("login"));
        }
    }

    /**
     * Maps a missing, empty or non-numeric parameter to 0, so "1" gives 1 while "abc" or "" gives
     * 0, and a bad query value behaves like an absent one.
     */
    private static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks for empty values first and then lengths: openId must have 16 to 60 characters and
     * token 30 to 60, so a 15-character openId returns 401 without any request being sent.
     */
    private void judgeData() {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            setResultData(401, "openId或token不能为空", null);
            return;
        }
        if (openId.length() < 16 || openId.length() > 60 || token.length() < 30 || token.length() > 60) {
            setResultData(401, "openId或token不符合规范", null);
            return;
        }

        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, ServiceCheckResponse serviceCheckResponse) {
                // The response data is serialized back to JSON and parsed as ServiceCheckDto; any
                // exception thrown while parsing or applying it is reported to the caller as code
                // 402.
                String dataJson = gson.toJson(serviceCheckResponse.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(dataJson, ServiceCheckDto.class);
                    GlideHelper.showJumpImg(JumpActivity.this, serviceCheckDto.getIcon(), appIcon);
                    appName.setText(serviceCheckDto.getName());
                    authPhone = serviceCheckDto.getAuthPhone();
                    // The confirmation page is skipped only when both the caller's mode and the
                    // service's auth mode are 1; otherwise the page is shown and the user
                    // continues with the confirm button.
                    if (mode == 1 && serviceCheckDto.getAuthMode() == 1) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            getData(PersonPre.getUserID(), PersonPre.getUserToken(), serviceCheckDto.getAuthPhone());
                        } else {
                            if (login == 0) {
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                setResultData(202, "用户未登录", null);
                            }
                        }
                    } else {
                        jumpPage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setResultData(402, e.getMessage(), null);
                }
            }

            @Override
            public void onResultFail(Object tag, ServiceCheckResponse serviceCheckResponse) {
                // Only code 309 passes the response data through as JSON; every other failure code
                // returns its message with no data.
                if (serviceCheckResponse.getCode() == 309) {
                    setResultData(serviceCheckResponse.getCode(), serviceCheckResponse.getMsg(), gson.toJson(serviceCheckResponse.getData()));
                } else {
                    setResultData(serviceCheckResponse.getCode(), serviceCheckResponse.getMsg(), null);
                }
            }

            @Override
            public void onResultError(String errorMsg) {

            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                setResultData(402, e.getMessage(), null);
            }
        });

    }

    private void getData(String userId, String token, int authPhone) {
        // Caps the phone flag by the caller's request, e.g. phone 0 with authPhone 1 sends 0; only
        // the parameter is reassigned, so the authPhone field keeps its value.
        authPhone = Math.min(phone, authPhone);
        UserHttpHelper.getInstace(this).openServiceUserInfos(userId, token, authPhone, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, ServiceCheckResponse serviceCheckResponse) {
                // Passes the server's code, message and data straight through to the caller.
                setResultData(serviceCheckResponse.getCode(), serviceCheckResponse.getMsg(), gson.toJson(serviceCheckResponse.getData()));
            }

            @Override
            public void onResultFail(Object tag, ServiceCheckResponse serviceCheckResponse) {
                setResultData(serviceCheckResponse.getCode(), serviceCheckResponse.getMsg(), null);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                setResultData(402, e.getMessage(), null);
            }
        });
    }

    @Event({R.id.activity_back, R.id.confirm_use})
    private void onClick(View view) {
        // Returns early whenever Tools.isButtonDubleClick500 reports a repeat, so one quick double
        // tap cannot start two requests.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.confirm_use:
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    getData(PersonPre.getUserID(), PersonPre.getUserToken(), authPhone);
                } else {
                    if (login == 0) {
                        startActivityResult(JumpLoginActivity.class, 1036);
                    } else {
                        setResultData(202, "用户未登录", null);
                    }

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1036 matches the request code used to start JumpLoginActivity, and the two extras read
        // here are the ones it sets on success; a null Intent, as when the login screen is closed,
        // leaves this page open with no result.
        if (requestCode == 1036) {
            if (data != null) {
                getData(data.getStringExtra("BIBLE_VIPlogin_user_id"), data.getStringExtra("BIBLE_VIPlogin_user_token"), authPhone);
            }
        }
    }

    /**
     * Every call finishes the activity with RESULT_OK, so the outcome is carried by the code
     * inside the result, not by the result code.
     */
    private void setResultData(int code, String msg, String data) {
        // Web callers get a login_result extra that holds a CommonStringResponse serialized to
        // JSON.
        if (isFromWeb) {
            CommonStringResponse response = new CommonStringResponse();
            response.setCode(code);
            response.setMsg(msg);
            response.setData(data);
            Intent intent = new Intent();
            intent.putExtra("login_result", gson.toJson(response));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            String format;
            if (!TextUtils.isEmpty(data)) {
                format = String.format("content://result_uri?code=%s&msg=%s&data=%s", String.valueOf(code), Uri.encode(msg), Uri.encode(data));
            } else {
                format = String.format("content://result_uri?code=%s&msg=%s", String.valueOf(code), Uri.encode(msg));
            }
            Intent intent1 = new Intent();
            intent1.setAction("1134");
            intent1.setData(Uri.parse(format));
            setResult(RESULT_OK, intent1);
            finish();
        }
    }
}
