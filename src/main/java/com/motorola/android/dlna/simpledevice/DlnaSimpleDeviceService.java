package com.motorola.android.dlna.simpledevice;

import com.motorola.android.dlna.DlnaService;

/**
 * A simple UPnP device described by a description file.
 */
public interface DlnaSimpleDeviceService extends DlnaService {
}
