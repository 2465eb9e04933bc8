/*
 * Lists start-page choices from the host StartPageSetActivity in a RecyclerView and lets the user
 * tick one. The page_num argument picks which of the activity's two selections this fragment
 * edits: 0 means the second-page getter and setter, and any other value means the start-page pair.
 * Tapping a row's main_back view stores that row's item as the selection, both locally and in the
 * activity, then redraws. fillData shows the tick only on the row matching the selection.
 * setInData reloads rows from activity.getDataList() and does nothing before initWidget has
 * created the adapter.
 */
package com.calmenia.biblevip.home.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.StartPageSetActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.StartPageSetDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_only_recycleview)
public class StartPageFragment extends BaseFragment {
    @ViewInject(value = R.id.start_page_select)
    RecyclerView startPageSelect;
    private StartPageSetAdapter startPageSetAdapter;
    private StartPageSetActivity activity;
    /**
     * Local copy of the current selection; fillData compares each row against it.
     */
    private StartPageSetDto startPageSetDto;
    private int page;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity = (StartPageSetActivity) getActivity();
        // A missing page_num key yields 0, which selects the second-page pair.
        page = getArguments().getInt("page_num",0);
        if(page==0){
            startPageSetDto = activity.getSecondPageSetDto();
        }else{
            startPageSetDto = activity.getStartPageSetDto();
        }
        startPageSetAdapter = new StartPageSetAdapter(startPageSelect);
        startPageSelect.setLayoutManager(new LinearLayoutManager(getContext()));
        startPageSelect.setAdapter(startPageSetAdapter);
        startPageSetAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // The tapped item becomes the selection and is written back to the same activity
                // slot that was read at setup.
                startPageSetDto = startPageSetAdapter.getItem(position);
                if(page==0){
                    activity.setSecondPageSetDto(startPageSetDto);
                }else{
                    activity.setStartPageSetDto(startPageSetDto);
                }
                // A full redraw is needed so the tick leaves the previously selected row.
                startPageSetAdapter.notifyDataSetChanged();
            }
        });
        setInData();
    }

    public void setInData(){
        // Guards calls made before initWidget, when the adapter does not exist yet.
        if(startPageSetAdapter!=null){
            startPageSetAdapter.setData(activity.getDataList());
        }
    }

    private class StartPageSetAdapter extends BGARecyclerViewAdapter<StartPageSetDto> {

        public StartPageSetAdapter(RecyclerView recyclerView) {
            super(recyclerView,R.layout.item_start_page);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, final int position, StartPageSetDto dto) {
            TextView titleText=helper.getTextView(R.id.title_text);
            TextView pageName=helper.getTextView(R.id.page_name);
            ImageView pageIcon=helper.getImageView(R.id.page_icon);
            FrameLayout mainBack=(FrameLayout)helper.getView(R.id.main_back);
            View bottomLine=helper.getView(R.id.bottom_line);
            View centerEmpty=helper.getView(R.id.center_empty);
            ImageView pageSelect=helper.getImageView(R.id.page_select);

            titleText.setText(getString( dto.getTitleResId()));
            pageName.setText(getString(dto.getNameResId()));
            String type=PersonPre.getDark()?"_dark":"_light";
            // The icon resource name is the item's icon plus a theme suffix, so icon x in dark
            // mode resolves x_dark through UIUtils.getResId.
            pageIcon.setImageResource(UIUtils.getResId( mContext, dto.getIcon()+type));
            mainBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
            bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            pageName.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            titleText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
            titleText.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
            // In dark mode the tick is always hook_dark. In light mode its name is built from the
            // user's style color as hook_ followed by that color.
            pageSelect.setImageResource(PersonPre.getDark()?R.drawable.hook_dark:UIUtils.getResId(mContext,"hook_"+PersonPre.getStyleColor()));

            // The title row is hidden when the title resource resolves to an empty string.
            if(!TextUtils.isEmpty(getString(dto.getTitleResId()))){
                titleText.setVisibility(View.VISIBLE);
            }else{
                titleText.setVisibility(View.GONE);
            }
            // Type 2 rows always show the spacer. From position 3 onward, other rows show it only
            // at the first row with a recommend entry after one without.
            if(dto.getType()==2){
                centerEmpty.setVisibility(View.VISIBLE);
            }else{
                if(position>2&&mData.get(position-1).getRecommendDto()==null&&dto.getRecommendDto()!=null){
                    centerEmpty.setVisibility(View.VISIBLE);
                }else{
                    centerEmpty.setVisibility(View.GONE);
                }
            }
            // The last row, and the rows at positions 3 and 7, get no bottom line.
            if(position==mData.size()-1) {
                bottomLine.setVisibility(View.GONE);
            }else if(position==3||position==7) {
                bottomLine.setVisibility(View.GONE);
            }else{
                bottomLine.setVisibility(View.VISIBLE);
            }
            // No tick is shown unless a selection exists and has the same type as this row.
            if(startPageSetDto!=null&&startPageSetDto.getType()==dto.getType()){
                // For types 6 to 8, matching type is not enough: the tick also needs both
                // recommend entries present and their ids equal.
                if(startPageSetDto.getType()>5&&startPageSetDto.getType()<9){
                    if(startPageSetDto.getRecommendDto()!=null&&(dto.getRecommendDto())!=null&&startPageSetDto.getRecommendDto().getId()==(dto.getRecommendDto()).getId()){
                        pageSelect.setVisibility(View.VISIBLE);
                    }else{
                        pageSelect.setVisibility(View.GONE);
                    }
                }else {
                    // For other types, a type match alone shows the tick.
                    if (dto.getType() == startPageSetDto.getType()) {
                        pageSelect.setVisibility(View.VISIBLE);
                    } else {
                        pageSelect.setVisibility(View.GONE);
                    }
                }
            }else{
                pageSelect.setVisibility(View.GONE);
            }

        }
        @Override
        protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
            // Registers main_back as the clickable child, so onItemChildClick in initWidget fires
            // when it is tapped.
            helper.setItemChildClickListener(R.id.main_back);
        }
    }
}
