/*
 * Robolectric tests that drive the roaming guard through broadcasts, the rule objects and the
 * polling service, then check what it leaves behind: activities started, notifications posted and
 * whether an alarm is scheduled. Each test writes state that the rules read, such as the operator
 * through HostApp.network, the data roaming setting, the active network, the shared preferences,
 * the app-wide RoamingGuardApp.roamingRules and HostApp.connectivity. It then triggers a check,
 * and for broadcasts idles the main looper so the receivers run. The assertions read results
 * through the Screens helpers; assertRoamingDialog consumes two started activities in a fixed
 * order.
 */
package dk.velrimex.roamingguard;

import static dk.velrimex.roamingguard.Screens.DISABLE;
import static dk.velrimex.roamingguard.Screens.ENABLE;
import static dk.velrimex.roamingguard.Screens.app;
import static dk.velrimex.roamingguard.Screens.idle;
import static dk.velrimex.roamingguard.Screens.item;
import static dk.velrimex.roamingguard.Screens.launch;
import static dk.velrimex.roamingguard.Screens.nextActivity;
import static dk.velrimex.roamingguard.Screens.notification;
import static dk.velrimex.roamingguard.Screens.polling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.logic.RoamingRulesNew;
import dk.velrimex.roamingguard.logic.RoamingRulesOld;
import dk.velrimex.roamingguard.logic.RoamingService;
import dk.velrimex.roamingguard.ui.MainActivity;
import dk.velrimex.roamingguard.ui.RoamingDialogAct;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;

/** Watching the network: the connectivity receiver, the roaming rules, the polling and the SIM. */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

	@Test
	public void roamingOnANetworkNotApprovedWarnsAndPollsUntilItIsApproved() {
		// The approved list holds only Denmark, MNC 01 under MCC 238, so the Swedish 24001 network
		// set below is not approved.
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		// The guard service is started before the broadcast; compare the next test, where
		// destroying it leaves the same broadcast without effect.
		Robolectric.buildService(RoamingService.class).create().startCommand(0, 1);
		dataRoaming(true);
		HostApp.network(app(), "24001", "Telia", "se", true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast receivers run on the main looper, so nothing has reacted until it is idled.
		idle();

		assertNotNull(notification(2));
		assertRoamingDialog(DISABLE);
		assertTrue(polling());

		// item() turns the MNC "0" into an MCC-only Sweden entry; after this the same 24001
		// network no longer warns, so the notification goes and the alarm is cancelled.
		app().addIncludeMccMncItem(item("SE", "Sweden", "0", "240"));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(notification(2));
		assertFalse(polling());
	}

	@Test
	public void aGuardThatIsSwitchedOffNoLongerChecks() {
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		ServiceController<RoamingService> guard = Robolectric.buildService(RoamingService.class).create().startCommand(0, 1);
		// The setting is committed before the service is destroyed, so the destroy happens with
		// the guard already switched off.
		RoamingGuardApp.prefs.edit().putBoolean("roaming_guard_enabled", false).commit();
		guard.destroy();

		HostApp.network(app(), "24001", "Telia", "se", true);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// nextActivity gives null when nothing was started, so this proves no dialog appeared.
		assertNull(nextActivity());
		assertNull(notification(2));
	}

	@Test
	public void newRulesLeaveNoNetworkAloneClearOnWifiAndAskOnMobile() {
		RoamingRulesNew rules = new RoamingRulesNew();
		// Polling and the notification are set up first so the no-network check can show it leaves
		// both as they were.
		app().update_polling_alarm(true);
		app().sendAdvancedNotification(true);
		activeNetwork(null);
		rules.checkRoamingRules();
		assertTrue("no network: as it was", polling());
		assertNotNull(notification(2));

		// A connected Wi-Fi network clears both the alarm and the notification.
		activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		rules.checkRoamingRules();
		assertFalse(polling());
		assertNull(notification(2));

		// Home on an approved network with data roaming off: it asks to turn roaming on.
		app().includeMccMncItems.add(item("DK", "Denmark", "01", "238"));
		HostApp.network(app(), "23801", "TDC", "dk", false);
		rules.checkRoamingRules();
		assertRoamingDialog(ENABLE);
		assertNotNull(notification(2));

		// Roaming where it is not approved with data roaming off: it warns but does not poll.
		HostApp.network(app(), "24001", "Telia", "se", true);
		// The rules are called directly here, with no receiver in between, so the stored MCC/MNC
		// is refreshed by hand before the check.
		NetworkAndData.updateMccMnc();
		rules.checkRoamingRules();
		assertRoamingDialog(DISABLE);
		assertFalse(polling());
	}

	@Test
	public void oldRulesAskTheUserWhereDataCannotBeSwitched() {
		// Swaps the app-wide rules object, so the check below runs the old rules.
		RoamingGuardApp.roamingRules = new RoamingRulesOld();
		dataRoaming(true);
		HostApp.network(app(), "24001", "Telia", "se", true);
		NetworkAndData.updateMccMnc();
		RoamingGuardApp.roamingRules.checkRoamingRules();

		assertRoamingDialog(DISABLE);
		assertNotNull(notification(2));
		assertTrue(polling());
		// Id 1 carries the summary text (see the next test), so here only the warning under id 2
		// exists.
		assertNull("no summary beside the warning", notification(1));
	}

	@Test
	public void oldRulesSwitchDataOffThemselvesOnAnOlderPhoneAndSendTheSummary() {
		dataRoaming(true);
		HostApp.network(app(), "24001", "Telia", "se", true);
		NetworkAndData.updateMccMnc();
		// Installed as HostApp.connectivity so the old rules can switch data through
		// setMobileDataEnabled; the recorded FALSE proves they switched it off.
		OlderPhoneConnectivity olderPhone = new OlderPhoneConnectivity(app());
		HostApp.connectivity = olderPhone;
		RoamingGuardApp.roamingRules = new RoamingRulesOld();
		RoamingGuardApp.roamingRules.checkRoamingRules();

		assertEquals(Boolean.FALSE, olderPhone.mobileData);
		// No dialog is started because the data was switched off directly.
		assertNull(nextActivity());
		assertTrue(polling());
		assertEquals("Roaming: data connection off", notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pollingChecksAgainWithOrWithoutNetwork() {
		app().update_polling_alarm(true);
		// Reads the PendingIntent of the scheduled alarm back into the Intent it would deliver,
		// which is then fed to the service.
		Intent polling = shadowOf(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PollingIntentService.class.getName(), polling.getComponent().getClassName());
		// onHandleIntent is called directly below, so each check runs at once on the test thread.
		PollingIntentService service = Robolectric.buildService(PollingIntentService.class, polling).create().get();

		HostApp.network(app(), "24001", "Telia", "se", true);
		service.onHandleIntent(polling);
		assertEquals("24001", app().mMccMnc);
		assertRoamingDialog(DISABLE);

		// Without network the old rules switch data on where roaming is approved, or ask for it.
		RoamingGuardApp.roamingRules = new RoamingRulesOld();
		app().includeMccMncItems.add(item("SE", "Sweden", "0", "240"));
		RoamingGuardApp.prefs.edit().putBoolean("automatically_connnect", true).commit();
		dataRoaming(true);
		// Data roaming on, mobile data off and no active network: the case in which the old rules
		// ask to enable roaming.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
		activeNetwork(null);
		service.onHandleIntent(polling);
		assertRoamingDialog(ENABLE);
	}

	@Test
	public void aSimChangeReloadsTheOperatorAndPollsWhenRoamingWhereNotApproved() {
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		RoamingGuardApp.prefs.edit().putBoolean("automatically_connnect", true).commit();
		HostApp.network(app(), "24001", "Telia", "se", true);
		NetworkAndData.updateMccMnc();
		TelephonyManager tel = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setSimOperator("24007");
		shadowOf(tel).setSimCountryIso("se");

		// The SIM broadcast makes the app read the new operator and country from the telephony
		// shadow before the asserts.
		app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		idle();
		assertEquals("24007", app().operator);
		assertEquals("se", app().countryIso);
		assertTrue(polling());
	}

	@Test
	public void theForegroundNotificationShowsOnlyWhileTheAppIsInTheBackground() {
		// Starts the process lifecycle so the service can follow whether the app is in the
		// foreground.
		HostApp.startProcessLifecycle(app());
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		ShadowService guard = shadowOf(Robolectric.buildService(RoamingService.class).create().startCommand(0, 1).get());
		assertNotNull(guard.getLastForegroundNotification());

		ActivityController<MainActivity> activity = launch();
		// With MainActivity on screen the service leaves the foreground.
		assertTrue(guard.isForegroundStopped());

		activity.pause().stop();
		// Advancing the main looper by a second lets the delayed move to the background run, after
		// which the foreground notification is back.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(guard.isForegroundStopped());
	}

	@Test
	public void autoConnectOnLowBatteryFollowsTheSettingAndTheLevel() {
		// Every start switches the battery setting off, so the level decides: 80%.
		assertTrue(app().isBatteryLowAndAutoConnectAllowed());
		// A sticky broadcast at level 19 makes the answer false while the setting is off; turning
		// the setting on makes it true again.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 19));
		idle();
		assertFalse(app().isBatteryLowAndAutoConnectAllowed());
		RoamingGuardApp.prefs.edit().putBoolean("automatically_connnect_battery_low", true).commit();
		assertTrue(app().isBatteryLowAndAutoConnectAllowed());
	}

	/** The roaming dialog, started over the data roaming settings. */
	private static void assertRoamingDialog(String whatDialog) {
		// Each nextActivity call removes one started intent, so the dialog must come first and the
		// data roaming settings second.
		Intent dialog = nextActivity();
		assertEquals(RoamingDialogAct.class.getName(), dialog.getComponent().getClassName());
		assertEquals(whatDialog, dialog.getStringExtra("whatDialog"));
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, nextActivity().getAction());
	}

	private static void dataRoaming(boolean on) {
		// The global setting takes 1 for on and 0 for off.
		Settings.Global.putInt(app().getContentResolver(), Settings.Global.DATA_ROAMING, on ? 1 : 0);
	}

	private static void activeNetwork(NetworkInfo info) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Before Lollipop, ConnectivityManager could switch mobile data. */
	public static class OlderPhoneConnectivity extends ConnectivityManager {
		/**
		 * A Boolean so that null means setMobileDataEnabled was never called.
		 */
		public Boolean mobileData;
		private final ConnectivityManager phone;

		OlderPhoneConnectivity(Context context) {
			// The base constructor needs a service object; a dynamic proxy that answers every call
			// with null stands in for it.
			super(context, (IConnectivityManager) Proxy.newProxyInstance(IConnectivityManager.class.getClassLoader(),
					new Class<?>[] {IConnectivityManager.class}, (proxy, method, args) -> null));
			// Keeps the shadowed system manager so active network queries still see what the tests
			// set.
			phone = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		public void setMobileDataEnabled(boolean enabled) {
			mobileData = enabled;
		}

		@Override
		public NetworkInfo getActiveNetworkInfo() {
			// Delegating means activeNetwork() in the tests still applies after this manager is
			// installed.
			return phone.getActiveNetworkInfo();
		}
	}
}
