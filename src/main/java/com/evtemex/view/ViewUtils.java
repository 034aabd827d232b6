/*
 * Looks up views by id in an activity or a parent view, casting them to a given class, and toggles
 * a view's visibility.
 */
package com.evtemex.view;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    public static Object findCast(Activity activity, int viewId, Class c) {
        // Class.cast passes a null through unchanged and throws ClassCastException when the view
        // is not an instance of c.
        return c.cast(activity.findViewById(viewId));
    }

    public static Object findCast(View parentView, int viewId, Class c) {
        return c.cast(parentView.findViewById(viewId));
    }

    public static void show(Activity activity, int viewId) {
        activity.findViewById(viewId).setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity, int viewId) {
        // GONE also removes the view from layout, so its space collapses.
        activity.findViewById(viewId).setVisibility(View.GONE);
    }
}
