/*
 * Parsed list of saved beneficiaries, read from the JSON key spelled "beneficiarys".
 */
package com.dalravik.fidelity.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BeneficiariesResponse {
    @SerializedName("beneficiarys")
    private List<Beneficiary> beneficiaries;

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

}
