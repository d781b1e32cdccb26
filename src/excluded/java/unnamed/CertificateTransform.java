/*
 * Maps a peer X509 certificate to the certificate to use in its place.
 */
package unnamed;

import java.security.cert.X509Certificate;

public interface CertificateTransform {

  X509Certificate resolveCertificate(X509Certificate peerCertificate);
}
