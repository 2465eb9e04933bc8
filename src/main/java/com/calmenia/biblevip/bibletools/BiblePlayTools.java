/*
 * Turns reading-plan items (start and end book, chapter and verse) into per-chapter play lists of
 * PlanReadDto, each holding a book, a chapter, sorted verse numbers and an index. The constructor
 * loads the reading Bible's catalogue through BibleReadDao. initAdapterData must then fill subList
 * before getReadList, getReadListAll, onScrolledListener or checkReadNum, which all read it.
 * getReadPlanData walks chapter positions forward from the start chapter, while getReadPlanDataS
 * maps both ends to positions and fills verses only for partial chapters, for display. The class
 * also converts between PlanAddDto and PlanItemDto and estimates whether the plan's text exceeds
 * 5000 characters or words.
 */
package com.calmenia.biblevip.bibletools;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BiblePlayTools {
    /**
     * Whether the reading Bible has summary chapters, read once in the constructor;
     * getReadPlanDataS passes it to NumSetUtils when converting chapter positions.
     */
    private boolean hasSum = false;
    /**
     * Index into subList of the item played when isDuan is false; onScrolledListener advances it
     * and setSubReadPosition sets it directly.
     */
    int subReadPosition;
    List<PlanItemDto> subList;
    /**
     * Verse counts of every chapter whose catalogue id is not 0, across all books in catalogue
     * order; filled by initVerseArray.
     */
    private List<Integer> verseArrays = new ArrayList<>();
    /**
     * One entry per book: its chapter count minus one, because the catalogue counts a chapter 0.
     */
    private List<Integer> chapterArrays = new ArrayList<>();
    /**
     * When true, getReadList returns the chapters of every item in subList instead of only the one
     * at subReadPosition.
     */
    boolean isDuan = false;
    Gson gson = new Gson();
    BibleReadDao bibleReadDao = new BibleReadDao();
    String bibleid;
    BibleNumTools numTools;

    /**
     * Order matters here: bibleid and hasSum are read first, and the catalogue arrays are built
     * from the Bible chosen in PersonPre at construction time, so a later change of reading Bible
     * does not reach these fields.
     */
    public BiblePlayTools() {
        bibleid = PersonPre.getReadingBibleId();
        hasSum = bibleReadDao.hasSum(bibleid);
        numTools = new BibleNumTools();
        initVerseArray();
        getAllCalculateData();
    }

    private void getAllCalculateData() {
        // A fresh list on each call, with one entry per book in catalogue order.
        bookChapters = new ArrayList<>();
        List<CatalogBookDto> list = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto catalogBookDto : list) {
            // A count of 51 with a summary chapter is stored as 50; without one the count is kept
            // as it is.
            if (catalogBookDto.getHasSum() == 1) {//表明有包含总结章节
                bookChapters.add(catalogBookDto.getChapterCount() - 1);
            } else {
                bookChapters.add(catalogBookDto.getChapterCount());
            }
        }
    }

    private void initVerseArray() {
        verseArrays.clear();
        List<CatalogBookDto> list = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (int i = 0; i < list.size(); i++) {
            CatalogBookDto dto = list.get(i);
            // Each book's chapters are stored as a JSON array, which Gson parses into
            // CatalogVerseDto entries.
            CatalogVerseDto[] dtos = gson.fromJson(dto.getChapters(), CatalogVerseDto[].class);
            //表明包含了第0章，圣经做书籍的数目记录要排除
            int num = dto.getChapterCount() - 1;
            chapterArrays.add(num);
            for (CatalogVerseDto catalogVerseDto : dtos) {
                // Chapter id 0 is skipped, so only numbered chapters add their verse counts.
                if (catalogVerseDto.getId() != 0) {
                    verseArrays.add(catalogVerseDto.getVerses());
                }
            }
        }
    }

    public void onScrolledListener(BGARecyclerViewAdapter<PlanReadDto> adapter, int position, int pagNo) {
        //根据利用位置来判断加载
        if (position + 1 == pagNo) {
            subReadPosition++;
            //长单元时候的 播放列表数据
            List<PlanReadDto> longReadList = getLongReadList();
            // Returns when subReadPosition has passed the end of subList, since getLongReadList
            // then gives an empty list.
            if (longReadList == null || longReadList.isEmpty()) return;
            for (PlanReadDto dto : longReadList) {
            }
        }
    }

    private List<PlanReadDto> getLongReadList() {
        List<PlanReadDto> list = new ArrayList<>();
        // An out-of-range position gives an empty list instead of an index error.
        if (subReadPosition < subList.size()) {
            list = getReadPlanData(subList.get(subReadPosition));
        }
        return list;
    }

    public void initAdapterData(List<PlanItemDto> list) {
        // A new list is built from the caller's items, so later adds or removals on the caller's
        // list don't alter subList.
        subList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PlanItemDto dto = list.get(i);
            subList.add(dto);
        }
    }

    //获取当前 单元的 播放列表
    public List<PlanReadDto> getReadList() {
        List<PlanReadDto> list = new ArrayList<>();
        if (isDuan) {
            for (PlanItemDto dto : subList) {
                list.addAll(getReadPlanData(dto));
            }
        } else {
            if (subReadPosition < subList.size()) {
                list = getReadPlanData(subList.get(subReadPosition));
            }
        }
        return list;
    }


    public List<PlanReadDto> getReadListAll() {
        List<PlanReadDto> list = new ArrayList<>();
        for (PlanItemDto dto : subList) {
            list.addAll(getReadPlanData(dto));
        }
        return list;
    }

    /**
     * Concatenates the chapters of all given items and sorts them with PlanReadDto's own ordering,
     * so items given out of order come back in that ordering.
     */
    public List<PlanReadDto> getReadPlanData(List<PlanItemDto> list) {
        List<PlanReadDto> result = new ArrayList<>();
        for (PlanItemDto dto : list) {
            result.addAll(getReadPlanData(dto));
        }
        Collections.sort(result);//暂时应该不会出现交叉问题
        return result;
    }

    /**
     * Used only by getReadPlanDataS, which replaces readDtos, map and verse with new objects on
     * each call.
     */
    List<PlanReadDto> readDtos;
    Map<Integer, PlanReadDto> map;
    private List<Integer> bookChapters;
    ArrayList<Integer> verse;

    /**
     * 这里根据位置需要转换成位置，这样子才可以通过位置相关的规律来直接算出章节
     */
    public List<PlanReadDto> getReadPlanData(PlanItemDto planItemDto) {
        // Walks num consecutive chapter positions from the item's start chapter. The first chapter
        // starts at Fv and the last ends at Tv, each open when 0. Example: Fv 5, Tv 0 and two
        // chapters give verse 5 to the first chapter's last verse, then verse 1 to the second
        // chapter's last verse. With one chapter both rules apply to it, and with num 0 or less
        // the result is empty.
        Map<Integer, PlanReadDto> map = new LinkedHashMap<>();
        int num = getAllChapterOrVerse(planItemDto);
        // The start position comes from the reading-plan Bible id, while each chapter is then read
        // by position from the reading Bible id.
        int startPosition = bibleReadDao.getPosition(PersonPre.getReadingPlanBibleId(), planItemDto.getFb(), planItemDto.getFc());
        //应该读取到当正确的book和chapter
        for (int i = 0; i < num; i++) {
            VersesDto dto = bibleReadDao.getPositionBookChapter(PersonPre.getReadingBibleId(), startPosition);
            int MAXVERSE = 0;//章节 最大值 注意，记得每个章节需要计算
            int bookId = dto.getBid();
            int chapterId = dto.getCid();
            int StartVerse = 1;//章节 开始值
            //这里实现读取
            if (i == 0) {
                int t = planItemDto.getFv();
                // Fv 0 means the item starts at verse 1.
                StartVerse = t == 0 ? 1 : t;
            }
            if (i == num - 1) {
                int t = planItemDto.getTv();
                // Tv 0 means the last chapter runs through its last verse.
                MAXVERSE = t == 0 ? numTools.getMaxVerse(bibleid, bookId, chapterId) : t;
            } else {
                MAXVERSE = numTools.getMaxVerse(bibleid, bookId, chapterId);
            }
            //获取经文位置
            ArrayList<Integer> list = getVerseList(StartVerse, MAXVERSE);
            //获取新位置
            startPosition++;
            // Keys are the loop index, so the LinkedHashMap keeps chapters in reading order when
            // copied to the list.
            map.put(i, new PlanReadDto(bookId, chapterId, list, i));
        }
        List<PlanReadDto> list = new ArrayList<>();
        for (Integer key : map.keySet()) {
            list.add(map.get(key));
        }
        return list;
    }

    private int getAllChapterOrVerse(PlanItemDto planItemDto) {
        BibleNumTools tools = new BibleNumTools();
        return tools.getAllChapter(planItemDto);
    }

    /**
     * Returns StartVerse to MAXVERSE inclusive in ascending order, e.g. (3, 5) gives [3, 4, 5]; if
     * StartVerse is greater than MAXVERSE the list is empty.
     */
    private ArrayList<Integer> getVerseList(int StartVerse, int MAXVERSE) {
        ArrayList<Integer> list = new ArrayList<>();
        //这里需要注意，为了确保经文不重复，用set去重，但是乱序
        Set<Integer> set = new HashSet<>();
        set.addAll(list);

        for (int i = StartVerse; i <= MAXVERSE; i++) {
            set.add(i);
        }
        list.clear();
        list.addAll(set);
        // The HashSet keeps no order, so sorting restores ascending verse numbers.
        Collections.sort(list);
        return list;
    }

    /**
     * 将计划增加的数据
     * 转换成 计划阅读的计划数据
     */
    public List<PlanItemDto> onPlanAddToPlanItem(List<PlanAddDto> planAddDtos) {
        // Returns null, not an empty list, for null or empty input, so callers must check for
        // null.
        if (planAddDtos == null || planAddDtos.isEmpty()) return null;
        List<PlanItemDto> list = new ArrayList<>();
        for (PlanAddDto dto : planAddDtos) {
            PlanItemDto itemDto = new PlanItemDto();
            itemDto.setFb(dto.getStartB());
            itemDto.setFc(dto.getStartC());
            itemDto.setFv(dto.getStartVerse());
            itemDto.setTb(dto.getEndB());
            itemDto.setTc(dto.getEndC());
            itemDto.setTv(dto.getEndVerse());
            list.add(itemDto);
        }
        return list;
    }

    /**
     * 将计划阅读数据
     * 转换为
     * 计划编辑数据
     */
    public List<PlanAddDto> onPlanItemToPlanAdd(List<PlanItemDto> list) {
        if (list == null || list.isEmpty()) return null;
        List<PlanAddDto> dtos = new ArrayList<>();
        for (PlanItemDto dto : list) {
            PlanAddDto addDto = new PlanAddDto();
            addDto.setStartB(dto.getFb());
            addDto.setStartC(dto.getFc());
            addDto.setStartVerse(dto.getFv());
            // Fv above 0 means the item starts at a given verse; Fv 0 gives hasVerse false.
            if (dto.getFv() > 0) {
                addDto.setHasVerse(true);
            } else {
                addDto.setHasVerse(false);
            }
            addDto.setEndB(dto.getTb());
            addDto.setEndC(dto.getTc());
            addDto.setEndVerse(dto.getTv());
            dtos.add(addDto);
        }
        return dtos;
    }

    /**
     * 检测 阅读字数是否超过 5000
     */
    public boolean checkReadNum() {
        String bibleId = PersonPre.getReadingBibleId();
        bibleReadDao.isNc(bibleId);
        List<PlanReadDto> planReadDtos;
        String contents = "";
        boolean isMore = false;
        // contents keeps growing across all items and chapters, so the 5000 limit applies to the
        // total text of the whole subList.
        for (PlanItemDto sub : subList) {
            planReadDtos = getReadPlanData(sub);
            for (PlanReadDto data : planReadDtos) {
                //对比 目标  与实际阅读数量
                String title = String.join("", numTools.getContents(bibleId, data.getBookId(), data.getChapterId()));
                contents += title;
                //下面根据语言来区分大致文字
                if (JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())) {//中文
                    if (contents.length() > 5000) {
                        isMore = true;
                        // The break ends only the current item's chapter loop, but isMore is never
                        // reset, so once it is true the result stays true.
                        break;
                    }
                } else {//其他语言按单词计算
                    int engCount = getWord(contents);
                    if (engCount > 5000) {
                        isMore = true;
                        break;
                    }
                }
            }
        }
        return isMore;
    }

    /**
     * Counts spaces plus each '.', '!' or '?' not directly after another of these marks, so "Jesus
     * wept." gives 2 and "Wait..." gives 1; a mark at index 0 is not counted.
     */
    private int getWord(String str) {
        int wordCount = 0;
        for (int i = 0; i < str.length(); i++) {
            char a = str.charAt(i);

            if (a == 32) {
                wordCount++;
            }
            //.!?
            if (a == 46 || a == 33 || a == 63) {
                if (i > 0 && str.charAt(i - 1) != 46 && str.charAt(i - 1) != 63 && str.charAt(i - 1) != 33) {
                    wordCount++;
                }
            }
        }
        return wordCount;
    }

    /**
     * 显示模式
     */
    public List<PlanReadDto> getReadPlanDataShow(List<PlanItemDto> data) {
        List<PlanReadDto> dtoList = new ArrayList<>();
        for (PlanItemDto dto : data) {
            List<PlanReadDto> dtos = getReadPlanDataS(dto);
            dtoList.addAll(dtos);
        }
        return dtoList;
    }

    //优化 用于阅读显示计算
    public List<PlanReadDto> getReadPlanDataShow(String data) {
        // The anonymous TypeToken subclass keeps the generic type List<PlanItemDto>, so Gson can
        // build typed items from a JSON array.
        Type typeToken = new TypeToken<List<PlanItemDto>>() {
        }.getType();
        List<PlanItemDto> planItemDtos = gson.fromJson(data, typeToken);
        return getReadPlanDataShow(planItemDtos);
    }

    //只用来做数据显示，优化性能
    private List<PlanReadDto> getReadPlanDataS(PlanItemDto planItemDto) {
        // Because these fields are replaced rather than cleared, a list returned by an earlier
        // call is not changed by a later one.
        map = new LinkedHashMap<>();
        readDtos = new ArrayList<>();
        // Both ends become positions through getBeforeNum with hasSum, and each position is mapped
        // back with getLastNum before its chapter is read.
        int startNum = NumSetUtils.getBeforeNum(hasSum, bibleReadDao.getPosition(PersonPre.getReadingBibleId(), planItemDto.getFb(), planItemDto.getFc()));
        int endNum = NumSetUtils.getBeforeNum(hasSum, bibleReadDao.getPosition(PersonPre.getReadingBibleId(), planItemDto.getTb(), planItemDto.getTc()));
        //应该读取到当正确的book和chapter
        for (int i = startNum; i <= endNum; i++) {
            VersesDto dto = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, i));
            int MAXVERSE = numTools.getMaxVerse(bibleid, dto.getBid(), dto.getCid());
            verse = new ArrayList<>();
            // When start and end share one position, verses are filled only if Fv and Tv are both
            // above 0, with Tv capped at the chapter's last verse. For example, Fv 3 and Tv 40 in
            // a 31-verse chapter give 3 to 31; otherwise the verse list stays empty.
            if (startNum == endNum) {
                //多经文
                int StartVerse = planItemDto.getFv();//开始经文
                int EndVerse = planItemDto.getTv();//结束经文
                if (StartVerse > 0 && EndVerse > 0) {
                    if (EndVerse > MAXVERSE) {
                        verse = getVerseList(StartVerse, MAXVERSE);
                    } else {
                        verse = getVerseList(StartVerse, EndVerse);
                    }
                }
            } else {
                // First of several chapters: verses run from Fv to the chapter's end, or to Tv
                // when start and end book and chapter match, capped at the last verse; Fv 0 leaves
                // the list empty.
                if (i == startNum) {
                    int StartVerse = planItemDto.getFv();
                    int EndVerse = MAXVERSE;
                    if (planItemDto.getFb() == planItemDto.getTb() && planItemDto.getFc() == planItemDto.getTc()) {
                        EndVerse = planItemDto.getTv();
                    }
                    if (StartVerse != 0) {
                        if (EndVerse > MAXVERSE) {
                            verse = getVerseList(StartVerse, MAXVERSE);
                        } else {
                            verse = getVerseList(StartVerse, EndVerse);
                        }
                    }
                } else if (i == endNum) {
                    // Last chapter: verses 1 to Tv when Tv is nonzero and within the chapter,
                    // otherwise an empty list.
                    int EndVerse = planItemDto.getTv();
                    if (EndVerse != 0 && EndVerse <= MAXVERSE) {
                        verse = getVerseList(1, EndVerse);
                    }
                } else {
                    // Chapters between the first and the last keep an empty verse list.
                    planItemDto.getTv();
                }
            }
            // Keys are positions, so the map keeps one entry per chapter in ascending order.
            map.put(i, new PlanReadDto(dto.getBid(), dto.getCid(), verse, i));
        }
        //map转list
        for (Integer key : map.keySet()) {
            readDtos.add(map.get(key));
        }
        return readDtos;
    }


    public void setSubReadPosition(int subReadPosition) {
        this.subReadPosition = subReadPosition;
    }
}
