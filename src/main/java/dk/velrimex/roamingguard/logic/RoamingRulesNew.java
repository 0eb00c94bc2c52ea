package dk.velrimex.roamingguard.logic;

import android.content.Intent;
import android.net.ConnectivityManager;

import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

/**
 * This class contains new implementation of methods for Roaming Rules.
 * 
 * Roaming Guard does not switch mobile data here. It only alerts and
 * leaves you to take action.
 * 
 */
public class RoamingRulesNew extends RoamingRules {
	private static final String TAG = RoamingRulesNew.class.getSimpleName();

	@Override
	public void checkRoamingRules() {
		Log.d(TAG, "checkRoamingRules()");
		Log.d(TAG, "Network: " + RoamingGuardApp.instance.mMccMnc);

		// All four inputs are sampled once up front, so every branch below decides on the same
		// snapshot.
		final boolean isDataRoamChecked = NetworkAndData.isDataRoamingChecked();

		final boolean isMobileDataEnabled = NetworkAndData.getMobileDataEnabled(RoamingGuardApp.instance);

		final boolean isNetworkApproved = NetworkAndData.isNetworkingApproved(RoamingGuardApp.instance.mMccMnc);

		final int networkStatus = NetworkAndData.getNetworkStatus();

		switch (networkStatus) {
			// No coverage: polling and notifications are left as they were.
			case 0:
				// 1. Search for cellular coverage - no
				break;
			case 1:
				// Network available, not roaming
				if (NetworkAndData.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
					// WiFi network
					RoamingGuardApp.instance.update_polling_alarm(false);
					RoamingGuardApp.instance.clearNotifications();
					break;
				}
				// - 2. Conecting - yes
				if (isMobileDataEnabled && isNetworkApproved && !isDataRoamChecked) {
					// - 3. Active data connection - yes
					// - 4. Connecting to approved roaming network - yes
					// - 5. Roaming enabled in data settings - no
					// Specify Activity which need to start if user will press on status bar.
					RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
					RoamingGuardApp.instance.update_polling_alarm(false);
					RoamingGuardApp.instance.sendAdvancedNotification(false);
				} else {
					RoamingGuardApp.instance.update_polling_alarm(false);
					RoamingGuardApp.instance.clearNotifications();
				}
				break;
			case 2:
				// Roaming
				// - 2. Conecting - yes
				if (!isNetworkApproved) {
					// - 4. Connecting to approved roaming network - no
					// Specify Activity which need to start if user will press on status bar.
					RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
					// Polling starts only while roaming is switched on, since only then can data
					// be charged on this network.
					if (isDataRoamChecked) {
						// Start polling
						RoamingGuardApp.instance.update_polling_alarm(true);
					}
					RoamingGuardApp.instance.sendAdvancedNotification(true);
				} else {
					RoamingGuardApp.instance.update_polling_alarm(false);
					RoamingGuardApp.instance.clearNotifications();
				}
				break;
		}

		Intent bcintent = new Intent("dk.velrimex.roamingguard.NEW_STATUS");
		// Broadcast on every call, whatever branch ran, so listeners refresh their status.
		RoamingGuardApp.instance.sendBroadcast(bcintent);
	}

	@Override
	public void checkNoNetworkAvailable() {
		// Not available
	}

	/**
	 * Unlike the old rules this never switches data itself; it always asks the user and keeps
	 * polling.
	 */
	@Override
	public void turnOffNetwork() {
		Log.d(TAG, "turnOffNetwork()");
		Log.d(TAG, "Network: " + RoamingGuardApp.instance.mMccMnc);
		// Specify Activity which need to start if user will press on status bar.
		RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
		// Start polling
		RoamingGuardApp.instance.update_polling_alarm(true);
		// Show advanced notification on status bar.
		RoamingGuardApp.instance.sendAdvancedNotification(true);
	}
}
