/*
 * Builds a scripture-sharing screen that runs in one of three modes, chosen from the launch
 * intent: a daily verse, a set of verses from one chapter, or a contrast set of the same verses
 * taken from several bibles. initWidget reads the extras and loads verse text and the copy text
 * through BibleReadDao. It also resolves default background URLs, checks which share apps are
 * installed and shows the first of three fragments (card, poster, styled text), held in the
 * fragments array and indexed by chooseTab. onClick turns the current tab's bitmap or text into a
 * WeChat, QQ, save, clipboard or system share. Public getters expose the prepared data, the
 * display flags and choosePath, the background picked by the user.
 */
package com.calmenia.biblevip.home.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.function.HistoryWordActivity;
import com.calmenia.biblevip.home.share.ShareCardFragment;
import com.calmenia.biblevip.home.share.SharePosterFragment;
import com.calmenia.biblevip.home.share.ShareStyleTextFragment;
import com.calmenia.biblevip.home.widget.DailyWordShowWidget;
import com.calmenia.biblevip.home.widget.DailyWordWidget;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PictureSelectUtils;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.ShareWXUtils;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.DailyVerseDto;
import com.calmenia.httplib.dto.ShareContrastDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The screen is locked to portrait in initWidget, and the share mode is decided once there and
 * never changes afterwards.
 */
@ContentView(R.layout.activity_home_share)
public class HomeShareActivity extends BaseBibleActivity {

    /**
     * Intent extra keys written by the start overloads and read back in initWidget, so both sides
     * always use the same key.
     */
    private static String chapterExtra = "extraChapterId";
    private static String bookIdExtra = "extraBookName";
    private static String bibleExtra = "extraBible";
    private static String historyExtra = "historyExtra";
    private static String dailyVerseExtra = "extraDailyVerse";
    private static String verseListExtra = "extraVerseList";
    private static String contrastListExtra = "extraContrastList";
    private static String fromTypeExtra = "fromTypeExtra";

    /**
     * True whenever the contrast list extra was present, even if that list is empty.
     */
    private boolean isContrastShare = false;
    private boolean isHistory = false;
    /**
     * True only between onResume and onPause. The share, save, history and popup actions return
     * early while it is false.
     */
    private boolean isViewShow = false;
    private boolean codeNeedShow = true;//是否需要显示二维码，默认是
    private boolean timeNeedShow = true;//是否需要显示时间，默认是
    private boolean isDaily = false;

    private int bookId;
    private int chapterId;
    private String bibleId;
    private String bibleName;
    private BibleReadDao bibleReadDao;
    private Drawable copy;
    private Drawable load;
    private Gson gson;
    /**
     * Index into fragments: 0 card, 1 poster, 2 styled text. It also picks the download button's
     * label and icon, and chooseTab + 1 is logged as the share style.
     */
    private int chooseTab = 0;
    private DailyVerseDto dailyVerseDto;
    private List<BibleV2ItemDto> itemDtoList;

    private PopupWindows popupWindows;
    /**
     * Most recent user-chosen background. It is set by the photo picker callback, the picture
     * selector result or the gallery result, whichever ran last.
     */
    private String choosePath;
    private List<ShareContrastDto> shareContrastDtoList;
    private List<VersesDto> versesDtoList;
    /**
     * Filled from the daily verse DTO when one was passed, otherwise from the saved daily word
     * JSON. All three stay null if neither exists.
     */
    private String defaultUrl;//默认背景地址
    private String defaultLUrl;
    private String defaultNUrl;
    private String title;
    private FragmentManager fragmentManager;
    private ShareCardFragment shareCardFragment;
    private ShareStyleTextFragment shareStyleTextFragment;
    private SharePosterFragment sharePosterFragment;
    /**
     * Element order must match the chooseTab values, because selectTab and onClick index this
     * array directly.
     */
    private Fragment[] fragments;
    private ArrayList<Integer> verseList;
    private ArrayList<String> contrastShareList;
    private String copyWord;
    private String fromType;
    /**
     * -1 means the encryption flag for bibleId is not resolved yet. getAESText fills it on first
     * use.
     */
    private int ncr = -1;

    /**
     * Starts verse-list mode with the user's current reading bible, because bibleExtra is left
     * unset. fromType is fixed to "2" for analytics.
     */
    public static void start(Context context, int bookId, int chapterId, ArrayList<Integer> verseList) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterExtra, chapterId);
        intent.putIntegerArrayListExtra(verseListExtra, verseList);
        intent.putExtra(fromTypeExtra, "2");
        context.startActivity(intent);
    }

    /**
     * Same as the previous overload, but with an explicit bible. An empty bibleId still falls back
     * to the reading bible in initWidget.
     */
    public static void start(Context context, int bookId, int chapterId, String bibleId, ArrayList<Integer> verseList) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterExtra, chapterId);
        intent.putExtra(bibleExtra, bibleId);
        intent.putIntegerArrayListExtra(verseListExtra, verseList);
        intent.putExtra(fromTypeExtra, "2");
        context.startActivity(intent);
    }

    /**
     * Starts daily-verse mode. No book or chapter is passed, so both read back as -1, and fromType
     * comes from the caller.
     */
    public static void start(Context context, boolean isHistory, DailyVerseDto dailyVerseDto, String fromType) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putExtra(historyExtra, isHistory);
        intent.putExtra(dailyVerseExtra, dailyVerseDto);
        intent.putExtra(fromTypeExtra, fromType);
        context.startActivity(intent);
    }

    /**
     * Starts contrast mode. Each list entry is a '%'-separated string whose field 0 is a bible id
     * and field 3 a verse number, as parsed in initWidget.
     */
    public static void start(Context context, int bookId, ArrayList<String> contrastList, int chapterId) {
        Intent intent = new Intent(context, HomeShareActivity.class);
        intent.putStringArrayListExtra(contrastListExtra, contrastList);
        intent.putExtra(bookIdExtra, bookId);
        intent.putExtra(chapterExtra, chapterId);
        intent.putExtra(fromTypeExtra, "2");
        context.startActivity(intent);
    }
    private void initPickMedia() {
        // The picked item is copied into a temp file so that choosePath always holds a plain file
        // path rather than a content URI. A null uri means the picker was closed and choosePath is
        // left unchanged.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                try {
                    byte[] bytes = FileUtil.readBytesFromUri(mContext, uri);
                    File file = FileUtil.saveBytesToTempFile(mContext, bytes, "upload_temp_image");
                    choosePath = file.getAbsolutePath();
                } catch (IOException e) {
                    // A read or write failure is logged and choosePath is left unchanged.
                    Log.e("PhotoPicker", "Failed to read selected image", e);
                }

                Log.d("PhotoPicker", "Selected URI: " + uri);
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Runs first because registerForActivityResult must be called before the activity reaches
        // the STARTED state.
        initPickMedia();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        // Both default to -1 when absent, which is the daily-verse case.
        bookId = getIntent().getIntExtra(bookIdExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        bibleId = getIntent().getStringExtra(bibleExtra);
        if (TextUtils.isEmpty(bibleId)) {
            bibleId = PersonPre.getReadingBibleId();
        }

        fromType = getIntent().getStringExtra(fromTypeExtra);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", fromType);
        firebaseUtils.doLogEvent("page_bible_share");

        // Copied into a new list so that the later sort does not reorder the list held by the
        // intent.
        if (getIntent().getIntegerArrayListExtra(verseListExtra) != null)
            verseList = new ArrayList<>(getIntent().getIntegerArrayListExtra(verseListExtra));
        else
            verseList = new ArrayList<>();
        try {
            // Supplies the per-bible encryption flag used by isNcr and getAESText. If getDownList
            // throws, itemDtoList stays null.
            itemDtoList = new BibleTranslateDataTools().getDownList();
            if (itemDtoList == null) {
                itemDtoList = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        copy = ContextCompat.getDrawable(this, R.drawable.card_share_copy);
        // setCompoundDrawables in selectTab draws nothing without bounds, so each icon's bounds
        // are fixed once here to its minimum size.
        copy.setBounds(0, 0, copy.getMinimumWidth(), copy.getMinimumHeight());
        load = ContextCompat.getDrawable(this, R.drawable.card_share_down);
        load.setBounds(0, 0, load.getMinimumWidth(), load.getMinimumHeight());
        contrastShareList = getIntent().getStringArrayListExtra(contrastListExtra);//有可能为null
        isHistory = getIntent().getBooleanExtra(historyExtra, false);
        dailyVerseDto = (DailyVerseDto) getIntent().getSerializableExtra(dailyVerseExtra);
        bibleName = bibleReadDao.getBibleAllName(bibleId);
        // The word "圣经" is removed from the full bible name before it is used in the copy text and
        // returned by getBibleName.
        if (bibleName.contains("圣经")) {
            bibleName = bibleName.replace("圣经", "");
        }
        isContrastShare = contrastShareList != null;
        // Mode priority: a daily verse wins over a contrast list, and the verse list is used only
        // when neither was passed.
        if (dailyVerseDto != null) {
            isDaily = true;
            if (!isHistory)
                historyText.setVisibility(View.VISIBLE);
            // The copy text is the link, the book and the content on three separate lines.
            copyWord = dailyVerseDto.getLink() + "\n" + dailyVerseDto.getBook() + "\n" + dailyVerseDto.getContent();//获取复制文本
        } else if (contrastShareList != null) {
            isDaily = false;
            if (contrastShareList.isEmpty()) {
                showTipsText("分享数据错误，请重试");
                finish();
            }
            // Groups the entries by bible id (field 0). For example, entries "a%..%..%3" and
            // "a%..%..%1" end up in one list under key "a".
            Map<String, List<String>> bibleSortList = new HashMap<>();
            for (String item : contrastShareList) {
                if (bibleSortList.containsKey(item.split("%")[0])) {
                    List<String> teamList = bibleSortList.get(item.split("%")[0]);
                    if (teamList != null)
                        teamList.add(item);
                    else
                        continue;
                    bibleSortList.put(item.split("%")[0], teamList);
                } else {
                    List<String> teamList = new ArrayList<>();
                    teamList.add(item);
                    bibleSortList.put(item.split("%")[0], teamList);
                }
            }
            //按bible分组
            shareContrastDtoList = new ArrayList<>();
            copyWord = "";//清空
            // Iterates a HashMap, so the order of the bibles in shareContrastDtoList and copyWord
            // is not guaranteed to follow the input order.
            for (String item : bibleSortList.keySet()) {
                //先整理节数
                List<Integer> sortList = new ArrayList<>();
                //一个bible
                for (String numVerse : bibleSortList.get(item)) {
                    // The verse number is field 3 of each entry. A non-numeric field throws
                    // NumberFormatException out of initWidget.
                    sortList.add(Integer.parseInt(numVerse.split("%")[3]));
                }
                Collections.sort(sortList);
                ShareContrastDto item1 = new ShareContrastDto();
                String bibleName1 = bibleReadDao.getBibleName(item);
                item1.setBible(bibleName1);
                // For chapter 3 and verses 1, 2, 3 and 5, the title becomes "(3:1-3,5)". For
                // chapter 0 it begins with the introduction string.
                item1.setTitle("(" + changeChapter(chapterId) + ":" + resetVerse(sortList) + ")");
                List<String> contents = new ArrayList<>(bibleReadDao.getContrastAllContent(item, bookId, chapterId, sortList));
                List<String> changeString = new ArrayList<>();
                for (String item2 : contents) {
                    // Decryption is decided per bible with isNcr, because each group can come from
                    // a bible with a different encryption flag.
                    if (isNcr(item) == 1) {
                        changeString.add(TextChangeUtils.changeGodText(AESCBC128Util.decode(item2)));
                    } else {
                        changeString.add(TextChangeUtils.changeGodText(item2));
                    }
                }
                item1.setContents(changeString);
                shareContrastDtoList.add(item1);
                ScriptureCopyTemplate template;
                try {
                    // The copy template comes from saved JSON. Any parse failure leaves it null,
                    // and null is still passed to renderByMore.
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    template = null;
                }
                // Each bible's rendered text is appended and followed by a newline, so copyWord
                // holds one block per bible.
                copyWord += ScriptureCopyUtil.renderByMore(bibleReadDao.getAllData(item, bookId, chapterId, sortList), sortList, bibleName1, bibleReadDao.getBibleName(item), template);
                copyWord += "\n";
            }
        } else {
            isDaily = false;
            if (verseList.isEmpty()) {
                showTipsText("分享数据错误，请重试");
                finish();
            }
            List<String> whereList = new ArrayList<>();
            for (Integer item : verseList) {
                // Each where-clause value keeps its single quotes. For example, book 1, chapter 3,
                // verse 16 gives 'verse_1_3_16'.
                whereList.add("'verse_" + bookId + "_" + chapterId + "_" + item + "'");
            }
            versesDtoList = bibleReadDao.getAllData(bibleId, whereList);
            // Both lists are sorted so that the text and the title follow verse order. resetVerse
            // also needs ascending input to build its ranges.
            Collections.sort(versesDtoList);
            Collections.sort(verseList);
            ScriptureCopyTemplate template;
            try {
                template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
            } catch (Exception e) {
                e.printStackTrace();
                template = null;
            }
            // Produces, for example, "<book name> 3:16-18". Only verse-list mode sets title, so
            // getShareTitle returns null in the other modes.
            title = bibleReadDao.getBookName(bibleId, String.valueOf(bookId)) + " " + changeChapter(chapterId) + ":" + resetVerse(verseList);
            copyWord = ScriptureCopyUtil.renderByMore(versesDtoList, verseList, bibleName, bibleReadDao.getBibleName(bibleId), template);
        }
        if (dailyVerseDto != null) {
            defaultUrl = dailyVerseDto.getLimg();
            defaultLUrl = dailyVerseDto.getFimg();
            defaultNUrl = dailyVerseDto.getNimg();
        } else if (!TextUtils.isEmpty(PersonPre.getFunctionDailyWord())) {
            try {
                DailyVerseDto dailyDto = gson.fromJson(PersonPre.getFunctionDailyWord(), DailyVerseDto.class);
                // The saved image's fimg URL is also broadcast to both home widgets before the
                // defaults are taken from it.
                sendData(dailyDto.getFimg(), DailyWordWidget.class);
                sendData(dailyDto.getFimg(), DailyWordShowWidget.class);
                defaultUrl = dailyDto.getLimg();
                defaultLUrl = dailyDto.getFimg();
                defaultNUrl = dailyDto.getNimg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The QQ check reports through a callback, so the QQ button's visibility is set whenever
        // that callback runs. The WeChat check below is synchronous.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstall) {
                if (isInstall) {//是否安装qq客户端
                    shareQQ.setVisibility(View.VISIBLE);
                } else {
                    shareQQ.setVisibility(View.GONE);
                }
            }
        });
        if (JudgeUtils.isWeixinAvilible(this)) {//是否安装微信客户端
            shareWeChat.setVisibility(View.VISIBLE);
            shareCircle.setVisibility(View.VISIBLE);
        } else {
            shareCircle.setVisibility(View.GONE);
            shareWeChat.setVisibility(View.GONE);
        }
        // initPop must run here because showPop uses popupWindows and does not check for null.
        initPop();
        shareCardFragment = new ShareCardFragment();
        shareStyleTextFragment = new ShareStyleTextFragment();
        sharePosterFragment = new SharePosterFragment();
        posterShare.setVisibility(View.VISIBLE);
        fragments = new Fragment[]{shareCardFragment, sharePosterFragment, shareStyleTextFragment};
        // Shows the card fragment, since chooseTab is still 0.
        selectTab();
    }

    /**
     * Sends an explicit broadcast to the given component, with the action string and the image
     * path in the "data" extra.
     */
    private void sendData(String imgPath, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.setAction("com.zn.bible.DATA.READ");
        intent.putExtra("data", imgPath);
        sendBroadcast(intent);
    }

    /**
     * Maps "1" to "12" to English month abbreviations. Anything else, including "01" or null-free
     * values like "13", returns an empty string.
     */
    public String monthText(String monthS) {
        switch (monthS) {
            case "1":
                return "Jan";
            case "2":
                return "Feb";
            case "3":
                return "Mar";
            case "4":
                return "Apr";
            case "5":
                return "May";
            case "6":
                return "Jun";
            case "7":
                return "Jul";
            case "8":
                return "Aug";
            case "9":
                return "Sep";
            case "10":
                return "Oct";
            case "11":
                return "Nov";
            case "12":
                return "Dec";
            default:
                return "";
        }
    }


    /**
     * Syncs the three tab buttons and the download button with chooseTab, then shows the selected
     * fragment.
     */
    private void selectTab() {
        cardShare.setSelected(chooseTab == 0);
        bibleShare.setSelected(chooseTab == 2);
        posterShare.setSelected(chooseTab == 1);
        if (chooseTab == 1) {
            // The poster tab hides the shareDown row. The other two tabs show it.
            shareDown.setVisibility(View.GONE);
        } else {
            shareDown.setVisibility(View.VISIBLE);
        }
        // The text tab turns the download button into a copy button with the copy icon. The other
        // tabs show "save image" with the download icon.
        shareDownload.setText(getString(chooseTab == 2 ? R.string.copy : R.string.save_image));
        shareDownload.setCompoundDrawables(null, chooseTab == 2 ? copy : load, null, null);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment already added is hidden except the selected one. The selected fragment is
        // added only if it is missing, so each fragment is added once and then kept alive across
        // tab switches.
        for (Fragment fragment : fragmentList) {
            if (fragment.equals(fragments[chooseTab])) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        if (fragmentList.isEmpty() || !fragmentList.contains(fragments[chooseTab])) {
            transaction.add(R.id.share_pager, fragments[chooseTab]);
        }
        // State loss is allowed so that a tab switch made after state saving does not throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isViewShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isViewShow = false;
    }

    /**
     * Chapter 0 stands for the book introduction and gets its localized label. Any other value is
     * shown as its number.
     */
    public String changeChapter(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(chapterId);
        }
    }

    @ViewInject(R.id.share_qq)
    TextView shareQQ;
    @ViewInject(R.id.share_circle)
    TextView shareCircle;
    @ViewInject(R.id.share_we_chat)
    TextView shareWeChat;
    @ViewInject(R.id.bible_share)
    TextView bibleShare;
    @ViewInject(R.id.card_share)
    TextView cardShare;
    @ViewInject(R.id.poster_share)
    TextView posterShare;
    @ViewInject(R.id.share_download)
    TextView shareDownload;
    @ViewInject(R.id.share_pager)
    FrameLayout sharePager;
    @ViewInject(R.id.history_text)
    TextView historyText;
    @ViewInject(R.id.share_down)
    LinearLayout shareDown;

    /**
     * Builds the background-choice popup. The local option runs addPic, the library option opens
     * GalleryActivity for result 1024, and every option closes the popup.
     */
    private void initPop() {
        popupWindows = new PopupWindows(this);
        View containView = popupWindows.initPopupWindow(R.layout.pop_share_choose_pic);
        containView.findViewById(R.id.choose_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPic();
                popupWindows.dismiss();
            }
        });
        containView.findViewById(R.id.choose_from_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored, so the gallery is not opened
                // twice.
                if (Tools.isButtonDubleClick500())
                    return;
                startActivityResult(GalleryActivity.class, 1024);
                popupWindows.dismiss();
            }
        });
        containView.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }
    /**
     * Lets the user pick one image, cropped to a 2:1 frame. Its path replaces choosePath through
     * chosenPhotoUrl.
     */
    private void addPic() {
        PictureSelectUtils selectUtils;
        // On API 33 and above, the registered system photo-picker launcher is handed to
        // PictureSelectUtils, whose callback fills choosePath in initPickMedia.
        if (Build.VERSION.SDK_INT >= 33) {
            selectUtils = new PictureSelectUtils(mContext, pickMedia);
        } else {
            selectUtils = new PictureSelectUtils(mContext);
        }

        selectUtils.setCropFrame(true);

        selectUtils.setSelectNum(1);
        selectUtils.withAspectRatio(2, 1);
        selectUtils.startPictureSelector(new PictureSelectUtils.OnPictureCallbackListener() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                String path = chosenPhotoUrl(result);
                choosePath = path;
            }
        });
    }

    /**
     * Compresses an ascending verse list into a range label. [1,2,3,5] gives "1-3,5", [1,3,4]
     * gives "1,3-4", [1,2] gives "1-2" and [] gives "". Duplicates are not merged, so [2,2] gives
     * "2,2".
     */
    private static String resetVerse(List<Integer> sortList) {
        if (sortList.isEmpty()) {
            return "";
        }
        String standard = String.valueOf(sortList.get(0));
        if (sortList.size() == 1) {
            return standard;
        }
        // before is the previous value and headBefore the first value of the current run. A run is
        // written as "head-before" only when it spans more than one number.
        int before = sortList.get(0);
        int headBefore = sortList.get(0);
        for (int k = 1; k < sortList.size(); k++) {
            // The last element either extends the open run with "-" (difference exactly 1) or
            // closes the run and is appended after a comma.
            if (k == sortList.size() - 1) {
                if (sortList.get(k) - before == 1) {
                    standard += "-";
                } else {
                    if (before != headBefore) {
                        standard += "-" + before;
                    }
                    standard += ",";
                }
                standard += String.valueOf(sortList.get(k));
            } else {
                // A gap greater than 1 closes the current run and starts a new run at this value.
                if (sortList.get(k) - before > 1) {
                    if (before != headBefore) {
                        standard += "-" + before;
                    }
                    standard += "," + String.valueOf(sortList.get(k));
                    headBefore = sortList.get(k);
                }
                before = sortList.get(k);
            }
        }
        return standard;
    }

    /**
     * Resolves the encryption flag for bibleId once and caches it in ncr, then decrypts if the
     * flag is 1 and applies changeGodText in both cases. If no bible matches, ncr stays -1, the
     * lookup repeats on the next call, and the text is treated as unencrypted.
     */
    public String getAESText(String text) {
        if (ncr == -1) {
            for (BibleV2ItemDto item : itemDtoList) {
                if (item.getId().equals(bibleId)) {
                    ncr = item.getNcrypted();
                }
            }
        }
        if (ncr == 1) {//接口数据经过加密处理，需解密
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Returns the encryption flag of the last list entry whose id matches, or 0 when none matches.
     */
    private int isNcr(String id) {
        int returnNcr = 0;
        for (BibleV2ItemDto item : itemDtoList) {
            if (item.getId().equals(id)) {
                returnNcr = item.getNcrypted();
            }
        }
        return returnNcr;
    }

    @Event(value = {R.id.activity_back, R.id.share_circle, R.id.share_we_chat, R.id.bible_share, R.id.card_share, R.id.poster_share, R.id.share_qq, R.id.share_download, R.id.code_show_select, R.id.history_text, R.id.top_img_container, R.id.bottom_img_container, R.id.one_image, R.id.share_more})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.bible_share) {//文字
            chooseTab = 2;
            selectTab();
        } else if (id == R.id.card_share) {//经卡
            chooseTab = 0;
            selectTab();
        } else if (id == R.id.poster_share) {//海报
            chooseTab = 1;
            selectTab();
        } else if (id == R.id.share_circle) {//微信朋友圈
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            if (!isViewShow) {
                Log.e("com.biblevip.tag", "onClick: 123");
                return;
            }
            shareTo(1);
            doShowLogEvent("2");
            if (dailyVerseDto != null) {
                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
            }
        } else if (id == R.id.share_we_chat) {//微信好友
            if (!JudgeUtils.isWeixinAvilible(this)) {
                showTipsText(getString(R.string.no_we_chat_notice));
                return;
            }
            if (!isViewShow)
                return;
            shareTo(0);
            doShowLogEvent("1");
            if (dailyVerseDto != null) {
                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
            }
        } else if (id == R.id.share_qq) {//qq分享
            JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                @Override
                public void onInstalled(boolean isInstall) {
                    if (isInstall) {//是否安装qq客户端
                        if (!isViewShow)
                            return;
                        // Below API 26, storage permissions are requested first. When
                        // requestPermissions returns true the share stops, and the user has to tap
                        // again.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//选择性请求权限
                            if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                return;
                            }
                        }
                        shareTo(2);
                        doShowLogEvent("3");
                        if (dailyVerseDto != null) {
                            PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
                        }
                    } else {
                        showTipsText(getString(R.string.no_qq_notice));
                    }
                }
            });
        } else if (id == R.id.share_download) {//保存图片
            if (!isViewShow)
                return;
            // fragments.length - 1 is the text tab (2), where "download" means copying the styled
            // text to the clipboard.
            if (chooseTab == fragments.length - 1) {//复制到剪切板
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(shareStyleTextFragment.getCopyText());
                showTipsId(R.string.copy_success);
                return;
            }
            boolean isBreak = false;
            // Below API 29, the same permission gate applies before saving to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//选择性请求权限
                if (getPermissionManager().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    isBreak = true;
                }
            }
            if (isBreak)
                return;
            Bitmap bitmap;
            // Tab 0 saves the card bitmap and tab 1 the poster bitmap. A null bitmap ends the
            // action without a message or a log entry.
            if (chooseTab == 0) {
                bitmap = shareCardFragment.getShareBitmap(false);
            } else {
                bitmap = sharePosterFragment.getShareBitmap(false);
            }
            if (bitmap == null)
                return;
            // The name uses the current time in milliseconds, so every save makes a new file, for
            // example "bv1700000000000.jpg".
            String filename = "bv" + System.currentTimeMillis() + ".jpg";
            if (dailyVerseDto != null) {
                PersonPre.saveDailyWordDate(DateStampUtils.absDayTime());
            }
            if (Tools.saveImg(this, bitmap, filename)) {
                showTipsText(getString(R.string.photo_save_success));
            } else {
                showTipsText(getString(R.string.photo_save_failed));
            }
            doShowLogEvent("4");
        } else if (id == R.id.history_text) {//每日经文
            if (!isViewShow)
                return;
            if (Tools.isButtonDubleClick500()) return;
            startActivityClass(HistoryWordActivity.class);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "2");
            firebaseUtils.doLogEvent("page_discover_daily");
        } else if (id == R.id.share_more) {//更多分享
            showTipsId(R.string.loading);
            // On the text tab, the styled text is sent as plain text through the system chooser.
            if (chooseTab == fragments.length - 1) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareStyleTextFragment.getCopyText());
                startActivity(Intent.createChooser(shareIntent, "经文分享"));
            } else {
                try {
                    Uri uri;
                    if (chooseTab == 0) {
                        // The bitmap is first written to the fixed share.jpg and then inserted
                        // into MediaStore. The returned content URI string is what gets shared.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), saveBitmapFile(shareCardFragment.getShareBitmap(false)).getPath(), "share_Card", "share_img"));
                    } else {
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), saveBitmapFile(sharePosterFragment.getShareBitmap(false)).getPath(), "share_Card", "share_img"));
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                } catch (Exception fil) {
                    fil.printStackTrace();
                    showTipsText(getString(R.string.photo_save_failed));
                }
            }
            doShowLogEvent("5");
        }
    }

    /**
     * Logs a share event. style is chooseTab + 1 (1 card, 2 poster, 3 text), qr is "1" when the
     * code is shown and "2" otherwise, and card is the one-based card page.
     */
    private void doShowLogEvent(String from) {
        int cardStyle = chooseTab + 1;
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", from);
        firebaseUtils.getBundle().putString("from", fromType);
        firebaseUtils.getBundle().putString("style", cardStyle + "");
        firebaseUtils.getBundle().putString("qr", isCodeNeedShow() ? "1" : "2");
        firebaseUtils.getBundle().putString("card", (shareCardFragment.getPageCurrent() + 1) + "");
        firebaseUtils.doLogEvent("event_bible_share");
    }

    /**
     * Ignored while the activity is not resumed. Otherwise the background-choice popup opens at
     * the bottom of the share container.
     */
    public void showPop() {//展示pop
        if (!isViewShow)
            return;
        popupWindows.showAtLocation(sharePager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Up to API 23 a file URI is returned. Above that, the URI comes from the FileProvider
     * registered as the package name plus ".provider".
     */
    private List<Uri> getImgUrl(File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // 24版本以下
            fileUri = Uri.fromFile(file);
        } else { // 24版本以上
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        List<Uri> uris = new ArrayList<>();
        uris.add(fileUri);
        return uris;
    }

    /**
     * lastSharedPage holds the card page used at the last image share and imgPath the file path
     * ShareWXUtils reported. Together they let a repeat share of the same page reuse that file.
     */
    int lastSharedPage = -1;
    String imgPath;
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    /**
     * Double taps within 500 ms are dropped. Image tabs share the card fragment's bitmap and pass
     * true to getShareBitmap for WeChat targets (0, 1) and false for QQ (2). The text tab shares
     * the styled text.
     */
    private void shareTo(int which) {
        if (Tools.isButtonDubleClick500())
            return;
        ShareWXUtils shareWXUtils = new ShareWXUtils(this);
        if (chooseTab != 2) {
            // When the card page matches the last shared page, the earlier path is handed back to
            // ShareWXUtils. Otherwise the new page is remembered.
            if (lastSharedPage == shareCardFragment.getPageCurrent()) {
                shareWXUtils.setSharePath(imgPath);
            } else {
                lastSharedPage = shareCardFragment.getPageCurrent();
            }
            shareWXUtils.setImageBitmap(shareCardFragment.getShareBitmap(which != 2));
            shareWXUtils.shareImage(which);
            imgPath = shareWXUtils.getSharePath();
        } else {
            shareWXUtils.setText(shareStyleTextFragment.getCopyText());
            shareWXUtils.shareText(which);
        }
    }

    /**
     * Always writes to the same share.jpg in the download directory, replacing the previous file,
     * as a maximum-quality JPEG. Write errors are printed and null is returned, so the share's
     * catch ends it.
     */
    private File saveBitmapFile(Bitmap bitmap) {
        //将bitmap存储为下载目录中的share.jpg
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public boolean isContrastShare() {
        return isContrastShare;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 is the request code used for GalleryActivity in initPop. The chosen path arrives in
        // the "BIBLE_VIPGALLERY_PIC" extra and replaces choosePath.
        if (requestCode == 1024) {
            if (data != null)
                onBackPath(data.getStringExtra("BIBLE_VIPGALLERY_PIC"));
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public String getBibleName() {
        return bibleName;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChoosePath() {
        return choosePath;
    }

    /**
     * Returns null unless the screen was started in contrast mode.
     */
    public ArrayList<String> getContrastShareList() {
        return contrastShareList;
    }

    /**
     * Holds the copy text for every mode. In contrast mode it joins one rendered block per bible.
     */
    public String getCopyWord() {
        return copyWord;
    }

    public DailyVerseDto getDailyVerseDto() {
        return dailyVerseDto;
    }

    public String getDefaultLUrl() {
        return defaultLUrl;
    }

    public String getDefaultNUrl() {
        return defaultNUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    /**
     * Set only in contrast mode, one entry per bible, with decoded contents.
     */
    public List<ShareContrastDto> getShareContrastDtoList() {
        return shareContrastDtoList;
    }

    public String getShareTitle() {
        return title;
    }

    public ArrayList<Integer> getVerseList() {
        return verseList;
    }

    /**
     * Set only in verse-list mode, sorted in verse order.
     */
    public List<VersesDto> getVersesDtoList() {
        return versesDtoList;
    }

    public boolean isCodeNeedShow() {
        return codeNeedShow;
    }

    public boolean isTimeNeedShow() {
        return timeNeedShow;
    }

    /**
     * Replaces the chosen background path. This is also the path that the gallery result takes in
     * onActivityResult.
     */
    public void onBackPath(String path) {
        this.choosePath = path;
    }

    /**
     * codeNeedShow and timeNeedShow both start as true. codeNeedShow also decides the qr field
     * logged by doShowLogEvent.
     */
    public void setCodeNeedShow(boolean codeNeedShow) {
        this.codeNeedShow = codeNeedShow;
    }

    public void setTimeNeedShow(boolean timeNeedShow) {
        this.timeNeedShow = timeNeedShow;
    }
}
