/*
 * Single-choice dialog that preselects the current distance unit from CrowdDataFile. On a tap it
 * writes the choice to the settings database and to CrowdDataFile, then closes.
 */
package com.ralroza.check.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralroza.check.library.CrowdDataFile;
import com.ralroza.check.library.SettingsDataBase;

/**
 * Lets the user pick the distance unit: 0 miles, 1 kilometers.
 */
public class MilesKM extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("Distance")
				.setSingleChoiceItems(new CharSequence[] { "Miles", "Kilometers" }, CrowdDataFile.getMilesKm(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SettingsDataBase db = new SettingsDataBase(getActivity());
								// The tapped index, 0 for Miles and 1 for Kilometers, is stored as
								// text in the row with id "0". If that row was never added,
								// nothing is written.
								db.updateMilesKM("0", String.valueOf(which));
								// The copy in CrowdDataFile is changed too, so screens that read
								// it see the new unit without rereading the database.
								CrowdDataFile.setMilesKm(which);
								dismiss();
							}
						})
				.create();
	}
}
