/*
 * Checks StartActivity's start-screen buttons, its gallery-pick error path, push registration, the
 * back-key rating and offers dialogs, and the HTTP helper. Network tests start a StubServer,
 * either on the fixed port from R.string.server_url or on a free port, and stop it in finally so a
 * failing assertion does not leave the port bound. Preferences persist across start() calls within
 * one test, and the registration and rating tests rely on that.
 */
package com.LordaNo.PhotoEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTest {

	@Test
	public void cameraButtonOpensCameraMode() {
		StartActivity start = start();
		ViewGroup root = (ViewGroup) start.findViewById(android.R.id.content);
		LinearLayout buttons = (LinearLayout) root.getChildAt(0);
		assertEquals("Camera", ((Button) buttons.getChildAt(0)).getText().toString());
		assertEquals("Gallery", ((Button) buttons.getChildAt(1)).getText().toString());
		// The first child of the content root is the button row, with Camera at index 0 and
		// Gallery at index 1.
		buttons.getChildAt(0).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// ACTION_CAMERA is compared with the intent's flags, not its action, so camera mode is
		// signalled through the flags field.
		assertEquals(StartActivity.ACTION_CAMERA, intent.getFlags());
	}

	@Test
	public void pickWithoutUriToastsAndStartsNothing() {
		StartActivity start = start();
		start.openGallery(null);
		Intent pick = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A RESULT_OK reply whose intent has no data URI must end in the toast and start nothing
		// further.
		shadowOf(start).receiveResult(pick, StartActivity.RESULT_OK, new Intent());
		assertEquals("error please try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void pushRegistrationOnlyWithGsf() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		start();
		// Without the com.google.android.gsf package installed, start() leaves no registration id.
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		start();
		String id = GCMRegistrar.getRegistrationId(app);
		assertNotEquals("", id);

		// The stub must listen on the port of the configured server_url, because that is where the
		// activity posts the id.
		int port = new URL(app.getString(R.string.server_url)).getPort();
		StubServer server = new StubServer(port);
		try {
			start();
			// The id is posted to /register and is kept after the stub answers 200.
			assertEquals(id, server.registered.get(0));
			assertEquals(id, GCMRegistrar.getRegistrationId(app));
		} finally {
			server.stop();
		}
		// Refused: nothing answers, so the device unregisters.
		start();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void backBeforeRatingAsksForRating() {
		StartActivity later = start();
		later.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Me", shadowOf(dialog).getTitle().toString());
		// The positive button only finishes the activity and starts no other.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(later.isFinishing());
		assertNull(shadowOf(later).getNextStartedActivity());

		StartActivity rate = start();
		rate.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The negative button opens this package's store page and records KEY_IF_RATING before
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent market = shadowOf(rate).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.LordaNo.PhotoEditor"), market.getData());
		assertTrue(rate.getSharedPreferences(StartActivity.SHARED_MAIN, 0)
				.getBoolean(StartActivity.KEY_IF_RATING, false));
		assertTrue(rate.isFinishing());

		// With no app store to open, Rate Now leaves without counting as rated.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The flag left true by the previous case is cleared here, or back would take the rated
		// path instead of asking.
		rate.getSharedPreferences(StartActivity.SHARED_MAIN, 0).edit().clear().commit();
		StartActivity noStore = start();
		noStore.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(noStore.getSharedPreferences(StartActivity.SHARED_MAIN, 0)
				.getBoolean(StartActivity.KEY_IF_RATING, false));
		assertTrue(noStore.isFinishing());
	}

	@Test
	public void backAfterRatingShowsOffers() throws Exception {
		// Port 0 lets the system pick a free port, which the offers URL then reads back through
		// server.port().
		StubServer server = new StubServer(0);
		try {
			StartActivity start = start();
			start.getSharedPreferences(StartActivity.SHARED_MAIN, 0).edit()
					.putBoolean(StartActivity.KEY_IF_RATING, true).commit();
			// This replaces the activity's own JiFenExit with one pointed at the stub, and idle()
			// lets the offers load before back is pressed.
			start.jf = new JiFenExit(start, "http://localhost:" + server.port() + "/api/a.php?cid=003003");
			start.jf.addJFQ();
			idle();
			// Back is consumed and shows the offers list instead of finishing; offers.json yields
			// two entries.
			assertTrue(start.onKeyDown(KeyEvent.KEYCODE_BACK, null));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(2, dialog.getListView().getCount());
			assertEquals("Sample Offer Two", dialog.getListView().getItemAtPosition(1));
			// Clicking an item opens that offer's link but keeps the activity open; only the
			// positive button finishes it.
			shadowOf(dialog).clickOnItem(1);
			assertEquals(Uri.parse("http://localhost/offers/2"),
					shadowOf(start).getNextStartedActivity().getData());
			assertFalse(start.isFinishing());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(start.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void httpGetGivesBodyOnlyFor200() throws Exception {
		StubServer server = new StubServer(0);
		try {
			String base = "http://localhost:" + server.port();
			// httpGet returns the raw body bytes on 200, here exactly offers.json, and null for
			// the 404 the server gives on a path with no handler.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/offers.json")),
					new jifen_MyHttpGet(base + "/api/a.php").httpGet());
			assertNull(new jifen_MyHttpGet(base + "/missing").httpGet());
		} finally {
			server.stop();
		}
	}
}
