/*
 * Stand-in for AgentWeb (com.just.agentweb): puts a WebView (the app's IWebLayout's, or a new
 * one) into the given parent, with a thin progress bar, the app's clients, an error page for
 * main-frame load failures (a tap reloads), file access off under STRICT_CHECK, and links to
 * other apps opened after asking (unresolvable ones swallowed when interceptUnkownUrl is set).
 */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Arrays;

public class AgentWeb {
    public enum SecurityType {
        STRICT_CHECK
    }

    private final Builder b;
    private final WebView webView;
    private final FrameLayout frame;
    private View errorView;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator, interceptUnknown;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private int errorLayout, errorClickId = -1;
        private SecurityType securityType;
        private IWebLayout<?, ?> webLayout;
        private DefaultWebClient.OpenOtherPageWays openWays;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        /** clickViewId -1: a tap anywhere on the error page reloads. */
        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public Builder setWebLayout(IWebLayout<?, ?> layout) {
            webLayout = layout;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openWays = ways;
            return this;
        }

        public Builder interceptUnkownUrl() {
            interceptUnknown = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    private AgentWeb(Builder b) {
        this.b = b;
        webView = b.webLayout != null ? b.webLayout.getWebView() : new WebView(b.activity);
        View main = b.webLayout != null ? b.webLayout.getLayout() : webView;
        frame = new FrameLayout(b.activity);
        frame.addView(main, new FrameLayout.LayoutParams(-1, -1));
        WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        WebChromeClient chrome = b.chromeClient != null ? b.chromeClient : new WebChromeClient();
        client.agent = this;
        if (b.indicator) {
            ProgressBar bar = new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal);
            frame.addView(bar, new FrameLayout.LayoutParams(-1,
                    (int) (2 * b.activity.getResources().getDisplayMetrics().density), Gravity.TOP));
            chrome.indicator = bar;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (b.securityType == SecurityType.STRICT_CHECK) {
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chrome);
        b.parent.addView(frame, b.layoutParams);
    }

    /**
     * Does nothing and returns the same object, so the chain continues on this AgentWeb; in
     * AgentWeb itself, createAgentWeb() and ready() give a PreAgentWeb, and only go() returns the
     * AgentWeb.
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    /** Steps back in the page's history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Here the cycle can only end the page: it stops loading, takes the frame out of its parent
     * and destroys the WebView; AgentWeb's own WebLifeCycle also has onPause and onResume.
     */
    public WebLifeCycle getWebLifeCycle() {
        return () -> {
            webView.stopLoading();
            if (frame.getParent() != null) ((ViewGroup) frame.getParent()).removeView(frame);
            webView.destroy();
        };
    }

    void showError() {
        if (b.errorLayout == 0) return;
        if (errorView == null) {
            errorView = LayoutInflater.from(b.activity).inflate(b.errorLayout, frame, false);
            frame.addView(errorView);
            View target = b.errorClickId == -1 ? errorView : errorView.findViewById(b.errorClickId);
            if (target != null) target.setOnClickListener(v -> {
                errorView.setVisibility(View.GONE);
                webView.reload();
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /** True when the link was handled here (opened in, or kept from, another app). */
    boolean openOtherApp(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || Arrays.asList("http", "https", "file", "about", "data", "javascript").contains(scheme))
            return false;
        final Intent intent;
        try {
            intent = scheme.equals("intent") ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (Exception e) {
            return b.interceptUnknown;
        }
        if (intent.resolveActivity(b.activity.getPackageManager()) == null) return b.interceptUnknown;
        if (b.openWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(b.activity)
                    .setMessage("Open this link in another app?")
                    .setPositiveButton(android.R.string.ok, (d, w) -> b.activity.startActivity(intent))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            b.activity.startActivity(intent);
        }
        return true;
    }
}
