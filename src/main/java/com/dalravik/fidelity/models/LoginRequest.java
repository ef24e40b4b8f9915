/*
 * Carries the user name and password of one login as public fields set by the constructor.
 */
package com.dalravik.fidelity.models;

public class LoginRequest {
    public String userName;
    public String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
