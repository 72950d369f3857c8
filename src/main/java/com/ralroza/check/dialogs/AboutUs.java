/*
 * Dialog fragment that shows the version name held in CrowdDataFile and opens the PrivacyPolicy
 * activity when the privacy entry is tapped.
 */
package com.ralroza.check.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralroza.check.PrivacyPolicy;
import com.ralroza.check.R;
import com.ralroza.check.library.CrowdDataFile;

/**
 * The app's name and version, and the way to the privacy policy.
 */
public class AboutUs extends DialogFragment {

	/**
	 * Takes no arguments, so nothing needs restoring when the fragment is recreated.
	 */
	public static AboutUs newInstance() {
		return new AboutUs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("About us");
		View v = inflater.inflate(R.layout.aboutus, container, false);

		((TextView) v.findViewById(R.id.aboutVersion)).setText("Version " + CrowdDataFile.getVersionName());

		v.findViewById(R.id.aboutPrivacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The policy opens as its own activity on top of the host. The dialog stays open
				// behind it.
				startActivity(new Intent(getActivity(), PrivacyPolicy.class));
			}
		});
		return v;
	}
}
