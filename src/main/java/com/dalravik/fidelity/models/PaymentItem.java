/*
 * A payable item under a biller, stored by Room and filled by Gson. Its amount is kept in
 * hundredths, and getAmountInNaira scales it down. The biller link is set in memory only, and
 * getLongName needs it.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity
public class PaymentItem {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String consumerIdField;
    @SerializedName("paymentitemid")
    public String paymentItemId;
    public String billerId;
    @SerializedName("paymentitemname")
    public String name;
    public String billerType;
    public String categoryId;
    public String pictureId;
    public String paymentCode;
    public String sortOrder;
    public double amount;
    public String currencyCode;
    public String currencySymbol;
    public String code;
    /**
     * Room and Gson fill both boolean fields, yet the isAmountFixed method reads neither of them.
     */
    public boolean amountFixed;
    public boolean isAmountFixed;

    public String itemCurrencySymbol;

    /**
     * Derived from amount alone, so an amount of 0 counts as not fixed.
     */
    public boolean isAmountFixed() {
        return amount > 0;
    }

    @Ignore
    public transient Biller biller;

    /**
     * Divides by 100, so an amount of 250000 gives 2500.0.
     */
    public double getAmountInNaira() {
        return (amount / 100.0);
    }

    /**
     * Joins biller and item names with " - ", so "Water" and "Monthly" give "Water - Monthly"; a
     * null biller throws NullPointerException.
     */
    public String getLongName() {
        return biller.name + " - " + name;
    }
}
