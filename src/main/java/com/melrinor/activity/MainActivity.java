/*
 * Runs the home screen and owns two static values that other screens read. languageSelect comes
 * from the "language" preference and defaults to 1. HelpActivity uses it to pick its images, and
 * here it picks the button images. ipId is refreshed from WifiStateReceiver on every resume. Its
 * value 1 makes the start button open IjkStartActivity and makes ImagePagerActivity use
 * IjkPlayRecord. MainClick sends each button to its screen or switches the language.
 */
package com.melrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class MainActivity extends AutoLayoutActivity {
	private ImageView mLanguageIv;
	private ImageView mStartIv;
	private ImageView mHelpIv;
	private SharedPreferences mPreferences;
	/**
	 * Stays -1 until onCreate reads the preference.
	 */
	public static int languageSelect = -1;
	/**
	 * Set on each onResume, so it reflects the state when this screen last came to the front.
	 */
	public static int ipId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPreferences = getSharedPreferences("languageInfo", Context.MODE_PRIVATE);
		languageSelect = mPreferences.getInt("language", 1);
		initView();
		// A saved value other than 1 or 2 leaves the layout's default images in place.
		if (languageSelect == 1) {
			mHelpIv.setImageResource(R.mipmap.help_nor);
			mStartIv.setImageResource(R.mipmap.start_nor);
			mLanguageIv.setImageResource(R.mipmap.switchlanen_nor);
		}else if (languageSelect == 2) {
			mHelpIv.setImageResource(R.mipmap.helpc_nor);
			mStartIv.setImageResource(R.mipmap.startc_nor);
			mLanguageIv.setImageResource(R.mipmap.switchlanch_sel);
		}
	}

	private void initView() {
		mLanguageIv = (ImageView) findViewById(R.id.switchlang);
		mStartIv = (ImageView) findViewById(R.id.start);
		mHelpIv = (ImageView) findViewById(R.id.help);
	}

	public void MainClick(View view) {
		switch (view.getId()) {
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.start:
			if (ipId == 1) {
				startActivity(new Intent(this, IjkStartActivity.class));
			} else {
				startActivity(new Intent(this, StartActivity.class));
			}
			break;
		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.switchlang:
			if (languageSelect == 1) {
				// apply writes to disk in the background, but SharedPreferences updates its
				// in-memory value at once, so the getInt right after already reads 2.
				mPreferences.edit().putInt("language", 2).apply();
				languageSelect = mPreferences.getInt("language", 2);
				mHelpIv.setImageResource(R.mipmap.helpc_nor);
				mStartIv.setImageResource(R.mipmap.startc_nor);
				mLanguageIv.setImageResource(R.mipmap.switchlanch_sel);
			} else if (languageSelect == 2) {
				mPreferences.edit().putInt("language", 1).apply();
				languageSelect = mPreferences.getInt("language", 1);
				mHelpIv.setImageResource(R.mipmap.help_nor);
				mStartIv.setImageResource(R.mipmap.start_nor);
				mLanguageIv.setImageResource(R.mipmap.switchlanen_nor);
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
		ipId = WifiStateReceiver.getIpAddress(MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
