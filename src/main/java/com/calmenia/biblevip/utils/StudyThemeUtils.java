/*
 * Collapses lists of Bible reading ranges so that exactly repeated ranges appear once, and formats
 * ranges as display text. The constructor loads the current reading Bible's short book names, full
 * names and per-chapter verse counts. setPlanItemList fills planItemDto and setPlanList fills
 * qcList. Both copy each incoming item into the start/end fields and each kept item into the prev
 * fields, then compare them through getBcvKey keys. keyList is shared between both lists, and each
 * setter ends with a second rebuild pass. getPlanList turns qcList into PlanItemDto objects and
 * replaces planItemDto with them.
 */
package com.calmenia.biblevip.utils;

import com.google.gson.Gson;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StudyThemeUtils {
    /****
     * 获取到一个数据后要先把原来的保存起来
     */
    int prevEndBook;
    int prevEndChapter;
    int prevEndVerse;
    /**
     * The prev fields hold the already kept item currently being compared. isSameRange,
     * mergeItemRange, isAdjacent and isOverlapping read them directly instead of taking
     * parameters.
     */
    int prevStartBook;
    int prevStartChapter;
    int prevStartVerse;
    /**
     * The start and end fields hold the incoming item; every setter loop overwrites them before
     * each comparison.
     */
    int startBook;
    int startChapter;
    int startVerse;
    int endBook;
    int endChapter;
    int endVerse;
    /**
     * Verse counts for every chapter of every book in one flat list; getVerse reads it by a
     * position index.
     */
    private List<Integer> verseArrays = new ArrayList<>();
    /**
     * One entry per book in catalog order, holding chapterCount - 1; isAdjacent reads it at index
     * book - 1.
     */
    private List<Integer> chapterArrays = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();

    /**
     * Loop indices already added during the current pass; both onAddNewItem overloads use it to
     * skip an index seen before.
     */
    private List<Integer> keyList;
    List<PlanAddDto> qcList;
    List<PlanItemDto> planItemDto;
    BibleReadDao bibleReadDao = new BibleReadDao();
    Gson gson = new Gson();
    private List<String> bookNameMinList;
    /**
     * Book ids are 1-based, so bookNameMinList and nameList are read at bookId - 1. All lookups
     * use PersonPre.getReadingBibleId() at construction time, so a later change of Bible needs a
     * new instance.
     */
    public StudyThemeUtils(){
        List<CatalogBookDto> list = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        bookNameMinList = new ArrayList<>();
        for (CatalogBookDto dto:list){
            bookNameMinList.add(dto.getNameMin());
        }
        nameList.addAll(bibleReadDao.getAllBookName(PersonPre.getReadingBibleId()));
        initVerseArray();
        initQcList();
    }
    /**
     * Resets qcList, planItemDto and keyList together; because keyList is shared, a new pass must
     * start from this call so that index 0 is accepted again.
     */
    public void initQcList(){
        qcList = new ArrayList<>();
        keyList = new ArrayList<>();
        planItemDto = new ArrayList<>();
    }
    private void initVerseArray() {

        verseArrays.clear();
        List<CatalogBookDto> bookDto = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i=0;i<bookDto.size();i++){
            CatalogBookDto catalogBookDto = bookDto.get(i);
            CatalogVerseDto [] dtos = gson.fromJson(catalogBookDto.getChapters(),CatalogVerseDto[].class);
            // Stored minus one, so a book with 50 chapters records 49.
            int num	 = catalogBookDto.getChapterCount()-1;
            chapterArrays.add(num);
            for (CatalogVerseDto dto:dtos){
                // Chapter entries whose id is 0 add no verse count, so the flat list holds only
                // the entries with a non-zero id.
                if (dto.getId()!=0){
                    verseArrays.add(dto.getVerses());
                }
            }
        }
    }
    /**
     * Each incoming item is checked against every item already in planItemDto. When at least one
     * has identical start and end keys it is merged into them; otherwise it is appended under its
     * index j.
     */
    public void setPlanItemList(List<PlanItemDto> planItemDtoList) {
        for (int j=0;j<planItemDtoList.size();j++){
            PlanItemDto dto = planItemDtoList.get(j);
            startBook = dto.getFb();
            startChapter = dto.getFc();
            startVerse = dto.getFv();
            endBook = dto.getTb();
            endChapter = dto.getTc();
            endVerse = dto.getTv();
            if (planItemDto.isEmpty()) {
                onAddNewItem(j, dto);
            } else {
                boolean isChange = false;
                for (int i = 0; i < planItemDto.size(); i++) {
                    PlanItemDto itemDto = planItemDto.get(i);
                    prevStartBook = itemDto.getFb();
                    prevStartChapter = itemDto.getFc();
                    prevStartVerse = itemDto.getFv();
                    prevEndBook = itemDto.getTb();
                    prevEndChapter = itemDto.getTc();
                    prevEndVerse = itemDto.getTv();
                    //只有两段范围完全相同时合并
                    if (isSameRange()) {
                        // With equal ranges the merge writes back the same values. isChange only
                        // stops the append, and the loop continues without break, so every equal
                        // item is visited.
                        mergeItemRange(itemDto);
                        isChange = true;
                    }
                }
                if (!isChange) {
                    onAddNewItem(j, dto);
                }
            }
        }
        // A second pass over the collected list collapses equal ranges that were appended before
        // their match existed.
        rebuildPlanItems();
    }

    /**
     * Copies planItemDto, clears the state and reruns the same merge over the copy. For example,
     * [A, B, A] keeps indices 0 and 1, and the second A merges into the first, giving [A, B].
     */
    private void rebuildPlanItems() {
        List<PlanItemDto> planItemDtos = new ArrayList<>(planItemDto);
        initQcList();
        for (int j=0;j<planItemDtos.size();j++){
            PlanItemDto dto = planItemDtos.get(j);
            startBook = dto.getFb();
            startChapter = dto.getFc();
            startVerse = dto.getFv();
            endBook = dto.getTb();
            endChapter = dto.getTc();
            endVerse = dto.getTv();
            if (planItemDto.isEmpty()) {
                onAddNewItem(j, dto);
            } else {
                boolean isChange = false;
                for (int i = 0; i < planItemDto.size(); i++) {
                    PlanItemDto itemDto = planItemDto.get(i);
                    prevStartBook = itemDto.getFb();
                    prevStartChapter = itemDto.getFc();
                    prevStartVerse = itemDto.getFv();
                    prevEndBook = itemDto.getTb();
                    prevEndChapter = itemDto.getTc();
                    prevEndVerse = itemDto.getTv();
                    //只有两段范围完全相同时合并
                    if (isSameRange()) {
                        mergeItemRange(itemDto);
                        isChange = true;
                    }
                }
                if (!isChange) {
                    onAddNewItem(j, dto);
                }
            }
        }
    }

    /**
     * The start is overwritten when the incoming start key is no greater than the kept one, and
     * the end when the incoming end key is no smaller. On a tie the incoming values win.
     */
    private void mergeItemRange(PlanItemDto itemDto) {
        int prevStartKey = getBcvKey(prevStartBook,prevStartChapter,prevStartVerse);
        int prevEndKey = getBcvKey(prevEndBook,prevEndChapter,prevEndVerse);
        int startKey = getBcvKey(startBook,startChapter,startVerse);
        int endKey = getBcvKey(endBook,endChapter,endVerse);
        if (Math.min(prevStartKey,startKey) == startKey){
            itemDto.setFb(startBook);
            itemDto.setFc(startChapter);
            itemDto.setFv(startVerse);
        }
        if (Math.max(prevEndKey,endKey) == endKey){
            itemDto.setTb(endBook);
            itemDto.setTc(endChapter);
            itemDto.setTv(endVerse);
        }
    }

    /**
     * Adds dto only when j is not already in keyList; despite its name, isNew is true when j is
     * already present.
     */
    private void onAddNewItem(int j, PlanItemDto dto) {
        if (keyList.isEmpty()) {
            keyList.add(j);
            planItemDto.add(dto);
        } else {
            boolean isNew =false;
            for (Integer key:keyList){
                // Unboxes the Integer, so the values are compared rather than the references.
                if (key==j){
                    isNew = true;
                }
            }
            if (!isNew){
                keyList.add(j);
                planItemDto.add(dto);
            }
        }
    }
    private void onAddNewItem(int j, PlanAddDto itemDto) {
        if (keyList.isEmpty()) {
            keyList.add(j);
            qcList.add(itemDto);
        } else {
            boolean isNew =false;
            for (Integer key:keyList){
                if (key==j){
                    isNew = true;
                }
            }
            if (!isNew){
                keyList.add(j);
                qcList.add(itemDto);
            }
        }
    }

    /**
     * @description  ios 逻辑判断修改历史数据
     * @param planItemDtos
     */
    public void setPlanList(List<PlanAddDto> planItemDtos) {
        // Does for PlanAddDto and qcList what setPlanItemList does for planItemDto, then runs a
        // rebuild pass through doDQcList.
        for (int j=0;j<planItemDtos.size();j++){
            PlanAddDto dto = planItemDtos.get(j);
            startBook = dto.getStartB();
            startChapter = dto.getStartC();
            startVerse = dto.getStartVerse();
            endBook = dto.getEndB();
            endChapter = dto.getEndC();
            endVerse = dto.getEndVerse();
            if (qcList.isEmpty()) {
                onAddNewItem(j, dto);
            } else {
                boolean isChange = false;
                for (int i = 0; i < qcList.size(); i++) {
                    PlanAddDto itemDto = qcList.get(i);
                    prevStartBook = itemDto.getStartB();
                    prevStartChapter = itemDto.getStartC();
                    prevStartVerse = itemDto.getStartVerse();
                    prevEndBook = itemDto.getEndB();
                    prevEndChapter = itemDto.getEndC();
                    prevEndVerse = itemDto.getEndVerse();

                    //只有两段范围完全相同时合并
                    if (isSameRange()) {
                        mergeItemRange(itemDto);
                        isChange = true;
                    }
                }
                if (!isChange) {
                    onAddNewItem(j, dto);
                }
            }
        }
        doDQcList();
    }
    /**
     * Same two-pass rebuild as rebuildPlanItems, working on qcList.
     */
    private void doDQcList() {
        List<PlanAddDto> qcList2 = new ArrayList<>(qcList);
        initQcList();
        for (int j=0;j<qcList2.size();j++){
            PlanAddDto dto = qcList2.get(j);
            startBook = dto.getStartB();
            startChapter = dto.getStartC();
            startVerse = dto.getStartVerse();
            endBook = dto.getEndB();
            endChapter = dto.getEndC();
            endVerse = dto.getEndVerse();
            if (qcList.isEmpty()) {
                onAddNewItem(j, dto);
            } else {
                boolean isChange = false;
                for (int i = 0; i < qcList.size(); i++) {
                    PlanAddDto itemDto = qcList.get(i);
                    prevStartBook = itemDto.getStartB();
                    prevStartChapter = itemDto.getStartC();
                    prevStartVerse = itemDto.getStartVerse();
                    prevEndBook = itemDto.getEndB();
                    prevEndChapter = itemDto.getEndC();
                    prevEndVerse = itemDto.getEndVerse();

                    //只有两段范围完全相同时合并
                    if (isSameRange()) {
                        mergeItemRange(itemDto);
                        isChange = true;
                    }
                }
                if (!isChange) {
                    onAddNewItem(j, dto);
                }
            }
        }
    }
    /**
     * In chapter-only ranges, where all four verses are 0, the same book counts when the start
     * chapter is one away from the kept start chapter. A different book counts when the kept end
     * chapter equals that book's chapterArrays entry and the books are one apart. With verses, a
     * kept end verse that is negative or equals the chapter's count must be followed by verse 1 of
     * the next chapter or book. Otherwise the start must be the next verse, e.g. a range ending
     * 2:3:10 followed by one starting at 2:3:11.
     */
    private boolean isAdjacent(){
        int maxVerse = getVerse(prevEndBook,prevEndChapter);

        if (prevEndBook==0&&prevEndChapter==0&&prevEndVerse==0){
            return false;
        }
        if (startVerse==0&&endVerse==0&&prevStartVerse==0&&prevEndVerse==0){
            if (startBook==prevEndBook){
                if (startChapter==prevStartChapter-1||startChapter==prevStartChapter+1){
                    return true;
                }
            }else{
                // The comparison is against chapterCount - 1 as stored by initVerseArray.
                if (chapterArrays.get(prevEndBook-1)==prevEndChapter&&(startBook==prevEndBook+1||startBook==prevEndBook-1)){
                    return true;
                }
            }
        }else{
            if (prevEndVerse<0||prevEndVerse==maxVerse){
                if (startBook==prevEndBook){
                    if (startChapter==prevEndChapter+1&&startVerse==1){
                        return true;
                    }
                }else if (chapterArrays.get(prevEndBook-1)==prevEndChapter&&startBook==prevEndBook+1&&startChapter==1&&startVerse==1){
                    return true;
                }
            }else {
                if (startBook==prevEndBook&&startChapter==prevEndChapter&&startVerse==(prevEndVerse+1)){
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Same rules as the PlanItemDto overload, applied to PlanAddDto's start and end fields.
     */
    private void mergeItemRange(PlanAddDto itemDto) {
        int prevStartKey = getBcvKey(prevStartBook,prevStartChapter,prevStartVerse);
        int prevEndKey = getBcvKey(prevEndBook,prevEndChapter,prevEndVerse);
        int startKey = getBcvKey(startBook,startChapter,startVerse);
        int endKey = getBcvKey(endBook,endChapter,endVerse);

        if (Math.min(prevStartKey,startKey) == startKey){
            itemDto.setStartB(startBook);
            itemDto.setStartC(startChapter);
            itemDto.setStartVerse(startVerse);
        }
         if (Math.max(prevEndKey,endKey) == endKey){
            itemDto.setEndB(endBook);
            itemDto.setEndC(endChapter);
            itemDto.setEndVerse(endVerse);
        }
    }

    /**
     * @description 判断是否范围相同
     */
    private boolean isSameRange() {
        // A kept item whose end book, chapter and verse are all 0 never matches, so an incoming
        // item is never merged into it.
        int prevStartKey = getBcvKey(prevStartBook,prevStartChapter,prevStartVerse);
        int prevEndKey = getBcvKey(prevEndBook,prevEndChapter,prevEndVerse);
        int startKey = getBcvKey(startBook,startChapter,startVerse);
        int endKey = getBcvKey(endBook,endChapter,endVerse);
        if (prevEndBook==0&&prevEndChapter==0&&prevEndVerse==0){
            return false;
        }else if (startKey==prevStartKey&&endKey==prevEndKey){
            return true;
        }
        return false;
    }

    /**
     * Returns true when the incoming start or end lies inside the kept range, or when the incoming
     * range covers it. All terms use non-short-circuit & and |, so every one is evaluated.
     */
    private boolean isOverlapping() {
        int prevStartKey = getBcvKey(prevStartBook,prevStartChapter,prevStartVerse);
        int prevEndKey = getBcvKey(prevEndBook,prevEndChapter,prevEndVerse);
        int startKey = getBcvKey(startBook,startChapter,startVerse);
        int endKey = getBcvKey(endBook,endChapter,endVerse);
        if (prevEndBook==0&& prevEndChapter==0 && prevEndVerse==0){
            return false;
        }
        //开始在之前之间
        boolean isA = (startKey >= prevStartKey) & (startKey <= prevEndKey);
        //结束在之前之间
        boolean isB = (endKey >= prevStartKey) & (endKey <= prevEndKey);
        boolean isC = (endKey <= prevStartKey) & (endKey >= prevEndKey);
        //同一范围全覆盖
        boolean isD =  (startKey <= prevStartKey) & (endKey >= prevEndKey);
        //初始情况
        boolean isE = (prevEndBook==0) & (prevEndChapter==0) & (prevEndVerse==0) & ((startKey>=prevStartKey) | (startKey <= prevStartKey));
        return isA | isB | isC | isD | isE;

    }



    /**
     * Builds the key as the book number followed by a 3-digit chapter and a 3-digit verse. For
     * example, book 43, chapter 3, verse 16 gives "43" + "003" + "016" = 43003016, so keys order
     * by book, then chapter, then verse.
     */
    private int getBcvKey(int prevStartBook, int prevStartChapter, int prevStartVerse) {
        String verseStr = prevStartBook+"";
        if (prevStartChapter<10){
            verseStr += "00"+prevStartChapter;
        }else if (prevStartChapter<100){
            verseStr += "0"+prevStartChapter;
        }else {
            verseStr += prevStartChapter;
        }
        // A negative verse stands for the last verse, so it is replaced by the chapter's verse
        // count before padding.
        if (prevStartVerse<0){
            prevStartVerse = getVerse(prevStartBook,prevStartChapter);
        }
        if (prevStartVerse<10){
            verseStr += "00"+prevStartVerse;
        }else if (prevStartVerse<100){
            verseStr += "0"+prevStartVerse;
        }else {
            verseStr += prevStartVerse+"";
        }
        return Integer.parseInt(verseStr);
    }

    /**
     * Builds a new list, one PlanItemDto per qcList entry with the fields copied across. The
     * result replaces planItemDto, so getIosPlanList returns it afterwards.
     */
    public List<PlanItemDto> getPlanList() {
        planItemDto = new ArrayList<>();
        for (PlanAddDto dto : qcList) {
            int sb = dto.getStartB();
            int sc = dto.getStartC();
            int sv = dto.getStartVerse();
            int eb = dto.getEndB();
            int ec = dto.getEndC();
            int ev = dto.getEndVerse();
            PlanItemDto planItemDto = new PlanItemDto();
            planItemDto.setFb(sb);
            planItemDto.setFc(sc);
            planItemDto.setFv(sv);
            planItemDto.setTb(eb);
            planItemDto.setTc(ec);
            planItemDto.setTv(ev);
            // this is required because the local variable has the same name as the field.
            this.planItemDto.add(planItemDto);
        }
        return planItemDto;
    }

    /**
     * The position index from the DAO passes through NumSetUtils.getBeforeNum. A negative result
     * gives 0; otherwise the index is read from verseArrays.
     */
    public int getVerse(int bookId, int chapterId) {
        int index = bibleReadDao.getPosition(PersonPre.getReadingBibleId(), bookId, chapterId);
        index = NumSetUtils.getBeforeNum(true, index);
        if (index >= 0) {
            return verseArrays.get(index);
        } else {
            return 0;
        }
    }

    /**
     * In verse mode, an end verse of 0 or less becomes the chapter's verse count and a start verse
     * of 0 or less becomes 1. The book's short name is joined to the chapter with no space. For
     * example, book 2, chapter 3, verses 5 to 9 gives the short name followed by "3:5-9".
     */
    public String getBibleText(PlanAddDto dto) {
        String text = "";
        if (dto.isHasVerse()){
            int ev = dto.getEndVerse();
            if (ev<=0){
                ev = getVerse(dto.getEndB(),dto.getEndC());
            }
            int sv = dto.getStartVerse();
            if (sv<=0){
                sv = 1;
            }
            // Only a range inside one chapter takes this branch. Ranges across chapters or books
            // go to the else branch and print start and end in full.
            if (dto.getStartC()==dto.getEndC()&&dto.getStartB()==dto.getEndB()){
                if (dto.getStartC()==dto.getEndC()){
                    if (sv==ev){
                        text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+":"+sv;
                    }else {
                        text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+":"+sv+"-"+ev;
                    }
                }else {
                    text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+":"+sv+"-"+dto.getEndC()+":"+ev;
                }
            }else {
                // An end book of 0 prints the start reference only, because there is no book at
                // index -1.
                if (dto.getEndB()==0){
                    text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+":"+sv;
                }else{
                    String start = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+":"+sv;
                    String verse = bookNameMinList.get(dto.getEndB()- 1) + dto.getEndC()+":"+ev;
                    text = start+"-"+verse;
                }
            }
        }else {
            // Without verses, the output is a chapter or a chapter span, e.g. "3-5" after the
            // short name when one book spans chapters 3 to 5.
            if (dto.getStartB()==dto.getEndB()){
                if (dto.getStartC()==dto.getEndC()){
                    text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC();
                }else{
                    text = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC()+"-"+dto.getEndC();
                }
            }else {
                String start = bookNameMinList.get(dto.getStartB() - 1) + dto.getStartC();
                if (dto.getEndB()==0){
                    text = start;
                }else{
                    String verse = bookNameMinList.get(dto.getEndB()- 1) + dto.getEndC();
                    text = start+"-"+verse;
                }
            }
        }
        return  text;
    }
    /**
     * Uses the full book name, a space and the chapter. It returns "" when no names are loaded or
     * the book id is below 1, and returns no verse suffix when the verse list is null or empty.
     */
    public String changeText(PlanReadDto planReadDto) {
        StringBuilder stringBuilder = new StringBuilder();
        if (nameList.isEmpty() || planReadDto.getBookId() < 1) return "";
        stringBuilder.append(nameList.get(planReadDto.getBookId() - 1)).append(" ").append(planReadDto.getChapterId());
        if (planReadDto.getVerseIds() == null || planReadDto.getVerseIds().isEmpty())
            return stringBuilder.toString();
        //去掉重复的部分
        HashSet<Integer> hs = new HashSet<Integer>(planReadDto.getVerseIds());
        // Duplicates are dropped by the HashSet, whose iteration order is not guaranteed, before
        // the list goes to TextChangeUtils.resetVerse.
        List<Integer> list = new ArrayList<>(hs);
        String s = TextChangeUtils.resetVerse(list);
        stringBuilder.append(":" + s);
        return stringBuilder.toString();
    }

    /**
     * When both verses are positive, a single-book range always prints chapter:verse on both
     * sides, even within one chapter. Otherwise chapters alone are printed, as in getBibleText.
     */
    public String planToText(PlanItemDto planItemDto) {
        String text = "";
        int start_book = planItemDto.getFb();
        int start_chapter = planItemDto.getFc();
        int start_verse = planItemDto.getFv();
        int end_book = planItemDto.getTb();
        int end_chapter = planItemDto.getTc();
        int end_verse = planItemDto.getTv();

        if (start_verse>0&&end_verse>0){
            if (start_book == end_book){
                text = bookNameMinList.get(start_book-1)+start_chapter+":"+start_verse+"-"+end_chapter+":"+end_verse;
            }else {
                String start = bookNameMinList.get(start_book -1)+ start_chapter+":"+start_verse;
                String end = bookNameMinList.get(end_book -1)+ end_chapter+":"+end_verse;
                text = start +"-"+end;
            }
        }else{
            if (start_book == end_book){
                if (start_chapter == end_chapter){
                    text = bookNameMinList.get(start_book-1)+start_chapter;
                }else {
                    text = bookNameMinList.get(start_book-1)+start_chapter+"-"+end_chapter;
                }
            }else {
                String start = bookNameMinList.get(start_book - 1)+start_chapter;
                String end = bookNameMinList.get(end_book- 1)+end_chapter;
                text = start +"-"+end;
            }
        }
        return text;
    }

    /**
     * Returns the live planItemDto list rather than a copy, so later setter or getPlanList calls
     * change what callers see.
     */
    public List<PlanItemDto> getIosPlanList() {
        return planItemDto;
    }

    /**
     * Returns the live qcList; setPlanList and initQcList replace or refill it.
     */
    public List<PlanAddDto> getQcList() {
        return qcList;
    }
}
