/*
 * Network callback that MainActivity registers with ConnectivityManager at start. No code reads a
 * network state from it, so it keeps the framework's default (empty) handlers.
 */
package com.calmenia.biblevip.net;

import android.net.ConnectivityManager;

public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
}
