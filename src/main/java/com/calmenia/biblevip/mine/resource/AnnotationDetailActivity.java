/*
 * Shows one annotation resource received through dataM and lets the user download it, show or hide
 * it, delete it, update it, or open it for reading. initData reads the lists saved in PersonPre
 * (the full catalogue, downloaded DTOs, selected ids and downloaded ids) and works out the screen
 * state "1", "2" or "3"; initBottomLayout then shows the buttons for that state. Click handlers
 * change type, save the lists back as gson JSON and redraw through initBottomLayout. Downloads and
 * updates fetch a 7z archive with xUtils into DownloadUtils.downAnnotation, extract it there and
 * record the DTO through changeDownload. isChange records any change so leaving the screen returns
 * RESULT_OK; initView must run before initData, because initData uses translateUpdate.
 */
package com.calmenia.biblevip.mine.resource;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注解详情
 */
public class AnnotationDetailActivity extends BaseBibleActivity {
    /**
     * Views bound in initView; dataContainer stays hidden until initViewData finds provider text.
     */
    TextView introduceText;
    TextView bibleCopyright;
    TextView topTitle;
    TextView copyrightTitle;
    TextView bibleWarnText;
    FrameLayout downContainer;
    ProgressBar downProgress;
    TextView downWord;
    LinearLayout transDoContainer;
    TextView joinTranslate;
    TextView translateUpdate;
    View updateLine;
    View bottomLine;
    TextView deleteBible;
    LinearLayout useItContainer;
    TextView use_it;
    ImageView img_more;
    FrameLayout use_dic;
    LinearLayout dataContainer;
    TextView dataProvider;

    /**
     * 界面状态：
     * 1: 未下载的状态 - 只有下载按钮
     * 2: 已下载，未选中，可以选中按钮或者删除按钮
     * 3: 已选中，不可见，不可见或选中按钮，使用（兼顾跳转所读界面）按钮
     */
    private String type = "";
    /**
     * The annotation on show, read from dataM under "BibleAnnotationDto"; doUpdate swaps it for
     * the matching catalogue entry so the newest download URL is used.
     */
    BibleAnnotationDto itemDto;
    /**
     * Ids of selected (visible) annotations, saved as JSON through saveAnnotationSelectList after
     * every change.
     */
    List<String> selectList;
    /**
     * Full annotation catalogue; used to decide state "1" and to look up the newest version for
     * this id.
     */
    List<BibleAnnotationDto> allList;
    /**
     * Downloaded annotation DTOs as read once in initData; changeDownload writes a new saved list
     * but does not reassign this field.
     */
    List<BibleAnnotationDto> downloadList;
    /**
     * Catalogue version for this id, or -1 when it could not be looked up; only a positive value
     * can trigger an update.
     */
    long nowVersion;
    /**
     * Saved list of downloaded ids kept alongside downloadList; onDelete writes it back without
     * this id. Starts empty so a failed parse in initData leaves a usable list.
     */
    private List<String> loadedList = new ArrayList<>();
    /**
     * Set by any download, select, hide or delete action; decides whether onBackPressed and the
     * use action report RESULT_OK.
     */
    boolean isChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the Bible detail screen, so the font section and provider row
        // are hidden before the data decides what to show.
        setContentView(R.layout.activity_bible_detail);
        initView();
        findViewById(R.id.layout_font).setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);
        // initData must run before initViewData, because it sets itemDto and type, which
        // initViewData and initBottomLayout read.
        initData();
        initViewData();
    }

    private void initView() {
        introduceText = (TextView) findViewById(R.id.introduce_text);
        bibleCopyright = (TextView) findViewById(R.id.bible_copyright);
        topTitle = (TextView) findViewById(R.id.top_title);
        copyrightTitle = (TextView) findViewById(R.id.copyright_title);
        bibleWarnText = (TextView) findViewById(R.id.bible_warn_text);

        downContainer = (FrameLayout) findViewById(R.id.down_container);
        downProgress = (ProgressBar) findViewById(R.id.down_progress);
        downWord = (TextView) findViewById(R.id.down_word);

        transDoContainer = (LinearLayout) findViewById(R.id.trans_do_container);
        joinTranslate = (TextView) findViewById(R.id.join_translate);
        translateUpdate = (TextView) findViewById(R.id.translate_update);
        updateLine = findViewById(R.id.update_line);
        bottomLine = findViewById(R.id.bottom_line);
        deleteBible = (TextView) findViewById(R.id.delete_bible);
        useItContainer = (LinearLayout) findViewById(R.id.use_it_container);
        use_it = (TextView) findViewById(R.id.use_it);
        img_more = (ImageView) findViewById(R.id.img_more);
        use_dic = (FrameLayout) findViewById(R.id.use_dic);

        // Back goes through onBackPressed so the RESULT_OK for a change is still set.
        findViewById(R.id.activity_back).setOnClickListener(v -> onBackPressed());

        //  1: 未下载的状态 - 只有下载按钮
        downWord.setOnClickListener(v -> {
            isChange = true;
            doDownWord();
        });

        //  2: 已下载，未选中，可以选中按钮或者删除按钮
        //  3: 已选中，不可见，不可见或选中按钮
        joinTranslate.setOnClickListener(v -> {
            isChange = true;
            if (type.equals("2")) {
                type = "3";
                // The id is appended without a duplicate check.
                selectList.add(itemDto.getId());
                PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
            } else {
                // Hiding removes only this annotation from the selection, so earlier hidden ones
                // stay hidden. Example: downloaded A, B, C with A and B selected; hiding A saves [B].
                type = "2";
                selectList.removeAll(Collections.singletonList(itemDto.getId()));
                PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
            }
            initBottomLayout();
        });

        //  2: 已下载，未选中，可以选中按钮或者删除按钮
        //  3: 使用按钮，并跳转所读界面
        useItContainer.setOnClickListener(v -> {
            if (type.equals("2")) {
                //删除...
                isChange = true;
                onDelete();
            } else {
                //使用并跳转
                BibleReadDao dao = new BibleReadDao();
                // Saving the read id first lets the annotation reader pick this annotation when it
                // resumes or starts.
                PersonPre.saveAnntaationReadId(itemDto.getId());
                // When the reader is already on the back stack, returning RESULT_OK lets it
                // reload. Otherwise the current reading position is resolved through BibleReadDao
                // and the reader starts at that book and chapter.
                if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    VersesDto dto = dao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
                    AnnotationActivity.start(mContext, dto.getBid(), dto.getCid(), -1);
                }
                if (isChange) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        dataContainer = findViewById(R.id.data_container);
        // Opens the provider page only when a provider link exists; otherwise taps do nothing.
        dataContainer.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                PublicWebActivity.start(mContext, itemDto.getProviderLink(), false);
            }
        });
        dataProvider = findViewById(R.id.data_provider);
    }

    /**
     * After the user confirms, drops this id from the saved DTO list and from the saved id list,
     * removes the files, then leaves through onBackPressed. isChange was already set by the
     * caller, so the result is RESULT_OK.
     */
    private void onDelete() {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), (dialog, which) -> {
            List<BibleAnnotationDto> temp = new ArrayList<>();
            for (BibleAnnotationDto dto : downloadList) {
                if (!dto.getId().equals(itemDto.getId())) {
                    temp.add(dto);
                }
            }
            deleteAnnotation(itemDto.getId());
            PersonPre.saveAnnotationDownList2(gson.toJson(temp));
            List<String> listTemp = new ArrayList<>();
            for (String id : loadedList) {
                if (!id.equals(itemDto.getId())) {
                    listTemp.add(id);
                }
            }
            PersonPre.saveAnnotationDownList(gson.toJson(listTemp));
            if (!selectList.contains(PersonPre.getAnnotationReadId()) && !selectList.isEmpty())
                PersonPre.saveAnntaationReadId(selectList.get(0));
            dialog.dismiss();
            onBackPressed();
        });
    }

    /**
     * Removes the extracted annotation database file id.db and its id.db-journal companion from
     * the annotation folder. Missing files are skipped, and the success tip is shown whatever
     * delete returned.
     */
    private void deleteAnnotation(String id) {
        File file = new File(DownloadUtils.downAnnotation + "/" + id + ".db");
        File file1 = new File(DownloadUtils.downAnnotation + "/" + id + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
        showTipsId(R.string.delete_success);
    }

    private void doDownWord() {
        // The tips dialog is informational only; the download starts at once without waiting for
        // it to close.
        if (!TextUtils.isEmpty(itemDto.getTips())) {
            DialogHelper.showConfirmDialog(this, itemDto.getTips(), getString(R.string.i_know_that));
        }
        //1、先下载，然后选中该注解
        translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), "0"));
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://vendor.example");
        // The archive is saved as id.7z inside the same folder it is later extracted into.
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + itemDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("dataid", itemDto.getId());
                    firebaseUtils.getBundle().putString("title", itemDto.getName());
                    firebaseUtils.doLogEvent("event_source_comm_down");
                    selectList.add(itemDto.getId());
                    PersonPre.saveAnnotationSelectList(gson.toJson(selectList));
                    setResult(2003);
                    //界面变化，状态变化
                    joinTranslate.setSelected(true);
                    joinTranslate.setText(getString(R.string.translate_invisible));
                    use_it.setText(R.string.use);
                    EventBus.getDefault().post(new MessageEvent("down_annotation_do", gson.toJson(itemDto), 1));
                    changeDownload(itemDto);
                    type = "3";
                    initBottomLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                    downProgress.setVisibility(View.GONE);
                    downWord.setText(R.string.download);
                    showTipsId(R.string.data_error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                downProgress.setVisibility(View.GONE);
                downWord.setText(R.string.download);
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent uses long arithmetic before narrowing: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                int progress = (int) (current * 100 / total);
                downProgress.setVisibility(View.VISIBLE);
                downWord.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(progress)));
                // The text colour follows dark mode, otherwise the colour resource named
                // "bible_color_" plus the saved style colour.
                downWord.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                downProgress.setProgress(progress);
            }
        });
    }

    /**
     * Builds a new list in which an entry with the same id is replaced by itemDto in place; if
     * none matches, itemDto is appended. Example: [A, B] with a new B gives [A, B'], and with C
     * gives [A, B, C]; a null or empty list gives [itemDto]. Only the saved JSON is written.
     */
    private void changeDownload(BibleAnnotationDto itemDto) {
        isChange = true;
        List<BibleAnnotationDto> temp = new ArrayList<>();
        boolean isExist = false;
        if (downloadList == null || downloadList.isEmpty()) {
            temp.add(itemDto);
        } else {
            for (BibleAnnotationDto tran : downloadList) {
                if (tran.getId().equals(itemDto.getId())) {
                    isExist = true;
                    temp.add(itemDto);
                } else {
                    temp.add(tran);
                }
            }
            if (!isExist) {
                temp.add(itemDto);
            }
        }
        PersonPre.saveAnnotationDownList2(gson.toJson(temp));
    }

    private void initData() {
        itemDto = (BibleAnnotationDto) dataM.getData("BibleAnnotationDto");
        if (itemDto == null) {
            finish(); //强制性关闭该界面
        }
        String listJson = PersonPre.getllBibleAnnotationList();
        // allList is parsed without an empty check, unlike the two lists below, which fall back to
        // empty lists.
        allList = Tools.getJson2ArrayList(listJson, new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        String downJson = PersonPre.getAnnotationDownList2();
        if (!TextUtils.isEmpty(downJson)) {
            downloadList = Tools.getJson2ArrayList(downJson, new TypeToken<List<BibleAnnotationDto>>() {
            }.getType());
        } else {
            downloadList = new ArrayList<>();
        }
        String selectStr = PersonPre.getAnnotationSelectList();
        if (!TextUtils.isEmpty(selectStr)) {
            selectList = Tools.getJson2ArrayList(selectStr, new TypeToken<List<String>>() {
            }.getType());
        } else {
            selectList = new ArrayList<>();
        }
        String id = "";
        try {
            id = itemDto.getId();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        //1、未下载，未选中
        if (listJson.contains(id)) {
            type = "1";
        }
        //2、已下载，未选中
        for (BibleAnnotationDto down : downloadList) {
            if (down.getId().equals(id)) {
                type = "2";
            }
        }
        //3、已下载，选中
        if ("2".equals(type)) {
            for (String sel : selectList) {
                if (sel.equals(id)) {
                    type = "3";
                }
            }
        }
        try {
            // A parse failure keeps the empty list created at the field.
            loadedList = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(), new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //版本信息检查
        Map<String, Long> versionMap = new HashMap<>();
        for (BibleAnnotationDto dto : allList) {
            String tempId = dto.getId();
            if (!TextUtils.isEmpty(tempId)) {
                versionMap.put(tempId, dto.getVersion());
            }
        }
        // When the id is not in the map, the null Long fails to unbox, the exception is caught and
        // nowVersion stays -1, so no update is offered.
        nowVersion = -1;
        try {
            nowVersion = versionMap.get(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //处理更新
        if (nowVersion > 0) {
            if (itemDto.getVersion() < nowVersion) {
                translateUpdate.setVisibility(View.VISIBLE);
                translateUpdate.setOnClickListener(v -> doUpdate());
                showUpDateDialog();
            }
        }
    }

    /**
     * The confirm button starts doUpdate; cancel only closes the dialog, and the update button
     * stays visible for later.
     */
    private void showUpDateDialog() {
        DialogHelper.showTitleDialog(this, getString(R.string.resource_update), getString(R.string.update_resource_in_notice),
                getString(R.string.update), getString(R.string.cancel),
                (dialog, which) -> {
                    doUpdate();
                    dialog.dismiss();
                },
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Swaps itemDto for the catalogue entry with the same id so the download URL and other fields
     * are current, then downloads over the same id.7z path.
     */
    private void doUpdate() {
        for (BibleAnnotationDto dto : allList) {
            if (dto.getId().equals(itemDto.getId())) {
                itemDto = dto;
            }
        }
        //下载并且处理下载完成的版本 修改界面
        translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), "0"));
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://vendor.example");
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + itemDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // dismissProgress runs before extraction, so it runs even when extraction throws.
                dismissProgress();
                try {
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation);
                    // On success, hides the update controls and posts "down_annotation_do" with an
                    // empty payload and code 4. Storing nowVersion on the DTO through
                    // changeDownload keeps the next visit from offering the same update.
                    setResult(2003);
                    showTipsText(getString(R.string.annotation_update_success));
                    translateUpdate.setVisibility(View.GONE);
                    updateLine.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageEvent("down_annotation_do", "", 4));
                    itemDto.setVersion(nowVersion);
                    changeDownload(itemDto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                translateUpdate.setText(R.string.update);
                showTipsId(R.string.data_error);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress shows in the update button text here, not in the download bar.
                long progress = (current * 100 / total);
                translateUpdate.setText(String.format("%s%s%%", getString(R.string.download), String.valueOf(progress)));
            }
        });
    }

    private void initViewData() {
        //显示注解信息
        if (itemDto == null) {
            finish();
            showTipsId(R.string.data_error);
            return;
        }
        try {
            // The provider row appears only when provider text exists; the arrow appears only when
            // a link exists too, matching the click rule in initView.
            if (!TextUtils.isEmpty(itemDto.getProviders())) {
                dataContainer.setVisibility(View.VISIBLE);
                dataProvider.setText(itemDto.getProviders());
                if (!TextUtils.isEmpty(itemDto.getProviderLink())) {
                    img_more.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            showTipsId(R.string.data_error);
            return;
        }
        // An empty summary shows the R.string.no text instead of a blank area.
        introduceText.setText(!TextUtils.isEmpty(itemDto.getSummary()) ? itemDto.getSummary() : getString(R.string.no));
        if (TextUtils.isEmpty(itemDto.getCopyright())) {
            copyrightTitle.setVisibility(View.GONE);
            bibleCopyright.setVisibility(View.GONE);
        } else {
            bibleCopyright.setText(itemDto.getCopyright());
        }
        topTitle.setText(itemDto.getName());
        // The notice text is built as the opening text plus a newline, a link that opens feedback
        // type 8, the word "or", then a second link that opens feedback type 9.
        bibleWarnText.setText(getString(R.string.translate_notice_start) + "\n");
        //反馈入口链接
        SpannableString spannableString = new SpannableString(getString(R.string.bible_use_permission));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) return;
                FeedbackActivity.start(mContext, 8);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Links keep the link colour but drop the default underline.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        };
        // Each span covers its whole string, so the full phrase is tappable.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spannableString);
        bibleWarnText.append(" " + getString(R.string.or) + " ");
        SpannableString spannableString2 = new SpannableString(getString(R.string.translate_notice_end));
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Tools.isButtonDubleClick500()) return;
                FeedbackActivity.start(mContext, 9);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.link_color));
            }
        };
        spannableString2.setSpan(clickableSpan2, 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bibleWarnText.append(spannableString2);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // not respond.
        bibleWarnText.setMovementMethod(LinkMovementMethod.getInstance());
        //处理界面显示
        initBottomLayout();
    }

    /**
     * Both button areas are hidden first, so each state shows at most one of them and an unknown
     * type shows none.
     */
    private void initBottomLayout() {
        transDoContainer.setVisibility(View.GONE);
        downContainer.setVisibility(View.GONE);
        switch (type) {
            case "1":
                downContainer.setVisibility(View.VISIBLE);
                downProgress.setMax(100);
                // In dark mode the dark drawable is used; otherwise the drawable resource named
                // "shape_progress_" plus the saved style colour.
                Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.shape_progress_dark : UIUtils.getResId(this, "shape_progress_" + PersonPre.getStyleColor()));
                // The new themed progress drawable gets the old drawable's bounds, so it draws at
                // the same size until the next layout.
                Rect bounds_2 = downProgress.getProgressDrawable().getBounds();
                downProgress.setProgressDrawable(drawable);
                downProgress.getProgressDrawable().setBounds(bounds_2);
                downWord.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.original_word_back_r20_dark
                        : UIUtils.getResId(mContext, "original_word_back_r20_" + PersonPre.getStyleColor())));
                break;
            case "2":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslate.setSelected(false);
                joinTranslate.setText(getString(R.string.join_translate));
                // Downloaded but hidden: the button offers show and the second button deletes.
                use_it.setText(R.string.delete);
                break;
            case "3":
                transDoContainer.setVisibility(View.VISIBLE);
                joinTranslate.setSelected(true);
                joinTranslate.setText(getString(R.string.translate_invisible));
                // Downloaded and shown: the button offers hide and the second button opens the
                // annotation.
                use_it.setText(R.string.use);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK only when something changed; otherwise any earlier result,
        // such as 2003, stands.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

}
