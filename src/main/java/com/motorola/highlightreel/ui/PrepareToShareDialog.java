/*
 * Full-screen bottom-sheet dialog that shows a title, a message and a progress bar while something
 * is prepared for sharing, and reports OK or cancel to a Listener. Its views are looked up in
 * onCreate, so setProgress is usable only after the dialog has been created. The OK button
 * dismisses and then calls onOkClick. The cancel button and any other cancel of the dialog reach
 * onCancel through one OnCancelListener.
 */
package com.motorola.highlightreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.MotGallery2.R;

public class PrepareToShareDialog extends Dialog {

    public interface Listener {
        public void onOkClick();
        public void onCancel();
    };

    private final String mTitle;
    private final String mText;
    private Listener mListener;
    /**
     * Null until onCreate runs.
     */
    private ProgressBar mProgressBar;
    private TextView mDialogCurrentProgress;

    public PrepareToShareDialog(Context context, String title, String text) {
        super(context, R.style.BottomSheet_Dialog);
        this.mTitle = title;
        this.mText = text;
    }

    private TextView mTitleView;
    private TextView mMsgView;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * A progress of 0 switches the bar to indeterminate; any other value is drawn as given with a
     * label such as "42%", and no range check is made.
     */
    public void setProgress(int progress) {
        mProgressBar.setIndeterminate(progress == 0);
        mProgressBar.setProgress(progress);
        mDialogCurrentProgress.setText(progress + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this dialog window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hlr_dialog_prepare_share);
        mProgressBar = (ProgressBar) findViewById(R.id.prepare_share_progress);
        mDialogCurrentProgress = (TextView) findViewById(R.id.prepare_share_progress_text);
        mTitleView = (TextView) findViewById(R.id.hlr_dialog_title);
        mMsgView = (TextView) findViewById(R.id.hlr_dialog_text);
        mTitleView.setText(mTitle);
        mMsgView.setText(mText);

        View ok = findViewById(R.id.prepare_share_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is not a cancel, so OK never triggers the onCancel path as well.
                dismiss();
                if (mListener != null) {
                    mListener.onOkClick();
                }
            }
        });

        View cancel = findViewById(R.id.prepare_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the OnCancelListener below, so the button and the back key share
                // one path.
                cancel();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        View decor = getWindow().getDecorView();
        final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decor.setSystemUiVisibility(uiOptions);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Matching the parent in both directions lets the bottom sheet cover the whole screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);
    }

}
