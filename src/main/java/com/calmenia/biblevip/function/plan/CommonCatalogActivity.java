/*
 * Book picker for a new plan's range: two pages, CommonOldFragment and CommonNewFragment, over the
 * catalog of the reading Bible. Callers start it through start for request code 1034. A chapter
 * tap either returns the book and chapter at once through setResult, or, when a verse is needed,
 * opens CommonChoiceActivity (request 1018), whose verse list is handed back unchanged. The result
 * extras are BIBLE_VIPBOOK_RESULT, BIBLE_VIPCHAPTER_RESULT and, after a verse pick,
 * BIBLE_VIPNOTE_VERSE. It shares the catalog layout with SearchCatalogActivity.
 */
package com.calmenia.biblevip.function.plan;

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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_catalog_new)
public class CommonCatalogActivity extends BaseBibleActivity {

    private static String needVerseExtra = "extraNeedVerse";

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
     * Index 0 pairs with the oldT tab and index 1 with the newT tab.
     */
    private Fragment[] fragments;
    private BibleReadDao bibleReadDao;
    private boolean needVerse;

    public static void start(Activity activity, boolean needVerse) {
        Intent intent = new Intent(activity, CommonCatalogActivity.class);
        intent.putExtra(needVerseExtra, needVerse);
        activity.startActivityForResult(intent, 1034);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        needVerse = getIntent().getBooleanExtra(needVerseExtra, false);
        recordContainer.setVisibility(View.GONE);
        catalogFunction.setVisibility(View.GONE);
        confirmChoose.setVisibility(View.GONE);
        fragments = new Fragment[]{new CommonOldFragment(), new CommonNewFragment()};
        catalogContainer.setAdapter(new CatalogPagerAdapter(getSupportFragmentManager()));
        oldT.setSelected(true);
        catalogContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                oldT.setSelected(position == 0);
                newT.setSelected(position == 1);
            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.old_t, R.id.new_t})
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.old_t:
                catalogContainer.setCurrentItem(0);
                break;
            case R.id.new_t:
                catalogContainer.setCurrentItem(1);
                break;
        }
    }

    /**
     * A chapter of -1 comes from a book tap, which only opens that book's chapter grid, so nothing
     * is returned for it.
     */
    public void setResult(int book, int chapter) {
        if (chapter == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBOOK_RESULT", book);
        intent.putExtra("BIBLE_VIPCHAPTER_RESULT", chapter);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The verse picker already wrote the book, chapter and verse extras the caller reads.
        if (requestCode == 1018 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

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

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    public boolean isNeedVerse() {
        return needVerse;
    }
}
