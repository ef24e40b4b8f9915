/*
 * A saved transfer beneficiary as both a Room row and a Gson object, with short JSON keys such as
 * accountNo and name mapped onto the longer field names.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity
public class Beneficiary {

    /**
     * Local Room key, separate from beneficiaryId.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    @SerializedName("bankName")
    public String beneficiaryBankName;
    @SerializedName("transactionType")
    public String transactionType;
    @SerializedName("phoneNumber")
    public String beneficiaryPhoneNumber;
    @SerializedName("userName")
    public String beneficiaryUserName;
    @SerializedName("accountNo")
    public String beneficiaryAccountNumber;
    @SerializedName("name")
    public String beneficiaryFullName;
    @SerializedName("email")
    public String beneficiaryEmail;
    @SerializedName("bankCode")
    public String beneficiaryBankCode;
    public String beneficiaryId;

    /**
     * Gives the full name, so any view that renders the object through toString shows that name.
     */
    @Override
    public String toString() {
        return beneficiaryFullName;
    }
}
