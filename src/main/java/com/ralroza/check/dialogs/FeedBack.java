/*
 * Dialog that collects an email and comments and rejects blank comments with a toast. Otherwise it
 * posts both through CrowdDataFile.sendFeedback on a background task. The shared progress dialog
 * covers the send, and the dialog dismisses itself when the task ends, without looking at the
 * outcome.
 */
package com.ralroza.check.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroza.check.R;
import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.CrowdHelperFile;

/**
 * Sends the user's email and comments to the server; empty comments are not sent.
 */
public class FeedBack extends DialogFragment {

	private EditText email;
	private EditText comments;

	public static FeedBack newInstance() {
		return new FeedBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Feedback");
		View v = inflater.inflate(R.layout.feedback, container, false);
		email = (EditText) v.findViewById(R.id.feedbackEmail);
		comments = (EditText) v.findViewById(R.id.feedbackComments);

		v.findViewById(R.id.feedbackSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimming makes comments of only spaces count as empty. The email is not checked
				// and may be blank.
				if (comments.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "Please enter your comments", Toast.LENGTH_SHORT).show();
				} else {
					// Both texts are read here on the UI thread and passed as params, so the
					// background thread never touches the views.
					new sendFeedback().execute(email.getText().toString(), comments.getText().toString());
				}
			}
		});
		return v;
	}

	private class sendFeedback extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			CrowdHelperFile.callDialog(getActivity(), "", "Sending..");
		}

		@Override
		protected Void doInBackground(String... params) {
			// The result of sendFeedback is not inspected. The user gets no separate notice of
			// success or failure.
			CrowdDataFile.sendFeedback(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CrowdHelperFile.removeDialog();
			// Closes the feedback dialog once the progress dialog is gone.
			dismiss();
		}
	}
}
