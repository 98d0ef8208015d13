/*
 * Holds fixed service host names and fixes the URL type to RELEASE as a compile-time constant.
 */
package com.motorola.blur.service.blur;

public class CloudConfig {
    public static final String MMApiStagingUrl = "staging.service.example";
    public static final String MMApiUrl = "service.example";
    public static final Configuration.MMApiUrlType MMAPI_URL_TYPE = Configuration.MMApiUrlType.RELEASE;
}
