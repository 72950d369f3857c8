/*
 * Walks each of the five place kinds from the main screen to its details screen against the local
 * backend, then checks header and update rows, sending updates, photos, share toggles, the
 * duplicate and distance limits, favourites, directions, street view, coupons and picture viewers.
 * The arrays are indexed by kind from 0 to 4, so BUTTON[k], LIST[k], DETAIL[k], API[k], TYPE[k]
 * and FORM[k] all describe one kind. The helpers chain in order: open reaches the details, form
 * starts the update form and stops the details, and send or back return the form's result and
 * resume them. Expected values come from the backend's details API for the same ref.
 */
package com.ralroza.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.ProfanityFilter;
import com.ralroza.check.library.ShareDataBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** A place's details, updates with photos, sharing, favourites, directions and coupons, for the five kinds. */
public class PlaceJobsTest extends AppTestBase {
	/**
	 * Same order as the main screen's tabs: index 1 is button4 and index 3 is button2.
	 */
	static final int[] BUTTON = { R.id.button1, R.id.button4, R.id.button3, R.id.button2, R.id.button5 };
	static final Class<?>[] LIST = { HotelActivity.class, CoffeeActivity.class, FastFoodActivity.class, BarActivity.class, ClubActivity.class };
	static final Class<?>[] DETAIL = { HotelDetailActivity.class, CoffeeDetailActivity.class, RestaurantDetailActivity.class,
			BarDetailActivity.class, ClubDetailActivity.class };
	static final String[] API = { "hotel", "coffee", "restaurant", "bar", "club" };
	static final String[] TYPE = { "lodging", "cafe", "restaurant", "bar", "night_club" };
	/** Each kind's update form: its spinners. */
	static final String[][] FORM = { { "vacancy" }, { "crowd", "seats", "parking" }, { "crowd", "wait", "parking", "vallet", "drive" },
			{ "crowd", "entertainment", "cover" }, { "age", "music", "parking", "vallet", "attendance", "entertainment", "cover", "crowd" } };
	/**
	 * A fixed device position for tests that must not stand on the place itself, such as checking
	 * the start address of directions.
	 */
	static final double AUSTIN_LAT = 30.2672, AUSTIN_LNG = -97.7431;
	static final String FAR = "Sorry, you are not within this area or your GPS is slightly inaccurate at the moment.";
	static final String DUPLICATE = "Sorry, only allowed to update the same location in 15 minutes increments";

	/**
	 * For example, ref(2, 3) gives "austin-restaurant-3", and the number picks one place of that
	 * kind on the backend.
	 */
	static String ref(int kind, int n) {
		return "austin-" + TYPE[kind] + "-" + n;
	}

	/** The stand-in's details answer for a place. */
	static JSONObject details(int kind, String ref) throws Exception {
		// Fetches the kind's request.php JSON for the ref through browse; the first entry of
		// "info" is the place, and "results" holds its updates, newest first.
		return new JSONObject(browse(server.permalink() + "/api/" + API[kind] + "/request.php?ref=" + ref, null)[1]);
	}

	static JSONObject info(int kind, String ref) throws Exception {
		return details(kind, ref).getJSONArray("info").getJSONObject(0);
	}

	static JSONArray updates(int kind, String ref) throws Exception {
		return details(kind, ref).getJSONArray("results");
	}

	static ActivityController<ListActivity> open(int kind, String ref) throws Exception {
		JSONObject info = info(kind, ref);
		// Puts the device on the place's own coordinates, so the details screen's distance check
		// passes.
		return open(kind, ref, info.getDouble("latitude"), info.getDouble("longitude"));
	}

	/** From the app's start, the device at the point: searches the kind, taps the place's row, waits for its details. */
	@SuppressWarnings("unchecked")
	static ActivityController<ListActivity> open(int kind, String ref, double latitude, double longitude) throws Exception {
		// The name is read first because list rows are matched by name, not by ref.
		String name = info(kind, ref).getString("name");
		deviceAt(latitude, longitude);
		RalroZaActivity main = startMain();
		main.findViewById(BUTTON[kind]).performClick();
		CrowdList crowd = startNext(main, CrowdList.class);
		ListFragment[] list = new ListFragment[1];
		// Polls until a fragment of the kind's list class exists and has an adapter, since search
		// results load off the main thread; the one-slot array lets the lambda keep the fragment
		// it found.
		waitUntil(() -> {
			for (Fragment f : crowd.getSupportFragmentManager().getFragments()) {
				list[0] = LIST[kind].isInstance(f) && ((ListFragment) f).getListAdapter() != null ? (ListFragment) f : list[0];
			}
			return list[0] != null;
		});
		int position = 0;
		// getName is called reflectively because the row type differs per kind; the name must be
		// present, because a missing one runs getItem past the end and throws.
		for (Object row; !name.equals((row = list[0].getListAdapter().getItem(position)).getClass().getMethod("getName").invoke(row));) {
			position++;
		}
		list[0].getListView().performItemClick(null, position, position);
		ActivityController<ListActivity> detail = next(crowd, (Class<ListActivity>) DETAIL[kind]);
		// The Update button exists only once the details have loaded, and the first text of row 0
		// must then be the place's name.
		waitUntil(() -> detail.get().findViewById(R.id.update) != null);
		assertEquals(name, texts(row(detail.get(), 0)).get(0));
		return detail;
	}

	/** Row 0 is the header (the place and its newest update), the rows after it the older updates. */
	static View row(ListActivity detail, int position) {
		ListView list = detail.getListView();
		// Asks the adapter for a fresh view rather than a laid-out child, so any row can be read
		// even when it is off screen.
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(ListActivity detail) {
		// Minus one for the header: with n updates on the backend, the header shows the newest and
		// this returns n - 1.
		return detail.getListView().getAdapter().getCount() - 1;
	}

	/** Taps Update on the details and hands back the form they open, the details stopped behind it. */
	static MakeUpdateActivity form(ActivityController<ListActivity> detail) {
		detail.get().findViewById(R.id.update).performClick();
		MakeUpdateActivity form = next(detail.get(), MakeUpdateActivity.class).get();
		// Pausing and stopping the details matches the form covering them, so back can later
		// restart them and deliver the result.
		detail.pause().stop();
		return form;
	}

	/** The finished form's result goes back to the details, which come to the front and settle. */
	static void back(ActivityController<ListActivity> detail, Activity form) {
		// The intent the details started for a result must be handed to receiveResult so the
		// form's code and data reach onActivityResult.
		ShadowActivity.IntentForResult asked = shadowOf(detail.get()).getNextStartedActivityForResult();
		detail.restart();
		shadowOf(detail.get()).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		detail.resume();
		// Waits until the latest dialog is hidden, so the reload that follows the result has ended
		// before rows are read.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void send(ActivityController<ListActivity> detail, MakeUpdateActivity form) {
		form.findViewById(R.id.sendUpdate).performClick();
		// Sending runs in the background and the form finishes when it is done, so its result is
		// read only after isFinishing turns true.
		waitUntil(form::isFinishing);
		back(detail, form);
	}

	/** Fills the form (each spinner at its second choice) and sends it. */
	static MakeUpdateActivity update(ActivityController<ListActivity> detail, int kind, String comment) {
		MakeUpdateActivity form = form(detail);
		// Spinners are found by resource name through getIdentifier, so FORM's names must equal
		// the layout ids; index 1 is each spinner's second choice.
		for (String spinner : FORM[kind]) {
			((Spinner) form.findViewById(app().getResources().getIdentifier(spinner, "id", app().getPackageName()))).setSelection(1);
		}
		((EditText) form.findViewById(R.id.comments)).setText(comment);
		send(detail, form);
		// This toast follows only a stored update; callers reuse the returned form to read the
		// chosen spinner values.
		assertEquals("Thank you for updating this location", latestToast());
		return form;
	}

	/** The form's camera button (permission asked once), a switch-camera tap, a capture, back to the form. */
	static ActivityController<CameraActivity> takePicture(MakeUpdateActivity form) {
		form.findViewById(R.id.takePic).performClick();
		// The permission request appears only while the camera is not granted; after that, the
		// button starts the camera at once and this block is skipped.
		if (shadowOf(form).getLastRequestedPermission() != null) {
			ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
			assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
			// The permission request sits in both the for-result queue and the plain started
			// queue, so both are drained before the camera intent is read.
			shadowOf(form).getNextStartedActivity();
			shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
			// Delivers the grant by calling onRequestPermissionsResult directly, after which the
			// form starts the camera.
			form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		}
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		ActivityController<CameraActivity> screen = next(form, CameraActivity.class);
		CameraActivity camera = screen.get();
		// Switching first means the picture comes from the switched camera, which the photo test
		// checks through CameraWithPicture.took.
		camera.findViewById(R.id.button_switch).performClick();
		camera.findViewById(R.id.button_capture).performClick();
		// Under the CameraWithPicture shadow, capture hands a 640 by 480 JPEG to the callback and
		// the activity finishes; its result is then passed back to the form by hand.
		assertTrue(camera.isFinishing());
		shadowOf(form).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return screen;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailsShowThePlaceItsNewestUpdateAndTheOlderOnes() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			JSONObject info = info(kind, ref(kind, 1));
			JSONArray updates = updates(kind, ref(kind, 1));
			ListActivity detail = open(kind, ref(kind, 1)).get();
			View header = row(detail, 0);
			List<String> shown = texts(header);
			// Header texts are indexed as follows: 0 is the name, 1 the two-line address built
			// from the info fields, 2 the phone and 3 the website.
			assertEquals(info.getString("address0") + " " + info.getString("address1") + "\n" + info.getString("address2") + " "
					+ info.getString("address3") + " " + info.getString("address5") + ", " + info.getString("address4"), shown.get(1));
			assertEquals(info.getString("phone"), shown.get(2));
			assertEquals(info.getString("website"), shown.get(3));
			String rating = info.getString("rating");
			// An empty rating is expected to show as 0, and the 0.5 tolerance allows for the bar's
			// half-star steps.
			assertEquals(rating.isEmpty() ? 0 : Float.parseFloat(rating), ((RatingBar) header.findViewById(R.id.rating)).getRating(), 0.5f);
			assertEquals(400, ((BitmapDrawable) ((ImageView) header.findViewById(R.id.locationPic)).getDrawable()).getBitmap().getWidth());
			assertEquals(updates.length() - 1, rows(detail));
			// Row 0 is the header and carries update 0, so row i matches update i across the whole
			// list.
			for (int i = 0; i < updates.length(); i++) {
				List<String> update = texts(row(detail, i));
				JSONObject sent = updates.getJSONObject(i);
				assertTrue(update.toString(), update.contains("By: " + sent.getString("user")));
				// Date and time appear as one text, with the zone appended and no space between
				// them.
				assertTrue(update.contains(sent.getString("date_time") + sent.getString("time_zone")));
				assertTrue(update.contains(sent.getString("comment")));
			}
		}
		// Refs per kind whose places have no updates on the backend; for example, restaurant place
		// 60.
		int[] none = { 5, 6, 60, 5, 4 };
		for (int kind = 0; kind < 5; kind++) {
			ListActivity detail = open(kind, ref(kind, none[kind])).get();
			assertTrue(texts(row(detail, 0)).contains("Be the first to update this location"));
			assertEquals(0, rows(detail));
		}
		for (int kind = 0; kind < 5; kind++) {
			// a place the server does not know, as a stale row would name it
			CrowdDataFile.setRef(ref(kind, 99));
			CrowdDataFile.setId("0");
			CrowdDataFile.setCouponId("0");
			ListActivity detail = Robolectric.buildActivity((Class<ListActivity>) DETAIL[kind]).setup().get();
			waitUntil(() -> detail.findViewById(R.id.update) != null);
			assertTrue(texts(row(detail, 0)).contains("Sorry we are having problems connecting to our server, please make sure you have an internet connection"));
			// Login state lasts for the rest of the test method, so only the first kind goes
			// through the login screen.
			if (kind == 0) {
				detail.findViewById(R.id.update).performClick();
				logIn(startNext(detail, LoginScreenActivity.class), "demo@example.com", "demo123");
			}
			// with no place loaded there is nothing to update or keep
			detail.findViewById(R.id.update).performClick();
			detail.findViewById(R.id.favorite).performClick();
			assertNull(shadowOf(detail).getNextStartedActivity());
			// Neither tap starts an activity or leaves a dialog showing, so the empty details act
			// on nothing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void updateFromTheDetailsIsStoredAndShownOnTop() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			String ref = ref(kind, 2);
			int before = updates(kind, ref).length();
			ActivityController<ListActivity> detail = open(kind, ref);
			if (kind == 0) {
				detail.get().findViewById(R.id.update).performClick();
				logIn(startNext(detail.get(), LoginScreenActivity.class), "demo@example.com", "demo123");
			}
			// The comment holds one listed word and two words that merely contain listed ones, so
			// the check shows that only whole words are masked.
			MakeUpdateActivity form = update(detail, kind, "Damn good crowd, hello shell");
			List<String> header = texts(row(detail.get(), 0));
			assertTrue(header.toString(), header.contains("**** good crowd, hello shell") && header.contains("By: Demo User"));
			// The new update takes the header and the old newest moves into the list, so the list
			// now holds before rows, one more than it did.
			assertEquals(before, rows(detail.get()));
			JSONObject stored = updates(kind, ref).getJSONObject(0);
			assertEquals("**** good crowd, hello shell", stored.getString("comment"));
			for (String spinner : FORM[kind]) {
				// For kinds past coffee, parking is stored with " plus Valet" appended, and the
				// drive spinner is stored under drivethru; optString falls back to the chosen
				// text, so a field the backend does not return still passes.
				String chosen = ((Spinner) form.findViewById(app().getResources().getIdentifier(spinner, "id", app().getPackageName())))
						.getSelectedItem() + (spinner.equals("parking") && kind > 1 ? " plus Valet" : "");
				assertEquals(spinner, chosen, stored.optString(spinner.equals("drive") ? "drivethru" : spinner, chosen));
			}
			// A second update within 15 minutes is refused with the duplicate toast and adds
			// nothing to the backend.
			send(detail, form(detail));
			assertEquals(DUPLICATE, latestToast());
			assertEquals(before + 1, updates(kind, ref).length());
		}
		// The test expects this point, 0.02 degrees of latitude north of the fixed one, to lie
		// outside the update radius of this club, so Update only toasts.
		ListActivity detail = open(4, ref(4, 2), AUSTIN_LAT + 0.02, AUSTIN_LNG).get();
		detail.findViewById(R.id.update).performClick();
		assertEquals(FAR, latestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	@Config(shadows = CameraWithPicture.class)
	public void photoFromTheCameraIsSentAndOpensFromTheDetails() throws Exception {
		String ref = ref(2, 3);
		ActivityController<ListActivity> detail = open(2, ref);
		detail.get().findViewById(R.id.update).performClick();
		logIn(startNext(detail.get(), LoginScreenActivity.class), "demo@example.com", "demo123");
		MakeUpdateActivity form = form(detail);
		ActivityController<CameraActivity> camera = takePicture(form);
		// After the switch tap, the last camera opened is id 1, and the preview layout holds one
		// view.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.camera_preview)).getChildCount());
		ShadowCamera switched = Shadow.extract(CameraWithPicture.took);
		assertTrue(switched.isPreviewing() && !switched.isReleased());
		camera.pause().stop().destroy();
		// Destroying the camera screen releases the switched camera, which was still previewing
		// while the screen was alive.
		assertTrue(switched.isReleased());
		assertEquals(640, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imagePreview)).getDrawable()).getBitmap().getWidth());
		((EditText) form.findViewById(R.id.comments)).setText("See the line");
		send(detail, form);
		assertEquals("Thank you for updating this location", latestToast());
		JSONObject newest = updates(2, ref).getJSONObject(0);
		// A pic value of "1" marks an update with a picture, and idpic names the picture the
		// viewer loads.
		assertEquals("1", newest.getString("pic"));
		assertTrue(texts(row(detail.get(), 0)).contains("See the line"));
		// The header's picture area, not a list item click, opens the viewer for the newest
		// update.
		row(detail.get(), 0).findViewById(R.id.LinearLayout5).performClick();
		ActivityController<ViewVerificationPic> viewer = next(detail.get(), ViewVerificationPic.class);
		assertEquals(newest.getString("idpic"), viewer.getIntent().getStringExtra("pic"));
		ImageView picture = (ImageView) viewer.get().findViewById(R.id.verificationPic);
		// The picture loads over HTTP in the background; the base class's content handler makes
		// URL.getContent return a stream, which the viewer then decodes.
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	static List<String> logged(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	/** Switches a share toggle on and answers its sign-in with the account. */
	static void signIn(MakeUpdateActivity form, int toggle, String action, Intent account) {
		((CompoundButton) form.findViewById(toggle)).setChecked(true);
		// Checking the toggle starts the sign-in asynchronously, so the test polls with peek
		// before taking the request.
		waitUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, account);
	}

	@Test
	public void sharingSwitchesSignInAndAnOkUpdateIsPosted() throws Exception {
		String ref = ref(3, 3);
		ActivityController<ListActivity> detail = open(3, ref);
		detail.get().findViewById(R.id.update).performClick();
		logIn(startNext(detail.get(), LoginScreenActivity.class), "demo@example.com", "demo123");
		MakeUpdateActivity form = form(detail);
		signIn(form, R.id.toggleTwitterShare, "com.twitter.standin.AUTHORIZE", new Intent().putExtra("user_name", "demo").putExtra("user_id", 42L));
		signIn(form, R.id.toggleFacebookShare, "com.facebook.standin.LOGIN", new Intent().putExtra("id", "1001").putExtra("first_name", "Demo")
				.putExtra("last_name", "User").putExtra("email", "demo@example.com").putExtra("birthday", "06/15/1990"));
		ShareDataBase grants = new ShareDataBase(app());
		// Each share grant is stored as "1" once signed in, giving "11" when the two are
		// concatenated.
		assertEquals("11", grants.getTwitter().get("twitterShareLogin") + grants.getFacebook().get("facebookShareLogin"));
		((EditText) form.findViewById(R.id.comments)).setText("Worth sharing");
		send(detail, form);
		// The shared link carries kind 3 as est and the new update's idpic as rev; both share logs
		// must contain it, and they are written in the background after the send.
		String link = "https://share.example/update/?est=3&rev=" + updates(3, ref).getJSONObject(0).getString("idpic");
		waitUntil(() -> logged("TwitterStandIn").contains("tweet " + link) && logged("FacebookStandIn").contains("share " + link));
		MakeUpdateActivity again = form(detail);
		for (int toggle : new int[] { R.id.toggleTwitterShare, R.id.toggleFacebookShare }) {
			CompoundButton share = (CompoundButton) again.findViewById(toggle);
			// A new form starts with both toggles on, read from the stored grants, and turning
			// them off resets both to "0".
			assertTrue(share.isChecked());
			share.setChecked(false);
		}
		assertEquals("00", grants.getTwitter().get("twitterShareLogin") + grants.getFacebook().get("facebookShareLogin"));
	}

	@Test
	public void favouriteIsStoredForTheLoggedInUser() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			ListActivity detail = open(kind, ref(kind, 2)).get();
			if (kind == 0) {
				detail.findViewById(R.id.favorite).performClick();
				logIn(startNext(detail, LoginScreenActivity.class), "demo@example.com", "demo123");
			}
			// Clearing the toasts makes latestToast report only this tap's message.
			ShadowToast.reset();
			detail.findViewById(R.id.favorite).performClick();
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Favorite has been added", latestToast());
			// Reads the favourites back from the backend using the account's email and the
			// password held by DatabaseHolder; they must include an entry whose type is this kind
			// and whose id is the place's id.
			String stored = browse(server.permalink() + "/api/favorite/get/request.php?username=viewinguser&email=demo@example.com&id4="
					+ new DatabaseHolder(app()).getUserDetails().get("password") + "&postal=78701", null)[1];
			assertTrue(stored, stored.contains("{\"type\":\"" + kind + "\",\"id\":\"" + info(kind, ref(kind, 2)).getString("id") + "\""));
		}
	}

	@Test
	public void directionsStreetViewAndCouponOpenForThePlace() throws Exception {
		// Ref per kind whose place has a coupon; the bar kind uses place 2, because bar place 1's
		// coupon button is disabled, as the last line checks.
		int[] withCoupon = { 1, 1, 1, 2, 1 };
		for (int kind = 0; kind < 5; kind++) {
			JSONObject info = info(kind, ref(kind, withCoupon[kind]));
			String at = info.getString("latitude") + "," + info.getString("longitude");
			// The device is placed at the fixed point, so the start address in the directions is
			// known and differs from the place.
			ListActivity detail = open(kind, ref(kind, withCoupon[kind]), AUSTIN_LAT, AUSTIN_LNG).get();
			detail.findViewById(R.id.directions).performClick();
			Intent directions = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, directions.getAction());
			assertEquals("http://maps.google.com/maps?saddr=" + AUSTIN_LAT + "," + AUSTIN_LNG + "&daddr=" + at, directions.getDataString());
			assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
			row(detail, 0).findViewById(R.id.locationPic).performClick();
			assertEquals("google.streetview:cbll=" + at + "&cbp=1,1,,1,-5.27&mz=21", shadowOf(detail).getNextStartedActivity().getDataString());
			detail.findViewById(R.id.bgcoupon).performClick();
			WebView coupon = (WebView) next(detail, CouponActivity.class).get().findViewById(R.id.webPage);
			// The coupon screen only loads a URL into its WebView, so that URL is fetched through
			// browse to check that the page names the place's address.
			String page = browse(shadowOf(coupon).getLastLoadedUrl(), null)[1];
			assertTrue(page, page.contains(info.getString("formattedAddress")));
		}
		assertFalse(open(3, ref(3, 1)).get().findViewById(R.id.bgcoupon).isEnabled());
	}

	@Test
	public void updateIsOnlyAllowedWithin250YardsOfThePlace() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			JSONObject info = info(kind, ref(kind, 4));
			double lat = info.getDouble("latitude"), lng = info.getDouble("longitude");
			ListActivity detail = open(kind, ref(kind, 4)).get();
			if (kind == 0) {
				detail.findViewById(R.id.update).performClick();
				logIn(startNext(detail, LoginScreenActivity.class), "demo@example.com", "demo123");
			}
			for (int yards : new int[] { 240, 260 }) {
				// Converts yards to degrees: dividing by 1760 gives miles and dividing by 3958.75
				// gives radians, so 240 yards is about 0.001974 degrees and 260 yards about
				// 0.002138.
				double degrees = Math.toDegrees(yards / 1760.0 / 3958.75);
				for (boolean south : new boolean[] { true, false }) {
					// South moves the latitude only; east divides by cos(lat) so the step covers
					// the same ground, so at latitude 30.27 the 240-yard step is about 0.002285
					// degrees of longitude.
					deviceAt(south ? lat - degrees : lat, south ? lng : lng + degrees / Math.cos(Math.toRadians(lat)));
					ShadowToast.reset();
					detail.findViewById(R.id.update).performClick();
					Intent started = shadowOf(detail).getNextStartedActivity();
					// 240 yards must open the form and 260 must not, so the limit lies between
					// them in both directions.
					assertEquals(yards + " yards", yards < 250, started != null && started.getComponent().getClassName().equals(MakeUpdateActivity.class.getName()));
					// The reset above makes the toast null when the form opened.
					assertEquals(yards < 250 ? null : FAR, latestToast());
				}
			}
		}
	}

	@Test
	public void ownUpdateOlderThan15MinutesIsNoDuplicateButAFreshOneIs() throws Exception {
		// Only the coffee and restaurant places are checked, and the login happens at kind 1
		// because the loop starts there.
		for (int kind = 1; kind < 3; kind++) {
			// the demo user's seeded updates of these places are 5 hours and 40 minutes old
			String ref = ref(kind, 1);
			ActivityController<ListActivity> detail = open(kind, ref);
			if (kind == 1) {
				detail.get().findViewById(R.id.update).performClick();
				logIn(startNext(detail.get(), LoginScreenActivity.class), "demo@example.com", "demo123");
			}
			int before = updates(kind, ref).length();
			// The first update succeeds although the account already updated this place, because
			// that update is older than 15 minutes; the second, sent within 15 minutes, is
			// refused.
			update(detail, kind, "Still fine");
			send(detail, form(detail));
			assertEquals(DUPLICATE, latestToast());
			assertEquals(before + 1, updates(kind, ref).length());
		}
	}

	@Test
	public void headerHoldsTheNewestUpdateAndTheListTheOlderOnes() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			String ref = ref(kind, 1);
			ActivityController<ListActivity> detail = open(kind, ref);
			if (kind == 0) {
				detail.get().findViewById(R.id.update).performClick();
				logIn(startNext(detail.get(), LoginScreenActivity.class), "sam@example.com", "sam12345");
			}
			String newestBefore = updates(kind, ref).getJSONObject(0).getString("comment");
			update(detail, kind, "Sam again");
			assertTrue(texts(row(detail.get(), 0)).containsAll(Arrays.asList("By: Sam K", "Sam again")));
			assertEquals(updates(kind, ref).length() - 1, rows(detail.get()));
			// The update that was newest before this one is now the first list row after the
			// header.
			assertTrue(texts(row(detail.get(), 1)).contains(newestBefore));
			// Clicking the header as a list item starts nothing; only its picture area opens a
			// viewer.
			detail.get().getListView().performItemClick(row(detail.get(), 0), 0, 0);
			assertNull(shadowOf(detail.get()).getNextStartedActivity());
		}
	}

	@Test
	public void profanityMaskCoversListedWordsInAnyCaseOnly() {
		// Listed words become four asterisks whatever their case, while words that only contain
		// one, such as shell or assess, stay unchanged.
		assertEquals("****, a **** of a **** place; hello shell class assess",
				new ProfanityFilter().replaceWord("Damn, a HELL of a crap place; hello shell class assess"));
	}

	@Test
	@Config(shadows = CameraWithPicture.class)
	public void pictureFlagsDecideWhichUpdateOpensAPictureAndWhichUpdateGetsOne() throws Exception {
		for (int kind = 0; kind < 5; kind++) {
			JSONArray updates = updates(kind, ref(kind, 1));
			ActivityController<ListActivity> detail = open(kind, ref(kind, 1));
			for (int i = 0; i < updates.length(); i++) {
				View row = row(detail.get(), i);
				if (i == 0) {
					row.findViewById(R.id.LinearLayout5).performClick();
				} else {
					// Older rows open their viewer through the list's item click, unlike the
					// header.
					detail.get().getListView().performItemClick(row, i, i);
				}
				Intent viewer = shadowOf(detail.get()).getNextStartedActivity();
				JSONObject update = updates.getJSONObject(i);
				if (update.getString("pic").equals("1")) {
					assertEquals(update.getString("idpic"), viewer.getStringExtra("pic"));
					// The viewer receives the kind as num and the update's idpic as pic.
					assertEquals(String.valueOf(kind), viewer.getStringExtra("num"));
				} else {
					// An update without a picture starts nothing.
					assertNull(viewer);
				}
			}
			// a picture taken for an update that is not sent stays with no later update
			if (kind == 0) {
				detail.get().findViewById(R.id.update).performClick();
				logIn(startNext(detail.get(), LoginScreenActivity.class), "ann@example.com", "ann12345");
			}
			MakeUpdateActivity form = form(detail);
			takePicture(form);
			// The captured picture is written to the path CrowdDataFile holds for the update
			// picture.
			File taken = new File(CrowdDataFile.getOutputUpdatePic());
			assertTrue(taken.exists());
			form.onBackPressed();
			back(detail, form);
			// Going back without sending deletes the file, and a new form shows no preview.
			assertFalse(taken.exists());
			assertNull(((ImageView) form(detail).findViewById(R.id.imagePreview)).getDrawable());
		}
	}
}
