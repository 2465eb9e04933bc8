/*
 * Shows a picker of telephone area codes read from the bundled area_code_android.json asset, and
 * returns the chosen AreaCodeItemDto to the caller. initData builds commonList as a common-use
 * section followed by every international entry, while interList keeps only the international
 * entries for searching. A side A–Z letter list jumps the RecyclerView to the first item with that
 * key, and scrolling highlights the letter of the top visible row. Typing digits switches the
 * adapter into search mode over interList and hides the letter list; clearing the text restores
 * commonList.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.AreaCodeDto;
import com.calmenia.httplib.dto.AreaCodeItemDto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_country_code)
public class CountryCodeActivity extends BaseBibleActivity {

    @ViewInject(R.id.all_code)
    RecyclerView allCode;

    @ViewInject(R.id.letter_list)
    ListView letterList;

    @ViewInject(R.id.view_search)
    MySearchEditText view_search;

    @ViewInject(R.id.no_search)
    TextView noSearch;

    private AreaCodeAdapter areaCodeAdapter;
    private LetterAdapter letterAdapter;

    /**
     * Holds the letters filled by getLetters in the same order as the letter list rows, so a row
     * position indexes straight into it.
     */
    private List<String> letterArry = new ArrayList<>();

    /**
     * The list shown when not searching: the common-use items first, then all international items.
     */
    private List<AreaCodeItemDto> commonList = new ArrayList<>();

    /**
     * Only the international items, so a search never returns a common-use entry next to the same
     * international entry.
     */
    private List<AreaCodeItemDto> interList = new ArrayList<>();


    private Gson gson;

    private LinearLayoutManager linearLayoutManager;


    @Override
    public void initWidget(Bundle mSavedInstanceState) {
        super.initWidget(mSavedInstanceState);
        gson = new Gson();
        // Numeric input matches the search, which compares the typed text against each item's
        // code.
        view_search.getEdit_text().setInputType(InputType.TYPE_CLASS_NUMBER);
        areaCodeAdapter = new AreaCodeAdapter(allCode);
        letterAdapter = new LetterAdapter();
        linearLayoutManager = new LinearLayoutManager(this);
        allCode.setLayoutManager(linearLayoutManager);
        allCode.setAdapter(areaCodeAdapter);
        letterList.setAdapter(letterAdapter);

        // initData fills commonList and hands it to the adapter. getLetters then builds the side
        // index on its own.
        initData();
        getLetters();

        areaCodeAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Tapping a child view of a row sends that row's item back to the caller and
                // closes the picker.
                toResult(areaCodeAdapter.getItem(position));
            }
        });

        allCode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlighting is skipped while searching, because the letter list is hidden then.
                // The key of the first visible row becomes the selected letter.
                if (letterList.getVisibility() == View.VISIBLE) {
                    letterAdapter.setSelectLetter(areaCodeAdapter.getItem(linearLayoutManager.findFirstVisibleItemPosition()).getKey());
                }
            }
        });

        letterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getGoalP finds the first row whose key equals the letter, and offset 0 puts that
                // row at the top of the list.
                linearLayoutManager.scrollToPositionWithOffset(getGoalP(letterArry.get(position)), 0);
                letterAdapter.setSelectLetter(letterArry.get(position));
            }
        });

        view_search.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String editText) {
                search();
            }

            @Override
            public void onTextChanged() {
                // Clearing the field restores the full list and index, but only when
                // setSearchMode(false) returns true. Any other text reruns search on every change.
                if (TextUtils.isEmpty(view_search.getEditText())) {
                    if (areaCodeAdapter.setSearchMode(false)) {
                        areaCodeAdapter.setData(commonList);
                        letterList.setVisibility(View.VISIBLE);
                        noSearch.setVisibility(View.GONE);
                    }
                } else {
                    search();
                }
            }
        });
    }

    /**
     * 获取字母顺序的位置
     */
    private int getGoalP(String key) {
        // Scans the adapter's current data in order, so the first match wins. It returns -1 when
        // no item carries the key.
        int goal = -1;
        for (int i = 0; i < areaCodeAdapter.getData().size(); i++) {
            if (key.equals(areaCodeAdapter.getItem(i).getKey())) {
                goal = i;
                break;
            }
        }
        Log.e(toString(), "getGoalP: " + goal);
        return goal;
    }

    /**
     * 获取字符 A-Z
     */
    private void getLetters() {
        // Character codes 65 to 90 are the letters A to Z, giving 26 entries. The method appends
        // to letterArry, so each call adds 26 more.
        for (int i = 65; i < 91; i++) {
            letterArry.add(String.valueOf((char) i));
        }
        letterAdapter.setList(letterArry);
    }

    /**
     * 选择完成数据返回原页面
     */
    private void toResult(AreaCodeItemDto areaCodeItemDto) {
        Intent intent = new Intent();
        // The caller reads the chosen item back under the key BIBLE_VIPCOUNTRY_CODE, together with
        // RESULT_OK.
        intent.putExtra("BIBLE_VIPCOUNTRY_CODE", areaCodeItemDto);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Event(R.id.activity_back)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }


    private void search() {
        // Empty text returns early and leaves the shown list as it is.
        if (TextUtils.isEmpty(view_search.getEditText())) {
            return;
        }
        String code = view_search.getEditText();
        List<AreaCodeItemDto> dataList = new ArrayList<>();
        for (AreaCodeItemDto codeItemDto : interList) {
            // The match is a substring test on the code text, so typing 4 keeps any code that
            // contains a 4, such as 44 or 214.
            if (codeItemDto.getCode().contains(code)) {
                dataList.add(codeItemDto);
            }
        }
        areaCodeAdapter.setSearchMode(true);
        areaCodeAdapter.setData(dataList);
        letterList.setVisibility(View.GONE);
        // The no-result text appears only when nothing matched. The letter list stays hidden in
        // both cases.
        if (dataList.isEmpty()) {
            noSearch.setVisibility(View.VISIBLE);
        } else {
            noSearch.setVisibility(View.GONE);
        }
    }


    private void initData() {
        try {
            // Any failure while reading or parsing is caught at the end and only printed. In that
            // case setData is not reached.
            InputStream inputStream = getAssets().open("area_code_android.json");
            String jsonData;
            try {
                jsonData = readTextFromSDCard(inputStream);
            } finally {
                // Closing in finally shuts the stream even when reading throws.
                inputStream.close();
            }
            AreaCodeDto areaCodeDto = gson.fromJson(jsonData, AreaCodeDto.class);


            List<AreaCodeItemDto> tops = new ArrayList<>();
            commonList.addAll(areaCodeDto.getInternational());
            interList.addAll(areaCodeDto.getInternational());

            Locale locale = Locale.getDefault();
            // When the locale has no country, showTop starts true, which turns off promotion of a
            // local entry. Otherwise it turns true once the local entry is found among the staple
            // items.
            boolean showTop = TextUtils.isEmpty(locale.getCountry());
            //遍历常用地区编号,查找语言地区选择
            for (AreaCodeItemDto item:areaCodeDto.getStaple()){
                // Every staple item gets the common-use key, so the letter index and the scroll
                // highlight treat them as one section.
                item.setKey(getString(R.string.common_use));
                // For example, with locale country FR and FR among the staple items, FR is
                // inserted at index 0 of tops and the other items keep their order.
                if (showTop == false && item.getIso().equals(locale.getCountry())) {
                    tops.add(0, item);
                    showTop = true;
                } else {
                    tops.add(item);
                }
            }

            AreaCodeItemDto topItem = null;
            //如果没有在常用中找到语言地区,遍历所有地区编号
            if (showTop == false) {
                for (AreaCodeItemDto item :commonList){
                    if (item.getIso().equals(locale.getCountry())) {
                        // The JSON round trip makes a separate object, so setting its key leaves
                        // the same entry unchanged in the international section and in interList.
                        topItem = gson.fromJson(gson.toJson(item), AreaCodeItemDto.class);
                        topItem.setKey(getString(R.string.common_use));
                        break;
                    }
                }
            }

            if (topItem != null) {
                tops.add(0, topItem);
            }

            // The common-use section goes ahead of all international items, at index 0.
            commonList.addAll(0, tops);
            areaCodeAdapter.setData(commonList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 读取流
     */
    private String readTextFromSDCard(InputStream inputStream)
            throws Exception {
        // Decodes the asset as UTF-8 and rejoins its lines, ending each one with a newline.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader bufReader = new BufferedReader(inputStreamReader);
        StringBuffer stringBuffer = new StringBuffer("");
        String line = "";
        while ((line = bufReader.readLine()) != null) {
            stringBuffer.append(line);
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }


    /**
     * Renders the side letter index, marking the current letter through setSelected.
     */
    private class LetterAdapter extends BaseListAdapter<String> {
        private String selectLetter = "";
        private LayoutInflater inflater;

        public LetterAdapter() {
            mContext = CountryCodeActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Compares the letters before redrawing, because onScrolled calls this on every scroll
         * step.
         */
        public void setSelectLetter(String selectLetter) {
            if (!this.selectLetter.equals(selectLetter)) {
                this.selectLetter = selectLetter;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView = convertView;
            // Inflates a row only when there is no reused view. The holder is kept in the view's
            // tag for later reuse.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_letter, parent, false);
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            holder.letterText.setText(mDataList.get(position));
            // Both branches are needed because a reused row may still carry the selected state
            // from another letter.
            if (selectLetter.equals(mDataList.get(position))) {
                holder.letterText.setSelected(true);
            } else {
                holder.letterText.setSelected(false);
            }
            return itemView;
        }

        private class ViewHolder {
            @ViewInject(R.id.letter_text)
            TextView letterText;

            ViewHolder(View v) {
                // xUtils injection binds letterText from the item_letter row.
                x.view().inject(this, v);
            }
        }
    }


}
