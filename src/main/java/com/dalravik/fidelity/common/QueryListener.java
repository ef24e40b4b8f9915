/*
 * Receives the full search text after each change, as SearchInput sends it.
 */
package com.dalravik.fidelity.common;

public interface QueryListener {
    void onQueryChanged(String query);
}
