/*
 * Holds MccMncItem entries in insertion order and sorts them in place by country name on request.
 */
package dk.velrimex.roamingguard.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MccItemsList {
    private ArrayList<MccMncItem> mccItems;

    public MccItemsList() {
        super();
        mccItems = new ArrayList<MccMncItem>();
    }

    /**
     * Returns the live list, so callers' changes show up here and sort reorders what they hold.
     */
    public List<MccMncItem> getMccItems() {
        return mccItems;
    }

    public void setVersionMajor(int major) {
    }

    public void setVersionMinor(int minor) {
    }

    /**
     * Appends without a duplicate check.
     */
    public void setMccItem(MccMncItem mccItem) {
        mccItems.add(mccItem);
    }

    public void sort() {
        MccListSorted dataSort = new MccListSorted();
        Collections.sort(mccItems, dataSort);
    }

    public class MccListSorted implements Comparator<Object> {
        /**
         * Ordering uses only the country name, which must be non-null; items with the same name
         * keep their relative order because Collections.sort is stable.
         */
        public int compare(Object firstObject, Object secondObject) {
            MccMncItem firstItem = (MccMncItem) firstObject;
            MccMncItem secondItem = (MccMncItem) secondObject;

            //ascending order
            return firstItem.getCountryName().compareTo(secondItem.getCountryName());
        }
    }
}
