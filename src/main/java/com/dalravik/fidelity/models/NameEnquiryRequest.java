/*
 * Body of an account-name lookup: bank code plus account number.
 */
package com.dalravik.fidelity.models;

public class NameEnquiryRequest {
    public String bankCode;
    public String accountNumber;
}
