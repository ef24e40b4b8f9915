/*
 * Parsed result of a completed bill payment, with a success flag, a message and references.
 */
package com.dalravik.fidelity.models;

public class MakeBillPaymentResponse {
    public boolean billPaymentSuccessful;
    public String quickTellerPaymentReference;
    public String responseMessage;
    public String transactionId;
    public String transactionRef;
}
