package com.motorola.highlightreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.motorola.MotGallery2.R;

/** A dialog that sits along the bottom of the screen, full width. */
public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context, R.style.BottomSheet_Dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
