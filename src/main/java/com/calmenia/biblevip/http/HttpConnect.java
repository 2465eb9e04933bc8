/*
 * Sends OkHttp requests on behalf of an HttpBaseActivity and turns their results into work on that
 * activity: a loading indicator, error toasts and calls into an HttpCallBase. doCall wraps the
 * caller's HttpCallBase in the Callback built by getCallBack. httpCall shows the loading view,
 * checks connectivity on the MyApp executor, enqueues the request on the shared client and keeps
 * the last Call for cancelCall. Replies are read as JSON with msg, code and data fields, and each
 * server or HTTP error code goes through onResultFail, which maps it to a string via failText.
 * doDownFile and writeFile stream a URL into a file and report percentage progress to an
 * HttpCallDownFile without using the activity.
 */
package com.calmenia.biblevip.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.R;
import com.calmenia.httplib.utils.LibPre;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnect {
    /**
     * Supplies the UI thread, the loading view, the toasts and the string resources for every
     * response handled here.
     */
    private HttpBaseActivity mActivity;

    /**
     * When false, httpCall and httpCallFile skip showLoading, but the callbacks from getCallBack
     * still call dismissLoading.
     */
    private boolean isShowLoading=true;

    public HttpConnect(HttpBaseActivity activity) {
        this.mActivity = activity;
    }
    public HttpConnect(HttpBaseActivity activity,boolean isShowLoading) {
        this.mActivity = activity;
        this.isShowLoading=isShowLoading;
    }

    /**
     * Builds the Callback that doCall uses: OkHttp runs it on its own thread, and each branch hops
     * to the activity's UI thread before touching views or httpCallBase.
     */
    private Callback getCallBack(final HttpCallBase httpCallBase) {
        return new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Transport failures, including the no-network case from httpCall, only log and
                // dismiss the loading view; httpCallBase gets no callback for them.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mActivity.isDestroyed()) return;
                        Logger.d("http","onFailure: "+e);
                        Logger.d("testhttp", "onFailure:" + e);
                        mActivity.dismissLoading();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx status is passed to onResultFail with the HTTP code itself on the UI
                // thread, and httpCallBase gets the matching text through onFailure.
                if(!response.isSuccessful()){
                    final int httpCode = response.code();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity.isDestroyed()) return;
                            mActivity.dismissLoading();
                            onResultFail(httpCode);
                            httpCallBase.onFailure(failText(httpCode));
                        }
                    });
                    return;
                }
                // The body is read here, on the OkHttp thread, because string() does blocking I/O
                // and can be consumed only once; the UI runnable only sees the resulting text.
                final String json = response.body().string();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("testhttp", "onResponse" + json);
                        int code1 = response.code();
                        // isSuccessful accepts 200 to 299, so a 204 reply reaches the else branch
                        // and onResultFail(204), which falls to the error_1000 text in failText.
                        if (code1 == 200) {
                            try {
                                JSONObject object = JSONObject.parseObject(json);
                                final String msg = object.getString("msg");
                                final String codeState = object.getString("code");
                                final String mData = object.getString("data");

                                    // The reply goes on to the callbacks when at least one of code
                                    // or data is non-empty; if both are empty,
                                    // httpCallBase.onFailure gets the fixed format message
                                    // instead.
                                    if(!TextUtils.isEmpty(codeState)||!TextUtils.isEmpty(mData)) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This check runs when the inner runnable executes,
                                                // so a destroyed activity gets no loading change and
                                                // no callback.
                                                if(mActivity.isDestroyed())return;
                                                Logger.d("http","onResponse()-> "+json);
                                                mActivity.dismissLoading();
                                                // The server's own code field, not the HTTP status,
                                                // decides success: only the string "200" reaches
                                                // onHttpBackData with msg and the raw data string.
                                                if ("200".equals(codeState)) {
                                                    httpCallBase.onHttpBackData(msg, mData);
                                                } else {
                                                    // The error toast is shown first, then the caller
                                                    // gets the server's msg text through onFailure.
                                                    try {
                                                        int code=Integer.parseInt(codeState);
                                                        onResultFail(code);
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                    httpCallBase.onFailure(msg);
                                                }
                                            }
                                        });
                                    }else{
                                        mActivity.dismissLoading();
                                        httpCallBase.onFailure("json 格式不对");
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mActivity.dismissLoading();
                                httpCallBase.onFailure("json 格式不对");
                            }
                        } else {
                            onResultFail(code1);
                        }
                    }
                });

            }
        };
    }
    /**
     * Maps an HTTP or server code to a toast on the activity. For example, 401 first calls
     * LibPre.savePersonId and then shows error_401, 1003 shows error_1000, and 1416 shows
     * error_1416.
     */
    public   void onResultFail(int code){
        if(code==401||code==402){
            LibPre.savePersonId();
        }
        // Codes 1000 to 1006 and the listed 14xx and 15xx codes all share the error_1000 text.
        if(code>999&&code<1007){
            mActivity.showToast(failText(1000));
        }else if(code==1400||code==1401||code==1405||
                code==1406||code==1500||code==1505){
            mActivity.showToast(failText(1000));
        }else{
            mActivity.showToast(failText(code));

        }
    }

    /**
     * Returns the string resource for a known code; any code without a case, such as 204 or 1416's
     * neighbour 1417, keeps the error_1000 default set before the switch.
     */
    private String failText(int code){
        String errString=mActivity.getString(R.string.error_1000);
        switch (code) {
            case 1000:
                errString=mActivity.getString(R.string.error_1000);
                break;
            case 1416:
                errString=mActivity.getString(R.string.error_1416);
                break;
            case 200:
                errString=mActivity.getString(R.string.error_200);
                break;
            case 202:
                errString=mActivity.getString(R.string.error_202);
                break;
            case 203:
                errString=mActivity.getString(R.string.error_203);
                break;
            case 208:
                errString=mActivity.getString(R.string.error_208);
                break;
            case 300:
                errString=mActivity.getString(R.string.error_300);
                break;
            case 301:
                errString=mActivity.getString(R.string.error_301);
                break;
            case 302:
                errString=mActivity.getString(R.string.error_302);
                break;
            case 303:
                errString=mActivity.getString(R.string.error_303);
                break;
            case 304:
                errString=mActivity.getString(R.string.error_304);
                break;
            case 305:
                errString=mActivity.getString(R.string.error_305);
                break;
            case 306:
                errString=mActivity.getString(R.string.error_306);
                break;
            case 308:
                errString=mActivity.getString(R.string.error_308);
                break;
            case 309:
                errString=mActivity.getString(R.string.error_309);
                break;
            case 310:
                errString=mActivity.getString(R.string.error_310);
                break;
            case 311:
                errString=mActivity.getString(R.string.error_311);
                break;
            case 312:
                errString=mActivity.getString(R.string.error_312);
                break;
            case 401:
                errString=mActivity.getString(R.string.error_401);
                break;
            case 402:
                errString=mActivity.getString(R.string.error_402);
                break;
            case 403:
                errString=mActivity.getString(R.string.error_403);
                break;
            case 404:
                errString=mActivity.getString(R.string.error_404);
                break;
            case 406:
                errString=mActivity.getString(R.string.error_406);
                break;
            case 407:
                errString=mActivity.getString(R.string.error_407);
                break;
            case 408:
                errString=mActivity.getString(R.string.error_408);
                break;
            case 412:
                errString=mActivity.getString(R.string.error_412);
                break;
            case 413:
                errString=mActivity.getString(R.string.error_413);
                break;
            case 414:
                errString=mActivity.getString(R.string.error_414);
                break;
            case 415:
                errString=mActivity.getString(R.string.error_415);
                break;
            case 416:
                errString=mActivity.getString(R.string.error_416);
                break;
            case 431:
                errString=mActivity.getString(R.string.error_431);
                break;
            case 444:
                errString=mActivity.getString(R.string.error_444);
                break;
            case 500:
                errString=mActivity.getString(R.string.error_500);
                break;
        }
        return errString;
    }
    /**
     * Holds the Call last enqueued by httpCall so cancelCall can cancel it; httpCallFile and
     * doDownFile never store theirs here.
     */
    Call call;
    public void doCall(Request request, final HttpCallBase httpCallBase) {
        httpCall(request,getCallBack(httpCallBase));
    }

    public void doCallBase(Request request, final Callback callBack) {
        httpCall(request,callBack);
    }

    /**
     * The loading view is shown on the calling thread before the executor task runs, so a
     * no-network failure still reaches a callback that can dismiss it.
     */
    private void httpCall(Request request,Callback callBack){
        if (isShowLoading) {
            mActivity.showLoading();
        }
        // query parameters may carry user tokens, so only the address without them is logged
        Log.e("wu3",request.url().newBuilder().query(null).build().toString());
        MyApp.getEs().execute(() -> {
            if (!Tools.isNetworkAvailable(mActivity)) {
                // The Call argument is null here; any Callback passed in must not rely on it.
                callBack.onFailure(null,new IOException("网络不可用"));
                return;
            }
            // Enqueued through a local, as another httpCall on this instance may set the field
            // in between.
            Call newCall = MyOkHttpClient.getInstance().newCall(request);
            call = newCall;
            newCall.enqueue(callBack);
        });

    }
    /**
     * Same flow as httpCall but on the file client with its long read timeout, and the Call is not
     * kept, so cancelCall has no effect on it.
     */
    public void httpCallFile(Request request,Callback callBack){
        if (isShowLoading) {
            mActivity.showLoading();
        }
        MyApp.getEs().execute(() -> {
            if (!Tools.isNetworkAvailable(mActivity)) {
                callBack.onFailure(null,new IOException("网络不可用"));
                return;
            }
            MyOkHttpClient.getInstanceFile().newCall(request).enqueue(callBack);
        });
    }



    /**
     * enqueue marks a Call as executed, so this only cancels a request that httpCall has already
     * handed to OkHttp.
     */
    public  void cancelCall(){
        if(call != null && call.isExecuted()){
            call.cancel();
        }
    }





    //    文件下载
    public void doDownFile(final String httpUrl, final String fileName, final HttpCallDownFile httpCallDownFile) {
        Logger.d("test","url:"+httpUrl);
        Logger.d("test","fileName:"+fileName);
        // An existing file at the target path is removed before the request starts, so a failed
        // download leaves no old copy behind.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        final Request request = new Request.Builder().url(httpUrl).build();
        // Uses the 30-second client, shows no loading view, and its callbacks run on OkHttp's
        // thread, not the UI thread.
        MyOkHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                httpCallDownFile.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // A non-2xx reply is closed and reported through onFailure.
                if (response.isSuccessful()) {
                    writeFile(response, fileName, httpCallDownFile);
                } else {
                    response.close();
                    httpCallDownFile.onFailure(response.message());
                }
            }
        });
    }

    private void writeFile(Response response, String fileName, HttpCallDownFile httpCallDownFile) {
        InputStream input=response.body().byteStream();
        FileOutputStream fileOutputStream = null;
        File file = new File(fileName);

        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len = 0;
                long total = response.body().contentLength();
                long current = 0;
                while ((len = input.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    current += len;
                    // Progress is a whole percent of the declared length after each 1024-byte
                    // chunk; with total 4096, the first chunk gives 1024/4096 = 25.
                    if (total > 0) {
                        int pro =(int)(((float)current / (float)total) *100);
                        httpCallDownFile.onDownloading(pro);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
            httpCallDownFile.onFailure(e.getMessage());
            return;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the streams are closed, only when the copy loop finished without an
        // exception.
        httpCallDownFile.onSuccess();
    }
}
