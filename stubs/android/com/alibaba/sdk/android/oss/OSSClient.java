/*
 * Stand-in for Alibaba OSS's OSSClient (com.alibaba.sdk.android.oss): uploads a file by HTTP PUT to
 * <endpoint>/<bucket>/<objectKey> on a background thread, with the STS token in the
 * x-oss-security-token header; progress and the outcome are delivered on the main thread.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSClient implements OSS {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final Handler main = new Handler(Looper.getMainLooper());

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
    }

    @Override
    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(() -> {
            try {
                int code = put(request);
                if (code / 100 == 2) {
                    main.post(() -> callback.onSuccess(request, new PutObjectResult()));
                } else {
                    main.post(() -> callback.onFailure(request, null, new ServiceException(code, "HTTP " + code)));
                }
            } catch (Exception e) {
                main.post(() -> callback.onFailure(request, new ClientException(e), null));
            }
        }).start();
    }

    private int put(PutObjectRequest request) throws Exception {
        File file = new File(request.getUploadFilePath());
        long total = file.length();
        URL url = new URL(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        if (credentialProvider instanceof OSSStsTokenCredentialProvider) {
            conn.setRequestProperty("x-oss-security-token", ((OSSStsTokenCredentialProvider) credentialProvider).securityToken);
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                long now = sent;
                if (request.progressCallback != null) {
                    main.post(() -> request.progressCallback.onProgress(request, now, total));
                }
            }
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }
}
