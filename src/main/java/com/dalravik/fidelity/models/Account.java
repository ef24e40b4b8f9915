/*
 * Account records for a customer, kept as Room rows and filled by Gson, where the JSON keys
 * accountBalance and accountCurrency map onto balance and currency. The static filters each copy
 * matching accounts, in their original order, into a new list and leave the input list unchanged.
 * Balances are held as strings and are not parsed here.
 */
package com.dalravik.fidelity.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Account {

    /**
     * The filters below compare against these labels without regard to case.
     */
    private static final String ACCOUNT_TYPE_SAVINGS = "Savings";
    private static final String ACCOUNT_TYPE_CURRENT = "Current";
    private static final String ACCOUNT_STATUS_ACTIVE = "Active";

    /**
     * Room assigns this local key on insert, so it is separate from accountNo.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String accountName;
    private String accountNo;
    private String accountType;

    /**
     * Gson reads the JSON key accountBalance into this field.
     */
    @SerializedName("accountBalance")
    private String balance;

    @SerializedName("accountCurrency")
    private String currency;
    private String bookBalance;
    private String lienBalance;
    private boolean onlineBankingEligible;
    private String status;

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getBalance() {
        return balance;
    }

    public String getBookBalance() {
        return bookBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public String getLienBalance() {
        return lienBalance;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOnlineBankingEligible() {
        return onlineBankingEligible;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBookBalance(String bookBalance) {
        this.bookBalance = bookBalance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLienBalance(String lienBalance) {
        this.lienBalance = lienBalance;
    }

    public void setOnlineBankingEligible(boolean onlineBankingEligible) {
        this.onlineBankingEligible = onlineBankingEligible;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns a new List with only Active accounts on it.
     */
    public static List<Account> filterActive(List<Account> accounts) {
        // The status match ignores case, so "ACTIVE" and "active" both pass and "Dormant" does
        // not; an account whose status is null throws NullPointerException, and an empty input
        // gives an empty list.
        List<Account> filteredAccounts = new ArrayList<>();
        for (Account account : accounts) {
            if (account.getStatus().equalsIgnoreCase(ACCOUNT_STATUS_ACTIVE)) {
                filteredAccounts.add(account);
            }
        }
        return filteredAccounts;
    }

    /**
     * The type match ignores case, so "current" matches; an account with a null type throws
     * NullPointerException.
     */
    public static List<Account> filterCurrent(List<Account> accounts) {
        List<Account> filteredAccounts = new ArrayList<>();
        for (Account account : accounts) {
            if (account.getAccountType().equalsIgnoreCase(ACCOUNT_TYPE_CURRENT)) {
                filteredAccounts.add(account);
            }
        }
        return filteredAccounts;
    }

    /**
     * Same loop as filterCurrent, keeping accounts whose type equals "Savings" in any case.
     */
    public static List<Account> filterSavings(List<Account> accounts) {
        List<Account> filteredAccounts = new ArrayList<>();
        for (Account account : accounts) {
            if (account.getAccountType().equalsIgnoreCase(ACCOUNT_TYPE_SAVINGS)) {
                filteredAccounts.add(account);
            }
        }
        return filteredAccounts;
    }
}
