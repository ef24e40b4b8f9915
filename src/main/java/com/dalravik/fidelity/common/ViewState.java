/*
 * Names the four states a list view can be in and the callback that receives a change of state.
 */
package com.dalravik.fidelity.common;

public class ViewState {
    public interface StateListener {
        void onStateChanged(State state);
    }

    public enum State {
        EMPTY, LOADING, ERROR, NORMAL
    }

}
