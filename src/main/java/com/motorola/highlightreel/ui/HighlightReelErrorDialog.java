/*
 * Shows an OK-only alert for one of the highlight reel error kinds, mapping each error to a title
 * and message from resources. When requested, it finishes the host activity after the alert
 * closes. The constructor sets up one builder with the OK button and a dismiss listener, and every
 * showError call creates a new dialog from it with the texts for that error. The dismiss method
 * closes a showing alert from code without finishing the activity.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.utils.Constants;

public class HighlightReelErrorDialog {

    private AlertDialog.Builder mBuilder = null;
    private Resources mResource = null;
    private String mTitle = null;
    private String mContent = null;
    private Activity mActivity = null;
    /**
     * When true, any close that keeps the dismiss listener, such as OK or the back key, finishes
     * the activity.
     */
    private boolean mCloseActivity = false;
    private AlertDialog mAlertDialog = null;

    public HighlightReelErrorDialog(final Activity activity, boolean closeActivity) {

        mBuilder = new AlertDialog.Builder(activity, 5);

        mResource = activity.getResources();

        mBuilder.setCancelable(true);

        mBuilder.setNegativeButton(activity.getString(R.string.hlr_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        mActivity = activity;
        mCloseActivity = closeActivity;
        // Set on the builder, so every dialog created from it gets this listener; a cancel by back
        // key also ends in a dismiss and so reaches it.
        mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCloseActivity)
                    mActivity.finish();
            }
        });
    }

    public void showError(Constants.HighlightReelError error, String file) {
        // A null or empty file name becomes the unknown label. Only NOT_ENOUGH_SPACE passes it
        // into its message as a format argument.
        String tokens = file;
        if (tokens == null || tokens.length() == 0) {
            tokens = mResource.getString(R.string.hlr_unknown);
        }
        // A value that no case handles falls through to default and leaves mTitle and mContent as
        // they were, so the dialog shows the previous call's texts, or null ones on the first
        // call.
        switch (error) {
            case NOT_ENOUGH_MEDIA:
                mTitle = mResource.getString(R.string.hlr_dialog_error_title_not_enough_media);
                mContent = mResource.getString(R.string.hlr_dialog_error_not_enough_media);
                break;
            case UNKOWN_ERROR:
                mTitle = mResource.getString(R.string.hlr_dialog_error_title_unknown_error);
                mContent = mResource.getString(R.string.hlr_dialog_error_unknown_error);
                break;
            case NOT_ENOUGH_SPACE:
                mTitle = mResource.getString(R.string.hlr_dialog_error_title_not_enough_space);
                mContent = mResource.getString(R.string.hlr_dialog_error_not_enough_space,
                        tokens);
                break;
            case DEVICE_IS_BUSY:
                mTitle = mResource
                        .getString(R.string.hlr_dialog_error_title_can_not_produce_hlr);
                mContent = mResource.getString(R.string.hlr_dialog_error_can_not_produce_hlr);
                break;
            case FILE_NOT_SUPPORTED:
                mTitle = mResource
                        .getString(R.string.hlr_dialog_error_title_create_hlr_error);
                mContent = mResource.getString(R.string.hlr_dialog_error_file_unsupported);
                break;
            case FILES_NOT_SUPPORTED:
                mTitle = mResource
                        .getString(R.string.hlr_dialog_error_title_create_hlr_error);
                mContent = mResource.getString(R.string.hlr_dialog_error_files_unsupported);
                break;
            case ANOTHER_HLR_IS_INPROGRESS:
                mTitle = mResource
                        .getString(R.string.hlr_dialog_error_title_export_inprogess);
                mContent = mResource.getString(R.string.hlr_dialog_error_export_inprogess);
                break;
            default:
                break;
        }
        mBuilder.setTitle(mTitle);
        mBuilder.setMessage(mContent);
        // A new dialog is created on each call, so the reference to one shown earlier is replaced.
        mAlertDialog = mBuilder.create();

        // While the activity is finishing, the dialog is not shown and the reference is dropped,
        // so a later dismiss does nothing.
        if (!mActivity.isFinishing()) {
            mAlertDialog.show();
        } else {
            mAlertDialog = null;
        }
    }

    public void dismiss() {
        // The listener is removed before dismissing so that closing the dialog from code does not
        // finish the activity.
        if (mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
