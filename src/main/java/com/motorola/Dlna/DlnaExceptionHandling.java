/*
 * Reacts to critical DLNA failures: retrieveCriticalDlnaException maps a DlnaException's error
 * code onto an internal critical code and passes it to handleCriticalDlnaException. For the JNI,
 * UPnP-service, Wi-Fi link and IP codes, that handler shuts DlnaManager down, and for three of
 * them it later broadcasts a restart request. A static volatile flag is shared between callers and
 * two Timer threads. While it is set, further reports are dropped, so a burst of errors produces a
 * single shutdown. The flag is cleared on a timer thread about six seconds after the first report,
 * or at once for renderer and SD-card codes.
 */
package com.motorola.Dlna;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaManager;

import java.util.Timer;
import java.util.TimerTask;

public class DlnaExceptionHandling {

    // TAG used for logging from this class
    private static final String  TAG =  "DlnaExceptionHandling";

    /* local flag used for debug msg */
    private static final boolean DEBUG  = true;

    private static final int Excep_Times_Out = 5;

    // static variable to maintain context
    private static Context ctx = null;

    // static variables for maintaining exception related timers
    private static Timer DupExceptionCheckTimer = null;
    /**
     * A new Timer is created for each handled report. Each TimerTask cancels its own Timer when it
     * runs, so each timer thread ends after running its one task.
     */
    private static Timer WaitExceptionRestartTimer = null;

    // private static flags for managing exception calls
    private static volatile boolean IsDupExceptionCall = false;

    // Error Msg String declaration
    public static String errorMsg = null;

    /**
     * Codes accepted by handleCriticalDlnaException, which compares against these exact values, so
     * each must stay distinct. retrieveCriticalDlnaException only ever produces JNI_IPC_ERROR and
     * DLNA_UPNPSRV_NOT_AVAILABLE.
     */
    public static final class DlnaCriticalExceptions {

        // JNI exceptions
        public static final int JNI_IPC_ERROR                   =   0x2a8;

        // DLNA Specific exceptions
        public static final int DLNA_UPNPSRV_NOT_AVAILABLE      =   0x2a9;

        // WIFI specific exceptions
        public static final int WIFI_LINK_LOST                  =   0x2aa;
        /**
         * WIFI_IP_CHANGED leads to a shutdown and then a restart broadcast. WIFI_IP_CHANGED_ZERO
         * and WIFI_LINK_LOST only shut down.
         */
        public static final int WIFI_IP_CHANGED                 =   0x2ab;
        public static final int WIFI_IP_CHANGED_ZERO            =   0x2ae;

        // CURRENT content exceptions
        public static final int CURRENT_DMS_REMOVED             =   0x2ad;
        /**
         * The renderer codes and SDCARD_REMOVED do nothing in the handler beyond logging, and they
         * leave the duplicate flag clear.
         */
        public static final int CURRENT_DMR_REMOVED             =   0x2ac;
        public static final int SDCARD_REMOVED                  =   0x2af;

        // sleep states of the current server / renderer
        public static final int CURRENT_DMS_SLEEP               =   0x2b1;
        /**
         * CURRENT_DMR_SLEEP is treated like a removed renderer. CURRENT_DMS_SLEEP and
         * CURRENT_DMS_REMOVED take the timer path without a shutdown: they block further reports
         * for about six seconds but trigger no restart.
         */
        public static final int CURRENT_DMR_SLEEP               =   0x2b0;

    }

    public static final int RENDER_EXCEP_CLOSE = 0x294;
    public static final int SHOWMR_EXCEP_CLOSE = 0x295;
    public static final int BROWSE_EXCEP_CLOSE = 0x296;
    public static final int SHOWMS_EXCEP_CLOSE = 0x297;
    public static final int SHOWUMS_EXCEP_CLOSE = 0x298;
    public static final int DMGR_SDCARD_EXCEP_CLOSE = 0x299;
    public static final int DMGR_SRV_EXCEP_CLOSE = 0x29a;
    public static final int AUTO_EXCEP_RESTART = 0x29b;

    public static final int UMGR_SDCARD_EXCEP_CLOSE = 0x29c;
    public static final int UMGR_SRV_EXCEP_CLOSE = 0x29d;

    /**
    * Broadcasts a request to restart the DLNA services.
    */
    private static void restartService(Context context){

        // Only the log call is guarded by DEBUG; the broadcast below always runs.
        if (DEBUG)
            Log.d(TAG, "xxxxx Service is going to restart.");

            // Restart the service
            Intent i = new Intent("com.motorola.Dlna.intent.action.AutoStart_ExcpRestart");
            // Only an action string is sent, so whichever receivers are registered for that action
            // perform the restart; nothing comes back to this class.
            context.sendBroadcast(i);

    }

  /**
   * Synchronized on the class, so concurrent reporters are serialised before they test the flag.
   * The timer threads write the flag without this lock and rely on its volatile declaration for
   * visibility. The context's application context must still be usable three seconds later, when
   * the timer task sends the restart broadcast.
   */
  public static synchronized void handleCriticalDlnaException(final Context context,final int excp){

      // make ctx a global variable
      ctx = context;

        // If method was already called, discard the duplicate messages
        if(IsDupExceptionCall)
        {
            // A report that arrives while the flag is set is only logged; its code is dropped, not
            // queued.
            if (DEBUG)
                Log.d(TAG,"xxxxx Duplicate exception "+excp+" is captured");
        }
        else
        {
            // Set before any work, so any report arriving during the shutdown below is treated as
            // a duplicate.
            IsDupExceptionCall = true;

                if (DEBUG){
                    Log.d(TAG,"xxxxx Change UI");
                }

                // Renderer removed or asleep: the flag is cleared right away, so the next report
                // is handled normally and no shutdown or timer occurs.
                if (excp == DlnaCriticalExceptions.CURRENT_DMR_REMOVED
                || excp == DlnaCriticalExceptions.CURRENT_DMR_SLEEP)
                {
                    IsDupExceptionCall = false;
                }
                else if (excp == DlnaCriticalExceptions.SDCARD_REMOVED)
                {
                    IsDupExceptionCall = false;
                }
              else
              {
                // Only the five codes in this switch shut DlnaManager down; any other code
                // reaching this branch goes straight to the timers. A DlnaException from shutdown
                // is logged and the timers are still scheduled.
                try {
                    if (DEBUG)
                        Log.d(TAG,"xxxxx Preparing to stop active services");


                        // shutDown Server / Client
                        switch(excp)
                        {
                            case DlnaCriticalExceptions.JNI_IPC_ERROR:
                            {
                                 DlnaManager.shutdown("JNI IPC Error");
                                }
                                    break;

                            case DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE:
                            {
                                DlnaManager.shutdown("DLNA Upnpsrv not available");
                            }
                            break;

                            case DlnaCriticalExceptions.WIFI_LINK_LOST:
                            {
                                DlnaManager.shutdown("Wifi Link lost");
                            }
                            break;

                            case DlnaCriticalExceptions.WIFI_IP_CHANGED_ZERO:
                            {
                                DlnaManager.shutdown("Wifi IP changed to ZERO");
                            }
                            break;

                            case DlnaCriticalExceptions.WIFI_IP_CHANGED:
                            {
                                DlnaManager.shutdown("Wifi IP changed");
                            }
                            break;
                        }
                } catch (DlnaException e) {
                    if (DEBUG)
                        Log.d(TAG, "xxxxx Caught exception when ShutDown, message = " + e.getMessage());
                }

                // schedule a timer to wait for one more exception to come
                WaitExceptionRestartTimer = new Timer();
                // Timeline for WIFI_IP_CHANGED reported at t=0: shutdown runs now. At t=3s the
                // second timer starts and the restart broadcast is sent. At t=6s the flag is
                // cleared. Every report between t=0 and t=6s is discarded as a duplicate.
                WaitExceptionRestartTimer.schedule(new TimerTask()
                {
                    public void run()
                    {   // start a timer that clears the duplicate flag,
                        // then restart DLNA service if needed
                        WaitExceptionRestartTimer.cancel();
                        // The flag is cleared by this second timer, not here, so reports arriving
                        // just after the restart broadcast are still ignored for three more
                        // seconds.
                        DupExceptionCheckTimer = new Timer();
                        DupExceptionCheckTimer.schedule(new TimerTask()
                        {
                            public void run()
                            {
                                if (DEBUG)
                                    Log.d(TAG,"xxxxx Exception timer is due. Reset flag to FALSE.");
                                DupExceptionCheckTimer.cancel();
                                IsDupExceptionCall = false;
                            }
                        },3000L);

                        switch(excp)
                        {
                            // Only these three codes restart. WIFI_LINK_LOST, WIFI_IP_CHANGED_ZERO
                            // and the server codes leave DLNA stopped.
                            case DlnaCriticalExceptions.JNI_IPC_ERROR:
                            case DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE:
                            case DlnaCriticalExceptions.WIFI_IP_CHANGED:
                            {
                                if (DEBUG)
                                    Log.d(TAG,"xxxxx DLNA services restarts");
                                restartService(context.getApplicationContext());
                                break;
                            }
                        }
                    }
                },3000L);
            }
      }
    }

    /**
     * Returns true when the code is one of the two recognised ones and was passed to the handler,
     * even if the handler then drops it as a duplicate. Returns false for any other code; nothing
     * is done then, and the caller must handle the exception itself.
     */
    public static boolean retrieveCriticalDlnaException(Context context,DlnaException dlnaException){

          boolean bRet = true;

          int excpCode = dlnaException.getErrorCode();

          if (DEBUG)
            Log.d(TAG,"xxxxx DLNA Exception code = " + excpCode);

        switch (excpCode) {
                case DLNAApplication.JNI_IPC_ERROR:
                {
                DlnaExceptionHandling.handleCriticalDlnaException(
                            context, DlnaExceptionHandling.DlnaCriticalExceptions.JNI_IPC_ERROR);
                    }
                    break;

                case DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE:
                {
                DlnaExceptionHandling.handleCriticalDlnaException(
                            context,DlnaExceptionHandling.DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
                }
                break;

                default:
                    bRet = false;
                    break;
        }
        return bRet;
    }

   /**
    * Posts an auto-cancelling status-bar notification whose title is the app's setting name. The
    * string resource id doubles as the notification id, so each call replaces the previous entry
    * rather than stacking another.
    */
   private static void handleNotification(final Context context, final int icon, final String notifyString) {
      String contextStr = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(contextStr);
        // display alert/status bar icon
        Notification notification = new Notification(
                icon, context.getString(R.string.app_name_setting), System.currentTimeMillis());

        // The PendingIntent to launch our activity
        // if the user selects this notification
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("android.dlna.category.dms_stopped");
        // Request code 0 and flags 0, so a repeat call with the same action and category gets back
        // the existing matching PendingIntent. Tapping the notification launches an activity
        // matching ACTION_MAIN with that category.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notification.setLatestEventInfo(context,
                context.getString(R.string.app_name_setting), notifyString, contentIntent);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(R.string.app_name_setting, notification);
    }

}
