/*
 * Shows every verse of one chapter from the Bible the user is reading, lets the user tap verses to
 * pick them, and returns the sorted verse ids with the book and chapter to the caller that started
 * it through start. Verse text may be stored encrypted: getAESText decrypts it before
 * NewBibleTextEntity rows are parsed and rendered by BibleUiTools. Tapping a link inside a verse
 * opens a sliding DragLayout panel. Cross-references show in a RecyclerView; underlined words show
 * in a DictionaryFragment. Tapping the panel title opens a catalog screen, and onActivityResult
 * turns its result into a new cross-reference list for the same panel.
 */
package com.calmenia.biblevip.function.plan;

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
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <pre>
 *     desc   : 经文选择
 * </pre>
 */

@ContentView(R.layout.activity_note_choice)
public class CommonChoiceActivity extends BaseBibleActivity {


    @ViewInject(R.id.save_note)
    TextView saveNote;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.verse_list)
    ListView verseList;

    /**
     * Book name, short name, book id and chapter id all come from the launching intent in
     * initWidget. The ids default to -1 when an extra is absent.
     */
    private String bookName, nameMin;
    private int bookId, chapterId;
    /**
     * Intent extra keys shared by start, which writes them, and initWidget, which reads them back;
     * both must use the same key.
     */
    private static String bookNameExtra = "extraBookName";
    private static String nameMinExtra = "extraNameMin";
    private static String bookExtra = "extraBook";
    private static String chapterExtra = "extraChapter";
    private static String singleExtra = "extraSingle";
    private BibleReadDao bibleReadDao;
    /**
     * Holds the chapter's verses and the current selection; onClick reads the selection from it
     * when saving.
     */
    private NoteChoiceAdapter noteChoiceAdapter;
    private String bibleId;
    private boolean isSingle;

    /**
     * True when the reading Bible's encrypt flag equals 1. getAESText checks it to decide whether
     * verse content must be AES-decoded first.
     */
    private boolean isNcy;
    private Gson gson;

    /**
     * Packs the five values into extras and starts with request code 1018, so the caller's
     * onActivityResult receives the chosen verses under that code. When isSingle is true, the save
     * button reads "confirm" instead of "save".
     */
    public static void start(Activity activity, boolean isSingle, int bookId, int chapterId, String bookName, String nameMin) {
        Intent intent = new Intent(activity, CommonChoiceActivity.class);
        intent.putExtra(singleExtra, isSingle);
        intent.putExtra(bookExtra, bookId);
        intent.putExtra(chapterExtra, chapterId);
        intent.putExtra(bookNameExtra, bookName);
        intent.putExtra(nameMinExtra, nameMin);
        activity.startActivityForResult(intent, 1018);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ori = configuration.orientation; //获取屏幕方向
    }

    int ori;

    @Override
    public void initWidget(Bundle extras) {
        // Order matters: the adapter must exist before setAdapter and setList, and isNcy must be
        // set before the list draws, because getView decodes text through getAESText.
        super.initWidget(extras);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteChoiceAdapter = new NoteChoiceAdapter();
        bookId = getIntent().getIntExtra(bookExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        bookName = getIntent().getStringExtra(bookNameExtra);
        nameMin = getIntent().getStringExtra(nameMinExtra);
        isSingle = getIntent().getBooleanExtra(singleExtra, false);
        // The title is the book name followed by the formatted chapter string, for example a book
        // name plus chapter 3.
        topTitle.setText(String.format("%s %s", bookName, getString(R.string.chapter_name, chapterId)));
        verseList.setAdapter(noteChoiceAdapter);
        bibleId = PersonPre.getReadingBibleId();
        // Verses are loaded from the local database for the reading Bible id, book id and chapter
        // id; nothing is selected at start.
        isNcy = (bibleReadDao.getBibleSum(bibleId).getEncrypt() == 1);
        noteChoiceAdapter.setList(bibleReadDao.getVerses(bibleId, bookId, chapterId));
        // The save button stays hidden until addSelect records at least one verse.
        saveNote.setVisibility(View.GONE);
        if (isSingle) {
            saveNote.setText(getString(R.string.confirm));
        } else {
            saveNote.setText(getString(R.string.save));
        }
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The custom Bible background colour is applied only in light mode; dark mode keeps the
        // layout's own background.
        if (!PersonPre.getDark()) {
            contentBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        initDragLayout();
    }

    /**
     * 关于word点击
     */
    @ViewInject(R.id.handle)
    RelativeLayout handle;                 //点击反应区域
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;           //body背景
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;             //search
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;                //close
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;                //显示msg
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    @ViewInject(R.id.content)
    RecyclerView content;
    BibleLinkAdapter drag_adapter;
    DictionaryFragment detailFragment;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;

    /**
     * 初始化
     */
    private void initDragLayout() {
        // A solid drawable in the Bible background colour is used as the panel body background, so
        // the panel matches the reading page.
        Drawable mDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
        Rect rect = new Rect(20, 20, 20, 20);
        mDrawable.setBounds(rect);
        layout_body_bg.setBackground(mDrawable);

        // The panel stays visible for 200 ms after setup and is then hidden; DragLayout lays
        // itself out before it is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);

        // Closing hides the back arrow, collapses and hides the panel, and clears the fragment's
        // content so the next word lookup starts empty. detailFragment is assigned further down
        // this method, which is fine because the listener only runs later.
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_drag_back.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int parentHeight) {
                // The body height is the parent height minus 30 dp, which leaves a strip at the
                // top of the panel.
                int h = parentHeight - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                // The body shrinks as the panel is dragged down. Example: parent 1000 px, 30 dp =
                // 90 px at 3x density, top 300 gives 1000 − 90 − 300 = 610 px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });

        // The empty click listeners make handle and body clickable, so taps on the panel are
        // consumed and do not reach the verse list beneath.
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

        // This button has two roles. While the cross-reference list is visible, it expands the
        // list to all entries, hides itself and shows the adapter title. While the dictionary
        // fragment is visible, it swaps its text with the title to switch between the dictionary
        // page and the search engine page.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    // With the web page shown, the title gets back the dictionary name held on
                    // this button, the button again shows the search engine name, and the fragment
                    // returns to its previous page.
                    if (detailFragment.isShowWeb()) {
                        String last = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(last);

                        tv_drag_show_all.setText(PersonPre.getSearchEngine());

                        detailFragment.showPrevious();
                    } else {
                        // With the dictionary shown, the dictionary name moves onto this button
                        // and the title becomes the search engine name. The title's click listener
                        // in showDragLayoutWords compares against that name to choose which screen
                        // to open.
                        String last = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(last);
                        tv_drag_title.setText(PersonPre.getSearchEngine());

                        img_drag_back.setVisibility(View.GONE);

                        detailFragment.showBaidu();
                    }
                }
            }
        });
        detailFragment = new DictionaryFragment();
        // showTag 2 closes and clears the panel; tag 1 means the fragment has an earlier page, so
        // the back arrow is shown; any other tag hides it.
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int showTag) {
                if (showTag == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (showTag == 1) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWebBack(boolean showWeb) {
                if (showWeb) {
                    //可以再返回
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    //无法在返回
                    img_drag_back.setVisibility(View.GONE);
                }
            }
        });
        // The fragment is added once into layout_fragment; later lookups reuse it through
        // removeAll and setSerMessage instead of adding new instances.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment, detailFragment);
        ft.commit();

        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored, so one double tap does not
                // step back twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (detailFragment.isShowWeb()) {
                    //如果显示的webview 就返回
                    detailFragment.onWebViewBack();
                } else {
                    detailFragment.showPrevious();
                }
            }
        });
    }

    /**
     * Handles both the back button and the save button, which xUtils binds by view id.
     */
    @Event({R.id.activity_back, R.id.save_note})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();

        } else if (id == R.id.save_note) {

            // An empty selection shows a tip and keeps the screen open. addSelect also hides the
            // button when the selection becomes empty.
            if (noteChoiceAdapter.getSelectVerse().isEmpty()) {
                showTipsText(getString(R.string.at_least_choose_one_verse));
                return;
            }
            Intent intent = new Intent();
            // getSelectVerse sorts before returning, so the caller always receives verse ids in
            // ascending order, along with the book and chapter they belong to.
            intent.putIntegerArrayListExtra("BIBLE_VIPNOTE_VERSE", noteChoiceAdapter.getSelectVerse());
            intent.putExtra("BIBLE_VIPBOOK_RESULT", bookId);
            intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapterId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Adapter for the chapter's VersesDto rows. It keeps the selected verse ids, which drive both
     * the highlighted rendering and the activity result.
     */
    private class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater;
        private ArrayList<Integer> selectVerse = new ArrayList<>();
        /**
         * Built with the Bible id read at construction time; getView also reads the reading Bible
         * id on each call.
         */
        BibleUiTools bibleUiTools;

        public NoteChoiceAdapter() {
            inflater = LayoutInflater.from(CommonChoiceActivity.this);
            bibleUiTools = new BibleUiTools(CommonChoiceActivity.this, PersonPre.getReadingBibleId());
        }

        /**
         * Replaces the whole selection list, not a copy, and redraws the rows.
         */
        public void setSelectVerse(ArrayList<Integer> selectVerse) {
            this.selectVerse = selectVerse;
            notifyDataSetChanged();
        }

        /**
         * Sorts the stored list in place, so the adapter's own order changes too, and returns that
         * same list.
         */
        public ArrayList<Integer> getSelectVerse() {
            Collections.sort(selectVerse);
            return selectVerse;
        }

        /**
         * Tapping a selected verse deselects it; tapping an unselected verse appends it. In single
         * mode, when the list already holds more than one verse, the earliest entry is removed
         * before appending. After each change, the save button is shown or hidden and every row is
         * redrawn with its new highlight.
         */
        public void addSelect(Integer verse) {
            if (selectVerse.contains(verse)) {
                selectVerse.remove(verse);
            } else {
                if (isSingle) {
                    if (selectVerse.size() > 1) {
                        selectVerse.remove(0);
                    }
                }
                selectVerse.add(verse);
            }
            if (selectVerse.isEmpty()) {
                saveNote.setVisibility(View.GONE);
            } else {
                saveNote.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_text, viewGroup, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textId.setText(String.valueOf(mDataList.get(i).getId()));
            // Each row loads the verse's stored entry by Bible id, book, chapter and verse id and
            // uses the first match. An empty result would throw here.
            BibleReadEntity bibleReadEntity = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(),
                    mDataList.get(i).getBid(), mDataList.get(i).getCid(), mDataList.get(i).getId()).get(0);
            // The stored content is decrypted when needed, run through changeGodText, and parsed
            // from JSON into a list of text segments that the span builder uses.
            List<NewBibleTextEntity> tdList = Tools.getJson2ArrayList(getAESText(bibleReadEntity.getContent()), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // Selection is looked up by verse id, so the span builder can draw the row
            // highlighted.
            boolean isSelect = selectVerse.contains(mDataList.get(i).getId());
            SpannableStringBuilder text = bibleUiTools.getTextBuiledr(bibleReadEntity, tdList, false, isSelect, new BibleUiTools.BibleClickListener() {
                @Override
                public void onBodyClick(BibleReadEntity bibleReadEntity, String word) {
                    // A tap on the verse body parses the entity's string vid and toggles it. This
                    // is the only way verses get selected, since the list's item click listener
                    // does nothing.
                    int vId = Integer.parseInt(bibleReadEntity.getVid());
                    noteChoiceAdapter.addSelect(vId);
                }

                @Override
                public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                    // Cross-reference and underlined-word links open the drag panel instead of
                    // selecting the verse.
                    showDragLayoutBible(bibleLinkEntity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                    showDragLayoutWords(underlineEntity);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity bibleReadEntity, String word) {

                }
            });
            viewHolder.simpleItemText.setText(text);
            // LinkMovementMethod is required for the clickable spans built above to receive taps.
            viewHolder.simpleItemText.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.simpleItemText.setTextColor(getTextColor());
            // Easy-reading mode uses its own size setting; otherwise the normal Bible text size
            // applies.
            viewHolder.simpleItemText.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
            viewHolder.textId.setTextColor(getTextColor());
            return convertView;
        }

        /**
         * Picks the dark or light main text colour from the current dark-mode preference on every
         * call.
         */
        private int getTextColor() {
            return PersonPre.getDark() ? getResources().getColor(R.color.main_text_dark) : getResources().getColor(R.color.main_text_light);
        }

        private class ViewHolder {

            @ViewInject(R.id.text_id)
            TextView textId;
            @ViewInject(R.id.simple_item_text)
            TextView simpleItemText;

            ViewHolder(View view) {
                // xUtils fills textId and simpleItemText from the inflated row by their ids.
                x.view().inject(this, view);
            }
        }
    }

    @ViewInject(R.id.content_back)
    FrameLayout contentBack;

    /**
     * Encrypted Bibles are AES-decoded first; both paths then pass through changeGodText, so plain
     * and encrypted text get the same treatment.
     */
    private String getAESText(String text) {
        if (isNcy) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    private int getSelectColor() {
        return (PersonPre.getDark() ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor());
    }

    /**
     * Shows an underlined word in the dictionary fragment, but only when a dictionary is selected
     * and its database file exists. The title is rebound on every call: if it currently shows the
     * search engine name, tapping it opens search engine settings; otherwise it opens resource
     * management. Either way the panel then closes.
     */
    private void showDragLayoutWords(UnderlineEntity bean) {
        detailFragment.removeAll();
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.start(mContext);
                } else {
                    ResourceManageActivity.start(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        //拿到需要展示的词典路径
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // The dictionary file is expected at the download folder plus "/" plus the selected
        // dictionary name plus ".db".
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //下载数据
                        PersonPre.saveDictionaryRead("");
                        // A selected dictionary without its file: the stored choice is cleared
                        // before resource management opens, so the next lookup goes to the "no
                        // dictionary" branch until a new one is chosen.
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String text = "";
                // If the dictionary record cannot be loaded, the title is left empty instead of
                // failing.
                try {
                    text = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_drag_title.setText(text);
                // Word mode hides the cross-reference list and shows the fragment; the show-all
                // button carries the search engine name so it can switch pages.
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);

                detailFragment.setSerMessage(bean.getBody());
            }
        } else {
            // No dictionary is selected: the dialog only opens resource management and changes no
            // preference.
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //下载数据
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Fills the panel with the verses of a cross-reference and sets the title to the reference
     * text. Links inside those verses call this method or showDragLayoutWords again, so references
     * can be followed one after another within the panel. A title tap opens the catalog style
     * chosen in settings and sets isDragLayoutClick, so onActivityResult knows the result belongs
     * to the panel.
     */
    public void showDragLayoutBible(BibleLinkEntity bean) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDragLayoutClick = true;
                // Styles 0, 2 and 1 map to the classic, traditional and single-hand catalogs. Any
                // other value opens nothing, but the flag is still set.
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                        break;

                    case 1:
                        HomeCatalogSingleHandActivity.start(mContext, PersonPre.getReadingBibleId(), true);
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        content.setVisibility(View.VISIBLE);
        layout_fragment.setVisibility(View.GONE);
        // A new adapter is created for each reference; the show-all button of this list calls its
        // setShowAll and getTitle.
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bean.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity, String word) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity underlineEntity) {
                showDragLayoutWords(underlineEntity);
            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity, String word) {

            }

        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" markers are removed before display. Titles longer than 19 characters are cut to
        // 19 and get "...", so a 25-character message shows as 22 characters.
        String msg = bean.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            String title = msg.substring(0, 19) + "...";
            tv_drag_title.setText(title);
        } else {
            tv_drag_title.setText(msg);
        }
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    /**
     * Set only by the panel title's tap, and cleared when the matching result arrives, so that
     * only results started from the panel are handled.
     */
    boolean isDragLayoutClick;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only under request code 1034 and only when the panel started them.
        // The flag is cleared first, so a later result with the same code is ignored. Any
        // exception while reading the result, such as missing extras, is caught and logged, and
        // the panel stays unchanged.
        if (requestCode == 1034) {
            if (isDragLayoutClick) {
                isDragLayoutClick = false;
                try {
                    // The returned Bible id is stored in ZBCache as the goal id; when it matches
                    // the reading Bible, the reading id is stored.
                    String bId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    if (!PersonPre.getReadingBibleId().equals(bId)) {
                        ZBCache.setGoalId(bId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }
                    String back_list = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> getContents = new ArrayList<>();
                    BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                    // The first format is a JSON list of choices. Each one becomes a content
                    // request, and the message is built up by passing the previous message back
                    // into getChooseMsg together with that entry's book name and verse text.
                    if (!TextUtils.isEmpty(back_list)) {
                        List<CommonChooseDto> chooseList = Tools.getJson2ArrayList(back_list, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto chooseDto : chooseList) {
                            BibleGetContentDto bibleGetContentDto = Tools.doChooseDtoToBibleDto(chooseDto);
                            String v = Tools.doChooseDtoToResult(chooseDto);
                            String bName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");
                            String msg = Tools.getChooseMsg(bibleLinkEntity.getMsg(), v, bName, chooseDto);
                            bibleLinkEntity.setMsg(msg);
                            getContents.add(bibleGetContentDto);
                        }
                    } else {
                        // The second format is a single book, chapter and verse-id list, with -1
                        // where an id extra is missing.
                        int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> vids = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto bibleGetContentDto = new BibleGetContentDto();
                        bibleGetContentDto.setB(bid);
                        bibleGetContentDto.setC(cid);
                        //将vid拼接成文字，连续的用-连接，断开的用,分隔
                        String vidBack = "";
                        int appendOne = 0;//普通追加
                        int inRun = 1;//连续区间追加中
                        int lastId = 2;//最后一个
                        // Sorted ids are joined so that runs become "a-b" and gaps become ",".
                        // State appendOne appends an id and either opens a run or adds a comma; inRun skips
                        // ids inside a run until it ends; lastId, the last index, appends the final id.
                        // Example [3,4,5,8]: "3-", then 4 skipped, "3-5,", then "3-5,8". A single
                        // id [7] gives "7".
                        int state = appendOne;
                        Collections.sort(vids);
                        for (int i = 0; i < vids.size(); i++) {
                            if (i == vids.size() - 1) {
                                state = lastId;
                            }
                            if (state == appendOne) {
                                if (vids.get(i + 1) == vids.get(i) + 1) {
                                    vidBack = vidBack + Integer.toString(vids.get(i));
                                    vidBack = vidBack + "-";
                                    //进入连续区间
                                    state = inRun;
                                } else {
                                    vidBack = vidBack + Integer.toString(vids.get(i));
                                    vidBack = vidBack + ",";
                                }
                            } else if (state == inRun) {
                                if (vids.get(i + 1) != vids.get(i) + 1) {
                                    vidBack = vidBack + Integer.toString(vids.get(i));
                                    vidBack = vidBack + ",";
                                    state = appendOne;
                                }
                            } else {

                                vidBack = vidBack + Integer.toString(vids.get(i));
                            }
                        }
                        // The verse field gets the JSON array of ids. A list holding only -1
                        // serializes to "[-1]" and is replaced by "0".
                        String v = gson.toJson(vids);
                        if ("[-1]".equals(v)) {
                            v = "0";
                        }
                        bibleGetContentDto.setV(v);
                        getContents.add(bibleGetContentDto);

                        String bName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bid + "");
                        // With no verse ids the message is book name plus chapter; otherwise ":"
                        // and the joined verse text are appended.
                        if (TextUtils.isEmpty(vidBack)) {
                            bibleLinkEntity.setMsg(bName + cid);
                        } else {
                            bibleLinkEntity.setMsg(bName + cid + ":" + vidBack);
                        }
                    }
                    bibleLinkEntity.setDtos(getContents);
                    // The built reference goes back into the same panel, just as a link tap would.
                    showDragLayoutBible(bibleLinkEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
