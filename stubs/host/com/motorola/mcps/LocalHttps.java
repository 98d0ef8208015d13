package com.motorola.mcps;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Host stand-in for a TLS server on this machine's port 443 (https://127.0.0.1/...), which an
 * unprivileged host can't listen on. An HttpsServer on a free port of 127.0.0.1 serves it; the
 * host's proxy selector carries https connections to 127.0.0.1:443 there through a local tunnel
 * (HTTP CONNECT). Its certificate, made by the JDK's keytool for 127.0.0.1, is the one the host
 * trusts, like a CA installed on a test phone. Add handlers to {@link #server}.
 */
public class LocalHttps implements Closeable {

    public static final String HOST = "127.0.0.1";

    private static SSLContext sslContext;
    private static LocalHttps sStarted;

    public final HttpsServer server;
    private final ServerSocket tunnel;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ProxySelector previous = ProxySelector.getDefault();

    public LocalHttps() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        tunnel = new ServerSocket(0, 50, server.getAddress().getAddress());
        Thread accept = new Thread(this::acceptLoop, "LocalHttps tunnel");
        accept.setDaemon(true);
        accept.start();
        final Proxy route = new Proxy(Proxy.Type.HTTP, tunnel.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean local443 = "https".equals(uri.getScheme()) && HOST.equals(uri.getHost())
                        && (uri.getPort() == -1 || uri.getPort() == 443);
                return local443 ? List.of(route) : previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /**
     * The start launcher's server, made on first use: the servers it runs (sign-in, songs) share
     * it, so https://127.0.0.1 reaches them all.
     */
    public static synchronized LocalHttps started() throws IOException {
        if (sStarted == null) {
            sStarted = new LocalHttps();
        }
        return sStarted;
    }

    @Override
    public void close() {
        ProxySelector.setDefault(previous);
        server.stop(0);
        try {
            tunnel.close();
            for (Socket s : open) {
                s.close(); // so no client keeps a connection to this server
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                open.add(client);
                new Thread(() -> connect(client), "LocalHttps tunnel").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads the CONNECT request, answers it and joins the client to the HTTPS server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket(HOST, server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last = (last << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(target, c), "LocalHttps tunnel");
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception e) {
            // the connection ended
        }
        open.remove(client);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            in.transferTo(out);
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** A key and certificate for 127.0.0.1, made once; installed as what https connections trust. */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) {
            try {
                File dir = java.nio.file.Files.createTempDirectory("localhttps").toFile();
                File store = new File(dir, "server.p12");
                char[] pass = "localhttps".toCharArray();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST,
                        "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(pass), "-keypass", new String(pass))
                        .redirectErrorStream(true).start();
                keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                trusted.setCertificateEntry("server", keys.getCertificate("server"));
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                store.delete();
                dir.delete();
                sslContext = ctx;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return sslContext;
    }
}
