/*
 * Compound search box made of an edit field, a clear icon, a search button and a left label, all
 * inflated from one layout. A single space stands for empty throughout. The clear icon writes " ",
 * the text watcher hides the clear icon and search button for "" or " ", and getEditText and both
 * search paths turn " " into "". Searches reach the SearchClick listener from the button or from
 * the keyboard's search action, and every text change notifies it too. Colours follow
 * PersonPre.getDark() at construction and can be switched later with initDayNight.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class MySearchEditText extends LinearLayout {

    AppCompatEditText edit_text;
    TextView search_text;
    ImageView img_clean;
    LinearLayout layout_edit;
    LinearLayout layout_do_search;
    boolean isGoneSearchBtn;
    SearchClick searchClick;
    TextView tv_left;

    public MySearchEditText(Context context) {
        this(context, null);
    }

    public MySearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated views children of this LinearLayout, so
        // findViewById in initView finds them.
        LayoutInflater.from(context).inflate(R.layout.view_my_search_edittext, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
        initView(typedArray);
        typedArray.recycle();

    }

    public void setEditText(String text) {

        edit_text.setText(text);
        // Text must not be null, because its length is read. The caret goes to the end for up to
        // 20 characters and to index 20 otherwise: "hello" puts it at 5, and a 30-character string
        // puts it at 20.
        if (text.length()<=20){
            edit_text.setSelection(text.length());
        }else {
            edit_text.setSelection(20);
        }
    }

    /**
     * Re-colours every part for the given mode; unlike construction, it does not read PersonPre
     * itself.
     */
    public void initDayNight(boolean dark) {
        tv_left.setTextColor(ContextCompat.getColor(getContext(),dark? R.color.main_text_dark:R.color.main_text_light));
        img_clean.setImageResource(dark? R.drawable.home_delete_dark:R.drawable.home_delete_light);
        layout_edit.setBackgroundResource(dark?R.drawable.storke_radius5_dark:R.drawable.storke_radius5_light);
        edit_text.setTextColor(ContextCompat.getColor(getContext(),dark? R.color.main_text_dark:R.color.main_text_light));
        layout_do_search.setBackgroundResource(dark?R.drawable.radius_right_5_gray_dark:R.drawable.radius_right_5_gray_light);
        search_text.setTextColor(ContextCompat.getColor(getContext(),dark? R.color.main_text_dark:R.color.main_text_light));
    }

    private void initView(TypedArray typedArray) {
        search_text = findViewById(R.id.search_text);
        edit_text = findViewById(R.id.edit_text);
        img_clean = findViewById(R.id.img_clean);
        img_clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a space rather than an empty string; the rest of the class reads " " as
                // empty.
                edit_text.setText(" ");
            }
        });
        layout_edit=findViewById(R.id.layout_edit);
        img_clean.setImageResource(PersonPre.getDark()? R.drawable.home_delete_dark:R.drawable.home_delete_light);
        // This watcher uses layout_do_search, which is only found further down in initView. That
        // works because nothing in initView changes the text before then.
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edit_text.getText().toString().equals("") || " ".equals(edit_text.getText().toString())) {
                    img_clean.setVisibility(GONE);
                    layout_do_search.setVisibility(GONE);
                } else {
                    img_clean.setVisibility(VISIBLE);
                    // While isGoneSearchBtn is set, the search button stays hidden even when there
                    // is text.
                    if (!isGoneSearchBtn) {
                        layout_do_search.setVisibility(VISIBLE);
                    }
                }
                // Fires for every change, including the space written by the clear icon.
                if (searchClick != null) {
                    searchClick.onTextChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Walks only the attributes actually set in XML and hands each index to initAttrs.
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            initAttrs(typedArray, index);
        }

        layout_do_search = findViewById(R.id.layout_do_search);
        layout_do_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = edit_text.getText().toString();
                if (searchClick != null) {
                    // The clear icon's placeholder space is passed on as an empty query.
                    if (" ".equals(key)) key = "";
                    searchClick.onSearch(key);
                }
            }
        });
        edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                    // A lone space passes the isEmpty check above and is sent as an empty query.
                    if (searchClick != null) {
                        String key = edit_text.getText().toString();
                        if (" ".equals(key)) key = "";
                        searchClick.onSearch(key);
                    }
                }
                // Returns true for every editor action, search or not, so each one counts as
                // handled here.
                return true;
            }
        });
        tv_left=findViewById(R.id.tv_left);
        tv_left.setTextColor(ContextCompat.getColor(getContext(), PersonPre.getDark() ? R.color.main_text_dark:R.color.main_text_light));
    }

    private void initAttrs(TypedArray typedArray, int index) {
        if (index == R.styleable.SearchEditText_hintText) {
            edit_text.setHint(typedArray.getText(index));
        }
        // isGoneSearchBtn starts false and only this branch can set it true.
        if (index == R.styleable.SearchEditText_searchBtnVisibility) {
            if (typedArray.getInt(index, 0) == 1) {
                isGoneSearchBtn = true;
            }
        }
    }

    public String getEditText() {
        String des = edit_text.getText().toString();
        // Maps the clear icon's space back to an empty string.
        if (" ".equals(des)) return "";
        return des;
    }


    /**
     * Exposes the inner field directly, so text set on it skips setEditText's caret placement.
     */
    public AppCompatEditText getEdit_text() {
        return edit_text;
    }


    public TextView getTv_left() {
        return tv_left;
    }

    public void setSearchClick(SearchClick searchClick) {
        this.searchClick = searchClick;
    }

    public interface SearchClick {
        void onSearch(String text);

        void onTextChanged();
    }
}
