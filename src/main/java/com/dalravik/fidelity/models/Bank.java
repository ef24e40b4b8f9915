/*
 * A bank as Room stores it and Gson reads it, with JSON keys name, alphabeticCode and numericCode
 * mapped onto the fields below.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity
public class Bank {

    @PrimaryKey(autoGenerate = true)
    public int id;

    @SerializedName("name")
    public String bankName;
    @SerializedName("alphabeticCode")
    public String bankAlphabeticCode;
    @SerializedName("numericCode")
    public String bankNumericCode;
    /**
     * This field has no SerializedName, so Gson reads it from a JSON key of the same name.
     */
    public String bankCode;

    /**
     * Returns an anonymous subclass whose initializer sets the name, numeric code and bank code,
     * leaving the alphabetic code null.
     */
    public static Bank createCoreBank() {
        return new Bank() {
            {
                bankName = "Fidelity Bank Plc";
                bankNumericCode = "000007";
                bankCode = "044";
            }
        };
    }

    /**
     * True only when the numeric code equals the one createCoreBank sets; a null numeric code
     * throws NullPointerException.
     */
    public boolean isIntra() {
        return bankNumericCode.equals("000007");
    }

}
