/*
 * Builds a horizontal bar in code: a close button, a title and message stacked in the middle, and
 * one action button. Both clicks are forwarded to the Listener given at construction. show lays
 * the bar over the activity's content at the top and hides the action bar. hide removes the bar
 * and brings the action bar back. The setters change the texts and the action button at any time,
 * whether the bar is shown or not.
 */
package com.android.gallery3d.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar in the action bar's place while faces are picked: back, a title with a hint below it, and
 * the button that goes on with the picked faces.
 */
public class FaceSelectionHeader {
    public interface Listener {
        public void onBtnClick();
        public void onBackClick();
    }

    private final Activity mActivity;
    private final LinearLayout mView;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mButton;

    /**
     * The listener is not checked here; both click handlers call it directly.
     */
    public FaceSelectionHeader(Activity activity, final Listener listener) {
        mActivity = activity;
        mView = new LinearLayout(activity);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(0xFF212121);
        ImageButton back = new ImageButton(activity);
        back.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(activity);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setTextSize(18);
        mMessage = new TextView(activity);
        mMessage.setTextColor(0xFFBDBDBD);
        texts.addView(mTitle);
        texts.addView(mMessage);
        mButton = new Button(activity);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBtnClick();
            }
        });
        mView.addView(back);
        // Width 0 with weight 1 gives the text column all the space the two buttons leave. This
        // pushes the action button to the right edge.
        mView.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mView.addView(mButton);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setBtnText(int resId) {
        mButton.setText(resId);
    }

    public void setBtnEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void setBtnVisible(boolean visible) {
        // GONE, unlike INVISIBLE, frees the button's space, so the text column widens to fill it.
        mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Takes the action bar's place at the top while it shows. */
    public void show() {
        // A parent means the bar is already showing. A view can have only one parent, so adding it
        // a second time would throw.
        if (mView.getParent() != null) return;
        mActivity.getActionBar().hide();
        mActivity.addContentView(mView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) parent.removeView(mView);
        // The action bar is shown again even when the bar was not attached.
        mActivity.getActionBar().show();
    }
}
