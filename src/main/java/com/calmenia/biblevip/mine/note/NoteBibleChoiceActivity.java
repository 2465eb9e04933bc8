/*
 * Lets the user pick verses of one chapter to attach to a note, and returns them to the caller as
 * runs of consecutive verses. start passes the note, book and chapter through the intent.
 * initWidget reads them, picks the translation (the note's own or the current reading one), loads
 * the chapter's verses into NoteChoiceAdapter and preselects the verses the note already
 * references. Tapping a row or its text toggles a verse id in the adapter's selection list;
 * save_note later sorts that list, splits it into runs and serialises the runs with Gson. Links
 * inside verse text open a bottom DragLayout panel that shows either linked passages in a
 * RecyclerView or a DictionaryFragment lookup, and the panel title can launch a catalog whose
 * result refreshes the panel in onActivityResult.
 */
package com.calmenia.biblevip.mine.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_note_choice)
public class NoteBibleChoiceActivity extends BaseBibleActivity {
    @ViewInject(R.id.verse_list)
    ListView verseList;
    @ViewInject(R.id.top_title)
    TextView topTitle;

    @ViewInject(R.id.save_note)
    TextView saveNote;

    private NoteChoiceAdapter noteChoiceAdapter;

    /**
     * Intent extra keys shared by start and initWidget; both sides must use the same names for the
     * note, book and chapter to arrive.
     */
    private static String noteExtra = "extraNote";
    private static String bookExtra = "extraBook";
    private static String chapterExtra = "extraChapter";

    private int bookId;
    private int chapterId;
    private String bookName;
    private String nameMin;
    /**
     * Note being edited. It may be null or lack a Bible id, in which case the reading translation
     * is used and nothing is preselected.
     */
    private BibleNoteDto bibleNoteDto;
    private BibleReadDao bibleReadDao;
    /**
     * Translation id used for every verse and book-name lookup on this screen; it is fixed once
     * initWidget has run.
     */
    private String bibleId;

    private Gson gson;

    /**
     * Entry of the translation list that matches bibleId, or null if none matched; getAESText
     * reads its encryption flag.
     */
    private BibleV2ItemDto bibleItemDto;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;

    @ViewInject(R.id.handle)
    RelativeLayout handle;

    @ViewInject(R.id.content)
    RecyclerView content;

    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;

    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;

    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;

    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;

    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;

    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;

    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;

    /**
     * Adapter for linked passages in the drag panel. It is replaced on every showDragLayoutBible
     * call and is used by the show-all button.
     */
    BibleLinkAdapter drag_adapter;

    /**
     * Dictionary and web lookup fragment, created and attached once in initDragLayout; the close
     * and dictionary paths assume it exists.
     */
    DictionaryFragment detailFragment;

    /**
     * Opens this screen for a result with request code 1018. The result carries the chosen verses
     * as JSON under BIBLE_VIPNOTE_VERSE and the translation id under BIBLE_VIPBIBLE_GOAL_ID.
     */
    public static void start(Activity activity, BibleNoteDto bibleNoteDto, int bid, int cid) {
        Intent intent = new Intent();
        intent.setClass(activity, NoteBibleChoiceActivity.class);
        intent.putExtra(noteExtra, bibleNoteDto);
        intent.putExtra(bookExtra, bid);
        intent.putExtra(chapterExtra, cid);
        activity.startActivityForResult(intent, 1018);
    }

    /**
     * Scans the whole translation list and keeps the last entry whose id equals bibleId. Any
     * exception leaves bibleItemDto null, so verse text is then treated as unencrypted. This must
     * run after bibleId is set.
     */
    private void getReadItemData() {
        bibleItemDto = null;
        try {
            List<BibleV2ItemDto> transList = new BibleTranslateDataTools().getTransList();
            for (BibleV2ItemDto dto : transList) {
                if (dto.getId().equals(this.bibleId)) {
                    bibleItemDto = dto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int ori;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ori = newConfig.orientation;
    }

    /**
     * Order matters here: the adapter must exist before resetSelect fills its selection, and
     * bibleId must be decided before book names, translation info and verses are loaded.
     * getReadItemData must also run before rows first render, because getAESText depends on it.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteChoiceAdapter = new NoteChoiceAdapter();
        bibleNoteDto = (BibleNoteDto) getIntent().getSerializableExtra(noteExtra);
        // Missing extras fall back to -1, which flows unchanged into the name and verse lookups.
        bookId = getIntent().getIntExtra(bookExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        verseList.setAdapter(noteChoiceAdapter);
        if (bibleNoteDto != null && !TextUtils.isEmpty(bibleNoteDto.getBibleId())) {
            // Preselection depends only on bookId and chapterId, which are already read, so it can
            // run before bibleId is assigned.
            resetSelect();
            bibleId = bibleNoteDto.getBibleId();
            // When the note's lastTime equals 12, only the save button's label changes to confirm;
            // saving behaves the same.
            if (bibleNoteDto.getLastTime() == 12) {
                saveNote.setText(getString(R.string.confirm));
            }
        } else {
            // Without a usable note, the screen falls back to the user's current reading
            // translation.
            bibleId = PersonPre.getReadingBibleId();
        }
        bookName = bibleReadDao.getBookName(bibleId, String.valueOf(bookId));
        nameMin = bibleReadDao.getBookNameMin(bibleId, String.valueOf(bookId));
        topTitle.setText(String.format("%s %s", bookName, getString(R.string.chapter_name, chapterId)));
        getReadItemData();
        noteChoiceAdapter.setList(bibleReadDao.getVerses(bibleId, bookId, chapterId));
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles by the verse id taken from the row's data, the same id the text-click
                // path passes to addSelect.
                noteChoiceAdapter.addSelect(noteChoiceAdapter.getValue(position).getId());
            }
        });
        initDragLayout();
    }

    /**
     * Wires the bottom panel once: background colour, delayed hiding, close, drag resizing,
     * show-all toggling, the dictionary fragment and the back arrow. The panel becomes visible
     * again only through showDragLayoutBible or showDragLayoutWords.
     */
    private void initDragLayout() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
        // 延迟隐藏拖拽布局
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the back arrow and clears the fragment, so the next dictionary
                // lookup starts empty. detailFragment is created later in this method, but before
                // any click can arrive.
                img_drag_back.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int windonHeight) {
                // The body height leaves 30 dp of the window for the handle; for example, a 1000
                // px window at density 3 gives 1000 - 90 = 910 px.
                int h = windonHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                // While dragging, the body shrinks by the panel's top offset. With a 1000 px
                // parent, 90 px for 30 dp and top 200, h is 910 - 200 = 710 px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {
            }
        });
        // Setting click listeners makes the handle and body clickable, so taps on them are
        // consumed here instead of reaching views beneath.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_drag_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible RecyclerView means the panel shows linked passages, so the button
                // expands them and hides itself. Otherwise the fragment is showing, and the title
                // and button texts swap between the dictionary name and the search engine name as
                // the fragment toggles between its previous view and web search.
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String ti = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(ti);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String ti = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(ti);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        detailFragment = new DictionaryFragment();
        // A j of 2 closes the panel and clears the fragment, 1 shows the back arrow, and any other
        // value hides it.
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int j) {
                if (j == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (j == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean isShowWeb) {
                if (isShowWeb) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.layout_fragment, detailFragment);
        // The fragment is attached once here; later lookups reuse it through setSerMessage and
        // removeAll.
        transaction.commit();

        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses that Tools.isButtonDubleClick500 reports as a repeat are ignored.
                if (Tools.isButtonDubleClick500()) return;
                // In web mode the back arrow steps back inside the web view; otherwise it returns
                // the fragment to its previous view.
                if (detailFragment.isShowWeb()) {
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
    }

    /**
     * Collects the verse ids of every note entry that matches the current book and chapter, so
     * several entries for the same chapter merge into one selection. Entries for other chapters
     * are ignored, and a null list leaves the selection empty.
     */
    private void resetSelect() {
        if (bibleNoteDto.getBible() == null) {
            return;
        }
        List<Integer> vids = new ArrayList<>();
        for (NoteBibleDto dto : bibleNoteDto.getBible()) {
            if (dto.getBid() == bookId && dto.getCid() == chapterId) {
                vids.addAll(dto.getVids());
            }
        }
        // The adapter keeps this list itself, so later toggles change it directly.
        noteChoiceAdapter.setSelectVerse(vids);
    }

    @Event({R.id.activity_back, R.id.save_note})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.save_note) {
            if (noteChoiceAdapter.getSelectVerse().isEmpty()) {
                showTipsText(getString(R.string.please_choose_at_least_one_verse));
                return;
            }
            // Groups the sorted selection into runs of consecutive verses, each run held as a
            // comma-joined string; selecting 3, 4, 5 and 8 yields "3,4,5" and "8". A gap of more
            // than one starts a new run, and a repeated id (difference 0) stays in the current
            // run.
            List<String> list = new ArrayList<>();
            int old = 0;
            // getSelectVerse sorts the adapter's list in place before it is iterated, and the gap
            // test relies on that order.
            for (int vid : noteChoiceAdapter.getSelectVerse()) {
                if (list.isEmpty()) {
                    list.add(String.valueOf(vid));
                    old = vid;
                } else {
                    if (vid - old > 1) {
                        list.add(String.valueOf(vid));
                    } else {
                        String s = list.get(list.size() - 1);
                        s = s + "," + vid;
                        list.set(list.size() - 1, s);
                    }
                    old = vid;
                }
            }
            // Each run becomes one NoteBibleDto with the same book, short book name and chapter.
            // The example above gives two entries, with vids [3, 4, 5] and [8].
            List<NoteBibleDto> dtos = new ArrayList<>();
            for (String s : list) {
                NoteBibleDto noteBibleDto = new NoteBibleDto();
                noteBibleDto.setBid(bookId);
                noteBibleDto.setbName(nameMin);
                noteBibleDto.setCid(chapterId);
                String[] strs = s.split(",");
                List<Integer> vids = new ArrayList<>();
                for (String str : strs) {
                    vids.add(Integer.valueOf(str));
                }
                noteBibleDto.setVids(vids);
                dtos.add(noteBibleDto);
            }
            Intent intent = new Intent();
            // The caller receives the runs as a JSON array, plus the translation id they were
            // chosen from.
            intent.putExtra("BIBLE_VIPNOTE_VERSE", gson.toJson(dtos));
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Verse list adapter that owns the selection state; every change redraws the whole list so the
     * highlight follows the selection.
     */
    private class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {
        private List<Integer> selectVerse = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(NoteBibleChoiceActivity.this);

        BibleUiTools bibleUiTools;

        /**
         * Replaces the selection with the caller's list without copying it.
         */
        public void setSelectVerse(List<Integer> selectVerse) {
            this.selectVerse = selectVerse;
            notifyDataSetChanged();
        }

        /**
         * Sorts the selection in place, so reading it also changes the stored order.
         */
        public List<Integer> getSelectVerse() {
            Collections.sort(selectVerse);
            return selectVerse;
        }

        /**
         * Toggles one verse id. An existing id is removed as an object, not by index, because the
         * argument is an Integer; a new id is appended unsorted.
         */
        public void addSelect(Integer vId) {
            if (selectVerse.contains(vId)) {
                selectVerse.remove(vId);
            } else {
                selectVerse.add(vId);
            }
            notifyDataSetChanged();
        }

        public NoteChoiceAdapter() {
            // Text styling uses the reading translation id, while the rows' content is loaded with
            // bibleId.
            bibleUiTools = new BibleUiTools(NoteBibleChoiceActivity.this, PersonPre.getReadingBibleId());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textId.setText(String.valueOf(mDataList.get(position).getId()));
            // Loads the row's stored verse from the database on every bind and uses the first
            // match. The content is decrypted when needed, then parsed from JSON into text
            // entities.
            BibleReadEntity readingBible = bibleReadDao.getBibleReadChatEntity(bibleId, mDataList.get(position).getBid(), mDataList.get(position).getCid(), mDataList.get(position).getId()).get(0);
            String conts = getAESText(readingBible.getContent());
            List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(conts, new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // Selected verses are passed to the text builder as long-clicked, which is how the row
            // shows its selection.
            boolean isLongClick = false;
            if (selectVerse.contains(mDataList.get(position).getId())) {
                isLongClick = true;
            }
            SpannableStringBuilder builder = bibleUiTools.getTextBuiledr(readingBible, newBibleTextEntities, false, isLongClick, new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity bibleReadEntity, String sselectIds) {
                    // Tapping verse text toggles the same selection as tapping the row, using the
                    // verse id parsed from the entity.
                    int vId = Integer.parseInt(bibleReadEntity.getVid());
                    noteChoiceAdapter.addSelect(vId);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity bibleReadEntity, String selectIds) {
                }

                @Override
                public void onLinkClick(BibleLinkEntity dtos) {
                    showDragLayoutBible(dtos);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                    showDragLayoutWords(underlineEntity);
                }
            });
            holder.simpleItemText.setText(builder);
            // LinkMovementMethod lets the clickable spans inside the text receive taps.
            holder.simpleItemText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.simpleItemText.setTextColor(getTextColor());
            holder.textId.setTextColor(getTextColor());
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.text_id)
            TextView textId;

            @ViewInject(R.id.simple_item_text)
            TextView simpleItemText;

            ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Decrypts the body only when the matched translation reports getNcrypted() == 1; both paths
     * then pass the text through TextChangeUtils.changeGodText. With no matched translation, the
     * body is used as stored.
     */
    private String getAESText(String body) {
        String conts;
        if (bibleItemDto != null && bibleItemDto.getNcrypted() == 1) {
            conts = AESCBC128Util.decode(body);
            conts = TextChangeUtils.changeGodText(conts);
        } else {
            conts = TextChangeUtils.changeGodText(body);
        }
        return conts;
    }

    /**
     * Text colour follows the dark-mode preference and is applied to both the verse number and the
     * text.
     */
    private int getTextColor() {
        if (PersonPre.getDark())
            return getResources().getColor(R.color.low_white);
        return getResources().getColor(R.color.main_text_light);
    }

    /**
     * Shows a dictionary lookup for the tapped word if a dictionary is chosen and its file exists
     * at downDictionary/<name>.db; otherwise a dialog leads to the resource manager.
     */
    private void showDragLayoutWords(UnderlineEntity dtos) {
        detailFragment.removeAll();
        // A title click opens search engine settings when the title shows the search engine name,
        // and the resource manager otherwise; either way the panel closes and the fragment is
        // cleared.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        File dic = new File(DownloadUtils.downDictionary + "/" + (PersonPre.getDictionaryRead()) + ".db");
        // If no dictionary is chosen yet, the dialog only opens the resource manager.
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else if (!dic.exists()) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen dictionary's file is missing, so the stored choice is cleared
                    // before the resource manager opens.
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        } else {
            dragLayout.setVisibility(View.VISIBLE);
            tv_drag_show_all.setText(PersonPre.getSearchEngine());
            String ti = "";
            // If the dictionary record cannot be read, the title stays empty and the lookup still
            // proceeds.
            try {
                ti = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_drag_title.setText(ti);
            // Switches the panel to fragment mode, which the show-all handler detects by the
            // RecyclerView being hidden.
            content.setVisibility(View.GONE);
            layout_fragment.setVisibility(View.VISIBLE);
            detailFragment.setSerMessage(dtos.getBody());
        }
    }

    /**
     * Set only by the catalog title click. onActivityResult handles a 1034 result only while this
     * is true and resets it first, so results without that click are ignored.
     */
    boolean isDragLayoutClick;

    /**
     * Shows linked passages. It is also called again for links inside the panel and from
     * onActivityResult, each time replacing the adapter and the title.
     */
    public void showDragLayoutBible(BibleLinkEntity dtos) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDragLayoutClick = true;
                // Catalog style values 0, 1 and 2 pick the activity; any other value opens
                // nothing, although the flag stays set.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), dtos.getDtos());

        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String selectIds) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity readingBible, String selectIds) {
            }

            @Override
            public void onLinkClick(BibleLinkEntity dtos) {
                showDragLayoutBible(dtos);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // The title drops "{{}}" markers and is cut to 19 characters plus "..."; a 25-character
        // message shows its first 19 characters followed by the ellipsis.
        String msg = dtos.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            tv_drag_title.setText(msg.substring(0, 19) + "...");
        } else {
            tv_drag_title.setText(msg);
        }
        // Show-all is made visible again for each new passage set, because an earlier expansion
        // hid it.
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1034) {//获取选中的章节经文
            // The flag is cleared before processing, so a failure in the block below cannot leave
            // it set.
            if (isDragLayoutClick) {
                isDragLayoutClick = false;
                try {
                    String bible = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    // Both branches store the returned translation id through ZBCache.setGoalId,
                    // since the else branch runs only when the two ids are equal.
                    if (!PersonPre.getReadingBibleId().equals(bible)) {
                        ZBCache.setGoalId(bible);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }

                    String list = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> dtos = new ArrayList<>();
                    BibleLinkEntity entity = new BibleLinkEntity();
                    // A non-empty list means a multi-range choice. Each CommonChooseDto becomes
                    // one content request, and the message accumulates each range's text through
                    // Tools.getChooseMsg.
                    if (!TextUtils.isEmpty(list)) {
                        Type type = new TypeToken<List<CommonChooseDto>>() {
                        }.getType();
                        List<CommonChooseDto> cs = Tools.getJson2ArrayList(list, type);
                        for (CommonChooseDto c : cs) {
                            BibleGetContentDto contentDto = Tools.doChooseDtoToBibleDto(c);
                            String vids = Tools.doChooseDtoToResult(c);
                            String bookNameAdatper = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), c.getBid() + "");
                            entity.setMsg(Tools.getChooseMsg(entity.getMsg(), vids, bookNameAdatper, c));
                            dtos.add(contentDto);
                        }
                    } else {
                        // Otherwise a single book and chapter with a verse id list is expected. If
                        // that list is absent, the sort throws, the catch prints the trace, and
                        // the panel is left unchanged.
                        int bId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int cId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> result_id = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto dto = new BibleGetContentDto();
                        dto.setB(bId);
                        dto.setC(cId);
                        String proVid = "";
                        Collections.sort(result_id);
                        // 连续的经文合并为 "起-止"，其余以逗号分隔
                        boolean isContinue = false;
                        // isLoop marks the last index, where the id is appended with no separator.
                        boolean isLoop = false;
                        for (int i = 0; i < result_id.size(); i++) {
                            if (i == result_id.size() - 1) {
                                isLoop = true;
                            }
                            if (!isLoop) {
                                if (!isContinue) {
                                    // Traced for ids 3, 4, 5 and 8: index 0 sees 4 follow 3 and
                                    // writes "3-"; index 1 adds nothing; index 2 sees 8 not follow
                                    // 5 and writes "5,"; index 3 is last and writes "8", giving
                                    // "3-5,8". A single id 5 gives just "5".
                                    if (result_id.get(i + 1) == result_id.get(i) + 1) {
                                        proVid = proVid + Integer.toString(result_id.get(i));
                                        proVid = proVid + "-";
                                        isContinue = true;
                                    } else {
                                        proVid = proVid + Integer.toString(result_id.get(i));
                                        proVid = proVid + ",";
                                    }
                                } else {
                                    //含有-，判断是否变化
                                    if (result_id.get(i + 1) != result_id.get(i) + 1) {
                                        //变化了，到头了
                                        proVid = proVid + Integer.toString(result_id.get(i));
                                        proVid = proVid + ",";
                                        isContinue = false;
                                    }
                                }
                            } else {
                                proVid = proVid + Integer.toString(result_id.get(i));
                            }
                        }
                        // The verse field gets the raw id list as JSON, for example "[3,4,5,8]"; a
                        // list holding only -1 becomes "0".
                        String string = gson.toJson(result_id);
                        if ("[-1]".equals(string)) {
                            string = "0";
                        }
                        dto.setV(string);
                        dtos.add(dto);
                        String bName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bId + "");
                        // An empty list leaves proVid empty, so the message is just the book name
                        // followed by the chapter number. Otherwise ":" and the range text follow.
                        if (TextUtils.isEmpty(proVid)) {
                            entity.setMsg(bName + cId);
                        } else {
                            entity.setMsg(bName + cId + ":" + proVid);
                        }
                    }
                    entity.setDtos(dtos);
                    // Reopens the panel with the chosen passages through the same path that verse
                    // links use.
                    showDragLayoutBible(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
