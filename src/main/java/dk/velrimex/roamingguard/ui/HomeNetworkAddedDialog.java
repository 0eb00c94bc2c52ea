package dk.velrimex.roamingguard.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.logic.ApprovedListRVAdapter;

/**
 * Shown once after the disclaimer, when the SIM's home network has been added: lists the
 * approved networks read-only.
 */
public class HomeNetworkAddedDialog extends DialogFragment {

    public static HomeNetworkAddedDialog newInstance() {
        return new HomeNetworkAddedDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setIcon(R.drawable.ic_add_network);
        builder.setTitle(R.string.network_tracked);
        builder.setNeutralButton(R.string.btn_ok_label, null);

        RecyclerView rv = new RecyclerView(getActivity());
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(new ApprovedListRVAdapter(getActivity(), RoamingGuardApp.instance.includeMccMncItems));

        builder.setView(rv);
        return builder.create();
    }
}
