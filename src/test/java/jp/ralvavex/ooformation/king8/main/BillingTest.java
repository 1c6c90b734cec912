/*
 * Calls aman's billing methods directly against the billing helper on the test classpath. It
 * checks setup and inventory queries, a refused purchase, single and batch consumption, receipt
 * parsing, and the connectivity receiver across pause and resume. Each test gets a fresh activity
 * from setUp and starts no game server. Asynchronous results are awaited through
 * AppRunner.waitFor, which idles the main looper.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.billing.util.BatchListener;
import com.billing.util.BillingHelper;
import com.billing.util.Purchase;
import com.billing.util.PurchaseResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Billing through aman's own calls against the store stand-in, and aman's network receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {
    /**
     * This must match the package named in receipts, because parsePurchaseData rejects any receipt
     * that names another package.
     */
    static final String PACKAGE = "jp.ralvavex.ooformation.king8.main";

    ActivityController<aman> controller;
    aman activity;
    AppRunner runner = new AppRunner();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(aman.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The runner's server stays null, so stop only ends the game loop and tears down this
        // activity.
        runner.controller = controller;
        runner.activity = activity;
        runner.stop();
    }

    static Purchase purchase(String sku, String token) throws JSONException {
        // This builds minimal purchase JSON with only productId and purchaseToken. sku and token
        // are not escaped, so they must not contain quotes.
        return new Purchase("inapp", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}");
    }

    @Test
    public void setupThenInventoryQueryIsEmpty() {
        // 5 is a value that setup must overwrite; the assertion shows resetState leaves 1.
        activity.purchaseResultCode = 5;
        activity.resetState();
        BillingHelper first = activity.billingHelper;
        assertEquals(1, activity.purchaseResultCode);

        // With nothing marked owned, the inventory query succeeds and holds no coin100 purchase.
        activity.clearInventory();
        assertEquals(1, activity.purchaseResultCode);
        assertNull(activity.inventory.getPurchase("coin100"));

        // a second setup replaces the helper; disposeBilling drops it
        activity.resetState();
        assertNotSame(first, activity.billingHelper);
        assertEquals(1, activity.purchaseResultCode);
        activity.disposeBilling();
        assertNull(activity.billingHelper);
    }

    @Test
    public void refusedPurchaseIsReportedThroughTheListener() {
        activity.resetState();
        // The value starts at 1 so the test can show that startPurchase sets it to -1.
        activity.previousState = 1;
        activity.startPurchase("coin100");
        assertEquals("coin100", activity.pendingSku);
        assertEquals(-1, activity.previousState);

        // the flow has ended: the store's late answer is not billing's, and the next query may start
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
        assertNull(activity.purchaseData);
        activity.clearInventory();
        assertEquals(1, activity.purchaseResultCode);
    }

    @Test
    public void consumesOnlyWhatIsOwnedResultsInOrder() throws JSONException {
        activity.resetState();
        Purchase owned = purchase("coin100", "t1");
        Purchase other = purchase("coin500", "t2");
        activity.billingHelper.markOwned(owned);
        activity.clearInventory();
        assertSame(owned, activity.inventory.getPurchase("coin100"));

        // The code is reset to 0 first so waitFor can tell when the asynchronous consume has
        // reported.
        activity.purchaseResultCode = 0;
        activity.consumePurchase(owned);
        runner.waitFor("consume", 5000, () -> activity.purchaseResultCode != 0);
        assertEquals(1, activity.purchaseResultCode);
        // consumed once: a second consume of the same purchase fails
        activity.purchaseResultCode = 0;
        activity.consumePurchase(owned);
        runner.waitFor("second consume", 5000, () -> activity.purchaseResultCode != 0);
        assertEquals(-1, activity.purchaseResultCode);

        activity.billingHelper.markOwned(owned);
        // Array holders are used because the anonymous listener can only capture effectively final
        // locals.
        final List[] got = new List[2];
        // other was never marked owned, so its result fails while owned succeeds, and both come
        // back in input order.
        activity.billingHelper.consumeAsync(Arrays.asList(other, owned), new BatchListener() {
            @Override
            public void onBatchResult(List list, List list1) {
                got[0] = list;
                got[1] = list1;
            }
        });
        runner.waitFor("batch", 5000, () -> got[1] != null);
        assertEquals(Arrays.asList(other, owned), got[0]);
        assertEquals(2, got[1].size());
        assertFalse(((PurchaseResult) got[1].get(0)).isSuccess());
        assertTrue(((PurchaseResult) got[1].get(1)).isSuccess());
        activity.clearInventory();
        // The batch consumed owned, so a fresh query no longer holds coin100.
        assertNull(activity.inventory.getPurchase("coin100"));
    }

    @Test
    public void parsesOnlyReceiptsOfThisPackage() {
        String receipt = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + PACKAGE + "\",\"productId\":\"coin100\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok\"}";
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", receipt).putExtra("INAPP_DATA_SIGNATURE", "sig");
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        // The receipt has no purchaseState, so it comes out as 0. Fields appear as &key=value in a
        // fixed order, with signature and the raw receipt last.
        String parsed = "&orderId=GPA.1&packageName=" + PACKAGE + "&purchaseTime=1700000000000&purchaseState=0"
                + "&purchaseToken=tok&signature=sig&receipt=" + receipt;
        assertEquals(parsed, activity.purchaseData);

        // malformed JSON keeps the previous value
        activity.parsePurchaseData("{\"packageName\":", "sig");
        assertEquals(parsed, activity.purchaseData);

        // This receipt lacks orderId, and the output then begins with orderId=test, even with
        // purchaseTime given as a string.
        activity.parsePurchaseData("{\"packageName\":\"" + PACKAGE + "\",\"purchaseTime\":\"5\",\"purchaseToken\":\"t\"}", "s");
        assertTrue(activity.purchaseData, activity.purchaseData.startsWith("&orderId=test"));

        // A receipt for another package sets purchaseData to null, unlike malformed JSON, which
        // keeps the old value.
        activity.parsePurchaseData(receipt.replace(PACKAGE, "com.example.other"), "sig");
        assertNull(activity.purchaseData);
    }

    boolean registered() {
        // True when the application's receivers for connectivity-change intents include
        // shutdownReceiver.
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(activity.shutdownReceiver);
    }

    @Test
    public void receiverFollowsPauseAndResume() {
        // setUp resumed the activity, so the flag is 1 and the receiver is registered; pause
        // clears both, and resume restores them.
        assertEquals(1, activity.receiverRegistered);
        assertTrue(registered());
        controller.pause();
        assertEquals(0, activity.receiverRegistered);
        assertFalse(registered());
        controller.resume();
        assertEquals(1, activity.receiverRegistered);
        assertTrue(registered());
    }
}
