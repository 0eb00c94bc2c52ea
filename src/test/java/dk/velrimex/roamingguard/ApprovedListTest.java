package dk.velrimex.roamingguard;

import static dk.velrimex.roamingguard.Screens.app;
import static dk.velrimex.roamingguard.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.velrimex.roamingguard.logic.MccItemsList;
import dk.velrimex.roamingguard.logic.MccMncItem;
import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.util.JsonReader;
import dk.velrimex.roamingguard.util.ObjectSerializer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules of the approved list: which networks it approves, and how it is kept. */
@RunWith(RobolectricTestRunner.class)
public class ApprovedListTest {

	@Test
	public void countryItemsApproveEveryNetworkOfTheirCodesAndNetworkItemsOnlyTheirOwn() {
		app().includeMccMncItems.add(item("US", "United States", "0", "310", "311"));
		app().includeMccMncItems.add(item("DK", "Denmark", "01", "238"));

		assertTrue(NetworkAndData.isNetworkingApproved("311480"));
		assertTrue(NetworkAndData.isNetworkingApproved("23801"));
		assertFalse(NetworkAndData.isNetworkingApproved("23802"));
		assertFalse(NetworkAndData.isNetworkingApproved("24001"));
		assertFalse("no network code", NetworkAndData.isNetworkingApproved(""));
	}

	@Test
	public void itemsOfTheSameCountryAndNetworkAreOneItem() {
		MccMncItem denmark = item("DK", "Denmark", "01", "238");
		assertEquals(denmark, item("DK", "Denmark", "01", "238", "239"));
		assertEquals(denmark.hashCode(), item("DK", "Denmark", "01", "238", "239").hashCode());
		assertNotEquals(denmark, item("DK", "Denmark", "02", "238"));
		assertNotEquals(denmark, item("SE", "Sweden", "01", "240"));

		app().addIncludeMccMncItem(denmark);
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		assertEquals(1, app().includeMccMncItems.size());
		assertEquals("The network is already approved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStoredListComesBackAndCorruptDataEmptiesIt() throws Exception {
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		String stored = RoamingGuardApp.prefs.getString("include_mcc_mnc_items", null);
		assertEquals(app().includeMccMncItems, ObjectSerializer.deserialize(stored));

		assertNull(ObjectSerializer.deserialize("zz" + stored));
		assertTrue(app().includeMccMncItems.isEmpty());
		assertEquals(new ArrayList<MccMncItem>(), ObjectSerializer.deserialize(RoamingGuardApp.prefs.getString("include_mcc_mnc_items", null)));

		// An empty stored value starts as an empty list.
		RoamingGuardApp.prefs.edit().putString("include_mcc_mnc_items", "").commit();
		app().onCreate();
		assertEquals(new ArrayList<MccMncItem>(), app().includeMccMncItems);
	}

	@Test
	public void aNewMajorVersionOfTheCountryListClearsTheApprovedList() throws Exception {
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		String countries = "{\"mcc_items\": [{\"versionMajor\": %d, \"versionMinor\": 5}, "
				+ "{\"countryCodeShort\": \"SE\", \"mobileCountryCodes\": [\"240\"]}]}";

		MccItemsList list = JsonReader.parseMccItems(String.format(countries, 1));
		assertEquals("Sweden", list.getMccItems().get(0).getCountryName());
		assertEquals("0", list.getMccItems().get(0).getMobileNetworkCode());
		assertEquals("same major version", 1, app().includeMccMncItems.size());

		JsonReader.parseMccItems(String.format(countries, 2));
		assertTrue(app().includeMccMncItems.isEmpty());
		assertEquals(2, RoamingGuardApp.prefs.getInt("json_mcc_list_version_major", 0));
	}
}
