/*
 * Turns one request's xUtils string response into typed results and user feedback. xUtils calls
 * drive it: onStarted shows a loading dialog, and onSuccess hides it. When cls is set, onSuccess
 * parses the JSON into T and routes by response code to the overridable onResultSuccess or
 * onResultFail hooks. onError shows a toast chosen by exception type. Both the success path and
 * the error path end in onHttpFinish. Across all requests it keeps a failure count and a
 * first-failure time in URLPre; a code-200 response clears them, and enough failures trigger a
 * request for a spare host.
 */
package com.calmenia.httplib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calmenia.httplib.R;
import com.calmenia.httplib.intf.HttpCallBack;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.utils.JsonResponseParser;
import com.calmenia.httplib.utils.LibPre;
import com.calmenia.httplib.utils.LoadingManager;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.ToastUtil;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * HTTP请求回调初级处理
 *
 */
public class BaseHttpCallBack<T extends BaseResponse> implements HttpCallBack<T>, Callback.ProgressCallback<String> {

    private final int SUCCESS = 200;
    Context context;
    JsonResponseParser<T> parser = null;
    Class<T> cls;
    private Type type;
    private String msg = null;

    /**
     * 加载框管理
     */
    private LoadingManager loadingManager = null;
    private boolean showProgress = true;
    private Gson gson;
    private String TAG = "BaseHttpCallBack";

    public BaseHttpCallBack(Class<T> cls, Context context) {
        parser = new JsonResponseParser<>();
        gson = new Gson();
        this.cls = cls;
        this.context = context;
    }

    /**
     * Without a class, onSuccess skips parsing and passes the raw JSON to onResultSuccess(String).
     */
    public BaseHttpCallBack(Context context) {
        parser = new JsonResponseParser<>();
        gson = new Gson();
        this.context = context;
    }

    /**
     * 显示进度对话框
     */
    public void showProgress() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(context);
        }
        // The cancel listener only closes the dialog; it does not cancel the request.
        loadingManager.showLoadingDialog(msg, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes a string resource id and looks the text up at once, so context must already be set.
     */
    public void setMsg(int msg) {
        this.msg = context.getResources().getString(msg);
    }

    @Override
    public void onStarted() {
        if (isShowProgress()) {
            showProgress();
        }
    }

    @Override
    public void onWaiting() {

    }

    /**
     * 隐藏进度对话框
     */
    public void dismissProgress() {
        if (loadingManager != null) {
            loadingManager.dismissLoadingDialog();
        }
    }

    @Override
    public void onSuccess(String json) {
        Logger.d(TAG, "json:" + json);
        //隐藏进度对话框
        dismissProgress();
        // Hook that runs with the raw JSON before any check, so subclasses see every body,
        // including null.
        onResultError(json);
        if (json == null) {
            onError(new JsonParseException("get nothing for http"), true);
            return;
        }
        // Parse failures, a null result and exceptions thrown inside the result hooks are all
        // caught here and reported through onError.
        if (cls != null) {
            try {
                T response = null;
                try {
                    response = parser.parse(type, cls, json);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "error: " + e.getMessage());
                    this.onError(e, true);
                    return;
                }
                if (response == null) {
                    this.onError(new JsonParseException("get nothing for http"), true);
                    return;
                } else {
                    if (SUCCESS == response.getCode()) {
                        // A code-200 response clears the shared failure count and first-failure
                        // time, so the spare-host check counts only unbroken runs of failures.
                        URLPre.saveFailedTime(-1);
                        URLPre.saveFailDateTime(-1);
                        this.onResultSuccess(json, response);
                    } else {
                        this.onResultFail(json, response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error: " + e.getMessage());
                this.onError(e, true);
                return;
            }
        } else {
            this.onResultSuccess(json);
        }
        this.onHttpFinish();
    }

    @Override
    public void onResultSuccess(String string) {

    }

    @Override
    public void onError(Throwable e, boolean isOnCallback) {
        Log.e(TAG, "onError: 1  " + cls);
        e.printStackTrace();
        //隐藏进度对话框
        dismissProgress();
        // UnknownHostException shows no toast, and neither does any exception type outside these
        // four; all of them still update the failure count below.
        if (e instanceof SocketTimeoutException) {//网络连接超时
            ToastUtil.showMessage(context, context.getResources().getString(R.string.network_connection_timeout));
        } else if (e instanceof UnknownHostException) {
            //域名无法解析时不提示
        } else if (e instanceof HttpException) {//网络错误
            Log.e(TAG, "onError: " + ((HttpException) e).getResult() + "  " + ((HttpException) e).getErrorCode());
            ToastUtil.showMessage(context, R.string.network_error);
        } else if (e instanceof JsonParseException) {
            ToastUtil.showMessage(context, R.string.data_error);
        }
        // A stored count of -1 means no failure since the last reset. The first failure stores 1
        // together with the current time.
        int failedTime = URLPre.getFailedTime();
        if (failedTime == -1) {
            URLPre.saveFailedTime(1);
            URLPre.saveFailDateTime(System.currentTimeMillis());
        } else {
            // 7 * 86400000 is 604,800,000 ms, which is seven days. Example: a stored count of 6
            // becomes 7. If the first failure is more than seven days old, the spare host is
            // requested, the first-failure time restarts at now and 7 is not saved, so the stored
            // count stays at 6 until that request finishes. Otherwise 7 is stored.
            failedTime += 1;
            //连续失败7次且距首次失败超过7天时获取备用域名
            if (failedTime >= 7 && System.currentTimeMillis() - URLPre.getFailDateTime() > 7 * 86400000) {
                URLPre.saveFailDateTime(System.currentTimeMillis());
                // The spare-host request uses this same class, so its own failures also feed the
                // counter. Its andurl value is saved as both the other host and the spare host.
                UserHttpHelper.getInstace(context).getOtherHost(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, context) {
                    @Override
                    public void onResultSuccess(Object json, SpareHostResponse response) {
                        URLPre.saveFailedTime(-1);
                        URLPre.saveFailDateTime(-1);
                        URLPre.saveOtherHost(response.getData().getAndurl());
                        URLPre.saveSpareHost(response.getData().getAndurl());
                    }
                });
            } else {
                URLPre.saveFailedTime(failedTime);
            }
        }
        this.onHttpFinish();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        if (isShowProgress()) {
            dismissProgress();
        }
        if (e != null) {
            ToastUtil.showMessage(context, e.getMessage());
        }
    }

    @Override
    public void onFinished() {
        Log.d(this.getClass().getCanonicalName(), "onFinished");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onHttpFinish() {
        Log.d(this.getClass().getCanonicalName(), "onHttpFinish");
    }

    @Override
    public void onResultSuccess(Object json, T response) {

    }

    @Override
    public void onResultFail(Object json, T response) {
        // Codes 401 and 402 first call LibPre.savePersonId. Then the message is chosen: codes 1000
        // to 1006, and 1400, 1401, 1405, 1406, 1500 and 1505, all show the error_1000 string. Any
        // other code, for example 1302, shows the string named error_1302.
        if (response.getCode() == 401 || response.getCode() == 402) {
            LibPre.savePersonId();
        }
        //1000-1006 使用通用错误提示
        if (response.getCode() > 999 && response.getCode() < 1007) {
            showTipsId(failText(1000));
        } else if (response.getCode() == 1400 || response.getCode() == 1401 ||
                response.getCode() == 1405 || response.getCode() == 1406 ||
                response.getCode() == 1500 || response.getCode() == 1505) {
            showTipsId(failText(1000));
        } else {
            showTipsId(failText(response.getCode()));
        }
    }

    /**
     * Finds the string resource by name at run time, so each code that reaches the last branch
     * needs an error_<code> string in the app package. getIdentifier yields 0 when no such string
     * exists.
     */
    private int failText(int code) {
        return context.getResources().getIdentifier("error_" + code, "string",
                context.getPackageName());
    }

    /**
     * <p>
     * 根据id弹出消息
     *
     * @param id
     *            消息资源id
     */
    private void showTipsId(int id) {
        ToastUtil.showMessage(context, context.getResources().getString(id));
    }

    @Override
    public void onResultError(String string) {

    }

    /**
     * onStarted and onCancelled both read this; call the setter before the request starts if the
     * dialog should not appear.
     */
    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


}
