package com.melrinor.activity;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import cc.duduhuo.custoast.CusToast;

import com.melrinor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the landscape screen size that the views size themselves from, plays the app's sounds and
 * sets up the image loader and CusToast.
 */
public class MyApplication extends Application {
	/**
	 * Screen size in landscape: width is the long side, height the short side.
	 */
	public static int width, height;
	private static SoundPool soundPool;
	/**
	 * Sound ids by playSound's id: 1 countdown, 2 photo, 3 video.
	 */
	private static int[] sounds = new int[4];

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = Math.max(dm.widthPixels, dm.heightPixels);
		height = Math.min(dm.widthPixels, dm.heightPixels);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		CusToast.init(this);
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		sounds[1] = soundPool.load(this, R.raw.countdown, 1);
		sounds[2] = soundPool.load(this, R.raw.photo, 1);
		sounds[3] = soundPool.load(this, R.raw.video, 1);
	}

	public static void playSound(int id, int loop) {
		soundPool.play(sounds[id], 1, 1, 0, loop, 1);
	}
}
