/*
 * Lets the user pick one large picture from a paged, four-column image grid and hands its URL back
 * to the caller as the activity result. initWidget wires the grid, then getData fetches pages
 * using the shared start and limit counters, while initPop and getTypes build a side popup of tags
 * whose selection is kept in tagId and sent with every page request. Tags are shown first from a
 * JSON cache in PersonPre and are replaced when the server reports a newer tag version.
 * GalleryAdapter only renders the URL strings that getData appends.
 */
package com.calmenia.biblevip.home.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.adapter.TagGridAdapter;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.MaxTopPopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.GalleryChooseDto;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.resp.GalleryTagResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_daily_large)
public class DailyLargeChooseActivity extends BaseBibleActivity {

    @ViewInject(R.id.gallery_grid)
    LRecyclerView galleryGrid;
    /**
     * Offset of the next page to request; it grows by each page's size and goes back to 0 on
     * refresh.
     */
    private int start=0;
    /**
     * Serves both as the request size and as the size of the last page received; any value below
     * 40, including 0 after a failure, stops load-more.
     */
    private int limit=40;
    private int dataRequest=0;
    private GalleryAdapter galleryAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private MaxTopPopupWindows rightPopupWindows;
    /**
     * Tag id sent with every page request; -1 until the user picks a tag in the popup.
     */
    private int tagId=-1;
    private TagGridAdapter tagGridAdapter;

    private Gson gson;
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson=new Gson();
        // The 4 passed to the spacing decoration below matches this column count.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,4);
        galleryGrid.setLayoutManager(gridLayoutManager);
        int space=getResources().getDimensionPixelSize(R.dimen.image_padding);
        galleryGrid.addItemDecoration(SpacesItemDecoration.newInstance(space,space,4, ContextCompat.getColor(this,R.color.back_gray_light)));

        galleryAdapter=new GalleryAdapter();
        lRecyclerViewAdapter=new LRecyclerViewAdapter(galleryAdapter);
        // The adapter is wrapped by LRecyclerViewAdapter, which is why change notifications go to
        // lRecyclerViewAdapter rather than to galleryAdapter.
        galleryGrid.setAdapter(lRecyclerViewAdapter);

        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent();
                // Returns the clicked image URL under "BIBLE_VIPlarge_img" together with
                // RESULT_OK, then closes the screen.
                intent.putExtra("BIBLE_VIPlarge_img", galleryAdapter.getItemData(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        galleryGrid.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both counters are reset so the first page asks for 40 again, even after an
                // earlier load came back short or failed.
                start=0;
                limit=40;
                getData();
            }
        });

        galleryGrid.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // the last page came back short, so there is nothing more to load
                if(limit<40){
                    galleryGrid.setNoMore(true);
                    return;
                }else{
                    getData();
                }
            }
        });
        // initPop must run before getTypes, because getTypes fills tagGridAdapter, which is only
        // created in initPop; getData needs neither, as tagId starts at -1.
        getData();
        initPop();
        getTypes();
    }

    private void initPop() {
        rightPopupWindows =new MaxTopPopupWindows(this);
        View view = rightPopupWindows.initPopupWindow(R.layout.pop_gallery_choose);
        rightPopupWindows.setAnimationStyle(R.style.pop_right_show_animation);
        SkinManager.getInstance().injectSkin(view);
        tagGridAdapter=new TagGridAdapter(this);
        view.findViewById(R.id.retract_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightPopupWindows.dismiss();
            }
        });
        GridView galleryTagGrid=view.findViewById(R.id.gallery_tag_grid);
        galleryTagGrid.setAdapter(tagGridAdapter);
        galleryTagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores and highlights the chosen tag, then refreshes the list so it reloads from
                // the first page filtered by this tag.
                tagId=tagGridAdapter.getValue(position).getId();
                tagGridAdapter.setSelectTag(tagId);
                galleryGrid.refresh();
                rightPopupWindows.dismiss();
            }
        });
    }

    private void getTypes() {
        if(!TextUtils.isEmpty(PersonPre.getGalleryTagList())){
            try {
                // Parses the cached JSON array of tags into a modifiable list.
                List<GalleryTagItemDto> tagItemDtos=new ArrayList<>(Arrays.asList(gson.fromJson(PersonPre.getGalleryTagList(),GalleryTagItemDto[].class)));
                List<GalleryChooseDto> chooseDtos=new ArrayList<>();
                String key= LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto dto:tagItemDtos){
                    // Only tags that have a name under the current language's ISO key get an
                    // entry, and that name is used as the label.
                    if(dto.getIso()!=null&&dto.getIso().keySet().contains(key)){
                        chooseDtos.add(new GalleryChooseDto(dto.getId(),dto.getSorts(),dto.getIso().get(key)));
                    }
                }

                // no tag names in the current language: fall back to "CN"
                if(chooseDtos.isEmpty()){
                    for (GalleryTagItemDto dto:tagItemDtos){
                        if(dto.getIso()!=null&&dto.getIso().keySet().contains("CN")){
                            chooseDtos.add(new GalleryChooseDto(dto.getId(),dto.getSorts(),dto.getIso().get("CN")));
                        }
                    }
                }
                Collections.sort(chooseDtos);
                tagGridAdapter.setList(chooseDtos);
            } catch (Exception e) {
                // A cache that fails to parse is cleared and its version set to -1; the request
                // below reads the version after this, so it asks from -1 and any reply counts as
                // newer.
                PersonPre.saveGalleryTagVersion(-1L);
                PersonPre.saveGalleryTagList("");
                e.printStackTrace();
            }
        }

        // Runs even when the cache loaded, passing the cached version so the server reply can be
        // compared against it.
        UserHttpHelper.getInstace(this).pictureLibraryTag(PersonPre.getGalleryTagVersion(), new BaseHttpCallBack<GalleryTagResponse>(GalleryTagResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns off the progress display for this tag request before the base callback
                // starts.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object response, GalleryTagResponse myInfoResp) {
                // A reply whose version is not newer leaves the cached list already shown; for
                // example, cached 5 and server 5 returns here.
                if(myInfoResp.getData().getVersion()<=PersonPre.getGalleryTagVersion())
                    return;
                // The new version and its JSON are saved before rebuilding, so the next opening of
                // this screen shows them from the cache.
                PersonPre.saveGalleryTagVersion(myInfoResp.getData().getVersion());
                PersonPre.saveGalleryTagList(gson.toJson(myInfoResp.getData().getItem()));
                List<GalleryTagItemDto> tagItemDtos=new ArrayList<>(myInfoResp.getData().getItem());
                List<GalleryChooseDto> chooseDtos=new ArrayList<>();
                String key= LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
                for (GalleryTagItemDto dto:tagItemDtos){
                    if(dto.getIso()!=null&&dto.getIso().keySet().contains(key)){
                        chooseDtos.add(new GalleryChooseDto(dto.getId(),dto.getSorts(),dto.getIso().get(key)));
                    }
                }

                // no tag names in the current language: fall back to "CN"
                if(chooseDtos.isEmpty()){
                    for (GalleryTagItemDto dto:tagItemDtos){
                        if(dto.getIso()!=null&&dto.getIso().keySet().contains("CN")){
                            chooseDtos.add(new GalleryChooseDto(dto.getId(),dto.getSorts(),dto.getIso().get("CN")));
                        }
                    }
                }
                // Orders tags by GalleryChooseDto's natural ordering before handing them to the
                // popup grid.
                Collections.sort(chooseDtos);
                tagGridAdapter.setList(chooseDtos);
            }
        });
    }

    /**
     * xUtils binds clicks on these two view ids to this method through the annotation.
     */
    @Event({R.id.activity_back,R.id.screen_gallery})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.screen_gallery:
                // Opens the tag popup at the end edge, animated with the style set in initPop.
                rightPopupWindows.showAtLocation(view, Gravity.END,0,0);
                break;
        }
    }

    private void getData(){
        final int request=++dataRequest;
        UserHttpHelper.getInstace(this).dailyLarge(start,limit,tagId, new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
            @Override
            public void onResultSuccess(Object response, CommonStringArryResponse myInfoResp) {
                if(request!=dataRequest){
                    return;
                }
                // A start of 0 means the first page after a refresh or a tag change, so the old
                // images are dropped instead of appended to.
                if(start==0){
                    galleryAdapter.clear();
                }
                galleryAdapter.addAll(myInfoResp.getData());
                // Example: a first page of 40 gives limit 40 and start 40; a next page of 25 gives
                // limit 25 and start 65, and the following load-more stops because 25 < 40.
                limit=myInfoResp.getData().size();
                start+=limit;
                lRecyclerViewAdapter.notifyDataSetChanged();
                // Ends the loading indicator; the same call serves both refresh and load-more.
                galleryGrid.refreshComplete(0);
            }

            @Override
            public void onResultFail(Object response, CommonStringArryResponse myInfoResp) {
                super.onResultFail(response, myInfoResp);
                if(request!=dataRequest){
                    return;
                }
                // Setting limit to 0 makes the next load-more report no more data, while start is
                // left as it was; a pull-to-refresh restarts from 0.
                limit=0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if(request!=dataRequest){
                    return;
                }
                // Network errors end paging the same way as a failed result.
                limit=0;
                lRecyclerViewAdapter.notifyDataSetChanged();
                galleryGrid.refreshComplete(0);
            }
        });
    }

    private class GalleryAdapter extends BaseAdapter<String> {
        private LayoutInflater inflater;
        private GalleryAdapter() {
            // The inherited mContext is set first because the inflater is created from it.
            this.mContext = DailyLargeChooseActivity.this;
            inflater = LayoutInflater.from(mContext);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.item_large_choose_image,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder= (ViewHolder) holder;
            // Appends a resize query asking the image host for a 160x280 thumbnail; URLs must
            // carry no query of their own, since this adds one with "?".
            GlideHelper.showVerImg(mDataList.get(position)+"?x-oss-process=image/resize,w_160,h_280",viewHolder.itemImg,R.drawable.poster_default_back);
        }

        private class ViewHolder extends RecyclerView.ViewHolder{
            @ViewInject(R.id.item_img)
            ImageView itemImg;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills itemImg from the inflated item view through its ViewInject
                // annotation.
                x.view().inject(this,itemView);
            }
        }
    }

}
