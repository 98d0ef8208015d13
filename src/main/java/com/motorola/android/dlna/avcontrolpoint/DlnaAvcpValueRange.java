/*
 * Holds an integer minimum, maximum and step, set once by the constructor and only read
 * afterwards. The values are stored exactly as passed, with no check of their order or that the
 * step is positive.
 */
package com.motorola.android.dlna.avcontrolpoint;

public class DlnaAvcpValueRange
{

    private int mMinValue;

    private int mMaxValue;

    private int mStepValue;

    public DlnaAvcpValueRange(int minValue, int maxValue, int stepValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStepValue = stepValue;
    }

    public int maxValue() {
        return mMaxValue;
    }

    public int minValue() {
        return mMinValue;
    }

    public int stepValue() {
        return mStepValue;
    }
}
