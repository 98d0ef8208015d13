package com.motorola.android.dlna;

/**
 * An interface of a started service, as returned by its getInterface(name).
 */
public interface DlnaInterface {

	/**
	 * @return the name getInterface takes for this interface
	 */
	public String getInterfaceName();
}
