// Stand-in for the KSW crypto toolkit (outside library): only the members this project calls.
package de.governikus.bea.beaToolkit;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BeaToolkitContext {
    private BeaToolkitContext() {
    }

    /** Registers BouncyCastle once. */
    public static synchronized void insertSecurityProvider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
