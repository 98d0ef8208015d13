/*
 * Shows one alert per intent and closes the activity when the user is done with it. The alert is
 * chosen by the integer "dialog_key" extra, and several messages name the device from the
 * "renderer" extra. onCreate and onNewIntent both go through processExtras, which removes and
 * re-shows the managed dialog so that onCreateDialog builds it again. The field dialog holds the
 * alert last built; the button and cancel handlers dismiss it, mostly clear the field, and finish.
 * The two Wi-Fi prompts open the system Wi-Fi settings for a result, and onActivityResult reports
 * RESULT_OK only when the connection then looks live.
 */
package com.motorola.Dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionHandler extends Activity
{
    private static final boolean DEBUG = true;
    private static final String TAG = "ExceptionHandler";

    /**
     * Request code sent with the Wi-Fi settings intent; onActivityResult acts only on this code.
     */
    private static final int WIFI_REQ = 1;

    /* Dialog key values */
    public static final int WIFI_ALIVE_KEY = 0;
    /**
     * These keys double as managed dialog ids. onCreateDialog has a case for each value from 0 to
     * 12, so any other value produces no dialog.
     */
    public static final int WIFI_NA_KEY = 1;
    public static final int WIFI_LOST_FOR_PLAYON = 2;
    public static final int RENDERER_LOST = 3;
    public static final int RENDERER_ERROR = 4;
    public static final int CONTENT_NOT_AVAILABLE = 5;
    public static final int LEARN_PLAYON = 6;
    public static final int WIFI_LOST_KEY = 7;
    public static final int DEVICE_OFFLINE = 8;
    public static final int DEVICE_BUSY = 9;
    public static final int MEDIA_UN_SUPPORTED = 10;
    public static final int ERROR_PROCESSING_PLAYON = 11;
    public static final int SDCARD_FAILED = 12;

    public static final String WARNING_TITLE = " ";
    public static final String WARNING_MESSAGE = " ";

    /**
     * Device name substituted into the format argument of several messages. Bundle.getString
     * yields null when the "renderer" extra is missing.
     */
    private String rendererName = "";
    private String dlgTitle = "";
    private String dlgWarning = "";
    /**
     * Taken from "dialog_key", defaulting to -1, which matches no case in onCreateDialog.
     */
    private int dialogKey;
    private int warningDuration = 5;
    private Handler mHandler = new Handler();

    /**
     * The alert last built by onCreateDialog. Handlers set it to null after dismissal, so the
     * isShowing checks in processExtras, onNewIntent and onDestroy skip it.
     */
    private AlertDialog dialog;

    // Executed when Alert Dialog negative button is clicked
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface d, int which)
        {
            d.dismiss();
            dialog = null;
            // Reports RESULT_CANCELED with an empty intent to an activity that started this one
            // for a result.
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();

        }
    };

    // Executed when dialog Cancel event
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener()
    {
        public void onCancel(DialogInterface d)
        {
            // Runs on the back key or another cancel, since every alert is cancelable. Outside
            // touches never reach it, because each alert turns them off.
            Log.i(TAG, "On Cancelled called");
            d.dismiss();
            dialog = null;
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            return;
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            rendererName = extras.getString("renderer");
        }
        // Finishes without any dialog when there are no extras. It also finishes on recreation
        // from a saved state whose "showdialog" boolean is false, which is also what getBoolean
        // returns when that key is absent.
        if ((savedInstanceState != null && ( !savedInstanceState.getBoolean("showdialog"))) || (extras  == null))
        {
            Log.i(TAG, "Relaunch mostly from recent apps.. dialog was not showing.. hence finish");
            finish();
        } else
        {
            processExtras();
        }
    }

    private void processExtras()
    {
        // Extras are read again from getIntent because onNewIntent swaps in the new intent with
        // setIntent before calling here.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            dialogKey = extras.getInt("dialog_key", -1);
            rendererName = extras.getString("renderer");
            Log.i(TAG, "RName Jordan is " + rendererName);

            // Only one alert is on screen at a time; a visible one is closed before the next is
            // requested, and built anew so that it names this intent's device.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            removeDialog(dialogKey);
            showDialog(dialogKey);
        }
    }

    /**
     * Managed dialog factory. processExtras removes the dialog of the id before it shows it, so
     * this runs for each intent and rendererName is the one of that intent. An id with no case
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // One builder variable is shared by all cases; each case assigns it and stores the built
        // alert in the field.
        AlertDialog.Builder builder;
        switch (id)
        {
            // Offers the Wi-Fi settings screen. The positive button does not finish; the activity
            // finishes in onActivityResult once settings returns under WIFI_REQ.
            case WIFI_ALIVE_KEY:
                Log.i(TAG, "Wifi connection not alive");

                builder = new AlertDialog.Builder(this).setTitle(R.string.learn_playon_title).setMessage(
                        R.string.wifi_not_enabled).setCancelable(true).setPositiveButton(R.string.wifi_settings,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(wifiIntent, WIFI_REQ);
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, mCancelListener).setOnKeyListener(
                        DLNAApplication.mOnKeyListener).setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                // When Wifi is not available show the dialog . Not cancelable
                // from outside
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Same flow as WIFI_ALIVE_KEY, with a different title and message.
            case WIFI_NA_KEY:
                Log.i(TAG, "Wifi network not available");

                builder = new AlertDialog.Builder(this).setTitle(R.string.wifi_na_titie).setMessage(
                        R.string.wifi_na_prompt).setCancelable(true).setPositiveButton(R.string.wifi_settings,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivityForResult(wifiIntent, WIFI_REQ);
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, mCancelListener).setOnKeyListener(
                        DLNAApplication.mOnKeyListener).setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                // When Wifi is not available show the dialog . Not cancelable
                // from outside
                dialog.setCanceledOnTouchOutside(false);
                break;

            // The message is formatted with rendererName. For example, a renderer extra of "Living
            // Room TV" fills the string's placeholder. OK finishes without setResult, so the
            // caller gets the activity's default result.
            case WIFI_LOST_FOR_PLAYON:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.wifi_lost);
                builder.setMessage(getString(R.string.playon_failed_wifilost, rendererName));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        // The qualified name is needed because the click parameter, also called
                        // dialog, hides the field.
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                // With outside touches ignored, the alert closes only through its button, the back
                // key, or the key listener.
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Same neutral-button pattern as WIFI_LOST_FOR_PLAYON, with the offline strings and
            // the renderer name.
            case RENDERER_LOST:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.renderer_offline_title);
                builder.setMessage(getString(R.string.renderer_offline_prompt, rendererName));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Same pattern, using the renderer error strings.
            case RENDERER_ERROR:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.renderer_error_title);
                builder.setMessage(getString(R.string.renderer_error_prompt, rendererName));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Same pattern, using the content-not-available strings with the renderer name.
            case CONTENT_NOT_AVAILABLE:

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.content_not_available_title);
                builder.setMessage(getString(R.string.content_not_available_prompt, rendererName));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Uses a custom layout instead of a plain message, so the text can carry a clickable
            // link.
            case LEARN_PLAYON:

                builder = new AlertDialog.Builder(this);
                View view = View.inflate(this, R.layout.learn_more_dialog, null);
                final TextView textView = (TextView)view.findViewById(R.id.message);
                final String message = getString(R.string.learn_more_prompt);
                // Text must be set before addLink, because Linkify scans the text already in the
                // view.
                textView.setText(message);
                addLink(textView, getString(R.string.link_to_learn_more), "http://www.vendor.example/wirelessplay");
                builder.setTitle(R.string.learn_more_title);
                builder.setView(view);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_Done, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // OK and cancel here both finish the activity without calling setResult.
            case WIFI_LOST_KEY:
                builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(getString(R.string.wifioff))
                        .setMessage(getString(R.string.wifioff_prompt))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        }).setOnKeyListener(DLNAApplication.mOnKeyListener).setOnCancelListener(
                                new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(final DialogInterface d)
                                    {
                                        d.dismiss();
                                        finish();
                                    }
                                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // The offline and busy messages take no format argument, so rendererName is not used.
            case DEVICE_OFFLINE:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.device_offline_title);
                builder.setMessage(getString(R.string.device_offline_prompt));
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            case DEVICE_BUSY:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.device_busy);
                builder.setMessage(getString(R.string.device_busy_prompt));
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Same neutral-button pattern, with rendererName inserted into the unsupported-media
            // message.
            case MEDIA_UN_SUPPORTED:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.media_un_supported);
                builder.setMessage(getString(R.string.media_un_supported_prompt, rendererName));
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Fixed message with no device name.
            case ERROR_PROCESSING_PLAYON:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error_processing);
                builder.setMessage(R.string.error_message_prompt);
                builder.setCancelable(true);
                builder.setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Log.d(TAG, "call done");
                        dialog.dismiss();
                        ExceptionHandler.this.dialog = null;
                        finish();
                    }
                });
                builder.setOnKeyListener(DLNAApplication.mOnKeyListener);
                builder.setOnCancelListener(mOnCancelListener);
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // OK and cancel both clear the field and finish without setting a result.
            case SDCARD_FAILED:

                builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(getString(R.string.dlna_sdcard_crtexp_title))
                        .setMessage(getString(R.string.dlna_sdcard_crtexp_title))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.dismiss();
                                ExceptionHandler.this.dialog = null;
                                finish();
                            }
                        }).setOnKeyListener(DLNAApplication.mOnKeyListener).setOnCancelListener(
                                new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(final DialogInterface d)
                                    {
                                        d.dismiss();
                                        ExceptionHandler.this.dialog = null;
                                        finish();
                                    }
                                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;

            // Unknown ids, including the -1 default, produce no dialog.
            default:
                return null;
        }
        // Returning the field keeps it pointing at the dialog the framework is about to show.
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Runs when an existing instance receives another intent. setIntent must come first so
        // processExtras reads the new extras, and any visible alert is closed so the new one
        // replaces it.
        Log.i(TAG, "onNewIntent");
        setIntent(intent);
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            dialog = null;
        }
        processExtras();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "in onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode)
        {
            // Other request codes fall through untouched, leaving the result and the activity as
            // they were.
            case WIFI_REQ: /* handling WIFI Settings */
                Log.i(TAG, "in onActivityResult case WIFI_REQ");
                WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                // RESULT_OK needs all of these: Wi-Fi enabled, connection info present, a live
                // supplicant state, non-null SSID and BSSID, and a non-zero IP. For example, Wi-Fi
                // on but still SCANNING gives RESULT_CANCELED.
                if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                {
                    WifiInfo wfInfo = wm.getConnectionInfo();
                    if (wfInfo != null)
                    {
                        NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo.getSupplicantState());;
                        // An IP of 0 means no address has been assigned yet, so the link is not
                        // yet usable.
                        if (isLiveConnection(detailState) && wfInfo.getSSID() != null && wfInfo.getBSSID() != null
                                && wfInfo.getIpAddress() != 0)
                        {
                            setResult(RESULT_OK);
                        } else
                        {
                            setResult(RESULT_CANCELED);
                        }
                    } else
                        setResult(RESULT_CANCELED);
                } else
                    setResult(RESULT_CANCELED);
                // Every WIFI_REQ path finishes, so the caller receives whichever result was set
                // above.
                finish();
                break;
        }
        return;
    }

    /**
     * Treats every detailed state except DISCONNECTED, FAILED, IDLE and SCANNING as live.
     * OBTAINING_IPADDR counts as live, but it can still fail the IP check in onActivityResult.
     */
    private boolean isLiveConnection(NetworkInfo.DetailedState state)
    {
        Log.i(TAG, "isLiveConnection");
        return ((state != NetworkInfo.DetailedState.DISCONNECTED) && (state != NetworkInfo.DetailedState.FAILED)
                && (state != NetworkInfo.DetailedState.IDLE) && (state != NetworkInfo.DetailedState.SCANNING));
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        // A still-visible alert is dismissed before the activity goes away, and the field is
        // cleared either way.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }

    /**
     * Linkify finds each match of patternToMatch in the view's text, and the transform filter
     * replaces every match's URL with the same link. patternToMatch is compiled as a regular
     * expression, so characters such as '.' or '(' act as regex syntax.
     */
    public static void addLink(TextView textView, String patternToMatch, final String link)
    {
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter()
        {
            public String transformUrl(Matcher match, String url)
            {
                return link;
            }
        };

        Linkify.addLinks(textView, Pattern.compile(patternToMatch), null, null, transformFilter);
    }
}
