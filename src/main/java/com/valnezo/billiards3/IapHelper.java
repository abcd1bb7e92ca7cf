/*
 * Wraps an IabHelper for one in-app product and caches whether it is owned, and its price, in
 * static fields. init stores the key and product id, creates the helper with the Activity that
 * GameActivity assigned, and starts setup asynchronously. If setup succeeds it queries the
 * inventory, and the inventory listener fills the cached flag and price. purchaseProduct launches
 * the purchase flow on the UI thread; its finish listener either sets the flag or, for the
 * already-owned response, queries the inventory again. isProductPurchased and getProductPrice only
 * read the cached values and do not use their argument, and clear disposes the helper.
 */
package com.valnezo.billiards3;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

public class IapHelper {

    public static IabHelper mHelper = null;

    private static String mAppIdentifier;

    /**
     * Set by the inventory query and by a successful purchase. It stays false until one of them
     * reports ownership.
     */
    public static boolean mIsProductPurchased;

    protected static final String TAG = "RRR IAP";

    /**
     * The id used until init replaces it with the caller's productIdentifier.
     */
    public static String mProductIdentifier = "com.valnezo.billiardsfree.pro";

    /**
     * The price text from the inventory's SKU details. It stays null until a query succeeds in
     * reading it.
     */
    protected static String mProductPrice;

    public static Activity mContext;

    public static void init(String appIdentifier, String productIdentifier)
    {
        Log.d(TAG, "Init w IappHelper");

        mAppIdentifier = appIdentifier; // Play key

        mProductIdentifier = productIdentifier; // iapId

        // The first init argument is passed straight to IabHelper as its base64 public key.
        String base64EncodedPublicKey = mAppIdentifier;

        mHelper = new IabHelper(mContext, base64EncodedPublicKey);


        // Setup
        mHelper.startSetup(new
                IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
// Oh noes, there was a problem.
                            Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        }else {
                            // Hooray, IAB is fully set up!


                            Log.d(TAG, "OK settings un in-App billing" + result);

                            refreshPurchasedProducts();


                        }
                    }
                });
    }

    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase)
        {
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);

                // The toast is posted through runOnUiThread, so it is shown on the UI thread
                // whichever thread delivers this callback.
                IapHelper.mContext.runOnUiThread( new Runnable() {
                    public void run() {

                        Toast.makeText(IapHelper.mContext, "Couldn't purchase the product. Try again later.", Toast.LENGTH_SHORT).show();

                    }

                });

                // For this response the flag is not set here. It is rebuilt from the inventory, so
                // ownership comes from the query result.
                if(result.getResponse() == 7)
                {
                    // "item already owned"
                    refreshPurchasedProducts();
                }

                return;
            }
            else if (purchase.getSku().equals(mProductIdentifier))
            {
                Log.d(TAG, "OK Purchased is OK, yeah!" + result);
                mIsProductPurchased = true;

            }

        }
    };

    /**
     * Always returns 1 straight away; the query result arrives only through mGotInventoryListener.
     * Any exception from starting the query, such as a NullPointerException while mHelper is still
     * null before init or after clear, is logged and swallowed.
     */
    public static int refreshPurchasedProducts()
    {
        Log.d(TAG, "refreshProcutsStates");

        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }catch(Exception e)
        {
            Log.e(TAG, "queryInventoryAsync error", e);
        }

        return 1;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if(!result.isFailure()) {
                        try {
                            // Both reads share one try, and the ownership flag is updated first.
                            // If reading the price then throws, for example because no details are
                            // held for the product, mProductPrice keeps its previous value. A
                            // failed query changes neither value.
                            mIsProductPurchased = inventory.hasPurchase(mProductIdentifier);
                            // Get the right product price
                            mProductPrice = inventory.getSkuDetails(mProductIdentifier).getPrice();
                        } catch (Exception e) {
                        }
                    }
                }
            };

    public static int isProductPurchased(String productIdentifier)
    {
        if(mIsProductPurchased)
            return 1;

        return 0;
    }



    public static String getProductPrice(String productIdentifier)
    {
        return mProductPrice;
    }


    public static int purchaseProduct(String productIdentifier)
    {
        // Returns 0 before the flow even starts, and the outcome reaches mPurchaseFinishedListener
        // later. The flow always buys mProductIdentifier, not the productIdentifier argument.
        mContext.runOnUiThread(new Runnable() {
            public void run() {

                try {
                    mHelper.launchPurchaseFlow(mContext, mProductIdentifier, 10001,
                            mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                } catch (Exception e) {
                    Log.e(TAG, "launchPurchaseFlow error", e);
                }
            }
        });

        return 0;
    }

    public static void clear() {

        // With mHelper already null, before init or on a second call, clear only sets it to null
        // again.
        if (mHelper != null)
            mHelper.dispose();

        mHelper = null;

    }
}
