package de.sellelin.kanzleisoftware;

import de.zenlatro.bea.BeaCertHelper;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;

public class ServiceProvider {

	public static BeAServicePortType getBeAPort(String server) throws Exception {
		// The port URL doubles as WSDL source and as endpoint address set below.
		String url = server + "/bea/BeAPortType/BeAServiceV10";
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(BeAServicePortType.class);
		factory.setAddress(url + "?wsdl");
		BeAServicePortType beAPortType = (BeAServicePortType) factory.create();

		// TLS is set up on the conduit before any call, so the first request already presents the
		// client certificate.
		SetupTLS(beAPortType);

		BindingProvider provider = (BindingProvider) beAPortType;

		// add this maintain property to the context to reuse the session id in this connection
		provider.getRequestContext().put("javax.xml.ws.session.maintain", true);

		// add this property to the request context to change from default wsdl address to custom url
		provider.getRequestContext().put("javax.xml.ws.service.endpoint.address", url);

		return beAPortType;
	}

	public static BeAServicePortType getBeAPortOrigin(String server) throws MalformedURLException {
		String url = server + "/bea/BeAPortType/BeAServiceV9";
		// Goes through the generated service, which requests the V10 port while the URL here
		// points at V9.
		BeAServicePortType beAPortType = new BeAPortType_Service(new URL(url + "?wsdl")).getCallBackHandler();
		BindingProvider provider = (BindingProvider) beAPortType;

		// add this maintain property to the context to reuse the session id in this
		// connection
		provider.getRequestContext().put("javax.xml.ws.session.maintain", true);

		// add this property to the request context to change from default wsdl address
		// to custom url
		provider.getRequestContext().put("javax.xml.ws.service.endpoint.address", url);

		return beAPortType;
	}

	private static void SetupTLS(BeAServicePortType port) throws Exception {
		// Sets a JVM-wide property affecting every later default TLS context, not only this port.
		System.setProperty("javax.net.ssl.trustStoreType", "JKS");
		HTTPConduit httpConduit = (HTTPConduit) ClientProxy.getClient(port).getConduit();

		// Configure the client SSL/TLS parameters
		TLSClientParameters tlsCP = new TLSClientParameters();

		String keyPassword = BeaCertHelper.GetTlsPassword();
		char[] passwort = keyPassword.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The same password opens the PKCS12 store and its private key.
		keyStore.load(BeaCertHelper.GetTlsCertificateInputStream(), passwort);
		KeyManager[] myKeyManagers = getKeyManagers(keyStore, keyPassword);

		tlsCP.setKeyManagers(myKeyManagers);
		// Host name checks against the server certificate stay on.
		tlsCP.setDisableCNCheck(false);

		httpConduit.setTlsClientParameters(tlsCP);
	}

	private static KeyManager[] getKeyManagers(KeyStore keyStore, String keyPassword) throws Exception {
		String alg = KeyManagerFactory.getDefaultAlgorithm();
		// A null password reaches KeyManagerFactory as null; getKeyManagers is only called here
		// with a non-null password.
		char[] keyPass = keyPassword != null ? keyPassword.toCharArray() : null;
		KeyManagerFactory fac = KeyManagerFactory.getInstance(alg);
		fac.init(keyStore, keyPass);
		return fac.getKeyManagers();
	}
}
