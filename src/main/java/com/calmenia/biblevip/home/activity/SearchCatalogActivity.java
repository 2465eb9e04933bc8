/*
 * Lets the user pick books across two fragment pages and returns the picked numbers to the caller.
 * Callers open it for a result with request code 1011. addSelect toggles numbers in bookSelect and
 * shows the confirm button only while the list is non-empty. Confirming returns the list under
 * "BIBLE_VIPSEARCH_CATALOG" with RESULT_OK. The bible id, the BibleReadDao and the selection list
 * are exposed through public getters.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.fragment.SearchNewFragment;
import com.calmenia.biblevip.home.fragment.SearchOldFragment;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_catalog_new)
public class SearchCatalogActivity extends BaseBibleActivity {

    private static String bibleIdExtra = "extraBibleId";

    /**
     * The array order fixes pager positions: index 0 pairs with the oldT tab and index 1 with the
     * newT tab.
     */
    private Fragment[] fragments;
    private CatalogPagerAdapter catalogPagerAdapter;
    private Gson gson;
    private SearchNewFragment searchNewFragment;
    private SearchOldFragment searchOldFragment;
    private String bibleId;

    @ViewInject(R.id.record_container)
    LinearLayout recordContainer;
    @ViewInject(R.id.old_t)
    TextView oldT;
    @ViewInject(R.id.new_t)
    TextView newT;
    @ViewInject(R.id.confirm_choose)
    TextView confirmChoose;
    @ViewInject(R.id.catalog_fragment)
    ViewPager catalogContainer;
    @ViewInject(R.id.catalog_function)
    View catalogFunction;

    /**
     * Selected book numbers in tap order. The same list object goes into the result intent and is
     * returned by getBookSelect.
     */
    private ArrayList<Integer> bookSelect = new ArrayList<>();

    public static void start(Activity activity, String bibleId) {
        Intent intent = new Intent(activity, SearchCatalogActivity.class);
        intent.putExtra(bibleIdExtra, bibleId);
        activity.startActivityForResult(intent, 1011);
    }

    private BibleReadDao bibleReadDao;


    /**
     * Toggles one number. Because the argument is an Integer, remove deletes that value, not an
     * index. E.g. [5, 12] plus addSelect(12) gives [5] with confirm visible, and then addSelect(5)
     * gives [] and hides confirm.
     */
    public void addSelect(Integer select) {
        if (bookSelect.contains(select)) {
            bookSelect.remove(select);
        } else {
            bookSelect.add(select);
        }
        if (!bookSelect.isEmpty()) {
            confirmChoose.setVisibility(View.VISIBLE);
        } else {
            confirmChoose.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        bibleId = getIntent().getStringExtra(bibleIdExtra);
        // This screen uses the shared catalog layout with its record strip and function bar
        // hidden.
        recordContainer.setVisibility(View.GONE);
        catalogFunction.setVisibility(View.GONE);
        searchOldFragment = new SearchOldFragment();
        searchNewFragment = new SearchNewFragment();
        fragments = new Fragment[]{searchOldFragment, searchNewFragment};

        catalogPagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager());
        catalogContainer.setAdapter(catalogPagerAdapter);
        // The pager starts at page 0, so the first tab is marked by hand. onPageSelected keeps
        // both tabs in step after that.
        oldT.setSelected(true);
        catalogContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                oldT.setSelected(position == 0);
                newT.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.old_t, R.id.new_t, R.id.confirm_choose})
    private void onClick(View view) {
        // The double-click guard covers every button here, including back and confirm.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.new_t:
                catalogContainer.setCurrentItem(1);
                break;
            case R.id.old_t:
                catalogContainer.setCurrentItem(0);
                break;
            case R.id.confirm_choose:
                Intent intent = new Intent();
                // The whole current selection is sent back; the result is set only through this
                // button.
                intent.putIntegerArrayListExtra("BIBLE_VIPSEARCH_CATALOG", bookSelect);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Serves the fragments already built in initWidget instead of creating new ones, so the count
     * always equals the array length.
     */
    private class CatalogPagerAdapter extends FragmentPagerAdapter {

        public CatalogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }


    public String getBibleId() {
        return bibleId;
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public ArrayList<Integer> getBookSelect() {
        return bookSelect;
    }
}
