/*
 * Lets the user type or pick a search term for voice content and hands it to
 * VoiceSearchResultActivity, keeping a most-recent-first history of the terms used. The history
 * and the per-language hot list are stored as JSON string arrays through PersonPre and loaded into
 * two StackLabel views when the screen starts. The hot list is then refreshed from the server for
 * the current language code iso and cached again. A search runs from the keyboard search action,
 * from the search text button or from tapping a label. The history label either opens a search or
 * deletes labels, depending on its delete-button mode, which the delete and cancel controls
 * switch.
 */
package com.calmenia.biblevip.read;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.inter.OnLabelClickListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.biblevip.view.StackLabel;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.SearchHotDto;
import com.calmenia.httplib.resp.SearchHotResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_voice_search)
public class VoiceSearchActivity extends BaseBibleActivity {

    @ViewInject(R.id.search_edit)
    ClearableEditTextWithIcon searchEdit;
    @ViewInject(R.id.search_text)
    TextView searchText;

    @ViewInject(R.id.hot_label)
    StackLabel hotLabel;
    @ViewInject(R.id.history_label)
    StackLabel historyLabel;
    @ViewInject(R.id.hot_search_container)
    LinearLayout hotSearchContainer;
    @ViewInject(R.id.history_search_container)
    LinearLayout historySearchContainer;

    @ViewInject(R.id.delete_history)
    ImageView deleteHistory;
    @ViewInject(R.id.delete_mode)
    LinearLayout deleteMode;

    /**
     * Language code derived in initWidget from the system language; it keys the cached hot list
     * and filters the server results, so it must be set before getHotAndHistory runs.
     */
    private String iso;
    /**
     * Shared serializer created in initWidget; both lists are stored as JSON arrays of strings.
     */
    private Gson gson;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Each styled resource uses a fixed dark variant when the dark flag is set, otherwise a
        // resource looked up by name, built from a prefix followed by the style color value.
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        hotLabel.setLabelBackground(PersonPre.getDark() ? R.drawable.label_press_dark : UIUtils.getResId(this,  "label_press_" + PersonPre.getStyleColor()));
        historyLabel.setLabelBackground(PersonPre.getDark() ? R.drawable.label_press_dark : UIUtils.getResId(this,  "label_press_" + PersonPre.getStyleColor()));
        hotLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.text_color_press_common_dark : UIUtils.getColorId(this,  "text_color_press_common_" + PersonPre.getStyleColor())));
        historyLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.text_color_press_common_dark : UIUtils.getColorId(this,  "text_color_press_common_" + PersonPre.getStyleColor())));

        // The history label always uses the light delete image, whatever the dark flag says.
        historyLabel.setDeleteButtonImage(R.drawable.home_delete_light);

        historyLabel.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onClick(int index, View v, String label) {
                // In delete mode a tap removes that label and rewrites the stored history. Once
                // nothing is left, the stored value becomes an empty string, which
                // getHotAndHistory reads as no history, and the section is hidden and delete mode
                // ended.
                if (historyLabel.isDeleteButton()) {
                    historyLabel.remove(label);
                    if (historyLabel.getLabels().isEmpty()) {
                        PersonPre.saveVoiceHistoryList("");
                        historyLabel.setDeleteButton(false);
                        deleteMode.setVisibility(View.GONE);
                        deleteHistory.setVisibility(View.VISIBLE);
                        historySearchContainer.setVisibility(View.GONE);
                    } else {
                        PersonPre.saveVoiceHistoryList(gson.toJson(historyLabel.getLabels()));
                    }
                } else {
                    // Outside delete mode a history tap searches again but, unlike search(), does
                    // not move the term to the front of the history.
                    VoiceSearchResultActivity.start(VoiceSearchActivity.this, label,true);
                }
            }
        });
        hotLabel.setOnLabelClickListener(new OnLabelClickListener() {
            @Override
            public void onClick(int index, View v, String label) {
                VoiceSearchResultActivity.start(VoiceSearchActivity.this, label,true);
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search text button is only visible while the field has text.
                if (TextUtils.isEmpty(s)) {
                    searchText.setVisibility(View.GONE);
                } else {
                    searchText.setVisibility(View.VISIBLE);
                }
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search, and an empty field is ignored; returning
                // false in every case leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText())) {
                        return false;
                    }
                    search(searchEdit.getText().toString());
                }
                return false;
            }
        });
        iso = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        getHotAndHistory();
    }

    private void getHotAndHistory() {
         // Cached history is shown at once. Malformed JSON is caught and logged, leaving the label
         // empty while the container stays visible.
         if (!TextUtils.isEmpty(PersonPre.getVoiceHistoryList())) {
            try {
                historyLabel.setLabels(gson.fromJson(PersonPre.getVoiceHistoryList(), String[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            historySearchContainer.setVisibility(View.GONE);
        }
        // The cached hot list for this language is shown before the request, so labels appear
        // without waiting for the network; with no cache the labels stay as they are until a
        // success.
        if (!TextUtils.isEmpty(PersonPre.getVoiceHotList(iso))) {
            try {
                hotLabel.setLabels(gson.fromJson(PersonPre.getVoiceHotList(iso), String[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserHttpHelper.getInstace(this).getHotList(iso, new BaseHttpCallBack<SearchHotResponse>(SearchHotResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object flag, SearchHotResponse response) {
                setInHot(response.getData());
            }

            // Errors and failed results are ignored, so whatever cached hot labels were shown stay
            // on screen.
            @Override
            public void onError(Throwable ex, boolean isConn) {

            }

            @Override
            public void onResultFail(Object flag, SearchHotResponse response) {

            }
        });
    }

    /**
     * Sorts the server entries in place by SearchHotDto's own ordering and keeps the keys whose
     * iso equals the current code. It then caches them as JSON and shows them. For example, three
     * entries with the current code, another code and the current code give two labels, in sorted
     * order. An empty result is still cached, as an empty array, and hides the hot section;
     * nothing in this class shows that section again.
     */
    private void setInHot(List<SearchHotDto> list) {
        Collections.sort(list);
        List<String> nowKeyList = new ArrayList<>();
        for (SearchHotDto searchHotDto : list) {
            if (searchHotDto.getIso().equals(iso)) {
                nowKeyList.add(searchHotDto.getKey());
            }
        }
        PersonPre.saveVoiceHotList(iso, gson.toJson(nowKeyList));
        if (nowKeyList.isEmpty()) {
            hotSearchContainer.setVisibility(View.GONE);
        }
        hotLabel.setLabels(nowKeyList);
    }

    /**
     * One handler for all the injected click targets, dispatched by view id.
     */
    @Event(value = {R.id.activity_back, R.id.search_text, R.id.delete_history, R.id.delete_all, R.id.cancel_delete_mode})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.search_text) {
            if (TextUtils.isEmpty(searchEdit.getText())) {
                return;
            }
            search(searchEdit.getText().toString());
        } else if (id == R.id.delete_history) {
            // Entering delete mode swaps the delete icon for the delete-mode controls; delete_all
            // and cancel_delete_mode swap them back.
            historyLabel.setDeleteButton(true);
            deleteMode.setVisibility(View.VISIBLE);
            deleteHistory.setVisibility(View.GONE);
        } else if (id == R.id.delete_all) {
            deleteMode.setVisibility(View.GONE);
            deleteHistory.setVisibility(View.VISIBLE);
            historyLabel.setDeleteButton(false);
            // Clearing everything stores an empty string rather than an empty array, which matches
            // the no-history check in getHotAndHistory.
            PersonPre.saveVoiceHistoryList("");
            historyLabel.setLabels(new ArrayList<String>());
            historySearchContainer.setVisibility(View.GONE);
        } else if (id == R.id.cancel_delete_mode) {
            historyLabel.setDeleteButton(false);
            deleteMode.setVisibility(View.GONE);
            deleteHistory.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the results screen, then moves the term to the front of the history. An equal term
     * already present is removed first, so each term appears once: history [a, b] plus a search
     * for b gives [b, a]. The history has no size limit here. The section is made visible in case
     * it was hidden while empty, and the term is logged as an analytics event.
     */
    private void search(String searchText) {
        VoiceSearchResultActivity.start(this, searchText,true);
        if (historyLabel.getLabels() == null || historyLabel.getLabels().isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(searchText);
            historyLabel.setLabels(list);
            PersonPre.saveVoiceHistoryList(gson.toJson(list));
        } else {
            if (historyLabel.getLabels().contains(searchText)) {
                historyLabel.remove(searchText);
            }
            historyLabel.addLabelHead(searchText);
            PersonPre.saveVoiceHistoryList(gson.toJson(historyLabel.getLabels()));
        }
        historySearchContainer.setVisibility(View.VISIBLE);
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data", searchText);
        firebaseUtils.doLogEvent("page_audio_search");
    }
}
