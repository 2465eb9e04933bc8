/*
 * Stores the app's per-user reading, audio, display, account and cached-server settings in one
 * SharedPreferences store through static save/get pairs. Each public accessor maps to one key
 * string, sometimes with an id, language code, epoch day or clear-version counter appended, and
 * hands off to the private typed helpers near the end. Those helpers get the store from
 * getSharedPreferences and write with commit. Each getter picks its own default (false or true, 0,
 * -1 or -2, empty string or empty set), and that default is how callers tell "never saved" apart.
 * A few getters compute values: line spacing from typeface and text size, read-history values that
 * expire after seven days, colours that fall back to NumSetUtils tables, and chapter visibility,
 * which a flag held only in memory can override.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.httplib.dto.OssDto;
import com.calmenia.httplib.dto.video.VideoSpeakerDto;
import com.calmenia.httplib.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 个性化设置的内容应该放到这里
 */
public class PersonPre {


    /**
     * These key strings are public, unlike most below, and are passed straight to the typed
     * helpers. The quoted text, not the constant's name, identifies the stored value, so renaming
     * the constant is harmless but changing the text is not.
     */
    public static final String All_BibleV2_Version = "All_BibleV2_Version";
    public static final String All_BibleV2 = "All_BibleV2";
    public static final String Find_fonts_List = "Find_fonts_List";
    public static final String Find_fonts_Version = "Find_fonts_Version";
    public static final String IsInitVoice = "IsInitVoice";
    public static final String Is_needVerse = "Is_needVerse";
    public static final String TypeFaceChoiceID = "TypeFaceChoiceID";
    public static final String DictionaryDownList = "DictionaryDownList";
    /**
     * The stored text carries a suffix the constant name lacks ("AUTO_HOST1"), as several other
     * keys below do. Only the text matters on disk, so changing it leaves values saved under the
     * old text in the store, unreachable rather than migrated.
     */
    private static final String AUTO_HOST = "AUTO_HOST1";
    /**
     * The account id, token and serialized user info live in the same store as display settings,
     * so clear() wipes them together with everything else.
     */
    private static final String USER_ACCOUNT_KEY = "user_account_key";
    private static final String USER_TOKEN = "user_token_key";
    private static final String USER_INFO = "user_info";
    private static final String KEY_LANGUAGE_USER = "KEY_LANGUAGE_USER";
    private static final String KEY_LANGUAGE_USER_Annotation = "KEY_LANGUAGE_USER_Annotation";
    private static final String KEY_LANGUAGE_USER_DICTIONARY = "KEY_LANGUAGE_USER_DICTIONARY";
    private static final String KEY_LANGUAGE_USER_Translate = "KEY_LANGUAGE_USER_Translate1";
    private static final String API_DOMAIN = "API_HOST_DOMAIN";
    private static final String HOST_JSON = "HOST_JSON";
    private static final String INPUT_HOST_JSON = "INPUT_HOST_JSON";
    private static final String OPEN_APP_TIME = "OPEN_APP_TIME1";
    private static final String QR_HOST = "QR_HOST";
    private static final String HOST_RESET = "HOST_RESET";
    private static final String ALL_BIBLEANNOTAT_LIST = "ALL_BIBLEANNOTAT_LIST";
    private static final String LANGUAGE_IS_CHANGE = "LANGUAGE_IS_CHANGE";
    private static final String PRESS_TO_SEARCH = "PRESS_TO_SEARCH";
    private static final String VERSE_VOICE_LIST_VERSION = "verse_voice_list_version";
    private static final String FIRST_OPEN = "first_open";
    private static final String READ_TIME = "read_last_time";
    private static final String Google_1_Click = "Google_1_Click";
    private static final String Google_Canceled_Num = "Google_Canceled_Num";
    private static final String VIDEO_PLAYER_SPEED = "VIDEO_PLAYER_SPEED";
    private static final String KEY_HOME_SHOW_MODE = "key_home_show_mode";
    private static final String KEY_HOME_NOTE_SHOW = "key_home_note_show";
    private static final String SEARCH_INPUT = "SEARCH_INPUT";
    private static final String CLICK_JUMP = "CLICK_JUMP";
    private static final String SEARCH_ENGINE_CHOOSE = "search_engine_choose";
    private static final String SEARCH_ENGINE_NAME = "search_engine_name";
    private static final String SEARCH_ENGINE_URL = "search_engine_url";
    private static final String SEARCH_ENGINE_LIST = "search_engine_list";
    private static final String AUDIO_SAVE_URL = "audio_save_url";
    private static final String PLAN_AI_SPEED = "plan_ai_speed";
    private static final String PLAN_PS_SPEED = "plan_ps_speed";
    private static final String CONTRAST_READ_THEME_LIST = "CONTRAST_READ_THEME_LIST";
    private static final String CONTRAST_READ_THEME_LIST2 = "CONTRAST_READ_THEME_LIST2";
    private static final String UN_SHOW_TYPEFACE = "un_show_typeface";
    private static final String EVERY_BIBLE_HIGH = "every_bible_high";
    private static final String TEXT_BOLD_SET = "text_bold_set";
    private static final String SECOND_PAGE_DATA = "second_page_data";
    private static final String START_PAGE_DATA = "start_page_data";
    private static final String FIRST_START_DOWN = "first_start_down";
    private static final String CATALOG_READ_DATA = "catalog_read_data";
    private static final String APP_COLLECT_NEVER_SHOW = "app_collect_never_show";
    private static final String APP_MY_COLLECT_LIST = "app_my_collect_list";
    private static final String APP_COLLECT_VERSION = "app_collect_version";
    private static final String APP_COLLECT_LIST = "app_collect_list";
    private static final String EXCHANGE_NOTICE_SHOW = "exchange_notice_show";
    private static final String EXCHANGE_VERSION_DATA = "exchange_version_data3";
    private static final String IGNORE_UPDATE_VERSION = "ignore_update_version";
    private static final String CONTRAST_VOICE_MAP = "contrast_voice_map";
    private static final String CONTRAST_COLOR_MAP = "contrast_color_map";
    private static final String CATALOG_FIRST_READ = "catalog_first_in";
    private static final String MESSAGE_SET_NOTICE_SHOW = "message_set_notice_show";
    private static final String VOICE_TIME_CUT_MODE = "voice_time_cut_mode";
    private static final String VOICE_DATA_VERSION = "voice_data_version";
    private static final String VOICE_SHOW_DATE = "voice_show_date";
    private static final String VOICE_NEED_SHOW = "voice_need_show";
    private static final String VOICE_SHOW_OUTSIDE = "voice_show_outside";
    private static final String VOICE_CATALOG_VERSION = "voice_catalog_version";
    private static final String VOICE_HISTORY_LIST = "voice_history_list";
    private static final String VOICE_HOT_SEARCH_LIST = "voice_hot_search_list";
    private static final String VOICE_LIST_VERSION = "voice_list_version";
    private static final String UN_USE_UUID = "un_use_uuid";
    private static final String SAVE_IN_URL = "save_in_url";
    private static final String WIFI_AUTO_LOAD = "wifi_auto_load";
    private static final String GALLERY_TAG_VERSION = "gallery_tag_version";
    private static final String GALLERY_TAG_LIST = "gallery_tag_list";
    private static final String FIRST_DOWN = "first_down";
    private static final String PLAN_NOTICE_TIME = "plan_notice_time";
    private static final String PLAN_NOTICE_ENABLE = "plan_notice_enable";
    /**
     * The stored text differs from the constant name and is used only as a prefix: a plan name is
     * appended to it, giving one entry per plan.
     */
    private static final String READ_PLAN_POSITION_CACHE = "read_play_position_cache";
    private static final String KEY_READING_BIBLE_ID = "key_reading_bible_id";

    private static final String READ_DY_START = "read_dy_start";
    private static final String MAIN_READ_NEED_DARK = "main_read_need_dark";
    private static final String PLAN_READ_LOOP = "plan_read_loop";
    private static final String PLAN_COLLECT_LIST = "plan_collect_list";
    private static final String LAST_GET_PLAN_TIME = "last_get_plan_time";
    private static final String LAST_WIDGET_APP_ID = "last_widget_app_id";
    private static final String LAST_PLAY_WIDGET_TYPE = "last_play_widget_type";
    private static final String LAST_PLAY_WIDGET_POSITION = "last_play_widget_position";
    private static final String LAST_PLAY_WIDGET_ID = "last_play_widget_id";
    private static final String LEFT_RIGHT_SPACE = "left_right_space";
    private static final String IS_IN_CUSTOM_TIME = "is_in_custom_time";
    private static final String READ_STYLE_BACK = "read_style_back";
    private static final String FIRST_PRIVATE_STATUE = "first_private_statue";
    private static final String CODE_GET_TIME = "code_get_time";
    private static final String EMAIL_CODE_GET_TIME = "email_code_get_time";
    private static final String LOGIN_MINE_DATE = "login_mine_date";
    private static final String CHANGE_GOD = "change_god_int";
    private static final String SHOW_VERSE_TITLE = "show_verse_title";
    private static final String PAY_DATA = "pay_data";
    private static final String PAY_CLOSE_DATE = "pay_close_date";
    private static final String CONTRAST_SHOW_NAME = "contrast_show_name";
    private static final String COPY_SAVE_STYLE_LIST = "copy_save_style_list";
    private static final String COPY_SAVE_POSITION = "copy_save_position";
    private static final String COPY_SAVE_TEMP = "copy_save_temp";
    private static final String AUDIT_LIST = "audit_list";
    private static final String AUDIT_VERSION = "audit_version";
    private static final String IDEA_SHOW = "idea_show";
    private static final String IDEA_SHOW_SCROLL = "idea_show_scroll";
    private static final String LAST_SUBMIT_TIME = "last_submit_time";
    private static final String COLLECTION_SORT = "collection_sort";
    private static final String KEEP_SCREEN_ON = "keep_screen_on";
    private static final String INTRO_NUM_SET = "intro_num_set";
    private static final String CHANGED_POSITION_MAP = "changed_position_map";
    private static final String TYPE_FACE_CHOOSE = "typeface_choose";
    private static final String TYPE_FACE_CHOOSE_CN = "typeface_choose_cn";
    private static final String TYPE_FACE_CHOOSE_EN = "typeface_choose_en";
    private static final String VERSE_ID_SIZE = "verse_id_size";
    private static final String SIMPLE_VERSE_ID_SIZE = "simple_verse_id_size";
    private static final String IMAGE_INFO = "image_info";
    private static final String READ_VOICE_MODE = "read_voice_mode";
    private static final String LAST_READ_TESTAMENT = "last_read_testament";
    private static final String LAST_USE_CODE = "last_use_code";
    private static final String HAS_OUT_LOGIN = "has_out_login";
    private static final String READ_SCROLL_MODE = "read_scroll_mode";
    private static final String FUNCTION_GET_VERSION = "function_get_version";
    private static final String FUNCTION_LIST_SAVE = "function_list_save";
    private static final String MEMORY_FOOT_DATA = "memory_foot_data";
    private static final String HOR_STYLE_HOME_CATALOG = "hor_style_home_catalog";
    private static final String MEMORY_FOOTPRINT = "memory_footprint";
    /**
     * The key text ends in "2", which the constant name lacks. Only the text identifies the stored
     * float, so editing it drops the saved annotation position.
     */
    private static final String ANNOTATION_READ_Y = "annotation_read_y2";
    private static final String ANNOTATION_READ_ID = "annotation_read_id";
    private static final String ANNOTATION_LIST_SAVE = "annotation_save";
    private static final String ANNOTATION_DOWN_LIST = "annotation_down_list";
    private static final String ANNOTATION_DOWN_LIST_HISTORY = "annotation_down_list_history";
    private static final String ANNOTATION_SELECT_LIST = "annotation_select_list";
    private static final String BIBLE_ANNOTATION_VERSION = "bible_annotation_version2";
    private static final String DAILY_WORD_SHOW = "daily_word_show";
    private static final String READ_RECORD = "read_record";
    private static final String SIMPLE_BIBLE_TEXT_SIZE = "simple_bible_size";
    private static final String SHARE_QR_CODE = "share_qr_code";
    private static final String SHARE_WX_QR_CODE = "share_wx_qr_code";
    private static final String SHARE_COMM_QR_CODE = "share_comm_qr_code";
    private static final String SHARE_DAILY_DATE = "share_daily_date";
    private static final String IS_VERSE_NUM_SHOW = "is_verse_num_show";
    private static final String ORIGINAL_SAVED_Y = "original_saved_y";
    private static final String HOR_ORIGINAL_SAVED_Y = "hor_original_saved_y";
    private static final String IS_FIRST_READ_MODE = "is_first_read_mode";
    private static final String SAVED_READ_MODE_ID = "cache_read_mode_id";
    private static final String LAND_SAVED_READ_MODE_ID = "land_cache_read_mode_id";
    private static final String CACHE_READ_MODE_LIST = "cache_read_mode_list";
    private static final String LAND_CACHE_READ_MODE_LIST = "land_cache_read_mode_list_4";
    private static final String LINE_SPACE_SAVE = "line_space_save";
    private static final String VERSE_SPACE_SAVE = "verse_space_save";
    private static final String SAVED_DAILY_DATA = "saved_daily_data";
    private static final String SAVED_DAILY_HISTORY = "saved_daily_history";
    private static final String SAVED_FUNCTION_DAILY_WORD = "saved_function_daily_word";
    private static final String DAILY_WORD_DATE = "daily_word_date";
    private static final String DAILY_WORD_TYPE_DATE = "daily_word_type_date";
    private static final String DAILY_WORD_TYPES = "daily_word_types";
    private static final String HOME_FIRST_SHOW = "home_first_show";
    private static final String CHAPTER_IMG_SHOW = "chapter_img_show";
    private static final String INTRO_VISIBLE_IN = "intro_visible_in";
    private static final String INTRO_VIDEO_SHOW = "intro_video_show";
    private static final String TOP_IMAGE_VIDEO_VERSION = "top_image_video_version";
    private static final String TOP_IMAGE_NO_LIST = "top_image_no_list";
    private static final String TOP_VIDEO_NO_LIST = "top_video_no_list";
    private static final String TOP_VIDEO_INFO_LIST = "top_video_info_list";
    private static final String CONTRAST_LIST = "contrast_list1";
    private static final String ALTO_READ_VOICE_TYPE = "alto_read_voice_type";
    private static final String PERSON_READ_VOICE_TYPE = "person_read_voice_type";
    private static final String ALTO_READ_LOOP_TYPE = "alto_read_loop_type";
    private static final String PERSON_READ_LOOP_TYPE = "person_read_loop_type";
    private static final String PAGING_VOLUME = "paging_volume";
    private static final String BIBLE_TEXT_SIZE = "bible_text_size";
    private static final String LAST_READ_LISTEN_RECORD = "last_read_listen_record";
    private static final String LAST_READ_MODE_RECORD = "last_read_mode_record";
    private static final String ALTO_NEW_READ_SPEED = "alto_new_read_speed";
    private static final String PERSON_READ_SPEED = "person_read_speed_new";
    private static final String ALTO_READ_SPEED = "alto_read_speed_new";
    private static final String PHONE_TEXT_CACULATE_HEIGHT = "phone_text_height";
    /**
     * Backs saveReadingMode/getReadingMode. The stored text is "key_reading_mode", whatever the
     * constant is called.
     */
    private static final String EKY_READING_MODE = "key_reading_mode";
    private static final String KEY_CARD_MODE = "card_mode";
    private static final String KEY_CARD_TO_NEXT = "card_to_next";
    private static final String VOICE_CARD_TO_NEXT = "voice_to_next";
    private static final String PRE_AREA = "pre_area";
    private static final String PRE_PHONE = "pre_phone";
    private static final String BIBLE_READ_RECORD_LIST = "read_record_list";
    private static final String TRANS_BOOK_LIST = "trans_book_list";
    private static final String READ_MODE = "read_mode";
    private static final String CATALOG_LAYOUT = "catalog_layout";
    private static final String CHAPTER_VISIBLE = "chapter_visible";

    private static final String READING_BOOK_ID = "reading_book_id";
    private static final String COLOR_BACK_SAVE = "color_back_save";
    private static final String COLOR_TEXT_SAVE = "color_text_save";
    private static final String COLOR_DRAW_SAVE = "color_draw_save";
    private static final String COLOR_SELECT_SAVE = "color_select_save";
    private static final String TYPE_CHOICE = "type_choice";
    private static final String CHANGE_HOST = "CHANGE_HOST";
    private static final String GONE_CHANGE_HOST = "GONE_CHANGE_HOST";
    private static final String SEARCH_HISTORY_LIST = "search_history_list";
    private static final String DICTIONARY_HISTORY = "dictionary_history";
    private static final String BIBLE_DICTIONARY_LIST = "bible_dictionary_list";
    private static final String BIBLE_DICTIONARY_READ = "bible_dictionary_read_v2";
    private static final String BIBLE_DICTIONARY_VERSION = "bible_dictionary_version_v2";

    private static final String BIBLE_DICTIONARY_LOAD = "bible_dictionary_load_v2";
    private static final String VERSES_VISIBLE = "verses_visible";
    private static final String HOME_VERSE_VISIBLE = "home_verse_visible";
    private static final String BIBLE_STUDY_GROUPDTO = "BIBLE_STUDY_GROUPDTO";
    private static final String KEY_IMAGE_UPLOAD = "image_upload";

    private static final String DARK_MODE_KEY = "dark_mode_key";
    private static final String STYLE_COLOR = "style_color";
    private static final String BIBLE_LIST_VERSION = "bible_list_version";
    private static final String ALL_BIBLE_LIST = "all_bible_list";
    private static final String ALREADY_DOWNLOAD_LIST = "already_down_list";
    private static final String KEY_READ_TIME = "READ_ALL_TIME";
    private static final String KEY_TODAY_READ_TIME = "KEY_TODAY_READ_TIME";
    private static final String KEY_MESSAGE_LIST = "message_list";

    private static final String KEY_MESSAGE_VERSION = "message_version";
    private static final String KEY_MESSAGE_READ = "key_message_read";
    private static final String KEY_SHOW_TRANSLATE = "key_show_translate";
    private static final String KEY_SCROLL_MAX = "key_scroll_max_new";
    private static final String KEY_BIBLE_CHOOSE = "key_bible_choose";

    private static final String KEY_LANGUAGE_OPEN = "key_language_open";

    private static final String KEY_HAS_MESSAGE = "key_has_message";

    private static final String KEY_GALLERY_VERSION = "key_gallery_version";

    private static final String KEY_GALLERY_LIST = "key_gallery_list";

    private static final String KEY_READING_ORIGINAL = "key_reading_original";

    private static final String KEY_FUNCTION_HIDE_LIST = "key_function_hide_list";

    private static final String KEY_SHOW_BIBLE_SUGGEST = "key_show_bible_suggest";

    private static final String KEY_ORIGINAL_READ = "key_original_read";
    private static final String KEY_ORIGINAL_TEXT_SIZE = "key_original_text_size";
    private static final String KEY_ORIGINAL_READ_PAGE = "key_original_read_page";
    private static final String KEY_ORIGINAL_SEARCH_HISTORY = "key_original_search_history";
    private static final String KEY_ORIGINAL_DIC_SEARCH_HISTORY = "key_original_dic_search_history";
    private static final String KEY_ORIGINAL_SIM = "key_original_sim";
    private static final String KEY_READING_VOICE_ID = "KEY_READING_VOICE_ID";
    private static final String KEY_READING_VOICE_ID_PLAN = "KEY_READING_VOICE_ID_PLAN";
    private static final String KEY_CATALOG_SHOW_MODE = "key_catalog_show_mode";
    private static final String KEY_READING_EASY_MODE = "key_read_easy_mode";
    private static final String KEY_READ_PLAYING_POSITION = "KEY_READ_PLAYING_POSITION";
    private static final String KEY_READ_HISTORY_POSITION = "KEY_READ_HISTORY_POSITION";
    private static final String KEY_READ_HISTORY_OFFSET = "KEY_READ_HISTORY_OFFSET";
    private static final String KEY_NO_HTTP_DAY = "KEY_NO_HTTP_DAY";
    private static final String KEY_PAY_DISMISS_DAY = "KEY_PAY_DISMISS_DAY";
    private static final String KEY_APP_INIT_TIME = "KEY_APP_INIT_TIME";
    private static final String KEY_GROUP_REMAKENAME = "KEY_GROUP_REMAKENAME";
    private static final String KEY_GROUP_LEADERS = "KEY_GROUP_LEADERS";

    private static final String KEY_GROUP_NOTICETIME = "KEY_GROUP_NOTICETIME";
    private static final String KEY_BIBLE_BOOK_JSON = "KEY_BIBLE_BOOK_JSON";
    private static final String KEY_PLAN_READ_VOICE_POSITION = "KEY_PLAN_READ_VOICE_POSITION";
    /**
     * Short prefix with a content id appended. Both read-history save methods write today's epoch
     * day under the same prefix-plus-id key, so they share one freshness timestamp per id.
     */
    private static final String KEY_DAY = "day";


    /**
     * Prefix with a long key appended by the popup-type accessors, giving one stored string per
     * key value.
     */
    private static final String HOME_SHOW_POPUP_TYPE = "HOME_SHOW_POPUP_TYPE_s";
    private static final String HOME_SHOW_POPUP_DAY = "HOME_SHOW_POPUP_DAY";
    private static final String OTHER_HOME_HIDE = "OTHER_HOME_HIDE";
    private static final String OTHER_PAGE_DATE = "OTHER_PAGE_DATE1";
    private static final String KEY_VIDEO_SPEAKER_LIST = "KEY_VIDEO_SPEAKER_LIST";
    private static final String KEY_VIDEO_DOWNLOAD_LIST = "KEY_VIDEO_DOWNLOAD_LIST";
    private static final String KEY_VIDEO_PLAY_LIST = "KEY_VIDEO_PLAY_LIST";

    /**
     * Counter that saveSaveInUrl/getSaveInUrl fold into their keys. Raising it makes every URL
     * mapping saved under the old counter unreachable.
     */
    private static final String KEY_CLEAR_VERSION = "KEY_CLEAR_VERSION";

    /**
     * More public key strings, used the same way as the public group at the top of the class.
     */
    public static final String Classified = "Classified";
    public static final String Open90Day = "Open90Day";
    public static final String NotiticationShowTime = "NotiticationShowTime";
    public static final String VideoTopData = "VideoTopData";
    public static final String ViedoTopVersion = "ViedoTopVersion";
    public static final String isUpdat4 = "isUpdat4";

    /**
     * Read only by getChapterVisible, where true overrides the stored flag. Being private, it is
     * written only by saveChapterVisibleTmp.
     */
    private static boolean VisibleTmp = false; //经文中显示此经文在该版本中没有，不自动隐藏经文编号，该变量不保存， app杀死就没了

    /**
     * One speed per bible id: bibleId 7 reads "VIDEO_PLAYER_SPEED_7". It returns 1.0f when nothing
     * has been saved for that id. It reads the store directly because there is no float getter
     * helper.
     */
    public static float getVideoPlayerSpeed(int bibleId) {
        return getSharedPreferences().getFloat(VIDEO_PLAYER_SPEED + "_" + bibleId, 1.0f);
    }

    /**
     * Uses the same underscore-joined key as the getter, so each bible id keeps its own player
     * speed.
     */
    public static void saveVideoPlayerSpeed(int bibleId, float speed) {
        saveFloat(VIDEO_PLAYER_SPEED + "_" + bibleId, speed);
    }

    public static void saveSearchInput(boolean input) {
        saveBoolean(SEARCH_INPUT, input);
    }

    /**
     * Defaults to true, so search input is on until a false is saved.
     */
    public static boolean isSearchInput() {
        return getBooleanTrue(SEARCH_INPUT);
    }

    public static void saveBottomClickJump(boolean jump) {
        saveBoolean(CLICK_JUMP, jump);
    }

    /**
     * Defaults to true until the user saves false.
     */
    public static boolean isBottomClickJump() {
        return getBooleanTrue(CLICK_JUMP);
    }

    public static void saveSearchEngineChoose(int type) {
        saveInteger(SEARCH_ENGINE_CHOOSE, type);
    }

    /**
     * Returns 0 when nothing is saved.
     */
    public static int getSearchEngineChoose() {
        return getIntegerZero(SEARCH_ENGINE_CHOOSE);
    }

    public static void saveSearchEngine(String type) {
        saveString(SEARCH_ENGINE_NAME, type);
    }

    /**
     * The two-argument getString returns the built-in label only when the key is absent. A saved
     * empty string comes back as it is.
     */
    public static String getSearchEngine() {
        return getString(SEARCH_ENGINE_NAME, "百度一下");
    }

    public static void saveSearchEngineUrl(String type) {
        saveString(SEARCH_ENGINE_URL, type);
    }

    /**
     * Falls back to a built-in search URL template containing a "{{}}" placeholder, only when no
     * value was ever saved.
     */
    public static String getSearchEngineUrl() {
        return getString(SEARCH_ENGINE_URL, "https://m.baidu.com/s?word={{}}");
    }

    public static void saveSearchEngineList(String type) {
        saveString(SEARCH_ENGINE_LIST, type);
    }

    /**
     * Returns "" when no engine list has been stored.
     */
    public static String getSearchEngineList() {
        return getString(SEARCH_ENGINE_LIST);
    }

    public static void saveAudioSaveUrl(String type) {
        saveString(AUDIO_SAVE_URL, type);
    }

    /**
     * Uses AppConstants.getCdnHOST() when nothing is saved. A "/" is always appended to whichever
     * value is chosen, so a stored "base/path" comes back as "base/path/", and a stored value that
     * already ends in "/" gets a second one.
     */
    public static String getAudioSaveUrl() {
        return getString(AUDIO_SAVE_URL, AppConstants.getCdnHOST()) + "/";
    }

    public static void savePlanAiSpeed(int speed) {
        saveInteger(PLAN_AI_SPEED, speed);
    }

    public static int getPlanAiSpeed() {
        // Returns 75 until a speed is saved. getPlanPsSpeed below uses the same default.
        return getIntegerDefault(PLAN_AI_SPEED, 75);
    }

    public static void savePlanPsSpeed(int speed) {
        saveInteger(PLAN_PS_SPEED, speed);
    }

    public static int getPlanPsSpeed() {
        // Returns 75 when nothing is saved.
        return getIntegerDefault(PLAN_PS_SPEED, 75);
    }

    public static void saveUnShowTypeface(Set<String> select) {
        saveStringSet(UN_SHOW_TYPEFACE, select);
    }

    /**
     * Returns an empty set when absent. The instance the store returns must not be modified in
     * place; copy it before editing.
     */
    public static Set<String> getUnShowTypeface() {
        return getStringSet(UN_SHOW_TYPEFACE);
    }

    public static void saveEveryBibleHigh(boolean high) {
        saveBoolean(EVERY_BIBLE_HIGH, high);
    }

    /**
     * Defaults to false.
     */
    public static boolean getEveryBibleHigh() {
        return getBoolean(EVERY_BIBLE_HIGH);
    }

    public static void saveTextBold(boolean bold) {
        saveBoolean(TEXT_BOLD_SET, bold);
    }

    /**
     * Defaults to false, so text is not bold until the user turns it on.
     */
    public static boolean isTextBold() {
        return getBoolean(TEXT_BOLD_SET);
    }

    public static void saveSecondPageData(String data) {
        saveString(SECOND_PAGE_DATA, data);
    }

    public static String getSecondPageData() {
        // Returns "" when nothing has been cached.
        return getString(SECOND_PAGE_DATA);
    }

    public static void saveStartPageData(String data) {
        saveString(START_PAGE_DATA, data);
    }

    public static String getStartPageData() {
        // Returns "" when no start page data has been stored.
        return getString(START_PAGE_DATA);
    }

    public static void saveFirstStartDown(boolean down) {
        saveBoolean(FIRST_START_DOWN, down);
    }

    public static boolean getFirstStartDown() {
        // Defaults to true until false is saved.
        return getBooleanTrue(FIRST_START_DOWN);
    }

    /**
     * One entry per language code, joined with no separator: code "zh" writes
     * "catalog_read_datazh".
     */
    public static void saveCatalogReadData(String languageCode, String data) {
        saveString(CATALOG_READ_DATA + languageCode, data);
    }

    /**
     * Reads the same per-language key and returns "" for a code that was never saved.
     */
    public static String getCatalogReadData(String languageCode) {
        return getString(CATALOG_READ_DATA + languageCode);
    }

    public static void saveAppCollectNeverShow(boolean show) {
        saveBoolean(APP_COLLECT_NEVER_SHOW, show);
    }

    /**
     * Defaults to false.
     */
    public static boolean getAppCollectNeverShow() {
        return getBoolean(APP_COLLECT_NEVER_SHOW);
    }

    public static void saveAppMyCollect(String data) {
        saveString(APP_MY_COLLECT_LIST, data);
    }

    public static String getAppMyCollect() {
        return getString(APP_MY_COLLECT_LIST);
    }

    public static void saveAppCollectVersion(int version) {
        saveInteger(APP_COLLECT_VERSION, version);
    }

    /**
     * Returns -1 when never saved, so a stored version 0 can be told apart from no version at all.
     */
    public static int getAppCollectVersion() {
        return getInteger(APP_COLLECT_VERSION);
    }

    public static void saveAppCollectList(String data) {
        saveString(APP_COLLECT_LIST, data);
    }

    public static String getAppCollectList() {
        return getString(APP_COLLECT_LIST);
    }

    public static void saveExchangeNoticeHasShow(boolean show) {
        saveBoolean(EXCHANGE_NOTICE_SHOW, show);
    }

    /**
     * Defaults to false until the notice is marked as shown.
     */
    public static boolean isExchangeNoticeHasShow() {
        return getBoolean(EXCHANGE_NOTICE_SHOW);
    }

    public static void saveExchangeVersionData(String data) {
        saveString(EXCHANGE_VERSION_DATA, data);
    }

    public static String getExchangeVersionData() {
        return getString(EXCHANGE_VERSION_DATA);
    }

    public static void saveIgnoreUpdateVersion(int versionCode) {
        saveInteger(IGNORE_UPDATE_VERSION, versionCode);
    }

    /**
     * Returns -1 when no version has been ignored.
     */
    public static int getIgnoreUpdateVersion() {
        return getInteger(IGNORE_UPDATE_VERSION);
    }

    public static void saveContrastVoiceMap(String data) {
        saveString(CONTRAST_VOICE_MAP, data);
    }

    /**
     * Returns "" when no contrast voice map is stored.
     */
    public static String getContrastVoiceMap() {
        return getString(CONTRAST_VOICE_MAP);
    }

    public static void saveContrastColorMap(String data) {
        saveString(CONTRAST_COLOR_MAP, data);
    }

    /**
     * Returns "" when no contrast colour map is stored.
     */
    public static String getContrastColorMap() {
        return getString(CONTRAST_COLOR_MAP);
    }

    public static void saveCatalogFirstIn(boolean first) {
        saveBoolean(CATALOG_FIRST_READ, first);
    }

    public static boolean getCatalogFirstIn() {
        // Defaults to true, so it reports a first entry until false is saved.
        return getBooleanTrue(CATALOG_FIRST_READ);
    }

    public static void saveMessageSetNoticeShow(String show) {
        saveString(MESSAGE_SET_NOTICE_SHOW, show);
    }

    public static String getMessageSetNoticeShow() {
        return getString(MESSAGE_SET_NOTICE_SHOW);
    }

    public static void saveVoiceCutMode(int mode) {
        saveInteger(VOICE_TIME_CUT_MODE, mode);
    }

    public static int getVoiceCutMode() {
        // Returns -1 when no cut mode has been chosen.
        return getInteger(VOICE_TIME_CUT_MODE);
    }

    /**
     * One long per caller-supplied key, appended with no separator.
     */
    public static void saveVoiceDataVersion(String key, long version) {
        saveLong(VOICE_DATA_VERSION + key, version);
    }

    /**
     * Returns -1 for a key with no saved version.
     */
    public static long getVoiceDataVersion(String key) {
        return getLong(VOICE_DATA_VERSION + key);
    }

    public static void saveVoiceShowDate(long date) {
        saveLong(VOICE_SHOW_DATE, date);
    }

    /**
     * Returns -1 when no date has been saved.
     */
    public static long getVoiceShowDate() {
        return getLong(VOICE_SHOW_DATE);
    }

    public static void saveVoiceNeedShow(boolean need) {
        saveBoolean(VOICE_NEED_SHOW, need);
    }

    public static boolean getVoiceNeedShow() {
        // Defaults to true.
        return getBooleanTrue(VOICE_NEED_SHOW);
    }

    public static void saveVoiceShowOutside(boolean show) {
        saveBoolean(VOICE_SHOW_OUTSIDE, show);
    }

    public static boolean getVoiceShowOutside() {
        // Defaults to true.
        return getBooleanTrue(VOICE_SHOW_OUTSIDE);
    }

    public static void saveVoiceCatalogVersion(String key, long code) {
        saveLong(VOICE_CATALOG_VERSION + key, code);
    }

    /**
     * Per-key long. Returns -1 when that key has no catalog version.
     */
    public static long getVoiceCatalogVersion(String key) {
        return getLong(VOICE_CATALOG_VERSION + key);
    }

    public static void saveVoiceHistoryList(String data) {
        saveString(VOICE_HISTORY_LIST, data);
    }

    public static String getVoiceHistoryList() {
        return getString(VOICE_HISTORY_LIST);
    }

    /**
     * Each key gets its own hot-search list string, stored under the prefix plus the key.
     */
    public static void saveVoiceHotList(String key, String list) {
        saveString(VOICE_HOT_SEARCH_LIST + key, list);
    }

    public static String getVoiceHotList(String key) {
        // Returns "" for a key with no stored list.
        return getString(VOICE_HOT_SEARCH_LIST + key);
    }

    public static void saveVerseVoiceListVersion(long version) {
        saveLong(VERSE_VOICE_LIST_VERSION, version);
    }

    /**
     * Returns -1 when never saved.
     */
    public static long getVerseVoiceListVersion() {
        return getLong(VERSE_VOICE_LIST_VERSION);
    }

    public static void saveVoiceListVersion(long version) {
        saveLong(VOICE_LIST_VERSION, version);

    }

    /**
     * Returns -1 when never saved.
     */
    public static long getVoiceListVersion() {
        return getLong(VOICE_LIST_VERSION);
    }

    public static void saveUUid(String UUid) {
        saveString(UN_USE_UUID, UUid);
    }

    /**
     * Returns "" when no value is stored.
     */
    public static String getUUid() {
        return getString(UN_USE_UUID);
    }

    /**
     * The key includes the current clear-version counter. With counter 0 and url "u" the key is
     * "save_in_url0_u"; after onClearVersionUp it becomes "save_in_url1_u".
     */
    public static void saveSaveInUrl(String url, String urlPath) {
        saveString(SAVE_IN_URL + getClearVersion() + "_" + url, urlPath);
    }

    /**
     * Builds the key with the current counter only. A path saved before the last onClearVersionUp
     * returns "", although its entry stays in the store until clear().
     */
    public static String getSaveInUrl(String url) {
        return getString(SAVE_IN_URL + getClearVersion() + "_" + url);
    }

    public static void saveWifiAutoLoad(boolean auto) {
        saveBoolean(WIFI_AUTO_LOAD, auto);
    }

    public static boolean getWifiAutoLoad() {
        // Defaults to true, so automatic loading is on until the user saves false.
        return getBooleanTrue(WIFI_AUTO_LOAD);
    }

    public static void saveGalleryTagVersion(long version) {
        saveLong(GALLERY_TAG_VERSION, version);
    }

    public static long getGalleryTagVersion() {
        // Returns -1 when no tag version is cached.
        return getLong(GALLERY_TAG_VERSION);
    }

    public static void saveGalleryTagList(String modes) {
        saveString(GALLERY_TAG_LIST, modes);
    }

    public static String getGalleryTagList() {
        // Returns "" when no tag list is cached.
        return getString(GALLERY_TAG_LIST);
    }

    public static void saveFirstDown(boolean isDown) {
        saveBoolean(FIRST_DOWN, isDown);
    }

    public static boolean getFirstDown() {
        // Defaults to false.
        return getBoolean(FIRST_DOWN);
    }

    public static void savePlanNoticeTime(long time) {
        saveLong(PLAN_NOTICE_TIME, time);
    }

    public static long getPlanNoticeTime() {
        // Returns -1 when no notice time has been set.
        return getLong(PLAN_NOTICE_TIME);
    }

    public static void savePlanNoticeEnable(boolean enable) {
        saveBoolean(PLAN_NOTICE_ENABLE, enable);
    }

    public static boolean getPlanNoticeEnable() {
        // Defaults to true.
        return getBooleanTrue(PLAN_NOTICE_ENABLE);
    }

    public static void savePlanReadPosition(String plan, int position) {
        // Position stored per plan name. removePlanReadPosition deletes that one entry.
        saveInteger(READ_PLAN_POSITION_CACHE + plan, position);
    }

    public static int getPlanReadPosition(String plan) {
        // Returns -1 for a plan with no saved position, unlike getReadDy, which returns 0.
        return getInteger(READ_PLAN_POSITION_CACHE + plan);
    }

    /**
     * Removes only this plan's entry, through the public removeKey.
     */
    public static void removePlanReadPosition(String plan) {
        removeKey(READ_PLAN_POSITION_CACHE + plan);
    }

    public static void saveReadDy(String plan, int dy) {
        saveInteger(READ_DY_START + plan, dy);
    }

    /**
     * Returns 0 when nothing is saved, so an unknown plan starts at no scroll offset.
     */
    public static int getReadDy(String plan) {
        return getIntegerZero(READ_DY_START + plan);
    }

    public static void removeReadDy(String plan) {
        removeKey(READ_DY_START + plan);
    }

    public static void saveMainReadNeedDark(boolean isDark) {
        saveBoolean(MAIN_READ_NEED_DARK, isDark);
    }

    public static boolean getMainReadNeedDark() {
        // Defaults to true.
        return getBooleanTrue(MAIN_READ_NEED_DARK);
    }

    public static void savePlanReadLoop(boolean loop) {
        saveBoolean(PLAN_READ_LOOP, loop);
    }

    public static boolean getPlanReadLoop() {
        // Defaults to false.
        return getBoolean(PLAN_READ_LOOP);
    }

    public static void savePlanCollectList(Set<String> names) {
        saveStringSet(PLAN_COLLECT_LIST, names);
    }

    public static Set<String> getPlanCollectList() {
        // Returns an empty set when absent. Do not edit the returned instance;
        // addOrDeletePlanCollect shows the copy-then-save pattern.
        return getStringSet(PLAN_COLLECT_LIST);
    }

    /**
     * Toggles one name. The stored set is copied into a new HashSet first because the instance
     * getStringSet returns must not be modified, and saving that same instance back may not be
     * persisted. Example: stored {"a"}, toggling "b" gives {"a","b"}; toggling "a" then gives
     * {"b"}.
     */
    public static void addOrDeletePlanCollect(String name) {
        Set<String> strings = new HashSet<>(getPlanCollectList());
        if (strings.contains(name)) {
            strings.remove(name);
        } else {
            strings.add(name);
        }
        savePlanCollectList(strings);
    }

    public static void saveLastGetPlanTime(long time) {
        saveLong(LAST_GET_PLAN_TIME, time);
    }

    public static long getLastGetPlanTime() {
        // Returns -1 when plans have never been fetched.
        return getLong(LAST_GET_PLAN_TIME);
    }

    public static void saveLastWidgetAppId(int id) {
        saveInteger(LAST_WIDGET_APP_ID, id);
    }

    public static int getLastWidgetAppId() {
        // Returns 0 when no widget app id is saved.
        return getIntegerZero(LAST_WIDGET_APP_ID);
    }

    public static void saveLastPlayWidgetType(String type) {
        saveString(LAST_PLAY_WIDGET_TYPE, type);
    }

    public static String getLastPlayWidgetType() {
        // Returns "" when no widget type is saved.
        return getString(LAST_PLAY_WIDGET_TYPE);
    }

    public static void saveLastPlayWidgetPosition(int position) {
        saveInteger(LAST_PLAY_WIDGET_POSITION, position);
    }

    public static int getLastPlayWidgetPosition() {
        // Returns -1 when no widget position is saved.
        return getInteger(LAST_PLAY_WIDGET_POSITION);
    }

    public static void saveLastPlayWidgetId(String id) {
        saveString(LAST_PLAY_WIDGET_ID, id);
    }

    public static String getLastPlayWidgetId() {
        // Returns "" when no widget id is saved.
        return getString(LAST_PLAY_WIDGET_ID);
    }

    public static void saveLeftRightSpace(int space) {
        saveInteger(LEFT_RIGHT_SPACE, space);
    }

    public static int getLeftRightSpace() {
        // Reads with a default of 0 directly instead of through getInteger, whose default is -1.
        return getSharedPreferences().getInt(LEFT_RIGHT_SPACE, 0);
    }

    public static void saveIsInCustom(boolean isInCustom) {
        saveBoolean(IS_IN_CUSTOM_TIME, isInCustom);
    }

    public static boolean isInCustom() {
        // Defaults to false.
        return getBoolean(IS_IN_CUSTOM_TIME);
    }

    public static void saveReadStyleBack(boolean isInCustom) {
        saveBoolean(READ_STYLE_BACK, isInCustom);
    }

    public static boolean getReadStyleBack() {
        // Defaults to false.
        return getBoolean(READ_STYLE_BACK);
    }

    public static void saveFirstStatue(boolean isFirst) {
        saveBoolean(FIRST_PRIVATE_STATUE, isFirst);
    }

    public static boolean getFirstStatue() {
        // Defaults to false.
        return getBoolean(FIRST_PRIVATE_STATUE);
    }

    public static void saveCodeGetTime(long time) {
        saveLong(CODE_GET_TIME, time);
    }

    public static void saveEmailCodeGetTime(long time) {
        saveLong(EMAIL_CODE_GET_TIME, time);
    }

    //获取邮箱验证码的时间
    public static long getEmailCodeGetTime() {
        return getLong(EMAIL_CODE_GET_TIME);
    }

    /**
     * Returns -1 when no request time has been recorded.
     */
    public static long getCodeGetTime() {
        return getLong(CODE_GET_TIME);
    }

    public static void saveLoginDate(long date) {
        saveLong(LOGIN_MINE_DATE, date);
    }

    public static long getLoginDate() {
        // Returns -1 when no login date is stored.
        return getLong(LOGIN_MINE_DATE);
    }

    public static void saveChangeGod(int change) {
        saveInteger(CHANGE_GOD, change);
    }

    public static int getChangeGod() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(CHANGE_GOD);
    }

    public static void saveShowVerseTitle(boolean isShow) {
        saveBoolean(SHOW_VERSE_TITLE, isShow);
    }

    public static boolean getShowVerseTitle() {
        // Defaults to true, so verse titles show until turned off.
        return getBooleanTrue(SHOW_VERSE_TITLE);
    }

    public static void savePayData(String data) {
        saveString(PAY_DATA, data);
    }

    public static String getPayData() {
        // Returns "" when no pay data is cached.
        return getString(PAY_DATA);
    }

    public static void savePayCloseDate(long date) {
        saveLong(PAY_CLOSE_DATE, date);
    }

    public static long getPayCloseDate() {
        // Returns -1 when the pay prompt has never been closed.
        return getLong(PAY_CLOSE_DATE);
    }

    public static void saveContrastShowName(boolean show) {
        saveBoolean(CONTRAST_SHOW_NAME, show);
    }

    public static boolean isContrastShowName() {
        // Defaults to true.
        return getBooleanTrue(CONTRAST_SHOW_NAME);
    }

    public static void saveCopySaveStyleList(String list) {
        saveString(COPY_SAVE_STYLE_LIST, list);
    }

    public static String getCopySaveStyleList() {
        // Returns "" when no style list is stored.
        return getString(COPY_SAVE_STYLE_LIST);
    }

    public static void saveCopySavePosition(int position) {
        saveInteger(COPY_SAVE_POSITION, position);
    }

    public static int getCopySavePosition() {
        // Returns 0 when nothing is saved, so the first style is selected.
        return getIntegerZero(COPY_SAVE_POSITION);
    }

    public static void saveCopySaveTemp(String temp) {
        saveString(COPY_SAVE_TEMP, temp);
    }

    public static String getCopySaveTemp() {
        // Returns "" when no template is stored.
        return getString(COPY_SAVE_TEMP);
    }

    public static void saveAuditList(Set<String> list) {
        saveStringSet(AUDIT_LIST, list);
    }

    public static Set<String> getAuditList() {
        // Returns an empty set when absent; copy it before modifying.
        return getStringSet(AUDIT_LIST);
    }

    public static void saveAuditVersion(int version) {
        saveInteger(AUDIT_VERSION, version);
    }

    public static int getAuditVersion() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(AUDIT_VERSION);
    }

    public static void saveIdeaShow(boolean show) {
        saveBoolean(IDEA_SHOW, show);
    }

    public static boolean isIdeaShow() {
        // Defaults to true.
        return getBooleanTrue(IDEA_SHOW);
    }

    public static void saveIdeaScroll(boolean show) {
        saveBoolean(IDEA_SHOW_SCROLL, show);
    }

    public static boolean isIdeaScroll() {
        // Defaults to false.
        return getBoolean(IDEA_SHOW_SCROLL);
    }


    public static void saveLastTime(long time) {
        saveLong(LAST_SUBMIT_TIME, time);
    }

    public static long getLastTime() {
        // Returns -1 when nothing has been submitted.
        return getLong(LAST_SUBMIT_TIME);
    }

    public static void saveCollectionSort(int sort) {
        saveInteger(COLLECTION_SORT, sort);
    }

    public static int getCollectionSort() {
        // Returns 0 when no sort order is saved.
        return getIntegerZero(COLLECTION_SORT);
    }

    public static void saveKeepScreenOn(boolean isKeep) {
        saveBoolean(KEEP_SCREEN_ON, isKeep);
    }


    public static boolean isKeepScreenOn() {
        // Defaults to false, so the screen is not kept on until the user asks.
        return getBoolean(KEEP_SCREEN_ON);
    }


    public static void saveIntroNumSet(Set<String> set) {
        saveStringSet(INTRO_NUM_SET, set);
    }

    public static Set<String> getIntroNumSet() {
        // Returns an empty set when absent; copy it before modifying.
        return getStringSet(INTRO_NUM_SET);
    }

    public static void saveChangedMap(String map) {
        saveString(CHANGED_POSITION_MAP, map);
    }

    public static String getChangedMap() {
        // Returns "" when no map is stored.
        return getString(CHANGED_POSITION_MAP);
    }

    public static void saveTypefaceChoice(int choice) {
        saveInteger(TYPE_FACE_CHOOSE, choice);
    }

    public static int getTypeFaceChoice() {
        // Returns 0 when no typeface is chosen.
        return getIntegerZero(TYPE_FACE_CHOOSE);
    }

    public static void saveTypefaceChoiceCN(int choice) {
        saveInteger(TYPE_FACE_CHOOSE_CN, choice);
    }

    public static int getTypeFaceChoiceCN() {
        // Returns 0 when nothing is saved. Any value above 0 makes getLineSpaceSave add a
        // size-based increment.
        return getIntegerZero(TYPE_FACE_CHOOSE_CN);
    }

    public static void saveTypeFaceChoiceEN(int choice) {
        saveInteger(TYPE_FACE_CHOOSE_EN, choice);
    }

    public static int getTypeFaceChoiceEN() {
        // Returns 0 when no English typeface is chosen.
        return getIntegerZero(TYPE_FACE_CHOOSE_EN);
    }

    public static void saveSimpleVerseIdSize(int size) {
        saveInteger(SIMPLE_VERSE_ID_SIZE, size);
    }

    public static int getSimpleVerseIdSize() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(SIMPLE_VERSE_ID_SIZE);
    }

    public static void saveVerseIdSize(int size) {
        saveInteger(VERSE_ID_SIZE, size);
    }

    public static int getVerseIdSize() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(VERSE_ID_SIZE);
    }

    public static void saveImageInfos(String map) {
        saveString(IMAGE_INFO, map);
    }

    public static String getImageInfo() {
        // Returns "" when no image info is stored.
        return getString(IMAGE_INFO);
    }

    public static void saveIntroVisibleIn(boolean visible) {
        saveBoolean(INTRO_VISIBLE_IN, visible);
    }

    public static boolean getIntroVisible() {
        // Defaults to true.
        return getBooleanTrue(INTRO_VISIBLE_IN);
    }

    public static void saveReadVoiceMode(boolean voice) {
        saveBoolean(READ_VOICE_MODE, voice);
    }

    public static boolean getReadVoiceMode() {
        // Defaults to false.
        return getBoolean(READ_VOICE_MODE);
    }


    public static void saveLastReadTestament(boolean isOldTestament) {
        // The boolean is stored as given. getLastReadTestament returns false when nothing is
        // saved.
        saveBoolean(LAST_READ_TESTAMENT, isOldTestament);
    }

    public static boolean getLastReadTestament() {
        return getBoolean(LAST_READ_TESTAMENT);
    }

    public static void saveLastUseCode(int version) {
        saveInteger(LAST_USE_CODE, version);
    }

    public static int getLastUseCode() {
        // Returns -1 when no code is saved.
        return getInteger(LAST_USE_CODE);
    }

    public static void saveHasOutLogin(boolean outLogin) {
        saveBoolean(HAS_OUT_LOGIN, outLogin);
    }

    public static boolean hasOutLogin() {
        // Defaults to false.
        return getBoolean(HAS_OUT_LOGIN);
    }

    public static void saveReadScrollMode(boolean readReadMode) {
        saveBoolean(READ_SCROLL_MODE, readReadMode);
    }

    public static boolean getReadScrollMode() {
        // Defaults to false.
        return getBoolean(READ_SCROLL_MODE);
    }

    public static void saveFunctionGetVersion(int version) {
        saveInteger(FUNCTION_GET_VERSION, version);
    }

    public static int getFunctionGetVersion() {
        // Returns -1 when no function version is cached.
        return getInteger(FUNCTION_GET_VERSION);
    }

    public static void saveFunctionList(String data) {
        saveString(FUNCTION_LIST_SAVE, data);
    }

    public static String getFunctionList() {
        // Returns "" when no function list is cached.
        return getString(FUNCTION_LIST_SAVE);
    }

    public static void saveMemoryFootData(String data) {
        saveString(MEMORY_FOOT_DATA, data);
    }

    public static String getMemoryFootData() {
        // Returns "" when no footprint data is stored.
        return getString(MEMORY_FOOT_DATA);
    }

    public static void saveHomeCatalogStyle(int style) {
        saveInteger(HOR_STYLE_HOME_CATALOG, style);
    }

    public static int getHomeCatalogStyle() {
        // Returns 0 when no catalog style is saved.
        return getIntegerZero(HOR_STYLE_HOME_CATALOG);
    }

    public static void saveMemoryFoot(boolean isSave) {
        saveBoolean(MEMORY_FOOTPRINT, isSave);
    }

    public static boolean getMemoryFoot() {
        // Defaults to false.
        return getBoolean(MEMORY_FOOTPRINT);
    }

    public static void saveAnnotationY(float y) {
        saveFloat(ANNOTATION_READ_Y, y);
    }

    public static float getAnnotationY() {
        // Returns 0f when no position is saved, so a missing position reads the same as the top.
        return getSharedPreferences().getFloat(ANNOTATION_READ_Y, 0);
    }

    public static void saveAnntaationReadId(String readId) {
        saveString(ANNOTATION_READ_ID, readId);
    }

    public static String getAnnotationReadId() {
        // Returns "" when no annotation is open.
        return getString(ANNOTATION_READ_ID);
    }

    /**
     * 添加和删除都重新覆盖吧
     *
     * @param data
     */
    public static void saveAnnotationList(String data) {
        saveString(ANNOTATION_LIST_SAVE, data);
    }

    public static String getAnnotationList() {
        // Returns "" when no annotation list is stored.
        return getString(ANNOTATION_LIST_SAVE);
    }

    public static void saveAnnotationDownList(String data) {
        saveString(ANNOTATION_DOWN_LIST, data);
    }

    public static String getAnnotationDownList() {
        // Returns "" when nothing is stored.
        return getString(ANNOTATION_DOWN_LIST);
    }

    public static void saveAnnotationDownList2(String data) {
        saveString(ANNOTATION_DOWN_LIST_HISTORY, data);
    }

    public static String getAnnotationDownList2() {
        // Kept under a separate history key, so it does not replace getAnnotationDownList's value.
        return getString(ANNOTATION_DOWN_LIST_HISTORY);
    }

    public static void saveAnnotationSelectList(String data) {
        saveString(ANNOTATION_SELECT_LIST, data);
    }

    public static String getAnnotationSelectList() {
        // Returns "" when nothing is stored.
        return getString(ANNOTATION_SELECT_LIST);
    }

    public static void saveBibleAnnotation(int version) {
        saveInteger(BIBLE_ANNOTATION_VERSION, version);
    }

    public static int getBibleAnnotation() {
        // Returns -1 when no annotation version is cached.
        return getInteger(BIBLE_ANNOTATION_VERSION);
    }


    public static void saveDailyWordShow(boolean show) {
        saveBoolean(DAILY_WORD_SHOW, show);
    }

    public static boolean getDailyWordShow() {
        // Defaults to true.
        return getBooleanTrue(DAILY_WORD_SHOW);
    }

    public static void saveLastReadRecord(String listen) {
        saveString(LAST_READ_LISTEN_RECORD, listen);
    }

    public static String getLastReadRecord() {
        // Returns "" when no listen record exists.
        return getString(LAST_READ_LISTEN_RECORD);
    }

    public static void saveLastReadModeRecord(String record) {
        saveString(LAST_READ_MODE_RECORD, record);
    }

    public static String getLastReadModeRecord() {
        // Returns "" when no read-mode record exists.
        return getString(LAST_READ_MODE_RECORD);
    }

    public static void saveSimpleBibleSize(int size) {
        saveInteger(SIMPLE_BIBLE_TEXT_SIZE, size);
    }

    public static int getSimpleBibleSize() {
        // Returns -1 when never saved. getLineSpaceSave reaches this only through isReadEasyMode,
        // which in this class always returns false.
        return getInteger(SIMPLE_BIBLE_TEXT_SIZE);
    }

    public static void saveShareQrCode(String code) {
        saveString(SHARE_QR_CODE, code);
    }


    public static String getShareQrcode() {
        // Reads the key twice and uses the built-in fallback address when the stored value is
        // empty or absent. Unlike the two getters below, it adds no time parameter.
        return !TextUtils.isEmpty(getString(SHARE_QR_CODE)) ? getString(SHARE_QR_CODE) : "http://app.share.example/";
    }

    public static void saveWxShareQrCode(String code) {
        saveString(SHARE_WX_QR_CODE, code);
    }


    public static String getWxShareQrCode() {
        // Falls back to a built-in page when empty, then passes the result through
        // addTimestampToUrl, so every call returns a fresh time parameter.
        String url = !TextUtils.isEmpty(getString(SHARE_WX_QR_CODE)) ? getString(SHARE_WX_QR_CODE) : "https://wx.share.example/app/phone.html";
        return addTimestampToUrl(url);
    }

    public static void saveCommQrCode(String code) {
        saveString(SHARE_COMM_QR_CODE, code);
    }

    public static String getCommQrCode() {
        // Same fallback and time stamping as getWxShareQrCode, but for a separately stored value.
        String url = !TextUtils.isEmpty(getString(SHARE_COMM_QR_CODE)) ? getString(SHARE_COMM_QR_CODE) : "https://wx.share.example/app/phone.html";
        return addTimestampToUrl(url);
    }


    /**
     * Appends a time query parameter, using "&" when the url already has a "?" and "?" otherwise.
     * "page?id=3" becomes "page?id=3&time=" followed by the stamp. A null url throws at
     * contains().
     */
    public static String addTimestampToUrl(String url) {
        return url + (url.contains("?") ? "&time=" : "?time=") + DateStampUtils.formatUnixTime0(System.currentTimeMillis());
    }

    public static void saveIsVerseNumShow(boolean show) {
        saveBoolean(IS_VERSE_NUM_SHOW, show);
    }

    public static boolean getIsVerseNumShow() {
        // Defaults to true, so verse numbers show until turned off.
        return getBooleanTrue(IS_VERSE_NUM_SHOW);
    }

    /**
     * Writes and commits through its own editor, which has the same effect as saveFloat.
     */
    public static void saveOriginalSavedY(float savedY) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putFloat(ORIGINAL_SAVED_Y, savedY);
        edit.commit();
    }

    public static float getOriginalSavedY() {
        // Returns -1 when nothing is saved, so a saved 0 (the very top) stays distinct from no
        // position.
        return getSharedPreferences().getFloat(ORIGINAL_SAVED_Y, -1);
    }

    /**
     * Landscape counterpart with its own key, so the two orientations keep separate offsets.
     */
    public static void saveHorOriginalSavedY(float savedY) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putFloat(HOR_ORIGINAL_SAVED_Y, savedY);
        edit.commit();
    }

    public static float getHorOriginalSavedY() {
        // Returns -1 when no landscape offset is saved.
        return getSharedPreferences().getFloat(HOR_ORIGINAL_SAVED_Y, -1);
    }

    public static void saveFirstReadMode(boolean isFirst) {
        saveBoolean(IS_FIRST_READ_MODE, isFirst);
    }

    public static boolean isFirstReadMode() {
        // Defaults to true until the first visit is recorded as false.
        return getBooleanTrue(IS_FIRST_READ_MODE);
    }


    /**
     * Writes the same key as saveFunctionDailyWordList, so getFunctionDailyWord returns whichever
     * was called last.
     */
    public static void saveFunctionDailyWord(String word) {
        saveString(SAVED_FUNCTION_DAILY_WORD, word);
    }

    public static void saveFunctionDailyWordList(String word) {
        saveString(SAVED_FUNCTION_DAILY_WORD, word);
    }

    public static String getFunctionDailyWord() {
        // Returns "" when nothing is stored.
        return getString(SAVED_FUNCTION_DAILY_WORD);
    }

    public static void saveDailyData(String data) {
        saveString(SAVED_DAILY_DATA, data);
    }

    public static String getDailyData() {
        // Returns "" when no daily data is cached.
        return getString(SAVED_DAILY_DATA);
    }

    public static void saveDailyHistory(String data) {
        saveString(SAVED_DAILY_HISTORY, data);
    }

    public static String getDailyHistory() {
        // Returns "" when no history is stored.
        return getString(SAVED_DAILY_HISTORY);
    }

    public static void saveDailyWordTypeDate(long date) {
        saveLong(DAILY_WORD_TYPE_DATE, date);
    }

    public static long getDailyWordTypeDate() {
        // Returns -1 when never saved.
        return getLong(DAILY_WORD_TYPE_DATE);
    }

    public static void saveDailyWordTypes(String types) {
        saveString(DAILY_WORD_TYPES, types);
    }

    public static String getDailyWordTypes() {
        // Returns "" when no types are stored.
        return getString(DAILY_WORD_TYPES);
    }

    public static void saveContrastList(Set<String> set) {
        // Logs the set before saving it. A null set throws NullPointerException at toString, so
        // nothing is stored in that case.
        Logger.d("test", set.toString());
        saveStringSet(CONTRAST_LIST, set);
    }

    public static Set<String> getContrastList() {
        Set<String> set = getStringSet(CONTRAST_LIST);
        // Returns a new HashSet copy, so callers can add and remove freely without touching the
        // instance the store holds. The copy is empty when nothing was saved.
        return new HashSet<>(set);
    }

    public static void savReadThemeList(Set<String> set) {
        Logger.d("test", set.toString());
        // Logs and then saves, like saveContrastList; a null set throws before anything is
        // written.
        saveStringSet(CONTRAST_READ_THEME_LIST, set);
    }

    public static Set<String> getReadThemeList() {
        Set<String> set = getStringSet(CONTRAST_READ_THEME_LIST);
        // Copies into a new HashSet so the caller's edits never reach the store's own instance.
        return new HashSet<>(set);
    }


    public static void savReadThemeList2(Set<String> set) {
        // Same log-then-save as the first theme list, but under its own key.
        Logger.d("test", set.toString());
        saveStringSet(CONTRAST_READ_THEME_LIST2, set);
    }

    public static Set<String> getReadThemeList2() {
        // Returns a mutable copy, empty when never saved.
        Set<String> set = getStringSet(CONTRAST_READ_THEME_LIST2);
        return new HashSet<>(set);
    }

    public static void saveDailyWordDate(long date) {
        saveLong(DAILY_WORD_DATE, date);
    }

    public static long getDailyWordDate() {
        // Returns -1 when no date is stored.
        return getLong(DAILY_WORD_DATE);
    }

    public static void saveHomeFirstShow(boolean show) {
        saveBoolean(HOME_FIRST_SHOW, show);
    }

    public static boolean getHomeFirst() {
        // Defaults to true.
        return getBooleanTrue(HOME_FIRST_SHOW);
    }

    public static void saveChapterImgShow(boolean show) {
        saveBoolean(CHAPTER_IMG_SHOW, show);
    }

    public static boolean getChapterImgShow() {
        // Defaults to true.
        return getBooleanTrue(CHAPTER_IMG_SHOW);
    }

    public static void saveIntroVideoShow(boolean show) {
        saveBoolean(INTRO_VIDEO_SHOW, show);
    }

    public static boolean getIntroVideoShow() {
        // Defaults to true.
        return getBooleanTrue(INTRO_VIDEO_SHOW);
    }

    public static void saveImageVideoVersion(int version) {
        saveInteger(TOP_IMAGE_VIDEO_VERSION, version);
    }

    public static int getImageVideoVersion() {
        // Returns -1 when no version is cached.
        return getInteger(TOP_IMAGE_VIDEO_VERSION);
    }

    public static void saveTopImageNoList(String list) {
        saveString(TOP_IMAGE_NO_LIST, list);
    }

    public static String getTopImageNoList() {
        // Returns "" when nothing is stored.
        return getString(TOP_IMAGE_NO_LIST);
    }

    public static void saveTopVideoNoList(String list) {
        saveString(TOP_VIDEO_NO_LIST, list);
    }

    public static String getTopVideoNoList() {
        // Returns "" when nothing is stored.
        return getString(TOP_VIDEO_NO_LIST);
    }

    public static void saveVideoInfo(String data) {
        saveString(TOP_VIDEO_INFO_LIST, data);
    }


    public static String getVideoInfo() {
        // Returns "" when no video info is cached.
        return getString(TOP_VIDEO_INFO_LIST);
    }

    public static void saveVerseSpaceExtra(int extra) {
        saveInteger(VERSE_SPACE_SAVE, extra);
    }

    public static int getVerseSpaceExtra() {
        // Reads with a default of 0 directly, so no extra verse spacing is added until one is
        // saved.
        return getSharedPreferences().getInt(VERSE_SPACE_SAVE, 0);
    }

    public static void saveDailyDate(long date) {
        saveLong(SHARE_DAILY_DATE, date);
    }

    public static long getDailyDate() {
        // Returns -1 when no date is stored.
        return getLong(SHARE_DAILY_DATE);
    }

    public static void savePhoneTextHeight(float height) {
        saveFloat(PHONE_TEXT_CACULATE_HEIGHT, height);
    }

    public static float getPhoneTextHeight() {
        // Returns -1 when no height has been measured and saved, which keeps that case distinct
        // from any real height.
        return getSharedPreferences().getFloat(PHONE_TEXT_CACULATE_HEIGHT, -1);
    }

    public static void saveAltoSpeed(int speed) {
        saveInteger(ALTO_READ_SPEED, speed);
    }

    public static int getAltoSpeed() {
        // Reads with a default of 75 and caps the result at 275. Unset gives 75, stored 300 gives
        // 275, stored 100 gives 100. There is no lower bound.
        int anInt = getSharedPreferences().getInt(ALTO_READ_SPEED, 75);
        return anInt > 275 ? 275 : anInt;
    }

    public static void savePersonSpeed(int speed) {
        saveInteger(PERSON_READ_SPEED, speed);
    }

    public static int getPersonSpeed() {
        // Same default of 75 as getAltoSpeed, but without the 275 cap.
        return getSharedPreferences().getInt(PERSON_READ_SPEED, 75);
    }

    public static void saveAltoReadType(int type) {
        saveInteger(ALTO_READ_VOICE_TYPE, type);
    }

    public static int getAltoReadType() {
        // Returns 0 when no voice type is chosen.
        return getIntegerZero(ALTO_READ_VOICE_TYPE);
    }

    public static void savePersonReadType(String type) {
        saveString(PERSON_READ_VOICE_TYPE, type);
    }

    public static String getPersonReadVoiceType() {
        // Returns "" when no voice type is stored.
        return getString(PERSON_READ_VOICE_TYPE);
    }

    public static void saveAltoReadLoop(int loop) {
        saveInteger(ALTO_READ_LOOP_TYPE, loop);
    }

    public static int getAltoReadLoop() {
        // Returns -1 when no loop type is saved.
        return getInteger(ALTO_READ_LOOP_TYPE);
    }

    public static void savePersonReadLoop(int loop) {
        saveInteger(PERSON_READ_LOOP_TYPE, loop);
    }

    public static int getPersonReadLoop() {
        // Returns -1 when no loop type is saved.
        return getInteger(PERSON_READ_LOOP_TYPE);
    }

    public static void saveReadModeId(String id) {
        saveString(SAVED_READ_MODE_ID, id);
    }

    public static String getReadModeId() {
        // Returns "" when no portrait read-mode id is stored.
        return getString(SAVED_READ_MODE_ID);
    }


    /**
     * Landscape counterpart with its own key, kept separate from the portrait id.
     */
    public static void saveLandReadModeId(String id) {
        saveString(LAND_SAVED_READ_MODE_ID, id);
    }

    public static String getLandReadModeId() {
        // Returns "" when nothing is stored.
        return getString(LAND_SAVED_READ_MODE_ID);
    }


    public static void saveReadModeList(String list) {
        saveString(CACHE_READ_MODE_LIST, list);
    }

    public static String getReadModeList() {
        // Returns "" when no list is cached.
        return getString(CACHE_READ_MODE_LIST);
    }

    public static void saveLandReadModeList(String list) {
        saveString(LAND_CACHE_READ_MODE_LIST, list);
    }

    public static String getLandReadModeList() {
        // Returns "" when no landscape list is cached.
        return getString(LAND_CACHE_READ_MODE_LIST);
    }

    public static void saveLineSpaceSave(int space) {
        saveInteger(LINE_SPACE_SAVE, space);
    }

    public static int getLineSpaceSave() {
        if (getTypeFaceChoiceCN() > 0) {
            // With a Chinese typeface chosen, the stored spacing (default 2) gains a quarter of
            // the text size, using integer division. For example, spacing unset, getBibleSize 22:
            // 2 + 22/4 = 2 + 5 = 7. isReadEasyMode always returns false here, so getBibleSize is
            // the size used.
            return getIntegerDefault(LINE_SPACE_SAVE, 2) + (isReadEasyMode() ? getSimpleBibleSize() : getBibleSize()) / 4;
        }
        // With CN typeface choice 0, the stored spacing or its default of 2 is returned unchanged.
        return getIntegerDefault(LINE_SPACE_SAVE, 2);
    }

    public static int getLineSpaceTrue() {
        // Returns the raw stored spacing (default 2) without the typeface add-on. If a value
        // obtained here is saved back, getLineSpaceSave still adds the size-based increment only
        // once.
        return getIntegerSpace(LINE_SPACE_SAVE);
    }


    /*******************************************************************************************************************
     * * * * * * * * * * * * * * * * * * 经文简洁的新修改 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *******************************************************************************************************************/

    public static void saveReadEasyMode(boolean easyMode) {
        saveBoolean(KEY_READING_EASY_MODE, easyMode);
    }

    public static void saveReadingBibleId(String id) {
        saveString(KEY_READING_BIBLE_ID, id);
    }

    public static String getReadingBibleId() {
        // Returns "" when no bible is selected. The voice-id key below is built from this value.
        return getString(KEY_READING_BIBLE_ID);
    }

    public static void saveReadingPlanBibleId(String id) {
        saveString(KEY_READING_VOICE_ID_PLAN, id);
    }

    public static String getReadingPlanBibleId() {
        String string = getString(KEY_READING_VOICE_ID_PLAN);
        // Uses the plan-specific bible id when one is stored, and otherwise falls back to
        // getReadingBibleId, so plans follow the main reader until they are given their own id.
        return TextUtils.isEmpty(string) ? getReadingBibleId() : string;
    }

    public static void saveReadingVoiceId(String id) {
        // The key is the current reading bible id followed by the constant, so bible "abc" writes
        // "abcKEY_READING_VOICE_ID". Call saveReadingBibleId first, or the voice lands under the
        // previous bible.
        saveString(getReadingBibleId() + KEY_READING_VOICE_ID, id);
    }

    public static String getReadingVoiceId() {
        // Reads the slot of whichever bible is current. Switching bibles switches to that bible's
        // own voice, or "" if none is saved.
        return getString(getReadingBibleId() + KEY_READING_VOICE_ID);
    }

    public static void saveReadingMode(boolean readMode) {
        saveBoolean(EKY_READING_MODE, readMode);
    }

    public static boolean getReadingMode() {
        // Defaults to true.
        return getBooleanTrue(EKY_READING_MODE);
    }

    public static void saveOriginalReadPage(int page) {
        saveInteger(KEY_ORIGINAL_READ_PAGE, page);
    }

    public static int getOriginalPage() {
        // Returns 0 when no page is saved.
        return getIntegerZero(KEY_ORIGINAL_READ_PAGE);
    }

    public static void saveOriginalTextSize(int size) {
        saveInteger(KEY_ORIGINAL_TEXT_SIZE, size);
    }

    public static int getOriginalTextSize() {
        // Maps the unset value -1 to a default size of 18, reading the store twice. Any other
        // stored size is returned as it is.
        return getInteger(KEY_ORIGINAL_TEXT_SIZE) == -1 ? 18 : getInteger(KEY_ORIGINAL_TEXT_SIZE);
    }

    public static void saveOriginalSim(String key) {
        saveString(KEY_ORIGINAL_SIM, key);
    }

    public static String getOriginalSim() {
        // Returns "" when nothing is stored.
        return getString(KEY_ORIGINAL_SIM);
    }

    public static void saveOriginalHistory(String key) {
        saveString(KEY_ORIGINAL_SEARCH_HISTORY, key);
    }

    public static String getOriginalHistory() {
        // Returns "" when no search history exists.
        return getString(KEY_ORIGINAL_SEARCH_HISTORY);
    }


    public static void saveOriginalDicHistory(String key) {
        saveString(KEY_ORIGINAL_DIC_SEARCH_HISTORY, key);
    }

    public static String getOriginalDicHistory() {
        // Returns "" when no dictionary search history exists.
        return getString(KEY_ORIGINAL_DIC_SEARCH_HISTORY);
    }

    public static void saveOriginalRead(int id) {
        saveInteger(KEY_ORIGINAL_READ, id);
    }

    public static int getOriginalRead() {
        // Maps the unset -1 to 0 and returns any other stored id.
        return getInteger(KEY_ORIGINAL_READ) == -1 ? 0 : getInteger(KEY_ORIGINAL_READ);
    }

    public static void saveShowBibleSuggest(boolean needShow) {
        saveBoolean(KEY_SHOW_BIBLE_SUGGEST, needShow);
    }

    public static boolean getShowBibleSuggest() {
        // Defaults to true.
        return getBooleanTrue(KEY_SHOW_BIBLE_SUGGEST);
    }

    public static void saveFunctionHideList(Set<String> list) {
        saveStringSet(KEY_FUNCTION_HIDE_LIST, list);
    }

    public static Set<String> getFunctionHideList() {
        // Returns an empty set when no functions are hidden; copy it before editing.
        return getStringSet(KEY_FUNCTION_HIDE_LIST);
    }


    public static void saveReadingOriginal(String original) {
        saveString(KEY_READING_ORIGINAL, original);
    }

    public static String getReadingOriginal() {
        // Returns "" when nothing is stored.
        return getString(KEY_READING_ORIGINAL);
    }


    public static void saveCatalogShowMode(boolean showMode) {
        saveBoolean(KEY_CATALOG_SHOW_MODE, showMode);
    }

    public static boolean getCatalogShowMode() {
        // Defaults to false.
        return getBoolean(KEY_CATALOG_SHOW_MODE);
    }

    public static void saveHomeShowMode(boolean showMode) {
        saveBoolean(KEY_HOME_SHOW_MODE, showMode);
    }

    public static boolean getHomeShowMode() {
        // Defaults to true.
        return getBooleanTrue(KEY_HOME_SHOW_MODE);
    }

    /**
     * 底部笔记板块是否显示
     *
     * @param showMode
     */
    public static void saveHomeNoteShow(boolean showMode) {
        saveBoolean(KEY_HOME_NOTE_SHOW, showMode);
    }

    public static boolean getHomeNoteShow() {
        // Defaults to true, so the note section shows until hidden.
        return getBooleanTrue(KEY_HOME_NOTE_SHOW);
    }

    public static void saveGalleryVersion(int version) {
        saveInteger(KEY_GALLERY_VERSION, version);
    }

    public static int getGalleryVersion() {
        // Returns -1 when no gallery version is cached.
        return getInteger(KEY_GALLERY_VERSION);
    }

    public static void saveGalleryList(String list) {
        saveString(KEY_GALLERY_LIST, list);
    }

    public static String getGalleryList() {
        // Returns "" when no gallery list is cached.
        return getString(KEY_GALLERY_LIST);
    }


    public static void saveSystemLanguage(int currentPosition) {
        saveInteger(KEY_LANGUAGE_OPEN, currentPosition);
    }

    /**
     * Returns the int from getInteger boxed, so it is never null and is -1 when nothing is saved.
     */
    public static Integer getSystemLanguage() {
        return getInteger(KEY_LANGUAGE_OPEN);
    }

    public static void saveHasMessage(boolean hasMessage) {
        saveBoolean(KEY_HAS_MESSAGE, hasMessage);
    }

    public static boolean getHasMessage() {
        // Defaults to false.
        return getBoolean(KEY_HAS_MESSAGE);
    }

    public static void saveShowTranslate(boolean show) {
        saveBoolean(KEY_SHOW_TRANSLATE, show);
    }

    public static boolean getShowTranslate() {
        // Defaults to true.
        return getBooleanTrue(KEY_SHOW_TRANSLATE);
    }


    public static void saveMessageList(String list) {
        saveString(KEY_MESSAGE_LIST, list);
    }

    public static String getMessageList() {
        // Returns "" when no messages are cached.
        return getString(KEY_MESSAGE_LIST);
    }

    public static void saveMessageVersion(int version) {
        saveInteger(KEY_MESSAGE_VERSION, version);
    }

    public static int getMessageVersion() {
        // Returns -1 when no message version is cached.
        return getInteger(KEY_MESSAGE_VERSION);
    }


    public static void saveMessageRead(Set<String> strings) {
        saveStringSet(KEY_MESSAGE_READ, strings);
    }

    public static Set<String> getMessageRead() {
        // Returns an empty set when nothing is marked read; copy it before adding ids.
        return getStringSet(KEY_MESSAGE_READ);
    }


    public static void saveNotFirstOpen(boolean open) {
        saveBoolean(FIRST_OPEN, open);
    }

    public static boolean getNotFirstOpen() {
        // Defaults to false until true is saved.
        return getBoolean(FIRST_OPEN);
    }

    public static void saveReadTime(long timeLong) {
        saveLong(KEY_READ_TIME, timeLong);
    }

    public static long getReadTime() {
        // Returns -1 when no total has been saved.
        return getLong(KEY_READ_TIME);
    }


    public static long getTodayReadTime() {
        long epochDay = Tools.getNoeEpochDay();
        // One entry per epoch day from Tools.getNoeEpochDay, for example
        // "KEY_TODAY_READ_TIME19000". A new day reads a fresh key and returns -1 until something
        // is saved; entries for earlier days stay in the store.
        return getLong(KEY_TODAY_READ_TIME + epochDay);
    }

    public static void saveTodayReadTime(long timeLong) {
        // Writes under the same per-day key as the getter. Any exception is printed and swallowed,
        // so callers never see a failure.
        long nowDay = Tools.getNoeEpochDay();
        try {
            saveLong(KEY_TODAY_READ_TIME + nowDay, timeLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveUserId(String id) {
        saveString(USER_ACCOUNT_KEY, id);
    }

    public static String getUserID() {
        // Returns "" when no user is logged in or nothing is saved.
        return getString(USER_ACCOUNT_KEY);
    }

    public static void saveUserToken(String token) {
        saveString(USER_TOKEN, token);
    }

    public static String getUserToken() {
        // Returns "" when no token is stored.
        return getString(USER_TOKEN);
    }

    public static void saveUserInfo(String info) {
        saveString(USER_INFO, info);
    }

    public static String getUserInfo() {
        // Returns "" when no user info is stored.
        return getString(USER_INFO);
    }


    public static void saveDark(boolean isdark) {
        saveBoolean(DARK_MODE_KEY, isdark);
    }

    public static boolean getDark() {
        // Defaults to false.
        return getBoolean(DARK_MODE_KEY);
    }

    public static boolean getSystemDark() {
        // Reads the same key as getDark, so both always return the same value.
        return getBoolean(DARK_MODE_KEY);
    }


    public static void saveStyleColor(String color) {
        saveString(STYLE_COLOR, color);
    }

    public static String getStyleColor() {
        // Returns "red" when the stored value is empty or absent.
        return !TextUtils.isEmpty(getString(STYLE_COLOR)) ? getString(STYLE_COLOR) : "red";
    }


    public static void saveReadRecord(int comparison) {
        saveInteger(READ_RECORD, comparison);
    }

    public static int getReadRecord() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(READ_RECORD);
    }

    public static void saveReadMode(boolean readMode) {
        saveBoolean(READ_MODE, readMode);
    }

    public static boolean getReadMode() {
        // Defaults to false.
        return getBoolean(READ_MODE);
    }

    public static void saveChangeHost(boolean changeHost) {
        saveBoolean(CHANGE_HOST, changeHost);
    }

    public static boolean getChangeHost() {
        // Defaults to false.
        return getBoolean(CHANGE_HOST);
    }

    public static void saveGoneChangeHost(boolean changeHost) {
        saveBoolean(GONE_CHANGE_HOST, changeHost);
    }

    public static boolean getGoneChangeHost() {
        // Defaults to false.
        return getBoolean(GONE_CHANGE_HOST);
    }


    public static void savePagingVolume(boolean volume) {
        saveBoolean(PAGING_VOLUME, volume);
    }

    public static boolean getPagingVolume() {
        // Defaults to false.
        return getBoolean(PAGING_VOLUME);
    }


    public static void saveBibleSize(int textSize) {
        saveInteger(BIBLE_TEXT_SIZE, textSize);
    }

    public static int getBibleSize() {
        // Reads with a default of 20 directly. getLineSpaceSave uses this value for its size-based
        // spacing add-on.
        return getSharedPreferences().getInt(BIBLE_TEXT_SIZE, 20);
    }

    public static void saveArea(String area) {
        saveString(PRE_AREA, area);
    }

    public static String getArea() {
        // Returns "" when no area is stored.
        return getString(PRE_AREA);
    }

    public static void savePrePhone(String phone) {
        saveString(PRE_PHONE, phone);
    }

    public static String getPrePhone() {
        // Returns "" when no phone is stored.
        return getString(PRE_PHONE);
    }

    public static void saveReadingId(String id) {
        saveString(READING_BOOK_ID, id);
    }

    public static String getReadingId() {
        // Returns a built-in default id when the stored value is empty or absent.
        return !TextUtils.isEmpty(getString(READING_BOOK_ID)) ? getString(READING_BOOK_ID) : "bible_cuv_simple";
    }


    /**
     * 全局背景颜色的取值处理
     */

    public static void saveBibleBackColor(int backColor) {
        saveInteger(COLOR_BACK_SAVE, backColor);
    }

    public static int getBibleBackColor() {
        // getIntegerTwo, with its -2 default, only tests whether a colour is present. -1 cannot
        // serve as "unset" because it is a real ARGB value (opaque white). When present, the value
        // is re-read through getInteger. A stored -2 is treated as unset and replaced by
        // NumSetUtils.backChoose()[0].
        return getIntegerTwo(COLOR_BACK_SAVE) != -2 ? getInteger(COLOR_BACK_SAVE) : NumSetUtils.backChoose()[0];
    }

    public static void saveBibleTextColor(int textColor) {
        saveInteger(COLOR_TEXT_SAVE, textColor);
    }

    public static int getBibleTextColor() {
        // Same presence test, with NumSetUtils.textChoose()[0] as the fallback.
        return getIntegerTwo(COLOR_TEXT_SAVE) != -2 ? getInteger(COLOR_TEXT_SAVE) : NumSetUtils.textChoose()[0];
    }

    public static void saveBibleDrawColor(int drawColor) {
        saveInteger(COLOR_DRAW_SAVE, drawColor);
    }

    public static int getBibleDrawColor() {
        // Same presence test, with NumSetUtils.drawChoose()[0] as the fallback.
        return getIntegerTwo(COLOR_DRAW_SAVE) != -2 ? getInteger(COLOR_DRAW_SAVE) : NumSetUtils.drawChoose()[0];
    }

    public static void saveBibleSelectColor(int selectColor) {
        saveInteger(COLOR_SELECT_SAVE, selectColor);
    }

    public static int getBibleSelectColor() {
        // Same presence test, with NumSetUtils.selectChoose()[0] as the fallback.
        return getIntegerTwo(COLOR_SELECT_SAVE) != -2 ? getInteger(COLOR_SELECT_SAVE) : NumSetUtils.selectChoose()[0];
    }


    public static void saveTypeChoice(int choice) {
        saveInteger(TYPE_CHOICE, choice);
    }

    public static int getTypeChoice() {
        // Returns 0 when nothing is saved.
        return getIntegerZero(TYPE_CHOICE);
    }

    /**
     * 译本相关的处理
     *
     * @param lang
     */

    public static void saveTransList(String lang) {
        saveString(TRANS_BOOK_LIST, lang);
    }

    public static String getTransList() {
        // Returns "" when no translation list is cached.
        return getString(TRANS_BOOK_LIST);
    }


    //已下载的圣经列表
    public static void saveAlreadyDown(String alreadyDown) {
        saveString(ALREADY_DOWNLOAD_LIST, alreadyDown);
    }

    public static String getAlreadyDown() {
        // Returns "" when nothing has been downloaded.
        return getString(ALREADY_DOWNLOAD_LIST);
    }

    public static void saveAllBibleList(String list) {
        saveString(ALL_BIBLE_LIST, list);
    }

    public static String getAllBibleList() {
        // Returns "" when no bible list is cached.
        return getString(ALL_BIBLE_LIST);
    }

    public static void saveAllBibleVersion(int version) {
        saveInteger(BIBLE_LIST_VERSION, version);
    }

    public static int getAllBibleVersion() {
        // Returns -1 when no list version is cached.
        return getInteger(BIBLE_LIST_VERSION);
    }


    public static void saveSearchHistory(String content) {
        saveString(SEARCH_HISTORY_LIST, content);
    }

    public static String getSearchHistory() {
        // Returns "" when no history exists.
        return getString(SEARCH_HISTORY_LIST);
    }

    public static void saveSearchDictionaryHistory(String content) {
        saveString(DICTIONARY_HISTORY, content);
    }

    public static String getDictionaryHistory() {
        // Returns "" when no dictionary history exists.
        return getString(DICTIONARY_HISTORY);
    }

    public static void saveDictionaryList(String content) {
        saveString(BIBLE_DICTIONARY_LIST, content);
    }

    public static String getDictionary() {
        // Returns "" when no dictionary list is cached.
        return getString(BIBLE_DICTIONARY_LIST);
    }

    public static void saveDictionaryRead(String content) {
        saveString(BIBLE_DICTIONARY_READ, content);
    }

    public static String getDictionaryRead() {
        // Returns "" when nothing is stored.
        return getString(BIBLE_DICTIONARY_READ);
    }

    public static void saveDictionaryVersion(int version) {
        saveInteger(BIBLE_DICTIONARY_VERSION, version);
    }

    public static void saveGroupLeaders(int version) {
        saveInteger(KEY_GROUP_LEADERS, version);
    }

    public static int getGroupLeaders() {
        // Returns -1 when nothing is saved.
        return getInteger(KEY_GROUP_LEADERS);
    }


    public static int getDictionaryVersion() {
        // Returns -1 when no dictionary version is cached.
        return getInteger(BIBLE_DICTIONARY_VERSION);
    }

    public static void saveDictionaryLoad(String content) {
        saveString(BIBLE_DICTIONARY_LOAD, content);
    }

    public static String getDictionaryLoad() {
        // Returns "" when nothing is stored.
        return getString(BIBLE_DICTIONARY_LOAD);
    }


    public static void saveReadRecordList(String list) {
        saveString(BIBLE_READ_RECORD_LIST, list);
    }

    public static String getReadRecordList() {
        // Returns "" when no records exist.
        return getString(BIBLE_READ_RECORD_LIST);
    }

    public static void saveCatalogLayout(boolean weight) {
        saveBoolean(CATALOG_LAYOUT, weight);
    }

    public static boolean getCatalogLayout() {
        // Defaults to false.
        return getBoolean(CATALOG_LAYOUT);
    }

    public static void saveChapterVisible(boolean visible) {
        saveBoolean(CHAPTER_VISIBLE, visible);
    }

    public static boolean getChapterVisible() {
        // While the in-memory VisibleTmp flag is true, this returns true whatever is stored.
        // Otherwise it falls back to the stored flag, which defaults to true.
        if (VisibleTmp) return true;
        return getBooleanTrue(CHAPTER_VISIBLE);
    }

    public static void saveVersesVisible(boolean bool) {
        saveBoolean(VERSES_VISIBLE, bool);
    }

    public static boolean getVersesVisible() {
        // Defaults to true.
        return getBooleanTrue(VERSES_VISIBLE);
    }

    public static void saveHomeVersesVisible(boolean bool) {
        saveBoolean(HOME_VERSE_VISIBLE, bool);
    }

    public static boolean getHomeVersesVisible() {
        // Defaults to false.
        return getBoolean(HOME_VERSE_VISIBLE);
    }

    public static void saveBibleStudyGroupDto(String result) {
        saveString(BIBLE_STUDY_GROUPDTO, result);
    }

    public static String getBibleStudyGroupDto() {
        // Returns "" when no group data is cached.
        return getString(BIBLE_STUDY_GROUPDTO);
    }

    public static void saveNextTime(long timestamp) {
        saveLong(READ_TIME, timestamp);
    }

    public static long getNextTime() {
        // Returns -1 when no time is stored.
        return getLong(READ_TIME);
    }

    public static void saveImageUpload(OssDto content) {
        // Serializes the whole OssDto to JSON with Gson and stores it as one string.
        String json = new Gson().toJson(content);
        saveString(KEY_IMAGE_UPLOAD, json);
    }


    public static OssDto getImageUpload() {
        Gson gson = new Gson();
        String yourJsonString = getString(KEY_IMAGE_UPLOAD);
        try {
            // Parses the stored JSON back into an OssDto. Any exception while parsing is printed
            // and replaced by a new empty OssDto instead of propagating.
            return gson.fromJson(yourJsonString, OssDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new OssDto();
        }
    }

    public static void saveCardMode(boolean readMode) {
        saveBoolean(KEY_CARD_MODE, readMode);
    }

    public static boolean getCardMode() {
        // Defaults to true.
        return getBooleanTrue(KEY_CARD_MODE);
    }

    public static void saveCardToNext(boolean readToNext) {
        saveBoolean(KEY_CARD_TO_NEXT, readToNext);
    }

    public static boolean getCardToNext() {
        // Defaults to false.
        return getBoolean(KEY_CARD_TO_NEXT);
    }


    public static void saveVoiceToNext(boolean readToNext) {
        saveBoolean(VOICE_CARD_TO_NEXT, readToNext);
    }

    public static boolean getVoiceToNext() {
        // Defaults to false.
        return getBoolean(VOICE_CARD_TO_NEXT);
    }


    public static void saveScrollMax(boolean maxShow) {
        saveBoolean(KEY_SCROLL_MAX, maxShow);
    }

    public static boolean getScrollMax() {
        // Defaults to true.
        return getBooleanTrue(KEY_SCROLL_MAX);
    }


    public static void saveBibleChoose(int chooseId) {
        saveInteger(KEY_BIBLE_CHOOSE, chooseId);
    }

    public static int getBibleChoose() {
        // Maps the unset -1 to 0, so the first bible is chosen until another id is saved.
        return getInteger(KEY_BIBLE_CHOOSE) == -1 ? 0 : getInteger(KEY_BIBLE_CHOOSE);
    }

    public static void saveIsInitVoice(boolean bool) {
        saveBoolean(IsInitVoice, bool);
    }

    public static boolean isInitVoice() {
        // Defaults to false.
        return getBoolean(IsInitVoice);
    }

    /**
     * 底层方法
     */

    private static void saveBoolean(String key, boolean content) {
        // Every save helper follows this pattern. commit writes to disk synchronously on the
        // calling thread and returns a success flag, which is ignored here.
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putBoolean(key, content);
        edit.commit();
    }

    //默认值为true
    private static boolean getBooleanTrue(String key) {
        SharedPreferences un = getSharedPreferences();
        // Use this for features that stay on until switched off. Moving an accessor between this
        // and getBoolean flips the result for users who never saved a value.
        return un.getBoolean(key, true);
    }

    private static boolean getBoolean(String key) {
        SharedPreferences un = getSharedPreferences();
        // Default false, for features that stay off until switched on.
        return un.getBoolean(key, false);
    }


    private static void saveFloat(String key, float content) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putFloat(key, content);
        edit.commit();
    }

    /**
     * Public, so other classes can write ints under their own keys. Despite the parameter name,
     * any int is stored.
     */
    public static void saveInteger(String key, int color) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putInt(key, color);
        edit.commit();
    }

    /**
     * Public. The -1 default is what many getters above treat as "never saved", and some map it to
     * 0 or to another value.
     */
    public static int getInteger(String key) {
        SharedPreferences un = getSharedPreferences();
        return un.getInt(key, -1);
    }

    private static int getIntegerDefault(String key, int defauleInt) {
        SharedPreferences un = getSharedPreferences();
        // Used where a key has its own non-zero default, such as the 75 speed defaults and the
        // spacing default of 2.
        return un.getInt(key, defauleInt);
    }

    private static int getIntegerSpace(String key) {
        SharedPreferences un = getSharedPreferences();
        // Fixed default of 2, used only for the raw line-spacing value.
        return un.getInt(key, 2);
    }

    private static int getIntegerZero(String key) {
        SharedPreferences un = getSharedPreferences();
        // Default 0 for counters, choices and offsets that start at the first item.
        return un.getInt(key, 0);
    }

    private static int getIntegerTwo(String key) {
        SharedPreferences un = getSharedPreferences();
        // Default -2 serves the colour getters as a presence probe, since -1 is a valid colour.
        return un.getInt(key, -2);
    }


    private static void saveLong(String key, long color) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.putLong(key, color);
        edit.commit();
    }

    /**
     * The -1 default makes a never-saved epoch-day timestamp older than any real day, so the
     * read-history getters treat it as expired.
     */
    private static long getLong(String key) {
        SharedPreferences un = getSharedPreferences();
        return un.getLong(key, -1);
    }


    private static void saveString(String key, String content) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        // Passing a null content to putString removes the key, so later reads fall back to the
        // getter's default.
        edit.putString(key, content);
        edit.commit();
    }

    private static String getString(String key) {
        SharedPreferences un = getSharedPreferences();
        // Default "". Getters that test with TextUtils.isEmpty treat a missing key and a saved
        // empty string the same.
        return un.getString(key, "");
    }

    private static String getString(String key, String defaultValue) {
        SharedPreferences un = getSharedPreferences();
        // The supplied default is used only when the key is absent, not when an empty string was
        // saved.
        return un.getString(key, defaultValue);
    }

    private static void saveStringSet(String key, Set<String> set) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        // Stores the given set. Callers above build a new HashSet before saving instead of editing
        // the one they read.
        edit.putStringSet(key, set);
        edit.commit();
    }

    private static Set<String> getStringSet(String key) {
        SharedPreferences un = getSharedPreferences();
        // Creates a fresh empty default on each call. Any set the store returns must not be
        // modified in place, which is why some getters copy it.
        return un.getStringSet(key, new HashSet<>());
    }

    //设置一个标记，标记在今天有网的情况下，已经正常使用APP
    public static void saveNoHttpDay(long content) {
        saveLong(KEY_NO_HTTP_DAY, content);
    }

    //设置一个标记，标记在今天有网的情况下，已经正常使用APP
    public static long getNoHttpDay() {
        return getLong(KEY_NO_HTTP_DAY);
    }


    /**
     * Public, so callers can delete any key. It commits synchronously like the save helpers.
     */
    public static void removeKey(String key) {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Every helper reaches the store through here on each call. The store normally comes from the
     * SharedPreferencesUtils singleton; if that throws, the exception is printed and a
     * private-mode preferences file is opened through MyApp instead.
     */
    private static SharedPreferences getSharedPreferences() {
        try {
            return SharedPreferencesUtils.getInstance().getSP();
        } catch (Exception e) {
            e.printStackTrace();
            return MyApp.getInstance().getSharedPreferences("bible_vip_zhu_nei", Context.MODE_PRIVATE);
        }
    }

    public static void savePayDismissDay(long content) {
        saveLong(KEY_PAY_DISMISS_DAY, content);
    }

    public static long getPayDismissDay() {
        // Returns -1 when no dismiss day is stored.
        return getLong(KEY_PAY_DISMISS_DAY);
    }

    public static void saveAppInitTime(long content) {
        saveLong(KEY_APP_INIT_TIME, content);
    }

    public static long getAppInitTime() {
        // Returns -1 when no init time is stored.
        return getLong(KEY_APP_INIT_TIME);
    }

    public static void saveGroupNickname(String nickname) {
        saveString(KEY_GROUP_REMAKENAME, nickname);
    }

    public static String getGroupNickname() {
        // Returns "" when no nickname is stored.
        return getString(KEY_GROUP_REMAKENAME);
    }

    public static void savePlanReadVoicePosition(int position) {
        saveInteger(KEY_PLAN_READ_VOICE_POSITION, position);
    }

    public static int getPlanReadVoicePosition() {
        // Returns -1 when no position is saved.
        return getInteger(KEY_PLAN_READ_VOICE_POSITION);
    }

    public static void saveGroupNoticeTime(long groupID, long nowTime) {
        // One time per group id, appended directly: group 42 writes "KEY_GROUP_NOTICETIME42".
        saveLong(KEY_GROUP_NOTICETIME + groupID, nowTime);
    }

    public static long getGroupNoticeTime(long groupID) {
        // Returns -1 for a group with no recorded notice time.
        return getLong(KEY_GROUP_NOTICETIME + groupID);
    }

    public static void saveBibleBookJson(String json) {
        saveString(KEY_BIBLE_BOOK_JSON, json);
    }

    public static String getBibleBookJson() {
        // Returns "" when no book JSON is cached.
        return getString(KEY_BIBLE_BOOK_JSON);
    }

    public static void saveReadHistoryOffset(String id, int offset) {
        // Stamps today's epoch day under the shared day key before storing the offset. Saving
        // either the offset or the position refreshes freshness for both values of this id.
        saveLong(KEY_DAY + id, Tools.getNoeEpochDay());
        saveInteger(KEY_READ_HISTORY_OFFSET + id, offset);
    }

    public static int getReadHistoryOffset(String id) {
        int defaultOffset = 0;
        String key = KEY_DAY + id;
        // Expires after seven days. With today 19000, a stamp of 18993 gives 18993 >= 18993, so 0
        // is returned; a stamp of 18994 returns the stored offset. A missing stamp reads -1 and
        // always expires.
        if (Tools.getNoeEpochDay() - 7 >= getLong(key)) {
            return defaultOffset;
        }
        // If only saveReadHistoryPosition stamped this id, the day check passes but no offset
        // exists, so -1 is returned.
        return getInteger(KEY_READ_HISTORY_OFFSET + id);
    }

    public static void saveReadHistoryPosition(String id, int offset) {
        // Shares the day stamp with saveReadHistoryOffset, so both values for this id expire
        // together.
        saveLong(KEY_DAY + id, Tools.getNoeEpochDay());
        saveInteger(KEY_READ_HISTORY_POSITION + id, offset);
    }

    public static int getReadHistoryPosition(String id) {
        int defaultOffset = 0;
        String key = KEY_DAY + id;
        // Same seven-day rule as getReadHistoryOffset, applied to the position key.
        if (Tools.getNoeEpochDay() - 7 >= getLong(key)) {
            return defaultOffset;
        }
        // Returns -1 when the day stamp is fresh but no position was saved for this id.
        return getInteger(KEY_READ_HISTORY_POSITION + id);
    }


    public static void savePlayingPosition(String id, int offset) {
        // Stores no day stamp, so this position never expires, unlike the read-history values.
        saveInteger(KEY_READ_PLAYING_POSITION + id, offset);
    }

    public static int getPlayingPosition(String id) {
        int defaultOffset = getInteger(KEY_READ_PLAYING_POSITION + id);
        // Maps the unset -1, and any other negative value, to 0.
        return defaultOffset < 0 ? 0 : defaultOffset;
    }

    public static String isHomeShowPopupType(long key) {
        // Returns the stored type string for this key, or "" when none is saved.
        return getString(HOME_SHOW_POPUP_TYPE + key);
    }

    public static void saveHomeShowPopupType(long key, String type) {
        saveString(HOME_SHOW_POPUP_TYPE + key, type);
    }

    public static long getPopupNpochDay() {
        // Returns -1 when no popup day is stored.
        return getLong(HOME_SHOW_POPUP_DAY);
    }

    public static void savePopupNpochDay(long popupDay) {
        saveLong(HOME_SHOW_POPUP_DAY, popupDay);
    }

    public static boolean getOtherHomeHide() {
        // Defaults to false.
        return getBoolean(OTHER_HOME_HIDE);
    }

    public static void saveOtherHomeHide(boolean hide) {
        saveBoolean(OTHER_HOME_HIDE, hide);
    }

    public static String getOtherPageDate() {
        // Returns "" when no date is stored.
        return getString(OTHER_PAGE_DATE);
    }

    public static void saveOtherPageDate(String date) {
        saveString(OTHER_PAGE_DATE, date);
    }

    public static List<VideoSpeakerDto> getVideoSpeakerRecords() {
        String json = getString(KEY_VIDEO_SPEAKER_LIST);
        List<VideoSpeakerDto> list;
        if (json != "") {
            // The anonymous TypeToken subclass records the full List<VideoSpeakerDto> type, which
            // erasure would otherwise lose, so the parser builds elements of the right class.
            list = Tools.getJson2ArrayList(json, new TypeToken<List<VideoSpeakerDto>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }
        // Returns the list parsed from the stored JSON, or a new empty ArrayList when the stored
        // string is the empty default.
        return list;
    }

    public static void saveVideoSpeakerRecords(List<VideoSpeakerDto> list) {
        // Serializes the whole list and replaces the previous value. To change one entry, read the
        // list, edit it and save it back.
        Gson gson = new Gson();
        saveString(KEY_VIDEO_SPEAKER_LIST, gson.toJson(list));
    }

    public static List<MediaRecordModel> getVideoDownloadRecords() {
        String json = getString(KEY_VIDEO_DOWNLOAD_LIST);
        List<MediaRecordModel> list;
        if (json != "") {
            // Uses the same TypeToken parsing as the speaker list, but for MediaRecordModel items.
            list = Tools.getJson2ArrayList(json, new TypeToken<List<MediaRecordModel>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public static void saveVideoDownloadRecords(List<MediaRecordModel> list) {
        // Replaces the whole stored download list with the serialized list passed in.
        Gson gson = new Gson();
        saveString(KEY_VIDEO_DOWNLOAD_LIST, gson.toJson(list));
    }

    public static List<MediaRecordModel> getVideoPlayRecords() {
        String json = getString(KEY_VIDEO_PLAY_LIST);
        List<MediaRecordModel> list;
        if (json != "") {
            // Parses the play records with the same TypeToken approach, under its own key.
            list = Tools.getJson2ArrayList(json, new TypeToken<List<MediaRecordModel>>() {
            }.getType());
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    public static void saveVideoPlayRecords(List<MediaRecordModel> list) {
        // Replaces the whole stored play list.
        Gson gson = new Gson();
        saveString(KEY_VIDEO_PLAY_LIST, gson.toJson(list));
    }

    public static void onClearVersionUp() {
        // Raises the counter by one, reading unset as 0, so the first call stores 1. Every URL
        // mapping saved under the previous counter becomes unreachable.
        saveClearVersion(getClearVersion() + 1);
    }

    private static void saveClearVersion(int i) {
        // Private, so the counter only ever changes through onClearVersionUp, or is reset by
        // clear().
        saveInteger(KEY_CLEAR_VERSION, i);
    }

    private static int getClearVersion() {
        int i = getInteger(KEY_CLEAR_VERSION);
        // Maps -1 (never saved) and any other negative to 0, so keys start at "save_in_url0_".
        return i < 0 ? 0 : i;
    }


    public static String getLanguageUserVoice() {
        // Returns "" when nothing is stored.
        return getString(KEY_LANGUAGE_USER);
    }

    public static void saveLanguageUserVoice(String json) {
        saveString(KEY_LANGUAGE_USER, json);
    }

    public static String getLanguageUserAnnotation() {
        String json = getString(KEY_LANGUAGE_USER_Annotation);
        // Turns a stored "[]" into "", so callers see an empty list the same way as a missing
        // value.
        if ("[]".equals(json)) {
            json = "";
        }
        return json;
    }


    public static void saveLanguageUserAnnotation(String json) {
        // A "[]" is never written, so the previous non-empty value survives. Saving "" does
        // overwrite it.
        if (!"[]".equals(json)) {
            saveString(KEY_LANGUAGE_USER_Annotation, json);
        }
    }


    public static void saveLanguageUserDictionary(String json) {
        // Same rule as saveLanguageUserAnnotation: "[]" is skipped and any other value overwrites.
        if (!"[]".equals(json)) {
            saveString(KEY_LANGUAGE_USER_DICTIONARY, json);
        }
    }

    public static String getLanguageUserDictionary() {
        String json = getString(KEY_LANGUAGE_USER_DICTIONARY);
        // Normalizes "[]" to "", matching the annotation getter.
        if ("[]".equals(json)) {
            json = "";
        }
        return json;
    }

    public static String getLanguageUserTranslate() {
        // Returns "" when nothing is stored.
        return getString(KEY_LANGUAGE_USER_Translate);
    }

    public static void saveLanguageUserTranslate(String json) {
        saveString(KEY_LANGUAGE_USER_Translate, json);
    }


    public static boolean getAutoHost() {
        // Defaults to true.
        return getBooleanTrue(AUTO_HOST);
    }

    public static void saveAutoHost(boolean autoMatic) {
        saveBoolean(AUTO_HOST, autoMatic);
    }


    public static void saveApiDomain(String domain) {
        saveString(API_DOMAIN, domain);
    }

    public static String getApiDomain() {
        // Returns "" when no domain is saved.
        return getString(API_DOMAIN);
    }

    public static void saveHostJson(String json) {
        saveString(HOST_JSON, json);
    }

    public static String getHostJson() {
        // Returns "" when no host JSON is cached.
        return getString(HOST_JSON);
    }

    public static String getInputHostJson() {
        // Returns the value written by saveJson2ArrayList, or "" when none.
        return getString(INPUT_HOST_JSON);
    }

    public static void saveJson2ArrayList(String json) {
        // Writes the key that getInputHostJson reads.
        saveString(INPUT_HOST_JSON, json);
    }

    public static long getOpenAppTime() {
        // Returns -1 when no open time is stored.
        return getLong(OPEN_APP_TIME);
    }

    public static void saveOpenAppTime(long openTime) {
        saveLong(OPEN_APP_TIME, openTime);
    }

    public static long getGoogle1Click() {
        // Returns -1 when nothing is stored.
        return getLong(Google_1_Click);
    }

    public static void setGoogle1Click(long openTime) {
        saveLong(Google_1_Click, openTime);
    }

    public static int getGoogleCanceledNum() {
        // Returns -1 when no count is stored.
        return getInteger(Google_Canceled_Num);
    }

    public static void setGoogleCanceledNum(int openTime) {
        saveInteger(Google_Canceled_Num, openTime);
    }


    public static void saveAllBibleAnnotationList(String list) {
        saveString(ALL_BIBLEANNOTAT_LIST, list);
    }

    public static String getllBibleAnnotationList() {
        // Returns "" when no list is stored.
        return getString(ALL_BIBLEANNOTAT_LIST);
    }

    public static String getQRHostJson() {
        // Returns "" when nothing is stored.
        return getString(QR_HOST);
    }

    public static void saveQRHostJson(String json) {
        saveString(QR_HOST, json);
    }


    public static void saveHostResetJson(String domain) {
        saveString(HOST_RESET, domain);
    }

    public static String getHostResetJson() {
        // Returns "" when nothing is stored.
        return getString(HOST_RESET);
    }

    public static void saveLanguageChage(boolean change) {
        saveBoolean(LANGUAGE_IS_CHANGE, change);
    }

    public static boolean getLanguageChage() {
        // Defaults to false.
        return getBoolean(LANGUAGE_IS_CHANGE);
    }

    public static boolean getPressToSearch() {
        // Defaults to false.
        return getBoolean(PRESS_TO_SEARCH);
    }

    public static void savePressToSearch(boolean change) {
        saveBoolean(PRESS_TO_SEARCH, change);
    }

    public static boolean getIsNeedVerse() {
        // Defaults to false.
        return getBoolean(Is_needVerse);
    }

    public static void saveIsNeedVerse(boolean change) {
        saveBoolean(Is_needVerse, change);
    }

    public static void saveAllBibleV2List(String list) {
        saveString(All_BibleV2, list);
    }

    public static String getAllBibleV2ListJson() {
        // Returns "" when no list is cached.
        return getString(All_BibleV2);
    }

    public static void saveFindfontsList(String list) {
        saveString(Find_fonts_List, list);
    }

    public static String getFindfontsListJson() {
        // Returns "" when no font list is cached.
        return getString(Find_fonts_List);
    }

    public static int getAllBibleV2Version() {
        // Returns -1 when no version is cached.
        return getInteger(All_BibleV2_Version);
    }

    public static void saveAllBibleV2Version(int version) {
        saveInteger(All_BibleV2_Version, version);
    }

    public static int getFindfontsVersion() {
        // Returns -1 when no font version is cached.
        return getInteger(Find_fonts_Version);
    }

    public static void saveFindfontsVersion(int version) {
        saveInteger(Find_fonts_Version, version);
    }

    /**
     * Public key declared beside its accessors. It backs a flag that defaults to true.
     */
    public static final String Verse_Img = "Verse_Img";

    /*********************************************************************
     * 配图设置
     ******************************************************************/
    public static boolean getVerseImg() {
        // Defaults to true.
        return getBooleanTrue(Verse_Img);
    }

    public static void saveVerseImg(boolean bool) {
        saveBoolean(Verse_Img, bool);
    }

    /*********************************************************************
     * 经文底纹
     ******************************************************************/
    public static final String Verse_Underlink = "Verse_Underlink";

    public static boolean getVerseUnderlink() {
        // Defaults to true.
        return getBooleanTrue(Verse_Underlink);
    }

    public static void saveVerseUnderlink(boolean bool) {
        saveBoolean(Verse_Underlink, bool);
    }

    /*********************************************************************
     * 经文超链接
     ******************************************************************/
    public static final String Verse_Underlink_click = "Verse_Underlink_click";

    public static void saveVerseUnderlinkClick(boolean underLink) {
        saveBoolean(Verse_Underlink_click, underLink);
    }

    public static boolean getVerseUnderlinkClick() {
        // Defaults to true.
        return getBooleanTrue(Verse_Underlink_click);
    }

    /*********************************************************************
     * 机经的更新
     ******************************************************************/
    public static boolean isUpdat4() {
        // Defaults to true until false is saved.
        return getBooleanTrue(isUpdat4);
    }

    public static void saveisUpdat4(boolean update4) {
        saveBoolean(isUpdat4, update4);
    }

    public static int getViedoTopVersion() {
        // Returns 0 when nothing is saved, unlike most version getters here, which return -1.
        return getIntegerZero(ViedoTopVersion);
    }

    public static void saveVideoTopVersion(int id) {
        saveInteger(ViedoTopVersion, id);
    }

    public static void saveVideoTopData(String data) {
        saveString(VideoTopData, data);
    }

    public static String geVideoTopData() {
        // Returns "" when no data is cached.
        return getString(VideoTopData);
    }


    /**
     * Removes every key in the store, including account data, hosts, colours and the clear-version
     * counter, which then restarts at 0. The in-memory VisibleTmp flag is not affected.
     */
    public static void clear() {
        SharedPreferences un = getSharedPreferences();
        SharedPreferences.Editor edit = un.edit();
        edit.clear();
        edit.commit();
    }


    public static String getTypeFaceChoiceBible(String bibleId) {
        // Key is TypeFaceChoiceID followed by bibleId. An empty bibleId reads the same key that
        // getTypeFaceChoiceID uses.
        return getString(TypeFaceChoiceID + bibleId);
    }

    public static void saveTypefaceChoiceBible(String bibleId, String chooseName) {
        // Writes one typeface name per bible id under the concatenated key. An empty id overwrites
        // the value saved by saveTypeFaceChoiceID.
        saveString(TypeFaceChoiceID + bibleId, chooseName);
    }

    public static void saveTypeFaceChoiceID(String id) {
        saveString(TypeFaceChoiceID, id);
    }

    public static String getTypeFaceChoiceID() {
        // Returns "" when nothing is stored.
        return getString(TypeFaceChoiceID);
    }


    public static void saveDictionaryDownList(String content) {
        saveString(DictionaryDownList, content);
    }

    public static String getDictionaryDownList() {
        // Returns "" when no download list is stored.
        return getString(DictionaryDownList);
    }

    public static long getNotiticationShowTime() {
        // Returns -1 when no time is stored.
        return getLong(NotiticationShowTime);
    }

    public static void saveNotiticationShowTime(long time) {
        saveLong(NotiticationShowTime, time);
    }


    public static boolean getOpen90Day() {
        // Defaults to false.
        return getBoolean(Open90Day);
    }

    public static void saveOpen90Day(boolean change) {
        saveBoolean(Open90Day, change);
    }

    //判定是否是分类逻辑
    public static boolean getClassified() {
        // Defaults to false.
        return getBoolean(Classified);
    }

    public static void saveClassified(boolean change) {
        saveBoolean(Classified, change);
    }

    public static String getStudyGroupShareUrl() {
        // Returns a fixed address; nothing is read from the store.
        return "http://group.share.example/";
    }

    public static boolean isReadEasyMode() {
        // Always returns false, so getLineSpaceSave always uses getBibleSize.
        return false;
    }


    // 仅保存在内存中，不持久化
    public static void saveChapterVisibleTmp(boolean visible) {
        // While true, getChapterVisible returns true. It lasts until it is set to false or the
        // process ends, and clear() does not reset it.
        VisibleTmp = visible;
    }
}
