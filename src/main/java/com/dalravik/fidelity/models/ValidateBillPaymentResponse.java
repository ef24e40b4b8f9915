/*
 * Result of validating a bill payment before it is made: fee, fee currency, whether a PIN is
 * needed and the codes for payment.
 */
package com.dalravik.fidelity.models;

public class ValidateBillPaymentResponse {
    public String customerId;
    public double chargedFee;
    public boolean usePinAuth;
    public String paymentCode;
    public String fullName;
    public String responseCode;
    public String chargedFeeCurrency;
}
