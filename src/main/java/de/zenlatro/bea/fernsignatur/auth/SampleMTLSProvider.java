/*
 * Provider named "MTLS" that maps KeyStore type "Sample" and signature "RSASSA-PSS" to the
 * SecureFramework-backed implementation classes.
 */
package de.zenlatro.bea.fernsignatur.auth;

import java.security.Provider;
import java.util.Collections;
import java.util.Map;

public class SampleMTLSProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public static final SampleMTLSProvider INSTANCE = new SampleMTLSProvider();

    public SampleMTLSProvider() {
        super("MTLS", SampleMTLSProvider.class.getPackage().getImplementationVersion(), "Sample mTLS");

        put("KeyStore.Sample", SecureFrameworkAuthKeyStore.class.getName());
        put("Signature.RSASSA-PSS", SecureFrameworkSignature.class.getName());
        // The SupportedKeyClasses attribute makes JCA choose this signature service only for
        // SecureFrameworkKey keys.
        putService(new Provider.Service(this, "Signature", "RSASSA-PSS", SecureFrameworkSignature.class.getName(), Collections.emptyList(), Map.of("SupportedKeyClasses", SecureFrameworkKey.class.getName())));
    }
}
