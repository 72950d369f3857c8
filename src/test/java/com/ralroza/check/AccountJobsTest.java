/*
 * Robolectric tests that drive the account flows through the app's activities against a test
 * server: password and Facebook login, account creation and password reset in WebViews, logout,
 * the profile picture upload and favourites. The tests click through the screens and hand results
 * between activities with the shadows' receiveResult. They check the outcome in the user and share
 * databases, in CrowdDataFile and in the pages the server returns. The later tests pin the rules
 * the flows rest on: any stored user row means logged in, and logout clears the user, the share
 * grants and the Facebook session.
 */
package com.ralroza.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.DatabaseHolder;
import com.ralroza.check.library.ShareDataBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, Facebook login, create account, reset password, log out, profile and favourites. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * Compared whole with the login screen's note, so any change to the app's wording must be made
	 * here too.
	 */
	static final String ACTIVATE_NOTE = "Please don't forget to activate your account before attempting to log in. Instructions were sent to your activation email";
	static final String RESET_NOTE = "A message has been sent to your registered email, please log into your registered email and follow the steps to change your password.";
	/**
	 * Arbitrary picture bytes. The test only checks that the same bytes come back Base64-encoded
	 * in the profile page.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 0x44, 0x55 };

	@Test
	public void logInFromSettings() {
		SettingsActivity settings = settings(startMain());
		settings.findViewById(R.id.loginLayout).performClick();
		LoginScreenActivity login = startNext(settings, LoginScreenActivity.class);
		enter(login, "demo@example.com", "demo12");
		// A wrong password must leave the screen open and store no user row.
		waitUntil(() -> "Sorry your email and password don't match".equals(latestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, new DatabaseHolder(app()).getRowCount());
		enter(login, "demo@example.com", "demo123");
		waitUntil(login::isFinishing);
		// The finished login's result is passed back by hand. Settings then shows its toast and
		// relabels the row to Log out.
		answer(settings, login);
		assertEquals("LoggedIn", shadowOf(login).getResultIntent().getStringExtra("result"));
		assertEquals("You are now logged in", latestToast());
		assertEquals("Log out", text(settings, R.id.login1));
		assertEquals("demo@example.com", user().get("email"));
	}

	@Test
	public void leavingTheLoginScreenWhileSigningInKeepsTheLogin() {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		ActivityController<LoginScreenActivity> login = next(main, LoginScreenActivity.class);
		enter(login.get(), "demo@example.com", "demo123");
		// Destroying the login screen mid-request must not lose the sign-in. The background work
		// still stores the user, and the wait ends when its progress dialog closes.
		login.pause().stop().destroy();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("demo@example.com", user().get("email"));
	}

	@Test
	public void facebookLogin() throws IOException {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		LoginScreenActivity login = startNext(main, LoginScreenActivity.class);
		facebook(login, "fay@example.com");
		waitUntil(login::isFinishing);
		assertEquals("LoggedIn", shadowOf(login).getResultIntent().getStringExtra("result"));
		Map<String, String> user = user();
		assertEquals("fay@example.com", user.get("email"));
		// A Facebook account is stored with the postal code "facebook" in place of a real one.
		assertEquals("facebook", user.get("zip"));
		// the stored password is the one the stand-in knows this account by
		assertTrue(browse(profileUrl(user), null)[1].contains("<h2>Fay B</h2>"));
	}

	@Test
	public void createAccount() throws IOException {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		ActivityController<LoginScreenActivity> loginScreen = next(main, LoginScreenActivity.class);
		LoginScreenActivity login = loginScreen.get();
		login.findViewById(R.id.noaccount).performClick();
		// The login screen is stopped as it would be behind the new activity, so
		// restart().resume() later runs its resume step, which shows the note.
		loginScreen.pause().stop();
		CreateAccountActivity create = startNext(login, CreateAccountActivity.class);
		WebView web = create.findViewById(R.id.createAccount);
		assertEquals(server.permalink() + "/register/", shadowOf(web).getLastLoadedUrl());
		String form = browse(shadowOf(web).getLastLoadedUrl(), null)[1];
		// A blank postal code must return the form with an error, and reporting that page as
		// finished must not close the screen.
		String[] page = submit(form, "user", "Rita N", "email", "rita@example.com", "password", "rita1234", "postal", " ",
				"day", "3", "month", "4", "year", "1991");
		assertTrue(page[1].contains("Please enter your postal code.") && page[1].contains("<form"));
		pageFinished(web, page[0]);
		assertFalse(create.isFinishing());
		page = submit(form, "user", "Rita N", "email", "rita@example.com", "password", "rita1234", "postal", "78702", "day", "3",
				"month", "4", "year", "1991");
		// The second submit succeeds, and reporting the page it ends on closes the create screen.
		pageFinished(web, page[0]);
		assertTrue(create.isFinishing());
		loginScreen.restart().resume();
		assertEquals(ACTIVATE_NOTE, text(login, R.id.note));
		enter(login, "rita@example.com", "rita1234");
		waitUntil(login::isFinishing);
		assertEquals("LoggedIn", shadowOf(login).getResultIntent().getStringExtra("result"));
		assertEquals("78702", user().get("zip"));
	}

	@Test
	public void resetPassword() throws IOException {
		// Registers an account whose password the flow below replaces.
		register("rob@example.com", "rob12345");
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		ActivityController<LoginScreenActivity> loginScreen = next(main, LoginScreenActivity.class);
		LoginScreenActivity login = loginScreen.get();
		login.findViewById(R.id.forgot).performClick();
		loginScreen.pause().stop();
		ResetPasswordActivity reset = startNext(login, ResetPasswordActivity.class);
		WebView web = reset.findViewById(R.id.createAccount);
		assertEquals(server.permalink() + "/reset/", shadowOf(web).getLastLoadedUrl());
		String[] page = submit(browse(shadowOf(web).getLastLoadedUrl(), null)[1], "email", "rob@example.com");
		pageFinished(web, page[0]);
		assertTrue(reset.isFinishing());
		loginScreen.restart().resume();
		assertEquals(RESET_NOTE, text(login, R.id.note));
		// Follows the link the reset request produced to set a new password. Afterwards the old
		// password must fail and the new one must work.
		page = submit(browse(server.lastResetLink(), null)[1], "password", "rob67890");
		assertTrue(page[1], page[1].contains("Your password has been changed"));
		enter(login, "rob@example.com", "rob12345");
		waitUntil(() -> "Sorry your email and password don't match".equals(latestToast()));
		enter(login, "rob@example.com", "rob67890");
		waitUntil(login::isFinishing);
		assertEquals("LoggedIn", shadowOf(login).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void logOutFromSettings() {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		logIn(startNext(main, LoginScreenActivity.class), "demo@example.com", "demo123");
		SettingsActivity settings = settings(main);
		assertEquals("Log out", text(settings, R.id.login1));
		// Grants are set so that the logout has share state to clear.
		grantShares();
		settings.findViewById(R.id.loginLayout).performClick();
		assertLoggedOut();
		assertEquals("You have been logged out", latestToast());
		assertEquals("Log in", text(settings, R.id.login1));
		// Once logged out, the same row starts the login screen for a result.
		settings.findViewById(R.id.loginLayout).performClick();
		assertEquals(LoginScreenActivity.class.getName(),
				shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * The CameraWithPicture shadow supplies the camera, so the captured bytes can later be checked
	 * against CameraWithPicture.picture.
	 */
	@Test
	@Config(shadows = CameraWithPicture.class)
	public void profile() throws IOException {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		logIn(startNext(main, LoginScreenActivity.class), "demo@example.com", "demo123");
		main.findViewById(R.id.profileButton).performClick();
		ActivityController<ProfileActivity> profileScreen = next(main, ProfileActivity.class);
		ProfileActivity profile = profileScreen.get();
		WebView web = profile.findViewById(R.id.profilePage);
		assertEquals(profileUrl(user()), shadowOf(web).getLastLoadedUrl());
		Matcher points = Pattern.compile("Total points: (\\d+)").matcher(browse(profileUrl(user()), null)[1]);
		// The profile page must report at least two points for this user.
		assertTrue(points.find() && Integer.parseInt(points.group(1)) >= 2);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves PNG for the picked Uri, which is the Uri GalleryOrCamera
		// opens.
		shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
		IntentForResult gallery = choosePicture(profileScreen, R.id.pickGallery);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		showPicture(profileScreen, gallery, Activity.RESULT_OK, new Intent().setData(picked), PNG);

		// Granting up front makes the camera button start CameraActivity directly instead of
		// asking for permission.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		IntentForResult camera = choosePicture(profileScreen, R.id.pickCamera);
		CameraActivity capture = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
		capture.findViewById(R.id.button_capture).performClick();
		assertTrue(capture.isFinishing());
		// The camera's result code and intent are handed on as they are. GalleryOrCamera takes the
		// picture path from CrowdDataFile, not from the intent.
		showPicture(profileScreen, camera, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent(), CameraWithPicture.picture);

		// Submitting the profile form unchanged ends at /updated/, and reporting that page closes
		// the profile screen.
		String[] page = submit(browse(shadowOf(web).getLastLoadedUrl(), null)[1]);
		pageFinished(web, page[0]);
		assertEquals(server.permalink() + "/updated/", page[0]);
		assertTrue(profile.isFinishing());
	}

	@Test
	public void favourites() throws IOException {
		// A plus sign in the email reaches the server as itself, not as a space
		register("fi+o@example.com", "fio12345");
		RalroZaActivity main = startMain();
		main.findViewById(R.id.favoriteButton).performClick();
		logIn(startNext(main, LoginScreenActivity.class), "fi+o@example.com", "fio12345");
		Map<String, String> user = user();
		// Categories 0 and 2 lead to the hotel and restaurant detail screens checked below.
		favourite(user, "0", "Congress Avenue Inn", "1", "austin-lodging-1");
		favourite(user, "2", "Blue Moon Diner", "12", "austin-restaurant-1");
		main.findViewById(R.id.favoriteButton).performClick();
		FavoriteActivity favorites = startNext(main, FavoriteActivity.class);
		waitUntil(() -> favorites.getListAdapter() != null);
		ListView list = favorites.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Congress Avenue Inn", list.getAdapter().getItem(0));
		assertEquals("Blue Moon Diner", list.getAdapter().getItem(1));
		// Each click sets CrowdDataFile's ref to the item's ref before the detail screen starts.
		list.performItemClick(null, 1, 1);
		assertEquals(RestaurantDetailActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
		assertEquals("austin-restaurant-1", CrowdDataFile.getRef());
		list.performItemClick(null, 0, 0);
		assertEquals(HotelDetailActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
		assertEquals("austin-lodging-1", CrowdDataFile.getRef());
		main.findViewById(R.id.profileButton).performClick();
		WebView web = startNext(main, ProfileActivity.class).findViewById(R.id.profilePage);
		// Finding the registered user's profile confirms that the stored email kept its plus sign.
		assertTrue(browse(shadowOf(web).getLastLoadedUrl(), null)[1].contains("<h2>Reg U</h2>"));
		// no connection: an empty list that says why
		System.setProperty("permalink", "http://127.0.0.1:1");
		// With the server unreachable, the favourites screen must still appear, empty, with the
		// connection error toast.
		main.findViewById(R.id.favoriteButton).performClick();
		FavoriteActivity offline = startNext(main, FavoriteActivity.class);
		waitUntil(() -> offline.getListAdapter() != null);
		assertEquals(0, offline.getListView().getAdapter().getCount());
		assertTrue(latestToast().startsWith("Sorry we could not connect to our servers"));
	}

	// The rules the jobs rest on

	@Test
	public void anyStoredUserCountsAsLoggedIn() {
		RalroZaActivity main = startMain();
		assertEquals("Log in", text(settings(main), R.id.login1));
		// With no user row, both the favourites and profile buttons lead to the login screen.
		main.findViewById(R.id.favoriteButton).performClick();
		startNext(main, LoginScreenActivity.class);
		main.findViewById(R.id.profileButton).performClick();
		LoginScreenActivity login = startNext(main, LoginScreenActivity.class);
		// A failed login stores nothing, so the user is still logged out.
		enter(login, "nobody@example.com", "demo123");
		waitUntil(() -> latestToast() != null);
		assertEquals(0, new DatabaseHolder(app()).getRowCount());
		// A successful login stores exactly one row, and from then on both buttons open their own
		// screens.
		logIn(login, "sam@example.com", "sam12345");
		assertEquals(1, new DatabaseHolder(app()).getRowCount());

		main.findViewById(R.id.profileButton).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.favoriteButton).performClick();
		Intent favorites = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), favorites.getComponent().getClassName());
		Map<String, String> user = user();
		// Favourites receives the email, password and postal code, in that order, as the info
		// extra.
		assertEquals(List.of("sam@example.com", user.get("password"), "78704"), List.of(favorites.getStringArrayExtra("info")));
		SettingsActivity settings = settings(main);
		assertEquals("Log out", text(settings, R.id.login1));
		// Tapping Log out deletes the row, so the profile button returns to the login screen.
		settings.findViewById(R.id.loginLayout).performClick();
		main.findViewById(R.id.profileButton).performClick();
		startNext(main, LoginScreenActivity.class);
	}

	@Test
	public void logoutClearsUserSharesAndFacebookSession() {
		RalroZaActivity main = startMain();
		SettingsActivity settings = settings(main);
		settings.findViewById(R.id.loginLayout).performClick();
		LoginScreenActivity login = startNext(settings, LoginScreenActivity.class);
		facebook(login, "fred@example.com");
		waitUntil(login::isFinishing);
		answer(settings, login);
		assertEquals("Log out", text(settings, R.id.login1));
		// The Facebook login leaves a current access token, which the logout must clear.
		assertTrue(AccessToken.getCurrentAccessToken() != null);
		grantShares();
		settings.findViewById(R.id.loginLayout).performClick();
		assertNull(AccessToken.getCurrentAccessToken());
		assertLoggedOut();
		// the next start stores share rows again, both not granted
		startMain();
		// A fresh start recreates both share rows as "0", not granted, and the Facebook flag stays
		// 0.
		assertEquals("0", new ShareDataBase(app()).getFacebook().get("facebookShareLogin"));
		assertEquals("0", new ShareDataBase(app()).getTwitter().get("twitterShareLogin"));
		assertEquals(0, CrowdDataFile.getFaceBoookShare_LoggedIn());
	}

	// Helpers

	/** Signs in at the Facebook stand-in's login activity as the given account. */
	static void facebook(LoginScreenActivity login, String email) {
		// The button must start the Facebook login for a result. The reply carries id, names,
		// email and birthday extras.
		login.findViewById(R.id.facebookButton).performClick();
		IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, asked.intent.getAction());
		// The first name is the email's local part with its first letter capitalised, so a local
		// part "fay" gives "Fay".
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("id", "1001")
				.putExtra("first_name", email.substring(0, 1).toUpperCase() + email.substring(1, email.indexOf('@')))
				.putExtra("last_name", "Brown").putExtra("email", email).putExtra("birthday", "04/23/1990"));
	}

	/** Hands the finished activity's result to the one that started it for a result. */
	static void answer(Activity to, Activity finished) {
		// Matches the next activity started for a result, so call this once for each child started
		// that way.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Map<String, String> user() {
		return new DatabaseHolder(app()).getUserDetails();
	}

	static String profileUrl(Map<String, String> user) {
		// Built the way ProfileActivity loads its page. The email is URI-encoded so a plus sign
		// survives, while the password and zip are appended as stored.
		return server.permalink() + "/profile/?id=" + Uri.encode(user.get("email")) + "&id2=" + user.get("password") + "&id3=" + user.get("zip");
	}

	/** Share grants as MakeUpdateActivity's switches leave them. */
	static void grantShares() {
		ShareDataBase shares = new ShareDataBase(app());
		shares.updateFacebookShare("0", "1");
		shares.updateTwitterShare("0", "1");
		CrowdDataFile.setFaceBoookShare_LoggedIn(1);
		CrowdDataFile.setTwitterShare_LoggedIn(1);
	}

	/**
	 * Logged out means no user row, no share rows at all, and both share flags back at 0.
	 */
	static void assertLoggedOut() {
		ShareDataBase shares = new ShareDataBase(app());
		assertEquals(0, new DatabaseHolder(app()).getRowCount());
		assertTrue(shares.getFacebook().isEmpty() && shares.getTwitter().isEmpty());
		assertEquals(0, CrowdDataFile.getFaceBoookShare_LoggedIn());
		assertEquals(0, CrowdDataFile.getTwitterShare_LoggedIn());
	}

	/** Adds a favourite at the stand-in as a detail screen's favourite button does. */
	static void favourite(Map<String, String> user, String num, String name, String id, String ref) {
		CrowdDataFile.setRef(ref);
		// The eight values are category, name, id, email, password, two coordinates and postal
		// code. The ref must be set first.
		assertTrue(CrowdDataFile.sendFavorite(new String[] { num, name, id, user.get("email"), user.get("password"), "30.2672",
				"-97.7431", user.get("zip") }));
	}

	/** Taps the update-picture button and then the dialog's source; returns what the dialog asked for. */
	static IntentForResult choosePicture(ActivityController<ProfileActivity> profileScreen, int source) {
		ProfileActivity profile = profileScreen.get();
		profile.findViewById(R.id.updatePic).performClick();
		// Idling the main looper lets the dialog fragment's transaction commit, so the fragment
		// can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		profile.getSupportFragmentManager().findFragmentByTag("galleryorcam").getView().findViewById(source).performClick();
		IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		// Pausing and stopping the profile mirrors it going behind the picker.
		profileScreen.pause().stop();
		return asked;
	}

	/** The picker answers and the profile resumes; once the upload ends the page shows the picture. */
	static void showPicture(ActivityController<ProfileActivity> profileScreen, IntentForResult asked, int resultCode, Intent data,
			byte[] picture) throws IOException {
		ProfileActivity profile = profileScreen.get();
		WebView web = profile.findViewById(R.id.profilePage);
		// The reload count is read first, so that exactly one reload by the finished upload can be
		// checked.
		int reloads = shadowOf(web).getReloadInvocations();
		profileScreen.restart();
		// The result arrives between restart and resume, as Android orders them. The page
		// therefore loads on resume before the upload ends, and the upload has to reload it once
		// more.
		shadowOf(profile).receiveResult(asked.intent, resultCode, data);
		profileScreen.resume();
		assertEquals(profileUrl(user()), shadowOf(web).getLastLoadedUrl());
		// The dialog removes itself only after the upload ends, so its absence marks the end of
		// the upload.
		waitUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("galleryorcam") == null);
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
		assertTrue(browse(shadowOf(web).getLastLoadedUrl(), null)[1].contains(Base64.getEncoder().encodeToString(picture)));
	}

	/** The web view finished loading the address, as a real one would call its client. */
	static void pageFinished(WebView web, String url) {
		// Calls the screen's own client with the given URL, which triggers the URL checks the
		// screens make when a page finishes.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

}
