package dk.velrimex.roamingguard.util;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens. The subclass adds its screen in onCreate through
 * addPreferencesFromResource, so nothing is set here.
 */
public abstract class PreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
