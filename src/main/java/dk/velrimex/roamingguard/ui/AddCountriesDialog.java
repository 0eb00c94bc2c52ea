package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;

/**
 * Static informational dialog shown when no approved networks exist yet.
 */
public class AddCountriesDialog extends DialogFragment {

    public static AddCountriesDialog newInstance() {
        AddCountriesDialog f = new AddCountriesDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
	    // The instance is retained so the dialog survives configuration changes without being
	    // recreated.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_add_network);
        builder.setTitle(R.string.add_countries_dialog_title);
        builder.setNeutralButton(R.string.btn_ok_label, null);

        final View view = View.inflate(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle), R.layout.add_countries_dialog, null);

        builder.setView(view);
        return builder.create();
    }
}
