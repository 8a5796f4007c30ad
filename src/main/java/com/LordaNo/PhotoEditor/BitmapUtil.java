/*
 * Bitmap helpers for the camera and editing screens: writing a taken JPEG, reading its EXIF turn,
 * rotating and mirroring, decoding a picked image, telling the media scanner about a file, and
 * sharing. Taken and shared pictures are written into BitmapIoCache's folder, beside the saved
 * ones. The methods keep no state of their own, and one shared instance is handed out.
 */
package com.LordaNo.PhotoEditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static BitmapUtil instance;

	/**
	 * The instance is made lazily under the class lock, so two threads asking at once still get
	 * the same instance.
	 */
	public static synchronized BitmapUtil getInstanct() {
		if (instance == null)
			instance = new BitmapUtil();
		return instance;
	}

	/**
	 * Writes a taken JPEG to external storage and returns the file, or null when it can't.
	 */
	public File savePic(byte[] data) {
		// Without mounted storage nothing is written, and callers get null rather than an
		// exception.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		// The name is fixed, so each taken picture overwrites the previous one.
		File file = new File(BitmapIoCache.getInstact().folder(), "camera.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return file;
		} catch (IOException e) {
			Log.e("BitmapUtil", "can't write " + file, e);
			return null;
		}
	}

	/** The EXIF orientation of the JPEG at path, in degrees. */
	public int getExifOrientation(String path) {
		// The constructor throws IOException when the file can't be read, and that gives 0.
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also land here and count as 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// createBitmap sizes the result to the turned bounds: a 40 x 20 bitmap turned 90 or 270
		// comes back 20 x 40, and turned 180 it stays 40 x 20.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Mirrors the bitmap left to right. */
	public Bitmap overTurnBitmap(Bitmap bitmap) {
		Matrix m = new Matrix();
		// Scaling x by -1 mirrors the bitmap, and createBitmap moves the mirrored bounds back to
		// the origin, so the size stays the same.
		m.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** The image at uri, decoded in config, or null when it can't be read. */
	public Bitmap getImageFromSDsFile(Context context, Uri uri, Bitmap.Config config) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it gives
			// null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			// decodeStream gives null for bytes that aren't an image, and the config is only a
			// preference.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e("BitmapUtil", "can't read " + uri, e);
			return null;
		}
	}

	/** Tells the media scanner about the file at path. */
	public void frushGallery(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(path))));
	}

	public void shareBitmapAndText(Context context, Bitmap bitmap, String text) {
		// share.jpg is rewritten on each share.
		String path = BitmapIoCache.getInstact().putJPG("share.jpg", bitmap);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "Share"));
	}
}
