/*
 * Shows one chapter's verses in a list for the voice reading screen, loading them through the host
 * activity's dao using the voice item's tid and the book and chapter ids passed as fragment
 * arguments. initWidget must run first: it wires the adapter and, through initParams, builds the
 * layout params that every row reuses. Outside callers push the playback position into
 * setSelectPosition, which moves the highlight and may scroll the list. Row taps, long presses and
 * span clicks feed the activity's selection set, whose keys are "book%chapter%verse" strings with
 * a 1-based verse number. A "typeface_change" EventBus message rebinds all rows.
 */
package com.calmenia.biblevip.read;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.OnSSBClick;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_voice_hor)
public class VoiceHorFragment extends BaseFragment {
    /**
     * Set in initWidget by casting getActivity(), so the host must be a VoiceReadActivity; it
     * stays null until then, which setSelectPosition checks for.
     */
    private VoiceReadActivity activity;
    @ViewInject(R.id.read_list)
    RecyclerView readList;

    private ReadListAdapter readListAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Verse-number and verse-text params shared by every row. They stay null until initParams
     * runs, and fillData only applies them when non-null.
     */
    private FrameLayout.LayoutParams layoutParams = null;
    private FrameLayout.LayoutParams textParam = null;

    /**
     * Book and chapter this page shows, read from the arguments once; they are also compared with
     * the binder's reading book and chapter.
     */
    private int bookId;
    private int chapterId;
    /**
     * Read only in initWidget, so initParams, resetLines and notifyDatas do not pick up a later
     * change to the bold setting.
     */
    private boolean isBold;
    @ViewInject(R.id.tv_sub)
    TextView tv_sub;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        EventBus.getDefault().register(this);
        // getArguments() must be non-null and carry both keys; a missing key yields 0.
        bookId = getArguments().getInt("BIBLE_VIPhor_read_book");
        chapterId = getArguments().getInt("BIBLE_VIPhor_read_chapter");
        activity = (VoiceReadActivity) getActivity();
        isBold = PersonPre.isTextBold();
        linearLayoutManager = new LinearLayoutManager(getContext());
        readList.setLayoutManager(linearLayoutManager);
        readListAdapter = new ReadListAdapter(readList);
        readList.setAdapter(readListAdapter);
        // Without a voice item, the method returns before loading verses, building params or
        // attaching listeners, so the list stays empty.
        if (activity.getVoiceListItemDto() == null) {
            return;
        }
        List<VersesDto> versesDtoList = activity.getBibleReadDao().getVerse(activity.getVoiceListItemDto().getTid(), bookId, chapterId);
        readListAdapter.setData(versesDtoList);
        // Must run before rows are bound, because fillData applies spaceParams to each row
        // container.
        initParams();

        readListAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                // Adapter positions are 0-based and verse numbers 1-based, so position 3 becomes
                // verse 4 in the selection key. The full rebind recolours every row that is now in
                // the selection set.
                activity.addChooseSelect(bookId, chapterId, position + 1);
                activity.showReadDoUi();
                readListAdapter.notifyDataSetChanged();
            }
        });

        readListAdapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {

            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                // Acts only when the press-to-search preference is on. It clears earlier choices
                // so the search gets exactly this verse. It returns false, so the event is not
                // reported as handled.
                if (PersonPre.getPressToSearch()) {
                    activity.clearAllChoose();
                    activity.addChooseSelect(bookId, chapterId, position + 1);
                    activity.showSearch();
                }
                return false;
            }
        });
        readList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state. Dragging or settling sets isOnScroll, and
                // setSelectPosition then skips auto-scrolling so it does not fight the user's
                // scroll.
                isOnScroll = newState != 0;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Only this message is handled. The activity refreshes its typeface first, so the rebind
        // reads the new activity.getTypeface() in fillData.
        if (event.getMessage().equals("typeface_change")) {
            activity.changeTextType();
            readListAdapter.notifyDataSetChanged();
        }
    }

    private int verseSpace;
    private boolean isOnScroll = false;

    /**
     * Full-width row params whose top margin adds the user's extra verse spacing, in dp, above
     * each verse.
     */
    private LinearLayout.LayoutParams spaceParams;

    /**
     * Rebuilds all shared layout params from the current preferences. Callers must rebind the list
     * afterwards for rows to use them.
     */
    private void initParams() {
        verseSpace = PersonPre.getVerseSpaceExtra();
        spaceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spaceParams.setMargins(0, DensityUtil.dip2px(verseSpace), 0, 0);

        // Off-screen TextView used only to measure how wide the verse-number column must be at the
        // current id text size.
        TextView test = new TextView(getContext());

        test.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        // A sample of three digits is used when the data holds more than 99 verses, otherwise two,
        // plus 5dp of padding. For example, 120 verses are measured with "666 ".
        int idWidth = (int) test.getPaint().measureText(readListAdapter.getData().size() > 99 ? "666 " : "66 ") + DensityUtil.dip2px(5);
        layoutParams = new FrameLayout.LayoutParams(idWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // For "HE", and for "HEGR" with a book id below 40, the number column sits at the end edge
        // and the text reserves its margin at the end. All other cases put the column at the
        // start. fillData's gravity choice mirrors these same conditions.
        if (activity.getVoiceListItemDto().getIso().equals("HE")) {
            textParam.setMarginEnd(idWidth + DensityUtil.dip2px(5));
            textParam.setMarginStart(DensityUtil.dip2px(10));
            layoutParams.gravity = Gravity.END;
        } else {
            if (activity.getVoiceListItemDto().getIso().equals("HEGR") && bookId < 40) {
                textParam.setMarginEnd(idWidth + DensityUtil.dip2px(5));
                textParam.setMarginStart(DensityUtil.dip2px(10));
                layoutParams.gravity = Gravity.END;
            } else {
                textParam.setMarginStart(idWidth + DensityUtil.dip2px(5));
                textParam.setMarginEnd(DensityUtil.dip2px(10));
            }
        }
        textParam.gravity = Gravity.CENTER_VERTICAL;
        // When the id size is smaller than the body size, the id is pushed down by the difference,
        // treated as dp. For example, body 18 and id 12 give topMargin dip2px(6). Otherwise
        // topMargin stays 0 on the freshly created params.
        if ((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()) < (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize())) {
            int mar = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - (PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            layoutParams.topMargin = DensityUtil.dip2px(mar);
        }

    }

    /**
     * Recomputes params from the current preferences and redraws every row. It behaves the same as
     * notifyDatas.
     */
    public void resetLines() {
        initParams();
        readListAdapter.notifyDataSetChanged();
    }

    /**
     * Parses the tapped image entity's text into underline entities. A lone word entity (type 1)
     * or a lone link entity (type 4) holding exactly one link opens the drag layout directly with
     * no dialog. Anything else is shown as clickable spans inside a single-button dialog.
     */
    private void showBibleDialog(UnderlineEntity entity) {
        Alert_Dialog_SingleBtn dialogDoubleBtn = new Alert_Dialog_SingleBtn(activity);
        dialogDoubleBtn.setBtnStr(activity.getString(R.string.close));
        dialogDoubleBtn.setTitleStr(entity.getFrom());
        dialogDoubleBtn.setCanceledOnTouchOutside(true);
        String source = entity.getmStr();
        BibleTextTools bibleTextTools = new BibleTextTools();
        List<UnderlineEntity> list = bibleTextTools.getUnderline(source);
        if (list.size() == 1) {
            UnderlineEntity underline = list.get(0);
            if (underline.getType() == 1) {
                activity.showDragLayoutWords(underline);
                return;
            }
            if (underline.getType() == 4) {
                List<BibleLinkEntity> linkEntities = new BibleTextTools().getLink(underline.getmStr());
                if (linkEntities.size() == 1) {
                    activity.showDragLayoutBible(linkEntities.get(0));
                    return;
                }
            }
        }
        BibleTextSSBClick ssbClick = new BibleTextSSBClick();
        // Dialog text colour follows dark mode only, unlike row colours, which also depend on the
        // read-style-back setting.
        int messageColor = ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        // Image and body parts return no ClickableSpan here, so inside the dialog only word
        // entries and links respond to taps.
        BibleTextSSBTools ssbTools = new BibleTextSSBTools(activity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan getImageClick(UnderlineEntity entity) {
                return null;
            }

            @Override
            public ClickableSpan getBodyTextClick() {
                return null;
            }

            @Override
            public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                return ssbClick.getWordText(messageColor, dialogDoubleBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutWords(entity);
                    }
                });
            }

            @Override
            public ClickableSpan getTextLink(BibleLinkEntity entity) {
                return ssbClick.getLickClick(messageColor, dialogDoubleBtn, new OnSSBClick() {
                    @Override
                    public void onClick() {
                        activity.showDragLayoutBible(entity);
                    }
                });
            }
        });
        SpannableStringBuilder ssb = ssbTools.getImageDialogSSB(list, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), messageColor);
        dialogDoubleBtn.setMessageStr(ssb);
        dialogDoubleBtn.show();
    }

    /**
     * Returns early when the fragment is not initialised, when the binder is reading another book
     * or chapter, or when the highlight is already on this position. This way only the matching
     * page reacts to playback updates.
     */
    public void setSelectPosition(final int selectPosition) {
        if (activity == null) {
            return;
        }
        if (activity.getMyBinder().getReadingBook() != bookId || activity.getMyBinder().getReadingChapter() != chapterId) {
            return;
        }
        // only follow the position while speaking
        if (activity.getMyBinder().getVoiceState() != 2) {
            return;
        }
        if (readListAdapter.getSelectPosition() == selectPosition) {
            return;
        }

        // Posts the work to the UI thread, so the view and adapter updates happen there whatever
        // thread calls this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_sub.setText("Position:"+selectPosition);
                tv_sub.setVisibility(View.GONE);
                // When the target lies in the visible range checked here, only the highlight
                // moves. Otherwise the list also scrolls the verse to the top edge, unless the
                // user is scrolling or the position is -1.
                if (selectPosition >= linearLayoutManager.findFirstVisibleItemPosition() && selectPosition < linearLayoutManager.findLastVisibleItemPosition()) {
                    if (readListAdapter.getSelectPosition() != selectPosition) {
                        readListAdapter.setSelectPosition(selectPosition);
                    }
                } else {
                    readListAdapter.setSelectPosition(selectPosition);
                    if (!isOnScroll && selectPosition != -1) {
                        linearLayoutManager.scrollToPositionWithOffset(selectPosition, 0);
                    }
                }
            }
        });
    }

    public void notifyDatas() {
        initParams();
        readListAdapter.notifyDataSetChanged();
    }

    private class ReadListAdapter extends BGARecyclerViewAdapter<VersesDto> {
        /**
         * Row highlighted by playback; -1 means none. It is separate from the activity's user
         * selection set, though both colour a row the same way.
         */
        private int selectPosition = -1;

        /**
         * Rebinds only the previous and new rows instead of the whole list. The previous row is
         * skipped when it was -1.
         */
        public void setSelectPosition(int selectPosition) {
            int oldPosition = this.selectPosition;
            this.selectPosition = selectPosition;
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(selectPosition);
        }

        public ReadListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_read);

        }

        /**
         * Parsers and click helpers shared by every bind of this adapter.
         */
        BibleTextTools bibleTextTools = new BibleTextTools();
        BibleTextSSBClick ssbClick = new BibleTextSSBClick();

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, VersesDto model) {
            FrameLayout v = helper.getView(R.id.verse_container);
            v.setLayoutParams(spaceParams);
            TextView voice_id = helper.getTextView(R.id.voice_id);
            TextView voice_text = helper.getTextView(R.id.voice_text);
            TextView voice_title = helper.getTextView(R.id.voice_title);
            TextView voice_comment = helper.getTextView(R.id.voice_comment);
            int voiceTextColor;
            voice_id.setText(String.valueOf(model.getId()));
            // There are two colour schemes. A row counts as highlighted when it is the playback
            // position or its key is in the activity's selection set; otherwise it gets the normal
            // text colour.
            if (PersonPre.getReadStyleBack()) {
                voice_id.setTextColor(ContextCompat.getColor(mContext,
                        R.color.select_white));
                if (selectPosition == position || activity.getSelectChoose().contains(bookId + "%" + chapterId + "%" + (position + 1))
                ) {
                    voiceTextColor = ContextCompat.getColor(mContext,
                            R.color.white);
                } else {
                    voiceTextColor = ContextCompat.getColor(mContext,
                            R.color.select_white);
                }
            } else {
                voice_id.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                if (selectPosition == position || activity.getSelectChoose().contains(bookId + "%" + chapterId + "%" + (position + 1))
                ) {
                    if (PersonPre.getDark()) {
                        voiceTextColor = getResources().getColor(R.color.select_white);
                    } else {
                        voiceTextColor = PersonPre.getBibleSelectColor();
                    }
                } else {
                    voiceTextColor = getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                }
            }

            // Built on every bind so its click handlers capture this row's position and colour.
            BibleTextSSBTools ssbTools = new BibleTextSSBTools(VoiceHorFragment.this.getActivity(), new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan getImageClick(UnderlineEntity entity) {

                    return ssbClick.getTextImage(voiceTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            VoiceHorFragment.this.showBibleDialog(entity);
                        }
                    });
                }

                @Override
                public ClickableSpan getBodyTextClick() {
                    return ssbClick.getBodyText(voiceTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            // Tapping plain body text behaves like tapping the row: it adds the
                            // verse to the selection and redraws.
                            activity.addChooseSelect(bookId, chapterId, position + 1);
                            activity.showReadDoUi();
                            readListAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public ClickableSpan getTextWordTextClick(UnderlineEntity entity) {
                    return ssbClick.getWordText(voiceTextColor, new OnSSBClick() {
                        @Override
                        public void onClick() {
                            activity.showDragLayoutWords(entity);
                        }
                    });
                }

                @Override
                public ClickableSpan getTextLink(BibleLinkEntity entity) {
                    int linkColor;
                    // Link colour ignores highlight state and follows only the scheme and
                    // dark-mode settings.
                    if (PersonPre.getReadStyleBack()) {
                        linkColor = ContextCompat.getColor(mContext,
                                R.color.select_white);
                    } else {
                        linkColor = getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                    }
                    return ssbClick.getLickClick(
                            linkColor, new OnSSBClick() {
                                @Override
                                public void onClick() {
                                    activity.showDragLayoutBible(entity);
                                }
                            });
                }
            });
            //标题模块
            if (!TextUtils.isEmpty(model.getTitle()) && PersonPre.getShowVerseTitle()) {
                voice_title.setVisibility(View.VISIBLE);
                voice_title.setLineSpacing(DensityUtil.dip2px((float) PersonPre.getLineSpaceSave()), 1f);
                // Title text is two units larger than body text, for example 18 when the body size
                // is 16.
                int titleSizePx = 2 + (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
                voice_title.setTextSize(titleSizePx);

                int titleColor;
                if (PersonPre.getReadStyleBack()) {
                    voice_title.setTextColor(ContextCompat.getColor(mContext,
                            R.color.select_white));
                    titleColor = ContextCompat.getColor(mContext,
                            R.color.select_white);
                } else {
                    voice_title.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    titleColor = getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light);
                }
                SpannableStringBuilder ssb = ssbTools.getTitleBuilder(model.getTitle(), titleColor, titleSizePx);
                // The bold span covers only the title text. Links are appended afterwards and fall
                // outside its range.
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                voice_title.setText(ssb);
                if (activity.getTypeface() != null) {
                    voice_title.setTypeface(activity.getTypeface(), Typeface.BOLD);
                } else {
                    voice_title.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> linkEntities = bibleTextTools.getLink(model.getLinks());
                    SpannableStringBuilder tempSSB = ssbTools.getTitleLink(linkEntities, titleSizePx);
                    voice_title.append(tempSSB);
                }
                // Needed so the ClickableSpans in the title receive taps.
                voice_title.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                voice_title.setVisibility(View.GONE);
            }

            //注释模块
            if (!TextUtils.isEmpty(model.getComment())) {
                voice_comment.setVisibility(View.VISIBLE);
                voice_comment.setText(model.getComment());
                voice_comment.setLineSpacing(DensityUtil.dip2px((float) PersonPre.getLineSpaceSave()), 1f);
                int size = (PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()) - 2;
                voice_comment.setTextSize(size);
                if (PersonPre.getReadStyleBack()) {
                    voice_comment.setTextColor(ContextCompat.getColor(mContext,
                            R.color.select_white));
                } else {
                    voice_comment.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                }
                if (activity.getTypeface() != null) {
                    voice_comment.setTypeface(activity.getTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    voice_comment.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            } else {
                voice_comment.setVisibility(View.GONE);
            }

            // The null check covers the case where initParams never ran, such as when there was no
            // voice item.
            if (layoutParams != null) {
                voice_id.setLayoutParams(layoutParams);
                voice_text.setLayoutParams(textParam);
            }
            // The number's gravity follows the same language and book rule as initParams, keeping
            // it aligned with its column edge.
            if (activity.getVoiceListItemDto().getIso().equals("HE")) {
                voice_id.setGravity(Gravity.START);
            } else {
                if (activity.getVoiceListItemDto().getIso().equals("HEGR") && bookId < 40) {
                    voice_id.setGravity(Gravity.START);
                } else {
                    voice_id.setGravity(Gravity.END);
                }
            }
            if (activity.getTypeface() != null) {
                voice_text.setTypeface(activity.getTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL);
                voice_id.setTypeface(activity.getTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                voice_text.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                voice_id.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            voice_id.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
            voice_text.setLineSpacing(DensityUtil.dip2px((float) PersonPre.getLineSpaceSave()), 1f);
            voice_text.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());

            // Forwards a long press to the adapter's child long-click listener with null parent
            // and view. The listener set in initWidget only uses the position. It returns true to
            // consume the press.
            voice_text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemChildLongClickListener.onItemChildLongClick(null, null, position);
                    return true;
                }
            });
            // Set before the body spans are built, which also receive voiceTextColor, so highlight
            // colour applies to both plain and span text.
            voice_text.setTextColor(voiceTextColor);
            //正文模块
            SpannableStringBuilder ssb = ssbTools.getBodySSB(bibleTextTools.getUnderline(model.getContent()), model.getBn() + " " + model.getCid() + ":" + model.getId(), PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), voiceTextColor);
            voice_text.setText(ssb);
            // Lets the body's ClickableSpans handle taps.
            voice_text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public int getSelectPosition() {
            return selectPosition;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
