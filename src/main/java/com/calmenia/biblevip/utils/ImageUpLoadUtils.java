/*
 * Uploads a local file to an Alibaba Cloud OSS bucket using temporary STS credentials, shows a
 * horizontal progress dialog while it runs, and passes the public URL and object key to a
 * listener. judgeUpLoad either reuses credential info cached in PersonPre or fetches fresh info
 * from the server. Both paths end in upLoad, which builds the object key from the type code and
 * starts an asynchronous put. The OSS client, credential provider, dialog, type, width and height
 * are instance state shared across uploads, so one instance serves one upload at a time.
 * setOnUploadListener must be called before an upload completes, because both completion callbacks
 * call the listener directly.
 */
package com.calmenia.biblevip.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.OssDto;
import com.calmenia.httplib.resp.OssResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

/***
 * 图片上传工具类
 */
public class ImageUpLoadUtils {
    private Context mContext;
    private String endpoint = "https://oss-cn-shanghai.aliyuncs.com";
    private OSSCredentialProvider credentialProvider;
    private int width;//图片的宽度
    private int height;//图片的高度
    private OSS oss;
    private Handler handler = new Handler();

    //0头像 1问题反馈 2日程本 3朋友圈 4计划列表 5、6音频
    private int type;
    private ProgressDialog progressDialog;
    private OnUploadListener onUploadListener;

    public ImageUpLoadUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Width and height become 0 here, which only shows up in type 1 keys, as a trailing "&0&0".
     */
    public void judgeUpLoad(String fileUrl, String objectKey, int type) {
        this.type = type;
        judgeUpLoad(fileUrl, objectKey, type, 0, 0);
    }

    public void judgeUpLoad(String fileUrl, String objectKey, int type, int width, int height) {
        // These are stored as fields because objectKey reads width and height from fields, not
        // parameters.
        this.width = width;
        this.height = height;
        this.type = type;
        // Cached info is used only when it exists and isOutTime reports its time has not passed.
        // Passing false keeps any existing client instead of rebuilding it.
        if (PersonPre.getImageUpload() != null && !DateStampUtils.isOutTime(PersonPre.getImageUpload().getTime())) {
            upLoad(PersonPre.getImageUpload(), false, fileUrl, objectKey, type);
        } else {
            getImageUploadInfo(fileUrl, objectKey, type);
        }
    }

    /**
     * On success the info is saved to PersonPre first so later uploads can reuse it, then uploaded
     * with true to force a new client. When the response has no data nothing more happens: no
     * dialog and no listener call.
     */
    private void getImageUploadInfo(String fileUrl, String objectKey, int type) {
        UserHttpHelper.getInstace(mContext).getAliOss(new BaseHttpCallBack<OssResponse>(OssResponse.class, mContext) {
            @Override
            public void onResultSuccess(Object isMustExecute, OssResponse response) {
                if (response.getData() != null) {
                    OssDto dto = response.getData();
                    PersonPre.saveImageUpload(dto);
                    upLoad(dto, true, fileUrl, objectKey, type);
                }
            }
        });
    }

    private void showDialog() {
        // The else pairs with the inner if, so a dialog is built only when none exists. Later
        // calls reuse it with the theme it was created with.
        if (progressDialog == null) if (PersonPre.getDark())
            progressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_DARK);
        else progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);

        if (type == 5 || type == 6) {
            progressDialog.setMessage(mContext.getString(R.string.audio_update));
        } else {
            progressDialog.setMessage(mContext.getString(R.string.img_updating));
        }
        // Progress restarts at 0 of 100 each time because the dialog instance is reused.
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    private void upLoad(final OssDto imageUploadDto, boolean isOutTime, String fileUrl, String objectKey, int type) {
        // The client is rebuilt when none exists yet or the credentials were just refreshed;
        // otherwise the earlier client keeps serving.
        if (credentialProvider == null || isOutTime) {
            credentialProvider = new OSSStsTokenCredentialProvider(
                    imageUploadDto.getId(),
                    imageUploadDto.getSecret(),
                    imageUploadDto.getToken()
            );
            oss = new OSSClient(mContext, imageUploadDto.getEndpoint(), credentialProvider);
        }
        // Publishes the host with a trailing slash into a shared static field read elsewhere.
        NumSetUtils.testUserBackOss = imageUploadDto.getHost() + "/";
        String objectNo = objectKey(objectKey, type);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(imageUploadDto.getBucket(), objectNo, fileUrl);
        showDialog();
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // incrementProgressBy is relative, so the delta from the current value is
                // computed. For example, 512 of 2048 bytes is 25 percent; with the bar at 10 the
                // increment is 15.
                int increment = (int) ((100 * currentSize) / totalSize) - progressDialog.getProgress();
                progressDialog.incrementProgressBy(increment);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                if (progressDialog != null) progressDialog.dismiss();
                // The handler belongs to the thread that constructed this object, so the listener
                // runs there 50 ms after the dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUploadListener.uploadSuccess(imgUrl(imageUploadDto.getHost(), request.getObjectKey()), request.getObjectKey());
                    }
                }, 50);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                if (progressDialog != null) progressDialog.dismiss();
                Logger.d("upImage", "onFailure: " + request + "," + clientExcepion + "," + serviceException);
                ToastUtil.showMessage(mContext, R.string.upload_failed);
                onUploadListener.uploadFail(clientExcepion, serviceException);
            }
        });
    }

    /**
     * Example: host "H" and key "usericon/a.png" give "H/usericon/a.png".
     */
    private String imgUrl(String host, String objectKey) {
        return host + "/" + objectKey;
    }

    /**
     * Type 1 appends "-<time>&w&h", and types 2 and 4 append "-<time>". Type 5 gives
     * "pray/audios/<name>/<yyyy-MM-dd>-<millis>-<0..999>", type 6 keeps the name as given, and
     * type 7 appends milliseconds with no separator. Any other type yields an empty key.
     */
    private String objectKey(String objectKey, int type) {
        String key = "";
        switch (type) {
            case 0:
                key = "usericon/" + objectKey;
                break;
            case 1:
                key = "feedbackimage/" + objectKey + "-" + DateStampUtils.getUnixTimeByCalendar() + "&" + width + "&" + height;
                break;
            case 2:
                key = "schedule/" + objectKey + "-" + DateStampUtils.getUnixTimeByCalendar();
                break;
            case 3:
                key = "socialicon/" + objectKey;
                break;
            case 4:
                key = "plan/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + "/" + objectKey + "-" + DateStampUtils.getUnixTimeByCalendar();
                break;
            case 5:
                long time = System.currentTimeMillis();
                key = "pray/audios/" + objectKey + "/" + DateStampUtils.formatUnixTime1(time, "yyyy-MM-dd") + "-" + time + "-" + randomNum();
                break;
            case 6:
                key = "" + objectKey;
                break;
            case 7:
                key = "applinkfavorites/" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + "/" + objectKey + System.currentTimeMillis();
                break;
        }
        return key;
    }

    private int randomNum() {
        // Yields 0 to 999; type 5 keys add it so two uploads in the same millisecond are less
        // likely to share a key.
        return (int) (1000 * Math.random());
    }

    public int getType() {
        return type;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public interface OnUploadListener {
        /**
         * url is host plus "/" plus the object key; name is the object key alone.
         */
        void uploadSuccess(String url, String name);

        void uploadFail(ClientException clientExcepion,
                        ServiceException serviceException);
    }
}
