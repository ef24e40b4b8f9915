/*
 * The fee, fee currency, PIN flag and message from validating a transfer, each read and written
 * through plain accessors.
 */
package com.dalravik.fidelity.models;

public class ValidateTransferResponse {

    /**
     * Stored as double, so a fee with a fractional part can be held in this field.
     */
    private double chargedFee;
    private String chargedFeeCurrency;
    private boolean usePinAuth;
    private String responseMessage;

    public double getChargedFee() {
        return chargedFee;
    }

    public String getChargedFeeCurrency() {
        return chargedFeeCurrency;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isUsePinAuth() {
        return usePinAuth;
    }

    /**
     * Takes an int and widens it to double, so this setter can only store whole amounts, for
     * example 50 becomes 50.0.
     */
    public void setChargedFee(int chargedFee) {
        this.chargedFee = chargedFee;
    }

    public void setChargedFeeCurrency(String chargedFeeCurrency) {
        this.chargedFeeCurrency = chargedFeeCurrency;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * Sets whether the transfer should be authorised with a PIN, as isUsePinAuth then reports.
     */
    public void setUsePinAuth(boolean usePinAuth) {
        this.usePinAuth = usePinAuth;
    }
}
