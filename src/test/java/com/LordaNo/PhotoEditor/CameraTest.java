/*
 * Drives the camera side of MainActivity: the preview with its zoom and exposure bars, taking a
 * shot and the turns applied to it, switching cameras, a failed save, Back, and pause and resume.
 * JpegCamera makes takePicture hand back the bytes in its static picture at once, so a shot is
 * done within the button click. preview() plays the surface host's part and must be called again
 * for each new CameraPreview. Native graphics mode gives real pixels for the colour checks.
 */
package com.LordaNo.PhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {
	/** A camera whose pictures are a real JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The field is static and shared by all tests, so every test that shoots sets it first.
		 */
		static byte[] picture;
		@RealObject Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Only the JPEG callback is called, and it runs synchronously.
			jpeg.onPictureTaken(picture, camera);
		}
	}

	/** Does the host's part: the preview's surface is made. */
	static CameraPreview preview(MainActivity a) {
		CameraPreview preview = (CameraPreview) a.workView.layerBack.getChildAt(0);
		// Robolectric's surface never calls back on its own. Calling created and then changed
		// starts the preview through startProview.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
			c.surfaceChanged(preview.getHolder(), 0, 320, 470);
		}
		return preview;
	}

	static Bitmap shot(MainActivity a) {
		a.findViewById(R.id.froze_button).performClick();
		return ((BitmapDrawable) a.photoView.getDrawable()).getBitmap();
	}

	@Test
	public void previewWithZoomAndExposureBars() {
		MainActivity a = camera();
		CameraPreview preview = preview(a);
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.barras).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.picControl).getVisibility());

		Camera.Parameters p = preview.mCamera.getParameters();
		// The shadow's parameters don't report zoom unless told to, so the test turns it on with a
		// maximum of 30.
		p.set("zoom-supported", "true");
		p.set("max-zoom", "30");
		preview.mCamera.setParameters(p);
		((SeekBar) a.findViewById(R.id.zoom_bar)).setProgress(50);
		// 50 * 30 / 100 = 15, the formula in zoomCamera.
		assertEquals(15, preview.mCamera.getParameters().getZoom());
		SeekBar exposure = (SeekBar) a.findViewById(R.id.exposure_bar);
		exposure.setProgress(100);
		// The expected values fit a compensation range of -6 to 6: progress 100 gives -6 + 12 *
		// 100 / 100 = 6, and progress 50 gives -6 + 12 * 50 / 100 = 0.
		assertEquals(6, preview.mCamera.getParameters().getExposureCompensation());
		exposure.setProgress(50);
		assertEquals(0, preview.mCamera.getParameters().getExposureCompensation());
	}

	@Test
	public void backCameraPhotoTurnsByExifPlus90() throws Exception {
		// A real file is needed because ExifInterface writes the orientation tag into it.
		File f = File.createTempFile("exif", ".jpg");
		Files.write(f.toPath(), jpeg(quarters(40, 20)));
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// quarters(40, 20) is red where x < 20 and y < 10, and these bytes now also carry the EXIF
		// turn.
		JpegCamera.picture = Files.readAllBytes(f.toPath());
		MainActivity a = camera();
		CameraPreview preview = preview(a);
		Bitmap b = shot(a);
		// 90 + 90: the red quarter goes from upper left to lower right.
		assertEquals(40, b.getWidth());
		// (35, 17) lies where x >= 20 and y >= 10, and (5, 3) lies in the old red corner.
		assertTrue(reddish(b.getPixel(35, 17)));
		assertFalse(reddish(b.getPixel(5, 3)));
		// After the shot the preview is stopped and the controls swap: the camera bars are hidden
		// and the picture controls are shown.
		assertFalse(shadowOf(preview.mCamera).isPreviewing());
		assertEquals(View.GONE, a.findViewById(R.id.barras).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.picControl).getVisibility());
	}

	@Test
	public void switchedCameraPhotoTurnsBy270AndMirrors() {
		// This picture has no EXIF tag, so only the turn for the switched camera applies.
		JpegCamera.picture = jpeg(quarters(40, 20));
		MainActivity a = camera();
		Camera first = preview(a).mCamera;
		// Switching releases the old camera and opens id 1, the front camera added in AppTest.
		a.findViewById(R.id.btn_switch).performClick();
		assertTrue(shadowOf(first).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// The new CameraPreview has a new surface, so the host's part is played again.
		preview(a);
		Bitmap b = shot(a);
		// 270 takes the red quarter to the lower left, the mirror to the lower right.
		assertEquals(20, b.getWidth());
		// (17, 35) lies where x >= 10 and y >= 20, the lower right quarter.
		assertTrue(reddish(b.getPixel(17, 35)));
		assertFalse(reddish(b.getPixel(3, 35)));
		// A second switch goes back to camera 0.
		a.findViewById(R.id.btn_switch).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void failedSaveToasts() {
		JpegCamera.picture = jpeg(quarters(40, 20));
		// With storage removed, savePic returns null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity a = camera();
		preview(a);
		a.findViewById(R.id.froze_button).performClick();
		assertEquals("SD Card Error", ShadowToast.getTextOfLatestToast());
		// The bars stay visible, so the screen remains on the preview.
		assertEquals(View.VISIBLE, a.findViewById(R.id.barras).getVisibility());
	}

	@Test
	public void backReturnsToPreview() {
		JpegCamera.picture = jpeg(quarters(40, 20));
		MainActivity a = camera();
		CameraPreview preview = preview(a);
		shot(a);
		// Adding sticker {1, 1} lets the test see that Back also clears the sticker layer.
		WorkSpace.addFace(new Integer[] { 1, 1 });
		a.back(null);
		assertEquals(0, a.workView.layerImages.getChildCount());
		assertEquals(0, WorkSpace.layerStickers.getChildCount());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.barras).getVisibility());

		shot(a);
		// With a picture shown, system Back returns to the preview instead of finishing.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(0, a.workView.layerImages.getChildCount());
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
	}

	@Test
	public void pauseReleasesAndResumeRebuilds() {
		StartActivity start = start();
		start.openCamera(null);
		// The controller is kept so the test can drive pause and resume.
		ActivityController<MainActivity> c = Robolectric.buildActivity(
				MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		Camera before = preview(c.get()).mCamera;
		c.pause();
		// Pausing releases the camera and removes the preview from layerBack. Resume builds a new
		// preview, so preview() is called again on it.
		assertTrue(shadowOf(before).isReleased());
		assertEquals(0, c.get().workView.layerBack.getChildCount());
		c.resume();
		Camera after = preview(c.get()).mCamera;
		assertNotSame(before, after);
		assertTrue(shadowOf(after).isPreviewing());

		// A taken photo stays over the rebuilt preview, and Back still returns to the preview.
		JpegCamera.picture = jpeg(quarters(40, 20));
		Bitmap photo = shot(c.get());
		// The taken bitmap survives another pause and resume as the same object, shown over a
		// rebuilt preview.
		c.pause().resume();
		MainActivity a = c.get();
		assertEquals(photo, ((BitmapDrawable) a.photoView.getDrawable()).getBitmap());
		assertEquals(1, a.workView.layerImages.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.picControl).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.barras).getVisibility());
		after = preview(a).mCamera;
		a.onBackPressed();
		assertEquals(0, a.workView.layerImages.getChildCount());
		assertTrue(shadowOf(after).isPreviewing());
	}
}
