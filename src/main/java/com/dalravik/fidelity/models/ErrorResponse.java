/*
 * No constructor or setter assigns either field, so both getters return null until the fields are
 * filled by other means.
 */
package com.dalravik.fidelity.models;

/**
 * An error body: {"error":{"message":"..."}}.
 */
public class ErrorResponse {
    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
