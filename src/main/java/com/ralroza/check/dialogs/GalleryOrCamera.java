/*
 * Dialog that gets a new profile picture either from any app answering an image GET_CONTENT
 * request or from CameraActivity, asking for the camera permission first when it is missing. The
 * chosen source answers through onActivityResult, which turns the result into a Uri and starts
 * sendPicture. That task reads the whole image, Base64-encodes it and posts it with the stored
 * user's email and password under the shared progress dialog. When the upload ends, it reloads the
 * host's profile WebView if there is one and then dismisses this dialog.
 */
package com.ralroza.check.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralroza.check.CameraActivity;
import com.ralroza.check.R;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;
import com.ralroza.check.library.DatabaseHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Takes a new profile picture from the gallery or the camera and uploads it for the stored user.
 * The dialog stays open until the upload is done.
 */
public class GalleryOrCamera extends DialogFragment {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult tells the two sources apart
	 * by them.
	 */
	private static final int PICK_GALLERY = 1;
	private static final int TAKE_PICTURE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Profile picture");
		View v = inflater.inflate(R.layout.galleryorcamera, container, false);

		v.findViewById(R.id.pickGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_GALLERY);
			}
		});

		v.findViewById(R.id.pickCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// The camera code is reused for the permission request.
					// onRequestPermissionsResult does not check the code and opens the camera on
					// any grant.
					requestPermissions(new String[] { android.Manifest.permission.CAMERA }, TAKE_PICTURE);
				} else {
					startActivityForResult(new Intent(getActivity(), CameraActivity.class), TAKE_PICTURE);
				}
			}
		});
		return v;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array means the request was cancelled. A denial starts nothing and
		// leaves the dialog open.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(getActivity(), CameraActivity.class), TAKE_PICTURE);
		}
	}

	// CameraActivity returns no data; it leaves the picture's path in CrowdDataFile
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only PICK_GALLERY reads the returned intent. Any other code takes the camera path,
			// whose file path CrowdDataFile holds.
			Uri picture = requestCode == PICK_GALLERY ? data.getData() : Uri.fromFile(new File(CrowdDataFile.getOutputUpdatePic()));
			// The activity is passed in now and kept by the task, which outlives this call.
			new sendPicture(getActivity()).execute(picture);
		}
	}

	private class sendPicture extends AsyncTask<Uri, Void, String> {

		private final Context context;

		sendPicture(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			CrowdHelperFile.callDialog(context, "Updating", "Saving profile picture..");
		}

		@Override
		protected String doInBackground(Uri... params) {
			try {
				// The same ContentResolver read serves both the gallery's content Uri and the
				// camera's file Uri.
				InputStream in = context.getContentResolver().openInputStream(params[0]);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read reports the end. For example, a
				// 20,000-byte image could arrive as 8192, 8192 and 3616 bytes.
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				in.close();

				// The stored user row supplies the account. Its password goes to the server under
				// the name id4.
				HashMap<String, String> user = new DatabaseHolder(context).getUserDetails();
				// Each value is URL-encoded, so a plus sign in the email and the '+', '/' and '='
				// characters of Base64 survive form decoding. NO_WRAP keeps line breaks out of the
				// encoded picture.
				String body = "email=" + URLEncoder.encode(user.get("email"), "UTF-8")
						+ "&id4=" + URLEncoder.encode(user.get("password"), "UTF-8")
						+ "&pic=" + URLEncoder.encode(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), "UTF-8");
				// The body is posted to the profile picture endpoint under the permalink, and the
				// server's reply is returned to onPostExecute.
				return CrowdDataFile.sendUpdate(context, CrowdDataFile.getPermalink() + "/profile/picture/request.php", body);
			} catch (IOException e) {
				e.printStackTrace();
				// After a read failure null is returned, and onPostExecute still removes the
				// progress dialog, reloads and dismisses.
				return null;
			}
		}

		// The profile page may have reloaded on resume before the upload ended, so it reloads again
		@Override
		protected void onPostExecute(String result) {
			CrowdHelperFile.removeDialog();
			// The lookup is null when the host activity has no profile page, and the reload is
			// then skipped.
			WebView page = (WebView) ((Activity) context).findViewById(R.id.profilePage);
			if (page != null) {
				page.reload();
			}
			// Dismissing last keeps this dialog, and so its tag, present for the whole upload.
			dismiss();
		}
	}
}
