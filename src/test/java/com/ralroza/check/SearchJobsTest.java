/*
 * Robolectric tests that drive the main screen's search panel and category buttons into the
 * CrowdList pager, check each page's rows, page through them with the "more" footer, and open
 * detail screens. searched opens the drawer, types the area and name, closes it, taps a category
 * button and hands back the next screen. page must run before rows, names or more, because it is
 * what waits for a page to load. Row taps are checked through the static state in CrowdDataFile
 * and through the detail header they open.
 */
package com.ralroza.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.check.customlist.CustomRestaurant;
import com.ralroza.check.library.CrowdDataFile;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The search jobs, from the main screen to the lists and back to its profile icon. */
public class SearchJobsTest extends AppTestBase {
	/**
	 * The text of a page's empty view when a search finds nothing for that page.
	 */
	static final String NO_RESULTS = "No results found. Try another area or name.";

	@Test
	public void nearMeListsTheNearestPlacesOfTheKindAndARowOpensIt() {
		RalroZaActivity main = startMain();
		// The start asks for the location permission; the user grants it, then taps Bars with the area box empty.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The device position is set before the grant result is handed to the activity.
		deviceAt(30.2672, -97.7431);
		main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		waitUntil(() -> true); // the location service connects
		main.findViewById(R.id.button2).performClick();
		CrowdList list = startNext(main, CrowdList.class);
		// The Bars button opens the pager on page 3, the bars page.
		assertEquals(3, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
		ListFragment bars = page(list, 3);
		List<String> rows = rows(bars);
		assertEquals(5, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Red River Taproom|"));
		// Blue Moon Lounge's newest update: entertainment, crowd, cover, then distance and date
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Blue Moon Lounge\\|.*Live Band.*Packed.*\\$5.*\\d\\.\\d\\d miles\\|\\w{3} \\d+, \\d{4} .*")));
		// Opening the first row also leaves that bar's reference in CrowdDataFile.
		assertTrue(header(open(list, bars, 0, BarDetailActivity.class)).startsWith("Red River Taproom|"));
		assertEquals("austin-bar-2", CrowdDataFile.getRef());
	}

	@Test
	public void typedPostalCodeAndANameWithASpaceMatchOnEveryPage() {
		RalroZaActivity main = startMain();
		// The postal code stands as the area, and the mixed-case name still matches both places
		// named "Blue Moon".
		CrowdList list = search(main, "78701", "blue MOON", R.id.button3);
		assertEquals(Arrays.asList("Blue Moon Diner", "Blue Moon Grill"), names(page(list, 2)));
		assertEquals(Arrays.asList("Blue Moon Lounge"), names(page(list, 3)));
		for (int tab : new int[] { 4, 1, 0 }) {
			assertEquals(NO_RESULTS, emptyText(page(list, tab)));
		}
	}

	@Test
	public void areaBoxOffersTheGazetteerTowns() {
		RalroZaActivity main = startMain();
		main.findViewById(R.id.drawerButton).performClick();
		AutoCompleteTextView area = (AutoCompleteTextView) main.findViewById(R.id.editTArea);
		area.setText("port");
		ListAdapter offers = area.getAdapter();
		waitUntil(() -> offers.getCount() > 0);
		// The two offers come in this order, and no others follow.
		assertEquals(Arrays.asList("Portland, OR, United States", "Portland, ME, United States"), Arrays.asList(offers.getItem(0), offers.getItem(1)));
		assertEquals(2, offers.getCount());
	}

	@Test
	public void categoryPagesLoadTheirKindPageOnToSixtyAndSayWhenNothingIsFound() {
		RalroZaActivity main = startMain();
		CrowdList list = search(main, "Austin, TX", "", R.id.button3);
		ListFragment food = page(list, 2);
		assertEquals(20, names(food).size());
		// Each tap of the footer adds 20 rows: 20, then 40, then 60.
		assertEquals(40, more(food).size());
		List<String> all = more(food);
		assertEquals(60, all.size());
		// The ListView's adapter counts the footer too, so 60 here means that no footer follows
		// the last page.
		assertEquals(60, food.getListView().getAdapter().getCount()); // no footer after the last page
		assertTrue(header(open(list, food, 45, RestaurantDetailActivity.class)).startsWith(all.get(45) + "|"));
		String[] nearest = { "Lone Star Suites", "Morning Star Coffee", "Pecan Pizzeria", "Red River Taproom", "Velvet Room" };
		// Counts are indexed by tab. Food is visited last and still holds the 60 rows paged in
		// above.
		int[] counts = { 5, 6, 60, 5, 4 };
		for (int tab : new int[] { 1, 0, 3, 4, 2 }) {
			List<String> names = names(page(list, tab));
			assertEquals(nearest[tab], names.get(0));
			assertEquals(counts[tab], names.size());
		}
		assertEquals(NO_RESULTS, emptyText(page(search(startMain(), "Marfa, TX", "", R.id.button1), 0)));
	}

	@Test
	public void profileIconShowsThatOthersViewedTheUsersUpdate() throws Exception {
		// The time in the address gives each run an account that has not been registered before.
		String email = "viewed" + System.nanoTime() + "@example.com";
		register(email, "val12345");
		// The hex of the password's SHA-256 digest, padded to 64 digits because BigInteger drops
		// leading zeros. The update request sends it as id4.
		String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest("val12345".getBytes(StandardCharsets.UTF_8))));
		// The user's update of River Walk Hotel, sent as the app sends it from the user's phone
		assertTrue(browse(server.permalink() + "/hoteldetails/update/request.php", "email=" + email + "&id4=" + hash + "&info=san-antonio-lodging-1&vacancy=Yes&comment=Open")[1].contains("\"OK\""));

		RalroZaActivity main = startMain();
		main.findViewById(R.id.profileButton).performClick();
		logIn(startNext(main, LoginScreenActivity.class), email, "val12345");
		// Just after login, the icon shows the plain profile drawable.
		assertEquals(R.drawable.profile, icon(startMain()));

		CrowdList list = search(startMain(), "San Antonio, TX", "", R.id.button1);
		assertTrue(header(open(list, page(list, 0), 0, HotelDetailActivity.class)).contains("By: Reg U"));
		// After one opening of the user's hotel, the icon is profile5; after three, it is
		// profile3.
		assertEquals(R.drawable.profile5, icon(startMain()));
		// The header is read only to wait for the screen to load.
		header(open(list, page(list, 0), 0, HotelDetailActivity.class));
		header(open(list, page(list, 0), 0, HotelDetailActivity.class));
		assertEquals(R.drawable.profile3, icon(startMain()));
	}

	// Rules the jobs rest on

	@Test
	public void pagingKeepsEveryRowsOwnPlaceInDistanceOrder() {
		CrowdList list = search(startMain(), "Austin, TX", "", R.id.button3);
		ListFragment food = page(list, 2);
		// The ListView's adapter counts the footer, while getListAdapter does not.
		assertEquals(21, food.getListView().getAdapter().getCount()); // 20 rows and the "more" footer
		more(food);
		assertEquals(41, food.getListView().getAdapter().getCount());
		more(food);
		ListView view = food.getListView();
		double last = 0;
		for (int i = 0; i < 60; i++) {
			CustomRestaurant row = (CustomRestaurant) view.getAdapter().getItem(i);
			// Each tap must set the id, reference and coupon that belong to that row.
			view.performItemClick(null, i, i);
			assertEquals(row.getId(), CrowdDataFile.getId());
			// For example, id "12" gives "austin-restaurant-1".
			assertEquals("austin-restaurant-" + (Integer.parseInt(row.getId()) - 11), CrowdDataFile.getRef()); // ids 12-78
			assertEquals(row.getCoupon(), CrowdDataFile.getCouponId());
			// Miles never fall from one row to the next, starting from 0.
			assertTrue(Double.parseDouble(row.getMiles()) >= last);
			last = Double.parseDouble(row.getMiles());
			// Takes the intent the tap queued, so each row's check sees only its own start.
			shadowOf(list).getNextStartedActivity();
		}
	}

	@Test
	public void aSearchWithNoPlacesSaysSoOnEveryPage() {
		// One area with no places at all, and one area where the name matches nothing.
		for (String[] where : new String[][] { { "Marfa, TX", "" }, { "Austin, TX", "no such place" } }) {
			CrowdList list = search(startMain(), where[0], where[1], R.id.button5);
			for (int tab : new int[] { 4, 3, 2, 1, 0, 4 }) { // the last one rebuilt after sliding away
				ListFragment page = page(list, tab);
				// The area and tab in the message tell which case failed.
				assertEquals(where[0] + tab, NO_RESULTS, emptyText(page));
				assertEquals(0, page.getListView().getCount());
			}
		}
	}

	@Test
	public void theEstablishmentFilterMatchesAnyPartOfTheNameInAnyCase() {
		// Expected counts per tab: "STAR", for example, finds 1 on tabs 0, 1 and 4 and 5 on tab 2.
		Object[][] cases = { { "grill", new int[] { 0, 0, 14, 0, 0 } }, { "Red River", new int[] { 0, 0, 5, 1, 0 } },
				{ "STAR", new int[] { 1, 1, 5, 0, 1 } } };
		for (Object[] c : cases) {
			CrowdList list = search(startMain(), "Austin, TX", (String) c[0], R.id.button1);
			for (int tab = 0; tab < 5; tab++) {
				List<String> names = names(page(list, tab));
				assertEquals(c[0] + " " + tab, ((int[]) c[1])[tab], names.size());
				for (String name : names) {
					// Each name found contains the filter, ignoring case.
					assertTrue(name, name.toLowerCase().contains(((String) c[0]).toLowerCase()));
				}
			}
		}
	}

	@Test
	public void aFurtherPageJoinsTheListOnlyWhenTheListIsTold() throws Exception {
		ListFragment food = page(search(startMain(), "Austin, TX", "", R.id.button3), 2);
		ListView view = food.getListView();
		// Position 20 is the footer after the first 20 rows.
		view.getAdapter().getView(20, null, view).findViewById(R.id.getMore).performClick();
		FutureTask<Object> read = new FutureTask<Object>(() -> null);
		// The serial executor runs tasks in order, so this empty task finishing means that
		// background work queued earlier has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(read);
		read.get(10, TimeUnit.SECONDS); // the page is read in the background; the UI thread is not told yet
		// Shrinking the height by one forces a layout pass before the UI thread takes the new
		// rows.
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 1); // a layout pass meanwhile
		waitUntil(() -> food.getListAdapter().getCount() == 40);
	}

	@Test
	public void aListReloadedAfterAnUpdateHasOneWorkingMoreButton() {
		// From the restaurants' page, the bars' is the first to resume and so to reload.
		ActivityController<CrowdList> crowd = searched(startMain(), "Houston, TX", "", R.id.button3);
		ListFragment bars = page(crowd.get(), 3);
		for (int load = 0; load < 2; load++) { // first with the footer shown, then after the last page removed it
			ListAdapter old = bars.getListAdapter();
			// With the flag set, the pause and resume below make the page reload.
			CrowdDataFile.setUpdated(true); // as a sent update leaves it
			crowd.pause().resume();
			waitUntil(() -> bars.getListAdapter() != old);
			ListView view = bars.getListView();
			// 20 rows and a visible footer again, even on the second load, after the last page had
			// removed it.
			assertEquals(21, view.getAdapter().getCount());
			assertEquals(View.VISIBLE, view.getAdapter().getView(20, null, view).getVisibility());
			// The second page holds one row, 20 + 1 = 21, and it is the last page.
			assertEquals(21, more(bars).size());
		}
	}

	// Helpers

	/** Types the area and name into the search panel and taps a category button. */
	static CrowdList search(RalroZaActivity main, String area, String name, int button) {
		// get gives the CrowdList activity itself.
		return searched(main, area, name, button).get();
	}

	/** search, handing back the controller. */
	static ActivityController<CrowdList> searched(RalroZaActivity main, String area, String name, int button) {
		// The drawer button is tapped twice: once to open the panel before typing, and once to
		// close it before the category button is tapped.
		main.findViewById(R.id.drawerButton).performClick();
		((TextView) main.findViewById(R.id.editTArea)).setText(area);
		((TextView) main.findViewById(R.id.editEstablishment)).setText(name);
		main.findViewById(R.id.drawerButton).performClick();
		main.findViewById(button).performClick();
		return next(main, CrowdList.class);
	}

	/** Slides to the page and waits until it has loaded. */
	static ListFragment page(CrowdList list, int tab) {
		((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(tab, false);
		// The tag names a page by pager id and position. The fragment exists only once the pager
		// has moved to it, so the slide comes first.
		ListFragment page = (ListFragment) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		// A page counts as loaded once it has an adapter or a non-empty empty text.
		waitUntil(() -> page.getListAdapter() != null || emptyText(page).length() > 0);
		return page;
	}

	static String emptyText(ListFragment page) {
		// The page's empty view, shown when the list has no rows.
		return ((TextView) page.getView().findViewById(android.R.id.empty)).getText().toString();
	}

	/** Each row's texts, joined with "|". */
	static List<String> rows(ListFragment page) {
		List<String> out = new ArrayList<String>();
		// With no adapter, the result is an empty list. Each row view is built anew, with no view
		// to reuse.
		for (int i = 0; page.getListAdapter() != null && i < page.getListAdapter().getCount(); i++) {
			out.add(String.join("|", texts(page.getListAdapter().getView(i, null, page.getListView()))));
		}
		return out;
	}

	static List<String> names(ListFragment page) {
		List<String> out = new ArrayList<String>();
		for (String row : rows(page)) {
			// The first field is the name. The bar is escaped because split takes a regex.
			out.add(row.split("\\|")[0]);
		}
		return out;
	}

	/** Taps the "more" footer and waits for the next page. */
	static List<String> more(ListFragment page) {
		ListAdapter adapter = page.getListView().getAdapter();
		int before = page.getListAdapter().getCount();
		// The ListView's adapter counts the footer, so its last position is the footer.
		adapter.getView(adapter.getCount() - 1, null, page.getListView()).findViewById(R.id.getMore).performClick();
		// The count taken without the footer must grow before the names are read.
		waitUntil(() -> page.getListAdapter().getCount() > before);
		return names(page);
	}

	/** Taps a row and starts the detail screen it asks for. */
	static <T extends Activity> T open(CrowdList list, ListFragment page, int row, Class<T> type) {
		// The tap passes no view, and the row's position serves as its id.
		page.getListView().performItemClick(null, row, row);
		return startNext(list, type);
	}

	/** The detail screen's header texts, once loaded. */
	static String header(ListActivity detail) {
		// Position 0 of the detail list is the header, which exists only once the screen has
		// loaded.
		waitUntil(() -> detail.getListView().getHeaderViewsCount() > 0);
		return String.join("|", texts(detail.getListView().getAdapter().getView(0, null, detail.getListView())));
	}

	static int icon(RalroZaActivity main) {
		// Robolectric records the resource a drawable was made from, which tells which icon the
		// button shows.
		return shadowOf(((ImageButton) main.findViewById(R.id.profileButton)).getDrawable()).getCreatedFromResId();
	}

}
