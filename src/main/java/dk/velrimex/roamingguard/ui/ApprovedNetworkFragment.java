/*
 * Lists the approved networks and can open the dialog that adds the network now in use. The
 * adapter wraps the application's includeMccMncItems list itself, not a copy, and the reference is
 * kept so onStart can pass it to AddCurrentMccMnc.showDialog together with the current code from
 * the application object.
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
import dk.velrimex.roamingguard.logic.AddCurrentMccMnc;
import dk.velrimex.roamingguard.logic.MccMncItemsRVAdapter;
import dk.velrimex.roamingguard.util.Log;

public class ApprovedNetworkFragment extends Fragment {
    private static final String TAG = ApprovedNetworkFragment.class.getSimpleName();

    private View rootView;
    private MccMncItemsRVAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        rootView = inflater.inflate(R.layout.approved_list, container, false);

        RecyclerView rv = rootView.findViewById(R.id.approved_list_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter = new MccMncItemsRVAdapter(getActivity(), RoamingGuardApp.instance.includeMccMncItems));

        return rootView;
    }


    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        SharedPreferences prefs = RoamingGuardApp.prefs;

        TextView helpView = rootView.findViewById(R.id.helpview);
        if (prefs.getBoolean("help_enabled", true)) {
            // Visible during first run until user enabled / disabled it manually
            helpView.setVisibility(View.VISIBLE);
        } else {
            helpView.setVisibility(View.GONE);
        }


        // The caller must supply an argument bundle with a "MainActivity" string, or this line
        // fails. Because it runs on every start, a value containing "add_network" reopens the add
        // dialog each time the fragment starts again, not only the first time.
        String tag = getArguments().getString("MainActivity");

        if (tag.contains("add_network")) {
            AddCurrentMccMnc.showDialog(getActivity(), adapter, RoamingGuardApp.instance.mMccMnc);
        }

    }
}
