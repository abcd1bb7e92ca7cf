/*
 * Tests how IapHelper reports purchases and prices on top of IabHelper, whose recordPurchase and
 * recordPrice calls seed what the inventory returns. start resets the three static IapHelper
 * fields and builds a GameActivity before each test. One test covers an unowned product whose
 * purchase fails. The other reads a recorded purchase and price, then checks that the cached state
 * outlives clear.
 */
package com.valnezo.billiards3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.vending.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {

	@Before
	public void start() {
		IapHelper.mHelper = null;
		IapHelper.mIsProductPurchased = false;
		IapHelper.mProductPrice = null;
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Test
	public void unpaidProductAndAFailedPurchaseFlow() {
		IapHelper.init("PLAY-KEY", "test.table.unpaid");
		assertNotNull(IapHelper.mHelper);
		assertEquals(0, IapHelper.isProductPurchased("test.table.unpaid"));
		assertNull(IapHelper.getProductPrice("test.table.unpaid"));
		// A failed purchase returns 0, shows this toast and leaves the product marked as unowned.
		assertEquals(0, IapHelper.purchaseProduct("test.table.unpaid"));
		assertEquals("Couldn't purchase the product. Try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, IapHelper.isProductPurchased("test.table.unpaid"));
	}

	@Test
	public void recordedPurchaseIsReadAndClearStopsRefreshing() {
		IabHelper.recordPurchase("test.table.owned");
		IabHelper.recordPrice("test.table.owned", "4,99 zł");
		IapHelper.init("PLAY-KEY", "test.table.owned");
		assertEquals(1, IapHelper.isProductPurchased("test.table.owned"));
		assertEquals("4,99 zł", IapHelper.getProductPrice("test.table.owned"));

		// clear drops the helper, so the refresh can only log a queryInventoryAsync error, which
		// is the last line under TAG. It still returns 1 because the cached purchased flag is
		// kept.
		IapHelper.clear();
		assertNull(IapHelper.mHelper);
		assertEquals(1, IapHelper.refreshPurchasedProducts());
		assertEquals("queryInventoryAsync error", ShadowLog.getLogsForTag(IapHelper.TAG).get(ShadowLog.getLogsForTag(IapHelper.TAG).size() - 1).msg);
		assertEquals(1, IapHelper.isProductPurchased("test.table.owned"));
		IapHelper.clear();
	}
}
