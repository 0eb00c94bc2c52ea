/*
 * Data object for one country and network entry: short country code, country name, network code,
 * an MCC-only flag and a list of MCCs. Ordering, equality and hashing use only country name and
 * network code, so the MCC list, short code and flag take no part in them.
 */
package dk.velrimex.roamingguard.logic;

import java.io.Serializable;
import java.util.ArrayList;

public class MccMncItem implements Serializable, Comparable<MccMncItem> {
    private String countryCodeShort;
    private String countryName;
    private String mobileNetworkCode;
    private boolean onlyMobileCountryCode;
    private ArrayList<String> mobileCountryCodes;

    public MccMncItem() {
        super();
    }

    public String getCountryCodeShort() {
        return countryCodeShort;
    }

    public void setCountryCodeShort(String countryCodeShort) {
        this.countryCodeShort = countryCodeShort;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public boolean isOnlyMobileCountryCode() {
        return onlyMobileCountryCode;
    }

    public void setOnlyMobileCountryCode(boolean status) {
        onlyMobileCountryCode = status;
    }

    public ArrayList<String> getMobileCountryCodes() {
        return mobileCountryCodes;
    }

    public void setMobileCountryCodes(ArrayList<String> mobileCountryCodes) {
        this.mobileCountryCodes = mobileCountryCodes;
    }

    /**
     * Orders by country name, then by network code as a string, e.g. "01" before "1"; both fields
     * must be non-null on both items.
     */
    @Override
    public int compareTo(MccMncItem mccMncItem) {
        // Check if the same object

        if (this == mccMncItem) {
            return 0;
        }

        // check country name
        int cmp = countryName.compareTo(mccMncItem.countryName);
        if (cmp != 0) {
            return cmp;
        }

        // check mobile network code
        cmp = mobileNetworkCode.compareTo(mccMncItem.mobileNetworkCode);
        if (cmp != 0) {
            return cmp;
        }

        return 0;
    }

    @Override
    public int hashCode() {
        // Combines the two fields equals checks: (17 + name hash) * 3 + network code hash, e.g.
        // name hash 65 and code "0" (hash 48) give 82 * 3 + 48 = 294.
        int result = 17;

        result += countryName.hashCode();
        result *= 3;

        result += (mobileNetworkCode == null) ? 0 : mobileNetworkCode.hashCode();

        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof MccMncItem)) {
            return false;
        }

        MccMncItem mccMncItem = (MccMncItem) object;

        // Returns false as soon as either field differs; a null country name or network code on
        // this item throws NullPointerException.
        if (!countryName.equals(mccMncItem.countryName)
                || !mobileNetworkCode.equals(mccMncItem.mobileNetworkCode)) {
            return false;
        }

        return true;
    }

}
