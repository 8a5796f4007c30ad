package com.LordaNo.PhotoEditor.photo;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that the user zooms and pans by touch, through its PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
	public final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		super(context);
		mAttacher = new PhotoViewAttacher(this);
	}
}
