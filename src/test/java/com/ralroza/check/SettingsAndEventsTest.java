package com.ralroza.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.check.adapter.LocalEventsArrayAdapter;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.SettingsDataBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsAndEventsTest extends AppTestBase {

	/** Settings, distance row, then the given choice of the MilesKM dialog (0 Miles, 1 Kilometers). */
	private static void chooseUnit(RalroZaActivity main, int which, int checkedBefore) {
		SettingsActivity settings = settings(main);
		settings.findViewById(R.id.distanceLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(checkedBefore, dialog.getListView().getCheckedItemPosition());
		((ShadowAlertDialog) shadowOf(dialog)).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(settings.getSupportFragmentManager().findFragmentByTag("mileskm"));
	}

	/** Opens the lists from the main screen and gives the first row's distance on each of the five pages. */
	private static List<String> firstRowDistances(RalroZaActivity main) {
		main.findViewById(R.id.button1).performClick();
		CrowdList lists = startNext(main, CrowdList.class);
		List<String> out = new ArrayList<String>();
		for (int page = 0; page < 5; page++) {
			((ViewPager) lists.findViewById(R.id.pager)).setCurrentItem(page);
			String tag = "android:switcher:" + R.id.pager + ":" + page;
			waitUntil(() -> {
				ListFragment f = (ListFragment) lists.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.getView() != null && f.getListView().getChildCount() > 0;
			});
			ListFragment f = (ListFragment) lists.getSupportFragmentManager().findFragmentByTag(tag);
			for (String text : texts(f.getListView().getChildAt(0))) {
				if (text.matches("\\d+\\.\\d\\d (Km|miles)")) {
					out.add(text);
				}
			}
		}
		return out;
	}

	@Test
	public void kilometersAreStoredKeptAfterRestartAndShownInTheListsAndMilesTurnsThemBack() {
		deviceAt(30.2672, -97.7431);
		chooseUnit(startMain(), 1, 0);
		assertEquals("1", new SettingsDataBase(app()).getMilesKM().get("milesorkm"));

		CrowdDataFile.setMilesKm(0); // a restarted process starts without the unit in memory
		RalroZaActivity main = startMain();
		assertEquals(1, CrowdDataFile.getMilesKm());
		List<String> km = firstRowDistances(main);

		chooseUnit(main, 0, 1);
		assertEquals("0", new SettingsDataBase(app()).getMilesKM().get("milesorkm"));
		List<String> miles = firstRowDistances(main);

		assertEquals(5, km.size());
		assertEquals(5, miles.size());
		assertEquals("0.32 Km", km.get(0)); // Lone Star Suites, 0.20 miles
		assertEquals("0.20 miles", miles.get(0));
		for (int page = 0; page < 5; page++) {
			assertTrue(km.get(page), km.get(page).endsWith(" Km"));
			double shownMiles = Double.parseDouble(miles.get(page).split(" ")[0]);
			double shownKm = Double.parseDouble(km.get(page).split(" ")[0]);
			assertEquals(km + " " + miles, shownMiles * 1.609344, shownKm, 0.01);
		}
	}

	@Test
	public void helpShowsTheHelpTextAndAboutShowsNameVersionAndOpensThePrivacyPolicy() {
		SettingsActivity settings = settings(startMain());
		settings.findViewById(R.id.helpLayout).performClick();
		HelpAndFAQ help = startNext(settings, HelpAndFAQ.class);
		assertEquals("Help and FAQ", ((TextView) help.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((TextView) help.findViewById(R.id.policy)).getText().toString().contains("How do I search establishments?"));

		settings.findViewById(R.id.aboutLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View about = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		assertTrue(texts(about).contains("RalroZa Check"));
		assertTrue(texts(about).contains("Version 1.0"));
		about.findViewById(R.id.aboutPrivacy).performClick();
		PrivacyPolicy policy = startNext(settings, PrivacyPolicy.class);
		assertTrue(((TextView) policy.findViewById(R.id.policy)).getText().toString().startsWith("App Privacy"));
	}

	@Test
	public void feedbackSendsEmailAndCommentsButNotEmptyComments() {
		SettingsActivity settings = settings(startMain());
		settings.findViewById(R.id.feedLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View form = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		int before = server.feedback().size();
		((TextView) form.findViewById(R.id.feedbackEmail)).setText("ann@example.com");
		((TextView) form.findViewById(R.id.feedbackComments)).setText("   ");
		form.findViewById(R.id.feedbackSend).performClick();
		assertEquals("Please enter your comments", latestToast());

		((TextView) form.findViewById(R.id.feedbackComments)).setText("More cafes & bars, please");
		form.findViewById(R.id.feedbackSend).performClick();
		waitUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		List<String[]> sent = server.feedback();
		assertEquals(before + 1, sent.size());
		assertEquals("ann@example.com", sent.get(before)[0]);
		assertEquals("More cafes & bars, please", sent.get(before)[1]);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateOpensTheStorePageOfTheApp() {
		SettingsActivity settings = settings(startMain());
		settings.findViewById(R.id.rateLayout).performClick();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralroza.check", store.getDataString());

		// A device without a store app opens the page in its browser
		String page = "https://play.google.com/store/apps/details?id=com.ralroza.check";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		shadowOf(app()).checkActivities(true);
		settings.findViewById(R.id.rateLayout).performClick();
		assertEquals(page, shadowOf(settings).getNextStartedActivity().getDataString());
	}

	private static LocalEvents openEvents(RalroZaActivity main, String area) {
		((TextView) main.findViewById(R.id.editTArea)).setText(area);
		main.findViewById(R.id.button6).performClick();
		LocalEvents events = startNext(main, LocalEvents.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return events;
	}

	@Test
	public void localEventsListsFutureEventsNearTheDeviceOrTypedAreaAndOpenTheirPages() {
		deviceAt(30.2672, -97.7431);
		RalroZaActivity main = startMain();
		LocalEvents events = openEvents(main, "");
		ListView list = events.getListView();
		assertEquals(5, list.getAdapter().getCount());
		String tomorrow = LocalDate.now(ZoneId.of("America/Chicago")).plusDays(1).atTime(20, 0)
				.format(DateTimeFormatter.ofPattern("MMM dd - h:mm a", Locale.US));
		assertEquals(List.of("Sixth Street Blues Night", tomorrow, "Red River Taproom", "710 Red River St, Austin"),
				texts(list.getChildAt(0)));
		for (int row = 0; row < list.getChildCount(); row++) {
			Bitmap picture = ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.imageView1)).getDrawable()).getBitmap();
			assertEquals(178, picture.getWidth());
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		LocalEventsPage page = startNext(events, LocalEventsPage.class);
		assertEquals("http://events.example/events/e1", shadowOf((WebView) page.findViewById(R.id.webPage)).getLastLoadedUrl());

		events = openEvents(main, "Portland, OR");
		assertEquals("Rose City Jazz Night", texts(events.getListView().getChildAt(0)).get(0));
		assertEquals(3, events.getListView().getAdapter().getCount());

		events = openEvents(main, "Marfa, TX");
		assertNull(events.getListAdapter());
	}

	@Test
	public void monthAndTimeConversionAndTheEventRowDate() {
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		for (int m = 1; m <= 12; m++) {
			assertEquals(months[m - 1], CrowdHelperFile.monthConverter(String.format("%02d", m)));
		}
		assertEquals("12:05 AM", CrowdHelperFile.timeConverter("00", "05"));
		assertEquals("9:30 AM", CrowdHelperFile.timeConverter("09", "30"));
		assertEquals("11:59 AM", CrowdHelperFile.timeConverter("11", "59"));
		assertEquals("12:00 PM", CrowdHelperFile.timeConverter("12", "00"));
		assertEquals("11:45 PM", CrowdHelperFile.timeConverter("23", "45"));

		String[] dates = { "2026-03-05 20:00:00", "2026-12-25 00:07:00" };
		String[] one = { "x", "y" };
		LocalEventsArrayAdapter rows = new LocalEventsArrayAdapter(app(), one, dates, one, new Bitmap[2], one, one);
		ListView parent = new ListView(app());
		assertEquals("Mar 05 - 8:00 PM", ((TextView) rows.getView(0, null, parent).findViewById(R.id.date)).getText().toString());
		assertEquals("Dec 25 - 12:07 AM", ((TextView) rows.getView(1, null, parent).findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void theDistanceUnitIsSeededStoredAndReadBackAtStart() {
		startMain();
		SettingsDataBase db = new SettingsDataBase(app());
		assertEquals(1, db.getRowCount());
		assertEquals("0", db.getMilesKM().get("milesorkm"));
		db.updateMilesKM("0", "1");
		startMain();
		assertEquals(1, db.getRowCount());
		assertEquals("1", db.getMilesKM().get("milesorkm"));
		assertEquals(1, CrowdDataFile.getMilesKm());
		db.updateMilesKM("0", "0");
		startMain();
		assertEquals(0, CrowdDataFile.getMilesKm());
	}
}
