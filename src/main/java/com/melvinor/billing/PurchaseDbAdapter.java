/*
 * Appends consumed purchases to a private SQLite history table. The constructor opens or creates
 * purchase.db and its table, so insert works right away; close releases the database.
 */
package com.melvinor.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The local purchase history: one row per consumed purchase, with the offer it was bought under.
 */
public class PurchaseDbAdapter {
	public static final String DATABASE_NAME = "purchase.db";
	public static final String TABLE = "history";

	private final SQLiteDatabase db;

	public PurchaseDbAdapter(Context context) {
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS keeps earlier rows across starts; order_id is the primary key, so each
		// order is stored at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (order_id TEXT PRIMARY KEY, product_id TEXT,"
				+ " state INTEGER, purchase_time INTEGER, developer_payload TEXT, offer_sd INTEGER, offer_item_id INTEGER)");
	}

	public void insert(String orderId, String productId, PurchaseState state, long purchaseTime,
			String developerPayload, int offerSd, int offerItemId) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("product_id", productId);
		// Stored as the ordinal, so reordering PurchaseState changes what stored numbers mean.
		values.put("state", state.ordinal());
		values.put("purchase_time", purchaseTime);
		values.put("developer_payload", developerPayload);
		values.put("offer_sd", offerSd);
		values.put("offer_item_id", offerItemId);
		// On a duplicate order_id SQLiteDatabase.insert returns -1 rather than throwing; that
		// result is not read.
		db.insert(TABLE, null, values);
	}

	public void close() {
		db.close();
	}
}
