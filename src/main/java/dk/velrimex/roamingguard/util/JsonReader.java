/*
 * Reads the bundled list of mobile country codes from JSON text and turns it into a sorted
 * MccItemsList. readInputStreamAsString supplies that text from a stream, and parseMccItems
 * consumes it. The parse first compares the JSON's version with the one stored in preferences, so
 * saved included items are cleared before the new list is used.
 */
package dk.velrimex.roamingguard.util;

import android.content.SharedPreferences;

import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.logic.MccItemsList;
import dk.velrimex.roamingguard.logic.MccMncItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {

  private final static String TAG = JsonReader.class.getSimpleName();

  public static MccItemsList parseMccItems(String jSonString) throws JSONException {
    Log.d(TAG, "parseMccItems");
    MccItemsList list = new MccItemsList();
    JSONArray mcc_items = new JSONObject(jSonString).getJSONArray("mcc_items");
    final int max = mcc_items.length();
    // Element 0 of "mcc_items" holds only the version pair, and every later element is a country
    // entry. An empty array makes getJSONObject(0) throw JSONException.
    final int versionMajor = mcc_items.getJSONObject(0).getInt("versionMajor");
    final int versionMinor = mcc_items.getJSONObject(0).getInt("versionMinor");
    // Runs before any item is built, so a major bump clears the saved included items before the
    // new list replaces them.
    checkVersionNumber(versionMajor, versionMinor);
    list.setVersionMajor(versionMajor);
    list.setVersionMinor(versionMinor);
    /*
     * Bypass the first because it contains version numbers
     */
    for (int i = 1; i < max; i++) {
      MccMncItem item = new MccMncItem();
      ArrayList<String> mcc = new ArrayList<>();
      JSONArray mobileCountryCodes = mcc_items.getJSONObject(i).getJSONArray("mobileCountryCodes");
      final int maxMCC = mobileCountryCodes.length();
      final String countryCodeShort = mcc_items.getJSONObject(i).getString("countryCodeShort");
      item.setCountryCodeShort(countryCodeShort);
      item.setCountryName(RoamingGuardApp.instance.getCountryName(countryCodeShort));
      for (int j = 0; j < maxMCC; j++) {
        mcc.add(mobileCountryCodes.getString(j));
        // The same list is set again on each pass, so the item ends up with all codes. If the
        // array is empty, the setter is never called.
        item.setMobileCountryCodes(mcc);
      }
      // JSON entries carry no network code, so each item gets "0".
      item.setMobileNetworkCode("0");
      list.setMccItem(item);
    }
    /*
     * Sort the list
     */
    list.sort();
    return list;
  }

  /*
   * Delete the preference array when a new version of the json has been
   * introduced.
   */
  private static void checkVersionNumber(final int curr_major, final int curr_minor) {
    int saved_major = RoamingGuardApp.prefs.getInt("json_mcc_list_version_major", 0);
    // A missing key reads as 0, so the first run with major 1 or more clears items. Only a larger
    // major triggers this: saved 2 with current 2 does nothing even if the minor changed, and the
    // minor is then not stored.
    if (saved_major < curr_major) {
      RoamingGuardApp.instance.deleteIncludeMccMncItems();
      SharedPreferences.Editor editor = RoamingGuardApp.prefs.edit();
      editor.putInt("json_mcc_list_version_major", curr_major);
      editor.putInt("json_mcc_list_version_minor", curr_minor);
      editor.commit();
    }
  }

  public static String readInputStreamAsString(InputStream is) throws IOException,
      UnsupportedEncodingException {
    final int bufferSize = 12288;
    final char[] buffer = new char[bufferSize];
    final StringBuilder out = new StringBuilder();
    Reader in = new InputStreamReader(is, "UTF-8");
    // Loops until read returns -1 at end of stream. A zero-length read appends nothing.
    for (;;) {
      int rsz = in.read(buffer, 0, buffer.length);
      if (rsz < 0) break;
      if (rsz > 0) out.append(buffer, 0, rsz);
    }
    // Closing the reader also closes the wrapped InputStream.
    in.close();
    return out.toString();
  }
}
