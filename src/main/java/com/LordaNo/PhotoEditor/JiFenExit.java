package com.LordaNo.PhotoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The offers list shown when leaving the start screen. The offers are read from url as a JSON
 * array of objects keyed by jifen_BookModel's field names.
 */
public class JiFenExit {
	private final Activity activity;
	private final String url;
	public List<jifen_BookModel> books = new ArrayList<jifen_BookModel>();

	public JiFenExit(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	/**
	 * Fetches the offers in the background. A null body leaves the list empty.
	 */
	public void addJFQ() {
		new AsyncTask<Void, Void, List<jifen_BookModel>>() {
			@Override
			protected List<jifen_BookModel> doInBackground(Void... params) {
				List<jifen_BookModel> list = new ArrayList<jifen_BookModel>();
				byte[] body = new jifen_MyHttpGet(url).httpGet();
				if (body == null)
					return list;
				try {
					JSONArray array = new JSONArray(new String(body, "UTF-8"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						jifen_BookModel book = new jifen_BookModel();
						for (Field f : jifen_BookModel.class.getFields()) {
							if (!o.has(f.getName()))
								continue;
							if (f.getType() == int.class)
								f.setInt(book, o.getInt(f.getName()));
							else
								f.set(book, o.getString(f.getName()));
						}
						list.add(book);
					}
				} catch (Exception e) {
					Log.e("JiFenExit", "bad offers list", e);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<jifen_BookModel> result) {
				books = result;
			}
		}.execute();
	}

	/**
	 * Lists the offers, each opening its link, with a button that leaves the activity.
	 */
	public void showMore() {
		final List<jifen_BookModel> shown = books;
		String[] names = new String[shown.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = shown.get(i).book_name;
		new AlertDialog.Builder(activity)
				.setTitle("More")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(shown.get(which).out_book_url)));
					}
				})
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
