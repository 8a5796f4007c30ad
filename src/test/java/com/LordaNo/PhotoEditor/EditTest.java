/*
 * Drives the editing side of MainActivity, on a gallery image or on the camera screen. It covers
 * choosing stickers from the panel, dragging, scaling, turning and deleting them, and what a touch
 * outside a sticker does. It also covers pinch zoom on the photo, a text sticker, saving and
 * sharing. Stickers are read back through the static WorkSpace.layerStickers, and touches go
 * through AppTest.touch and the pinch helper below.
 */
package com.LordaNo.PhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditTest extends AppTest {

	static StickerImageView chooseSticker(MainActivity a, int index) {
		LinearLayout faces = (LinearLayout) a.findViewById(R.id.face_list);
		// Indexes 0 to 2 are valid because the panel holds three images.
		assertEquals(3, faces.getChildCount());
		faces.getChildAt(index).performClick();
		// The click's work that is posted to the main looper runs before the new sticker is read.
		idle();
		// The newest sticker is the last child of the layer.
		return (StickerImageView) WorkSpace.layerStickers
				.getChildAt(WorkSpace.layerStickers.getChildCount() - 1);
	}

	@Test
	public void pickedImageShowsAndBackLeaves() {
		MainActivity a = gallery(quarters(60, 40));
		Bitmap shown = ((BitmapDrawable) a.photoView.getDrawable()).getBitmap();
		// The picked 60 x 40 image is shown at its own width.
		assertEquals(60, shown.getWidth());
		assertEquals(View.VISIBLE, a.findViewById(R.id.picControl).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.barras).getVisibility());
		// A picked image has no camera, so the switch button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btn_switch).getVisibility());
		a.back(null);
		// With no preview to return to, back leaves the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenStickerIsCentredAtHalfScale() {
		MainActivity a = gallery(quarters(60, 40));
		StickerImageView s = chooseSticker(a, 2);
		assertEquals(1, WorkSpace.layerStickers.getChildCount());
		// A new sticker starts at half scale.
		assertEquals(0.5f, s.getScaleX(), 0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) s.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		// The centre of the sticker and the centre of the layer agree within one pixel.
		assertEquals(WorkSpace.layerStickers.getWidth() / 2f, s.getX() + s.getWidth() / 2f, 1);

		// resetSize fits the sticker's size into a smaller view, still centred.
		s.layout(0, 0, s.getWidth() / 2, s.getHeight() / 2);
		s.resetSize();
		lp = (RelativeLayout.LayoutParams) s.getLayoutParams();
		assertEquals(s.getWidth(), lp.width);
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}

	@Test
	public void stickerDragsScalesRotatesAndDeletes() {
		MainActivity a = gallery(quarters(60, 40));
		StickerImageView s = chooseSticker(a, 0);
		int w = s.getWidth(), h = s.getHeight();
		float x = s.getX(), y = s.getY();
		// A move of (20, 10) from the centre, in the sticker's own coordinates, shifts it by (10,
		// 5) on screen because it is drawn at scale 0.5.
		touch(s, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		touch(s, MotionEvent.ACTION_MOVE, w / 2 + 20, h / 2 + 10);
		assertEquals(x + 10, s.getX(), 0.01);
		assertEquals(y + 5, s.getY(), 0.01);

		// A press 20 pixels in from the lower right corner starts scaling and turning instead of
		// dragging.
		touch(s, MotionEvent.ACTION_DOWN, w - 20, h - 20);
		touch(s, MotionEvent.ACTION_MOVE, w - 30, h - 5);
		assertTrue(s.getScaleX() > 0.5f);
		assertNotEquals(0, s.getRotation(), 0.1);
		// A move this far would scale far beyond, but the scale stops at 1.1.
		touch(s, MotionEvent.ACTION_MOVE, w * 20, h * 20);
		assertEquals(1.1f, s.getScaleX(), 0);

		// A press near the upper left corner deletes the sticker.
		touch(s, MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(0, WorkSpace.layerStickers.getChildCount());
	}

	@Test
	public void touchOnPhotoDeactivatesClosesAndPinchZooms() {
		MainActivity a = gallery(quarters(60, 40));
		StickerImageView s = chooseSticker(a, 1);
		assertTrue(s.isActive());
		// A press on the photo reaches PhotoViewAttacher's touch listener. That deactivates the
		// sticker and closes the panel.
		touch(a.photoView, MotionEvent.ACTION_DOWN, 100, 100);
		assertFalse(s.isActive());
		assertNull(WorkSpace.currentShowFragment);
		assertNull(a.findViewById(R.id.face_list));

		// The second finger goes down 50 pixels away and sets the start span. Moving to 100
		// doubles it, giving scale 1 * 100 / 50 = 2, inside the range 1 to 4.
		pinch(a.photoView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
		pinch(a.photoView, MotionEvent.ACTION_MOVE, 100);
		assertEquals(2f, a.photoView.getScaleX(), 0.01);
	}

	@Test
	public void touchOnScreenDeactivatesAndCloses() {
		MainActivity a = camera();
		StickerImageView s = chooseSticker(a, 1);
		long t = SystemClock.uptimeMillis();
		// A press outside any sticker, dispatched to the activity, deactivates the sticker and
		// closes the panel too.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		assertFalse(s.isActive());
		assertNull(WorkSpace.currentShowFragment);
		// After closing, the panel can be opened again.
		a.showFace(null);
		assertNotNull(a.findViewById(R.id.face_list));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textStickerTakesTheSizeOfItsTextAndDrawsIt() {
		MainActivity a = camera();
		// A text sticker takes the size of its text, so "Hello" makes it wider than twice its
		// height.
		StickerImageView s = new StickerImageView(a, "Hello", 0);
		s.setTextColor(Color.RED);
		assertTrue(s.myWidth > 2 * s.myHeight);
		// It is measured and laid out at its own size so that draw fills the whole bitmap.
		s.measure(View.MeasureSpec.makeMeasureSpec(s.myWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(s.myHeight, View.MeasureSpec.EXACTLY));
		s.layout(0, 0, s.myWidth, s.myHeight);
		Bitmap b = Bitmap.createBitmap(s.myWidth, s.myHeight, Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b));
		int red = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (reddish(b.getPixel(x, y)))
					red++;
		// More than 100 red pixels shows that the text was drawn in its colour.
		assertTrue(red > 100);
	}

	@Test
	public void saveWritesTheScreenAsJpeg() {
		MainActivity a = gallery(quarters(60, 40));
		chooseSticker(a, 0);
		a.save(null);
		File[] saved = BitmapIoCache.getInstact().folder()
				.listFiles((d, n) -> n.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		assertEquals(1, saved.length);
		Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
		// The saved image has the same size as the work view.
		assertEquals(a.workView.getWidth(), b.getWidth());
		assertEquals(a.workView.getHeight(), b.getHeight());
		// The first broadcast asks the media scanner to add the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("save success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsImageAndText() {
		MainActivity a = gallery(quarters(60, 40));
		a.share(null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("is from cameraEditor", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is a file URI, so its path decodes straight to the written image.
		assertEquals(a.workView.getWidth(), BitmapFactory.decodeFile(image.getPath()).getWidth());
	}

	/** Two fingers on the view, d pixels apart. */
	static void pinch(View v, int action, float d) {
		// Pointer ids are 0 and 1. The first finger is at (100, 100) and the second is d pixels to
		// its right on the same row.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords() };
		coords[0].x = coords[0].y = 100;
		coords[1].x = 100 + d;
		coords[1].y = 100;
		long t = SystemClock.uptimeMillis();
		// Two pointers, meta and button state 0, precision 1, and device, edge flags, source and
		// flags all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
