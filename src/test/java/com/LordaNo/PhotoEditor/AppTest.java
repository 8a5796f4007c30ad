/*
 * Base for the Robolectric tests. Before each test it adds two cameras, makes AsyncTask work run
 * at once on the calling thread, and reports external storage as mounted. Its helpers open
 * StartActivity and follow its choice into MainActivity, either for the camera or for a gallery
 * pick. They also build test images, JPEG bytes, pixel checks and single-finger touches.
 */
package com.LordaNo.PhotoEditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** What the tests share: a device with two cameras, and the app's screens opened as a user would. */
public abstract class AppTest {
	@Before
	public void device() {
		// CameraInfo defaults to facing back, so only the front one needs setting. Ids 0 and 1 are
		// the cameras the switch button moves between.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// Background tasks then run inside execute, so no test waits on another thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Tests that need a failing save set a different state after this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static StartActivity start() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/** Starts MainActivity with the intent that the start screen started. */
	static MainActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity camera() {
		StartActivity start = start();
		start.openCamera(null);
		return next(start);
	}

	/** MainActivity showing a picked image, as the gallery hands it back. */
	static MainActivity gallery(Bitmap picked) {
		StartActivity start = start();
		start.openGallery(null);
		// The URI only has to match the one registered on the next line.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = jpeg(picked);
		// The supplier gives a fresh stream on each call, so the image can be opened more than
		// once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
		// Hands the picker's result back to StartActivity as if the user had chosen this image.
		shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(),
				Activity.RESULT_OK, new Intent().setData(uri));
		return next(start);
	}

	/** w x h, red in the upper-left quarter, blue elsewhere. */
	static Bitmap quarters(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, x < w / 2 && y < h / 2 ? Color.RED : Color.BLUE);
		return b;
	}

	static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the colours close enough for reddish.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	static boolean reddish(int pixel) {
		// The limits are loose so colours blurred by JPEG still pass: pure red passes and pure
		// blue doesn't.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The coordinates are in the view's own space, with meta state 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void idle() {
		// Runs the tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
