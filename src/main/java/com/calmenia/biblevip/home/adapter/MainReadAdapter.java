/*
 * Binds one RecyclerView item per chapter of the reading Bible. Each item's data value is its
 * chapter position, and the verse text is loaded from BibleReadDao at bind time. initAllSet caches
 * the user settings and notifyData refreshes them, while changeAllData swaps the Bible and
 * rebuilds the 0..allChapter-1 position list. A bind picks one of three layouts: textBookSet for
 * continuous reading mode, textLineSet for one TextView per verse, or textLineJJ for intro
 * chapters, which can also show a video player. Selection state (verseChoose, selectPosition) and
 * jump highlights (jumps, jumpLists) are read by the layout code, and taps are forwarded to
 * HomeChooseListener, the settBibleClick listener and VideoDataListener, which must all be set
 * before binding.
 */
package com.calmenia.biblevip.home.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.MainReadActivity;
import com.calmenia.biblevip.home.viewholder.VerViewHolder;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MainReadAdapter extends BaseAdapter<Integer> {
    /**
     * Selected verse ids in the form bibleId&book&chapter&verse, as built by getHighId. Every
     * entry belongs to the chapter at selectPosition, because setSelectData clears the list when
     * the chapter changes. textLineSet tags each verse TextView with the same string, so a tag can
     * be tested against this list directly.
     */
    private List<String> verseChoose = new ArrayList<>();
    /**
     * Several jump targets in the form book%chapter%verse. While this list is non-empty,
     * textLineSet ignores jumps and highlights only the verses listed here.
     */
    private List<String> jumpLists = new ArrayList<>();
    /**
     * Single jump target in the same book%chapter%verse form, consulted only while jumpLists is
     * empty.
     */
    private String jumps = "";
    private String bibleId;
    private Typeface typeface;
    private BibleReadDao bibleReadDao;
    /**
     * Item count: resetData creates one position per chapter, from 0 to allChapter-1.
     */
    private int allChapter;

    //用户设置
    private HighLightDao highLightDao;
    private boolean isDark;//黑夜模式
    private boolean needShowIntro;//是否显示介绍
    private boolean needShowImg;//是否显示章节图片
    private boolean needShowVideo;//是否显示章节视频
    private boolean readMode;//书的阅读模式
    private boolean isBold;//正文加粗
    private int textColor;//正常的颜色
    private int selectColor;//选中的颜色
    private int highColor;//高亮色
    private int verseSpace;//节间距
    private int lineSpace;//行间距
    private int verseSize;//节号
    private int textSize;//正文
    private String language;

    /**
     * Set by changeBible when the Bible summary's encrypt flag equals 1; getAESText reads it to
     * decide whether to AES-decode the text before converting it.
     */
    private boolean needNc;//是否需要解密
    private int lfSpace;//左右边距

    private LayoutInflater inflater;

    /**
     * Shared by every bound item for bibleChapterText and textVerLine. initAllSet sets its side
     * margins to the user's left-right space plus 10 dp, so a setting of 6 gives 16 dp per side.
     * Because the instance is shared, notifyData updates the margins of every item at once.
     */
    private FrameLayout.LayoutParams outParams;//左右间距
    MainReadActivity mActivity;
    /**
     * Used on every bind of a shown intro item that has video enabled, so it must be set through
     * setVideoDataListener before such an item binds.
     */
    MainReadAdapter.VideoDataListener videoDataListener;

    /**
     * Never added to a layout. Its Paint, set to verseSize with the Bible typeface, measures the
     * width of the hanging indent that textLineSet gives to wrapped verse lines.
     */
    private TextView judgeTextView;

    /**
     * Call order matters. The DAOs, outParams and judgeTextView must exist before changeBible and
     * initAllSet use them, and changeBible must set bibleId before initAllSet looks up the
     * typeface for it. No chapter positions are set here; resetData supplies them.
     */
    public MainReadAdapter(MainReadActivity mActivity) {
        this.mActivity = mActivity;
        this.mContext = mActivity;
        this.inflater = LayoutInflater.from(mActivity);
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        outParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        judgeTextView = new TextView(mContext);
        changeBible();
        initAllSet();
        initParam();
    }

    /**
     * Entries take the form book-chapter, such as 1-3. A chapter listed here gets no chapter image
     * even while images are enabled.
     */
    private List<String> imageNoList = new ArrayList<>();
    private List<VideoInfoDto> videoInfoList = new ArrayList<>();
    private List<String> videoNoList = new ArrayList<>();

    //设置图片和视频列表
    public void setImgVideoData(List<String> imageNoList, List<String> videoNoList, List<VideoInfoDto> videoInfoList) {
        // Clears the adapter's own lists and refills them from the arguments, rather than keeping
        // the caller's references. It then redraws every item so chapter images follow the new
        // exclusion list.
        this.imageNoList.clear();
        this.videoInfoList.clear();
        this.videoNoList.clear();
        this.imageNoList.addAll(imageNoList);
        this.videoInfoList.addAll(videoInfoList);
        this.videoNoList.addAll(videoNoList);
        notifyDataSetChanged();
    }

    //添加一个跳转到的经文而不清除之前选中的经文
    public void addJumps(String jumpId) {
        // Does not call notifyDataSetChanged, so the highlight appears only at the next bind or
        // refresh. Adding an id twice stores it twice, but contains() treats both copies the same.
        jumpLists.add(jumpId);
    }

    //清除跳转到的经文
    public void clearJumps() {
        // Skips the full redraw when there is neither a single jump nor a jump list to clear.
        if (TextUtils.isEmpty(jumps) && jumpLists.isEmpty())
            return;
        jumpLists.clear();
        jumps = "";
        notifyDataSetChanged();
    }

    //获取当前选中的书
    public int getChooseBook() {
        // Reads field 1 of the first selected id, so at least one verse must be selected, or
        // get(0) throws. For B&43&3&16 the split gives [B, 43, 3, 16] and this returns 43.
        return Integer.parseInt(verseChoose.get(0).split("&")[1]);
    }

    //获取当前选中的章
    public int getChooseChapter() {
        // Same precondition as getChooseBook. Since all selections share one chapter, reading
        // field 2 of the first entry is enough.
        return Integer.parseInt(verseChoose.get(0).split("&")[2]);
    }

    //获取当前选中的节
    public ArrayList<Integer> getChooseVerse() {
        // Collects field 3 of every selection and sorts the numbers ascending. Selecting 16, 3 and
        // 10 in that order returns [3, 10, 16]; an empty selection gives an empty list.
        ArrayList<Integer> intLists = new ArrayList<>();
        for (int i = 0; i < verseChoose.size(); i++) {
            intLists.add(Integer.parseInt(verseChoose.get(i).split("&")[3]));
        }
        Collections.sort(intLists);
        return intLists;
    }

    /**
     * Adapter position of the chapter holding the current selection, or -1 after clearChoose or
     * before any selection.
     */
    private int selectPosition = -1;

    //显示经文相关的高亮被选中
    public boolean setSelectData(int childPosition, int bookId, int chapterId, int verseId) {
        // Toggles one verse. When the tap is in a different chapter from the current selection,
        // the old selection is dropped and its item redrawn first, so a selection never spans two
        // chapters. Returns true while at least one verse stays selected. Tapping verse 5 twice at
        // position 2 returns true, then false, and selectPosition stays 2.
        if (selectPosition != childPosition) {
            if (selectPosition != -1) {
                verseChoose.clear();
                notifyItemChanged(selectPosition);
            }
            selectPosition = childPosition;
        }
        if (verseChoose.contains(getHighId(verseId, chapterId, bookId, bibleId))) {
            verseChoose.remove(getHighId(verseId, chapterId, bookId, bibleId));
        } else {
            verseChoose.add(getHighId(verseId, chapterId, bookId, bibleId));
        }
        notifyItemChanged(selectPosition);
        return !verseChoose.isEmpty();
    }

    //设置当前阅读经文的高亮
    public void setJumps(String jumps) {
        // Switches to single-target mode by clearing jumpLists, because textLineSet consults jumps
        // only while that list is empty.
        this.jumpLists.clear();
        this.jumps = jumps;
        notifyDataSetChanged();
    }

    //设置当前全章的高亮
    public void setAllJumps(int bookId, int chapterId, List<Integer> verseLists) {
        // Replaces the targets with one entry per verse: book 1, chapter 2 and verses [3, 4] give
        // 1%2%3 and 1%2%4. An empty verse list leaves jumpLists empty, so highlighting falls back
        // to jumps.
        this.jumpLists.clear();
        for (int i = 0; i < verseLists.size(); i++) {
            jumpLists.add(bookId + "%" + chapterId + "%" + verseLists.get(i));
        }
        notifyDataSetChanged();
    }

    //清除选中的经文
    public void clearChoose() {
        // Resets to no selection and redraws every item, whereas setSelectData redraws only the
        // affected chapter.
        selectPosition = -1;
        verseChoose.clear();
        notifyDataSetChanged();
    }

    private LinearLayout.LayoutParams horParam;
    private LinearLayout.LayoutParams verParam;

    /**
     * Builds the two video frame sizes. horParam is a fixed, centered 440x220 dp frame. verParam
     * fills the width, and its height scales with the screen: 0.51 of screenWidthDp (converted to
     * px) in picture mode, otherwise 0.55 of the screen width in pixels, so 1080 px gives 594 px.
     * Both frames get 5 dp above and 15 dp below.
     */
    public void initParam() {
        horParam = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(440), DensityUtil.dip2px(220));
        if (mActivity.isInPictureMode()) {
            verParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity.getResources().getConfiguration().screenWidthDp * 0.51f));
        } else {
            verParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (DensityUtil.getScreenWidth() * 0.55f));
        }
        horParam.gravity = Gravity.CENTER_HORIZONTAL;
        horParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
        verParam.setMargins(0, DensityUtil.dip2px(5), 0, DensityUtil.dip2px(15));
    }

    /**
     * Caches the settings that binding reads. Most bind code uses these fields rather than
     * PersonPre, so this must run again, through notifyData, after a setting changes. isDark is
     * loaded before the color getters because they branch on it. The typeface is looked up for the
     * current bibleId and also applied to judgeTextView, so indent widths are measured in the same
     * font the text is drawn in.
     */
    private void initAllSet() {
        isDark = PersonPre.getDark();
        needShowIntro = PersonPre.getIntroVisible();
        needShowImg = PersonPre.getChapterImgShow();
        needShowVideo = PersonPre.getIntroVideoShow();
        readMode = PersonPre.getReadMode();
        showVerseNum = PersonPre.getIsVerseNumShow();
        showVerseTitleAndLink = PersonPre.getShowVerseTitle();
        isBold = PersonPre.isTextBold();
        textColor = getTextColor();
        selectColor = getSelectColor();
        highColor = getDrawColor();
        verseSpace = PersonPre.getVerseSpaceExtra();
        lineSpace = PersonPre.getLineSpaceSave();
        verseSize = PersonPre.getVerseIdSize();
        textSize = PersonPre.getBibleSize();
        lfSpace = PersonPre.getLeftRightSpace();
        outParams.leftMargin = DensityUtil.dip2px(lfSpace + 10);
        outParams.rightMargin = DensityUtil.dip2px(lfSpace + 10);
        outParams.topMargin = DensityUtil.dip2px(5);
        typeface = BibleTTfTools.getTextTTf(bibleId);
        judgeTextView.setTextSize(verseSize);
        if (typeface != null) {
            judgeTextView.setTypeface(typeface);
        } else {
            judgeTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    //改变经文，换到当前可读的
    private void changeBible() {
        // Loads the reading Bible id and its summary. The summary supplies the encryption flag,
        // the language used in typeface checks, and the chapter count used as the item count by
        // resetData. The summary is used directly, so the id must have one in BibleReadDao.
        bibleId = PersonPre.getReadingBibleId();
        BibleSumDto bibleSumDto = bibleReadDao.getBibleSum(bibleId);
        needNc = bibleSumDto.getEncrypt() == 1;
        language = bibleSumDto.getLanguage();
        allChapter = bibleSumDto.getChapterNum();
    }

    //改变数据，不更换经文
    public void notifyData() {
        // Re-reads the cached settings for the same Bible and redraws every item; selection and
        // jump state are kept.
        initAllSet();
        notifyDataSetChanged();
    }

    //完全更换经文
    public void changeAllData() {
        //如果是同样的版本就不做任何处理
        if (bibleId.equals(PersonPre.getReadingBibleId())) {
            return;
        }
        //清除当前的选中经文
        selectPosition = -1;
        verseChoose.clear();
        changeBible();
        typeface = BibleTTfTools.getTextTTf(bibleId);
        if (typeface != null) {
            judgeTextView.setTypeface(typeface);
        } else {
            typeface = null;
            judgeTextView.setTypeface(Typeface.DEFAULT);
        }
        resetData();
    }


    /**
     * Positions double as the chapter indexes passed to BibleReadDao. An allChapter of 3 gives [0,
     * 1, 2], and 0 chapters gives an empty list.
     */
    public void resetData() {
        List<Integer> lists = new ArrayList<>();
        for (int i = 0; i < allChapter; i++) {
            lists.add(i);
        }
        setDataList(lists);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderS(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_main_read, parent, false);
        return new VerViewHolder(view);
    }

    private boolean showVerseNum;//显示节号
    private boolean showVerseTitleAndLink;//显示节首标题和交互经文

    @Override
    public void onBindViewHolderS(RecyclerView.ViewHolder viewHolderP, final int position) {
        VerViewHolder viewHolder = (VerViewHolder) viewHolderP;
        // Both containers share the same outParams instance, so its margins apply to every item.
        viewHolder.bibleChapterText.setLayoutParams(outParams);
        viewHolder.textVerLine.setLayoutParams(outParams);
        // Returning true marks long presses on bibleChapterText as handled, so they do nothing
        // further.
        viewHolder.bibleChapterText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Position 0 always gets the top spacer. When both the live intro preference and the
        // cached needShowIntro are off, position 1 gets it too; otherwise every position after 0
        // hides it.
        if (position == 0) {
            viewHolder.top_empty.setVisibility(View.VISIBLE);
        } else if (PersonPre.getIntroVisible() || needShowIntro) {
            viewHolder.top_empty.setVisibility(View.GONE);
        } else {
            if (position == 1) {
                viewHolder.top_empty.setVisibility(View.VISIBLE);
            } else {
                viewHolder.top_empty.setVisibility(View.GONE);
            }
        }
        // Two queries feed each row. readEntities holds the JSON content that BibleUiTools
        // renders, while versesDtos holds ids, titles, links and comments. Later code indexes both
        // lists with the same i, so they must have the same length and order.
        List<BibleReadEntity> readEntities = bibleReadDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), position);
        ArrayList<VersesDto> versesDtos = new ArrayList(bibleReadDao.getVerse(bibleId, position));
        // An early return leaves the rest of the recycled holder showing whatever it bound last.
        if (versesDtos.isEmpty()) { //防止数据并没有查出来，导致崩溃
            return;
        }
        viewHolder.topTitle.setText(chapterTitle(versesDtos.get(0).getBn(), versesDtos.get(0).getCid()));
        viewHolder.topTitle.setTextColor(textColor);
        viewHolder.topTitle.setTextSize(textSize + 2);
        if (typeface != null) {
            viewHolder.topTitle.setTypeface(typeface);
        } else {
            viewHolder.topTitle.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // A fresh BibleUiTools per bind gets the current selection ids and routes taps. A body tap
        // parses the entity's ids and reports onChoose. A long press reports onPress only while
        // press-to-search is on. Link taps go to clickListene, which must be set through
        // settBibleClick before a link is tapped.
        BibleUiTools tools = new BibleUiTools(mActivity, PersonPre.getReadingBibleId());
        tools.setSelectIdList(verseChoose);
        tools.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity readEntity, String str) {
                int book = Integer.parseInt(readEntity.getBid());
                int chapter = Integer.parseInt(readEntity.getCid());
                int verse = Integer.parseInt(readEntity.getVid());
                homeChooseListener.onChoose(bibleId, book, chapter, verse, position);
            }

            @Override
            public void onBodyLongClick(BibleReadEntity readEntity, String str) {
                if (PersonPre.getPressToSearch()) {
                    int book = Integer.parseInt(readEntity.getBid());
                    int chapter = Integer.parseInt(readEntity.getCid());
                    int verse = Integer.parseInt(readEntity.getVid());
                    homeChooseListener.onPress(bibleId, book, chapter, verse, position);
                }
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                clickListene.onLinkClick(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                clickListene.onLinkWordsClick(underlineEntity);
            }
        });
        // A chapter id of 0 marks an intro item. With intros off, every part of the item is hidden
        // so it collapses; with intros on, the title shows and the chapter image never does.
        if (versesDtos.get(0).getCid() == 0) {
            if (needShowIntro) {
                viewHolder.topEmpty.setVisibility(View.VISIBLE);
                viewHolder.topTitle.setVisibility(View.VISIBLE);
                viewHolder.chapterContainer.setVisibility(View.GONE);
                if (needShowVideo) {
                    viewHolder.bookVideo.setVisibility(View.VISIBLE);
                    // The value passed to setOri picks the frame: 2 selects the fixed horParam,
                    // and any other value selects the width-based verParam.
                    if (ori == 2) {
                        viewHolder.bookVideo.setLayoutParams(horParam);
                    } else {
                        viewHolder.bookVideo.setLayoutParams(verParam);
                    }
                    // The video url is built from the book id alone, and the title is the book
                    // name plus the video_intro string.
                    String url = NumSetUtils.getVideoUrl(versesDtos.get(0).getBid());
                    String title = versesDtos.get(0).getBn() + " " + mContext.getString(R.string.video_intro);

                    SuperPlayerModel model = new SuperPlayerModel();
                    model.title = title;
                    model.url = url;
                    model.placeholderImage = PersonPre.getDark() ? R.drawable.wd_bible_logo_dark : R.drawable.wd_bible_logo_light;
                    viewHolder.bookVideo.showSeepView(true);
                    viewHolder.bookVideo.showTopView(false);
                    viewHolder.bookVideo.upMoreViewText(mActivity.getString(R.string.more_video));
                    // resetPlayer and initData run before playWithModel on every bind of an intro
                    // item with video enabled, so the listener already holds this player view when
                    // playback is requested.
                    videoDataListener.resetPlayer();
                    videoDataListener.initData(viewHolder.bookVideo);
                    model.playAction = 1;
                    viewHolder.bookVideo.playWithModel(model);
                    viewHolder.bookVideo.showOrHideBackBtn(false);
                    // Only full-screen start and stop, playing and share-to-TV are forwarded; the
                    // other callbacks are left empty. onPlaying passes this item's position and
                    // model, and share passes the model's url.
                    viewHolder.bookVideo.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
                        @Override
                        public void onStartFloatWindowPlay() {
                        }

                        @Override
                        public void onClickSmallReturnBtn() {
                        }

                        @Override
                        public void onStartFullScreenPlay() {
                            videoDataListener.onStartFullScreenPlay();
                        }

                        @Override
                        public void onStopFullScreenPlay() {
                            videoDataListener.onStopFullScreenPlay();
                        }

                        @Override
                        public void onClickFloatCloseBtn() {
                        }

                        @Override
                        public void onPlaying() {
                            videoDataListener.onPlaying(position, model);
                        }

                        @Override
                        public void onPlayEnd() {
                        }

                        @Override
                        public void onError(int code) {
                        }

                        @Override
                        public void onPicInPic() {
                        }

                        @Override
                        public void onMoreVideo() {
                        }

                        @Override
                        public void onShareToTv() {
                            videoDataListener.doShareToTv(model.url);
                        }

                        @Override
                        public void helpVideoShare() {
                        }

                        @Override
                        public void helpVideoBottomSpeedClick() {
                        }

                        @Override
                        public void helpVideoDiscuss() {
                        }
                    });
                } else {
                    viewHolder.bookVideo.setVisibility(View.GONE);
                }

                // The intro body uses the same layout choice as a normal chapter. Outside reading
                // mode, an entity cid of "0" leads to textLineJJ with a verParam that has no left
                // indent, a top margin from verse spacing and a bottom margin from line spacing,
                // and only while the live intro preference is on.
                viewHolder.bibleAllData.setVisibility(View.VISIBLE);
                viewHolder.lastBottom.setVisibility(View.GONE);
                viewHolder.textVerLine.removeAllViews();
                if (readMode) {
                    viewHolder.bibleChapterText.setVisibility(View.GONE);
                    viewHolder.textVerLine.setVisibility(View.VISIBLE);
                    textBookSet(viewHolder.textVerLine, readEntities, tools);
                } else {
                    viewHolder.bibleChapterText.setVisibility(View.GONE);
                    viewHolder.textVerLine.setVisibility(View.VISIBLE);
                    // Reads the first entity, so an intro chapter needs at least one read entity.
                    if (readEntities.get(0).getCid().equals("0")) {
                        int lineSpace = DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                        LinearLayout.LayoutParams verParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        verParam.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpace);
                        if (PersonPre.getIntroVisible()) {
                            textLineJJ(viewHolder.textVerLine, readEntities, tools, verParam);
                        }
                    } else {
                        textLineSet(viewHolder.textVerLine, versesDtos, position, versesDtos.get(0).getCid(), versesDtos.get(0).getBid(), readEntities, tools);
                    }
                }
            } else {
                viewHolder.topEmpty.setVisibility(View.GONE);
                viewHolder.topTitle.setVisibility(View.GONE);
                viewHolder.chapterContainer.setVisibility(View.GONE);
                viewHolder.bookVideo.setVisibility(View.GONE);

                viewHolder.bibleAllData.setVisibility(View.GONE);
                viewHolder.lastBottom.setVisibility(View.GONE);
            }
        } else {
            viewHolder.topTitle.setVisibility(View.VISIBLE);
            viewHolder.bookVideo.setVisibility(View.GONE);
            viewHolder.bibleAllData.setVisibility(View.VISIBLE);
            // The image shows only when images are enabled and this chapter's book-chapter key is
            // absent from imageNoList; book 1 chapter 3 is checked as 1-3. A tap reports onChoose
            // with show_photo in place of a Bible id, the book and chapter, and verse -1.
            if (needShowImg && !imageNoList.contains(versesDtos.get(0).getBid() + "-" + versesDtos.get(0).getCid())) {
                viewHolder.chapterContainer.setVisibility(View.VISIBLE);
                GlideHelper.showChapterImg(NumSetUtils.getImgUrl(versesDtos.get(0).getBid(), versesDtos.get(0).getCid()), viewHolder.chapterImg);
                viewHolder.chapterImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        homeChooseListener.onChoose("show_photo", versesDtos.get(0).getBid(), versesDtos.get(0).getCid(), -1, position);
                    }
                });
                //背景图片
                viewHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo);
            } else {
                viewHolder.chapterContainer.setVisibility(View.GONE);
            }
            // Old verse views are removed before every rebuild, because textVerLine belongs to a
            // recycled holder.
            viewHolder.textVerLine.removeAllViews();
            if (readMode) {
                viewHolder.bibleChapterText.setVisibility(View.GONE);
                viewHolder.textVerLine.setVisibility(View.VISIBLE);
                textBookSet(viewHolder.textVerLine, readEntities, tools);
            } else {
                viewHolder.bibleChapterText.setVisibility(View.GONE);
                viewHolder.textVerLine.setVisibility(View.VISIBLE);
                // This test reads the entity list's string cid, while the outer branch tested the
                // numeric cid of versesDtos.
                if (readEntities.get(0).getCid().equals("0")) {
                    int lineSpace = DensityUtil.dip2px(PersonPre.getLineSpaceSave());
                    LinearLayout.LayoutParams verParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    verParam.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpace);
                    if (PersonPre.getIntroVisible()) {
                        textLineJJ(viewHolder.textVerLine, readEntities, tools, verParam);
                    }
                } else {
                    textLineSet(viewHolder.textVerLine, versesDtos, position, versesDtos.get(0).getCid(), versesDtos.get(0).getBid(), readEntities, tools);
                }
            }
        }
        //背景图片
        viewHolder.backImg.setImageResource(PersonPre.getDark() ? R.drawable.bible_logo_dark : R.drawable.bible_logo);
    }

    //正常模式的整本书设置整本书
    private void textBookSet(LinearLayout textVerLine, List<BibleReadEntity> readEntities, BibleUiTools tools) {
        // Continuous reading layout. The text size follows easy mode or the normal size and is
        // used for both verse numbers and text. Each segment with f == 1 gets its own SgTextView.
        // All other segments are appended to bookTextSpan, which is flushed as one TextView before
        // each f == 1 segment and once after the loop, so runs of text form one paragraph and the
        // order is kept.
        boolean introVisible = PersonPre.getIntroVisible();
        boolean showVerseNum = PersonPre.getIsVerseNumShow();
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpace = DensityUtil.dip2px(lineSpaceSave);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpace);
        // An intro chapter skips paragraph merging. textLineJJ gets a verParam indented by the
        // text size in dp, so a size of 18 gives an 18 dp left indent.
        if ("0".equals(readEntities.get(0).getCid())) {
            LinearLayout.LayoutParams verParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            verParam.setMargins(DensityUtil.dip2px(textSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpace);
            if (introVisible) {
                textLineJJ(textVerLine, readEntities, tools, verParam);
            }
        } else {

            SpannableStringBuilder bookTextSpan = new SpannableStringBuilder();
            boolean beforeTitle = false;

            for (int i = 0; i < readEntities.size(); i++) {
                BibleReadEntity model = readEntities.get(i);
                // The markers survive JSON parsing and BibleUiTools so that
                // italicizeItalicAndRemoveMarkers can find them later. The next verse's content,
                // parsed below, is not converted, because only its first segment's f flag is read.
                String content = model.getContent().replace("<i>","▶").replace("</i>","◀"); //把<i></i>替换为标记符
                List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                tools.setTextSize(textSize);
                tools.setVerseSize(textSize);
                String vid = model.getVid();
                if (!model.getCid().equals("0")) {//普通章节
                    List<NewBibleTextEntity> newBibleTextEntitiesAfter = null;
                    // For the last segment of a verse, the first segment of the next verse stands
                    // in as its follower; the last verse of the chapter has none.
                    if (i < readEntities.size() - 1) {
                        newBibleTextEntitiesAfter = Tools.getJson2ArrayList(readEntities.get(i + 1).getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                        }.getType());
                    }
                    // Reset for every verse, so it holds this verse's vid only after an earlier
                    // segment of the same verse was output. setVidText receives both values.
                    String lastVid = "";
                    for (int j = 0; j < newBibleTextEntities.size(); j++) {
                        // Segments with empty text are skipped entirely and change neither
                        // beforeTitle nor lastVid.
                        if (TextUtils.isEmpty(newBibleTextEntities.get(j).getD()))
                            continue;
                        // Despite the names, typeBefore is the following segment (j+1) and
                        // typeAfter is the preceding one (j-1).
                        NewBibleTextEntity typeBefore = null;
                        if (j < newBibleTextEntities.size() - 1) {
                            typeBefore = newBibleTextEntities.get(j + 1);
                        }
                        NewBibleTextEntity typeAfter = null;
                        if (j > 0) {
                            typeAfter = newBibleTextEntities.get(j - 1);
                        }
                        boolean newTitle = false;
                        if (newBibleTextEntities.get(j).getB() > 0) { //标题正常标签
                            newTitle = true;
                        }
                        // isSingle ends false only when the following segment, or at the end of a
                        // verse the next verse's first segment, has f == 1. In that case
                        // beforeTitle is recomputed from whether the preceding segment has f == 2,
                        // or reset to false when the follower comes from the next verse. Both
                        // values go to getTextBuiledrHome to choose the style.
                        boolean isSingle = true;
                        if (typeBefore != null) {
                            if (typeBefore.getF() != 1) {  //下一段是正文标签
                                isSingle = true;
                            } else { //下一段段不是正文标签，再判断上一段类型才能决定样式
                                isSingle = false;
                                beforeTitle = typeAfter != null && typeAfter.getF() == 2;
                            }
                        } else {
                            if (newBibleTextEntitiesAfter != null) { //下一节的
                                if (newBibleTextEntitiesAfter.size() > 0 && newBibleTextEntitiesAfter.get(0).getF() == 1) {
                                    isSingle = false;
                                    beforeTitle = false;
                                }
                            }
                        }

                        List<NewBibleTextEntity> chapterResult = new ArrayList<>();
                        chapterResult.add(newBibleTextEntities.get(j));
                        SpannableStringBuilder tvBody;
                        if (isSingle) {
                            tvBody = tools.getTextBuiledrHome(model, chapterResult, true, false, beforeTitle);
                        } else {
                            tvBody = tools.getTextBuiledrHome(model, chapterResult, false, false, beforeTitle);
                        }
                        // An f == 1 segment starts its own view, so any text collected before it
                        // is flushed first to keep the order on screen.
                        if (newBibleTextEntities.get(j).getF() == 1) {

                            //之前的内容输出
                            if (!TextUtils.isEmpty(bookTextSpan)) {
                                setBuilderItalic(bookTextSpan, tvParams, textVerLine, tools);
                                bookTextSpan.clear();
                            }
                            // The layout margin is twice the text size in px, so a size of 18
                            // gives dip2px(18) * 2. Line spacing adds the saved spacing converted
                            // to px. tvParams is shared by every view this call creates.
                            SgTextView tvBodyTop = new SgTextView(mActivity);
                            tvBodyTop.setGravity(Gravity.TOP);
                            tvBodyTop.setLayoutParams(tvParams);
                            tvBodyTop.setLayoutMargin(DensityUtil.dip2px(textSize) * 2);
                            tvBodyTop.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                            tvBodyTop.setTextColor(getTextColor());
                            tvBodyTop.setTextSize(textSize);
                            // With press-to-search on, the press is flagged as long on tools, and
                            // the first ClickableSpan found in bookTextSpan across the body view's
                            // selection range is run. Returning true consumes the press either
                            // way.
                            tvBodyTop.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (PersonPre.getPressToSearch()) {
                                        tools.setLongClick(true);
                                        Spannable spannable;
                                        if (tvBody instanceof Spannable) {
                                            spannable = (Spannable) tvBody;
                                        } else {
                                            spannable = null;
                                        }
                                        int off = tvBodyTop.getTv_body().getSelectionStart();
                                        int endOff = tvBodyTop.getTv_body().getSelectionEnd();
                                        ClickableSpan[] cSpans = spannable.getSpans(off, endOff, ClickableSpan.class);
                                        if (cSpans != null && cSpans.length > 0) {
                                            cSpans[0].onClick(tvBodyTop.getTv_body());
                                        }
                                    }
                                    return true;
                                }
                            });
                            // Markers become italic spans before setText, so the view never shows
                            // the marker glyphs.
                            italicizeItalicAndRemoveMarkers(tvBody);
                            tvBodyTop.setText(tvBody);
                            if (typeface != null) {
                                tvBodyTop.setTypeface(typeface);
                            } else {
                                tvBodyTop.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                            }
                            tvBodyTop.setVidText(vid, lastVid);
                            if (model.getCid().equals("0")) { //如果是连放起来，不显示节号
                                int colorS = ContextCompat.getColor(mActivity, R.color.transparent);
                                tvBodyTop.setVidTextColor(colorS);
                            }
                            // Records whether this segment is a title, so the next segment's
                            // styling knows a title came before it.
                            beforeTitle = newTitle;
                            textVerLine.addView(tvBodyTop);
                            lastVid = vid;
                        } else {
                            // With intro off, only segments of non-intro verses are collected;
                            // with intro on, every segment is. Either way beforeTitle follows this
                            // segment's title flag.
                            if (!introVisible) {
                                if (!model.getCid().equals("0")) {
                                    beforeTitle = newTitle;
                                    bookTextSpan.append(tvBody);
                                }
                            } else {

                                if (showVerseNum) {
                                    String tvBodyStr = tvBody.toString();
                                    Tools.getStrInStrinNum("\u3000", tvBodyStr);
                                }
                                beforeTitle = newTitle;
                                bookTextSpan.append(tvBody);
                            }

                            // Segments with f of 2, 3 or 4 leave lastVid as it was, so a later
                            // text segment of the same verse still sees the earlier value.
                            if (newBibleTextEntities.get(j).getF() == 2 || newBibleTextEntities.get(j).getF() == 4 || newBibleTextEntities.get(j).getF() == 3) {
                            } else {
                                lastVid = vid;
                            }
                        }
                    }
                }

            }
            // Final flush for text collected after the last f == 1 segment; an empty builder adds
            // nothing.
            setBuilderItalic(bookTextSpan, tvParams, textVerLine, tools);
        }
    }

    //输出样式
    public void setBuilderItalic(SpannableStringBuilder bookTextSpan, LinearLayout.LayoutParams tvParams, LinearLayout textVerLine, BibleUiTools tools) {
        // Does nothing for an empty builder. Otherwise it puts the collected spans into a new
        // TextView with the Bible typeface (or bold or default), the cached line spacing and the
        // caller's params. It then clears the builder so the next run starts empty. The
        // LinkMovementMethod makes ClickableSpans in the text respond to taps.
        if (!TextUtils.isEmpty(bookTextSpan)) {
            TextView tvBody = new TextView(mContext);
            if (typeface != null) {
                tvBody.setTypeface(typeface);
            } else {
                tvBody.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            tvBody.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
            tvBody.setLayoutParams(tvParams);
            tvBody.setTextColor(getTextColor());
            italicizeItalicAndRemoveMarkers(bookTextSpan);
            tvBody.setText(bookTextSpan);
            tvBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {
                        tools.setLongClick(true);
                        Spannable spannable;
                        if (tvBody.getText() instanceof Spannable) {
                            spannable = (Spannable) tvBody.getText();
                        } else {
                            spannable = null;
                        }
                        int off = tvBody.getSelectionStart();
                        int endOff = tvBody.getSelectionEnd();
                        ClickableSpan[] cSpans = spannable.getSpans(off, endOff, ClickableSpan.class);
                        if (cSpans != null && cSpans.length > 0) {
                            cSpans[0].onClick(tvBody);
                        }
                    }
                    return true;
                }
            });
            tvBody.setMovementMethod(LinkMovementMethod.getInstance());
            textVerLine.addView(tvBody);
            bookTextSpan.clear();
        }
    }

// 把标记符之间的内容设为斜体，并移除标记符
    private void italicizeItalicAndRemoveMarkers(SpannableStringBuilder sp) {
        // Pairs the n-th ▶ with the n-th ◀ by their positions in the original string. Each pair
        // puts an ITALIC span on the text between the markers. The end marker is deleted before
        // the start marker, so startIdx still points at the start marker. removeOffset counts
        // deleted characters so that positions taken from the original string still match the
        // shrinking builder; spans shift with deletions on their own.
        String input = sp.toString();
        // Returns early when the text contains neither marker, leaving it unchanged.
        if (!input.contains("▶") && !input.contains("◀")) {
            return;
        }

        List<Integer> boldStartIdx = getMarkerPositions(input, "▶");
        List<Integer> boldEndIdx = getMarkerPositions(input, "◀");

        // Extra end markers are dropped from the tail of the list so each kept one has a start.
        // The dropped ones stay in the text until the cleanup below deletes them.
        while (boldEndIdx.size() > boldStartIdx.size()) {
            boldEndIdx.remove(boldEndIdx.size() - 1);  // 去掉多余的结束标记
        }

        int removeOffset = 0;  // 因为标记符移除后，字符串长度会发生变化，所以要跟踪偏移量

        for (int i = 0; i < boldStartIdx.size(); i++) {
            // Worked example: a▶bc◀d▶e◀ has starts [1, 6] and ends [4, 8]. Pair 0 italicises 2..4
            // (bc), then deletes index 4 and index 1, leaving abcd▶e◀ with an offset of 2. Pair 1
            // becomes 4 and 6, italicises e and deletes both markers, giving abcde with bc and e
            // in italics.
            int startIdx = boldStartIdx.get(i) - removeOffset;
            // A start marker with no matching end runs to the end of the current text, and no end
            // marker is deleted for it.
            int endIdx = (boldEndIdx.size() > i ? boldEndIdx.get(i) : input.length()) - removeOffset;

            // 设置斜体
            StyleSpan boldSpan = new StyleSpan(Typeface.ITALIC);
            sp.setSpan(boldSpan, startIdx + 1, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 移除结束标记
            if (boldEndIdx.size() > i) {
                sp.delete(endIdx, endIdx + 1);
                removeOffset++;
            }

            // 移除起始标记
            sp.delete(startIdx, startIdx + 1);
            removeOffset++;
        }

        // Cleanup for markers that pairing left behind, deleted from the last index back so the
        // earlier indexes stay valid.
        if (sp.toString().contains("▶")) {
            List<Integer> boldStartIdx1 = getMarkerPositions(sp.toString(), "▶");
            // 从后往前移除标记，避免移除后的下标变化
            for (int i = boldStartIdx1.size() - 1; i >= 0; i--) {
                int startIdx = boldStartIdx1.get(i);
                sp.delete(startIdx, startIdx + 1);
            }
        }

        if (sp.toString().contains("◀")) {
            List<Integer> boldEndIdx1 = getMarkerPositions(sp.toString(), "◀");
            // 从后往前移除标记，避免移除后的下标变化
            for (int i = boldEndIdx1.size() - 1; i >= 0; i--) {
                int endIdx = boldEndIdx1.get(i);
                sp.delete(endIdx, endIdx + 1);
            }
        }
    }

    // 获取标记符的位置
    private List<Integer> getMarkerPositions(String str, String marker) {
        // Returns every index of the marker in ascending order. Each search restarts one past the
        // last hit, so adjacent markers are all found; no match gives an empty list.
        List<Integer> positions = new ArrayList<>();
        int idx = str.indexOf(marker);
        while (idx >= 0) {
            positions.add(idx);
            idx = str.indexOf(marker, idx + 1);
        }
        return positions;
    }

    //特殊样式
    private void textLineJJ(LinearLayout textVerLine, List<BibleReadEntity> readEntities, BibleUiTools tools, LinearLayout.LayoutParams verParam) {
        // Intro-chapter layout. For each entity it adds an optional title TextView, then one
        // TextView per non-empty text segment, all with link taps enabled. If any segment of an
        // entity has t > 0, its segments use the caller's verParam; otherwise they use tvParams,
        // with a verse-spacing top margin and a line-spacing bottom margin.
        int lineSpaceSave = PersonPre.getLineSpaceSave();
        int textSize1 = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpace = DensityUtil.dip2px(lineSpaceSave);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpace);
        String cid = readEntities.get(0).getCid();
        String bid = readEntities.get(0).getBid();
        for (int i = 0; i < readEntities.size(); i++) {
            BibleReadEntity model = readEntities.get(i);
            String content = model.getContent();
            List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            tools.setTextSize(textSize1);
            tools.setVerseSize(textSize1);

            String vid = model.getVid();
            // When jumps names this verse, tools' selection list is replaced with just that
            // verse's id, and it stays that way for the entities that follow in the loop.
            if (jumps.equals(bid + "%" + cid + "%" + vid)) {
                List<String> tagIds = new ArrayList<>();
                tagIds.add(getHighId(vid, cid, bid, PersonPre.getReadingBibleId()));
                tools.setSelectIdList(tagIds);
            }
            //处理标题
            SpannableStringBuilder tvTitle = tools.getTextBuiledrOnlyTitleNoLine(model, newBibleTextEntities);
            if (!TextUtils.isEmpty(tvTitle)) {
                // Before every title except one on the first entity, an empty TextView is added as
                // a spacer.
                if (i > 0) {
                    textVerLine.addView(new TextView(mContext));
                }
                TextView tvTag = new TextView(mContext);
                if (typeface != null) {
                    tvTag.setTypeface(typeface);
                } else {
                    tvTag.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                tvTag.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                tvTag.setLayoutParams(tvParams);
                tvTag.setTextColor(getTextColor());
                tvTag.setTextSize(textSize1);
                tvTag.setText(tvTitle);
                tvTag.setMovementMethod(LinkMovementMethod.getInstance());
                textVerLine.addView(tvTag);
            }

            boolean isTitle = false;
            for (NewBibleTextEntity bibleTextEntity : newBibleTextEntities) {
                if (bibleTextEntity.getT() > 0) {//粗体状态
                    isTitle = true;
                }
            }

            for (NewBibleTextEntity bibleTextEntity : newBibleTextEntities) {
                List<NewBibleTextEntity> chapterResult = new ArrayList<>();
                chapterResult.add(bibleTextEntity);
                SpannableStringBuilder tvBody;
                // Each segment is built on its own, so a segment that renders empty adds no view.
                tvBody = tools.getTextBuiledrOnlyText(model, chapterResult);
                //根据所有title是否空决定第二层样式
                if (!TextUtils.isEmpty(tvBody)) {
                    TextView tvTag = new TextView(mContext);
                    if (typeface != null) {
                        tvTag.setTypeface(typeface);
                    } else {
                        tvTag.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    tvTag.setLineSpacing(DensityUtil.dip2px(lineSpaceSave), 1);
                    if (isTitle) {
                        tvTag.setLayoutParams(verParam);
                    } else {
                        tvTag.setLayoutParams(tvParams);
                    }
                    tvTag.setTextSize(textSize1);
                    tvTag.setTextColor(getTextColor());
                    tvTag.setText(tvBody);
                    tvTag.setMovementMethod(LinkMovementMethod.getInstance());
                    textVerLine.addView(tvTag);
                }
            }
        }
    }


    /**
     * Both overloads join the fields as bibleId, book, chapter, verse, even though the parameters
     * take the verse first: getHighId(16, 3, 43, B) gives B&43&3&16. This is the format of
     * verseChoose entries and of verse view tags.
     */
    private String getHighId(int vId, int cId, int bId, String bvId) {
        return bvId + "&" + bId + "&" + cId + "&" + vId;
    }

    private String getHighId(String vId, String cId, String bId, String bvId) {
        return bvId + "&" + bId + "&" + cId + "&" + vId;
    }

    /**
     * An intro item shows only the book name. Chapter 1 shows the book name above a blank line
     * when bibleReadDao.hasSum is false for the reading Bible. Every other chapter shows only the
     * formatted chapter_name string.
     */
    private String chapterTitle(String name, int chapter) {

        if (chapter == 0) { //介绍章
            return name;
        } else {
            if (chapter == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
                return name + "\n\n" + mContext.getString(R.string.chapter_name, chapter);
            } else {
                return mContext.getString(R.string.chapter_name, chapter);
            }
        }
    }

    //按照节来划分设置逐节模式
    private void textLineSet(LinearLayout textVerLine, List<VersesDto> verLists, int position,
                             int chapter, int book, List<BibleReadEntity> readEntities, BibleUiTools tools) {
        // Verse-by-verse layout with views tagged for lookup. Each verse TextView is tagged with
        // its getHighId string. Optional title and comment views are tagged
        // bibleId#book#chapter#index#title or #comment, where index is the list index, not the
        // verse id. verParam gives every view only a verse-spacing top margin.
        LinearLayout.LayoutParams verParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        verParam.setMargins(0, DensityUtil.dip2px(verseSpace), 0, 0);

        // The views are rebuilt when the container has no more than the verse count minus 2
        // children, or lacks this chapter's verse-1 tag, which means it holds other content.
        // Otherwise the existing views are restyled in place. A 31-verse chapter with 29 or fewer
        // children is rebuilt.
        if (textVerLine.getChildCount() <= verLists.size() - 2 ||
                textVerLine.findViewWithTag(getHighId(1, chapter, book, bibleId)) == null) {
            textVerLine.removeAllViews();
            for (int i = 0; i < verLists.size(); i++) {
                TextView itemTextView = new TextView(mContext);
                itemTextView.setTextColor(textColor);
                // Verse text uses the Bible typeface only when it is set, is not DEFAULT and
                // JudgeUtils accepts the Bible's language; otherwise it falls back to the default
                // face. Either way, bold follows the user setting.
                if (typeface == null || typeface.equals(Typeface.DEFAULT) || !JudgeUtils.isInLanguage(language)) {
                    itemTextView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                } else {
                    itemTextView.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                }
                itemTextView.setIncludeFontPadding(true);
                itemTextView.setLayoutParams(verParam);
                itemTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                itemTextView.setTextSize(textSize);
                int finalI = i;
                itemTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            // The verse reported is the list index plus 1, so it matches the verse
                            // id only when ids run from 1 without gaps.
                            homeChooseListener.onPress(bibleId, book, chapter, finalI + 1, position);
                        }
                        return true;
                    }
                });
                //样式显示部分
                //标题
                if (!TextUtils.isEmpty(verLists.get(i).getTitle()) || !TextUtils.isEmpty(verLists.get(i).getLinks())) {
                    TextView tvTag = new TextView(mContext);
                    if (typeface != null && JudgeUtils.isInLanguage(language)) {
                        tvTag.setTypeface(typeface);
                    } else {
                        tvTag.setTypeface(Typeface.DEFAULT);
                    }
                    tvTag.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                    tvTag.setTextColor(textColor);
                    BibleReadEntity model = readEntities.get(i);
                    String content = model.getContent();
                    List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    tools.setTextSize(textSize);
                    SpannableStringBuilder tv1 = tools.getTextBuiledrOnlyTitle(model, newBibleTextEntities);
                    tvTag.append(tv1);
                    tvTag.setMovementMethod(LinkMovementMethod.getInstance());
                    tvTag.setLayoutParams(verParam);
                    tvTag.setTag(bibleId + "#" + book + "#" + chapter + "#" + i + "#" + "title");
                    if (showVerseTitleAndLink) {
                        tvTag.setVisibility(View.VISIBLE);
                    } else {
                        tvTag.setVisibility(View.GONE);
                    }
                    textVerLine.addView(tvTag);
                }
                //批注
                if (!TextUtils.isEmpty(verLists.get(i).getComment())) {
                    TextView tvTag = new TextView(mContext);
                    tvTag.setTextColor(textColor);
                    tvTag.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                    if (typeface != null && JudgeUtils.isInLanguage(language)) {
                        tvTag.setTypeface(typeface);
                    } else {
                        tvTag.setTypeface(Typeface.DEFAULT);
                    }
                    tvTag.setLayoutParams(verParam);
                    // Comments are drawn 2 units smaller than the verse text.
                    tvTag.setTextSize(textSize - 2);
                    tvTag.setText(verLists.get(i).getComment());
                    tvTag.setTag(bibleId + "#" + book + "#" + chapter + "#" + i + "#" + "comment");
                    if (showVerseTitleAndLink) {
                        tvTag.setVisibility(View.VISIBLE);
                    } else {
                        tvTag.setVisibility(View.GONE);
                    }
                    textVerLine.addView(tvTag);
                }

                SpannableStringBuilder text = new SpannableStringBuilder();
                // The prefix is the verse number, padding digits from verseNumberPadding, then a space. In a
                // 150-verse chapter, verse 7 becomes 766 and verse 42 becomes 426, so every number
                // takes three digits' width. The prefix is sized to verseSize in dp.
                SpannableString prefix = new SpannableString(verLists.get(i).getId() + verseNumberPadding(String.valueOf(verLists.get(i).getId()).length(), verLists.size()) + " ");
                prefix.setSpan(new AbsoluteSizeSpan(verseSize, true), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the padding digits are made transparent, so they reserve width without
                // showing.
                prefix.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), String.valueOf(verLists.get(i).getId()).length(), String.valueOf(verLists.get(i).getId()).length() + verseNumberPadding(String.valueOf(verLists.get(i).getId()).length(), verLists.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (showVerseNum) {
                    text.append(prefix);
                }

                BibleReadEntity model = readEntities.get(i);
                String content = model.getContent();
                List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                tools.setTextSize(textSize);
                SpannableStringBuilder tv = tools.getTextBuiledrOnlyText(model, newBibleTextEntities);
                // A jump highlight colors the whole verse text with selectColor; jumpLists
                // replaces jumps whenever it has entries.
                if (jumpLists.isEmpty()) {
                    if (jumps.equals(book + "%" + chapter + "%" + verLists.get(i).getId())) {
                        tv.setSpan(new ForegroundColorSpan(selectColor),
                                0, tv.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    if (jumpLists.contains(book + "%" + chapter + "%" + verLists.get(i).getId())) {
                        tv.setSpan(new ForegroundColorSpan(selectColor),
                                0, tv.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                text.append(tv);

                if (showVerseNum) {
                    // Hanging indent: the first line starts at 0, and wrapped lines start after
                    // the measured width of 66, or of 666 when the chapter has more than 99
                    // verses, so they line up past the verse number.
                    LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(0, (int) judgeTextView.getPaint().measureText(verLists.size() > 99 ? "666" : "66"));
                    text.setSpan(standard, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                itemTextView.setText(text);
                itemTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // The tag lets the restyle path and selection checks find this verse's view by its
                // getHighId string.
                itemTextView.setTag(getHighId(verLists.get(i).getId(), chapter, book, bibleId));
                textVerLine.addView(itemTextView);
            }
        } else {
            // Restyle path. The tags are recomputed from verLists and each view is looked up by
            // tag, so every verse view, and every title and comment view with content, must
            // already be in the container.
            List<String> tagIds = new ArrayList<>();
            List<String> titleIds = new ArrayList<>();
            List<String> commentIds = new ArrayList<>();
            for (int i = 0; i < verLists.size(); i++) {
                tagIds.add(getHighId(verLists.get(i).getId(), chapter, book, bibleId));
                if (!TextUtils.isEmpty(verLists.get(i).getComment())) {
                    commentIds.add(bibleId + "#" + book + "#" + chapter + "#" + i + "#" + "comment");
                }
                if (!TextUtils.isEmpty(verLists.get(i).getTitle())) {
                    titleIds.add(bibleId + "#" + book + "#" + chapter + "#" + i + "#" + "title");
                }
            }
            for (int i = 0; i < tagIds.size(); i++) {
                String tags = tagIds.get(i);
                TextView textView = textVerLine.findViewWithTag(tags);
                textView.setGravity(Gravity.TOP);
                textView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                textView.setLayoutParams(verParam);
                textView.setTextColor(textColor);
                if (typeface == null || !JudgeUtils.isInLanguage(language)) {
                    textView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                } else {
                    textView.setTypeface(typeface, isBold ? Typeface.BOLD : Typeface.NORMAL);
                }
                textView.setTextSize(textSize);
                SpannableStringBuilder text = new SpannableStringBuilder();
                // The verse number is read back from field 3 of the tag rather than from the dto.
                SpannableString prefix = new SpannableString(tags.split("&")[3] + verseNumberPadding(tags.split("&")[3].length(), verLists.size()) + " ");
                prefix.setSpan(new AbsoluteSizeSpan(verseSize, true), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                prefix.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), tags.split("&")[3].length(), tags.split("&")[3].length() + verseNumberPadding(tags.split("&")[3].length(), verLists.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (showVerseNum) {
                    text.append(prefix);
                }

                BibleReadEntity model = readEntities.get(i);
                String content = model.getContent();
                List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(content, new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                tools.setTextSize(textSize);
                SpannableStringBuilder tv = tools.getTextBuiledrOnlyText(model, newBibleTextEntities);
                // Unlike the rebuild path, this path colors verses selected in verseChoose as well
                // as jump targets.
                if (verseChoose.contains(tags)) {
                    tv.setSpan(new ForegroundColorSpan(selectColor), 0, tv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (jumpLists.isEmpty()) {
                    if (jumps.equals(book + "%" + chapter + "%" + tags.split("&")[3])) {
                        tv.setSpan(new ForegroundColorSpan(selectColor), 0, tv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    if (jumpLists.contains(book + "%" + chapter + "%" + tags.split("&")[3])) {
                        tv.setSpan(new ForegroundColorSpan(selectColor), 0, tv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                text.append(tv);

                if (showVerseNum) {
                    LeadingMarginSpan.Standard standard = new LeadingMarginSpan.Standard(0, (int) judgeTextView.getPaint().measureText(verLists.size() > 99 ? "666" : "66"));
                    text.setSpan(standard, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(text);
            }

            for (String tag : commentIds) {
                TextView tvTag = textVerLine.findViewWithTag(tag);
                tvTag.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                tvTag.setTextSize(textSize - 2);
                if (typeface != null && JudgeUtils.isInLanguage(language)) {
                    tvTag.setTypeface(typeface);
                } else {
                    tvTag.setTypeface(Typeface.DEFAULT);
                }
                tvTag.setTextColor(textColor);
                if (showVerseTitleAndLink) { //显示批注
                    tvTag.setVisibility(View.VISIBLE);
                } else {
                    tvTag.setVisibility(View.GONE);
                }
            }

            // Title views get their text rebuilt from the dto: the title bold at textSize + 2,
            // then any links appended in italics at textSize - 2. The list index comes from field
            // 3 of the tag.
            for (String tag : titleIds) {
                TextView tvTag = textVerLine.findViewWithTag(tag);
                tvTag.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                tvTag.setTextColor(textColor);
                if (typeface != null && JudgeUtils.isInLanguage(language)) {
                    tvTag.setTypeface(typeface);
                } else {
                    tvTag.setTypeface(Typeface.DEFAULT);
                }
                if (!TextUtils.isEmpty(verLists.get(Integer.parseInt(tag.split("#")[3])).getTitle())) {
                    SpannableString spstr1 = new SpannableString(verLists.get(Integer.parseInt(tag.split("#")[3])).getTitle());
                    spstr1.setSpan(new StyleSpan(Typeface.BOLD), 0, verLists.get(Integer.parseInt(tag.split("#")[3])).getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spstr1.setSpan(new AbsoluteSizeSpan(textSize + 2, true), 0, verLists.get(Integer.parseInt(tag.split("#")[3])).getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTag.setText(spstr1);
                }
                if (!TextUtils.isEmpty(verLists.get(Integer.parseInt(tag.split("#")[3])).getLinks())) {
                    SpannableString spstr = new SpannableString(verLists.get(Integer.parseInt(tag.split("#")[3])).getLinks());
                    spstr.setSpan(new StyleSpan(Typeface.ITALIC), 0, spstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spstr.setSpan(new AbsoluteSizeSpan(textSize - 2, true), 0, spstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTag.append(spstr);
                }
                if (showVerseTitleAndLink) {
                    tvTag.setVisibility(View.VISIBLE);
                } else {
                    tvTag.setVisibility(View.GONE);
                }
            }
        }
    }


    //正文颜色
    public int getTextColor() {
        // Dark mode uses fixed resource colors; otherwise the user's chosen colors apply. Reads
        // the cached isDark, so initAllSet must have loaded it first.
        return isDark ? mContext.getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    private int getSelectColor() {
        return isDark ? mContext.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    private int getDrawColor() {
        return isDark ? mContext.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    //经文解密
    private String getAESText(String str) {
        // Decodes with AES only for Bibles whose summary marks them encrypted; both paths then go
        // through TextChangeUtils.changeGodText.
        if (needNc) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(str));
        } else {
            return TextChangeUtils.changeGodText(str);
        }
    }

    /**
     * Returns padding digits that stretch a verse number to the widest number in the chapter. With
     * more than 98 verses, a 1-digit number gets 66 and a 2-digit number gets 6; otherwise only a
     * 1-digit number gets 6. Other digit counts get nothing. textLineSet draws the padding
     * transparent.
     */
    private String verseNumberPadding(int digitCount, int verseCount) {
        String padding = "";
        if (verseCount > 98) {
            switch (digitCount) {
                case 1:
                    padding = "66";
                    break;
                case 2:
                    padding = "6";
                    break;
            }
        } else {
            switch (digitCount) {
                case 1:
                    padding = "6";
                    break;
            }
        }
        return padding;
    }


    /**
     * ---------------------------------公开方法----------------------------------------
     */

    public int getAllChapter() {
        return allChapter;
    }

    public String getBibleId() {
        return bibleId;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what the next bind
     * highlights.
     */
    public List<String> getJumpLists() {
        return jumpLists;
    }

    public String getJumps() {
        return jumps;
    }

    public Typeface getTypefaceMap() {
        return typeface;
    }

    /**
     * Returns the adapter's own selection list rather than a copy, so callers see later toggles.
     */
    public List<String> getVerseChoose() {
        return verseChoose;
    }


    private HomeChooseListener homeChooseListener;
    /**
     * Set by setOri and read when an intro video binds: 2 picks horParam, and any other value
     * picks verParam.
     */
    int ori;

    public void setHomeChooseListener(HomeChooseListener homeChooseListener) {
        this.homeChooseListener = homeChooseListener;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setVideoDataListener(VideoDataListener videoDataListener) {
        this.videoDataListener = videoDataListener;
    }

    /**
     * Host-side video hooks. resetPlayer and initData run before each intro video plays, and the
     * rest receive the player events this adapter forwards.
     */
    public interface VideoDataListener {
        void resetPlayer();

        void initData(SuperPlayerView playerView);

        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onPlaying(int pos, SuperPlayerModel model);

        void doShareToTv(String url);
    }

    /**
     * Receives link and linked-word taps from every bound chapter; it must be set before any link
     * is tapped.
     */
    BibleUiTools.BibleClickListener clickListene;

    public void settBibleClick(BibleUiTools.BibleClickListener bibleClickListener) {
        clickListene = bibleClickListener;
    }
}
