/*
 * Long-click counterpart of ClickListener: it reads the OnLongClick annotation's enabled flag on
 * each long press, and when the flag is set it calls the bound method with the view.
 */
package com.evtemex.inject;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Calls the bound method of the target with the long-clicked view, unless the annotation is disabled.
 */
class LongClickListener implements View.OnLongClickListener {

    private final Method method;
    private final Object target;
    private final View view;
    private final OnLongClick onLongClick;

    LongClickListener(Method method, Object target, View view, OnLongClick onLongClick) {
        this.method = method;
        this.target = target;
        this.view = view;
        this.onLongClick = onLongClick;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!onLongClick.enabled()) {
            // Returning false leaves the event unconsumed, so the view behaves as if no long-click
            // handler were bound.
            return false;
        }
        try {
            method.setAccessible(true);
            method.invoke(target, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The long press counts as handled even when the call failed, because a failure is only
        // printed.
        return true;
    }
}
