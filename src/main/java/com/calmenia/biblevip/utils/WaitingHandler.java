/*
 * Hands a String or Bitmap result from one thread to another that blocks for it. Both setters
 * count down one shared one-shot latch, so calling either setter releases both getters, and the
 * value that was not set stays null.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

public class WaitingHandler {
     CountDownLatch       latch = new CountDownLatch(1);

     String       result;

    public String getResult() throws InterruptedException {
        latch.await();
        return result;
    }

    public void setResult(String result) {
        this.result = result;
        latch.countDown();
    }
    Bitmap resultBitmap  ;
    public Bitmap getResultBitmap() throws InterruptedException {
        latch.await();
        return resultBitmap ;
    }
    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
        latch.countDown();
    }
}
