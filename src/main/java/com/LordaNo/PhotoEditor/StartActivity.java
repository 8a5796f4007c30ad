/*
 * Launcher screen that starts MainActivity in camera or gallery mode. It passes the mode as the
 * intent's flags and, for gallery, passes the picked image URI through WorkSpace. On creation it
 * registers for push messages when the com.google.android.gsf package is installed, loads an
 * interstitial ad and sets up a JiFenExit. It takes over the Back key: after the user has rated,
 * Back shows the ad and calls jf.showMore; before that, Back shows a rating dialog, and both of
 * its buttons finish the activity.
 */
package com.LordaNo.PhotoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class StartActivity extends Activity {

	/**
	 * Same values as MainActivity's constants, which read the mode from the intent flags;
	 * ACTION_GALLERY also serves as the picker's request code.
	 */
	public static final int ACTION_CAMERA = 18;
	public static final int ACTION_GALLERY = 19;
	SharedPreferences mShared = null;

	AsyncTask<Void, Void, Void> mRegisterTask;

	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		String SENDER_ID = "YOUR_GCM_SENDER_ID";
		CheckPackage mCP = new CheckPackage();
		if (mCP.isInstall("com.google.android.gsf", this)) {
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration ID means none is stored yet, so registration starts. Otherwise
			// the ID is sent to the server on a background task, and the device unregisters if
			// that send fails.
			if (regId.equals("")) {
				GCMRegistrar.register(this, SENDER_ID);
			} else {
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(context,
								regId);
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Cleared on completion, so the field is non-null only while the task
						// runs.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}

		}

		// Holds the rated flag that onKeyDown reads and Rate writes.
		mShared = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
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

		jf = new JiFenExit(this, "http://offers.example/api/a.php?cid=003003");
		jf.addJFQ();

	}

	public void openCamera(View v) {
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(ACTION_CAMERA);
		startActivity(i);
	}

	public void openGallery(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, ACTION_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a result other than RESULT_OK and is ignored; a result without
		// a data URI shows a toast and starts nothing.
		if (resultCode == RESULT_OK && requestCode == ACTION_GALLERY) {
			if (null == data.getData()) {
				Toast.makeText(this, "error please try again", Toast.LENGTH_SHORT).show();
				return;
			}
			WorkSpace.currentSelectPhotoUri = data.getData();
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(ACTION_GALLERY);
			startActivity(i);
		}

	}
	
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so leaving the app only happens through finish in the
		// dialog or through what jf.showMore does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			boolean rated = mShared.getBoolean(KEY_IF_RATING, false);
			if (rated) {
				displayInterstitial();
				jf.showMore();
			} else {
				MyshowDialog();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * "Maybe Later" is the positive button and "Rate Now" the negative one; both finish the
	 * activity after their action.
	 */
	public void MyshowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setIcon(R.drawable.five_star);
		builder.setTitle("Rate Me");
		builder.setMessage("If this app inspire you,please rate me,thanks!");
		builder.setPositiveButton("Maybe Later",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						displayInterstitial();
						finish();
					}
				});
		builder.setNegativeButton("Rate Now",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Rate();
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * The rated flag is saved only after startActivity returns, so not where no app store opens.
	 */
	public void Rate() {
		Uri uri = Uri.parse(APP_MARKET);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return;
		}
		SharedPreferences.Editor editor = mShared.edit();
		editor.putBoolean(KEY_IF_RATING, true);
		editor.commit();
	}

	public static final String SHARED_MAIN = "main";
	public static final String SHARED_MAIN_XML = "main.xml";
	public static final String KEY_IF_RATING = "rating";
	private static final String URL_MARKET = "market://search?q=pub:Sample Studio";
	private static final String APP_MARKET = "market://details?id=com.LordaNo.PhotoEditor";
	public JiFenExit jf;

}
