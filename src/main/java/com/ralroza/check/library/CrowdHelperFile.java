/*
 * Static helpers shared across screens: a network check, one app-wide progress dialog, Base64
 * reading of a file, and date and time formatting. callDialog and removeDialog share one static
 * field, so only one progress dialog is tracked at a time and showing a new one closes the old one
 * first.
 */
package com.ralroza.check.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CrowdHelperFile {

	// The one progress dialog on screen, or null
	private static ProgressDialog progressDialog;

	/**
	 * True only when there is an active network that reports itself connected. It says nothing
	 * about whether the server can be reached.
	 */
	public static boolean CheckInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void callDialog(Context context, String title, String message) {
		// Closing any earlier dialog first keeps an overlapping task's dialog from being left on
		// screen with no reference to it.
		removeDialog();
		progressDialog = ProgressDialog.show(context, title, message, true);
	}

	public static void removeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog had already stopped showing, so the old dialog and its
		// context are not kept.
		progressDialog = null;
	}

	/**
	 * The file's bytes as Base64 text; empty when it cannot be read.
	 */
	public static String getBaseImage(String path) {
		File file = new File(path);
		// The array is sized from the file length. A missing file has length 0, and opening the
		// stream then throws, so the method returns the empty string.
		byte[] bytes = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			// read may return fewer bytes than asked for. The loop goes on until the array is full
			// or the stream ends early.
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * { local time "yyyy-MM-dd HH:mm:ss", time-zone short name, offset from UTC in hours }
	 */
	public static String[] getCurrentDateTime() {
		Date now = new Date();
		TimeZone zone = TimeZone.getDefault();
		String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
		String name = zone.getDisplayName(zone.inDaylightTime(now), TimeZone.SHORT, Locale.US);
		// The offset in milliseconds, daylight time included, divided by 3,600,000.0 gives hours
		// as a decimal. UTC-5 becomes "-5.0" and UTC+5:30 becomes "5.5".
		String offset = String.valueOf(zone.getOffset(now.getTime()) / 3600000.0);
		return new String[] { dateTime, name, offset };
	}

	// "03" -> "Mar"
	public static String monthConverter(String month) {
		// Input months are 1-based and the array is 0-based. "00" gives index -1 and throws, and a
		// non-number throws NumberFormatException.
		return new DateFormatSymbols(Locale.US).getShortMonths()[Integer.parseInt(month) - 1];
	}

	// ("14", "05") -> "2:05 PM"; hour 0 is 12 AM and hour 12 is 12 PM
	public static String timeConverter(String hour, String minute) {
		int h = Integer.parseInt(hour);
		// The minute is passed through as given, so ("9", "5") gives "9:5 AM".
		return (h % 12 == 0 ? 12 : h % 12) + ":" + minute + (h < 12 ? " AM" : " PM");
	}
}
