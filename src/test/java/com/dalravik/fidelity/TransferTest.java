/*
 * Drives the keyboard through banking flows: login, intra-bank and inter-bank transfers, saved
 * beneficiaries, session expiry and refusals. Each test runs with KeyboardHarness as a JUnit rule
 * and moves between screens by typing and clicking btnNext. Before asserting, it uses
 * keyboard.await or awaitShowing to wait for screens and errors that arrive asynchronously.
 * Results are checked in three ways: visible text and field errors, balances read back from
 * keyboard.bank, and analytics lines taken from the log. The private helpers chain login, transfer
 * type, beneficiary choice and amount, so a test can start at the account panel or at the
 * credential screen.
 */
package com.dalravik.fidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.Beneficiary;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public final KeyboardHarness keyboard = new KeyboardHarness();

    private Spinner spinner(int id) {
        return keyboard.view(id);
    }

    private String analytics() {
        StringBuilder lines = new StringBuilder();
        // Collects every message logged under the AnalyticsTracker tag, one per line, so a test
        // can match an event with contains whatever else was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) lines.append(item.msg).append('\n');
        return lines.toString();
    }

    @Test
    public void loginShowsTheParkedTransferScreenAndIsReported() throws Exception {
        keyboard.logIntoTransfers("ada", "secret1");
        // The identify line carries the full name Ada Obi rather than the stored ID "ada".
        assertTrue(analytics().contains("identify user=Ada Obi"));
    }

    @Test
    public void loginRefusalsShowOnThePasswordField() throws Exception {
        keyboard.storeUser("ada");
        keyboard.click(R.id.sendCashBtn);
        // An empty password is refused on the spot, so its error is asserted without waiting.
        keyboard.click(R.id.btnNext);
        assertEquals(keyboard.ime.getString(R.string.password_required), keyboard.error(R.id.passwordField));

        keyboard.type("wrong");
        keyboard.click(R.id.btnNext);
        // A wrong password is refused only after an asynchronous reply, so the test waits for the
        // error to appear.
        keyboard.await(() -> keyboard.error(R.id.passwordField) != null);
        assertEquals("Invalid user ID or password", keyboard.error(R.id.passwordField));
        assertTrue(keyboard.showing(R.id.passwordContainer));

        // A refusal whose body can't be read, empty or a gateway's HTML page, shows the network error
        for (String body : new String[]{"", "<html>Bad gateway</html>"}) {
            // Each pass adds one character, so the field is never empty and the attempt is not
            // stopped by the required-password check.
            keyboard.type("x");
            // Both bodies, the empty one and the HTML one, must map to network_error rather than
            // to the server's text.
            keyboard.behindAFailingGateway(body);
            keyboard.click(R.id.btnNext);
            keyboard.await(() -> keyboard.error(R.id.passwordField) != null);
            assertEquals(keyboard.ime.getString(R.string.network_error), keyboard.error(R.id.passwordField));
        }
    }

    @Test
    public void loginWithoutAStoredUserOpensTheSetup() throws Exception {
        keyboard.click(R.id.sendCashBtn);
        keyboard.type("secret1");
        keyboard.click(R.id.btnNext);
        // Without a stored user the refusal is immediate, and the setup activity is started
        // through the application.
        assertEquals(keyboard.ime.getString(R.string.authentication_failure), keyboard.error(R.id.passwordField));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetupInstallation.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void intraTransferToANewAccountMovesTheMoneyAndTypesTheMessage() throws Exception {
        keyboard.logIntoTransfers("ada", "secret1");
        keyboard.click(R.id.intra_transfer);
        // Two entries are the new-account choice at position 0 plus ada's one saved beneficiary.
        // Leaving the default selection goes on to a new account.
        keyboard.await(() -> keyboard.count(R.id.spinnerBeneficiaries) == 2);
        assertEquals(keyboard.ime.getString(R.string.send_to_new_account_text),
                ((Beneficiary) spinner(R.id.spinnerBeneficiaries).getItemAtPosition(0)).beneficiaryFullName);
        keyboard.click(R.id.btnNext);

        keyboard.type("123");
        keyboard.click(R.id.btnNext);
        // Three digits are refused with "10 digits required", so the three deletes below clear
        // "123" before the full number is typed.
        assertEquals("10 digits required", keyboard.error(R.id.accountNumber));
        for (int i = 0; i < 3; i++) keyboard.delete();
        keyboard.type("2000000002");
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.saveBeneficiaryViewContainer);
        // Answering yes saves Ngozi Uche, which the second transfer at the end of this test relies
        // on.
        keyboard.click(R.id.btn_save_beneficiary_yes);
        assertEquals("Ngozi Uche", keyboard.text(R.id.textViewCustomerName));

        keyboard.type("19");
        keyboard.click(R.id.btnNext);
        // An amount of 19 is refused, and the two deletes clear it before 500 is typed.
        assertEquals(keyboard.ime.getString(R.string.transfer_amount_error), keyboard.error(R.id.amountField));
        keyboard.delete();
        keyboard.delete();
        keyboard.type("500");
        keyboard.nextToAccounts();
        Spinner accounts = spinner(R.id.selectFromAccountSpinner);
        // ada has two accounts, listed with 1000000002 first, so the default position 0 pays from
        // 1000000002.
        assertEquals(2, accounts.getCount());
        assertEquals("1000000002", ((Account) accounts.getItemAtPosition(0)).getAccountNo());
        assertEquals("1000000001", ((Account) accounts.getItemAtPosition(1)).getAccountNo());

        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.tokenContainer);
        // ada's credential hint is the PIN one. Typing four digits submits on its own, without a
        // btnNext click.
        assertEquals(keyboard.ime.getString(R.string.pin_field_hint_text), ((EditText) keyboard.view(R.id.tokenField)).getHint().toString());
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(keyboard.ime.getString(R.string.transfer_successful), keyboard.text(R.id.statusMsg));
        // 1000000002 holds 20000 before any transfer, as the refused-transfer test shows, and ends
        // at 19450. That is 550 less for a 500 transfer, while 2000000002 gains exactly 500.
        assertEquals(19450, keyboard.bank.balance("1000000002"), 0.001);
        assertEquals(500, keyboard.bank.balance("2000000002"), 0.001);
        // The amount appears as a double, 500.0, in the message typed into the other app.
        assertEquals("I have sent you NGN 500.0.", keyboard.otherAppField.getText().toString());
        assertTrue(analytics().contains("transfer status=APPROVED amount=500.0 to=2000000002"));

        // The beneficiary was saved: the next transfer offers it, and its PIN debits once
        keyboard.click(R.id.statusImage);
        // Ngozi Uche now sits at position 2, behind the new-account entry and the earlier saved
        // beneficiary, so the spinner must hold 3 items. The 100 transfer takes 150 from
        // 1000000002 (19450 to 19300) and adds 100 to 2000000002.
        toCredentialForSavedBeneficiary("ada", "secret1", R.id.intra_transfer, 2, "Ngozi Uche", "100");
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(19300, keyboard.bank.balance("1000000002"), 0.001);
        assertEquals(600, keyboard.bank.balance("2000000002"), 0.001);
    }

    /** Log in, pick the saved intra-bank beneficiary and an amount, up to the PIN. */
    private void toPinForSavedBeneficiary(String amount) throws Exception {
        // Position 1 is ada's first saved intra-bank beneficiary, Chidi Eze.
        toCredentialForSavedBeneficiary("ada", "secret1", R.id.intra_transfer, 1, "Chidi Eze", amount);
    }

    private void toCredentialForSavedBeneficiary(String user, String password, int type, int position, String name, String amount) throws Exception {
        toAccountsForSavedBeneficiary(user, password, type, position, name, amount);
        keyboard.click(R.id.btnNext);
        // Leaves the test on the credential screen, ready for a PIN or token to be typed.
        keyboard.awaitShowing(R.id.tokenContainer);
    }

    private void toAccountsForSavedBeneficiary(String user, String password, int type, int position, String name, String amount) throws Exception {
        keyboard.logIntoTransfers(user, password);
        keyboard.click(type);
        // The spinner holds the new-account entry plus the saved beneficiaries, so position + 1
        // items means the wanted one has loaded.
        keyboard.await(() -> keyboard.count(R.id.spinnerBeneficiaries) == position + 1);
        keyboard.select(R.id.spinnerBeneficiaries, position);
        keyboard.click(R.id.btnNext);
        // A saved beneficiary skips the account-number step: the next screen already shows its
        // name and takes the amount.
        assertEquals(name, keyboard.text(R.id.textViewCustomerName));
        keyboard.type(amount);
        // Ends on the account panel with the amount entered and nothing submitted yet.
        keyboard.nextToAccounts();
    }

    @Test
    public void transferToASavedBeneficiaryGoesStraightToTheAmount() throws Exception {
        toPinForSavedBeneficiary("200");
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(200, keyboard.bank.balance("2000000001"), 0.001);
        // A 200 transfer takes 250 from 1000000002, the same 50 above the amount as the 500
        // transfer.
        assertEquals(19750, keyboard.bank.balance("1000000002"), 0.001);
    }

    @Test
    public void interTransferToASavedBeneficiaryGoesToItsOwnBank() throws Exception {
        toCredentialForSavedBeneficiary("ada", "secret1", R.id.inter_transfer, 1, "Musa Bello", "100");
        assertEquals("Zenith Bank - 3000000001", keyboard.text(R.id.bankDetail));
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(keyboard.ime.getString(R.string.transfer_successful), keyboard.text(R.id.statusMsg));
        // A 100 inter-bank transfer takes 150, so the extra 50 is charged across banks too.
        assertEquals(19850, keyboard.bank.balance("1000000002"), 0.001);
    }

    @Test
    public void interTransferTakesTheChosenBankAndCachesTheBankList() throws Exception {
        keyboard.logIntoTransfers("ada", "secret1");
        keyboard.click(R.id.inter_transfer);
        keyboard.await(() -> keyboard.count(R.id.spinnerBeneficiaries) == 2);
        keyboard.click(R.id.btnNext);
        // Three banks load. Submitting without a choice is refused with Invalid Bank!, and
        // position 1 is then chosen.
        keyboard.await(() -> keyboard.count(R.id.selectBankSpinner) == 3);
        keyboard.click(R.id.btnNext);
        assertTrue(keyboard.text(R.id.banksError).startsWith("Invalid Bank!"));
        keyboard.select(R.id.selectBankSpinner, 1);
        keyboard.click(R.id.btnNext);

        // The name enquiry asks the chosen bank: this number is held at Zenith Bank only
        keyboard.type("4000000001");
        keyboard.click(R.id.btnNext);
        keyboard.await(() -> keyboard.error(R.id.accountNumber) != null);
        // The name enquiry does not find 4000000001 at the chosen bank, and the error shows on the
        // account-number field.
        assertEquals(keyboard.ime.getString(R.string.account_info_not_found), keyboard.error(R.id.accountNumber));

        // A later visit reads the banks from the cache
        Object firstList = ((Spinner) keyboard.ime.getTransfersContainer().findViewById(R.id.selectBankSpinner)).getAdapter();
        keyboard.click(R.id.btnPrevious);
        keyboard.click(R.id.btnNext);
        keyboard.await(() -> spinner(R.id.selectBankSpinner).getAdapter() != firstList);
        assertEquals(3, keyboard.count(R.id.selectBankSpinner));
        // The single institutions request shows that refilling the spinner made no new request.
        assertEquals(1, keyboard.bank.hits("institutions"));
        keyboard.select(R.id.selectBankSpinner, 1);
        keyboard.click(R.id.btnNext);

        // Ten deletes clear the ten-digit number typed earlier, which the test expects the field
        // to still hold.
        for (int i = 0; i < 10; i++) keyboard.delete();
        keyboard.type("3000000001");
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.saveBeneficiaryViewContainer);
        // Declining the save still carries the resolved name Musa Bello onward.
        keyboard.click(R.id.btn_save_beneficiary_no);
        assertEquals("Musa Bello", keyboard.text(R.id.textViewCustomerName));
        keyboard.type("1000");
        keyboard.nextToAccounts();
        // Position 1 picks 1000000001, the second of ada's accounts.
        keyboard.select(R.id.selectFromAccountSpinner, 1);
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.tokenContainer);
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(48950, keyboard.bank.balance("1000000001"), 0.001);
    }

    @Test
    public void anExpiredSessionAsksForThePasswordAndReturnsToTheSameScreen() throws Exception {
        keyboard.logIntoTransfers("ada", "secret1");
        keyboard.bank.expireSessions();
        keyboard.click(R.id.intra_transfer);
        keyboard.logInAgain("secret1");
        // After the new login, the screen opened by the intra_transfer click comes back with its
        // beneficiaries.
        keyboard.awaitShowing(R.id.beneficiaryContainer);
        keyboard.await(() -> keyboard.count(R.id.spinnerBeneficiaries) == 2);
    }

    @Test
    public void anExpiredSessionAtThePinKeepsTheTransfer() throws Exception {
        toPinForSavedBeneficiary("200");
        // Paying through an expired session still credits exactly 200, so the transfer went
        // through once.
        keyboard.payThroughAnExpiredSession("secret1", "1234");
        assertEquals(200, keyboard.bank.balance("2000000001"), 0.001);
    }

    @Test
    public void aRefusedTransferShowsTheServersMessage() throws Exception {
        toPinForSavedBeneficiary("200");
        keyboard.type("9999");
        keyboard.awaitShowing(R.id.responseContainer);
        // 9999 brings the bank's own Invalid PIN text, leaves 1000000002 at 20000 and logs a
        // FAILED status.
        assertEquals("Invalid PIN", keyboard.text(R.id.statusMsg));
        assertEquals(20000, keyboard.bank.balance("1000000002"), 0.001);
        assertTrue(analytics().contains("transfer status=FAILED"));
    }

    @Test
    public void aNetworkFailureShowsTheErrorStatus() throws Exception {
        toPinForSavedBeneficiary("200");
        // Stopping the bank before the PIN is typed turns the submit into a network failure.
        keyboard.bank.stop();
        keyboard.type("1234");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(keyboard.ime.getString(R.string.network_error), keyboard.text(R.id.statusMsg));
    }

    @Test
    public void aTokenUserSubmitsAtEightDigits() throws Exception {
        toCredentialForSavedBeneficiary("tunde", "secret2", R.id.intra_transfer, 1, "Chidi Eze", "200");
        assertEquals(keyboard.ime.getString(R.string.token_field_hint_text), ((EditText) keyboard.view(R.id.tokenField)).getHint().toString());
        keyboard.type("8765");
        // idle lets pending work run, so an early submit would already show. Four digits are not
        // enough for a token user, and eight submit.
        keyboard.idle();
        assertTrue(keyboard.showing(R.id.tokenContainer));
        keyboard.type("4321");
        keyboard.awaitShowing(R.id.responseContainer);
        assertEquals(750, keyboard.bank.balance("1000000010"), 0.001);
    }

    @Test
    public void aRefusedValidationShowsTheServersMessageOnTheAccountPanel() throws Exception {
        toAccountsForSavedBeneficiary("ada", "secret1", R.id.intra_transfer, 1, "Chidi Eze", "30000");
        keyboard.click(R.id.btnNext);
        // 30000 is more than the 20000 in 1000000002. The validation refusal shows as a toast
        // while the account panel stays open.
        keyboard.await(() -> "Insufficient funds".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(keyboard.showing(R.id.selectFromAccountContainer));
    }

    @Test
    public void unreadableRefusalsOfTheValidationAndTheTransferShowTheGenericMessages() throws Exception {
        toAccountsForSavedBeneficiary("ada", "secret1", R.id.intra_transfer, 1, "Chidi Eze", "200");
        assertEquals(keyboard.ime.getString(R.string.transfer_failed), keyboard.refuseUnreadablyFromTheAccounts());
    }

    @Test
    public void anExpiredSessionAtTheValidationReturnsToAWorkingAccountPanel() throws Exception {
        toAccountsForSavedBeneficiary("ada", "secret1", R.id.intra_transfer, 1, "Chidi Eze", "200");
        keyboard.nextThroughAnExpiredSession("secret1", R.id.selectFromAccountContainer);
        // After logging in again the panel must be usable: btnNext is enabled and the progress
        // loader is hidden.
        assertTrue(keyboard.view(R.id.btnNext).isEnabled());
        assertFalse(keyboard.showing(R.id.progressLoaderIcon));
    }

    @Test
    public void aBankListThatCannotBeHadShowsTheNetworkError() throws Exception {
        keyboard.logIntoTransfers("ada", "secret1");
        keyboard.click(R.id.inter_transfer);
        keyboard.await(() -> keyboard.count(R.id.spinnerBeneficiaries) == 2);
        // The gateway is made to fail only after the beneficiaries have loaded, so the bank-list
        // request is the one that gets the HTML page.
        keyboard.behindAFailingGateway("<html>Bad gateway</html>");
        keyboard.click(R.id.btnNext);
        keyboard.awaitShowing(R.id.banksError);
        assertEquals(keyboard.ime.getString(R.string.network_error), keyboard.text(R.id.banksError));
    }
}
