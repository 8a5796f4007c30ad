package com.LordaNo.PhotoEditor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps pictures as files in the app's picture folder on external storage.
 */
public class BitmapIoCache {
	private static BitmapIoCache instance;

	public static synchronized BitmapIoCache getInstact() {
		if (instance == null)
			instance = new BitmapIoCache();
		return instance;
	}

	/** The app's picture folder, made when missing. */
	public File folder() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "PhotoEditor");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes the bitmap as a JPEG file of that name and returns its path, or null when it can't.
	 */
	public String putJPG(String name, Bitmap bitmap) {
		File file = new File(folder(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("BitmapIoCache", "can't write " + file, e);
			return null;
		}
	}
}
