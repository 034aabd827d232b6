/*
 * Adapter that the inject package binds to views: on a click it calls the stored Method on the
 * stored target and passes it the clicked view.
 */
package com.evtemex.inject;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Calls the bound method of the target with the clicked view.
 */
class ClickListener implements View.OnClickListener {

    private final Method method;
    private final Object target;
    private final View view;

    ClickListener(Method method, Object target, View view) {
        this.method = method;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            // bindAll collects private methods too.
            method.setAccessible(true);
            // The bound method must take exactly one argument that a View can be passed to; any
            // other signature, or an exception thrown inside it, ends in the catch, and the click
            // is only logged.
            method.invoke(target, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
