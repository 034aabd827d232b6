/*
 * Binds activity methods annotated with OnClick or OnLongClick to the views whose ids those
 * annotations carry. inject scans the activity's class, looks up each annotated method's view with
 * findViewById, and sets a click or long-click listener built from the method, the activity and
 * the view. The views must already exist, so call inject after the content view is set.
 */
package com.evtemex.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

public class ViewInjector {

    public static void inject(Activity activity) {
        bindAll(activity);
    }

    private static void bindAll(Activity activity) {
        // getDeclaredMethods returns the methods of the activity's runtime class, private ones
        // included, but not inherited ones, so annotated methods in a superclass are not bound.
        Method[] methods = activity.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i ++) {
            Method method = methods[i];
            if (method.isAnnotationPresent(OnClick.class)) {
                bindClick(activity, method);
            }

            // This is a separate check rather than an else branch, so a method carrying both
            // annotations gets both listeners, possibly on two different views.
            if (method.isAnnotationPresent(OnLongClick.class)) {
                bindLongClick(activity, method);
            }
        }
    }

    private static void bindClick(Activity activity, Method method) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        // findViewById returns null for an id not in the current layout, and the listener call in
        // attachClick then throws NullPointerException.
        View view = activity.findViewById(onClick.value());

        attachClick(activity, view, method);
    }

    private static void bindLongClick(Activity activity, Method method) {
        OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
        View view = activity.findViewById(onLongClick.value());
        attachLongClick(activity, view, method);
    }

    private static void attachClick(Object activity, View view, Method method) {
        view.setOnClickListener(new ClickListener(method, activity, view));
    }

    private static void attachLongClick(Object activity, View view, Method method) {
        // The annotation is read again here so that the listener receives the enabled flag along
        // with the view id.
        OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
        view.setOnLongClickListener(new LongClickListener(method, activity, view, onLongClick));
    }
}
