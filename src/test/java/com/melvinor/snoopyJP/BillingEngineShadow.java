package com.melvinor.snoopyJP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Records in Engine.calls what the billing callbacks hand to the engine (libSnoopy).
 */
@Implements(SnoopysStreetFairActivity.class)
public class BillingEngineShadow extends ShadowActivity {
	@Implementation
	protected static void ConfirmToAliveNative(int index, int count, boolean ok) {
		Engine.record("ConfirmToAliveNative", index, count, ok);
	}

	@Implementation
	protected static void ConfirmToAliveNativePre(String sku) {
		Engine.record("ConfirmToAliveNativePre", sku);
	}

	@Implementation
	protected static void boughtToxin(String sku) {
		Engine.record("boughtToxin", sku);
	}

	@Implementation
	protected static void consumeFailed(String sku) {
		Engine.record("consumeFailed", sku);
	}
}
