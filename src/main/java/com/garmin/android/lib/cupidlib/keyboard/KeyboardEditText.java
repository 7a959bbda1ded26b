/*
 * Subclasses EditText with only the context-and-attributes constructor, the one layout inflation
 * calls, adding no behaviour.
 */
package com.garmin.android.lib.cupidlib.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The keyboard screen's edit field. */
public class KeyboardEditText extends EditText {

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
