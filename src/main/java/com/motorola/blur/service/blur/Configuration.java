package com.motorola.blur.service.blur;

/**
 * Settings of the cloud services: each has the name it is stored under and its default value.
 */
public enum Configuration {
    MMAPI_URL("mmapi_url", CloudConfig.MMApiUrl),
    EMAIL_MARKETING_OPTIN_DEFAULT("email_marketing_optin_default", "false");

    /** Which set of servers the MMApi host belongs to. */
    public enum MMApiUrlType {
        RELEASE
    }

    private final String mDbName;
    private final String mDefaultValue;

    Configuration(String dbName, String defaultValue) {
        mDbName = dbName;
        mDefaultValue = defaultValue;
    }

    public String dbName() {
        return mDbName;
    }

    public String defaultValue() {
        return mDefaultValue;
    }
}
