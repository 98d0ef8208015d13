/*
 * Gathers shared constant values in one interface: string action names, package names, extra keys
 * and status strings, plus integer error codes. It holds no methods or state, so no call order
 * matters. Each field is a compile-time constant, so Java copies its value into every class that
 * reads it, and a changed value reaches those classes only after they are rebuilt. Many values
 * share a prefix, but each is an independent string that no code here ties to any other.
 */
package com.motorola.blur.service.blur;

/**
 * Fields of an interface are implicitly public, static and final, so every value below can be read
 * through the interface name without an instance.
 */
public interface CCEActions {
    /**
     * This value ends with the same name as CCE_EXTERNAL_WS_REQUEST_ACTION but has a different
     * prefix, so the two strings are not equal and never match each other.
     */
    String APPWSPROXY_WS_REQ = "com.motorola.blur.APPWSPROXY_CCE_EXTERNAL_WS_REQUEST_ACTION";
    String BIND_MOTHER_ACCOUNT_SERVICE = "com.motorola.blur.service.blur.Actions.BIND_MOTHER_ACCOUNT_SERVICE";
    String BIND_POLLINGMANAGER_WSPROXY_SVC = "com.motorola.blur.service.blur.Actions.BIND_POLLINGMANAGER_WSPROXY_SVC";
    String BIND_WSPROXY_SVC = "com.motorola.blur.service.blur.Actions.BIND_WSPROXY_SVC";
    String BIND_XMPP_CLIENT = "com.motorola.blur.service.blur.Actions.BIND_XMPP_CLIENT";
    String CCE_APK_PACKAGE_NAME = "com.motorola.ccc.cce";
    String CCE_CONFIG_UPDATED_ACTION = "com.motorola.blur.service.mother.mmapi.config.updated";
    String CCE_CONTINUE_PROVISION_DEVICE = "com.motorola.blur.service.blur.Actions.CCE_CONTINUE_PROVISION_DEVICE";
    String CCE_EXTERNAL_WS_REQUEST_ACTION = "com.motorola.blur.service.blur.Actions.CCE_EXTERNAL_WS_REQUEST_ACTION";
    String CCE_GET_LEGAL_TEXT = "com.motorola.blur.service.blur.Actions.CCE_GET_LEGAL_TEXT";
    String CCE_GET_LEGAL_TEXT_RESPONSE = "com.motorola.blur.service.blur.Actions.CCE_GET_LEGAL_TEXT_RESPONSE";
    String CCE_LAUNCH_CHECKIN = "com.motorola.cce.Actions.CCE_LAUNCH_CHECKIN";
    String CCE_LAUNCH_CW_CHECKIN = "com.motorola.cce.Actions.CCE_LAUNCH_CW_CHECKIN";
    String CCE_PROVISION_ACCESSORIES = "com.motorola.blur.service.blur.Actions.CCE_PROVISION_ACCESSORIES";
    String CCE_PROVISION_DEVICE = "com.motorola.blur.service.blur.Actions.CCE_PROVISION_DEVICE";
    String CCE_PROVISION_DEVICE_RESPONSE = "com.motorola.blur.service.blur.Actions.CCE_PROVISION_DEVICE_RESPONSE";
    String CCE_RESTART_ACTION = "com.motorola.ccc.cce.alarmintent";
    String CCE_SEND_DEVICE_INFO = "com.motorola.cce.Actions.CCE_SEND_DEVICE_INFO";
    String CCE_SEND_DEVICE_INFO_RESPONSE = "com.motorola.cce.Actions.CCE_SEND_DEVICE_INFO_RESPONSE";
    String CCE_SEND_SETTINGS = "com.motorola.cce.Actions.CCE_SEND_SETTINGS";
    String CCE_SEND_SETTINGS_RESPONSE = "com.motorola.cce.Actions.CCE_SEND_SETTINGS_RESPONSE";
    String CCE_SETTINGS_UPDATED = "com.motorola.cce.Actions.CCE_SETTINGS_UPDATED";
    /**
     * This holds the same string as PROXY_APK_PACKAGE_NAME, so the two compare equal, yet changing
     * one does not change the other.
     */
    String DEVICE_ADMIN_PACKAGE_NAME = "com.motorola.ccc.devicemanagement";
    /**
     * Success is zero and each failure has its own negative value, so a caller can test result < 0
     * for any failure; ERROR_NOT_READY (-2) sits between a bad request (-1) and a bad response
     * (-3).
     */
    int ERROR_BAD_REQUEST = -1;
    int ERROR_BAD_RESPONSE = -3;
    int ERROR_NOT_READY = -2;
    int ERROR_OK = 0;
    String FORCED_KEEP_ALIVE_ACTION = "com.motorola.ccc.cce.push.FORCED_KEEP_ALIVE";
    String INTENT_ACTION_POLLING_MANAGER = "com.motorola.checkin.pollingManager";
    String KEY_DEVICE_INFO = "com.motorola.cce.Actions.KEY_DEVICE_INFO";
    /**
     * Some keys are short bare words while others carry a full package-style prefix; the bare ones
     * have no namespace of their own.
     */
    String KEY_EMAIL = "email";
    String KEY_EXTRA = "com.motorola.cce.Actions.KEY_EXTRA";
    String KEY_OPTIN = "optin";
    String KEY_PAYLOAD = "payload";
    String KEY_PROVISION_DEVICE_ERROR = "com.motorola.blur.service.blur.deviceprovisioning.error";
    String KEY_REQUEST_ID = "requestId";
    String KEY_RESPONSE = "response";
    String KEY_RESPONSE_ACTION = "responseAction";
    String KEY_SETTINGS_APP_NAME = "com.motorola.cce.sharedsettings.appName";
    String KEY_SETTINGS_DEFAULTS_OK = "com.motorola.cce.sharedsettings.defaultsOk";
    String KEY_SETTINGS_ERROR = "com.motorola.cce.sharedsettings.error";
    String KEY_SETTINGS_LIST = "com.motorola.cce.sharedsettings.settingsList";
    String KEY_SETTINGS_PATTERN = "com.motorola.cce.sharedsettings.settingsPattern";
    String KEY_SETTINGS_VALUES = "com.motorola.cce.sharedsettings.settingsValues";
    String KEY_STATUS = "status";
    String MAIN_APK_PACKAGE_NAME = "com.motorola.ccc.mainplm";
    String MMAPI_FORCED_LOGIN_ACTION = "com.motorola.blur.service.mmapi.force.login";
    String MMAPI_SESSION_EXPIRED_ACTION = "com.motorola.blur.service.mmapi.session.expired";
    String MMAPI_SUCCESSFUL_LOGIN_ACTION = "com.motorola.blur.service.mmapi.succesful.login";
    String MMAPI_TRY_NOW_ACTION = "com.motorola.blur.service.mmapi.trynow";
    String MMAPI_WSREQUEST_ACTION = "com.motorola.blur.service.mmapiws.request";
    String MMAPI_WSREQUEST_ACTION_AIDL = "com.motorola.blur.service.mmapiws.request.aidl";
    String MOTHER_RESET_DB = "com.motorola.blur.service.blur.Actions.MOTHER_RESET_DB";
    String POLLINGMGR_ALARM = "com.motorola.blur.service.blur.pm.alarmintent";
    String POLLINGMGR_BACKGROUND_DATA_CHANGE = "com.motorola.blur.service.blur.Actions.POLLINGMGR_BACKGROUND_DATA_CHANGE";
    String POLLINGMGR_CONNECTIVITY = "com.motorola.blur.service.blur.Actions.POLLINGMGR_CONNECTIVITY";
    String POLLINGMGR_GOING_AWAY = "com.motorola.blur.service.blur.Actions.POLLINGMGR_GOING_AWAY";
    String POLLINGMGR_ROAMING_CHANGE = "com.motorola.blur.service.blur.Actions.POLLINGMGR_ROAMING_CHANGE";
    String PRIVACY_SELECTION_CHANGE = "com.motorola.blur.service.blur.Actions.PRIVACY_SELECTION_CHANGE";
    /**
     * Provisioning results are strings, not the integer codes above, so they are compared as text;
     * PROVISION_DEVICE_ERROR_OK holds "ERROR_OK", which differs in type and value from the integer
     * ERROR_OK of 0.
     */
    String PROVISION_DEVICE_ERROR_ALREADY = "ERROR_ALREADY";
    String PROVISION_DEVICE_ERROR_FAIL = "ERROR_FAIL";
    String PROVISION_DEVICE_ERROR_NET = "ERROR_NET";
    String PROVISION_DEVICE_ERROR_OK = "ERROR_OK";
    String PROXY_APK_PACKAGE_NAME = "com.motorola.ccc.devicemanagement";
    String PUSH_ACTION = "com.motorola.blur.service.blur.Actions.PUSH_ACTION";
    String PUSH_OUT_OF_SEQUENCE_DETECTED = "com.motorola.blur.service.blur.Actions.OUT_OF_SEQUENCE_DETECTED";
    String PUSH_STATUS = "com.motorola.blur.service.blur.Actions.PUSH_STATUS";
    /**
     * Holds a short bare word, not an action-style name like PUSH_STATUS.
     */
    String PUSH_STATUS_EXTRA = "connected";
    String REQ_FIELDNAME = "wsRequest";
    String RESPONDTO_FIELDNAME = "respondTo";
    String RETREIVE_NOTIFICATIONS = "com.motorola.notification.RETREIVE_NOTIFICATIONS";
    String RSP_FIELDNAME = "wsResponse";
    String SEND_EMAIL = "com.motorola.ccc.cce.email.action.SEND_EMAIL";
    String SERVICES_DIED = "com.motorola.blur.service.blur.Actions.SERVICES_DIED";
    String SERVICES_STARTED = "com.motorola.blur.service.blur.Actions.SERVICES_STARTED";
    /**
     * The three settings status values share one prefix, and SETTINGS_ERROR_OK stands for success
     * even though its name contains ERROR.
     */
    String SETTINGS_ERROR_DEVICE_NOT_PROVISIONED = "com.motorola.cce.sharedsettings.errorDeviceNotProvisioned";
    String SETTINGS_ERROR_INVALID_PARAM = "com.motorola.cce.sharedsettings.errorInvalidParam";
    String SETTINGS_ERROR_OK = "com.motorola.cce.sharedsettings.errorOk";
    String START_BLUR_SERVICES = "com.motorola.blur.service.blur.Actions.START_BLUR_SERVICES";
    String SUBMIT_M7G_OPTIN_STATE = "com.motorola.ccc.cce.email.action.SUBMIT_M7G_OPTIN_STATE";
    String UPDATE_DEVICE_INFO = "com.motorola.blur.service.update.device.info";
}
