/*
 * Drives the main screen under Robolectric through the search drawer, the five category buttons
 * and the other navigation buttons, a nearby search tapped before location is available, and
 * start-up with no network. The checks read the intents the screen starts, the values it leaves in
 * CrowdDataFile's static getters, its toasts and its visible notice.
 */
package com.ralroza.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.ralroza.check.library.CrowdDataFile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

	@Test
	public void mainScreenButtonsAndSearchPanelWork() {
		RalroZaActivity main = startMain();
		assertFalse(main.findViewById(R.id.editTArea).isShown());
		main.findViewById(R.id.drawerButton).performClick();
		assertTrue(main.findViewById(R.id.editTArea).isShown());
		assertTrue(main.findViewById(R.id.editEstablishment).isShown());
		((TextView) main.findViewById(R.id.editTArea)).setText("Austin, TX");
		main.findViewById(R.id.drawerButton).performClick();
		assertFalse(main.findViewById(R.id.editTArea).isShown());

		// The button ids are not in numeric order, so button4 is tab 1 and button2 is tab 3,
		// matching the types array by index; for example, tab 3 expects "bar".
		int[] buttons = { R.id.button1, R.id.button4, R.id.button3, R.id.button2, R.id.button5 };
		String[] types = { "lodging", "cafe", "restaurant", "bar", "night_club" };
		for (int tab = 0; tab < 5; tab++) {
			main.findViewById(buttons[tab]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(CrowdList.class.getName(), next.getComponent().getClassName());
			assertEquals(tab, CrowdDataFile.getWhichTab());
			assertEquals(types[tab], CrowdDataFile.getTypes1());
			// The text typed into the drawer before it was closed is still what each search
			// carries.
			assertEquals("Austin, TX", CrowdDataFile.getLocation());
		}
		main.findViewById(R.id.button6).performClick();
		assertEquals(LocalEvents.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.settingButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.profileButton).performClick();
		// With no account logged in, both the profile and the favourite buttons lead to the login
		// screen.
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.favoriteButton).performClick();
		assertEquals(LoginScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNearbySearchBeforeTheLocationServiceConnectsAsksAgainInsteadOfCrashing() {
		RalroZaActivity main = startMain();
		// startMain runs without the location permission, so the screen's first started intent is
		// the permission request; taking it also empties the queue, so the later null check sees
		// only what the tap started.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		deviceAt(30.2672, -97.7431); // granted after the start, so nothing is bound yet
		main.findViewById(R.id.button1).performClick();
		assertEquals("Sorry we are unable to get your current location, Please make sure your location service is turned on.", latestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Idling the main looper lets the bind to the location service, which the base class wires
		// up, deliver its connection, so the second tap has a location to send.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.button1).performClick();
		assertEquals(CrowdList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("30.2672", CrowdDataFile.getLatitude());
	}

	@Test
	public void withoutNetworkTheNoInternetNoticeShows() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Built directly rather than through startMain, because startMain waits for the drawer
		// button's listener, which this start never sets, and would fail after 15 seconds.
		RalroZaActivity main = Robolectric.buildActivity(RalroZaActivity.class).setup().get();
		String notice = ((TextView) main.findViewById(R.id.noInternet)).getText().toString();
		assertTrue(notice, notice.startsWith("Sorry no internet connection"));
		assertFalse(main.findViewById(R.id.drawerButton).hasOnClickListeners());
	}
}
