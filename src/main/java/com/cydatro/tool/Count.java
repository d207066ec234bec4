/*
 * Interface initialised with an Activity and a source id, then told of each resume and pause.
 */
package com.cydatro.tool;

import android.app.Activity;

public interface Count {
    void init(Activity activity, String sourceId);
    void onResume(Activity activity);
    void onPause(Activity activity);
}
