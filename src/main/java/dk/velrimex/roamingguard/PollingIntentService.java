package dk.velrimex.roamingguard;

import android.app.IntentService;
import android.content.Intent;

import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.util.Log;

/**
 * Started by the repeating alarm of RoamingGuardApp.update_polling_alarm while the phone is
 * without network or roaming: reads the network again and applies the roaming rules.
 */
public class PollingIntentService extends IntentService {
	private static final String TAG = PollingIntentService.class.getSimpleName();

	public PollingIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent()");
		NetworkAndData.updateMccMnc();
		if (NetworkAndData.getNetworkStatus() == 0) {
			RoamingGuardApp.roamingRules.checkNoNetworkAvailable();
		} else {
			RoamingGuardApp.roamingRules.checkRoamingRules();
		}
	}
}
