/*
 * Builds diagnostic text and opens an email chooser for sending reports. createBuildInfo joins
 * package version, device and OS data, the Android ID, locale and SIM/network fields read from the
 * app instance. sendInformation wraps subject and text in a plain-text send intent with a fixed
 * recipient.
 */
package dk.velrimex.roamingguard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;

public class Utils {

  private final static String TAG = Utils.class.getSimpleName();

  public static void sendInformation(Activity activity, final String subject, final String text) {
    Log.d(TAG, "sendInformation()");
    String[] recipients = {"support@mail.example"};
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
    // The chooser lets the user pick any app that handles ACTION_SEND with text/plain.
    activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
  }

  public static String createBuildInfo(Context context) {
    Log.d(TAG, "createBuildInfo()");
    // Each section ends with a newline except the last. The settings and network parts are
    // appended at the end.
    return "Packagename: " + context.getPackageName() + " Version: " + createAppVersion(context)
        + "\nDevicemodel: " + Build.MODEL + " " + Build.PRODUCT + "\n" + "Android v"
        + Build.VERSION.RELEASE + "\n" + "SDK: " + Build.VERSION.SDK_INT + "\n" + "Android_ID: "
        + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "\n"
        + createSettingsInfo(context) + "\n" + createNetworkInfo(context);
  }

  public static String createAppVersion(Context context) {
    Log.d(TAG, "createAppVersion()");
    String version;
    PackageManager pm = context.getPackageManager();

    try {
      // Flags 0 request only the basic package info, which includes versionName.
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      version = packageInfo.versionName;
    } catch (Exception e) {
      Log.startLogCeAct(e);
      version = "Unknown";
    }

    return version;
  }

  public static String createSettingsInfo(Context context) {
    Log.d(TAG, "createSettingsInfo()");
    StringBuilder builder = new StringBuilder();
    builder.append("Locale: ").append(context.getResources().getConfiguration().locale);
    return builder.toString();
  }

  public static String createNetworkInfo(Context context) {
    Log.d(TAG, "createNetworkInfo()");
    // Reads the SIM and current-network fields from the app instance. Values are printed as they
    // are, including null.
    return "SIM Home Network: " + RoamingGuardApp.instance.operator + "\n" +
        "SIM Home Operator: " + RoamingGuardApp.instance.operatorName + "\n" +
        "SIM ISO Country code: " + RoamingGuardApp.instance.countryIso + "\n" +
        "Current Network: " + RoamingGuardApp.instance.currentOperator + "\n" +
        "Current Operator: " + RoamingGuardApp.instance.currentOperatorName + "\n" +
        "Current ISO Country code: " + RoamingGuardApp.instance.currentCountryIso;
  }
}
