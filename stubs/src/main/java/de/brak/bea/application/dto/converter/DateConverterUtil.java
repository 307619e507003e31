// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.converter;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/** Date <-> xs:dateTime; null stays null. */
public final class DateConverterUtil {
    private DateConverterUtil() {
    }

    public static XMLGregorianCalendar convertToXMLDate(Date date) throws DatatypeConfigurationException {
        if (date == null) {
            return null;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
    }

    public static Date convertToDate(XMLGregorianCalendar date) {
        return date == null ? null : date.toGregorianCalendar().getTime();
    }
}
