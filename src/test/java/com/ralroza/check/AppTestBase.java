package com.ralroza.check;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.ralroza.check.library.GetUsersCurrentLocation;

/** Runs the app under Robolectric against the backend stand-in, reached as the app reaches its servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static BackendServer server;

	@Before
	public void startBackend() {
		if (server == null) {
			server = BackendServer.start(0);
			// Android's URL.getContent() gives a picture's bytes as a stream; the JDK's would decode it.
			try {
				URLConnection.setContentHandlerFactory(mime -> mime.startsWith("image/") ? new ContentHandler() {
					@Override
					public Object getContent(URLConnection connection) throws IOException {
						return connection.getInputStream();
					}
				} : null);
			} catch (Error alreadySet) {
				// set once per JVM
			}
		}
		System.setProperty("permalink", server.permalink());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Robolectric's bindService hands back no binder of its own: give it the app's location service, as the device does
		GetUsersCurrentLocation service = Robolectric.setupService(GetUsersCurrentLocation.class);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GetUsersCurrentLocation.class), service.onBind(null));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Grants the location permission and gives the device a GPS fix. */
	static void deviceAt(double latitude, double longitude) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Starts the main screen and waits until its loading has ended and the buttons work. */
	static RalroZaActivity startMain() {
		RalroZaActivity main = Robolectric.buildActivity(RalroZaActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.drawerButton).hasOnClickListeners());
		return main;
	}

	/** Starts the activity the given one asked for, with its intent. */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		return next(from, type).get();
	}

	/** startNext, handing back the controller. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Robolectric's camera with a picture to hand (its own takes no bytes). */
	@Implements(Camera.class)
	public static class CameraWithPicture extends ShadowCamera {
		static Camera took;
		static byte[] picture;
		@RealObject
		Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			took = camera;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			picture = out.toByteArray();
			jpeg.onPictureTaken(picture, camera);
		}
	}

	static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text shown under the view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	static SettingsActivity settings(RalroZaActivity main) {
		main.findViewById(R.id.settingButton).performClick();
		return startNext(main, SettingsActivity.class);
	}

	static void enter(LoginScreenActivity login, String email, String password) {
		((TextView) login.findViewById(R.id.email)).setText(email);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	static void logIn(LoginScreenActivity login, String email, String password) {
		enter(login, email, password);
		waitUntil(login::isFinishing);
	}

	/** What a browser ends at for the address (a form posted when given), following redirects: {address, page}. */
	static String[] browse(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(UTF_8));
		}
		if (c.getResponseCode() / 100 == 3) {
			return browse(c.getHeaderField("Location"), null);
		}
		return new String[] { url, new String(c.getInputStream().readAllBytes(), UTF_8) };
	}

	/** Posts the page's form as a browser would, its fields as filled in, with the given name/value changes. */
	static String[] submit(String page, String... changes) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Matcher input = Pattern.compile("<input type='\\w+' name='(\\w+)' value='([^']*)'>").matcher(page);
		while (input.find()) {
			fields.put(input.group(1), input.group(2));
		}
		for (int i = 0; i < changes.length; i += 2) {
			fields.put(changes[i], changes[i + 1]);
		}
		List<String> body = new ArrayList<String>();
		for (Map.Entry<String, String> f : fields.entrySet()) {
			body.add(f.getKey() + "=" + URLEncoder.encode(f.getValue(), UTF_8));
		}
		Matcher action = Pattern.compile("<form method='post' action='([^']+)'>").matcher(page);
		assertTrue(page, action.find());
		return browse(server.permalink() + action.group(1), String.join("&", body));
	}

	/** Creates an account on the stand-in's register page, as its owner would have done before. */
	static void register(String email, String password) {
		try {
			String[] page = submit(browse(server.permalink() + "/register/", null)[1], "user", "Reg U", "email", email, "password",
					password, "postal", "78701", "day", "1", "month", "2", "year", "1990");
			assertEquals(server.permalink() + "/registered/", page[0]);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
