package dk.velrimex.roamingguard.logic;

import java.lang.reflect.Method;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

/**
 * A class with a lots of static methods to operate with network and data connections.
 * 
 */
public class NetworkAndData {
	/**
	 * Shared by every static method here; all state lives in RoamingGuardApp.instance, so these
	 * methods assume the application object has been created first.
	 */
	private final static String TAG = NetworkAndData.class.getSimpleName();

	/**
	 * Set only by initOperatorDetails(); stays false until that method has run with a ready SIM.
	 */
	private static boolean isSimCardDataReady;

	/**
	 * Check connection status
	 * 
	 * @return 1 if network is available, 2 if roaming, 0 if network is not available
	 */
	public static int getNetworkStatus() {
		int status;
		ConnectivityManager conManager = (ConnectivityManager) RoamingGuardApp.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection of any kind, which maps to status 0; roaming
		// is checked only on a non-null network.
		NetworkInfo info = conManager.getActiveNetworkInfo();

		if (info != null) {
			if (info.isRoaming()) {
				status = 2;
			} else {
				status = 1;
			}
			Log.d(TAG, "Network status: " + ((status == 2) ? "NETWORK_ROAMING" : "NETWORK_AVAILABLE"));
		} else {
			status = 0;
			Log.d(TAG, "Network status: NETWORK_NOT_AVAILABLE");
		}

		return status;
	}

	/**
	 * Check connection type
	 * 
	 * @return TYPE_MOBILE, TYPE_WIFI or -1 mean not connected
	 */
	public static int getNetworkType() {
		int type;
		// The value is a ConnectivityManager type constant such as TYPE_MOBILE or TYPE_WIFI, or -1
		// when there is no active network.
		ConnectivityManager conManager = (ConnectivityManager) RoamingGuardApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();

		if (info != null) {
			type = info.getType();
		} else {
			type = -1;
		}

		Log.d(TAG, "Network type: " + type);
		return type;
	}

	/**
	 * Check connection tested with both back ends data and wifi
	 */
	public static boolean isNetworkConnectedOrConnecting() {
		ConnectivityManager connectivity = (ConnectivityManager) RoamingGuardApp.instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		boolean isConnected = false;

		// Counts a connecting network as connected, so this can be true before data actually
		// flows.
		if (info != null && info.isConnectedOrConnecting()) {
			isConnected = true;
		}
		Log.d(TAG, "Network connected or connecting: " + (isConnected ? "true" : "false"));
		return isConnected;
	}

	/**
	 * Retrieve the data roaming setting from the OS APIs
	 */
	public static boolean isDataRoamingChecked() {
		boolean isChecked = false;
		// Below API 17 the roaming flag is read from Settings.Secure, and from API 17 on from
		// Settings.Global. Any read failure leaves the result false, so an unreadable setting is
		// treated as roaming off.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				isChecked = (Settings.Secure.getInt(RoamingGuardApp.instance.getContentResolver(), Settings.Secure.DATA_ROAMING) != 0);
			} catch (Exception e) {
				Log.e(TAG, "Dataroaming settings could not be read", e);
			}
		} else {
			// Settings.Secure.DATA_ROAMING is deprecated in API level
			// 17 (Android 4.2, JELLY_BEAN_MR1) and greater.
			try {
				isChecked = (Settings.Global.getInt(RoamingGuardApp.instance.getContentResolver(), Settings.Global.DATA_ROAMING) != 0);
			} catch (Exception e) {
				Log.e(TAG, "Dataroaming settings could not be read", e);
			}
		}

		Log.d(TAG, "Dataroaming checked in settings: " + (isChecked ? "true" : "false"));
		return isChecked;
	}

	/**
	 * Enables or disables mobile data
	 * 
	 * @return true if the setting could be changed
	 */
	public static boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			final ConnectivityManager conman = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);

			// The method is not part of the public API, so it is looked up by reflection.
			// getDeclaredMethod only finds it on the exact runtime class, and any failure (missing
			// method, access denied) returns false instead of throwing.
			final Method setMobileDataEnabledMethod = conman.getClass().getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

			// Switch the data connection.
			setMobileDataEnabledMethod.invoke(conman, enabled);
			Log.d(TAG, "setMobileDataEnabled: " + (enabled ? "true" : "false"));
			return true;
		}
		// Can't switch data connection programatically.
		catch (Exception e) {
			// The exception is swallowed without logging; callers only see false and fall back to
			// asking the user.
			return false;
		}
	}

	/**
	 * Retrieve mobile data connection state from the OS APIs
	 * 
	 * @param context
	 * @return enabled
	 */
	public static boolean getMobileDataEnabled(Context context) {
		boolean mobileDataEnabled = false;
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Skip if the service is not available
		if (cm != null) {
			try {
				// Reflection failure leaves the result false, so callers cannot tell "data off"
				// from "state unknown".
				Method method = cm.getClass().getMethod("getMobileDataEnabled");
				mobileDataEnabled = (Boolean) method.invoke(cm);
			} catch (Exception e) {
				Log.startLogCeAct(e);
			}
		}

		Log.d(TAG, "getMobileDataEnabled: " + (mobileDataEnabled ? "true" : "false"));
		return mobileDataEnabled;
	}

	/**
	 * Open Settings, Data Roaming Settings
	 * 
	 * @param context
	 */
	public static void displayRoamingSettings(Context context) {
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			// NEW_TASK is needed because the context may not be an Activity. NO_HISTORY and
			// EXCLUDE_FROM_RECENTS keep the settings screen from staying in the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (Exception e) {
			// Exit, nothing else to do if Settings can not be started.
			Log.startLogCeAct(e);
		}
	}

	/**
	 * Open Settings, App's Information
	 * 
	 * @param context
	 */
	public static void displayAppInfoSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The "package:" URI points the details screen at this app's own package.
			intent.setData(Uri.parse("package:" + context.getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (Exception e) {
			// Exit, nothing else to do if Settings can not be started.
			Log.startLogCeAct(e);
		}
	}

	/**
	 * Access to TELEPHONY_SERVICE and get network info
	 * 
	 * @return true if the current network has changed
	 */
	public static boolean updateMccMnc() {
		TelephonyManager tel = (TelephonyManager) RoamingGuardApp.instance.getSystemService(Context.TELEPHONY_SERVICE);

		String networkOperator = tel.getNetworkOperator();
		boolean hasChanged = false;
		if (networkOperator != null) {
			try {
				// MCC is the first three digits and MNC is the rest, e.g. "24001" gives MCC "240"
				// and MNC "01". A string shorter than 3 characters throws here and lands in the
				// catch, which blanks every field.
				RoamingGuardApp.instance.mMcc = networkOperator.substring(0, 3);
				RoamingGuardApp.instance.mMnc = networkOperator.substring(3);
				RoamingGuardApp.instance.mMccMnc = networkOperator.substring(0);
				RoamingGuardApp.instance.currentOperator = networkOperator;
				Log.d(TAG, "Current Network: " + RoamingGuardApp.instance.currentOperator);

				RoamingGuardApp.instance.currentOperatorName = tel.getNetworkOperatorName();
				Log.d(TAG, "Current Operator: " + RoamingGuardApp.instance.currentOperatorName);

				// Lower-cased so it compares equal to the SIM country ISO read in
				// initOperatorDetails().
				RoamingGuardApp.instance.currentCountryIso = tel.getNetworkCountryIso().toLowerCase();
				Log.d(TAG, "Current ISO Country code: " + RoamingGuardApp.instance.currentCountryIso);

				// Persisting happens only after a successful parse, so a blank or too-short
				// operator never overwrites the stored network.
				hasChanged = saveCurrentNetwork();
			} catch (IndexOutOfBoundsException e) {
				// A too short networkOperator makes substring fail. The blank mMccMnc
				// value is checked in isNetworkingApproved method.

				// All values are blank
				RoamingGuardApp.instance.mMcc = "";
				// A blank mMccMnc makes isNetworkingApproved return false, so an unparsable
				// network is never approved.
				RoamingGuardApp.instance.mMnc = "";
				RoamingGuardApp.instance.mMccMnc = "";
				RoamingGuardApp.instance.currentOperator = "";
				RoamingGuardApp.instance.currentOperatorName = "";
				RoamingGuardApp.instance.currentCountryIso = "";
			}
		} else {
			Log.d(TAG, "updateMccMnc() networkOperator == null");
		}
		
		Log.d(TAG, "MccMnc: " + RoamingGuardApp.instance.mMccMnc);

		return hasChanged;
	}

	/**
	 * Has current visiting network been changed
	 * 
	 * @return boolean
	 */
	private static boolean saveCurrentNetwork() {
		boolean hasChanged = false;

		// "000000" is only a first-run default. It differs from any parsed code, so the first
		// successful update always reports a change.
		String oldMccMnc = RoamingGuardApp.prefs.getString("current_network_mcc_mnc", "000000");

		// If MCC/MNC of current network has changed save new value
		if (!oldMccMnc.equals(RoamingGuardApp.instance.mMccMnc)) {
			SharedPreferences.Editor edit = RoamingGuardApp.prefs.edit();
			edit.putString("current_network_mcc_mnc", RoamingGuardApp.instance.mMccMnc);
			// commit() writes synchronously, so the new value is stored before the caller acts on
			// hasChanged.
			edit.commit();
			hasChanged = true;
		}
		Log.d(TAG, "Has network changed: " + hasChanged);
		return hasChanged;
	}

	/**
	 * Checks if network and SIM operator are different MCC+MNC network codes
	 * Compares MCC+MNC codes currentOperator and operator values.
	 * 
	 * @return isNational
	 */
	public static boolean isNetworkNationalRoaming() {
		boolean isNational = false;
		// Without SIM data, operator is blank and the comparison would always differ, so the check
		// requires a ready SIM.
		if (NetworkAndData.isSimCardDataReady()) {
			// Any difference between SIM operator and network operator counts, including an
			// MNC-only difference inside the same country.
			if (!RoamingGuardApp.instance.operator.equals(RoamingGuardApp.instance.currentOperator)) {
				isNational = true;
			}
		}
		return isNational;
	}

	/**
	 * Initialize Operator details details MNC+MCC code(like "24001"), name(like "Telia"), country code(like "se").
	 * SIM details are only read if the SIM is ready, otherwise they are blank.
	 */
	public static void initOperatorDetails() {
		TelephonyManager tel = (TelephonyManager) RoamingGuardApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM fields are read only in SIM_STATE_READY. In any other state they are blanked so
		// that later comparisons see empty strings instead of stale values.
		if (tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
			RoamingGuardApp.instance.operator = tel.getSimOperator();
			Log.d(TAG, "Home Network: " + RoamingGuardApp.instance.operator);

			RoamingGuardApp.instance.operatorName = tel.getSimOperatorName();
			Log.d(TAG, "Home Operator: " + RoamingGuardApp.instance.operatorName);

			RoamingGuardApp.instance.countryIso = tel.getSimCountryIso();
			Log.d(TAG, "ISO Country code: " + RoamingGuardApp.instance.countryIso);

			isSimCardDataReady = true;
		} else {
			isSimCardDataReady = false;
			RoamingGuardApp.instance.operator = "";
			RoamingGuardApp.instance.operatorName = "";
			RoamingGuardApp.instance.countryIso = "";
			Log.d(TAG, "initOperatorDetails() sim not ready: " + tel.getSimState());
		}
	}

	/**
	 * Check is SIM card data ready
	 */
	public static boolean isSimCardDataReady() {
		return isSimCardDataReady;
	}

	/**
	 * Returns true if mccMnc country is in the list
	 * 
	 * @param mccMnc
	 * @return isApproved
	 */
	public static boolean isNetworkingApproved(String mccMnc) {
		boolean isApproved = false;

		// An empty code is rejected up front, because substring(0, 3) would throw on it. A
		// non-empty code shorter than 3 characters would still throw.
		if (!mccMnc.equals("")) {
			String mcc = mccMnc.substring(0, 3);
			String mnc = mccMnc.substring(3);
			// There is no early exit: the whole include list is scanned and any single match
			// approves the network.
			for (int i = 0; i < RoamingGuardApp.instance.includeMccMncItems.size(); i++) {
				MccMncItem item = RoamingGuardApp.instance.includeMccMncItems.get(i);
				if (item.isOnlyMobileCountryCode()) {
					if (isMccPresent(item, mcc)) {
						isApproved = true;
					}
				} else {
					// For a network-specific entry only the first MCC in its list is compared, and
					// the MNC must match exactly.
					if (item.getMobileCountryCodes().get(0).equals(mcc) && item.getMobileNetworkCode().equals(mnc)) {
						isApproved = true;
					}
				}
			}
		}
		return isApproved;
	}

	/**
	 * Return boolean if MCC code was found the array of MCC codes
	 * 
	 * @param mMccMncItem
	 * @param approvedMcc
	 * @return boolean
	 */
	private static boolean isMccPresent(MccMncItem mMccMncItem, final String approvedMcc) {
		boolean result = false;
		// Returns true when approvedMcc equals any entry in the item's MCC list.
		final int m = mMccMncItem.getMobileCountryCodes().size();
		for (int i = 0; i < m; i++) {
			if (mMccMncItem.getMobileCountryCodes().get(i).equals(approvedMcc)) {
				result = true;
			}
		}
		return result;
	}
}
