/*
 * A modal progress dialog shown while a highlight reel is saved, with the reel title, a progress
 * bar and a percentage label. The owner constructs it, sets a listener, calls show, then feeds it
 * setTitle and setProgress. OK dismisses and calls onOkClick. Because the dialog is not
 * cancelable, only the Cancel button cancels it, and that reaches onCancel through the listener
 * that show installs.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class SaveDialog {

    public interface Listener {
        public void onOkClick();
        public void onCancel();
    }

    private AlertDialog mDialog;
    private Listener mListener;

    private final TextView mDialogMovieTitle;
    private final TextView mDialogCurrentProgress;
    private final Activity mActivity;
    private final AlertDialog.Builder mBuilder;
    private final ProgressBar mProgressBar;

    public void setListener(Listener value) {
      mListener = value;
    }

    public SaveDialog(Activity activity) {
        mActivity = activity;
        mBuilder = new AlertDialog.Builder(
            new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light));

        final LayoutInflater inflater  = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.hlr_dialog_save, null);

        mDialogMovieTitle      = (TextView) dialogView.findViewById(R.id.title);
        mDialogCurrentProgress = (TextView) dialogView.findViewById(R.id.progress_indicator);
        mProgressBar           = (ProgressBar) dialogView.findViewById(R.id.progress_bar);

        mBuilder.setPositiveButton(activity.getString(R.string.hlr_ok),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onOkClick();
                }
            }
        });

        mBuilder.setNegativeButton(activity.getString(R.string.hlr_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mDialog was set by show; cancel() still fires the OnCancelListener even though
                // the dialog is marked not cancelable.
                mDialog.cancel();
            }
        });

        // Back presses and outside touches do not close the dialog, so the buttons are the only
        // way out.
        mBuilder.setCancelable(false);

        mBuilder.setView(dialogView);
    }

    public void show() {
        mDialog = mBuilder.create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        // The title is set on the created dialog on each show, not on the builder.
        mDialog.setTitle(mActivity.getString(R.string.hlr_notification_saving_highlightreel));

        mDialog.show();
    }

    public void setTitle(String value) {
        mDialogMovieTitle.setText(value);
    }

    /**
     * Zero switches the bar to indeterminate, e.g. 0 shows a spinning bar with "0%", while 42
     * shows a bar at 42 and "42%".
     */
    public void setProgress(int progress) {
        mProgressBar.setIndeterminate(progress == 0);
        mProgressBar.setProgress(progress);
        mDialogCurrentProgress.setText(progress + "%");
    }

    public void dismiss() {
        // Clearing mDialog makes repeated dismiss calls, or one made before show, do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
