/*
 * Hosts a RoamingDialog chosen by the "whatDialog" intent extra. The disable action string selects
 * the disable dialog, any other non-null value selects the enable dialog, and a missing extra
 * shows nothing. The action string is used both as the argument and as the fragment tag, and
 * RoamingDialog.confirmToast looks up that tag.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.util.Log;

public class RoamingDialogAct extends Activity {

	private static final String TAG = RoamingDialogAct.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.roaming_dialog_act);

		Intent intent = getIntent();

		String dialog = intent.getStringExtra("whatDialog");
		
		if (null != dialog) {
			if (dialog.equals("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE")) {
				RoamingDialog roamingDialog = RoamingDialog.newInstance("dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
				roamingDialog.show(getFragmentManager(), "dk.velrimex.roamingguard.SHOW_ROAMING_DISABLE");
			} else {
				RoamingDialog roamingDialog = RoamingDialog.newInstance("dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
				roamingDialog.show(getFragmentManager(), "dk.velrimex.roamingguard.SHOW_ROAMING_ENABLE");
			}
		}
	}

}
