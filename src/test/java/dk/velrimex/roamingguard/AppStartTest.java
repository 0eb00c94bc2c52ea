package dk.velrimex.roamingguard;

import static dk.velrimex.roamingguard.Screens.app;
import static dk.velrimex.roamingguard.Screens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import dk.velrimex.roamingguard.logic.MccMncItem;
import dk.velrimex.roamingguard.logic.RoamingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startLoadsTheCountriesAndTheApprovedListAndStartsTheGuardOnlyWithAList() {
		assertEquals(237, RoamingGuardApp.mccItems.getMccItems().size());
		assertEquals("Afghanistan", RoamingGuardApp.mccItems.getMccItems().get(0).getCountryName());
		// Every country has its name and flag, or the lookup would open the error screen.
		for (MccMncItem country : RoamingGuardApp.mccItems.getMccItems()) {
			RoamingGuardApp.MccItemResId ids = app().getMccItemResId(country.getCountryCodeShort(), country.getMobileCountryCodes().get(0));
			assertNotEquals(country.getCountryCodeShort(), R.drawable.country_unknown_micro, ids.flagImageResourceId);
		}
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull("nothing to guard", shadowOf(app()).getNextStartedService());

		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		shadowOf(app()).clearStartedServices();
		app().onCreate();
		assertEquals(1, app().includeMccMncItems.size());
		assertEquals("01", app().includeMccMncItems.get(0).getMobileNetworkCode());
		assertEquals(RoamingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		RoamingGuardApp.prefs.edit().putBoolean("roaming_guard_enabled", false).commit();
		app().onCreate();
		assertNull("guard off", shadowOf(app()).getNextStartedService());
	}
}
