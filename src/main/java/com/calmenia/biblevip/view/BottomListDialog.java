/*
 * Wraps a Material BottomSheetDialog that lists strings in a RecyclerView and reports choices
 * through OnItemClickListener. Build runs once from either constructor and wires everything: list
 * rows, a finish button, an optional catalog section and a "classified" toggle backed by
 * PersonPre. A row tap reports its index and then closes the sheet. The toggle flips the stored
 * flag and reports the fixed value 100 instead of a row index. The listener is attached afterwards
 * with the chainable setClickListener, which has to be done before show lets the user tap.
 */
package com.calmenia.biblevip.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class BottomListDialog {
    final BottomSheetDialog dialog;
    Context context;

    List<String> list;

    //一般菜单点击监听器
    private OnItemClickListener clickListener;
    /**
     * Decides only whether the catalog section is made visible in Build, so it must be set before
     * Build runs.
     */
    boolean isCollect = false;

    public BottomListDialog(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        dialog = new BottomSheetDialog(context, R.style.BottomSheetDialogVideo);
        Build();
    }

    /**
     * isCollect is assigned before Build, which is why this constructor can reveal the catalog
     * section while the other cannot.
     */
    public BottomListDialog(Context context, List<String> list, Boolean isCollect) {
        this.context = context;
        this.list = list;
        this.isCollect = isCollect;
        dialog = new BottomSheetDialog(context, R.style.BottomSheetDialogVideo);
        Build();
    }

    private void Build() {
        CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>(context, list, R.layout.item_menu_string) {
            @Override
            public void convert(ViewHolder holder, final String s, final int position) {
                // Skin is injected per bound row because RecyclerView creates row views lazily,
                // after the dialog-level injection in Build.
                SkinManager.getInstance().injectSkin(holder.itemView);
                holder.setText(R.id.tv_sub, s);
                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is called before the dialog closes, so it receives the
                        // index while the sheet is still showing.
                        clickListener.onItemClick(position);
                        dialog.dismiss();
                    }
                });
                // Hides the separator under the last row only. With three items, position 2 hides
                // it and positions 0 and 1 show it. Both branches are set because recycled holders
                // keep whatever visibility they had before.
                if (position == BottomListDialog.this.list.size() - 1) {
                    holder.setViewVisibility(R.id.line, View.GONE);
                } else {
                    holder.setViewVisibility(R.id.line, View.VISIBLE);
                }
            }
        };
        View bottomSheetView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_menu, null);
        RecyclerView recyclerMenu = (RecyclerView) bottomSheetView.findViewById(R.id.recycler_menu);
        LinearLayout ll_book_catalog = bottomSheetView.findViewById(R.id.ll_book_catalog);
        // There is no else branch, so without isCollect the section keeps the visibility given in
        // dialog_bottom_menu.
        if (isCollect) {
            ll_book_catalog.setVisibility(View.VISIBLE);
        }
        bottomSheetView.findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView img_classified = bottomSheetView.findViewById(R.id.img_classified);
        // Dark mode always uses hook_red. Otherwise the drawable is looked up by name, "hook_"
        // followed by the stored style color, so the tick matches the chosen theme color.
        img_classified.setImageResource(PersonPre.getDark() ? R.drawable.hook_red : UIUtils.getResId(context, "hook_" + PersonPre.getStyleColor()));

        // The tick is shown when the stored classified flag is false and hidden when it is true.
        if (PersonPre.getClassified()) {
            img_classified.setVisibility(View.GONE);
        } else {
            img_classified.setVisibility(View.VISIBLE);
        }

        bottomSheetView.findViewById(R.id.btn_classified).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getClassified()) {
                    PersonPre.saveClassified(false);
                } else {
                    PersonPre.saveClassified(true);
                }

                // 100 is sent in place of a row index after the flag has already been saved, so
                // the listener can read the new value from PersonPre.
                clickListener.onItemClick(100);
                dialog.dismiss();
            }
        });

        recyclerMenu.setItemAnimator(new DefaultItemAnimator());
        recyclerMenu.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerMenu.setAdapter(adapter);
        dialog.setContentView(bottomSheetView);
        // Injected after setContentView, so the whole inflated tree, including the rows attached
        // so far, receives the current skin.
        SkinManager.getInstance().injectSkin(bottomSheetView);
    }

    public void show() {
        dialog.show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Returns this for chaining, e.g. new BottomListDialog(ctx, list).setClickListener(l).show().
     */
    public BottomListDialog setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
