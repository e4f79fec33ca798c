package m2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

import java.util.List;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): hears the purchases a purchase flow ended with. */
public interface l_2
{
    void onPurchasesUpdated(e_2 result, List<Purchase> purchases);
}
