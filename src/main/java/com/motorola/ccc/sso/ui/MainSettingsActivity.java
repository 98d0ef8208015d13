/*
 * Shows the account settings screen, with one of three panels visible: setup when there is no
 * account, account details when it is verified, and a verification prompt when it is not. Login,
 * provider and verified state are copied into fields on resume and on account-change callbacks,
 * and the screen is redrawn only when that copy changes. While the account exists but is
 * unverified and the screen is in the foreground, a sync request is sent and repeated every 10
 * seconds through a handler message. Verify and logout requests are sent from buttons and menu
 * items. Their responses arrive as intents in onResponseReceived, which clears the matching
 * request field.
 */
package com.motorola.ccc.sso.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;
import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.AccountNotFoundException;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.MotoAccount.Provider;
import com.motorola.ccc.sso.client.LogoutUser;
import com.motorola.ccc.sso.client.SyncUserInfo;
import com.motorola.ccc.sso.client.VerifyUser;
import com.motorola.ccc.sso.ui.motorola.ChangePasswordActivity;
import com.motorola.ccc.sso.ui.motorola.ConfirmPasswordActivity;
import com.motorola.ccc.util.StringUtils;

import java.lang.ref.WeakReference;

public class MainSettingsActivity extends MotoAccountActivity implements
        View.OnClickListener {

    /**
     * Also gates debug and verbose output through Log.isLoggable, so those messages appear only
     * when this tag's level is enabled.
     */
    private static final String TAG = "MotAcct.MainSettings";

    /**
     * Checked on every call rather than cached, so a changed log level takes effect at once.
     */
    private static boolean DEBUG() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    private static boolean VERBOSE() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    /**
     * Item ids added in onCreateCustomOptionsMenu and matched again in
     * onCustomOptionsItemSelected.
     */
    private static final int MENU_CHANGE_PASSWORD = Menu.FIRST;
    private static final int MENU_SIGN_OUT = Menu.FIRST + 1;

    private View mSetupPanel;
    private View mAccountPanel;
    private View mVerificationPanel;
    /**
     * A null or empty mLogin, or a null mProvider, means no account; see accountExists.
     */
    private String mLogin;
    private MotoAccount.Provider mProvider;
    private boolean mVerified = false;
    /**
     * Forces the first pullAccountData to report a change, so panels get drawn even when the
     * initial state (null, null, false) matches an absent account.
     */
    private boolean mInitialized = false;
    /**
     * Set when a logout request is sent from the sign-out button and read by the logout response
     * to decide whether to open account creation; cleared on pause and after every logout
     * response.
     */
    private boolean mAutoLogin = false;

    @Override
    protected String logTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG()) Log.d(TAG, "started");

        // These actions must match those compared in onResponseReceived; an action left out here
        // would never reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.ccc.sso.client.sync.response");
        filter.addAction("com.motorola.ccc.sso.client.verify.response");
        filter.addAction("com.motorola.ccc.sso.client.logout.response");
        enableResponseReceiver(filter);
        enableAccountChangeListener();

        initContentView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so account changes made in other screens are shown on return.
        updateAccountData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the periodic sync while paused; updateAccountData starts it again on resume if it
        // is still needed.
        if (mHandler.isAccountSyncScheduled()) {
            mHandler.cancelAccountSync();
        }

        // A logout response handled after a pause therefore refreshes the data instead of opening
        // account creation.
        mAutoLogin = false;
    }

    private void initContentView() {
        setContentView(R.layout.motoid_main_settings);

        setCustomBackButtonEnabled(true);

        mSetupPanel = findViewById(R.id.setup_panel);
        mAccountPanel = findViewById(R.id.account_panel);
        mVerificationPanel = findViewById(R.id.verification_panel);

        // All panels stay hidden until the first pullAccountData picks one.
        mSetupPanel.setVisibility(View.GONE);
        mAccountPanel.setVisibility(View.GONE);
        mVerificationPanel.setVisibility(View.GONE);
    }

    private void updateContentView() {
        // Exactly one panel is visible. Example: login set, provider Google, mVerified false gives
        // the verification panel with the resend prompt filled in.
        boolean exists = accountExists();

        mSetupPanel.setVisibility(exists ? View.GONE : View.VISIBLE);
        mAccountPanel.setVisibility(exists && mVerified ? View.VISIBLE : View.GONE);
        mVerificationPanel.setVisibility(exists && !mVerified ? View.VISIBLE : View.GONE);

        if (exists) {
            if (mVerified) {
                TextView loginView = (TextView) findViewById(R.id.login);
                loginView.setText(mLogin);

                ImageView providerLogoView = (ImageView) findViewById(R.id.provider_logo);
                // Only Google accounts get a logo; any other provider hides it.
                if (mProvider == Provider.Google) {
                    providerLogoView.setImageResource(R.drawable.motoid_ic_google);
                    providerLogoView.setVisibility(View.VISIBLE);
                } else {
                    providerLogoView.setVisibility(View.GONE);
                }
            } else {
                TextView promptView = (TextView) findViewById(R.id.resend_email_prompt);
                // Formats the login and the resend label into the prompt string, then renders its
                // markup with Html.fromHtml.
                promptView.setText(Html.fromHtml(getString(
                        R.string.motoid_settings_resend_verification_email_prompt, mLogin,
                        getString(R.string.motoid_resend_verification_email))));
            }
        }

        // Menu items depend on the same state, so the menu is rebuilt after every redraw.
        invalidateCustomOptionsMenu();
    }

    @Override
    protected void onCreateCustomOptionsMenu(Menu menu) {
        boolean exists = accountExists();
        if (exists && mVerified) {
            // Change password is offered only for Motorola accounts; sign out is offered for any
            // verified account.
            if (mProvider == Provider.Motorola) {
                menu.add(Menu.NONE, MENU_CHANGE_PASSWORD, Menu.NONE, getString(R.string.motoid_change_password_menu));
            }
            menu.add(Menu.NONE, MENU_SIGN_OUT, Menu.NONE,
                    getString(R.string.motoid_sign_out_menu));
        }
    }

    @Override
    protected boolean onCustomOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
        case MENU_CHANGE_PASSWORD:
            startActivity(new Intent(this, ChangePasswordActivity.class));
            break;
        case MENU_SIGN_OUT:
            showLogoutConfirmation(false /* don't login user */);
            break;
        default:
            // Unknown ids fall through to the superclass, so its own items keep working.
            consumed = super.onCustomOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_account_button) {
            startAccountCreation();
        } else if (id == R.id.resend_email_button) {
            verifyUser();
        } else if (id == R.id.sign_out_button) {
            // Unlike the menu's sign-out, this one asks to start account creation right after a
            // successful logout.
            showLogoutConfirmation(true /* login user right after logout */);
        }
    }

    private void startAccountCreation() {
        Intent intent = getMotoAccountManager().newCreateAccountIntent(null, null, false);
        intent.putExtra("skipAccountCheck", true);
        startActivity(intent);
    }

    /**
     * autoLogin is captured by the positive button listener and reaches logoutUser only if the
     * user confirms; cancel does nothing.
     */
    private void showLogoutConfirmation(final boolean autoLogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                getString(R.string.motoid_sign_out_dialog_title)).setMessage(
                getString(R.string.motoid_sign_out_dialog_text)).setPositiveButton(
                R.string.motoid_sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        logoutUser(autoLogin);
                    }
                }).setNegativeButton(R.string.cancel, null);
        showCustomDialog(builder);
    }

    private void updateAccountData() {
        // Account callbacks and responses can arrive after destroy, and they are ignored then.
        if (!isDestroyed()) {
            boolean dataChanged = pullAccountData();

            if (dataChanged) {
                updateContentView();
            }

            // Sync scheduling is adjusted only in the foreground; a change seen in the background
            // only redraws.
            if (isInForeground()) {
                if (needSyncAccount()) {
                    // Avoids an immediate extra sync when one is already queued; the queued
                    // message will call syncAccount.
                    if (!mHandler.isAccountSyncScheduled()) {
                        syncAccount();
                    }
                } else {
                    if (mHandler.isAccountSyncScheduled()) {
                        mHandler.cancelAccountSync();
                    }
                }
            }
        }
    }

    private boolean pullAccountData() {
        MotoAccount account = getAccount();

        String login;
        Provider provider;
        boolean verified = false;
        try {
            // A null account is handled like AccountNotFoundException: login and provider become
            // null and verified stays false.
            if (account == null) {
                throw new AccountNotFoundException();
            }
            login = account.getLogin();
            provider = account.getProvider();
            verified = account.isVerified();
        } catch (AccountNotFoundException e) {
            login = null;
            provider = null;
        }

        // TextUtils.equals treats two nulls as equal. Example: stored (x, Motorola, false) and
        // account (x, Motorola, true) gives changed true, and the fields are overwritten.
        boolean changed = !TextUtils.equals(mLogin, login) || mProvider != provider
                || mVerified != verified;
        if (!mInitialized) {
            // Chained assignment sets both flags to true, so this branch runs only once.
            changed = mInitialized = true;
        }

        if (changed) {
            mLogin = login;
            mProvider = provider;
            mVerified = verified;

            if (DEBUG())
                Log.d(TAG, !accountExists() ? "account doesn't exist" : String.format(
                        "login: %s, provider: %s, verified: %b", StringUtils.obfuscate(mLogin),
                        mProvider, mVerified));
        }

        return changed;
    }

    @Override
    protected boolean accountExists() {
        // Needs both a non-empty login and a provider; an empty login counts as no account.
        return !TextUtils.isEmpty(mLogin) && mProvider != null;
    }

    private boolean needSyncAccount() {
        return accountExists() && !mVerified;
    }

    /**
     * In milliseconds: 10000 ms between sync attempts.
     */
    private static final long ACCOUNT_SYNC_PERIOD = 10 * 1000; // 10sec

    private SyncUserInfo.Request mSyncRequest;

    private void syncAccount() {
        // While a sync is still outstanding, no new request is sent; only a later attempt is
        // queued.
        if (hasPendingRequest(mSyncRequest)) {
            if (DEBUG())
                Log.d(TAG, "account sync is in progress");
            if (!mHandler.isAccountSyncScheduled()) {
                mHandler.scheduleAccountSync();
            }
        } else {
            if (DEBUG())
                Log.d(TAG, "request to sync account");

            // The next attempt is scheduled even when this returns null, so a failed send is
            // retried after 10 seconds.
            mSyncRequest = getUserAuthClient().syncUserInfo();
            if (mSyncRequest != null) {
                addPendingRequest(mSyncRequest);
            } else {
                Log.e(TAG, "account sync failed");
            }

            mHandler.scheduleAccountSync();
        }
    }

    private VerifyUser.Request mVerifyRequest;

    private void verifyUser() {
        // Allows one verify request at a time; repeated taps while it is pending only log a
        // warning.
        if (hasPendingRequest(mVerifyRequest)) {
            Log.w(TAG, "still waiting for a previous verification request to be processed");
        } else {
            if (DEBUG())
                Log.d(TAG, "request to verify user");

            mVerifyRequest = getUserAuthClient().verifyUser();
            if (mVerifyRequest != null) {
                // Dismissed in the verify branch of onResponseReceived.
                showProgressDialog();
                addPendingRequest(mVerifyRequest);
            } else {
                onRequestSendingError();
            }
        }
    }

    private LogoutUser.Request mLogoutRequest;

    private void logoutUser(boolean autoLogin) {
        if (hasPendingRequest(mLogoutRequest)) {
            Log.w(TAG, "still waiting for a previous logout request to be processed");
        } else {
            if (DEBUG())
                Log.d(TAG, "request to logout user");

            mLogoutRequest = getUserAuthClient().logoutUser();
            if (mLogoutRequest != null) {
                showProgressDialog();
                addPendingRequest(mLogoutRequest);
                // Recorded only once the request is actually sent, so a failed send leaves the
                // flag as it was.
                mAutoLogin = autoLogin;
            } else {
                onRequestSendingError();
            }
        }
    }

    private void onRequestSendingError() {
        showErrorDialog(ErrorCodes.InternalError);
    }

    @Override
    protected void onResponseReceived(Intent intent) {
        String action = intent.getAction();

        if (DEBUG())
            Log.d(TAG, "got response " + action);

        if ("com.motorola.ccc.sso.client.sync.response".equals(action)) {
            SyncUserInfo.Response response = SyncUserInfo.Response.fromIntent(intent);

            ErrorCodes error = getResponseError(response);
            // Only a successful response that reports a change refreshes the data; failures show
            // nothing and rely on the next scheduled sync.
            switch (error) {
            case None:
                if (response.isChanged()) {
                    updateAccountData();
                }
                break;
            default:
                // suppress error dialog
                break;
            }

            // Clearing the field lets the next syncAccount send a fresh request.
            mSyncRequest = null;
        } else if ("com.motorola.ccc.sso.client.verify.response".equals(action)) {
            dismissProgressDialog();

            VerifyUser.Response response = VerifyUser.Response.fromIntent(intent);

            ErrorCodes error = getResponseError(response);
            switch (error) {
            case None:
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this).setMessage(
                        Html.fromHtml(getString(R.string.motoid_verification_email_sent_dialog_text,
                                response.getLogin()))).setPositiveButton(R.string.ok, null);
                showCustomDialog(dlgBuilder);
                break;
            case InvalidTokenError:
                // Opens password confirmation when needPasswordConfirmation allows it for the
                // current account; otherwise the token error is shown like any other.
                if (needPasswordConfirmation(getAccount())) {
                    startActivity(new Intent(this, ConfirmPasswordActivity.class));
                } else {
                    showErrorDialog(error);
                }
                break;
            default:
                showErrorDialog(error);
                break;
            }

            mVerifyRequest = null;
        } else if ("com.motorola.ccc.sso.client.logout.response".equals(action)) {
            dismissProgressDialog();

            LogoutUser.Response response = LogoutUser.Response.fromIntent(intent);

            ErrorCodes error = getResponseError(response);
            switch (error) {
            case None:
                // Example: sign-out button gives mAutoLogin true, so success opens account
                // creation; the menu gives false, so success refreshes the data and redraws if it
                // changed.
                if (mAutoLogin) {
                    startAccountCreation();
                } else {
                    updateAccountData();
                }
                break;
            default:
                showErrorDialog(error);
                break;
            }

            mLogoutRequest = null;
            // Reset whatever the result, so a failed logout does not leave auto-login armed for a
            // later one.
            mAutoLogin = false;
        }
    }

    @Override
    public void onAccountCreated(String login) {
        if (VERBOSE())
            Log.v(TAG, "account created: " + StringUtils.obfuscate(login));
        updateAccountData();
    }

    @Override
    public void onAccountRemoved(String login) {
        if (VERBOSE())
            Log.v(TAG, "account removed: " + StringUtils.obfuscate(login));
        updateAccountData();
    }

    @Override
    public void onAccountAuthChanged(String login, boolean isAuthenticated) {
        if (VERBOSE())
            Log.v(TAG, "account auth changed: " + isAuthenticated);
        updateAccountData();
    }

    /**
     * Holds the activity through a WeakReference, so queued delayed messages do not keep it
     * reachable.
     */
    private final MessageHandler mHandler = new MessageHandler(this);

    private static final int MSG_SYNC_ACCOUNT = 1;

    private static class MessageHandler extends Handler {

        private final WeakReference<MainSettingsActivity> mActivity;

        public MessageHandler(MainSettingsActivity activity) {
            mActivity = new WeakReference<MainSettingsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainSettingsActivity activity = mActivity.get();
            // Messages that arrive after the activity is gone or out of the foreground are dropped
            // without rescheduling, so the periodic sync stops until updateAccountData starts it
            // again.
            if (activity == null || !activity.isInForeground()) {
                return;
            }

            switch (msg.what) {
            case MSG_SYNC_ACCOUNT:
                if (DEBUG())
                    Log.d(TAG, "scheduled account sync");
                activity.syncAccount();
                break;
            }
        }

        public void scheduleAccountSync() {
            if (DEBUG())
                Log.d(TAG, "schedule next account sync in " + (ACCOUNT_SYNC_PERIOD / 1000)
                        + " seconds");

            // Cancelling first keeps at most one message queued, due 10 seconds after the latest
            // call.
            cancelAccountSync();
            sendMessageDelayed(obtainMessage(MSG_SYNC_ACCOUNT), ACCOUNT_SYNC_PERIOD);
        }

        public void cancelAccountSync() {
            // The check only gates the log line; removeMessages is called either way.
            if (DEBUG() && isAccountSyncScheduled()) {
                Log.d(TAG, "cancel scheduled account sync");
            }
            removeMessages(MSG_SYNC_ACCOUNT);
        }

        /**
         * Derived from the message queue rather than a separate flag, so it cannot disagree with
         * what is actually queued.
         */
        public boolean isAccountSyncScheduled() {
            return hasMessages(MSG_SYNC_ACCOUNT);
        }
    }
}
