/*
 * Lets the user download and delete per-chapter audio files for the current reading Bible, one
 * book at a time. initWidget reads the read type and start book from the intent and builds
 * per-book chapter counts from the catalog, then initList wires a book ListView to a chapter
 * RecyclerView. Choosing a book rebuilds its chapter numbers and rescans its folder on disk into
 * loadedList. loadVoice starts downloads, keeps progress text in loadMap and registers each
 * request in ZBCache so clearAll can cancel it. The load_all button shows delete_all only while
 * every chapter of the book is on disk, and tapping a chapter returns the book and chapter to the
 * caller.
 */
package com.calmenia.biblevip.read;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.DownEventDto;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下载界面
 */
@ContentView(R.layout.activity_read_data_down)
public class ReadDataDownActivity extends BaseBibleActivity {
    private BibleReadDao bibleReadDao;
    private String readType;
    /**
     * Intent extra keys written by start and read back in initWidget.
     */
    private static String readTypeExtra = "extraReadType";
    private static String initBookExtra = "extraInitBook";
    @ViewInject(R.id.book_list)
    ListView bookList;
    @ViewInject(R.id.load_all)
    TextView loadAll;
    @ViewInject(R.id.testament_name)
    TextView testamentName;
    private List<String> bookNames = new ArrayList<>();
    /**
     * Chapter count per book, indexed by zero-based book position; it is one less than the catalog
     * count when hasSum is true.
     */
    private List<Integer> chapterIds = new ArrayList<>();
    @ViewInject(R.id.chapter_list)
    RecyclerView chapterList;
    @ViewInject(R.id.sort_text)
    TextView sortText;
    @ViewInject(R.id.voice_intro)
    TextView voiceIntro;
    private boolean hasSum = false;
    /**
     * Zero-based position of the shown book; file paths, type ids and the returned book id all use
     * selectBook + 1.
     */
    private int selectBook = 0;
    private int initBook = 0;
    private boolean isReverse = false;
    /**
     * Progress text for downloads in flight, keyed by "bookPosition%chapterId" (e.g. "0%3" for
     * chapter 3 of the first book); fillData shows the value and marks the icon selected while a
     * key is present.
     */
    private Map<String, String> loadMap = new HashMap<>();
    /**
     * Chapter numbers of selectBook whose mp3 is on disk; getLoadedList fills it, and it changes
     * as downloads finish or files are deleted.
     */
    private List<Integer> loadedList = new ArrayList<>();

    /**
     * Opens the screen for a result with request code 1031; the result extras carry the chosen
     * book and chapter, as set in the skip_container handler.
     */
    public static void start(Activity activity, String readType, int initBook) {
        Intent intent = new Intent(activity, ReadDataDownActivity.class);
        intent.putExtra(readTypeExtra, readType);
        intent.putExtra(initBookExtra, initBook);
        activity.startActivityForResult(intent, 1031);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        readType = getIntent().getStringExtra(readTypeExtra);
        // Defaults to 1 when the extra is missing, and values below 1 are clamped so selectBook
        // never goes negative.
        initBook = getIntent().getIntExtra(initBookExtra, 1);
        if (initBook < 1) {
            initBook = 1;
        }
        selectBook = initBook - 1;
        List<CatalogBookDto> list = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(PersonPre.getReadingBibleId()));
        hasSum = bibleReadDao.hasSum(PersonPre.getReadingBibleId());

        for (CatalogBookDto book : list) {
            bookNames.add(book.getName());
            // When the Bible has a summary entry, one catalog chapter is dropped so that only
            // numbered audio chapters are offered; e.g. a count of 51 with hasSum gives 50
            // chapters.
            chapterIds.add(book.getChapterCount() - (hasSum ? 1 : 0));
        }
        initList();
        // Scrolls the book list so the starting book is at the top.
        bookList.setSelection(initBook - 1);
        if (!TextUtils.isEmpty(bibleReadDao.getCopyrightData(PersonPre.getReadingBibleId(), readType).getCopyright())) {
            voiceIntro.setVisibility(View.VISIBLE);
        } else {
            voiceIntro.setVisibility(View.GONE);
        }
    }

    /**
     * Both adapters must exist before getLoadedList and initChapterIds run, because those methods
     * restyle loadAll and call setData on the chapter adapter.
     */
    private void initList() {
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        bookList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        loadBookAdapter = new LoadBookAdapter();
        bookList.setAdapter(loadBookAdapter);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        loadChapterAdapter = new LoadChapterAdapter(chapterList);
        chapterList.setAdapter(loadChapterAdapter);
        getLoadedList();
        initChapterIds();

        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header label depends only on the first visible position: positions 0 to 38
                // show old_test, and 39 onward show new_test.
                if (firstVisibleItem < 39) {
                    testamentName.setText(getString(R.string.old_test));
                } else {
                    testamentName.setText(getString(R.string.new_test));
                }
            }
        });

        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chapter numbers and the on-disk list are rebuilt for the tapped book before
                // both adapters redraw, so the highlighted book and the chapter icons stay in
                // step.
                selectBook = position;
                initChapterIds();
                getLoadedList();
                loadBookAdapter.notifyDataSetChanged();
                loadChapterAdapter.notifyDataSetChanged();
            }
        });

        loadChapterAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, final int position) {
                int id = childView.getId();
                if (id == R.id.download_img) {
                    // A chapter already on disk asks for delete confirmation; any other chapter
                    // starts a download.
                    if (loadedList.contains(loadChapterAdapter.getItem(position))) {
                        DialogHelper.showEasyDialog(ReadDataDownActivity.this, getString(R.string.confirm_to_delete_voice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On a successful delete a progress-0 event is posted for the
                                // chapter and it leaves loadedList; load_all returns to its
                                // load-all style because the book can no longer be complete.
                                if (DownloadUtils.deleteFile(DownloadUtils.getMusicDownPath(selectBook + 1, loadChapterAdapter.getItem(position), readType))) {
                                    EventBus.getDefault().post(new DownEventDto(getTypeId(loadChapterAdapter.getItem(position)), false, 0));
                                    loadedList.remove(loadChapterAdapter.getItem(position));
                                    loadChapterAdapter.notifyItemChanged(position);
                                    loadAll.setText(getString(R.string.load_all));
                                    loadAll.setTextColor(ContextCompat.getColor(ReadDataDownActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                                    loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
                                } else {
                                    showTipsId(R.string.delete_failed);
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        loadVoice(selectBook, loadChapterAdapter.getItem(position), position);
                    }
                } else if (id == R.id.skip_container) {
                    // Returns the one-based book id and the chapter number to the activity that
                    // called start, then closes.
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", selectBook + 1);
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", (Serializable) loadChapterAdapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Rescans the folder musicDownDir/MD5(readType)/bookNumber for files named "c<number>.mp3" and
     * collects the numbers, so c12.mp3 adds 12. A missing folder leaves the list empty and shows
     * load_all. When the count found equals the book's chapter count, the button switches to
     * delete_all.
     */
    private void getLoadedList() {
        loadedList.clear();
        if (!new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(readType) + "/" + (selectBook + 1)).exists()) {
            loadAll.setText(getString(R.string.load_all));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
            return;
        }
        for (File file : new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(readType) + "/" + (selectBook + 1)).listFiles()) {
            if (DownloadUtils.getFileNameNoEx(file.getName()).startsWith("c") && DownloadUtils.getExtensionName(file.getName()).equals("mp3")) {
                loadedList.add(Integer.valueOf(DownloadUtils.getFileNameNoEx(file.getName()).substring(1)));
            }
        }
        // Completeness is decided by count alone, so any c*.mp3 files that add up to the chapter
        // count switch the button to delete_all.
        if (loadedList.size() == chapterIds.get(selectBook)) {
            loadAll.setText(getString(R.string.delete_all));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
        } else {
            loadAll.setText(getString(R.string.load_all));
            loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
        }
    }

    /**
     * Builds chapter numbers 1 to the count for selectBook, reversed when isReverse is set; e.g. a
     * count of 3 gives [1,2,3] or [3,2,1]. In reverse order an adapter position is therefore not
     * the chapter number minus one.
     */
    private void initChapterIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= chapterIds.get(selectBook); i++) {
            ids.add(i);
        }
        if (isReverse) {
            Collections.reverse(ids);
        }
        loadChapterAdapter.setData(ids);
    }

    /**
     * Downloads one chapter's audio to its path from DownloadUtils. If the file already exists, it
     * only marks the chapter loaded. Otherwise it registers the type id in ZBCache, puts the
     * in_list_now text in loadMap and starts a GET whose callbacks update loadMap, loadedList and
     * the row at position.
     */
    private void loadVoice(final int bookPosition, final int chapterId, final int position) {
        final File file = new File(DownloadUtils.getMusicDownPath(bookPosition + 1, chapterId, readType));
        if (file.exists()) {
            if (!loadedList.contains(chapterId)) {
                loadedList.add(chapterId);
                loadChapterAdapter.notifyItemChanged(position);
            }
            return;
        }
        if (loadMap.containsKey(bookPosition + "%" + chapterId)) {
            return;
        }
        final String typeId = readType + "#" + (bookPosition + 1) + "#" + chapterId;
        RequestParams params = new RequestParams(DownloadUtils.getMusicUrl(readType, (bookPosition + 1), chapterId));
        params.setSaveFilePath(file.getPath());
        params.setHeader("Referer", "http://bible-app.example");
        ZBCache.addLoad(typeId);
        // This key format must match the one fillData builds from selectBook and the chapter
        // number.
        loadMap.put(bookPosition + "%" + chapterId, getString(R.string.in_list_now));
        Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                EventBus.getDefault().post(new DownEventDto(typeId, true, -1));
                loadMap.remove(bookPosition + "%" + chapterId);
                // The user may have switched books while the download ran; loadedList and the rows
                // belong to selectBook, so they change only when the finished download is for that
                // book.
                if (selectBook == bookPosition) {
                    loadedList.add(chapterId);
                    // The last missing chapter completes the book, so the button switches to its
                    // delete_all style.
                    if (loadedList.size() == chapterIds.get(selectBook)) {
                        loadAll.setText(getString(R.string.delete_all));
                        loadAll.setTextColor(ContextCompat.getColor(ReadDataDownActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                        loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_gray_round_dark : R.drawable.text_gray_round_light);
                    }
                    loadChapterAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The loadMap entry is removed so the row loses its progress text and selected
                // state on redraw.
                showTipsText(getString(R.string.load_failed));
                loadMap.remove(bookPosition + "%" + chapterId);
                loadChapterAdapter.notifyItemChanged(position);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadMap.remove(bookPosition + "%" + chapterId);
                loadChapterAdapter.notifyItemChanged(position);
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
                // The percent is computed in long arithmetic as current*100/total; e.g. 512 of
                // 2048 bytes gives 25, shown as "25%".
                EventBus.getDefault().post(new DownEventDto(typeId, false, (int) (current * 100 / total)));
                String tag = String.valueOf((current * 100 / total)) + "%";
                loadMap.put(bookPosition + "%" + chapterId, tag);
                loadChapterAdapter.notifyItemChanged(position);
            }
        });
        // The handle is stored under the chapter's type id so that clearAll can cancel the
        // download later.
        ZBCache.addCancel(typeId, cancelable);
    }

    /**
     * Builds "readType#book#chapter" from selectBook at the time of the call; e.g. chapter 5 of
     * the second book gives readType + "#2#5". clearAll matches this format by prefix.
     */
    private String getTypeId(int id) {
        return readType + "#" + (selectBook + 1) + "#" + id;
    }

    @Event(value = {R.id.activity_back, R.id.sort_text, R.id.load_all, R.id.testament_change, R.id.voice_intro})
    private void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.sort_text) {
            // Toggles the sort order and relabels the button; initChapterIds then rebuilds the
            // chapter list in the new order.
            if (isReverse) {
                isReverse = false;
                sortText.setText(getString(R.string.sort_list));
            } else {
                isReverse = true;
                sortText.setText(getString(R.string.reverse_list));
            }
            initChapterIds();
        } else if (id == R.id.load_all) {
            // If every chapter is on disk, the user confirms and everything is deleted. Otherwise
            // free space is checked first, then a download starts for every listed chapter;
            // loadVoice skips files that already exist.
            if (loadedList.size() == chapterIds.get(selectBook)) {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_to_delete_all_audio), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAll();
                    }
                });
            } else {
                if (!DownloadUtils.hasEnoughSpace()) {
                    showTipsId(R.string.your_space_full);
                } else {
                    // The loop walks the adapter's data, so the position passed matches the row
                    // even in reverse order.
                    for (int j = 0; j < loadChapterAdapter.getData().size(); j++) {
                        loadVoice(selectBook, loadChapterAdapter.getItem(j), j);
                    }
                }
            }
        } else if (id == R.id.testament_change) {
            // Past position 38 the list jumps back to the top. Otherwise it jumps to position 39
            // and, 100 ms later, scrolls 20 px further and sets the new_test label itself.
            if (bookList.getFirstVisiblePosition() > 38) {
                bookList.setSelection(0);
            } else {
                bookList.setSelection(39);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bookList.scrollListBy(20);
                        testamentName.setText(getString(R.string.new_test));
                    }
                }, 100);
            }
        } else if (id == R.id.voice_intro) {
            VoiceDataActivity.start(this, readType);
        }
    }

    /**
     * Cancels downloads in flight for the selected book by matching the prefix "readType#book#",
     * then deletes the book's folder. loadAll is reset to load_all whether or not the delete
     * worked.
     */
    private void clearAll() {
        for (String id : ZBCache.getCancelMap().keySet()) {
            if (id.startsWith(readType + "#" + (selectBook + 1) + "#")) {
                ZBCache.removeLoad(id);
                ZBCache.getCancelMap().get(id).cancel();
            }
        }
        // If the folder cannot be deleted, loadedList is kept so the rows still show the chapters
        // that remain on disk.
        if (DownloadUtils.deleteDirectory(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(readType) + "/" + (selectBook + 1))) {
            loadedList.clear();
            loadChapterAdapter.notifyDataSetChanged();
        } else {
            showTipsText(getString(R.string.clear_all_fail));
        }
        loadAll.setText(getString(R.string.load_all));
        loadAll.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        loadAll.setBackgroundResource(PersonPre.getDark() ? R.drawable.text_black_round_dark : R.drawable.text_black_round_light);
    }

    /**
     * Book rows: it always reports 66 rows and takes each name from bookNames by position. The
     * selected book gets white text on the style color, or on bible_color_dark in dark mode.
     */
    private class LoadBookAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        {
            // The instance initializer sets mContext before any row is inflated.
            mContext = ReadDataDownActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the ViewHolder stored in its tag instead of inflating and
            // injecting the views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_voice_load_book, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(bookNames.get(position));
            if (selectBook == position) {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.bookName.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                        R.color.bible_color_dark
                        :
                        UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
            } else {
                holder.bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                // A recycled row that was once selected needs its highlight cleared here.
                holder.bookName.setBackgroundColor(0);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return 66;
        }

        private class ViewHolder {
            @ViewInject(R.id.book_name)
            TextView bookName;

            ViewHolder(View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }

    private LoadBookAdapter loadBookAdapter;
    private LoadChapterAdapter loadChapterAdapter;

    /**
     * Chapter rows, where each model is a chapter number. The icon shows delete when the chapter
     * is in loadedList and load otherwise; the selected state and percent text come from loadMap.
     */
    private class LoadChapterAdapter extends BGARecyclerViewAdapter<Integer> {
        public LoadChapterAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_down_chapter);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            final TextView chapterName = helper.getTextView(R.id.chapter_name);
            TextView bookName = helper.getTextView(R.id.chapter_book_name);
            TextView percent = helper.getTextView(R.id.download_percent);
            ImageView download = helper.getImageView(R.id.download_img);
            ImageView voicePlayImg = helper.getImageView(R.id.voice_start);
            voicePlayImg.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_play_dark : R.drawable.voice_item_play_light);
            chapterName.setText(getChapterName(model));
            bookName.setText(bookNames.get(selectBook));
            chapterName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            bookName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            if (loadedList.contains(model)) {
                download.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_delete_dark : R.drawable.voice_item_delete_light);
            } else {
                download.setImageResource(PersonPre.getDark() ? R.drawable.voice_item_load_dark : R.drawable.voice_item_load_light);
            }
            // The key uses the current selectBook, so progress from another book's download is not
            // shown on this book's rows.
            if (loadMap.containsKey(selectBook + "%" + model)) {
                download.setSelected(true);
                percent.setText(loadMap.get(selectBook + "%" + model));
            } else {
                download.setSelected(false);
                percent.setText("");
            }

        }

        /**
         * Registers both children so that onItemChildClick in initList receives taps on them.
         */
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.download_img);
            helper.setItemChildClickListener(R.id.skip_container);
        }
    }

    /**
     * Formats a chapter number through the chapter_name string resource.
     */
    private String getChapterName(int position) {
        return getString(R.string.chapter_name, position);
    }

}
