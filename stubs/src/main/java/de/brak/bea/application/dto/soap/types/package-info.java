// Stand-in for the beA port types (outside library): their XML namespace.
@XmlSchema(namespace = "urn:de:brak:bea:application:dto:soap:types10", elementFormDefault = XmlNsForm.QUALIFIED)
package de.brak.bea.application.dto.soap.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
