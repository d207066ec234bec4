/*
 * Base for an image picker. uploadImageUrl is one static target shared by all pickers, and
 * imageUrl reads "-1" until an upload answers.
 */
package com.cydatro.tool;

import android.app.Activity;
import android.content.Intent;

public abstract class ImagePicker {
    public static String uploadImageUrl;
    public String imageUrl = "-1";

    public abstract void init(Activity activity);
    public abstract void showPhoto();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
