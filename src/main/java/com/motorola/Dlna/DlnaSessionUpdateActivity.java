/*
 * Shows a DLNA session alert as a dialog and ends the activity when that dialog goes away. The
 * intent's SESSION_ACTIVE extra selects one of two managed dialogs. One is an active-session
 * warning with Cancel and a button that opens the media-share settings; the other is a
 * stopped-server notice with OK. Every close path clears the dialog field and calls finish, and
 * the saved state records whether a dialog was showing, so a recreated activity either shows the
 * dialog again or finishes at once. A new intent delivered to a running instance replaces the
 * dialog on screen.
 */
package com.motorola.Dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.MotGallery2.R;

public class DlnaSessionUpdateActivity extends Activity {

    private String dlgTitle = "";

    private String dlgWarning = "";

    public static final String WARNING_TITLE = "WARNING_TITLE";

    public static final String WARNING_MESSAGE = "WARNING_MESSAGE";

    public static final String SESSION_ACTIVE = "ACTIVE";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
     */
    private static final int SESSION_ACTIVE_KEY = 1;

    private static final int SESSION_INACTIVE_KEY = 0;

    private AlertDialog dialog;

    private static final String TAG = "DlnaSessionUpdate";

    private static final boolean DEBUG = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        Bundle extras = getIntent().getExtras();

        // A fresh launch with extras, or a recreation whose saved state says a dialog was showing,
        // shows the dialog. A recreation with the flag false or absent (getBoolean defaults to
        // false), or a launch with no extras, finishes without showing anything.
        if ((savedInstanceState == null
                || savedInstanceState.getBoolean("showdialog"))
                && extras != null) {
            processExtras();

        } else {
            Log.i(TAG, "Relaunch mostly from recent apps.. "
                    + "dialog was not showing.. hence finish");
            finish();
        }
    }

    private void processExtras() {
        // Reads the current intent, so onNewIntent must call setIntent before calling this.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String tmpStr = extras.getString(WARNING_TITLE);
            if (tmpStr != null) {
                dlgTitle = tmpStr;
            }
            tmpStr = extras.getString(WARNING_MESSAGE);
            if (tmpStr != null) {
                dlgWarning = tmpStr;
            }
            // A missing SESSION_ACTIVE extra reads as false and selects the stopped-server dialog.
            if (extras.getBoolean(SESSION_ACTIVE)) {
                showDialog(SESSION_ACTIVE_KEY);
            } else {
                showDialog(SESSION_INACTIVE_KEY);
            }
        } else {
            // Reached only through onNewIntent, because onCreate calls this method only when
            // extras exist.
            if (DEBUG) {
                Log.d(TAG, "onCreate(), extras null");
            }
            dlgTitle = getString(R.string.app_name_setting);
            dlgWarning = getString(R.string.dms_notify_stop);
            showDialog(SESSION_INACTIVE_KEY);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog1 = null;
        AlertDialog.Builder builder;

        Context mContext = DlnaSessionUpdateActivity.this;

        // Both dialogs take their title and message from string resources. Any id other than the
        // two keys yields null.
        switch (id) {

        case SESSION_ACTIVE_KEY:

            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.dlna_session_active_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.dlna_session_active_content);
            builder.setCancelable(true);

            // Cancel just closes. The field is cleared so that onSaveInstanceState and onNewIntent
            // see no dialog showing.
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (DEBUG) {
                        Log.d(TAG, "call Cancel");
                    }
                    dialog.dismiss();
                    DlnaSessionUpdateActivity.this.dialog = null;
                    finish();
                }
            });

            builder.setPositiveButton(R.string.media_share_settings, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (DEBUG) {
                        Log.d(TAG, "call no");
                    }
                    dialog.dismiss();
                    DlnaSessionUpdateActivity.this.dialog = null;
                    // Opens the settings screen through an implicit intent with the LAUNCHER
                    // category, then finishes so this activity does not remain behind it.
                    Intent mIntent = new Intent("com.motorola.Dlna.DlnaDmsSettings.launch");
                    mIntent.addCategory("android.intent.category.LAUNCHER");
                    startActivity(mIntent);
                    finish();
                }
            });
            // Back cancels the dialog, because it is cancelable, and the cancel ends the activity
            // as the buttons do.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(final DialogInterface d) {
                    if (DEBUG) {
                        Log.d(TAG, "call cancel");
                    }
                    d.dismiss();
                    DlnaSessionUpdateActivity.this.dialog = null;
                    finish();
                }
            });
            // Consumes the search key so it cannot act while the dialog is up. Returning false
            // lets every other key, Back included, reach default handling.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                        final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });

            dialog = builder.create();
            dialog1 = dialog;
            break;

        case SESSION_INACTIVE_KEY:
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.app_name_setting);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.dms_notify_stop);
            builder.setCancelable(true);
            // The single OK button ends the activity in the same way as a cancel.
            builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    if (DEBUG) {
                        Log.d(TAG, "call done");
                    }
                    dialog.dismiss();
                    DlnaSessionUpdateActivity.this.dialog = null;
                    finish();
                }
            });

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                        final KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(final DialogInterface d) {
                    if (DEBUG) {
                        Log.d(TAG, "call cancel");
                    }
                    d.dismiss();
                    DlnaSessionUpdateActivity.this.dialog = null;
                    finish();
                }
            });
            dialog = builder.create();
            dialog1 = dialog;
            break;
        }

        return dialog1;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        setIntent(intent);
        // The old dialog is dismissed before the new intent's extras choose what to show.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        processExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "Saveinstancestate " + (dialog != null && dialog.isShowing()));
        // Read back in onCreate as showdialog. It is false whenever the dialog was closed, since
        // every close path nulls the field.
        outState.putBoolean("showdialog", dialog!=null && dialog.isShowing());
         
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Dismissed here so the dialog window is not left attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }
}
