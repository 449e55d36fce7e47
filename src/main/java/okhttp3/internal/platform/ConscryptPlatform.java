/*
 * Supplies TLS behaviour through Conscrypt when it is present. buildIfAvailable checks for the
 * engine-socket class and runtime availability, then makes engine sockets the default. The
 * overrides set hostname, session tickets and ALPN only on Conscrypt sockets, deferring to the
 * base platform for other sockets.
 */
package okhttp3.internal.platform;

import okhttp3.Protocol;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLProvider;

/**
 * Platform using the Conscrypt implementation.
 */
public class ConscryptPlatform extends Platform {
    private ConscryptPlatform() {
    }

    @Override
    public void configureTlsExtensions(
            SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and the hostname are set only when a hostname is given; ALPN
            // protocols are set either way.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            Conscrypt.setApplicationProtocols(
                    sslSocket, alpnProtocolNames(protocols).toArray(new String[0]));
        } else {
            super.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public SSLContext getSSLContext() {
        try {
            // Each call builds a new OpenSSLProvider for the context.
            return SSLContext.getInstance("TLS", createProvider());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        if (Conscrypt.isConscrypt(socket)) {
            return Conscrypt.getApplicationProtocol(socket);
        }
        return super.getSelectedProtocol(socket);
    }

    private Provider createProvider() {
        return new OpenSSLProvider();
    }

    /** Build and return a ConscryptPlatform if Conscrypt is available. If not, return null. */
    public static Platform buildIfAvailable() {
        try {
            // Returning null when this class is absent stops the Conscrypt calls below from
            // running.
            Class.forName("org.conscrypt.ConscryptEngineSocket");
        } catch (ClassNotFoundException e) {
            return null;
        }

        if (Conscrypt.isAvailable()) {
            // Switches Conscrypt's global default to engine-based sockets before the platform is
            // returned.
            Conscrypt.setUseEngineSocketByDefault(true);

            return new ConscryptPlatform();
        }

        return null;
    }
}
