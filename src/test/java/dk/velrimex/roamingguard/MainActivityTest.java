package dk.velrimex.roamingguard;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dk.velrimex.roamingguard.Screens.alert;
import static dk.velrimex.roamingguard.Screens.app;
import static dk.velrimex.roamingguard.Screens.click;
import static dk.velrimex.roamingguard.Screens.fragment;
import static dk.velrimex.roamingguard.Screens.idle;
import static dk.velrimex.roamingguard.Screens.item;
import static dk.velrimex.roamingguard.Screens.launch;
import static dk.velrimex.roamingguard.Screens.nextActivityClass;
import static dk.velrimex.roamingguard.Screens.notification;
import static dk.velrimex.roamingguard.Screens.polling;
import static dk.velrimex.roamingguard.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import dk.velrimex.roamingguard.logic.MccMncItem;
import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.logic.RoamingService;
import dk.velrimex.roamingguard.ui.MainActivity;
import dk.velrimex.roamingguard.ui.PrefsFragment;
import dk.velrimex.roamingguard.ui.RoamingDialogAct;
import dk.velrimex.roamingguard.util.ObjectSerializer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstRunAsksForTheDisclaimerThenAddsTheHomeNetworkOnce() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Turned, it still shows the disclaimer over the list dialog.
		controller.recreate();
		idle();
		MainActivity first = controller.get();
		assertEquals(Arrays.asList("AddCountriesDialog", "DisclaimerDialog"), first.getFragmentManager().getFragments().stream()
				.filter(shown -> shown instanceof DialogFragment).map(Fragment::getTag).collect(Collectors.toList()));
		click(alert(first, "DisclaimerDialog").getButton(BUTTON_NEUTRAL));
		assertEquals("Please accept the disclaimer to use Roaming Guard", ShadowToast.getTextOfLatestToast());
		assertTrue("recreated", first.isDestroyed());

		MainActivity again = controller.get();
		assertNotSame(first, again);
		DialogFragment disclaimer = fragment(again, "DisclaimerDialog");
		((CheckBox) disclaimer.getDialog().findViewById(R.id.disclaimer_checkbox)).setChecked(true);
		click(alert(again, "DisclaimerDialog").getButton(BUTTON_NEUTRAL));

		assertTrue(RoamingGuardApp.prefs.getBoolean("roaming_guard_disclaimer_checked", false));
		assertEquals(1, app().includeMccMncItems.size());
		MccMncItem home = app().includeMccMncItems.get(0);
		assertEquals("Denmark", home.getCountryName());
		assertEquals("238", home.getMobileCountryCodes().get(0));
		assertEquals("01", home.getMobileNetworkCode());
		View shown = fragment(again, "HomeNetworkAddedDialog").getDialog().getWindow().getDecorView();
		assertEquals("Denmark", text(shown, R.id.country));
		assertFalse("only once", app().addHomeNetworkOnce());

		// The approved home network starts the guard in the same run, which then warns of roaming.
		Intent guard = shadowOf(app()).getNextStartedService();
		assertEquals(RoamingService.class.getName(), guard.getComponent().getClassName());
		// The next change of the list starts it again; it still checks each change once.
		Robolectric.buildService(RoamingService.class, guard).create().startCommand(0, 1).startCommand(0, 2);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(1, shadowOf(app()).getReceiversForIntent(change).size());
		Settings.Global.putInt(app().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
		HostApp.network(app(), "26201", "Telekom", "de", true);
		app().sendBroadcast(change);
		idle();
		assertEquals(RoamingDialogAct.class.getName(), nextActivityClass());
		assertNotNull(notification(2));
	}

	@Test
	public void aLongPressOnACountryApprovesAllItsNetworks() {
		MainActivity activity = launch().get();
		assertNotNull("the list is empty", fragment(activity, "AddCountriesDialog"));

		View row = ((RecyclerView) activity.findViewById(R.id.mccList_rv)).getChildAt(0);
		assertEquals("Afghanistan", text(row, R.id.country));
		assertEquals("AF", text(row, R.id.countryCodeShort));
		assertEquals(": 412 ", text(row, R.id.mobileCountryCode));
		assertEquals(View.GONE, row.findViewById(R.id.mobileNetworkCode).getVisibility());
		choose(row, R.id.add);

		MccMncItem added = app().includeMccMncItems.get(0);
		assertEquals("Afghanistan", added.getCountryName());
		assertTrue(added.isOnlyMobileCountryCode());
		assertEquals("0", added.getMobileNetworkCode());
		assertEquals("The network is now approved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongPressOnAnApprovedNetworkRemovesIt() throws Exception {
		app().addIncludeMccMncItem(item("SE", "Sweden", "01", "240"));
		MainActivity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.menu_approved_networks);
		idle();

		View row = ((RecyclerView) activity.findViewById(R.id.approved_list_rv)).getChildAt(0);
		assertEquals("Sweden", text(row, R.id.country));
		assertEquals("SE", text(row, R.id.countryCodeShort));
		assertEquals(": 240", text(row, R.id.mobileCountryCode));
		assertEquals(": 01", text(row, R.id.mobileNetworkCode));
		choose(row, R.id.delete);

		assertTrue(app().includeMccMncItems.isEmpty());
		assertTrue(((List<?>) ObjectSerializer.deserialize(RoamingGuardApp.prefs.getString("include_mcc_mnc_items", null))).isEmpty());
		assertEquals("The network is removed from the approved list", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addCurrentNetworkNeedsANetworkAndAddsItOnce() {
		MainActivity activity = launch().get();
		HostApp.network(app(), "", "", "", false);
		NetworkAndData.updateMccMnc();
		shadowOf(activity).clickMenuItem(R.id.menu_add_current_network);
		idle();
		assertEquals("No mobile network is found. Connect to one first.", ShadowToast.getTextOfLatestToast());

		HostApp.network(app(), "23802", "Telia", "dk", false);
		NetworkAndData.updateMccMnc();
		for (String toast : new String[] {"The network is now approved", "The network is already approved"}) {
			shadowOf(activity).clickMenuItem(R.id.menu_add_current_network);
			idle();
			click(alert(activity, "AddCurrentMccMncDialog").getButton(BUTTON_POSITIVE));
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, app().includeMccMncItems.size());
		assertEquals(item("DK", "Denmark", "02", "238"), app().includeMccMncItems.get(0));
	}

	@Test
	public void turningTheGuardOffAsksAndStopsTheServiceAndThePolling() {
		app().addIncludeMccMncItem(item("DK", "Denmark", "01", "238"));
		MainActivity activity = launch().get();
		app().update_polling_alarm(true);
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		idle();
		PrefsFragment settings = (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main);
		click(settings.getListView().getChildAt(0));

		assertFalse(RoamingGuardApp.prefs.getBoolean("roaming_guard_enabled", true));
		assertEquals(RoamingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(polling());

		click(alert(activity, "DisableTrackRoamingAlertDialog").getButton(BUTTON_NEGATIVE));
		assertTrue(RoamingGuardApp.prefs.getBoolean("roaming_guard_enabled", false));
		assertEquals(RoamingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	private static void choose(View row, int menuItem) {
		row.performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
		idle();
	}
}
