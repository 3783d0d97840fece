package com.melrinor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.melrinor.R;
import com.zenvevan.lgwifilib.lgAVPlayer;
import com.zhy.autolayout.AutoLayoutActivity;

import java.nio.ByteBuffer;

/**
 * Plays the recorded video whose path comes under VIDEO_URL through lgAVPlayer, showing each
 * ARGB_8888 frame, and stops the player when the screen goes away.
 */
public class ImagePagerVideo extends AutoLayoutActivity implements lgAVPlayer.AVPlayerInterface {
	public static final String VIDEO_URL = "video_url";
	/**
	 * lgAVPlayer.StartPlay's type for a local file.
	 */
	private static final int PLAY_FILE = 1;
	private lgAVPlayer mPlayer = lgAVPlayer.getInstance();
	private ImageView mFrameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager_video);
		mFrameView = (ImageView) findViewById(R.id.video_frame);
		mPlayer.Interface = this;
		mPlayer.StartPlay(PLAY_FILE, getIntent().getStringExtra(VIDEO_URL));
	}

	@Override
	public void lgAVPlayerStreamCallback(byte[] dataBuf, int Width, int Height) {
		Bitmap frame = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(ByteBuffer.wrap(dataBuf));
		mFrameView.setImageBitmap(frame);
	}

	@Override
	public void lgAVPlayerSateCallbac(int Sate) {

	}

	@Override
	protected void onDestroy() {
		mPlayer.StopPlay();
		mPlayer.Interface = null;
		super.onDestroy();
	}
}
