/*
 * Asks the user to accept a disclaimer with a check box and acts on the answer. Confirming with
 * the box ticked stores the acceptance; when the application's addHomeNetworkOnce returns true, it
 * also shows the home network dialog and, on releases before Lollipop, turns on automatic
 * connecting and updates the polling alarm. Confirming with the box unticked, or cancelling, goes
 * through confirmToast, which shows a notice, removes and dismisses this fragment and recreates
 * the activity.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;

public class DisclaimerDialog extends DialogFragment {

    public static DisclaimerDialog newInstance() {
        DisclaimerDialog f = new DisclaimerDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
	    f.setRetainInstance(true);
        return f;
    }

    /**
     * On a rotation the retained fragment's old dialog is dismissed with its view; without its
     * dismiss message, that dismissal does not remove the fragment from the new activity.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        confirmToast();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {



        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle);
        final View view = View.inflate(ctw, R.layout.disclaimer_dialog, null);

        // The check box drawable is looked up by name among the platform's resources, because it
        // belongs to the system and not to this package's R class.
        Resources res = Resources.getSystem();

        // Use the framework's holo dark check box drawable
        int button_drawable_resource_identifier = res.getIdentifier("btn_check_holo_dark", "drawable", "android");

        CheckBox disclaimerCheckbox = view.findViewById(R.id.disclaimer_checkbox);
        disclaimerCheckbox.setButtonDrawable(button_drawable_resource_identifier);


        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_launcher_roaming_guard_round);
        builder.setTitle(R.string.firstrun_disclaimer_dialog_title);
        builder.setNeutralButton(2131624299, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                CheckBox checkBox = view.findViewById(R.id.disclaimer_checkbox);
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = RoamingGuardApp.prefs.edit();
                    editor.putBoolean("roaming_guard_disclaimer_checked", true);
                    // commit writes the value to storage before it returns, ahead of the steps
                    // that follow.
                    editor.commit();

                    // Open home network added dialog - showing what the service has found
                    if (RoamingGuardApp.instance.addHomeNetworkOnce()) {

                        HomeNetworkAddedDialog.newInstance().show(getFragmentManager(), "HomeNetworkAddedDialog");


                        // if not running Lollipop - enable automatic connect and update the polling alarm
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    // The same editor is used again; this second commit stores the
                                    // new automatic connect flag, since the acceptance was already
                                    // written above.
                                    editor.putBoolean("automatically_connnect", true);
                                    editor.commit();

                                    RoamingGuardApp.instance.update_polling_alarm(true);
                        }
                    }
                } else {
                    confirmToast();
                }
            }
        });


        TextView appNameAndVersion = view.findViewById(R.id.app_name_and_version);
        String version = RoamingGuardApp.instance.getApplicationVersion();

        // write simple app version on the dialog
        appNameAndVersion.setText(getActivity().getString(R.string.about_dialog_app_name_and_version, version));

        builder.setView(view);
        return builder.create();
    }
    /**
     * Called both from onCancel and from the neutral button when the box is unticked. The fragment
     * is removed by its "DisclaimerDialog" tag, which finds it only when it was shown under that
     * tag, and is then dismissed. recreate then restarts the activity so its screens are built
     * again from the current state.
     */
    void confirmToast() {
        Toast.makeText(getActivity(), R.string.firstrun_disclaimer_confirmation, Toast.LENGTH_SHORT).show();

        Fragment prev = getFragmentManager().findFragmentByTag("DisclaimerDialog");
        if (prev != null) {
	    getFragmentManager().beginTransaction().remove(prev).commit();
	}
        dismiss();

        getActivity().recreate();
    }
}
