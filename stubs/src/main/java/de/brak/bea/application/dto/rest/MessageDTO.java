// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

/** Only its structure types are used. */
public class MessageDTO {
    public enum StructureTypeDTO {
        SCHRIFTGUTOBJEKT, EEB_ABGABE, EEB_ZURUECKWEISUNG
    }
}
