/*
 * Body of a bill-payment call that gathers the source account, payer details, authorisation
 * values, amounts and the biller and payment codes. Gson skips currencySymbol because it is
 * transient, so it never reaches the request body.
 */
package com.dalravik.fidelity.models;

public class BillPaymentRequest {
    public String customerMobile;
    public String customerEmail;
    public String sessionKey;
    public String fromAccountNo;
    public String userId;
    public String customerId;
    public String transactionPin;
    public String paymentCode;
    public String transactionType;
    public String customerName;
    public String billerCode;
    public String narration;
    public String token;
    public String fullName;
    public String channel;
    public double amount;
    public double chargedFee;
    public String responseCode;
    public boolean saveBeneficiary;
    public transient String currencySymbol;
}
