package com.LordaNo.PhotoEditor.photo;

import android.view.MotionEvent;
import android.view.View;

/**
 * Zooms the view with two fingers and moves it with one. Every touch that starts on it is
 * reported to the onTouch listener first.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	public interface onTouch {
		void touch();
	}

	private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

	private final View view;
	private onTouch listener;
	private float lastX, lastY, startSpan, startScale;

	public PhotoViewAttacher(View view) {
		this.view = view;
		view.setOnTouchListener(this);
	}

	public void setTouch(onTouch listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.touch();
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpan = span(event);
			startScale = view.getScaleX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && startSpan > 0) {
				float scale = Math.max(MIN_SCALE,
						Math.min(MAX_SCALE, startScale * span(event) / startSpan));
				view.setScaleX(scale);
				view.setScaleY(scale);
			} else if (event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
				view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
				view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
			}
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left may not be the first one: the drag starts again from its next move.
			startSpan = 0;
			lastX = Float.NaN;
			break;
		}
		return true;
	}

	/** The distance between the first two fingers in screen pixels. */
	private float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
	}
}
