/*
 * Configures HTTPS connections for reference downloads to accept a server accepted by either the
 * JVM default trust store or the operating system's root stores. configure does nothing when the
 * OS has no known native store or when trust-store system properties are set. Otherwise it builds
 * once, and caches, a socket factory whose CombinedTrustManager holds the JVM manager first, then
 * one manager per loadable native store that has certificates. Server chains pass if any manager
 * accepts them; client chains are checked by the JVM manager alone.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/** Keeps reference downloads on the JVM trust chain, then adds the OS store when available. */
final class ReferenceDownloadTls {
    /**
     * Built at most once by a successful configure and guarded by the class lock that synchronized
     * configure holds.
     */
    private static SSLSocketFactory nativeFactory;

    private ReferenceDownloadTls() {
    }

    static List<String> nativeStores(String os) {
        // Matching is by prefix: "Windows 11" and "Mac OS X" match, while Linux and other systems
        // get an empty list, which makes configure return without changing the connection.
        if (os.startsWith("Windows")) return List.of("Windows-ROOT", "Windows-ROOT-LOCALMACHINE");
        if (os.startsWith("Mac")) return List.of("KeychainStore-ROOT", "KeychainStore");
        return List.of();
    }

    static synchronized void configure(URLConnectionTarget target) throws IOException {
        List<String> stores = nativeStores(System.getProperty("os.name", ""));
        // Explicit trust-store properties signal the user's own configuration, which is left in
        // effect.
        if (stores.isEmpty()
                || System.getProperty("javax.net.ssl.trustStore") != null
                || System.getProperty("javax.net.ssl.trustStoreType") != null) return;
        try {
            if (nativeFactory == null) {
                List<X509TrustManager> managers = new ArrayList<>();
                // A TrustManagerFactory initialised with a null key store uses the JVM default
                // trust store; it stays at index 0, which the client checks rely on.
                managers.add(manager(null));
                for (String store : stores) {
                    try {
                        KeyStore source = KeyStore.getInstance(store);
                        // Native stores load without a stream or password; only
                        // trusted-certificate entries are copied into an empty in-memory store of
                        // the default type.
                        source.load(null, null);
                        KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
                        roots.load(null, null);
                        for (Enumeration<String> aliases = source.aliases(); aliases.hasMoreElements();) {
                            String alias = aliases.nextElement();
                            if (source.isCertificateEntry(alias)) {
                                roots.setCertificateEntry(alias, source.getCertificate(alias));
                            }
                        }
                        // A native store with no certificate entries adds no manager.
                        if (roots.size() > 0) managers.add(manager(roots));
                    } catch (GeneralSecurityException | IOException unavailable) {
                        // A native root store may be unavailable; keep the JVM trust path usable.
                        Logger.getLogger(ReferenceDownloadTls.class.getName())
                                .log(Level.WARNING, "Native root store unavailable: " + store, unavailable);
                    }
                }
                // If context setup fails, nativeFactory stays null, so the next call tries again;
                // the failure reaches the caller as an IOException.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new CombinedTrustManager(managers)}, null);
                nativeFactory = context.getSocketFactory();
            }
            target.set(nativeFactory);
        } catch (GeneralSecurityException failure) {
            throw new IOException("Cannot initialize reference download TLS", failure);
        }
    }

    private static X509TrustManager manager(KeyStore store) throws GeneralSecurityException {
        // Returns the first X509TrustManager the default-algorithm factory produces for the given
        // store, or throws KeyStoreException if there is none.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager x509) return x509;
        }
        throw new KeyStoreException("No X509 trust manager available");
    }

    @FunctionalInterface
    interface URLConnectionTarget {
        void set(SSLSocketFactory factory);
    }

    static final class CombinedTrustManager extends X509ExtendedTrustManager {
        private final List<X509TrustManager> managers;

        CombinedTrustManager(List<X509TrustManager> managers) {
            // Holds an immutable copy, so later changes to the caller's list do not affect trust
            // decisions.
            this.managers = List.copyOf(managers);
        }

        /**
         * Managers are tried in order and the first that accepts ends the check. If every manager
         * rejects, their exceptions are attached as suppressed to one error; for example, JVM and
         * Windows-ROOT both rejecting gives one exception with two suppressed causes.
         */
        private void any(Check check) throws CertificateException {
            CertificateException rejected = new CertificateException(
                    "Server certificate is not trusted by JVM or OS certificate stores");
            for (X509TrustManager manager : managers) {
                try {
                    check.run(manager);
                    return;
                } catch (CertificateException failure) {
                    rejected.addSuppressed(failure);
                }
            }
            throw rejected;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String auth) throws CertificateException {
            any(manager -> manager.checkServerTrusted(chain, auth));
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String auth, Socket socket) throws CertificateException {
            // Extended managers get the socket for their connection-aware checks; a plain manager
            // falls back to the basic chain check.
            any(manager -> {
                if (manager instanceof X509ExtendedTrustManager extended) {
                    extended.checkServerTrusted(chain, auth, socket);
                } else {
                    manager.checkServerTrusted(chain, auth);
                }
            });
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String auth, SSLEngine engine)
                throws CertificateException {
            // Same fallback as the socket variant, with the SSLEngine passed to extended managers.
            any(manager -> {
                if (manager instanceof X509ExtendedTrustManager extended) {
                    extended.checkServerTrusted(chain, auth, engine);
                } else {
                    manager.checkServerTrusted(chain, auth);
                }
            });
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String auth) throws CertificateException {
            // Client certificates are judged only by the JVM manager; native stores are never
            // consulted.
            managers.get(0).checkClientTrusted(chain, auth);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String auth, Socket socket)
                throws CertificateException {
            X509TrustManager manager = managers.get(0);
            if (manager instanceof X509ExtendedTrustManager extended) {
                extended.checkClientTrusted(chain, auth, socket);
            } else {
                manager.checkClientTrusted(chain, auth);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String auth, SSLEngine engine)
                throws CertificateException {
            X509TrustManager manager = managers.get(0);
            if (manager instanceof X509ExtendedTrustManager extended) {
                extended.checkClientTrusted(chain, auth, engine);
            } else {
                manager.checkClientTrusted(chain, auth);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns the union of every manager's accepted issuers, with duplicates removed by
            // equals.
            return managers.stream()
                    .flatMap(manager -> Arrays.stream(manager.getAcceptedIssuers()))
                    .distinct()
                    .toArray(X509Certificate[]::new);
        }

        @FunctionalInterface
        private interface Check {
            void run(X509TrustManager manager) throws CertificateException;
        }
    }
}
