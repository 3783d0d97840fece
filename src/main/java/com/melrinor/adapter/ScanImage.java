package com.melrinor.adapter;

/**
 * One gallery entry: a photo, or a video with its thumbnail (photo path null when it has none).
 */
public class ScanImage {
	private String photoPath;
	private String videoPath;

	public ScanImage(String photoPath, String videoPath) {
		this.photoPath = photoPath;
		this.videoPath = videoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}
}
