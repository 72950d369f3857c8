// Stand-in for the app's server, Google geocoding/Street View and Eventful, written from the app's
// callers: the made-up world it serves (towns, places, users, updates, events), built the same way
// on every start, with times relative to now.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Data {

	static final String[] TYPES = {"lodging", "cafe", "restaurant", "bar", "night_club"};
	static final String[] DETAILS = {"hotel", "coffee", "restaurant", "bar", "club"};
	static final String[] UPDATES = {"hoteldetails", "coffeeshopdetails", "restaurantdetails", "bardetails", "clubdetails"};
	/** The fields of an update, per kind, as the detail screens and the update form name them. */
	static final String[][] FIELDS = {{"vacancy"}, {"crowd", "parking", "seats"}, {"wait", "crowd", "parking", "drivethru"},
			{"entertainment", "crowd", "cover"}, {"age", "attendance", "cover", "crowd", "entertainment", "music", "parking"}};
	/** The newest update's fields a list row carries: row key, update field. */
	static final String[][] ROW = {{"vacancy", "vacancy"}, {"crowd", "crowd", "parking", "parking", "seats", "seats"},
			{"wait", "wait", "crowd", "crowd", "parking", "parking"}, {"entertainment", "entertainment", "crowd", "crowd", "covercharge", "cover"},
			{"entertainment", "entertainment", "crowd", "crowd", "attendance", "attendance"}};
	static final ZoneId HOME = ZoneId.of("America/Chicago");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	static final class Town {
		String name, state, country, area;
		String[] postals;
		double lat, lng;
		ZoneId zone;

		String describe() {
			return name + ", " + state + ", " + country;
		}
	}

	static final class Place {
		int id, kind, storeid;
		String ref, name, number, street, postal, phone, website, rating, coupon = "";
		Town town;
		double lat, lng;
		final List<Update> updates = new ArrayList<Update>();

		String formatted() {
			return number + " " + street + ", " + town.name + ", " + town.state + " " + postal + ", " + town.country;
		}
	}

	static final class User {
		String id, name, email, hash, postal, day, month, year, created, zone;
		byte[] pic;
		final List<Place> favorites = new ArrayList<Place>();
	}

	static final class Update {
		int no;
		User user;
		Place place;
		long at;
		LocalDateTime local;
		String zone, comment;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		byte[] pic;
		final List<Long> views = new ArrayList<Long>();
	}

	static final class Event {
		String id, title, venue, address;
		Town town;
		LocalDateTime start;
		double lat, lng;
		boolean image;
	}

	final List<Town> towns = new ArrayList<Town>();
	final List<Place> places = new ArrayList<Place>();
	final List<User> users = new ArrayList<User>();
	final List<Update> updates = new ArrayList<Update>();
	final List<Event> events = new ArrayList<Event>();

	Data() {
		String[] gazetteer = {
				"Austin|TX|512|30.2672|-97.7431|78701 78702 78703 78704",
				"Round Rock|TX|512|30.5083|-97.6789|78664 78665",
				"Pflugerville|TX|512|30.4394|-97.6200|78660",
				"Georgetown|TX|512|30.6333|-97.6772|78626",
				"San Marcos|TX|512|29.8833|-97.9414|78666",
				"San Antonio|TX|210|29.4241|-98.4936|78205 78204",
				"Marfa|TX|432|30.3094|-104.0206|79843",
				"Dallas|TX|214|32.7767|-96.7970|75201",
				"Houston|TX|713|29.7604|-95.3698|77002",
				"Portland|OR|503|45.5152|-122.6784|97205 97204 97209",
				"Beaverton|OR|503|45.4871|-122.8037|97005",
				"Gresham|OR|503|45.4982|-122.4310|97030",
				"Portland|ME|207|43.6591|-70.2568|04101",
				"Seattle|WA|206|47.6062|-122.3321|98101",
				"Santa Fe|NM|505|35.6870|-105.9378|87501",
				"San Diego|CA|619|32.7157|-117.1611|92101",
				"San Francisco|CA|415|37.7749|-122.4194|94102",
				"San Jose|CA|408|37.3382|-121.8863|95113"};
		for (String line : gazetteer) {
			String[] f = line.split("\\|");
			Town t = new Town();
			t.name = f[0];
			t.state = f[1];
			t.country = "United States";
			t.area = f[2];
			t.lat = Double.parseDouble(f[3]);
			t.lng = Double.parseDouble(f[4]);
			t.postals = f[5].split(" ");
			t.zone = ZoneId.of(t.state.equals("TX") ? "America/Chicago" : t.state.equals("NM") ? "America/Denver"
					: t.state.equals("ME") ? "America/New_York" : "America/Los_Angeles");
			towns.add(t);
		}
		Town austin = towns.get(0), portland = towns.get(9), sanAntonio = towns.get(5);
		String[] austinStreets = {"Congress Ave", "E 6th St", "S Lamar Blvd", "Guadalupe St", "Barton Springs Rd", "E Cesar Chavez St", "Red River St", "N Lamar Blvd"};
		String[] portlandStreets = {"SW Broadway", "NW 23rd Ave", "SE Hawthorne Blvd", "NE Alberta St", "SW Morrison St"};
		add(austin, austinStreets, 0, "Congress Avenue Inn", "Lone Star Suites", "Riverside Lodge", "Capitol View Hotel", "Barton Creek Motor Inn");
		add(austin, austinStreets, 1, "Bean There Coffee", "Sixth Street Espresso", "Cedar Cup Cafe", "Morning Star Coffee", "Lamar Roasters", "Bluebonnet Bakery Cafe");
		List<String> eateries = new ArrayList<String>();
		eateries.add("Blue Moon Diner");
		eateries.add("Blue Moon Grill");
		for (String suffix : new String[] {"Grill", "Kitchen", "Taqueria", "Smokehouse", "Pizzeria"}) {
			for (String prefix : new String[] {"Lone Star", "Red River", "Hill Country", "Pecan", "Cedar", "Congress", "Barton",
					"Riverside", "Golden Spur", "Armadillo", "Prairie", "Bluebonnet", "Longhorn"}) {
				eateries.add(prefix + " " + suffix);
			}
		}
		add(austin, austinStreets, 2, eateries.toArray(new String[0]));
		add(austin, austinStreets, 3, "Blue Moon Lounge", "Red River Taproom", "Armadillo Ale House", "Pecan Tree Pub", "Longhorn Tavern");
		add(austin, austinStreets, 4, "Neon Nights", "Starlight Club", "Bass Cave", "Velvet Room");
		add(portland, portlandStreets, 0, "Rose City Hotel", "Pearl District Inn", "Willamette Suites");
		add(portland, portlandStreets, 1, "Rainy Day Coffee", "Hawthorne Brew", "Bridge City Beans", "Alberta Arts Cafe");
		add(portland, portlandStreets, 2, "Powell Street Bistro", "Cascade Grill", "Forest Park Kitchen", "Burnside Burgers", "Mt Hood Pizzeria", "Columbia Fish House");
		add(portland, portlandStreets, 3, "Rose Tap Room", "Timber Pub", "Morrison Bridge Bar");
		add(portland, portlandStreets, 4, "Pearl Nightclub", "Northern Lights Club");
		add(sanAntonio, new String[] {"Alamo Plaza", "E Houston St"}, 0, "River Walk Hotel");
		add(sanAntonio, new String[] {"Alamo Plaza", "E Houston St"}, 2, "Alamo Plaza Cafe");
		// Houston's bars fill more than one page, as only Austin's restaurants do elsewhere.
		List<String> pubs = new ArrayList<String>();
		for (int i = 1; i <= 21; i++) {
			pubs.add("Bayou Pub " + i);
		}
		add(towns.get(8), new String[] {"Main St", "Travis St"}, 3, pubs.toArray(new String[0]));

		String[][] coupons = {{"austin-lodging-1", "Free breakfast for two with any night's stay"}, {"austin-cafe-1", "Buy one latte, get one free"},
				{"austin-restaurant-1", "10% off your whole table before 6 PM"}, {"austin-bar-2", "$2 off any pint during happy hour"},
				{"austin-night_club-1", "No cover charge before 10 PM"}, {"portland-lodging-1", "15% off weekend stays"},
				{"portland-cafe-1", "Free pastry with any large coffee"}, {"portland-restaurant-2", "Free dessert with two entrees"}};
		for (int i = 0; i < coupons.length; i++) {
			Place p = place(coupons[i][0]);
			p.storeid = i + 1;
			p.coupon = coupons[i][1];
		}

		User demo = user("Demo User", "demo@example.com", "demo123", "78701", "15", "06", "1990");
		User ann = user("Ann L", "ann@example.com", "ann12345", "97205", "04", "23", "1988");
		User sam = user("Sam K", "sam@example.com", "sam12345", "78704", "09", "11", "1992");
		long now = System.currentTimeMillis();
		update("austin-restaurant-1", ann, now - 180 * 60000L, "Long line at the counter", false, "15 minutes", "Busy", "Street only", "No");
		update("austin-restaurant-1", sam, now - 90 * 60000L, "Patio is open", true, "10 minutes", "Moderate", "Lot", "No");
		update("austin-restaurant-1", demo, now - 40 * 60000L, "Quick service tonight", false, "5 minutes", "Light", "Plenty", "No");
		update("austin-lodging-1", ann, now - 26 * 3600000L, "Sold out for the festival", false, "No");
		update("austin-lodging-1", sam, now - 120 * 60000L, "Rooms free this evening", false, "Yes");
		update("austin-cafe-1", demo, now - 300 * 60000L, "Quiet morning, good for work", true, "Light", "Plenty", "Many");
		update("austin-bar-1", sam, now - 60 * 60000L, "Great band on stage", false, "Live Band", "Packed", "$5");
		update("austin-night_club-1", ann, now - 120 * 60000L, "Line around the block", true, "21+", "Full", "$10", "Packed", "DJ", "House", "Valet");
		update("portland-cafe-1", ann, now - 30 * 60000L, "Rainy and cozy", false, "Moderate", "Street only", "Few");

		event(austin, "Sixth Street Blues Night", "Red River Taproom", "710 Red River St", 1, 20, 0, true);
		event(austin, "Riverside Kite Day", "Butler Park", "1000 Barton Springs Rd", 12, 10, 0, true);
		event(austin, "Lady Bird Lake 5K", "Auditorium Shores", "800 W Riverside Dr", 4, 7, 30, true);
		event(austin, "Capitol Farmers Market", "Capitol Grounds", "1100 Congress Ave", 2, 9, 0, false);
		event(austin, "Hill Country Food Fair", "Palmer Events Center", "900 Barton Springs Rd", 7, 11, 0, false);
		event(austin, "Congress Avenue Art Walk", "Congress Avenue", "600 Congress Ave", -3, 18, 0, true);
		event(austin, "Barton Springs Swim Meet", "Barton Springs Pool", "2201 Barton Springs Rd", -1, 8, 0, false);
		event(portland, "Rose City Jazz Night", "Pearl Nightclub", "1020 NW 23rd Ave", 1, 19, 30, true);
		event(portland, "Willamette River Cleanup", "Waterfront Park", "1000 SW Naito Pkwy", 5, 9, 0, false);
		event(portland, "Pearl District Gallery Walk", "Pearl District", "1200 NW Glisan St", 9, 17, 0, true);
		event(portland, "Portland Beer Tasting", "Timber Pub", "330 SE Hawthorne Blvd", -2, 16, 0, true);
		event(sanAntonio, "River Walk Parade", "River Walk", "849 E Commerce St", 6, 18, 0, true);
	}

	/** Places of one kind spread around a town's centre, each a little farther out than the last. */
	private void add(Town town, String[] streets, int kind, String... names) {
		for (int i = 0; i < names.length; i++) {
			Place p = new Place();
			p.id = places.size() + 1;
			p.kind = kind;
			p.ref = town.name.toLowerCase(Locale.US).replace(' ', '-') + "-" + TYPES[kind] + "-" + (i + 1);
			p.name = names[i];
			p.town = town;
			p.number = String.valueOf(100 + (p.id * 373) % 3900);
			p.street = streets[(p.id * 3) % streets.length];
			p.postal = town.postals[p.id % town.postals.length];
			p.phone = "(" + town.area + ") 555-" + String.format(Locale.US, "%04d", 1000 + p.id);
			p.website = "http://www." + names[i].toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "") + ".example";
			p.rating = p.id % 9 == 0 ? "" : String.valueOf(1.5 + (p.id * 7 % 31) / 10.0);
			double miles = 0.2 + 0.11 * ((i * 7 + 3) % names.length + kind * 2), angle = (p.id * 2.39996) % (2 * Math.PI);
			p.lat = round(town.lat + miles / 69.0 * Math.cos(angle));
			p.lng = round(town.lng + miles / (69.0 * Math.cos(Math.toRadians(town.lat))) * Math.sin(angle));
			places.add(p);
		}
	}

	private void event(Town town, String title, String venue, String address, int days, int hour, int minute, boolean image) {
		Event e = new Event();
		e.id = "e" + (events.size() + 1);
		e.title = title;
		e.venue = venue;
		e.address = address;
		e.town = town;
		e.start = LocalDate.now(town.zone).plusDays(days).atTime(hour, minute);
		e.lat = round(town.lat + 0.004 * (events.size() % 5));
		e.lng = round(town.lng - 0.003 * (events.size() % 4));
		e.image = image;
		events.add(e);
	}

	User user(String name, String email, String password, String postal, String day, String month, String year) {
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.name = name;
		u.email = email;
		u.hash = hash(password);
		u.postal = postal;
		u.day = day;
		u.month = month;
		u.year = year;
		ZonedDateTime now = ZonedDateTime.now(HOME);
		u.created = now.format(STAMP);
		u.zone = zoneName(now);
		users.add(u);
		return u;
	}

	private void update(String ref, User user, long at, String comment, boolean pic, String... values) {
		Place p = place(ref);
		ZonedDateTime when = java.time.Instant.ofEpochMilli(at).atZone(p.town.zone);
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (int i = 0; i < values.length; i++) {
			f.put(FIELDS[p.kind][i], values[i]);
		}
		addUpdate(p, user, at, when.toLocalDateTime(), zoneName(when), comment, f,
				pic ? BackendServer.picture(160, 120, 0x406080 + updates.size() * 0x203010, "png") : null);
	}

	/**
	 * Updates live only in these in-memory lists, so any added while the server runs are gone when
	 * the data is rebuilt on the next start.
	 */
	Update addUpdate(Place p, User user, long at, LocalDateTime local, String zone, String comment, Map<String, String> fields, byte[] pic) {
		Update u = new Update();
		u.no = updates.size() + 1;
		u.place = p;
		u.user = user;
		u.at = at;
		u.local = local;
		u.zone = zone;
		u.comment = comment;
		u.fields.putAll(fields);
		u.pic = pic;
		updates.add(u);
		p.updates.add(0, u);
		return u;
	}

	Place place(String ref) {
		for (Place p : places) {
			if (p.ref.equals(ref)) {
				return p;
			}
		}
		return null;
	}

	User user(String email) {
		for (User u : users) {
			if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The user whose email and stored password hash these are, else null. */
	User auth(String email, String hash) {
		User u = user(email);
		return u != null && u.hash.equals(hash) ? u : null;
	}

	static String zoneName(ZonedDateTime t) {
		return t.format(DateTimeFormatter.ofPattern("z", Locale.US));
	}

	static double round(double v) {
		return Math.round(v * 1e6) / 1e6;
	}

	/** Great-circle distance in miles, with the earth radius the app uses. */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		return 3958.75 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String hash(String password) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
