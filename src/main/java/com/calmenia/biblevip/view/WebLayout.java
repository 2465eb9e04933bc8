/*
 * Builds the frame and its WebView once, in the constructor, and returns the same two objects from
 * every call to getLayout and getWebView.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/**
 * The layout AgentWeb shows its pages in: a frame filled by one WebView.
 */
public class WebLayout implements IWebLayout<WebView, ViewGroup> {
    private final FrameLayout layout;
    private final WebView webView;

    public WebLayout(Activity activity) {
        layout = new FrameLayout(activity);
        webView = new WebView(activity);
        // Uses MATCH_PARENT both ways so the page fills whatever size the frame is given.
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }
}
