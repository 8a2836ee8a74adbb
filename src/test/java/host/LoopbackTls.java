/*
 * Builds HTTPS servers on the loopback interface that all share one TLS context. The first
 * server() call runs keytool to make a self-signed key pair in a new temporary PKCS12 store. It
 * loads that store as both key and trust material and installs the resulting socket factory as the
 * HttpsURLConnection default. Later calls reuse the cached context.
 */
package host;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS loopback server ({"serve": ..., "tls": true}) for code that opens HTTPS connections only:
 * a certificate for 127.0.0.1 made once a run with the JDK's keytool, which this JVM's HTTPS
 * connections then trust.
 */
final class LoopbackTls {
    /**
     * Password for both the store and the key; keytool and the loaders must use the same one.
     */
    private static final char[] PASSWORD = "loopback".toCharArray();
    private static SSLContext context;

    private LoopbackTls() {
    }

    static HttpServer server() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context()));
        return server;
    }

    /**
     * Synchronized so that concurrent first calls create only one certificate.
     */
    private static synchronized SSLContext context() throws Exception {
        if (context != null) return context;
        File store = new File(Files.createTempDirectory("loopback-tls").toFile(), "loopback.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        // Output is read before waitFor so keytool cannot block on a full pipe; stderr is merged
        // in, so failures show its message.
        byte[] said = keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool: " + new String(said));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store makes the self-signed certificate acceptable to clients using
        // this context.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Every HttpsURLConnection created afterwards uses a factory that trusts only this
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return context = tls;
    }
}
