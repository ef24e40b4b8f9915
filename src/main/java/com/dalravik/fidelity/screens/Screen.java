/*
 * Single operation shared by screens that take over the visible layout; HomeScreen and
 * AirtimeScreen do so by choosing which container child is shown.
 */
package com.dalravik.fidelity.screens;

public interface Screen {
    void show();
}
