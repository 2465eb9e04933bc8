/*
 * Hosts a five-tab resource screen for translations, annotations, dictionaries, original-language
 * resources and fonts. The static launchers put intent extras that onCreate reads to choose the
 * first tab, log an analytics event and record the search and book-id state. All five fragments
 * are added once and then shown or hidden by tag, while selectMode drives the header title and the
 * action button. The action button opens an exchange-code dialog whose input is passed to the
 * matching fragment. Fragments call back into the selection methods, which finish the screen by
 * posting EventBus messages when isOtherIn is set, or else by setting result codes.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.httplib.dto.FindfontsItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//资源管理 译本，注释，字典，原文，字体
public class ResourceManageActivity extends BaseBibleActivity implements View.OnClickListener {
    /**
     * Each tag is both the FragmentManager tag and the tabMap key, so lookups by tag return the
     * instance added in onCreate with that tag.
     */
    private final String Tag_translate = "Tag_translate";
    private final String Tag_annotation = "Tag_annotation";
    private final String Tag_dictionary = "Tag_dictionary";
    private final String Tag_original = "Tag_original";
    private final String Tag_typeface = "Tag_typeface";
    TextView tv_title,tv_bible;
    LinearLayout layout_translate, layout_annotation, layout_dictionary,layout_original,layout_typeface;
    /**
     * Index of the first tab, read from the SelectType extra with a default of 0 (translations);
     * it is used only inside onCreate.
     */
    int selectType = 0;
    /**
     * Filled once in onCreate with the same instances that were added to the container; the casts
     * in the show*Exchange methods rely on each tag being paired with its fragment class there.
     */
    private Map<String, Fragment> tabMap = new HashMap<>();
    /**
     * Holds the add transaction from onCreate, then is replaced by a new transaction on every tab
     * switch in onChangeFragment.
     */
    private FragmentTransaction ft;
    private FragmentManager fragmentMgr;
    TextView tv_translate, tv_annotation, tv_dictionary,tv_original,tv_typeface;
    ImageView img_translate, img_annotation, img_dictionary,img_original,img_typeface;
    /**
     * Set only by onClickSelect; the action button's click switch reads it, and mode 3 has no
     * action because the button is hidden in that mode.
     */
    private int selectMode = 0;// 0 查看译本 1 查看注释 2 查看字典 3 原文 4 字体
    private static String SelectType = "SelectType";
    private static String canJumpExtra = "jumpExtra";
    private static String chooseBookIdExtra = "extraChooseBookID";
    private static String searchExtra = "extraSearch";
    private static String searchTextExtra = "extraSearchText";
    boolean isOtherIn = false;//是否是从其他界面跳入进来的
    private String searchText;
    private String chooseBookId;
    private boolean canJump;//点击某一个按钮是有跳转操作
    private boolean isSearch;
    private static String isOtherInExtra = "extraIsOtherIn";
    /**
     * Set by fragments through setChange and read only in onBackPressed, to decide whether to
     * report a change to the caller.
     */
    boolean hasChange = false;
    BibleReadDao bibleReadDao;

    /**
     * modk is the tab index 0–4. isOtherIn chooses whether selections are reported back through
     * EventBus or through result codes.
     */
    public static void start(Context context, boolean isOtherIn, int modk) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(isOtherInExtra, isOtherIn);
        intent.putExtra(SelectType, modk);
        context.startActivity(intent);
    }
    /**
     * Opens on the dictionary tab without the isOtherIn extra, so it reads as false. A non-empty
     * searchText makes intoDictionary reopen DictionarySearchActivity with that text.
     */
    public static void startDictionary(Context context, String searchText) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(searchTextExtra, searchText);
        intent.putExtra(SelectType, 2);
        context.startActivity(intent);
    }

    /**
     * The result codes this screen can return are 2028 for a translation pick, 2009 for a change
     * reported on back, and 2011 for a dictionary pick.
     */
    public static void startF(BaseFragment fragment, boolean isOtherIn, int modk, int requestCode){
        Intent intent = new Intent(fragment.getContext(), ResourceManageActivity.class);
        intent.putExtra(isOtherInExtra, isOtherIn);
        intent.putExtra(SelectType, modk);
        fragment.startActivityForResult(intent,requestCode);
    }
    public static void startF(BaseBibleActivity activity, boolean isOtherIn, int modk, int requestCode) {
        Intent intent = new Intent(activity, ResourceManageActivity.class);
        intent.putExtra(isOtherInExtra, isOtherIn);
        intent.putExtra(SelectType, modk);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Opens the original-language tab, and the given book id becomes available through
     * getChooseBookId.
     */
    public static void startOriginal(Context context,boolean canJump,String chooseBookId) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(canJumpExtra, canJump);
        intent.putExtra(chooseBookIdExtra, chooseBookId);
        intent.putExtra(SelectType, 3);
        context.startActivity(intent);
    }

    public static void startOriginal(Context context,boolean canJump) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(canJumpExtra, canJump);
        intent.putExtra(SelectType, 3);
        context.startActivity(intent);
    }

    /**
     * Opens the original-language tab with isSearch set, which is exposed through isSearch().
     */
    public static void startOriginalSearch(Context context) {
        Intent intent = new Intent(context, ResourceManageActivity.class);
        intent.putExtra(searchExtra,true);
        intent.putExtra(SelectType, 3);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_manage);
        EventBus.getDefault().register(this);
        isOtherIn = getIntent().getBooleanExtra(isOtherInExtra,false);

        selectType = getIntent().getIntExtra(SelectType, 0);
        // canJump depends on the starting tab: on the original tab (3) it comes from the jump
        // extra, defaulting to false, and it is true for any other tab.
        if(selectType == 3){
            canJump = getIntent().getBooleanExtra(canJumpExtra, false);
        }else {
            canJump = true;
        }
        // Launch-time logging puts "from" = "3", while tab taps in onClick put "2". The
        // translation tab is logged only when the screen was not entered from elsewhere, and a
        // launch on tab 4 is not logged.
        if (selectType == 0) {
            if(!isOtherIn) {
                FirebaseUtils firebaseUtils = new FirebaseUtils(this);
                firebaseUtils.getBundle().putString("from", "3");
                firebaseUtils.doLogEvent("page_source_bible");
            }
        }
        if(selectType == 1){
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_comm");
        }
        if(selectType == 2){
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_dict");
        }
        if(selectType == 3){
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from", "3");
            firebaseUtils.doLogEvent("page_source_original");
        }
        searchText = getIntent().getStringExtra(searchTextExtra);
        isSearch = getIntent().getBooleanExtra(searchExtra,false);
        chooseBookId = getIntent().getStringExtra(chooseBookIdExtra);

        // Created before any fragment can call onAnnotaionClick, which needs it.
        bibleReadDao = new BibleReadDao();
        // Must run before onClickSelect, because it assigns every view that onClickSelect and
        // unViewTag touch.
        initView();

        fragmentMgr = getSupportFragmentManager();
        // One transaction adds all five fragments to layout_body. commit() only queues it, so the
        // hide/show transaction queued later by onClickSelect runs after the adds.
        ft = fragmentMgr.beginTransaction();

        addFragment(new TranslateRFragment(), Tag_translate);
        addFragment(new AnnotationRFragment(), Tag_annotation);
        addFragment(new DictionaryRFNragment(), Tag_dictionary);
        addFragment(new OriginalRFragment(), Tag_original);
        addFragment(new TypefaceRFragment(), Tag_typeface);
        commitFragment();
        onClickSelect(selectType);
    }

    /**
     * Requires ft to be an open, uncommitted transaction. The fragment is registered in the map
     * and in the container under the same tag.
     */
    public void addFragment(Fragment frag, String tag) {
        tabMap.put(tag, frag);
        ft.add(R.id.layout_body, frag, tag);
    }

    /**
     * Commits the add transaction from onCreate; a FragmentTransaction may be committed only once,
     * so later switches open a new one.
     */
    public void commitFragment() {
        ft.commit();
    }

    /**
     * A null or empty key does nothing. Otherwise every other tab is hidden and the keyed one is
     * shown in a new transaction. commitAllowingStateLoss avoids an exception when a switch
     * happens after state is saved, though the change may then be lost on restore.
     */
    public void onChangeFragment(String key) {
        if (!TextUtils.isEmpty(key)) {
            ft = fragmentMgr.beginTransaction();
            for (String item : tabMap.keySet()) {
                if (!item.equals(key)) {
                    ft.hide(tabMap.get(item));
                }
            }
            ft.show(tabMap.get(key)).commitAllowingStateLoss();
        }
    }

    private void initView() {

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        tv_bible = findViewById(R.id.read_bible);
        // The icon is chosen by the dark-mode setting. setBounds is required because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        Drawable drawable = ContextCompat.getDrawable(this,PersonPre.getDark()?R.drawable.home_topbar_search_dark:R.drawable.home_topbar_search_light);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tv_bible.setCompoundDrawables(drawable, null, null, null);
        tv_bible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 has no case here; onClickSelect hides this button in that mode.
                switch (selectMode) {
                    case 0:
                        showTranslateExchange();
                        break;
                    case 1:
                        showAnnotaionExchage();
                        break;
                    case 2:
                        showDictionaryExchange();
                        break;
                    case 4:
                        showFontExchange();
                        break;
                }
            }
        });
        layout_translate = findViewById(R.id.layout_translate);
        layout_annotation = findViewById(R.id.layout_annotation);
        layout_dictionary = findViewById(R.id.layout_dictionary);
        layout_original = findViewById(R.id.layout_original);
        layout_typeface = findViewById(R.id.layout_typeface);
        tv_translate = findViewById(R.id.tv_translate);
        tv_annotation = findViewById(R.id.tv_annotation);
        tv_dictionary = findViewById(R.id.tv_dictionary);
        tv_original = findViewById(R.id.tv_original);
        tv_typeface = findViewById(R.id.tv_typeface);
        img_translate = findViewById(R.id.img_translate);
        img_annotation = findViewById(R.id.img_annotation);
        img_dictionary = findViewById(R.id.img_dictionary);
        img_original = findViewById(R.id.img_original);
        img_typeface = findViewById(R.id.img_typeface);
        layout_translate.setOnClickListener(this);
        layout_annotation.setOnClickListener(this);
        layout_dictionary.setOnClickListener(this);
        layout_original.setOnClickListener(this);
        layout_typeface.setOnClickListener(this);
    }

    /**
     * Passes the request to the font fragment only when a fonts list JSON has already been stored;
     * otherwise the tap does nothing.
     */
    private void showFontExchange(){
        String fontsString =PersonPre.getFindfontsListJson();
        if(!TextUtils.isEmpty(fontsString)){
            TypefaceRFragment typefaceRFragment = (TypefaceRFragment) tabMap.get(Tag_typeface);
            typefaceRFragment.showFontExchange();
        }
    }

    /**
     * An empty code shows a tip and goes no further. A non-empty code is sent to the dictionary
     * fragment and logged with the code as "data".
     */
    private void showDictionaryExchange() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.dictionary_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String editWord) {
                if (TextUtils.isEmpty(editWord)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                } else {
                    DictionaryRFNragment dictionaryFragment = (DictionaryRFNragment) tabMap.get(Tag_dictionary);
                    dictionaryFragment.getInExCode(editWord);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("data",editWord);
                    firebaseUtils.doLogEvent("event_source_dict_exc");
                }
            }
        });
    }

    /**
     * Same flow as the dictionary dialog, except that the code goes to AnnotationRFragment.getInAn
     * and the tip is shown by resource id.
     */
    private void showAnnotaionExchage() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.annotation_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String editWord) {
                if (TextUtils.isEmpty(editWord)) {
                    showTipsId(R.string.code_can_not_be_empty);
                } else {
                    AnnotationRFragment annotationFragment = (AnnotationRFragment) tabMap.get(Tag_annotation);
                    annotationFragment.getInAn(editWord);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("data",editWord);
                    firebaseUtils.doLogEvent("event_source_comm_exc");
                }
            }
        });
    }

    /**
     * Same flow for translations; TranslateRFragment.getInExCode receives the non-empty code.
     */
    private void showTranslateExchange() {
        DialogHelper.showBottomExchangeDialog(this, getString(R.string.translate_exchange_dialog), new EditWordListener() {
            @Override
            public void editInput(String editWord) {
                if (TextUtils.isEmpty(editWord)) {
                    showTipsText(getString(R.string.code_can_not_be_empty));
                } else {
                    TranslateRFragment translateFragment = (TranslateRFragment) tabMap.get(Tag_translate);
                    translateFragment.getInExCode(editWord);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("data",editWord);
                    firebaseUtils.doLogEvent("event_source_bible_exc");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clears the bold text and indicator on every tab so that onClickSelect highlights only
        // the tapped one.
        unViewTag();
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from","2");
        int id = v.getId();
        if (id == R.id.layout_translate) {
            // Tapping the translation tab logs no event.
            onClickSelect(0);
        } else if (id == R.id.layout_annotation) {
            onClickSelect(1);
            firebaseUtils.doLogEvent("page_source_comm");
        } else if (id == R.id.layout_dictionary) {
            onClickSelect(2);
            firebaseUtils.doLogEvent("page_source_dict");
        } else if (id == R.id.layout_original) {
            onClickSelect(3);
            firebaseUtils.doLogEvent("page_source_original");
        } else if (id == R.id.layout_typeface) {
            onClickSelect(4);
            // An empty choice id means the system font, so the title stays "follow system";
            // otherwise the stored font item's title is logged.
            String choiceId =  PersonPre.getTypeFaceChoiceID();
            FindfontsItemDto findfontsItemDto =  BibleTTfTools.getFontsItem(choiceId);
            String title = getString(R.string.follow_system);
            if (!TextUtils.isEmpty(choiceId)) {
                title = findfontsItemDto.getTitle();
            }
            firebaseUtils.getBundle().putString("title",title);
            firebaseUtils.doLogEvent("page_source_font");
        }
    }

    private void onClickSelect(int selectMode) {
        // The network check only shows a warning; the tab still switches.
        if (!Tools.isNetworkAvailable(this)) {
            showTipsId(R.string.please_set_data_after_link_web);
        }
        // Made visible first so that leaving mode 3, which hides it, brings it back.
        tv_bible.setVisibility(View.VISIBLE);
        this.selectMode = selectMode;
        // Only sets the new tab's style, without clearing the others; onClick calls unViewTag
        // first.
        switch (selectMode) {
            case 0:
                tv_translate.setTypeface(Typeface.DEFAULT_BOLD);
                img_translate.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.bible_translate_choose);
                tv_bible.setText(R.string.translate_exchange);
                onChangeFragment(Tag_translate);
                break;
            case 1:
                tv_annotation.setTypeface(Typeface.DEFAULT_BOLD);
                img_annotation.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.annotation_choose);
                tv_bible.setText(R.string.annotation_exchange);
                onChangeFragment(Tag_annotation);
                break;
            case 2:
                tv_dictionary.setTypeface(Typeface.DEFAULT_BOLD);
                img_dictionary.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.dictionary_choose);
                tv_bible.setText(R.string.dictionary_exchange);
                onChangeFragment(Tag_dictionary);
                break;
            case 3:
                tv_original.setTypeface(Typeface.DEFAULT_BOLD);
                img_original.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.language_manager);
                tv_bible.setVisibility(View.GONE);
                onChangeFragment(Tag_original);
                break;
            case 4:
                tv_typeface.setTypeface(Typeface.DEFAULT_BOLD);
                img_typeface.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.text_type_set_resources);
                tv_bible.setText(R.string.font_exchange);
                onChangeFragment(Tag_typeface);
                break;
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each indicator's space, so the tab bar layout does not shift
     * between selections.
     */
    private void unViewTag() {
        tv_translate.setTypeface(Typeface.DEFAULT);
        tv_annotation.setTypeface(Typeface.DEFAULT);
        tv_dictionary.setTypeface(Typeface.DEFAULT);
        tv_original.setTypeface(Typeface.DEFAULT);
        tv_typeface.setTypeface(Typeface.DEFAULT);
        img_translate.setVisibility(View.INVISIBLE);
        img_annotation.setVisibility(View.INVISIBLE);
        img_dictionary.setVisibility(View.INVISIBLE);
        img_original.setVisibility(View.INVISIBLE);
        img_typeface.setVisibility(View.INVISIBLE);
    }

    /**
     * When entered from elsewhere, the chosen bidSn is posted as "extra_book_change" and the
     * screen closes, unless Tools.isButtonDubleClick500 flags the tap as a repeat, in which case
     * nothing happens. Otherwise bidSn goes back as "extra_book" with result 2028.
     */
    public void onTranslateClick(String bidSn) {
        if (isOtherIn) {
            if(!Tools.isButtonDubleClick500()) {
                EventBus.getDefault().post(new MessageEvent("extra_book_change", bidSn));
                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_book", bidSn);
            setResult(2028, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed finishes the activity, so the result or event is sent
        // first. Without a change, nothing is reported.
        if(hasChange){
            if(isOtherIn){
                EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
            }else {
                setResult(2009);
            }
        }
        super.onBackPressed();
    }

    /**
     * Saves the chosen annotation id first. If an AnnotationActivity is already open, this screen
     * just closes and returns to it; otherwise one is started at the chapter found from the
     * current reading Bible id and the saved reading record.
     */
    public void onAnnotaionClick(String annoId) {
        PersonPre.saveAnntaationReadId(annoId);
        if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
            finish();
        } else {
            VersesDto recordItem = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());
            AnnotationActivity.start(this, recordItem.getBid(), recordItem.getCid(), -1);
        }
        finish();
    }

    /**
     * Saves the chosen dictionary id. A launch search text reopens the search with that text;
     * otherwise isOtherIn starts the search screen and returns 2015, and the remaining case
     * returns 2011.
     */
    public void intoDictionary(String dictId) {
        PersonPre.saveDictionaryRead(dictId);
        if(!TextUtils.isEmpty(searchText)){
            DictionarySearchActivity.start(this,searchText);
        }else {
            if(isOtherIn) {
                startActivityClass(DictionarySearchActivity.class);
                setResult(2015);
            }else {
                setResult(2011);
            }
        }
        finish();
    }

    /**
     * Runs on the main thread, so it can open dialogs. Only these three messages are handled; all
     * others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "showAnnotaionExchage":
                showAnnotaionExchage();
                break;
            case "showTranslateExchange":
                showTranslateExchange();
                break;
            case "showDictionaryExchange":
                showDictionaryExchange();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * chooseBookId is null unless the screen was started through the startOriginal overload that
     * takes a book id.
     */
    public String getChooseBookId() {
        return chooseBookId;
    }

    /**
     * Derived in onCreate from the starting tab and, on the original tab, the jump extra.
     */
    public boolean isCanJump() {
        return canJump;
    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * The flag is read only by onBackPressed.
     */
    public void setChange(boolean change) {
        hasChange = change;
    }
}
