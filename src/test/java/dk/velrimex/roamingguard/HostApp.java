package dk.velrimex.roamingguard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's part, not the app's: Roaming Guard as Robolectric runs it, on a phone whose device
 * state is there before the app starts, as on a real one. robolectric.properties names this
 * application, so the start and every test begin here: a Danish SIM at home on its own network,
 * mobile data on, data roaming off and the battery at 80%.
 */
public class HostApp extends RoamingGuardApp {

	/** A test may hand in the ConnectivityManager of an older phone. */
	static ConnectivityManager connectivity;

	@Override
	public Object getSystemService(String name) {
		return connectivity != null && CONNECTIVITY_SERVICE.equals(name) ? connectivity : super.getSystemService(name);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		connectivity = null;
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80);
		base.sendStickyBroadcast(battery);
		Settings.Global.putInt(base.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
		TelephonyManager tel = (TelephonyManager) base.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowTelephonyManager phone = shadowOf(tel);
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setSimOperator("23801");
		phone.setSimOperatorName("TDC");
		phone.setSimCountryIso("dk");
		// ConnectivityManager.getMobileDataEnabled asks the data subscription's TelephonyManager.
		phone.setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tel);
		phone.setDataEnabled(true);
		network(base, "23801", "TDC", "dk", false);
	}

	/** The phone registers on a mobile network, roaming or not, with a data connection. */
	public static void network(Context context, String mccMnc, String name, String iso, boolean roaming) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setNetworkOperator(mccMnc);
		phone.setNetworkOperatorName(name);
		phone.setNetworkCountryIso(iso);
		phone.setIsNetworkRoaming(roaming);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		info.setRoaming(roaming);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Android creates lifecycle-process's provider as the process starts; Robolectric does not. */
	public static void startProcessLifecycle(Context context) {
		ProviderInfo info = new ProviderInfo();
		info.authority = context.getPackageName() + ".lifecycle-process";
		new ProcessLifecycleOwnerInitializer().attachInfo(context, info);
	}
}
