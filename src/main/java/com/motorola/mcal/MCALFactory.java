/*
 * Lazily builds one shared instance each of the connectivity service, network utilities, file
 * utilities, URL helper and MCAL implementation, and hands them out through synchronized static
 * getters. A getter that finds its own instance missing calls create, which fills every slot that
 * is still empty, so the first request of any kind initializes them all. Each instance is built
 * from the application context of the first Context passed in. The MCAL implementation is wired
 * with the same network and file utilities that the getters return.
 */
package com.motorola.mcal;

import android.content.Context;

import com.motorola.mcal.connectivity.ConnectivityService;
import com.motorola.mcal.connectivity.IMMConnectivityService;
import com.motorola.mcal.datatypes.Files;
import com.motorola.mcal.util.NetworkUtils;
import com.motorola.mcal.util.UrlHelper;

/**
 * A factory class that provides access to instances of MCAL, e.g. {@link MCAL}
 *
 * This class is a singleton, all resources will be created when the first request is made.
 */
public class MCALFactory {
    private static final String TAG = MCALFactory.class.getSimpleName();

    private static ConnectivityService CONNECTIVITY_SERVICE = null;
    private static NetworkUtils NETWORK_UTILS = null;
    private static Files FILE_UTILS = null;
    private static MCALImpl MCAL = null;
    private static UrlHelper URL_HELPER = null;
    private MCALFactory( ) {}

    public static synchronized ConnectivityService getConnectivityService(Context ctxt) {
        if ( CONNECTIVITY_SERVICE == null) {
            create( ctxt );
        }
        return CONNECTIVITY_SERVICE ;
    }

    public static synchronized Files getFileUtils(Context ctxt) {
        if ( FILE_UTILS == null) {
            create( ctxt );
        }
        return FILE_UTILS ;
    }

    public static synchronized MCAL getMCAL( Context ctxt) {
        if (MCAL == null) {
            create(ctxt);
        }
        return MCAL ;
    }

    public static synchronized NetworkUtils getNetworkUtils(Context ctxt){
        if (NETWORK_UTILS == null) {
            create(ctxt);
        }
        return  NETWORK_UTILS ;
    }

    public static synchronized UrlHelper getUrlHelper( Context ctxt ) {
        if ( URL_HELPER == null ) {
            create(ctxt);
        }
        return  URL_HELPER ;
    }

    /**
     * Each slot is checked on its own, so instances that already exist are kept. The MCAL instance
     * is built last because it needs NETWORK_UTILS and FILE_UTILS to be set. This method runs only
     * under the class lock that the synchronized getters hold.
     */
    private static void create(Context ctxt) {
        if (CONNECTIVITY_SERVICE == null) {
            CONNECTIVITY_SERVICE = new IMMConnectivityService(ctxt.getApplicationContext());
        }
        if (NETWORK_UTILS == null) {
            NETWORK_UTILS =  new NetworkUtils(ctxt.getApplicationContext());
        }
        if (FILE_UTILS == null) {
            FILE_UTILS = new Files(ctxt.getApplicationContext());
        }

        if ( URL_HELPER == null ) {
            URL_HELPER = new UrlHelper(ctxt.getApplicationContext());
        }

        if (MCAL == null) {
            MCAL = new MCALImpl(ctxt.getApplicationContext(), NETWORK_UTILS, FILE_UTILS);
        }
    }
}
