package dk.velrimex.roamingguard.logic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

/**
 * This class contains old implementation of methods for Roaming Rules.
 * 
 * Here Roaming Guard tries to switch mobile data itself and falls back to
 * asking the user when that is not possible.
 * 
 */
public class RoamingRulesOld extends RoamingRules {
	private static final String TAG = RoamingRulesOld.class.getSimpleName();

	@Override
	public void checkRoamingRules() {
		Log.d(TAG, "checkRoamingRules()");
		Log.d(TAG, "Network: " + RoamingGuardApp.instance.mMccMnc);

		final boolean isDataRoamChecked = NetworkAndData.isDataRoamingChecked();

		final boolean isMobileDataEnabled = NetworkAndData.getMobileDataEnabled(RoamingGuardApp.instance);

		final boolean isNetworkApproved = NetworkAndData.isNetworkingApproved(RoamingGuardApp.instance.mMccMnc);

		final int networkStatus = NetworkAndData.getNetworkStatus();

		// The preference key is spelled "connnect" with three n's; it must match the key stored
		// elsewhere exactly.
		final boolean isAutoConnect = RoamingGuardApp.prefs.getBoolean("automatically_connnect", false);

		// Status 2 selects the default message. It is sent only in branches that leave
		// isSendNotification true.
		int summaryStatus = 2;
		boolean isConnectionEnabled = false;
		boolean isSendNotification = true;

		switch (networkStatus) {
			case 0:
				// 1. Search for cellular
				// coverage - no
				if (isAutoConnect) {
					RoamingGuardApp.instance.update_polling_alarm(true);
				} else {
					RoamingGuardApp.instance.update_polling_alarm(false);
				}
				isSendNotification = false;
				break;
			case 1:
				// 2 - Conecting
				if (NetworkAndData.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
					// WiFi network
					RoamingGuardApp.instance.update_polling_alarm(false);
					RoamingGuardApp.instance.clearNotifications();
					isConnectionEnabled = true;
					isSendNotification = false;
				} else {
					// Mobile network
					if (isMobileDataEnabled || !isNetworkApproved) {
						// - 4. Connecting to approved roaming network - no
						if (!isNetworkApproved) {
							// Try to turn off mobile data
							if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, false)) {
								// Data was switched off by the app, so the summary notification
								// reports it with status 1.
								summaryStatus = 1;
							} else {
								// Show advanced-Toast/instruction to disable roaming data and Show
								// onscreen and Notification on statusbar
								RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
								RoamingGuardApp.instance.sendAdvancedNotification(true);
								isConnectionEnabled = false;
								// The advanced notification has already been sent, so the summary
								// notification is suppressed to avoid a double alert.
								isSendNotification = false;
							}
						} else {
							// Approved network with mobile data enabled, nothing to do
							isConnectionEnabled = true;
							isSendNotification = false;
						}
					} else {
						// Approved network with mobile data disabled
						if (isAutoConnect) {
							if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, true)) {
								RoamingGuardApp.instance.update_polling_alarm(false);
								summaryStatus = 1;
								isConnectionEnabled = true;
							} else {
								// Show advanced-Toast/instruction to enable roaming data and Show
								// onscreen and Notification on statusbar
								if (!isDataRoamChecked) {
									RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
									RoamingGuardApp.instance.update_polling_alarm(false);
									RoamingGuardApp.instance.sendAdvancedNotification(false);
								} else {
									RoamingGuardApp.instance.update_polling_alarm(false);
									RoamingGuardApp.instance.clearNotifications();
								}
								isConnectionEnabled = false;
								isSendNotification = false;
							}
						} else {
							isConnectionEnabled = false;
							isSendNotification = false;
						}
					}
				}
				break;
			case 2:
				// Roaming
				if (isDataRoamChecked) {
					// Only reached when roaming is on in settings, which is when data could
					// actually be charged.
					if (isMobileDataEnabled && !isNetworkApproved) {
						if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, false)) {
							// Data disabled, automatically checkRoamingRules again
							RoamingGuardApp.instance.update_polling_alarm(true);
							summaryStatus = 3;
							isConnectionEnabled = false;
						} else {
							// Show advanced-Toast/instruction to disable roaming data and
							// Show onscreen and Notification on statusbar
							RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
							RoamingGuardApp.instance.update_polling_alarm(true);
							RoamingGuardApp.instance.sendAdvancedNotification(true);
							summaryStatus = 3;
							isConnectionEnabled = false;
							isSendNotification = false;
						}
					} else {
						if (!isMobileDataEnabled && isNetworkApproved) {
							// - 7. User preferences auto-enable option
							if (isAutoConnect) {
								if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, true)) {
									RoamingGuardApp.instance.update_polling_alarm(false);
									summaryStatus = 3;
									isConnectionEnabled = true;
								} else {
									// Show advanced-Toast/instruction to enable roaming data and Show
									// onscreen and Notification on statusbar
									RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
									RoamingGuardApp.instance.update_polling_alarm(false);
									RoamingGuardApp.instance.sendAdvancedNotification(false);
									isConnectionEnabled = false;
									isSendNotification = false;
								}
							} else {
								isConnectionEnabled = false;
								isSendNotification = false;
							}
						} else {
							// Nothing to switch
							isSendNotification = false;
						}
					}
				} else {
					// Roaming disabled in data settings, nothing to do
					isConnectionEnabled = false;
					isSendNotification = false;
				}
				break;
			default:
				isSendNotification = false;
				break;
		}

		generateSummaryAndNotification(summaryStatus, isConnectionEnabled, isSendNotification);
	}

	@Override
	public void checkNoNetworkAvailable() {
		Log.d(TAG, "checkNoNetworkAvailable()");
		Log.d(TAG, "Network: " + RoamingGuardApp.instance.mMccMnc);
		final boolean isDataRoamChecked = NetworkAndData.isDataRoamingChecked();

		final boolean isMobileDataEnabled = NetworkAndData.getMobileDataEnabled(RoamingGuardApp.instance);

		final boolean isNetworkApproved = NetworkAndData.isNetworkingApproved(RoamingGuardApp.instance.mMccMnc);

		final int networkStatus = NetworkAndData.getNetworkStatus();

		int summaryStatus = 0;
		boolean isConnectionEnabled = false;
		boolean isSendNotification = false;

		switch (networkStatus) {
			case 0:
				// - 2. Conecting - no
				final boolean isAutoConnect = RoamingGuardApp.prefs.getBoolean("automatically_connnect", false);
				// Both auto-connect and the battery condition are needed before data is switched
				// on without network coverage.
				if (isAutoConnect && RoamingGuardApp.instance.isBatteryLowAndAutoConnectAllowed()) {
					if (isNetworkApproved && isDataRoamChecked) {
						TelephonyManager telephonyManager = (TelephonyManager) RoamingGuardApp.instance
								.getSystemService(Context.TELEPHONY_SERVICE);
						// Asks TelephonyManager instead, because with no active network
						// getNetworkStatus() cannot report roaming.
						if (telephonyManager.isNetworkRoaming()) {
							// Roaming, try to enable mobile data
							if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, true)) {
								RoamingGuardApp.instance.update_polling_alarm(false);
								summaryStatus = 3;
								isConnectionEnabled = true;
								isSendNotification = true;
							} else {
								// Show advanced-Toast/instruction to enable roaming data and Show
								// onscreen and Notification on statusbar
								if (!isMobileDataEnabled) {
									RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
									RoamingGuardApp.instance.update_polling_alarm(false);
									RoamingGuardApp.instance.sendAdvancedNotification(false);
								}
								isConnectionEnabled = false;
								isSendNotification = false;
							}
						} else {
							if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, true)) {
								// Mobile data enabled, no notification is sent
								RoamingGuardApp.instance.clearNotifications();
								RoamingGuardApp.instance.update_polling_alarm(false);
								summaryStatus = 1;
								isConnectionEnabled = true;
								isSendNotification = false;
							} else {
								// Show advanced-Toast/instruction to enable roaming data and Show
								// onscreen and Notification on statusbar
								if (!isMobileDataEnabled) {
									RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
									RoamingGuardApp.instance.update_polling_alarm(false);
									RoamingGuardApp.instance.sendAdvancedNotification(false);
								}
								isConnectionEnabled = false;
								isSendNotification = false;
							}
						}
					}
				} else {
					// No action
					isConnectionEnabled = false;
					isSendNotification = false;
				}
				break;
		}

		generateSummaryAndNotification(summaryStatus, isConnectionEnabled, isSendNotification);
	}

	@Override
	public void turnOffNetwork() {
		Log.d(TAG, "turnOffNetwork()");
		Log.d(TAG, "Network: " + RoamingGuardApp.instance.mMccMnc);
		int summaryStatus = 3;
		boolean isConnectionEnabled = false;
		boolean isSendNotification;

		// Try to disable data connection
		if (NetworkAndData.setMobileDataEnabled(RoamingGuardApp.instance, false)) {
			// Polling runs in both branches so the rules are re-checked after data goes off or
			// after the user acts.
			RoamingGuardApp.instance.update_polling_alarm(true);
			isSendNotification = true;
		} else {
			// Data connection could not be disabled, ask the user to do it
			RoamingGuardApp.instance.setRoamingActivity("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
			RoamingGuardApp.instance.update_polling_alarm(true);
			// Send advanced Notification
			RoamingGuardApp.instance.sendAdvancedNotification(true);
			isSendNotification = false;
		}

		generateSummaryAndNotification(summaryStatus, isConnectionEnabled, isSendNotification);
	}

	/**
	 * Generate summary text and notification message.
	 * Status 1, 2 or 3 selects the message; any other status sends no notification.
	 */
	private void generateSummaryAndNotification(int summaryStatus, boolean isConnectionEnabled, boolean isSendNotification) {
		Log.d(TAG, "generateSummaryAndNotification()");
		String outMsg;
		// Any status other than 1–3 forces this false, so no notification or broadcast goes out.
		boolean hasChanged = isSendNotification;

		// Prepare the message for the status.
		switch (summaryStatus) {
			case 1:
				outMsg = RoamingGuardApp.instance.getString(2131624290);
				break;
			case 2:
				outMsg = RoamingGuardApp.instance.getString(2131624298);
				break;
			case 3:
				outMsg = RoamingGuardApp.instance.getString(2131624292);
				break;
			default:
				hasChanged = false;
				outMsg = "";
				break;
		}

		if (isConnectionEnabled) {
			// The connection-state text is added in every case; for an unknown status it follows
			// an empty message.
			outMsg += " " + RoamingGuardApp.instance.getString(2131624350);
		} else {
			outMsg += " " + RoamingGuardApp.instance.getString(2131624349);
		}

		if (hasChanged) {
			// The broadcast goes out only together with a notification, so listeners are not told
			// about unchanged states.
			RoamingGuardApp.instance.sendNotification(outMsg);
			Intent bcintent = new Intent("dk.velrimex.roamingguard.NEW_STATUS");
			RoamingGuardApp.instance.sendBroadcast(bcintent);
		}
	}
}
