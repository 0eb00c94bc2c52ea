/*
 * Shows a retained alert listing the SIM and current network identifiers held in
 * RoamingGuardApp.instance, with an icon chosen by whether the SIM data was ready. showDialog puts
 * the flag into the fragment's arguments and shows it on the given activity. Both the neutral
 * button and cancelling finish that activity, so closing the dialog also closes the screen that
 * opened it.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

public class SimCardDialog {

	/**
	 * The outer class reuses the inner fragment's simple name, so log lines from both classes
	 * share one tag.
	 */
	private static final String TAG = SimCardAlertDialogFragment.class
			.getSimpleName();

	public static void showDialog(Activity activity, boolean isSimCardReady) {
		Log.d(TAG, "showDialog()");
		SimCardAlertDialogFragment md = SimCardAlertDialogFragment.newInstance(
				activity, isSimCardReady);
		md.show(activity.getFragmentManager(), "SimCardDialog");
	}

	public static class SimCardAlertDialogFragment extends DialogFragment {

		private final static String TAG = SimCardAlertDialogFragment.class
				.getSimpleName();
		/**
		 * The activity the dialog is shown on; onCreateDialog sets it again after a rotation.
		 */
		private Activity activity = null;

		public SimCardAlertDialogFragment() {
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Guarded because the activity may not be set when this runs.
			if (null != activity) {
				activity.finish();
			}
		}

		public static SimCardAlertDialogFragment newInstance(Activity activity,
				boolean isSimCardReady) {
			Log.d(TAG, "newInstance()");
			SimCardAlertDialogFragment frag = new SimCardAlertDialogFragment();
			frag.activity = activity;

			Bundle args = new Bundle();
			args.putBoolean("isSimCardReady", isSimCardReady);
			frag.setArguments(args);
			// Retained so the arguments survive a rotation.
			frag.setRetainInstance(true);

			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d(TAG, "onCreateDialog()");
			activity = getActivity();

			// When the argument is missing, the default true selects the ready icon.
			boolean isSimCardReady = getArguments().getBoolean(
					"isSimCardReady", true);

			int icon;
			if (isSimCardReady)
				icon = 2131165282;
			else
				icon = 2131165280;

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity, R.style.AppCompatAlertDialogStyle);
			alertDialogBuilder.setIcon(icon);
			alertDialogBuilder.setTitle(activity.getString(2131624287));
			// Builds eight "label: value" lines separated by newlines, with no newline after the
			// last. The first five read mMcc, mMnc, operator, operatorName and countryIso, and the
			// last three read the current* fields. Both ISO codes are upper-cased.
			alertDialogBuilder
					.setMessage((activity.getString(2131624281) + ": " + RoamingGuardApp.instance.mMcc + "\n")
							+ (activity.getString(2131624282) + ": " + RoamingGuardApp.instance.mMnc + "\n")
							+ (activity.getString(2131624262) + ": " + RoamingGuardApp.instance.operator + "\n")
							+ (activity.getString(2131624264) + ": " + RoamingGuardApp.instance.operatorName + "\n")
							+ (activity.getString(2131624261) + ": " + RoamingGuardApp.instance.countryIso.toUpperCase() + "\n")
							+ (activity.getString(2131624227) + ": " + RoamingGuardApp.instance.currentOperator + "\n")
							+ (activity.getString(2131624228) + ": " + RoamingGuardApp.instance.currentOperatorName + "\n")
							+ (activity.getString(2131624226) + ": " + RoamingGuardApp.instance.currentCountryIso.toUpperCase()));

			alertDialogBuilder.setNeutralButton(
					2131623985,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Relies on activity having been set by onCreateDialog just above, so
							// it refers to the current host even after a rotation.
							activity.finish();
						}
					});

			return alertDialogBuilder.create();
		}
	}
}
