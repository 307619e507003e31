// Stand-in for the beA application DTOs (outside library): only the members this project calls.
package de.brak.bea.application.dto.rest;

/** The sender's contact data (vCard fields) as the toolkit loads it for a safe ID. */
public class IdentityDTO {
    private String vCardName;
    private String vCardVorname;
    private String vCardAnrede;
    private String vCardOrganisation;
    private String vCardStrasse;
    private String vCardHausnummer;
    private String vCardPostleitzahl;
    private String vCardOrt;
    private String vCardBundesland;
    private String vCardLand;
    private String vCardTelefon;
    private String vCardMobiltelefon;
    private String vCardFax;
    private String vCardEMail;

    public String getvCardName() { return vCardName; }
    public void setvCardName(String value) { vCardName = value; }
    public String getvCardVorname() { return vCardVorname; }
    public void setvCardVorname(String value) { vCardVorname = value; }
    public String getvCardAnrede() { return vCardAnrede; }
    public void setvCardAnrede(String value) { vCardAnrede = value; }
    public String getvCardOrganisation() { return vCardOrganisation; }
    public void setvCardOrganisation(String value) { vCardOrganisation = value; }
    public String getvCardStrasse() { return vCardStrasse; }
    public void setvCardStrasse(String value) { vCardStrasse = value; }
    public String getvCardHausnummer() { return vCardHausnummer; }
    public void setvCardHausnummer(String value) { vCardHausnummer = value; }
    public String getvCardPostleitzahl() { return vCardPostleitzahl; }
    public void setvCardPostleitzahl(String value) { vCardPostleitzahl = value; }
    public String getvCardOrt() { return vCardOrt; }
    public void setvCardOrt(String value) { vCardOrt = value; }
    public String getvCardBundesland() { return vCardBundesland; }
    public void setvCardBundesland(String value) { vCardBundesland = value; }
    public String getvCardLand() { return vCardLand; }
    public void setvCardLand(String value) { vCardLand = value; }
    public String getvCardTelefon() { return vCardTelefon; }
    public void setvCardTelefon(String value) { vCardTelefon = value; }
    public String getvCardMobiltelefon() { return vCardMobiltelefon; }
    public void setvCardMobiltelefon(String value) { vCardMobiltelefon = value; }
    public String getvCardFax() { return vCardFax; }
    public void setvCardFax(String value) { vCardFax = value; }
    public String getvCardEMail() { return vCardEMail; }
    public void setvCardEMail(String value) { vCardEMail = value; }
}
