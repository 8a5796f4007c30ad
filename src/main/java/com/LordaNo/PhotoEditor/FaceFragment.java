/*
 * Builds the sticker panel from the assets: folders named V plus a number, holding PNGs named by a
 * number, each become one image in the face_list row. Each image carries the pair {folder number,
 * file number}, and a click hands that pair to WorkSpace.addFace. An IOException while listing or
 * opening stops the build, but images already added stay in the panel.
 */
package com.LordaNo.PhotoEditor;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeSet;

/**
 * The sticker panel: every image V<n>/<i>.png in the assets, each adding its sticker when chosen.
 */
public class FaceFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_face, container, false);
		LinearLayout list = (LinearLayout) root.findViewById(R.id.face_list);
		AssetManager assets = getActivity().getAssets();
		try {
			// Some asset managers list the files below the root too: their first segment is the folder.
			Set<String> folders = new TreeSet<String>();
			// The TreeSet drops duplicate folders and sorts them as strings, so V10 comes before
			// V2.
			for (String entry : assets.list(""))
				if (entry.matches("V\\d+(/.*)?"))
					folders.add(entry.split("/")[0]);
			for (String folder : folders) {
				for (String file : assets.list(folder)) {
					if (!file.matches("\\d+\\.png"))
						continue;
					// For example, "V3" and "12.png" give {3, 12}. The array is final so the click
					// listener can keep it.
					final Integer[] face = { Integer.valueOf(folder.substring(1)),
							Integer.valueOf(file.substring(0, file.length() - 4)) };
					ImageView image = new ImageView(getActivity());
					image.setAdjustViewBounds(true);
					InputStream in = assets.open(folder + "/" + file);
					image.setImageBitmap(BitmapFactory.decodeStream(in));
					in.close();
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WorkSpace.addFace(face);
						}
					});
					// The height fills the row, and with adjusted view bounds the width follows
					// the image's aspect ratio.
					list.addView(image, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
		} catch (IOException e) {
			Log.e("FaceFragment", "can't list stickers", e);
		}
		return root;
	}
}
