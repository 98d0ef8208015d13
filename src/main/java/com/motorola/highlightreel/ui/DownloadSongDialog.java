/*
 * Builds a reusable confirmation dialog that asks whether to download one or more songs, shows an
 * approximate size, and reports a checkbox state to the listener when the user confirms. The
 * constructor inflates the layout and sets up the builder once. Each show call detaches that
 * layout from any earlier dialog, creates a new dialog, picks singular or plural texts and
 * displays it. The Cancel button and the back key both reach the cancel listener that show
 * attaches, while dismiss closes the current dialog and forgets it.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class DownloadSongDialog {

    private final AlertDialog.Builder mBuilder;
    private final TextView mTextView;
    private final CheckBox mCheckBox;
    private final View mDialogLayout;
    private final Activity mActivity;
    private Listener mListener;
    private AlertDialog mDialog;

    public DownloadSongDialog(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;

        // The builder is set up once here and reused by every show call.
        mBuilder = new AlertDialog.Builder(activity, 5);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.hlr_dialog_download_song, null);
        mTextView = (TextView) dialogLayout.findViewById(R.id.message);
        mCheckBox = (CheckBox) dialogLayout.findViewById(R.id.checkbox);

        mBuilder.setPositiveButton(activity.getString(R.string.hlr_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismissing does not fire the cancel listener, so only onOkClick reaches
                        // the listener on this path.
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onOkClick(mCheckBox.isChecked());
                        }
                    }
                });
        mBuilder.setNegativeButton(activity.getString(R.string.hlr_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling fires the OnCancelListener installed in show, which reports
                        // onCancel.
                        dialog.cancel();
                    }
                });
        mBuilder.setCancelable(true);
        mBuilder.setView(dialogLayout);
        // Kept so show can detach the layout from the dialog that last held it.
        mDialogLayout = dialogLayout;
    }

    public void show(int songsCount, String approxSize) {
        // Every dialog created from the builder receives this same view, and a View can have only
        // one parent, so it is removed from the previous dialog's window before create attaches it
        // again.
        ViewGroup parent = (ViewGroup) mDialogLayout.getParent();
        if (parent != null) {
            parent.removeView(mDialogLayout);
        }
        mDialog = mBuilder.create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        // Only a count of exactly 1 picks the singular strings; 0, 2 or any other count gets the
        // plural ones.
        String title = mActivity.getString((songsCount == 1) ? R.string.hlr_dialog_download_song
                : R.string.hlr_dialog_download_songs);
        mDialog.setTitle(title);

        String msgTxt = mActivity.getString((songsCount == 1)
                ? R.string.hlr_dialog_download_song_text : R.string.hlr_dialog_download_songs_text);
        // The message resource's placeholder is filled with approxSize as given, so the caller
        // supplies the already formatted size text.
        mTextView.setText(String.format(msgTxt, approxSize));
        mDialog.show();
    }

    public void dismiss() {
        // A call made before show, or a second call, finds mDialog null and does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public interface Listener {
        /**
         * Receives the checkbox state as it was when OK was pressed.
         */
        void onOkClick(boolean dontAskAgainChecked);

        void onCancel();
    }
}
