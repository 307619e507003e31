/*
 * Builds JAX-WS client proxies for the beA SOAP interface from a WSDL location. Each constructor
 * hands the URL and a service QName to javax.xml.ws.Service, which reads the WSDL. The
 * getCallBackHandler methods then ask it for a port typed as BeAServicePortType.
 * ServiceProvider.getBeAPortOrigin uses the single-URL constructor and then overrides the endpoint
 * address on the returned proxy.
 */
package de.sellelin.kanzleisoftware;

import de.brak.bea.application.dto.soap.types.BeAServicePortType;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "BeAPortType", targetNamespace = "http://www.brak.de/bea/")
public class BeAPortType_Service extends Service
{
	/**
	 * Service name used by the constructors that take no QName; it has to name a service in the
	 * WSDL for Service to build the proxy.
	 */
	private static final QName BEAPORTTYPE_QNAME = new QName("urn:de:brak:bea:application:dto:soap:types10", "BeAPortType");

	public BeAPortType_Service(URL wsdlLocation)
	{
		super(wsdlLocation, BEAPORTTYPE_QNAME);
	}

	public BeAPortType_Service(URL wsdlLocation, WebServiceFeature... features)
	{
		super(wsdlLocation, BEAPORTTYPE_QNAME, features);
	}

	public BeAPortType_Service(URL wsdlLocation, QName serviceName)
	{
		super(wsdlLocation, serviceName);
	}

	public BeAPortType_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features)
	{
		super(wsdlLocation, serviceName, features);
	}

	/**
	 * @return returns BeAServicePortType
	 */
	@WebEndpoint(name = "BeAServiceV9")
	public BeAServicePortType getCallBackHandler()
	{
		// The port QName has to name a port of this service in the WSDL; the overload taking
		// features below asks for the same port.
		return super.getPort(new QName("urn:de:brak:bea:application:dto:soap:types10", "BeAServiceV10"),  BeAServicePortType.class);
	}

	/**
	 * @param features       a list of {@link WebServiceFeature} to configure on the proxy.
	 *                       Supported features not in the <code>features</code> parameter
	 *                       will have their default values.
	 * @return returns BeAServicePortType
	 */
	@WebEndpoint(name = "BeAServiceV9")
	public BeAServicePortType getCallBackHandler(WebServiceFeature... features)
	{
		return super.getPort(new QName("urn:de:brak:bea:application:dto:soap:types10", "BeAServiceV10"),  BeAServicePortType.class, features);
	}

}
