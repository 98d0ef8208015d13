package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in: Android's managed dialogs. Robolectric's own showDialog calls only
 * onCreateDialog(int), so an activity that overrides onCreateDialog(int, Bundle), as Android
 * calls it, shows nothing; here showDialog, dismissDialog and removeDialog run Android's code.
 */
@Implements(Activity.class)
public class ShadowActivityManagedDialogs extends ShadowActivity {
    @RealObject private Activity mActivity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, mActivity).showDialog(id, args);
    }

    @Implementation
    protected void showDialog(int id) {
        reflector(ManagedDialogs.class, mActivity).showDialog(id, null);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, mActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, mActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
