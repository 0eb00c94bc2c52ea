package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.os.Bundle;

import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

/**
 * Host activity whose only job is to show the error that Log.startLogCeAct left in the
 * application object. The error dialog finishes it when closed.
 */
public class LogCeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.ce(this, RoamingGuardApp.instance.e);
	}
}
