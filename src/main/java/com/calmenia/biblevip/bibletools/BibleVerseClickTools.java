/*
 * Turns a selection of verses on the reading screen into user actions. It can copy the verses to
 * the clipboard, open the note, share, annotation, beats or original-text screens, save bookmarks
 * and highlights, and post a written reflection. Every public method takes the same selection map:
 * each key is an "&"-joined version, book, chapter and verse id, and each value holds the verse
 * text and book name. Most methods take book and chapter from the first key and collect verse
 * numbers from all keys. Bookmarks and highlights go into the local HighLightDao first and are
 * also sent to the server when a user id is stored. doIdea builds the dialog kept in
 * customDialogFragment, and the dialog's send button later reads that same field, so submitIdea
 * depends on doIdea having run first.
 */
package com.calmenia.biblevip.bibletools;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 选择经文时各种操作 工具类
 */
public class BibleVerseClickTools {

    /**
     * Host screen that supplies the context, shows tips, launches the other screens and owns every
     * HTTP callback created here.
     */
    HttpBaseActivity activity;
    Gson gson;

    /**
     * Text database for the version given to the constructor; it supplies the version names
     * written into copies, labels, highlights and posted ideas.
     */
    BibleV2TextDBTools dbTools;


    /**
     * Local store for bookmarks and highlights; every add or delete reaches it before any server
     * request is made.
     */
    HighLightDao highLightDao;
    /**
     * Replaced with a new instance on each doIdea call; the dialog callbacks and submitIdea read
     * whichever instance the field holds at that moment.
     */
    CustomDialogFragment customDialogFragment;//心得界面弹窗

    /**
     * Reports which of the selected verses have beats entries; only doBeats uses it.
     */
    private BibleBeatsDao bibleBeatsDao;

    /**
     * bibleId only selects the database behind dbTools; bookmark and idea uploads take their
     * version id from PersonPre.getReadingBibleId() instead.
     */
    public BibleVerseClickTools(HttpBaseActivity activity, String bibleId) {
        this.activity = activity;
        this.gson = new Gson();
        this.dbTools = new BibleV2TextDBTools(activity, bibleId);
        highLightDao = new HighLightDao();
        this.bibleBeatsDao = new BibleBeatsDao();
    }

    /**
     * 复制事件
     *
     * @param verseChoose
     */
    public void doCopy(Map<String, BibleReadEntity> verseChoose) {
        // The clipboard receives the rendered text at the end; verse numbers and entities are
        // gathered separately from the map's keys and values.
        ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        List<Integer> vids = new ArrayList<>();
        final List<BibleReadEntity> entities = new ArrayList<>();
        // The verse number is the fourth key part, so key "v&1&3&16" adds 16 to vids, while the
        // entity list keeps the map value for the text.
        for (String s : verseChoose.keySet()) {
            String[] split = s.split("&");
            vids.add(Integer.parseInt(split[3]));
            entities.add(verseChoose.get(s));
        }
        Collections.sort(entities, new Comparator<BibleReadEntity>() {
            @Override
            public int compare(BibleReadEntity entity, BibleReadEntity t1) {
                int a = Integer.parseInt(entity.getVid());
                if (Integer.parseInt(t1.getVid()) > a) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        // Sorted ascending, so a selection of 16, 14, 15 reaches the renderer as 14, 15, 16
        // regardless of map order.
        Collections.sort(vids);


        // The template stays null when the saved JSON fails to parse; the exception is only
        // printed and copying still goes ahead with the null template.
        ScriptureCopyTemplate template = null;
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        copy.setText(ScriptureCopyUtil.renderByMoreV2(entities, vids, dbTools.getBibleName(), dbTools.getBibleNameM(), template));
        // The success tip is shown unconditionally once setText returns.
        activity.showTipsId(R.string.copy_success);

    }

    /**
     * 添加笔记事件
     *
     * @param verseChoose
     */
    public void doNote(Map<String, BibleReadEntity> verseChoose) {
        // A rapid repeat tap reported by Tools returns at once, so one tap opens only one note
        // screen.
        if (Tools.isButtonDubleClick()) {
            return;
        }
        if (verseChoose.isEmpty()) return;
        // book and chapter are overwritten for every key, so the note gets the last iterated key's
        // values; they describe all verses only when the selection lies in one chapter.
        int book = -1;
        int chapter = -1;
        ArrayList<Integer> verses = new ArrayList<>();
        for (String s : verseChoose.keySet()) {
            String[] split = s.split("&");//0为版本 1为书籍 2为章节 3为经文
            book = Integer.parseInt(split[1]);
            chapter = Integer.parseInt(split[2]);
            // Verse numbers are kept in map iteration order and are not sorted before the note
            // screen receives them.
            verses.add(Integer.parseInt(split[3]));
        }
        String bibleName = dbTools.getBibleName();

        MyBibleNoteActivity.start(this.activity, book, chapter, bibleName, verses);//笔记入口 写新笔记 选中多节的显示

    }


    /**
     * 添加书签事件
     *
     * @param verseChoose
     */
    public void doLabel(Map<String, BibleReadEntity> verseChoose) {

        // Copying the keys gives an indexable list, so the first key can supply book and chapter
        // for every label.
        List<String> s = new ArrayList<>(verseChoose.keySet());
        if (s.isEmpty()) {
            return;
        }
        List<LabelDto> list = new ArrayList<>();
        // Book, chapter and book name come from the first key and its entity and are stamped on
        // every label; only the verse id changes per key.
        int book = Integer.parseInt(s.get(0).split("&")[1]);
        int chapter = Integer.parseInt(s.get(0).split("&")[2]);
        int verse;
        BibleReadEntity entity = verseChoose.get(s.get(0));
        List<Integer> verseInt = new ArrayList<>();
        for (String i : s) {
            LabelDto labelDto = new LabelDto();
            // Each label gets a new id from NumSetUtils.id, seeded with the user id when logged in
            // and with an empty string otherwise.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
            } else {
                labelDto.setId(NumSetUtils.id(""));
            }

            // The version id comes from the reading preference, not from the bibleId the
            // constructor received.
            labelDto.setBibleId(PersonPre.getReadingBibleId());
            labelDto.setBibleName(dbTools.getBibleNameM());
            labelDto.setBookId(book);
            labelDto.setBookName(entity.getBn());
            labelDto.setChapterId(chapter);
            verse = Integer.parseInt(i.split("&")[3]);
            labelDto.setVerseId(verse);
            labelDto.setCreateTime(System.currentTimeMillis());
            list.add(labelDto);
            verseInt.add(Integer.parseInt(i.split("&")[3]));
            // Each label is saved locally before any upload, so the bookmark stays on the device
            // even when the upload is skipped or fails.
            highLightDao.addLabel(labelDto);
        }
        activity.showTipsId(R.string.label_add_success);
        new FirebaseUtils(activity).doLogEvent("event_verse_bookmark");
        // Only a stored user id triggers the upload; without one the bookmarks exist locally only.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            //登录后执行上传
            addLabels(list);
        }
    }


    /**
     * 标记重点事件
     *
     * @param verseChoose
     */
    public void doDraw(Map<String, BibleReadEntity> verseChoose, boolean hasDraw) {
        // An empty selection does nothing; otherwise the first key's entity supplies the book name
        // for every highlight.
        List<String> s = new ArrayList<>(verseChoose.keySet());
        if (s.isEmpty()) {
            return;
        }
        BibleReadEntity entity = verseChoose.get(s.get(0));
        // With a stored user id the online path handles both removing and adding; otherwise
        // highlights are stored locally under the bare selection key.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            changeDrawOnline(s, entity, hasDraw);
        } else {
            // hasDraw true means the selection is already highlighted, so this call toggles it off
            // by deleting each key's local row.
            if (hasDraw) {//取消标记点
                for (String i : s) {
                    highLightDao.deleteHigh(i);
                }
            } else {//标记重点 本地
                for (String i : s) {
                    // The local highlight id is the raw key itself, its first part becomes the
                    // version id, and the final user field is left empty.
                    LabelDto favorDto = new LabelDto(i, i.split("&")[0], dbTools.getBibleNameM(), Integer.parseInt(i.split("&")[1]), entity.getBn()
                            , Integer.parseInt(i.split("&")[2]), Integer.parseInt(i.split("&")[3]), System.currentTimeMillis(), "");
                    highLightDao.addHigh(favorDto);
                    // One analytics event is logged per highlighted verse, not per action.
                    new FirebaseUtils(activity).doLogEvent("event_verse_highlight");
                }
            }
        }

    }

    /**
     * Online ids prefix the key with the user id: user "u1" and key "v&1&3&16" give "u1&v&1&3&16".
     * Local rows change first, then the same ids go to the server.
     */
    private void changeDrawOnline(List<String> s, BibleReadEntity entity, boolean hasDraw) {
        if (hasDraw) {//取消标记点
            List<String> favorId = new ArrayList<>();
            for (String i : s) {
                favorId.add(PersonPre.getUserID() + "&" + i);//con:版本&书籍&章节&经文
                // The local row is deleted at once whatever the server later answers; the empty
                // callbacks mean a failed delete is neither retried nor undone.
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + i);
            }
            UserHttpHelper.getInstace(activity).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(),
                    gson.toJson(favorId), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                        @Override
                        public void onResultSuccess(Object tag, CommonResponse in) {
                        }

                        @Override
                        public void onResultFail(Object tag, CommonResponse resp) {
                        }

                        @Override
                        public void onStarted() {
                            // Turns off the progress indicator for this background request before
                            // the base start handling runs.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }
                    });
        } else {//标记重点 线上
            List<FavorDto> favorDtoList = new ArrayList<>();
            //包非空断言 已经登录
            long nowTime = DateStampUtils.getUnixTimeByCalendar();
            for (String i : s) {
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + i, i.split("&")[0], dbTools.getBibleName(), entity.getBn(), nowTime);
                favorDtoList.add(favorDto);
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + i, i.split("&")[0], dbTools.getBibleName(), Integer.parseInt(i.split("&")[1]), entity.getBn()
                        , Integer.parseInt(i.split("&")[2]), Integer.parseInt(i.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            // All favorites are sent as one JSON array in a single request; the result is ignored,
            // so local rows remain even if the upload fails.
            UserHttpHelper.getInstace(activity).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                @Override
                public void onResultSuccess(Object tag, CommonResponse in) {
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }
            });
        }
    }

    /**
     * Uploads in one request the labels doLabel already saved locally; success, failure and errors
     * are all ignored, so nothing records whether they synced.
     */
    private void addLabels(List<LabelDto> list) {
        UserHttpHelper.getInstace(activity).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse in) {

            }

            @Override
            public void onResultFail(Object tag, CommonResponse resp) {
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * 分享事件
     *
     * @param verseChoose
     */
    public void doShare(Map<String, BibleReadEntity> verseChoose) {
        // Book and chapter come from the first key and verse numbers from all keys in map order,
        // then the share screen opens with them.
        if (Tools.isButtonDubleClick()) {
            return;
        }
        List<String> verses = new ArrayList<>(verseChoose.keySet());
        if (verses.isEmpty()) {
            return;
        }
        int book = Integer.parseInt(verses.get(0).split("&")[1]);
        int chapter = Integer.parseInt(verses.get(0).split("&")[2]);
        ArrayList<Integer> verseInt = new ArrayList<>();
        for (String i : verses) {
            verseInt.add(Integer.parseInt(i.split("&")[3]));
        }
        HomeShareActivity.start(activity, book, chapter, verseInt);

    }

    /**
     * 写心得
     *
     * @param verseChoose
     */
    public void doIdea(Map<String, BibleReadEntity> verseChoose) {
        // An empty selection returns before any dialog is created.
        List<String> verses = new ArrayList<>(verseChoose.keySet());
        if (verses.isEmpty()) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString str;
        // The header is the version name plus the first key's chapter label, colored with the main
        // text color of the dark or light theme.
        str = new SpannableString(dbTools.getBibleName() + " " +
                getChapterName(Integer.parseInt(verses.get(0).split("&")[2])));
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity,
                        PersonPre.getDark() ?
                                R.color.main_text_dark : R.color.main_text_light)),
                0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str);
        builder.append("\n");
        List<BibleReadEntity> entities = new ArrayList<>();
        for (String s : verseChoose.keySet()) {
            entities.add(verseChoose.get(s));
        }
        Collections.sort(entities, new Comparator<BibleReadEntity>() {
            @Override
            public int compare(BibleReadEntity entity, BibleReadEntity t1) {
                int a = Integer.parseInt(entity.getVid());
                if (Integer.parseInt(t1.getVid()) > a) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // Each verse is appended as number, dot and text with no separator, so verses 16 and 17
        // appear as "16.text17.text".
        for (BibleReadEntity i : entities) {
            builder.append(i.getVid() + ".");
            builder.append(i.getTxt());
        }

        // Builds a new dialog bound to these keys and the first sorted entity, whose book name is
        // later sent with the post.
        initIdeaPop(verses, entities.get(0));
        customDialogFragment.show(activity.getSupportFragmentManager(), "dialog");//绑定我添加的Fragment
        // The verse text is set only after show() is called on the dialog.
        customDialogFragment.setBibleText(builder);
    }

    /**
     * Receives a chapter number despite the parameter name: 0 gives the introduction label, and
     * any other value is formatted into chapter_name, e.g. 3 gives that string with 3.
     */
    private String getChapterName(int verse) {
        if (verse == 0) {
            return activity.getString(R.string.introduce);
        } else {
            return activity.getString(R.string.chapter_name, verse);
        }
    }

    private void initIdeaPop(List<String> verseChoose, BibleReadEntity entity) {
        customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int status) {
                // Status 0 is the send button and 1 the close button; any other status is ignored.
                if (status == 0) {//发送
                    // Text rejected by JudgeUtils returns here without posting.
                    if (!new JudgeUtils(activity).isIdeaWrite(customDialogFragment.getIdeaText()))
                        return;
                    // Posts are throttled to one per 30 000 ms since the last successful post: one
                    // 20 000 ms later shows the tip and sends nothing.
                    if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                        activity.showTipsId(R.string.submit_time_need_over_30);
                        return;
                    }
                    submitIdea(verseChoose, entity);
                } else if (status == 1) {
                    //点击后空文本直接关闭 有文字弹出提示
                    if (customDialogFragment.isEditEmpty()) {
                        // Empty text closes at once; otherwise a confirmation dialog appears, and
                        // the text is cleared and the dialog dismissed only if the user confirms.
                        customDialogFragment.dismiss();
                    } else {
                        DialogHelper.showEasyDialog(activity, activity.getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both the typed text and the verse text are cleared before
                                // dismissing, so nothing is left behind in this instance.
                                customDialogFragment.clearEdit();
                                customDialogFragment.setBibleText("");//自行消除聚焦

                                customDialogFragment.dismiss();

                            }
                        });
                    }

                }

            }
        });
    }

    private void submitIdea(List<String> verseChoose, BibleReadEntity entity) {
        // Book and chapter come from the first key and verse numbers from every key, which are
        // sent to the server as a JSON array.
        if (verseChoose.isEmpty()) {
            return;
        }
        int book = Integer.parseInt(verseChoose.get(0).split("&")[1]);
        int chapter = Integer.parseInt(verseChoose.get(0).split("&")[2]);
        List<Integer> verseInt = new ArrayList<>();
        for (String i : verseChoose) {
            verseInt.add(Integer.parseInt(i.split("&")[3]));
        }
        // The whole post runs inside the try, so user info that is missing or fails to parse only
        // prints an exception and sends nothing.
        try {
            UserDto userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            // A gag value of 1 blocks posting with a tip.
            if (userDto.getGag() == 1) {
                activity.showTipsId(R.string.sorry_you_gag);
                return;
            }
            FirebaseUtils utils = new FirebaseUtils(activity);
            utils.getBundle().putString("from", "1");
            utils.doLogEvent("event_verse_thought_create");
            //使用敏感词判定
            int state = NumSetUtils.getAudit(customDialogFragment.getIdeaText());

            // The audit state from NumSetUtils.getAudit is sent with the post, and the identified
            // flag is 1 only when the identify status is above 2.
            UserHttpHelper.getInstace(activity).postIdea(PersonPre.getReadingBibleId(), book, chapter, gson.toJson(verseInt)
                    , PersonPre.getUserID(), PersonPre.getUserToken()
                    , entity.getBn(), dbTools.getBibleName(), customDialogFragment.getIdeaText(), userDto.getNickName(), userDto.getIcon()
                    , state, (PersonalPre.getIdentifyStatus() > 2) ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, activity) {
                        @Override
                        public void onResultSuccess(Object tag, CommonResponse in) {
                            // The time is saved only on success, so the 30-second throttle always
                            // counts from the last accepted post.
                            PersonPre.saveLastTime(System.currentTimeMillis());

                            customDialogFragment.clearEdit();//先清空数据
                            customDialogFragment.dismiss();
                            // State 1 shows the plain success message; any other state shows the
                            // no-audit variant.
                            if (state == 1) {
                                activity.showTipsId(R.string.idea_post_success);

                            } else {
                                activity.showTipsId(R.string.idea_post_success_no_audit);
                            }
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doAnnotation(Map<String, BibleReadEntity> verseChoose) {
        if (Tools.isButtonDubleClick()) {
            return;
        }

        List<String> verses = new ArrayList<>(verseChoose.keySet());
        if (verses.isEmpty()) {
            return;
        }
        // If no annotation resources are chosen (an empty list or "[]"), the resource manager
        // opens instead of the annotation screen.
        String list = PersonPre.getAnnotationSelectList();
        if (TextUtils.isEmpty(list) || "[]".equals(list)) {
            ResourceManageActivity.start(activity, false, 1);
            return;
        }
        // One selected verse opens the single-verse screen; several pass the first key's book and
        // chapter with all verse numbers.
        if (verses.isEmpty() || verses.size() <= 1) {
            AnnotationActivity.start(activity, Integer.parseInt(verses.get(0).split("&")[1]),
                    Integer.parseInt(verses.get(0).split("&")[2]),
                    Integer.parseInt(verses.get(0).split("&")[3]));
        } else {
            ArrayList<Integer> vids = new ArrayList<>();
            for (String key : verses) {
                vids.add(Integer.valueOf(key.split("&")[3]));
            }
            AnnotationActivity.start(activity, Integer.parseInt(verses.get(0).split("&")[1]),
                    Integer.parseInt(verses.get(0).split("&")[2]), vids);
        }
    }

    /**
     * 查看圣经拍客
     *
     * @param verseChoose
     */
    public void doBeats(Map<String, BibleReadEntity> verseChoose) {
        if (Tools.isButtonDubleClick()) {
            return;
        }
        List<String> verses = new ArrayList<>(verseChoose.keySet());
        if (verses.isEmpty()) {
            return;
        }
        int book = Integer.parseInt(verses.get(0).split("&")[1]);
        int chapter = Integer.parseInt(verses.get(0).split("&")[2]);
        List<Integer> verseInt = new ArrayList<>();
        for (String i : verses) {
            verseInt.add(Integer.parseInt(i.split("&")[3]));
        }
        //这些经文是否有拍客介绍
        ArrayList<Integer> verseBeats = bibleBeatsDao.hasTheseBeats(book, chapter, verseInt);
        if (verseBeats.isEmpty() || verseBeats == null) {//没有任何拍客
            activity.showTipsId(R.string.this_verss_no_beats);
            return;
        }
        BibleBeatsActivity.start(activity, book, chapter, verseBeats);

    }


    /**
     * 点击看原文
     *
     * @param verseChoose
     */
    public void doOriginal(Map<String, BibleReadEntity> verseChoose) {
        if (Tools.isButtonDubleClick()) {
            return;
        }
        List<String> verses = new ArrayList<>(verseChoose.keySet());
        if (verses.isEmpty()) {
            return;
        }
        // With no original-text resource chosen, the resource manager receives the first key as
        // "book-chapter-verse", e.g. "1-3-16".
        String original = PersonPre.getReadingOriginal();
        if (TextUtils.isEmpty(original)) {
            ResourceManageActivity.startOriginal(activity, true, verses.get(0).split("&")[1] + "-"
                    + verses.get(0).split("&")[2] + "-"
                    + verses.get(0).split("&")[3]);
            return;
        }
        // Several verses send "book-chapter" plus the verse list, while a single verse sends
        // "book-chapter-verse".
        if (verses.size() > 1) {
            ArrayList<Integer> list = new ArrayList<>();
            for (String i : verses) {
                list.add(Integer.parseInt(i.split("&")[3]));
            }
            OriginalActivity.start(activity, verses.get(0).split("&")[1] + "-"
                    + verses.get(0).split("&")[2], list
            );
        } else {
            OriginalActivity.start(activity, verses.get(0).split("&")[1] + "-"
                    + verses.get(0).split("&")[2] + "-"
                    + verses.get(0).split("&")[3]);
        }

    }


}
