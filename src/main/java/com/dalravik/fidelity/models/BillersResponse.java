/*
 * Parsed reply holding the list of billers.
 */
package com.dalravik.fidelity.models;

import java.util.List;

public class BillersResponse {
    public List<Biller> billers;
}
