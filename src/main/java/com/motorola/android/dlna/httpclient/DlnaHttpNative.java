/*
 * Carries out the GET and HEAD transfers of DlnaHttpClient on HttpURLConnection. Each open
 * connection is kept in a static map under an integer handle. An open call connects, retrying on
 * IOException, and fills the header's status, length and handle. Reads find the connection by
 * header.handle, and close removes and disconnects it. An unknown handle fails with -4, and I/O
 * failures fail with -107.
 */
package com.motorola.android.dlna.httpclient;

import com.motorola.android.dlna.DlnaException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The HTTP transfers behind {@link DlnaHttpClient}, on HttpURLConnection. Connections are kept
 * by the handle that the open call writes into the header. Only GET and HEAD are carried out:
 * POST bodies, persistent links and DSCP marking have no caller and fail with -4.
 */
class DlnaHttpNative {

	/**
	 * Every access locks this map, and sNextHandle is changed only while holding the same lock.
	 */
	private static final HashMap<Integer, HttpURLConnection> sConnections = new HashMap<Integer, HttpURLConnection>();
	/**
	 * Starts at 1, so 0, the header's value before an open, names no connection.
	 */
	private static int sNextHandle = 1;

	static void openHttpGet(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
		open("GET", url, count, timerValue, header);
	}

	static void openHttpHead(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
		open("HEAD", url, count, timerValue, header);
	}

	/**
	 * Returns at most header.size bytes of the body, or null at its end.
	 */
	static byte[] readHttpGet(int handle, DlnaHttpHeaderInstr header) throws DlnaException {
		// Fails with -4 when the header's handle was never opened or is already closed.
		HttpURLConnection c = connection(header.handle);
		try {
			InputStream in = c.getInputStream();
			// At least one byte, so a size of 0 or less still reads and can tell data from the end
			// of the body.
			byte[] buf = new byte[Math.max(header.size, 1)];
			int n = 0, r = 0;
			// Keeps reading until the buffer is full or read returns -1 or 0, so short network
			// chunks don't end the call early. For example, size 4096 with chunks of 1500, 1500
			// and 1096 gives one 4096-byte result.
			while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
				n += r;
			}
			// Nothing read means the body has ended, and null tells the caller so.
			if (n == 0) {
				return null;
			}
			// An exact-size copy lets the caller take the byte count from data.length.
			byte[] data = new byte[n];
			System.arraycopy(buf, 0, data, 0, n);
			return data;
		} catch (IOException e) {
			throw new DlnaException(e.toString(), -107);
		}
	}

	static void closeHttpGet(int handle) throws DlnaException {
		close(handle);
	}

	static void closeHttpHead(int handle) throws DlnaException {
		close(handle);
	}

	static void openHttpPersistentLink(String url, DlnaHttpHeaderInstr header) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	static void closeHttpPersistentLink(int handle) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	static void openHttpPost(String url, int count, int timerValue, DlnaHttpHeaderInstr header) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	static void writeHttpPost(DlnaHttpHeaderInstr header, int handle) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	static void closeHttpPost(DlnaHttpHeaderInstr header, int handle) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	static void setHttpDscp(int media) throws DlnaException {
		throw new DlnaException("Not supported!", -4);
	}

	/**
	 * count is the number of retries (none when negative); timerValue is in 100 ms, -1 the default.
	 */
	private static void open(String method, String url, int count, int timerValue, DlnaHttpHeaderInstr header)
			throws DlnaException {
		IOException failure = null;
		// count 2 gives three attempts (0, 1, 2), and any negative count gives one.
		for (int attempt = 0; attempt <= Math.max(count, 0); attempt++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setRequestMethod(method);
				// For example, 50 gives 5000 ms for both connect and read, while -1 or 0 keep
				// HttpURLConnection's defaults.
				if (timerValue > 0) {
					c.setConnectTimeout(timerValue * 100);
					c.setReadTimeout(timerValue * 100);
				}
				// getResponseCode sends the request and waits for the headers, so an unreachable
				// server fails here and starts another attempt.
				header.statusCode = c.getResponseCode();
				header.contentLength = c.getContentLength();
				// A handle is taken only after a response came, so failed attempts use none and
				// leave header.handle unchanged.
				synchronized (sConnections) {
					header.handle = sNextHandle++;
					sConnections.put(header.handle, c);
				}
				return;
			} catch (IOException e) {
				failure = e;
			}
		}
		// Reached only when every attempt threw, so failure holds the last IOException.
		throw new DlnaException(String.valueOf(failure), -107);
	}

	private static HttpURLConnection connection(int handle) throws DlnaException {
		synchronized (sConnections) {
			HttpURLConnection c = sConnections.get(handle);
			if (c == null) {
				throw new DlnaException("Invalid handle!", -4);
			}
			return c;
		}
	}

	private static void close(int handle) throws DlnaException {
		HttpURLConnection c;
		synchronized (sConnections) {
			// Removing under the lock means a second close of the same handle finds nothing and
			// fails with -4.
			c = sConnections.remove(handle);
		}
		if (c == null) {
			throw new DlnaException("Invalid handle!", -4);
		}
		c.disconnect();
	}
}
