/*
 * Draggable sticker view that shows either an asset image or a line of text over a background
 * bitmap, living in the shared sticker layer held by WorkSpace. The constructors load the bitmap
 * and size the layout to fit WorkSpace.width and WorkSpace.height plus a margin on each side.
 * After that, onTouchEvent routes each press to delete, activate, drag or scale-and-rotate
 * depending on where it lands. Dragging and scaling change view properties (x, y, scale, rotation)
 * rather than layout, and mscale is shared by the touch hit tests and onDraw so the corner buttons
 * keep one on-screen size. Style setters store a value and invalidate so onDraw repaints with it.
 */
package com.LordaNo.PhotoEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class StickerImageView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Values for stickerType; with the framework constructors it stays STICKER_NONE, which onDraw
	 * handles in the text branch.
	 */
	public final static int STICKER_NONE = -1;
	public final static int STICKER_IMAGE = 0;
	public final static int STICKER_TEXT = 1;

	public int stickerType = STICKER_NONE;
	/**
	 * bsticker is the image or text background and is set to null when its asset cannot be opened;
	 * bdelete and bcontrol are the corner button bitmaps, drawn only while active.
	 */
	Bitmap bsticker, bdelete, bcontrol;
	/**
	 * _isActive gates the frame, the buttons and every touch-driven change; _isResponse false
	 * makes onTouchEvent decline events.
	 */
	boolean _isActive = true, _isResponse = true;// 是否激活, 是否响应
	float alpha = 1.0f;
	/**
	 * Inset between the view bounds and the drawn content, in proportion to screen width: 480
	 * gives 25 and 1080 gives 1080*25/480 = 56.
	 */
	int margin = WorkSpace.screenWidth * 25 / 480;
	/**
	 * On-screen size of the corner buttons, capped at 100: a 1080-wide screen gives 112, which
	 * becomes 100.
	 */
	int controlSize = Math.min(100, WorkSpace.screenWidth * 50 / 480);

	// 文字参数
	String text;
	int textColor = 0xFFFFFFFF;
	float textAlpha = 1.0f;
	float shadowSize = 0; // 0 means no shadow
	int shadowColor = 0xffffffff;
	float shadowAlpha = 1.0f;
	private int textBackground = 0;
	/**
	 * Unscaled layout size including both margins; also used as the pivot reference in
	 * scaleAndRotateTo and as the base in resetSize.
	 */
	public int myWidth, myHeight;

	private int fontNum = 0;
	Typeface typeface = Typeface.create("System", Typeface.BOLD);

	public StickerImageView(Context context) {
		super(context);
	}

	/**
	 * Image sticker loaded from asset "V<stickertypeNum>/<imageNum>.png". It is fitted into the WorkSpace
	 * area keeping aspect ratio and starts at half scale.
	 */
	public StickerImageView(Context context, int stickertypeNum, int imageNum) {
		super(context);
		stickerType = STICKER_IMAGE;
		// For example, stickertypeNum 2 and imageNum 7 open "V2/7.png".
		String name = String.format("V%d/%d.png", stickertypeNum, imageNum);
		try {
			InputStream inst = context.getAssets().open(name);
			bsticker = BitmapFactory.decodeStream(inst);
			inst.close();
			bcontrol = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_control_button);
			bdelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_delete_button);

			float width = bsticker.getWidth();
			float height = bsticker.getHeight();
			// Fit keeping aspect ratio: a 200x100 bitmap in a 600x400 area gives min(3, 4) = 3, so
			// the box is 600x300 plus 2*margin each way.
			float min = Math.min(WorkSpace.width / width, WorkSpace.height / height);
			myWidth = (int) (width * min) + margin * 2;
			myHeight = (int) (height * min) + margin * 2;
			System.out.println("myWidth=" + myWidth + "--myHeight=" + myHeight);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					myWidth, myHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);
			// Set before the first touch so hit areas and button rects already account for the
			// half scale.
			mscale = 0.5f;

			setWillNotDraw(false);
			// onTouchEvent overwrites these with getX()/getY() on every press, so they only matter
			// if a move arrives first.
			mFirstX = getLeft();
			mFirstY = getTop();
			setScaleX(mscale);
			setScaleY(mscale);
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
	}

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StickerImageView(Context context, String text, int colorid) {
		super(context);
		stickerType = STICKER_TEXT;
		String name = String.format("ground/ground_%d.png", colorid);
		try {
			InputStream inst = context.getAssets().open(name);
			bsticker = BitmapFactory.decodeStream(inst);
			inst.close();

			float width = bsticker.getWidth();
			float height = bsticker.getHeight();
			float min = Math.min(WorkSpace.width / width, WorkSpace.height / height);
			myWidth = (int) (width * min) + margin * 2;
			myHeight = (int) (height * min) + margin * 2;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					myWidth, myHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);

			bcontrol = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_control_button);
			bdelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_delete_button);

			setWillNotDraw(false);
			// Resizes the layout again from the measured text, replacing the size fitted to the
			// background above; mscale stays 1 for text stickers.
			setText(text);
			// Both listener callbacks return the superclass result, and both paths at the end of
			// onTouchEvent return true, so the detector does not change what onTouchEvent returns.
			mDetector = new GestureDetector(
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							return super.onDoubleTap(e);
						}

						@Override
						public boolean onSingleTapConfirmed(
								MotionEvent e) {
							return super.onSingleTapConfirmed(e);
						}
					});
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Goes to the framework View.onTouchEvent, not to the override in this class.
		return super.onTouchEvent(event);
	}

	/**
	 * mFirstX/mFirstY hold the sticker's position in the parent, accumulated by moveTo;
	 * mPrevMoveX/mPrevMoveY hold the local touch point at the last press; mscale is the current
	 * scale.
	 */
	private float mFirstX = 0, mFirstY = 0;
	private float mPrevMoveX = 0, mPrevMoveY = 0;
	private float mscale = 1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are in the view's own unscaled, unrotated frame, because the parent maps
		// touches through the child's transform; that is why hit areas divide controlSize by
		// mscale.
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:

			// Bottom-right scale handle: with controlSize 50 and mscale 0.5 the hit area is the
			// last 100 local pixels, which show as 50 on screen.
			if (event.getX() > getWidth() - controlSize / mscale
					&& event.getY() > getHeight() - controlSize / mscale) {
				System.out.println("--down---3---" + controlSize + "---"
						+ event.getX() + "---" + event.getY());
				if (isActive()) {
					scaleAndRotateTo(x, y);
				}
			} else {
				System.out.println("--down---4---" + controlSize + "---"
						+ event.getX() + "---" + event.getY());
				if (isActive()) {
					moveTo(x, y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			break;
		// Catches ACTION_DOWN and every action not listed above, and resets the drag origin for
		// the new gesture.
		default:
			mFirstX = getX();
			mFirstY = getY();
			mPrevMoveX = x;
			mPrevMoveY = y;
			// Top-left delete area; on an inactive sticker a press here does nothing, because the
			// else branch that activates is not taken.
			if (event.getX() < controlSize / mscale
					&& event.getY() < controlSize / mscale) {
				System.out.println("--down---1--" + controlSize + "--"
						+ event.getX() + "---" + event.getY());
				if (isActive()) {
					WorkSpace.layerStickers.removeView(this);
				}
			} else {
				System.out.println("--down---2--" + controlSize + "---"
						+ event.getX() + "---" + event.getY());
				setActive(true);
			}
			break;

		}
		// The state changes above have already run for this event; returning false on a down means
		// the rest of that gesture is not delivered here.
		if (!_isResponse)
			return false;
		if (mDetector != null && mDetector.onTouchEvent(event))
			return true;
		return true;
	}

	/**
	 * Activating moves this view to the end of WorkSpace.layerStickers' child order, so it draws
	 * above its siblings.
	 */
	public void setActive(boolean active) {
		_isActive = active;
		if (_isActive) {
			WorkSpace.layerStickers.bringChildToFront(this);
		}
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public boolean isActive() {
		return _isActive;
	}

	/**
	 * Overrides View.setAlpha but only stores the value onDraw applies to the bitmap; the view's
	 * own alpha property is not changed.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	GestureDetector mDetector = null;

	public void setIsResponse(boolean response) {
		_isResponse = response;
		// Turning off response also deactivates, hiding the frame and buttons.
		if (!response)
			setActive(response);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAlpha((int) (alpha * 255));
		float width = getWidth(), height = getHeight();

		System.out.println("width=" + width + "---height=" + height + "----margin=" + margin);
		if (stickerType == STICKER_IMAGE) {
			System.out
					.println(String.valueOf(_isActive) + "---AA---");
			if (bsticker != null)
				canvas.drawBitmap(bsticker, new Rect(0, 0,
						bsticker.getWidth(), bsticker.getHeight()), new RectF(
						margin, margin, width - margin, height - margin), paint);

		} else {
			if (bsticker != null)
				canvas.drawBitmap(bsticker, new Rect(0, 0,
						bsticker.getWidth(), bsticker.getHeight()), new RectF(
						margin, margin, width - margin, height - margin), paint);
			// Text size is 60% of the inner height: height 200 and margin 25 give (200 - 50) * 0.6
			// = 90.
			float textSize = (getHeight() - margin * 2) * 0.6f;

			paint.setTypeface(typeface);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);

			// Without text nothing else is drawn, not even the frame and buttons
			if (text == null || text.length() <= 0)
				return;
			// setColor also replaces the paint's alpha, so setAlpha must follow each setColor.
			if (shadowSize != 0) {
				System.out.println("---------shadowSize=" + shadowSize);
				paint.setColor(shadowColor);
				paint.setAlpha((int) (shadowAlpha * 255));
				// Drawn before the text so the text covers it, shifted up and left: shadowSize 1
				// moves it by 8 px.
				canvas.drawText(text, width / 2 * 0.9f - shadowSize * 8, height
						* 2 / 3 - margin / 2 - shadowSize * 8, paint);

			}
			paint.setColor(textColor);

			paint.setAlpha((int) (textAlpha * 255));
			// With CENTER alignment the text is centered at 45% of the width (180 for width 400);
			// the baseline is two thirds down, less half a margin.
			canvas.drawText(text, width / 2 * 0.9f, height * 2 / 3 - margin / 2,
					paint);
		}

		if (_isActive) {
			// The frame and buttons are opaque whatever the sticker alpha; the button rects are
			// divided by mscale so the view's scale brings them back to controlSize.
			paint.setAlpha(0xff);
			paint.setColor(0xff4c4c4c);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(new RectF(margin, margin, width - margin, height
					- margin), 5, 5, paint);
			canvas.drawBitmap(bcontrol, new Rect(0, 0, bcontrol.getWidth(),
					bcontrol.getHeight()), new RectF(width - controlSize
					/ mscale, height - controlSize / mscale, width, height), paint);
			canvas.drawBitmap(bdelete, new Rect(0, 0, bdelete.getWidth(),
					bdelete.getHeight()), new RectF(0, 0, controlSize / mscale,
					controlSize / mscale), paint);

		}
	}

	public void setTextAlpha(float alpha) {
		textAlpha = alpha;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	/**
	 * Replaces only the bitmap; the layout size stays as setText left it. If the asset is missing,
	 * the background is dropped.
	 */
	public void setTextBackground(int colorid) {
		textBackground = colorid;
		String name = String.format("ground/ground_%d.png", colorid);

		try {
			InputStream inst = getContext().getAssets().open(name);
			bsticker = BitmapFactory.decodeStream(inst);
			inst.close();
			invalidate(new Rect(0, 0, getWidth(), getHeight()));
		} catch (IOException e) {
			bsticker = null;
			e.printStackTrace();
		}
	}

	public int getTextBackground() {
		return textBackground;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public int getTextColor() {
		return textColor;
	}

	public void setShadowSize(float size) {
		shadowSize = size;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public float getShadowSize() {
		return shadowSize;
	}

	public void setShadowAlpha(float a) {
		shadowAlpha = a;
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public float getShadowAlpha() {
		return shadowAlpha;
	}

	public float getTextAlpha() {
		return textAlpha;
	}

	public void setText(String s) {
		text = s;
		Paint p = new Paint();
		p.setTypeface(typeface);
		p.setTextSize(100);
		// Measuring at size 100 gives the box an aspect of text width to 100: width 250 in a
		// 500x400 area gives min(2, 4) = 2, so 500x200 plus margins. For "" the width is 0,
		// WorkSpace.width / 0f is Infinity, and the box shrinks to 2*margin wide.
		float width = p.measureText(s);
		float height = 100;
		float min = Math.min(WorkSpace.width / width, WorkSpace.height / height);
		myWidth = (int) (width * min) + margin * 2;
		myHeight = (int) (height * min) + margin * 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				myWidth, myHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);

		mFirstX = getLeft();
		mFirstY = getTop();
		invalidate(new Rect(0, 0, getWidth(), getHeight()));
	}

	public String getText() {
		return text;
	}

	public float getMyAlpha() {
		return alpha;
	}

	@SuppressLint("NewApi")
	void moveTo(float x, float y) {
		// Local deltas are multiplied by mscale to get parent pixels. mPrevMoveX is not updated
		// here; since the view shifts with the finger, the local point is compared against where
		// the press began.
		float dx = (x - mPrevMoveX) * mscale, dy = (y - mPrevMoveY) * mscale;
		// The delta is rotated by the view's rotation: at 90 degrees cos is 0 and sin is 1, so dx
		// = 10 moves the sticker 10 px down.
		float cos = (float) Math.cos(getRotation() * Math.PI / 180), sin = (float) Math
				.sin(getRotation() * Math.PI / 180);
		// rotate the touch delta into the parent's coordinate space
		mFirstX += cos * dx - sin * dy;
		mFirstY += sin * dx + cos * dy;

		setX(mFirstX);
		setY(mFirstY);
	}

	void resetSize() {
		// Shrinks or grows the stored size to fit the current size with the same aspect: 600x300
		// in a 300x300 view gives min(0.5, 1) = 0.5, so 300x150; the compound assignment truncates
		// to int.
		float min = Math.min((float) getWidth() / myWidth, (float) getHeight() / myHeight);
		myWidth *= min;
		myHeight *= min;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(myWidth, myHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(lp);
	}

	@SuppressLint("NewApi")
	public void resetView() {
		// Returns to scale 1, the layout position and no rotation.
		mscale = 1f;
		mFirstX = getLeft();
		mFirstY = getTop();
		setScaleX(mscale);
		setScaleY(mscale);
		setX(mFirstX);
		setY(mFirstY);
		setRotation(0);
	}

	@SuppressLint("NewApi")
	void scaleAndRotateTo(float x, float y) {
		// Integer division: a myWidth of 301 gives a centerX of 150.
		float centerX = myWidth / 2, centerY = myHeight / 2;
		double startAngle = Math.atan2(mPrevMoveY, mPrevMoveX), currentAngle = Math
				.atan2(y, x);
		float startLength = (float) Math.sqrt((mPrevMoveX - centerX)
				* (mPrevMoveX - centerX) + (mPrevMoveY - centerY)
				* (mPrevMoveY - centerY)), currentLength = (float) Math
				.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		// A zero start distance would divide by zero, so that move changes nothing.
		if (startLength != 0) {
			mscale = (getScaleX() * currentLength / startLength);
			// Scale follows the distance ratio, clamped to [0.01, 1.1]: scaleX 0.5 with distances
			// 100 then 120 gives 0.6.
			mscale = Math.min(1.1f, Math.max(mscale, 0.01f));
			setScaleX(mscale);
			setScaleY(mscale);
			// Adds the change in angle, converted from radians to degrees.
			setRotation((float) (getRotation() + 180 * (currentAngle - startAngle) / Math.PI));

			invalidate();
		}

	}

	public void setFont(int num) {

	}

	public int getFontNum() {

		return fontNum;
	}
}
