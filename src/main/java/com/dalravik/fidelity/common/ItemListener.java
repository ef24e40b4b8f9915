/*
 * Receives the object picked from a list; BillerAdapter passes the Biller of a tapped card.
 */
package com.dalravik.fidelity.common;

public interface ItemListener {
    void onItemSelected(Object item);
}
