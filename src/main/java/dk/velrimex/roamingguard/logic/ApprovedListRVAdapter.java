/*
 * Binds a list of MccMncItem entries to card rows showing flag, country, short code, MCC and, when
 * present, the network code. Row text and images come from RoamingGuardApp.getMccItemResId, looked
 * up with each item's short country code and first MCC. The list is held in a static field, so
 * constructing a new adapter replaces the list that every existing instance reads.
 */
package dk.velrimex.roamingguard.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dk.velrimex.roamingguard.R;
import dk.velrimex.roamingguard.RoamingGuardApp;

import java.util.List;

public class ApprovedListRVAdapter extends RecyclerView.Adapter<ApprovedListRVAdapter.MccMncItemViewHolder> {
    /**
     * Binding and getItemCount read this list directly, so changes to it show after a notify call.
     */
    private static List<MccMncItem> mMccItemList;

    public ApprovedListRVAdapter(Context context, List<MccMncItem> mccItemList) {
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
    public ApprovedListRVAdapter.MccMncItemViewHolder onCreateViewHolder(
                                                    ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcc_mnc_item_row_cv, parent, false);
        return new ApprovedListRVAdapter.MccMncItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ApprovedListRVAdapter.MccMncItemViewHolder mccMncItemViewHolder, int i) {
        // Each item must carry at least one MCC: get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String mcc;

        // Extract the first MCC in the list
        mcc = mMccItemList.get(i).getMobileCountryCodes().get(0);

        RoamingGuardApp.MccItemResId mccItemResId;

        // Use the first MCC for finding the resource IDs of the item
        mccItemResId = RoamingGuardApp.instance.getMccItemResId(
                mMccItemList.get(i).getCountryCodeShort(),
                mcc);

        mccMncItemViewHolder.countryFlag.setImageResource(mccItemResId.flagImageResourceId);
        mccMncItemViewHolder.country.setText(mccItemResId.countryResourceId);

        String mnc = mMccItemList.get(i).getMobileNetworkCode();

        mccMncItemViewHolder.mobileNetworkCode.setText(": " + mnc);

        // An MNC of "0" marks an MCC-only item, so both the label and the value of the network
        // code are hidden; e.g. MNC "01" shows ": 01".
        if (mnc.equals("0")) {
            mccMncItemViewHolder.mobileNetworkCodeText.setVisibility(View.GONE);
            mccMncItemViewHolder.mobileNetworkCode.setVisibility(View.GONE);
        } else {
            mccMncItemViewHolder.mobileNetworkCodeText.setVisibility(View.VISIBLE);
            mccMncItemViewHolder.mobileNetworkCode.setVisibility(View.VISIBLE);

            mccMncItemViewHolder.type.setImageResource(R.drawable.ic_sim_card_gray_48dp);
        }

        // With one MCC the item's own code is shown; with several, the combined string from the
        // resource lookup is shown instead.
        if (mMccItemList.get(i).getMobileCountryCodes().size() == 1) {
            mccMncItemViewHolder.mobileCountryCode.setText(": " + mcc);
        } else {
            mccMncItemViewHolder.mobileCountryCode.setText(": " + mccItemResId.mobileCountryCodes);
        }

        // The short code shown comes from the resource lookup, not from the item field used to
        // find it.
        mccMncItemViewHolder.countryCodeShort.setText(mccItemResId.countryShortCode);
    }

    @Override
    public int getItemCount() {
        return mMccItemList.size();
    }
}
