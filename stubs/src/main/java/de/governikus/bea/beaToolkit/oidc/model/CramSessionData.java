// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit.oidc.model;

import java.security.cert.X509Certificate;

/** Result of the CRAM login: the token certificate and the session id the CRAM endpoint issued. */
public record CramSessionData(X509Certificate certificate, String cramSessionId) {
}
