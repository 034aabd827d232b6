/*
 * Sets the text of the TextView with the given id in an activity.
 */
package com.evtemex.view;

import android.app.Activity;
import android.widget.TextView;

public class TextViewUtils {

    public static void setTextResource(Activity activity, int viewId, int strResId) {
        TextView textView = (TextView) activity.findViewById(viewId);
        // An int argument selects the setText overload that loads a string resource, so strResId
        // must be a string resource id and not a number to display.
        textView.setText(strResId);
    }

    public static void setText(Activity activity, int viewId, CharSequence text) {
        TextView textView = (TextView) activity.findViewById(viewId);
        textView.setText(text);
    }
}
