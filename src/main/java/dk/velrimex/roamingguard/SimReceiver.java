/*
 * Reacts to a broadcast by refreshing the SIM operator details when the SIM is ready, then starts
 * the polling alarm if auto-connect is on, the device is roaming and the current MCC/MNC is not on
 * the approved list.
 */
package dk.velrimex.roamingguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.util.Log;

public class SimReceiver extends BroadcastReceiver {
	private final static String TAG = SimReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		// RoamingGuardApp.onCreate sets instance and prefs; Android creates the application before
		// delivering a broadcast.
		TelephonyManager telephony = (TelephonyManager) RoamingGuardApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephony.getSimState()==TelephonyManager.SIM_STATE_READY) {
			NetworkAndData.initOperatorDetails();
		}
		SharedPreferences prefs = RoamingGuardApp.prefs;
		// onCreate resets automatically_connnect to false on Lollipop and later at each start.
		if(prefs.getBoolean("automatically_connnect", false)&&telephony.isNetworkRoaming()&&(!NetworkAndData.isNetworkingApproved(RoamingGuardApp.instance.mMccMnc))) {
			Log.d(TAG, "Start polling since network is roaming");
			// The alarm repeats every 15 s before Lollipop and every 30 s from Lollipop on.
			RoamingGuardApp.instance.update_polling_alarm(true);
		}
	}

}
