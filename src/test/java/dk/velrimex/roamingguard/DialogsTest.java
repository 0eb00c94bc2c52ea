package dk.velrimex.roamingguard;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static dk.velrimex.roamingguard.Screens.alert;
import static dk.velrimex.roamingguard.Screens.DISABLE;
import static dk.velrimex.roamingguard.Screens.ENABLE;
import static dk.velrimex.roamingguard.Screens.app;
import static dk.velrimex.roamingguard.Screens.click;
import static dk.velrimex.roamingguard.Screens.fragment;
import static dk.velrimex.roamingguard.Screens.idle;
import static dk.velrimex.roamingguard.Screens.launch;
import static dk.velrimex.roamingguard.Screens.nextActivity;
import static dk.velrimex.roamingguard.Screens.nextActivityClass;
import static dk.velrimex.roamingguard.Screens.polling;
import static dk.velrimex.roamingguard.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.logic.NetworkAndData;
import dk.velrimex.roamingguard.ui.DataDialogAct;
import dk.velrimex.roamingguard.ui.LogCeAct;
import dk.velrimex.roamingguard.ui.MainActivity;
import dk.velrimex.roamingguard.ui.RoamingDialogAct;
import dk.velrimex.roamingguard.ui.SimCardAct;
import dk.velrimex.roamingguard.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void theRoamingDialogShowsTheNetworkAndItsCloseStopsThePolling() {
		HostApp.network(app(), "24001", "Telia", "se", true);
		NetworkAndData.updateMccMnc();
		app().update_polling_alarm(true);
		Activity host = start(RoamingDialogAct.class, new Intent().putExtra("whatDialog", DISABLE));
		AlertDialog dialog = alert(host, DISABLE);
		View view = dialog.getWindow().getDecorView();

		// The SIM is Danish, so a Swedish network counts as national roaming too.
		assertEquals("You are on national roaming on a network that is not approved.", text(view, R.id.networkStatus));
		assertEquals("Turn data roaming off in the settings to avoid roaming charges.", text(view, R.id.instruction));
		assertEquals("SE - Sweden", text(view, R.id.countryAndShortcode));
		assertEquals("MCC: 240 MNC: 01", text(view, R.id.network));
		assertTrue(((ImageView) view.findViewById(R.id.imageView1)).getBackground() instanceof AnimationDrawable);

		click(dialog.getButton(BUTTON_NEUTRAL));
		assertFalse(polling());
		assertTrue(host.isFinishing());
	}

	@Test
	public void theEnableVariantWithoutANetworkCodeHidesTheNetworkLine() {
		HostApp.network(app(), "", "", "", false);
		NetworkAndData.updateMccMnc();
		View view = alert(start(RoamingDialogAct.class, new Intent().putExtra("whatDialog", ENABLE)), ENABLE).getWindow().getDecorView();

		assertEquals("You are on an approved network.", text(view, R.id.networkStatus));
		assertEquals("Turn data roaming on in the settings to use this approved network.", text(view, R.id.instruction));
		assertEquals("No network code is known", text(view, R.id.countryAndShortcode));
		assertEquals(View.GONE, view.findViewById(R.id.network).getVisibility());
	}

	@Test
	public void theMenuOpensTheSimCardAndTheDataUsage() {
		MainActivity main = launch().get();
		shadowOf(main).clickMenuItem(R.id.menu_sim_card);
		Activity sim = start(SimCardAct.class, shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = alert(sim, "SimCardDialog");
		String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(shown, shown.contains("MCC: 238\nMNC: 01\nHome network (MCC+MNC): 23801\nHome operator: TDC\nHome country ISO: DK\n"));
		assertTrue(shown, shown.endsWith("Current operator: TDC\nCurrent country ISO: DK"));
		click(dialog.getButton(BUTTON_NEUTRAL));
		assertTrue(sim.isFinishing());

		shadowOf(main).clickMenuItem(R.id.menu_data_usage);
		Activity data = start(DataDialogAct.class, shadowOf(main).getNextStartedActivity());
		android.app.AlertDialog usage = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Data usage", shadowOf(usage).getTitle().toString());
		click(usage.getButton(BUTTON_NEUTRAL));
		assertTrue(data.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndSharesTheApp() {
		MainActivity main = launch().get();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		idle();
		View view = alert(main, "AboutDialog").getWindow().getDecorView();
		assertEquals("Roaming Guard 1.0", text(view, R.id.app_name_and_version));

		click(view.findViewById(R.id.share));
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=dk.velrimex.roamingguard"));
	}

	@Test
	public void helpShowsAndContactMailsTheBuildInformation() {
		MainActivity main = launch().get();
		shadowOf(main).clickMenuItem(R.id.menu_help);
		idle();
		assertTrue(fragment(main, "HelpDialog").getDialog().isShowing());

		shadowOf(main).clickMenuItem(R.id.menu_contact);
		idle();
		click(alert(main, "ContactDialog").getButton(BUTTON_POSITIVE));
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback-RoamingGuard", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Packagename: dk.velrimex.roamingguard Version: 1.0"));
		assertTrue(text, text.contains("SIM Home Network: 23801"));
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebAndAppInfoTheSettings() {
		MainActivity main = launch().get();
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=dk.velrimex.roamingguard", nextActivity().getDataString());

		// A phone without a market app: only a browser can open it.
		String web = "http://play.google.com/store/apps/details?id=dk.velrimex.roamingguard";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(app()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		assertEquals(web, nextActivity().getDataString());

		shadowOf(app()).checkActivities(false);
		shadowOf(main).clickMenuItem(R.id.menu_app_info);
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:dk.velrimex.roamingguard", info.getDataString());
	}

	@Test
	public void anErrorOpensTheReportThatMailsIt() {
		Log.startLogCeAct(new IllegalStateException("no network"));
		assertEquals(LogCeAct.class.getName(), nextActivityClass());
		Activity host = start(LogCeAct.class, new Intent());
		AlertDialog dialog = alert(host, "errordialog");
		assertEquals("java.lang.IllegalStateException: no network",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		click(dialog.getButton(BUTTON_POSITIVE));
		Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Errorreport-Roaming Guard", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Stacktrace:\njava.lang.IllegalStateException: no network"));
		assertTrue(host.isFinishing());
	}

	private static Activity start(Class<? extends Activity> activity, Intent intent) {
		Activity started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}
}
