/*
 * Checks a server certificate chain through the platform's X509TrustManagerExtensions with auth
 * type RSA and the hostname, returning the chain it verifies. A CertificateException becomes an
 * SSLPeerUnverifiedException that keeps the original as its cause.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public final class AndroidCertificateCleaner extends Ranges {
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    public AndroidCertificateCleaner(X509TrustManager trustManager, X509TrustManagerExtensions extensions) {
        this.trustManager = trustManager;
        this.extensions = extensions;
    }

    /**
     * Two cleaners are equal only when they wrap the very same trust manager instance.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof AndroidCertificateCleaner && ((AndroidCertificateCleaner) obj).trustManager == this.trustManager;
    }

    /**
     * Identity hash of the trust manager, matching the identity test in equals.
     */
    @Override
    public final int hashCode() {
        return System.identityHashCode(this.trustManager);
    }

    @Override
    public final List cleanCertificates(String hostname, List chain) {
        try {
            X509Certificate[] certificates = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
            try {
                return this.extensions.checkServerTrusted(certificates, "RSA", hostname);
            } catch (CertificateException e) {
                Throwable unverified = new SSLPeerUnverifiedException(e.getMessage());
                unverified.initCause(e);
                throw unverified;
            }
        } catch (Throwable th) {
            // Every throwable, including the SSLPeerUnverifiedException built above, leaves
            // unchanged through rethrow; the outer throw is never reached and only satisfies the
            // compiler.
            throw rethrow(th);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
