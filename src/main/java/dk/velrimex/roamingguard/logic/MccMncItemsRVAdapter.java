/*
 * Shows the app's include list as cards and lets a long press delete an entry. Binding resolves
 * flag, country and short code through RoamingGuardApp.getMccItemResId from the item's short code
 * and first MCC, hides the network code and SIM icon when the code is "0", and shows either the
 * single MCC or the combined string. Deleting goes through
 * RoamingGuardApp.deleteIncludeMccMncItem, then notifies the removed and following rows and
 * re-runs the roaming rules check.
 */
package dk.velrimex.roamingguard.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;
import dk.velrimex.roamingguard.util.Log;

import java.util.List;

public class MccMncItemsRVAdapter extends RecyclerView.Adapter<MccMncItemsRVAdapter.MccMncItemViewHolder> {
    private static final String TAG = MccMncItemsRVAdapter.class.getSimpleName();
    /**
     * Used to build the delete popup anchored to the pressed row.
     */
    private Context mContext;
    private List<MccMncItem> mMccItemList;

    public MccMncItemsRVAdapter(Context context, List<MccMncItem> mccItemList) {
        mContext = context;
        mMccItemList = mccItemList;
    }

    public static class MccMncItemViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView countryFlag;
        TextView country;
        TextView countryCodeShort;
        TextView mobileCountryCode;
        TextView mobileNetworkCode;
        TextView mobileNetworkCodeText;
        ImageView type;

        public MccMncItemViewHolder(View itemView) {
            super(itemView);

            cv = itemView.findViewById(R.id.mcc_item_cv);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            country = itemView.findViewById(R.id.country);
            countryCodeShort = itemView.findViewById(R.id.countryCodeShort);
            mobileCountryCode = itemView.findViewById(R.id.mobileCountryCode);
            mobileNetworkCode = itemView.findViewById(R.id.mobileNetworkCode);
            mobileNetworkCodeText = itemView.findViewById(R.id.mobileNetworkCodeText);
            type = itemView.findViewById(R.id.type);

        }
    }

    @Override
    public MccMncItemsRVAdapter.MccMncItemViewHolder onCreateViewHolder(
                                                        ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcc_mnc_item_row_cv, parent, false);
        return new MccMncItemsRVAdapter.MccMncItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MccMncItemViewHolder mccMncItemViewHolder, final int pos) {
        // Each item must carry at least one MCC; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String mcc;

        Log.d(TAG, "onBindViewHolder position: " + pos);

        // Extract the first MCC in the list
        mcc = mMccItemList.get(pos).getMobileCountryCodes().get(0);

        RoamingGuardApp.MccItemResId mccItemResId;

        // Use the first MCC for finding the resource IDs of the item
        mccItemResId = RoamingGuardApp.instance.getMccItemResId(
                mMccItemList.get(pos).getCountryCodeShort(),
                mcc);

        mccMncItemViewHolder.countryFlag.setImageResource(mccItemResId.flagImageResourceId);
        mccMncItemViewHolder.country.setText(mccItemResId.countryResourceId);

        String mnc = mMccItemList.get(pos).getMobileNetworkCode();

        // The value follows the ": " prefix, e.g. MNC "01" shows ": 01", while "0" is hidden
        // below.
        mccMncItemViewHolder.mobileNetworkCode.setText(": " + mnc);

        if (mnc.equals("0")) {
            mccMncItemViewHolder.mobileNetworkCodeText.setVisibility(View.GONE);
            mccMncItemViewHolder.mobileNetworkCode.setVisibility(View.GONE);
            // Clearing the icon matters because views are recycled: a row reused from an item with
            // a network code would otherwise keep its SIM icon.
            mccMncItemViewHolder.type.setImageDrawable(null);
        } else {
            mccMncItemViewHolder.mobileNetworkCodeText.setVisibility(View.VISIBLE);
            mccMncItemViewHolder.mobileNetworkCode.setVisibility(View.VISIBLE);

            // The SIM icon is shown only for items with a network code.
            mccMncItemViewHolder.type.setImageResource(R.drawable.ic_sim_card_gray_48dp);
        }

        // A single MCC is shown as is; several are shown as the combined string from the resource
        // lookup.
        if (mMccItemList.get(pos).getMobileCountryCodes().size() == 1) {
            mccMncItemViewHolder.mobileCountryCode.setText(": " + mcc);
        } else {
            mccMncItemViewHolder.mobileCountryCode.setText(": " + mccItemResId.mobileCountryCodes);
        }

        mccMncItemViewHolder.countryCodeShort.setText(mccItemResId.countryShortCode);

        // Long click shows a popup menu for deleting the item
        mccMncItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);

                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_delete, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.delete) {
                            try {
                                // The item is looked up by the position captured at bind time, so
                                // the list must still match that position when the menu item is
                                // chosen.
                                RoamingGuardApp.instance.deleteIncludeMccMncItem(mMccItemList.get(pos));

                                // notifyItemRemoved animates the row out, and
                                // notifyItemRangeChanged rebinds the rows from pos onward so their
                                // long-click listeners capture their new positions.
                                notifyItemRemoved(pos);
                                notifyItemRangeChanged(pos, getItemCount());

                                // Re-evaluates the rules after the include list has changed.
                                RoamingGuardApp.roamingRules.checkRoamingRules();
                            } catch (Exception e) {
                                // Any exception in these steps is printed and swallowed, so the
                                // remaining steps such as the rules check are skipped while the
                                // click still counts as handled.
                                e.printStackTrace();
                            }
                        }

                        return true;
                    }
                });
                popupMenu.show();

                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMccItemList.size();
    }
}
