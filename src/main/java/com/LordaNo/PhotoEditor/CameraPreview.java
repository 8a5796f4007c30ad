package com.LordaNo.PhotoEditor;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Shows the preview of camera cameraId, turned upright for a portrait screen.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public enum LayoutMode {
		/** The preview keeps its aspect ratio inside the parent. */
		FitToParent
	}

	public interface tackPicListener {
		void result(byte[] bytes, Camera camera);
	}

	public Camera mCamera;
	private final LayoutMode mLayoutMode;
	private final Camera.Size mPreviewSize;

	public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
		super(activity);
		mLayoutMode = mode;
		mCamera = Camera.open(cameraId);
		mCamera.setDisplayOrientation(90);
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("CameraPreview", "no preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startProview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		if (mLayoutMode == LayoutMode.FitToParent && mPreviewSize != null) {
			// Turned by 90 degrees, the preview's height runs across the screen.
			float ratio = (float) mPreviewSize.height / mPreviewSize.width;
			if (w < h * ratio)
				h = (int) (w / ratio);
			else
				w = (int) (h * ratio);
		}
		setMeasuredDimension(w, h);
	}

	/** Progress 0 to 100 over the camera's zoom range, where zoom is supported. */
	public void zoomCamera(int progress) {
		if (mCamera == null)
			return;
		Camera.Parameters p = mCamera.getParameters();
		if (p.isZoomSupported()) {
			p.setZoom(progress * p.getMaxZoom() / 100);
			mCamera.setParameters(p);
		}
	}

	/** Progress 0 to 100 over the exposure compensation range, 50 being neutral. */
	public void exposureCompensation(int progress) {
		if (mCamera == null)
			return;
		Camera.Parameters p = mCamera.getParameters();
		int min = p.getMinExposureCompensation(), max = p.getMaxExposureCompensation();
		p.setExposureCompensation(min + (max - min) * progress / 100);
		mCamera.setParameters(p);
	}

	/**
	 * Takes a JPEG at the supported picture size closest to height x width and hands its bytes on.
	 */
	public void tackPic(final tackPicListener listener, int height, int width) {
		Camera.Parameters p = mCamera.getParameters();
		List<Camera.Size> sizes = p.getSupportedPictureSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size best = sizes.get(0);
			for (Camera.Size s : sizes) {
				if (Math.abs(s.width * s.height - width * height) < Math.abs(best.width
						* best.height - width * height))
					best = s;
			}
			p.setPictureSize(best.width, best.height);
			mCamera.setParameters(p);
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				listener.result(data, camera);
			}
		});
	}

	public void startProview() {
		if (mCamera != null)
			mCamera.startPreview();
	}

	public void stopProview() {
		if (mCamera != null)
			mCamera.stopPreview();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	/** On pause: the preview is stopped and the camera released. */
	public void stop() {
		stopProview();
		releaseCamera();
	}
}
