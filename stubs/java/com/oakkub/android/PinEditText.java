// Stand-in for com.oakkub.android.PinEditText, a PIN entry library that no registry here serves:
// a plain EditText that holds the unlock code typed on the kids block screen.
package com.oakkub.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PinEditText extends EditText {

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
