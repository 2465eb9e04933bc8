/*
 * Stand-in for StarrySky's ImageLoaderCallBack (com.lzx.starrysky.notification.imageloader): the
 * handle given to an image loader; the app's loader never answers it.
 */
package com.lzx.starrysky.notification.imageloader;

public interface ImageLoaderCallBack {
}
