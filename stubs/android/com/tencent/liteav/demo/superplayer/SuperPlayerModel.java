/*
 * Stand-in for the Tencent SuperPlayer module's SuperPlayerModel (com.tencent.liteav.demo.superplayer):
 * what to play. playAction 0 starts at once, 1 waits on the cover (placeholderImage) for a tap or
 * play().
 */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public String url;
    public String title;
    public String coverPictureUrl;
    public int placeholderImage;
    public int playAction;
}
