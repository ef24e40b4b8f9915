/*
 * Wraps the list of banks that the JSON key "institutions" carries.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Entity
public class Institution {
    @SerializedName("institutions")
    public List<Bank> banks;
}
