package com.zaldelix.zframework.billing.google;

import android.app.PendingIntent;

import com.zaldelix.zframework.billing.google.model.Transaction;

/**
 * Receives the results of billing requests and purchase state changes. Each method reports one
 * kind of event, so an implementation can react to support checks, transaction restores, purchase
 * intents and state updates separately.
 */
public interface IBillingObserver {
	/**
	 * Called when it is known whether billing is supported or not.
	 * @param supported true if billing is supported, false if it is not
	 */
	public void onBillingChecked(boolean supported);
	
	/**
	 * Called when it is known whether subscriptions are supported or not.
	 * @param supported true if subscriptions are supported, false if they are not
	 */
	public void onSubscriptionChecked(boolean supported);
	
	/**
	 * Called when restoring the stored transactions has failed.
	 */
	public void onTransactionsRestoreFailed();
	
	/**
	 * Called when the stored transactions have been restored.
	 */
	public void onTransactionsRestored();
	
	/**
	 * Called when Google Play returns a purchase intent. 
	 * <p>Your application should call startActivityForResult with this 
	 * intent to initiate a purchase request.
	 */
	public void onPurchaseIntent(String productId, PendingIntent purchaseIntent);
	
	/**
	 * Called when Google Play responds to a request purchase.
	 * @param response the response code of the request purchase request
	 */
	public void onRequestPurchaseResponse(String requestId, BillingRequest.ResponseCode response);
	
	/**
	 * Called when the state of a purchase changes.
	 * @param itemIds the IDs of managed items which were updated
	 * @param purchaseState the new state of that purchase
	 */
	public void onPurchaseStateChanged(String itemIds,
			Transaction.PurchaseState purchaseState);
	
}
