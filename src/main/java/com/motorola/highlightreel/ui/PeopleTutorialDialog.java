/*
 * Walks the user through a three-screen tutorial in a titleless dialog and holds the host activity
 * in portrait while it is up. mCurrentScreen selects the title, text, icon and asset for the
 * screen. Next advances, and on the third screen it closes the dialog and reports onDone. The back
 * button and back key step backward, and on the first screen they close the dialog and report
 * onCancel. An embedded WebView subclass renders the asset as an image scaled to the area measured
 * for it.
 */
package com.motorola.highlightreel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.MotGallery2.R;
import com.motorola.highlightreel.utils.Utils;

public class PeopleTutorialDialog extends Dialog {

    private final Activity mActivity;
    private final Listener mListener;
    /**
     * Ranges from 1 to 3. It is not reset on close, so a later show resumes on the screen last
     * reached.
     */
    private int mCurrentScreen = 1;
    private TextView mTitleView;
    private TextView mTextView;
    private TextView mDisclaimer;
    private TextView mNextBtn;
    private ImageView mIcon;
    private FrameLayout mImgLayout;
    private CustomGifView mGifView;

    public interface Listener {
        void onDone();

        void onCancel();
    }

    public PeopleTutorialDialog(Activity activity, Listener listener) {
        super(activity, R.style.FadeInOutDialog);
        mActivity = activity;
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.face_selection_tutorial);
        mTitleView = (TextView) findViewById(R.id.header_title);
        mTextView = (TextView) findViewById(R.id.header_text);
        mDisclaimer = (TextView) findViewById(R.id.disclaimer);
        mNextBtn = (TextView) findViewById(R.id.nextBtn);
        mIcon = (ImageView) findViewById(R.id.icon);

        // The layout must provide nextBtn, since it is used without the null check given to the
        // back button.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextScreen();
            }
        });

        View backBtn = findViewById(R.id.backBtn);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrevScreen();
                }
            });
        }

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key-up only, and consumed, so back steps through screens instead of cancelling
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    showPrevScreen();
                    return true;
                }
                return false;
            }
        });

        mImgLayout = (FrameLayout) findViewById(R.id.img);
        // The image view is built in code and added to the img frame rather than declared in the
        // layout.
        mGifView = new CustomGifView(mActivity);
        mImgLayout.addView(mGifView);
    }

    /**
     * The parameter shadows the field; a value outside 1 to 3 matches no case and changes nothing
     * on screen.
     */
    private void showScreen(int mCurrentScreen) {
        switch (mCurrentScreen) {
            case 1:
                mTitleView.setText(mActivity.getString(R.string.people_album_tutorial_header1));
                mTextView.setText(mActivity.getString(R.string.people_album_tutorial_text1));
                mNextBtn.setText(mActivity.getString(R.string.next));
                mGifView.setAssetFilename("people_tutorial_1.gif");
                mDisclaimer.setVisibility(View.VISIBLE);
                mIcon.setImageResource(R.drawable.header_people);
                break;
            case 2:
                mTitleView.setText(mActivity.getString(R.string.people_album_tutorial_header2));
                mTextView.setText(mActivity.getString(R.string.people_album_tutorial_text2));
                mNextBtn.setText(mActivity.getString(R.string.next));
                mGifView.setAssetFilename("people_tutorial_2.gif");
                mDisclaimer.setVisibility(View.GONE);
                mIcon.setImageResource(R.drawable.header_album);
                break;
            case 3:
                mTitleView.setText(mActivity.getString(R.string.people_album_tutorial_header3));
                mTextView.setText(mActivity.getString(R.string.people_album_tutorial_text3));
                mNextBtn.setText(mActivity.getString(R.string.done));
                // The last screen loads a still image, which the same img-tag page displays.
                mGifView.setAssetFilename("people_tutorial_3.png");
                mDisclaimer.setVisibility(View.GONE);
                mIcon.setImageResource(R.drawable.header_hlr);
                break;
        }
    }

    @Override
    public void show() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Content is filled before the window appears, so the first frame already shows the
        // current screen.
        showScreen(mCurrentScreen);
        super.show();
    }

    @Override
    public void dismiss() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.dismiss();
    }

    private void showNextScreen() {
        // Next on the last screen closes the dialog and reports onDone instead of advancing.
        if (mCurrentScreen == 3) {
            this.dismiss();
            mListener.onDone();
            return;
        }
        // Pre-increment stores the new screen in the field before drawing it, for example 1
        // becomes 2 and screen 2 is shown.
        showScreen(++mCurrentScreen);

    }

    private void showPrevScreen() {
        // Back on the first screen closes the dialog and reports onCancel.
        if (mCurrentScreen == 1) {
            this.dismiss();
            mListener.onCancel();
            return;
        }
        // Pre-decrement stores the previous screen in the field before drawing it, for example 3
        // becomes 2 and screen 2 is shown.
        showScreen(--mCurrentScreen);
    }

    /**
     * Inner class so it can read the dialog's activity for the pixel-to-dp conversion.
     */
    class CustomGifView extends WebView {
        private String mFilename;
        private int mHeight;
        private int mWidth;

        public CustomGifView(Context context) {
            super(context);
        }

        public void setAssetFilename(String filename) {
            // The page is rebuilt with the size from the last measure pass, which is 0 until the
            // view has been measured.
            mFilename = filename;
            updateHtml();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The sizes come from the measure specs each pass, and the page is reloaded each time
            // so the image limits follow the view's current space.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            updateHtml();
        }

        private void updateHtml() {
            StringBuilder builder = new StringBuilder();
            builder.append("<html><body style='padding:0px;margin:0px;'><center><img src='file:///android_asset/");
            builder.append(mFilename);
            builder.append("' style='max-width:");
            builder.append(Utils.convertPixelsToDp(mWidth, mActivity));
            builder.append(";max-height:");
            builder.append(Utils.convertPixelsToDp(mHeight, mActivity));
            builder.append(";' /></center></body></html>");
            String data = builder.toString();
            // With no base URL and no history URL, the page is loaded straight from the string
            // built above.
            loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }
}
