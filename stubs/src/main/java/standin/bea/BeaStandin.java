// Stand-in for the beA server (not the real service): starts the SOAP port over HTTPS on 127.0.0.1:443 at
// /bea/BeAPortType/BeAServiceV10 and .../BeAServiceV9, and the CRAM endpoint at /cram/idp, on one CXF Jetty engine.
// TLS with a certificate of the stand-in CA for ksw.bea-brak.de, schulung-ksw.bea-brak.de, localhost, 127.0.0.1;
// a client certificate is asked for (any is accepted) and required by the SOAP port, not by CRAM.
// Data: stubs/data/bea.json (system property standin.bea.data); keys, tokens, TLS store: <standin.data>/bea.
package standin.bea;

import java.io.File;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.configuration.security.ClientAuthentication;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.security.transport.TLSSessionInfo;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import standin.StandinCA;

public final class BeaStandin {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 443;
	private static BeaStandin running;

	public final BeaState state;

	private BeaStandin(BeaState state) {
		this.state = state;
	}

	/** Starts the stand-in once per JVM; later calls return the running one. */
	public static synchronized BeaStandin start() throws Exception {
		if (running == null) {
			StandinCA ca = StandinCA.get();
			File dir = new File(StandinCA.dataDir(), "bea");
			BeaState state = new BeaState(new File(System.getProperty("standin.bea.data", "stubs/data/bea.json")), dir);
			KeyStore tls = ca.serverKeyStore("ksw.bea-brak.de", "schulung-ksw.bea-brak.de", "localhost", HOST);
			StandinCA.save(tls, new File(dir, "tls.p12"));

			Bus bus = BusFactory.newInstance().createBus();
			JettyHTTPServerEngineFactory engines = bus.getExtension(JettyHTTPServerEngineFactory.class);
			engines.setTLSServerParametersForPort(HOST, PORT, tlsParameters(tls));
			BeaPort port = new BeaPort(state);
			for (String version : new String[] { "BeAServiceV10", "BeAServiceV9" }) {
				EndpointImpl endpoint = new EndpointImpl(bus, port);
				endpoint.setServiceName(new QName(BeAServicePortType.NS, "BeAPortType"));
				endpoint.setEndpointName(new QName(BeAServicePortType.NS, "BeAServiceV10"));
				endpoint.getInInterceptors().add(new ClientCertificateRequired());
				endpoint.publish("https://" + HOST + ":" + PORT + "/bea/BeAPortType/" + version);
			}
			engines.retrieveJettyHTTPServerEngine(PORT).addServant(new URL("https://" + HOST + ":" + PORT + CramHandler.PATH),
					new CramHandler(bus, state));
			running = new BeaStandin(state);
		}
		return running;
	}

	private static TLSServerParameters tlsParameters(KeyStore keyStore) throws Exception {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, StandinCA.PASSWORD.toCharArray());
		TLSServerParameters parameters = new TLSServerParameters();
		parameters.setKeyManagers(keys.getKeyManagers());
		parameters.setTrustManagers(new TrustManager[] { new AnyClientCertificate() });
		ClientAuthentication clientAuthentication = new ClientAuthentication();
		clientAuthentication.setWant(true);
		clientAuthentication.setRequired(false);
		parameters.setClientAuthentication(clientAuthentication);
		return parameters;
	}

	/** Accepts any client certificate that is within its validity (the KSW certificates are placeholders). */
	private static final class AnyClientCertificate implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			chain[0].checkValidity();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new CertificateException("the stand-in trusts no servers");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/** The SOAP operations need a TLS client certificate (the WSDL does not). */
	private static final class ClientCertificateRequired extends AbstractPhaseInterceptor<Message> {
		ClientCertificateRequired() {
			super(Phase.PRE_INVOKE);
		}

		@Override
		public void handleMessage(Message message) {
			TLSSessionInfo tls = message.get(TLSSessionInfo.class);
			if (tls == null || tls.getPeerCertificates() == null || tls.getPeerCertificates().length == 0) {
				throw new Fault(new SecurityException("The beA server requires a TLS client certificate"));
			}
		}
	}

	/** The software token file the stand-in wrote for the user with this safe ID. */
	public File tokenFile(String safeId) {
		return state.user(safeId).tokenFile;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("beA stand-in: https://ksw.bea-brak.de and https://schulung-ksw.bea-brak.de on " + HOST + ":" + PORT
				+ ", tokens in " + new File(StandinCA.dataDir(), "bea"));
		Thread.currentThread().join();
	}
}
