/*
 * Locates the trusted CA certificate that issued and signed a given certificate.
 * get(X509TrustManager) first looks for a private findTrustAnchorByIssuerAndSignature method on
 * the trust manager's class and, if present, wraps it reflectively. Otherwise it indexes the
 * manager's accepted issuers by subject name. Both variants return null when no issuer is found,
 * and both define equals and hashCode from their state, so indexes built from the same inputs
 * compare equal.
 */
package okhttp3.draratix.internal.tls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * Finds the trusted certificate authority that issued and signed a given certificate.
 */
public abstract class TrustRootIndex {
    public abstract X509Certificate findByIssuerAndSignature(X509Certificate x509Certificate);

    public static TrustRootIndex get(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod searches only the trust manager's own class, not its superclasses,
            // so a subclass without its own declaration falls back to the map index.
            final Method findMethod = trustManager.getClass().getDeclaredMethod(
                    "findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            // Making the private method accessible here is why an IllegalAccessException on invoke
            // is treated as impossible.
            findMethod.setAccessible(true);
            return new ReflectiveTrustRootIndex(trustManager, findMethod);

        } catch (NoSuchMethodException e) {
            // The reflective lookup isn't available, fall back to indexing the accepted issuers.
        }

        return get(trustManager.getAcceptedIssuers());
    }

    public static TrustRootIndex get(X509Certificate... caCerts) {
       return new MapTrustRootIndex(caCerts);
    }

    /**
     * A TrustRootIndex that delegates to a private findTrustAnchorByIssuerAndSignature method on the trust manager.
     */
    static final class ReflectiveTrustRootIndex extends TrustRootIndex {
        private final Method findMethod;
        private final X509TrustManager trustManager;

        ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findMethod) {
            this.findMethod = findMethod;
            this.trustManager = trustManager;
        }

        @Override
        public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
            try {
                // A null anchor and an exception thrown inside the trust manager's method both
                // yield null, meaning no trusted issuer was found.
                TrustAnchor trustAnchor = (TrustAnchor) findMethod.invoke(trustManager, cert);
                return trustAnchor != null ? trustAnchor.getTrustedCert() : null;
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            } catch (InvocationTargetException e) {
                return null;
            }
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (other instanceof TrustRootIndex.ReflectiveTrustRootIndex) {
                final TrustRootIndex.ReflectiveTrustRootIndex reflectiveTrustRootIndex = (TrustRootIndex.ReflectiveTrustRootIndex) other;
                return trustManager.equals(reflectiveTrustRootIndex.trustManager) && findMethod.equals(reflectiveTrustRootIndex.findMethod);
            } else {
                return false;
            }
        }

        @Override
        public final int hashCode() {
            // Combines the same two fields that equals compares, so equal indexes hash alike.
            return trustManager.hashCode() + 31 * findMethod.hashCode();
        }
    }

    /** A TrustRootIndex that looks up trusted certificates by subject and checks their signatures. */
    static final class MapTrustRootIndex extends TrustRootIndex {
        /**
         * The insertion-ordered map and sets keep CA certificates in the order given, so when
         * several share a subject the earliest one that verifies wins; a certificate repeated in
         * the input is stored once.
         */
        private final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

        public MapTrustRootIndex(X509Certificate... caCerts) {
            for (X509Certificate caCert : caCerts) {
                final X500Principal subject = caCert.getSubjectX500Principal();
                Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(subject);
                if (subjectCaCerts == null) {
                    subjectCaCerts = new LinkedHashSet<>(1);
                    certificatesBySubject.put(subject, subjectCaCerts);
                }
                subjectCaCerts.add(caCert);
            }
        }

        @Override
        public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
            // Candidates are found by matching this certificate's issuer name against CA subject
            // names, then confirmed by signature: with two CAs under the same subject but
            // different keys, verify throws for the first key and succeeds for the second, which
            // is returned.
            X500Principal issuer = cert.getIssuerX500Principal();
            Set<X509Certificate> subjectCaCerts = certificatesBySubject.get(issuer);
            if (subjectCaCerts == null) {
                return null;
            }

            for (X509Certificate caCert : subjectCaCerts) {
                final PublicKey publicKey = caCert.getPublicKey();
                try {
                    // Any verification failure, including an unsupported algorithm or a wrong key,
                    // just moves on to the next candidate.
                    cert.verify(publicKey);
                    return caCert;
                } catch (Exception exception) {
                    //ignore
                 }
            }

            return null;
        }

        @Override
        public final boolean equals(Object other) {
            // Equality compares the subject-to-certificates map, and map and set equality ignore
            // ordering, so indexes built from the same certificates in any order are equal.
            return other == this || (other instanceof MapTrustRootIndex && ((MapTrustRootIndex) other).certificatesBySubject.equals(certificatesBySubject));
        }

        @Override
        public final int hashCode(){
            return certificatesBySubject.hashCode();
        }
    }
}
