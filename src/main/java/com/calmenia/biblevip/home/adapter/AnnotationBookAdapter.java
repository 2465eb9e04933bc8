/*
 * Shows each book id string as a row with the book's short name, looked up through
 * AnnotationListDao. A select bar appears only on the row whose id equals the annotation read id
 * stored in PersonPre. Both the text and the bar use one of two fixed colours, chosen by
 * PersonPre's dark setting, and taps on the name are passed on as item-child clicks.
 */
package com.calmenia.biblevip.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;

public class AnnotationBookAdapter extends BGARecyclerViewAdapter<String> {

    /**
     * Turns a book id string into the record whose getNameMin value is shown.
     */
    private AnnotationListDao annotationListDao=new AnnotationListDao();
    public AnnotationBookAdapter(RecyclerView recyclerView){
         super(recyclerView, R.layout.item_annotation_book);
    }


    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, String model) {
        TextView textView = helper.getTextView(R.id.book_name);
        View line = helper.getView(R.id.select_bar);

        // When findData returns null the name is not set on this bind.
        if(annotationListDao.findData(model)!=null)
        textView.setText(annotationListDao.findData(model).getNameMin());
        textView.setTextColor(PersonPre.getDark() ? 0xffa4a4a4 : 0xff666666);
        line.setBackgroundColor(PersonPre.getDark() ? 0xffa4a4a4:0xff666666);
        // The bar is set VISIBLE or GONE on every bind, so a recycled row never keeps the bar of
        // the book it showed before.
        if(model.equals(PersonPre.getAnnotationReadId())){
            line.setVisibility(View.VISIBLE);
        }else {
            line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
       // Registers book_name so its taps reach the adapter's item-child click listener.
       helper.setItemChildClickListener(R.id.book_name);
    }
}
