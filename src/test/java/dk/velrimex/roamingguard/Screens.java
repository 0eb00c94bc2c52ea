/*
 * Static helpers shared by the tests that read the running app's state through Robolectric
 * shadows: the queue of started activities, the alarm manager, the notification manager, dialog
 * fragments and view texts. They also start MainActivity in a ready state and build MccMncItem
 * entries for the approved list.
 */
package dk.velrimex.roamingguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.logic.MccMncItem;
import dk.velrimex.roamingguard.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the running app's screens, alarms, notifications and list items. */
final class Screens {
	static final String DISABLE = "dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE";
	static final String ENABLE = "dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE";

	static RoamingGuardApp app() {
		return RoamingGuardApp.instance;
	}

	static void idle() {
		// Runs every task queued on the main looper, such as posted broadcasts and dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A click whose listener, like an alert dialog button's, runs on the main looper. */
	static void click(View view) {
		view.performClick();
		idle();
	}

	/** MainActivity after the disclaimer was accepted on an earlier run. */
	static ActivityController<MainActivity> launch() {
		// Committed before setup so MainActivity already sees the disclaimer as accepted when it
		// is created.
		RoamingGuardApp.prefs.edit().putBoolean("roaming_guard_disclaimer_checked", true).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	static DialogFragment fragment(Activity activity, String tag) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	static AlertDialog alert(Activity activity, String tag) {
		return (AlertDialog) fragment(activity, tag).getDialog();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Intent nextActivity() {
		// Removes and returns the oldest started intent, or null when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String nextActivityClass() {
		// Throws when no activity was started, since nextActivity then gives null.
		return nextActivity().getComponent().getClassName();
	}

	static boolean polling() {
		// True while any alarm is scheduled; the tests use it as the sign that polling is on.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
	}

	static Notification notification(int id) {
		// Null when no notification is posted under that id.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static MccMncItem item(String countryCodeShort, String countryName, String mnc, String... mccs) {
		MccMncItem item = new MccMncItem();
		item.setCountryCodeShort(countryCodeShort);
		item.setCountryName(countryName);
		item.setMobileNetworkCode(mnc);
		// An MNC of "0" marks the entry MCC-only: item("SE", "Sweden", "0", "240") covers MCC 240,
		// item("DK", "Denmark", "01", "238") only MNC 01.
		item.setOnlyMobileCountryCode(mnc.equals("0"));
		// Copied into an ArrayList so the entry's list can still be changed.
		item.setMobileCountryCodes(new ArrayList<>(Arrays.asList(mccs)));
		return item;
	}

	private Screens() {
	}
}
