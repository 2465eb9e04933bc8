/*
 * Shows reading records at page 0 and labels at page 1 in a ViewPager, opening on the labels page
 * when start's flag is true. The clear_record button picks one of three bottom menus, based on
 * login state, the current page and whether the label list is empty. Those menus lead to
 * getAllLabel, which downloads labels into HighLightDao and reloads the list, or to clearAll,
 * which confirms first and then clears. Labels of a logged-in user are deleted on the server after
 * two confirmations, while labels of a user without an ID are cleared only in the local store.
 * Sync and clean actions are logged as Firebase events, with target "2" for records and "1" for
 * labels.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.LabelFragment;
import com.calmenia.biblevip.mine.fragment.ReadRecordFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的阅读记录，和标签
 */
@ContentView(R.layout.activity_record_label)
public class ReadRecordLabelActivity extends BaseBibleActivity {

    /**
     * Extra key shared by start and initWidget for the opening-page flag.
     */
    private static String startTypeExtra = "extraStartType";
    /**
     * Read once from the intent: true opens on labels (page 1), false opens on records (page 0).
     */
    private boolean isLabelIn = false;
    @ViewInject(R.id.record_label)
    ViewPager recordLabel;
    @ViewInject(R.id.record_text)
    FrameLayout recordText;
    @ViewInject(R.id.label_text)
    FrameLayout labelText;
    private PagerAdapter pagerAdapter;
    private Fragment[] fragments;
    private ReadRecordFragment readRecordFragment;
    private LabelFragment labelFragment;

    /**
     * Local label store, shared by the sync path and both label-clearing paths.
     */
    private HighLightDao highLightDao;
    /**
     * Wall-clock milliseconds taken when initWidget runs, returned by getTime.
     */
    private long time;

    /**
     * 启动阅读记录
     *
     * @param activity 启动者
     * @param isKeep   是否是标签
     */
    public static void start(Activity activity, boolean isKeep) {
        Intent intent = new Intent(activity, ReadRecordLabelActivity.class);
        intent.putExtra(startTypeExtra, isKeep);
        // Started for a result with request code 1015, so the caller can tell this activity's
        // result apart in onActivityResult.
        activity.startActivityForResult(intent, 1015);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        time = System.currentTimeMillis();
        highLightDao = new HighLightDao();
        isLabelIn = getIntent().getBooleanExtra(startTypeExtra, false);
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof ReadRecordFragment) {
                readRecordFragment = (ReadRecordFragment) restored;
            } else if (restored instanceof LabelFragment) {
                labelFragment = (LabelFragment) restored;
            }
        }
        if (readRecordFragment == null) {
            readRecordFragment = new ReadRecordFragment();
        }
        if (labelFragment == null) {
            labelFragment = new LabelFragment();
        }
        fragments = new Fragment[]{readRecordFragment, labelFragment};
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        recordLabel.setAdapter(pagerAdapter);
        // The listener is added only afterwards, so the tabs are set by hand. For example,
        // isLabelIn true gives page 1 with labelText selected and recordText not.
        recordLabel.setCurrentItem(isLabelIn ? 1 : 0);
        recordText.setSelected(!isLabelIn);
        labelText.setSelected(isLabelIn);
        recordLabel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the two tabs in step when the user swipes between pages.
                recordText.setSelected(i == 0);
                labelText.setSelected(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Event(value = {R.id.activity_back, R.id.record_text,
            R.id.label_text, R.id.clear_record})
    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_back) {
            finish();
        } else if (id == R.id.record_text) {
            // The tabs are set right away. setCurrentItem also fires onPageSelected when the page
            // actually changes, which sets the same states again.
            recordText.setSelected(true);
            labelText.setSelected(false);
            recordLabel.setCurrentItem(0);
        } else if (id == R.id.label_text) {
            recordText.setSelected(false);
            labelText.setSelected(true);
            recordLabel.setCurrentItem(1);
        } else if (id == R.id.clear_record) {
            // With no user ID, only the single "clear all" menu is offered, whatever the page. On
            // the labels page, clearAll then takes its local-only branch.
            if (TextUtils.isEmpty(PersonPre.getUserID())) {
                showClearSheet();
            } else {
                if (recordLabel.getCurrentItem() == 0) {//记录
                    showClearSheet();
                } else {//标签
                    // An empty label list offers only sync, since there is nothing to clear.
                    // Otherwise both sync and clear are offered.
                    if (labelFragment.isEmpty())
                        showSyncSheet();
                    else showSyncAndClearSheet();
                }
            }
        }
    }

    /**
     * One-item menu: any tap runs clearAll on whichever page is current at that moment.
     */
    private void showClearSheet() {
        String clearString = getString(R.string.clear_all);
        List<String> menuItemText = new ArrayList<>();
        menuItemText.add(clearString);
        BottomListDialog bottomList = new BottomListDialog(this, menuItemText);
        bottomList.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clearAll();
            }
        });
        bottomList.show();
    }

    /**
     * One-item menu: any tap starts a label sync.
     */
    private void showSyncSheet() {
        String synchronize = getString(R.string.synchronization_data);
        List<String> menuItemText = new ArrayList<>();
        menuItemText.add(synchronize);
        BottomListDialog bottomList = new BottomListDialog(this, menuItemText);
        bottomList.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                getAllLabel();
            }
        });
        bottomList.show();
    }

    private void showSyncAndClearSheet() {
        String synchronize = getString(R.string.synchronization_data);
        String clearString = getString(R.string.clear_all);
        List<String> menuItemText = new ArrayList<>();
        menuItemText.add(synchronize);
        menuItemText.add(clearString);
        BottomListDialog bottomList = new BottomListDialog(this, menuItemText);
        bottomList.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow the insertion order above: 0 is sync and 1 is clear all.
                if (position == 0) {
                    getAllLabel();
                } else {
                    clearAll();
                }
            }
        });
        bottomList.show();
    }

    private void getAllLabel() {
        new FirebaseUtils(mContext).doLogEvent("event_me_bookmark_sync");
        // Downloads the logged-in user's labels with their stored ID and token. The -1L argument
        // is passed to getLabel unchanged.
        UserHttpHelper.getInstace(this).getLabel(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {
            @Override
            public void setShowProgress(boolean showProgress) {
                // Ignores the requested flag and always asks the base callback to show progress
                // during the request.
                super.setShowProgress(true);
            }

            @Override
            public void onResultSuccess(Object token, LabelResponse jsonObject) {
                // A null data list leaves both the store and the fragment untouched. Otherwise
                // each label is added to the DAO, and then the list reloads once.
                if (jsonObject.getData() != null) {
                    List<LabelDto> labelDtoList = jsonObject.getData();
                    for (LabelDto labelDto : labelDtoList)
                        highLightDao.addLabel(labelDto);
                    labelFragment.initListData();
                }
            }
        });
    }

    private void clearAll() {
        // Acts on the page showing when the menu item is tapped, not when the menu opened.
        if (recordLabel.getCurrentItem() == 0) {//记录
            // An empty record list returns with no dialog and no event.
            if (readRecordFragment.isEmpty()) return;
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_record), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Overwrites the saved record list first and then empties the fragment, so
                    // storage and screen agree.
                    PersonPre.saveReadRecordList("");
                    readRecordFragment.clear();
                    dialogInterface.dismiss();
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("event_me_bookmark_clean");
                }
            });
        } else {//标签
            // A logged-in user must confirm twice. The inner dialog uses
            // ReadRecordLabelActivity.this because inside the listener, "this" is the listener
            // itself.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_delete_all_label_online), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DialogHelper.showEasyDialog(ReadRecordLabelActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The clean event is logged as soon as the request is sent, before
                                // the server replies.
                                clearLabel();
                                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                                firebaseUtils.getBundle().putString("target", "1");
                                firebaseUtils.doLogEvent("event_me_bookmark_clean");
                            }
                        });
                    }
                });
            } else {
                DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears only the local store. In this branch the user ID is empty, as the
                        // check above requires.
                        highLightDao.clearLabel(PersonPre.getUserID());
                        labelFragment.clear();
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("target", "1");
                        firebaseUtils.doLogEvent("event_me_bookmark_clean");
                    }
                });
            }
        }
    }

    private void clearLabel() {
        UserHttpHelper.getInstace(this)
                .clearLabel(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object token, CommonResponse jsonObject) {
                        // Only a data value of 1 clears the fragment and the local store and shows
                        // the tip. Any other value leaves everything as it was, with no message.
                        if (jsonObject.getData() == 1) {//删除成功
                            labelFragment.clear();
                            highLightDao.clearLabel(PersonPre.getUserID());
                            showTipsText(getString(R.string.clear_success));
                        }
                    }
                });

    }

    /**
     * Returns 0 until initWidget has run.
     */
    public long getTime() {
        return time;
    }

    /**
     * Serves the fragments array by position. Index 0 is records and index 1 is labels, matching
     * the page checks above.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
