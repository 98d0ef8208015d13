package com.motorola.android.dlna.virtualdir;

import com.motorola.android.dlna.DlnaException;
import com.motorola.android.dlna.DlnaInterface;

/**
 * The virtual directories that the service's HTTP server publishes. A request for a file in
 * them comes to the service's Handler, and is answered with the request's event id.
 */
public interface DlnaVdInterface extends DlnaInterface {
	public void addVirtualDir(String dirName) throws DlnaException;
	public void removeVirtualDir(String dirName) throws DlnaException;
	public void removeAllVirtualDirs() throws DlnaException;
	public String getServerIpAddress() throws DlnaException;
	public int getServerPort() throws DlnaException;
	/**
	 * Answers a file request with the physical file resPath that serves logicalPath.
	 */
	public void getFileInfoResult(int eventId, int result, String logicalPath, String resPath) throws DlnaException;
	public void getFileInfoResult(int eventId, int result, String logicalPath, String resPath, int type, String fileSize, String mimeType, String modificationDate, boolean isImported) throws DlnaException;
	public void openFileResult(int eventId, int fileHandle) throws DlnaException;
	public void readFileResult(int eventId, int fileHandle, int actulSize, byte[] buffer) throws DlnaException;
	public void writeFileResult(int eventId, int result, int writtenSize) throws DlnaException;
	public void seekFileResult(int eventId, int result) throws DlnaException;
	public void closeFileResult(int eventId, int result) throws DlnaException;
}
