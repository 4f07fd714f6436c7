/*
 * Creates a BillingProcessor in onCreate with this activity as its handler and releases it in
 * onDestroy. startPremiumPurchase opens the store flow, whose result comes back through
 * onActivityResult to the processor. Either a purchase callback or a restored history that owns
 * the product stores premium in preferences and calls the onPremiumStatusChanged hook.
 */
package com.jalrito.util;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.kts.Logger;

/**
 * Sells the premium upgrade through Google Play billing. A purchase, or one restored from the
 * store, sets premium and calls onPremiumStatusChanged.
 */
public class IabActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    private static final String LICENSE_KEY = "GOOGLE_PLAY_LICENSE_KEY";
    private static final String PREMIUM_PRODUCT_ID = "premium";
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingProcessor = new BillingProcessor(this, LICENSE_KEY, this);
        billingProcessor.initialize();
    }

    /**
     * Tells the user when the store can't take the purchase.
     */
    public void startPremiumPurchase() {
        // Because of the short-circuit, no purchase is tried when the service is missing. The
        // toast also shows when purchase returns false.
        if (!BillingProcessor.isIabServiceAvailable(this) || !billingProcessor.purchase(this, PREMIUM_PRODUCT_ID)) {
            Toast.makeText(this, R.string.billing_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty hook that subclasses override to refresh their screen after premium is set.
     */
    public void onPremiumStatusChanged() {
    }

    private void setPremium() {
        // preferences comes from BaseActivity.onCreate, which runs before any billing callback.
        preferences.setPremium(true);
        onPremiumStatusChanged();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (PREMIUM_PRODUCT_ID.equals(productId)) {
            setPremium();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (billingProcessor.isPurchased(PREMIUM_PRODUCT_ID)) {
            setPremium();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Logger.logError("IabActivity", "billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor does not claim go on to the normal activity handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the billing connection before the activity is torn down.
        billingProcessor.release();
        super.onDestroy();
    }
}
