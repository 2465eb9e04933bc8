/*
 * Shows a themed modal popup that lists Bible verses, with a title, a close icon, and "show all"
 * and copy actions that are reported through WebBibleClickListener. setV1Data fills the list with
 * VersesDto items through DialogVerseAdapter under a fixed title. setV2Data fills it with mixed
 * title and verse rows through DialogV2VerseAdapter and rewrites the title as the list scrolls.
 * Both setters cap the list at 300 dp once there are more than six entries.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.DialogDataEntity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Alert_Dialog_WebBible extends Dialog {
    ListView verse_show_list;
    ImageView close_dialog;

    TextView verse_title;
    LinearLayout layout_body;

    public Alert_Dialog_WebBible(Context context, WebBibleClickListener listener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_bible_verse_show2);
        layout_body=findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark()?R.drawable.pray_back_dark:R.drawable.pray_back_light);

        verse_title = findViewById(R.id.verse_title);
        verse_title.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
        close_dialog = findViewById(R.id.close_dialog);
        close_dialog.setImageResource(PersonPre.getDark()?R.mipmap.idea_closure_dark:R.mipmap.idea_closure_light);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_Dialog_WebBible.this.dismiss();
            }
        });

        verse_show_list = findViewById(R.id.verse_show_list);

        View line = findViewById(R.id.line);
        line.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);

        TextView tv_show_all = findViewById(R.id.tv_show_all);
        tv_show_all.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss(), so the callback runs while the dialog
                // is still showing.
                listener.onShowAll();
                dismiss();
            }
        });

        View show_all_line=findViewById(R.id.show_all_line);
        show_all_line.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);

        TextView copy_dialog = findViewById(R.id.copy_dialog);
        copy_dialog.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_333_color_light));
        copy_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogVerseAdapter is assigned only in setV1Data. If setV1Data was never called,
                // the listener receives null instead of a list.
                if (null != dialogVerseAdapter) {
                    listener.onCopy(dialogVerseAdapter.getmDataList());
                } else {
                    listener.onCopy(null);
                }
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        super.show();


    }

    DialogVerseAdapter dialogVerseAdapter;

    public void setV1Data(String title, List<VersesDto> versesDtos) {
        dialogVerseAdapter = new DialogVerseAdapter(getContext(), false);
        verse_show_list.setAdapter(dialogVerseAdapter);
        dialogVerseAdapter.addAll(versesDtos);
        verse_title.setText(title);
        // With more than six verses the list is fixed at 300 dp and scrolls inside the dialog;
        // with six or fewer it wraps its content. For example, 7 items give a 300 dp list and 4
        // items wrap.
        if (versesDtos.size() > 6) {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = Utils.dp2px(getContext(), 300);
            verse_show_list.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            verse_show_list.setLayoutParams(layoutParams);
        }
    }


    // index of the first visible item whose chapter is shown in the title
    int titleItemIndex;

    public void setV2Data(List<DialogDataEntity> dialogDataEntities, String copy_bible_id, BibleReadDao bibleReadDao) {
        // Resetting titleItemIndex to -1 makes sure the first onScroll call, with firstVisibleItem 0,
        // updates the title, because no index equals -1.
        titleItemIndex = -1;
        DialogV2VerseAdapter adapter = new DialogV2VerseAdapter();
        verse_show_list.setAdapter(adapter);
        verse_show_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("test", "arg1:" + firstVisibleItem);
                // The title is rebuilt only when the top visible item changes, not on every scroll
                // event. It is the book name that bibleReadDao returns for copy_bible_id and
                // getB(), then a space, then getC(). For example, scrolling from item 3 to item 4
                // updates the title once.
                if (titleItemIndex != firstVisibleItem && firstVisibleItem < dialogDataEntities.size()) {
                    // firstVisibleItem is used as an index into dialogDataEntities directly, so
                    // this list must hold the same entries, in the same order, as the adapter.
                    DialogDataEntity dialogDataEntity = dialogDataEntities.get(firstVisibleItem);
                    String title = String.format("%s %s", bibleReadDao.getBookName(copy_bible_id, dialogDataEntity.getB() + ""), dialogDataEntity.getC());
                    verse_title.setText(title);
                    titleItemIndex = firstVisibleItem;
                }

            }
        });
        adapter.addAll(dialogDataEntities);
        // This uses the same height rule as setV1Data, except that title rows count as entries
        // here too.
        if (dialogDataEntities.size() > 6) {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = Utils.dp2px(getContext(), 300);
            verse_show_list.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            verse_show_list.setLayoutParams(layoutParams);
        }
    }

    /**
     * Renders each DialogDataEntity as either a read_title row or a verseText row. It uses one
     * item layout and switches which of its two TextViews is visible.
     */
    private class DialogV2VerseAdapter extends BaseListAdapter<DialogDataEntity> {
        private LayoutInflater inflater;

        public DialogV2VerseAdapter() {
            inflater = LayoutInflater.from(Alert_Dialog_WebBible.this.getContext());
        }

        private class ViewHolder {
            @ViewInject(R.id.read_title)
            TextView read_title;
            @ViewInject(R.id.verse_text)
            TextView verseText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
                SkinManager.getInstance().injectSkin(view);
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder tag, so every branch below has to set the
            // visibility of both views. Otherwise a reused row would keep the state of the item it
            // showed before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text_title, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DialogDataEntity dialogDataEntity = mDataList.get(position);
            // For type 0 entries the body is shown in read_title, except at position 0, where both
            // views are hidden and the row stays empty. Any other type shows the body as verse
            // text.
            if (dialogDataEntity.getType() == 0) {
                if (position > 0) {
                    viewHolder.read_title.setVisibility(View.VISIBLE);
                    viewHolder.verseText.setVisibility(View.GONE);
                    viewHolder.read_title.setText(dialogDataEntity.getBody());
                } else {
                    viewHolder.read_title.setVisibility(View.GONE);
                    viewHolder.verseText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.read_title.setVisibility(View.GONE);
                viewHolder.verseText.setVisibility(View.VISIBLE);
                viewHolder.verseText.setText(dialogDataEntity.getBody());
            }

            return convertView;
        }
    }

    public interface WebBibleClickListener {
        void onShowAll();

        void onCopy(ArrayList<VersesDto> dtos);
    }

}
