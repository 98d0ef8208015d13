/*
 * Holds one cloud file's data. It is filled through setters and read through getters, and extra
 * server values are kept by name in the properties map.
 */
package com.motorola.mcal.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One file the cloud offers: where to download it, its name, size and MD5, and any other
 * property the server sent, kept by name.
 */
public class CloudFileDetails {

    private String downloadUrl;
    private String fileName;
    private String md5Hash;
    private String sessionId;
    private String contentType;
    private String locale;
    private long fileSize;
    /**
     * Created once with the object; it is never replaced, only added to.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * contentType and locale have no getters and are read only by toString().
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Adds one entry; a repeated key replaces the earlier value.
     */
    public void setProperties(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller change this object.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null", and an unset size prints as 0.
        return fileName + " (" + contentType + ", " + locale + ", " + fileSize + " bytes, md5 " + md5Hash + ")";
    }
}
