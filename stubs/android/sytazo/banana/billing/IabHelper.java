// Stand-in for the Play Store in-app billing helper, answers unpaid: setup succeeds, the inventory
// holds no purchase, and every purchase flow ends in a failure. Nothing here can make it paid.
package sytazo.banana.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Reports success at once on the caller's thread; the real helper binds the Play billing service
 * first.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private boolean debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(result(true, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(result(true, "Inventory refresh successful."), new Inventory());
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, result(false, "Item not owned: " + purchase.getSku()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        // Opens no purchase screen; the listener at once gets a failure and a null purchase.
        listener.onIabPurchaseFinished(result(false, "Billing unavailable, " + sku + " not bought."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private IabResult result(boolean success, String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
        return new IabResult(success, message);
    }
}
