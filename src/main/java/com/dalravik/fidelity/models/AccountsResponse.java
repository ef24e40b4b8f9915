/*
 * Holds a parsed accounts reply: the customer's account list, the customer id and a corporate
 * flag, each read and written through plain accessors with no checks.
 */
package com.dalravik.fidelity.models;

import java.util.List;

/**
 * Account.filterActive can then narrow the list that getAccounts returns.
 */
public class AccountsResponse {

    private List<Account> accounts;
    private String custId;
    private boolean corporateCustomer;

    public List<Account> getAccounts() {
        return accounts;
    }

    public String getCustId() {
        return custId;
    }

    public boolean isCorporateCustomer() {
        return corporateCustomer;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public void setCorporateCustomer(boolean corporateCustomer) {
        this.corporateCustomer = corporateCustomer;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }
}
