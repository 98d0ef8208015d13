/*
 * Routes every way of finishing an edit through focus loss. The keyboard's Done and a released
 * Back key both call clearFocus. onFocusChanged is then the single place that reports to the
 * listener: onTextChanged on losing focus, whether or not the text changed, and onKeyboardVisible
 * with the new focus state.
 */
package com.motorola.highlightreel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A title field that reports a finished edit (the keyboard's Done, Back or leaving the field) as
 * onTextChanged, and the keyboard showing or hiding with it.
 */
public class CustomEditText extends EditText {

    public interface Listener {
        void onTextChanged();

        /**
         * Does nothing by default, so a listener needs to implement only onTextChanged.
         */
        default void onKeyboardVisible(boolean visible) {
        }
    }

    private Listener mListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus();
                }
                // Returning false lets the default Done handling run as well as the focus change.
                return false;
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        if (mListener != null) {
            if (!focused) {
                mListener.onTextChanged();
            }
            // Keyboard visibility is taken from focus alone: gaining focus reports true even if no
            // keyboard appears.
            mListener.onKeyboardVisible(focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back while focused clears focus, so one press triggers it once; the
        // event is still passed on afterwards, so the keyboard also receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
