/*
 * Gathers push listeners and hands them to an XMPPConnectionManager that it builds lazily in init
 * from a PushListenerConfig. The data-listener map and connection-listener list are passed to the
 * manager as they are. Out-of-sequence and XMPP event listeners are buffered in lists, replayed
 * onto the manager during init, and forwarded directly once the manager exists. A static block
 * registers the push-data extension provider once per class load, before any connection is made.
 * destroy shuts the manager down and clears it, after which most calls do nothing.
 */
package com.motorola.blur.service.push;

import com.motorola.blur.push.PushDataPacketExtensionProvider;
import com.motorola.blur.push.PushDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.XmppEventListener;
import org.jivesoftware.smack.packet.Addr;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The class that knows how to "listen" for push messages
 *
 */
public class PushListener {

    /**
     * Null before init and after destroy; every method except sendXMPP checks for that.
     */
    private XMPPConnectionManager xmppManager;
    private PushListenerConfig config;

    /**
     * Keyed by filter through the filter's equals and hashCode, so registering a second listener
     * with an equal filter replaces the first.
     */
    private HashMap <PushDataListener.AppDataFilter, PushDataListener> dataListeners 
    = new HashMap<PushDataListener.AppDataFilter, PushDataListener>();

    public interface ConnectionEventListener {
        void onConnectionError();
        void onConnectionEstablished();
        void onConnectionClosed();
        void onConnectionClosedOnError();
    }

    public interface ConfigurationChangedListener {
        void onConfigurationChanged();
    }

    public interface PushErrorListener {
        void onPushError(final Exception ex);
    }

    /**
     * A single object supplies connection settings, sequence-data storage, the timeout and thread
     * limits, and the reconnect and keep-alive managers used in init.
     */
    public interface PushListenerConfig extends
    XMPPConnectionManager.XMPPConfiguration, PushDataParser.SequenceDataStore {
        void register(ConfigurationChangedListener listener);
        ReconnectManager getReconnectManager();
        KeepAliveManager getKeepAliveManager();
        int getTimeout();
        int getMaxThreadCount();
    }

    private ArrayList<ConnectionEventListener> connectionListeners =
        new ArrayList<ConnectionEventListener>();

    private ArrayList<PushErrorListener> errorListeners =
        new ArrayList<PushErrorListener>();
    /**
     * Kept so that listeners registered before init, or before a later init that follows destroy,
     * can be replayed onto the new manager.
     */
    private ArrayList<PushDataParser.OutOfSequenceListener> outOfSequenceListeners = 
        new ArrayList<PushDataParser.OutOfSequenceListener>();
    private ArrayList<XmppEventListener> xmppEventListeners =
        new ArrayList<XmppEventListener>();

    private static final PushDataPacketExtensionProvider Provider = 
    		new PushDataPacketExtensionProvider();
    static {
        // Runs once when the class loads, so all instances share one provider for elements named
        // "data" in this namespace.
        ProviderManager providerManager = ProviderManager.getInstance();
        providerManager.addExtensionProvider(
            "data",
            "com:motorola:blur:push:data:1", Provider);
    }

    /**
     * Only stores the config; no connection work happens until init.
     */
    public PushListener(final PushListenerConfig cfg) {
        this.config = cfg;
    }

    /**
     * Perform delayed initialization that is needed to allow listeners to get setup
     */
    public void init() {
        this.xmppManager = 
            new XMPPConnectionManager(
                this.config, 
                this.config.getReconnectManager(),
                this.config.getKeepAliveManager(),
                this.dataListeners,
                this.connectionListeners );

        // Replays listeners that were registered before the manager existed.
        for( PushDataParser.OutOfSequenceListener l : outOfSequenceListeners ) {
            xmppManager.registerOutOfSequenceListener(l);
        }

        this.config.register(
                new ConfigurationChangedListener() {
                    @Override
                    public void onConfigurationChanged() {
                        // Reads the field into a local at call time, so a destroy that clears the
                        // field after the null check cannot cause a null dereference; after
                        // destroy, configuration changes are ignored.
                        final XMPPConnectionManager manager = xmppManager;
                        if (manager != null) {
                            manager.onConfigurationUpdate();
                        }
                    }
                });

        // Out-of-sequence listeners are attached before the manager's own init runs, while XMPP
        // event listeners are attached only after it returns.
        this.xmppManager.init();
        for( XmppEventListener l : xmppEventListeners ) {
            xmppManager.registerXmppEventListener(l);
        }
    }

    /**
     * Register Listener
     * @param listener - Listener interface
     */
    public void registerConnectionEventListener(final ConnectionEventListener listener) {
        // The same list object is given to the manager in init, so registrations should happen
        // before init to be included.
        this.connectionListeners.add(listener);
    }

    public void unRegisterConnectionEventListener(final ConnectionEventListener cel) {
        this.connectionListeners.remove(cel);
    }

    public void registerDataListener(final PushDataListener listener, final PushDataListener.AppDataFilter filter) {
        // A later put with an equal filter overwrites the earlier listener.
        this.dataListeners.put(filter, listener);
    }

    public void unRegisterDataListener(final PushDataListener.AppDataFilter filter) {
        // Only a filter equal to the registered key removes its listener.
        this.dataListeners.remove(filter);
    }
    /**
     * register PushErrorListener 
     * @param l
     */
    public void registerPushErrorListener(PushErrorListener l) {
        this.errorListeners.add(l);
    }

    /**
     * register Out Of Sequence Listener
     * @param l
     */
    public void registerOutOfSequenceListener(PushDataParser.OutOfSequenceListener l) {
        // Stored for replay on a later init, and also forwarded at once if a manager is already
        // running.
        this.outOfSequenceListeners.add(l);
        if (this.xmppManager != null) {
            this.xmppManager.registerOutOfSequenceListener(l);
        }
    }

    public void registerXmppEventListener(XmppEventListener listener) {
        this.xmppEventListeners.add(listener);
        if ( this.xmppManager != null ) {
            this.xmppManager.registerXmppEventListener(listener);
        }
    }

    /**
     * XMPP tear down
     */
    public void destroy() {
        if(this.xmppManager != null) {
            this.xmppManager.shutdown();
            // Clearing the field makes isConnected report false and lets init build a fresh
            // manager.
            this.xmppManager = null;
        }
    }

    /**
     * Sends XMPP packet for the specific device
     * @param from
     * @param to
     * @param devicetype
     * @param devicetoken
     * @param body
     */
    public void sendXMPP(Addr from, Addr to, int devicetype, String devicetoken, String body) {
        // Must be called between init and destroy, since the manager is used without a null check.
        this.xmppManager.sendXMPPPacket(from, to, devicetype, devicetoken, body);
    }

    public boolean isConnected() {
        // True only when a manager exists and reports both a push connection and authentication.
        return this.xmppManager != null
            && this.xmppManager.isPushConnected() && this.xmppManager.isAuthenticated();
    }

    public void disconnect() {
        if(this.xmppManager != null) {
            // Unlike destroy, keeps the manager, so it can still be used afterwards.
            this.xmppManager.disconnect();
        }
    }

}
