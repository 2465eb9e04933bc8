/*
 * Bottom-anchored dialog for picking the Bible translation to read, built over the hosting
 * BaseBibleActivity. initDialog inflates pop_trans_choose, wires the add, cancel and list-row
 * actions and then calls initTransData. initTransData loads the translation list into a
 * TransChooseAdapter and marks the current reading translation as selected. If the saved
 * translation is missing from that list, the first entry is selected instead. Tapping a row hands
 * its BibleV2ItemDto to OnChangeListener and closes the dialog.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.catalog.TransChooseAdapter;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ChageBibleDialog extends Dialog {
    BaseBibleActivity context;
    ListView transChooseList;
    TransChooseAdapter transChooseAdapter;
    TextView add_bible;
    OnChangeListener changeListener;
    String bibleId;

    /**
     * The window is sized and placed after initDialog because setContentView must run first. The
     * dialog is full width, content height and pinned to the bottom edge.
     */
    public ChageBibleDialog(BaseBibleActivity context) {
        super(context, R.style.BottomSheetDialog);
        this.context = context;
        initDialog();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_trans_choose, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
        add_bible = view.findViewById(R.id.add_bible);
        add_bible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到经文馆
                ResourceManageActivity.startF(ChageBibleDialog.this.context, false, 0, 1008);
            }
        });

        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        transChooseList = (ListView) view.findViewById(R.id.trans_choose_list);
        Drawable dr = ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        transChooseList.setDivider(dr);
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));

        transChooseAdapter = new TransChooseAdapter(context);
        transChooseList.setAdapter(transChooseAdapter);

        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole item for the tapped row, not just its id, and relies on
                // setChangeListener having been called earlier.
                changeListener.onChange(transChooseAdapter.getValue(position));
                ChageBibleDialog.this.dismiss();
            }
        });
        initTransData();
    }


    //加载译本
    public void initTransData() {
        //把所有译本数据读取到适配器
        bibleId = PersonPre.getReadingBibleId();

        // The saved id is marked as selected before the list loads, so the highlight is already
        // correct if that id is present.
        transChooseAdapter.setSelectId(PersonPre.getReadingBibleId());
        transChooseAdapter.clear();

        // Public so the list and selection can be reloaded after construction.
        try {
            List<BibleV2ItemDto> translate = new BibleTranslateDataTools().getTransList();

            transChooseAdapter.setList(translate);

            boolean isChain = false;
            // The scan visits every entry without breaking out. It only records whether the saved
            // id appears anywhere in the list.
            for (BibleV2ItemDto moeds : translate) {
                if (moeds.getId().equals(bibleId)) {
                    isChain = true;
                }
            }

            // Example: if the saved id is absent from a list whose first entry has id "A", then
            // "A" becomes both bibleId and the highlighted row. PersonPre is not updated here.
            if (!isChain) {
                bibleId = translate.get(0).getId();
                transChooseAdapter.setSelectId(bibleId);
            }

            LinearLayout.LayoutParams lp;
            // With four or more translations the list is fixed at 171 dp, three rows of 57 dp, and
            // scrolls. With three or fewer it wraps its content.
            if (translate.size() > 3) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(57 * 3));
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(lp);

        } catch (Exception e) {
            // Any failure, including get(0) on an empty list, ends up here. It is only printed,
            // and the adapter keeps whatever list was set before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Exposes the add-translation button view to callers.
     */
    public TextView getAdd_bible() {
        return add_bible;
    }

    public interface OnChangeListener {
        void onChange(BibleV2ItemDto itemDto);
    }

    public void setChangeListener(OnChangeListener onChangeListener) {
        this.changeListener = onChangeListener;
    }
}
