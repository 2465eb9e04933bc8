/*
 * Presents two share pages, a link page and a poster page, in a ViewPager with a tab label for
 * each. Tapping a label moves the pager, and the page-change listener restyles the labels so that
 * the current one is bold, size 17 and selected. The screen is forced to portrait; while it is in
 * landscape, the root container is narrowed to a portrait-shaped column and centered.
 */
package com.calmenia.biblevip.mine;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.mine.fragment.LinkShareFragment;
import com.calmenia.biblevip.mine.fragment.PosterShareFragment;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_download_share)
public class DownloadShareActivity extends BaseBibleActivity {

	@ViewInject(R.id.all_back)
	LinearLayout allBack;
	@ViewInject(R.id.share_link)
	TextView shareLink;
	@ViewInject(R.id.share_poster)
	TextView sharePoster;
	@ViewInject(R.id.share_pager)
	ViewPager sharePager;
	private LinkShareFragment linkShareFragment;
	private PosterShareFragment posterShareFragment;
	private SharePagerAdapter sharePagerAdapter;
	private Fragment[] fragments;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Example: on a 1080x1920 screen the landscape width is 1080*1080/1920 = 607 px, the
		// height scaled to portrait proportions. Any other orientation restores full width.
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			int heightO = Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
			int widthO = Math.max(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(heightO * heightO / widthO, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			allBack.setLayoutParams(layoutParams);
		}else{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			allBack.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void initWidget(Bundle args) {
		super.initWidget(args);
		// Repeats the landscape sizing for the orientation at launch, which onConfigurationChanged
		// does not handle.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			int heightO = Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
			int widthO = Math.max(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(heightO * heightO / widthO, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			allBack.setLayoutParams(layoutParams);
		}

		// Portrait is requested only after the initial sizing above.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		linkShareFragment = new LinkShareFragment();
		posterShareFragment = new PosterShareFragment();
		sharePagerAdapter = new SharePagerAdapter(getSupportFragmentManager());
		fragments = new Fragment[]{linkShareFragment,posterShareFragment};
		// Styles the link label as active up front, because onPageSelected does not fire for the
		// initial page 0.
		shareLink.setTextSize(17);
		shareLink.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		shareLink.setSelected(true);
		sharePager.setAdapter(sharePagerAdapter);
		sharePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 is the link page; any other position is treated as the poster page.
				if(position == 0){
					shareLink.setTextSize(17);
					shareLink.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					sharePoster.setTextSize(15);
					sharePoster.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					shareLink.setSelected(true);
					sharePoster.setSelected(false);
				}else{
					sharePoster.setTextSize(17);
					sharePoster.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					shareLink.setTextSize(15);
					shareLink.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					shareLink.setSelected(false);
					sharePoster.setSelected(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	@Event(value = {R.id.activity_back,R.id.share_link,R.id.share_poster})
	private void onClick(View view) {
		int id = view.getId();
		if (id == R.id.activity_back) {
			finish();
		} else if (id == R.id.share_link) {
			sharePager.setCurrentItem(0);
		} else if (id == R.id.share_poster) {
			sharePager.setCurrentItem(1);
		}
	}

	/**
	 * Returns the prebuilt fragments by index; the count of 2 must match the fragments array and
	 * the two labels.
	 */
	private class SharePagerAdapter extends FragmentStatePagerAdapter{

		public SharePagerAdapter(@NonNull FragmentManager fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

}
