/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache): a pass-through
 * with no local proxy or cache, so getProxyUrl gives back the original URL.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheSize(long bytes) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
