package com.motorola.ccc.cce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Helpers for apps that use the CCE: the device id, and the CCE app that hosts the MMApi
 * web-service proxy.
 */
public class CCEUtils {

    /** Apps that can host the web-service proxy, in the order they are looked for. */
    private static final String CCC_SSO_APP_PACKAGE = "com.motorola.ccc.sso.app";
    private static final String CCC_MAIN_PLM_PACKAGE = "com.motorola.ccc.mainplm";

    /** The proxy service answers this action, named after its interface. */
    private static final String WS_PROXY_SERVICE_ACTION =
            "com.motorola.blur.service.blur.IMMApiWebService";

    private CCEUtils() {}

    /** The id under which the CCE knows this device. */
    public static String getDeviceID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Indigo generation of the CCE runs in the main PLM app. */
    public static boolean isCCEIndigo(Context ctx) {
        return CCC_MAIN_PLM_PACKAGE.equals(getProxyPackage(ctx));
    }

    /** Binds to the web-service proxy of the installed CCE app. */
    public static Intent getWSProxyServiceIntent(Context ctx) {
        return new Intent(WS_PROXY_SERVICE_ACTION).setPackage(getProxyPackage(ctx));
    }

    public static boolean amIProxyApp(Context ctx) {
        return ctx.getPackageName().equals(getProxyPackage(ctx));
    }

    private static String getProxyPackage(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        for (String pkg : new String[] {CCC_SSO_APP_PACKAGE, CCC_MAIN_PLM_PACKAGE}) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        return null;
    }
}
