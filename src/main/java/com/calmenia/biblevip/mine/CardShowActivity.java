/*
 * Shows the reader's chapter check-in progress for the current year: a header with today's count,
 * a progress bar and a link to the chapter after the last check-in, then a grid of books that
 * expands to show each book's chapters. Cached check-ins from PersonalPre are drawn first, then
 * the server list replaces the cache and the screen is redrawn only when initCache reports a
 * change. changeData turns the "book%chapter%date" strings into per-book CardBookDto rows that
 * ChapterCardAdapter lays out three to a row. Picking a chapter or the next-chapter popup ends the
 * activity with a result holding the book and chapter to open.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardBookDto;
import com.calmenia.httplib.dto.CardChapterDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 展示打卡卡片
 */
@ContentView(R.layout.activity_card_show)
public class CardShowActivity extends BaseBibleActivity {
    /**
     * The list's header is added through LRecyclerViewAdapter, so the header views below are found
     * in the inflated header rather than injected.
     */
    @ViewInject(R.id.chapter_card_list)
    LRecyclerView chapterCardList;
    private ChapterCardAdapter chapterCardAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * One CardBookDto per catalog book, in catalog order; rebuilt wholesale by changeData and
     * shared with ChapterCardAdapter as its data list.
     */
    private List<CardBookDto> cardBookDtoList = new ArrayList<>();
    /**
     * Distinct "book%chapter" keys checked in this year, without the date part, so the same
     * chapter checked on two days counts once.
     */
    private Set<String> cardChapters = new HashSet<>();
    TextView cardReadNum;
    SeekBar allCardBar;
    TextView alreadyDraw;
    TextView nextCardChapter;
    private CommonFunctionPop commonFunctionPop;
    /**
     * Book and chapter the next-chapter link and popup lead to; set only when the link is made
     * visible.
     */
    private int jumpBook;
    private int jumpChapter;
    /**
     * Index into cardBookDtoList of the expanded book, or -1 when none is open; row is index / 3
     * and column is index % 3.
     */
    private int selectPosition = -1;
    /**
     * selectPosition as seen at the last layout, so the list is scrolled once per newly opened
     * book.
     */
    private int scrolledPosition = -1;

    /**
     * Opens with request code 1020; the caller receives RESULT_OK or 2007 with the chosen book and
     * chapter extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, CardShowActivity.class);
        context.startActivityForResult(intent, 1020);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        // bibleReadDao must exist before initData, because initData and changeData read book names
        // and chapter counts through it.
        FirebaseUtils firebaseUtils = new FirebaseUtils(this.mContext);
        firebaseUtils.doLogEvent("page_me_punch");
        bibleReadDao = new BibleReadDao();
        chapterCardAdapter = new ChapterCardAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(chapterCardAdapter);
        chapterCardList.setLayoutManager(new LinearLayoutManager(this));
        View headView = LayoutInflater.from(this).inflate(R.layout.header_card_show, chapterCardList, false);
        cardReadNum = headView.findViewById(R.id.card_read_num);
        allCardBar = headView.findViewById(R.id.all_card_bar);
        // The bar only displays progress, so touch input is turned off.
        allCardBar.setEnabled(false);
        alreadyDraw = headView.findViewById(R.id.already_draw);
        nextCardChapter = headView.findViewById(R.id.next_card_chapter);
        Drawable thumbDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_card_normal_dark : R.drawable.seekbar_card_normal_light);
        // The new progress drawable takes the old one's bounds so the bar keeps its size when the
        // themed drawable is swapped in.
        thumbDrawable.setBounds(allCardBar.getProgressDrawable().getBounds());
        allCardBar.setProgressDrawable(thumbDrawable);
        nextCardChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commonFunctionPop is created by initPop at the end of initWidget; the link can
                // be tapped only after that.
                commonFunctionPop.showAtLocation(chapterCardList, Gravity.BOTTOM, 0, 0);

            }
        });
        lRecyclerViewAdapter.addHeaderView(headView);
        chapterCardList.setAdapter(lRecyclerViewAdapter);
        chapterCardList.setPullRefreshEnabled(false);
        chapterCardList.setLoadMoreEnabled(false);
        // initData runs after the header views are found, since it writes into them straight away.
        initData();
        chapterCardList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Positions above 62 are 63 to 65, the three books of the last row (row 21); the
                // list is scrolled 400 px so the grid opened below that row comes into view.
                if (selectPosition > 62 && selectPosition != scrolledPosition) {
                    chapterCardList.scrollBy(0, 400);
                }
                scrolledPosition = selectPosition;
            }
        });
        initPop();
    }

    /**
     * Popup item 0 returns RESULT_OK through jumpToChapter with the Bible id; item 1 returns
     * result code 2007 with only book and chapter. Both log the same event with target "1" or "2".
     */
    private void initPop() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.jump_to_read));
        dataList.add(getString(R.string.jump_to_voice));
        commonFunctionPop = new CommonFunctionPop(this, dataList);
        commonFunctionPop.setNeedClick(false);
        commonFunctionPop.setItemClickListener(position -> {
            commonFunctionPop.dismiss();
            FirebaseUtils firebaseUtils = new FirebaseUtils(this.mContext);

            switch (position) {
                case 0:
                    jumpToChapter(jumpBook, jumpChapter);
                    firebaseUtils.getBundle().putString("target", "1");
                    firebaseUtils.doLogEvent("event_me_punch_next");
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", jumpBook);
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", jumpChapter);
                    setResult(2007, intent);
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("event_me_punch_next");
                    finish();
                    break;
            }
        });
    }

    /**
     * The saved last check-in is a "book%chapter" string. If that chapter is the book's last, the
     * link points to chapter 1 of the next book, else to the next chapter of the same book; for
     * example "3%27" in a book of 27 chapters gives book 4 chapter 1. When the pair is book 66
     * chapter 22, the link is hidden.
     */
    private void initData() {
        if (!TextUtils.isEmpty(PersonalPre.getBibleCardLast())) {
            int lastBook = Integer.parseInt(PersonalPre.getBibleCardLast().split("%")[0]);
            int lastChapter = Integer.parseInt(PersonalPre.getBibleCardLast().split("%")[1]);
            if (lastBook == 66 && lastChapter == 22) {
                nextCardChapter.setVisibility(View.GONE);
            } else {
                nextCardChapter.setVisibility(View.VISIBLE);
                if (lastChapter == bibleReadDao.getBookChapter(PersonPre.getReadingBibleId(), lastBook)) {
                    jumpBook = lastBook + 1;
                    jumpChapter = 1;
                } else {
                    jumpBook = lastBook;
                    jumpChapter = lastChapter + 1;
                }
                nextCardChapter.setText(getString(R.string.last_card_next, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(jumpBook)) + " " + jumpChapter + getString(R.string.chapter_chapter)));
            }
        } else {
            nextCardChapter.setVisibility(View.GONE);
        }
        // The cached list is drawn at once, so the screen is filled before the network reply
        // arrives.
        if (!PersonalPre.getBibleCardList().isEmpty()) {
            changeData(PersonalPre.getBibleCardList());
        }
        // The -1 arguments are passed as given to getPunchClock; the reply goes through initCache,
        // and the screen is redrawn only when it returns true.
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, -1, -1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CardDataResponse responseJSON) {
                if (responseJSON.getData() != null) {
                    if (initCache(responseJSON.getData())) {
                        changeData(PersonalPre.getBibleCardList());
                    }
                }
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.card_record,}, type = View.OnClickListener.class)
    private void onClick(View v) {
        // Returns early when Tools.isButtonDubleClick500 reports a repeated tap, so one tap opens
        // the record screen only once.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.card_record:
                startActivityResult(MyCardActivity.class, 2013);
                break;
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCardActivity answering 2013 is taken as a change to the cached list, so the screen is
        // rebuilt from the cache.
        if (requestCode == 2013 && resultCode == 2013) {
            changeData(PersonalPre.getBibleCardList());
        }
    }

    /**
     * Turns each server entry into "bid%cid%punchDate" strings and keeps the last body item of the
     * entry with the latest punchDate as the last check-in. Any exception stops the scan, and the
     * strings gathered so far are still saved. Returns false only when a non-empty cache already
     * holds the same strings. For example, 12 cached and the same 12 from the server gives false,
     * while 12 cached and 13 from the server gives true. Either way the server set replaces the
     * cache.
     */
    private boolean initCache(List<CardDataDto> cardDto) {
        Set<String> cardList = new HashSet<>();
        CardBodyDto lastCardBody = null;
        try {
            long lastDay = 0;
            for (int i = 0; i < cardDto.size(); i++) {
                if (cardDto.get(i).getPunchDate() > lastDay) {
                    lastDay = cardDto.get(i).getPunchDate();
                    lastCardBody = cardDto.get(i).getBody().get(cardDto.get(i).getBody().size() - 1);
                }
                for (int j = 0; j < cardDto.get(i).getBody().size(); j++) {
                    cardList.add(cardDto.get(i).getBody().get(j).getBid() + "%" + cardDto.get(i).getBody().get(j).getCid() + "%" + cardDto.get(i).getPunchDate());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server's last check-in is used only when initData hid the link, which happens when
        // no last check-in was stored or it was book 66 chapter 22. The same next-chapter rule as
        // initData then applies.
        if (nextCardChapter.getVisibility() == View.GONE) {
            if (lastCardBody != null) {
                int lastBook = lastCardBody.getBid();
                int lastChapter = lastCardBody.getCid();
                if (lastBook == 66 && lastChapter == 22) {
                    nextCardChapter.setVisibility(View.GONE);
                } else {
                    nextCardChapter.setVisibility(View.VISIBLE);
                    if (lastChapter == bibleReadDao.getBookChapter(PersonPre.getReadingBibleId(), lastBook)) {
                        jumpBook = lastBook + 1;
                        jumpChapter = 1;
                    } else {
                        jumpBook = lastBook;
                        jumpChapter = lastChapter + 1;
                    }
                    nextCardChapter.setText(getString(R.string.last_card_next, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(jumpBook)) + " " + jumpChapter + getString(R.string.chapter_chapter)));
                }
            }
        }
        if (!PersonalPre.getBibleCardList().isEmpty()) {
            // The sets are compared by content, so only an identical server set skips the
            // redraw.
            if (cardList.equals(PersonalPre.getBibleCardList())) {
                PersonalPre.saveBibleCardList(cardList);
                return false;
            }
        }
        PersonalPre.saveBibleCardList(cardList);
        return true;
    }

    private BibleReadDao bibleReadDao;

    /**
     * The set passed in loses its entries dated before DateStampUtils.thisYearDay(). The loop
     * walks a copy, because removing from the set being iterated would throw
     * ConcurrentModificationException.
     */
    private void changeData(Set<String> cardList) {
        if (!cardChapters.isEmpty()) {
            cardChapters.clear();
        }
        cardBookDtoList.clear();
        long year = DateStampUtils.thisYearDay();
        Set<String> cacheCardList = new HashSet<>(cardList);
        for (String cardInfo : cacheCardList) {
            //移除本年以外的数据
            if (Long.parseLong(cardInfo.split("%")[2]) < year) {
                cardList.remove(cardInfo);
            }
        }
        int drawTodayNum = 0;
        for (String cardInfo : cardList) {
            // Entries with chapter "0" are left out of the chapter progress, but they still count
            // toward today's total below.
            if (!cardInfo.split("%")[1].equals("0")) {
                cardChapters.add(cardInfo.split("%")[0] + "%" + cardInfo.split("%")[1]);
            }
            // Today's count compares the stored date text with DateStampUtils.absDayTime() as a
            // string, so it counts every entry of today, even repeats of one chapter.
            if (cardInfo.split("%")[2].equals(String.valueOf(DateStampUtils.absDayTime()))) {
                drawTodayNum = drawTodayNum + 1;
            }
        }
        cardReadNum.setText(String.valueOf(drawTodayNum));
        SpannableString numStr = new SpannableString(getString(R.string.chapter_chapter));
        numStr.setSpan(new AbsoluteSizeSpan(14, true), 0, numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The chapter word is appended at 14 sp after the number, so only the word is drawn
        // smaller.
        cardReadNum.append(numStr);
        allCardBar.setProgress(cardChapters.size());
        alreadyDraw.setText(getString(R.string.already_draw, cardChapters.size()));
        List<CatalogBookDto> bookDtoList = bibleReadDao.getAllCatalogDataList(PersonPre.getReadingBibleId());
        for (int i = 0; i < bookDtoList.size(); i++) {
            CardBookDto cardBookDto = new CardBookDto();
            cardBookDto.setBookId(bookDtoList.get(i).getId());
            // A book shows chapters 1 to chapterCount minus hasSum; with chapterCount 50 and
            // hasSum 0 it lists 1 to 50. drawNum counts how many of those appear in cardChapters.
            int bookNormalChapter = bookDtoList.get(i).getChapterCount() - bookDtoList.get(i).getHasSum();
            List<CardChapterDto> chapterDtoList = new ArrayList<>();
            int drawNum = 0;
            for (int j = 1; j <= bookNormalChapter; j++) {
                chapterDtoList.add(new CardChapterDto(j, cardChapters.contains(bookDtoList.get(i).getId() + "%" + j)));
                if (cardChapters.contains(bookDtoList.get(i).getId() + "%" + j)) {
                    drawNum = drawNum + 1;
                }
            }
            cardBookDto.setDrawNum(drawNum);
            cardBookDto.setChapterDtos(chapterDtoList);
            cardBookDtoList.add(cardBookDto);
        }
        chapterCardAdapter.setDataList(cardBookDtoList);
    }

    /**
     * Tapping the open book closes it. Tapping any other book moves the selection and refreshes
     * the old and new rows. For example, moving from 4 (row 1) to 7 (row 2) refreshes rows 1 and
     * 2. From -1, Java integer division gives -1 / 3 = 0, so row 0 is refreshed too.
     */
    private void setSelectPosition(int position) {
        if (selectPosition == position) {
            int lastSelectPosition = selectPosition;
            int lastRow = lastSelectPosition / 3;
            selectPosition = -1;
            chapterCardAdapter.notifyItemChanged(lastRow);
            return;
        }
        int lastSelectPosition = selectPosition;
        //原来选中的行
        int lastRow = lastSelectPosition / 3;
        //现在选中的行
        int selectRow = position / 3;
        selectPosition = position;
        //同行单独刷新，不同行都刷新
        if (lastRow == selectRow) {
            chapterCardAdapter.notifyItemChanged(lastRow);
        } else {
            chapterCardAdapter.notifyItemChanged(lastRow);
            chapterCardAdapter.notifyItemChanged(selectRow);
        }

    }

    /**
     * Ends the activity with RESULT_OK and the current Bible id, book and chapter for the caller
     * to open.
     */
    private void jumpToChapter(int bookId, int chapterId) {
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", PersonPre.getReadingBibleId());
        intent.putExtra("BIBLE_VIPBACK_BOOK_ID", bookId);
        intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", chapterId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each row holds three books, position * 3 to position * 3 + 2, plus a chapter grid that shows
     * only under the row containing selectPosition.
     */
    private class ChapterCardAdapter extends BaseAdapter<CardBookDto> {
        private LayoutInflater inflater;

        ChapterCardAdapter() {
            this.mContext = CardShowActivity.this;
            inflater = LayoutInflater.from(this.mContext);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_draw_card_show, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public int getItemCount() {
            // Always 22 rows when data is present, so onBindViewHolderS reads indexes up to 65 and
            // needs at least 66 books in mDataList.
            return mDataList != null && !mDataList.isEmpty() ? 22 : 0;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.first_title)
            TextView firstTitle;
            @ViewInject(R.id.second_title)
            TextView secondTitle;
            @ViewInject(R.id.third_title)
            TextView thirdTitle;
            @ViewInject(R.id.first_read)
            TextView firstRead;
            @ViewInject(R.id.second_read)
            TextView secondRead;
            @ViewInject(R.id.third_read)
            TextView thirdRead;
            @ViewInject(R.id.card_draw_list)
            GridView cardList;
            @ViewInject(R.id.first_choose)
            LinearLayout firstChoose;
            @ViewInject(R.id.second_choose)
            LinearLayout secondChoose;
            @ViewInject(R.id.third_choose)
            LinearLayout thirdChoose;

            ViewHolder(View view) {
                super(view);
                x.view().inject(this, view);
            }
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The grid uses 12 columns on a tablet and 7 otherwise.
            viewHolder.cardList.setNumColumns(JudgeUtils.isPad(mContext) ? 12 : 7);
            viewHolder.cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // selectPosition is read at click time and is the open book's index, since
                    // only its row shows the grid; position1 is zero-based, so 1 is added to get
                    // the chapter number.
                    jumpToChapter(mDataList.get(selectPosition).getBookId(), position1 + 1);
                }
            });

            viewHolder.firstChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPosition(position * 3);
                }
            });
            viewHolder.secondChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPosition(position * 3 + 1);
                }
            });
            viewHolder.thirdChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectPosition(position * 3 + 2);
                }
            });
            viewHolder.firstChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(mContext, "grid_text_back_" + PersonPre.getStyleColor()));
            viewHolder.secondChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(mContext, "grid_text_back_" + PersonPre.getStyleColor()));
            viewHolder.thirdChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(mContext, "grid_text_back_" + PersonPre.getStyleColor()));
            viewHolder.firstTitle.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));
            viewHolder.secondTitle.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));
            viewHolder.thirdTitle.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));
            viewHolder.firstRead.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));
            viewHolder.secondRead.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));
            viewHolder.thirdRead.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));

            viewHolder.cardList.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
            // Only the cell whose index equals selectPosition is drawn selected; row 3, for
            // example, holds books 9, 10 and 11.
            viewHolder.firstChoose.setSelected(selectPosition == position * 3);
            viewHolder.secondChoose.setSelected(selectPosition == position * 3 + 1);
            viewHolder.thirdChoose.setSelected(selectPosition == position * 3 + 2);
            viewHolder.firstTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mDataList.get(position * 3).getBookId())));
            viewHolder.secondTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mDataList.get(position * 3 + 1).getBookId())));
            // Read counts appear as drawn chapters over listed chapters, for example "3/50".
            viewHolder.firstRead.setText(String.format("%s/%s", String.valueOf(mDataList.get(position * 3).getDrawNum()), String.valueOf(mDataList.get(position * 3).getChapterDtos().size())));
            viewHolder.secondRead.setText(String.format("%s/%s", String.valueOf(mDataList.get(position * 3 + 1).getDrawNum()), String.valueOf(mDataList.get(position * 3 + 1).getChapterDtos().size())));
            // The explicit -1 check is needed because -1 / 3 is 0 in Java, which would otherwise
            // open a grid under row 0.
            if (selectPosition / 3 == position && selectPosition != -1) {
                viewHolder.cardList.setVisibility(View.VISIBLE);
                // A fresh CardChapterAdapter is made on each bind and filled with the open book's
                // chapter list.
                CardChapterAdapter adapter = new CardChapterAdapter();
                viewHolder.cardList.setAdapter(adapter);
                adapter.setList(mDataList.get(selectPosition).getChapterDtos());
            } else {
                viewHolder.cardList.setVisibility(View.GONE);
            }
            viewHolder.thirdTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mDataList.get(position * 3 + 2).getBookId())));
            viewHolder.thirdRead.setText(String.format("%s/%s", String.valueOf(mDataList.get(position * 3 + 2).getDrawNum()), String.valueOf(mDataList.get(position * 3 + 2).getChapterDtos().size())));
            viewHolder.thirdChoose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs the expanded chapter grid with one cell per CardChapterDto from changeData.
     */
    private class CardChapterAdapter extends BaseListAdapter<CardChapterDto> {
        private LayoutInflater inflater;

        public CardChapterAdapter() {
            this.mContext = CardShowActivity.this;
            inflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell reuses the ViewHolder stored in its tag, so injection runs only for
            // newly inflated cells.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_card_chapter_show, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.chapterGridText.setText(String.valueOf(mDataList.get(position).getChapterId()));
            viewHolder.chapterGridText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.card_tick_text_color_dark : R.color.card_tick_text_color));
            // A checked-in chapter is drawn in the selected state, which the themed background and
            // color list show differently.
            viewHolder.chapterGridText.setSelected(mDataList.get(position).isHasDraw());
            viewHolder.chapterGridText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_card_select_dark : UIUtils.getResId(mContext, "circle_card_select_" + PersonPre.getStyleColor()));
            return convertView;

        }

        private class ViewHolder {
            @ViewInject(R.id.chapter_grid_text)
            TextView chapterGridText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

}
