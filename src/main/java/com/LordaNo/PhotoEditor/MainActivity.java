/*
 * Hosts the editing screen, which runs in one of two modes picked by the launching intent's flags:
 * a live camera preview whose shot can be frozen, or a photo picked from the gallery, loaded from
 * the URI stored in WorkSpace. WorkSpace static fields hold the state shared with other classes:
 * screen size, the WorkView, the sticker layer, the fragment on show and the selected photo.
 * onCreate builds the WorkView and the sticker layer. onResume fills the back layer with a
 * CameraPreview or the image layer with a PhotoView. onPause releases the preview so that the next
 * onResume builds a new one. Save and share both snapshot the WorkView's drawing cache after
 * calling resetAllStickerActive.
 */
package com.LordaNo.PhotoEditor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.LordaNo.PhotoEditor.photo.PhotoView;
import com.LordaNo.PhotoEditor.photo.PhotoViewAttacher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MainActivity extends FragmentActivity {

	WorkView workView;
	FrameLayout content;
	CameraPreview cameraPreview;
	PhotoView photoView;
	BitmapUtil bitmapUtils;

	/**
	 * These values double as the intent flags set by StartActivity; onResume compares
	 * getIntent().getFlags() with ACTION_CAMERA, so any other flag value takes the gallery branch.
	 */
	static final int ACTION_CAMERA = 18;
	static final int ACTION_GALLERY = 19;

	/**
	 * Static, so the mode outlives this instance; gotoMainPage and back read it to choose which
	 * toolbar to show.
	 */
	static int currentAction = ACTION_CAMERA;

	SeekBar zoomSeekBar = null;
	SeekBar exposure_bar = null;
	ImageButton froze_button = null;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		content = (FrameLayout) findViewById(R.id.content);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		bitmapUtils = BitmapUtil.getInstanct();

		WorkSpace.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		WorkSpace.width = WorkSpace.screenWidth;
		WorkSpace.height = getWindowManager().getDefaultDisplay().getHeight();
		WorkSpace.activity = this;
		workView = new WorkView(this);
		WorkSpace.workView = workView;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		content.addView(workView, params);
		initData();

		// A sticker layer left in the static field by an earlier instance is dropped before a
		// fresh RelativeLayout is added to workView.
		if (WorkSpace.layerStickers != null) {
			content.removeView(WorkSpace.layerStickers);
			WorkSpace.layerStickers = null;
		}
		WorkSpace.layerStickers = new RelativeLayout(this);
		workView.addView(WorkSpace.layerStickers, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("----onResume----");
		// The image layer is cleared and rebuilt for the current mode, except that a photo taken in
		// camera mode stays over the rebuilt preview.
		if (photoView == null)
			workView.layerImages.removeAllViews();
		int action = getIntent().getFlags();
		currentAction = action;
		if (action == ACTION_CAMERA) {
			cameraWorkView();
			// A photo frozen before the pause survives the rebuild, so the post-capture controls
			// replace the capture bar that cameraWorkView just showed.
			if (photoView != null) {
				findViewById(R.id.barras).setVisibility(View.GONE);
				findViewById(R.id.picControl).setVisibility(View.VISIBLE);
			}
		} else {
			galleryWorkView();
		}
	}

	/**
	 * Decodes the URI set by StartActivity as ARGB_8888 and shows it center-cropped in a new
	 * PhotoView; the camera switch button is hidden because this mode has no preview.
	 */
	public void galleryWorkView() {
		Bitmap bitmap = BitmapUtil.getInstanct().getImageFromSDsFile(this,
				WorkSpace.currentSelectPhotoUri, Bitmap.Config.ARGB_8888);
		initShowView();
		photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photoView.setImageBitmap(bitmap);
		findViewById(R.id.barras).setVisibility(View.GONE);
		findViewById(R.id.btn_switch).setVisibility(View.GONE);
		findViewById(R.id.picControl).setVisibility(View.VISIBLE);
	}

	public void cameraWorkView() {
		zoomSeekBar = (SeekBar) findViewById(R.id.zoom_bar);
		// Each progress value is passed unchanged to zoomCamera, so the bar's range is the zoom
		// range the preview receives.
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				cameraPreview.zoomCamera(progress);

			}
		});

		exposure_bar = (SeekBar) findViewById(R.id.exposure_bar);
		// The bar starts at 50, and its listener passes progress unchanged to
		// exposureCompensation, so a move to 60 sends 60.
		exposure_bar.setProgress(50);
		exposure_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (cameraPreview != null) {
							cameraPreview.exposureCompensation(progress);
						}

					}
				});
		froze_button = (ImageButton) findViewById(R.id.froze_button);
		froze_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback saves the JPEG bytes, decodes the saved file and rotates it by the
				// getExifOrientation value plus a fixed offset: 90 for camera 0 and 270 for any
				// other. For example, a value of 0 from camera 1 gives a 270 rotation followed by
				// overTurnBitmap mirroring. A null file from savePic shows a toast and leaves the
				// preview running.
				cameraPreview.tackPic(
						new CameraPreview.tackPicListener() {
							@Override
							@SuppressLint("NewApi")
							public void result(byte[] bytes, Camera camera) {
								File file = BitmapUtil.getInstanct().savePic(
										bytes);
								if (null == file) {

									Toast.makeText(MainActivity.this,
											"SD Card Error", 2).show();
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeFile(file
													.getAbsolutePath());
									int exif = bitmapUtils
											.getExifOrientation(file
													.getAbsolutePath());
									if (cameraId == 0)
										exif += 90;
									else
										exif += 270;
									bitmap = bitmapUtils.rotateBitmap(bitmap,
											exif);
									if (cameraId != 0)
										bitmap = bitmapUtils
												.overTurnBitmap(bitmap);
									initShowView();

									photoView.setImageBitmap(bitmap);

									// stopProview freezes the preview behind the photo; back
									// restarts it with startProview.
									cameraPreview.stopProview();

									findViewById(R.id.barras).setVisibility(
											View.GONE);
									findViewById(R.id.picControl)
											.setVisibility(View.VISIBLE);

									froze_button.setEnabled(true);
									// showCamera is false while a photo is frozen; back and
									// switchCamera set it true again.
									WorkSpace.showCamera = false;
								}
							}

						}, WorkSpace.height, WorkSpace.width);

			}
		});

		// Releases any earlier preview's camera before a new CameraPreview opens cameraId, then
		// shows the capture bar and hides the post-capture controls.
		workView.layerBack.removeAllViews();
		if (null != cameraPreview)
			cameraPreview.releaseCamera();

		cameraPreview = new CameraPreview(this, cameraId, CameraPreview.LayoutMode.FitToParent);
		workView.layerBack.addView(cameraPreview);
		findViewById(R.id.barras).setVisibility(View.VISIBLE);
		findViewById(R.id.picControl).setVisibility(View.GONE);
	}

	/**
	 * Keeps at most one PhotoView: an existing one is cleared, together with everything else in
	 * the image layer, before a new one is made. Touching the photo calls resetAllStickerActive
	 * and removes the open fragment. executePendingTransactions runs that removal at once, so
	 * currentShowFragment can be cleared immediately.
	 */
	private void initShowView() {
		if (photoView != null) {
			/* when want shoot again,i just reset */
			workView.layerImages.removeAllViews();
			photoView = null;
		}
		photoView = new PhotoView(this);
		photoView.mAttacher.setTouch(new PhotoViewAttacher.onTouch() {
			@Override
			public void touch() {
				WorkSpace.resetAllStickerActive();
				if (null != WorkSpace.currentShowFragment) {
					getSupportFragmentManager().beginTransaction()
							.remove(WorkSpace.currentShowFragment).commit();
					getSupportFragmentManager().executePendingTransactions();
					WorkSpace.currentShowFragment = null;
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		workView.layerImages.addView(photoView, params);
	}

	/**
	 * Closes any open fragment and restores the toolbar for currentAction: the capture bar in
	 * camera mode, the post-capture controls in gallery mode.
	 */
	private void gotoMainPage() {
		WorkSpace.resetAllStickerActive();
		if (null != WorkSpace.currentShowFragment) {
			getSupportFragmentManager().beginTransaction()
					.remove(WorkSpace.currentShowFragment).commit();
			getSupportFragmentManager().executePendingTransactions();
			WorkSpace.currentShowFragment = null;
		}
		if (currentAction == ACTION_CAMERA) {
			findViewById(R.id.barras).setVisibility(View.VISIBLE);
			findViewById(R.id.picControl).setVisibility(View.GONE);
		} else {
			findViewById(R.id.barras).setVisibility(View.GONE);
			findViewById(R.id.picControl).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens FaceFragment at launch; executePendingTransactions applies the replace before onCreate
	 * goes on to add the sticker layer.
	 */
	public void initData() {
		WorkSpace.currentShowFragment = new FaceFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, WorkSpace.currentShowFragment)
				.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Reuses the current fragment if there is one; once a touch has cleared it to null, a new
	 * FaceFragment is created.
	 */
	public void showFace(View v) {
		if (WorkSpace.currentShowFragment == null)
			WorkSpace.currentShowFragment = new FaceFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, WorkSpace.currentShowFragment)
				.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Stickers are reset before the drawing cache is read. The cache is then disabled and
	 * destroyed, so the next share or save draws a new one.
	 */
	public void share(View v) {
		displayInterstitial();
		WorkSpace.resetAllStickerActive();
		WorkSpace.workView.setDrawingCacheEnabled(true);
		Bitmap bitmap = WorkSpace.workView.getDrawingCache();
		BitmapUtil.getInstanct().shareBitmapAndText(
				this,
				bitmap,
				"is from cameraEditor");
		WorkSpace.workView.setDrawingCacheEnabled(false);
		WorkSpace.workView.destroyDrawingCache();
	}

	public void save(View v) {
		displayInterstitial();
		WorkSpace.resetAllStickerActive();
		WorkSpace.workView.setDrawingCacheEnabled(true);
		Bitmap bitmap = WorkSpace.workView.getDrawingCache();
		// Names the file from the current time in the pattern shown, followed by .jpg. putJPG's
		// return value replaces the name and is what frushGallery receives.
		String file = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString()
				+ ".jpg";
		file = BitmapIoCache.getInstact().putJPG(file, bitmap);
		BitmapUtil.getInstanct().frushGallery(this, file);
		WorkSpace.workView.setDrawingCacheEnabled(false);
		WorkSpace.workView.destroyDrawingCache();
		Toast.makeText(this, "save success", 3).show();
	}

	/**
	 * In gallery mode this closes the activity. In camera mode it drops the photo and every view
	 * in the sticker layer, restarts the preview and returns to the capture bar.
	 */
	public void back(View v) {
		if (currentAction == ACTION_GALLERY) {
			finish();
		} else {
			WorkSpace.showCamera = true;
			WorkSpace.workView.layerImages.removeAllViews();
			photoView = null;
			cameraPreview.startProview();
			findViewById(R.id.barras).setVisibility(View.VISIBLE);
			findViewById(R.id.picControl).setVisibility(View.GONE);
			gotoMainPage();
			WorkSpace.layerStickers.removeAllViews();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WorkSpace.resetAllStickerActive();
		if (WorkSpace.currentShowFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(WorkSpace.currentShowFragment).commit();
			getSupportFragmentManager().executePendingTransactions();
			WorkSpace.currentShowFragment = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Index of the open camera; the capture callback gives camera 0 a 90 offset and any other
	 * camera a 270 offset plus mirroring.
	 */
	public int cameraId = 0;

	@SuppressLint("NewApi")
	public void switchCamera(View view) {
		WorkSpace.showCamera = true;
		cameraPreview.releaseCamera();
		int cameraCount = Camera.getNumberOfCameras();
		// Cycles through the cameras: with two, 0 becomes 1 and 1 becomes 0; with one, it stays 0.
		this.cameraId = ((1 + this.cameraId) % cameraCount);
		this.workView.layerBack.removeAllViews();
		this.cameraPreview = new CameraPreview(this, this.cameraId,
				CameraPreview.LayoutMode.FitToParent);
		this.workView.layerBack.addView(this.cameraPreview);
		// back(null) clears any frozen photo and starts the new preview.
		back(null);
	}

	@Override
	public void onBackPressed() {
		// In camera mode with a frozen photo, Back returns to the live preview instead of leaving
		// the activity.
		if (currentAction == ACTION_CAMERA && photoView != null) {
			back(null);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and drops the preview so the camera is given up while paused; onResume builds a
		// new one through cameraWorkView.
		if (null != cameraPreview) {
			cameraPreview.stop();
			WorkSpace.workView.layerBack.removeView(cameraPreview);
			cameraPreview = null;
		}

	}

	/**
	 * Shows the ad only if one has finished loading, then always requests another so a later call
	 * can find one ready.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		AdRequest adRequest = new AdRequest.Builder()

		.build();
		interstitial.loadAd(adRequest);

	}
}
