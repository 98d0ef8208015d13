/*
 * Draws an action bar as an ordinary view by inflating a layout that holds a normal bar and a
 * large bar, and picks between them from the styled mode attribute and the current orientation.
 * Construction reads the title and mode and caches the child views. It then sets the title, hides
 * the back and menu buttons and applies the layout state, and each later orientation change
 * applies that state again. Menu entries come from the Listener: invalidateOptionsMenu creates or
 * clears a PopupMenu and hands its Menu to onCreateOptionsMenu, and back clicks and item clicks go
 * back to the same Listener. The menu button can only appear or respond after
 * invalidateOptionsMenu has run.
 */
package com.motorola.ccc.sso.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.ccc.cce.R;

/**
 * Action bar drawn as a regular view.
 * <p>
 * To invoke options menu from this action bar, some method invocations have
 * to be routed through this class using {@link Listener}.
 */
public class CustomActionBar extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "CustomActionBar";

    /**
     * Log.isLoggable is queried on each call rather than cached, so every verbose log checks the
     * current log level.
     */
    private static boolean VERBOSE() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    /**
     * Values of the actionBarMode attribute read in init. MODE_LARGE shows the large layout only
     * in portrait, since landscape always uses the normal layout.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_LARGE = 1;

    public interface Listener {
        void onBackPressed();

        boolean onOptionsItemSelected(MenuItem item);

        void onCreateOptionsMenu(Menu menu);
    }

    private Listener mListener;

    /*
     * UI wrapper
     */

    private int mMode = MODE_NORMAL;
    /**
     * Orientation that the layout state was last applied for; onConfigurationChanged compares
     * against it to skip work when the orientation did not change.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private LinearLayout mNormalLayout;
    private LinearLayout mLargeLayout;
    private TextView mNormalLayoutTitle;
    private TextView mLargeLayoutTitle;
    private ImageButton mMenuButton;
    private ImageButton mBackButton;
    private PopupMenu mPopupMenu;
    private boolean mBackButtonEnabled = false;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // No default style is applied; the title is null when the attribute is absent, and the
        // mode then defaults to MODE_NORMAL.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomActionBar, 0, 0);
        String title = a.getString(R.styleable.CustomActionBar_android_title);
        mMode = a.getInt(R.styleable.CustomActionBar_motoid_actionBarMode, MODE_NORMAL);
        a.recycle();

        mOrientation = getOrientation();

        if (VERBOSE())
            Log.v(TAG, "title=\"" + title + "\" mode=" + mMode);

        // The layout is inflated into this view, so the lookups below find its children; all later
        // setup depends on these fields being set first.
        LayoutInflater.from(getContext()).inflate(R.layout.motoid_action_bar, this);
        mNormalLayout = (LinearLayout) findViewById(R.id.action_bar_normal);
        mLargeLayout = (LinearLayout) findViewById(R.id.action_bar_large);
        mNormalLayoutTitle = (TextView) findViewById(R.id.action_bar_normal_title);
        mLargeLayoutTitle = (TextView) findViewById(R.id.action_bar_large_title);
        mBackButton = (ImageButton) findViewById(R.id.action_bar_back);
        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu);

        // These calls need the cached views. The back button starts hidden, and the menu button
        // stays hidden because no popup exists yet.
        setTitle(title);
        setBackButtonEnabled(false);
        updateOptionsMenuButton();
        updateLayoutState();
    }

    private void updateLayoutState() {
        Resources resources = getResources();

        // adjust action bar height according to configuration
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mNormalLayout.getLayoutParams();
        // Height is rewritten only when the resource value differs from the current one, and
        // setLayoutParams is what makes the new height take effect.
        if (lp != null) {
            int actionBarHeight = resources.getDimensionPixelSize(R.dimen.motoid_action_bar_normal_height);
            if (lp.height != actionBarHeight) {
                if (VERBOSE())
                    Log.v(TAG, "bar height: " + lp.height + " -> " + actionBarHeight);
                lp.height = actionBarHeight;
                mNormalLayout.setLayoutParams(lp);
            }
        }

        boolean showNormalLayout = showNormalLayout();

        // adjust text size according to configuration (only needed in normal layout)
        if (showNormalLayout) {
            // The pixel size is held as a float so it can be compared with getTextSize, which is
            // also in pixels; COMPLEX_UNIT_PX below keeps it from being scaled again. A resource
            // of 20 px against a current 20.0 makes no call.
            float textSize = resources.getDimensionPixelSize(R.dimen.motoid_action_bar_normal_title_text_size);
            float currentTextSize = mNormalLayoutTitle.getTextSize();
            if (currentTextSize != textSize) {
                if (VERBOSE())
                    Log.v(TAG, "title size: " + currentTextSize + " -> " + textSize);
                mNormalLayoutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        // select layout according to configuration
        mNormalLayoutTitle.setVisibility(showNormalLayout ? View.VISIBLE : View.INVISIBLE);

        // make action bar background according to configuration
        int backgroundColor = showNormalLayout ? StyleUtils.getPrimaryColor(resources) : StyleUtils.getTransparentColor(resources);
        mNormalLayout.setBackgroundColor(backgroundColor);

        // reverse visibility of large layout
        mLargeLayout.setVisibility(showNormalLayout ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation is tracked, so other configuration changes do not reapply the layout
        // state.
        int orientation = getOrientation();
        if (mOrientation != orientation) {
            mOrientation = orientation;
            updateLayoutState();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Reads the normal title, which setTitle updates in both modes.
     */
    public String getTitle() {
        return mNormalLayoutTitle.getText().toString();
    }

    public void setTitle(String title) {
        mNormalLayoutTitle.setText(title);
        // The large title is written only in large mode, because the large layout is never shown
        // in normal mode.
        if (mMode == MODE_LARGE) {
            mLargeLayoutTitle.setText(title);
        }
    }

    public boolean isBackButtonEnabled() {
        return mBackButtonEnabled;
    }

    public void setBackButtonEnabled(boolean enabled) {
        mBackButtonEnabled = enabled;
        mBackButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The click listener is removed when disabled, so a hidden button forwards nothing.
        mBackButton.setOnClickListener(enabled ? this : null);
    }

    private void updateOptionsMenuButton() {
        // The button shows only once invalidateOptionsMenu has created the popup and the listener
        // has added at least one visible item.
        boolean haveOptions = mPopupMenu != null && mPopupMenu.getMenu().hasVisibleItems();
        mMenuButton.setVisibility(haveOptions ? View.VISIBLE : View.GONE);
    }

    @TargetApi(19)
    public void invalidateOptionsMenu() {
        if (VERBOSE())
            Log.v(TAG, "invalidateOptionsMenu()");

        if (mPopupMenu == null) {
            // The constructor that takes a gravity is used only when SDK_INT is above 19; older
            // versions use the anchor-only constructor.
            mPopupMenu = Build.VERSION.SDK_INT > 19
                    ? new PopupMenu(getContext(), findViewById(R.id.action_bar_menu_anchor), Gravity.END)
                    : new PopupMenu(getContext(), findViewById(R.id.action_bar_menu_anchor));
            mPopupMenu.setOnMenuItemClickListener(this);
            mMenuButton.setOnClickListener(this);
        } else {
            // Later calls close any open popup and empty the menu so the listener rebuilds it from
            // scratch instead of adding duplicate items.
            mPopupMenu.dismiss();
            mPopupMenu.getMenu().clear();
        }

        if (mListener != null) {
            mListener.onCreateOptionsMenu(mPopupMenu.getMenu());
        }

        // Visibility is recomputed after the listener has filled the menu.
        updateOptionsMenuButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back) {
            if (mListener != null) {
                mListener.onBackPressed();
            }
        } else if (id == R.id.action_bar_menu) {
            // The popup is not null here, because the menu button's click listener is set only
            // when the popup is created.
            mPopupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false when no listener is set, so the item is not treated as handled.
        return mListener != null && mListener.onOptionsItemSelected(item);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPopupMenu != null) {
            // Closes an open popup so it does not stay on screen after the bar leaves the window.
            mPopupMenu.dismiss();
        }
    }

    private boolean showNormalLayout() {
        // Normal layout is used whenever the mode is normal, and also in large mode while in
        // landscape.
        return mMode == MODE_NORMAL || getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }
}
