/*
 * Builds each page's layout and label settings from the resources, once per page kind for the life
 * of the process. Each get() is synchronized on its own class and creates its instance on the
 * first call; later calls return that same object and ignore their context. Values are not read
 * again on a configuration change, so specs hold portrait and landscape figures side by side.
 */
package com.android.gallery3d.app;

import android.content.Context;
import android.content.res.Resources;

import com.android.gallery3d.ui.GLListView;
import com.android.gallery3d.ui.LabelLoader;
import com.android.gallery3d.ui.LabelSpec;
import com.android.gallery3d.ui.UnifiedSlotView;
import com.motorola.MotGallery2.R;

/** The pages' sizes and colours, read from the resources once per process. */
final class Config {
    public static class AlbumSetPage {
        /**
         * Set by the first get() and never replaced.
         */
        private static AlbumSetPage sInstance;

        public GLListView.Spec listSpec = new GLListView.Spec();
        public LabelLoader.LabelSpec labelSpec = new LabelLoader.LabelSpec();
        public int placeholderColor;

        public static synchronized AlbumSetPage get(Context context) {
            if (sInstance == null) sInstance = new AlbumSetPage(context);
            return sInstance;
        }

        /**
         * Protected so that FaceCloudsPage can build from the same resources.
         */
        protected AlbumSetPage(Context context) {
            Resources r = context.getResources();
            placeholderColor = r.getColor(R.color.albumset_placeholder);
            listSpec.rowsPort = r.getInteger(R.integer.albumset_rows_port);
            listSpec.rowsLand = r.getInteger(R.integer.albumset_rows_land);
            listSpec.slotGap = r.getDimensionPixelSize(R.dimen.albumset_slot_gap);
            // The numerators are fixed at 1 and the denominators at the row counts, so 4 portrait
            // rows give the portrait pair 1/4.
            listSpec.heightPortNumerator = listSpec.heightLandNumerator = 1;
            listSpec.heightPortDenominator = listSpec.rowsPort;
            listSpec.heightLandDenominator = listSpec.rowsLand;
            labelSpec.labelBackgroundHeight = r.getDimensionPixelSize(R.dimen.albumset_label_height);
            labelSpec.titleFontSize = r.getDimensionPixelSize(R.dimen.albumset_title_font_size);
            labelSpec.leftMargin = r.getDimensionPixelSize(R.dimen.label_content_margin);
            labelSpec.backgroundColor = r.getColor(R.color.albumset_label_background);
            labelSpec.titleColor = r.getColor(R.color.albumset_label_title);
        }
    }

    /** The people clouds page has the album set's layout. */
    public static class FaceCloudsPage extends AlbumSetPage {
        /**
         * A separate field from the parent's, so FaceCloudsPage.get() and AlbumSetPage.get() keep
         * two distinct instances with the same values.
         */
        private static FaceCloudsPage sInstance;

        public static synchronized FaceCloudsPage get(Context context) {
            if (sInstance == null) sInstance = new FaceCloudsPage(context);
            return sInstance;
        }

        private FaceCloudsPage(Context context) {
            super(context);
        }
    }

    public static class AlbumPage {
        private static AlbumPage sInstance;

        public UnifiedSlotView.Spec slotViewSpec = new UnifiedSlotView.Spec();
        public LabelSpec labelSpec = new LabelSpec();
        public LabelLoader.LabelSpec moreCardSpec = new LabelLoader.LabelSpec();
        public int placeholderColor;
        /**
         * Used both for the height of the timeline banner and for the offset that moves the grid
         * down below it.
         */
        public int bannerHeight;
        /**
         * Reuses the grid's slot gap, so the banner's inset matches the spacing between slots.
         */
        public int bannerMargin;

        public static synchronized AlbumPage get(Context context) {
            if (sInstance == null) sInstance = new AlbumPage(context);
            return sInstance;
        }

        private AlbumPage(Context context) {
            Resources r = context.getResources();
            placeholderColor = r.getColor(R.color.album_placeholder);
            slotViewSpec.colsPort = r.getInteger(R.integer.album_cols_port);
            slotViewSpec.colsLand = r.getInteger(R.integer.album_cols_land);
            slotViewSpec.slotGap = r.getDimensionPixelSize(R.dimen.album_slot_gap);
            slotViewSpec.headerHeight = r.getDimensionPixelSize(R.dimen.album_header_height);
            slotViewSpec.hlrIconLeftPad = r.getDimensionPixelSize(R.dimen.label_content_margin);
            // The reel icon is square, one dimension serving for both sides.
            slotViewSpec.hlrIconWidth = slotViewSpec.hlrIconHeight =
                    r.getDimensionPixelSize(R.dimen.album_hlr_icon_size);

            LabelSpec l = labelSpec;
            l.contentMargin = r.getDimensionPixelSize(R.dimen.label_content_margin);
            // The label gradient spans the same height as an event header.
            l.gradientHeight = r.getDimensionPixelSize(R.dimen.album_header_height);
            l.gradientStartColor = r.getColor(R.color.label_gradient_start);
            l.gradientEndColor = r.getColor(R.color.label_gradient_end);
            l.titleFontFamily = l.secondaryTitleFontFamily = l.durationFontFamily = "sans-serif";
            l.titleFontSize = r.getDimensionPixelSize(R.dimen.album_title_font_size);
            l.secondaryTitleFontSize = l.durationFontSize =
                    r.getDimensionPixelSize(R.dimen.album_subtitle_font_size);
            l.titleColor = l.secondaryTitleColor = l.durationColor = r.getColor(R.color.label_text);
            l.secondaryTitleGap = l.headerLineSeparatorPad =
                    r.getDimensionPixelSize(R.dimen.album_label_gap);
            // One value, 2 pixels, sets the duration text's shadow radius and both of its offsets.
            l.durationShadowRadius = l.durationShadowDx = l.durationShadowDy = 2f;
            l.durationShadowColor = r.getColor(R.color.label_shadow);
            // Copied from the grid spec, so the label drawing and the slot layout agree on the
            // header height.
            l.headerHeight = slotViewSpec.headerHeight;
            l.headerBackgroundColor = r.getColor(R.color.album_header_background);
            l.headerTitleFontSize = l.titleFontSize;
            l.headerSubTitleFontSize = l.secondaryTitleFontSize;
            l.headerTextColor = r.getColor(R.color.album_header_text);
            l.headerMediaTextColor = r.getColor(R.color.album_header_media_text);
            l.headerSeparatorColor = r.getColor(R.color.album_header_separator);
            l.headerLineSeparatorHeight = r.getDimensionPixelSize(R.dimen.album_header_line);
            l.headerIconLeftPad = slotViewSpec.hlrIconLeftPad;
            // The "more" card reuses the header's background, title size and text colour.
            moreCardSpec.backgroundColor = l.headerBackgroundColor;
            moreCardSpec.titleFontSize = l.titleFontSize;
            moreCardSpec.titleColor = l.headerTextColor;
            bannerHeight = r.getDimensionPixelSize(R.dimen.timeline_banner_height);
            bannerMargin = r.getDimensionPixelSize(R.dimen.album_slot_gap);
        }
    }
}
