package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * Keeps a WebView's input fields above the soft keyboard, which adjustResize does not do in a
 * full-screen window: while the keyboard covers the bottom of the screen, the WebView is cut to
 * end at the keyboard's top; when it hides, the WebView fills its parent again. show() and hide()
 * tell it the host's bottom bar appeared or went, after which the height is worked out again.
 */
public class AndroidBug5497Workaround {
    private final WebView webView;
    private int usableHeightPrevious;

    public static AndroidBug5497Workaround getInstance(WebView webView) {
        return new AndroidBug5497Workaround(webView);
    }

    public AndroidBug5497Workaround(WebView webView) {
        this.webView = webView;
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeIfNeeded();
            }
        });
    }

    public void show() {
        relayout();
    }

    public void hide() {
        relayout();
    }

    private void relayout() {
        usableHeightPrevious = 0;
        webView.requestLayout();
    }

    private void resizeIfNeeded() {
        Rect visible = new Rect();
        webView.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        int screenHeight = webView.getRootView().getHeight();
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        int height = screenHeight - usableHeight > screenHeight / 4
                ? usableHeight - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
        if (params != null && params.height != height) {
            params.height = height;
            webView.setLayoutParams(params);
        }
    }
}
