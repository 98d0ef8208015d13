package com.motorola.android.dlna.httpclient;

/**
 * The header instruction of an HTTP request of {@link DlnaHttpClient}: the caller sets size (the
 * bytes wanted from the next read), the open call fills handle, statusCode and contentLength
 * (-1 when the server gives none).
 */
public class DlnaHttpHeaderInstr {
	public int handle;
	public int statusCode;
	public int contentLength;
	public int size;
}
