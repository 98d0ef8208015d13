/*
 * A titled AlertDialog that lets the user edit a highlight reel title and, optionally, pick SD or
 * HD quality. The current choice lives in mSelectedQuality, and updateSelection mirrors it onto
 * the selected state of each SD and HD view. Save stores the choice in the default shared
 * preferences and hands the listener the quality plus the cleaned title. The Cancel button cancels
 * the dialog, which reaches the listener through the cancel listener that show installs. Callers
 * construct the dialog, set a listener, then call show; dismiss needs show to have run first.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class QualityDialog {

    public enum Quality {
        QUALITY_SD,
        QUALITY_HD
    }

    public interface Listener {
        public void onOkClick(Quality quality, String title);
        public void onCancel();
    }

    /**
     * Preference key whose value is a Quality constant name, as written by saveDefaultQuality.
     */
    private static String PREF_DEFAULT_QUALITY = "HighlightReel.Quality";
    private static Quality DEFAULT_QUALITY = Quality.QUALITY_SD;

    protected AlertDialog.Builder mBuilder;
    protected AlertDialog mDialog;
    private Listener mListener;
    private Activity mActivity;
    /**
     * Remains SD when quality selection is disabled, and that value is what Save later stores and
     * reports.
     */
    private Quality mSelectedQuality = DEFAULT_QUALITY;

    private View sdText;
    private View hdText;
    private View sdTitle;
    private View hdTitle;
    private View sdImage;
    private View hdImage;
    private View sdLayout;
    private View hdLayout;
    private TextView titleView;
    private View qualityLayout;

    public QualityDialog(Activity activity, String higlightReelTitle, boolean enableQualitySelection) {
        mActivity = activity;

        mBuilder = new AlertDialog.Builder(
            new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light));

        final LayoutInflater inflater  = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.hlr_dialog_resolution, null);

        sdText = dialogView.findViewById(R.id.sdText);
        hdText = dialogView.findViewById(R.id.hdText);
        sdTitle = dialogView.findViewById(R.id.sdTitle);
        hdTitle = dialogView.findViewById(R.id.hdTitle);
        sdImage = dialogView.findViewById(R.id.sdImage);
        hdImage = dialogView.findViewById(R.id.hdImage);
        sdLayout = dialogView.findViewById(R.id.sdLayout);
        hdLayout = dialogView.findViewById(R.id.hdLayout);
        // The view is cast to EditText but kept as a TextView, since only setText, append and
        // getText are used on it.
        titleView = (EditText) dialogView.findViewById(R.id.title);
        qualityLayout = dialogView.findViewById(R.id.qualityLayout);

        if(enableQualitySelection) {
            // The saved choice is read only when the quality row is shown; otherwise the row is
            // hidden and the default applies.
            mSelectedQuality = getDefaultQuality();
            updateSelection();
        } else {
            qualityLayout.setVisibility(View.GONE);
        }

        titleView.setText("");
        titleView.append(higlightReelTitle);

        sdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedQuality = Quality.QUALITY_SD;
                updateSelection();
            }
        });

        hdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectedQuality = Quality.QUALITY_HD;
                updateSelection();
            }
        });

        // Save closes the dialog, saves the quality even when selection was hidden, then reports a
        // cleaned title, e.g. " Beach   day " becomes "Beach day".
        mBuilder.setPositiveButton(activity.getString(R.string.hlr_save),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveDefaultQuality(mSelectedQuality);

                if (mListener != null)
                {
                    mListener.onOkClick(mSelectedQuality,
                            titleView.getText().toString().trim().replaceAll("\\s+", " "));
                }
            }
        });

        mBuilder.setNegativeButton(activity.getString(R.string.hlr_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() fires the OnCancelListener set in show, so this button and other
                // cancels both end in Listener.onCancel.
                mDialog.cancel();
            }
        });

        mBuilder.setTitle(mActivity.getString(R.string.hlr_dialog_quality_title));
        mBuilder.setView(dialogView);
    }

    public void setListener(Listener value)
    {
      mListener = value;
    }

    /**
     * Exactly one of the two groups ends up selected, and the layout's drawables show which
     * quality is active.
     */
    private void updateSelection() {
        sdTitle.setSelected(mSelectedQuality == Quality.QUALITY_SD);
        sdText.setSelected(mSelectedQuality == Quality.QUALITY_SD);
        sdImage.setSelected(mSelectedQuality == Quality.QUALITY_SD);

        hdTitle.setSelected(mSelectedQuality == Quality.QUALITY_HD);
        hdText.setSelected(mSelectedQuality == Quality.QUALITY_HD);
        hdImage.setSelected(mSelectedQuality == Quality.QUALITY_HD);
    }

    public void show() {
        // Each call creates a new dialog from the same builder and overwrites mDialog, which
        // dismiss and the Cancel button then use.
        mDialog = mBuilder.create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private Quality getDefaultQuality() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Enum.valueOf throws IllegalArgumentException when the stored string is not a Quality
        // name; a missing key falls back to "QUALITY_SD".
        return Quality.valueOf(prefs.getString(PREF_DEFAULT_QUALITY, DEFAULT_QUALITY.toString()));
    }

    private void saveDefaultQuality(Quality value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PREF_DEFAULT_QUALITY, value.toString());
        // commit writes synchronously, so the choice is stored before the listener runs.
        prefsEditor.commit();
    }
}
