/*
 * A bill category stored by Room, with lowercase JSON keys mapped onto categoryId, name and
 * description.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

@Entity
public class Category {

    /**
     * Room generates this key, separate from categoryId.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @SerializedName("categoryid")
    public String categoryId;
    @SerializedName("categoryname")
    public String name;
    @SerializedName("categorydescription")
    public String description;
}
