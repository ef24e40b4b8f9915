/*
 * Parsed list of payment items, read from the JSON key "paymentitems".
 */
package com.dalravik.fidelity.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentItemsResponse {
    @SerializedName("paymentitems")
    public List<PaymentItem> paymentItems;
}
