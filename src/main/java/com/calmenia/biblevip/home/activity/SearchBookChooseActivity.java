/*
 * Offers three search scopes, the Bible, the original text and the dictionary, and routes the user
 * by the row tapped. Callers open it for a result with request code 1012. Tapping row 1 or 2
 * returns that row's label under "BIBLE_VIPSEARCH_BOOK" and opens the matching search, or the
 * resource manager when the needed resource is missing. Every tap then closes the chooser. The
 * screen registers on the default EventBus in initWidget and unregisters in onDestroy, and a
 * "search_choose_back" message also closes it.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalSearchActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book_choose)
public class SearchBookChooseActivity extends BaseBibleActivity {

    /**
     * Intent key that start() stores the book id under.
     */
    private static String bookIdExtra = "extraBookId";

    private Gson gson;
    private TransAdapter transAdapter;

    @ViewInject(R.id.translate_list)
    ListView translateList;

    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, SearchBookChooseActivity.class);
        intent.putExtra(bookIdExtra, bookId);
        // The caller tells this result apart from others by request code 1012.
        activity.startActivityForResult(intent, 1012);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        // Paired with the unregister in onDestroy; without it, Event would never receive the close
        // message.
        EventBus.getDefault().register(this);
        transAdapter = new TransAdapter(this);
        translateList.setAdapter(transAdapter);

        // Row order is load-bearing: onItemClick branches on positions 1 and 2, and getView gives
        // row 0 the check image.
        List<String> transList = new ArrayList<>();
        transList.add(getString(R.string.bible));
        transList.add(getString(R.string.original));
        transList.add(getString(R.string.dictionary));

        transAdapter.setList(transList);
        translateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that the double-click guard flags are dropped, so one tap cannot open two
                // searches.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                Intent intent = new Intent();
                // The extra carries the tapped row's label text. Row 0 never calls setResult, so
                // the caller sees the default cancelled result for it.
                intent.putExtra("BIBLE_VIPSEARCH_BOOK", transAdapter.getValue(position));
                //原文
                if (position == 1) {
                    setResult(Activity.RESULT_OK, intent);
                    setResult(Activity.RESULT_OK, intent);
                    // With a reading original already chosen, the user goes straight to original
                    // search. Otherwise they are sent to the resource manager in its
                    // original-search mode.
                    if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                        OriginalSearchActivity.startBySearch(SearchBookChooseActivity.this);
                    } else {
                        ResourceManageActivity.startOriginalSearch(SearchBookChooseActivity.this);
                    }
                } else if (position == 2) {//字典
                    setResult(Activity.RESULT_OK, intent);
                    // The file is the downloaded dictionary named by the saved choice, e.g. a
                    // saved name N resolves to downDictionary/N.db. The path is only checked when
                    // a name is saved.
                    File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
                    if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
                        if (!file.exists()) {
                            // The saved name points at a missing file, so it is cleared before
                            // sending the user to the resource manager with argument 2, and the
                            // stale choice is not used again.
                            PersonPre.saveDictionaryRead("");
                            //没有字典
                            ResourceManageActivity.start(mContext, false, 2);
                        } else {
                            startActivityClass(DictionarySearchActivity.class);
                        }
                    } else {
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                }
                // Runs for every row, so the chooser closes behind whatever screen was opened.
                finish();
            }
        });
        // The divider drawable follows the dark or light theme. Its height of 0.6 dp is converted
        // to pixels for the current density.
        translateList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        translateList.setDividerHeight(DensityUtil.dip2px(0.6f));
    }


    /**
     * Delivered on the main thread, so finish() runs on the UI thread whatever thread posted the
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if ("search_choose_back".equals(messageEvent.getMessage())) {
            finish();
        }
    }

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }


    private class TransAdapter extends BaseListAdapter<String> {
        private LayoutInflater inflater;

        TransAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_translate_choose, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // In dark mode the label uses a fixed color state list. Otherwise the list is looked
            // up by name, so a style value S resolves "common_select_color_S".
            viewHolder.bookName.setTextColor(getResources().getColorStateList(
                    PersonPre.getDark() ? R.color.common_select_color_dark :
                            UIUtils.getColorId(SearchBookChooseActivity.this, "common_select_color_" + PersonPre.getStyleColor())));
            viewHolder.bookName.setText(mDataList.get(position));
            // Row 0 shows the theme's hook image, looked up by name the same way as the label
            // color, and every other row shows the more arrow.
            if (position == 0) {
                viewHolder.endImg.setImageResource(PersonPre.getDark() ? R.drawable.hook_dark : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            } else {
                viewHolder.endImg.setImageResource(R.drawable.me_data_more);
            }
            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.book_name)
            TextView bookName;

            @ViewInject(R.id.end_img)
            ImageView endImg;

            ViewHolder(View view) {
                // Fills the annotated fields from the inflated row view; the holder is cached in
                // the row's tag for recycling.
                x.view().inject(this, view);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register in initWidget, so the bus drops its reference
        // to the finished screen.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair closes the chooser; any other child result leaves it
        // open.
        if (requestCode == 1027 && resultCode == 2020) {
            finish();
        }
    }
}
