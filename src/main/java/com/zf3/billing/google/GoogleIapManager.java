/*
 * Connects to Google Play billing, fetches product details, queries owned purchases, launches
 * purchases and acknowledges or consumes them, and reports outcomes to native code through the
 * native methods at the end of the class. Most entry points first look up a product's current
 * purchase with queryPurchaseFor, which needs the details cached by requestProductsData. Most
 * store requests are preceded by ensureConnected, which builds or reconnects the client. Responses
 * arrive on billing callbacks, are handled under the instance lock and mostly reach native code
 * via runOnGLThread. Many failures are re-posted on a shared main-thread Handler with a delay that
 * doubles from one second to fifteen minutes and is reset after successes; init must run first,
 * and after cleanup no request reconnects.
 */
package com.zf3.billing.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import m2.c_2;
import m2.g_2;
import m2.l_2;
import m2.m_2;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;
import util.MapUtils;

/**
 * Google Play billing integration that reports results to native code and retries failed
 * operations with an exponentially growing delay.
 */
public class GoogleIapManager implements c_2, l_2 {

    /**
     * Static, so every instance posts to the same main-looper queue; cleanup's
     * removeCallbacksAndMessages(null) therefore drops retries and refreshes posted by any
     * instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Looked up once at construction and may be null, in which case init reports a failed setup
     * and ensureConnected refuses to connect.
     */
    private final IThreadManager threadManager
            = ServiceLocator.getInstance().getService(IThreadManager.class);

    /**
     * Created lazily by ensureConnected and rebuilt whenever it is null or its e() state is 3,
     * which connectionStateName logs as CLOSED.
     */
    private com.android.billingclient.api.a_2 billingClient = null;

    /**
     * Keys are the product types ("inapp", "subs") of an outstanding details request, and a null
     * value means that response is still awaited. A non-empty map makes requestProductsData return
     * early, and checkRequestProductsComplete clears it once every key holds a result.
     */
    private final Map productsResponses = new HashMap();
    /**
     * Product IDs passed as consumables to the latest requestProductsData; containsMixedItems uses
     * them to choose between acknowledging and reporting success, while acknowledge and consume
     * use them only for warnings.
     */
    private final Set consumableIds = new HashSet();
    /**
     * Cleared at the start of each product request and filled by onProductDetailsResponse;
     * queryPurchaseFor and startPurchase fail with "not available" for any ID missing here, so
     * products must be requested before purchasing.
     */
    private final Map<String, ProductDetails> productDetailsById = new HashMap<>();
    /**
     * Re-issues the latest requestProductsData arguments; serves both as the failure retry and as
     * the four-hour refresh, and is removed from the handler before a new request replaces it.
     */
    private Runnable retryProductsTask = null;

    /**
     * Products whose billing flow was launched and whose result has not arrived. Insertion order
     * matters because onPurchasesUpdated blames the oldest entry when a failure carries no product
     * IDs.
     */
    private final Set pendingPurchaseIds = new LinkedHashSet<>();
    /**
     * Set when a billing flow is launched so that the next activity resume skips its purchase
     * query once; onActivityResume clears it again.
     */
    private boolean skipResumeQuery = false;

    /**
     * Tokens from e() with an acknowledge request in flight; a second request for the same token
     * is ignored until the response handler removes it.
     */
    private final Set acknowledgingTokens = new HashSet<>();
    /**
     * Same rule as acknowledgingTokens, for consume requests; onConsumeResponse releases the token
     * whatever the outcome.
     */
    private final Set consumingTokens = new HashSet<>();

    /**
     * Same null-means-awaited scheme as productsResponses, applied to the owned-purchase queries
     * sent by queryPurchases.
     */
    private final Map purchaseQueryResponses = new HashMap();
    /**
     * Held as a field so scheduleRetry's removeCallbacks finds an earlier post of this same
     * instance, keeping at most one reconnect pending.
     */
    private final Runnable reconnectTask = this::ensureConnected;
    /**
     * Fixed instance for the same reason as reconnectTask, so repeated query failures replace
     * rather than stack their retries.
     */
    private final Runnable queryPurchasesTask = this::queryPurchases;
    /**
     * Shared by every retry kind: scheduleRetry posts with it and then doubles it up to fifteen
     * minutes, and resetRetryDelay sets it back to one second.
     */
    private long retryDelayMillis = 1000L;
    /**
     * Set only by cleanup; once true, scheduleRetry posts nothing and ensureConnected always
     * fails.
     */
    private boolean finalized = false;

    /**
     * Registers for activity lifecycle events and starts the first connection, whose outcome
     * reaches native code through onBillingSetupFinished. Without a thread manager it reports a
     * failed setup directly on the calling thread and registers nothing.
     */
    public void init() {
        ZLog.info("Billing", "init");
        if(threadManager == null) {
            ZLog.error("Billing",
                    "Failed to initialise billing: thread manager is absent.");
            onSetupFinished(false);
            return;
        }
        ServiceLocator.getInstance().getEventBus().register(this); // register for activity lifecycle events
        // The returned flag is ignored here; a connection that is still starting reports later
        // through onBillingSetupFinished.
        ensureConnected();
    }

    /**
     * Receives the purchase found for a product, or null when no owned purchase lists that
     * product.
     */
    private interface PurchaseCallback {
        void onPurchase(Purchase purchase);
    }

    private interface ErrorCallback {
        void onError(String message);
    }

    /**
     * Queries owned purchases of the product type taken from the cached details and hands the
     * first purchase whose product list contains productId to onPurchase, or null when none does.
     * Missing details, no usable connection, a non-zero response code or an exception from the
     * call go to onError instead, so one of the two callbacks runs per lookup.
     */
    private void queryPurchaseFor(String productId, PurchaseCallback onPurchase, ErrorCallback onError) {
        ProductDetails product = productDetailsById.get(productId);
        if (product == null) {
            String error = productId + ": not available";
            ZLog.error("Billing", error);
            onError.onError(error);
            return;
        }

        if (!ensureConnected()) {
            onError.onError("Connection to store failed.");
            return;
        }

        try {
            billingClient.k(m_2.a()
                            .b(product.getProductType())
                            .a(),
                    (result, purchases) -> {
                        boolean ok = result.c() == 0;
                        logResult(ok, "onQueryPurchasesResponse: " + productId + responseCodeName(result)
                                + "\n\t" + product.getProductType() + ": " + purchases.size());
                        if (!ok) {
                            onError.onError(errorMessage(result));
                            return;
                        }
                        for (Purchase p : purchases) {
                            // Stops at the first match; with purchases [A, B] and [B] in that
                            // order, a lookup for B yields the first of the two.
                            if (p.c().contains(productId)) {
                                onPurchase.onPurchase(p);
                                return;
                            }
                        }
                        onPurchase.onPurchase(null);
                    });
        } catch (Exception e) {
            String error = "Failed to queryPurchasesAsync(" + productId + ").";
            ZLog.errorWithException("Billing", error, e);
            onError.onError(error);
        }
    }

    /**
     * Posts the task after the current delay and then doubles the delay. Successive failures wait
     * 1, 2, 4 … 512 seconds and then 900 seconds from then on, because the next value, 1024
     * seconds, is capped at fifteen minutes.
     */
    private synchronized void scheduleRetry(Runnable task) {
        if (finalized) {
            return;
        }
        // Integer division, so the logged value is whole seconds; 1500 ms would print as 1.
        ZLog.info("Billing", "Will retry in " + (retryDelayMillis / 1000L) + " seconds.");
        // Removes only an earlier post of this same Runnable instance; lambdas built per call, as
        // in the acknowledge and consume retries, are distinct objects and are not replaced.
        mainHandler.removeCallbacks(task);
        mainHandler.postDelayed(task, retryDelayMillis);
        retryDelayMillis = Math.min(retryDelayMillis * 2L, TimeUnit.MINUTES.toMillis(15L));
    }

    private synchronized void resetRetryDelay() {
        retryDelayMillis = 1000L;
    }

    /**
     * Returns true only when the list contains a consumable and no non-consumable comes after a
     * consumable. An empty or all non-consumable list gives false, and a non-consumable following
     * a consumable is logged as an error and also gives false. With c in consumableIds and n not,
     * [c, n] gives false and [n, c] gives true; handlePurchase and handleRestoredPurchase
     * acknowledge only when this is false.
     */
    private boolean containsMixedItems(Purchase purchase) {
        boolean hasConsumable = false;
        for (String productId : purchase.c()) {
            if (consumableIds.contains(productId)) {
                hasConsumable = true;
            } else if (hasConsumable) {
                ZLog.error("Billing",
                        "Purchase cannot contain a mixture of consumable"
                                + "and non-consumable items: " + purchase.c());
                return false;
            }
        }
        return hasConsumable;
    }

    /**
     * Tells native code that setup failed and posts a reconnect through the shared reconnectTask,
     * so repeated disconnects keep a single pending reconnect while the delay keeps growing.
     */
    @Override
    public void onBillingServiceDisconnected() {
        ZLog.warning("Billing", "onBillingServiceDisconnected:"
                        + connectionStateName(billingClient));
        threadManager.runOnGLThread(this::notifySetupFailed);
        scheduleRetry(reconnectTask);
    }

    /**
     * On a successful connection queries owned purchases, the store locale and the supported
     * features; otherwise schedules a reconnect.
     */
    @Override
    public void onBillingSetupFinished(e_2 result) {
        // Also called directly by ensureConnected with a code-6 result when building or starting
        // the client throws, which always takes the reconnect branch below.
        boolean ok = result.c() == 0;
        logResult(ok, "onBillingSetupFinished:" + responseCodeName(result)
                + connectionStateName(billingClient));
        threadManager.runOnGLThread(() -> notifySetupResult(ok));
        if (ok) {
            // Resetting before the follow-up queries means a failure among them retries after one
            // second rather than after the delay reached while reconnecting.
            resetRetryDelay();
            queryPurchases();
            queryStoreLocale();
            logSupportedFeatures();
        } else {
            scheduleRetry(reconnectTask);
        }
    }

    /**
     * Handles purchase results. Results with ITEM_ALREADY_OWNED are processed as restored
     * purchases; failures are reported for the affected (or the single pending) products.
     */
    @Override
    public synchronized void onPurchasesUpdated(e_2 result, List<Purchase> purchases) {
        // Code 7 is named ITEM_ALREADY_OWNED by responseCodeName and counts as success when a list
        // is present. onQueryPurchasesResponse relies on this: it rewrites a successful
        // owned-purchase query to 7 so its results take the restore path.
        boolean restore = result.c() == 7;
        // A null list fails even with code 0, leaving the failure branch below to work out which
        // products to blame.
        boolean ok = (result.c() == 0 || restore) && purchases != null;
        StringBuilder log = new StringBuilder();
        log.append("onPurchasesUpdated:")
                .append(responseCodeName(result))
                .append("\n\tpurchases count: ")
                .append(purchases != null ? purchases.size() : null);
        if (purchases != null) {
            for (Purchase p : purchases) {
                log.append("\n\tproducts: [").append(p.c().size()).append("] ")
                        .append(p.c());
            }
        }
        logResult(ok, log.toString());

        if (ok) {
            ZLog.info("Billing",
                    "onPurchasesUpdated: purchase initiated successfully");
            processPurchases(purchases, restore);
            return;
        }

        // On failure the blamed products are those in the returned purchases or, when none came
        // back, the oldest pending purchase. A cancel with a null list while pending is [a, b]
        // reports only a as cancelled and leaves b pending.
        ArrayList<String> productIds = new ArrayList<>();
        if (purchases != null) {
            for (Purchase p : purchases) {
                productIds.addAll(p.c());
            }
        }
        // Warns when no ID came back and there is not exactly one pending purchase, so the choice
        // below is either not unique or blames nothing.
        if (productIds.isEmpty() && pendingPurchaseIds.size() != 1) {
            ZLog.warning("Billing",
                    "onPurchasesUpdated: ambiguous purchase result");
        }
        if (productIds.isEmpty() && !pendingPurchaseIds.isEmpty()) {
            productIds.add((String) pendingPurchaseIds.iterator().next());
        }
        pendingPurchaseIds.removeAll(productIds);

        // Reached with code 7 only when the list is null, because code 7 with a list succeeded
        // above. Each blamed product is looked up again and processed if found, otherwise reported
        // as an owned purchase that could not be found.
        if (result.c() == 7) {
            ZLog.error("Billing",
                    "onPurchasesUpdated: item already owned " + productIds);
            for (String productId : productIds) {
                queryAndPurchase(productId,
                        () -> reportOwnedNotFound(productId));
            }
        } else if (result.c() == 1) {
            ZLog.info("Billing",
                    "onPurchasesUpdated: user canceled purchase " + productIds);
            notifyPurchasesCancelledAsync(productIds);
        } else {
            ZLog.error("Billing",
                    "onPurchasesUpdated: purchase failed " + productIds);
            notifyPurchasesFailedList(productIds, errorMessage(result));
        }
    }

    // --- Resume ---
    @Subscribe
    public void onActivityResume(GameActivityOnResumeCalled message) {
        // Each resume refreshes owned purchases starting from a one-second retry delay, except the
        // single resume skipped after a billing flow launch.
        ZLog.info("Billing",
                "onActivityResume: "
                        + (skipResumeQuery ? "skip" : "query purchases"));
        if (skipResumeQuery) {
            skipResumeQuery = false;
            return;
        }
        resetRetryDelay();
        queryPurchases();
    }

    @Subscribe
    public void onActivityDestroy(GameActivityOnDestroyCalled message) {
        ZLog.info("Billing", "onActivityDestroy");
        cleanup();
    }

    /**
     * Marks the manager finalised first so that retries and reconnects stop, then ends the client
     * connection, unregisters from lifecycle events and drops every pending post on the shared
     * handler, including the product refresh. ensureConnected returns false from then on, so later
     * requests report connection failures.
     */
    public void cleanup() {
        ZLog.info("Billing", "cleanup: disconnecting");
        finalized = true;
        try {
            if (billingClient != null) {
                billingClient.c();
            }
        } catch (Exception e) {
            ZLog.errorWithException("Billing", "Failed to endConnection().", e);
        }
        ServiceLocator.getInstance().getEventBus().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true only when a request can be sent now: the client was not just built and g()
     * holds (logged as ready), or its e() state is 2, named CONNECTED. It returns false when
     * finalised, without thread manager or context, while connecting (state 1), and after starting
     * a connection whose outcome arrives via onBillingSetupFinished. Callers treat false as a
     * failure of their current request.
     */
    private synchronized boolean ensureConnected() {
        ZLog.info("Billing", "checkConnection:" + connectionStateName(billingClient));
        if (finalized) {
            ZLog.error("Billing","Billing client was finalised.");
            return false;
        }
        if (threadManager == null) {
            ZLog.error("Billing","Thread manager is absent.");
            return false;
        }
        // check if initialisation is required (no client or closed).
        boolean recreate = false;
        // A client in state 3, named CLOSED, is replaced rather than restarted; the new one is
        // built with this object passed to d().
        if (billingClient == null
                || billingClient.e() == 3) {
            Context context = ServiceLocator.getInstance().getContext();
            if (context == null) {
                ZLog.error("Billing","Context is absent.");
                return false;
            }
            try {
                billingClient = com.android.billingclient.api.a_2
                        .i(context)
                        .c(f_2.c().b().a())
                        .b()
                        .d(this)
                        .a();
            } catch (Exception e) {
                ZLog.errorWithException("Billing", "Failed to BillingClient.build().", e);
                // Routed through onBillingSetupFinished with a code-6 result so native code hears
                // of the failure and a reconnect is scheduled.
                onBillingSetupFinished(buildErrorResult("Failed to BillingClient.build()."));
                return false;
            }
            // Forces the connection path below even if the freshly built client already reports
            // g().
            recreate = true;
        }
        if (billingClient.g() && !recreate) {
            // Ready.
            ZLog.info("Billing","Billing client is ready.");
            return true;
        }
        if (billingClient.e() == 2) {
            // Connected but not ready.
            ZLog.warning("Billing", "Billing client connected but not ready.");
            return true;
        }
        if (billingClient.e() == 1) {
            // Connecting.
            ZLog.info("Billing", "Billing client already connecting.");
            return false;
        }
        // Start connection
        ZLog.info("Billing", "Connecting.");
        try {
            billingClient.l(this);
        } catch (Exception e) {
            ZLog.errorWithException("Billing", "Failed to startConnection().", e);
            // Same routing as a failed build, so a throwing start also leads to a scheduled
            // reconnect; false is still returned to the caller.
            onBillingSetupFinished(buildErrorResult("Failed to startConnection()."));
        }
        return false;
    }

    /**
     * Passes b() and g() to PurchaseVerifier; processPurchases reports a purchase that fails this
     * check as failed and handles it no further.
     */
    private boolean isSignatureValid(Purchase purchase) {
        return PurchaseVerifier.verifyPurchase(purchase.b(), purchase.g());
    }

    /**
     * Builds a result with code 6, named ERROR by responseCodeName, so exceptions from client
     * calls flow through the same handlers as store responses.
     */
    private e_2 buildErrorResult(String message) {
        return e_2.d()
                .d(6)
                .b(message)
                .a();
    }

    /**
     * Purchases the product unless an existing purchase for it is found.
     */
    public void purchase(String productId) {
        ZLog.info("Billing", "purchase: " + productId);
        // Resets the shared delay so retries caused by this purchase attempt start at one second.
        resetRetryDelay();
        // startPurchase runs only when the lookup finds no purchase or one whose state is neither
        // 1 nor 2.
        queryAndPurchase(productId,
                () -> startPurchase(productId));
    }

    /**
     * Launches the billing flow for the product on the UI thread.
     */
    private synchronized void startPurchase(String productId) {
        // A second request for a product whose flow is still pending is dropped without any
        // callback to native code.
        if (pendingPurchaseIds.contains(productId)) {
            ZLog.warning("Billing", productId + ": already purchasing");
            return;
        }
        ProductDetails product = productDetailsById.get(productId);
        if (product == null) {
            String error = productId + ": not available";
            ZLog.error("Billing", error);
            notifyPurchaseFailure(productId, error);
            return;
        }

        if (!ensureConnected()) {
            notifyPurchaseFailure(productId,
                    "Connection to store failed.");
            return;
        }

        // Marked pending before launch so onPurchasesUpdated can map a result without product IDs
        // back to this product.
        pendingPurchaseIds.add(productId);
        skipResumeQuery = true;
        threadManager.runOnUIThread(() -> launchBillingFlow2(product, productId));
    }

    /**
     * State 1 (logged as already purchased) is processed as a new, non-restored purchase; state 2
     * (pending user action) is reported as failed; any other state, or no purchase, runs onNo.
     * Lookup errors become a purchase failure for productId.
     */
    private void queryAndPurchase(String productId, Runnable onNo) {
        queryPurchaseFor(productId,
                purchase -> {
                    if (purchase != null) {
                        int state = purchase.d();
                        if (state == 1) {
                            ZLog.warning("Billing", productId + ": already purchased");
                            processPurchases(Collections.singletonList(purchase), false);
                            return;
                        }
                        if (state == 2) {
                            ZLog.warning("Billing", productId + ": pending user action");
                            failPurchase(purchase, "purchase is pending user action");
                            return;
                        }
                        ZLog.warning("Billing", productId + ": state is unspecified");
                    }
                    onNo.run();
                },
                error -> failPurchase(productId, error));
    }

    /**
     * Runs on the UI thread and builds flow parameters for a single product; a subscription
     * carries the offer token chosen by getBaseOffer, left unset when no offer is found. Only a
     * non-zero immediate result is handled here, by removing the product from the pending set and
     * reporting failure; a zero result waits for onPurchasesUpdated.
     */
    private void launchBillingFlow2(ProductDetails product, String productId) {
        List productsList = new ArrayList<>();
        d_2.b_2.a_2 builder = d_2.b_2.a();
        builder.c(product);
        if (product.getProductType().equals("subs")) {
            ProductDetails.SubscriptionOfferDetails offer = getBaseOffer(product);
            if (offer != null) {
                builder.b(offer.getOfferToken());
            }
        }
        productsList.add(builder.a());

        e_2 responseCode;
        d_2 billingFlowParams = d_2.a()
                .b(productsList).a();
        try {
            // The activity comes from the service locator; an exception becomes a code-6 result
            // and is handled like a refused launch.
            responseCode = billingClient.h(ServiceLocator.getInstance().getActivity(), billingFlowParams);
        } catch (Exception e) {
            ZLog.errorWithException("Billing", "Failed to launchBillingFlow().", e);
            responseCode = buildErrorResult("Failed to launchBillingFlow().");
        }

        if (responseCode.c() != 0) {
            ZLog.error("Billing",
                    "purchase failed:\n"
                            + "\tproduct:" + productId
                            + responseCodeName(responseCode));
            pendingPurchaseIds.remove(productId);
            notifyPurchaseFailure(productId, errorMessage(responseCode));
        }
    }

    /**
     * Returns the offer holding the pricing phase with the highest price in micros; because the
     * comparison is <=, a later phase with an equal price wins ties. Offers A (phases 0 and
     * 4990000) and B (phase 4990000) give B. Returns null for non-subscriptions, a null offer
     * list, or offers without phases.
     */
    public static ProductDetails.SubscriptionOfferDetails getBaseOffer(ProductDetails product) {
        if (!product.getProductType().equals("subs")) {
            return null;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
        if (offers == null) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails basePlan = null;
        long maxCommitment = Long.MIN_VALUE;
        for (ProductDetails.SubscriptionOfferDetails offerDetails : offers) {
            for (ProductDetails.PricingPhase phase : offerDetails.getPricingPhases().a()) {
                if (maxCommitment <= phase.getPriceAmountMicros()) {
                    maxCommitment = phase.getPriceAmountMicros();
                    basePlan = offerDetails;
                }
            }
        }
        return basePlan;
    }

    /**
     * Same scan as getBaseOffer but returns the winning phase itself; for the example there it
     * yields B's 4990000 phase.
     */
    public static ProductDetails.PricingPhase getBasePricingPhase(ProductDetails product) {
        if (!product.getProductType().equals("subs")) {
            return null;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
        if (offers == null) {
            return null;
        }
        ProductDetails.PricingPhase basePlan = null;
        long maxCommitment = Long.MIN_VALUE;
        for (ProductDetails.SubscriptionOfferDetails offerDetails : offers) {
            for (ProductDetails.PricingPhase phase : offerDetails.getPricingPhases().a()) {
                if (maxCommitment <= phase.getPriceAmountMicros()) {
                    maxCommitment = phase.getPriceAmountMicros();
                    basePlan = phase;
                }
            }
        }
        return basePlan;
    }

    /**
     * Acknowledges the owned purchase of the product; failures are retried.
     * @param productId
     */
    public synchronized void acknowledge(String productId) {
        // Looks up the product's current purchase and acknowledges it. A missing purchase or a
        // lookup error goes to failAcknowledgeId, which reports both acknowledge and purchase
        // failure and retries the whole lookup; consumables are only warned about, not refused.
        ZLog.info("Billing", "acknowledge: " + productId);
        if (consumableIds.contains(productId)) {
            ZLog.warning("Billing", productId + ": acknowledging consumable inapp");
        }
        queryPurchaseFor(productId,
                purchase -> acknowledgeLookup(productId, purchase),
                error -> failAcknowledgeLookup(productId, error));
    }

    private void acknowledgeLookup(String productId, Purchase purchase) {
        if (purchase == null) {
            String error = "acknowledge: " + productId + ": purchase not found";
            ZLog.error("Billing", error);
            failAcknowledgeId(productId, error);
            return;
        }
        acknowledgePurchase2(purchase);
    }

    private void failAcknowledgeLookup(String productId, String error) {
        failAcknowledgeId(productId, error);
    }

    /**
     * Acknowledges only state-1 purchases; other states fail and are retried. A purchase whose h()
     * is set skips the request and goes straight to finishAcknowledge, and a token already in
     * flight is ignored so duplicate calls send one request.
     */
    private synchronized void acknowledgePurchase2(Purchase purchase) {
        ZLog.info("Billing", "acknowledge: " + purchase.c());
        if (purchase.d() != 1) {
            String error = purchase.c()
                    + ": purchase not confirmed";
            ZLog.error("Billing", error);
            failAcknowledge(purchase, error);
            return;
        }
        if (purchase.h()) {
            ZLog.warning("Billing", "already acknowledged: " + purchase.e());
            finishAcknowledge(purchase);
            return;
        }
        if (acknowledgingTokens.contains(purchase.e())) {
            ZLog.warning("Billing", "already acknowledging: " + purchase.e());
            return;
        }
        if (!ensureConnected()) {
            failAcknowledge(purchase, "Connection to store failed.");
            return;
        }
        // Recorded before the request so that both the callback and the exception path can release
        // it through onAcknowledgeResponse.
        acknowledgingTokens.add(purchase.e());
        m2.a_2 acknowledgePurchaseParams =
                m2.a_2.b()
                        .b(purchase.e())
                        .a();
        try {
            billingClient.a(acknowledgePurchaseParams, result ->
                    onAcknowledgeResult(purchase, result));
        } catch (Exception e) {
            ZLog.errorWithException("Billing",
                    "Failed to acknowledgePurchase().", e);
            // Feeds a code-6 result to the response handler so the token is released and a retry
            // is scheduled as for a store failure.
            onAcknowledgeResponse(purchase, buildErrorResult("Failed to acknowledgePurchase()."));
        }
    }

    /**
     * Frees the token before finishing or failing, so a retry scheduled by failAcknowledge is not
     * rejected as already in flight.
     */
    private synchronized void onAcknowledgeResponse(Purchase purchase, e_2 result) {
        boolean ok = result.c() == 0;
        logResult(ok,
                "onAcknowledgePurchaseResponse:" + responseCodeName(result)
                        + "\n\ttoken: " + purchase.e()
                        + "\n\tproducts: " + purchase.c()
        );
        acknowledgingTokens.remove(purchase.e());
        if (ok) {
            finishAcknowledge(purchase);
        } else {
            failAcknowledge(purchase, errorMessage(result));
        }
    }

    private void onAcknowledgeResult(Purchase purchase, e_2 result) {

        onAcknowledgeResponse(purchase, result);
    }

    /**
     * Reports acknowledge success, then looks the purchase up again by its first product ID and
     * passes the fresh copy to handlePurchase, which reports it as succeeded once the copy's h()
     * is set. A missing purchase or a lookup error is reported as a purchase failure and is not
     * retried.
     */
    private void finishAcknowledge(Purchase purchase) {
        threadManager.runOnGLThread(() -> notifyAcknowledgeSucceededAll(purchase));
        // Re-query the purchase and handle its current state
        queryPurchaseFor(purchase.c().iterator().next(),
                purchase2 -> onPurchaseLookup(purchase, purchase2),
                error -> failPurchaseLookup(purchase, error));
        resetRetryDelay();
    }

    private void retryAcknowledgePurchase(Purchase purchase) {
        acknowledgePurchase2(purchase);
    }

    private void retryAcknowledge(String productId) {
        acknowledge(productId);
    }

    private void onPurchaseLookup(Purchase purchase, Purchase purchase2) {
        if (purchase2 == null) {
            String error = "purchase not found: " + purchase.c();
            ZLog.error("Billing", error);
            failPurchase(purchase, error);
            return;
        }
        handlePurchase(purchase2);
    }

    private void failPurchaseLookup(Purchase purchase, String error) {
        failPurchase(purchase, error);
    }

    /**
     * Acknowledges when containsMixedItems is false and h() is not set, so the success report
     * comes later via finishAcknowledge; every other purchase is reported as succeeded
     * immediately.
     */
    private void handlePurchase(Purchase purchase) {
        if (!containsMixedItems(purchase) && !purchase.h()) {
            acknowledgePurchase2(purchase);
        } else {
            threadManager.runOnGLThread(() -> notifyPurchaseSucceeded(purchase));
        }
        resetRetryDelay();
    }

    /**
     * Reports restored only in the immediate case; a purchase acknowledged here still ends in
     * handlePurchase through finishAcknowledge and is therefore reported as succeeded, not
     * restored.
     */
    private void handleRestoredPurchase(Purchase purchase) {
        if (!containsMixedItems(purchase) && !purchase.h()) {
            acknowledgePurchase2(purchase);
        } else {
            threadManager.runOnGLThread(() -> notifyPurchaseRestored(purchase));
        }
        resetRetryDelay();
    }

    /**
     * Consumes the owned purchase of the product; failures are retried.
     *
     * @param productId sku.
     */
    public synchronized void consume(String productId) {
        // Looks up the product's purchase and consumes it. A missing purchase or lookup error goes
        // to failConsumeId, which reports a consume failure and retries the lookup but sends no
        // purchase failure.
        ZLog.info("Billing", "consume: " + productId);
        if (!consumableIds.contains(productId)) {
            ZLog.warning("Billing", productId + ": attempt to consume non-consumable purchase");
        }
        queryPurchaseFor(productId,
                purchase -> consume(productId, purchase),
                error -> consume(productId, error));
    }

    /**
     * Overloads resolve by the lambda's argument type: a Purchase (possibly null) comes here and a
     * String error goes to the overload below.
     */
    private void consume(String productId, Purchase purchase) {
        if (purchase == null) {
            String error = "consume: " + productId + ": purchase not found";
            ZLog.error("Billing", error);
            failConsumeId(productId, error);
            return;
        }
        consume(purchase);
    }

    private void consume(String productId, String error) {
        reportConsumeError(productId, error);
    }

    private void reportConsumeError(String productId, String error) {
        failConsumeId(productId, error);
    }

    /**
     * Public entry for consuming a given purchase: only state 1 is consumed, a token already in
     * flight is ignored, and the token is recorded before the request so onConsumeResponse can
     * release it.
     */
    public synchronized void consume(Purchase purchase) {
        ZLog.info("Billing", "consume: " + purchase.c());
        if (purchase.d() != 1) {
            String error = purchase.c()
                    + ": purchase not confirmed";
            ZLog.error("Billing", error);
            failConsume(purchase, error);
            return;
        }
        if (consumingTokens.contains(purchase.e())) {
            ZLog.warning("Billing", "already consuming: " + purchase.e());
            return;
        }
        if (!ensureConnected()) {
            failConsume(purchase, "Connection to store failed.");
            return;
        }
        consumingTokens.add(purchase.e());
        m2.e_2 consumeParams =
                m2.e_2.b()
                        .b(purchase.e())
                        .a();
        try {
            billingClient.b(consumeParams, (result, token) ->
                    onConsumeResponse(purchase, result, token));
        } catch (Exception e) {
            ZLog.errorWithException("Billing", "Failed to consumeAsync().", e);
            onConsumeResponse(purchase,
                    buildErrorResult("Failed to consumeAsync()."), purchase.e());
        }
    }

    /**
     * A token mismatch is only logged; the requested token is the one released, and the outcome is
     * judged by the response code alone.
     */
    private synchronized void onConsumeResponse(Purchase purchase, e_2 result, String token) {
        boolean ok = result.c() == 0;
        logResult(ok, "onConsumeResponse:" + responseCodeName(result)
                + "\n\ttoken: " + purchase.e()
                + "\n\tproducts: " + purchase.c());
        if (!purchase.e().equals(token)) {
            ZLog.warningMessage("Inconsistent consume purchase token:"
                    + "\n\trequested:" + purchase.e()
                    + "\n\tresponded:" + token
            );
        }
        consumingTokens.remove(purchase.e());
        if (ok) {
            finishConsume(purchase);
        } else {
            failConsume(purchase, errorMessage(result));
        }
    }

    /**
     * Unlike finishAcknowledge, no follow-up lookup is made; the consume success report is the
     * final step.
     */
    private void finishConsume(Purchase purchase) {
        threadManager.runOnGLThread(() -> notifyConsumeSucceededAll(purchase));
        resetRetryDelay();
    }

    private void retryConsumePurchase(Purchase purchase) {
        consume(purchase);
    }

    private void retryConsume(String productId) {
        consume(productId);
    }

    /**
     * Handles purchases: pending ones are reported as cancelled, purchased ones with a valid
     * signature are acknowledged or reported as succeeded (restored when {@code restore}).
     * @param purchases
     * @param restore purchases are already owned.
     */
    private synchronized void processPurchases(List<Purchase> purchases, boolean restore) {
        // State 2 moves its products out of the pending set and reports them as cancelled; states
        // other than 1 and 2 are skipped; state 1 leaves the pending set, is checked against its
        // signature and then goes to handleRestoredPurchase or handlePurchase.
        for (Purchase purchase : purchases) {
            ZLog.info("Billing", purchase.toString());

            if (purchase.d() == 2) {
                ZLog.info("Billing", "processPurchases: pending " + purchase.c());
                List<String> cancelledProductIds = new ArrayList<>();
                for (String productId : purchase.c()) {
                    // The inner loop repeats f() times, but a product is removed and listed only
                    // on the first pass, so each pending product is reported cancelled at most
                    // once and products not pending are not reported.
                    for(int i = 0; i < purchase.f(); i++) {
                        if (pendingPurchaseIds.contains(productId)) {
                            pendingPurchaseIds.remove(productId);
                            cancelledProductIds.add(productId);
                        }
                    }
                }
                notifyPurchasesCancelledAsync(cancelledProductIds);
                continue;
            }
            if (purchase.d() != 1) {
                ZLog.info("Billing", "processPurchases: not purchased " + purchase.c());
                continue;
            }

            // Removed before the signature check so a rejected purchase no longer counts as
            // pending.
            pendingPurchaseIds.removeAll(purchase.c());

            if (!isSignatureValid(purchase)) {
                ZLog.error("Billing", "processPurchases: invalid signature "
                    + purchase.c());
                failPurchase(purchase, "invalid signature");
                continue;
            }

            if (restore) {
                handleRestoredPurchase(purchase);
            } else {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Requests product details for the given product IDs. On success the request is repeated
     * every 4 hours, on failure it is retried.
     * @param consumablesProductIds in-app products that can be consumed.
     * @param nonConsumablesIds in-app products that are not consumed.
     * @param subscriptions subscription product IDs.
     */
    public synchronized void requestProductsData(String[] consumablesProductIds,
                                                 String[] nonConsumablesIds, String[] subscriptions) {

        // Each call replaces the product set; consumables are recognised later only through
        // consumableIds.
        ZLog.info("Billing",
                "requestProductsData:"
                        + "\n\tinapp: " + (consumablesProductIds.length + nonConsumablesIds.length)
                        + "\n\tsubs: " + subscriptions.length);
        // A call while responses are awaited returns without any callback to native code.
        if (!productsResponses.isEmpty()) {
            ZLog.warning("Billing", "requestProductsData: already in progress");
            return;
        }
        // cancel automatic refresh
        if (retryProductsTask != null) {
            mainHandler.removeCallbacks(retryProductsTask);
        }
        // Captures the current arrays so retries and the refresh repeat exactly this request.
        retryProductsTask = () -> retryRequestProducts(consumablesProductIds, nonConsumablesIds, subscriptions);

        // The cache is emptied before connecting, so until responses arrive, purchases and lookups
        // for any product fail as not available.
        consumableIds.clear();
        consumableIds.addAll(Arrays.asList(consumablesProductIds));
        productDetailsById.clear();

        if (consumablesProductIds.length > 0
                || nonConsumablesIds.length > 0) {
            // The inapp marker is set before the connection check; without a connection it is
            // cleared again, native code is told, and the whole request is retried.
            productsResponses.put("inapp", null);
        }
        if (!ensureConnected()) {
            productsResponses.clear();
            threadManager.runOnGLThread(this::notifyRequestProductsNoConnection);
            scheduleRetry(retryProductsTask);
            return;
        }

        // Checking subscription support needs the connection, so the subs marker is added only
        // here; unsupported subscriptions are skipped and the request can still succeed on in-app
        // products.
        boolean supportSubs = isSubscriptionsSupported();
        if (subscriptions.length > 0 && supportSubs) {
            productsResponses.put("subs", null);
        }
        // Nothing to fetch, for example all arrays empty or only unsupported subscriptions:
        // success is reported at once and no refresh is scheduled.
        if (productsResponses.isEmpty()) {
            ZLog.info("Billing", "No products requested.");
            threadManager.runOnGLThread(this::onRequestProductsSucceeded);
            return;
        }

        // Request in app products.
        if (consumablesProductIds.length > 0
                || nonConsumablesIds.length > 0) {
            // Consumable and non-consumable IDs share one inapp query; they are told apart later
            // only through consumableIds.
            List<com.android.billingclient.api.g_2.b_2> productList = new ArrayList<>();
            for (String productId : consumablesProductIds) {
                productList.add(com.android.billingclient.api.g_2.b_2.a()
                        .b(productId)
                        .c("inapp")
                        .a());
            }
            for (String productId : nonConsumablesIds) {
                productList.add(com.android.billingclient.api.g_2.b_2.a()
                        .b(productId)
                        .c("inapp")
                        .a());
            }
            try {
                billingClient.j(com.android.billingclient.api.g_2.a()
                                .b(productList).a(),
                        (result, details) -> onInappProductDetails(result, details));
            } catch (Exception e) {
                ZLog.errorWithException("Billing",
                        "Failed to queryProductDetailsAsync(inapp).", e);
                // A throwing call records a code-6 response for its type so the completion check
                // still receives a result.
                onProductDetailsResponse("inapp",
                        buildErrorResult("Failed to queryProductDetailsAsync(inapp)."), null);
            }
        }
        // Request subscriptions.
        if (subscriptions.length > 0) {
            if (supportSubs) {
                List<com.android.billingclient.api.g_2.b_2> productList = new ArrayList<>();
                for (String productId : subscriptions) {
                    productList.add(com.android.billingclient.api.g_2.b_2.a()
                            .b(productId)
                            .c("subs")
                            .a());
                }
                try {
                    billingClient.j(com.android.billingclient.api.g_2.a()
                                    .b(productList).a(),
                            (result, details) -> onSubsProductDetails(result, details));
                } catch (Exception e) {
                    ZLog.errorWithException("Billing",
                            "Failed to queryProductDetailsAsync(subs).", e);
                    onProductDetailsResponse("subs",
                            buildErrorResult("Failed to queryProductDetailsAsync(subs)."), null);
                }
            } else {
                ZLog.warning("Billing",
                        "subscriptions not supported:"
                                + responseCodeName(billingClient.f(
                                        "subscriptions")));
            }
        }
    }

    private void retryRequestProducts(String[] consumablesProductIds,
                                      String[] nonConsumablesIds, String[] subscriptions) {
        requestProductsData(consumablesProductIds, nonConsumablesIds, subscriptions);
    }

    /**
     * Needs a non-null client; both callers reach it only after ensureConnected returned true.
     */
    private boolean isSubscriptionsSupported() {
        return billingClient.f("subscriptions")
                .c() == 0;
    }

    /**
     * Waits until every requested type has a response. One non-zero response fails the whole
     * request, clears the markers and schedules a retry; all-zero responses report success, reset
     * the delay and schedule a refresh after 4 × 60 × 60 × 1000 = 14,400,000 ms, which reruns
     * requestProductsData and clears the cache again.
     */
    private synchronized void checkRequestProductsComplete() {
        if (productsResponses.containsValue(null)) {
            // in progress
            return;
        }

        // if any response is failed - then all failed, none is success
        for (Object val : productsResponses.values()) {
            // Only the first failing response met in the map's iteration order is passed to native
            // code.
            e_2 r = (e_2) val;
            if (r.c() != 0) {
                productsResponses.clear();
                threadManager.runOnGLThread(() -> notifyRequestProductsFailed(r));
                scheduleRetry(retryProductsTask);
                return;
            }
        }

        productsResponses.clear();
        threadManager.runOnGLThread(this::onRequestProductsSucceeded);
        resetRetryDelay();


        // Schedule next refresh
        if (retryProductsTask != null) {
            mainHandler.removeCallbacks(retryProductsTask);
            // Refresh after 4 hours
            mainHandler.postDelayed(retryProductsTask, 4 * 60 * 60 * 1000L);
        }
    }

    /**
     * Queries owned in-app purchases and, when supported, subscriptions. The results are
     * processed as restored purchases.
     */
    public synchronized void queryPurchases() {
        // Sends one owned-purchase query per type, each marked with a null entry. Every response
        // is handed to onPurchasesUpdated and recorded, and checkQueryPurchasesComplete then
        // reports overall success or schedules a retry. A call while queries are outstanding is
        // ignored, and a missing connection reports a restore failure without a retry.
        ZLog.info("Billing", "queryPurchases:");
        if (!purchaseQueryResponses.isEmpty()) {
            ZLog.warning("Billing",
                    "queryPurchases: is in progress");
            return;
        }
        if (!ensureConnected()) {
            threadManager.runOnGLThread(this::notifyRestoreConnectionFailed);
            return;
        }

        purchaseQueryResponses.put("inapp", null);
        boolean supportSubs = isSubscriptionsSupported();
        if (supportSubs) {
            purchaseQueryResponses.put("subs", null);
        }

        try {
            billingClient.k(m_2.a()
                            .b("inapp")
                            .a(),
                    (result, list) -> onInappQueryResponse(result, list));
        } catch (Exception e) {
            ZLog.errorWithException("Billing", "Failed to queryPurchasesAsync(inapp).", e);
            onQueryPurchasesResponse("inapp",
                    buildErrorResult("Failed to queryPurchasesAsync(inapp)."), null);
        }
        if (supportSubs) {
            try {
                billingClient.k(m_2.a()
                                .b("subs")
                                .a(),
                        (result, list) -> onSubsQueryResponse(result, list));
            } catch (Exception e) {
                ZLog.errorWithException("Billing", "Failed to queryPurchasesAsync(subs).", e);
                onQueryPurchasesResponse("subs",
                        buildErrorResult("Failed to queryPurchasesAsync(subs)."), null);
            }
        }
    }

    /**
     * Calls the client without ensureConnected; it runs after a successful setup and from its own
     * retry, each retry passing a new method reference.
     */
    private void queryStoreLocale() {
        billingClient.d(
                g_2.a()
                        .a(),
                (result, countryCode) -> onStoreLocaleResponse(result, countryCode));
    }

    private void onInappProductDetails(e_2 result, h_2 detailsResult) {
        onProductDetailsResponse("inapp", result, detailsResult);
    }

    private void onSubsProductDetails(e_2 result, h_2 detailsResult) {
        onProductDetailsResponse("subs", result, detailsResult);
    }

    /**
     * Caches each returned product and forwards it to native code on the thread that delivered the
     * response, unlike most notifications, which go through runOnGLThread. Unfetched products are
     * only logged, and the response is recorded even on failure so the completion check can
     * finish.
     */
    private synchronized void onProductDetailsResponse(String skuType,
                                                       e_2 result, h_2 detailsResult) {
        boolean success = result.c() == 0 && detailsResult != null;
        logResult(success,
                "onProductDetailsResponse: "
                        + skuType + responseCodeName(result)
                        + "\n\t" + skuType + ": "
                        + (success ? detailsResult.a().size() : null)
                        + "\n\tunfetched: "
                        + (success ? detailsResult.b().size() : null));
        if (success) {
            for (ProductDetails details : detailsResult.a()) {
                ZLog.info("Billing", details.toString());
                productDetailsById.put(details.getProductId(), details);
                onProductDetailsReceived(details);
            }
            List<i_2> unfetchedProductList = detailsResult.b();
            for (i_2 unfetchedProduct : unfetchedProductList) {
                ZLog.warning("Billing", "unfetched: " + unfetchedProduct.toString());
            }
        }
        // Storing a non-null result for the type ends its in-progress marker, which
        // checkRequestProductsComplete looks for.
        productsResponses.put(skuType, result);
        checkRequestProductsComplete();
    }

    private static void logResult(boolean success, String message) {
        if (success) {
            ZLog.info("Billing", message);
        } else {
            ZLog.error("Billing", message);
        }
    }

    /**
     * Formats the e() state for logs; state 2 gives "\n\tconnection state: [2] CONNECTED", and a
     * null client gives "\n\tconnection state:null".
     */
    private static String connectionStateName(com.android.billingclient.api.a_2 client) {
        if (client == null) {
            return "\n\tconnection state:" + (Object)null;
        }
        String stateName = "\n\tconnection state: [" + client.e() + "] ";
        switch (client.e()) {
            case 3:
                return stateName + "CLOSED";
            case 2:
                return stateName + "CONNECTED";
            case 1:
                return stateName + "CONNECTING";
            case 0:
                return stateName + "DISCONNECTED";
            default:
                return stateName + "UNKNOWN";
        }
    }

    /**
     * Builds a log suffix from the code and, when non-empty, the a() text; code 1 with an empty
     * a() gives "\n\tresponse code: [1] USER_CANCELED", and unlisted codes are named UNKNOWN.
     */
    private static String responseCodeName(e_2 result) {
        String errorName = "\n\tresponse code: [" + result.c() + "] ";
        switch (result.c()) {
            case 3:
                errorName += "BILLING_UNAVAILABLE";
                break;

            case 5:
                errorName += "DEVELOPER_ERROR";
                break;

            case 6:
                errorName += "ERROR";
                break;

            case -2:
                errorName += "FEATURE_NOT_SUPPORTED";
                break;

            case 7:
                errorName += "ITEM_ALREADY_OWNED";
                break;

            case 8:
                errorName += "ITEM_NOT_OWNED";
                break;

            case 4:
                errorName += "ITEM_UNAVAILABLE";
                break;

            case 12:
                errorName += "NETWORK_ERROR";
                break;

            case 0:
                errorName += "OK";
                break;

            case -1:
                errorName += "SERVICE_DISCONNECTED";
                break;

            case 2:
                errorName += "SERVICE_UNAVAILABLE";
                break;

            case 1:
                errorName += "USER_CANCELED";
                break;

            default:
                errorName += "UNKNOWN";
                break;
        }
        if (!result.a().isEmpty()) {
            errorName += "\n\tmessage: " + result.a();
        }
        return errorName;
    }

    /**
     * These "Error"-prefixed strings are what the native failure callbacks receive as their error
     * text.
     */
    private static String errorMessage(e_2 result) {
        return "Error" + responseCodeName(result);
    }

    /**
     * Checks each listed feature string with f() and logs names whose result code is 0 as
     * supported and the rest as unsupported; it changes no state.
     */
    private void logSupportedFeatures() {
        Map<String, String> features = MapUtils.of(
                "SUBSCRIPTIONS",
                "subscriptions",
                "SUBSCRIPTIONS_UPDATE",
                "subscriptionsUpdate",
                "PRICE_CHANGE_CONFIRMATION",
                "priceChangeConfirmation",
                "IN_APP_MESSAGING",
                "bbb",
                "PRODUCT_DETAILS",
                "fff",
                "BILLING_CONFIG",
                "ggg",
                "ALTERNATIVE_BILLING_ONLY",
                "jjj",
                "EXTERNAL_OFFER",
                "kkk");
        List<String> supported = new ArrayList<>();
        List<String> unsupported = new ArrayList<>();
        for (Map.Entry<String, String> entry : features.entrySet()) {
            com.android.billingclient.api.e_2 result = billingClient.f(entry.getValue());
            if (result.c() == 0) {
                supported.add(entry.getKey());
            } else {
                unsupported.add(entry.getKey());
            }
        }
        ZLog.debug("Billing", "Supported features: " + supported);
        if (!unsupported.isEmpty()) {
            ZLog.warning("Billing", "Unsupported features: " + unsupported);
        }
    }

    /**
     * Copies the result but replaces a zero code with 7 before calling onPurchasesUpdated, so
     * successful lists take the restore path there. Failed codes pass unchanged and reach the
     * failure branch, which may blame the oldest pending purchase. The original result, not the
     * rewritten copy, is recorded for the completion check.
     */
    private synchronized void onQueryPurchasesResponse(String skuType,
                                          e_2 result, List<Purchase> purchaseHistoryList) {
        logResult(result.c() == 0 && purchaseHistoryList != null,
                "onQueryPurchasesResponse: "
                        + skuType + responseCodeName(result)
                        + "\n\t" + skuType
                        + ": " + (purchaseHistoryList != null ? purchaseHistoryList.size() : null));

        com.android.billingclient.api.e_2.a_2 responseBuilder = e_2.d();
        responseBuilder.d(result.c());
        responseBuilder.b(result.a());
        if (result.c()
                == 0) {
            responseBuilder.d(7);
        }
        // Report result
        onPurchasesUpdated(
                responseBuilder.a(), purchaseHistoryList);
        purchaseQueryResponses.put(skuType, result);
        checkQueryPurchasesComplete();
    }

    private void onInappQueryResponse(e_2 result,
                                      List<Purchase> purchaseHistoryList) {
        onQueryPurchasesResponse("inapp", result, purchaseHistoryList);
    }

    private void onSubsQueryResponse(e_2 result,
                                     List<Purchase> purchaseHistoryList) {
        onQueryPurchasesResponse("subs", result, purchaseHistoryList);
    }

    /**
     * Same completion rule as checkRequestProductsComplete, except that success neither resets the
     * retry delay nor schedules a refresh; a failure retries through the shared
     * queryPurchasesTask.
     */
    private synchronized void checkQueryPurchasesComplete() {
        if (purchaseQueryResponses.containsValue(null)) {
            // in progress
            return;
        }

        // if any response is failed - then all failed, none is success
        for (Object val : purchaseQueryResponses.values()) {
            e_2 r = (e_2) val;
            if (r.c() != 0) {
                purchaseQueryResponses.clear();
                threadManager.runOnGLThread(() -> onRestorePurchasesFailed(errorMessage(r)));
                scheduleRetry(queryPurchasesTask);
                return;
            }
        }

        purchaseQueryResponses.clear();
        threadManager.runOnGLThread(this::onRestorePurchasesSucceeded);
    }

    private void notifyRequestProductsFailed(e_2 result) {
        onRequestProductsFailed(errorMessage(result));
    }

    private void notifyRequestProductsNoConnection() {
        onRequestProductsFailed("Connection to store failed.");
    }

    private void notifySetupResult(boolean success) {
        onSetupFinished(success);
    }

    private void notifySetupFailed() {
        onSetupFinished(false);
    }

    private void notifyStoreLocale(com.android.billingclient.api.c_2 result) {
        onStoreLocaleDetected(result.a());
    }

    /**
     * Success forwards a() of the returned value to native code; a failure or a null value retries
     * through the shared backoff.
     */
    private void onStoreLocaleResponse(e_2 result, com.android.billingclient.api.c_2 countryCode) {
        boolean success = result.c() == 0 && countryCode != null;
        if (success) {
            threadManager.runOnGLThread(() -> notifyStoreLocale(countryCode));
        } else {
            ZLog.error("Billing", errorMessage(result));
            scheduleRetry(this::queryStoreLocale);
        }
    }

    private void notifyRestoreConnectionFailed() {
        onRestorePurchasesFailed("Connection to store failed.");
    }

    private void reportPurchasesFailed(List<String> productIds, String error) {
        for (String productId : productIds) {
            onPurchaseFailed(productId, error);
        }
    }

    private void notifyPurchasesFailedList(List<String> productIds, String error) {
        threadManager.runOnGLThread(() -> reportPurchasesFailed(productIds, error));
    }

    private void reportOwnedNotFound(String productId) {
        String error = productId + ": owned purchase was not found";
        notifyPurchaseFailure(productId, error);
    }

    private void reportPurchaseFailed(String productId, String error) {
        onPurchaseFailed(productId, error);
    }

    private void notifyPurchaseFailure(String productId, String error) {
        threadManager.runOnGLThread(() -> reportPurchaseFailed(productId, error));
    }

    /**
     * Builds the data string once and sends it for every product, f() times per product, with the
     * e() value as the purchase token.
     */
    private void notifyPurchaseSucceeded(Purchase purchase) {
        String data = buildPurchaseData(purchase);
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onPurchaseSucceeded(productId, purchase.e(), data);
            }
        }
    }

    private void notifyPurchaseRestored(Purchase purchase) {
        String data = buildPurchaseData(purchase);
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onPurchaseRestored(productId, purchase.e(), data);
            }
        }
    }

    /**
     * Produces a JSON object with g() under "signature" and the Base64, without line breaks, of
     * b()'s UTF-8 bytes under "purchase-info"; if b() throws, the empty byte array gives an empty
     * purchase-info string.
     */
    private String buildPurchaseData(Purchase purchase) {
        byte[] purchaseInfoBytes;
        try {
            purchaseInfoBytes = purchase
                    .b().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            purchaseInfoBytes = new byte[0];
        }
        String purchaseInfoBinary = Base64.encodeToString(purchaseInfoBytes, Base64.NO_WRAP);

        // JSON with the purchase signature and the Base64-encoded purchase info.
        String combinedData = "{"
                + "\"signature\" : \"" + purchase.g() + "\", "
                + "\"purchase-info\" : \"" + purchaseInfoBinary + "\"}";
        return combinedData;
    }

    private void notifyPurchasesCancelledAsync(List<String> ids) {
        threadManager.runOnGLThread(() -> notifyPurchasesCancelled(ids));
    }

    private void notifyPurchasesCancelled(List<String> ids) {
        for (String id : ids) {
            onPurchaseCanceled(id);
        }
    }

    private void notifyAcknowledgeFailedId(String productId, String error) {
        onAcknowledgeFailed(productId, error);
    }

    /**
     * Used when no purchase could be found: reports an acknowledge failure and a purchase failure
     * for the product and retries the full acknowledge lookup.
     */
    private void failAcknowledgeId(String productId, String error) {
        threadManager.runOnGLThread(() -> notifyAcknowledgeFailedId(productId, error));
        notifyPurchaseFailure(productId, error);
        scheduleRetry(() -> retryAcknowledge(productId));
    }

    private void notifyAcknowledgeFailedAll(Purchase purchase, String error) {
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onAcknowledgeFailed(productId, error);
            }
        }
    }

    private void notifyAcknowledgeSucceededAll(Purchase purchase) {
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onAcknowledgeSucceeded(productId);
            }
        }
    }

    /**
     * Reports acknowledge and purchase failure for each product of the purchase and retries with
     * this same Purchase object rather than a fresh lookup.
     */
    private void failAcknowledge(Purchase purchase, String error) {
        threadManager.runOnGLThread(() -> notifyAcknowledgeFailedAll(purchase, error));
        failPurchase(purchase, error);
        scheduleRetry(() -> retryAcknowledgePurchase(purchase));
    }

    private void notifyConsumeFailedId(String productId, String error) {
        onConsumeFailed(productId, error);
    }

    /**
     * Unlike failAcknowledgeId, sends no purchase failure; only the consume failure and a retry of
     * the lookup.
     */
    private void failConsumeId(String productId, String error) {
        threadManager.runOnGLThread(() -> notifyConsumeFailedId(productId, error));
        scheduleRetry(() -> retryConsume(productId));
    }

    private void notifyConsumeFailedAll(Purchase purchase, String error) {
        for (String p : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onConsumeFailed(p, error);
            }
        }
    }

    /**
     * Retries with this same Purchase object, so its state and token are not re-read from the
     * store.
     */
    private void failConsume(Purchase purchase, String error) {
        threadManager.runOnGLThread(() -> notifyConsumeFailedAll(purchase, error));
        scheduleRetry(() -> retryConsumePurchase(purchase));
    }

    private void notifyConsumeSucceededAll(Purchase purchase) {
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onConsumeSucceeded(productId);
            }
        }
    }

    private void reportPurchaseFailedAll(Purchase purchase, String error) {
        for (String productId : purchase.c()) {
            for(int i = 0; i < purchase.f(); i++) {
                onPurchaseFailed(productId, error);
            }
        }
    }

    /**
     * Reports the failure for every product of the purchase; nothing is retried.
     */
    private void failPurchase(Purchase purchase, String error) {
        threadManager.runOnGLThread(() -> reportPurchaseFailedAll(purchase, error));
    }

    private void failPurchase(String productId, String error) {
        notifyPurchaseFailure(productId, error);
    }

    /**
     * Reached from both the per-product and per-purchase failure paths, so a retried consume can
     * report failure several times.
     */
    private native void onConsumeFailed(String productId, String error);

    private native void onConsumeSucceeded(String productId);

    // may be multiple entries for product
    private native void onPurchaseRestored(String productId,
                                           String purchaseToken, String purchaseData);

    /**
     * Also sent when no products were requested, without a later refresh.
     */
    private native void onRequestProductsSucceeded();

    private native void onRequestProductsFailed(String error);

    private native void onRestorePurchasesSucceeded();

    private native void onRestorePurchasesFailed(String error);

    private native void onPurchaseCanceled(String productId);

    // may be multiple entries for product
    private native void onPurchaseSucceeded(String productId,
                                            String purchaseToken, String purchaseData);

    /**
     * Can arrive more than once for a product, for example from failAcknowledge on every failed
     * acknowledge retry.
     */
    private native void onPurchaseFailed(String productId, String error);

    private native void onAcknowledgeSucceeded(String productId);

    /**
     * Called from onBillingSetupFinished, after disconnects, and from init when the thread manager
     * is missing.
     */
    private native void onSetupFinished(boolean success);

    private native void onAcknowledgeFailed(String productId, String error);

    /**
     * Called directly from onProductDetailsResponse, once per returned product, before the overall
     * request reports success or failure.
     */
    private native void onProductDetailsReceived(ProductDetails product);

    private native void onStoreLocaleDetected(String countryCode);
}
