/*
 * One page of OriginalActivity: the verse given by the arguments BIBLE_VIPORIGINAL_BOOK, _CHAPTER
 * and _VERSE, shown in two tabs, the word analysis (OriginalAnalysisFragment) and the lexicon
 * entry (OriginalWordFragment). Both children are added at once and switched with show and hide,
 * and they read the verse ids back through the getters here. The activity's broadcasts (text size,
 * orientation, tab) are passed on to them. No source of original-language audio exists in the app,
 * so this page starts no playback and the listen hooks have nothing to change.
 */
package com.calmenia.biblevip.function.original.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.httplib.intf.TextSizeChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_original_pager)
public class OriginalPagerFragment extends BaseFragment {
    @ViewInject(R.id.tab_analysis)
    TextView tabAnalysis;
    @ViewInject(R.id.tab_word)
    TextView tabWord;

    /**
     * Both children register here, so a size change reaches the hidden tab too.
     */
    private final List<TextSizeChangeListener> sizeChangeListeners = new ArrayList<>();
    private OriginalAnalysisFragment analysisFragment;
    private OriginalWordFragment wordFragment;
    /**
     * 0 shows the analysis, 1 the lexicon entry.
     */
    private int tab = 0;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        FragmentManager manager = getChildFragmentManager();
        analysisFragment = (OriginalAnalysisFragment) manager.findFragmentByTag("analysis");
        wordFragment = (OriginalWordFragment) manager.findFragmentByTag("word");
        if (analysisFragment == null) {
            analysisFragment = new OriginalAnalysisFragment();
            wordFragment = new OriginalWordFragment();
            manager.beginTransaction().add(R.id.original_child_container, analysisFragment, "analysis")
                    .add(R.id.original_child_container, wordFragment, "word").commitNow();
        }
        showTab();
    }

    private void showTab() {
        tabAnalysis.setSelected(tab == 0);
        tabWord.setSelected(tab == 1);
        getChildFragmentManager().beginTransaction()
                .show(tab == 0 ? analysisFragment : wordFragment)
                .hide(tab == 0 ? wordFragment : analysisFragment).commitNow();
    }

    /**
     * A tap on the other tab switches every live page through the activity, so neighbouring pages
     * stay on the same tab.
     */
    @Event(value = {R.id.tab_analysis, R.id.tab_word})
    private void onClick(View view) {
        int chosen = view.getId() == R.id.tab_analysis ? 0 : 1;
        if (chosen != tab && getActivity() instanceof OriginalActivity) {
            ((OriginalActivity) getActivity()).changePage();
        }
    }

    /**
     * Read from the arguments each time, because restored children may ask before initWidget.
     */
    public int getBookId() {
        return getArguments().getInt("BIBLE_VIPORIGINAL_BOOK");
    }

    public int getChapterId() {
        return getArguments().getInt("BIBLE_VIPORIGINAL_CHAPTER");
    }

    public int getVerseId() {
        return getArguments().getInt("BIBLE_VIPORIGINAL_VERSE");
    }

    public void setSizeChangeListener(TextSizeChangeListener listener) {
        sizeChangeListeners.add(listener);
    }

    public void changeTextSize() {
        for (TextSizeChangeListener listener : sizeChangeListeners) {
            listener.onSizeChange();
        }
    }

    public void changeScape() {
        if (analysisFragment != null) {
            analysisFragment.changeScape();
            wordFragment.changeScape();
        }
    }

    public void changeTab() {
        tab = 1 - tab;
        if (analysisFragment != null) {
            showTab();
        }
    }

    /**
     * The listen hooks of the activity (speed, end of the repeats, page change). No page starts
     * playback, since the app has no original-language audio, so there is no state to change.
     */
    public void changeSpeed() {
    }

    public void changePageListen() {
    }

    public void stopPageListen() {
    }
}
