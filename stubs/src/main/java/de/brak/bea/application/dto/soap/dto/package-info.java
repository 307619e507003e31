// Stand-in for the beA application DTOs (outside library): only the members this project calls.
@XmlSchema(namespace = "urn:de:brak:bea:application:dto:soap:dto10", elementFormDefault = XmlNsForm.QUALIFIED)
package de.brak.bea.application.dto.soap.dto;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
