/*
 * Shows the help screens as swipeable pages, one image per page. onCreate picks the English or the
 * other image set from MainActivity.languageSelect. It adds a row of dot views to the viewGroup
 * container and inflates one page view per image. It then gives those views to MyPagerAdapter,
 * which only adds and removes the prepared views. The back button calls helpBack, which finishes
 * the activity.
 */
package com.melrinor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AutoLayoutActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager mHelpViewPager;
	ImageView mPointImage;
	private List<View> mImageList;
	private ImageView[] tips;
	/**
	 * Used when MainActivity.languageSelect is 1; mImgChRes is used for any other value, including
	 * the initial -1 that MainActivity keeps until its onCreate reads the saved preference.
	 */
	private int[] mImgRes = new int[] { R.mipmap.help_1, R.mipmap.help_2,
			R.mipmap.help_3,
	};
	private int[] mImgChRes = new int[] { R.mipmap.helpc_1, R.mipmap.helpc_2,
			R.mipmap.helpc_3, };
	private SharedPreferences info;
	private int length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mImageList = new ArrayList<>();
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		mHelpViewPager = (ViewPager) findViewById(R.id.help_viewpager);
		// The dot count follows mImgRes, whichever language is active; both arrays hold three
		// images, so dots and pages match.
		tips = new ImageView[mImgRes.length];
		// 动态创建小圆点装入小圆点数组和布局容器中
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(23, 23);
		lp.setMargins(20, 15, 0, 0);
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			if (MainActivity.languageSelect == 1) {
				// Written on every pass with the same value; all it decides is how many pages the
				// next loop builds.
				length = mImgRes.length;
			} else {
				length = mImgChRes.length;
			}
			group.addView(imageView);
		}
		for (int i = 0; i < length; i++) {
			// Each page is a fresh inflation of the same layout, so each page owns its own
			// ImageView.
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_viewpager, null);
			ImageView mHelpImage = (ImageView) view
					.findViewById(R.id.help_viewpager_iv);
			if (MainActivity.languageSelect == 1) {
				mHelpImage.setImageResource(mImgRes[i]);
			} else {
				mHelpImage.setImageResource(mImgChRes[i]);
			}
			mImageList.add(view);
		}
		// The adapter keeps the mImageList reference, so the views built above are the ones the
		// pager shows.
		mHelpViewPager.setAdapter(new MyPagerAdapter(mImageList));
		mHelpViewPager.setOnPageChangeListener(this);
	}

	/*
	 * 返回
	 */
	public void helpBack(View view) {
		switch (view.getId()) {
		case R.id.helpback_iv:
			finish();
			break;

		default:
			break;
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		private List<View> mImgList;

		public MyPagerAdapter(List<View> mImgList) {
			this.mImgList = mImgList;
		}

		@Override
		public int getCount() {

			return mImgList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImgList.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returning the view itself as the page key is what lets isViewFromObject match pages
			// by identity.
			container.addView(mImgList.get(position), 0);
			return mImgList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

}
