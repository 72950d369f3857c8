/*
 * Holds app-wide state in static fields and makes blocking HTTP calls that read and update that
 * state. Setters store search inputs such as coordinates, the typed area, establishment text and
 * the sensor flag, along with record ids and typefaces. The request methods build a query string
 * or form body from those fields and their arguments, open an HttpURLConnection, and return the
 * response text, a parsed value or a boolean. When useGps is false, getRequest(String) and
 * getEventDetails first call getLocationInfo, which geocodes the stored area and overwrites
 * latitude and longitude before the URL is built. sendUpdate writes the server's id, review number
 * and updated flag back into the shared fields. Each network method catches its checked
 * exceptions, prints them and returns its default or partial result; because the calls block, they
 * must run off the Android main thread.
 */
package com.ralroza.check.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a value set by one caller is seen by every later caller in the
 * process, and nothing here synchronizes that access.
 */
public class CrowdDataFile {

	/**
	 * Coordinates are kept as text so they can be pasted into query strings unchanged;
	 * getLocationInfo overwrites both with Double.toString values.
	 */
	private static String latitude = "";
	private static String longitude = "";
	private static String types1 = "";
	private static int whichTab;
	private static int establishmentTypeSocialId;
	/**
	 * Free-text place exposed through setLocation and getLocation; getLocationInfo URL-encodes and
	 * geocodes it when useGps is false, so it must not be null then.
	 */
	private static String area = "";
	/**
	 * Raw establishment search text; getRequest encodes a local copy, so this field always keeps
	 * the unencoded value.
	 */
	private static String establishment = "";
	/**
	 * Sent as the literal true or false by getRequest, getDetails, getPics and getStreetViewPic.
	 */
	private static boolean sensor;
	/**
	 * Sent as the counting parameter by getDetails.
	 */
	private static boolean sendCount;
	/**
	 * Set true by sendUpdate after an OK status; nothing in this class sets it back to false.
	 */
	private static boolean updated;
	private static boolean hasPic;
	private static int milesKm;
	private static int activate;
	private static float helpHeight;
	private static int faceBoookShare_LoggedIn;
	private static int twitterShare_LoggedIn;

	/**
	 * Filled from the rev field of a successful sendUpdate reply.
	 */
	private static String reviewNumber = "";

	private static String versionName = "";
	/**
	 * Defaults to true, so the stored coordinates are sent as they are; when false,
	 * getRequest(String) and getEventDetails geocode area first and replace them.
	 */
	private static boolean useGps = true;

	/**
	 * Default base address for every server call; getPermalink lets the permalink system property
	 * replace it.
	 */
	private static final String permalink = "https://www.app-service.example";

	/**
	 * Record id sent as idd by getDetails; sendUpdate treats null, empty or 0 as no record yet and
	 * fills it from the reply.
	 */
	private static String id = "";
	/**
	 * Sent by getDetails, getPics and sendFavorite; sendFavorite URL-encodes it, so it must not be
	 * null when that method runs.
	 */
	private static String ref = "";
	private static String eventPage = "";
	private static String couponId = "";

	// Fonts

	private static Typeface forte;
	/**
	 * Typefaces are kept here so they are created once and shared; each getter returns null until
	 * its setter has run.
	 */
	private static Typeface cgothic;
	private static Typeface cgothicB;
	private static Typeface cgothicI;
	private static Typeface cgothicBI;

	public static void setVersionName(String v) {
		versionName = v;
	}

	public static void setUseGps(boolean v) {
		useGps = v;
	}

	public static void setLocation(String v) {
		area = v;
	}

	public static void setForte(Typeface v) {
		forte = v;
	}

	public static void setCGothic(Typeface v) {
		cgothic = v;
	}

	public static void setCGothicB(Typeface v) {
		cgothicB = v;
	}

	public static void setCGothicI(Typeface v) {
		cgothicI = v;
	}

	public static void setCGothicBI(Typeface v) {
		cgothicBI = v;
	}

	public static void setActivate(int v) {
		activate = v;
	}

	public static void setMilesKm(int v) {
		milesKm = v;
	}

	/**
	 * The boxed Float is unboxed into the primitive field when it is stored.
	 */
	public static void setHelpHeight(Float v) {
		helpHeight = v;
	}

	public static void setLatitude(String v) {
		latitude = v;
	}

	public static void setLongitude(String v) {
		longitude = v;
	}

	public static void setEstablishment(String v) {
		establishment = v;
	}

	public static void setTypes1(String v) {
		types1 = v;
	}

	public static void setWhichTab(int v) {
		whichTab = v;
	}

	public static void setSensor(boolean v) {
		sensor = v;
	}

	public static void setRef(String v) {
		ref = v;
	}

	// Output

	private static String tempUpdatePic;

	public static void setOutputUpdatePic(String v) {
		tempUpdatePic = v;
	}

	public static void setHasPic(boolean v) {
		hasPic = v;
	}

	public static void setCount(boolean v) {
		sendCount = v;
	}

	public static void setCouponId(String v) {
		couponId = v;
	}

	public static void setId(String v) {
		id = v;
	}

	public static void setUpdated(boolean v) {
		updated = v;
	}

	public static void setEventPage(String v) {
		eventPage = v;
	}

	public static void setFaceBoookShare_LoggedIn(int v) {
		faceBoookShare_LoggedIn = v;
	}
	
	public static void setTwitterShare_LoggedIn(int v) {
		twitterShare_LoggedIn = v;
	}

	public static void setReviewNumber(String v) {
		reviewNumber = v;
	}
	
	public static void setEstablishmentTypeSocial(int v) {
		establishmentTypeSocialId = v;
	}

	// Return

	public static String getVersionName() {
		return versionName;
	}

	public static boolean getUseGps() {
		return useGps;
	}

	public static String getLocation() {
		return area;
	}

	public static Typeface getForte() {
		return forte;
	}

	public static Typeface getCGothic() {
		return cgothic;
	}

	public static Typeface getCGothicB() {
		return cgothicB;
	}

	public static Typeface getCGothicI() {
		return cgothicI;
	}

	public static Typeface getCGothicBI() {
		return cgothicBI;
	}

	public static int getActivate() {
		return activate;
	}

	public static int getMilesKm() {
		return milesKm;
	}

	public static float getHelpHeight() {
		return helpHeight;
	}

	public static boolean getHasPic() {
		return hasPic;
	}

	public static String getOutputUpdatePic() {
		return tempUpdatePic;
	}

	public static String getLatitude() {
		return latitude;
	}

	public static String getLongitude() {
		return longitude;
	}

	public static String getEstablishment() {
		return establishment;
	}

	public static String getTypes1() {
		return types1;
	}

	public static int getWhichTab() {
		return whichTab;
	}

	public static boolean getSensor() {
		return sensor;
	}

	public static String getRef() {
		return ref;
	}

	public static boolean getCount() {
		return sendCount;
	}

	public static String getCouponId() {
		return couponId;
	}

	public static String getId() {
		return id;
	}

	public static boolean getUpdated() {
		return updated;
	}

	public static String getEventPage() {
		return eventPage;
	}

    /**
     * Runs the main place search using the shared coordinates, establishment and sensor fields,
     * and returns the raw response text. The result always ends in a newline, because each line
     * read is appended with one.
     */
    public static String getRequest(String types1) {

		StringBuffer sb = new StringBuffer();
		URL url = null;
		// This local copy shadows the field, so the encoding below changes only what is sent and
		// leaves the stored search text as typed.
		String establishment = CrowdDataFile.establishment;

		if (establishment.length() > 0) {
			try {
				establishment = URLEncoder.encode(establishment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Geocoding must finish before the URL is built, because it overwrites latitude and
		// longitude, which the next statement reads.
		if (!useGps) {
			getLocationInfo();
		}

		try {
			// types1 here is the parameter, which shadows the static field of the same name;
			// sensor is appended as true or false.
			url = new URL(getPermalink() + "/api/request.php?username=viewinguser" + "&latitude=" + latitude + "&longitude=" + longitude + "&establishment=" + establishment + "&types=" + types1 + "&sensor=" + sensor);

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				if (inputLine != null)
					sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If empty append default value
		if (sb.toString().length() == 0) {

			// An empty body, which includes a failure before any line arrived, becomes a JSON
			// object with status -1, so callers can always parse what they get back.
			sb.append("{\"status\":-1}" + "\n");
		}

		return sb.toString();
	}

	/**
	 * Same request as getRequest(String) plus a token parameter. It never calls getLocationInfo,
	 * so the stored coordinates are sent even when useGps is false.
	 */
	public static String getRequest(String token, String types1) {

		StringBuffer sb = new StringBuffer();
		URL url = null;
		String establishment = CrowdDataFile.establishment;

		if (establishment.length() > 0) {
			try {
				establishment = URLEncoder.encode(establishment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		try {
			url = new URL(getPermalink() + "/api/request.php?username=viewinguser" + "&latitude=" + latitude + "&longitude=" + longitude + "&establishment=" + establishment + "&types=" + types1 + "&sensor=" + sensor + "&token=" + token);

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				if (inputLine != null)
					sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If empty append default value
		if (sb.toString().length() == 0) {

			sb.append("{\"status\":-1}" + "\n");
		}

		return sb.toString();
	}

	/**
	 * Geocodes the stored area and writes the first match into latitude and longitude. On any
	 * failure it returns without touching them, so the previous coordinates stay in effect.
	 */
	public static void getLocationInfo() {

		String address;
		double lng;
		double lat;
		StringBuffer sb = new StringBuffer();
		URL url = null;

		try {
			address = URLEncoder.encode(getLocation(), "UTF-8");
			url = new URL("http://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);

			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();

			JSONObject json = new JSONObject(sb.toString());

			// Only the first result is used; an empty results array makes getJSONObject(0) throw
			// JSONException, which skips both setters below.
			lng = ((JSONArray) json.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			lat = ((JSONArray) json.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

			// Example: a match with lat 40.5 and lng -3.25 stores "-3.25" as longitude and "40.5"
			// as latitude.
			setLongitude(Double.toString(lng));
			setLatitude(Double.toString(lat));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes establishment, types and coordinates as arguments instead of the shared fields, and
	 * always sends sensor=false. The arguments go into the URL exactly as given, so callers pass
	 * them already encoded.
	 */
	public static String getFavorite(String establishment, String types1, String latitude, String longitude) {

		StringBuffer sb = new StringBuffer();
		URL url = null;

		try {
			url = new URL(getPermalink() + "/api/request.php?username=favoriteuser" + "&latitude=" + latitude + "&longitude=" + longitude + "&establishment=" + establishment + "&types=" + types1 + "&sensor=" + false);

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * types1 picks a sub-path under /api/, so a value x requests /api/x/request.php. The stored
	 * ref, sensor, sendCount and id fields supply the remaining parameters.
	 */
	public static String getDetails(String types1) {

		StringBuffer sb = new StringBuffer();
		URL url = null;

		try {
			url = new URL(getPermalink() + "/api/" + types1 + "/request.php?username=viewinguser2&ref=" + getRef() + "&sensor=" + sensor + "&counting=" + sendCount + "&idd=" + id);

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				if (inputLine != null)
					sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If empty append default value
		if (sb.toString().length() == 0) {
			// Same fallback as getRequest: an empty reply becomes a status -1 object.
			sb.append("{\"status\":-1}" + "\n");
		}

		return sb.toString();
	}

	/**
	 * Searches an external event service around the current coordinates, sent as one
	 * latitude,longitude pair, and geocodes the typed area first when useGps is false. It returns
	 * the raw text, or an empty string when an exception occurs before any line is read.
	 */
	public static String getEventDetails() {

		StringBuffer sb = new StringBuffer();
		URL url = null;

		if (!useGps) {
			getLocationInfo();
		}

		try {
			url = new URL("http://api.eventful.com/json/events/search?app_key=YOUR_EVENTFUL_APP_KEY&" + "where=" + latitude + "," + longitude + "&date=Future&within=25&page_size=30&image_sizes=block178");

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Returns the description of each prediction in the server's reply, in order. It returns null
	 * when the reply is missing or is not JSON with a predictions array, so callers must tell null
	 * apart from an empty list.
	 */
	public static ArrayList<String> getAutoComplete(String typedText) {

		StringBuffer sb = new StringBuffer();
		URL url = null;
		HttpURLConnection urlc = null;
		ArrayList<String> suggestedAutoComplete = null;
		JSONArray jsonArray = null;

		try {
			url = new URL(getPermalink() + "/api/autocomplete/request.php?username=autocompleteuser" + "&typedtext=" + typedText);

			// Buffer the result into a string
			urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Disconnecting in finally releases the connection whether or not the read succeeded.
			if (urlc != null) {
				urlc.disconnect();
			}
		}

		try {
			// A failed request leaves the buffer empty or unparseable, so this throws and the
			// method returns null.
			JSONObject jsonObject = new JSONObject(sb.toString());

			jsonArray = jsonObject.getJSONArray("predictions");

			// Capacity matches the number of predictions, so adding all of them never grows the
			// list.
			suggestedAutoComplete = new ArrayList<String>(jsonArray.length());
		} catch (JSONException e) {
			return null;
		}

		try {
			// A prediction without a description ends the loop early but keeps what was read; five
			// predictions with the third malformed yield a list of two.
			for (int i = 0; i < jsonArray.length(); i++) {
				suggestedAutoComplete.add(jsonArray.getJSONObject(i).getString("description"));
			}
		} catch (JSONException e) {
			// Keep the suggestions read so far
		}

		return suggestedAutoComplete;
	}

	/**
	 * Returns the click value of the single result as an int. It returns 0 when the call fails,
	 * the reply is not JSON, or results does not hold exactly one entry. Both ids are URL-encoded,
	 * so neither may be null.
	 */
	public static int getStatus(String id, String id2) {

		int status = 0;
		URL url = null;
		String inputLine;
		JSONObject json = null;
		JSONArray jsonArray = null;

		try {
			url = new URL(getPermalink() + "/api/status/request.php?username=userstatus&id=" + URLEncoder.encode(id, "UTF-8") + "&id2=" + URLEncoder.encode(id2, "UTF-8"));

			// Buffer the result into a string
			HttpURLConnection urlcStatus = (HttpURLConnection) url.openConnection();
			urlcStatus.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlcStatus.getContent());
			BufferedReader in = new BufferedReader(isr, 1024);
			// Only the first line is read, so the server must send its whole JSON object on one
			// line.
			inputLine = in.readLine();
			in.close();
			json = new JSONObject(inputLine);
			jsonArray = json.getJSONArray("results");
			if (jsonArray.length() == 1) {
				// click arrives as a string and is converted with Integer.valueOf, so "3" gives 3.
				status = Integer.valueOf(jsonArray.getJSONObject(0).getString("click"));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Chosen over the four-argument getFavorite by argument count. It queries the favorite/get
	 * endpoint with email, id4 and postal, all URL-encoded, and returns the raw reply text.
	 */
	public static String getFavorite(String email, String id4, String postal) {

		StringBuffer sb = new StringBuffer();
		URL url = null;

		try {
			url = new URL(getPermalink() + "/api/favorite/get/request.php?username=viewinguser" + "&email=" + URLEncoder.encode(email, "UTF-8") + "&id4=" + URLEncoder.encode(id4, "UTF-8") + "&postal=" + URLEncoder.encode(postal, "UTF-8"));

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);

			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Sends the credentials as encoded query parameters and parses a one-line JSON reply; exactly
	 * one result counts as success. On success the returned profile is stored through
	 * DatabaseHolder.
	 */
	public static boolean login(Context context, String email, String pass) {

		boolean answer = false;
		URL url = null;
		JSONArray jsonArray = null;

		try {
			url = new URL(getPermalink() + "/api/login/request.php?username=loginguser&email=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8"));

			HttpURLConnection urlcLogin = (HttpURLConnection) url.openConnection();
			urlcLogin.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlcLogin.getContent());
			BufferedReader in = new BufferedReader(isr, 2048);

			String inputLine = in.readLine();
			in.close();

			// A missing key in the result throws JSONException before answer is set, so the method
			// then returns false even if the server accepted the login.
			JSONObject json = new JSONObject(inputLine);
			jsonArray = json.getJSONArray("results");
			if (jsonArray.length() == 1) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				String id = jsonObject.getString("id");
				String email1 = jsonObject.getString("email");
				String user = jsonObject.getString("user");
				String password = jsonObject.getString("password");
				String postal = jsonObject.getString("postal");
				String day = jsonObject.getString("day");
				String month = jsonObject.getString("month");
				String year = jsonObject.getString("year");
				String time = jsonObject.getString("date_time");
				String zone = jsonObject.getString("time_zone");

				DatabaseHolder db = new DatabaseHolder(context);

				// The profile is added only when the local store reports no rows, so an existing
				// row is never replaced by this method.
				if (db.getRowCount() <= 0) {
					db.addUser(id, user, email1, password, postal, day, month, year, time, zone);
				}

				answer = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return answer;
	}

	/**
	 * Posts the profile as a form body and reads a one-line JSON reply. On exactly one result it
	 * stores the server's id, password, postal and time fields, together with the caller's name,
	 * email and date parts, under the same empty-store rule as login.
	 */
	public static boolean facebookLogin(Context context, String id, String name, String month, String day, String year, String email) {

		boolean answer = false;
		URL url;
		HttpURLConnection conn = null;

		try {
			String content = "name=" + URLEncoder.encode(name, "UTF-8") + "&id=" + URLEncoder.encode(id, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&day=" + URLEncoder.encode(day, "UTF-8") + "&month=" + URLEncoder.encode(month, "UTF-8") + "&year=" + URLEncoder.encode(year, "UTF-8");

			url = new URL(getPermalink() + "/api/facebooklogin/request.php");

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length uses the platform default charset, the same one OutputStreamWriter
			// uses below; the body is URL-encoded ASCII, so the byte and character counts agree.
			conn.setRequestProperty("Content-Length", "" + Integer.toString(content.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			// setDoOutput must be true before getOutputStream is called, or the connection refuses
			// to open a request body.
			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(content);
			wr.flush();
			wr.close();

			InputStreamReader isr = new InputStreamReader((InputStream) conn.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);

			// Only the first response line is parsed, so the reply must fit on one line.
			String inputLine = in.readLine();
			isr.close();

			JSONObject json = new JSONObject(inputLine);
			JSONArray jsonArray = json.getJSONArray("results");
			if (jsonArray.length() == 1) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				String id1 = jsonObject.getString("id");
				String password = jsonObject.getString("password");
				String postal = jsonObject.getString("postal");
				String time = jsonObject.getString("date_time");
				String zone = jsonObject.getString("time_zone");

				DatabaseHolder db = new DatabaseHolder(context);

				if (db.getRowCount() <= 0) {
					db.addUser(id1, name, email, password, postal, day, month, year, time, zone);
				}

				answer = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return answer;
	}



	/**
	 * Downloads a 400 by 400 street-level image for the given coordinates and decodes it. It
	 * returns null on an I/O failure or when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap getStreetViewPic(String latitude, String longitude) {

		Bitmap bm = null;

		try {
			URL aURL = new URL("http://maps.googleapis.com/maps/api/streetview?size=400x400&location=" + latitude + "," + longitude + "&sensor=" + sensor);

			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is, 2048);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Uses the same path scheme as getDetails but leaves out the counting and idd parameters. It
	 * returns the raw text with no status fallback, so an empty string means the request failed
	 * before any line was read.
	 */
	public static String getPics(String types1) {

		StringBuffer sb = new StringBuffer();
		URL url = null;

		try {
			url = new URL(getPermalink() + "/api/" + types1 + "/request.php?username=viewinguser2&ref=" + getRef() + "&sensor=" + sensor);

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			InputStreamReader isr = new InputStreamReader((InputStream) urlc.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine;
			do {
				inputLine = in.readLine();

				sb.append(inputLine + "\n");
			} while (inputLine != null);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Posts the feedback form and returns nothing, so callers cannot learn whether the server
	 * accepted it.
	 */
	public static void sendFeedback(String email, String comments) {

		String body = null;
		URL url;
		String urlAddress = getPermalink() + "/api/feedback/request.php";
		HttpURLConnection conn = null;

		try {

			// The body starts with an ampersand, which gives an empty first form field; the fixed
			// feedback1 username is encoded like the user's values.
			body = "&username=" + URLEncoder.encode("feedback1", "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&comments=" + URLEncoder.encode(comments, "UTF-8");

			url = new URL(urlAddress);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(body);
			wr.flush();
			wr.close();

			InputStreamReader isr = new InputStreamReader((InputStream) conn.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine = in.readLine();
			isr.close();

			// The response is only checked for a status field
			JSONObject json = new JSONObject(inputLine);
			// A reply without a status throws JSONException here, which is caught and printed like
			// a network failure.
			json.getString("status").length();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts a caller-built, already encoded form body to any address and returns the status of the
	 * first result. An OK status also records the server's id and review number in the shared
	 * fields.
	 */
	public static String sendUpdate(Context context, String urlAddress, String body) {

		URL url;
		// Returned unchanged when the request fails or results is empty; otherwise the server's
		// status string is returned, whatever its value.
		String answer = "NoConnection";
		JSONArray jsonArray = null;
		HttpURLConnection conn = null;
		JSONObject jsonObject = null;

		try {
			url = new URL(urlAddress);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(body);
			wr.flush();
			wr.close();

			InputStreamReader isr = new InputStreamReader((InputStream) conn.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine = in.readLine();
			isr.close();

			JSONObject json = new JSONObject(inputLine);
			jsonArray = json.getJSONArray("results");
			if (jsonArray.length() > 0) {

				jsonObject = jsonArray.getJSONObject(0);
				answer = jsonObject.getString("status");
				if (answer.equals("OK")) {

					// Example: id "" or "0" marks a new record, so both the returned id and rev
					// are stored; id "42" keeps 42 and stores only rev; a null id is handled like
					// a new record.
					if (id != null) {
						if (id.length() == 0 || id.equals("0")) {
							setId(jsonObject.getString("id"));
							setReviewNumber(jsonObject.getString("rev"));
						} else {
							setReviewNumber(jsonObject.getString("rev"));
						}
					} else {
						setId(jsonObject.getString("id"));
						setReviewNumber(jsonObject.getString("rev"));
					}

					// Set only on OK, and only after the id and review number are stored, so a
					// reader that sees updated true also sees the new values.
					setUpdated(true);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return answer;
	}

	/**
	 * args must hold at least eight non-null values, indexes 0 to 7, since each is URL-encoded.
	 * The shared ref field is sent too. Success means the reply's results array has exactly one
	 * entry.
	 */
	public static boolean sendFavorite(String[] args) {

		String body = null;
		URL url;
		String urlAddress = getPermalink() + "/api/favorite/add/request.php";
		// Index 0 is sent as datetime, 1 as zone and 2 as zonedif.
		String[] DateZoneDifference = CrowdHelperFile.getCurrentDateTime();
		boolean answer = false;
		HttpURLConnection conn = null;

		try {

			body = "&num=" + URLEncoder.encode(args[0], "UTF-8") + "&name=" + URLEncoder.encode(args[1], "UTF-8") + "&id=" + URLEncoder.encode(args[2], "UTF-8") + "&email=" + URLEncoder.encode(args[3], "UTF-8") + "&id4=" + URLEncoder.encode(args[4], "UTF-8") + "&id2=" + URLEncoder.encode(args[5], "UTF-8") + "&id3=" + URLEncoder.encode(args[6], "UTF-8") + "&zone=" + URLEncoder.encode(DateZoneDifference[1], "UTF-8") + "&datetime=" + URLEncoder.encode(DateZoneDifference[0], "UTF-8") + "&zonedif=" + URLEncoder.encode(DateZoneDifference[2], "UTF-8") + "&ref=" + URLEncoder.encode(ref, "UTF-8") + "&postal=" + URLEncoder.encode(args[7], "UTF-8");

			url = new URL(urlAddress);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + Integer.toString(body.getBytes().length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(body);
			wr.flush();
			wr.close();

			InputStreamReader isr = new InputStreamReader((InputStream) conn.getContent());
			BufferedReader in = new BufferedReader(isr, 8192);
			String inputLine = in.readLine();
			isr.close();

			JSONObject json = new JSONObject(inputLine);
			JSONArray jsonArray = json.getJSONArray("results");
			if (jsonArray.length() == 1) {
				answer = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return answer;
	}

	/**
	 * Every server URL in this class begins with this value, so setting the permalink system
	 * property redirects all of them; without it the built-in constant is used.
	 */
	public static String getPermalink() {

		return System.getProperty("permalink", permalink);
	}

	public static int getFaceBoookShare_LoggedIn() {

		return faceBoookShare_LoggedIn;
	}
	
	public static int getTwitterShare_LoggedIn() {

		return twitterShare_LoggedIn;
	}

	public static String getReviewNumber() {

		return reviewNumber;
	}

	public static int getEstablishmentTypeSocialId() {

		return establishmentTypeSocialId;
	}
}
