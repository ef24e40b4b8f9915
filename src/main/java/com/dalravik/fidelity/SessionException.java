/*
 * Checked exception Session.login throws when no Session.Listener was set.
 */
package com.dalravik.fidelity;

public class SessionException extends Exception{


    public SessionException(String s) {
        super(s);
    }
}
