/*
 * Container that stacks three full-size layers, back, images, then border; layers added later draw
 * on top of earlier ones.
 */
package com.LordaNo.PhotoEditor;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class WorkView extends RelativeLayout {
	public RelativeLayout layerBack, layerImages, layerBorder;

	public WorkView(Context context) {
		super(context);
		init();
	}

	public void init() {
		// The same LayoutParams object is reused for all three children.
		RelativeLayout.LayoutParams lpParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layerBack = new RelativeLayout(getContext());
		addView(layerBack, lpParams);

		layerImages = new RelativeLayout(getContext());
		
		addView(layerImages, lpParams);

		layerBorder = new RelativeLayout(getContext());
		addView(layerBorder, lpParams);
	}

	/**
	 * Pads left and right by l and top and bottom by t, which insets all three layers equally.
	 */
	public void setSize(int l, int t) {
		setPadding(l, t, l, t);
	}

	public List<StickerImageView> stickerImageViews = new ArrayList<StickerImageView>();

}
