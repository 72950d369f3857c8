/*
 * Shows a static help and FAQ page by reusing the privacy policy layout, swapping its title for
 * the help string resource and filling its body with an HTML string rendered by Html.fromHtml. The
 * screen's start and stop are reported to Google Analytics so the time the page is visible can be
 * tracked.
 */
package com.ralroza.check;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

public class HelpAndFAQ extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView; Android throws if a feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is shared with the privacy policy screen, so the title and body views below
		// are found by that layout's ids and only their text changes.
		this.setContentView(R.layout.privacypolicy);

		TextView title = (TextView) findViewById(R.id.textView3);
		// Replaces the layout's own heading with the help heading from the string resources.
		title.setText(R.string.helpandfaq);

		TextView policy = (TextView) findViewById(R.id.policy);

		// Html.fromHtml turns the <b>, <u> and <br> tags into styled spans. Plain newlines would
		// be folded into spaces, so every line break in the text is written as <br>.
		policy.setText(Html
				.fromHtml("<u><b>Help and F.A.Q</b></u><br><br><b>How do I search establishments?</b><br>"
						+ "<b>How do I Update a location?</b><br><b>What information is included in the Profile tab?</b><br><b>What does my favorite provide?</b><br><b>How can I switch to other categories in the same general area without starting over?</b>"
						+ "<br><b>How can I immediately submit suggestions or problems to admin?</b><br><br>"
						+ "<br><b>How do I search establishments?</b><br>Click a category on the main screen to get updates of establishments near you. You may have to scroll up to view all categories.  "
						+ "To look up specific locations or category names press the right-top draw or slide the screen to the left."
						+ "  Enter a city, state or zip, and then slide back to the main page and click the desired category.  Another method is to insert the correct name of an establishment, and then slide back to the main page and click the desired category."
						+ "<br><br>"
						+ "<b>How do I Update a location?</b><br>Click an establishment from the list, and then select the \"make an update\" at the bottom. If you are within range of that business,  you are presented with the update page. Here you are given pull-down choices, an area for notes, and an option to snap a photo before finalizing the update. Your information will be posted along with date and time. If you are not within range or your GPS is inaccurate, the update page will not pop up."
						+ "<br><br>"
						+ "<b>What information is included in the Profile tab?</b><br>The profile screen shows our total points, weekly points, and the amount of inquiries made from others that would have checked that updated posting.  Moreover, after your new posting, and within 15 minutes, you can see how many clicks your posting generated. Your profile silhouette changes colors based on the number of people you may have helped during that time frame."
						+ "<br><br>"
						+ "<b>What does my favorite provide?</b><br>Use the favorite list to quickly check the statuses of those places."
						+ "<br><br><b>How can I switch to other categories in the same general area without starting from the beginning?</b>"
						+ "<br>Once you have gotten a list of establishments, slide the screen from  left or right "
						+ "depending on what category you seek."
						+ "<br><br><b>How can I immediately submit suggestions or problems to admin?</b><br>Please inform us with any issues, concerns, or suggestions "
						+ "within the app (setting-about us-feedback) or directly to support@helpdesk.example"
						+ "<br><br><br>"));

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics tracking for this screen, which is ended by the matching stop call
		// in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the tracking period begun in onStart, so each visible stretch is counted once.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

}
