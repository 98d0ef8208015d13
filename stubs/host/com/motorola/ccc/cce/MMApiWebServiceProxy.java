package com.motorola.ccc.cce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.motorola.blur.service.blur.Configuration;
import com.motorola.blur.service.blur.IMMApiWebService;
import com.motorola.blur.service.blur.IMMApiWebServiceCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.json.JSONObject;

/**
 * Host stand-in for the CCE app's MMApi web-service proxy (IMMApiWebService), another app's bound
 * service. install() puts the CCE app on Robolectric's package manager and registers this binder
 * for the intent of CCEUtils.getWSProxyServiceIntent, so the code's bind reaches it.
 * Each wsRequest is performed for real over HTTP(S), on a worker thread as a remote service would:
 * {request:{wsReqId, httpMethod, baseUrl (a path on the MMApi host, or a whole URL), isSecure,
 * queryParams:{..}, headers:{..}, useOAuth, customOAuth:{appId, appSecret}, useUserSession, sessionToken,
 * payload:{type, data}}} (the session token goes in the SESSION header);
 * the binary data argument, when given, is the body instead. The reply goes to the callback
 * registered under the id: {response:{wsReqId, statusCode, error, errorText, payload}}, where
 * payload is the body of the HTTP reply and error/errorText are set for a status other than 200.
 */
public class MMApiWebServiceProxy extends IMMApiWebService.Stub {

    public static final String PACKAGE = "com.motorola.ccc.sso.app";
    /** The header that carries the user's session token to the MMApi server. */
    public static final String SESSION = "X-Session-Token";

    private final String host;
    private final Map<String, IMMApiWebServiceCallback> callbacks = new ConcurrentHashMap<>();

    /** host: the MMApi host (name or address, with an optional port) that requests go to. */
    public MMApiWebServiceProxy(String host) {
        this.host = host;
    }

    /**
     * Installs the CCE app with its proxy service (binds to the proxy's intent reach the result),
     * sets the one MMAPI_URL host setting (a global setting) to the host and gives the phone the
     * ANDROID_ID every phone has and Robolectric's lacks.
     */
    public static MMApiWebServiceProxy install(Application app, String host) {
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        Settings.Global.putString(app.getContentResolver(), Configuration.MMAPI_URL.dbName(), host);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        MMApiWebServiceProxy proxy = new MMApiWebServiceProxy(host);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                CCEUtils.getWSProxyServiceIntent(app),
                new ComponentName(PACKAGE, PACKAGE + ".MMApiWebService"), proxy);
        return proxy;
    }

    @Override
    public void registerCallback(String id, IMMApiWebServiceCallback callback) {
        callbacks.put(id, callback);
    }

    @Override
    public void unregisterCallback(String id) {
        callbacks.remove(id);
    }

    @Override
    public void wsRequest(final String id, final String request, final byte[] data) {
        new Thread(() -> answer(id, request, data), "MMApiWebServiceProxy").start();
    }

    private void answer(String id, String request, byte[] data) {
        JSONObject resp = new JSONObject();
        try {
            JSONObject req = new JSONObject(request).getJSONObject("request");
            resp.put("wsReqId", req.optString("wsReqId"));
            String base = req.getString("baseUrl");
            Uri.Builder url = Uri.parse(base.startsWith("http") ? base
                    : (req.optBoolean("isSecure") ? "https://" : "http://") + host + "/" + base)
                    .buildUpon();
            JSONObject query = req.optJSONObject("queryParams");
            for (Iterator<String> it = query != null ? query.keys() : null; it != null && it.hasNext();) {
                String key = it.next();
                url.appendQueryParameter(key, query.getString(key));
            }
            String method = req.optString("httpMethod", "GET");
            HttpURLConnection conn = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            conn.setRequestMethod(method);
            JSONObject headers = req.optJSONObject("headers");
            for (Iterator<String> it = headers != null ? headers.keys() : null; it != null && it.hasNext();) {
                String key = it.next();
                conn.setRequestProperty(key, headers.getString(key));
            }
            if (req.optBoolean("useUserSession")) {
                conn.setRequestProperty(SESSION, req.optString("sessionToken"));
            }
            JSONObject oauth = req.optJSONObject("customOAuth");
            if (req.optBoolean("useOAuth") && oauth != null) {
                OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null,
                        oauth.getString("appId"), oauth.getString("appSecret"), null));
                OAuthMessage message = new OAuthMessage(method, url.build().toString(), null);
                message.addRequiredParameters(accessor);
                conn.setRequestProperty("Authorization", message.getAuthorizationHeader(""));
            }
            JSONObject payload = req.optJSONObject("payload");
            byte[] body = data != null ? data : payload != null
                    ? payload.optString("data").getBytes(StandardCharsets.UTF_8) : null;
            if (body != null) {
                conn.setDoOutput(true);
                if (payload != null && "json".equals(payload.optString("type"))) {
                    conn.setRequestProperty("Content-Type", "application/json");
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            resp.put("statusCode", status);
            resp.put("payload", read(status < 400 ? conn.getInputStream() : conn.getErrorStream()));
            if (status != 200) {
                resp.put("error", "HTTP_" + status);
                resp.put("errorText", conn.getResponseMessage());
            }
        } catch (Exception e) {
            try {
                resp.put("statusCode", -1);
                resp.put("error", "CONNECTION_ERROR");
                resp.put("errorText", String.valueOf(e));
            } catch (Exception ignored) {
                // JSONObject.put only fails on a null key
            }
        }
        IMMApiWebServiceCallback callback = callbacks.get(id);
        if (callback != null) {
            try {
                callback.wsResponse(new JSONObject().put("response", resp).toString());
            } catch (Exception e) {
                // the client is gone
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
