package com.motorola.highlightreel.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view of the media grid whose height follows its width and the picture's aspect. */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Drawable d = getDrawable();
        int height = d != null && d.getIntrinsicWidth() > 0
                ? width * d.getIntrinsicHeight() / d.getIntrinsicWidth() : width;
        setMeasuredDimension(width, height);
    }
}
