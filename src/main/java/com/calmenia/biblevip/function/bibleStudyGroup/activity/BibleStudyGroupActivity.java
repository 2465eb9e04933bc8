/*
 * Hosts a two-page study-group screen. A ViewPager switches between BibleStudyGroupFragment (page
 * 0) and BibleStudyGroupSquareFragment (page 1). Tab clicks, swipes and selectInTab all go through
 * chooseTab and selectTab, so the header highlight and the search button always match the visible
 * page. The search button opens a GroupSelectDialog whose location row launches
 * CountryCityActivity with request code 2032. The chosen country, province and city come back
 * through dataM, are kept in fields, and are passed on when a search opens
 * BibleStudyGroupSelectActivity.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.bibleStudyGroup.dialog.GroupSelectDialog;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupFragment;
import com.calmenia.biblevip.function.bibleStudyGroup.fragment.BibleStudyGroupSquareFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_bible_study_group)
public class BibleStudyGroupActivity extends BaseBibleActivity {

  @ViewInject(value = R.id.allBack)
  LinearLayout allBack;
  @ViewInject(value = R.id.pager_container)
  ViewPager pagerContainer;
  @ViewInject(value = R.id.group_choose)
  FrameLayout centerText;
  @ViewInject(value = R.id.ground_choose)
  FrameLayout groundText;
  @ViewInject(value = R.id.select)
  TextView select;
  private PagerAdapter pagerAdapter;
  private int chooseTab = 0;
  TextView location_show;
  GroupSelectDialog selectDialog;
  String country;
  String province;
  String city;

  /**
   * Launches without a planId, so initWidget reads null for it. The caller must be an Activity
   * because the screen is started for a result with request code 1030.
   */
  public static void start(Activity mContext){
    Intent intent = new Intent(mContext, BibleStudyGroupActivity.class);
    mContext.startActivityForResult(intent,1030);
  }

  public static void start(Activity mContext,String planId){
    Intent intent = new Intent(mContext, BibleStudyGroupActivity.class);
    intent.putExtra("planId",planId);
    mContext.startActivityForResult(intent,1030);
  }
  /**
   * Read from the launching intent in initWidget; null when the one-argument start was used.
   */
  private String planId;

  private BibleStudyGroupFragment bibleStudyGroupFragment;
  private BibleStudyGroupSquareFragment bibleStudyGroupSquareFragment;
  private FragmentManager fragmentManager;
  /**
   * Fixed page order: index 0 is the group page and index 1 is the square page. PagerAdapter
   * serves these same instances, and the tab numbers in selectTab and onClick depend on this
   * order.
   */
  private Fragment[] fragments;
  @Override
  public void initWidget(Bundle savedInstanceState) {
    super.initWidget(savedInstanceState);
    planId = getIntent().getStringExtra("planId");
    fragmentManager = getSupportFragmentManager();
    bibleStudyGroupFragment = new BibleStudyGroupFragment();
    bibleStudyGroupSquareFragment = new BibleStudyGroupSquareFragment();
    fragments = new Fragment[]{bibleStudyGroupFragment,bibleStudyGroupSquareFragment};
    // Called before the adapter is set, so the header starts with page 0 highlighted and the
    // search button hidden (chooseTab starts at 0).
    selectTab();
    // Must run before any click on the search button, because onClick shows selectDialog. It also
    // caches location_show, which onActivityResult writes into.
    initPop();
    pagerAdapter = new PagerAdapter(getSupportFragmentManager());
    pagerContainer.setAdapter(pagerAdapter);
    pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Keeps chooseTab in step with swipes, which do not pass through onClick.
        chooseTab = position;
        selectTab();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });



  }

  /**
   * Leaves a "MainShowLogin" entry in dataM and closes this screen.
   */
  public void goToMainShowLogin(){
    dataM.putData("MainShowLogin","showLogin");
    finish();
  }
  /**
   * Three-button login notice. The first button returns result 2022 and closes, the second records
   * the current time with PersonPre.savePlanNoticeTime, and the third turns the notice off with
   * savePlanNoticeEnable(false).
   */
  private void showUnLog() {
    DialogHelper.showMoreDialog(this, getString(R.string.plan_un_login_notice),
            getString(R.string.login), getString(R.string.confirm), getString(R.string.do_not_warn),
            (dialog, which) -> {
              setResult(2022);
              finish();
            }, (dialog, which) -> {
              PersonPre.savePlanNoticeTime(System.currentTimeMillis());
            }, (dialog, which) -> {
              PersonPre.savePlanNoticeEnable(false);
            });
  }
  private void initPop() {
    selectDialog = new GroupSelectDialog(this, new GroupSelectDialog.GroupSelectClickListener() {
      @Override
      public void onConfirm(String searchStr) {
        // The location last picked through onActivityResult is written back to dataM and also
        // passed as arguments. All three values are null if no location has been picked yet.
        dataM.putData("country", country);
        dataM.putData("province", province);
        dataM.putData("city", city);
        BibleStudyGroupSelectActivity.start(BibleStudyGroupActivity.this,
                searchStr,0,0,0,country,province,city);
        // Logs the search text as the "data" parameter of an analytics event after the results
        // screen is started.
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("data",searchStr);
        firebaseUtils.doLogEvent("event_study_group_square_search");
      }

      @Override
      public void onLocationClick(String chosen) {
        // Seeds dataM with the current choice and blank location fields before CountryCityActivity
        // opens. After RESULT_OK for request 2032, onActivityResult reads country, province and
        // city back from the same keys.
        dataM.putData("chosen", chosen);
        dataM.putData("flag", "0");
        dataM.putData("country", "");
        dataM.putData("province", "");
        dataM.putData("city", "");
        Intent intent = new Intent(mContext, CountryCityActivity.class);
        startActivityForResult(intent, 2032);
      }
    });
    // Cached so onActivityResult can show the picked location inside the dialog.
    location_show = selectDialog.getLocationText();
  }


  @Event(value = {R.id.group_text, R.id.activity_back, R.id.ground_text, R.id.select}, type = View.OnClickListener.class)
  private void onClick(View v) {
    // chooseTab is set before setCurrentItem, so selectTab shows the right state even when the
    // pager is already on that page and reports no page change.
    switch (v.getId()) {
      case R.id.activity_back:
        finish();
        break;
      case R.id.group_text:
        chooseTab = 0;
        pagerContainer.setCurrentItem(0);
        selectTab();
        break;
      case R.id.ground_text:
        chooseTab = 1;
        pagerContainer.setCurrentItem(1);
        selectTab();
        break;
      case R.id.select:
        selectDialog.show();
        break;
    }

  }


  /**
   * Public way for hosted pages to jump back to the group page; it does the same as tapping
   * group_text.
   */
  public void selectInTab() {
    chooseTab = 0;
    pagerContainer.setCurrentItem(0);
    selectTab();
  }

  /**
   * Ends the screen with result 2022, as the first button in showUnLog does.
   */
  public void setLogResult() {
    setResult(2022);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2032) {
      if (resultCode == RESULT_OK) {
        country = (String) dataM.getData("country");
        province = (String) dataM.getData("province");
        city = (String) dataM.getData("city");
        Log.d("Coutry",country+province+city);
        // Builds a label of the form country-province-city and skips empty parts. For example,
        // country "A", province "" and city "C" shows "A-C".
        location_show.setText(country);
        if (!TextUtils.isEmpty(province)) {
          location_show.append("-" + province);
        }
        if (!TextUtils.isEmpty(city)) {
          location_show.append("-" + city);
        }
      }
    }
  }

  /**
   * Only the square page (chooseTab 1) shows the search button; page 0 hides it.
   */
  private void selectTab() {
    centerText.setSelected(chooseTab == 0);
    groundText.setSelected(chooseTab == 1);
    if (chooseTab == 1) {
      select.setVisibility(View.VISIBLE);
    } else {
      select.setVisibility(View.GONE);
    }
  }


  /**
   * Returns the prebuilt fragments instead of creating new ones, so getItem(position) needs 0 <=
   * position < fragments.length.
   */
  private class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments[position];
    }

    @Override
    public int getCount() {
      return fragments.length;
    }
  }
}
