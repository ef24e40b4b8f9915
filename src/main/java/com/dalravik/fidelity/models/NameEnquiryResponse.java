/*
 * Parsed reply to a name lookup, with the holder's details or an error text.
 */
package com.dalravik.fidelity.models;

public class NameEnquiryResponse {
    public String currency;
    public String error;
    public String fullName;
    public String phone;
    public String email;
    public String accountType;
    public String country;
}
