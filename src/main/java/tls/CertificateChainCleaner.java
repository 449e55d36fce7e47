package tls;

import okhttp3.internal.platform.Platform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Constructs a trusted chain of certificates starting with the SSL peer's certificate.
 *
 */
public abstract class CertificateChainCleaner {
    public static CertificateChainCleaner forTrustManager(X509TrustManager trustManager) {
        return new BasicChainCleaner(Platform.get().buildTrustRootIndex(trustManager));
    }

    /**
     * Returns an ordered chain of the SSL peer's certificates. Each certificate is signed by the
     * following certificate. The chain ends in a trusted CA certificate.
     *
     * @param chain    the SSL peer's chain, in which each certificate is issued by the
     *                 certificate preceding it in the chain.
     * @param hostname the hostname that {@code chain} certifies.
     */
    public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException;
}
