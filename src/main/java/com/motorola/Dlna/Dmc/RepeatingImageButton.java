package com.motorola.Dlna.Dmc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The remote player's transport buttons (play, pause, previous, next), declared in its layouts.
 */
public class RepeatingImageButton extends ImageButton {

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
