/*
 * Static helpers for dialog styling and for looking up colors from resources, used here for the
 * action bar background. The private constructor blocks instantiation.
 */
package com.motorola.ccc.sso.ui.widget;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.motorola.ccc.cce.R;

/**
 * Style workarounds and color helpers.
 */
public class StyleUtils {

    private StyleUtils() {
    }

    /**
     * Hides the dialog title divider on pre-Lollipop devices.
     */
    public static void overrideStyle(Resources resources, Dialog dialog) {
        // On Lollipop and later nothing is changed. The divider is looked up by name in the
        // android package, and the null check covers dialogs without such a view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
            View titleDivider = dialog.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static int getColor(Resources resources, int resId) {
        return resources.getColor(resId);
    }

    public static int getPrimaryColor(Resources resources) {
        return getColor(resources, R.color.motoid_primary);
    }

    public static int getAccentColor(Resources resources) {
        return getColor(resources, R.color.motoid_accent);
    }

    public static int getTransparentColor(Resources resources) {
        // Used for the action bar background whenever the large layout is shown.
        return getColor(resources, android.R.color.transparent);
    }
}
