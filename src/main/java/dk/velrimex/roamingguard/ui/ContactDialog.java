/*
 * Shows a contact dialog whose positive button gathers build information and passes it to
 * Utils.sendInformation under a fixed feedback label, while cancel only closes it. The fragment is
 * retained across configuration changes, and its message and labels come from string resources.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.util.Log;
import dk.velrimex.roamingguard.util.Utils;

public class ContactDialog extends DialogFragment {
    private static final String TAG = ContactDialog.class.getSimpleName();

    public static ContactDialog newInstance() {
        Log.d(TAG, "newInstance()");
        ContactDialog f = new ContactDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
	    f.setRetainInstance(true);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog()");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_help_contact);
        builder.setTitle(getString(R.string.contact_dialog_title));
        builder.setMessage(getString(R.string.contact_dialog_message));

        // Send feedback together with the build information
        builder.setPositiveButton(getString(R.string.btn_contact_dev_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                // Two line breaks after the build details leave room below them in the text passed
                // on.
                String buildInfo = Utils.createBuildInfo(getActivity()) + "\n\n";
                Utils.sendInformation(getActivity(), "Feedback-RoamingGuard", buildInfo);
            }
        });
        // With a null listener the negative button only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.btn_cancel_label), null);

        return builder.create();
    }
}
