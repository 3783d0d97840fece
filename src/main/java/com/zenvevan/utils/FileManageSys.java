package com.zenvevan.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Folders of the app's photos and videos on external storage, each ending in "/".
 */
public class FileManageSys {
	/**
	 * Time stamp that names photo and video files.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	private static String get_root_path() {
		return Environment.getExternalStorageDirectory().getPath() + "/Melrinor/";
	}

	public static String get_snapshot_path() {
		return get_root_path() + "Photo/";
	}

	public static String get_record_path() {
		return get_root_path() + "Video/";
	}
}
