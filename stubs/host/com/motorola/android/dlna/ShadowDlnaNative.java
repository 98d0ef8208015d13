package com.motorola.android.dlna;

import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpObjectProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpResourceProperties;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpServiceStoppedEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpSubscribeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpUnsubscribeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.DlnaAvcpValueRange;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetPositionInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpGetTransportInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpNextResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPauseResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPlayResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpPreviousResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpSeekResultEvent;
import com.motorola.android.dlna.avcontrolpoint.avt.DlnaAvcpStopResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpGetProtocolInfoResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpPlayToResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpSubscribeSessionResultEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpTransportStateUpdateEvent;
import com.motorola.android.dlna.avcontrolpoint.cms.DlnaAvcpUnsubscribeSessionResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpGetVolumeResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetMuteResultEvent;
import com.motorola.android.dlna.avcontrolpoint.rcs.DlnaAvcpSetVolumeResultEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceAddedEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfDeviceProperties;
import com.motorola.android.dlna.devicefinder.DlnaDfFindResultEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfScanCompleteEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfServiceStoppedEvent;
import com.motorola.android.dlna.devicefinder.DlnaDfWakeupResultEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsAccessEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsBrowseRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsDeviceReadyEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsObjectMetaData;
import com.motorola.android.dlna.mediaserver.DlnaMsSearchRequestEvent;
import com.motorola.android.dlna.mediaserver.DlnaMsServiceStoppedEvent;
import com.motorola.android.dlna.utility.DlnaDeviceIcon;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

/**
 * Stand-in for the native library dlnajni (the DLNA stack behind DlnaNative), for Robolectric:
 * a shadow of DlnaNative, which stays as written. Each start* call returns a
 * new service id; every result comes back as an event, headed by that id, from the blocking
 * recvEvent. The network is simulated: its renderers and servers come from the settings file
 * named by the system property "dlnajni.network" (see stubs/host/dlnajni-network.properties);
 * a renderer accepts what its sink protocol info lists, fetches the played URL and keeps a
 * transport state and position; a video or music track ends at its duration (STOPPED). A
 * renderer answers after the network's round trip ("roundtrip.ms" in the settings file), on the
 * network's own thread, as a real stack's answers come back while
 * the caller goes on. Virtual directories are served by {@link VirtualDirServer}, a
 * real HTTP server on 127.0.0.1. What a renderer is told (play-to, transport states) is printed,
 * lines headed "dlnajni renderer". A simulated client browses or searches a media server through
 * {@link #browse} and {@link #search}, under the server's access rules; the host drives one
 * by the broadcast {@link #CLIENT_ACTION}. A media server advertises the device name that it was
 * started (or restarted) with. The simple device, which
 * nothing starts, is left to Robolectric's no-op.
 */
@Implements(value = DlnaNative.class, isInAndroidSdk = false)
public class ShadowDlnaNative {

	static final LinkedBlockingQueue<DlnaEvent> sEvents = new LinkedBlockingQueue<DlnaEvent>();
	private static final Map<Integer, Character> sServices = new HashMap<Integer, Character>();
	private static final Map<Integer, Session> sSessions = new HashMap<Integer, Session>();
	/** The last session opened on each renderer, by UDN. */
	private static final Map<String, Session> sLastSessions = new HashMap<String, Session>();
	private static int sNextId = 1;
	/** The device name each media server advertises, by its id. */
	private static final Map<Integer, String> sServerNames = new HashMap<Integer, String>();

	/** A device of the simulated network. */
	static class Device {
		int type;
		String udn, name, mac, sink;
	}

	/** A play-to session on a simulated renderer. */
	public static class Session {
		int avcp;
		Device renderer;
		public DlnaAvcpResourceProperties res;
		DlnaAvcpObjectProperties obj;
		public volatile String state = "STOPPED";
		long positionMs, playingSince;
		int volume = 50;
		/** Bytes the renderer fetched from the played URL, -1 while it has not. */
		public volatile long fetched = -1;
	}

	/** The network's thread, on which renderers' answers come back. */
	private static final ScheduledExecutorService sNetwork = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "dlnajni network");
		t.setDaemon(true);
		return t;
	});

	@Implementation
	protected static void __staticInitializer__() {
		// no library to load
	}

	static void post(DlnaEvent event) {
		sEvents.add(event);
	}

	/** A renderer's answer: the events come back in order, one round trip after the request. */
	private static void answer(DlnaEvent... events) {
		sNetwork.schedule(() -> {
			for (DlnaEvent e : events) {
				post(e);
			}
		}, Long.parseLong(settings().getProperty("roundtrip.ms", "0")), TimeUnit.MILLISECONDS);
	}

	private static synchronized int startService(char kind) {
		int id = sNextId++;
		sServices.put(id, kind);
		return id;
	}

	private static synchronized void check(int id, char kind) throws DlnaException {
		Character k = sServices.get(id);
		if (k == null || k != kind) {
			throw new DlnaException("Service not started yet!", -29);
		}
	}

	private static synchronized void stopService(int id, char kind) throws DlnaException {
		check(id, kind);
		sServices.remove(id);
		sAccess.remove(id);
		sFiltered.remove(id);
		VirtualDirServer.removeAll(id);
	}

	/** The settings file "dlnajni.network" (none: an empty network). */
	private static Properties settings() {
		Properties p = new Properties();
		String file = System.getProperty("dlnajni.network");
		if (file != null) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("dlnajni.network: " + e);
			}
		}
		return p;
	}

	/** The devices of the settings file, of one type (0: all). */
	static List<Device> devices(int type) {
		List<Device> list = new ArrayList<Device>();
		Properties p = settings();
		for (String key : new java.util.TreeSet<String>(p.stringPropertyNames())) {
			if (!key.startsWith("device.")) {
				continue;
			}
			String[] f = p.getProperty(key).split(";", -1);
			Device d = new Device();
			d.type = Integer.parseInt(f[0].trim());
			d.udn = f[1].trim();
			d.name = f[2].trim();
			d.mac = f[3].trim();
			d.sink = f.length > 4 ? f[4].trim() : "";
			if (type == 0 || d.type == type) {
				list.add(d);
			}
		}
		return list;
	}

	private static Device device(String udn) {
		for (Device d : devices(0)) {
			if (d.udn.equals(udn)) {
				return d;
			}
		}
		return null;
	}

	private static DlnaDfDeviceProperties properties(Device d) {
		return new DlnaDfDeviceProperties(d.type, true, false, false, d.udn, d.name, "1.0", null, null,
				d.mac, 0, null, null);
	}

	private static void announce(int id, int type) {
		for (Device d : devices(type)) {
			post(new DlnaDfDeviceAddedEvent(id, d.type, false, false, d.udn, d.mac, d.name, 0, "", null));
		}
	}

	// ---- events

	@Implementation
	public static DlnaEvent recvEvent() throws DlnaException {
		try {
			return sEvents.take();
		} catch (InterruptedException e) {
			throw new DlnaException("Channel interrupted!", -802);
		}
	}

	@Implementation
	public static void closeChannel() {
		// the queue stays: the next start opens a new event loop on it
	}

	@Implementation
	public static synchronized void shutdown(String instance) throws DlnaException {
		for (int id : sServices.keySet()) {
			post(new DlnaShutdownNotificationEvent(id, instance));
			VirtualDirServer.removeAll(id);
		}
		sServices.clear();
	}

	// ---- device finder

	@Implementation
	public static int startDF(String unid) throws DlnaException {
		int id = startService('D');
		announce(id, 0);
		return id;
	}

	@Implementation
	public static void stopDF(int id) throws DlnaException {
		stopService(id, 'D');
		post(new DlnaDfServiceStoppedEvent(id));
	}

	@Implementation
	public static void scan(int id, int deviceType, int serialNumber) throws DlnaException {
		check(id, 'D');
		announce(id, deviceType);
		post(new DlnaDfScanCompleteEvent(id, 0, serialNumber, deviceType));
	}

	@Implementation
	public static void find(int id, int deviceType, String udn, int serialNumber) throws DlnaException {
		check(id, 'D');
		Device d = device(udn);
		post(new DlnaDfFindResultEvent(id, d != null && d.type == deviceType ? 0 : -107, serialNumber, udn));
	}

	@Implementation
	public static void wakeup(int id, String udn, String mac, int serialNumber) throws DlnaException {
		check(id, 'D');
		Device d = device(udn);
		post(new DlnaDfWakeupResultEvent(id, d != null && d.mac.equals(mac) ? 0 : -107, serialNumber, udn, mac));
	}

	@Implementation
	public static DlnaDfDeviceProperties[] getDeviceList(int id, int deviceType) throws DlnaException {
		check(id, 'D');
		List<Device> list = devices(deviceType);
		DlnaDfDeviceProperties[] result = new DlnaDfDeviceProperties[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = properties(list.get(i));
		}
		return result;
	}

	// ---- media server and virtual directories

	@Implementation
	public static int startMS(String nif, String name, int mode, String udn, String actions, String status,
			String protocolInfo, DlnaDeviceIcon[] icons) throws DlnaException {
		int id = startService('M');
		synchronized (ShadowDlnaNative.class) {
			sServerNames.put(id, name);
		}
		post(new DlnaMsDeviceReadyEvent(id));
		listenForClient();
		return id;
	}

	@Implementation
	public static void restartMS(int id, String nif, String name, int mode, String udn, String actions,
			String status, String protocolInfo) throws DlnaException {
		check(id, 'M');
		synchronized (ShadowDlnaNative.class) {
			sServerNames.put(id, name);
		}
		post(new DlnaMsDeviceReadyEvent(id));
	}

	@Implementation
	public static void stopMS(int id) throws DlnaException {
		stopService(id, 'M');
		post(new DlnaMsServiceStoppedEvent(id));
	}

	private static synchronized void checkVd(int id) throws DlnaException {
		Character k = sServices.get(id);
		if (k == null || (k != 'M' && k != 'A')) {
			throw new DlnaException("Service not started yet!", -29);
		}
	}

	@Implementation
	public static void addVirtualDir(int id, String dir) throws DlnaException {
		checkVd(id);
		VirtualDirServer.add(dir, id);
	}

	@Implementation
	public static void removeVirtualDir(int id, String dir) throws DlnaException {
		checkVd(id);
		VirtualDirServer.remove(dir, id);
	}

	@Implementation
	public static String getServerIpAddress(int id) throws DlnaException {
		checkVd(id);
		return VirtualDirServer.HOST;
	}

	@Implementation
	public static int getServerPort(int id) throws DlnaException {
		checkVd(id);
		return VirtualDirServer.port();
	}

	/** The answer to event 150 (callers pass rc, logical path, physical path). */
	@Implementation
	public static void getFileInfoResult(int id, int requestId, int rc, String logicalPath, String physicalPath)
			throws DlnaException {
		checkVd(id);
		VirtualDirServer.answer(requestId, rc, physicalPath, null);
	}

	@Implementation
	public static void getFileInfoResult(int id, int requestId, int rc, String logicalPath, String physicalPath,
			int profile, String size, String mimeType, String changeTime, boolean convert) throws DlnaException {
		checkVd(id);
		VirtualDirServer.answer(requestId, rc, physicalPath, mimeType);
	}

	@Implementation
	public static synchronized void enableDeviceFilter(int id, boolean enable) throws DlnaException {
		check(id, 'M');
		if (enable) {
			sFiltered.add(id);
		} else {
			sFiltered.remove(id);
		}
	}

	private static synchronized Map<String, Integer> rules(int id) throws DlnaException {
		check(id, 'M');
		if (!sAccess.containsKey(id)) {
			sAccess.put(id, new HashMap<String, Integer>());
		}
		return sAccess.get(id);
	}

	/** A rule for a MAC (ff:ff:ff:ff:ff:ff: every MAC): 0 lets it in, 1 keeps it out. */
	@Implementation
	public static synchronized void setAccessPermission(int id, String mac, String description, int permission)
			throws DlnaException {
		rules(id).put(mac, permission);
	}

	@Implementation
	public static synchronized void clearAccessPermission(int id, int permission) throws DlnaException {
		rules(id).values().removeIf(p -> p == permission);
	}

	@Implementation
	public static synchronized void clearAccessPermission(int id, String mac) throws DlnaException {
		rules(id).remove(mac);
	}

	/** A media server's answer to a simulated client's browse or search. */
	public static class Reply {
		public int errorCode, totalMatches, numberReturned;
		public String updateId;
		public DlnaMsObjectMetaData[] objects;
	}

	private static final Map<Integer, CompletableFuture<Reply>> sClientRequests = new HashMap<Integer, CompletableFuture<Reply>>();

	/** Per media server: the access rules by MAC, and whether its device filter applies them. */
	private static final Map<Integer, Map<String, Integer>> sAccess = new HashMap<Integer, Map<String, Integer>>();
	private static final java.util.Set<Integer> sFiltered = new java.util.HashSet<Integer>();
	private static final String ANY = "ff:ff:ff:ff:ff:ff";

	/**
	 * A client of the network (mac, name, HTTP user agent) browses the media server msId (browseFlag 1:
	 * the children of objectId, 0: its own metadata). The stack tells an Xbox from its user agent:
	 * its requests carry client type 0, every other client's 1. While the server filters devices,
	 * each request is first announced (event 202), and is refused (-401) when the client's rule,
	 * or else the rule for every MAC (ff:ff:ff:ff:ff:ff), is 1. Blocks until the server answers,
	 * so call it off the main thread.
	 */
	public static Reply browse(int msId, String mac, String name, String agent, String objectId, int browseFlag,
			int start, int count) throws Exception {
		return ask(msId, mac, name, agent, request -> new DlnaMsBrowseRequestEvent(msId, request, objectId,
				browseFlag, start, count, "", cpType(agent)));
	}

	/** A client searches the media server msId, as {@link #browse}. */
	public static Reply search(int msId, String mac, String name, String agent, String objectId, String criteria,
			int start, int count) throws Exception {
		return ask(msId, mac, name, agent, request -> new DlnaMsSearchRequestEvent(msId, request, objectId,
				criteria, start, count, "", cpType(agent)));
	}

	private static int cpType(String agent) {
		return agent.toUpperCase().contains("XBOX") ? 0 : 1;
	}

	private static Reply ask(int msId, String mac, String name, String agent, IntFunction<DlnaEvent> event)
			throws Exception {
		CompletableFuture<Reply> reply = new CompletableFuture<Reply>();
		int request = clientRequest(msId, mac, name, agent, reply);
		if (request < 0) {
			Reply r = new Reply();
			r.errorCode = -401;
			return r;
		}
		post(event.apply(request));
		return reply.get(10, TimeUnit.SECONDS);
	}

	/** A new request id, or -1 when the access rules refuse the client. */
	private static synchronized int clientRequest(int msId, String mac, String name, String agent,
			CompletableFuture<Reply> reply) throws DlnaException {
		check(msId, 'M');
		Map<String, Integer> rules = rules(msId);
		if (sFiltered.contains(msId)) {
			post(new DlnaMsAccessEvent(msId, mac, name, agent, VirtualDirServer.HOST));
			Integer rule = rules.containsKey(mac) ? rules.get(mac) : rules.get(ANY);
			if (rule != null && rule == 1) {
				return -1;
			}
		}
		int request = sNextId++;
		sClientRequests.put(request, reply);
		return request;
	}

	@Implementation
	public static void browseResult(int id, int requestId, int errorCode, int totalMatches, int numberReturned,
			String updateId, DlnaMsObjectMetaData[] objects) throws DlnaException {
		check(id, 'M');
		CompletableFuture<Reply> f;
		synchronized (ShadowDlnaNative.class) {
			f = sClientRequests.remove(requestId);
		}
		if (f == null) {
			throw new DlnaException("No such request!", -4);
		}
		Reply r = new Reply();
		r.errorCode = errorCode;
		r.totalMatches = totalMatches;
		r.numberReturned = numberReturned;
		r.updateId = updateId;
		r.objects = objects;
		f.complete(r);
	}

	/**
	 * The host's broadcast (the start command's +broadcast=) that sends the network's client (the
	 * settings file's "client": user agent;name;MAC) to the last media server started: it browses
	 * the root and then the folders below it, breadth first, until one holds a picture, which it
	 * downloads over HTTP. It prints what it got, lines headed "dlnajni client".
	 */
	public static final String CLIENT_ACTION = "com.motorola.android.dlna.host.CLIENT";
	private static Application sClientApp;

	private static synchronized void listenForClient() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != sClientApp) {
			sClientApp = app;
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Thread t = new Thread(ShadowDlnaNative::client, "dlnajni client");
					t.setDaemon(true);
					t.start();
				}
			}, new IntentFilter(CLIENT_ACTION));
		}
	}

	private static void client() {
		String[] c = settings().getProperty("client", "DLNA player;Bedroom Player;02:00:00:00:00:03").split(";");
		String head = "dlnajni client " + c[1] + " (" + c[0] + "): ";
		try {
			int msId = 0;
			synchronized (ShadowDlnaNative.class) {
				for (Map.Entry<Integer, Character> e : sServices.entrySet()) {
					msId = e.getValue() == 'M' ? Math.max(msId, e.getKey()) : msId;
				}
				head += "server \"" + sServerNames.get(msId) + "\": ";
			}
			java.util.Deque<String> folders = new java.util.ArrayDeque<String>(List.of("0"));
			for (int browsed = 0; !folders.isEmpty() && browsed < 8; browsed++) {
				String folder = folders.poll();
				Reply r = browse(msId, c[2], c[1], c[0], folder, 1, 0, 0);
				StringBuilder titles = new StringBuilder();
				DlnaMsObjectMetaData picture = null;
				for (int i = 0; r.objects != null && i < r.numberReturned; i++) {
					DlnaMsObjectMetaData o = r.objects[i];
					titles.append(i == 0 ? "" : ", ").append(o.title);
					if (o.resourceProperties == null || o.resourceProperties.length == 0) {
						folders.add(o.objectID);
					} else if (picture == null && String.valueOf(o.resourceProperties[0].mimeType).startsWith("image/")) {
						picture = o;
					}
				}
				System.out.println(head + "browse " + folder + ": " + (r.errorCode != 0 ? "error " + r.errorCode
						: r.totalMatches + " found: " + titles));
				if (r.errorCode != 0) {
					return;
				}
				if (picture != null) {
					String url = picture.resourceProperties[0].logicalFileName;
					byte[] body;
					try (InputStream in = new URL(url).openStream()) {
						body = in.readAllBytes();
					}
					System.out.println(head + "GET " + url + ": " + body.length + " bytes, MD5 "
							+ String.format("%032x", new java.math.BigInteger(1,
									java.security.MessageDigest.getInstance("MD5").digest(body)))
							+ " (" + picture.title + ")");
					return;
				}
			}
		} catch (Exception e) {
			System.out.println(head + e);
		}
	}

	@Implementation
	public static void searchResult(int id, int requestId, int errorCode, int totalMatches, int numberReturned,
			String updateId, DlnaMsObjectMetaData[] objects) throws DlnaException {
		browseResult(id, requestId, errorCode, totalMatches, numberReturned, updateId, objects);
	}

	// ---- AV control point

	@Implementation
	public static int startAVCP(String unid) throws DlnaException {
		return startService('A');
	}

	@Implementation
	public static void stopAVCP(int id) throws DlnaException {
		stopService(id, 'A');
		post(new DlnaAvcpServiceStoppedEvent(id));
	}

	/** Subscriptions to a device's events: refused for a device the network does not hold. */
	@Implementation
	public static void subscribe(int id, String udn, String serviceId, int timeout) throws DlnaException {
		check(id, 'A');
		answer(new DlnaAvcpSubscribeResultEvent(id, device(udn) != null ? 0 : -107, 0, udn, serviceId));
	}

	@Implementation
	public static void unsubscribe(int id, String udn, String serviceId, int timeout) throws DlnaException {
		check(id, 'A');
		answer(new DlnaAvcpUnsubscribeResultEvent(id, device(udn) != null ? 0 : -107, 0, udn, serviceId));
	}

	@Implementation
	public static void getProtocolInfo(int id, String udn, int serialNumber) throws DlnaException {
		check(id, 'A');
		Device d = device(udn);
		answer(new DlnaAvcpGetProtocolInfoResultEvent(id, d != null && d.type == 3 ? 0 : -107, serialNumber, udn,
				"", d != null ? d.sink : ""));
	}

	/** True when one of the renderer's sink entries takes the resource's protocol and MIME type. */
	static boolean accepts(Device renderer, String protocolInfo) {
		String[] res = protocolInfo == null ? new String[0] : protocolInfo.split(":");
		if (res.length < 3) {
			return false;
		}
		for (String entry : renderer.sink.split(",")) {
			String[] s = entry.trim().split(":");
			if (s.length >= 3 && s[0].equals(res[0]) && (s[2].equals("*") || s[2].equalsIgnoreCase(res[2]))) {
				return true;
			}
		}
		return false;
	}

	/** Play-to a renderer: opens a session (callers pass msUdn and mrUdn in the volume slots). */
	@Implementation
	public static void playTo(int id, DlnaAvcpResourceProperties res, DlnaAvcpObjectProperties obj, String msUdn,
			String mrUdn, int serialNumber) throws DlnaException {
		check(id, 'A');
		Device d = device(mrUdn);
		int rc = 0, session = -1;
		if (d == null || d.type != 3) {
			rc = -107;
		} else if (res == null || !accepts(d, res.protocolInfo())) {
			rc = -550;
		} else {
			Session s = new Session();
			s.avcp = id;
			s.renderer = d;
			s.res = res;
			s.obj = obj;
			synchronized (ShadowDlnaNative.class) {
				session = sNextId++;
				sSessions.put(session, s);
				sLastSessions.put(mrUdn, s);
			}
			System.out.println("dlnajni renderer " + d.name + ": playTo " + res.URL() + " (" + obj.title() + ")");
		}
		answer(new DlnaAvcpPlayToResultEvent(id, rc, serialNumber, session, msUdn, mrUdn));
	}

	private static synchronized Session session(int sessionId) throws DlnaException {
		Session s = sSessions.get(sessionId);
		if (s == null) {
			throw new DlnaException("Invalid session!", -4);
		}
		return s;
	}

	/** The session of a play-to, for tests that look at what the renderer got. */
	public static Session getSession(int sessionId) throws DlnaException {
		return session(sessionId);
	}

	/** The last session opened on a renderer, or null: what it was last told to play. */
	public static synchronized Session lastSession(String rendererUdn) {
		return sLastSessions.get(rendererUdn);
	}

	@Implementation
	public static synchronized void terminateSession(int id, int sessionId) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		sSessions.remove(sessionId);
	}

	/** Subscribes to a session's events (the renderer tells its state changes in any case; callers pass
	 * their serial in the timeout slot). */
	@Implementation
	public static void subscribeSession(int id, int sessionId, String serviceId, int timeout) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		answer(new DlnaAvcpSubscribeSessionResultEvent(id, 0, timeout, sessionId, serviceId));
	}

	@Implementation
	public static void unsubscribeSession(int id, int sessionId, String serviceId, int timeout)
			throws DlnaException {
		check(id, 'A');
		session(sessionId);
		answer(new DlnaAvcpUnsubscribeSessionResultEvent(id, 0, timeout, sessionId, serviceId));
	}

	/** The seek units the renderer takes (see {@link #seek}). */
	@Implementation
	public static String[] getAvailableSeekMode(int id, int sessionId) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		return new String[] {"REL_TIME", "ABS_TIME"};
	}

	private static long position(Session s) {
		long p = s.positionMs + ("PLAYING".equals(s.state) ? System.currentTimeMillis() - s.playingSince : 0);
		return durationMs(s) > 0 ? Math.min(p, durationMs(s)) : p;
	}

	/** The track's duration ("H:MM:SS", a fraction allowed) in ms; 0 when it has none, as a picture. */
	static long durationMs(Session s) {
		String d = s.res.duration();
		if (d == null || !d.matches("\\d+:\\d\\d:\\d\\d(\\.\\d+)?")) {
			return 0;
		}
		String[] t = d.split(":");
		return (long) (1000 * (Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Double.parseDouble(t[2])));
	}

	/**
	 * A playing track (a video or music) ends at its duration: the renderer stops and reports the
	 * STOPPED state, as a renderer does. Checked again when due, as a seek or pause may have moved it.
	 */
	private static void endAtDuration(final int sessionId, final Session s) {
		long left;
		synchronized (s) {
			if (durationMs(s) <= 0 || !"PLAYING".equals(s.state)) {
				return;
			}
			left = durationMs(s) - position(s);
		}
		sNetwork.schedule(() -> {
			synchronized (s) {
				if (!"PLAYING".equals(s.state) || position(s) < durationMs(s)) {
					endAtDuration(sessionId, s);
					return;
				}
				synchronized (ShadowDlnaNative.class) {
					if (sSessions.get(sessionId) != s) {
						return;
					}
				}
				s.positionMs = 0;
				s.state = "STOPPED";
			}
			System.out.println("dlnajni renderer " + s.renderer.name + ": end of track, STOPPED");
			post(new DlnaAvcpTransportStateUpdateEvent(s.avcp, sessionId, "STOPPED"));
		}, left, TimeUnit.MILLISECONDS);
	}

	/** A transport action: its result event, then the renderer's new state. */
	private static Session transport(int id, int sessionId, DlnaEvent result, String state) throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		synchronized (s) {
			s.positionMs = "STOPPED".equals(state) ? 0 : position(s);
			s.playingSince = System.currentTimeMillis();
			s.state = state;
		}
		System.out.println("dlnajni renderer " + s.renderer.name + ": " + state);
		answer(result, new DlnaAvcpTransportStateUpdateEvent(id, sessionId, state));
		return s;
	}

	static String time(long ms) {
		long t = ms / 1000;
		return String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
	}

	@Implementation
	public static void getTransportInfo(int id, int sessionId, int serialNumber) throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		answer(new DlnaAvcpGetTransportInfoResultEvent(id, 0, serialNumber, sessionId, s.state, "OK", "1"));
	}

	@Implementation
	public static void getPositionInfo(int id, int sessionId, int serialNumber) throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		String duration = s.res.duration() == null || s.res.duration().isEmpty() ? "0:00:00" : s.res.duration();
		String position = time(position(s));
		// counters are not kept: UPnP's "not implemented" value
		answer(new DlnaAvcpGetPositionInfoResultEvent(id, 0, serialNumber, sessionId, 1, duration, s.obj,
				s.res.URL(), position, position, Integer.MAX_VALUE, Integer.MAX_VALUE));
	}

	/** The renderer starts playing: it fetches the resource's URL once, as a real one would. */
	@Implementation
	public static void play(int id, int sessionId, String speed, int serialNumber) throws DlnaException {
		final Session s = transport(id, sessionId, new DlnaAvcpPlayResultEvent(id, 0, serialNumber, sessionId, speed),
				"PLAYING");
		endAtDuration(sessionId, s);
		if (s.fetched < 0) {
			s.fetched = 0;
			Thread fetch = new Thread("renderer " + s.renderer.name) {
				public void run() {
					long n = 0;
					try (InputStream in = new URL(s.res.URL()).openStream()) {
						byte[] buf = new byte[8192];
						for (int r; (r = in.read(buf)) > 0; ) {
							n += r;
						}
					} catch (IOException e) {
						n = -2;
					}
					s.fetched = n;
					System.out.println("dlnajni renderer " + s.renderer.name + ": fetched " + n + " bytes");
				}
			};
			fetch.setDaemon(true);
			fetch.start();
		}
	}

	@Implementation
	public static void pause(int id, int sessionId, int serialNumber) throws DlnaException {
		transport(id, sessionId, new DlnaAvcpPauseResultEvent(id, 0, serialNumber, sessionId), "PAUSED_PLAYBACK");
	}

	@Implementation
	public static void stop(int id, int sessionId, int serialNumber) throws DlnaException {
		transport(id, sessionId, new DlnaAvcpStopResultEvent(id, 0, serialNumber, sessionId), "STOPPED");
	}

	/** Seeks to a time ("H:MM:SS" for REL_TIME or ABS_TIME); other units are refused. */
	@Implementation
	public static void seek(int id, int sessionId, String unit, String target, int serialNumber)
			throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		int rc = -107;
		if (("REL_TIME".equals(unit) || "ABS_TIME".equals(unit)) && target != null
				&& target.matches("\\d+:\\d\\d:\\d\\d")) {
			String[] t = target.split(":");
			synchronized (s) {
				s.positionMs = 1000L * (Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60
						+ Integer.parseInt(t[2]));
				s.playingSince = System.currentTimeMillis();
			}
			endAtDuration(sessionId, s);
			rc = 0;
		}
		answer(new DlnaAvcpSeekResultEvent(id, rc, serialNumber, sessionId, unit, target));
	}

	/** A session holds one resource, so next and previous have nowhere to go. */
	@Implementation
	public static void next(int id, int sessionId, int serialNumber) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		answer(new DlnaAvcpNextResultEvent(id, -107, serialNumber, sessionId));
	}

	@Implementation
	public static void previous(int id, int sessionId, int serialNumber) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		answer(new DlnaAvcpPreviousResultEvent(id, -107, serialNumber, sessionId));
	}

	@Implementation
	public static DlnaAvcpValueRange getVolumeRange(int id, int sessionId, String channel) throws DlnaException {
		check(id, 'A');
		session(sessionId);
		return new DlnaAvcpValueRange(0, 100, 1);
	}

	@Implementation
	public static void getVolume(int id, int sessionId, String channel, int serialNumber) throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		answer(new DlnaAvcpGetVolumeResultEvent(id, 0, serialNumber, sessionId, channel, s.volume));
	}

	@Implementation
	public static void setVolume(int id, int sessionId, String channel, int volume, int serialNumber)
			throws DlnaException {
		check(id, 'A');
		Session s = session(sessionId);
		int rc = volume < 0 || volume > 100 ? -4 : 0;
		if (rc == 0) {
			s.volume = volume;
			System.out.println("dlnajni renderer " + s.renderer.name + ": volume " + volume);
		}
		answer(new DlnaAvcpSetVolumeResultEvent(id, rc, serialNumber, sessionId, channel, s.volume));
	}

	@Implementation
	public static void setMute(int id, int sessionId, String channel, boolean mute, int serialNumber)
			throws DlnaException {
		check(id, 'A');
		session(sessionId);
		answer(new DlnaAvcpSetMuteResultEvent(id, 0, serialNumber, sessionId, channel, mute));
	}
}
