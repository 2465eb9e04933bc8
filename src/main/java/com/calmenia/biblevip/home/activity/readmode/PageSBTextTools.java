/*
 * Splits chapter text into pages for a paged reading view by measuring each piece of text with
 * StaticLayout against the current window. getCutList or getCutLBList first turns BibleReadEntity
 * rows into a flat list of ReadModeEntity pieces through one of the do*Mode builders, with
 * bibleUiTools producing the styled text. It then fills pages line by line against maxLine. A
 * piece that does not fit is cut at a line boundary by doCf or doLBCf, which close the current
 * page as a side effect. The fields readEntities and cutList hold the page being filled and the
 * finished pages, and both are shared with those cutters during a single call. Call setTypeface
 * and setWindow before cutting, because measurement uses the paint and width as they are at that
 * moment.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.ReadModeEntity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class PageSBTextTools {
    Gson gson = new Gson();
    int windowWidth;   // 实际显示宽度
    int windowHeight;  // 实际显示高度
    /**
     * Number of text lines one page holds, recomputed by initMaxLine whenever the window or
     * spacing changes; every paging budget below is derived from it.
     */
    int maxLine;
    /**
     * Text size in dp, read from preferences only in the constructor, so a later size change needs
     * a new instance before maxLine and the measuring widths follow it.
     */
    int textSize;
    /**
     * Horizontal space in px taken away from the window width before measuring: both side margins
     * plus 20dp.
     */
    private int lrSpace;
    BibleUiTools bibleUiTools;
    /**
     * Paint used only for measuring; its size and typeface decide where StaticLayout breaks lines.
     */
    private TextPaint textPaint;
    /**
     * Page currently being filled; getCut* methods reset it, and doCf and doLBCf close it into
     * cutList and start a new one.
     */
    List<ReadModeEntity> readEntities;
    /**
     * Finished pages in order; a fresh list is assigned on every getCut* call, so lists returned
     * earlier are not touched by later calls.
     */
    List<List<ReadModeEntity>> cutList;

    /**
     * Reads the size and margin preferences once, sets up the measuring paint, and computes
     * maxLine from the given window height.
     */
    public PageSBTextTools(BibleUiTools bibleUiTools, int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.bibleUiTools = bibleUiTools;
        // Easy-read mode uses its own size preference; either value is in dp and is converted to
        // px for the paint.
        textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.dip2px(textSize));
        // Example: a left-right space preference of 10 gives 10*2+20 = 40dp, converted to px at
        // the device density.
        lrSpace = DensityUtil.dip2px(PersonPre.getLeftRightSpace() * 2 + 20);
        initMaxLine();
    }


    /**
     * Affects only the measuring paint and not maxLine; set it before cutting so line breaks match
     * the font that will be drawn.
     */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Estimates the height of one rendered line and divides the usable height by it.
     */
    public void initMaxLine() {
        int singleLineHeight = 0;
        // The two read modes use different line height factors, and only the second adds the extra
        // verse spacing.
        if (PersonPre.getReadMode()) {
            singleLineHeight = (int) (DensityUtil.dip2px(textSize) * 1.4) + DensityUtil.dip2px(PersonPre.getLineSpaceSave());
        } else {
            singleLineHeight = (int) (DensityUtil.dip2px(textSize) * 1.34) + DensityUtil.dip2px(PersonPre.getLineSpaceSave()) + DensityUtil.dip2px(PersonPre.getVerseSpaceExtra());
        }
        // Integer division already truncates before floor runs. Example: height 1920px at density
        // 3, 18dp text (54px × 1.4 → 75) plus 4dp line space (12px) gives 87px; (1920 − 90) / 87 =
        // 21 lines.
        maxLine = (int) Math.floor((windowHeight - DensityUtil.dip2px(30)) / singleLineHeight);
    }

    /**
     * Recomputes maxLine only; lrSpace and textSize keep their constructor values.
     */
    public void setWindow(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        initMaxLine();
    }

    /**
     * Counts wrapped lines for a plain text piece. Measurement uses toString(), so spans inside
     * the builder are dropped and only the paint's size and typeface count.
     */
    private int getStrLine(SpannableStringBuilder stringBuilder) {
        /** StaticLayout,布局能够在Canvas上显示多行文本 */
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    private int getSgStrLine(SpannableStringBuilder stringBuilder) {
        /** StaticLayout,布局能够在Canvas上显示多行文本 */
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }


    /**
     * Same measurement as getSgStrLine but with the width reduced by one more text size, used for
     * pieces of type 2 or higher in getCutList, so those wrap sooner.
     */
    private int getSgStrLine2(SpannableStringBuilder stringBuilder) {
        /** StaticLayout,布局能够在Canvas上显示多行文本 */
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize) - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    /**
     * Returns the character offset where wrapped line number lineStart begins, using the same
     * width as getStrLine so that offsets agree with the line counts used for paging.
     */
    private int getLayoutStartSizeText(SpannableStringBuilder stringBuilder, int lineStart) {
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(lineStart);
    }

    private int getLayoutStartSizeSG(SpannableStringBuilder stringBuilder, int lineStart) {
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(lineStart);
    }

    /**
     * Offset counterpart of getSgStrLine2, using the narrower width so a cut falls on the same
     * line boundary that was counted.
     */
    private int getLayoutStartSizeSG2(SpannableStringBuilder stringBuilder, int lineStart) {
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize) - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(lineStart);
    }


    /**
     * Line counter used by getCutLBList for type 0 pieces; it lays out with the same width as
     * getStrLine.
     */
    private int getStrLBLine(SpannableStringBuilder stringBuilder) {
        /** StaticLayout,布局能够在Canvas上显示多行文本 */
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineCount();
    }

    private int getLayoutStartSizeLB(SpannableStringBuilder stringBuilder, int lineStart) {
        StaticLayout layout = new StaticLayout(stringBuilder.toString(), textPaint, windowWidth - lrSpace - DensityUtil.dip2px(textSize), Layout.Alignment.ALIGN_NORMAL,
                1f, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
        return layout.getLineStart(lineStart);
    }


    /**
     * Builds pieces for the getCutLBList path. For each entry whose cid is not "0" it adds a type
     * 3 title, if there is one, and then a type 0 text piece that carries the entry's vid.
     */
    private List<ReadModeEntity> doBodyReadlbMode(List<BibleReadEntity> entity) {
        List<ReadModeEntity> data = new ArrayList<>();
        for (int i = 0; i < entity.size(); i++) {
            BibleReadEntity bibleReadEntity = entity.get(i);
            List<NewBibleTextEntity> datas = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            String vid = bibleReadEntity.getVid();
            // Entries whose cid is "0" produce nothing here.
            if (!bibleReadEntity.getCid().equals("0")) {
                /** 生成标题 */
                SpannableStringBuilder builderTitle = bibleUiTools.getTextBuiledrOnlyTitleNoLineHomeLongClick(bibleReadEntity, datas);
                if (!TextUtils.isEmpty(builderTitle)) {  //标题
                    ReadModeEntity readModeEntity = new ReadModeEntity();
                    readModeEntity.setBuilder(builderTitle);
                    readModeEntity.setType(3);
                    data.add(readModeEntity);
                }
                /** 生成经文 */
                SpannableStringBuilder builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClick(bibleReadEntity, datas);
                // Read right after this entry's text is built and before the next entry's build,
                // and stored with the piece.
                List<String> inalicList = bibleUiTools.getInalicList();
                // Because a space is appended before the check, the emptiness test below passes
                // whenever the builder is non-null, so every such entry yields a text piece.
                SpannableStringBuilder builder1 = new SpannableStringBuilder(" ");
                builder.append(builder1);
                if (!TextUtils.isEmpty(builder)) {  //经文
                    ReadModeEntity readModeEntity = new ReadModeEntity();
                    readModeEntity.setType(0);
                    readModeEntity.setVid(vid);
                    readModeEntity.setBuilder(builder);
                    readModeEntity.setInalicList(inalicList);
                    data.add(readModeEntity);
                }
            }
        }
        return data;
    }

    /**
     * Builds pieces for the non-"0" path of getCutList. It first scans each entry's items to
     * settle the flags preList, replaceToF and isF, then emits a type 1 title and the text pieces,
     * splitting items whose f is 1 away from the others.
     */
    private List<ReadModeEntity> doBodyReadBookMode(List<BibleReadEntity> entity) {
        List<ReadModeEntity> data = new ArrayList<>();
        // 上一段的 b 标记，跨条目保留
        boolean isB = false;
        // The flag values left by the last item with a non-empty d are the ones passed to every
        // builder call for this entry.
        for (int i = 0; i < entity.size(); i++) {
            BibleReadEntity bibleReadEntity = entity.get(i);
            List<NewBibleTextEntity> datas = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            String vid = bibleReadEntity.getVid();
            // The next entry's items are parsed here only so that the last item of this entry can
            // look at the first item of the next one.
            List<NewBibleTextEntity> nextLast = null;
            if (i < entity.size() - 1) {
                BibleReadEntity last = entity.get(i + 1);
                nextLast = Tools.getJson2ArrayList(last.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
            }
            boolean isF = false;
            boolean preList = false;
            boolean replaceToF = true;
            // Items with an empty d are skipped by the scan and leave the flags unchanged.
            for (int j = 0; j < datas.size(); j++) {
                NewBibleTextEntity singleEntity = datas.get(j);
                if (!TextUtils.isEmpty(singleEntity.getD())) {
                    NewBibleTextEntity next = null;
                    if (j < datas.size() - 1) {
                        next = datas.get(j + 1);
                    }
                    NewBibleTextEntity pre = null;
                    if (j > 0) {
                        pre = datas.get(j - 1);
                    }
                    // preList is set when the item scanned just before this one, possibly in the
                    // previous entry, had b greater than 0.
                    if (isB) {
                        preList = true;
                    }
                    if (singleEntity.getB() > 0) {
                        isB = true;
                    } else {
                        isB = false;
                    }
                    // The branches below depend on the f of the neighbouring items; an item whose
                    // own f is 1 overrides them at the end, forcing replaceToF to true and marking
                    // the entry as isF.
                    if (next != null) {
                        if (next.getF() != 1) {//当前不是节
                            replaceToF = true;
                        } else { //当前是节
                            if (pre != null && pre.getF() == 2) { //和上一个内容相邻
                                preList = true;
                                replaceToF = false;
                            } else {
                                preList = false;
                                replaceToF = false;
                            }
                        }
                    } else {//是本节没有下一个（是小节是）
                        // For the last item, the first item of the next entry decides the flags;
                        // when there is no next entry, replaceToF is true.
                        if (nextLast != null && nextLast.size() > 0) {
                            NewBibleTextEntity next2 = nextLast.get(0);
                            if (next2.getF() == 1) { //和上一个内容相邻
                                preList = false;
                                replaceToF = false;
                            } else {
                                replaceToF = true;
                            }
                        } else {
                            replaceToF = true;
                        }
                    }
                    if (singleEntity.getF() == 1) {
                        replaceToF = true;
                        isF = true;
                    }
                }
            }
            // As in the other builders, entries with cid "0" emit nothing, although their items
            // still update isB for the entry that follows.
            if (!bibleReadEntity.getCid().equals("0")) {
                /** 生成标题 */
                SpannableStringBuilder builderTitle = bibleUiTools.getTextBuiledrOnlyTitleNoLineHomeLongClick(bibleReadEntity, datas);
                if (!TextUtils.isEmpty(builderTitle)) {  //标题
                    ReadModeEntity readModeEntity = new ReadModeEntity();
                    readModeEntity.setBuilder(builderTitle);
                    readModeEntity.setType(1);
                    data.add(readModeEntity);
                }
                /** 生成经文 */
                SpannableStringBuilder builder = null;
                // Example with item f values [0,1,0,1]: item 0 becomes a type 0 piece through the
                // L builder with the entry's vid; item 2 becomes a type 0 piece through L with vid
                // "0"; items 1 and 3 are then built together through SG as one type 2 piece, after
                // the others.
                if (isF) {
                    if (datas.size() > 1) { //存在综合的情况
                        List<NewBibleTextEntity> data1 = new ArrayList<>();
                        List<NewBibleTextEntity> dataF = new ArrayList<>();
                        // Items are grouped in order: a run of items whose f is not 1 is flushed
                        // as one piece when an item with f 1 is reached, while the f 1 items are
                        // collected into dataF.
                        for (int j = 0; j < datas.size(); j++) {
                            NewBibleTextEntity singleEntity = datas.get(j);
                            if (singleEntity.getF() == 1) {
                                if (!data1.isEmpty()) {
                                    SpannableStringBuilder builder1 = bibleUiTools.getTextBuiledrOnlyTextHomeLongClickL(bibleReadEntity, data1, preList, replaceToF);
                                    ReadModeEntity readModeEntity = new ReadModeEntity();
                                    readModeEntity.setType(0);
                                    readModeEntity.setVid(vid);
                                    readModeEntity.setBuilder(builder1);
                                    data.add(readModeEntity);
                                    data1.clear();
                                    // Only the first emitted piece keeps the entry's vid; every
                                    // later piece from the same entry gets "0".
                                    vid = "0";
                                }
                                dataF.add(singleEntity);
                            } else {
                                data1.add(singleEntity);
                            }
                        }
                        // A trailing run with no f 1 item after it uses the R builder instead of
                        // L.
                        if (!data1.isEmpty()) {
                            SpannableStringBuilder builder1 = bibleUiTools.getTextBuiledrOnlyTextHomeLongClickR(bibleReadEntity, data1, preList, replaceToF);
                            ReadModeEntity readModeEntity = new ReadModeEntity();
                            readModeEntity.setType(0);
                            readModeEntity.setVid(vid);
                            readModeEntity.setBuilder(builder1);
                            data.add(readModeEntity);
                            vid = "0";
                        }
                        // All f 1 items of the entry are rendered together here and added below as
                        // the type 2 piece.
                        builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClickSG(bibleReadEntity, dataF, preList, replaceToF);
                    } else {
                        builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClickSG(bibleReadEntity, datas, preList, replaceToF);
                    }
                } else {
                    builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClickR(bibleReadEntity, datas, preList, replaceToF);
                }
                // Type 2 marks the combined f 1 piece; otherwise the whole entry is one type 0
                // piece built with the R builder.
                if (!TextUtils.isEmpty(builder)) {
                    ReadModeEntity readModeEntity = new ReadModeEntity();
                    if (isF) {
                        readModeEntity.setType(2);
                    } else {
                        readModeEntity.setType(0);
                    }
                    readModeEntity.setVid(vid);
                    readModeEntity.setBuilder(builder);
                    data.add(readModeEntity);
                }
            }
        }
        return data;
    }

    /**
     * Cuts the pieces from doJJReadLBMode or doBodyReadlbMode into pages of at most maxLine lines.
     * An empty input list throws on get(0).
     */
    public List<List<ReadModeEntity>> getCutLBList(List<BibleReadEntity> entity) {
        readEntities = new ArrayList<>();
        cutList = new ArrayList<>();
        List<ReadModeEntity> data;
        // The cid of the first entry alone picks the builder for the whole list.
        boolean isJj = entity.get(0).getCid().equals("0");
        if (isJj) {
            data = doJJReadLBMode(entity);
        } else {
            data = doBodyReadlbMode(entity);
        }
        // Number of lines already used on the page being filled.
        int curLineHeight = 0;
        for (int i = 0; i < data.size(); i++) {
            ReadModeEntity thisEntityAll = data.get(i);
            SpannableStringBuilder entity1 = thisEntityAll.getBuilder();
            int type = thisEntityAll.getType();
            String vid = thisEntityAll.getVid();
            int size = 0;
            if (type == 0) {
                size = getStrLBLine(entity1);
            } else {
                size = getStrLine(entity1);
            }
            // Strict comparison: whole pieces are added only while the total stays below maxLine,
            // so a page built only from whole pieces holds at most maxLine − 1 lines.
            if (maxLine > (curLineHeight + size)) {
                readEntities.add(thisEntityAll);
                curLineHeight += size;
            } else {
                // Example: maxLine 21, 15 lines used, a 10-line piece. canSize is 6; doLBCf puts
                // the first 6 lines on this page and closes it, then the 4 remaining lines fit, so
                // the loop ends and they start the next page with curLineHeight 4.
                int canSize = maxLine - curLineHeight;
                SpannableStringBuilder entity2 = new SpannableStringBuilder();
                entity2.append(entity1);
                SpannableStringBuilder spannableStringBuilder = null;
                // Each pass moves canSize lines of the remainder onto a page and closes that page;
                // after the first pass every pass uses a full page, until the rest fits within
                // maxLine.
                while (true) {
                    spannableStringBuilder = doLBCf(canSize, entity2, type, vid);
                    if (!TextUtils.isEmpty(spannableStringBuilder)) {
                        if (type == 0) {
                            size = getStrLBLine(spannableStringBuilder);
                        } else {
                            size = getStrLine(spannableStringBuilder);
                        }
                    } else {
                        size = 0;
                    }
                    entity2.clear();
                    entity2.append(spannableStringBuilder);
                    canSize = maxLine;
                    if (size <= maxLine) {
                        break;
                    }
                    // Pages after the first cut get a blank vid, so the vid stays only on the
                    // first fragment.
                    vid = "";
                }
                if (!TextUtils.isEmpty(spannableStringBuilder)) {
                    // The final remainder is always added with a blank vid, even when the piece
                    // fitted after one cut.
                    ReadModeEntity readModeEntity = getReadMode(type, spannableStringBuilder, "");
                    readEntities.add(readModeEntity);
                }
                // The remainder starts the new page, so its line count becomes the running total.
                curLineHeight = size;
            }
        }
        // Adds the last partly filled page; when the input yields no pieces, an empty list is
        // returned.
        if (!readEntities.isEmpty()) {
            cutList.add(readEntities);
        }
        return cutList;
    }

    /**
     * Splits entity2 at the start of line canSize. The head goes onto the current page, that page
     * is closed into cutList and a new one is started, and the tail is returned for the caller to
     * measure. With canSize 0 the head is empty but is still added, and the page is still closed.
     */
    private SpannableStringBuilder doLBCf(int canSize, SpannableStringBuilder entity2, int type, String vid) {
        int size = 0;
        if (type == 0) {
            size = getLayoutStartSizeText(entity2, canSize);
        } else {
            size = getLayoutStartSizeLB(entity2, canSize);
        }
        SpannableStringBuilder builderx = new SpannableStringBuilder();
        builderx.append(entity2);
        // Keeps characters [0, size) as the head; the tail below keeps [size, length).
        builderx.delete(size, builderx.length());
        readEntities.add(getReadMode(type, builderx, vid));
        cutList.add(readEntities);
        readEntities = new ArrayList<>();
        SpannableStringBuilder buildery = new SpannableStringBuilder();
        buildery.append(entity2);
        buildery.delete(0, size);
        return buildery;
    }

    /**
     * Builds pieces for the cid "0" path of getCutLBList: a type 3 head per entry, then one type 0
     * piece per item, with no vid set.
     */
    private List<ReadModeEntity> doJJReadLBMode(List<BibleReadEntity> entity) {
        List<ReadModeEntity> data = new ArrayList<>();
        for (int i = 0; i < entity.size(); i++) {
            BibleReadEntity bibleReadEntity = entity.get(i);
            List<NewBibleTextEntity> datas = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            String vid = bibleReadEntity.getVid();
            // Changes the shared bibleUiTools sizes to this object's text size before building,
            // which affects its later builds elsewhere too.
            bibleUiTools.setTextSize(textSize);
            bibleUiTools.setVerseSize(textSize);
            /** 生成头 */
            SpannableStringBuilder builderHead = bibleUiTools.getTextBuiledrOnlyTitleNoLineHomeLongClick(bibleReadEntity, datas);
            if (!TextUtils.isEmpty(builderHead)) {  //标题
                ReadModeEntity readModeEntity = getReadMode(3, builderHead);
                data.add(readModeEntity);
            }
            for (NewBibleTextEntity singleEntiry : datas) {
                final List<NewBibleTextEntity> datas1 = new ArrayList<>();
                datas1.add(singleEntiry);
                SpannableStringBuilder builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClick(bibleReadEntity, datas1);
                if (!TextUtils.isEmpty(builder)) {  //经文
                    ReadModeEntity readModeEntity = getReadMode(0, builder);
                    data.add(readModeEntity);
                }
            }
        }
        return data;
    }

    /**
     * Same page filling as getCutLBList, but with three measuring widths chosen by type, and with
     * a different builder and budget for entries whose cid is not "0". An empty input list throws
     * on get(0).
     */
    public List<List<ReadModeEntity>> getCutList(List<BibleReadEntity> entity) {
        readEntities = new ArrayList<>();
        cutList = new ArrayList<>();
        List<ReadModeEntity> data;
        boolean isJj = entity.get(0).getCid().equals("0");
        if (isJj) {
            data = doJJReadMode(entity);
            int curLineHeight = 0;
            for (int i = 0; i < data.size(); i++) {
                ReadModeEntity thisEntityAll = data.get(i);
                SpannableStringBuilder entity1 = thisEntityAll.getBuilder();
                int type = thisEntityAll.getType();
                String vid = thisEntityAll.getVid();
                int size = 0;
                if (type == 0) {
                    size = getStrLine(entity1);
                } else if (type == 1) {
                    size = getSgStrLine(entity1);
                } else {
                    size = getSgStrLine2(entity1);
                }
                // Type 0 uses the normal width, type 1 the same width through the SG counters, and
                // any other type the narrower SG2 width; doCf cuts with the matching width.
                if (maxLine > (curLineHeight + size)) {
                    readEntities.add(thisEntityAll);
                    curLineHeight += size;
                } else {
                    int canSize = maxLine - curLineHeight;
                    SpannableStringBuilder entity2 = new SpannableStringBuilder();
                    entity2.append(entity1);
                    SpannableStringBuilder spannableStringBuilder = null;
                    while (true) {
                        spannableStringBuilder = doCf(canSize, entity2, type, vid);
                        if (!TextUtils.isEmpty(spannableStringBuilder)) {
                            if (type == 0) {
                                size = getStrLine(spannableStringBuilder);
                            } else if (type == 1) {
                                size = getSgStrLine(spannableStringBuilder);
                            } else {
                                size = getSgStrLine2(spannableStringBuilder);
                            }
                        } else {
                            size = 0;
                        }
                        entity2.clear();
                        entity2.append(spannableStringBuilder);
                        // After the first cut every pass has a whole page to fill.
                        canSize = maxLine;
                        if (size <= maxLine) {
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(spannableStringBuilder)) {
                        // In this branch the remainder keeps the original vid, unlike
                        // getCutLBList.
                        ReadModeEntity readModeEntity = getReadMode(type, spannableStringBuilder, vid);
                        readEntities.add(readModeEntity);
                    }
                    curLineHeight = size;
                }
            }
        } else {
            // Body pieces get a budget of maxLine + 2 lines per page instead of maxLine.
            data = doBodyReadBookMode(entity);
            SpannableStringBuilder allBuilder = new SpannableStringBuilder();
            int curLineHeight = 0;
            for (int i = 0; i < data.size(); i++) {
                ReadModeEntity thisEntityAll = data.get(i);
                SpannableStringBuilder entity1 = thisEntityAll.getBuilder();
                int type = thisEntityAll.getType();
                String vid = thisEntityAll.getVid();
                allBuilder.append(entity1);
                int size = 0;
                if (type == 0) {
                    size = getStrLine(entity1);
                } else if (type == 1) {
                    size = getSgStrLine(entity1);
                } else {
                    size = getSgStrLine2(entity1);
                }
                // Example: maxLine 21 gives a budget of 23; with 20 lines used, a 5-line piece
                // does not fit (23 > 25 is false), so canSize 3 moves 3 lines onto this page and
                // the last 2 start the next one.
                if ((maxLine + 2) > (curLineHeight + size)) {
                    readEntities.add(thisEntityAll);
                    curLineHeight += size;
                } else {
                    int canSize = (maxLine + 2) - curLineHeight;
                    SpannableStringBuilder entity2 = new SpannableStringBuilder();
                    entity2.append(entity1);
                    while (true) {
                        SpannableStringBuilder spannableStringBuilder = null;
                        spannableStringBuilder = doCf(canSize, entity2, type, vid);
                        if (!TextUtils.isEmpty(spannableStringBuilder)) {
                            if (type == 0) {
                                size = getStrLine(spannableStringBuilder);
                            } else if (type == 1) {
                                size = getSgStrLine(spannableStringBuilder);
                            } else {
                                size = getSgStrLine2(spannableStringBuilder);
                            }
                        } else {
                            size = 0;
                        }
                        entity2.clear();
                        entity2.append(spannableStringBuilder);
                        canSize = maxLine + 2;
                        if (size <= (maxLine + 2)) {
                            // The remainder is added once it fits within the budget, and its line
                            // count becomes the running total.
                            if (!TextUtils.isEmpty(spannableStringBuilder)) {
                                ReadModeEntity readModeEntity = getReadMode(type, spannableStringBuilder, vid);
                                readEntities.add(readModeEntity);
                                allBuilder = new SpannableStringBuilder();
                                allBuilder.append(spannableStringBuilder);
                            }
                            curLineHeight = size;
                            break;
                        }
                    }
                }
            }
        }
        // Adds the last page being filled, if it has any pieces.
        if (!readEntities.isEmpty()) {
            cutList.add(readEntities);
        }
        return cutList;
    }

    /**
     * Split used by getCutList: same steps as doLBCf, but the offset comes from the width that
     * matches the piece type, so the cut lines up with the line count used to choose canSize.
     */
    private SpannableStringBuilder doCf(int canSize, SpannableStringBuilder entity2, int type, String vid) {
        int size = 0;
        if (type == 0) {
            size = getLayoutStartSizeText(entity2, canSize);
        } else if (type == 1) {
            size = getLayoutStartSizeSG(entity2, canSize);
        } else {
            size = getLayoutStartSizeSG2(entity2, canSize);
        }
        SpannableStringBuilder builderx = new SpannableStringBuilder();
        builderx.append(entity2);
        builderx.delete(size, builderx.length());
        readEntities.add(getReadMode(type, builderx, vid));
        // Closing the page here means the caller must not add the head piece again; it only adds
        // the final remainder.
        cutList.add(readEntities);
        readEntities = new ArrayList<>();
        SpannableStringBuilder buildery = new SpannableStringBuilder();
        buildery.append(entity2);
        buildery.delete(0, size);
        return buildery;
    }


    /**
     * Builds a flat piece list in which consecutive non-f 1 items are joined into one type 0
     * piece. Each f 1 item flushes that body first and becomes its own type 2 piece. Each item is
     * rendered on its own with the flags worked out from its neighbours.
     */
    private List<ReadModeEntity> doBodyReadMode(List<BibleReadEntity> entity) {
        List<ReadModeEntity> data = new ArrayList<>();
        SpannableStringBuilder builderBody = new SpannableStringBuilder();
        // Carried from item to item and across entries: at the end of each item it takes whether
        // that item's b was greater than 0.
        boolean mustDrawHead = false;
        for (int i = 0; i < entity.size(); i++) {
            BibleReadEntity bibleReadEntity = entity.get(i);
            List<NewBibleTextEntity> datas = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            String vid = bibleReadEntity.getVid();
            if (!bibleReadEntity.getCid().equals("0")) {
                List<NewBibleTextEntity> nextLast = null;
                if (i < entity.size() - 1) {
                    BibleReadEntity last = entity.get(i + 1);
                    nextLast = Tools.getJson2ArrayList(last.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                }
                // Reset for every entry, so a blank vid on a type 2 piece only happens when an
                // earlier item of the same entry set lastVidSG.
                String lastVidSG = "";
                for (int j = 0; j < datas.size(); j++) {
                    NewBibleTextEntity singleEntity = datas.get(j);
                    if (!TextUtils.isEmpty(singleEntity.getD())) {
                        NewBibleTextEntity next = null;
                        if (j < datas.size() - 1) {
                            next = datas.get(j + 1);
                        }
                        NewBibleTextEntity pre = null;
                        if (j > 0) {
                            pre = datas.get(j - 1);
                        }
                        // Holds this item's b greater than 0 and is only copied into mustDrawHead
                        // after this item is rendered.
                        boolean isF = false;
                        if (singleEntity.getB() > 0) {
                            isF = true;
                        }
                        boolean replaceToF = false;
                        if (next != null) {
                            if (next.getF() != 1) {//当前不是节
                                replaceToF = true;
                            } else { //当前是节
                                if (pre != null && pre.getF() == 2) { //和上一个内容相邻
                                    mustDrawHead = true;
                                } else {
                                    mustDrawHead = false;
                                }
                            }
                        } else {//是本节没有下一个（是小节是）
                            if (nextLast != null && nextLast.size() > 0) {
                                NewBibleTextEntity next2 = nextLast.get(0);
                                if (next2.getF() == 1) { //和上一个内容相邻
                                    mustDrawHead = false;
                                } else {
                                    replaceToF = true;
                                }
                            } else {
                                replaceToF = true;
                            }
                        }
                        // Rendered one item at a time so each item can get its own replaceToF and
                        // mustDrawHead.
                        final List<NewBibleTextEntity> datas1 = new ArrayList<>();
                        datas1.add(singleEntity);
                        SpannableStringBuilder builder = null;
                        if (replaceToF) {
                            builder = bibleUiTools.getTextBuiledrHomeLongClick(bibleReadEntity, datas1, true, false, mustDrawHead);
                        } else {
                            builder = bibleUiTools.getTextBuiledrHomeLongClick(bibleReadEntity, datas1, false, false, mustDrawHead);
                        }
                        // Items with f 1 never go into builderBody; the body collected so far is
                        // flushed before them to keep the original order.
                        if (singleEntity.getF() == 1) { //处理小标题
                            if (!TextUtils.isEmpty(builderBody)) {
                                ReadModeEntity readModeEntity = getReadMode(0, builderBody);
                                data.add(readModeEntity);
                                builderBody = new SpannableStringBuilder();
                            }
                            if (!TextUtils.isEmpty(builder)) {
                                if (vid.equals(lastVidSG)) {   //处理综合 正文
                                    ReadModeEntity readModeEntity = getReadModeSG(builder, "");
                                    data.add(readModeEntity);
                                } else {
                                    ReadModeEntity readModeEntity = getReadModeSG(builder, vid);
                                    data.add(readModeEntity);
                                }
                            }
                            lastVidSG = vid;
                        } else {  //处理经文
                            builderBody.append(builder);
                            // Items with f 2, 3 or 4 are joined into the body without updating
                            // lastVidSG.
                            if (singleEntity.getF() != 2 && singleEntity.getF() != 4 && singleEntity.getF() != 3) {
                                lastVidSG = vid;
                            }
                        }
                        mustDrawHead = isF;
                    }
                }
            }
        }
        // Flushes the body collected after the last f 1 item.
        if (!TextUtils.isEmpty(builderBody)) {
            ReadModeEntity readModeEntity = getReadMode(0, builderBody);
            data.add(readModeEntity);
        }
        return data;
    }

    /**
     * Builds pieces for the cid "0" path of getCutList: a type 0 head per entry, then one piece
     * per item, typed 1 when t is greater than 0 and 0 otherwise. No vid is set.
     */
    private List<ReadModeEntity> doJJReadMode(List<BibleReadEntity> entity) {
        List<ReadModeEntity> data = new ArrayList<>();
        for (int i = 0; i < entity.size(); i++) {
            BibleReadEntity bibleReadEntity = entity.get(i);
            List<NewBibleTextEntity> datas = Tools.getJson2ArrayList(bibleReadEntity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            String vid = bibleReadEntity.getVid();
            bibleUiTools.setTextSize(textSize);
            bibleUiTools.setVerseSize(textSize);
            /** 生成头 */
            SpannableStringBuilder builderHead = bibleUiTools.getTextBuiledrOnlyTitleNoLineomeLongClick(bibleReadEntity, datas);
            if (!TextUtils.isEmpty(builderHead)) {  //标题
                ReadModeEntity readModeEntity = getReadMode(0, builderHead);
                data.add(readModeEntity);
            }
            boolean isSegement = false;
            for (NewBibleTextEntity singleEntiry : datas) {
                isSegement = false;
                // isSegement is reset for each item, so only the current item's t decides its
                // type.
                if (singleEntiry.getT() > 0) {
                    isSegement = true;
                }
                final List<NewBibleTextEntity> datas1 = new ArrayList<>();
                datas1.add(singleEntiry);
                SpannableStringBuilder builder = bibleUiTools.getTextBuiledrOnlyTextHomeLongClick(bibleReadEntity, datas1);
                if (!TextUtils.isEmpty(builder)) {  //经文
                    if (isSegement) {
                        ReadModeEntity readModeEntity = getReadMode(1, builder);
                        data.add(readModeEntity);
                    } else {
                        ReadModeEntity readModeEntity = getReadMode(0, builder);
                        data.add(readModeEntity);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Piece with no vid set; callers use it where the vid is not needed for the piece.
     */
    private ReadModeEntity getReadMode(int type, SpannableStringBuilder builderBody) {
        ReadModeEntity readModeEntity2 = new ReadModeEntity();
        readModeEntity2.setType(type);
        readModeEntity2.setBuilder(builderBody);
        return readModeEntity2;
    }

    private ReadModeEntity getReadMode(int type, SpannableStringBuilder builderBody, String vid) {
        ReadModeEntity readModeEntity2 = new ReadModeEntity();
        readModeEntity2.setType(type);
        readModeEntity2.setBuilder(builderBody);
        readModeEntity2.setVid(vid);
        return readModeEntity2;
    }


    /**
     * Always type 2, the type that getCutList measures and cuts with the narrower SG2 width.
     */
    private ReadModeEntity getReadModeSG(SpannableStringBuilder builderBody, String vid) {
        ReadModeEntity readModeEntity2 = new ReadModeEntity();
        readModeEntity2.setType(2);
        readModeEntity2.setBuilder(builderBody);
        readModeEntity2.setVid(vid);
        return readModeEntity2;
    }
}
