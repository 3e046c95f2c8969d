/*
 * Shows dialogs by number: showDialogFragment puts the id in the fragment's arguments, and
 * DBDialogFragment reads it back to build the matching AlertDialog.
 */
package com.ypyproductions.cloudplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ObvaTro.OnlineMusicPlayer.R;

/**
 * Activity base that shows its dialogs by number.
 */
public class DBFragmentActivity extends FragmentActivity {

	public static final int DIALOG_EXIT = 8;

	public void showDialogFragment(int id) {
		DialogFragment dialog = new DBDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		dialog.setArguments(args);
		// The tag includes the id, so each kind of dialog gets its own tag.
		dialog.show(getSupportFragmentManager(), "dialog" + id);
	}

	/**
	 * Static, so the system can recreate it from its arguments alone.
	 */
	public static class DBDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Only DIALOG_EXIT gets content; any other id gives a dialog from a bare builder.
			if (getArguments().getInt("id") == DIALOG_EXIT) {
				builder.setMessage(R.string.exit_question)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Yes finishes the hosting activity, while No has a null listener
								// and only closes the dialog.
								getActivity().finish();
							}
						}).setNegativeButton(R.string.no, null);
			}
			return builder.create();
		}
	}
}
