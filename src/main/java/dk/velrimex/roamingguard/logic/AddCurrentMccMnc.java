/*
 * Offers to add the current network's country and network code to the include list through a
 * confirmation dialog. showDialog first checks the app's current MCC/MNC value and shows a toast
 * when it is empty; otherwise newInstance splits the passed code, looks up the country and flag,
 * and stores them in the fragment arguments. onCreateDialog reads those arguments back to build
 * the dialog. Its OK button turns them into a new MccMncItem, hands it to the app and refreshes
 * the adapter kept in the static field.
 */
package dk.velrimex.roamingguard.logic;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

import java.util.ArrayList;

public class AddCurrentMccMnc {
    private static final String TAG = AddCurrentMccMncAlertDialogFragment.class.getSimpleName();

    public static void showDialog(Activity activity, MccMncItemsRVAdapter mMccItemsRVAdapter, String mccMnc) {
        Log.d(TAG, "showDialog()");

        // An empty app value means no code is known yet, so no dialog is built and the mccMnc
        // argument is not read.
        if (RoamingGuardApp.instance.mMccMnc.equals("")) {
            Toast.makeText(activity, R.string.warning_select_mcc_mnc, Toast.LENGTH_LONG).show();
        } else {
            DialogFragment dialogFragment;
            dialogFragment = AddCurrentMccMncAlertDialogFragment.newInstance(activity, mMccItemsRVAdapter, mccMnc);
            dialogFragment.show(activity.getFragmentManager(), "AddCurrentMccMncDialog");
        }
    }

    /**
     * The adapter is kept in a static field, so every instance shares the most recent one passed to
     * newInstance. The dialog is built on the activity that the fragment is attached to.
     */
    public static class AddCurrentMccMncAlertDialogFragment extends DialogFragment{
        private static final String TAG = AddCurrentMccMncAlertDialogFragment.class.getSimpleName();
        private Activity activity = null;
        /**
         * Read by the OK listener to refresh the list after the item is added.
         */
        private static MccMncItemsRVAdapter adapter;

        public static AddCurrentMccMncAlertDialogFragment newInstance(Activity activity,
                                                                        MccMncItemsRVAdapter mMccItemsRVAdapter,
                                                                        String mccMnc) {
            Log.d(TAG, "newInstance()");

            AddCurrentMccMncAlertDialogFragment addCurrentMccMncAlertDialogFragment = new AddCurrentMccMncAlertDialogFragment();
            addCurrentMccMncAlertDialogFragment.activity = activity;
            adapter = mMccItemsRVAdapter;

            Bundle args = new Bundle();

            // The first three characters are the MCC and the rest the MNC, e.g. "23801" gives mcc
            // "238" and mnc "01"; a string shorter than three characters throws
            // StringIndexOutOfBoundsException.
            String mcc = mccMnc.substring(0,3);

            args.putString("mcc", mcc);
            args.putString("mnc", mccMnc.substring(3));
            // Stored upper-cased, e.g. "dk" becomes "DK", which is both shown in the dialog and
            // saved as the item's short country code.
            args.putString("ccshort", RoamingGuardApp.instance.currentCountryIso.toUpperCase());

            // The flag is resolved from both the country ISO code and the MCC, and only its
            // resource id is passed on.
            int res_id = RoamingGuardApp.instance.getFlagImageResourceId(RoamingGuardApp.instance.currentCountryIso, mcc);
            args.putInt("flag_res_id", res_id);

            addCurrentMccMncAlertDialogFragment.setArguments(args);

            // The fragment is retained across configuration changes, so its arguments and the
            // static adapter survive rotation.
            addCurrentMccMncAlertDialogFragment.setRetainInstance(true);

            return addCurrentMccMncAlertDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Log.d(TAG, "onCreateDialog()");

            // Everything shown comes from the arguments set in newInstance, so the dialog can be
            // rebuilt without another newInstance call.
            final String mcc = getArguments().getString("mcc");
            final String mnc = getArguments().getString("mnc");
            final String ccshort = getArguments().getString("ccshort");
            int res_id = getArguments().getInt("flag_res_id");

            // A rotation or a restored process attaches the fragment to a new activity.
            activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            builder.setIcon(res_id);
            builder.setTitle(activity.getString(R.string.add));
            builder.setMessage(activity.getString(R.string.select_country) + ": " + ccshort + "\n" +
                    activity.getString(R.string.select_mobile_country_code) + ": " + mcc + "\n" +
                    activity.getString(R.string.select_mobile_network_code) + ": " + mnc);
            builder.setPositiveButton(activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each confirmed add creates a fresh item with a one-element MCC list,
                            // so the include-list adapters show that single MCC rather than a
                            // combined string.
                            MccMncItem mccMncItem = new MccMncItem();
                            ArrayList<String> mobileCountryCodes = new ArrayList<>();
                            mobileCountryCodes.add(mcc);
                            mccMncItem.setMobileCountryCodes(mobileCountryCodes);
                            mccMncItem.setMobileNetworkCode(mnc);
                            mccMncItem.setCountryCodeShort(ccshort);

                            // The name is looked up from the upper-cased short code; MccMncItem
                            // equality and ordering depend on it.
                            String countryName = RoamingGuardApp.instance.getCountryName(mccMncItem.getCountryCodeShort());
                            mccMncItem.setCountryName(countryName);

                            RoamingGuardApp.instance.addIncludeMccMncItem(mccMncItem);
                            RoamingGuardApp.instance.debugLogItem(mccMncItem);

                            // notifyDataSetChanged redraws every row, so the new item appears
                            // wherever addIncludeMccMncItem placed it.
                            adapter.notifyDataSetChanged();
                        }
                    });
            // A null listener still dismisses the dialog, without adding anything.
            builder.setNegativeButton(activity.getString(R.string.cancel), null);

            return builder.create();
        }
    }
}
