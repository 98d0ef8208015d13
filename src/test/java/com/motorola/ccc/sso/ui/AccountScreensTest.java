package com.motorola.ccc.sso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.motorola.ccc.cce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Motorola account screens, signing in, up and out through the sign-in server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void emptyEmailIsRejectedBeforeAnyRequest() {
        MultiProviderLoginActivity activity = Robolectric.setupActivity(MultiProviderLoginActivity.class);
        activity.findViewById(R.id.moto_sign_in_button).performClick();
        assertEquals(activity.getString(R.string.motoid_inline_error_empty_email),
                ((TextView) activity.findViewById(R.id.email_error)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
