package com.ralroza.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not part of the test run): launches the app's launcher activity under Robolectric
 * against the backend stand-in, prints what the main screen shows, opens and closes the search panel
 * with the drawer button, and saves screenshots under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
		System.out.println("Launcher activity: " + launcher.activityInfo.name + " (backend stand-in at " + server.permalink() + ")");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity main = Robolectric.buildActivity(type, launch).setup().get();
		View drawer = main.findViewById(R.id.drawerButton);
		waitUntil(() -> drawer.hasOnClickListeners());
		show(main, "Main screen", "main-screen.png");
		drawer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show(main, "Drawer button tapped: search panel", "search-panel.png");
		drawer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Drawer button tapped again: search panel " + (main.findViewById(R.id.editTArea).isShown() ? "shown" : "hidden"));
	}

	private static void show(Activity activity, String title, String file) throws Exception {
		System.out.println("== " + title);
		print(activity.getWindow().getDecorView(), "  ");
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("screenshot.dir", "target"), file);
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("  screenshot: " + out.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ImageButton) {
			System.out.println(indent + "[button] " + view.getContentDescription());
		} else if (view instanceof EditText) {
			System.out.println(indent + "[box] " + ((EditText) view).getHint());
		} else if (view instanceof Button) {
			System.out.println(indent + "[button] " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
