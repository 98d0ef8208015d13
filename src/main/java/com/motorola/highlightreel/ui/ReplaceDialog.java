/*
 * Full-screen bottom-sheet dialog that asks whether to save a new copy or replace, and passes the
 * choice to the listener given at construction. Each button dismisses the dialog before calling
 * its own callback, so the listener also gets onDismiss after a choice.
 */
package com.motorola.highlightreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.motorola.MotGallery2.R;

public class ReplaceDialog extends Dialog {

    public interface Listener {
        public void onDismiss();
        public void onSaveNewClick();
        public void onReplaceClick();
    }

    private Listener mListener;

    public ReplaceDialog(Context context, Listener listener) {
        super(context, R.style.BottomSheet_Dialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hlr_dialog_replace);

        View newOption = findViewById(R.id.btn_save_new);
        newOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the sheet before the listener reacts to the choice.
                dismiss();
                if (mListener != null) {
                    mListener.onSaveNewClick();
                }
            }
        });

        View replace = findViewById(R.id.btn_replace);
        replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onReplaceClick();
                }
            }
        });

        // Fires for every way the dialog closes, including after a choice, so onDismiss alone does
        // not mean the user declined.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        View decor = getWindow().getDecorView();
        final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Hides the status bar through the decor view as well as the window flag.
        decor.setSystemUiVisibility(uiOptions);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Matching the parent in both directions lets the sheet fill the screen.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(lp);

    }
}
