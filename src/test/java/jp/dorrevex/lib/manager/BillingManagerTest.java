/*
 * Checks BillingManager's purchase flow, with PaidStore deciding whether purchases are answered as
 * paid. start builds a manager whose listener appends "failed", "bought" or "used" lines to told.
 * It registers the manager with a new ManagerActivity and adds zoo_pass with flag true, so the
 * order of listener calls can be compared as one string.
 */
package jp.dorrevex.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.dorrevex.lib.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
    private final List<String> told = new ArrayList<String>();

    @After
    public void unpaid()
    {
        // Paid state and owned purchases are static, so they are reset after each test and cannot
        // carry into the next one.
        PaidStore.set(false);
    }

    @Test
    public void purchaseIsAnsweredUnpaid() throws BillingManager.NotSupportBillingException
    {
        BillingManager bm = start();
        bm.buyItem("zoo_pass");
        // Unpaid: one failure and no ownership.
        assertEquals("[failed zoo_pass]", told.toString());
        assertFalse(bm.isBuy("zoo_pass"));
    }

    @Test
    public void paidPurchaseIsSavedAndUsed() throws BillingManager.NotSupportBillingException
    {
        PaidStore.set(true);
        BillingManager bm = start();
        bm.buyItem("zoo_pass");
        // Paid: bought and then used, in that order, and the item still counts as bought
        // afterwards.
        assertEquals("[bought zoo_pass, used zoo_pass]", told.toString());
        assertTrue(bm.isBuy("zoo_pass"));
    }

    private BillingManager start()
    {
        final BillingManager bm = new BillingManager("public-key", new BillingManager.BillingListener()
        {
            public void failedBuyBillingItem(String productId)
            {
                told.add("failed " + productId);
            }

            public void successBuyBillingItem(String productId)
            {
                told.add("bought " + productId);
            }

            public void successUseBillingItem(String productId)
            {
                told.add("used " + productId);
            }
        });
        // The manager must be attached to a running ManagerActivity before items are added and
        // bought.
        ManagerActivity.start(a -> new Manager[] { bm });
        bm.addItem("zoo_pass", true);
        return bm;
    }
}
