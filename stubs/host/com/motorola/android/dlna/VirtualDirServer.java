/*
 * Maps each virtual directory to the service that added it, and pairs each served request with its
 * answer through a pending future keyed by a running request number. The server starts lazily on
 * the first port() or add() call, on a system-chosen port. A request whose answer does not arrive
 * within ten seconds is dropped from the pending map and served as 404.
 */
package com.motorola.android.dlna;

import com.motorola.android.dlna.virtualdir.DlnaVdGetFileInfoRequestEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the dlnajni stand-in (see {@link ShadowDlnaNative}): the HTTP server of the virtual
 * directories, on 127.0.0.1, one for all services. A GET or HEAD of /<dir>/<path> posts event 150
 * (type 0, logical path "/<dir>/<path>") to the service that added <dir>, waits for its
 * getFileInfoResult and serves the physical file it names, with byte ranges; an unknown
 * directory, a failed answer or a missing file is 404.
 */
class VirtualDirServer {

	static final String HOST = "127.0.0.1";
	private static final Map<String, Integer> sDirs = new HashMap<String, Integer>();
	private static final Map<Integer, CompletableFuture<String[]>> sPending = new HashMap<Integer, CompletableFuture<String[]>>();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static HttpServer sServer;
	private static int sNextRequest = 1;

	static synchronized int port() throws DlnaException {
		if (sServer == null) {
			try {
				sServer = HttpServer.create(new InetSocketAddress(HOST, 0), 16);
			} catch (IOException e) {
				throw new DlnaException(e.toString(), -107);
			}
			sServer.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "dlnajni http");
				t.setDaemon(true);
				return t;
			}));
			sServer.createContext("/", VirtualDirServer::serve);
			sServer.start();
		}
		return sServer.getAddress().getPort();
	}

	static synchronized void add(String dir, int serviceId) throws DlnaException {
		port();
		sDirs.put(dir, serviceId);
	}

	static synchronized void remove(String dir, int serviceId) {
		sDirs.remove(dir, serviceId);
	}

	static synchronized void removeAll(int serviceId) {
		for (Iterator<Integer> it = sDirs.values().iterator(); it.hasNext(); ) {
			if (it.next() == serviceId) {
				it.remove();
			}
		}
	}

	static void answer(int requestId, int rc, String physicalPath, String mimeType) throws DlnaException {
		CompletableFuture<String[]> f;
		synchronized (VirtualDirServer.class) {
			f = sPending.remove(requestId);
		}
		if (f == null) {
			throw new DlnaException("No such request!", -4);
		}
		f.complete(rc == 0 ? new String[] {physicalPath, mimeType} : null);
	}

	private static void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String[] part = path.split("/", 3);
			File file = null;
			String mime = null;
			CompletableFuture<String[]> f = new CompletableFuture<String[]>();
			Integer owner;
			int request;
			synchronized (VirtualDirServer.class) {
				owner = part.length == 3 ? sDirs.get(part[1]) : null;
				request = sNextRequest++;
				if (owner != null) {
					sPending.put(request, f);
				}
			}
			if (owner != null) {
				ShadowDlnaNative.post(new DlnaVdGetFileInfoRequestEvent(owner, request, 0, path));
				String[] info = null;
				try {
					info = f.get(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					synchronized (VirtualDirServer.class) {
						sPending.remove(request);
					}
				}
				if (info != null && info[0] != null) {
					file = new File(info[0]);
					mime = info[1] != null ? info[1] : URLConnection.guessContentTypeFromName(info[0]);
				}
			}
			if (file == null || !file.isFile()) {
				x.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length(), from = 0, to = length - 1;
			Matcher m = RANGE.matcher(String.valueOf(x.getRequestHeaders().getFirst("Range")));
			boolean ranged = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
			if (ranged) {
				if (m.group(1).isEmpty()) {
					from = Math.max(0, length - Long.parseLong(m.group(2)));
				} else {
					from = Long.parseLong(m.group(1));
					to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
				}
				if (from > to) {
					x.getResponseHeaders().set("Content-Range", "bytes */" + length);
					x.sendResponseHeaders(416, -1);
					return;
				}
				x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
			x.getResponseHeaders().set("Content-Type", mime != null ? mime : "application/octet-stream");
			x.getResponseHeaders().set("Accept-Ranges", "bytes");
			long count = to - from + 1;
			boolean head = "HEAD".equals(x.getRequestMethod());
			x.sendResponseHeaders(ranged ? 206 : 200, head ? -1 : count == 0 ? -1 : count);
			if (head) {
				return;
			}
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = x.getResponseBody()) {
				in.seek(from);
				byte[] buf = new byte[8192];
				for (int r; count > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= r) {
					out.write(buf, 0, r);
				}
			}
		} finally {
			x.close();
		}
	}
}
