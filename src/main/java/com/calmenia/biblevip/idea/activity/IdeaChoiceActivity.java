/*
 * Shows every verse of one chapter from the reading Bible and lets the user tick verses by tapping
 * their text, then returns the ticked verse ids to the caller. Verse rows are built by
 * NoteChoiceAdapter, whose span callbacks either toggle selectIds or open a bottom DragLayout
 * panel. That panel has two modes: a list of linked Bible passages in content, or a dictionary or
 * web lookup in the DictionaryFragment held in layout_fragment. Tapping the panel title in passage
 * mode opens a catalog, and its result comes back through onActivityResult to rebuild the passage
 * list. bibleItemDto must be loaded before rows are drawn, because getAESText reads it to decide
 * whether verse text is decrypted.
 */
package com.calmenia.biblevip.idea.activity;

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
import com.calmenia.httplib.dto.BibleV2ItemDto;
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

@ContentView(value = R.layout.activity_note_choice)
public class IdeaChoiceActivity extends BaseBibleActivity {
    /**
     * Intent extra keys written by start and read back in initWidget, so the two must stay in
     * step.
     */
    private static String bookExtra = "extraBook";
    private static String chapterExtra = "extraChapter";
    private static String idsExtra = "extraIds";
    @ViewInject(R.id.verse_list)
    ListView verseList;
    @ViewInject(R.id.tv_drag_show_all)
    TextView tv_drag_show_all;
    @ViewInject(R.id.top_title)
    TextView topTitle;
    @ViewInject(R.id.layout_body_bg)
    LinearLayout layout_body_bg;
    @ViewInject(R.id.dragLayout)
    DragLayout dragLayout;
    private NoteChoiceAdapter noteChoiceAdapter;
    @ViewInject(R.id.tv_drag_title)
    TextView tv_drag_title;
    @ViewInject(R.id.tv_drag_close)
    TextView tv_drag_close;
    @ViewInject(R.id.content)
    RecyclerView content;
    @ViewInject(R.id.handle)
    RelativeLayout handle;
    @ViewInject(R.id.layout_fragment)
    FrameLayout layout_fragment;
    @ViewInject(R.id.layout_drag_body)
    LinearLayout layout_drag_body;
    @ViewInject(R.id.img_drag_back)
    ImageView img_drag_back;
    private BibleV2ItemDto bibleItemDto;
    private Gson gson;
    boolean isDragLayoutClick;
    DictionaryFragment detailFragment;
    BibleLinkAdapter drag_adapter;
    private int bookId;
    private int chapterId;
    private BibleReadDao bibleReadDao;
    int ori;
    /**
     * Verse ids currently ticked, in tap order; this list is what save_note returns to the caller.
     */
    private ArrayList<Integer> selectIds = new ArrayList<>();

    /**
     * Launches the chooser with request code 1018, so the caller receives the chosen ids in its
     * own onActivityResult; selectIds may be null, and then nothing starts ticked.
     */
    public static void start(Activity mContext, int book, int chapter, ArrayList<Integer> selectIds) {
        Intent starter = new Intent(mContext, IdeaChoiceActivity.class);
        starter.putExtra(bookExtra, book);
        starter.putExtra(chapterExtra, chapter);
        starter.putIntegerArrayListExtra(idsExtra, selectIds);
        mContext.startActivityForResult(starter, 1018);
    }

    /**
     * Looks up the translation entry whose id equals the reading Bible id; the loop does not
     * break, so the last match wins, and bibleItemDto stays null when nothing matches or the
     * lookup throws.
     */
    private void getReadItemData() {
        bibleItemDto = null;
        BibleTranslateDataTools bibleTranslateDataTools = null;
        try {
            bibleTranslateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> bibleV2ItemDtos = bibleTranslateDataTools.getTransList();
            for (BibleV2ItemDto bibleItem : bibleV2ItemDtos)
                if (bibleItem.getId().equals(PersonPre.getReadingBibleId()))
                    bibleItemDto = bibleItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ori = newConfig.orientation;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        noteChoiceAdapter = new NoteChoiceAdapter();
        // Both ids fall back to -1 when the extra is missing.
        bookId = getIntent().getIntExtra(bookExtra, -1);
        chapterId = getIntent().getIntExtra(chapterExtra, -1);
        // Ids passed in by the caller start out ticked, so reopening the chooser keeps the earlier
        // choice.
        if (getIntent().getIntegerArrayListExtra(idsExtra) != null)
            selectIds.addAll(getIntent().getIntegerArrayListExtra(idsExtra));
        topTitle.setText(String.format("%s %s", bibleReadDao.getBookName(PersonPre.getReadingBibleId(), bookId + ""), getString(R.string.chapter_name,chapterId)));
        verseList.setAdapter(noteChoiceAdapter);
        // Runs before the verse list is filled so that getAESText already knows whether this
        // translation is encrypted when rows are rendered.
        getReadItemData();
        noteChoiceAdapter.setList(bibleReadDao.getVerses(PersonPre.getReadingBibleId(), bookId, chapterId));
        // Whole-row clicks do nothing; selection is toggled only through onBodyClick from the
        // spans built in the adapter.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        initDragLayout();
    }

    /**
     * Toggles one verse id, which onBodyClick passes in under the name position. The cast to
     * Integer makes remove drop the value rather than the item at that index. Example: with [3,
     * 5], a tap on 5 leaves [3] and a tap on 7 gives [3, 7]. notifyDataSetChanged then redraws
     * rows so the highlight follows.
     */
    private void onMyItemClick(int position) {
        if (selectIds.contains(position))
            selectIds.remove((Integer) position);
        else
            selectIds.add((Integer) position);
        noteChoiceAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the drag panel once: background colour, listeners for close, drag, show all and
     * back, and the DictionaryFragment added into layout_fragment. The panel starts hidden and is
     * shown later by showDragLayoutBible or showDragLayoutWords.
     */
    private void initDragLayout() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        layout_body_bg.setBackground(drawable);
        // The panel is hidden 200 ms after setup rather than at once, so it begins closed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 200);
        tv_drag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the back arrow, collapses and hides the panel and clears the
                // fragment's pages. detailFragment is read only when clicked, after it is assigned
                // further down.
                img_drag_back.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onDrag(int top) {
                // The body height follows the drag as the parent height minus 30 dp minus the
                // handle's top. Example: parent 2000 px, 30 dp = 90 px at density 3, top 600 gives
                // a body 1310 px tall.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void initLayout(int top) {
                // On first layout the body gets top minus 30 dp of height, and then the panel
                // animates open.
                int finalHeight = top - DensityUtil.dip2px(30);
                layout_drag_body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }
        });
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
        // In passage mode (content visible) this expands the full link list and hides itself. In
        // dictionary mode it swaps texts between the title and this button, so each one holds the
        // label needed to switch back. When the web page is showing, the title gets back its
        // stored text and the fragment shows its previous page; otherwise the title moves here,
        // the title shows the search engine name and the fragment opens its web search.
        tv_drag_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    drag_adapter.setShowAll();
                    tv_drag_show_all.setVisibility(View.GONE);
                    tv_drag_title.setText(drag_adapter.getTitle());
                } else {
                    if (detailFragment.isShowWeb()) {
                        String text = tv_drag_show_all.getText().toString();
                        tv_drag_title.setText(text);
                        tv_drag_show_all.setText(PersonPre.getSearchEngine());
                        detailFragment.showPrevious();
                    } else {
                        String search = tv_drag_title.getText().toString();
                        tv_drag_show_all.setText(search);
                        tv_drag_title.setText(PersonPre.getSearchEngine());
                        img_drag_back.setVisibility(View.GONE);
                        detailFragment.showBaidu();
                    }
                }
            }
        });
        // Created here and reused for every dictionary lookup; the listeners above only use it
        // after this assignment.
        detailFragment = new DictionaryFragment();
        detailFragment.setListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onShowBack(int status) {
                // Status 2 closes and clears the panel, status 1 shows the back arrow, and any
                // other value hides it.
                if (status == 2) {
                    dragLayout.setVisibility(View.GONE);
                    detailFragment.removeAll();
                    dragLayout.animateClose();
                } else if (status == 1)
                    img_drag_back.setVisibility(View.VISIBLE);
                else
                    img_drag_back.setVisibility(View.GONE);
            }

            @Override
            public void onWebBack(boolean isSer) {
                // The back arrow is shown only while the web view reports it can step back.
                if (isSer) {
                    img_drag_back.setVisibility(View.VISIBLE);
                } else {
                    img_drag_back.setVisibility(View.GONE);

                }
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The fragment is added once to layout_fragment; later lookups only change its content and
        // visibility.
        transaction.add(R.id.layout_fragment, detailFragment);
        transaction.commit();
        img_drag_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within Tools.isButtonDubleClick500's window are dropped so one press does
                // not step back twice.
                if (Tools.isButtonDubleClick500())
                    return;
                // Back goes through web history while a web page shows, otherwise to the previous
                // dictionary page.
                if (detailFragment.isShowWeb())
                    detailFragment.onWebViewBack();
                else
                    detailFragment.showPrevious();

            }
        });
    }

    @Event(value = {R.id.activity_back,R.id.save_note})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.save_note) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("BIBLE_VIPidea_quote_verses", selectIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Verse text is AES-decoded only when the current translation has getNcrypted() == 1; with no
     * matching translation or any other flag the text is used as stored. Every path goes through
     * TextChangeUtils.changeGodText.
     */
    private String getAESText(String str) {
        String s = "";
        if (bibleItemDto == null) {
            s = TextChangeUtils.changeGodText(str);
        } else {
            if (bibleItemDto.getNcrypted() == 1) {
                s = TextChangeUtils.changeGodText(AESCBC128Util.decode(str));
            } else {
                s = TextChangeUtils.changeGodText(str);
            }
        }
        return s;
    }

    private int getSelectColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * Opens the panel in dictionary mode for an underlined word. It needs a chosen dictionary
     * whose database file <downDictionary>/<name>.db exists. If no dictionary is chosen or the
     * file is missing, a dialog clears the saved choice and opens the resource manager.
     */
    private void showDragLayoutWords(UnderlineEntity bibleLinkEntity) {
        detailFragment.removeAll();
        // The title click depends on the current mode: when it shows the search engine name it
        // opens engine settings, otherwise the dictionary resources; either way the panel closes
        // and the fragment is cleared.
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_drag_title.getText().equals(PersonPre.getSearchEngine()))
                    SearchEngineActivity.start(mContext);
                else
                    ResourceManageActivity.start(mContext, false, 2);
                dragLayout.setVisibility(View.GONE);
                detailFragment.removeAll();
            }
        });
        // The path is built before the empty check; with no dictionary chosen it is not used.
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.start(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                tv_drag_show_all.setText(PersonPre.getSearchEngine());
                String name;
                try {
                    // Falls back to an empty title when the dictionary record lookup throws, for
                    // example when findData finds no record.
                    name = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                    name = "";
                }
                tv_drag_title.setText(name);
                content.setVisibility(View.GONE);
                layout_fragment.setVisibility(View.VISIBLE);
                // The underlined text's body is handed to the fragment as the lookup query.
                detailFragment.setSerMessage(bibleLinkEntity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.start(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Opens the panel in passage mode with the linked verses in content and hides the fragment.
     * Links tapped inside this list call back here or into showDragLayoutWords, so the adapter and
     * title are replaced in place rather than stacked.
     */
    public void showDragLayoutBible(BibleLinkEntity bibleLinkEntity) {
        tv_drag_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag lets onActivityResult accept a request-code-1034 result only after
                // this tap, and it is cleared once handled.
                isDragLayoutClick = true;
                // opens the catalog in the style chosen by the user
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
        drag_adapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        drag_adapter.setBibleClick(new BibleUiTools.BibleClickListener() {
            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showDragLayoutBible(bibleLinkEntity);
            }

            @Override
            public void onLinkWordsClick(UnderlineEntity bibleLinkEntity) {
                showDragLayoutWords(bibleLinkEntity);
            }

            @Override
            public void onBodyClick(BibleReadEntity bibleReadEntity,String selectId) {
            }

            @Override
            public void onBodyLongClick(BibleReadEntity bibleReadEntity,String selectId) {
            }
        });
        content.setAdapter(drag_adapter);
        content.setLayoutManager(new LinearLayoutManager(mContext));
        // Drops "{{}}" markers and then cuts titles longer than 19 characters. Example: a
        // 25-character title becomes its first 19 characters plus "...".
        String title = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19)
            tv_drag_title.setText(title.substring(0, 19) + "...");
        else
            tv_drag_title.setText(title);
        // Resets the button that passage-mode show-all hides, so a new passage list starts
        // collapsed.
        tv_drag_show_all.setText(getText(R.string.show_all));
        tv_drag_show_all.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the catalog result started from the panel title; other request codes,
        // including this activity's own, pass through untouched.
        if (requestCode == 1034 && isDragLayoutClick) {
            isDragLayoutClick = false;
            // Any failure, such as null data when the catalog is left without a choice, is printed
            // and the panel is not reopened.
            try {
                String id = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                // The goal id ends up as the returned translation id in both branches, because the
                // else branch runs only when the two ids are equal.
                if (!PersonPre.getReadingBibleId().equals(id))
                    ZBCache.setGoalId(id);
                else
                    ZBCache.setGoalId(PersonPre.getReadingBibleId());
                String links = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                List<BibleGetContentDto> contentDtos = new ArrayList<>();
                BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                // The catalog answers in one of two shapes: a JSON list of CommonChooseDto, one
                // per chosen range, or separate book, chapter and verse-id extras.
                if (!TextUtils.isEmpty(links)) {
                    TypeToken<List<CommonChooseDto>> token = new TypeToken<List<CommonChooseDto>>() {
                    };
                    List<CommonChooseDto> commonChooseDtoList = Tools.getJson2ArrayList(links, token.getType());
                    for (CommonChooseDto commonChooseDto : commonChooseDtoList) {
                        BibleGetContentDto bibleGetContentDto = Tools.doChooseDtoToBibleDto(commonChooseDto);
                        String msgA = Tools.doChooseDtoToResult(commonChooseDto);
                        String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), commonChooseDto.getBid() + "");
                        // The message grows with each chosen range, since Tools.getChooseMsg
                        // receives the text built so far.
                        bibleLinkEntity.setMsg(Tools.getChooseMsg(bibleLinkEntity.getMsg(), msgA, bookName, commonChooseDto));
                        contentDtos.add(bibleGetContentDto);
                    }
                } else {
                    int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> listVersesId = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    BibleGetContentDto bibleGetContentDto = new BibleGetContentDto();
                    bibleGetContentDto.setB(bookId);
                    bibleGetContentDto.setC(chapterId);
                    String result = "";
                    int type = 0;
                    // Sorting comes first because the label loop joins only ids that follow each
                    // other in ascending order; a missing verse list throws here and is caught
                    // below.
                    Collections.sort(listVersesId);
                    // builds a verse label like "1-3,5" from the sorted verse ids
                    for (int m = 0; m < listVersesId.size(); m++) {
                        if (listVersesId.size() - 1 == m) {
                            type = 2;
                        }
                        if (type == 0) {
                            if (listVersesId.get(m + 1) == listVersesId.get(m) + 1) {
                                result += Integer.toString(listVersesId.get(m));
                                result += "-";
                                type = 1;
                            } else {
                                result += Integer.toString(listVersesId.get(m));
                                result += ",";
                            }
                        } else if (type == 1) {
                            if (listVersesId.get(m + 1) != listVersesId.get(m) + 1) {
                                result += Integer.toString(listVersesId.get(m));
                                result += ",";
                                type = 0;
                            }
                        } else {
                            result += Integer.toString(listVersesId.get(m));
                        }
                    }
                    // v carries the sorted ids as a JSON array such as "[1,2,3,5]"; exactly [-1]
                    // is sent as "0" instead.
                    String json = gson.toJson(listVersesId);
                    bibleGetContentDto.setV("[-1]".equals(json) ? "0" : json);
                    contentDtos.add(bibleGetContentDto);
                    String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
                    // With no verse ids the message is just book name and chapter, with no colon
                    // part.
                    if (TextUtils.isEmpty(result)) {
                        bibleLinkEntity.setMsg(bookName + chapterId);
                    } else {
                        bibleLinkEntity.setMsg(bookName + chapterId + ":" + result);
                    }
                }
                // The passage list is rebuilt from the catalog choice and shown through the same
                // path a tapped link uses.
                bibleLinkEntity.setDtos(contentDtos);
                showDragLayoutBible(bibleLinkEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One row per verse of the chapter. Each row loads the stored verse record, decodes its text,
     * and builds clickable spans whose body clicks toggle selection and whose link clicks open the
     * drag panel.
     */
    private class NoteChoiceAdapter extends BaseListAdapter<VersesDto> {
        private LayoutInflater inflater;
        BibleUiTools bibleUiTools;

        public NoteChoiceAdapter() {
            inflater = LayoutInflater.from(IdeaChoiceActivity.this);
            bibleUiTools = new BibleUiTools(IdeaChoiceActivity.this, PersonPre.getReadingBibleId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard row recycling: a new view and holder are made only when there is nothing to
            // reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_text, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textId.setText(String.valueOf(mDataList.get(position).getId()));
            // Takes the first record the DAO returns for this book, chapter and verse; an empty
            // result throws here.
            BibleReadEntity bibleReadEntity = bibleReadDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), mDataList.get(position).getBid(), mDataList.get(position).getCid(), mDataList.get(position).getId()).get(0);
            List<NewBibleTextEntity> newBibleTextEntity = Tools.getJson2ArrayList(getAESText(bibleReadEntity.getContent()), new TypeToken<List<NewBibleTextEntity>>() {
            }.getType());
            // The highlight comes from selectIds at draw time, which is why onMyItemClick only
            // needs to refresh the list.
            boolean selectShow = selectIds.contains(mDataList.get(position).getId());
            SpannableStringBuilder stringBuilder = bibleUiTools.getTextBuiledr(bibleReadEntity, newBibleTextEntity, false,selectShow, new BibleUiTools.BibleClickListener() {
                @Override
                public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                    showDragLayoutBible(bibleLinkEntity);
                }

                @Override
                public void onLinkWordsClick(UnderlineEntity bibleLinkEntity) {
                    showDragLayoutWords(bibleLinkEntity);
                }

                @Override
                public void onBodyClick(BibleReadEntity bibleReadEntity, String selectId) {
                    // Selection is keyed by the record's verse id parsed from text, not by list
                    // position; a non-numeric vid throws NumberFormatException.
                    int vid = Integer.parseInt(bibleReadEntity.getVid());
                    onMyItemClick(vid);
                }

                @Override
                public void onBodyLongClick(BibleReadEntity bibleReadEntity, String selectId) {

                }
            });
            holder.simpleItemText.setText(stringBuilder);
            // LinkMovementMethod is needed for the clickable spans to receive taps at all.
            holder.simpleItemText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.simpleItemText.setTextColor(getTextColor());
            holder.textId.setTextColor(getTextColor());
            return convertView;
        }

        /**
         * Dark mode uses low_white for text, otherwise main_text_light, for both the verse number
         * and its text.
         */
        private int getTextColor() {
            return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : getResources().getColor(R.color.main_text_light);
        }

        private class ViewHolder {
            @ViewInject(R.id.simple_item_text)
            TextView simpleItemText;
            @ViewInject(R.id.text_id)
            TextView textId;

            ViewHolder(View view) {
                // xUtils fills the annotated fields from the inflated row view.
                x.view().inject(this, view);
            }
        }
    }
}
