package tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * A certificate chain cleaner that uses a set of trusted root certificates to find the trusted root
 * for an untrusted chain, and it cleans the chain to include certificates from only that chain.
 *
 */
public final class BasicChainCleaner extends CertificateChainCleaner {
    private static final int MAX_SIGNERS = 9;

    private final TrustRootIndex rootIndex;

    public BasicChainCleaner(TrustRootIndex rootIndex) {
        this.rootIndex = rootIndex;
    }

    /**
     * Returns true if {@code toVerify} has a valid signature by {@code given}'s public key.
     */
    private boolean verifySignature(X509Certificate toVerify, X509Certificate given) {
        if (!toVerify.getIssuerDN().equals(given.getSubjectDN())) {
            return false;
        }

        try {
            toVerify.verify(given.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException {
        Deque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        followIssuerChain:
        for (int c = 0; c < MAX_SIGNERS; c++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

            // Check whether the current certificate was issued by a trusted CA.
            X509Certificate trustedCert = rootIndex.findByIssuerAndSignature(toVerify);
            if (trustedCert != null) {
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert); // Append the trusted CA. Exclude self-signed roots.
                }

                if (verifySignature(trustedCert, trustedCert)) {
                    return result; // The self-signed CA is a root of the chain. Done!
                }
                foundTrustedCertificate = true;
                continue;
            }

            // Search for a certificate in the chain that signed this certificate. If we find one,
            // the certificate in the chain is intermediate and can be moved as-is.
            for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (verifySignature(toVerify, signingCert)) {
                    i.remove();
                    result.add(signingCert);
                    continue followIssuerChain;
                }
            }

            // Could not discover the certificate chain.
            if (foundTrustedCertificate) {
                return result; // Treat the top certificate of chain as root anyway.
            } else {
                throw new SSLPeerUnverifiedException(
                        "Failed to find a trusted cert that signed " + toVerify);
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof BasicChainCleaner
                && ((BasicChainCleaner) other).rootIndex.equals(rootIndex);
    }

    @Override
    public int hashCode() {
        return rootIndex.hashCode();
    }
}
