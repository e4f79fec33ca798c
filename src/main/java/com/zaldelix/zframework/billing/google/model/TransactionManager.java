/*
 * Stores purchase transactions in BillingDB and reads them back. Each static method opens its own
 * BillingDB on the given context, runs one insert or query, turns any cursor into a count or a
 * list, and closes the cursor and database before returning, so no connection is kept between
 * calls. The public methods are synchronized on the class, so calls from different threads run one
 * at a time.
 */
package com.zaldelix.zframework.billing.google.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TransactionManager {
	
	public synchronized static void addTransaction(Context context, Transaction info){
		BillingDB db = new BillingDB(context);
		db.insert(info);
		db.close();
	}
	
	public synchronized static boolean isPurchased(Context context, String itemId){
		// True when at least one PURCHASED row exists for the item: a count of 2 gives true, 0
		// gives false.
		return countPurchases(context, itemId) > 0;
	}
	
	public synchronized static int countPurchases(Context context, String itemId){
		BillingDB db = new BillingDB(context);
		int validTransactions = 0;
		Cursor cursor = db.queryTransactions(itemId, Transaction.PurchaseState.PURCHASED);
		// A null cursor is treated as zero purchases.
		if (cursor != null){
			validTransactions = cursor.getCount();
			cursor.close();
		}
		db.close();
		
		return validTransactions;
	}
	
	public synchronized static List<Transaction> getTransactions(Context context){
		BillingDB db = new BillingDB(context);
		Cursor cursor = db.queryTransactions();
		List<Transaction> transactionList = cursorToList(cursor);
		db.close();
		return transactionList;
	}
	
	
	/**
	 * Builds one Transaction per row, starting from the cursor's current position, and closes the
	 * cursor. A null cursor gives an empty list rather than null.
	 */
	private static List<Transaction> cursorToList(Cursor cursor){
		Transaction transaction = null;
		List<Transaction> transactionList = new ArrayList<Transaction>();
		if (cursor != null){
			while(cursor.moveToNext()){
				transaction = BillingDB.createTransaction(cursor);
				transactionList.add(transaction);
			}
			cursor.close();
		}
		return transactionList;
	}
	
	public synchronized static List<Transaction> getTransactions(Context context, String productId){
		BillingDB db = new BillingDB(context);
		Cursor cursor = db.queryTransactions(productId);
		List<Transaction> transactionList = cursorToList(cursor);

		db.close();
		return transactionList;
	}
	
}
