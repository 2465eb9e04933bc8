/*
 * Lists every verse in one book that contains the number in strongText and returns the tapped
 * verse to the caller. initWidget does all the work synchronously. It reads the extras, loads the
 * book-name map, builds the header with the book name and hit count, and fills the list from
 * OriginalDao.searchVerse.
 */
package com.calmenia.biblevip.function.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.original.adapter.OriginalSearchAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.OriginalDao;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_relevant)
public class RelevantBookActivity extends BaseBibleActivity {
    /**
     * Extra keys that start writes and initWidget reads; strongExtra has the same value as the key
     * in RelevantActivity.
     */
    private static String strongExtra = "extraStrongText";
    private static String bookExtra = "extraBookID";
    @ViewInject(R.id.relevant_list) ListView relevantList;
    private String strongText;
    private int bookId;
    /**
     * Search key built from strongText with a "G" or "H" prefix and a trailing ">".
     */
    private String eleText;
    private Gson gson;
    private Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    private Map<String, String> relevantMap;
    private OriginalDao originalDao;
    private OriginalSearchAdapter originalSearchAdapter;
    /**
     * Uses request code 1029, the code RelevantActivity checks for when passing results upward.
     */
    public static void start(Activity activity, String strongText, int book) {
        Intent intent = new Intent(activity, RelevantBookActivity.class);
        intent.putExtra(strongExtra, strongText);
        intent.putExtra(bookExtra, book);
        activity.startActivityForResult(intent,1029);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        originalDao = new OriginalDao();
        strongText = getIntent().getStringExtra(strongExtra);
        // Falls back to book 1 when the extra is absent.
        bookId = getIntent().getIntExtra(bookExtra, 1);
        // Books above 39 get "G" and the rest get "H", e.g. 39 with "7" gives "H7>" and 40 gives
        // "G7>".
        eleText = bookId>39?"G"+strongText+">":"H"+strongText+">";
        // A parse failure leaves an empty map, so the book name in the header becomes null.
        try {
            String json = PersonPre.getOriginalSim();
            relevantMap = gson.fromJson(json, type);
        } catch (Exception e) {
            relevantMap = new HashMap<>();
            e.printStackTrace();
        }
        View headView= LayoutInflater.from(this).inflate(R.layout.head_relevant, null);
        TextView title= (TextView) headView.findViewById(R.id.relevant_head);
        title.setTextColor(PersonPre.getDark()?
                getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_gray_light));
        // Unlike RelevantActivity, strongText is shown as received, without stripping leading
        // zeros.
        title.setText(getString(R.string.relevant_head, strongText,relevantMap.get(String.valueOf(bookId))));
        originalSearchAdapter =new OriginalSearchAdapter(this);
        originalSearchAdapter.setOriginalSim(relevantMap);

        List<Integer> bookList = new ArrayList<>();
        bookList.add(bookId);
        // Only this one book is searched, and the count appended below is the size of the returned
        // list.
        originalSearchAdapter.setList(originalDao.searchVerse(eleText, bookList));
        originalSearchAdapter.setSearchText(strongText);
        SpannableString timeSpanStr = new SpannableString(String.valueOf(originalSearchAdapter.getmDataList().size()));
        timeSpanStr.setSpan(new ForegroundColorSpan(UIUtils.getStyleColor(this)),0,timeSpanStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.append(timeSpanStr);
        title.append(getString(R.string.time));
        // The header takes position 0, so clicks skip it and read the adapter at position - 1.
        relevantList.addHeaderView(headView);
        relevantList.setAdapter(originalSearchAdapter);
        relevantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position<=0){
                    return;
                }
                Intent intent=new Intent();
                // Uses the same extra keys as RelevantActivity, so callers can read either
                // screen's result the same way.
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_RESULT", (Serializable) originalSearchAdapter.getValue(position - 1));
                intent.putExtra("BIBLE_VIPORIGINAL_SEARCH_TEXT",strongText);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }


    @Event({R.id.activity_back})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
        }
    }
}
