/*
 * Shows the font list passed in as JSON, marks which fonts already exist on disk, and lets the
 * user download or apply one. onCreate reads the intent extras, initView wires the buttons and the
 * tip, and initData parses and sorts the list and builds the adapter, whose click listener leads
 * to doLoadThis and doUseTypeThis. A download fetches a .7z archive, extracts it into the font
 * folder, then adds the id to loadList, which the adapter reads to draw each row's state. Choices
 * are saved globally or per bibleId, depending on whether that extra was supplied, and isChange
 * decides the result code on back.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.mine.resource.adapter.TypefaceAdapter;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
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

public class TypefaceFindActivity extends BaseBibleActivity {
    /**
     * JSON array of font items from the FINDLIST extra, parsed once in initData.
     */
    String findJson;
    RecyclerView recycler_view;
    TypefaceAdapter adapter;
    List<FindfontsItemDto> allFontDtos;
    /**
     * Ids of fonts counted as downloaded; the same list object is handed back to the adapter after
     * every change.
     */
    List<String> loadList;
    /**
     * When null or empty, the font choice is global and the tip is shown; otherwise the choice is
     * saved for this bible id only.
     */
    String bibleId;
    /**
     * Set once the user downloads or applies a font, so that onBackPressed can return result
     * 10002.
     */
    boolean isChange;
    TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_type_face);
        bibleId = getIntent().getStringExtra("BIBLEID");
        findJson = getIntent().getStringExtra("FINDLIST");
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(v -> onBackPressed());
        tv_tip = findViewById(R.id.tv_tip);
        if (TextUtils.isEmpty(bibleId))
            tv_tip.setVisibility(View.VISIBLE);
        else
            tv_tip.setVisibility(View.GONE);
        recycler_view = findViewById(R.id.recycler_view);
        // Returns result 10001 and closes, whatever isChange holds.
        findViewById(R.id.read_bible).setOnClickListener(view -> {
            setResult(10001);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (isChange) {
            setResult(10002);
        }
        super.onBackPressed();
    }

    private void initData() {
        // The parsed list is sorted by ascending getSorts before any row is built.
        allFontDtos = Tools.getJson2ArrayList(findJson, new TypeToken<List<FindfontsItemDto>>() {
        }.getType());
        Collections.sort(allFontDtos, new Comparator<FindfontsItemDto>() {
            @Override
            public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                // For example, sorts 3 against 1 returns 1, so the item with sorts 1 comes first;
                // equal values keep their relative order because Collections.sort is stable.
                return o1.getSorts() == o2.getSorts() ?
                        0 :
                        o1.getSorts() > o2.getSorts() ? 1 : -1;
            }
        });
        loadList = new ArrayList<>();
        List<FindfontsItemDto> showList = new ArrayList<>();
        // Every item is shown; only the presence of textTypeSave/<id>.ttf decides whether it
        // starts as downloaded, e.g. id "abc" is checked as textTypeSave/abc.ttf.
        for (FindfontsItemDto i :
                allFontDtos) {
            showList.add(i);
            String fileName = i.getId() + ".ttf";
            File typeFile = new File(String.format("%s/%s", DownloadUtils.textTypeSave, fileName));
            if (typeFile.exists()) {
                loadList.add(i.getId());
            }
        }
        adapter = new TypefaceAdapter(this, showList, bibleId);
        // Only doLoad and doUseType act; both set isChange after calling the helper, even if the
        // helper returned early.
        adapter.setListener(new TypefaceAdapter.ItemClickListener() {
            @Override
            public void doLoad(FindfontsItemDto item, int downPos) {
                doLoadThis(item, downPos);
                isChange = true;
            }

            @Override
            public void showExample(FindfontsItemDto item, int downPos) {
            }

            @Override
            public void doUseType(FindfontsItemDto item) {
                doUseTypeThis(item);
                isChange = true;
            }

            @Override
            public void deleteType(FindfontsItemDto item) {
            }
        });
        // The adapter must get loadList before it is attached, so the first draw already shows
        // downloaded rows.
        adapter.setLoadList(loadList);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Refuses to delete the font chosen for the active scope, global or this bible, and asks the
     * user to cancel it first; on confirm it removes the .ttf, drops the id from loadList and
     * redraws every row.
     */
    private void deleteTypeThis(FindfontsItemDto item) {
        if (TextUtils.isEmpty(item.getId())) return;
        String typeChoiceId = TextUtils.isEmpty(bibleId) ?
                PersonPre.getTypeFaceChoiceID() : PersonPre.getTypeFaceChoiceBible(bibleId);
        if (typeChoiceId.equals(item.getId())) {
            showTipsText(getString(R.string.please_delete_after_cancel));
            return;
        }
        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_delete_typeface),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*删除*/
                        DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + item.getId() + ".ttf");
                        loadList.remove(item.getId());
                        adapter.setLoadList(loadList);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds a preview dialog whose image and button depend on the item and on the current theme.
     */
    private void showExampleThis(FindfontsItemDto item, int downPos) {
        if (TextUtils.isEmpty(item.getId())) return;
        alertDialog = new AlertDialog.Builder(mContext, R.style.pay_success_dialog).create();
        View deleteDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_preview_typeface, null);
        alertDialog.setView(deleteDialog);
        SkinManager.getInstance().injectSkin(deleteDialog);
        ImageView exapmleImg = deleteDialog.findViewById(R.id.example_img);
        TextView doLoadUse = deleteDialog.findViewById(R.id.load_and_use);
        TextView typeTitle = deleteDialog.findViewById(R.id.typeface_title);
        TextView morInfo = deleteDialog.findViewById(R.id.more_info);
        if (!TextUtils.isEmpty(item.getInfos())) {
            morInfo.setVisibility(View.VISIBLE);
        } else {
            morInfo.setVisibility(View.GONE);
        }
        morInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap within 500 ms, so only one web page opens.
                if (Tools.isButtonDubleClick500()) return;
                PublicWebActivity.start(mContext, item.getInfos(), false);
            }
        });
        typeTitle.setText(item.getTitle());
        String url;
        int defImg;
        if (PersonPre.getDark()) {
            // In dark mode the image path gains a "/night" segment after the host, e.g. host "h"
            // and views "/a.png" give "h/night/a.png".
            url = item.getHost() + "/night" + item.getViews();
            defImg = R.drawable.typeface_default_dark;
        } else {
            url = item.getHost() + item.getViews();
            defImg = R.drawable.typeface_default_light;
        }
        GlideHelper.showImg(url, exapmleImg, defImg, defImg);
        if (loadList.contains(item.getId())) {
            /*已下载了*/
            doLoadUse.setText(getString(R.string.use));
        } else {
            doLoadUse.setText(R.string.load_and_use);
        }
        doLoadUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks loadList again at tap time, since a download may have finished while the
                // dialog was open.
                if (loadList.contains(item.getId())) {
                    /*已下载了*/
                    doUseTypeThis(item);
                } else {
                    doLoadThis(item, downPos);
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Kept as a field so the button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog alertDialog;

    /**
     * Saves the chosen id in the scope given by bibleId, posts a "typeface_change" event for other
     * screens, then redraws all rows so the selected mark moves.
     */
    private void doUseTypeThis(FindfontsItemDto item) {
        if (Tools.isButtonDubleClick500()) return;
        if (TextUtils.isEmpty(bibleId)) {
            PersonPre.saveTypeFaceChoiceID(item.getId());
        } else {
            PersonPre.saveTypefaceChoiceBible(bibleId, item.getId());
        }
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
        adapter.notifyDataSetChanged();
    }

    /**
     * Row index of the latest download; each download's network callbacks use the row captured
     * when that download started.
     */
    int downPos;

    private void doLoadThis(FindfontsItemDto item, int downPos) {
        this.downPos = downPos;
        if (Tools.isButtonDubleClick500()) return;
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // A position of -1 means the item is not in the adapter's list: it is added, the list is
        // re-sorted and its new index is found by id. For example, with rows of sorts 1 and 5, an
        // item with sorts 3 ends up at index 1.
        if (this.downPos == -1) {
            List<FindfontsItemDto> mDatas = adapter.getmDatas();
            mDatas.add(item);
            Collections.sort(mDatas, new Comparator<FindfontsItemDto>() {
                @Override
                public int compare(FindfontsItemDto o1, FindfontsItemDto o2) {
                    return o1.getSorts() == o2.getSorts() ?
                            0 :
                            o1.getSorts() > o2.getSorts() ? 1 : -1;
                }
            });
            for (int p = 0; p < mDatas.size(); p++) {
                FindfontsItemDto i = mDatas.get(p);
                if (item.getId().equals(i.getId())) {
                    this.downPos = p;
                    break;
                }
            }
            adapter.setList(mDatas);
        }
        // An entry in the percent map means this id is already downloading, so a repeated request
        // starts no second transfer.
        if (adapter.getPercentMap().containsKey(item.getId())) return;
        // Placeholder text shown in the row until the first progress callback replaces it.
        adapter.getPercentMap().put(item.getId(), getString(R.string.in_loading_list));
        adapter.notifyItemChanged(this.downPos);
        final int rowPos = this.downPos;
        // The archive is fetched from host plus url and saved as <id>.7z in the same folder the
        // .ttf files are read from.
        RequestParams requestParams = new RequestParams(item.getHost() + item.getUrl());
        requestParams.setHeader("Referer", "http://publisher.example");
        requestParams.setSaveFilePath(DownloadUtils.textTypeSave + "/" + item.getId() + ".7z");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is stored as whole-percent text, e.g. 512 of 2048 bytes gives "25%".
                adapter.getPercentMap().put(item.getId(), String.valueOf((100 * current) / total) + "%");
                adapter.notifyItemChanged(rowPos);
            }

            @Override
            public void onSuccess(File result) {
                try {
                    // The archive is extracted into the font folder; only after this returns are
                    // analytics logged, the progress entry removed and the id added to loadList.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.textTypeSave);
                    FirebaseUtils fireBaseUtils = new FirebaseUtils(mContext);
                    fireBaseUtils.getBundle().putString("dataid", item.getId());
                    fireBaseUtils.getBundle().putString("title", item.getTitle());
                    fireBaseUtils.doLogEvent("event_source_font_down");
                    // Removing the entry lets the row leave its progress state and allows a later
                    // download of this id.
                    adapter.getPercentMap().remove(item.getId());
                    // Reports the finished download to the server; the reply is not used.
                    postSuccess(item.getId());
                    loadList.add(item.getId());
                    adapter.setLoadList(loadList);
                    adapter.notifyItemChanged(rowPos);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.getPercentMap().remove(item.getId());
                    adapter.notifyItemChanged(rowPos);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Clearing the entry on error lets the row redraw and lets a retry pass the
                // duplicate check.
                adapter.getPercentMap().remove(item.getId());
                adapter.notifyItemChanged(rowPos);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void postSuccess(String id) {
        // Sends the font id with the current user id; every response callback is empty.
        UserHttpHelper.getInstace(this).postfontCount(id, PersonPre.getUserID(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        // Turns off the progress indicator before the base class starts, so this
                        // background call shows nothing on screen.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object result, CommonResponse reponse) {

                    }

                    @Override
                    public void onResultFail(Object result, CommonResponse reponse) {

                    }

                    @Override
                    public void onError(Throwable cex, boolean isOnCallback) {

                    }
                });
    }
}
