/*
 * Holds app-wide state in static fields shared by every caller: pending download paths, the cancel
 * handles for those paths, a recommendation object and several mode flags. Each value is read and
 * written through static accessors, so every caller sees whatever was last written. clear() resets
 * most of the state to defaults but keeps the context, goadId, isShowFulu and
 * annotationLayoutHeight.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.httplib.dto.RecommendDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/***
* 缓存
*/
public class ZBCache {

    static String goadId ;
    private static Context context;
    private static RecommendDto recommendDto;
    private static boolean hasClear;
    private static boolean hasRecover;
    /**
     * Paths registered as loading. A path may appear more than once, because addLoad does not
     * check for an existing entry.
     */
    private static List<String> loadList = new ArrayList<>();
    /**
     * Maps a file path to the handle that can cancel its request, with at most one handle per
     * path.
     */
    private static Map<String, Callback.Cancelable> cancelMap = new HashMap<>();
    private static int nowWebType = 0;
    private static boolean isInVoice = false;
    private static boolean isAlready = false;
    private static boolean isInDown = false;
    private static boolean isOutClose = false;
    private static boolean isShowFulu = false;
    private static long startTestTime = 0;
    static float annotationLayoutHeight = 0;

    /**
     * Adding the same path twice stores two entries. Each removeLoad call takes out only the first
     * match, so two removals are needed.
     */
    public static void addLoad(String filePath) {
        loadList.add(filePath);
    }

    public static void removeLoad(String filePath) {
        if (loadList.contains(filePath)) {
            loadList.remove(filePath);
        }

    }

    /**
     * A second call for the same path replaces the earlier handle, which can then no longer be
     * reached through this map.
     */
    public static void addCancel(String filePath, Callback.Cancelable cancelable) {

        cancelMap.put(filePath, cancelable);

    }

    public static void removeCancel(String filePath) {
        if (cancelMap.containsKey(filePath)) {
            cancelMap.remove(filePath);
        }

    }

    /**
     * Replaces the list and map with new instances instead of emptying them, so references
     * obtained earlier from getLoadList or getCancelMap keep their old contents. The handles in
     * the old map are dropped, not cancelled.
     */
    public static void clear() {
        recommendDto = null;
        hasClear = false;
        hasRecover = false;
        loadList = new ArrayList<>();
        cancelMap = new HashMap<>();
        nowWebType = 0;
        isInVoice = false;
        isAlready = false;
        isInDown = false;
        isOutClose = false;
        startTestTime = 0;
    }


    public static float getAnnotationLayoutHeight() {
        return annotationLayoutHeight;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect the cache until clear
     * swaps in a new map.
     */
    public static Map<String, Callback.Cancelable> getCancelMap() {
        return cancelMap;
    }

    public static Context getContext() {
        return context;
    }

    public static String getGoadId() {
        return goadId;
    }

    public static List<String> getLoadList() {
        return loadList;
    }

    public static int getNowWebType() {
        return nowWebType;
    }

    public static RecommendDto getRecommendDto() {
        return recommendDto;
    }

    public static long getStartTestTime() {
        return startTestTime;
    }

    public static boolean isHasClear() {
        return hasClear;
    }

    public static boolean isHasRecover() {
        return hasRecover;
    }

    public static boolean isIsAlready() {
        return isAlready;
    }

    public static boolean isIsInDown() {
        return isInDown;
    }

    public static boolean isIsInVoice() {
        return isInVoice;
    }

    public static boolean isIsOutClose() {
        return isOutClose;
    }

    public static boolean isShowFulu() {
        return isShowFulu;
    }

    public static void setAnnotationLayoutHeight(float annotationLayoutHeight) {
        ZBCache.annotationLayoutHeight = annotationLayoutHeight;
    }

    /**
     * The stored context lives as long as the process, since clear does not reset it.
     */
    public static void setContext(Context context) {
        ZBCache.context = context;
    }

    /**
     * Writes goadId, even though the setter's name differs from the field and getter names.
     */
    public static void setGoalId(String goadId) {
        ZBCache.goadId = goadId;
    }

    public static void setHasClear(boolean hasClear) {
        ZBCache.hasClear = hasClear;
    }

    public static void setHasRecover(boolean hasRecover) {
        ZBCache.hasRecover = hasRecover;
    }

    public static void setIsAlready(boolean isAlready) {
        ZBCache.isAlready = isAlready;
    }

    public static void setIsInDown(boolean isInDown) {
        ZBCache.isInDown = isInDown;
    }

    public static void setIsInVoice(boolean isInVoice) {
        ZBCache.isInVoice = isInVoice;
    }

    public static void setIsOutClose(boolean isOutClose) {
        ZBCache.isOutClose = isOutClose;
    }

    public static void setNowWebType(int nowWebType) {
        ZBCache.nowWebType = nowWebType;
    }

    public static void setRecommendDto(RecommendDto recommendDto) {
        ZBCache.recommendDto = recommendDto;
    }

    public static void setShowFulu(boolean showFulu) {
        isShowFulu = showFulu;
    }

    public static void setStartTestTime(long startTestTime) {
        ZBCache.startTestTime = startTestTime;
    }
}
