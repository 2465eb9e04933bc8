/*
 * Lists the user's notes grouped by Bible book, one row per book showing the note count, book
 * title and book image. initWidget first fills nameMap from local book data so rows can show
 * titles. It then sets up a refresh-only list and loads the groups with getMyIdea. Tapping a row
 * remembers its position in pointBible and opens MyIdeaListActivity. Results arriving through
 * onCommonResult then either remove that row or reload the whole list.
 */
package com.calmenia.biblevip.mine.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.idea.activity.MyIdeaListActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.MyIdeaDto;
import com.calmenia.httplib.resp.MyIdeaResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_my_idea)
public class MyIdeaFragment extends BaseFragment {
    @ViewInject(R.id.idea_list)
    LRecyclerView ideaList;
    @ViewInject(R.id.no_idea_container)
    LinearLayout noIdeaContainer;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private MyIdeaAdapter myIdeaAdapter;
    private Gson gson;
    // 圣经名称
    private Map<String,String> nameMap;
    /**
     * Holds every book read by getBibleData; here it only feeds nameMap.
     */
    private List<BibleV2ItemDto> itemList;
    /**
     * Position of the last tapped row, -1 until the first tap; onCommonResult removes this
     * position when told to.
     */
    private int pointBible = -1;
    /**
     * Renders one row per book group; its colours are fixed when the adapter is built.
     */
    private class MyIdeaAdapter extends BaseAdapter<MyIdeaDto>{
        private boolean isDark;
        private LayoutInflater inflater;

        public MyIdeaAdapter(){
            // The context comes from the fragment, so the adapter must be built after the fragment
            // is attached, as initWidget does.
            this.mContext = MyIdeaFragment.this.getContext();
            // Dark mode is read once, so a theme change does not reach an adapter that already
            // exists.
            this.isDark = PersonPre.getDark();
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_my_idea,parent,false);
            return new MyIdeaAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.ideaNum.setText(getString(R.string.idea_num,mDataList.get(position).getCount()));
            // The title is looked up by book id, so an unknown id, or a map left empty after
            // getBibleData failed, gives a null title.
            viewHolder.bibleName.setText(nameMap.get(mDataList.get(position).getBibleId()));
            GlideHelper.showChapterImg(NumSetUtils.getBibleImg(mDataList.get(position).getBibleId()), viewHolder.bibleImg);
            viewHolder.ideaNum.setTextColor(ContextCompat.getColor(mContext,isDark? R.color.text_color_not_dark:R.color.text_color_not_light));
            viewHolder.bibleName.setTextColor(ContextCompat.getColor(mContext,isDark? R.color.main_text_dark:R.color.main_text_light));
            viewHolder.topLine.setBackgroundResource(isDark? R.drawable.line_color_dark:R.drawable.line_color_light);

            // Hides the divider above the first row only.
            if(position == 0){
                viewHolder.topLine.setVisibility(View.GONE);
            }else{
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
        }

        private class ViewHolder extends RecyclerView.ViewHolder{
            @ViewInject(R.id.idea_num)
            TextView ideaNum;
            @ViewInject(R.id.bible_name)
            TextView bibleName;
            @ViewInject(R.id.bible_img)
            ImageView bibleImg;
            @ViewInject(R.id.top_line)
            View topLine;

            public ViewHolder(View itemView) {
                super(itemView);
                // The xutils injector fills the @ViewInject fields from itemView.
                x.view().inject(this,itemView);
            }
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        gson = new Gson();
        nameMap = new HashMap<>();

        // Runs before the adapter is built so that titles exist when rows bind; any failure is
        // swallowed and nameMap may stay partly or fully empty.
        getBibleData();

        myIdeaAdapter = new MyIdeaAdapter();
        lRecyclerViewAdapter = new LRecyclerViewAdapter(myIdeaAdapter);
        ideaList.setLayoutManager(new LinearLayoutManager(getContext()));
        ideaList.setAdapter(lRecyclerViewAdapter);
        // All groups arrive in one response, so the list only supports refresh and never
        // load-more.
        ideaList.setLoadMoreEnabled(false);
        ideaList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMyIdea();
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap is ignored whenever Tools.isButtonDubleClick500 returns true.
                if(Tools.isButtonDubleClick500()){
                    return;
                }
                // Stores the position before opening the activity so a later result can remove
                // this exact row.
                pointBible = position;
                MyIdeaListActivity.start(getActivity(),myIdeaAdapter.getItemData(position).getBibleId()
                ,nameMap.get(myIdeaAdapter.getItemData(position).getBibleId()),myIdeaAdapter.getItemData(position).getCount());
            }
        });

        getMyIdea();
    }

    public void onCommonResult(int requestCode,int resultCode, Intent data){
        // Only request code 1042 is handled: result 2021 removes the remembered row and result
        // 2006 reloads the whole list.
        if(requestCode == 1042){
            if(resultCode == 2021){
                myIdeaAdapter.remove(pointBible);
                lRecyclerViewAdapter.notifyDataSetChanged();
                if(myIdeaAdapter.isEmpty()){
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                }else{
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }else if(resultCode == 2006){
                getMyIdea();
            }
        }
    }

    /**
     * 获取用户的笔记内容
     */
    private void getMyIdea(){
        UserHttpHelper.getInstace(getContext()).myIdea(PersonPre.getUserID(), PersonPre.getUserToken()
        , new BaseHttpCallBack<MyIdeaResponse>(MyIdeaResponse.class,getContext()) {
            @Override
            public void onResultSuccess(Object t, MyIdeaResponse data) {
                // setDataList replaces every row; null data keeps the current rows but still ends
                // the refresh and updates the empty view.
                if(data.getData() != null){
                    myIdeaAdapter.setDataList(data.getData());
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if(myIdeaAdapter.isEmpty()){
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                }else{
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResultFail(Object t, MyIdeaResponse data) {
                super.onResultFail(t, data);
                // Failure and error leave the data as it was; they only end the refresh indicator
                // and recheck the empty state.
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if(myIdeaAdapter.isEmpty()){
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                }else{
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                lRecyclerViewAdapter.notifyDataSetChanged();
                ideaList.refreshComplete(0);
                if(myIdeaAdapter.isEmpty()){
                    noIdeaContainer.setVisibility(View.VISIBLE);
                    ideaList.setVisibility(View.GONE);
                }else{
                    noIdeaContainer.setVisibility(View.GONE);
                    ideaList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getBibleData(){
        // Any exception is printed and swallowed, and nameMap keeps only the entries added before
        // it.
        try {
            BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
            // 获得所有经书信息
            itemList = translateDataTools.getAllData();
            // Maps each book's id to its title, and a repeated id keeps the later title.
            for(BibleV2ItemDto item : itemList){
                nameMap.put(item.getId(),item.getTitle());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
