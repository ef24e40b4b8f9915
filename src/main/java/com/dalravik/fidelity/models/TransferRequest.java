/*
 * Body of a transfer call with source and target accounts, bank, amount, auth values and
 * beneficiary details. isValid checks that the fields the transfer needs are present before it is
 * sent.
 */
package com.dalravik.fidelity.models;

public class TransferRequest {
    public String fromAccountNo;
    public String token;
    public String sessionKey;
    public double amount;
    public String transactionPin;
    public String beneficiaryPhoneNo;
    public String toAccountNo;
    public String userId;
    public String beneficiaryEmail;
    public String transactionType;
    public String beneficiaryName;
    public String toBankName;
    public String toBankCode;
    public String narration;
    public String currency;
    public boolean saveBeneficiary;
    public String channel = "5";
    public boolean isRepeat;

    /**
     * Needs a positive amount and five non-null strings; empty strings pass, and token,
     * transactionPin and currency are not checked.
     */
    public boolean isValid() {
        return !(amount <= 0) && beneficiaryName != null && fromAccountNo != null && sessionKey != null && toBankCode != null && toAccountNo != null;
    }
}
