/*
 * Reads and writes the text of the EditText with the given id in an activity. A missing id or a
 * view of another type makes the call throw.
 */
package com.evtemex.view;

import android.app.Activity;
import android.widget.EditText;

public class EditTextUtils {


    public static CharSequence getText(Activity activity, int viewId) {
        return ((EditText) activity.findViewById(viewId)).getText();
    }

    public static void setText(Activity activity, int viewId, CharSequence text) {
        EditText editText = (EditText) activity.findViewById(viewId);
        editText.setText(text);
    }
}
