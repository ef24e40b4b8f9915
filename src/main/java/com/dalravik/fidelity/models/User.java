/*
 * Holds only a full name.
 */
package com.dalravik.fidelity.models;

public class User {
    public String fullName;
}
