package com.motorola.ccc.sso.host;

import android.app.Application;

import com.motorola.ccc.cce.MMApiWebServiceProxy;
import com.motorola.mcps.LocalHttps;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the MMApi sign-in server, which can't be had: handlers on https://127.0.0.1 (see
 * LocalHttps) that keep accounts and device associations in memory and answers POST /v1/gui/user.json (create),
 * POST /v1/gui/login.json (sign in), DELETE /v1/gui/association.json/{device}/{user} (unlink),
 * POST /v1/gui/password/reset.json (the reset email) and, for a user, POST
 * /v1/gui/{password|userinfo|verify}.json/{user} (password change, the user's info, the
 * verification email) as the account web services read them. A Motorola account signs in with
 * its password; a Google token is taken as given, since Google can't be asked here. An account
 * made by sign-up is unverified; the emails it would send are kept in the outbox and printed.
 * It keeps the sessions it gives at sign-in and sign-up: an unlink or a user's call whose session
 * (the proxy's session header) it doesn't hold for that user is answered 401, InvalidTokenError.
 */
public class SignInServer {
    private static class Account {
        String email;
        String provider;
        String secret;
        String userId;
        boolean verified;
    }

    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Set<String> mAssociations = new HashSet<String>();
    private final Map<String, String> mSessions = new HashMap<String, String>(); // token: user id
    private final List<String> mOutbox = new ArrayList<String>();
    private int mNextUserId = 1;

    public SignInServer(LocalHttps https) {
        https.server.createContext("/v1/gui/", this::handle);
    }

    /** Points the phone at this server (the CCE app's proxy and the MMAPI_URL setting, see MMApiWebServiceProxy). */
    public void install(Application app) {
        MMApiWebServiceProxy.install(app, LocalHttps.HOST);
    }

    /**
     * The start launcher's hook (-Dstart.signin=EMAIL:PASSWORD): runs this server on 127.0.0.1 until
     * the launcher ends, points the phone at it and gives it that Motorola account.
     */
    public static SignInServer start(Application app, String account) throws IOException {
        SignInServer server = new SignInServer(LocalHttps.started());
        server.install(app);
        int colon = account.indexOf(':');
        server.addAccount(account.substring(0, colon), account.substring(colon + 1));
        return server;
    }

    /** Adds a verified Motorola account that signs in with this password. */
    public synchronized void addAccount(String email, String password) {
        create(email, "MOTOROLA", password).verified = true;
    }

    /** The emails sent, each "KIND to EMAIL" (kind: password reset, verification). */
    public synchronized List<String> outbox() {
        return new ArrayList<String>(mOutbox);
    }

    public synchronized boolean hasAccount(String email) {
        return mAccounts.containsKey(email.toLowerCase());
    }

    /** Ends all sessions, as they end on the server: calls with their tokens are refused (+signin=expire). */
    public synchronized void expireSessions() {
        mSessions.clear();
        System.out.println("signin: ended all sessions");
    }

    /** Whether a device is linked to the account of this email. */
    public synchronized boolean isLinked(String email) {
        Account a = mAccounts.get(email.toLowerCase());
        for (String association : mAssociations) {
            if (a != null && association.endsWith("/" + a.userId)) {
                return true;
            }
        }
        return false;
    }

    private Account create(String email, String provider, String secret) {
        Account a = new Account();
        a.email = email;
        a.provider = provider;
        a.secret = secret;
        a.userId = "user" + mNextUserId++;
        mAccounts.put(email.toLowerCase(), a);
        return a;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String method = exchange.getRequestMethod();
        int status = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (query == null || !query.startsWith("appid=")) {
                    status = 400;
                    reply = "{\"error\":\"InvalidParamsError\"}";
                } else if (path.matches("/v1/gui/(association\\.json/[^/]+|(password|userinfo|verify)\\.json)/[^/]+")
                        && !path.endsWith("/" + mSessions.get(exchange.getRequestHeaders().getFirst(MMApiWebServiceProxy.SESSION)))) {
                    status = 401; // a session this server did not give, or has ended
                    reply = "{\"error\":\"InvalidTokenError\"}";
                } else if ("POST".equals(method) && path.equals("/v1/gui/user.json")) {
                    reply = createUser(new JSONObject(body)).toString();
                } else if ("POST".equals(method) && path.equals("/v1/gui/login.json")) {
                    reply = login(new JSONObject(body)).toString();
                } else if ("POST".equals(method) && path.equals("/v1/gui/password/reset.json")) {
                    reply = resetPassword(new JSONObject(body)).toString();
                } else if ("POST".equals(method) && path.matches("/v1/gui/(password|userinfo|verify)\\.json/[^/]+")) {
                    reply = userCall(path, new JSONObject(body)).toString();
                } else if ("DELETE".equals(method) && path.startsWith("/v1/gui/association.json/")) {
                    boolean linked = mAssociations.remove(path.substring("/v1/gui/association.json/".length()));
                    reply = new JSONObject().put("error", linked ? "" : "AccountNotFound").toString();
                } else {
                    status = 404;
                    reply = "{}";
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"error\":\"InvalidParamsError\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String name(Account a) {
        return a.email.substring(0, a.email.indexOf('@') > 0 ? a.email.indexOf('@') : a.email.length());
    }

    private JSONObject session(Account a, String deviceId, JSONObject userInfo) throws JSONException {
        String token = UUID.randomUUID().toString();
        mSessions.put(token, a.userId);
        mAssociations.add(deviceId + "/" + a.userId);
        return new JSONObject().put("error", "").put("session", new JSONObject()
                .put("userId", a.userId).put("authToken", token).put("userInfo", userInfo));
    }

    private JSONObject createUser(JSONObject request) throws JSONException {
        String email = request.getString("email");
        if (mAccounts.containsKey(email.toLowerCase())) {
            return error("AlreadyExists");
        }
        Account a = create(email, request.getString("providerType"), request.getString("token"));
        a.verified = !"MOTOROLA".equals(a.provider); // Google has checked a Google account's email
        if (!a.verified) {
            send("verification", a);
        }
        return session(a, request.optString("deviceId"), new JSONObject().put("email", a.email)
                .put("name", name(a)).put("verificationStatus", status(a)));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        Account a = mAccounts.get(request.getString("email").toLowerCase());
        String provider = request.getString("providerType");
        if (a == null) {
            return error("AccountNotFound");
        }
        if (!a.provider.equals(provider)
                || ("MOTOROLA".equals(provider) && !a.secret.equals(request.getString("token")))) {
            return error("InvalidCredsError");
        }
        return session(a, request.optString("deviceId"), userInfo(a));
    }

    private static String status(Account a) {
        return a.verified ? "Verified" : "Unverified";
    }

    private static JSONObject userInfo(Account a) throws JSONException {
        return new JSONObject().put("login", a.email)
                .put("profile", new JSONObject().put("userName", name(a)).put("verificationStatus", status(a)));
    }

    private static JSONObject error(String error) throws JSONException {
        return new JSONObject().put("error", error);
    }

    private void send(String kind, Account a) {
        mOutbox.add(kind + " to " + a.email);
        System.out.println("signin: sent the " + kind + " email to " + a.email);
    }

    /** A Motorola account's password reset email; an unverified account must confirm its email first. */
    private JSONObject resetPassword(JSONObject request) throws JSONException {
        Account a = mAccounts.get(request.getString("email").toLowerCase());
        if (a == null || !"MOTOROLA".equals(a.provider)) {
            return error(a == null ? "AccountNotFound" : "NotAllowedError");
        } else if (!a.verified) {
            return error("AccountUnverifiedError");
        }
        send("password reset", a);
        return error("");
    }

    /** A user's call: the password change (the current password, then the new one), info, verify. */
    private JSONObject userCall(String path, JSONObject request) throws JSONException {
        Account a = null;
        for (Account each : mAccounts.values()) {
            a = path.endsWith("/" + each.userId) ? each : a;
        }
        if (a == null) {
            return error("AccountNotFound");
        } else if (path.startsWith("/v1/gui/password.json/")) {
            if (!"MOTOROLA".equals(a.provider)) {
                return error("NotAllowedError");
            } else if (!a.secret.equals(request.getString("password"))) {
                return error("InvalidCredsError");
            }
            a.secret = request.getString("newPassword");
        } else if (path.startsWith("/v1/gui/verify.json/")) {
            send("verification", a);
        }
        return error("").put("userInfo", userInfo(a));
    }
}
