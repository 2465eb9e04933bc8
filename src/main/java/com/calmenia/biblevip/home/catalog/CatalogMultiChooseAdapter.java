/*
 * Keeps the chapters and verses the user has picked in the catalog, each shown as a removable chip
 * built from the short book name, chapter and optional verses. Entries are keyed by book id and
 * chapter id; addInData toggles single verses inside an entry, addInDataChapter toggles whole
 * chapters, and a null verse list means the whole chapter. changeBible must run before rows are
 * bound, since it sets the Bible used for positions and loads the short book names that
 * getMultiText indexes by book id.
 */
package com.calmenia.biblevip.home.catalog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CommonChooseDto;

import java.util.ArrayList;
import java.util.List;

public class CatalogMultiChooseAdapter extends BGARecyclerViewAdapter<CommonChooseDto> {
    /**
     * Short book names in book order; book id n is read at index n - 1.
     */
    private List<String> nameMinList = new ArrayList<>();
    private BibleReadDao bibleReadDao = new BibleReadDao();
    private String bibleId;

    public CatalogMultiChooseAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_catalog_multi_choose);
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    /**
     * Returns the last entry matching book and chapter, or null when there is none.
     */
    public CommonChooseDto getGoalData(int bid, int cid) {
        CommonChooseDto commonChooseDto = null;
        for (CommonChooseDto dto:mData){
            if (dto.getBid()==bid&&dto.getCid()==cid)
                commonChooseDto = dto;
        }
        return commonChooseDto;
    }

    /**
     * Toggles a chapter: a new entry stores vid as vNum, while an existing entry for the same book
     * and chapter is removed.
     */
    public void addInDataChapter(int bid, int cid, int vid) {
        CommonChooseDto getData = null;
        int foundPosition = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getBid() == bid && mData.get(i).getCid() == cid) {
                getData = mData.get(i);
                foundPosition = i;
            }
        }
        if (getData == null) {
            CommonChooseDto chooseDto = new CommonChooseDto();
            chooseDto.setBid(bid);
            chooseDto.setCid(cid);
            chooseDto.setPosition(bibleReadDao.getPosition(bibleId, bid, cid));
            chooseDto.setvNum(vid);
            addLastItem(chooseDto);
        } else {
            //删除
            removeItem(foundPosition);
        }
    }

    /**
     * Builds keys such as "1%3" for book 1, chapter 3, the form containsKey compares against.
     */
    private String changeTag(int bid,int cid){
        return bid+"%"+cid;
    }

    public boolean containsKey(String key){
        boolean found = false;
        for (CommonChooseDto dto:mData){
            if (changeTag(dto.getBid(),dto.getCid()).equals(key))
                found = true;
        }
        return found;
    }

    /**
     * Trace for book 1, chapter 3: vid 5 with no entry creates verses [5]; vid 7 makes [5, 7]; vid
     * 5 and then 7 empty the list and delete the entry. vid -1 with no entry adds a whole-chapter
     * entry with null verses, and vid -1 on an entry that has verses turns it into a whole
     * chapter.
     */
    public void addInData(int bid, int cid, int vid) {
        CommonChooseDto getData = null;
        int foundPosition = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getBid() == bid && mData.get(i).getCid() == cid) {
                getData = mData.get(i);
                foundPosition = i;
            }
        }
        if (getData == null) {
            CommonChooseDto chooseDto = new CommonChooseDto();
            chooseDto.setBid(bid);
            chooseDto.setCid(cid);
            chooseDto.setPosition(bibleReadDao.getPosition(bibleId, bid, cid));
            chooseDto.setVerses(versesIn(vid, new ArrayList<>()));
            addLastItem(chooseDto);
        } else {
            //当选中的数据是空时  且 需要取消得章中的数据
            if (getData.getVerses() == null && vid == -1) {
                //删除
                removeItem(foundPosition);
            } else {
                // A verse tap on a whole-chapter entry starts a fresh list holding just that
                // verse.
                getData.setVerses(versesIn(vid, getData.getVerses()));
                if (getData.getVerses() != null && getData.getVerses().isEmpty()) {
                    //删除
                    removeItem(foundPosition);
                } else {
                    setItem(foundPosition, getData);
                }
            }
        }
    }

    /**
     * Returns null for -1, meaning the whole chapter; otherwise a copy of isArray with integer
     * added if absent or removed if present, so the caller's list is left unchanged.
     */
    private ArrayList<Integer> versesIn(Integer integer, List<Integer> isArray) {
        if (integer == -1) return null;
        ArrayList<Integer> list = new ArrayList<>();
        if (isArray != null)
            list.addAll(isArray);
        if (list.contains(integer)) {
            // integer is an Integer object, so this removes by value, not by index.
            list.remove(integer);
        } else {
            list.add(integer);
        }
        return list;
    }

    public void changeBible(String bibleId) {
        this.bibleId = bibleId;
        nameMinList.clear();
        nameMinList.addAll(bibleReadDao.getAllBookNameMin(this.bibleId));
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, CommonChooseDto model) {
        TextView multiChooseText = helper.getTextView(R.id.multi_choose_text);
        View headSpace = helper.getView(R.id.head_space);
        multiChooseText.setText(getMultiText(model));

        // Only the first row shows the leading spacer.
        if (position == 0) {
            headSpace.setVisibility(View.VISIBLE);
        } else {
            headSpace.setVisibility(View.GONE);
        }

        helper.setItemChildClickListener(R.id.close_multi);
    }

    /**
     * E.g. book 1, chapter 3 and verses [16] give the first short name, then "3", a colon, and the
     * text TextChangeUtils.resetVerse builds from [16].
     */
    private String getMultiText(CommonChooseDto model) {
        String backString = "";
        backString += nameMinList.get(model.getBid() - 1);
        backString += changeChapter(model.getCid());
        if (model.getVerses() != null) {
            backString += ":" + TextChangeUtils.resetVerse(model.getVerses());
        }
        return backString;
    }

    private String changeChapter(int vid) {
        // Chapter 0 stands for the book introduction and shows that label instead of a number.
        if (vid == 0) {
            return mContext.getString(R.string.introduce);
        }
        return String.valueOf(vid);
    }
}
