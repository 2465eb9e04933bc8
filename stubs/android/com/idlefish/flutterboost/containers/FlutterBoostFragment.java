/*
 * Stand-in for FlutterBoost's FlutterBoostFragment (com.idlefish.flutterboost.containers): the
 * fragment that would embed a Flutter page. Flutter is not rebuilt, so it shows an empty view and
 * the screen around it works as usual; its arguments carry the route's url.
 */
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.Map;

public class FlutterBoostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private String url;

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public CachedEngineFragmentBuilder url(String url) { this.url = url; return this; }
        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) { return this; }

        public FlutterBoostFragment build() {
            try {
                FlutterBoostFragment fragment = fragmentClass.newInstance();
                Bundle args = new Bundle();
                args.putString("url", url);
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
