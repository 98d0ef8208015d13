/*
 * Wraps an EditText with an outer hint and an error line, where showing either of those two texts
 * hides the other. Input with any space character is refused, length is capped at 20, and each
 * edit clears the error before being passed on to an optional TextWatcher. The visibility toggle
 * is the right compound drawable, drawn only while focused. Releasing a touch over it switches the
 * input type between hidden and visible password and swaps the icon. The typeface is monospace
 * while text is present and default while empty, so the inner hint uses the default face.
 */
package com.motorola.ccc.sso.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.ccc.cce.R;

/**
 * Composite edit text component with additional functionality.
 * <p>
 * Hint can be set as an inner hint (which appears instead of actual editor
 * contents while the editor is empty).
 * <p>
 * Outer hint can be set as a text which is shown while the text editor has
 * focus and no error is shown.
 * <p>
 * Instead of showing an icon for toggling password visibility, compound
 * drawable is added inside text editor itself and thus toggling password
 * visibility is done by clicking at the associated drawable.
 * <p>
 * Error is exclusively interchangeable with outer hint.
 */
public class PasswordEditor extends RelativeLayout {

    private EditText mEditor;
    private TextView mOuterHint;
    private TextView mError;

    /**
     * Optional client watcher that the inner watcher forwards to; it may stay null.
     */
    private TextWatcher mListener;

    /**
     * Whether the input type is currently the visible-password variant; it drives the icon choice
     * and the toggle.
     */
    private boolean mPasswordVisible;

    public PasswordEditor(Context context) {
        this(context, null);
    }

    public PasswordEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PasswordEditor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.motoid_password_editor, this);
        mEditor = (EditText) findViewById(R.id.password);
        mOuterHint = (TextView) findViewById(R.id.password_outer_hint);
        mError = (TextView) findViewById(R.id.password_error);

        // The hint is null when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditor, 0, 0);
        String hint = a.getString(R.styleable.PasswordEditor_android_hint);
        a.recycle();
        setHint(hint);

        // Sets the starting hidden-password input type and icon state.
        setPasswordVisible(false);

        // limit length and prevent spaces
        mEditor.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Any space in the inserted text rejects the whole insertion, so pasting
                        // "ab c" inserts nothing. Returning null accepts the text unchanged.
                        // Character.isSpaceChar matches Unicode space, line and paragraph
                        // separators; a tab is not among them.
                        for (int i = start; i < end; i++) {
                            if (Character.isSpaceChar(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                },
        });

        mEditor.addTextChangedListener(new TextWatcher() {

            // Length before the latest edit, taken when the watcher is created; it detects moves
            // between empty and non-empty text.
            private int length = mEditor.length();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mListener != null)
                    mListener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null)
                    mListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the error, which lets updateOuterHint bring back the outer
                // hint while focused.
                resetError();
                // The typeface changes only on an empty/non-empty transition, such as typing the
                // first character (0 to 1) or deleting the last (1 to 0).
                if (length == 0 || s.length() == 0) {
                    updatePasswordTypeface();
                }
                length = s.length();
                if (mListener != null)
                    mListener.afterTextChanged(s);
            }
        });
        mEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The outer hint and the toggle icon both depend on focus.
                updateOuterHint();
                updatePasswordVisibilityButton();
            }
        });
        mEditor.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEditor.hasFocus()) {
                    // The focus check above ensures the right drawable exists, since it is set
                    // only while focused. A release counts as a toggle when x lies within that
                    // drawable's width of the right edge: with a 600 px editor and a 48 px icon, x
                    // must be at least 552.
                    boolean visibilityButtonRegion = event.getX() >= (mEditor.getWidth() - mEditor.getCompoundDrawables()[2].getBounds().width());
                    if (visibilityButtonRegion) {
                        setPasswordVisible(!mPasswordVisible);
                        // Turning the event into a cancel stops the EditText from treating this
                        // release as a normal tap; returning false still passes the event on to
                        // it.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });
    }

    /**
     * @return Current password (trimmed of leading and trailing whitespace).
     */
    public String getPassword() {
        // trim also strips characters at or below U+0020 that the space filter lets through, such
        // as tabs.
        return mEditor.getText().toString().trim();
    }

    public void setTextChangedListener(TextWatcher listener) {
        mListener = listener;
    }

    public void resetPassword() {
        mEditor.setText(null);
        resetError();
    }

    public void setHint(String hint) {
        mEditor.setHint(hint);
    }

    public void setOuterHint(String hint) {
        mOuterHint.setText(hint);
        updateOuterHint();
    }

    private void updateOuterHint() {
        // The outer hint shows only when the editor is focused, the hint text is non-empty and no
        // error is present.
        setOuterHintVisible(mEditor.hasFocus() && hasOuterHint() && !hasError());
    }

    private boolean hasOuterHint() {
        return !TextUtils.isEmpty(mOuterHint.getText());
    }

    private void setOuterHintVisible(boolean visible) {
        if (visible) {
            mOuterHint.setVisibility(VISIBLE);
            // Showing the hint hides the error, but hiding the hint leaves the error's visibility
            // unchanged.
            mError.setVisibility(INVISIBLE);
        } else {
            mOuterHint.setVisibility(INVISIBLE);
        }
    }

    public void setError(String error) {
        mError.setText(error);
        updateError();
        // Once the error is cleared, the outer hint is checked again so it can take back the
        // shared space.
        if (!hasError())
            updateOuterHint();
    }

    public void resetError() {
        setError(null);
    }

    private void updateError() {
        setErrorVisible(hasError());
    }

    private boolean hasError() {
        return !TextUtils.isEmpty(mError.getText());
    }

    private void setErrorVisible(boolean visible) {
        if (visible) {
            mError.setVisibility(VISIBLE);
            mOuterHint.setVisibility(INVISIBLE);
        } else {
            mError.setVisibility(INVISIBLE);
        }
    }

    private void setPasswordVisible(boolean visible) {
        mPasswordVisible = visible;
        // The cursor position is saved and restored around setInputType so that the toggle leaves
        // the cursor where it was.
        int pos = mEditor.getSelectionEnd();
        mEditor.setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        mEditor.setSelection(pos);
        updatePasswordTypeface();
        updatePasswordVisibilityButton();
    }

    private void updatePasswordTypeface() {
        mEditor.setTypeface(mEditor.getText().length() > 0 ? Typeface.MONOSPACE : Typeface.DEFAULT);
    }

    private void updatePasswordVisibilityButton() {
        if (mEditor.hasFocus()) {
            // Intrinsic bounds give the icon the width that the touch test measures.
            mEditor.setCompoundDrawablesWithIntrinsicBounds(0, 0, mPasswordVisible ? R.drawable.motoid_ic_hide_password : R.drawable.motoid_ic_show_password, 0);
        } else {
            mEditor.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
