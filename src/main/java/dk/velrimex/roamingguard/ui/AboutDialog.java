/*
 * Builds the about dialog: an alert with the app icon and title, a view that shows the app name
 * with the version reported by the application object, and a share icon that hands a plain-text
 * recommendation to a chooser. newInstance takes no arguments and the fragment is not retained, so
 * the dialog is rebuilt from scratch whenever the fragment is recreated.
 */
package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;

public class AboutDialog extends DialogFragment {

    public static AboutDialog newInstance() {
        return new AboutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_launcher_roaming_guard_round);
        builder.setTitle(R.string.about_dialog_title);
        // A null listener is enough, since the alert dismisses itself when the neutral button is
        // pressed.
        builder.setNeutralButton(R.string.btn_ok_label, null);

        // Inflating through a wrapper with the dialog style gives the layout's views the same
        // theme as the alert.
        final View view = View.inflate(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle), R.layout.about_dialog, null);

        TextView appNameAndVersion = view.findViewById(R.id.app_name_and_version);
        String version = RoamingGuardApp.instance.getApplicationVersion();
        appNameAndVersion.setText(getActivity().getString(R.string.about_dialog_app_name_and_version, version));

        // Share information
        ImageView share = view.findViewById(R.id.share);
        share.setImageResource(R.drawable.ic_menu_share);
        share.setContentDescription(getResources().getString(R.string.btn_share_label));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.about_dialog_app_name));
                // The share text runs straight into a store page prefix followed by this package
                // name, so the recommendation names whichever package is installed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.about_dialog_share_text) + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.btn_share_label)));
            }
        });

        builder.setView(view);
        return builder.create();
    }
}
