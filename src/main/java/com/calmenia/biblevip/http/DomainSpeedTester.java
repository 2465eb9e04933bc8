/*
 * Picks a mirror domain by probing all candidates at once. getFastestDomain starts one pool task
 * per domain, and each task times testCount GET requests to test.png under that domain, keeping
 * the shortest successful time. The first domain whose probes finish with at least one success is
 * reported through Callback, guarded by callbackCalled. A waiting thread reports null once every
 * task has ended without a success. With two or more candidates the callback runs on a background
 * thread.
 */
package com.calmenia.biblevip.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DomainSpeedTester {
    private final List<String> domains;
    private final int testCount;
    private static final String TAG = "DomainSpeedTester";
    //测速失败时返回的耗时
    private static final int TEST_SPEED_FAILED_TIME = 999999;


    /**
     * The list is stored by reference, so it must not change while a test runs.
     */
    public DomainSpeedTester(List<String> domains, int testCount) {
        this.domains = domains;
        this.testCount = testCount;
    }

    //外部调用，获取最快的域名
    public void getFastestDomain(final Callback callback) {
        // 如果只有一条候选域名，直接回调返回数据，
        // 如果没有数据，则返回null
        if (domains.size() <= 1) {
            // With zero or one candidate no request is made and the callback runs at once on the
            // caller's thread.
            callback.onResult(domains.isEmpty() ? null : domains.get(0));
            return;
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        // Counts one per domain, so the waiting thread wakes only after every task has finished,
        // successful or not.
        final CountDownLatch latch = new CountDownLatch(domains.size());
        // A fresh flag per call, so a repeated call on the same tester still reports a result.
        final AtomicBoolean callbackCalled = new AtomicBoolean(false);
        for (final String domain : domains) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int speedAvg = testSpeedMultipleTimes(domain);
                        //!!! 通过多线程解决相互之间阻塞的问题，但是要防止多次回调
                        if (speedAvg!=TEST_SPEED_FAILED_TIME && callbackCalled.compareAndSet(false, true)) {
                            // The winner is the first domain to finish its probes, not the one
                            // with the smallest time. With 3 probes, a domain taking 50, 60 and 70
                            // ms finishes after 180 ms and beats one taking 40, 200 and 300 ms,
                            // even though that one's best is 40.
                            callback.onResult(domain);
                        }
                    } catch (Exception e) {
                    }finally {
                        // Counting down in finally lets the latch reach zero even when a probe
                        // throws.
                        latch.countDown();
                    }
                }
            });
        }

        // 启动一个线程等待所有任务完成或出错
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    // 如果没有其他线程回调，则执行回调并传递null
                    if (!callbackCalled.get()) {
                        // Reached only when no domain succeeded, so the caller gets a single
                        // answer either way.
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    callback.onResult(null);
                }finally {
                    // The pool is shut down only after all tasks have ended, letting its threads
                    // exit.
                    executor.shutdown();
                }
            }
        }).start();
    }

    //多次测量域名的响应时间，取最小值
    private int testSpeedMultipleTimes(String domain) {
        // Starts at the failure value so failed probes never lower it; a domain counts as failed
        // only if every probe fails, or if testCount is 0.
        int bestSpeed = TEST_SPEED_FAILED_TIME;
        for (int i = 0; i < testCount; i++) {
            int speed = testSpeed(domain);
            if (speed < bestSpeed) {
                bestSpeed = speed;
            }
        }
        System.out.println("Tested " + domain + " -> " + bestSpeed + "ms");
        return bestSpeed;
    }

    private int testSpeed(String domain) {
        String url = domain.endsWith("/") ? domain + "test.png" : domain + "/test.png";
        int bestSpeed = 0;
        // The timing covers connecting, the response and opening the stream, and also counts
        // failed attempts.
        long start = System.currentTimeMillis();
        boolean isFailed = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(7000); // 7秒连接超时
            connection.setReadTimeout(7000);    // 7秒读取超时
            connection.setInstanceFollowRedirects(true); // 允许重定向

            // 验证HTTP响应码
            int responseCode = connection.getResponseCode();
            // Only 2xx codes count as success, so 304 or 404 marks the probe failed.
            isFailed = responseCode < HttpURLConnection.HTTP_OK ||
                    responseCode >= HttpURLConnection.HTTP_MULT_CHOICE;

            // 显式打开输入流并立即关闭（避免资源泄漏）
            InputStream is = connection.getInputStream();
            // The stream is opened and closed without reading the body; for 4xx and 5xx codes
            // opening it throws, which the catch records as a failure.
            if (is != null) {
                is.close();
            }

        } catch (Exception e) {
            isFailed = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        long end = System.currentTimeMillis();
        bestSpeed = (int) (end - start);
        //调试信息
        System.out.println(url + " -> " + (!isFailed ? "success" : "error") + " --> " + bestSpeed + "ms");
        // A failed probe reports 999999 ms whatever its real duration, so it never beats a
        // success.
        return !isFailed ? bestSpeed : TEST_SPEED_FAILED_TIME;
    }


    public interface Callback {
        void onResult(String fastestDomain);
    }


    /**
     * Demonstration entry point; the latch holds main until the callback has printed the chosen
     * domain.
     */
    public static void main(String[] args) throws Exception {
        final CountDownLatch l = new CountDownLatch(1);


        List<String> domains = new ArrayList<>();
        domains.add("http://mirror-a.example");
        domains.add("http://mirror-b.example");



        DomainSpeedTester tester = new DomainSpeedTester(domains, 3);
        tester.getFastestDomain(new Callback() {
            @Override
            public void onResult(String fastestDomain) {
                System.out.println(TAG + " -> main --> faster:" + fastestDomain);
                l.countDown();
            }
        });

        l.await();
    }
}
