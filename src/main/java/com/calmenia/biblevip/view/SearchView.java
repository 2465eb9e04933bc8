/*
 * Builds a search bar from an editable field and a search button. Colours and icons are chosen
 * once at construction from PersonPre.getDark(), so a later theme change is not picked up by an
 * existing instance. All search requests go to the single listener set through setOnSearchClick:
 * the button tap, the keyboard search action, and clearing the text. The listener is called
 * without a null check, so setOnSearchClick must be called before the user can type.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;

public class SearchView extends LinearLayout {
    ClearableEditTextWithIcon search_edit;
    TextView search_text;
    View.OnClickListener listener;

    public SearchView(Context context, AttributeSet attrs){
        super(context,attrs);
        LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates view_search with this layout as the parent, so the field and button become its
        // children before findViewById runs.
        inflater.inflate(R.layout.view_search, this);
        search_edit = findViewById(R.id.search_edit);
        search_text = findViewById(R.id.search_text);
        search_edit.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        search_text.setTextColor(ContextCompat.getColor(context,PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        iniView();
    }
    public void setHint(String str){
        search_edit.setHint(str);
    }
    public String getText(){
        return search_edit.getText().toString();
    }
    public void setOnSearchClick(OnClickListener listener){
        this.listener=listener;
        search_text.setOnClickListener(listener);
    }
    private void iniView() {
        search_edit.setIconResource(PersonPre.getDark() ? R.drawable.home_search_default_dark : R.drawable.home_search_default_light);
        search_edit.setDeleteImage(PersonPre.getDark() ? R.drawable.home_delete_dark : R.drawable.home_delete_light);
        search_edit.setBackgroundResource(PersonPre.getDark() ? R.drawable.oval_edit_gray_back_dark : R.drawable.oval_edit_gray_back_light);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field hides the button and fires the listener with search_edit as
                // the view. The listener can then react to the cleared query without a tap. Any
                // non-empty text brings the button back.
                if (TextUtils.isEmpty(s)) {
                    search_text.setVisibility(GONE);
                    search();
                } else {
                    search_text.setVisibility(VISIBLE);
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                    search();
                }
                return true;
            }
        });
        // The keyboard search action reaches the listener with the field's TextView even when the
        // text is empty. Returning false leaves the editor's default handling in place.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    listener.onClick(v);
                }
                return false;
            }
        });
    }

    /**
     * Passes search_edit as the view, while a button tap passes search_text. A listener can
     * compare the view it receives to tell the two cases apart.
     */
    private void search(){
        listener.onClick(search_edit);
    }

    /**
     * Exposes the field so callers can change its behaviour or appearance beyond what this class
     * sets.
     */
    public ClearableEditTextWithIcon getSearch_edit(){
        return search_edit;
    }
}
