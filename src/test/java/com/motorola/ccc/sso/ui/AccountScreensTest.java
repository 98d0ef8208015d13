/*
 * Runs the account screens against a SignInServer over a LocalHttps, a fresh pair installed into
 * the application for every test with one account already added. The screens start UserAuthService
 * by intent, and Robolectric only records such starts, so await plays the host: it builds the
 * service once, feeds it each recorded intent, idles the main looper and repeats until a condition
 * holds or 10 s pass. Assertions read both the screen's outcome (result code, login extra, error
 * text) and the server's side (accounts, links, outbox). The service controller is kept for the
 * whole test, so later requests reach the same service instance.
 */
package com.motorola.ccc.sso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.ccc.cce.R;
import com.motorola.ccc.sso.accounts.MotoAccount;
import com.motorola.ccc.sso.accounts.MotoAccountManager;
import com.motorola.ccc.sso.host.SignInServer;
import com.motorola.ccc.sso.service.UserAuthService;
import com.motorola.ccc.sso.ui.google.GoogleAuthActivity;
import com.motorola.ccc.sso.ui.google.LoginWithGoogleActivity;
import com.motorola.ccc.sso.ui.motorola.ChangePasswordActivity;
import com.motorola.ccc.sso.ui.motorola.ConfirmPasswordActivity;
import com.motorola.ccc.sso.ui.motorola.ResetPasswordActivity;
import com.motorola.ccc.sso.ui.motorola.SignUpActivity;
import com.motorola.mcps.LocalHttps;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Motorola account screens, signing in, up and out and the password through the sign-in server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Added in setUp with password secret1.
     */
    private static final String ALICE = "alice@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalHttps https;
    private SignInServer server;
    /**
     * Null until the first recorded service start; afterwards reused for the rest of the test.
     */
    private ServiceController<UserAuthService> service;

    @Before
    public void setUp() throws Exception {
        // A new server each test, so accounts, links and outbox don't carry over.
        https = new LocalHttps();
        server = new SignInServer(https);
        server.install(app);
        server.addAccount(ALICE, "secret1");
    }

    @After
    public void tearDown() {
        https.close();
    }

    /** Does the host's part (starting the services the app starts) until done. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Drains every recorded start, including ones queued by work done during the previous
            // idle.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    // create() runs only once; later intents only reach onStartCommand.
                    service = Robolectric.buildService(UserAuthService.class, i).create();
                }
                service.withIntent(i).startCommand(0, 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails once 10 s have passed without the condition holding.
            assertTrue("no response in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MultiProviderLoginActivity signIn(String email, String password) throws Exception {
        final MultiProviderLoginActivity a = Robolectric.setupActivity(MultiProviderLoginActivity.class);
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        a.findViewById(R.id.moto_sign_in_button).performClick();
        // Either outcome ends the wait: finishing on success, the inline error on rejection.
        await(() -> a.isFinishing() || a.findViewById(R.id.moto_sign_in_error).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void signInReturnsTheLoginOfTheServersAccount() throws Exception {
        MultiProviderLoginActivity a = signIn(ALICE, "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ALICE, shadowOf(a).getResultIntent().getStringExtra("login"));
        assertEquals(ALICE, MotoAccountManager.get(app).getAccount().getLogin());
        assertTrue(server.isLinked(ALICE));
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsError() throws Exception {
        MultiProviderLoginActivity a = signIn(ALICE, "wrong1");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.motoid_inline_error_wrong_credentials), text(a, R.id.moto_sign_in_error));
        assertNull(MotoAccountManager.get(app).getAccount());
    }

    @Test
    public void emptyEmailIsRejectedBeforeAnyRequest() {
        MultiProviderLoginActivity a = Robolectric.setupActivity(MultiProviderLoginActivity.class);
        type(a, R.id.password, "secret1");
        a.findViewById(R.id.moto_sign_in_button).performClick();
        assertEquals(a.getString(R.string.motoid_inline_error_empty_email), text(a, R.id.email_error));
        assertNull(shadowOf(app).getNextStartedService());
    }

    private SignUpActivity signUp() throws Exception {
        final SignUpActivity a = Robolectric.setupActivity(SignUpActivity.class);
        type(a, R.id.name, "Bob");
        type(a, R.id.email, "bob@example.com");
        type(a, R.id.password, "secret2");
        a.findViewById(R.id.sign_up_button).performClick();
        // Waits for RESULT_OK only, so a refused sign-up ends in the 10 s timeout.
        await(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
        return a;
    }

    @Test
    public void signUpCreatesTheAccount() throws Exception {
        SignUpActivity a = signUp();
        assertEquals("bob@example.com", shadowOf(a).getResultIntent().getStringExtra("login"));
        assertTrue(server.hasAccount("bob@example.com"));
        assertEquals("bob@example.com", MotoAccountManager.get(app).getAccount().getLogin());
    }

    private void awaitNoProgress() throws InterruptedException {
        // Also passes when the newest dialog isn't a ProgressDialog, including when no dialog has
        // been shown at all.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private ResetPasswordActivity resetPassword(String email) throws Exception {
        ResetPasswordActivity a = Robolectric.setupActivity(ResetPasswordActivity.class);
        type(a, R.id.email, email);
        a.findViewById(R.id.send_email_button).performClick();
        awaitNoProgress();
        return a;
    }

    @Test
    public void resetPasswordHasTheServerSendTheEmail() throws Exception {
        ResetPasswordActivity a = resetPassword(ALICE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ALICE, shadowOf(a).getResultIntent().getStringExtra("login"));
        // One reset email to that address, in the outbox list's printed form.
        assertEquals("[password reset to " + ALICE + "]", server.outbox().toString());
    }

    @Test
    public void resetPasswordOfAnUnknownEmailShowsTheServersError() throws Exception {
        ResetPasswordActivity a = resetPassword("nobody@example.com");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The dialog passes on the server's error name.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("AccountNotFound"));
        assertTrue(server.outbox().isEmpty());
    }

    private ChangePasswordActivity changePassword(String password, String newPassword) throws Exception {
        ChangePasswordActivity a = Robolectric.setupActivity(ChangePasswordActivity.class);
        ((EditText) a.findViewById(R.id.current_password_editor).findViewById(R.id.password)).setText(password);
        ((EditText) a.findViewById(R.id.new_password_editor).findViewById(R.id.password)).setText(newPassword);
        a.findViewById(R.id.change_password_button).performClick();
        awaitNoProgress();
        return a;
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        signIn(ALICE, "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(changePassword("secret1", "secret9")).getResultCode());
        // Removing the local account makes the following sign-ins go to the server again.
        MotoAccountManager.get(app).removeAccount();
        // The old password leaves the screen open with its error, while the new one finishes it.
        assertFalse(signIn(ALICE, "secret1").isFinishing());
        assertTrue(signIn(ALICE, "secret9").isFinishing());
    }

    @Test
    public void changePasswordWithAWrongCurrentPasswordShowsItsError() throws Exception {
        signIn(ALICE, "secret1");
        ChangePasswordActivity a = changePassword("wrong1", "secret9");
        TextView error = a.findViewById(R.id.current_password_editor).findViewById(R.id.password_error);
        assertEquals(a.getString(R.string.motoid_inline_error_wrong_password), error.getText().toString());
    }

    @Test
    public void aNewAccountIsUnverifiedAndResendsItsEmail() throws Exception {
        signUp();
        MainSettingsActivity a = Robolectric.setupActivity(MainSettingsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.verification_panel).getVisibility());
        a.findViewById(R.id.resend_email_button).performClick();
        awaitNoProgress();
        // Two emails: one from the sign-up and one from the resend.
        assertEquals("[verification to bob@example.com, verification to bob@example.com]", server.outbox().toString());
    }

    @Test
    public void resendWithASessionTheServerEndedAsksForThePasswordThenSignsInAgain() throws Exception {
        signUp();
        // Ends the server's sessions, so the resend below fails its authentication.
        server.expireSessions();
        MainSettingsActivity a = Robolectric.setupActivity(MainSettingsActivity.class);
        a.findViewById(R.id.resend_email_button).performClick();
        awaitNoProgress();
        assertFalse(MotoAccountManager.get(app).getAccount().isAuthenticated());
        // Built from the activity the app started after the failed resend, which asks for the
        // password.
        final ConfirmPasswordActivity c = Robolectric.buildActivity(ConfirmPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", text(c, R.id.email));
        type(c, R.id.password, "wrong2");
        c.findViewById(R.id.sign_in_button).performClick();
        awaitNoProgress();
        assertEquals(c.getString(R.string.motoid_inline_error_wrong_password), text(c, R.id.password_error));
        type(c, R.id.password, "secret2");
        c.findViewById(R.id.sign_in_button).performClick();
        await(c::isFinishing);
        a.findViewById(R.id.resend_email_button).performClick();
        awaitNoProgress();
        // Still two emails after the second resend, so the resend on the ended session sent
        // nothing.
        assertEquals("[verification to bob@example.com, verification to bob@example.com]", server.outbox().toString());
    }

    @Test
    public void mainSettingsShowsTheAccountAndSignsOut() throws Exception {
        signIn(ALICE, "secret1");
        MainSettingsActivity a = Robolectric.setupActivity(MainSettingsActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.account_panel).getVisibility());
        assertEquals(ALICE, text(a, R.id.login));
        a.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> MotoAccountManager.get(app).getAccount() == null);
        assertFalse(server.isLinked(ALICE));
        // After sign-out the app opens the login screen.
        assertEquals(MultiProviderLoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInMakesAnAccountFromTheGoogleToken() throws Exception {
        Account carol = new Account("carol@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(carol);
        // The token under this scope is what GoogleAuthActivity reads for carol's account.
        AccountManager.get(app).setAuthToken(carol, "oauth2:email", "google-token");
        final LoginWithGoogleActivity a = Robolectric.buildActivity(LoginWithGoogleActivity.class,
                new Intent().putExtra("login", carol.name)).setup().get();
        // The Google login asks GoogleAuthActivity for a result; the test runs that screen and
        // hands its result back by hand.
        ShadowActivity.IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
        GoogleAuthActivity g = Robolectric.buildActivity(GoogleAuthActivity.class, auth.intent).setup().get();
        // Lets the auth screen's posted work run so its result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).receiveResult(auth.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(MotoAccount.Provider.Google, MotoAccountManager.get(app).getAccount().getProvider());
        assertTrue(server.hasAccount(carol.name));
    }

    @Test
    public void changeAccountUnlinksTheAccount() throws Exception {
        signIn(ALICE, "secret1");
        final ChangeAccountActivity a = Robolectric.setupActivity(ChangeAccountActivity.class);
        // The picker shows the login of the signed-in account.
        assertEquals(ALICE, text(a, R.id.google_account_picker));
        TextView unlink = (TextView) a.findViewById(R.id.unlink_account_option);
        ((Spanned) unlink.getText()).getSpans(0, unlink.length(), ClickableSpan.class)[0].onClick(unlink);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
        // The account is removed locally and unlinked on the server.
        assertNull(MotoAccountManager.get(app).getAccount());
        assertFalse(server.isLinked(ALICE));
    }
}
