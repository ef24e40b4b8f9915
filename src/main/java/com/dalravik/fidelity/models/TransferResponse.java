/*
 * Parsed result of a transfer, with a message and references.
 */
package com.dalravik.fidelity.models;

public class TransferResponse {
    public String responseMessage;
    public String transactionRef;
    public String transactionId;
}
