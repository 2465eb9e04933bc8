/*
 * Runs 7z extraction through Z7Extractor on a background thread, with four entry points that
 * differ in what happens after the native call. Every method submits its work to a new
 * single-thread executor, shut down once the work is done, so the caller returns at once and
 * several calls can extract in parallel.
 * Extractor callbacks arrive on that worker thread, so anything touching the UI or the caller's
 * listener is posted back through Activity.runOnUiThread. The methods without a listener give the
 * caller no signal of completion.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.widget.Toast;

import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;
import com.calmenia.httplib.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
* 7z解压
*/
public class Z7ExtractFile {

    /**
     * Extracts the archive at path into outPath and calls listener.onError or onSucceed on the UI
     * thread. The file count and progress are only logged.
     */
    public static void extractFile(Activity context,String path,String outPath,ExtractFileListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, outPath, new IExtractCallback() {
                    @Override
                    public void onStart() {
                        Logger.d("test", "解压onStart：");
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {
                        Logger.d("test", "解压nGetFileNum：" + fileCount);

                    }


                    @Override
                    public void onProgress(String name, long size) {
                        Logger.d("test", "解压onProgress：" + size);
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        Logger.d("test", "解压失败：" + path);
                        // The error code and message are not passed on, so the listener only
                        // learns that extraction failed.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });

                    }

                    @Override
                    public void onSucceed() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucceed();
                            }
                        });

                    }
                });
            }
        });


    }
    /**
     * Extracts into downBook and, on success, deletes the archive at path, so a successful run
     * leaves only the extracted files. On failure the archive stays and a toast shows the error
     * code and message.
     */
    public static void extractFile(Activity context,String path,String downBook) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, downBook, new IExtractCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {

                    }


                    @Override
                    public void onProgress(String name, long size) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger.d("test", "解压失败：" + path);
                        Logger.d("test", errorCode+"：" + message);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"解压失败:" + errorCode+message,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onSucceed() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Deletion is posted to the UI thread only after extraction has
                                // reported success, so the archive is not removed while it is
                                // still being read.
                                DownloadUtils.deleteFile(path);
                            }
                        });

                    }
                });
            }
        });


    }


    /**
     * Variant that needs no activity: failures are only logged and success is silent, so the
     * caller cannot tell when the files are ready.
     */
    public static void extractFile(String path,String downBook) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, downBook, new IExtractCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {

                    }


                    @Override
                    public void onProgress(String name, long size) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger.d("test", "解压失败：" + path);
                    }

                    @Override
                    public void onSucceed() {
                    }
                });
            }
        });


    }

    /**
     * Extracts an archive bundled in the app's assets into downBook, reading it through the
     * activity's AssetManager. Success is only logged, and a failure raises a toast on the UI
     * thread.
     */
    public static void extractAsset(Activity context, String path, String downBook) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // getAssets is called on the worker thread when extraction starts, not at the
                // moment extractAsset is called.
                Z7Extractor.extractAsset(context.getAssets(), path, downBook, new IExtractCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {

                    }

                    @Override
                    public void onSucceed() {
                        Logger.d("test", "解压成功：" + path);

                    }

                    @Override
                    public void onProgress(String name, long size) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Logger.d("test", "解压失败：" + path);
                        Logger.d("test", errorCode+"：" + message);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"解压失败:" + errorCode+message,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        });


    }

    private static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
        executor.shutdown();
    }

    /**
     * Result callback for the listener method. It is always invoked on the UI thread and carries
     * no error details.
     */
    public interface ExtractFileListener {
         void onError();
         void onSucceed();
    }

}
