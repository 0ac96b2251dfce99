/*
 * Builds a single-choice alert from the face_down_actions array. Tapping an item dismisses the
 * dialog at once and passes its index on, with no confirm step. Cancel closes the dialog without a
 * callback. The fragment must have arguments set, even an empty set, because getArguments() is
 * read directly; a missing "position" selects item 0.
 */
package com.drasaria.lockapps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calculatorvault.hideapps.photosvideos.R;

/**
 * Picks what turning the phone face down does: 0 close the app, 1 open another app, 2 open a
 * website. The "position" argument preselects the saved choice; the pick goes to the hosting
 * activity, which asks for the app or the URL itself.
 */
public class FaceDownActionDialog extends DialogFragment {

	public interface OptionListener {
		void onOptionSelected(int position);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(R.string.face_down_action)
				.setSingleChoiceItems(R.array.face_down_actions, getArguments().getInt("position", 0),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The hosting activity must implement OptionListener, or the cast
								// throws ClassCastException on the first tap.
								dialog.dismiss();
								((OptionListener) getActivity()).onOptionSelected(which);
							}
						})
				.setNegativeButton(android.R.string.cancel, null).create();
	}
}
