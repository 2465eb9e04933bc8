/*
 * Android screen for choosing up to three people: it first shows a default list fetched with
 * findReference, and it can switch to a paged name search through referencesByName. It hands the
 * choice back to the caller as JSON in the activity result. initWidget builds the list, attaches
 * the search header and wires refresh, load-more and item-click handlers. initData fills the
 * default list, and searchReference fetches search pages. The start/rowSize cursor is shared by
 * refresh, load-more, the search button and the search callbacks. selectUser is shared between the
 * click handler, the row binding that draws check marks, and the confirm handler that builds the
 * result.
 */
package com.calmenia.biblevip.mine.identification;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdentifyUserDto;
import com.calmenia.httplib.dto.ReferenceDto;
import com.calmenia.httplib.resp.ReferenceResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_suggest)
public class SuggestActivity extends BaseBibleActivity {
    /**
     * Row adapter holding the ReferenceDto items. It is wrapped by lRecyclerViewAdapter, which
     * also carries the search header and the click listener.
     */
    private SuggestAdapter suggestAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    @ViewInject(R.id.reference_persons)
    LRecyclerView referencePersons;

    @ViewInject(R.id.no_person)
    TextView noPerson;

    private ClearableEditTextWithIcon searchEdit;

    private TextView searchButton;

    @ViewInject(R.id.confirm_choose)
    TextView confirmChoose;
    private Drawable noPersonDrawable;
    private Gson gson;
    /**
     * Chosen people keyed by user ID, so clicking the same person again removes them. It never
     * holds more than three entries and is kept while the list switches between default and search
     * results.
     */
    private Map<String, ReferenceDto> selectUser = new HashMap<>();

    /**
     * Copy of the default list, put back into the adapter when the search box is cleared.
     */
    private List<ReferenceDto> allList = new ArrayList<>();
    /**
     * Set to true once a non-empty search is sent, and set back to false only when the search text
     * is cleared. It decides whether pull-to-refresh reruns the search or reloads the default
     * list, and whether load-more does anything.
     */
    private boolean isInSearch = false;
    /**
     * start is the offset of the next search page. rowSize is the page size requested, then the
     * count actually received; a count under 30 marks the last page. Example: the first page
     * returns 30, so start becomes 30 and load-more asks from offset 30. If that page returns 12,
     * start becomes 42, rowSize 12, and the next load-more stops.
     */
    private int start = 0, rowSize = 30;
    /**
     * Bumped each time the cursor is reset, so replies to requests sent before the reset are
     * ignored.
     */
    private int searchGen = 0;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        noPersonDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.no_person_default_dark : R.drawable.no_person_default_light);
        // Bounds must be set because setCompoundDrawables draws with the drawable's existing
        // bounds, not its intrinsic size.
        noPersonDrawable.setBounds(0, 0, noPersonDrawable.getMinimumWidth(), noPersonDrawable.getMinimumHeight());
        noPerson.setCompoundDrawables(null, noPersonDrawable, null, null);
        suggestAdapter = new SuggestAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(suggestAdapter);
        referencePersons.setLayoutManager(new LinearLayoutManager(this));
        referencePersons.setAdapter(lRecyclerViewAdapter);
        // Load-more stays off for the default list, which is not paged. It is switched on only
        // after a search succeeds.
        referencePersons.setLoadMoreEnabled(false);
        referencePersons.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor to 0 makes the search callback clear old rows instead of
                // appending to them.
                start = 0;
                rowSize = 30;
                searchGen++;
                if (isInSearch)
                    searchReference(searchEdit.getText().toString());
                else
                    initData();
            }
        });
        referencePersons.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isInSearch) {
                    // A short last page means nothing is left. setNoMore(true) shows the
                    // end-of-list footer only when there are rows; an empty result gets
                    // setNoMore(false).
                    if (rowSize < 30) {
                        if (suggestAdapter.isEmpty())
                            referencePersons.setNoMore(false);
                        else {
                            referencePersons.setNoMore(true);
                        }
                    } else {
                        searchReference(searchEdit.getText().toString());
                    }
                }
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicking a selected person deselects them. A new pick is accepted only while
                // fewer than three are chosen; a fourth pick returns early, leaving the UI
                // unchanged.
                if (selectUser.containsKey(suggestAdapter.getItemData(position).getUserId())) {
                    selectUser.remove(suggestAdapter.getItemData(position).getUserId());
                } else {
                    if (selectUser.size() < 3)
                        selectUser.put(suggestAdapter.getItemData(position).getUserId(), suggestAdapter.getItemData(position));
                    else
                        return;
                }
                if (!selectUser.isEmpty()) {
                    confirmChoose.setVisibility(View.VISIBLE);
                    // The label shows the count out of three, for example the confirm text
                    // followed by "2/3".
                    confirmChoose.setText(getString(R.string.confirm) + selectUser.size() + "/3");
                } else {
                    confirmChoose.setVisibility(View.GONE);
                }
                // Both adapters are refreshed so every visible row rebinds and reads selectUser
                // again to show or hide its check mark.
                suggestAdapter.notifyDataSetChanged();
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
        // The header must exist before any refresh or load-more fires, since those handlers read
        // searchEdit.
        addHead();
        initData();
    }

    private void addHead() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_reference, null);
        // The header is inflated apart from the activity layout, so it is handed to the skin
        // manager explicitly.
        SkinManager.getInstance().injectSkin(header);
        searchEdit = (ClearableEditTextWithIcon) header.findViewById(R.id.search_edit);
        searchEdit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        searchEdit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, from a fresh first page of
                // 30. Returning false leaves the editor's default handling in place.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        start = 0;
                        rowSize = 30;
                        searchGen++;
                        searchReference(v.getText().toString());
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text leaves search mode: the cached default list returns and
                // load-more is turned off. This uses searchButton, which is assigned only further
                // down in this method.
                if (TextUtils.isEmpty(s)) {
                    suggestAdapter.setDataList(allList);
                    searchButton.setVisibility(View.GONE);
                    isInSearch = false;
                    referencePersons.setLoadMoreEnabled(false);
                    if (suggestAdapter.isEmpty()) {
                        noPerson.setVisibility(View.VISIBLE);
                    } else {
                        noPerson.setVisibility(View.GONE);
                    }
                } else {
                    // Any non-empty text shows the search button; the search itself runs on the
                    // button or the keyboard action.
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchButton = (TextView) header.findViewById(R.id.confirm_button);
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button search always starts a fresh first page of 30.
                start = 0;
                rowSize = 30;
                searchGen++;
                searchReference(searchEdit.getText().toString());
            }
        });
        // The header is added to the wrapping adapter, so it scrolls with the rows.
        lRecyclerViewAdapter.addHeaderView(header);
    }

    private void searchReference(String key) {
        // An empty key returns early, so search mode and the cursor stay as they were.
        if (TextUtils.isEmpty(key))
            return;
        isInSearch = true;
        final int gen = searchGen;
        UserHttpHelper.getInstace(this).referencesByName(PersonPre.getUserID(),
                PersonPre.getUserToken(), key, start, rowSize, new BaseHttpCallBack<ReferenceResponse>(ReferenceResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, ReferenceResponse entry) {
                        if (gen != searchGen)
                            return;
                        // Offset 0 means a new search or a refresh, so earlier results are
                        // dropped; later pages are appended.
                        if (start == 0)
                            suggestAdapter.clear();
                        // The number of rows received becomes both the end-of-list test and the
                        // step for the next offset.
                        rowSize = entry.getData().size();
                        start += rowSize;
                        suggestAdapter.addAll(entry.getData());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        // Load-more is enabled from the first successful search onward.
                        referencePersons.setLoadMoreEnabled(true);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.can_not_find_person_change_key);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object tag, ReferenceResponse entry) {
                        super.onResultFail(tag, entry);
                        if (gen != searchGen)
                            return;
                        // Setting rowSize to 0 makes the next load-more see a short page and stop,
                        // instead of retrying the same offset.
                        rowSize = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.can_not_find_person_change_key);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        if (gen != searchGen)
                            return;
                        // A network error is handled like a server failure: paging ends and the
                        // empty-state text is updated.
                        rowSize = 0;
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.can_not_find_person_change_key);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Event({R.id.activity_back, R.id.confirm_choose})
    private void onClick(View view) {
        // The back button just closes the screen; confirm returns the selection.
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.confirm_choose:
                // Each chosen ReferenceDto is copied into an IdentifyUserDto with avatar, nickname
                // and user ID. Entries follow HashMap iteration order, not the order they were
                // clicked.
                List<IdentifyUserDto> user = new ArrayList<>();
                for (String key : selectUser.keySet()) {
                    IdentifyUserDto dto = new IdentifyUserDto();
                    dto.setAvatar(selectUser.get(key).getIcon());
                    dto.setNickName(selectUser.get(key).getNickName());
                    dto.setUserId(selectUser.get(key).getUserId());
                    user.add(dto);
                }
                Intent intent = new Intent();
                // The caller gets the list as a Gson JSON string under this extra key, with
                // RESULT_OK.
                intent.putExtra("BIBLE_VIPidentify_user_result", gson.toJson(user));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Loads the unpaged default list. On success it replaces both the adapter data and the allList
     * copy.
     */
    private void initData() {
        UserHttpHelper.getInstace(this).findReference(PersonPre.getUserID(),
                PersonPre.getUserToken(), new BaseHttpCallBack<ReferenceResponse>(ReferenceResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, ReferenceResponse entry) {
                        allList.clear();
                        allList.addAll(entry.getData());
                        if (isInSearch)
                            return;
                        // allList holds its own copy, so later adapter changes from searching do
                        // not alter the list restored on clearing.
                        suggestAdapter.setDataList(entry.getData());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.you_have_not_focus_person);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResultFail(Object tag, ReferenceResponse entry) {
                        super.onResultFail(tag, entry);
                        // On failure the current rows and allList are left as they were; only the
                        // spinner is stopped and the empty state updated.
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.you_have_not_focus_person);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        referencePersons.refreshComplete(0);
                        if (suggestAdapter.isEmpty()) {
                            noPerson.setVisibility(View.VISIBLE);
                            noPerson.setText(R.string.you_have_not_focus_person);
                        } else {
                            noPerson.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Binds one row per ReferenceDto and shows a check mark for people present in the activity's
     * selectUser.
     */
    private class SuggestAdapter extends BaseAdapter<ReferenceDto> {
        private LayoutInflater inflater;

        public SuggestAdapter() {
            // mContext is inherited from BaseAdapter and must be set before the inflater is
            // created from it.
            mContext = SuggestActivity.this;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_search_suggest, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            GlideHelper.showCircleUserAvatar(mDataList.get(position).getIcon(), viewHolder.userAvatar);
            viewHolder.userName.setText(mDataList.get(position).getNickName());
            viewHolder.userSign.setText(mDataList.get(position).getSign());
            // Theme resources are chosen on every bind from PersonPre.getDark, so recycled rows
            // follow the current theme.
            viewHolder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            viewHolder.userName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            viewHolder.userSign.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            viewHolder.topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            // In light mode the check-mark drawable is looked up by name, "hook_" plus the user's
            // style colour.
            viewHolder.selectPoint.setImageResource(PersonPre.getDark() ? R.drawable.hook_red : UIUtils.getResId(mContext, "hook_" + PersonPre.getStyleColor()));
            // The first row has no divider above it.
            if (position == 0)
                viewHolder.topLine.setVisibility(View.GONE);
            else
                viewHolder.topLine.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the check-mark space reserved, so a row keeps its
            // layout when toggled.
            if (selectUser.containsKey(mDataList.get(position).getUserId())) {
                viewHolder.selectPoint.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectPoint.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Row view references filled by xUtils annotation injection; vipIcon is injected but not
         * set during binding.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.user_avatar)
            ImageView userAvatar;

            @ViewInject(R.id.user_name)
            TextView userName;

            @ViewInject(R.id.vip_icon)
            ImageView vipIcon;

            @ViewInject(R.id.user_sign)
            TextView userSign;

            @ViewInject(R.id.select_point)
            ImageView selectPoint;

            @ViewInject(R.id.item_back)
            FrameLayout itemBack;

            @ViewInject(R.id.top_line)
            View topLine;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
            }
        }
    }
}
