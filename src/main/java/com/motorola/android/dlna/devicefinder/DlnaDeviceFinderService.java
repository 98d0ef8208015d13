package com.motorola.android.dlna.devicefinder;

import android.content.Context;
import android.os.Handler;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaService;

/**
 * Finds the Dlna devices of the network. Devices added or removed, and the results of scan,
 * find and wakeup, come to the Handler given to start().
 */
public interface DlnaDeviceFinderService extends DlnaService {

	public void start(Context context, Handler callback, String networkInterface) throws DlnaException;

	public void scan(int deviceType, int serialNumber) throws DlnaException;

	public void find(int deviceType, String deviceUdn, int serialNumber) throws DlnaException;

	public void wakeup(String deviceUdn, String deviceMac, int serialNumber) throws DlnaException;

	public DlnaDfDeviceProperties[] getDeviceList(int deviceType) throws DlnaException;

	public int getDeviceCount(int deviceType) throws DlnaException;

	public DlnaDfDeviceProperties getDeviceProperties(String deviceUdn) throws DlnaException;
}
