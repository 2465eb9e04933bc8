/*
 * Renders a vertical list of Bible chapters in which each RecyclerView row is bound from the local
 * read database for the current bible, styled from user settings, and may carry a chapter image or
 * a book intro video. Binding a row fetches its verses, picks which verse ids to mark as selected,
 * wires verse clicks back to the fragment and the host activity, and draws either a combined body
 * or one view per verse. All intro-video rows share one inline-player field, so binding a new
 * video row resets the previous one. Going full screen hands the inline player's progress and
 * speed to the fragment's own player and hides the reading body. The fields moreId, moreName,
 * tvUrl and playPostion hold the latest bound or playing video, and callbacks act on those values.
 */
package com.calmenia.biblevip.fragment;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.httplib.dto.bible.BibleChapterDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.util.ArrayList;
import java.util.List;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation, and each ViewInject field is filled from it,
 * so every injected id must exist in fragment_home.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements
        SuperPlayerView.OnSuperPlayerViewCallback
{

    /**
     * Click and full-screen callbacks call into the activity directly, so it must be assigned
     * before any row is bound.
     */
    private MainActivity activity;
    /**
     * The fragment-level player stays hidden until an inline video goes full screen; onPlaying
     * loads it ahead of time with the playing row's model.
     */
    @ViewInject(R.id.superVodPlayerView)
    SuperPlayerView mSuperPlayerView;
    @ViewInject(R.id.layout_body)
   LinearLayout layout_body;
    /**
     * Starts as null and is queried directly in every bind, so it must be assigned before the
     * adapter binds any row.
     */
    private BibleReadDao bibleReadDao = null;

    /**
     * Used to measure line counts; in verse-by-verse mode its text size is kept equal to the
     * verse-number size of the active mode.
     */
    private TextView judgeTextView;//判断行数的TextView


    /**
     * Holds keys of the form bid-cid, for example "1-3"; a matching chapter gets no image.
     */
    private List<String> imageNoList;
    /**
     * Holds book ids as strings; a matching book gets no intro video.
     */
    private List<String> videoNoList;

    //导航点击经文跳转点
    private String jumpVerseId = "";
    /**
     * When non-empty, this list takes precedence over jumpVerseId and verseChoose as the selection
     * passed to every bound row.
     */
    private List<String> jumpVerseIds =new ArrayList<>();
    @ViewInject(R.id.read_do)//复制分享功能图
    LinearLayout readDo;



    /**
     * Must be non-null: it is the default selection list, and whether it is empty after a tap
     * decides whether readDo is shown.
     */
    private List<String> verseChoose;//选中的数据，为了在滑动后能够显示
    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE to choose between horParam and verParam
     * for the media views.
     */
    private int ori;
    private LinearLayout.LayoutParams verParam;
    private LinearLayout.LayoutParams horParam;


    /**
     * Approximate number of characters per screen line, recomputed on every bind and read by
     * getEnd and getStart.
     */
    private int textNumLine;
    /**
     * -1 means no row has started playing; onPlaying stores that row's adapter position.
     */
    private int playPostion=-1;
     /**
      * True from the start of full-screen play until the stop callback runs.
      */
     boolean islistFull;
    String tvUrl;
    String moreId;
    String moreName;

    /**
     * The single inline player currently owned by the list; it is replaced and reset each time an
     * intro-video row binds.
     */
    SuperPlayerView adpterSuperPlayerView;
    Typeface typeface;
    /**
     * Replaced by the model of whichever row last reported that it is playing, and fed to
     * mSuperPlayerView.
     */
    SuperPlayerModel topModel = new SuperPlayerModel();



    /**
     * One item per chapter position; each bind reads that position's verses and records from
     * bibleReadDao.
     */
    private class VerticalPageAdapter extends BaseAdapter<BibleChapterDto>
    {
        /**
         * Compared with position to show the bottom spacer on the last row; at 0, no position
         * equals size - 1, so the spacer stays hidden.
         */
        private int size = 0;

        @Override
        public void onBindViewHolderS(RecyclerView.ViewHolder holder, int position)
        {
            // Side margins are the user's spacing plus 10 dp; for example, a setting of 5 gives 15
            // dp, which is 45 px at density 3. The same params are applied to all three text
            // containers.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin=DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);
            layoutParams.rightMargin=DensityUtil.dip2px(PersonPre.getLeftRightSpace()+10);
            final VerViewHolder verViewHolder = (VerViewHolder) holder;
            verViewHolder.bibleChapterText.setLayoutParams(layoutParams);
            verViewHolder.textVerLine.setLayoutParams(layoutParams);
            verViewHolder.text_ver_book.setLayoutParams(layoutParams);

            // Screen width divided by the body text size in pixels, for example 1080 / dip2px(18)
            // = 1080 / 54 = 20 at density 3; the size comes from the easy-mode setting or the
            // normal one.
            textNumLine=DensityUtil.getScreenWidth()/DensityUtil.dip2px(PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize());

            // The adapter position is used as the chapter index. An empty result hides the row
            // body and returns before any styling or listeners are set.
            List<VersesDto> entities = bibleReadDao.getVerse(PersonPre.getReadingBibleId(), position);
            if (entities.isEmpty())
            {
                verViewHolder.layout_body.setVisibility(View.GONE);
                //空章节不处理
                return;
            }
            // Read records for the same position; they feed combined mode and the intro branch,
            // where the first record's cid is checked.
            final List<BibleReadEntity> entityList = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), position);

            //字体设置
            verViewHolder.chapterTitle.setTextSize((PersonPre.isReadEasyMode()?PersonPre.getSimpleBibleSize():PersonPre.getBibleSize())+2);
            verViewHolder.chapterTitle.setTextColor(getTextColor());
            // A custom typeface overrides the bold setting for the title.
            if (typeface != null) {
                verViewHolder.chapterTitle.setTypeface(typeface);
            } else {
                verViewHolder.chapterTitle.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            //Click
            final BibleUiTools bibleUiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());

            // Selection precedence: jumpVerseIds if not empty, else a one-item list holding
            // jumpVerseId if it is set, else verseChoose.
            if (jumpVerseIds.isEmpty()) {
                if (TextUtils.isEmpty(jumpVerseId)) {
                    bibleUiTools.setSelectIdList(verseChoose);
                } else {
                    List<String> ids = new ArrayList<>();
                    ids.add(jumpVerseId);
                    bibleUiTools.setSelectIdList(ids);
                }

            } else bibleUiTools.setSelectIdList(jumpVerseIds);


            bibleUiTools.setBibleClick(new BibleUiTools.BibleClickListener()
            {
                @Override
                public void onBodyClick(BibleReadEntity bibleReadEntity, String word)
                {
                    // Ids are stored as strings; parseInt throws NumberFormatException if one is
                    // not numeric.
                    int bid = Integer.parseInt(bibleReadEntity.getBid());
                    int cid = Integer.parseInt(bibleReadEntity.getCid());
                    int vid = Integer.parseInt(bibleReadEntity.getVid());

                    // Visibility is decided after setDataBase, so the action bar reflects
                    // verseChoose as it stands at that point; a non-empty choice also closes the
                    // drag layout.
                    setDataBase(PersonPre.getReadingBibleId(), bid, cid, vid, position);
                    if (verseChoose.isEmpty()) {
                        readDo.setVisibility(View.GONE);
                    } else {
                        readDo.setVisibility(View.VISIBLE);
                        activity.doCloseDragLayout();
                    }
                }

                @Override
                public void onBodyLongClick(BibleReadEntity bibleReadEntity, String word)
                {
                    // A long press acts only when press-to-search is enabled; the previous choice
                    // is cleared first, so the search starts from this verse alone.
                    if (PersonPre.getPressToSearch()) {
                        int bid = Integer.parseInt(bibleReadEntity.getBid());
                        int cid = Integer.parseInt(bibleReadEntity.getCid());
                        int vid = Integer.parseInt(bibleReadEntity.getVid());
                        clearChoose();
                        setDataBase(PersonPre.getReadingBibleId(), bid, cid, vid, position);
                        onShowSearch();
                    }
                }

                @Override
                public void onLinkClick(BibleLinkEntity linkEntity)
                {
                    // Rebinding every row after the activity handles the link lets link and
                    // underline styling refresh.
                    activity.doLickClick(linkEntity);
                    notifyDataSetChanged();
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity linkEntity)
                {
                    activity.onLinWordsClick(linkEntity);
                    notifyDataSetChanged();
                }
            });
            // Always true here, because the empty case returned earlier.
            if (!entities.isEmpty()) {
                String chapterTitle = chapterTitle(entities.get(0).getBn(), entities.get(0).getCid());
                verViewHolder.chapterTitle.setText(chapterTitle);
            }

            //sx视频简介
            if ((PersonPre.getIntroVideoShow() || PersonPre.getIntroVisible()||entities.isEmpty())){
                verViewHolder.noIntroOther.setVisibility(View.VISIBLE);
            }else{
                if(entities.get(0).getCid()==1){
                    verViewHolder.noIntroOther.setVisibility(View.GONE);
                }else{
                    verViewHolder.noIntroOther.setVisibility(View.VISIBLE);
                }
            }
            // Only position 0 keeps the top intro area; every later row hides both areas, so the
            // choice above matters only for the first row.
            if(position==0){
                verViewHolder.noIntroTop.setVisibility(View.VISIBLE);
            }else{
                verViewHolder.noIntroTop.setVisibility(View.GONE);
                verViewHolder.noIntroOther.setVisibility(View.GONE);
            }

            if (position == size - 1) {
                verViewHolder.lastBottom.setVisibility(View.VISIBLE);
            } else {
                verViewHolder.lastBottom.setVisibility(View.GONE);
            }

            // Text is cleared before restyling; in verse-by-verse mode this view is then hidden.
            verViewHolder.bibleChapterText.setText("");
            if (typeface != null) {
                // The style ints 1 and 0 are Typeface.BOLD and Typeface.NORMAL.
                verViewHolder.bibleChapterText.setTypeface(typeface, PersonPre.isTextBold() ? 1 : 0);
            } else {
                verViewHolder.bibleChapterText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            verViewHolder.bibleChapterText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            // Extra line spacing is the user's setting converted to pixels, with a multiplier of
            // 1.
            verViewHolder.bibleChapterText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1F);
            // Combined mode empties text_ver_book and lets textBookSet rebuild it from the read
            // records.
            if(PersonPre.getReadMode()){
                //集合模式
                verViewHolder.text_ver_book.removeAllViews();
                verViewHolder.text_ver_book.setVisibility(View.VISIBLE);
                verViewHolder.textVerLine.setVisibility(View.GONE);
                textBookSet(verViewHolder.text_ver_book, entityList,bibleUiTools);


            }else{
                //逐节模式
                if (PersonPre.isReadEasyMode()) {
                    // Keeps the measuring view's size in step with the verse-number size setting
                    // for the active mode.
                    if (judgeTextView.getTextSize() != PersonPre.getSimpleVerseIdSize()) {
                        judgeTextView.setTextSize(PersonPre.getSimpleVerseIdSize());
                    }
                } else {
                    if (judgeTextView.getTextSize() != PersonPre.getVerseIdSize()) {
                        judgeTextView.setTextSize(PersonPre.getVerseIdSize());
                    }
                }
                verViewHolder.textVerLine.removeAllViews();
                // A record cid of "0" marks an intro chapter. Its body is drawn only when the
                // intro setting is visible, with a top margin of the extra verse spacing and a
                // bottom margin of the line spacing.
                if (entityList.get(0).getCid().equals("0")) {
                        int  lineSpaceSave=DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpaceSave);
                        if(PersonPre.getIntroVisible()){
                            textLineJJ(verViewHolder.textVerLine, entityList, bibleUiTools,layoutParams1);
                        }

                } else {
                    // Normal chapters are drawn from the verse list. When position is below the
                    // verse count, the row is redrawn, unless the intro video is hidden and the
                    // first verse's cid is 0, in which case the container is emptied so no text
                    // shows.
                    if (!entities.isEmpty()) {
                        textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);
                        if(position<entities.size()){
                            if(PersonPre.getIntroVideoShow() || entities.get(0).getCid() != 0){
                                textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);
                            }else{
                                //如果影片简介隐藏，是不应该文字的
                                verViewHolder.textVerLine.removeAllViews();
                            }
                        }else{
                            textLineSetO(verViewHolder.textVerLine, entities, position,entities.get(0).getCid(), entities.get(0).getBid(), entityList, bibleUiTools);

                        }
                    }

                }
                // Verse-by-verse mode shows only textVerLine.
                verViewHolder.bibleChapterText.setVisibility(View.GONE);
                verViewHolder.textVerLine.setVisibility(View.VISIBLE);
                verViewHolder.text_ver_book.setVisibility(View.GONE);
            }

            // Hidden by default, so a recycled row never keeps a video from a previous binding.
            verViewHolder.bookVideo.setVisibility(View.GONE);
            // Images and videos are considered only when the image-video version setting is above
            // 0.
            if (PersonPre.getImageVideoVersion() > 0) {
                if (!entities.isEmpty()) {
                    // Landscape applies horParam to both the image container and the video;
                    // portrait changes only the video's params.
                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                        verViewHolder.chapterImgContainer.setLayoutParams(horParam);
                        verViewHolder.bookVideo.setLayoutParams(horParam);
                    } else {
                        verViewHolder.bookVideo.setLayoutParams(verParam);
                    }
                    // A verse cid of 0 takes the video branch; any other chapter takes the image
                    // branch.
                    if (entities.get(0).getCid() == 0) {
                        verViewHolder.chapterImgContainer.setVisibility(View.GONE);
                        if (PersonPre.getIntroVideoShow() && !videoNoList.contains(String.valueOf(entities.get(0).getBid())))
                        {
                            verViewHolder.bookVideo.setVisibility(View.VISIBLE);
                            String url = NumSetUtils.getVideoUrl(entities.get(0).getBid());
                            String title = entities.get(0).getBn() + " " + getString(R.string.video_intro);//视频title
                            final SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                            superPlayerModel.title = title;
                            superPlayerModel.url = url;
                            superPlayerModel.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                            verViewHolder.bookVideo.showSeepView(true);
                            verViewHolder.bookVideo.showTopView(false);
                            verViewHolder.bookVideo.upMoreViewText(getString(R.string.more_video));
                            // Final copies let this row's callbacks keep its own book even after
                            // later binds overwrite moreId and moreName.
                            final String adapter_moreName = entities.get(0).getBn();
                            final String adapter_moreId = entities.get(0).getBid() + "";
                            moreId=adapter_moreId;
                            moreName=adapter_moreName;
                            // The previously bound player is reset before the field is reassigned,
                            // so only the newest intro row keeps a live inline player.
                            if(adpterSuperPlayerView!=null){
                                adpterSuperPlayerView.resetPlayer();
                            }
                            adpterSuperPlayerView=null;
                            adpterSuperPlayerView=verViewHolder.bookVideo;

                            tvUrl=url;
                            superPlayerModel.playAction = 1;
                            adpterSuperPlayerView.playWithModel(superPlayerModel);//视频播放
                            adpterSuperPlayerView.showOrHideBackBtn(false);
                            adpterSuperPlayerView.updateTitle(title);
                            adpterSuperPlayerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback()
                                {
                                    @Override
                                    public void onStartFullScreenPlay()
                                    {//全屏状态
                                        // Pauses the inline player, then starts the full-screen
                                        // player at the same progress and speed, while hiding the
                                        // body and disabling the side drawer.
                                        islistFull=true;
                                        mSuperPlayerView.setVisibility(View.VISIBLE);
                                        layout_body.setVisibility(View.GONE);
                                        activity.goneLayout(true);
                                        activity.closeDrawerContainer(false);//关闭侧滑
                                        adpterSuperPlayerView.onPause();//暂停小播放器播放，准备播放大播放器
                                        mSuperPlayerView.startFull();
                                        double pogress = adpterSuperPlayerView.getProgress();
                                        mSuperPlayerView.setStartTime(pogress);
                                        mSuperPlayerView.play();//播放素材
                                        mSuperPlayerView.onSpeedChange(adpterSuperPlayerView.getPlayerspeed());//小屏幕调节播放进度之后，大屏幕速度改变
                                        initVideoF();
                                    }

                                    @Override
                                    public void onStopFullScreenPlay()
                                    {
                                        // Reverses the full-screen state: hides the big player,
                                        // shows the body and re-enables the drawer.
                                        islistFull=false;
                                        mSuperPlayerView.setVisibility(View.GONE);
                                        layout_body.setVisibility(View.VISIBLE);
                                        activity.goneLayout(false);
                                        activity.closeDrawerContainer(true);
                                        initVideoLayout();
                                    }

                                    @Override
                                    public void onPlaying()
                                    {
                                        // Records which row is playing and loads its model into
                                        // the hidden full-screen player so it is ready to take
                                        // over.
                                        playPostion= position;
                                        topModel=superPlayerModel;
                                        moreId= adapter_moreId;
                                        moreName=adapter_moreName;
                                        mSuperPlayerView.setVisibility(View.GONE);
                                        mSuperPlayerView.playWithModel(topModel);//播放素材
                                        mSuperPlayerView.showOrHideBackBtn(true);
                                    }

                                    @Override
                                    public void onClickSmallReturnBtn()
                                    {
                                    }

                                    @Override
                                    public void onError(int i)
                                    {

                                    }

                                    @Override
                                    public void onShareToTv()
                                    {
                                        // Shares the url captured for this row rather than the
                                        // shared tvUrl field.
                                        doShareToTv(superPlayerModel.url);
                                    }

                                    @Override
                                    public void onMoreVideo()
                                    {
                                        // Uses the fields, which hold the book of the latest bound
                                        // or playing row.
                                        SeriesDetailActivity.start(getContext(), moreName, moreId, "", 0);
                                    }

                                    @Override
                                    public void helpVideoShare()
                                    {

                                    }

                                    @Override
                                    public void helpVideoDiscuss()
                                    {

                                    }

                                    @Override
                                    public void helpVideoBottomSpeedClick()
                                    {

                                    }

                                    @Override
                                    public void onStartFloatWindowPlay()
                                    {

                                    }

                                    @Override
                                    public void onClickFloatCloseBtn()
                                    {

                                    }

                                    @Override
                                    public void onPlayEnd()
                                    {

                                    }

                                    @Override
                                    public void onPicInPic()
                                    {

                                    }
                                });
                        } else
                        {
                            verViewHolder.bookVideo.setVisibility(View.GONE);
                        }
                    } else
                    {
                        //代表显示图片
                        verViewHolder.bookVideo.setVisibility(View.GONE);
                        // The image shows only if enabled and the bid-cid key is not excluded; for
                        // example, book 1 chapter 3 is checked as "1-3".
                        if (PersonPre.getChapterImgShow() && !imageNoList.contains(entities.get(0).getBid() + "-" + entities.get(0).getCid()))
                        {//判断该章节地址是否存在
                            verViewHolder.chapterImgContainer.setVisibility(View.VISIBLE);
                            // The click listener reads the bid and cid of this binding's first
                            // verse.
                            verViewHolder.chapterImg.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    showPhoto(entities.get(0).getBid(),entities.get(0).getCid());
                                }
                            });
                            // The placeholder logo follows the dark-mode setting, and Glide then
                            // loads the chapter image into chapterImg.
                            verViewHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo);
                            GlideHelper.showChapterImg(NumSetUtils.getImgUrl(entities.get(0).getBid(), entities.get(0).getCid()), verViewHolder.chapterImg);
                        } else
                        {
                            verViewHolder.chapterImgContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }



        /**
         * With textNumLine 20: getEnd(5, 10, 30) returns 26, because 10 < 27 and 10 - 5 < 21;
         * getEnd(0, 25, 30) returns 25, because 25 - 0 >= 21; getEnd(5, 28, 30) returns 28,
         * because 28 >= 27.
         */
        private int  getEnd(int p,int size,int l){
            if(size>=l-3){
                return size;
            }else{
                if(size-p<textNumLine+1){
                    return p+textNumLine+1;
                }else{
                    return size;
                }

            }
        }
        /**
         * With textNumLine 20: getStart(5, 28, 30) returns 28 - 21 = 7, because 28 >= 27 and 28 >
         * 21; getStart(5, 10, 30) returns 5, because 10 < 27; when size >= l - 3 but size <= 21, p
         * is returned.
         */
        private int  getStart(int p,int size,int l){
            if(size>=l-3){
                return size>textNumLine+1?size-textNumLine-1:p;
            }else{
                return p;
            }
        }

    }
}
