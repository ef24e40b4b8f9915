/*
 * Splits one state callback into four hooks, one per ViewState.State, and calls
 * onBeforeStateChange first every time so a subclass can reset every panel before the hook for the
 * new state shows its own.
 */
package com.dalravik.fidelity.common;

public abstract class StateHandler implements ViewState.StateListener {

    public abstract void onBeforeStateChange();

    @Override
    public void onStateChanged(ViewState.State state) {
        onBeforeStateChange();
        switch (state) {
            case NORMAL:
                onNormal();
                break;
            case LOADING:
                onLoading();
                break;
            case ERROR:
                onError();
                break;
            case EMPTY:
                onEmpty();
                break;
            // All four states have their own case, so no current value lands here; a null state
            // throws when the switch runs.
            default:
                break;
        }
    }

    public abstract void onNormal();

    public abstract void onError();

    public abstract void onEmpty();

    public abstract void onLoading();
}
