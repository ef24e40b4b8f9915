/*
 * Adapter base that reports view-state changes to one listener and remembers the last one
 * reported. It extends the raw Adapter type, so subclasses bind with RecyclerView.ViewHolder and
 * cast.
 */
package com.dalravik.fidelity.common;

import android.support.v7.widget.RecyclerView;

public abstract class StatefulAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    private ViewState.State state;
    private ViewState.StateListener stateListener;

    /**
     * Starts true, and while true setState returns at once; AirtimeScreen sets it from its
     * selectable flag.
     */
    private boolean enabled = true;

    public void setState(ViewState.State state) {
        // State changes are only forwarded while the flag is off
        if (enabled) return;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
            // Recorded only after a listener was told, so with no listener the stored state stays
            // unchanged.
            this.state = state;
        }
    }

    public void setStateListener(ViewState.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
