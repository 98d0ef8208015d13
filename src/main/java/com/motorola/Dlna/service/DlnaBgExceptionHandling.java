/*
 * Takes critical DLNA error codes and turns them into close messages for the render screen and the
 * device list service, plus toasts and a broadcast for a lost server.
 * retrieveCriticalDlnaException maps a DlnaException's error code onto this class's own codes and
 * then calls handleCriticalDlnaException, which does the dispatch. The static IsDupExceptionCall
 * flag drops further exceptions until two chained 3000 ms timers clear it. The static ctx holds
 * the last context passed in and is read when toasts are shown.
 */
package com.motorola.Dlna.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.motorola.Dlna.DLNAApplication;
import com.motorola.MotGallery2.R;
import com.motorola.android.dlna.DlnaException;

import java.util.Timer;
import java.util.TimerTask;

/**
Central place of the DLNA/DMP application where critical exceptions
of the DLNA Core layer are captured. From here the user is notified and
the render screen and the DeviceListService are told to close.
*/
public class DlnaBgExceptionHandling {

    /**
     * Codes 680 to 689 are passed as excp and travel to the receiving handlers in Message.arg1.
     */
    public final class DlnaCriticalExceptions {
        public static final int JNI_IPC_ERROR = 680;
        public static final int DLNA_UPNPSRV_NOT_AVAILABLE =  681;
        public static final int WIFI_LINK_LOST = 682;
        public static final int WIFI_IP_CHANGED = 683;
        public static final int CURRENT_DMR_REMOVED =  684;
        public static final int CURRENT_DMS_REMOVED = 685;
        public static final int WIFI_IP_CHANGED_ZERO = 686;
        public static final int SDCARD_REMOVED = 687;

        public static final int CURRENT_DMR_SLEEP = 688;
        public static final int CURRENT_DMS_SLEEP = 689;
    }

    /**
     * These values go in Message.what. In this class only RENDER_EXCEP_CLOSE and
     * SHOWMD_EXCEP_CLOSE are actually sent.
     */
    public static final int RENDER_EXCEP_CLOSE = 660;
    public static final int SHOWMR_EXCEP_CLOSE = 661;
    public static final int BROWSE_EXCEP_CLOSE = 662;
    public static final int SHOWMS_EXCEP_CLOSE = 663;
    public static final int SHOWUMS_EXCEP_CLOSE = 664;
    public static final int DMGR_SDCARD_EXCEP_CLOSE = 665;
    public static final int DMGR_SRV_EXCEP_CLOSE = 666;
    public static final int AUTO_EXCEP_RESTART = 667;
    public static final int UMGR_SDCARD_EXCEP_CLOSE = 668;
    public static final int UMGR_SRV_EXCEP_CLOSE = 669;
    public static final int SHOWMD_EXCEP_CLOSE = 670;

    private static final String TAG = "DlnaBgExceptionHandling";
    private static final boolean DEBUG = false;

    private static Timer DupExceptionCheckTimer = null;
    private static  Timer WaitExceptionRestartTimer = null;
    /**
     * Written by both public methods before any other work, so even a call that is then dropped as
     * a duplicate replaces it.
     */
    private static Context ctx = null;
    /**
     * Volatile because a Timer thread clears it while callers read and set it under the class
     * lock.
     */
    private static volatile boolean IsDupExceptionCall = false;

    /**
     * Returns true only when a render handler exists and the close message was posted. The caller
     * uses false to drop renderer-removed and renderer-sleep codes.
     */
    private static boolean checkRenderPresence(int excp) {
        if(DLNAApplication.getBgDmc()!=null && DLNAApplication.getBgDmc().getRenderHandle() != null) {
            Message msg = DLNAApplication.getBgDmc().getRenderHandle().obtainMessage();
            msg.what = RENDER_EXCEP_CLOSE;
            msg.obj = msg;
            msg.arg1 = excp;
            msg.sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * Device type 2 combined with SDCARD_REMOVED returns before any message is posted. Every other
     * case posts SHOWMD_EXCEP_CLOSE if the device handler exists. For example, type 3 with
     * CURRENT_DMS_REMOVED shows no toast but still posts the close message.
     */
    private static void checkMDPresence(int excp) {
        if(DLNAApplication.getDeviceListService()!=null) {
            // device type 3: renderer list, device type 2: server list
            if (DLNAApplication.getDeviceListService().getDeviceType() == 3
                    && (excp == DlnaCriticalExceptions.CURRENT_DMR_REMOVED)&& ctx!=null){
                Toast.makeText(ctx, ctx.getString(R.string.renderer_lost), Toast.LENGTH_LONG).show();
                }
            else if(DLNAApplication.getDeviceListService().getDeviceType() == 2){
                    if(excp==DlnaCriticalExceptions.SDCARD_REMOVED){
                        return;
                    }
                    else if(excp==DlnaCriticalExceptions.CURRENT_DMS_REMOVED&& ctx!=null){
                        Toast.makeText(ctx, ctx.getString(R.string.server_lost), Toast.LENGTH_LONG).show();
                    }
                    }

            if(DLNAApplication.getDeviceListService().getDeviceHandler() != null) {
                Message msg = DLNAApplication.getDeviceListService().getDeviceHandler().obtainMessage();
                msg.what = SHOWMD_EXCEP_CLOSE;
                msg.obj = msg;
                msg.arg1 = excp;
                msg.sendToTarget();
            }
        }
    }

    private static void checkDownloadMgrPresence(int excp) {
    }

    private static void checkUploadMgrPresence(int excp) {
    }

   /**
    * Synchronized and static, so the test-and-set of IsDupExceptionCall is serialized across
    * callers. A null context returns without touching the flag.
    */
   public synchronized static void handleCriticalDlnaException(Context context, int excp) {
       Log.d(TAG, "xxxxx Critical exception "+ excp + " is captured");

       if(null==context)
           return;

       ctx = context;
       if(IsDupExceptionCall) {  // Supress handing duplicate exceptions
           return;
       }
       else {
           IsDupExceptionCall = true;
       }
       boolean dmr_close = checkRenderPresence(excp);
	  // When there is no render handler, a renderer code clears the flag and starts no timers. For
	  // example, excp 684 with no render handle returns with the flag false, so the next exception
	  // is handled at once.
	  if(!dmr_close && (excp ==DlnaCriticalExceptions.CURRENT_DMR_REMOVED || excp ==DlnaCriticalExceptions.CURRENT_DMR_SLEEP)) {
	      Log.i("Rowan","Into the DMR REMOVED");
	      IsDupExceptionCall = false;
	      return;  // no need to handover the event to DeviceListService
	  }
        // The broadcast goes out before checkMDPresence, so it is sent even when the device list
        // service is absent.
        if( excp==DlnaCriticalExceptions.CURRENT_DMS_REMOVED) {
            Log.i(TAG, "DMS Removed Exception");
            Intent i =new Intent("com.motorola.Dlna.dmsserverlost");
            context.sendBroadcast(i);
        }
       checkMDPresence(excp);
       checkDownloadMgrPresence(excp);
       checkUploadMgrPresence(excp);

       // The first task fires after 3000 ms and schedules a second task on a new Timer, which
       // clears the flag 3000 ms later. The lock is therefore held about 6000 ms after an accepted
       // exception.
       TimerTask WaitExceptionGapTask = new TimerTask() {
           public void run() {
               DupExceptionCheckTimer = new Timer();
               TimerTask DupExceptionCheckTask = new TimerTask() {
                   public void run() {
                       /* Reset the lock to handle new exceptions */
                       IsDupExceptionCall =false;
                   }
               };
               DupExceptionCheckTimer.schedule(DupExceptionCheckTask, 3000);
           }
       };

       WaitExceptionRestartTimer = new Timer();
       WaitExceptionRestartTimer.schedule(WaitExceptionGapTask, 3000);

   }

   /**
    * Handles only the two codes below and returns true for them, even when
    * handleCriticalDlnaException drops the call as a duplicate. Any other code returns false with
    * only ctx changed.
    */
   public static boolean retrieveCriticalDlnaException(Context context, DlnaException e) {
        int err_code = e.getErrorCode();
        ctx = context;

        if(err_code == DLNAApplication.JNI_IPC_ERROR) {
            handleCriticalDlnaException(context, DlnaCriticalExceptions.JNI_IPC_ERROR);
            return true;
        }
        else if(err_code == DLNAApplication.DLNA_UPNPSRV_NOT_AVAILABLE) {
            handleCriticalDlnaException(context, DlnaCriticalExceptions.DLNA_UPNPSRV_NOT_AVAILABLE);
            return true;
        }
        return false;
   }

}
