/*
 * Stand-in for AgentWeb's WebLifeCycle (com.just.agentweb): ends the page's WebView.
 */
package com.just.agentweb;

public interface WebLifeCycle {
    void onDestroy();
}
