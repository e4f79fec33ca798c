package m2;

import com.android.billingclient.api.e_2;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): hears how a connection to the store went. */
public interface c_2
{
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(e_2 result);
}
