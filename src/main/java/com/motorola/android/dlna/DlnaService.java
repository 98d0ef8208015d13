package com.motorola.android.dlna;

/**
 * A service of the Dlna SDK, as created by {@link DlnaManager#createService(String)}.
 */
public interface DlnaService {

	/**
	 * @return the version of the service module
	 */
	public String version();

	/**
	 * @return true between a successful start and stop
	 */
	public boolean isRunning();

	/**
	 * Stops the service; does nothing if it is not started.
	 */
	public void stop() throws DlnaException;
}
