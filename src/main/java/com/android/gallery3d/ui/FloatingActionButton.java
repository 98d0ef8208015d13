/*
 * A circular floating action button built as a FrameLayout that wraps one inner image button. init
 * reads the icon, the size type, the colors, the title and the label text color from styled
 * attributes into fields, then picks the pixel size and margins and adds the inner button. The
 * inner button reads those outer fields to draw a pressed or normal oval with the icon layered on
 * top, and on API 21 and later it adds elevation, an oval outline and a ripple. The whole view
 * starts fully transparent. A label TextView attached through setTag gets the text color and the
 * click listener.
 */
package com.android.gallery3d.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class FloatingActionButton extends FrameLayout {

    /**
     * Values for mType. Size compares against SIZE_NORMAL and colors compare against SIZE_MINI, so
     * a type value of 2 gets the mini size but the normal colors.
     */
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int mType = SIZE_NORMAL;
    /**
     * Edge length in pixels of the square inner button; onMeasure and the oval outline both use
     * it.
     */
    private int mSize;

    private int mColorNormal;
    private int mColorPressed;
    private int mColorRipple;
    private int mColorText;

    private int mFabElevation;
    private String mTitle;

    private FloatingImageButton mFabBtn;
    /**
     * Drawable resource id; 0 means no icon, and getIconDrawable then supplies a transparent
     * layer.
     */
    private int mIcon;

    /**
     * Builds a programmatic button that is always mini and has a resolved title. init runs with no
     * attribute set, so every styled lookup falls back to the values set here.
     */
    public FloatingActionButton(Context context, int title, int icon) {
        super(context);
        mTitle = getResources().getString(title);
        mIcon = icon;
        mType = SIZE_MINI;
        init(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        final TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.FloatingActionButton, 0, 0);

        // Passing the current mIcon and mType as defaults keeps values set by the constructor when
        // the attribute is absent.
        mIcon = attr.getResourceId(R.styleable.FloatingActionButton_fab_icon, mIcon);
        mType = attr.getInt(R.styleable.FloatingActionButton_fab_type, mType);

        int defaultColorNormal = R.color.fab_color;
        int defaultColorPressed = R.color.fab_color_pressed;
        int defaultColorRipple = R.color.fab_color_ripple;
        // Only the defaults change for mini buttons; explicit color attributes still override
        // them.
        if (mType == SIZE_MINI) {
            defaultColorNormal = R.color.fab_color_mini;
            defaultColorPressed = R.color.fab_color_pressed_mini;
            defaultColorRipple = R.color.fab_color_ripple_mini;
        }
        mColorNormal = attr.getColor(R.styleable.FloatingActionButton_fab_colorNormal,
                getColor(defaultColorNormal));
        mColorPressed = attr.getColor(R.styleable.FloatingActionButton_fab_colorPressed,
                getColor(defaultColorPressed));
        mColorRipple = attr.getColor(R.styleable.FloatingActionButton_fab_colorRipple, getColor(defaultColorRipple));

        // The hasValue guard keeps the constructor's title when the XML has none, instead of
        // overwriting it with null.
        if (attr.hasValue(R.styleable.FloatingActionButton_fab_title)) {
            mTitle = attr.getString(R.styleable.FloatingActionButton_fab_title);
        }

        mColorText = attr.getColor(R.styleable.FloatingActionButton_fab_textColor,
                getColor(R.color.fab_text_color));

        // Recycle only after the last attribute read, because the TypedArray can't be used after
        // this call.
        attr.recycle();

        mSize = mType == SIZE_NORMAL ?
                getResources().getDimensionPixelSize(R.dimen.fab_size_normal) :
                getResources().getDimensionPixelSize(R.dimen.fab_size_mini);

        mFabElevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation);

        LayoutParams params = null;
        if (attributeSet != null) {
            // Reading LayoutParams from the same attribute set lets the XML layout attributes,
            // such as gravity, apply to the inner button.
            params = new LayoutParams(context, attributeSet);
        } else {
            // -1: no explicit gravity
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, -1);
        }

        // Margins leave room for the elevation shadow. Mini buttons get no top margin, and normal
        // buttons get a separate top gap.
        int margin = getResources().getDimensionPixelSize(R.dimen.fab_elevation_margin);

        if (mType == SIZE_MINI) {
            margin = getResources().getDimensionPixelSize(R.dimen.fab_elevation_margin_mini);
            params.setMargins(margin, 0, margin, margin);
        } else {
            int top = getResources().getDimensionPixelSize(R.dimen.fab_elevation_margin_gap);
            params.setMargins(margin, top, margin, margin);
        }

        // The inner button's constructor calls updateBackground, which reads mColorNormal,
        // mColorPressed, mIcon, mSize and mFabElevation, so all of them must be set before this
        // line.
        mFabBtn = new FloatingImageButton(context, attributeSet);
        addView(mFabBtn, params);

        // Starts invisible; the menu sets its add button back to alpha 1 and fades the action
        // buttons in and out.
        setAlpha(0.0f);
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }

    public void setIcon(int icon) {
        mFabBtn.setIcon(icon);
    }

    /**
     * Reads the label from the fab_label tag, so a label must be attached before this is called.
     */
    public void setTextColor(int colorId) {
        TextView textView = (TextView) this.getTag(R.id.fab_label);
        textView.setTextColor(getColor(colorId));
        invalidate();
    }

    /**
     * Every keyed tag is treated as the label TextView: it is hidden to match the button's
     * starting alpha and given the configured text color.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        TextView labelView = (TextView) tag;
        labelView.setAlpha(0.0f);
        labelView.setTextColor(mColorText);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Passes the listener on to the inner button and the label so that a tap on either one fires
     * it. A label attached after this call does not receive it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mFabBtn.setOnClickListener(l);
        TextView labelView = (TextView) this.getTag(R.id.fab_label);
        if (labelView != null) {
            labelView.setOnClickListener(l);
        }
    }

    /**
     * Non-static so that it can read the outer button's colors, icon, size and elevation.
     */
    public class FloatingImageButton extends ImageButton {

        public FloatingImageButton(Context context) {
            this(context, null);
        }

        public FloatingImageButton(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            init(context, attributeSet);
        }

        public FloatingImageButton(Context context, AttributeSet attributeSet, int defStyle) {
            super(context, attributeSet, defStyle);
            init(context, attributeSet);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Forces an mSize square whatever the measure specs say, which keeps the oval
            // drawables and the outline circular.
            setMeasuredDimension(mSize, mSize);
        }

        private void init(Context context, AttributeSet attributeSet) {
            updateBackground();
        }

        /**
         * The pressed state is added first because a StateListDrawable uses the first state that
         * matches. The empty state set matches everything, so adding it first would hide the
         * pressed color.
         */
        private void updateBackground() {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, createOvalDrawable(mColorPressed));
            drawable.addState(new int[]{}, createOvalDrawable(mColorNormal));

            Drawable iconDrawable = getIconDrawable();

            Drawable[] layers = (iconDrawable != null) ?
                    new Drawable[]{drawable, iconDrawable} :
                    new Drawable[]{drawable};

            LayerDrawable layerDrawable = new LayerDrawable(layers);

            setBackgroundCompat(layerDrawable);

        }

        private Drawable createOvalDrawable(int color) {
            OvalShape ovalShape = new OvalShape();

            ShapeDrawable drawable = new ShapeDrawable(ovalShape);
            drawable.getPaint().setColor(color);
            return drawable;
        }

        private Drawable getIconDrawable() {
            // A transparent ColorDrawable keeps a second layer even without an icon.
            return (mIcon != 0) ? getResources().getDrawable(mIcon) : new ColorDrawable(
                    Color.TRANSPARENT);
        }

        @SuppressLint("NewApi")
        private void setBackgroundCompat(Drawable drawable) {
            if (isApi21()) {
                setElevation(mFabElevation);
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setOval(0, 0, mSize, mSize);
                    }
                });

                setClipToOutline(true);
                RippleDrawable rippleDrawable = new RippleDrawable(
                        new ColorStateList(new int[][]{new int[]{}},
                                new int[]{mColorRipple}), drawable, null);

                setBackground(rippleDrawable);
            } else {
                setBackground(drawable);
            }
        }

        private boolean isApi21() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

        /**
         * Writes the outer mIcon field so that later rebuilds keep the new icon, then regenerates
         * the whole background.
         */
        public void setIcon(int icon) {
            mIcon = icon;
            updateBackground();
        }
    }
}
