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

	/**
	 * A request's instruction: the handle (0 before an open) and size, then the other request
	 * header values that the callers pass, all at their defaults (-1, 0, null), which the HTTP
	 * transfer does not send.
	 */
	public DlnaHttpHeaderInstr(int handle, String s2, String s3, int size, int i5, int i6, int i7, int i8,
			String s9, String s10, String s11, String s12, String s13, int i14, int i15, int i16, String s17) {
		this.handle = handle;
		this.size = size;
	}
}
