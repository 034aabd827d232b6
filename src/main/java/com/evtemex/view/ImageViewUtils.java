/*
 * Sets the image of the ImageView with the given id in an activity, either from a resource id or
 * from a bitmap. A missing id or a view of another type makes the call throw.
 */
package com.evtemex.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewUtils {


    public static void setImageResource(Activity activity, int viewId, int resId) {
        ImageView imageView = (ImageView) activity.findViewById(viewId);
        imageView.setImageResource(resId);
    }

    public static void setImageBitmap(Activity activity, int viewId, Bitmap bitmap) {
        ImageView imageView = (ImageView) activity.findViewById(viewId);
        imageView.setImageBitmap(bitmap);
    }
}
