/*
 * Shows a card per known MCC entry with flag, country, short code, combined MCC string and network
 * code. Display values come from RoamingGuardApp.getMccItemResId for each item's short code and
 * first MCC. Choosing add from the long-press menu marks the item MCC-only, adds it to the app's
 * include list and re-runs the roaming rules check.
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

import java.util.List;

/**
 * Lists known MCC entries; a long press adds the country as an MCC-only include item.
 */
public class MccItemsRVAdapter extends RecyclerView.Adapter<MccItemsRVAdapter.MccItemViewHolder> {
    /**
     * Used to build the popup menu anchored to the long-pressed row.
     */
    private Context mContext;
    private List<MccMncItem> mMccItemList;

    public MccItemsRVAdapter(Context context, List<MccMncItem> mccItemList) {
        mContext = context;
        mMccItemList = mccItemList;
    }

    @Override
    public MccItemsRVAdapter.MccItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use a different layout from the include-list adapters, without the type icon or
        // network code label.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcc_item_row_cv, parent, false);
        return new MccItemsRVAdapter.MccItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MccItemsRVAdapter.MccItemViewHolder mccItemViewHolder, final int position) {
        // Each item needs at least one MCC; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String mcc;

        // Extract the first MCC in the list
        mcc = mMccItemList.get(position).getMobileCountryCodes().get(0);

        RoamingGuardApp.MccItemResId mccItemResId;

        // Use the first MCC for finding the resource IDs of the item
        mccItemResId = RoamingGuardApp.instance.getMccItemResId(
                mMccItemList.get(position).getCountryCodeShort(),
                mcc);

        mccItemViewHolder.countryFlag.setImageResource(mccItemResId.flagImageResourceId);
        mccItemViewHolder.country.setText(mccItemResId.countryResourceId);
        mccItemViewHolder.countryCodeShort.setText(mccItemResId.countryShortCode);

        // Unlike the include-list adapters, this always shows the combined MCC string from the
        // resource lookup, even for a single MCC.
        mccItemViewHolder.mobileCountryCode.setText(": " + mccItemResId.mobileCountryCodes);

        String mnc = mMccItemList.get(position).getMobileNetworkCode();

        // The code is shown bare, without the ": " prefix, and is hidden entirely when it is "0".
        mccItemViewHolder.mobileNetworkCode.setText(mnc);

        if (mnc.equals("0")) {
            mccItemViewHolder.mobileNetworkCode.setVisibility(View.GONE);
        } else {
            mccItemViewHolder.mobileNetworkCode.setVisibility(View.VISIBLE);
        }

        // Long click shows a popup menu for adding the country as an MCC-only item
        mccItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);

                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.popup_add, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.add) {
                            // The item in this adapter's list is changed in place, not copied, so
                            // its row shows no network code the next time it is bound.
                            MccMncItem mccMncItem = mMccItemList.get(position);

                            mccMncItem.setOnlyMobileCountryCode(true);
                            mccMncItem.setMobileNetworkCode("0");
                            RoamingGuardApp.instance.addIncludeMccMncItem(mccMncItem);
                            RoamingGuardApp.instance.debugLogItem(mccMncItem);

                            // Re-evaluates the rules after the include list changes; this adapter
                            // itself is not notified.
                            RoamingGuardApp.roamingRules.checkRoamingRules();
                        }

                        // Returning true marks the menu click as handled, as the true below does
                        // for the long press.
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

    public static class MccItemViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView countryFlag;
        TextView country;
        TextView countryCodeShort;
        TextView mobileCountryCode;
        TextView mobileNetworkCode;

        public MccItemViewHolder(View itemView) {
            super(itemView);

            cv = itemView.findViewById(R.id.mcc_item_cv);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            country = itemView.findViewById(R.id.country);
            countryCodeShort = itemView.findViewById(R.id.countryCodeShort);
            mobileCountryCode = itemView.findViewById(R.id.mobileCountryCode);
            mobileNetworkCode = itemView.findViewById(R.id.mobileNetworkCode);
        }
    }
}
