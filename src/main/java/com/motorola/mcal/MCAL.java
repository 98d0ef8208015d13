package com.motorola.mcal;

import com.motorola.mcal.data.CloudFileDetails;
import com.motorola.mcal.data.CloudFileFilter;

import java.util.List;

/**
 * Access to the files the cloud offers this app. Get it from MCALFactory.getMCAL.
 */
public interface MCAL {

    /** True when the phone has the CCE app that carries the cloud requests. */
    boolean isSupported();

    /** The files that match the filter, each with the details needed to download it. */
    List<CloudFileDetails> listFiles(CloudFileFilter cloudFileFilter);

    /**
     * Downloads the file into the given folder (the app's files folder when null), reporting
     * progress to the callback, which can also cancel it.
     */
    void downloadFile(CloudFileDetails fileDetails, DownloadCallback callback, String downloadDirectoryPath);
}
