/*
 * Keeps one signed-in user's local reading and social state in an Android SharedPreferences file
 * whose name is built from PersonPre.getUserID(), so each user id gets its own file. Public
 * methods come in groups per key: a save that overwrites the whole value, a get that returns the
 * stored value or a fixed default, and, for set-valued keys, an add, remove or toggle that reads
 * the current set, changes it and writes it back. Every read and write goes through the private
 * typed helpers near the end, and each helper looks up the file again through getSharedPreferences
 * on every call. Writes use apply, so the in-memory value changes at once and the disk write
 * follows later.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PersonalPre {

    /**
     * Each constant value is the literal key stored in the preference file. Changing a value
     * leaves data already saved under the old key unread.
     */
    private static final String BIBLE_ALREADY_READ = "bible_already_read";
    private static final String BIBLE_PERSON_READ = "bible_read_record";
    /**
     * This is used only as a prefix: the stored key is this text followed by the value of
     * Tools.getNoeEpochDay(), so there is one entry per day value rather than one fixed entry.
     */
    private static final String BIBLE_TODAY_PERSON_READ = "BIBLE_TODAY_PERSON_READ";

    private static final String BIBLE_CARD_SAVE_LIST = "bible_card_list";
    private static final String BIBLE_READ_RECORD_LIST = "read_record_list";
    private static final String BIBLE_READ_TIME = "bible_read_time";
    private static final String BIBLE_READ_ALL_TIME = "bible_read_all_time";
    private static final String BIBLE_CARD_LAST = "bible_card_last";
    private static final String BIBLE_NOTE_LIST = "bible_note_list";
    private static final String NOTE_LAST_TIME = "note_last_time";
    private static final String COMMUNICATE_LIST = "communicate_list";

    private static final String IDEA_LIKE_LIST = "idea_like_list";
    private static final String COMMENT_LIKE_LIST = "comment_like_list";

    private static final String IDEA_COLLECT_LIST = "idea_collect_list";
    private static final String TROUBLE_COLLECT_LIST = "trouble_collect_list";

    private static final String TROUBLE_RIGHT_LIST = "trouble_right_list";
    private static final String FOLLOW_LIST = "follow_list";
    private static final String USER_HAS_PRAY_LIST = "user_has_pray_list";

    private static final String JOIN_INTERCEDE_BOX = "join_intercede_box";
    private static final String PRAY_PRAISE_LIST = "pray_praise_list";
    private static final String TROUBLE_COMMENT_PRAISE_LIST = "trouble_comment_praise_list";

    private static final String MESSAGE_LAST_READ_TIME = "message_last_read_time";
    private static final String IDENTIFY_STATUS = "identify_status";
    private static final String MARK_NAME_LIST = "mark_name_list";
    private static final String APP_MY_COLLECT_LIST = "app_my_collect_list";

    private static final String USER_HAS_PRAY_PRAISE_LIST = "USER_HAS_PRAY_PRAISE_LIST";

    /**
     * 保存我的靠谱收藏列表
     */
    public static void saveAppMyCollect(String key) {
        // The whole value is stored as a single string, and any list structure inside it is up to
        // the caller. getAppMyCollect returns null until something has been saved.
        saveString(APP_MY_COLLECT_LIST, key);
    }

    /**
     * 获取我的靠谱收藏列表
     */
    public static String getAppMyCollect() {
        return getString(APP_MY_COLLECT_LIST);
    }

    /**
     * 保存编辑备注备注内容
     */
    public static void saveMarkNameList(String key) {
        // This uses the same single-string storage as the collect list, so getMarkNameList yields
        // null when nothing is stored.
        saveString(MARK_NAME_LIST, key);
    }

    /**
     * 获取编辑备注内容
     */
    public static String getMarkNameList() {
        return getString(MARK_NAME_LIST);
    }

    /**
     * 保存身份认证状态
     */
    public static void saveIdentifyStatus(int status) {
        saveInteger(IDENTIFY_STATUS, status);
    }

    /**
     * 获取身份认证状态
     */
    public static int getIdentifyStatus() {
        // Returns -1 when no status has been saved for this user, because getInteger uses -1 as
        // its default.
        return getInteger(IDENTIFY_STATUS);
    }

    /**
     * 保存问题的评论点赞的列表
     */
    public static void saveTroubleCommentPraiseList(Set<String> list) {
        saveStringSet(TROUBLE_COMMENT_PRAISE_LIST, list);
    }

    /**
     * 获取问题的评论点赞的列表
     */
    public static Set<String> getTroubleCommentPraiseList() {
        return getStringSet(TROUBLE_COMMENT_PRAISE_LIST);
    }

    /**
     * 更新问题评论点赞的列表
     *
     * @return 取消赞了，返回false;
     */
    public static boolean updateTroubleCommentPraiseList(String troubleKey) {
        // If the key is already in the set, it is removed; otherwise it is added. Either way the
        // whole set is written back and the result reports the new membership. Calling twice with
        // the same key restores the original set.
        Set<String> troubleCommentPraiseList = getTroubleCommentPraiseList();
        if (troubleCommentPraiseList.contains(troubleKey)) {
            troubleCommentPraiseList.remove(troubleKey);
            saveTroubleCommentPraiseList(troubleCommentPraiseList);
            return false;
        } else {
            troubleCommentPraiseList.add(troubleKey);
            saveTroubleCommentPraiseList(troubleCommentPraiseList);
            return true;
        }
    }

    /**
     * 记录消息最后一次阅读时间
     *
     * @param time
     */
    public static void saveMessageLastReadTime(long time) {
        saveLong(MESSAGE_LAST_READ_TIME, time);
    }

    /**
     * 获取消息最后一次阅读时间
     */
    public static long getMessageLastReadTime() {
        // Returns -1 before the first save, which lets callers tell "never recorded" apart from
        // any stored time.
        return getLong(MESSAGE_LAST_READ_TIME);
    }

    /**
     * 保存关注列表，
     */
    public static void saveFollowList(Set<String> list) {
        saveStringSet(FOLLOW_LIST, list);
    }

    /**
     * 获取关注列表
     */
    public static Set<String> getFollowList() {
        return getStringSet(FOLLOW_LIST);
    }

    /**
     * 添加新的关注，则调用此方法
     */
    public static void addFollow(String key) {
        // Adding a key that is already present leaves the contents unchanged but still rewrites
        // the set. In removeFollowList, removing an absent key likewise changes nothing.
        Set<String> list = getFollowList();
        list.add(key);
        saveFollowList(list);
    }

    /**
     * 取消关注，则调用此方法
     */
    public static void removeFollowList(String key) {
        Set<String> list = getFollowList();
        list.remove(key);
        saveFollowList(list);
    }

    /**
     * 保存代祷赞列表，
     */
    public static void savePrayPraiseList(Set<String> list) {
        saveStringSet(PRAY_PRAISE_LIST, list);
    }

    /**
     * 获取代祷赞列表
     */
    public static Set<String> getPrayPraiseList() {
        return getStringSet(PRAY_PRAISE_LIST);
    }

    /**
     * 更新点赞列表
     *
     * @return 取消赞了，返回false;
     */
    public static boolean updatePrayPraiseList(String ideaId) {
        // This is the same toggle as updateTroubleCommentPraiseList, applied to the prayer praise
        // set. It returns true exactly when the id ends up in the set.
        Set<String> intercedeBox = getPrayPraiseList();
        if (intercedeBox.contains(ideaId)) {
            intercedeBox.remove(ideaId);
            savePrayPraiseList(intercedeBox);
            return false;
        } else {
            intercedeBox.add(ideaId);
            savePrayPraiseList(intercedeBox);
            return true;
        }
    }

    /**
     * 保存 参加了代祷箱的 列表，
     */
    public static void saveIntercedeBox(Set<String> list) {
        saveStringSet(JOIN_INTERCEDE_BOX, list);
    }

    /**
     * 获取参加了代祷箱的 列表
     */
    public static Set<String> getIntercedeBox() {
        return getStringSet(JOIN_INTERCEDE_BOX);
    }

    /**
     * 更新参加代祷箱的列表
     *
     * @return 选择了，则return true;取消了，则return false;
     */
    public static boolean updateIntercedeBox(String troubleId) {
        // Toggles troubleId in the joined set. A true result means the id is now present, and
        // false means it was just removed.
        Set<String> intercedeBox = getIntercedeBox();
        if (intercedeBox.contains(troubleId)) {
            intercedeBox.remove(troubleId);
            saveIntercedeBox(intercedeBox);
            return false;
        } else {
            intercedeBox.add(troubleId);
            saveIntercedeBox(intercedeBox);
            return true;
        }
    }

    /**
     * 保存为我代祷了列表
     */
    public static void saveUserHasPray(Set<String> list) {
        saveStringSet(USER_HAS_PRAY_LIST, list);
    }

    /**
     * 获取为我代祷了列表
     */
    public static Set<String> getUserHasPray() {
        return getStringSet(USER_HAS_PRAY_LIST);
    }

    /**
     * 更新为我代祷了列表
     *
     * @return 选择了，则return true;取消了，则return false;
     */
    public static boolean updateUserHasPray(String troubleId) {
        // Toggles membership in the USER_HAS_PRAY_LIST set, and the result reflects the state
        // after the write.
        Set<String> list = getUserHasPray();
        if (list.contains(troubleId)) {
            list.remove(troubleId);
            saveUserHasPray(list);
            return false;
        } else {
            list.add(troubleId);
            saveUserHasPray(list);
            return true;
        }
    }

    /**
     * 保存为我代祷了列表的赞
     */
    public static void saveUserHasPrayPraise(Set<String> list) {
        saveStringSet(USER_HAS_PRAY_PRAISE_LIST, list);
    }

    /**
     * 获取为我代祷了列表的赞
     */
    public static Set<String> getUserHasPrayPraise() {
        return getStringSet(USER_HAS_PRAY_PRAISE_LIST);
    }

    /**
     * 更新为我代祷了列表
     *
     * @return 选择了，则return true;取消了，则return false;
     */
    public static boolean updateUserHasPrayPraise(String praiseId) {
        Set<String> list = getUserHasPrayPraise();
        if (list.contains(praiseId)) {
            list.remove(praiseId);
            saveUserHasPrayPraise(list);
            return false;
        } else {
            list.add(praiseId);
            saveUserHasPrayPraise(list);
            return true;
        }
    }

    /**
     * 保存收藏问题的列表
     */
    public static void saveTroubleCollectList(Set<String> list) {
        saveStringSet(TROUBLE_COLLECT_LIST, list);
    }

    /**
     * 获取收藏问题的列表
     */
    public static Set<String> getTroubleCollectList() {
        return getStringSet(TROUBLE_COLLECT_LIST);
    }

    /**
     * 更新收藏问题的列表
     *
     * @return 收藏了，返回true;取消收藏，返回false;
     */
    public static boolean updateTroubleCollectList(String troubleKey) {
        // Membership decides the direction here: a present key is removed (false), and an absent
        // key is added (true).
        Set<String> list = getTroubleCollectList();
        if (list.contains(troubleKey)) {
            list.remove(troubleKey);
            saveTroubleCollectList(list);
            return false;
        } else {
            list.add(troubleKey);
            saveTroubleCollectList(list);
            return true;
        }
    }

    /**
     * 更新收藏问题的列表
     *
     * @param isRemove true 则移除，否则添加
     */
    public static boolean updateTroubleCollectList(String troubleKey, boolean isRemove) {
        // Unlike the one-argument overload, isRemove chooses the direction instead of current
        // membership, so repeating a call is harmless: removing an absent key or adding a present
        // one leaves the set as it was. The result is always !isRemove, whatever the set held
        // before.
        Set<String> list = getTroubleCollectList();
        if (isRemove) {
            list.remove(troubleKey);
            saveTroubleCollectList(list);
            return false;
        } else {
            list.add(troubleKey);
            saveTroubleCollectList(list);
            return true;
        }
    }

    /**
     * 保存有感问题的列表
     */
    public static void saveTroubleRightList(Set<String> list) {
        saveStringSet(TROUBLE_RIGHT_LIST, list);
    }

    /**
     * 获取有感问题的列表
     */
    public static Set<String> getTroubleRightList() {
        return getStringSet(TROUBLE_RIGHT_LIST);
    }

    /**
     * 更新有感问题的列表
     *
     * @return 感同身受选中，返回true;取消，返回false;
     */
    public static boolean updateTroubleRightList(String troubleKey) {
        // This is the same membership toggle as the collect list, on the TROUBLE_RIGHT_LIST set.
        Set<String> list = getTroubleRightList();
        if (list.contains(troubleKey)) {
            list.remove(troubleKey);
            saveTroubleRightList(list);
            return false;
        } else {
            list.add(troubleKey);
            saveTroubleRightList(list);
            return true;
        }
    }

    /**
     * 保存收藏灵感的列表
     */
    public static void saveIdeaCollectList(Set<String> list) {
        saveStringSet(IDEA_COLLECT_LIST, list);
    }

    /**
     * 获取收藏灵感的列表
     */
    public static Set<String> getIdeaCollectList() {
        return getStringSet(IDEA_COLLECT_LIST);
    }

    /**
     * 更新收藏列表
     *
     * @return 收藏了，返回true;取消收藏，返回false;
     */
    public static boolean updateIdeaCollectList(String ideaKey) {
        // Toggles by current membership. For example, with {"a"} stored, passing "a" saves {} and
        // returns false, and passing "b" saves {"a","b"} and returns true.
        Set<String> list = getIdeaCollectList();
        if (list.contains(ideaKey)) {
            list.remove(ideaKey);
            saveIdeaCollectList(list);
            return false;
        } else {
            list.add(ideaKey);
            saveIdeaCollectList(list);
            return true;
        }
    }

    /**
     * 更新收藏列表
     *
     * @param isRemove true 则移除，否则添加
     */
    public static boolean updateIdeaCollectList(String ideaKey, boolean isRemove) {
        // Like the two-argument trouble overload, the direction comes from isRemove, so the result
        // is always !isRemove and repeating a call does not flip it back.
        Set<String> list = getIdeaCollectList();
        if (isRemove) {
            list.remove(ideaKey);
            saveIdeaCollectList(list);
            return false;
        } else {
            list.add(ideaKey);
            saveIdeaCollectList(list);
            return true;
        }
    }

    /**
     * 保存最近沟通对象列表
     */
    public static void saveCommunicateList(String list) {
        // This is stored as one string, and getCommunicateList returns null when nothing has been
        // saved.
        saveString(COMMUNICATE_LIST, list);
    }

    /**
     * 获取最近沟通的人
     */
    public static String getCommunicateList() {
        return getString(COMMUNICATE_LIST);
    }

    /**
     * 保存 灵感点赞的列表
     */
    public static void saveIdeaLikeList(Set<String> list) {
        saveStringSet(IDEA_LIKE_LIST, list);
    }

    /**
     * 移除点赞，调用此方法即可
     */
    public static void removeIdeaLike(String ideaKey) {
        // Removing a key that is not present leaves the set unchanged, but it is still saved.
        Set<String> list = getIdeaLikeList();
        list.remove(ideaKey);
        saveIdeaLikeList(list);
    }

    /**
     * 添加点赞，调用此方法即可
     */
    public static void addIdeaLike(String ideaKey) {
        Set<String> list = getIdeaLikeList();
        list.add(ideaKey);
        saveIdeaLikeList(list);
    }

    /**
     * 更新点赞的列表
     */
    public static void updateIdeaLike(String ideaKey) {
        // Toggles membership like the update methods above but returns nothing, and saves once
        // after either branch. A caller that needs the new state can check getIdeaLikeList
        // afterwards.
        Set<String> list = getIdeaLikeList();
        if (list.contains(ideaKey)) {
            list.remove(ideaKey);
        } else {
            list.add(ideaKey);
        }
        saveIdeaLikeList(list);
    }

    /**
     * 获取 点赞灵感的列表
     */
    public static Set<String> getIdeaLikeList() {
        return getStringSet(IDEA_LIKE_LIST);
    }

    /**
     * 保存 评论点赞的列表
     */
    public static void saveCommentLikeList(Set<String> list) {
        saveStringSet(COMMENT_LIKE_LIST, list);
    }

    /**
     * 移除点赞，调用此方法即可
     */
    public static void removeCommentLike(String ideaKey) {
        Set<String> list = getCommentLikeList();
        list.remove(ideaKey);
        saveCommentLikeList(list);
    }

    /**
     * 添加点赞，调用此方法即可
     */
    public static void addCommentLike(String ideaKey) {
        Set<String> list = getCommentLikeList();
        list.add(ideaKey);
        saveCommentLikeList(list);
    }

    /**
     * 更新点赞的列表
     */
    public static void updateCommentLike(String ideaKey) {
        // This is the same toggle as updateIdeaLike on the comment like set, with a single save
        // after either branch.
        Set<String> list = getCommentLikeList();
        if (list.contains(ideaKey)) {
            list.remove(ideaKey);
        } else {
            list.add(ideaKey);
        }
        saveCommentLikeList(list);
    }

    /**
     * 获取 点赞评论的列表
     */
    public static Set<String> getCommentLikeList() {
        return getStringSet(COMMENT_LIKE_LIST);
    }

    /**
     * 保存读经地方
     */
    public static void saveBibleCardLast(String last) {
        // This is a plain string entry, so getBibleCardLast returns null until it is first saved.
        saveString(BIBLE_CARD_LAST, last);
    }

    /**
     * 获取读经地方
     */
    public static String getBibleCardLast() {
        return getString(BIBLE_CARD_LAST);
    }

    /**
     * 保存笔记上次编辑时间
     */
    public static void saveNoteTime(long last) {
        saveLong(NOTE_LAST_TIME, last);
    }

    /**
     * 获取笔记上次编辑时间
     */
    public static long getNoteTime() {
        // Returns -1 when no edit time has been saved, because getLong uses -1 as its default.
        return getLong(NOTE_LAST_TIME);
    }

    /**
     * 保存笔记列表
     */
    public static void saveNoteList(String list) {
        saveString(BIBLE_NOTE_LIST, list);
    }

    /**
     * 获取笔记列表
     */
    public static String getNoteList() {
        return getString(BIBLE_NOTE_LIST);
    }


    /**
     * 保存读经时间和阅读总时间
     */
    public static void saveReadTime(long readTime) {
        // saveReadTime and saveReadAllTime write separate keys and both overwrite. Neither adds to
        // the other, so keeping a running total means reading getReadAllTime, adding to it and
        // saving the sum.
        saveLong(BIBLE_READ_TIME, readTime);
    }

    public static long getReadTime() {
        // Returns -1 when nothing has been saved, like getReadAllTime.
        return getLong(BIBLE_READ_TIME);
    }

    public static void saveReadAllTime(long readTime) {
        saveLong(BIBLE_READ_ALL_TIME, readTime);
    }

    public static long getReadAllTime() {
        return getLong(BIBLE_READ_ALL_TIME);
    }

    /**
     * 保存阅读记录列表
     */
    public static void saveReadRecordList(String recordList) {
        // The record list is one string whose format belongs to the caller. getReadRecordList
        // returns null when absent.
        saveString(BIBLE_READ_RECORD_LIST, recordList);
    }

    /**
     * 获取阅读记录列表
     */
    public static String getReadRecordList() {
        return getString(BIBLE_READ_RECORD_LIST);
    }

    /**
     * 保存圣经卡片列表
     */
    public static void saveBibleCardList(Set<String> list) {
        saveStringSet(BIBLE_CARD_SAVE_LIST, list);
    }

    /**
     * 获取圣经卡片列表
     */
    public static Set<String> getBibleCardList() {
        return getStringSet(BIBLE_CARD_SAVE_LIST);
    }

    /**
     * 添加一个圣经段落号进入，存储
     */
    public static void addBibleCard(String code) {
        // Copies the stored set into a new HashSet before adding, so the set passed to
        // saveBibleCardList is a separate object from the one getBibleCardList returned. Adding a
        // code that is already stored leaves the contents unchanged.
        Set<String> defJson = new HashSet<>(getBibleCardList());
        defJson.add(code);
        saveBibleCardList(defJson);
    }

    /**
     * 添加一个个人阅读列表
     */
    public static void addPersonRead(String code) {
        // Records the code in the all-time set and then in the current day's set. Because both are
        // sets, a repeat on the same day changes neither. For example, the first call with "X"
        // adds it to both; a second call that day does nothing; once the day value changes, "X" is
        // added to the new day's set only.
        Set<String> defJson = new HashSet<>(getPersonRead());
        defJson.add(code);
        savePersonRead(defJson);

        addPersonTodayRead(code);
    }

    /**
     * 添加一个个人每日阅读记录
     */
    private static void addPersonTodayRead(String code) {
        // Copies before adding, as addBibleCard does, so a new set object is what gets saved.
        Set<String> defJson = new HashSet<>(getPersonTodayRead());
        defJson.add(code);
        savePersonTodayRead(defJson);
    }

    /**
     * 保存圣经已阅读章数
     */
    public static void saveReadCount(long count) {
        // The stored count is replaced, not incremented, so callers must pass the full new total.
        saveLong(BIBLE_ALREADY_READ, count);
    }

    /**
     * 获取圣经已阅读章数
     */
    public static long getReadCount() {
        // Reads with default 0 directly instead of going through getLong, so an unsaved count
        // reads as 0 rather than the -1 returned by the other long getters.
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong(BIBLE_ALREADY_READ, 0);
    }

    /**
     * 保存个人阅读记录
     */
    public static void savePersonRead(Set<String> list) {
        saveStringSet(BIBLE_PERSON_READ, list);
    }

    /**
     * 获取个人阅读记录
     */
    public static Set<String> getPersonRead() {
        return getStringSet(BIBLE_PERSON_READ);
    }

    /**
     * 保存个人每日阅读记录,根据历时天数来标记
     */
    public static void savePersonTodayRead(Set<String> readList) {
        // The key is rebuilt on every call, so a save and a later get meet the same entry only
        // while Tools.getNoeEpochDay() returns the same value. For example, a value of 100 gives
        // the key "BIBLE_TODAY_PERSON_READ100". Entries for earlier values stay in the file, since
        // nothing here removes them.
        saveStringSet(BIBLE_TODAY_PERSON_READ + Tools.getNoeEpochDay(), readList);
    }

    /**
     * 获取个人每日阅读记录
     */
    public static Set<String> getPersonTodayRead() {
        // Once the day value changes, this looks up a key that has not been written yet and so
        // returns an empty set.
        return getStringSet(BIBLE_TODAY_PERSON_READ + Tools.getNoeEpochDay());
    }


    private static void saveBoolean(String key, boolean value) {
        // Each typed save opens an editor, puts one value and calls apply, which updates the
        // in-memory preferences immediately and writes to disk in the background without reporting
        // failure.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static boolean getBoolean(String key) {
        SharedPreferences sp = getSharedPreferences();
        // Returns false when the key is absent. Only the study group flags below use this helper.
        return sp.getBoolean(key, false);
    }

    private static void saveLong(String key, long value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLong(String key) {
        SharedPreferences sp = getSharedPreferences();
        // The -1 default is shared by every long getter in this class except getReadCount.
        return sp.getLong(key, -1);
    }

    private static void saveInteger(String key, int value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static int getInteger(String key) {
        SharedPreferences sp = getSharedPreferences();
        // Returns -1 when absent, which is what getIdentifyStatus passes on.
        return sp.getInt(key, -1);
    }

    private static void saveString(String key, String value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getString(String key) {
        SharedPreferences sp = getSharedPreferences();
        // Returns null for a missing key, so every string getter here can return null.
        return sp.getString(key, null);
    }

    private static void saveStringSet(String key, Set<String> values) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    private static Set<String> getStringSet(String key) {
        SharedPreferences sp = getSharedPreferences();
        // The default is a fresh empty HashSet, so a key with no entry gives callers an empty
        // mutable set rather than null.
        return new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
    }

    static SharedPreferences getSharedPreferences() {
        // The file name is recomputed from the current user id on every call. When
        // PersonPre.getUserID() changes, every later read and write goes to that user's file, and
        // the previous user's data stays in its own file. Package-private access lets other
        // classes in this package open the same file, and ZBCache.getContext() must already return
        // a context before any method here runs.
        String fileName = "bible_vip_" + PersonPre.getUserID();
        return ZBCache.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static final String BIBLE_STUDY_GROUP_CHECKIN_IDEAS = "bible_study_group_checkin_ideas";

    //点赞帖子的阅读状态，true 已读  false未读或无记录
    public static boolean getBibleStudyGroupIdeaLikeListFlag(long ideaId) {
        // There is one boolean entry per idea: ideaId 42 gives the key
        // "bible_study_group_checkin_ideas42". An id that was never set reads as false through
        // getBoolean.
        String key = BIBLE_STUDY_GROUP_CHECKIN_IDEAS + ideaId;
        return getBoolean(key);
    }

    public static void setBibleStudyGroupIdeaLikeListFlag(long ideaId, boolean value) {
        // Each id writes its own key, and nothing in this class removes these keys, so one entry
        // remains for every id ever set.
        String key = BIBLE_STUDY_GROUP_CHECKIN_IDEAS + ideaId;
        saveBoolean(key, value);
    }

}
