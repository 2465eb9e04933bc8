/*
 * Shows a fixed-height bottom popup that lets the user pick one of today's study-group topics, or
 * a fixed entry above the topic list. The constructor inflates the layout, applies dark or light
 * styling from PersonPre.getDark(), and fills a RecyclerView from the given topic list. A check
 * mark shows the current choice: on the fixed entry when the passed id is empty, otherwise on the
 * row whose tid matches. Any tap reports through OnIdeasClickListener and then dismisses, so
 * setListener must be called before the popup can be tapped.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PopupWindows;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class BibleAppleIdeasDialog extends PopupWindows {
    TextView tv_edit_name;
    RelativeLayout layout_edit;
    RecyclerView recycler_view;
    TextView tv_comment;
    TextView tv_select;
    /**
     * Read inside every click handler without a null check, so it must be assigned through
     * setListener before any row or the fixed entry is tapped.
     */
    OnIdeasClickListener listener;
    View line1,line2,line4;
    /**
     * Id of the currently chosen topic; it is read each time a row is bound to decide where the
     * check mark goes, and empty means the fixed entry is the current choice.
     */
    String tid;
    ImageView img_gou;


    /**
     * Works only after the constructor, because tv_select is looked up there; the caller's handler
     * is attached as is, and this class never dismisses for it.
     */
    public void setToAllClick(View.OnClickListener l){
         tv_select.setOnClickListener(l);
    }

    /**
     * ttid is the currently selected topic id and may be empty; lis supplies the rows in display
     * order and is handed to the adapter.
     */
    public BibleAppleIdeasDialog(Activity activity, List<BibleStudyGroupTodayTopicDto> lis,String ttid) {
        super(activity);
        View view = initPopupWindow(R.layout.dialog_function_apple_ideas);
        SkinManager.getInstance().injectSkin(view);
        // Fixes the popup height at 245 dp, converted for the device density, so a long topic list
        // scrolls inside the RecyclerView and does not grow the popup.
        setHeight(Utils.dp2px(activity,245));
        LinearLayout layout_body = (LinearLayout) view.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        this.tid = ttid;
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line4 = view.findViewById(R.id.line4);
        img_gou = (ImageView)view.findViewById(R.id.img_gou);
        // TextUtils.isEmpty treats both null and "" as empty, so either value marks the fixed
        // entry as chosen.
        if(TextUtils.isEmpty(ttid)){
            img_gou.setVisibility(View.VISIBLE);
        }else{
            img_gou.setVisibility(View.GONE);
        }
        view.findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        line1.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line2.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
        line4.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));

        layout_edit = (RelativeLayout) view.findViewById(R.id.layout_edit);
        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null tells the listener that the fixed entry was chosen and not a topic;
                // the popup then closes.
                listener.onClick(null);
                dismiss();
            }
        });
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_select = (TextView) view.findViewById(R.id.tv_select);
        Tools.initTitleColor(activity, tv_comment);
        Tools.initSubColor(activity, tv_select);
        tv_edit_name = (TextView) view.findViewById(R.id.tv_edit_name);
        Tools.initTitleColor(activity, tv_edit_name);
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        CommonRecyclerAdapter<BibleStudyGroupTodayTopicDto> adapter = new CommonRecyclerAdapter<BibleStudyGroupTodayTopicDto>(activity, lis, R.layout.item_apple_ideas_name) {
            @Override
            public void convert(ViewHolder holder, BibleStudyGroupTodayTopicDto item, int position) {
                    TextView name = (TextView) holder.getView(R.id.tv_edit_name);
                    // This local shadows the img_gou field; it is the check mark inside the bound
                    // row, not the one on the fixed entry.
                    ImageView img_gou = (ImageView)holder.getView(R.id.img_gou);
                    Tools.initTitleColor(mContext, name);
                    View line1 = holder.getView(R.id.line1);
                    line1.setBackground(ContextCompat.getDrawable(getContext(), PersonPre.getDark() ? R.drawable.line_color2_dark : R.drawable.line_color2_light));
                    name.setText(item.getTitle());
                    // Calls equals on the item's tid, so every topic in the list needs a non-null
                    // tid; a null or empty dialog tid simply matches no row.
                    if(item.getTid().equals(tid)){
                        img_gou.setVisibility(View.VISIBLE);
                    }else{
                        img_gou.setVisibility(View.GONE);
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped row's DTO is handed to the listener before the popup
                            // closes, so the listener sees the popup still showing.
                            listener.onClick(item);
                            dismiss();
                        }
                    });

            }
        };
        recycler_view.setAdapter(adapter);
        // The adapter is set before the layout manager; RecyclerView lays out items once both are
        // present, so this order does not change the result.
        recycler_view.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void setListener(OnIdeasClickListener listener) {
        this.listener = listener;
    }

    public interface OnIdeasClickListener {
        void onClick(BibleStudyGroupTodayTopicDto topicDto);
    }
}
