/*
 * Shows an alert with data usage headings from a small host activity and finishes that activity
 * when the alert is confirmed or cancelled. showDialog creates the retained
 * DataAlertDialogFragment bound to the given activity and shows it under the "DataDialog" tag. The
 * fragment keeps the activity in a field so that both its button and its cancel callback can
 * finish it.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.util.Log;

public class DataDialog {
    private static final String TAG = DataAlertDialogFragment.class.getSimpleName();
    
    public static void showDialog(Activity activity) {
        Log.d(TAG, "showDialog()");

        DataAlertDialogFragment frag = DataAlertDialogFragment.newInstance(activity);
        frag.show(activity.getFragmentManager(), "DataDialog");
    }

    /**
     * Alert dialog showing data usage figures; closing it finishes the hosting activity
     */
    public static class DataAlertDialogFragment extends DialogFragment {
        private static final String TAG = DataAlertDialogFragment.class.getSimpleName();
        /**
         * The activity that callbacks finish; onCreateDialog sets it again after a rotation.
         */
        private Activity activity = null;

	@Override
	    public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
	    // Finishing closes the host screen along with the alert, so cancelling by back press or an
	    // outside touch ends it just as the OK button does.
	    if(activity!=null)
		activity.finish();
	}
	    

        public static DataAlertDialogFragment newInstance(Activity act) {
            Log.d(TAG, "newInstance()");
            DataAlertDialogFragment f = new DataAlertDialogFragment();
            f.activity = act;
            Bundle args = new Bundle();
            args.putBoolean("noop", false);
            f.setArguments(args);
            f.setRetainInstance(true);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d(TAG, "onCreateDialog()");
            // A retained fragment outlives its activity on rotation, so the field is taken from
            // the new host here; otherwise the callbacks would finish the destroyed activity.
            activity = getActivity();

              // The figures in the message are fixed text, not measured usage.
              return  new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                        .setIcon(R.drawable.ic_launcher_roaming_guard_round)
                        .setTitle(activity.getString(R.string.firstrun_home_title))

			  .setMessage(activity.getString(R.string.firstrun_home_prior) + ": 999K\n"
				      + activity.getString(R.string.firstrun_home_before) + ": 999K\n"
				      + activity.getString(R.string.firstrun_home_after) + ": 999K\n"
				      + activity.getString(R.string.firstrun_home_current) + ": 999K\n"
				      + activity.getString(R.string.firstrun_home_accumulated_usage) + ": 10000K\n"
				)
		    .setNeutralButton(R.string.btn_ok_label, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			    }
			})
			  .create();

        }
    }
}
