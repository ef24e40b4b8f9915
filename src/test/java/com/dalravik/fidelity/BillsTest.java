/*
 * Drives the keyboard through KeyboardHarness against the bank API replacement to check the bill
 * and airtime flows: the category, biller and payment-item lists, the detail's checks, the PIN
 * step and the balance a payment leaves. Every test starts with open, which stores a user, taps a
 * home button and logs in with the password. The detail helpers then fill in the reference and
 * amount and move on toward the PIN. Balances are read from account 1000000002, which a refused
 * payment leaves at 20000.
 */
package com.dalravik.fidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dalravik.fidelity.models.database.AppDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric runs the service, its views and the main looper on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Expected order of the airtime billers; its size, 5, is also the row count the cache test
     * waits for in the Biller table.
     */
    private static final List<String> AIRTIME_BILLERS =
            Arrays.asList("MTN Airtime", "GLO Airtime", "Airtel Airtime", "9mobile Airtime", "MTN Data");

    /**
     * Starts a fresh keyboard, bank and database before each test and stops them after it.
     */
    @Rule
    public final KeyboardHarness keyboard = new KeyboardHarness();

    /** From the home panel through the password to the given panel. */
    private void open(int buttonId, int panelId) throws Exception {
        // The user name must be stored before the tap because the login sends it; the tap then
        // parks the panel behind the password step, and the typed keys go to the password field.
        keyboard.storeUser("ada");
        keyboard.click(buttonId);
        keyboard.type("secret1");
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(panelId);
    }

    private void awaitRows() throws Exception {
        // A showing list is not enough, since rows arrive from the network later, so it also waits
        // for at least one row.
        keyboard.await(() -> keyboard.showing(R.id.recycler) && !keyboard.rows().isEmpty());
    }

    /** On the detail: the reference, then the amount when the item has none, then Next up to the PIN. */
    private void payFromDetail(String reference, String amount) throws Exception {
        toAccountsFromDetail(reference, amount);
        keyboard.click(R.id.btnNext);
    }

    /**
     * Stops on the accounts panel; nextToAccounts waits until the account list is no longer the
     * last flow's.
     */
    private void toAccountsFromDetail(String reference, String amount) throws Exception {
        keyboard.type(reference);
        if (amount != null) {
            // The amount field is focused first so the amount keys reach it and not the reference
            // field.
            keyboard.view(R.id.payAmountField).requestFocus();
            keyboard.type(amount);
        }
        keyboard.nextToAccounts();
    }

    /** The rows that the app has cached in a table of its database. */
    private int cached(String table) {
        // COUNT(*) always yields one row, so moveToFirst then getInt(0) reads the count; the
        // cursor closes with the try block.
        try (Cursor rows = AppDatabase.getInstance(keyboard.ime).getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM " + table)) {
            rows.moveToFirst();
            return rows.getInt(0);
        }
    }

    @Test
    public void payABillFromTheCategories() throws Exception {
        open(R.id.payBillsBtn, R.id.categoriesContainer);
        awaitRows();
        assertEquals(Arrays.asList("Utility Bills", "Cable TV", "Mobile Recharge", "Insurance"), keyboard.rows());
        // Typing filters the list by any part of the name regardless of case: "tv" keeps only
        // "Cable TV".
        keyboard.type("tv");
        assertEquals(Collections.singletonList("Cable TV"), keyboard.rows());
        keyboard.clickRow("Cable TV");
        keyboard.awaitShowing(R.id.billersContainer);
        awaitRows();
        keyboard.clickRow("DSTV");
        keyboard.awaitShowing(R.id.paymentItemsContainer);
        awaitRows();
        assertEquals(Collections.singletonList("Compact - NGN7,900.00"), keyboard.rows());
        keyboard.clickRow("Compact - NGN7,900.00");

        // The item has a fixed price, so no amount field shows and payFromDetail is given null.
        assertFalse(keyboard.showing(R.id.payAmountField));
        payFromDetail("7012345678", null);
        keyboard.awaitShowing(R.id.tokenContainer);
        // The confirmation shows NGN8,000.00 against the 7,900.00 item, and the balance falls by
        // that 8,000: 20000 − 8000 = 12000.
        assertEquals("Pay NGN8,000.00 to", keyboard.text(R.id.confirmationText));
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals("SUCCESSFULLY PAID \u20A68,000.00 DSTV -  ON 7012345678", keyboard.text(R.id.statusMsg));
        assertEquals(12000, keyboard.bank.balance("1000000002"), 0.001);
    }

    @Test
    public void buyAirtime() throws Exception {
        open(R.id.airtimeBtn, R.id.airtimeBillersContainer);
        awaitRows();
        assertEquals(AIRTIME_BILLERS, keyboard.rows());
        for (View row : keyboard.rowViews()) {
            ImageView logo = row.findViewById(R.id.biller_icon);
            // Each row's biller icon must be visible and carry a drawable.
            assertEquals(View.VISIBLE, logo.getVisibility());
            assertNotNull(logo.getDrawable());
        }
        keyboard.clickRow("MTN Airtime");
        keyboard.awaitShowing(R.id.paymentDetailContainer);
        assertEquals("MTN VTU", keyboard.text(R.id.description));
        // Going back and reopening the same biller checks that the detail still opens after a
        // return.
        keyboard.click(R.id.btnPrevious);
        keyboard.awaitShowing(R.id.airtimeBillersContainer);
        awaitRows();
        keyboard.clickRow("MTN Airtime");
        keyboard.awaitShowing(R.id.paymentDetailContainer);

        payFromDetail("08031234567", "100");
        keyboard.awaitShowing(R.id.tokenContainer);
        // Typing 100 asks to confirm NGN200.00, and the balance falls by 200: 20000 − 200 = 19800.
        assertTrue(keyboard.text(R.id.confirmationText).startsWith("Buy airtime of NGN200.00"));
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(19800, keyboard.bank.balance("1000000002"), 0.001);

        // A second purchase with the keyboard kept open sends only its own payment
        keyboard.click(R.id.statusImage);
        // statusImage leaves the response for the home panel, and open logs in again within the
        // same service.
        open(R.id.airtimeBtn, R.id.airtimeBillersContainer);
        awaitRows();
        keyboard.clickRow("MTN Airtime");
        keyboard.awaitShowing(R.id.paymentDetailContainer);
        payFromDetail("08031234567", "300");
        keyboard.awaitShowing(R.id.tokenContainer);
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        // Typing 300 costs 400 this time: 19800 − 400 = 19400, which would be lower had the first
        // payment been sent again.
        assertEquals(19400, keyboard.bank.balance("1000000002"), 0.001);
    }

    /** Pay bills, Utility Bills, Ikeja Electric, Prepaid token: the detail of an item without an amount. */
    private void openPrepaidToken() throws Exception {
        open(R.id.payBillsBtn, R.id.categoriesContainer);
        awaitRows();
        keyboard.clickRow("Utility Bills");
        keyboard.awaitShowing(R.id.billersContainer);
        awaitRows();
        keyboard.clickRow("Ikeja Electric");
        keyboard.awaitShowing(R.id.paymentItemsContainer);
        awaitRows();
        keyboard.clickRow("Prepaid token");
        keyboard.awaitShowing(R.id.paymentDetailContainer);
    }

    @Test
    public void theAirtimeBillersAreCachedAndShownOnceAfterGoingBack() throws Exception {
        open(R.id.airtimeBtn, R.id.airtimeBillersContainer);
        awaitRows();
        // Waits until the Biller table holds exactly the five airtime billers.
        keyboard.await(() -> cached("Biller") == AIRTIME_BILLERS.size());
        keyboard.clickRow("MTN Data");
        keyboard.awaitShowing(R.id.paymentItemsContainer);
        awaitRows();
        assertEquals(Collections.singletonList("1GB data - NGN1,000.00"), keyboard.rows());
        keyboard.click(R.id.btnPrevious);
        keyboard.awaitShowing(R.id.airtimeBillersContainer);
        awaitRows();
        // After going back, the five billers show once rather than being added again.
        assertEquals(AIRTIME_BILLERS, keyboard.rows());

        // Payment items that the server refuses show the error view and the way back
        keyboard.behindAFailingGateway("<html>Bad gateway</html>");
        // Every call now gets a 502 with an HTML body, so loading the MTN Data items fails.
        keyboard.clickRow("MTN Data");
        keyboard.awaitShowing(R.id.recycler_adapter_error);
        // The error view keeps the back button showing so the user can leave.
        assertTrue(keyboard.showing(R.id.btnPrevious));
    }

    @Test
    public void theListsComeFromTheCacheAndShowTheirEmptyAndErrorStates() throws Exception {
        open(R.id.payBillsBtn, R.id.categoriesContainer);
        awaitRows();
        keyboard.type("util");
        keyboard.clickRow("Utility Bills");
        keyboard.awaitShowing(R.id.billersContainer);
        awaitRows();
        keyboard.type("lagos");
        assertEquals(Collections.singletonList("Lagos Water"), keyboard.rows());

        // btnClose returns from the billers to the categories.
        keyboard.click(R.id.btnClose);
        awaitRows();
        keyboard.clickRow("Insurance");
        // Insurance has no billers, so the empty view shows instead of rows.
        keyboard.awaitShowing(R.id.recycler_adapter_empty);

        keyboard.bank.stop();
        keyboard.click(R.id.btnClose);
        awaitRows();
        // With the bank stopped the categories still show, and bills/categories was called only
        // once in the whole test, so they came from the cache.
        assertEquals(1, keyboard.bank.hits("bills/categories"));
        keyboard.clickRow("Cable TV");
        // Cable TV's billers were never loaded, so with no bank the error view replaces the list.
        keyboard.awaitShowing(R.id.recycler_adapter_error);
        assertFalse(keyboard.showing(R.id.recycler));
    }

    @Test
    public void theDetailChecksTheReferenceAndTheAmount() throws Exception {
        openPrepaidToken();
        // Next with an empty reference fails first on the reference, whose message names the
        // item's field.
        keyboard.click(R.id.btnNext);
        assertEquals("Invalid Meter number", keyboard.error(R.id.customerRefField));
        keyboard.type("45001234567");
        keyboard.click(R.id.btnNext);
        assertEquals("Invalid Amount", keyboard.error(R.id.payAmountField));
        keyboard.view(R.id.payAmountField).requestFocus();
        // Zero is refused like an empty amount, and the panel stays on the detail.
        keyboard.type("0");
        keyboard.click(R.id.btnNext);
        assertEquals("Invalid Amount", keyboard.error(R.id.payAmountField));
        assertTrue(keyboard.showing(R.id.paymentDetailContainer));
    }

    @Test
    public void aRefusedReferenceReturnsToTheDetailWithTheServersMessage() throws Exception {
        openPrepaidToken();
        // The bank refuses reference 999; the flow returns to the detail, keeps the typed
        // reference and shows the bank's message on that field.
        payFromDetail("999", "100");
        keyboard.awaitShowing(R.id.paymentDetailContainer);
        assertEquals("999", keyboard.text(R.id.customerRefField));
        assertEquals("Invalid customer reference", keyboard.error(R.id.customerRefField));
    }

    @Test
    public void anExpiredSessionParksTheAccountsAndThePaymentBehindThePassword() throws Exception {
        openPrepaidToken();
        // Sessions expire before Next, so the validation asks for the password again; after the
        // login the accounts panel shows with both accounts.
        keyboard.bank.expireSessions();
        keyboard.type("45001234567");
        keyboard.view(R.id.payAmountField).requestFocus();
        keyboard.type("100");
        keyboard.click(R.id.btnNext);
        keyboard.logInAgain("secret1");
        keyboard.awaitShowing(R.id.selectFromAccountContainer);
        keyboard.await(() -> keyboard.count(R.id.selectFromAccountSpinner) == 2);
        // A second expiry on the accounts panel brings it back after the login with Next still
        // enabled.
        keyboard.nextThroughAnExpiredSession("secret1", R.id.selectFromAccountContainer);
        assertTrue(keyboard.view(R.id.btnNext).isEnabled());
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.tokenContainer);

        // A third expiry at the PIN still pays only once: 100 typed costs 200, so 20000 − 200 =
        // 19800.
        keyboard.payThroughAnExpiredSession("secret1", "1234");
        assertEquals(19800, keyboard.bank.balance("1000000002"), 0.001);
    }

    @Test
    public void unreadableRefusalsOfTheValidationAndThePaymentShowTheGenericMessages() throws Exception {
        openPrepaidToken();
        toAccountsFromDetail("45001234567", "100");
        // An HTML page refuses the validation and an empty body refuses the payment; the status is
        // the generic transfer_failed text and the balance stays at 20000.
        assertEquals(keyboard.ime.getString(R.string.transfer_failed), keyboard.refuseUnreadablyFromTheAccounts());
        assertEquals(20000, keyboard.bank.balance("1000000002"), 0.001);
    }
}
