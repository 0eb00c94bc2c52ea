/*
 * Reads once, at creation, whether the SIM card data is ready, and passes that flag to
 * SimCardDialog, which shows the details over this activity's layout.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.os.Bundle;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.logic.NetworkAndData;

public class SimCardAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sim_card_act);

		boolean isSimCardReady = NetworkAndData.isSimCardDataReady();
		SimCardDialog.showDialog(SimCardAct.this, isSimCardReady);
	}
}
