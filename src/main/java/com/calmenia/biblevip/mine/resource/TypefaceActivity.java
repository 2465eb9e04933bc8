/*
 * Shows a catalog of downloadable fonts and lets the user download, preview, delete and choose
 * one. The choice applies to the whole app when no bible id is passed, or to that one bible when
 * it is. initData builds the list from a catalog JSON cached in PersonPre, and a swipe refresh
 * (initAllDate) fetches a newer catalog and then runs initData again. Downloads arrive as .7z
 * archives that are extracted into DownloadUtils.textTypeSave. The chosen id is saved in PersonPre
 * and announced with a "typeface_change" EventBus message. An exchange dialog searches by code,
 * then by title: one match opens a preview, and several open TypefaceFindActivity, whose result
 * codes reopen the dialog or rebuild the list.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.adapter.TypefaceAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindfontsDto;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TypefaceActivity extends BaseBibleActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recycler_view;
    TextView tv_tip;
    TypefaceAdapter adapter;
    /**
     * Full catalog sorted by sorts and searched by the exchange dialog; it is an empty list when
     * no catalog JSON is cached.
     */
    List<FindfontsItemDto> allFontDtos;
    /**
     * Ids of fonts whose <id>.ttf file exists, handed to the adapter through setLoadList; download
     * success adds to it and delete removes from it.
     */
    List<String> loadList;
    /**
     * Adapter row of the latest download; every doLoadThis call overwrites it, and each download
     * keeps its own copy to refresh its row.
     */
    int downPos;
    /**
     * Request code for TypefaceFindActivity, checked again in onActivityResult.
     */
    final int START_TO_FIND=413846;
    SwipeRefreshLayout refreshLayout;
    String bibleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_type_face);
        // An empty or missing extra means global mode: the choice is saved with
        // saveTypeFaceChoiceID instead of per bible.
        bibleId=getIntent().getStringExtra("BIBLEID");
        initView();
        initData();
    }


    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(view -> TypefaceActivity.this.finish());
        tv_tip=findViewById(R.id.tv_tip);
        // The tip is shown only in global mode, when no bible id was passed.
        if(TextUtils.isEmpty(bibleId)){
            tv_tip.setVisibility(View.VISIBLE);
        }else{
            tv_tip.setVisibility(View.GONE);
        }
        recycler_view = findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(view -> {
            // With no cached catalog there is nothing to search, so the exchange dialog is not
            // opened.
            if(allFontDtos.isEmpty()){
                return;
            }
            showFontExchange();
        });
        refreshLayout = findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * Stops overlapping refreshes; it is cleared by the delayed task below, not by the network
     * reply.
     */
    private boolean isRefresh=false;
    @Override
    public void onRefresh() {
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        initAllDate();
        // The spinner is hidden after a fixed 2 seconds, whether or not the catalog request has
        // replied.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                isRefresh = false;
            }
        }, 2000);
    }

    private void initAllDate() {
        HttpConnect connect = new HttpConnect(this, false);
        connect.doCall(new UserRequestHelper().getFindfonts(PersonPre.getFindfontsVersion()), new HttpCallBackBean<FindfontsDto>(FindfontsDto.class) {
            @Override
            public void onResponse(String response, FindfontsDto callBackObject) {
                // The cached version is sent with the request, and the reply is stored only when
                // its version is higher. After that, initData rebuilds the whole list from the new
                // JSON.
                if (callBackObject.getVersion() > PersonPre.getFindfontsVersion()) {
                    List<FindfontsItemDto> itemDto = callBackObject.getItem();
                    PersonPre.saveFindfontsVersion(callBackObject.getVersion());
                    PersonPre.saveFindfontsList(gson.toJson(itemDto));
                    initData();
                }
            }
        });
    }

    /**
     * 字体兑换
     */
    private void showFontExchange() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.font_exchange), new EditWordListener() {
            @Override
            public void editInput(String s) {
                if (TextUtils.isEmpty(s)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                } else {
                    // An exact exchange-code match is tried first, and a title search runs only if
                    // no code matched. Example: input "abc" matches no code but appears in two
                    // titles, so two results open TypefaceFindActivity.
                    List<FindfontsItemDto> listTmp=getFindExcodeOrTitle(s, 0);
                    if(listTmp.isEmpty()){
                        //如果没找到关键字 再搜索标题
                        listTmp=getFindExcodeOrTitle(s, 1);
                    }
                    if(listTmp.isEmpty()) {
                        //最终都没有找到 则提示字体搜索不对
                        showTipsText(getString(R.string.exchange_code_wrong));
                    }else{
                        //找到字体
                        if(listTmp.size()==1){
                            List<FindfontsItemDto> typeList=adapter.getmDatas();
                            FindfontsItemDto dto=listTmp.get(0);
                            // Stays -1 when the font is not in the adapter list, for example a
                            // hidden font that is not downloaded. doLoadThis then inserts it and
                            // finds its row.
                            int pos=-1;
                            for(int m=0;m<typeList.size();m++){
                                FindfontsItemDto findfontsItemDto=typeList.get(m);
                                if(dto.getId().equals(findfontsItemDto.getId())){
                                    pos=m;
                                    break;
                                }
                            }
                            showExampleThis(dto, pos);
                        }else if(listTmp.size()>1){
                            Intent intent=new Intent(mContext,TypefaceFindActivity.class);
                            intent.putExtra("BIBLEID",bibleId);
                            // The matches go to the find screen as JSON, along with the same bible
                            // id, so choices there use the same mode.
                            intent.putExtra("FINDLIST",gson.toJson(listTmp));
                            startActivityForResult(intent,START_TO_FIND);
                        }
                    }
                }
            }
        });
    }

    /**
     * 在所有字体文件中 找到其中一个或者多个 如果是命令=0 则找命令，参数=1 则找标题
     */
    private List<FindfontsItemDto> getFindExcodeOrTitle(String excoe, int type) {
        List<FindfontsItemDto> list = new ArrayList<>();
        // Results keep the catalog's sorts order.
        for (FindfontsItemDto dto : allFontDtos) {
            if (type == 0) {
                if (dto.getExcode().equals(excoe)) {
                    list.add(dto);
                }
            } else if (type == 1) {
                // A case-sensitive substring test. The caller has already rejected empty input,
                // which would match every title.
                if (dto.getTitle().contains(excoe)) {
                    list.add(dto);
                }
            }
        }
        return list;
    }


    private void initData() {
        List<FindfontsItemDto> itemDtos = new ArrayList<>();
        // The first row is a blank item with no id. Delete and preview ignore it, and choosing it
        // saves an empty id.
        itemDtos.add(new FindfontsItemDto());
        String json = PersonPre.getFindfontsListJson();
        if(!TextUtils.isEmpty(json)){
            //刷新不能做
            refreshLayout.setEnabled(false);
            allFontDtos = Tools.getJson2ArrayList(json, new TypeToken<List<FindfontsItemDto>>() {}.getType());
            Collections.sort(allFontDtos, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    // Sorts ascending by sorts. Collections.sort is stable, so items with equal
                    // sorts keep their JSON order.
                    return o1.getSorts()==o2.getSorts() ? 0 : o1.getSorts()>o2.getSorts()?1:-1;
                }
            });
            loadList = new ArrayList<>();
            for (FindfontsItemDto dto : allFontDtos) {
                // Fonts with shows 0 are always listed. Fonts with shows 1 are listed only when
                // their file exists (below). Any other shows value is never listed, though it can
                // still be found by exchange.
                if(dto.getShows()==0){//展示的时候 在前面
                    itemDtos.add(dto);
                }
                //已下载好的
                String resName = dto.getId()+".ttf";
                File file = new File(String.format("%s/%s", DownloadUtils.textTypeSave, resName));
                if (file.exists()) {
                    loadList.add(dto.getId());
                    if(dto.getShows()==1) {
                        itemDtos.add(dto);
                    }
                }
            }
        }else{
            allFontDtos = new ArrayList<>();
        }
        // A new adapter replaces the old one on every run, so the percent map and the list order
        // start fresh.
        adapter = new TypefaceAdapter(this, itemDtos, bibleId);
        adapter.setListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void doLoad(FindfontsItemDto findfontsItemDto, int pos) {
                doLoadThis(findfontsItemDto, pos);
            }

            @Override
            public void doUseType(FindfontsItemDto findfontsItemDto) {
                doUseTypeThis(findfontsItemDto);
            }

            @Override
            public void showExample(FindfontsItemDto findfontsItemDto, int pos) {
                // Rapid repeated taps within 500 ms are dropped.
                if (Tools.isButtonDubleClick500()) return;
                showExampleThis(findfontsItemDto, pos);
            }

            @Override
            public void deleteType(FindfontsItemDto findfontsItemDto) {
                if (Tools.isButtonDubleClick500()) return;
                deleteTypeThis(findfontsItemDto);
            }
        });
        adapter.setLoadList(loadList);
        recycler_view.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);

    }

    /**
     * 删除字体
     */
    private void deleteTypeThis(FindfontsItemDto findfontsItemDto) {
        if(TextUtils.isEmpty(findfontsItemDto.getId())){
            return;
        }
        // Reads the font currently chosen for this mode, global or for this bible.
        String typeFlag=TextUtils.isEmpty(bibleId)?PersonPre.getTypeFaceChoiceID():PersonPre.getTypeFaceChoiceBible(bibleId);
        // The font in use cannot be deleted; the user must choose another one first.
        if(typeFlag.equals(findfontsItemDto.getId())){
            showTipsText(getString(R.string.please_delete_after_cancel));
            return;
        }
        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_delete_typeface), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + findfontsItemDto.getId() + ".ttf");
                // Only the downloaded mark is cleared. The row stays in the list until initData
                // runs again, even for a shows 1 font.
                loadList.remove(findfontsItemDto.getId());
                adapter.setLoadList(loadList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示指定字体
     */
    private void showExampleThis(FindfontsItemDto findfontsItemDto, int pos) {
        if(TextUtils.isEmpty(findfontsItemDto.getId())){
            return;
        }
        // Kept in a field so the button handler below can dismiss it after starting a use or a
        // download.
        alertDialog = new AlertDialog.Builder(mContext, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_typeface, null);
        alertDialog.setView(view);
        SkinManager.getInstance().injectSkin(view);
        ImageView img = view.findViewById(R.id.example_img);
        TextView load_use = view.findViewById(R.id.load_and_use);
        TextView typeface_title = view.findViewById(R.id.typeface_title);
        TextView more_info = view.findViewById(R.id.more_info);
        if(!TextUtils.isEmpty(findfontsItemDto.getInfos())) {
            more_info.setVisibility(View.VISIBLE);
        }else{
            more_info.setVisibility(View.GONE);
        }
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) return;
                PublicWebActivity.start(mContext, findfontsItemDto.getInfos(), false);
            }
        });

        typeface_title.setText(findfontsItemDto.getTitle());
        String imgViews;
        int def_res;
        if (PersonPre.getDark()) {
            // In dark mode the preview image path gets "/night" between the host and the views
            // path, and the dark placeholder is used for both loading and error.
            imgViews = findfontsItemDto.getHost() + "/night" + findfontsItemDto.getViews();
            def_res = R.drawable.typeface_default_dark;
        } else {
            imgViews = findfontsItemDto.getHost() + findfontsItemDto.getViews();
            def_res = R.drawable.typeface_default_light;
        }
        GlideHelper.showImg(imgViews, img, def_res, def_res);
        // The button label and its action both depend on whether the font file is already
        // downloaded.
        if(loadList.contains(findfontsItemDto.getId())){
            load_use.setText(getString(R.string.use));
        }else {
            load_use.setText(R.string.load_and_use);
        }
        load_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadList.contains(findfontsItemDto.getId())) {
                    doUseTypeThis(findfontsItemDto);
                } else {
                    doLoadThis(findfontsItemDto, pos);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * 使用当前字体
     */
    private void doUseTypeThis(FindfontsItemDto findfontsItemDto) {
        if (Tools.isButtonDubleClick500()) return;
        // The blank first row has no id, so it saves an empty id for the current mode.
        String id=TextUtils.isEmpty(findfontsItemDto.getId())?"":findfontsItemDto.getId();
        if(TextUtils.isEmpty(bibleId)) {
            PersonPre.saveTypeFaceChoiceID(id);
        }else{
            PersonPre.saveTypefaceChoiceBible(bibleId,id);
        }
        // Refreshes every row so the mark for the chosen font moves.
        adapter.notifyDataSetChanged();
        //告诉阅读页面进行修改
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
    }

    /**
     * 下载字体
     */
    private void doLoadThis(FindfontsItemDto findfontsItemDto, int pos) {
        // Set before the double-tap guard, so a dropped tap still changes downPos.
        downPos = pos;
        if (Tools.isButtonDubleClick500()) return;
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // -1 comes from the exchange path when the font was not in the adapter list. It is added,
        // the list is re-sorted by sorts, and its new index becomes downPos so that progress
        // updates reach the right row.
        if (downPos == -1) {
            //不在列表中时加入列表并重新排序，以找到其位置
            List<FindfontsItemDto> dataList =adapter.getmDatas();
            dataList.add(findfontsItemDto);
            Collections.sort(dataList, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    return o1.getSorts()==o2.getSorts()?0:o1.getSorts()>o2.getSorts()?1:-1;
                }
            });
            for(int k=0;k<dataList.size();k++){
                FindfontsItemDto itemDto=dataList.get(k);
                if(findfontsItemDto.getId().equals(itemDto.getId())){
                    downPos=k;
                    break;
                }
            }
            adapter.setList(dataList);
        }
        final int rowPos = downPos;
        // The percent map doubles as the in-progress marker, keyed by font id. A font already
        // downloading is not requested a second time.
        if (adapter.getPercentMap().containsKey(findfontsItemDto.getId())) return;//已在下载中
        adapter.getPercentMap().put(findfontsItemDto.getId(), getString(R.string.in_loading_list));
        adapter.notifyItemChanged(downPos);
        String url = findfontsItemDto.getHost() + findfontsItemDto.getUrl();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://app-host.example");
        // The archive is saved as <id>.7z next to the fonts and extracted into the same folder on
        // success.
        String path = DownloadUtils.textTypeSave + "/" + findfontsItemDto.getId() + ".7z";
        params.setSaveFilePath(path);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                try {
                    // After extraction the id is added to loadList, so the row and the preview
                    // dialog treat the font as downloaded.
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.textTypeSave);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("dataid", findfontsItemDto.getId());
                    firebaseUtils.getBundle().putString("title", findfontsItemDto.getTitle());
                    firebaseUtils.doLogEvent("event_source_font_down");
                    adapter.getPercentMap().remove(findfontsItemDto.getId());
                    // Reports the download to the server for counting. The reply is ignored.
                    postSuccess(findfontsItemDto.getId());
                    loadList.add(findfontsItemDto.getId());
                    adapter.setLoadList(loadList);
                    adapter.notifyItemChanged(rowPos);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.getPercentMap().remove(findfontsItemDto.getId());
                    adapter.notifyItemChanged(rowPos);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Removing the progress entry clears the marker, so the user can tap download
                // again.
                adapter.getPercentMap().remove(findfontsItemDto.getId());
                adapter.notifyItemChanged(rowPos);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean b) {
                // Progress is integer percent. For example, current 512000 of total 2048000 gives
                // 51200000 / 2048000 = 25, shown as "25%".
                adapter.getPercentMap().put(findfontsItemDto.getId(), String.valueOf(current * 100 / total) + "%");
                adapter.notifyItemChanged(rowPos);
            }
        });
    }

    /**
     * 统计字体下载量
     */
    private void postSuccess(String fontId) {
        // Progress display is turned off and all results are ignored, so a failed count does not
        // affect the user.
        UserHttpHelper.getInstace(this).postfontCount(fontId, PersonPre.getUserID(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object tag, CommonResponse returnObj) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse returnObj) {

            }
        });
    }


    private androidx.appcompat.app.AlertDialog alertDialog;

    /**
     * 其它页面完成
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_TO_FIND) {
            // 10001 from the find screen reopens the exchange dialog for another search.
            if (resultCode == 10001) {//再找个字体
                showFontExchange();
            }
            // 10002 means the find screen finished, so the list is rebuilt to pick up downloads
            // made there.
            if (resultCode == 10002) {//完成了
                initData();
            }
        }
    }


}
