/*
 * Integer keys that CheckinManager uses to pick a handler class.
 */
package com.motorola.checkin;

public final class CheckinType {
    public static final int GALLERY_DAILY_STATS = 1;
}
