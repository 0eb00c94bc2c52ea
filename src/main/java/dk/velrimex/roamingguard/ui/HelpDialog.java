/*
 * Builds the help dialog from the help_dialog layout, inflated with the alert style so that its
 * views match the dialog's theme, with an OK button that only closes it. The fragment is not
 * retained, so it is rebuilt whenever it is recreated.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;

public class HelpDialog extends DialogFragment {

    public static HelpDialog newInstance() {
        return new HelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_launcher_roaming_guard_round);
        builder.setTitle(R.string.help_dialog_title);
        builder.setNeutralButton(R.string.btn_ok_label, null);

        final View view = View.inflate(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle), R.layout.help_dialog, null);

        builder.setView(view);
        return builder.create();
    }
}
