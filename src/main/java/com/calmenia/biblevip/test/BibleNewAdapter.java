/*
 * Lists every chapter of one Bible as a row, where each item is a "bid&cid" string from the text
 * database and cid 0 marks a book introduction. convert loads that chapter's verses and fills the
 * row: introductions get a title and, optionally, a video player that is handed to
 * PlayerViewListener, and chapters get an optional top image that opens a gallery. BibleUiTools
 * then draws the verses as body text or as a per-verse list. initDate loads the chapter list plus
 * video and image details from preferences, and setReadingBibleId rebuilds the helpers for another
 * Bible.
 */
package com.calmenia.biblevip.test;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.VideoInfoDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BibleNewAdapter extends CommonRecyclerAdapter<String> {

    HttpBaseActivity baseActivity;
    BibleUiTools bibleUiTools;
    BibleV2TextDBTools dbTools;
    private List<VideoInfoDto> videoInfoList;
    List<String> chapterArrays;
    Gson gson;
    /**
     * Maps keys of the form key_<bid>_<cid> to how many extra images that chapter has, read from
     * preference JSON.
     */
    private Map<String, Integer> imageInfoMap = new HashMap<>();
    private Type imageType = new TypeToken<Map<String, Integer>>() {
    }.getType();

    public BibleNewAdapter(HttpBaseActivity context, String bibleId) {
        super(context, R.layout.item_recyclerview);
        baseActivity = context;
        gson = new Gson();

        bibleUiTools = new BibleUiTools(context, bibleId);
        dbTools = new BibleV2TextDBTools(context, bibleId);

        initDate();
    }

    /**
     * The image map is parsed only when video info is present, and its entries are merged into the
     * existing map rather than replacing it. Malformed image JSON is logged and ignored.
     */
    public void initDate() {
        chapterArrays = dbTools.getChapterList(PersonPre.getIntroVisible());
        setList(chapterArrays);

        videoInfoList = new ArrayList<>();
        String jsonVideo = PersonPre.getVideoInfo();
        if (!TextUtils.isEmpty(jsonVideo)) {
            videoInfoList.addAll(Arrays.asList(gson.fromJson(jsonVideo, VideoInfoDto[].class)));
            if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
                try {
                    imageInfoMap.putAll(gson.fromJson(PersonPre.getImageInfo(), imageType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void notifyData() {
        initDate();
        notifyDataSetChanged();
    }

    /**
     * This replaces the BibleUiTools instance, so a click listener or selection list set earlier
     * stays with the old one; call setClickListener and setSelectList again after switching.
     */
    public void setReadingBibleId(String bibleId) {
        bibleUiTools = new BibleUiTools(baseActivity, bibleId);
        dbTools = new BibleV2TextDBTools(baseActivity, bibleId);
        initDate();
    }

    public void setClickListener(BibleUiTools.BibleClickListener listener) {
        bibleUiTools.setBibleClick(listener);
    }

    @Override
    public void convert(ViewHolder holder, String gidDate, int position) {
        holder.setViewVisibility(R.id.view_top, View.VISIBLE);
        // Items are split on & into book and chapter ids, so "43&3" gives bid 43 and cid 3.
        int bid = Integer.parseInt(gidDate.split("&")[0]);
        int cid = Integer.parseInt(gidDate.split("&")[1]);
        List<BibleReadEntity> dataList = dbTools.getBibleReadChatEntity(bid, cid);

        ImageView imgTop = holder.getView(R.id.img_top);
        TextView tvTitle = holder.getView(R.id.tv_title);
        SuperPlayerView playerView = holder.getView(R.id.book_video);

        // Text size is read from preferences on every bind, so a change of reading mode or size
        // shows up the next time the row is bound.
        int textSize = 0;
        if (PersonPre.isReadEasyMode()) {
            textSize = PersonPre.getSimpleBibleSize();
        } else {
            textSize = PersonPre.getBibleSize();
        }
        tvTitle.setTextSize(textSize + 2);
        tvTitle.setTextColor(getTextColor());
        // Chapter 0 is the book introduction: its title comes from the first entry's getBn value,
        // and the chapter image is hidden.
        if (cid == 0) {
            tvTitle.setText(dataList.get(0).getBn());
            imgTop.setVisibility(View.GONE);
            if (PersonPre.getIntroVideoShow()) {
                playerView.setVisibility(View.VISIBLE);
                String videoUrl = NumSetUtils.getVideoUrl(bid);
                String title = dataList.get(0).getBn() + " " + mContext.getString(R.string.video_intro);
                SuperPlayerModel model = new SuperPlayerModel();
                model.title = title;
                model.url = videoUrl;
                int defaultRes;
                if (PersonPre.getDark()) {
                    defaultRes = R.drawable.loading_pictures1_dark;
                } else {
                    defaultRes = R.drawable.loading_pictures1_light;
                }
                model.placeholderImage = defaultRes;
                playerView.showSeepView(true);
                playerView.showTopView(false);
                playerView.upMoreViewText(mContext.getString(R.string.more_video));
                model.playAction = 1;
                playerView.playWithModel(model);
                playerView.showOrHideBackBtn(false);
                String bibleName = dataList.get(0).getBn();
                // On every bind of an introduction row, the player, its position, the model, the
                // title and the book id go to the listener if one is set.
                if (playerViewListener != null) {
                    playerViewListener.onNewPlayerView(playerView, position, model, bibleName, bid + "");
                }
            } else {
                playerView.setVisibility(View.GONE);
            }
        } else {
            //书籍章节图片
            if (PersonPre.getChapterImgShow()) {
                imgTop.setVisibility(View.VISIBLE);
                int defaultRes;
                if (PersonPre.getDark()) {
                    defaultRes = R.drawable.bible_logo_dark;
                } else {
                    defaultRes = R.drawable.bible_logo;
                }
                // The logo for the current theme is set first, so it shows until GlideHelper loads
                // the chapter image from the URL built from bid and cid.
                imgTop.setImageResource(defaultRes);
                String imgUrl = NumSetUtils.getImgUrl(bid, cid);
                GlideHelper.showChapterImg(imgUrl, imgTop);
                imgTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhoto(bid, cid);
                    }
                });
            } else {
                imgTop.setVisibility(View.GONE);
            }

            tvTitle.setText(mContext.getString(R.string.chapter_name, cid));
            playerView.setVisibility(View.GONE);
        }

        //显示正文
        if (PersonPre.getReadMode()) {
            //正文显示
            TextView tvBody = holder.getView(R.id.tv_body);
            bibleUiTools.doBodyBibleText(tvBody, dataList);
        } else {
            //排版显示
            RecyclerView item = holder.getView(R.id.recycler_item);
            bibleUiTools.doVidLine(item, dataList);
        }

    }

    /**
     * Builds the gallery list: for a map count of n it adds the numbered extra images 1 to n and
     * then the main chapter image last, so a count of 2 gives extra 1, extra 2, main. With no map
     * entry, only the main image is shown.
     */
    private void showPhoto(int bid, int cid) {
        String key = "key_" + bid + "_" + cid;
        ArrayList<String> picList = new ArrayList<>();
        if (imageInfoMap.containsKey(key)) {
            int integer = imageInfoMap.get(key);
            for (int a = 0; a < integer; a++) {
                String imgUrl = NumSetUtils.getMoreImgUrl(bid, cid, (a + 1));
                picList.add(imgUrl);
            }
        }
        String imgUrl = NumSetUtils.getImgUrl(bid, cid);
        picList.add(imgUrl);
        PhotoShowActivity.start(baseActivity, picList);
    }

    private int getTextColor() {
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    /**
     * Returns the index of the matching "bid&cid" string, or 0 when it is absent, which looks the
     * same as a match on the first row.
     */
    public int getPos(String gid) {
        for (int i = 0; i < chapterArrays.size(); i++) {
            if (chapterArrays.get(i).equals(gid)) {
                return i;
            }
        }
        return 0;
    }

    public void setSelectList(List<String> selectidList) {
        bibleUiTools.setSelectIdList(selectidList);
    }

    PlayerViewListener playerViewListener;

    public void setPlayerViewListener(PlayerViewListener playerViewListener) {
        this.playerViewListener = playerViewListener;
    }

    public interface PlayerViewListener {
        void onNewPlayerView(SuperPlayerView playerView, int position, SuperPlayerModel model, String title, String bid);
    }
}
