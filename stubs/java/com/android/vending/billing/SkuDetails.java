// Stand-in for the in-app billing helper's product details: the product's price as the store shows it.
package com.android.vending.billing;

public class SkuDetails {
    private final String mPrice;

    public SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
