package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A biller row that Room stores and Gson fills, with lowercase JSON keys such as billerid and
 * categoryname mapped onto the camel-case fields.
 */
@Entity
public class Biller {
    /**
     * Room generates this local key, separate from billerId.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @SerializedName("billerid")
    public int billerId;

    @SerializedName("billername")
    public String name;

    @SerializedName("categoryid")
    public String categoryId;

    @SerializedName("categoryname")
    public String categoryName;

    public String paydirectProductId;
    public String paydirectInstituteId;
    /**
     * Fields without SerializedName are read from JSON keys that match their names exactly.
     */
    public String customerfield1;
    public String customerfield2;
    public String narration;
    public String amountType;
    public String shortName;
    public String customSectionUrl;
    public String logoUrl;
    public String type;
    public String currencyCode;
    public String currencySymbol;
    public String mediumImageId;

    @SerializedName("categorydescription")
    public String categorydescription;
}
