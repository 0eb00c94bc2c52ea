/*
 * Shows the settings screen from the preferences XML and, while it is resumed, reacts to changes
 * of a few keys by starting, stopping or re-checking the roaming guard through the app-wide
 * RoamingGuardApp state. The change listener is registered in onResume and removed in onPause, so
 * edits made while the screen is paused are not handled here. Turning the guard off opens a
 * confirmation dialog whose buttons write roaming_guard_enabled back through
 * RoamingGuardApp.prefs, and cancelling that dialog turns the guard back on and recreates the
 * activity.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;
import dk.velrimex.roamingguard.util.PreferenceFragment;

public class PrefsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String TAG = PrefsFragment.class.getSimpleName();

	public PrefsFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// With readAgain false, the XML defaults are applied only the first time this runs, so
		// values the user has already saved are never overwritten.
		PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause so that the listener is only attached while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.d(TAG, "onSharedPreferenceChanged()");

		if (key.contentEquals("roaming_guard_enabled")) {
			// A missing key counts as enabled. The roaming rules are re-evaluated before the
			// roaming service is started.
			if (sharedPreferences.getBoolean("roaming_guard_enabled", true)) {
				RoamingGuardApp.roamingRules.checkRoamingRules();
				RoamingGuardApp.instance.startRoamingService();
			} else {
				// The service is stopped and the polling alarm switched off at once, without
				// waiting for the user's answer. A later negative button or cancel writes true
				// again, which comes back into the enable branch if the listener is still
				// registered.
				showDialog(getActivity());
				RoamingGuardApp.instance.stopRoamingService();
				RoamingGuardApp.instance.update_polling_alarm(false);
			}
		}

		// Both automatic-connect keys only re-run the rule check and do not start or stop
		// anything.
		if (key.contentEquals("automatically_connnect")) {
			RoamingGuardApp.roamingRules.checkRoamingRules();
		}

		if (key.contentEquals("automatically_connnect_battery_low")) {
			RoamingGuardApp.roamingRules.checkRoamingRules();
		}

		if (key.contentEquals("help_enabled")) {
			sharedPreferences.getBoolean("help_enabled", true);
		}
	}

	/**
	 * Uses the activity's framework fragment manager, so the activity must be in a state where it
	 * can still add fragments.
	 */
	public static void showDialog(Activity activity) {
		Log.d(TAG, "showDialog()");
		DisableRoamingGuardAlertDialogFragment md = DisableRoamingGuardAlertDialogFragment
				.newInstance(activity);
		md.show(activity.getFragmentManager(), "DisableTrackRoamingAlertDialog");
	}

	public static class DisableRoamingGuardAlertDialogFragment extends
			DialogFragment {

		private final static String TAG = DisableRoamingGuardAlertDialogFragment.class
				.getSimpleName();
		/**
		 * The activity the dialog is shown on; onCreateDialog sets it again after a rotation.
		 */
		private Activity activity = null;

		/**
		 * The empty public constructor lets the framework rebuild the fragment after a
		 * configuration change.
		 */
		public DisableRoamingGuardAlertDialogFragment() {
		}

		/**
		 * Back or a tap outside counts as the user backing out. The key is committed as true
		 * synchronously, and the activity is recreated so the screen reloads and shows the switch
		 * as on again.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			SharedPreferences.Editor edit = RoamingGuardApp.prefs.edit();
			edit.putBoolean("roaming_guard_enabled", true);
			edit.commit();
			dismiss();
			activity.recreate();
		}

		public static DisableRoamingGuardAlertDialogFragment newInstance(
				Activity activity) {
			Log.d(TAG, "newInstance()");
			DisableRoamingGuardAlertDialogFragment frag = new DisableRoamingGuardAlertDialogFragment();
			frag.activity = activity;
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d(TAG, "onCreateDialog()");
			activity = getActivity();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity, R.style.AppCompatAlertDialogStyle);

			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(activity
					.getString(2131624324));
			alertDialogBuilder.setMessage(activity
					.getString(2131624323));

			// The positive button confirms turning the guard off and the negative button restores
			// it. Both use commit, so the value is written before the click returns.
			alertDialogBuilder.setPositiveButton(
					activity.getString(2131624299),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor edit = RoamingGuardApp.prefs.edit();
							edit.putBoolean("roaming_guard_enabled", false);
							edit.commit();
						}
					});

			alertDialogBuilder.setNegativeButton(
					activity.getString(2131623982),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor edit = RoamingGuardApp.prefs.edit();
							edit.putBoolean("roaming_guard_enabled", true);
							edit.commit();
						}
					});

			return alertDialogBuilder.create();
		}
	}

}
