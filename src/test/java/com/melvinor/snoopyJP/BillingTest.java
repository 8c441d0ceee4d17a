/*
 * Robolectric tests of in-app purchases, driven through the CC_Android entry points with the game
 * activity from Engine.start. Engine.calls records, as strings, the callbacks the purchase flow
 * makes; the billing helper answers unpaid unless placePurchase gave it the item. rows reads the
 * purchase table straight from the database file, to check what consuming recorded.
 */
package com.melvinor.snoopyJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.melvinor.billing.Purchase;
import com.melvinor.billing.PurchaseDbAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In-app purchase: buy, query, consume and record, against the store stand-in that answers unpaid unless a test placed the purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.GameActivity.class)
public class BillingTest {
	SnoopysStreetFairActivity activity;

	@Before
	public void start() {
		// Each test starts a fresh activity.
		activity = Engine.start();
	}

	static void idle() {
		// Runs the work posted to the main thread, where the dialog and callbacks are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidPurchaseIsReportedAsFailed() throws Exception {
		// The progress dialog is shown first so the test can check that the purchase closes it.
		CC_Android.fromNative_ProgressBar(1);
		idle();
		assertTrue(SnoopysStreetFairActivity.progressDialog.isShowing());
		// The purchase runs on its own thread; join and then idle let its main-thread replies run
		// before the asserts.
		Thread engine = new Thread(() -> CC_Android.fromNative_BuySmurfBerries(2));
		engine.start();
		engine.join();
		idle();
		// Nothing was placed for item 2, so the failure callback comes with -1 0 false and nothing
		// is owned.
		assertEquals(Collections.singletonList("ConfirmToAliveNative -1 0 false"), Engine.calls);
		assertNull(activity.ownedPurchase);
		assertFalse(SnoopysStreetFairActivity.progressDialog.isShowing());
	}

	@Test
	public void queryHandsOnTheFirstOwnedCatalogItem() {
		// An empty inventory gives no callback.
		CC_Android.fromNative_AsyncQueryInventory();
		idle();
		assertEquals(Collections.emptyList(), Engine.calls);

		String sku3 = SnoopysStreetFairActivity.catalogItems[3].sku;
		Purchase owned = new Purchase("order-3", sku3, 1000L, null);
		// Items 5 and 3 are both owned; the query hands on item 3, placed second but earlier in
		// the catalog.
		activity.billingHelper.placePurchase(new Purchase("order-5", SnoopysStreetFairActivity.catalogItems[5].sku, 1000L, null));
		activity.billingHelper.placePurchase(owned);
		CC_Android.fromNative_AsyncQueryInventory();
		idle();
		assertSame(owned, activity.ownedPurchase);
		assertEquals(Collections.singletonList("ConfirmToAliveNativePre " + sku3), Engine.calls);
	}

	@Test
	public void paidPurchaseIsConsumedAndRecorded() throws Exception {
		String sku = SnoopysStreetFairActivity.catalogItems[9].sku;
		activity.billingHelper.placePurchase(new Purchase("order-9", sku, 1234L, "payload"));
		CC_Android.fromNative_ProgressBar(1);
		idle();
		Thread engine = new Thread(() -> CC_Android.fromNative_BuySmurfBerries(9));
		engine.start();
		engine.join();
		idle();
		assertEquals(Collections.singletonList("ConfirmToAliveNativePre " + sku), Engine.calls);
		assertFalse(SnoopysStreetFairActivity.progressDialog.isShowing());
		// The offer values set here, 7 and 42, end up as the row's last two columns.
		CC_Android.fromNative_SetIapOffer(2, 7, 42);
		CC_Android.fromNative_AsyncConsume();
		idle();
		assertEquals(Arrays.asList("ConfirmToAliveNativePre " + sku, "boughtToxin " + sku), Engine.calls);
		// A row is order id, sku, 0, purchase time, payload, and the two offer values.
		assertEquals(Collections.singletonList("order-9|" + sku + "|0|1234|payload|7|42"), rows());

		// consumed once, the store no longer owns it
		CC_Android.fromNative_AsyncConsume();
		idle();
		// The second consume fails, is the third callback, and adds no row.
		assertEquals("consumeFailed " + sku, Engine.calls.get(2));
		assertEquals(1, rows().size());
	}

	@Test
	public void regularItemKeepsOnlyTheOfferItem() {
		String sku = SnoopysStreetFairActivity.catalogItems[1].sku;
		activity.billingHelper.placePurchase(new Purchase("order-1", sku, 5L, null));
		CC_Android.fromNative_AsyncQueryInventory();
		// With 1 as the first offer argument the row stores -1 where 7 went, and keeps 42.
		CC_Android.fromNative_SetIapOffer(1, 7, 42);
		CC_Android.fromNative_AsyncConsume();
		idle();
		assertEquals(Collections.singletonList("order-1|" + sku + "|0|5|null|-1|42"), rows());
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// The file is opened read-only at the activity's database path, so the test sees exactly
		// what the adapter wrote.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(PurchaseDbAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT * FROM " + PurchaseDbAdapter.TABLE, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Columns are joined with "|"; a SQL null appends as "null", as the payload column
				// shows.
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}
}
