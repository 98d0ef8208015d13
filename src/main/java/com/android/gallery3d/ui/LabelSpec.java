package com.android.gallery3d.ui;

/**
 * Sizes, colours and fonts of the grid's labels: event headers, highlight-reel titles and video
 * durations. The header spans the slot view it is set to.
 */
public class LabelSpec {
    public BaseAlbumSlotView slotView;

    public int contentMargin;
    public int gradientHeight;
    public int gradientStartColor;
    public int gradientEndColor;

    public String titleFontFamily;
    public int titleFontSize;
    public int titleColor;
    public String secondaryTitleFontFamily;
    public int secondaryTitleFontSize;
    public int secondaryTitleColor;
    public int secondaryTitleGap;

    public String durationFontFamily;
    public int durationFontSize;
    public int durationColor;
    public float durationShadowRadius;
    public float durationShadowDx;
    public float durationShadowDy;
    public int durationShadowColor;

    public int headerHeight;
    public int headerBackgroundColor;
    public int headerTitleFontSize;
    public int headerSubTitleFontSize;
    public int headerTextColor;
    public int headerMediaTextColor;
    public int headerSeparatorColor;
    public int headerLineSeparatorHeight;
    public int headerLineSeparatorPad;
    public int headerIconLeftPad;

    public int getHeaderWidth() {
        return slotView == null ? 0 : slotView.getHeaderWidth();
    }
}
