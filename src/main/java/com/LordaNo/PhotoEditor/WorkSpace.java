/*
 * Static state shared across the app: screen and work-area sizes that StickerImageView reads for
 * sizing, the current activity and views, and the sticker layer that stickers are added to and
 * removed from.
 */
package com.LordaNo.PhotoEditor;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

public class WorkSpace {
	public static int screenWidth;
	public static int screenHeight;
	public static int width;
	public static int height;

	public static MainActivity activity;
	public static Uri currentSelectPhotoUri;
	public static WorkView workView;
	public static RelativeLayout layerStickers;
	public static Fragment currentShowFragment; 
	
	public static boolean showCamera = false;
	public static void addFace(Integer[] faceNumber) {
		// faceNumber[0] selects the asset folder and faceNumber[1] the image; activity and
		// layerStickers must be set first.
		int stickertypeNum = faceNumber[0];
		int imageNum = faceNumber[1];
		StickerImageView sticker = new StickerImageView(activity,
				stickertypeNum, imageNum);
		layerStickers.addView(sticker);
	}
	public static void resetAllStickerActive() {
		// Does nothing before the layer exists; children that are not StickerImageView are
		// skipped.
		if (layerStickers != null) {
			for (int i = 0; i < layerStickers.getChildCount(); i++)
			{
				View child = layerStickers.getChildAt(i);
				if (child instanceof StickerImageView) {
					((StickerImageView) child).setActive(false);
				}
			}
		}
	}
}
