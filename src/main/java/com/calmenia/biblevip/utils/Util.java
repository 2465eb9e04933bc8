package com.calmenia.biblevip.utils;

/**
 * Media URLs of video episodes on the media CDN: the episode's folder (vpath), then a file named
 * by index, kind (v video, a audio) and size (s, m, l). Streams are HLS playlists; downloads are
 * the mp4 or mp3 file itself.
 */
public class Util {
    public static String getMediaUrl(String id, String vpath, String index, String size, boolean isAudio, boolean stream) {
        String name = index + "_" + (isAudio ? "a" : "v") + "_" + size;
        return AppConstants.getCdnHOST2() + "/" + vpath + "/" + name + (stream ? ".m3u8" : isAudio ? ".mp3" : ".mp4");
    }
}
