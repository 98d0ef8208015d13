/*
 * Keeps one Smack XMPP connection for push delivery. It reads host and credentials from the
 * configuration, drops the old connection and schedules a new connect through ReconnectManager
 * when settings change, and answers KeepAliveManager ticks by sending a whitespace keep-alive.
 * Incoming packets with app id 0 or 2 that are normal or headline messages carrying the data
 * extension are parsed into AppData. Packets with any other app id are wrapped whole. Either way,
 * each result goes to every listener whose filter matches. The connection field is written under
 * connectionLock together with connectionGeneration, so a connect that finishes after a shutdown
 * or settings change throws its result away. init must run after construction to start the first
 * connect.
 */
package com.motorola.blur.service.push;

import com.motorola.blur.push.PushDataPacketExtensionProvider.PushDataExtension;
import com.motorola.blur.push.PushDataParser;
import com.motorola.blur.push.PushDataParser.AppData;
import com.motorola.blur.push.PushDataParser.OutOfSequenceListener;
import com.motorola.blur.push.PushDataParser.ParsingException;
import com.motorola.blur.service.push.KeepAliveManager.KeepAliveListener;
import com.motorola.blur.service.push.PushDataListener.AppDataFilter;
import com.motorola.blur.service.push.PushListener.ConnectionEventListener;
import com.motorola.blur.service.push.ReconnectManager.FailedToConnectException;
import com.motorola.blur.service.push.ReconnectManager.ReconnectListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionInitializedListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppEventListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Addr;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class XMPPConnectionManager {

	/**
	 * Fixed marker placed in every debug prefix that TAG() builds.
	 */
	private static final String TAG = ">>>>>PushListener:XmppConnectionManager:";
	private static final Log logger = LogFactory.getLog(XMPPConnectionManager.class);
	private XMPPConfiguration config;

	/**
	 * Settings last applied, compared against the configuration by onConfigurationUpdate to detect
	 * a change; shutdown clears all of them except port.
	 */
	private volatile String host;
	private volatile int port;
	private volatile String serviceName;
	private volatile String userName;
	private volatile String password;

	/**
	 * Null while no connection has been accepted, and set back to null by shutdown and by a
	 * settings change. Writes happen under connectionLock; volatile lets the unlocked readers see
	 * the latest reference.
	 */
	private volatile XMPPConnection connection;
	private ReconnectManager reconnectManager;
	/**
	 * Map supplied by the caller; both packet listeners scan all its keys, so one AppData can
	 * reach several listeners.
	 */
	private HashMap<PushDataListener.AppDataFilter, PushDataListener> dataListeners;
	private ArrayList<PushListener.ConnectionEventListener> connectionListeners;
	private Object connectionLock = new Object();
	/**
	 * Incremented under connectionLock by shutdown and onConfigurationUpdate. connect compares it
	 * before and after connecting to detect that it was overtaken.
	 */
	private volatile int connectionGeneration;

	private PushDataParser parser;

	/**
	 * Same values as the literals 0 and 2 that both packet filters test.
	 */
	private final static int DEFAULTAPPID = 0;
	private final static int PUSHAPPID = 2;
	
	/**
	 * Source of connection and keep-alive settings; it also serves as the parser's sequence store,
	 * since the constructor hands it to PushDataParser.
	 */
	public interface XMPPConfiguration extends
			PushDataParser.SequenceDataStore {
		String getHost();

		int getPort();

		String getServiceName();

		String getUserName();

		String getPassword();

		String getResource();

		int getKeepAliveInterval();

		int getKeepAliveTolerance();
	}

	/**
	 * Added to each new connection in onInitialized. On close it notifies event listeners, then
	 * asks ReconnectManager for a reconnect if one is allowed.
	 */
	private class PushConnectionListener implements ConnectionListener {

		public void connectionClosed() {

			if (logger.isDebugEnabled()) {
				logger
						.debug(TAG() + "In PushConnectionListener:connectionClosed");
			}

			for (ConnectionEventListener eventListener : connectionListeners) {
				eventListener.onConnectionClosed();
			}

			// Pauses one second before the reconnect check; an interruption is only printed and
			// the method carries on.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isReconnectionAllowed()) {
				if (logger.isDebugEnabled()) {
					logger.debug(TAG() + 
							"PushConnectionListener:connectionClosed:Calling reconnect");
				}
				reconnect();
			}

			if (logger.isDebugEnabled()) {
				logger.debug(TAG() + "Out PushConnectionListener:connectionClosed");
			}

		}

		public void connectionClosedOnError(Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug(TAG() +
						"In PushConnectionListener:connectionClosedOnError");
			}

			for (ConnectionEventListener eventListener : connectionListeners) {
				eventListener.onConnectionClosedOnError();
			}

			if (isReconnectionAllowed()) {
				if(logger.isDebugEnabled()) {
					logger.debug(TAG() + 
							"PushConnectionListener:connectionClosedOnError:Calling reconnect");
				}
				reconnect();
			}

			if (logger.isDebugEnabled()) {
				logger.debug(TAG() +
						"Out PushConnectionListener:connectionClosedOnError");
			}

		}

		public void reconnectingIn(final int seconds) {
			if(logger.isDebugEnabled()) {
				logger.debug(TAG() + "PushConnectionListener:reconnectingIn:" + seconds);
			}
		}

		public void reconnectionFailed(final Exception e) {
			if(logger.isDebugEnabled()) {
				logger.debug(TAG() + 
						"PushConnectionListener:reconnectionFailed:" + e.toString());
			}
		}

		public void reconnectionSuccessful() {
			if(logger.isDebugEnabled()) {
				logger.debug(TAG() +
						"PushConnectionListener:reconnectionSuccessful");
			}

		}

		/**
		 * True only when no reconnect is pending, a connection object still exists and it is not
		 * connected. Shutdown and settings updates null the field first, which blocks the
		 * reconnect. The field is read once so both tests use the same reference.
		 */
		private boolean isReconnectionAllowed() {
			if(logger.isDebugEnabled()) {
				logger.debug(TAG() +
						"Calling PushConnectionListener:isReconnectionAllowed");
			}
			XMPPConnection conn = connection;
			return !reconnectManager.pendingReconnect()
					&& conn != null && !conn.isConnected();
		}

		/**
		 * The registered callback runs connect. Because the connection field is still set, connect
		 * reuses the existing object through connectShutdownOnException rather than building a new
		 * one. On failure it notifies onConnectionError and wraps the cause so ReconnectManager
		 * sees the attempt failed.
		 */
		private void reconnect() {
			if (logger.isDebugEnabled()) {
				logger
						.debug(TAG() + "In PushConnectionListener:reconnect");
			}
			reconnectManager
					.registerReconnectListener(new ReconnectListener() {
						public void onReconnect() throws FailedToConnectException {
						if (logger.isDebugEnabled()) {
							logger
									.debug(TAG() +
											"In PushConnectionListener:ReconnectListener:OnReconnect");
						}
						try {
							connect();
						} catch (Exception e) {
							for (ConnectionEventListener eventListener : connectionListeners) {
								eventListener.onConnectionError();
							}
							if (logger.isDebugEnabled()) {
								logger
										.debug(TAG() +
												"Error PushConnectionListener:ReconnectListener:OnReconnect:"
														+ e.toString());
							}
							throw new FailedToConnectException(e);
						} finally {
							if (logger.isDebugEnabled()) {
								logger
										.debug(TAG() +
												"Out PushConnectionListener:ReconnectListener:OnReconnect");
							}
						}
					}

					});
		}
	}

	/**
	 * Relies on PushMessageFilter having ensured the data extension exists. A ParsingException
	 * drops the whole packet, including any entries already parsed.
	 */
	private class PushMessageListener implements PacketListener {

		public void processPacket(Packet packet) {
			PushDataExtension pde = (PushDataExtension) packet.getExtension(
					"data",
					"com:motorola:blur:push:data:1");

			String data = pde.getData();

			try {
				ArrayList<PushDataParser.AppData> appDataList = parser.parse(data);

				for (PushDataParser.AppData appData : appDataList) {
					for (AppDataFilter filter : dataListeners.keySet()) {
						if (filter.matches(appData)) {
							PushDataListener listener = dataListeners
									.get(filter);
							listener.onPushDataReceived(appData);
						}
					}
				}

			} catch (ParsingException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Accepts only Message packets with app id 0 or 2, type normal or headline, and the data
	 * extension in the push namespace.
	 */
	private class PushMessageFilter implements PacketFilter {

		public boolean accept(Packet packet) {
			if ((packet.getAppID() == 0 || packet.getAppID() == 2)
					&& packet instanceof Message) {
				Message msg = (Message) packet;
				Message.Type type = msg.getType();
				if ((type == Message.Type.normal || type == Message.Type.headline)
						&& packet
								.getExtension(
										"data",
										"com:motorola:blur:push:data:1") != null) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Hands the packet's full XML and app id to the parser as a single AppData, with no payload
	 * parsing.
	 */
	private class XMPPPacketListener implements PacketListener {

		public void processPacket(Packet packet) {

			int appID = packet.getAppID();

			String xmppstring = packet.toXML();
			AppData appData = parser.createAppData(appID, xmppstring);

			for (AppDataFilter filter : dataListeners.keySet()) {
				if (filter.matches(appData)) {
					PushDataListener listener = dataListeners.get(filter);
					listener.onPushDataReceived(appData);
				}
			}
		}

	}
	
	/**
	 * Exact complement of the app id test in PushMessageFilter. Other ids pass whatever their
	 * type; ids 0 and 2 reach only the push path, and only if they pass that filter.
	 */
	private class XMPPPacketFilter implements PacketFilter {

		public boolean accept(Packet packet) {
			if (packet.getAppID() != 2 && packet.getAppID() != 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Copies service name, user and password, but not host and port. Host starts null and port 0,
	 * so the first onConfigurationUpdate sees a change whenever the configured host is non-null.
	 */
	XMPPConnectionManager(final XMPPConfiguration config,
			final ReconnectManager reconnectManager,
			KeepAliveManager keepAliveManager,
			HashMap<AppDataFilter, PushDataListener> dataListeners, 
			final ArrayList<ConnectionEventListener> connListeners) {
		this.config = config;

		serviceName = config.getServiceName();
		userName = config.getUserName();
		password = config.getPassword();
		this.reconnectManager = reconnectManager;
		this.dataListeners = dataListeners;
		this.connectionListeners = connListeners;
		
		this.parser = new PushDataParser(config);

		keepAliveManager
				.registerKeepAliveListener(new KeepAliveListener() {

					// Results of the last tick, read back by KeepAliveManager through the two
					// getters.
					volatile long nextStartTime;

					volatile int nextInterval;

					// Measures idle time since the connection's last activity. It sends one space
					// when forced or when the idle span reaches interval minus tolerance, then
					// sets the next wait to the interval minus the remaining idle span. Example:
					// interval 60000 and tolerance 5000 give threshold 55000. Idle 40000 sends
					// nothing and waits 20000; idle 56000 sends, resets the span to 0 and waits
					// 60000.
					public void onKeepAlive(boolean isDiscGrandFather) {

						if (logger.isDebugEnabled()) {
							logger
									.debug(TAG() +
											"In KeepAliveListener:onKeepAlive");
						}

						long now = new Date().getTime();

						long lastActiveTime;

						XMPPConnection conn = connection;
						// With no connection the idle span is 0, so the next wait is the full
						// interval.
						if (conn == null) {
							lastActiveTime = now;
						} else {
							lastActiveTime = conn.getLastActiveTime();
						}

						long lastActivitySpan = now - lastActiveTime;

						long effectiveTimeout = config.getKeepAliveInterval()
								- config.getKeepAliveTolerance();

						if (connection != null && connection.isConnected()) {
							if (logger.isDebugEnabled()) {
								logger
										.debug(TAG() +
												"Acquiring connectionLock at KeepAliveListener:onKeepAlive");
							}

							synchronized (connectionLock) {

								if (logger.isDebugEnabled()) {
									logger
											.debug(TAG() +
													"Acquired connectionLock at KeepAliveListener:onKeepAlive");
								}

								// Rechecked under the lock because shutdown or a settings update
								// may have replaced the connection since the unlocked test.
								if (connection != null
										&& connection.isConnected()
										&& (isDiscGrandFather || lastActivitySpan >= effectiveTimeout)) {
									connection.sendString(" ");
									lastActivitySpan = 0;
								}

							}

						}

						nextInterval = (int) (config.getKeepAliveInterval() - lastActivitySpan);
						nextStartTime = nextInterval + now;

						if (logger.isDebugEnabled()) {
							logger
									.debug(TAG() +
											"Out KeepAliveListener:onKeepAlive");
						}

					}

					public int getNextInterval() {
						return nextInterval;
					}

					public long getNextStartTime() {
						return nextStartTime;
					}

				});

	}

	/**
	 * Builds the log prefix from the object's default toString, the connection's debug string, and
	 * the configured host and user name.
	 */
	private String TAG() {
		StringBuffer buff = new StringBuffer(super.toString());
		buff.append(TAG);
		buff
				.append("Connection:")
				.append(
						connection == null ? "Null" : connection.debugString());
		buff.append(";;Config:Host=");
		if (config != null) {
			buff.append(config.getHost()).append(";username=").append(
					config.getUserName()).toString();
		} else {
			buff.append("Null");
		}
		buff.append(":>>>>");
		return buff.toString();
	}

	/**
	 * The first connect comes from onConfigurationUpdate, which schedules it once host, user and
	 * password are all known.
	 */
	public void init() {
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In init");
		}
		onConfigurationUpdate();
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out init");
		}
	}

	/**
	 * Nulls the field before disconnecting so PushConnectionListener finds no connection and does
	 * not reconnect. The generation bump makes any connect in flight discard its result.
	 */
	public void shutdown() {
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In shutdown");
			logger.debug(TAG() + "Acquiring connectionLock at shutdown");
		}

		synchronized (connectionLock) {
			if (logger.isDebugEnabled()) {
				logger.debug(TAG() + "Acquired connectionLock at shutdown");
			}
			connectionGeneration++;
			if (connection != null) {
				XMPPConnection conn = connection;
				connection = null;
				conn.disconnect();
			}
			host = null;
			serviceName = null;
			userName = null;
			password = null;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out of shutdown");
		}

	}

	/**
	 * Keeps the connection reference, so the close callback finds a non-null, disconnected
	 * connection and may schedule a reconnect.
	 */
	public void disconnect() {
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In disconnect");
		}

		if (logger.isDebugEnabled()) {
			logger.debug(TAG() +"Acquiring connectionLock at disconnect");
		}
		synchronized (connectionLock) {
			if (logger.isDebugEnabled()) {
				logger.debug(TAG() + "Acquired connectionLock at disconnect");
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out disconnect");
		}

	}

	public void registerOutOfSequenceListener(OutOfSequenceListener listener) {
		parser.registerOutOfSequenceListener(listener);
	}

	public boolean isConnected() {
		boolean isConnected = false;
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In isConnected");
		}

		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Acquiring connectionLock at isConnected");
		}

		synchronized (connectionLock) {
			if (logger.isDebugEnabled()) {
				logger.debug(TAG() + "Acquired connectionLock at isConnected");
			}
			if (connection != null && connection.isConnected()) {
				isConnected = true;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out isConnected:" + isConnected);
		}
		return isConnected;
	}
	
	/**
	 * Same test as isConnected, but without the lock; it reads the volatile field twice, so the
	 * two reads can see different connections.
	 */
	public boolean isPushConnected() {
		boolean isPushConnected = false;
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In isPushConnected");
		}
		if (connection != null && connection.isConnected()) {
			isPushConnected = true;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out isPushConnected:" + isPushConnected);
		}
		return isPushConnected;

	}
	
	public boolean isAuthenticated() {
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In isAuthenticated");
		}
		return connection != null && connection.isAuthenticated(); 
	}

	/**
	 * A null value from the configuration leaves the stored copy unchanged. Example: only the
	 * password changes, so updated becomes true, the old connection is dropped and one reconnect
	 * listener is registered.
	 */
	public void onConfigurationUpdate() {
		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In onConfigurationUpdate");
		}

		boolean updated = false;

		if (config.getHost() != null && !config.getHost().equals(host)) {
			host = config.getHost();
			updated = true;
		}

		if (config.getPort() != port) {
			port = config.getPort();
			updated = true;
		}
		if (config.getServiceName() != null
				&& !config.getServiceName().equals(serviceName)) {
			serviceName = config.getServiceName();
			updated = true;
		}

		if (config.getUserName() != null
				&& !config.getUserName().equals(userName)) {
			userName = config.getUserName();
			updated = true;
		}

		if (config.getPassword() != null
				&& !config.getPassword().equals(password)) {
			password = config.getPassword();
			updated = true;
		}

		if (updated && host != null && userName != null && password != null) {

			if (logger.isDebugEnabled()) {
				logger
						.debug(TAG() + "Acquiring connectionLock at onConfigurationUpdate");
			}

			synchronized (connectionLock) {
				if (logger.isDebugEnabled()) {
					logger
							.debug(TAG() + "Acquired connectionLock at onConfigurationUpdate");
				}
				// Invalidates any connect still running so its late result is disconnected, not
				// installed.
				connectionGeneration++;
				if (connection != null) {
					try {
						XMPPConnection conn = connection;
						connection = null;
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Checks the configuration itself rather than the stored copies, which may hold
			// earlier non-null values while the configuration now returns null.
			if (this.config.getHost() != null && this.config.getUserName() != null && this.config.getPassword() != null) {
				reconnectManager
						.registerReconnectListener(new ReconnectListener() {
	
							public void onReconnect() throws FailedToConnectException {
								try {
									connect();
								} catch (Exception e) {
									throw new FailedToConnectException(e);
								}
							}
	
						});
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out onConfigurationUpdate");
		}
	}

	/**
	 * With no connection, builds one with TLS required, SASL off and plain auth, attaching the
	 * push listeners when it initializes. It connects outside the lock, then installs the result
	 * only if the generation is unchanged. With an existing connection it calls
	 * connectShutdownOnException on it. In both successful cases it notifies
	 * onConnectionEstablished.
	 */
	private void connect() throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "In connect");
		}

		if (connection == null) {

			int generation = connectionGeneration;
			// Create a connection
			ConnectionConfiguration cc = new ConnectionConfiguration(
					config.getHost(), config.getPort(), config.getServiceName());

			cc.setSASLAuthenticationEnabled(false);

			cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

			cc.setAuthPlain(true);

			cc.setLoginInfo(config.getUserName(), config.getPassword(),
					config.getResource(), true);

			XMPPConnection conn = new XMPPConnection(cc);

			conn.addConnectionInitializedListener(new ConnectionInitializedListener() {

				public void onInitialized(XMPPConnection conn) {
					if (logger.isDebugEnabled()) {
						logger.debug(TAG() + "In onInitialized");
					}

					conn.addConnectionListener(new PushConnectionListener());

					PacketListener listener = new PushMessageListener();
					conn.addPacketListener(listener, 
							new PushMessageFilter());
					
					PacketListener xmpplistener = new XMPPPacketListener();
					conn.addPacketListener(xmpplistener, 
							new XMPPPacketFilter());

					if (logger.isDebugEnabled()) {
						logger.debug(TAG() + "Out onInitialized");
					}

				}
			});

			try {
				if (logger.isDebugEnabled()) {
					logger.info(TAG() + "...Calling connect.");
				}

				conn.connect();

				if (logger.isDebugEnabled()) {
					logger.info(TAG() +
							"Acquiring connectionLock at connect");
				}

				synchronized (connectionLock) {
					if (logger.isDebugEnabled()) {
						logger.debug(TAG() + "Acquired connectionLock at connect");
					}
					// Example: generation 3 is read, shutdown raises it to 4 during
					// conn.connect(), so 3 != 4 and the new connection is closed without notifying
					// listeners.
					if (generation != connectionGeneration) {
						conn.disconnect();
						return;
					}
					connection = conn;
				}

				for (ConnectionEventListener eventListener : connectionListeners) {
					eventListener.onConnectionEstablished();
				}
				// Runs after listeners hear the connection is up. An XMPPException is logged and
				// rethrown; other exceptions propagate without logging.
				conn.discoverFeatures();
			} catch (XMPPException e) {
				logger.error("Failed to connect user '"
						+ config.getUserName() + "' to host '" + conn.getHost()
						+ " on port " + conn.getPort() + ": " + e.toString());
				throw e;
			}

		} else {

			if (logger.isDebugEnabled()) {
				logger
						.debug(TAG() +
								"Acquiring connectionLock at " +
										"connect for connectShutdownOnException");
			}

			synchronized (connectionLock) {
				if (logger.isDebugEnabled()) {
					logger
							.debug(TAG() +
									"Acquired connectionLock at " +
											"connect for connectShutdownOnException");
				}

				if (connection != null) {
					connection.connectShutdownOnException();
				}
			}

			for (ConnectionEventListener eventListener : connectionListeners) {
				eventListener.onConnectionEstablished();
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug(TAG() + "Out connect");
		}
	}
	
	/**
	 * Uses the field directly with no null check, so a connection must be established.
	 */
	public void sendXMPPPacket(Addr fromAddr, Addr toAddr, 
			int devicetype, String jid, String xmppdata) {
		connection.sendPacketString(fromAddr, toAddr, devicetype, jid, xmppdata);
	}
	
	/**
	 * Attaches only to the current connection. With no connection the listener is dropped, and a
	 * later new connection does not receive it.
	 */
	public void registerXmppEventListener(XmppEventListener listener) {
		if (connection != null) {
			connection.addXmppEventListener(listener);
		}
		
	}
}
