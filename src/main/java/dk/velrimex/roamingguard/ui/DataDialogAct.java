/*
 * Sets its layout and then opens the data dialog, which finishes this activity once it is closed.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.os.Bundle;

import dk.velrimex.roamingguard.R;

public class DataDialogAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_dialog_act);

	DataDialog.showDialog(DataDialogAct.this);

    }


}
