// Stand-in for the in-app billing helper's inventory: the products owned and the prices known when
// it was queried.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Inventory {
    private final Set<String> mOwned;
    private final Map<String, String> mPrices;

    Inventory(Set<String> owned, Map<String, String> prices) {
        mOwned = new HashSet<String>(owned);
        mPrices = new HashMap<String, String>(prices);
    }

    public boolean hasPurchase(String sku) {
        return mOwned.contains(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        String price = mPrices.get(sku);
        return price == null ? null : new SkuDetails(price);
    }
}
