/*
 * The parsed reply to a login call: status, session key, enrollment and user ids, the customer's
 * names and three flags for PIN and token setup. Each field is read and written through accessors
 * that do nothing else.
 */
package com.dalravik.fidelity.models;

public class LoginResponse {
    private String status;
    private String enrollmentId;
    private String sessionKey;
    private String responseMessage;
    private String customerNames;
    /**
     * Unlike the other fields this one is public, so code can set it directly as well as through
     * setUserHasPin.
     */
    public boolean userHasPin;
    /**
     * userHasToken and userActuallyHasToken are separate flags with separate accessors, and
     * neither is derived from the other.
     */
    private boolean userHasToken;
    private boolean userActuallyHasToken;
    private String userId;

    public String getCustomerNames() {
        return customerNames;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the userActuallyHasToken field only, with no regard to userHasToken.
     */
    public boolean isUserActuallyHasToken() {
        return userActuallyHasToken;
    }

    public boolean isUserHasPin() {
        return userHasPin;
    }

    public boolean isUserHasToken() {
        return userHasToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setCustomerNames(String customerNames) {
        this.customerNames = customerNames;
    }

    public void setEnrollmentId(String enrollmentId) {
        this.enrollmentId = enrollmentId;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserActuallyHasToken(boolean userActuallyHasToken) {
        this.userActuallyHasToken = userActuallyHasToken;
    }

    public void setUserHasPin(boolean userHasPin) {
        this.userHasPin = userHasPin;
    }

    public void setUserHasToken(boolean userHasToken) {
        this.userHasToken = userHasToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
