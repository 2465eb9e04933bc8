/*
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb): Android's WebViewClient that hands
 * links to other apps (non-web schemes) and main-frame load errors to AgentWeb.
 */
package com.just.agentweb;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb agent;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return agent != null && agent.openOtherApp(request.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (agent != null && request.isForMainFrame()) agent.showError();
    }
}
