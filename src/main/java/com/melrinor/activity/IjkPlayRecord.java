/*
 * Plays one recorded video for as long as the screen lives: onCreate hands the intent's path to an
 * IjkVideoView and starts it, and onDestroy stops and releases it.
 */
package com.melrinor.activity;

import android.os.Bundle;

import com.melrinor.R;
import com.zhy.autolayout.AutoLayoutActivity;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Plays the recorded video whose path comes under ImagePagerVideo.VIDEO_URL in an IjkVideoView.
 */
public class IjkPlayRecord extends AutoLayoutActivity {
	private IjkVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ijk_play_record);
		mVideoView = (IjkVideoView) findViewById(R.id.record_video_view);
		// getStringExtra returns null when the intent has no VIDEO_URL extra, and that null goes
		// straight to setVideoPath.
		mVideoView.setVideoPath(getIntent().getStringExtra(ImagePagerVideo.VIDEO_URL));
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		// mVideoView is only assigned in onCreate, so this teardown relies on onCreate having run.
		mVideoView.stopPlayback();
		mVideoView.release(true);
		super.onDestroy();
	}
}
