package com.dalravik.fidelity;

import android.content.Context;
import android.util.Log;

import com.dalravik.fidelity.models.BillPaymentRequest;
import com.dalravik.fidelity.models.TransferRequest;
import com.dalravik.fidelity.models.User;

/**
 * Stand-in for the analytics service, which is not rebuilt: each event is recorded plainly as one
 * log line with the event, its status and the request's amount and reference.
 */
public class AnalyticsTracker {
    static final String TAG = "AnalyticsTracker";

    public AnalyticsTracker(Context context) {
    }

    public void identifyUser(User user) {
        Log.i(TAG, "identify user=" + user.fullName);
    }

    public void trackTransfer(TransferRequest request, String status, Object response) {
        Log.i(TAG, "transfer status=" + status + " amount=" + request.amount + " to=" + request.toAccountNo);
    }

    public void trackBillPayment(BillPaymentRequest request, String status, Object response) {
        Log.i(TAG, "bill_payment status=" + status + " amount=" + request.amount + " customer=" + request.customerId);
    }
}
