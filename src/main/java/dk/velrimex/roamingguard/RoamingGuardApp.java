package dk.velrimex.roamingguard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import dk.velrimex.roamingguard.logic.DataUsage;
import dk.velrimex.roamingguard.logic.MccItemsList;
import dk.velrimex.roamingguard.logic.MccMncItem;
import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.logic.RoamingRules;
import dk.velrimex.roamingguard.logic.RoamingRulesNew;
import dk.velrimex.roamingguard.logic.RoamingRulesOld;
import dk.velrimex.roamingguard.logic.RoamingService;
import dk.velrimex.roamingguard.ui.MainActivity;
import dk.velrimex.roamingguard.ui.RoamingDialogAct;
import dk.velrimex.roamingguard.util.JsonReader;
import dk.velrimex.roamingguard.util.Log;
import dk.velrimex.roamingguard.util.ObjectSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Application singleton that holds shared state for the app. The static fields are set in
 * onCreate, and the receivers and other classes read them through instance and prefs, so nothing
 * may use them before onCreate has run.
 */
public class RoamingGuardApp extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener{

	private static final String TAG = RoamingGuardApp.class.getSimpleName();
	public static RoamingGuardApp instance = null;
	public static SharedPreferences prefs = null;
	public BroadcastReceiver mConnReceiver;
	public String mMcc, mMnc, mMccMnc ;
	public boolean noConnectivity;
	public Exception e;
	public ArrayList<MccMncItem> includeMccMncItems;
	public static MccItemsList mccItems;
	public static DataUsage dataUsage;
	public static RoamingRules roamingRules; 
	public int batteryLevel;
	/**
	 * Set in onCreate from the platform version: 15000 ms below Lollipop and 30000 ms from
	 * Lollipop on. update_polling_alarm reads it, so the alarm must not be scheduled before
	 * onCreate.
	 */
	private static int POLLING_INTERVAL_IF_DISCONNECTED_MS;
	public String operator; //MCC followed by MNC of the SIM operator
	public String countryIso; //the iso country code equivalent of the SIM provider's country code
	public String operatorName; //Name of subscrition provider of the card in the device
	public String currentCountryIso;
	public String currentOperator;
	public String currentOperatorName; //Name of subscrition provider of the currently in service
	
	/**
	 * Class for returning groups of resource ID's.
	 * Method getMccItemResId returns the following.
	 *
	 */
	public class MccItemResId {
		public int flagImageResourceId;
		public int countryResourceId;
		public String countryShortCode;
		public String mobileCountryCodes;
	}
	
	/**
	 * onAttachBaseContext attaches context to Base Context.
	 * @param base
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	/**
	 * onCreate which is called when application starts.
	 */
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		// Must be assigned before anything below reads RoamingGuardApp.instance, for example the
		// NetworkAndData calls and startRoamingService.
		instance = this;
		// get shared preferences and register a shared preference listener
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		dataUsage = new DataUsage();
		dataUsage.init();

		//RoamingRules() determine which Roaming rules to apply based on Android version
		if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.LOLLIPOP) {
			// Pre-Lollipop devices use the older rule set and poll every 15 seconds when
			// disconnected.
			POLLING_INTERVAL_IF_DISCONNECTED_MS = 15000;
			roamingRules = new RoamingRulesOld();
		} 
		else {
			POLLING_INTERVAL_IF_DISCONNECTED_MS = 30000;
			roamingRules = new RoamingRulesNew();
		}
		includeMccMncItems = new ArrayList<MccMncItem>();
		ArrayList<MccMncItem> excludeMccMncItems = new ArrayList<MccMncItem>();

		// create a receiver for connectivity events
		mConnReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// A missing extra is read as connected (false).
				noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				Log.d(TAG, "onReceive");
				debugIntent(intent);
					
				// Rules are re-checked only when the MCC/MNC changed or the network status equals
				// 2.
				if (NetworkAndData.updateMccMnc() || (NetworkAndData.getNetworkStatus() == 2)) {
					roamingRules.checkRoamingRules();
				}
				// Always broadcast afterwards, so listeners refresh even when no rule check ran.
				context.sendBroadcast(new Intent("dk.velrimex.roamingguard.NEW_STATUS"));
			}
		};
		
        // ACTION_BATTERY_CHANGED is sticky, so this receiver keeps batteryLevel current. A missing
        // level is stored as -1.
        registerReceiver(new BroadcastReceiver() { 
            public void onReceive(Context context, Intent intent) { 
            	batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 

		
        // Seeds batteryLevel at once, because the receiver above may not have fired yet.
        batteryLevel = getMyBatteryLevel();

		int mccItemsResId = getResources().getIdentifier("mcc_items", "raw", getPackageName());
		// getIdentifier returns 0 when the resource is absent; the app treats that as fatal.
		if( mccItemsResId == 0) {
			throw new InternalError("mcc_items is missing");
		}
		try {
			InputStream in_s = getResources().openRawResource(mccItemsResId);
			mccItems = JsonReader.parseMccItems(JsonReader.readInputStreamAsString(in_s));
			in_s.close();
		} catch (Exception e) {
			// A parse failure is only logged. mccItems stays null and later lookups fall into
			// their catch blocks.
			Log.startLogCeAct(e);
		}

		// load include MCC & MNC list
		try {
			// get include mcc/mnc list
			includeMccMncItems = (ArrayList<MccMncItem>) ObjectSerializer.deserialize(
					prefs.getString("include_mcc_mnc_items", ObjectSerializer.serialize(new ArrayList<MccMncItem>())));
			// A null result triggers one retry with the same key and default, which reads the empty
			// list stored in place of unreadable data; an empty stored value gives an empty list.
			if (includeMccMncItems == null) {
				includeMccMncItems = (ArrayList<MccMncItem>) ObjectSerializer.deserialize(
						prefs.getString("include_mcc_mnc_items", ObjectSerializer.serialize(new ArrayList<MccMncItem>())));
				if (includeMccMncItems == null) includeMccMncItems = new ArrayList<MccMncItem>();
			}
		} catch (IOException e) {
			// A corrupt stored list stops startup with an Error instead of falling back to an
			// empty list.
			throw new Error(e);
		}

		
		// get network operator network type and operator details
		NetworkAndData.updateMccMnc();
		NetworkAndData.getNetworkType();
		NetworkAndData.initOperatorDetails();

		// From Lollipop on, both auto-connect preferences are forced off on every start, whatever
		// the user last chose.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("automatically_connnect", false);
			editor.putBoolean("automatically_connnect_battery_low", false);
			editor.commit();
		}
		

		// start in roaming guard service
		if(prefs.getBoolean("roaming_guard_enabled", true)) {			
			// The service starts only if the guard is enabled (default true) and at least one
			// network is tracked.
			if(!instance.includeMccMncItems.isEmpty()) {
				startRoamingService();
			}
		}
	}

	/**
	 * onTerminate is called when application terminates.
	 */
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "onTerminate");
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * onSharedPreferenceChanged listens for changes in Shared Preference.
	 * @param preferences   Instance of Shared preference
	 * @param key           Key string
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
										  final String key) {
		Log.d(TAG, "onSharedPreferenceChanged()");
		// A change of the approved list starts the guard, which onCreate starts only for a stored list.
		if ("include_mcc_mnc_items".equals(key) && preferences.getBoolean("roaming_guard_enabled", true)
				&& !includeMccMncItems.isEmpty()) {
			startRoamingService();
		}
	}
	
	/**
	 * getApplicationVersion gets version code and name.
	 * @return Version Name
	 */
	public String getApplicationVersion() {
		Log.d(TAG, "getApplicationVersion");
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Package not found", e);
		}
		return version;
	}
	
	/**
	 * startRoamingService start RoamingService.
	 */
	public void startRoamingService() {
		Log.d(TAG, "startRoamingService()");
		Intent intent = new Intent(this, RoamingService.class);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}
	
	/**
	 * stopRoamingService stops RoamingService.
	 */
	public void stopRoamingService() {
		Log.d(TAG, "stopRoamingService()");
		stopService(new Intent(this, RoamingService.class));
	}
	
	/**
	 * sendNotification sends notification.
	 * @param message	message to notify
	 */
	public void sendNotification(String message) {
		Log.d(TAG, "sendNotification(): " + message);
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(this);
					
		builder.setContentTitle(getText(R.string.app_name) + " " + getText(R.string.blocked));
		builder.setContentText(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentIntent(pintent);
		builder.setAutoCancel(true);
		Notification notification = builder.build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ID 1 is fixed, so a new blocked notice replaces the previous one. clearNotifications
		// cancels it.
		notificationManager.notify(1, notification);

	}
	
	/**
	 * sendAdvancedNotification
	 * @param is_block		boolean to check for blocking notification
	 */
	public void sendAdvancedNotification(boolean is_block) {
		Log.d(TAG, "sendAdvancedNotification(): " + is_block);
		
		String subject = getText(R.string.app_name) + " " + getText(R.string.allowed);
		String message = "";
		String tickerText = "";
		// The is_block branch uses this value as the LED colour.
		int c_red = -947956;
		int c_white = Color.WHITE;
		// The alpha byte is 0. Both branches below overwrite this value before it is used.
		int ledColor = 0x00ffaa00;
		int icon = R.drawable.ic_notification;
		
							
		if (is_block) {
			message += getText(R.string.terminated);
			tickerText += getText(R.string.automatically_connnect_true);
			ledColor = c_red;
			icon = R.drawable.ic_warning;
		} 
		else {
			message += getText(R.string.initiated);
			tickerText += getText(R.string.not_allowed);
			ledColor = c_white;
		}
		
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	
		NotificationCompat.Builder builder =  new NotificationCompat.Builder(this);
		builder.setContentTitle(subject);
		builder.setWhen(System.currentTimeMillis()); 
		builder.setContentText(message); 
		builder.setSmallIcon(icon);
		builder.setTicker(tickerText); 
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// LED on for 300 ms and off for 100 ms.
		builder.setLights(ledColor, 300, 100);
		builder.setContentIntent(pintent);
		builder.setAutoCancel(true);
		Notification notification = builder.build();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// ID 2 keeps this separate from sendNotification, so one never replaces the other.
		notificationManager.notify(2, notification);

	}

	/**
	 * addIncludeMccMncItem adds mobile country codes to the list.
	 * @param pack		instance of MccMncItem
	 */
	public void addIncludeMccMncItem(MccMncItem pack) {
		// Duplicate detection relies on MccMncItem equality. A duplicate is not stored and the
		// user is told it is already tracked.
		if (!includeMccMncItems.contains(pack)) {
			includeMccMncItems.add(pack);

			// save mcc & mnc pair to shared preferences
			SharedPreferences.Editor editor = prefs.edit();
			try {
				// If serialising fails, the stack trace is printed and commit still runs. The
				// in-memory list then holds the item but the stored copy does not.
				editor.putString("include_mcc_mnc_items", ObjectSerializer.serialize(includeMccMncItems));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
			Toast.makeText(this, getString(R.string.network_tracked),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.network_is_already_traced),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * addHomeNetworkOnce adds the home network of the SIM card to the list once
	 * @return true if network has been added
	 */
	@SuppressWarnings("static-access")
	public boolean addHomeNetworkOnce() {
		boolean added = false;

		// The home network is added at most once: the flag is set after the first success and
		// never cleared here.
		if(!prefs.getBoolean("home_network_added", false)) {
			if(NetworkAndData.isSimCardDataReady()) {
				MccMncItem item;
				String mcc ="";
				String mnc ="";
				String csc="";
				item = new MccMncItem();

				// The operator string is taken as a 3-digit MCC followed by the MNC, for example
				// "23801" gives MCC "238" and MNC "01". The SIM data must be ready so operator and
				// countryIso are not null.
				mcc=operator.substring(0,3);//Mobile Country Code
				mnc=operator.substring(3);
				csc=countryIso.toUpperCase();

				ArrayList<String> mobileCountryCodes = new ArrayList<String>();
				mobileCountryCodes.add(mcc);
				item.setMobileCountryCodes(mobileCountryCodes);
				item.setMobileNetworkCode(mnc);
				item.setCountryCodeShort(csc);

				item.setCountryName(instance.getCountryName(item.getCountryCodeShort()));
				instance.addIncludeMccMncItem(item);

				instance.debugLogItem(item);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("home_network_added", true);
				editor.commit();

				added = true;
			}
		}
		return added;
	}

	/**
	 * deleteIncludeMccMncItem remove mobile country codes and 
	 * mobile network code from the list.
	 * @param pack
	 */	
	public void deleteIncludeMccMncItem(MccMncItem pack) {
		if (includeMccMncItems.contains(pack)) {
			// remove(Object) drops only the first equal item.
			includeMccMncItems.remove(pack);
			// save mcc & mnc pair to shared preferences
			SharedPreferences.Editor editor = prefs.edit();
			try {
				editor.putString("include_mcc_mnc_items", ObjectSerializer.serialize(includeMccMncItems));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
			Toast.makeText(this, getString(R.string.network_deleted),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "network can not be deleted",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * deleteIncludeMccMncItems deletes mobile codes
	 */	
	public void deleteIncludeMccMncItems() {
		if (!includeMccMncItems.isEmpty()) {
			includeMccMncItems.clear();
			// save mcc & mnc pair to shared preferences
			SharedPreferences.Editor editor = prefs.edit();
			try {
				editor.putString("include_mcc_mnc_items", ObjectSerializer.serialize(includeMccMncItems));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
			Toast.makeText(this, "List is deleted",
					Toast.LENGTH_LONG).show();
		} else {
			// An empty list is still written back to preferences, so the stored key always ends up
			// holding an empty list.
			Toast.makeText(this, "List  can not be deleted",
					Toast.LENGTH_LONG).show();
			// save mcc & mnc pair to shared preferences
			SharedPreferences.Editor editor = prefs.edit();
			try {
				editor.putString("include_mcc_mnc_items", ObjectSerializer.serialize(includeMccMncItems));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
			Toast.makeText(this, "serialize a new",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * getMccItemResId returns resource ID's for mobile country code.
	 * @param cSc    country short code
	 * @param mCc    Mobile Country Code
	 * @return       flag and country name resource ID's and codes of the matching country
	 */
	public MccItemResId getMccItemResId(String cSc, String mCc) {
		// If no entry matches, the prefixes stay "flag_" and "country_". The reflection lookup
		// then fails and the unknown-country resources are returned.
		MccItemResId retVal = new MccItemResId();
		try {
			String resPrefix_flag="flag_";
			String resPrefix_country="country_";
			short i,j;
			// find flag resource id
			for (i = 0, j = 0; i < mccItems.getMccItems().size(); i++, j = 0) {
				for (j = 0; j < mccItems.getMccItems().get(i).getMobileCountryCodes().size(); j++) {
					// The match is case-sensitive: cSc must have the same case as the stored short
					// code.
					if (mccItems.getMccItems().get(i).getCountryCodeShort().equals(cSc) && mccItems.getMccItems().get(i).getMobileCountryCodes().get(j).equals(mCc)) {
						resPrefix_flag = "flag_" + mccItems.getMccItems().get(i).getCountryCodeShort().toLowerCase();
						resPrefix_country = "country_" + mccItems.getMccItems().get(i).getCountryCodeShort().toLowerCase();
						retVal.countryShortCode = mccItems.getMccItems().get(i).getCountryCodeShort().toUpperCase();
						retVal.mobileCountryCodes = "";
						for (int k = 0; k < mccItems.getMccItems().get(i).getMobileCountryCodes().size(); k++ ) {
							retVal.mobileCountryCodes += mccItems.getMccItems().get(i).getMobileCountryCodes().get(k) + " ";
						}
						break;
					}
				}
				// j stops below the size only after the inner break, which marks a match and ends
				// the outer loop.
				if(j < mccItems.getMccItems().get(i).getMobileCountryCodes().size()) {
					break;
				}

			}

			// The resource name is built from the lower-cased short code, e.g. "dk" gives flag_dk.
			// A missing field throws and falls into the catch block.
			retVal.flagImageResourceId = R.drawable.class.getDeclaredField(resPrefix_flag).getInt(this);
			retVal.countryResourceId = R.string.class.getDeclaredField(resPrefix_country).getInt(this);
		} catch (Exception e) {
			retVal.flagImageResourceId = R.drawable.country_unknown_micro;
			retVal.countryResourceId = R.string.country_unknown;
			Log.startLogCeAct(e);
		}
		return retVal;
	}
	
	/** getFlagImageResourceId returns resource ID's for flag image
	 * @param cSc    country short code
	 * @param mCc    Mobile Country Code
	 * @return       flag image resource ID, based on params
	 */
		public int getFlagImageResourceId(String cSc, String mCc) {
			int retValFlag = 0;
			try {
				String resPrefixFlag="flag_";
				// find flag resource id
				for (short i = 0, j = 0; i < mccItems.getMccItems().size(); i++, j = 0) {
					for (j = 0; j < mccItems.getMccItems().get(i).getMobileCountryCodes().size(); j++) {
						// Unlike getMccItemResId, the stored code is lower-cased before comparing,
						// so cSc must be lower case to match.
						if (mccItems.getMccItems().get(i).getCountryCodeShort().toLowerCase().equals(cSc) && 
								mccItems.getMccItems().get(i).getMobileCountryCodes().get(j).equals(mCc)) {
							resPrefixFlag = "flag_" + mccItems.getMccItems().get(i).getCountryCodeShort().toLowerCase();
							break;
						}
					}
					if(j < mccItems.getMccItems().get(i).getMobileCountryCodes().size())
						break;
				}
				retValFlag = R.drawable.class.getDeclaredField(resPrefixFlag).getInt(this);
			} catch (Exception e) {
				retValFlag = R.drawable.country_unknown_micro;
				Log.startLogCeAct(e);
			}
			return retValFlag;
	}
	
	/** getCountryName returns string Name of country
	 * @param cSc     country short code
	 * @return 	      countryName string
	 */
	public String getCountryName(String cSc) {
		String returnValue;
		String resPrefixCountry;
		// cSc must not be null, since toLowerCase runs outside the try block.
		resPrefixCountry = "country_" + cSc.toLowerCase(); //get lower case country name


		//generate name of resource and ID based on Country Code
		try {
			int country_id = R.string.class.getDeclaredField(resPrefixCountry).getInt(this);
			returnValue = getResources().getString(country_id);
		} catch (Exception e) {
			returnValue = getResources().getString(R.string.country_unknown);
			// An unknown country code also calls turnOffNetwork, not just a fallback name.
			roamingRules.turnOffNetwork();
			Log.startLogCeAct(e);

		}
		return returnValue;
	}
	
	/**
	 * debug what intent is
	 * @param intent		instance of intent
	 */
	private void debugIntent(Intent intent) {
	}
	
	/**
	 * debug data stored in MccMnc item
	 * @param item		instance of MccMncItem
	 */
	public void debugLogItem(MccMncItem item) {
		Log.d(TAG, "-----");
		for (int m = 0; m < item.getMobileCountryCodes().size(); m++) {
			Log.d(TAG, "MCC: " + item.getMobileCountryCodes().get(m));
		}
		Log.d(TAG, "MNC: " + item.getMobileNetworkCode());
		Log.d(TAG, "CSC: " + item.getCountryCodeShort());
		Log.d(TAG, "-----");
	}
	public static void activityResumed() {
		// nothing to do here
	}

	public static void activityPaused() {
		// nothing to do here
	}
	
	public void update_polling_alarm(boolean on) {
		Log.d(TAG, "update_polling_alarm()");
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);  
		// Flags 0 with request code 0 return the same PendingIntent each time, so cancel finds the
		// alarm that was started.
		PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, PollingIntentService.class), 0);   
		if (on) {
			Log.d(TAG, "Start alarm");
			// The alarm is inexact and uses RTC, so it does not wake the device. It first fires
			// now and then roughly every POLLING_INTERVAL_IF_DISCONNECTED_MS.
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), POLLING_INTERVAL_IF_DISCONNECTED_MS, pi);
		} else {
			Log.d(TAG, "Stop alarm");
			am.cancel(pi);  			
		}
	}
	
	
    private int getMyBatteryLevel() {
        Context context = getApplicationContext();
    	// Passing a null receiver only reads the sticky battery intent and registers nothing.
    	Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    	}
	
	/**
	 * Returns true unless the battery-low preference is false and the level is below 20. An
	 * unknown level of -1 therefore counts as low.
	 */
	public boolean isBatteryLowAndAutoConnectAllowed() {			
		boolean batteryLevelAllowConnect = true;
		batteryLevelAllowConnect = prefs.getBoolean("automatically_connnect_battery_low", true);
		if(!batteryLevelAllowConnect) {
			if(instance.batteryLevel<20) {
				batteryLevelAllowConnect = false;				
			}
			else {
				batteryLevelAllowConnect = true;
			}
		}
		return	batteryLevelAllowConnect;	
	}
	
	public  void rateTheApp() {
		String str = getApplicationContext().getPackageName();		  
		Uri uri = Uri.parse("market://details?id="+str);		  
		Intent searchForApp = new Intent(Intent.ACTION_VIEW,uri);		  
		searchForApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		try{	    
			startActivity(searchForApp);		 	 
		} 
		catch (Exception e){	   	
			Log.d(TAG, e.toString());   
			// Falls back to the web store page when no app handles the market: URI. An exception
			// from this second launch is not caught.
			Uri altUri = Uri.parse("http://play.google.com/store/apps/details?id="+str);		    
			Intent altApp = new Intent(Intent.ACTION_VIEW,altUri);		    
			altApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);    
			startActivity(altApp);		  
		}
	}

	public  void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) 
				instance.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		notificationManager.cancel(2);
	}

	public void setRoamingActivity(String whatDialog) {
		// Roaming settings are shown before the dialog activity starts on top as a fresh task.
		NetworkAndData.displayRoamingSettings(instance);
		Intent intent = new Intent(instance,RoamingDialogAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("whatDialog", whatDialog);
		instance.startActivity(intent);
	}


}
