/*
 * Base of the account screens, holding the per-screen state they share: pending request ids, a
 * handler for response timeouts, the current dialog and progress dialog, and whether the screen is
 * resumed. A subclass registers a response receiver for the actions it wants and records request
 * ids. A broadcast whose requestId is pending is removed from the set and passed to
 * onResponseReceived. startWaitingForResponse arms a 60-second timeout that fires only if the id
 * is still pending. Account reads turn AccountNotFoundException into null or false, and onDestroy
 * undoes the receiver, listener, timeouts and dialogs.
 */
package com.motorola.ccc.sso.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.AccountNotFoundException;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.MotoAccountManager;
import com.motorola.ccc.sso.client.BaseClient;
import com.motorola.ccc.sso.client.UserAuthClient;
import com.motorola.ccc.sso.ui.widget.CustomActionBar;
import com.motorola.ccc.sso.ui.widget.StyleUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the account screens: the account of the device, requests to the account service and
 * their responses, dialogs, and the custom action bar (view id action_bar) of the layouts.
 */
public abstract class MotoAccountActivity extends Activity
        implements MotoAccountManager.AccountChangeListener {
    /** How long startWaitingForResponse waits before onResponseTimeout. */
    private static final long RESPONSE_TIMEOUT = 60 * 1000;

    /**
     * Ids of requests still awaiting an answer. Whichever of a response or a timeout removes an id
     * first handles it, and the other finds nothing.
     */
    private final Set<String> mPendingRequests = new HashSet<String>();
    /**
     * Created with the activity, so it runs on the thread the activity is created on; it carries
     * the response timeouts.
     */
    private final Handler mHandler = new Handler();
    private BroadcastReceiver mResponseReceiver;
    private boolean mAccountListenerEnabled;
    /**
     * True between onResume and onPause.
     */
    private boolean mInForeground;
    private boolean mSuppressedUiMode;
    private ProgressDialog mProgressDialog;
    private Dialog mDialog;

    protected abstract String logTag();

    @Override
    protected void onResume() {
        super.onResume();
        mInForeground = true;
    }

    @Override
    protected void onPause() {
        mInForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what the enable methods set up; removing the handler's callbacks stops a pending
        // timeout from calling onResponseTimeout after destroy.
        if (mResponseReceiver != null) {
            unregisterReceiver(mResponseReceiver);
        }
        if (mAccountListenerEnabled) {
            getMotoAccountManager().removeAccountChangeListener(this);
        }
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    protected boolean isInForeground() {
        return mInForeground;
    }

    protected void onCancel() {
        // Ends the screen with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    // Account

    protected MotoAccountManager getMotoAccountManager() {
        return MotoAccountManager.get(this);
    }

    protected UserAuthClient getUserAuthClient() {
        return new UserAuthClient(this);
    }

    protected MotoAccount getAccount() {
        return getMotoAccountManager().getAccount();
    }

    protected boolean accountExists() {
        return getAccount() != null;
    }

    protected String getAccountLogin() {
        return getLogin(getAccount());
    }

    /**
     * Null for no account or for one whose data is gone; getProvider and isVerified below follow
     * the same rule with null and false.
     */
    protected String getLogin(MotoAccount account) {
        try {
            return account != null ? account.getLogin() : null;
        } catch (AccountNotFoundException e) {
            return null;
        }
    }

    protected MotoAccount.Provider getProvider(MotoAccount account) {
        try {
            return account != null ? account.getProvider() : null;
        } catch (AccountNotFoundException e) {
            return null;
        }
    }

    protected boolean isVerified(MotoAccount account) {
        try {
            return account != null && account.isVerified();
        } catch (AccountNotFoundException e) {
            return false;
        }
    }

    /** A Motorola account whose session the server rejected signs in again with its password. */
    protected boolean needPasswordConfirmation(MotoAccount account) {
        try {
            // With no account, getProvider gives null, so the check is false before
            // isAuthenticated could be called on a null account.
            return getProvider(account) == MotoAccount.Provider.Motorola && !account.isAuthenticated();
        } catch (AccountNotFoundException e) {
            return false;
        }
    }

    protected boolean isProviderSupported(MotoAccount.Provider provider) {
        // Any non-null provider counts as supported.
        return provider != null;
    }

    protected void enableAccountChangeListener() {
        // The flag lets onDestroy remove the listener only when it was added.
        mAccountListenerEnabled = true;
        getMotoAccountManager().addAccountChangeListener(this);
    }

    /**
     * These listener methods are empty; a screen that enables the listener overrides the ones it
     * needs.
     */
    @Override
    public void onAccountCreated(String login) {
    }

    @Override
    public void onAccountRemoved(String login) {
    }

    @Override
    public void onAccountAuthChanged(String login, boolean isAuthenticated) {
    }

    @Override
    public void onAppAccountRemoved(String login) {
    }

    // Requests and responses

    /** Receives the responses with these actions to the requests this screen waits for. */
    protected void enableResponseReceiver(IntentFilter filter) {
        mResponseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // remove is true only for an id still pending, so responses to other screens'
                // requests, repeats and answers after a timeout are dropped.
                if (mPendingRequests.remove(intent.getStringExtra("requestId"))) {
                    onResponseReceived(intent);
                }
            }
        };
        // Unregistered in onDestroy.
        registerReceiver(mResponseReceiver, filter);
    }

    protected void addPendingRequest(BaseClient.Request request) {
        // Records the id without a timeout; startWaitingForResponse is the variant that adds one.
        mPendingRequests.add(request.getId());
    }

    protected boolean hasPendingRequest(BaseClient.Request request) {
        return request != null && mPendingRequests.contains(request.getId());
    }

    protected void startWaitingForResponse(final String requestId) {
        mPendingRequests.add(requestId);
        // If a response arrives at 5 s, it removes the id, so the runnable at 60 s finds nothing
        // and onResponseTimeout is not called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPendingRequests.remove(requestId)) {
                    onResponseTimeout();
                }
            }
        }, RESPONSE_TIMEOUT);
    }

    /**
     * By default the intent is passed on to onResponseReceive; LoginActivity replaces this method.
     */
    protected void onResponseReceived(Intent intent) {
        onResponseReceive(intent);
    }

    protected void onResponseReceive(Intent intent) {
    }

    protected void onResponseTimeout() {
    }

    protected ErrorCodes getResponseError(BaseClient.Response response) {
        // A null response reads as NullPointerError.
        return response != null ? response.getError() : ErrorCodes.NullPointerError;
    }

    // Dialogs

    protected void showErrorDialog(ErrorCodes error) {
        showErrorDialog(error, false);
    }

    protected void showErrorDialog(ErrorCodes error, boolean finishOnDismiss) {
        // The error's enum name is shown inside the dialog text.
        showCustomDialog(new AlertDialog.Builder(this).setTitle(R.string.motoid_error_dialog_title)
                .setMessage(getString(R.string.motoid_error_dialog_text, error.name()))
                .setPositiveButton(R.string.ok, null), finishOnDismiss);
    }

    protected void showErrorDialog(String message) {
        showCustomDialog(new AlertDialog.Builder(this).setTitle(R.string.motoid_error_dialog_title)
                .setMessage(message).setPositiveButton(R.string.ok, null));
    }

    protected void showCustomDialog(AlertDialog.Builder builder) {
        showCustomDialog(builder, false);
    }

    /** Shows the dialog in place of the one shown before; finishOnDismiss ends the screen with it. */
    protected void showCustomDialog(AlertDialog.Builder builder, boolean finishOnDismiss) {
        // Only one dialog is kept. Dismissing the previous one also runs its dismiss listener, so
        // replacing a dialog shown with finishOnDismiss ends the screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (finishOnDismiss) {
            // This listener also runs when the dialog is dismissed by onDestroy or replaced by
            // another dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        mDialog = builder.show();
        StyleUtils.overrideStyle(getResources(), mDialog);
    }

    protected void showProgressDialog() {
        // Built once and reused. The user cannot cancel it, so the screen must call
        // dismissProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.motoid_progress_text));
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected void showContactsPermissionRationale(final Activity activity) {
        showCustomDialog(new AlertDialog.Builder(activity)
                .setMessage(R.string.motoid_contacts_permission_rationale)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses request code 1; the result goes to the given activity's
                        // onRequestPermissionsResult.
                        activity.requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS }, 1);
                    }
                }).setNegativeButton(R.string.cancel, null));
    }

    protected void showGoToSettingsDialog(final Activity activity) {
        showCustomDialog(new AlertDialog.Builder(activity)
                .setMessage(R.string.motoid_contacts_permission_settings)
                .setPositiveButton(R.string.motoid_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in the system settings, where the
                        // permission can be granted by hand.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }).setNegativeButton(R.string.cancel, null));
    }

    // Custom action bar

    private CustomActionBar getCustomActionBar() {
        View bar = findViewById(R.id.action_bar);
        // The tag marks a bar whose listener is already set, so the listener is attached only
        // once. A missing view, or a view of another type, gives null.
        if (bar instanceof CustomActionBar && bar.getTag() == null) {
            bar.setTag(Boolean.TRUE);
            ((CustomActionBar) bar).setListener(new CustomActionBar.Listener() {
                @Override
                public void onBackPressed() {
                    MotoAccountActivity.this.onBackPressed();
                }

                @Override
                public boolean onOptionsItemSelected(MenuItem item) {
                    return onCustomOptionsItemSelected(item);
                }

                @Override
                public void onCreateOptionsMenu(Menu menu) {
                    onCreateCustomOptionsMenu(menu);
                }
            });
        }
        return bar instanceof CustomActionBar ? (CustomActionBar) bar : null;
    }

    protected void setCustomBackButtonEnabled(boolean enabled) {
        CustomActionBar bar = getCustomActionBar();
        if (bar != null) {
            bar.setBackButtonEnabled(enabled);
        }
    }

    protected void hideNavigationBackButton() {
        setCustomBackButtonEnabled(false);
    }

    protected void invalidateCustomOptionsMenu() {
        CustomActionBar bar = getCustomActionBar();
        if (bar != null) {
            bar.invalidateOptionsMenu();
        }
    }

    protected void onCreateCustomOptionsMenu(Menu menu) {
    }

    protected boolean onCustomOptionsItemSelected(MenuItem item) {
        return false;
    }

    // Views and extras

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected String getTrimmedText(EditText editor) {
        return editor.getText().toString().trim();
    }

    /** Sets the editor's text (null: empty); true if that changed it. */
    protected boolean replaceText(EditText editor, String text) {
        String value = text != null ? text : "";
        // An equal text skips setText, which would move the cursor and notify text watchers; after
        // a change, the cursor goes to the end.
        if (TextUtils.equals(editor.getText(), value)) {
            return false;
        }
        editor.setText(value);
        editor.setSelection(value.length());
        return true;
    }

    protected String getStringExtra(Intent intent, String key) {
        return intent != null ? intent.getStringExtra(key) : null;
    }

    protected boolean getBoolExtra(Intent intent, String key, boolean defaultValue) {
        return intent != null ? intent.getBooleanExtra(key, defaultValue) : defaultValue;
    }

    protected void disableTransitionAnimations() {
        // Zero for both animations turns off the transition of the startActivity or finish call
        // just made.
        overridePendingTransition(0, 0);
    }

    protected void setSuppressedUiMode(boolean suppressed) {
        // Only stored here; subclasses read it through isSuppressedUiMode.
        mSuppressedUiMode = suppressed;
    }

    protected boolean isSuppressedUiMode() {
        return mSuppressedUiMode;
    }
}
