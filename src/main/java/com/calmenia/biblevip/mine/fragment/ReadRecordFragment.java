/*
 * Shows reading history stored in PersonPre as JSON: a map from a time key to a list of record
 * ids, each id made of '#'-separated fields for translation id, book id, chapter id and an
 * optional verse id. initData parses this into a TreeMap ordered newest key first and flattens it
 * into recordShowDtoList, the master list; setSelectView filters that list into the adapter by the
 * chosen range. Tapping a row sends its location back to the calling activity with result code
 * 2012 and finishes it. Long-pressing deletes one row after confirmation and posts a
 * "record_delete" EventBus message, and clear empties everything and posts "record_clear".
 * initWidget must fill the translation lists before attaching the adapter and loading data,
 * because getView and the click handler read them.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.RecordShowDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_read_record)
public class ReadRecordFragment extends BaseFragment {
    @ViewInject(R.id.all_select)
    FrameLayout allSelect;
    @ViewInject(R.id.today_select)
    FrameLayout todaySelect;
    @ViewInject(R.id.yesterday_select)
    FrameLayout yesterdaySelect;
    @ViewInject(R.id.near_seven_select)
    FrameLayout nearSeven;
    @ViewInject(R.id.seven_ago_select)
    FrameLayout sevenAgo;
    @ViewInject(R.id.record_list)
    ListView recordList;
    @ViewInject(R.id.no_record)
    LinearLayout noRecord;

    /**
     * Gson target type for the stored JSON: time key to list of record id strings.
     */
    private Type sType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    private Gson gson;
    private BibleReadDao bibleReadDao;

    private RecordAdapter recordAdapter;
    /**
     * Ordered newest key first by the comparator built in initData.
     */
    private TreeMap<Long, List<String>> recordSaveMap;
    /**
     * Unfiltered flattened records; every filter in setSelectView starts from this list, and
     * delete and clear keep it in step with the adapter.
     */
    private List<RecordShowDto> recordShowDtoList;
    /**
     * Selected filter: 0 all, 1 today, 2 yesterday, 3 last seven days, 4 older; the default 0
     * matches allSelect being marked selected in initWidget.
     */
    private int type;

    /**
     * Ids from getDownList; rows whose translation is not listed show a generic label instead of
     * names looked up through bibleReadDao.
     */
    private List<String> downloadedList;
    /**
     * Ids from getTransList; tapping a row whose translation is not listed shows a notice instead
     * of navigating.
     */
    private List<String> translateList = new ArrayList<>();

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        recordAdapter = new RecordAdapter();
        downloadedList = new ArrayList<>();
        getDownload();
        initTransList();
        recordList.setAdapter(recordAdapter);

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(toString(), "onItemClick: " + position);
                // Example: an id "X#40#5#3" gives translation "X", book 40 and chapter 5 (both
                // parsed as int), and verse "3" passed as a string; with only three fields the
                // verse extra is "-1".
                if (!translateList.contains(recordAdapter.getValue(position).getId().split("#")[0])) {
                    showTips(R.string.no_read_tanslation);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", recordAdapter.getValue(position).getId().split("#")[0]);
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", Integer.parseInt(recordAdapter.getValue(position).getId().split("#")[1]));
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", Integer.parseInt(recordAdapter.getValue(position).getId().split("#")[2]));
                if (recordAdapter.getValue(position).getId().split("#").length < 4) {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", "-1");
                } else {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", recordAdapter.getValue(position).getId().split("#")[3]);
                }
                getActivity().setResult(2012, intent);
                getActivity().finish();
            }
        });

        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // On confirm, the event carrying "time%id" is posted first, then the row leaves
                // the adapter and its match by id and time leaves the master list, so switching
                // filters does not bring it back; if several entries match, only the last one
                // found is removed.
                DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_delete_this_history), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new MessageEvent("record_delete", recordAdapter.getValue(position).getTime() + "%" + recordAdapter.getValue(position).getId()));

                        RecordShowDto show = recordAdapter.getValue(position);
                        recordAdapter.remove(position);
                        int remove = -1;
                        for (int i = 0; i < recordShowDtoList.size(); i++) {
                            if (show.getId().equals(recordShowDtoList.get(i).getId()) && show.getTime() == recordShowDtoList.get(i).getTime()) {
                                remove = i;
                            }
                        }
                        if (remove != -1) {
                            recordShowDtoList.remove(remove);
                        }
                        if (recordAdapter.isEmpty()) {
                            noRecord.setVisibility(View.VISIBLE);
                        }
                    }
                });
                return true;
            }
        });
        initData();

        allSelect.setSelected(true);
    }

    /**
     * Any failure is printed and leaves downloadedList empty or partly filled, so affected rows
     * fall back to the unknown-translation label.
     */
    private void getDownload() {
        try {
            List<BibleV2ItemDto> list = new BibleTranslateDataTools().getDownList();
            for (BibleV2ItemDto item : list) {
                downloadedList.add(item.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure leaves translateList empty or partly filled, so taps on affected rows show the
     * no-translation notice.
     */
    private void initTransList() {
        try {
            List<BibleV2ItemDto> list = new BibleTranslateDataTools().getTransList();
            for (BibleV2ItemDto item : list) {
                translateList.add(item.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        // Reversed comparison puts larger time keys first; the date headers in getView depend on
        // this grouping.
        recordSaveMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return (int) (rhs - lhs);
            }
        });
        try {
            // Any exception while parsing or copying is caught and leaves the map empty, which
            // ends in the empty-record view.
            Map<Long, List<String>> map = gson.fromJson(PersonPre.getReadRecordList(), sType);
            recordSaveMap.putAll(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordShowDtoList = new ArrayList<>();
        // Flattening keeps key order and list order, e.g. {20:[a,b], 19:[c]} yields (a,20),
        // (b,20), (c,19).
        for (Long time : recordSaveMap.keySet()) {
            for (String s : recordSaveMap.get(time)) {
                recordShowDtoList.add(new RecordShowDto(s, time));
            }
        }

        recordAdapter.setList(recordShowDtoList);
        if (recordAdapter.isEmpty()) {
            noRecord.setVisibility(View.VISIBLE);
        } else {
            noRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the adapter and master list, overwrites the stored history, and tells listeners via
     * a "record_clear" event.
     */
    public void clear() {
        recordAdapter.clear();
        noRecord.setVisibility(View.VISIBLE);
        recordShowDtoList.clear();
        PersonPre.saveReadRecordList("");
        EventBus.getDefault().post(new MessageEvent("record_clear"));
    }

    /**
     * With N = DateStampUtils.absDayTime(): type 1 keeps time == N, type 2 keeps N-1, type 3 keeps
     * time >= N-7 (today and yesterday included), and type 4 keeps time < N-7; types 3 and 4
     * together cover every record.
     */
    private void setSelectView() {
        allSelect.setSelected(type == 0);
        todaySelect.setSelected(type == 1);
        yesterdaySelect.setSelected(type == 2);
        nearSeven.setSelected(type == 3);
        sevenAgo.setSelected(type == 4);
        List<RecordShowDto> showDtos = new ArrayList<>();
        switch (type) {
            case 0:
                // The master list itself is handed to the adapter here, while the other cases pass
                // a new filtered list.
                recordAdapter.setList(recordShowDtoList);
                break;
            case 1:
                for (RecordShowDto dto : recordShowDtoList) {
                    if (dto.getTime() == DateStampUtils.absDayTime()) {
                        showDtos.add(dto);
                    }
                }
                recordAdapter.setList(showDtos);
                break;
            case 2:
                for (RecordShowDto dto : recordShowDtoList) {
                    if (dto.getTime() == DateStampUtils.absDayTime() - 1) {
                        showDtos.add(dto);
                    }
                }
                recordAdapter.setList(showDtos);
                break;
            case 3:
                for (RecordShowDto dto : recordShowDtoList) {
                    if (dto.getTime() >= DateStampUtils.absDayTime() - 7) {
                        showDtos.add(dto);
                    }
                }
                recordAdapter.setList(showDtos);
                break;
            case 4:
                for (RecordShowDto dto : recordShowDtoList) {
                    if (dto.getTime() < DateStampUtils.absDayTime() - 7) {
                        showDtos.add(dto);
                    }
                }
                recordAdapter.setList(showDtos);
                break;
            default:
                break;
        }
        if (recordAdapter.isEmpty()) {
            noRecord.setVisibility(View.VISIBLE);
        } else {
            noRecord.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        return recordAdapter.isEmpty();
    }

    /**
     * Each branch returns early when its filter is already active, so the list is not rebuilt for
     * a repeated tap.
     */
    @Event(value = {R.id.all_select, R.id.today_select, R.id.yesterday_select, R.id.near_seven_select, R.id.seven_ago_select})
    private void onClick(View v) {
        if (v.getId() == R.id.all_select) {
            if (type == 0) {
                return;
            }
            type = 0;
            setSelectView();
        } else if (v.getId() == R.id.today_select) {
            if (type == 1) {
                return;
            }
            type = 1;
            setSelectView();
        } else if (v.getId() == R.id.yesterday_select) {
            if (type == 2) {
                return;
            }
            type = 2;
            setSelectView();
        } else if (v.getId() == R.id.near_seven_select) {
            if (type == 3) {
                return;
            }
            type = 3;
            setSelectView();
        } else if (v.getId() == R.id.seven_ago_select) {
            if (type == 4) {
                return;
            }
            type = 4;
            setSelectView();
        }
    }

    private class RecordAdapter extends BaseListAdapter<RecordShowDto> {
        private LayoutInflater inflater;

        RecordAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_read_record, container, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A date header appears on the first row and wherever the time differs from the
            // previous row; otherwise a divider line shows. Since records are sorted newest first,
            // each time key forms one contiguous group with one header.
            if (position == 0) {
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.recordLine.setVisibility(View.GONE);
            } else if (position > 0 && mDataList.get(position).getTime() != mDataList.get(position - 1).getTime()) {
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.recordLine.setVisibility(View.GONE);
            } else {
                viewHolder.dateText.setVisibility(View.GONE);
                viewHolder.recordLine.setVisibility(View.VISIBLE);
            }
            //设置样式
            viewHolder.recordLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            viewHolder.dateText.setText(DateStampUtils.formatToDay(getContext(), mDataList.get(position).getTime()));
            viewHolder.bibleName.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.text_gray_dark) : getResources().getColor(R.color.text_gray_light));
            viewHolder.recordTitleChapter.setTextColor(PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light));
            viewHolder.recordContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            // For a downloaded translation, the translation and book names come from bibleReadDao
            // using fields 0 and 1; otherwise only a generic label and the chapter are shown.
            if (downloadedList.contains(mDataList.get(position).getId().split("#")[0])) {
                viewHolder.bibleName.setText(String.format("《%s》", bibleReadDao.getBibleName(mDataList.get(position).getId().split("#")[0])));
                viewHolder.recordTitleChapter.setText(String.format("%s %s", bibleReadDao.getBookName(mDataList.get(position).getId().split("#")[0], mDataList.get(position).getId().split("#")[1]), chapter(mDataList.get(position).getId().split("#")[2])));
                // A fourth field means a verse was recorded, so the verse text is appended to the
                // chapter title.
                if (mDataList.get(position).getId().split("#").length == 4) {
                    viewHolder.recordTitleChapter.append(" " + getString(R.string.verse_text, mDataList.get(position).getId().split("#")[3]));
                }
            } else {
                viewHolder.bibleName.setText(getString(R.string.unknow_translate));
                viewHolder.recordTitleChapter.setText(chapter(mDataList.get(position).getId().split("#")[2]));
                if (mDataList.get(position).getId().split("#").length == 4) {
                    viewHolder.recordTitleChapter.append(" " + getString(R.string.verse_text, mDataList.get(position).getId().split("#")[3]));
                }
            }

            return convertView;
        }

        /**
         * Chapter "0" shows the introduction label; any other value is parsed as an int, so a
         * non-numeric chapter field throws NumberFormatException.
         */
        private String chapter(String chapterId) {
            if (chapterId.equals("0")) {
                return getString(R.string.introduce);
            } else {
                return getString(R.string.chapter_name, Integer.parseInt(chapterId));
            }
        }

        private class ViewHolder {
            @ViewInject(R.id.bible_name)
            TextView bibleName;
            @ViewInject(R.id.record_title_chapter)
            TextView recordTitleChapter;
            @ViewInject(R.id.record_container)
            FrameLayout recordContainer;
            @ViewInject(R.id.date_text)
            TextView dateText;
            @ViewInject(R.id.record_line)
            View recordLine;

            /**
             * Binds the annotated fields from the inflated row, so the holder is usable right
             * after construction.
             */
            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

    }


}
