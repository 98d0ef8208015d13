/*
 * Round image button whose background is rebuilt from an optional icon layered over a coloured
 * oval that changes colour when pressed; on API 21 and up it also gets a ripple, elevation and an
 * oval outline clip. init reads the XML type (regular or mini), which picks both the colour set
 * and the fixed square size used by onMeasure. updateBackground reads those colours, so it relies
 * on init having run first.
 */
package com.android.gallery3d.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;

import com.android.gallery3d.util.GalleryUtils;
import com.motorola.MotGallery2.R;

public class FloatingActionBubble extends ImageButton {

    static final int FAB_TYPE_REGULAR = 0;
    static final int FAB_TYPE_MINI = 1;
    private int mColorNormal;
    private int mColorPressed;
    private int mColorRipple;
    /**
     * Set in onMeasure and read by the outline provider, so the outline uses the last measured
     * size, which is 0 before the first measure.
     */
    private int mSize;
    private Drawable mFabBackground = null;
    private int mType = FAB_TYPE_REGULAR;

    public FloatingActionBubble(Context context) {
        this(context, null);
    }

    public FloatingActionBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, so defStyle is not used.
     */
    public FloatingActionBubble(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs from the parent are ignored; the view is always a square of the
        // dimension chosen by mType.
        mSize = getResources().getDimensionPixelSize(
                mType == FAB_TYPE_REGULAR ? R.dimen.fab_size_normal : R.dimen.fab_size_mini);
        setMeasuredDimension(mSize, mSize);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Without attributes, mType stays regular and there is no icon, so only the plain oval is
        // drawn.
        if (attributeSet != null) {
            initAttributes(context, attributeSet);
        }

        if (mType == FAB_TYPE_REGULAR) {
            mColorNormal = getResources().getColor(R.color.fab_color);
            mColorPressed = getResources().getColor(R.color.fab_color_pressed);
            mColorRipple = getResources().getColor(R.color.fab_color_ripple);
        } else {
            mColorNormal = getResources().getColor(R.color.fab_color_mini);
            mColorPressed = getResources().getColor(R.color.fab_color_pressed_mini);
            mColorRipple = getResources().getColor(R.color.fab_color_ripple_mini);
        }
        // The colours must be set before this call because updateBackground builds its ovals from
        // them.
        updateBackground(mFabBackground);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // A missing fab_type falls back to 0, the regular type. The finally block recycles the
        // array even if a getter throws.
        TypedArray attr = context.obtainStyledAttributes(attributeSet,
                R.styleable.FloatingActionButton, 0, 0);
        if (attr != null) {
            try {
                // The styleable holds the icon drawable at index 0 and the type at index 4.
                mType = attr.getInt(R.styleable.FloatingActionButton_fab_type, 0);
                mFabBackground = attr.getDrawable(R.styleable.FloatingActionButton_fab_icon);
            } finally {
                attr.recycle();
            }
        }
    }

    /**
     * Loads the resource and hands it to the Drawable overload.
     */
    public void updateBackground(int drawableRes) {
        Drawable bgDrawable = (getResources().getDrawable(drawableRes));
        updateBackground(bgDrawable);
    }

    public void updateBackground(Drawable bgDrawable) {
        // A StateListDrawable uses the first state that matches, so the pressed entry must come
        // before the empty state set, which matches every state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, createOvalDrawable(mColorPressed));
        drawable.addState(new int[] {}, createOvalDrawable(mColorNormal));
        Drawable layers[];
        // The given icon is layered over the oval only if one is passed. Otherwise only the
        // coloured oval is drawn.
        if (bgDrawable != null) {
            layers = new Drawable[] { drawable, bgDrawable };
        } else {
            layers = new Drawable[] { drawable };
        }
        // Later layers draw on top, so the icon sits over the oval.
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        setBackgroundCompat(layerDrawable);
    }

    private Drawable createOvalDrawable(int color) {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(Drawable drawable) {
        // On API 21 and up, elevation gives the shadow, and clipping to an oval outline makes the
        // shadow and ripple round.
        if (GalleryUtils.isApi21()) {
            setElevation(getResources().getDimensionPixelSize(R.dimen.fab_elevation));
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, mSize, mSize);
                }
            });
            setClipToOutline(true);
            // The one-entry list with an empty state set applies mColorRipple in every state, and
            // the layered drawable becomes the ripple's content.
            RippleDrawable rippleDrawable = new RippleDrawable(new ColorStateList(
                    new int[][] { new int[] {} },
                    new int[] { mColorRipple }), drawable, null);
            setBackground(rippleDrawable);
        } else {
            // On older platforms, pressed feedback comes only from the state list's pressed
            // colour.
            setBackground(drawable);
        }
    }
}
