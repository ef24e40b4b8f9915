/*
 * Builds a TransferRequest from Session state and from the current selections and text of views in
 * the transfers and shared containers. It is called both when the source account is validated and
 * when a PIN or token is complete, so fields not yet filled in come back empty or zero.
 */
package com.dalravik.fidelity.transfer.steps;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.Bank;
import com.dalravik.fidelity.models.Beneficiary;
import com.dalravik.fidelity.models.TransferRequest;

public class TransferRequestBuilder {

    /**
     * Assumes the beneficiary and from-account spinners each have a selected item and that
     * Session.transferType is set, since the casts and fields are used without null checks.
     */
    public static TransferRequest buildRequest(Initialize initializer) {
        TransferRequest request = new TransferRequest();

        Session session = Session.getInstance();
        request.sessionKey = session.getSessionKey();
        request.userId = session.getUserId();
        // beneficiaryEmail stays empty; narration starts empty and is replaced below only if the
        // narration field has text.
        request.beneficiaryEmail = "";

        request.isRepeat = false;
        request.narration = "";
        // The beneficiary is saved only when a new account was found and the user chose to save it.
        request.saveBeneficiary = (session.newBeneficiary && session.saveBeneficiary);
        // Currency is always fixed to "NGN".
        request.currency = "NGN";

        //beneficiary details
        Spinner beneficiarySpinner = initializer.getTransfersContainer().findViewById(R.id.spinnerBeneficiaries);
        Beneficiary beneficiary = (Beneficiary) beneficiarySpinner.getSelectedItem();

        //to bank details
        Bank toBank;
        //an intra transfer goes to the core bank
        if(Session.getInstance().transferType.equalsIgnoreCase("intratransfer")) {
            toBank = Bank.createCoreBank();
        } else if (beneficiary.beneficiaryAccountNumber != null) {
            // A saved beneficiary (it has an account number) goes to its own bank.
            toBank = new Bank();
            toBank.bankNumericCode = beneficiary.beneficiaryBankCode;
            toBank.bankName = beneficiary.beneficiaryBankName;
        } else {
            // A new account of another bank takes the bank chosen on the bank spinner.
            Spinner toBankSpinner = initializer.getTransfersContainer().findViewById(R.id.selectBankSpinner);
            toBank  = (Bank) toBankSpinner.getSelectedItem();
        }

        // The code and name come from whichever of the three bank sources was chosen above.
        request.toBankCode = toBank.bankNumericCode;
        request.toBankName = toBank.bankName;

        request.transactionType = Session.getInstance().transferType;

        //from account details
        Spinner fromAccountSpinner = initializer.getSharedContainer().findViewById(R.id.selectFromAccountSpinner);
        // This spinner sits in the shared container and is filled by
        // TransferSourceStep.showAccounts.
        Account selectedAccount = (Account) fromAccountSpinner.getSelectedItem();
        request.fromAccountNo = selectedAccount.getAccountNo();

        request.beneficiaryName = beneficiary.beneficiaryFullName;

        // The same account-number test as for the bank: a saved beneficiary supplies its own
        // account, and a new account comes from the typed field.
        if(beneficiary.beneficiaryAccountNumber != null) {
            request.toAccountNo = beneficiary.beneficiaryAccountNumber;
        } else {
            EditText toAccountField = initializer.getTransfersContainer().findViewById(R.id.accountNumber);
            request.toAccountNo = toAccountField.getText().toString();
        }

        //amount details
        EditText amountField = initializer.getTransfersContainer().findViewById(R.id.amountField);
        String rawAmount = amountField.getText().toString();
        // An empty field gives 0.0. Otherwise "2500.75" parses to 2500.75, while text
        // Double.valueOf cannot parse, such as "2,500", throws NumberFormatException.
        request.amount = TextUtils.isEmpty(rawAmount) ? 0.0 : Double.valueOf(rawAmount);


        EditText narrationField = initializer.getTransfersContainer().findViewById(R.id.narrationField);
        if (narrationField.getText() != null && !narrationField.getText().toString().isEmpty()) request.narration = narrationField.getText().toString();

        //pin/token details
        EditText pinEditText = initializer.getSharedContainer().findViewById(R.id.tokenField);
        // The same field is read in both modes; only the credential matching the auth mode is set,
        // and the other is left unset.
        if (session.isUsePinAuth()) {
           request.transactionPin = pinEditText.getText().toString();
        } else {
            request.token = pinEditText.getText().toString();
        }

        return request;
    }
}
