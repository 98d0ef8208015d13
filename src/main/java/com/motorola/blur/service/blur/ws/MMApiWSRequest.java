package com.motorola.blur.service.blur.ws;

/**
 * A call of the MMApi web services. Subclasses fill in the body, the method and how the call is
 * authorised, give its URL and turn the server's reply into their response.
 */
public abstract class MMApiWSRequest {
    public enum HttpRequestType {
        POST, DELETE
    }

    protected byte[] mData;
    protected int mMaxRetries;
    protected HttpRequestType mHttpRequestType;
    protected boolean mUseGlobalProvisioning;
    protected boolean mUseOAuth;
    protected boolean mUseUserSession;
    protected String mSessionToken;

    public abstract String id();

    protected abstract String getRootUrl();

    public abstract String getUrl(String baseUrl, String appId, String deviceId, String userId);

    public abstract MMApiWSResponse createResponse(int statusCode, byte[] data);

    public abstract boolean isSecure();

    public byte[] getData() {
        return mData;
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    public HttpRequestType getHttpRequestType() {
        return mHttpRequestType;
    }

    public boolean useOAuth() {
        return mUseOAuth;
    }

    public boolean useUserSession() {
        return mUseUserSession;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
