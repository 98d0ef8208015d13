/*
 * Sends share intents either straight away or after stripping location data from the shared media,
 * depending on the user's geotag preference. processGeoInfo picks the path. When tags are shared,
 * it shows a location notice and starts the intent at once. Otherwise, unless the target is the
 * exempt package, it starts a RemoveGeotagTask and keeps it in sGeoTask so cancelGeoTagTask can
 * stop it. The task shows a cancelable progress dialog and swaps EXTRA_STREAM for location-free
 * URIs in the background. It then either starts the intent or shows a low-space toast.
 */
package com.motorola.gallery3d.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.motorola.MotGallery2.R;
import com.motorola.blur.util.location.GeoTaggingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GeoTagUtil {
    /**
     * Holds the latest removal task, or null. It is reset on each processGeoInfo call and cleared
     * by cancelGeoTagTask, so only one task is tracked at a time.
     */
    private static RemoveGeotagTask sGeoTask = null;
    private static final String PKG_VZW_VMM = "com.motorola.vzw.vmm";

    /**
     * Process GeoInfo
     * @param is
     * @return true here means handled.
     */
    public static boolean processGeoInfo(Context context, Intent is){
        // Forgets any earlier task before choosing a path; an earlier task still running is not
        // cancelled here, only no longer reachable through cancelGeoTagTask.
        sGeoTask = null;
        if(GeoTaggingUtils.getUserPref(context) == GeoTaggingUtils.UserPref.SHARE_GEO_TAGS){
            showLocationSharingMessage(context, is);
        }else{
            // The intent must name an explicit component here, because its package is read
            // directly. Shares to PKG_VZW_VMM skip stripping and fall through to an immediate
            // start with location data intact.
            if(!is.getComponent().getPackageName().equals(PKG_VZW_VMM)){
                sGeoTask = new RemoveGeotagTask(context, is);
                sGeoTask.execute();
                // The task starts the activity itself from onPostExecute, so returning here keeps
                // it from being launched twice.
                return true;
            }
        }
        // Reached on the share-tags path, after the notice is shown, and for the exempt package.
        context.startActivity(is);
        return true;
    }

    public static void cancelGeoTagTask() {
        if(sGeoTask!=null){
            if(sGeoTask.mProgressDialog!=null && sGeoTask.mProgressDialog.isShowing()){
                sGeoTask.mProgressDialog.dismiss();
            }
            // cancel(true) may interrupt the background work; onCancelled then runs instead of
            // onPostExecute, so the intent is never started.
            sGeoTask.cancel(true);
            sGeoTask = null;
        }
    }

    private static void showLocationSharingMessage(Context context, Intent is){
        String action = is.getAction();
        if(Intent.ACTION_SEND.equals(action)){
            // ACTION_SEND carries one URI in EXTRA_STREAM and ACTION_SEND_MULTIPLE carries a list;
            // for any other action no notice is shown.
            Uri path =  (Uri)is.getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                GeoTaggingUtils.showDialog(context, path);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        } else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
            ArrayList<Uri> paths = is.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            GeoTaggingUtils.showLocationSharingNotification(context, paths);
        }
    }

    public static class RemoveGeotagTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Weak so a pending task does not keep the calling activity alive; every use checks for
         * null.
         */
        private WeakReference<Context> mContext;
        private ProgressDialog mProgressDialog;
        private Intent mIntent;

        public RemoveGeotagTask(Context context, Intent intent){
            mContext = new WeakReference<Context>(context);
            mIntent = intent;
        }

        @Override
        protected void onPreExecute() {
            Context context = mContext.get();
            if(context!=null){
                // The dialog is indeterminate and cancelable. Backing out cancels the task through
                // the listener below, while taps outside the dialog are ignored.
                mProgressDialog = ProgressDialog.show(context, null,
                    context.getString(R.string.wait), true, true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses the application context for the background work. If the activity is already
                // gone, the intent is left unchanged and true is returned.
                Context context = null;
                {
                    Context activityContext = (Context) mContext.get();
                    if(activityContext != null){
                        context = activityContext.getApplicationContext();
                    }
                }
                if (context != null) {
                    String action = mIntent.getAction();
                    if(Intent.ACTION_SEND.equals(action)){
                        Uri path =  (Uri)mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                        path = GeoTaggingUtils.getLocInfoRemovedUri(context, path, false);
                        // The old extra is removed before the stripped URI is put back, so
                        // EXTRA_STREAM ends up holding only the rewritten value.
                        mIntent.removeExtra(Intent.EXTRA_STREAM);
                        mIntent.putExtra(Intent.EXTRA_STREAM, path);
                    } else if(Intent.ACTION_SEND_MULTIPLE.equals(action)){
                        ArrayList<Uri> paths = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        paths = GeoTaggingUtils.getLocInfoRemovedUri(context, paths);
                        mIntent.removeExtra(Intent.EXTRA_STREAM);
                        mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
                    }
                }
            }catch(Exception e){
                // Any failure while stripping is reported as false, which onPostExecute turns into
                // the not-enough-space toast instead of sharing the original media.
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            // On success the rewritten intent is started from the caller's context, if that
            // context still exists.
            if(result){
                Context context = mContext.get();
                if(context!=null){
                    context.startActivity(mIntent);
                }
            } else {
                Context context = mContext.get();
                if(context!=null){
                    Toast t = Toast.makeText(context, R.string.not_enough_space, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        }
    }
}
