/*
 * Stand-in for FloatWindow (com.yhao.floatwindow): builds a view that floats in the WindowManager
 * (an overlay window, which needs the draw-over-other-apps permission), keyed by tag. The view can
 * be dragged and then slides to the nearer side edge; it hides in the activities the filter
 * excludes and, unless shown on the desktop, while the app is in the background.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    private FloatWindow() {
    }

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        IFloatWindow window = windows.remove(tag);
        if (window != null) window.dismiss();
    }

    public static class B {
        final Context context;
        View view;
        int width, height, x, y;
        boolean desktopShow, filterShow = true;
        List<Class<?>> filter;
        String tag = DEFAULT_TAG;
        PermissionListener permissionListener;
        ViewStateListener viewStateListener;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** show=false hides the view in the given activities; show=true shows it only there. */
        public B setFilter(boolean show, Class<?>... activities) {
            filterShow = show;
            filter = Arrays.asList(activities);
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            permissionListener = listener;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            viewStateListener = listener;
            return this;
        }

        public void build() {
            destroy(tag);
            IFloatWindow window = new IFloatWindow(this);
            windows.put(tag, window);
            boolean allowed = window.canDraw();
            if (allowed) window.show();
            if (permissionListener != null) {
                if (allowed) permissionListener.onSuccess();
                else permissionListener.onFail();
            }
        }
    }
}
