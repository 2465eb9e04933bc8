/*
 * Stand-in for FlutterBoost's FlutterBoostActivity (com.idlefish.flutterboost.containers): the
 * activity that would show a Flutter page. Flutter is not rebuilt, so it shows none and closes at
 * once (result cancelled); its intent carries the route's url as an extra.
 */
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.Map;

public class FlutterBoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterBoostActivity> activityClass;
        private String url;

        public CachedEngineIntentBuilder(Class<? extends FlutterBoostActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode mode) { return this; }
        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroy) { return this; }
        public CachedEngineIntentBuilder uniqueId(String uniqueId) { return this; }
        public CachedEngineIntentBuilder url(String url) { this.url = url; return this; }
        public CachedEngineIntentBuilder urlParams(Map<String, Object> params) { return this; }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra("url", url);
        }
    }
}
