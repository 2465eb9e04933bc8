/*
 * Shows the dictionary list handed over through dataM and lets the user download, delete or open
 * each one. Every resume rebuilds the adapter and the downloaded-id map from DictionaryDataTools,
 * while percentMap survives so running downloads keep showing progress. A download fetches a 7z
 * archive with xUtils, extracts it into DownloadUtils.downDictionary, records it and posts
 * progress over EventBus. Deleting or downloading sets isChange, and backing out then returns
 * RESULT_OK to the caller.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.dto.BibleItemDto;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictionarySQActivity extends BaseBibleActivity {
    /**
     * Dictionaries to list, taken from dataM in onCreate; the adapter binds rows straight from
     * this list.
     */
    List<BibleItemDto> gjzList;
    CommonRecyclerAdapter languageAdapter;
    RecyclerView recycler_view;
    TextView tv_title, read_bible;
    /**
     * Dictionary id to downloaded flag, rebuilt in initDate; an id missing from the map counts the
     * same as false.
     */
    Map<String, Boolean> isDown;
    /**
     * Set by a delete, a finished download or a 2017 result; onBackPressed turns it into
     * RESULT_OK.
     */
    boolean isChange;
    BaseBibleActivity mActivity;
    /**
     * Dictionary id to the progress text shown in its row; an entry exists only while that
     * download is in flight.
     */
    private Map<String, String> percentMap = new HashMap<>();
    DictionaryDataTools dictionaryDataTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        setContentView(R.layout.activity_translate_sq);
        initView();
        // Filled after initView but before onResume, so initDate always sees the list.
        gjzList = (List<BibleItemDto>) dataM.getData("gjzList");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so downloads or deletes made in another screen show up when the
        // user returns.
        initDate();
    }

    private void initDate() {
        isDown = new HashMap<>();
        tv_title.setText(R.string.dictionary_choose);
        read_bible.setText(R.string.dictionary_exchange);
        // The adapter is made before isDown is filled, but rows read isDown only when they are
        // bound, so the ids added below still decide their state.
        iniDictionaryDate(gjzList);
        dictionaryDataTools = new DictionaryDataTools();
        List<BibleItemDto> downLoadList = dictionaryDataTools.getDownloadList();
        for (BibleItemDto dto : downLoadList) {
            isDown.put(dto.getId(), true);
        }
    }

    private void iniDictionaryDate(final List<BibleItemDto> gjzList) {
        languageAdapter = new CommonRecyclerAdapter<BibleItemDto>(mContext, gjzList, R.layout.item_dictionary_unload) {
            @Override
            public void convert(ViewHolder holder, final BibleItemDto itemDto, int position) {
                TextView dictionaryName = holder.getView(R.id.dictionary_name);
                TextView useDic = holder.getView(R.id.use_dic);
                ImageView loadImg = holder.getView(R.id.load_img);
                TextView loadPercent = holder.getView(R.id.load_percent);
                View lineView = holder.getView(R.id.child_bottom_line);
                useDic.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
                useDic.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                boolean isDark = PersonPre.getDark();
                dictionaryName.setText(itemDto.getName());
                dictionaryName.setTextColor(ContextCompat.getColor(mContext, isDark ? R.color.main_text_dark : R.color.main_text_light));
                loadImg.setImageResource(isDark ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                loadPercent.setTextColor(UIUtils.getStyleColor(mContext));
                lineView.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // A null entry means not downloaded, so the null check comes before unboxing.
                Boolean isDownLoad = isDown.get(itemDto.getId());
                if (isDownLoad != null && isDownLoad) {
                    loadImg.setVisibility(View.VISIBLE);
                    loadImg.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
                    useDic.setVisibility(View.GONE);
                } else {
                    useDic.setVisibility(View.VISIBLE);
                    loadImg.setVisibility(View.GONE);
                }
                // Whatever branch ran above, every row ends up with the icon and percent text
                // shown and useDic hidden; only the icon image set above still tells downloaded
                // rows apart.
                loadImg.setVisibility(View.VISIBLE);
                loadPercent.setVisibility(View.VISIBLE);
                useDic.setVisibility(View.INVISIBLE);
                // A row with an entry shows the icon as selected with its progress text, e.g.
                // "25%"; a row without one shows empty text.
                if (percentMap.containsKey(itemDto.getId())) {
                    loadImg.setSelected(true);
                    loadPercent.setText(percentMap.get(itemDto.getId()));
                } else {
                    loadImg.setSelected(false);
                    loadPercent.setText("");
                }
                loadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read again at click time rather than captured at bind time, so a row
                        // bound before a download finished still deletes instead of downloading
                        // twice.
                        Boolean isDownLoad = isDown.get(itemDto.getId());
                        if (isDownLoad != null && isDownLoad) {
                            doDelete(itemDto);
                        } else {
                            downLoadUrl(itemDto);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean isDownLoad = isDown.get(itemDto.getId());
                        // Both branches open the same detail screen; only the second argument
                        // differs, itemDto when downloaded and null otherwise.
                        if (isDownLoad != null && isDownLoad) {
                            BibleBookDetailActivity.start(mActivity, itemDto, itemDto, "2", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Remembers this dictionary as the one read, opens the search
                                    // screen, then closes this screen with result 2015.
                                    PersonPre.saveDictionaryRead(itemDto.getId());
                                    startActivityClass(DictionarySearchActivity.class);
                                    setResult(2015);
                                    finish();
                                }
                            });
                        }else {
                            BibleBookDetailActivity.start(mActivity, itemDto, null, "2", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PersonPre.saveDictionaryRead(itemDto.getId());
                                    startActivityClass(DictionarySearchActivity.class);
                                    setResult(2015);
                                    finish();
                                }
                            });
                        }

                    }
                });
            }
        };
        recycler_view.setAdapter(languageAdapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
    }

    private void doDelete(BibleItemDto itemDto) {
        isChange = true;
        // A dictionary is stored as <id>.db in the dictionary folder, with <id>.db-journal beside
        // it; both are removed if present.
        File file = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db");
        File file1 = new File(DownloadUtils.downDictionary + "/" + itemDto.getId() + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
        // The record is dropped from DictionaryDataTools too, so the next initDate no longer marks
        // it downloaded.
        dictionaryDataTools.deleteDictionare(itemDto);
        // The refresh is queued before the flag below is cleared; both run on the UI thread, so
        // the row is redrawn with the flag already false.
        languageAdapter.notifyDataSetChanged();
        isDown.put(itemDto.getId(), false);
    }

    private void downLoadUrl(final BibleItemDto itemDto) {
        Log.e("com.biblevip.tag", "downLoadUrl: " + itemDto.getName());
        // Nothing is queued when space is short: no percent entry and no request, only a tip.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Shows a waiting text in the row until the first onLoading replaces it with a percentage.
        percentMap.put(itemDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(itemDto.getDownUrl());
        params.setHeader("Referer", "http://referer.example");
        // The archive goes to AppConstants.downLoadMain, not to the dictionary folder where it is
        // extracted.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + itemDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Extraction happens before the flags change, so the row turns into a downloaded
                // row only after the files are in place.
                Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.downDictionary);
                isChange = true;
                isDown.put(itemDto.getId(), true);
                // Uses the same "down_percent"+id key as the progress events, with "done" in place
                // of a number.
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), "done"));
                dictionaryDataTools.addDownLoadData(itemDto);
                try {
                    // Clearing the percent entry returns the row from progress text to the plain
                    // downloaded state.
                    percentMap.remove(itemDto.getId());
                    languageAdapter.notifyDataSetChanged();
                    // Remove the downloaded archive shortly after extraction
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            DownloadUtils.deleteFile(result.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("com.biblevip.tag", "onError: " + itemDto.getName(), ex);
                // Only the progress entry is cleared; isDown stays unset, so tapping the icon
                // again starts a new download.
                percentMap.remove(itemDto.getId());
                languageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent: with current 512 and total 2048 this gives 25, posted as "25"
                // and shown as "25%".
                long loadSize = current * 100 / total;
                EventBus.getDefault().post(new MessageEvent("down_percent" + itemDto.getId(), String.valueOf(loadSize)));
                percentMap.put(itemDto.getId(), (int) loadSize + "%");
                languageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        read_bible = findViewById(R.id.read_bible);
        recycler_view = findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes directly without going through onBackPressed, so isChange is not turned
                // into RESULT_OK on this path.
                EventBus.getDefault().post(new MessageEvent("showDictionaryExchange"));
                DictionarySQActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 2017 request that comes back with RESULT_OK counts as a change, so leaving later
        // reports RESULT_OK.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            isChange = true;
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // With no change the result is left unset, so the caller gets the default result.
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
