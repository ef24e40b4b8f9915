/*
 * String key names for the primary account number, primary account name and user name.
 */
package com.dalravik.fidelity.common;

public class AccountKeys {
    public static String primaryAccountNumberKey = "PRIMARY_ACCOUNT_NUMBER", primaryAccountNameKey = "PRIMARY_ACCOUNT_NAME", userNameKey = "USER_NAME_KEY";
}
