/*
 * Lists every known country code entry and, on each start, decides whether to prompt for networks
 * and whether to show help. The list adapter gets the items held by the application's shared
 * mccItems object. The prompt and help checks read the shared preferences each time onStart runs,
 * so changes made elsewhere show the next time the fragment starts.
 */
package dk.velrimex.roamingguard.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.logic.MccItemsRVAdapter;
import dk.velrimex.roamingguard.util.Log;

public class AddCountryFragment extends Fragment {
    private static final String TAG = AddCountryFragment.class.getSimpleName();

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        rootView = inflater.inflate(R.layout.mcc_list, container, false);

        RecyclerView rv = rootView.findViewById(R.id.mccList_rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setAdapter(new MccItemsRVAdapter(getActivity(), RoamingGuardApp.mccItems.getMccItems()));

        return rootView;
    }




    @Override
    public void onStart() {
        super.onStart();
        // The guard counts as enabled when the preference is absent, so a first run with no
        // approved networks opens the add-countries dialog. The tag lookup stops a later start
        // from adding a second copy, for instance after a rotation while the retained dialog is
        // still on screen.
        SharedPreferences prefs = RoamingGuardApp.prefs;


        // Auto start add networks
        // no settings completed, so it seems - open dialog - otherwise do nothing
        if (prefs.getBoolean("roaming_guard_enabled", true) &&
            RoamingGuardApp.instance.includeMccMncItems.isEmpty() &&
            getActivity().getFragmentManager().findFragmentByTag("AddCountriesDialog") == null)
            AddCountriesDialog.newInstance().show(getActivity().getFragmentManager(), "AddCountriesDialog");


        TextView helpView = rootView.findViewById(R.id.helpview);
        if (prefs.getBoolean("help_enabled", true)) {
            // Visible during first run until user enabled / disabled it manually
            helpView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.GONE);
        }


    }
}
