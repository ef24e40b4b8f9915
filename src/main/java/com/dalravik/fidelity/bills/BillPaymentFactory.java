/*
 * Builds a bill payment request from what is on screen: the amount and customer reference typed in
 * the bills panel, the account chosen in the shared panel's spinner, the chosen payment item, and
 * the session's key, user id and bill payment type.
 */
package com.dalravik.fidelity.bills;

import android.widget.EditText;
import android.widget.Spinner;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.Session;
import com.dalravik.fidelity.models.Account;
import com.dalravik.fidelity.models.BillPaymentRequest;
import com.dalravik.fidelity.models.PaymentItem;

public class BillPaymentFactory {

    public static BillPaymentRequest buildRequest(Initialize initialize, PaymentItem item) {
        EditText amountField = initialize.getBillsContainer().findViewById(R.id.payAmountField);
        EditText referenceField = initialize.getBillsContainer().findViewById(R.id.customerRefField);
        Spinner spinner = initialize.getSharedContainer().findViewById(R.id.selectFromAccountSpinner);
        // The spinner must hold Account objects and have a selection; getSelectedItem returns null
        // when nothing is selected, and getAccountNo would then throw.
        Account account = (Account) spinner.getSelectedItem();

        BillPaymentRequest request = new BillPaymentRequest();
        Session session = Session.getInstance();
        request.customerId = referenceField.getText().toString();
        request.billerCode = item.code;
        request.channel = "5";
        // Double.parseDouble throws NumberFormatException on empty or non-numeric text, so the
        // field must already hold a number such as "12.50", which becomes 12.5.
        request.amount = Double.parseDouble(amountField.getText().toString());
        request.currencySymbol = item.currencySymbol;
        request.customerEmail = "Nil";
        request.customerMobile = "Nil";
        request.customerName = "Nil";
        request.fromAccountNo = account.getAccountNo();
        request.fullName = "Nil";
        request.narration = item.biller.name;
        request.paymentCode = item.paymentCode;
        request.responseCode = "";
        request.saveBeneficiary = false;
        request.sessionKey = session.getSessionKey();
        request.userId = session.getUserId();
        // Copied from the session, for example "RECHARGE" once an AirtimeScreen has been created.
        request.transactionType = session.billPaymentType;

        return request;
    }
}
