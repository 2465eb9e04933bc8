/*
 * Lists the user's saved verse labels from the local label store and lets the user jump to or
 * delete one. A tap returns the label's bible, book, chapter and verse ids to the calling activity
 * as its result and closes it. A long press confirms and then deletes the label: a logged-in
 * user's label is removed on the server first, while a guest's is removed only locally. Before the
 * adapter is attached, `initWidget` builds two id lists from `BibleTranslateDataTools`, because
 * row binding needs the downloaded list and the encryption flags. Row text is read from
 * `BibleReadDao` and decrypted when the translation is flagged as encrypted.
 */
package com.calmenia.biblevip.mine.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_label)
public class LabelFragment extends BaseFragment {

    @ViewInject(R.id.label_list)
    ListView labelList;
    private LabelAdapter labelAdapter;
    private HighLightDao highLightDao;
    @ViewInject(R.id.no_label)
    LinearLayout noLabel;

    /**
     * Ids of every translation that `getTransList` returns. A tapped label is only sent back when
     * its bible id is in this list.
     */
    private List<String> translateList = new ArrayList<>();
    private BibleReadDao bibleReadDao;
    private Gson gson;
    /**
     * Ids of the downloaded translations. `getView` shows verse text only for labels whose bible
     * id is in this list.
     */
    private List<String> downloadedList;
    /**
     * Full downloaded entries, kept so that `getAESText` can read each translation's encryption
     * flag.
     */
    private List<BibleV2ItemDto> itemDtos;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        downloadedList = new ArrayList<>();
        // Both lists must be filled before the adapter is set, because `getView` reads
        // `downloadedList` and `itemDtos` as soon as rows are drawn.
        initTransList();
        getDownload();
        labelAdapter = new LabelAdapter();
        labelList.setAdapter(labelAdapter);
        initListData();
        labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A label whose translation is unknown to the app cannot be opened, so a tip is
                // shown instead of returning a result.
                if (translateList.contains(labelAdapter.getValue(position).getBibleId())) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", labelAdapter.getValue(position).getBibleId());
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", labelAdapter.getValue(position).getBookId());
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", labelAdapter.getValue(position).getChapterId());
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", labelAdapter.getValue(position).getVerseId());
                    // The caller receives the four ids under these extra keys, and then this
                    // activity closes.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    showTips(R.string.no_read_tanslation);
                }
            }
        });
        labelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogHelper.showEasyDialog(getContext(), getString(R.string.confirm_to_delete_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A logged-in user deletes on the server first, and the local removal
                        // waits for the server response. A guest's label is removed locally right
                        // away.
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            UserHttpHelper.getInstace(getContext()).deleteLabel(PersonPre.getUserID(), PersonPre.getUserToken(), labelAdapter.getValue(position).getId(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                                @Override
                                public void onStarted() {
                                    // The flag is set before `super.onStarted()`, so it is already
                                    // in place when the base callback starts.
                                    setShowProgress(false);
                                    super.onStarted();
                                }

                                @Override
                                public void onResultSuccess(Object requestCode, CommonResponse obj) {
                                    // Only a data value of 1 counts as success. Any other value
                                    // leaves the label in both the store and the list.
                                    if (obj.getData() == 1) {
                                        highLightDao.deleteLabel(labelAdapter.getValue(position).getId());
                                        labelAdapter.remove(position);
                                        // The empty view is kept in step with the adapter after
                                        // removal, so deleting the last label shows the
                                        // placeholder.
                                        if (labelAdapter.isEmpty()) {
                                            noLabel.setVisibility(View.VISIBLE);
                                        } else {
                                            noLabel.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        } else {
                            highLightDao.deleteLabel(labelAdapter.getValue(position).getId());
                            labelAdapter.remove(position);
                            if (labelAdapter.isEmpty()) {
                                noLabel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // Returning true consumes the long press, so the item click does not also fire and
                // return a result.
                return true;
            }
        });
    }

    /**
     * Replaces the adapter contents with the current user's labels from `HighLightDao` and toggles
     * the empty view. It is public so the labels can be reloaded after the stored data changes.
     */
    public void initListData() {
        labelAdapter.setList(highLightDao.getLabelList(PersonPre.getUserID()));
        if (labelAdapter.isEmpty()) {
            noLabel.setVisibility(View.VISIBLE);
        } else {
            noLabel.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        return labelAdapter.isEmpty();
    }

    /**
     * Any exception is printed and swallowed. The list then holds whatever ids were added before
     * the failure, and taps on other labels show the tip.
     */
    private void initTransList() {
        try {
            List<BibleV2ItemDto> list = new BibleTranslateDataTools().getTransList();
            for (BibleV2ItemDto bibleV2ItemDto : list) {
                translateList.add(bibleV2ItemDto.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Failures are printed and swallowed in the same way as in `initTransList`, leaving
     * `downloadedList` with the ids added so far.
     */
    private void getDownload() {
        try {
            itemDtos = new BibleTranslateDataTools().getDownList();
            for (BibleV2ItemDto bibleV2ItemDto : itemDtos) {
                downloadedList.add(bibleV2ItemDto.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the verse text, decrypting it first when the translation is stored encrypted.
     */
    private String getAESText(String content, String bibleId) {
        // Scans every downloaded entry without stopping early, so the last match wins. With no
        // match, the content is treated as plain text.
        BibleV2ItemDto bibleV2ItemDto = null;
        for (int i = 0; i < itemDtos.size(); i++) {
            if (bibleId.equals(itemDtos.get(i).getId())) {
                bibleV2ItemDto = itemDtos.get(i);
            }
        }
        // A flag value of exactly 1 means the stored verse is encrypted and must be decoded before
        // `changeGodText`.
        if (bibleV2ItemDto != null && bibleV2ItemDto.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(content));
        } else {
            return TextChangeUtils.changeGodText(content);
        }
    }


    /**
     * Empties only the adapter and shows the placeholder. The stored labels in `HighLightDao` are
     * not touched.
     */
    public void clear() {
        labelAdapter.clear();
        noLabel.setVisibility(View.VISIBLE);
    }

    private class LabelAdapter extends BaseListAdapter<LabelDto> {
        LayoutInflater inflater;

        LabelAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new view gets a holder stored in its tag, and a reused view
            // gets its holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_label, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LabelDto labelDto = mDataList.get(position);
            // Title is book, chapter and verse. For example, book "Genesis", chapterId 2 and
            // verseId 3 give "Genesis 2:3", while chapterId 0 shows the introduction string in
            // place of the chapter.
            holder.labelTitle.setText(String.format("%s %s:%s", mDataList.get(position).getBookName(), chapterName(mDataList.get(position).getChapterId()), String.valueOf(mDataList.get(position).getVerseId())));
            holder.labelTime.setText(String.format("《%s》 %s", mDataList.get(position).getBibleName(), DateStampUtils.formatUnixTime1(mDataList.get(position).getCreateTime())));
            holder.labelContent.setVisibility(View.VISIBLE);
            if (downloadedList.contains(mDataList.get(position).getBibleId())) {
                // The verse key joins the ids, so book 1, chapter 2, verse 3 gives "verse_1_2_3"
                // in the label's bible.
                holder.labelContent.setText(getAESText(bibleReadDao.getVerseContent(labelDto.getBibleId(), "verse_" + labelDto.getBookId() + "_" + labelDto.getChapterId() + "_" + labelDto.getVerseId()), mDataList.get(position).getBibleId()));
            } else {
                holder.labelContent.setText(R.string.have_not_download_bible);
            }
            // Colours are reapplied on every bind, so a recycled row follows the current dark-mode
            // setting.
            holder.labelTitle.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.labelTime.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            holder.labelContent.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            // In dark mode the card background uses the colour named `main_text_light`, and in
            // light mode it uses white.
            holder.labelCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_light : R.color.white));
            holder.centerLine.setVisibility(View.VISIBLE);
            holder.centerLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            return convertView;
        }

        /**
         * Chapter 0 stands for a book's introduction, so it shows a text label instead of the
         * number.
         */
        private String chapterName(int chapterId) {
            if (chapterId == 0) {
                return getString(R.string.introduce);
            } else {
                return String.valueOf(chapterId);
            }
        }

        /**
         * Fields are filled by xUtils injection against the row view in the constructor.
         */
        private class ViewHolder {
            @ViewInject(R.id.label_title)
            TextView labelTitle;
            @ViewInject(R.id.label_time)
            TextView labelTime;
            @ViewInject(R.id.label_content)
            TextView labelContent;
            @ViewInject(R.id.label_card)
            CardView labelCard;
            @ViewInject(R.id.center_line)
            View centerLine;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }
}
