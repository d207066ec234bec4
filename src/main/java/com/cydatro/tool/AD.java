/*
 * Interface for a full-screen item that is initialised with an Activity, then requested, checked
 * and shown by a type string.
 */
package com.cydatro.tool;

import android.app.Activity;

public interface AD {
    void init(Activity activity);
    void requestFull();
    boolean hasFull();
    void showFull(String type);
}
