/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a share or sign-in target such as
 * WeChat or QQ. Sharing and user look-up never succeed here: both tell the listener, through
 * onError, that the platform is not available on this device.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * In this stub share and showUser never reach a platform: each calls onError on the listener with
 * an IllegalStateException (and does nothing if no listener is set), and removeAccount and
 * SSOSetting do nothing, unlike ShareSDK, which carries these actions out.
 */
public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disable) {
    }

    public void share(ShareParams params) {
        notAvailable(ACTION_SHARE);
    }

    public void showUser(String account) {
        notAvailable(ACTION_USER_INFOR);
    }

    private void notAvailable(int action) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(name + " is not available on this device"));
        }
    }

    public static class ShareParams {
        private int shareType;
        private String title, text, url, titleUrl, imageUrl, imagePath;
        private Bitmap imageData;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setUrl(String url) { this.url = url; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
    }
}
