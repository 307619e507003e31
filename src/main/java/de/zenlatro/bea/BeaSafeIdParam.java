/*
 * Carries one recipient entry: an identifier plus name, address, type and title strings. JAXB
 * converts it to and from XML by binding the fields directly. Equality and hashing look only at
 * the identifier, so entries with the same id but different address data count as equal. The
 * formatting getters join fields with blanks and then trim, and HasMoreContent compares two
 * entries to decide whether this one carries more data. The Silent load and save variants catch
 * ZenlatroException and return an empty entry or an empty string instead.
 */
package de.zenlatro.bea;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BeaSafeIdParam")
public class BeaSafeIdParam implements Serializable{

  /**
   * Shared instance built by the no-argument constructor, so its id is empty and IsEmpty() returns
   * true for it.
   */
  public static final BeaSafeIdParam EmptyID = new BeaSafeIdParam(); 
  private static final long serialVersionUID = 1L;

  /**
   * With XmlAccessType.FIELD, JAXB binds each of these non-static fields to an element named after
   * the field, so renaming a field changes the XML layout; all start as empty strings.
   */
  String m_safe_id="";
  String m_kanzlei="";
  String m_vorname="";
  String m_name="";
  String m_strasse="";
  String m_hausnummer="";
  String m_plz="";
  String m_ort="";
  String m_typ="";
  String m_titel="";
  
  public BeaSafeIdParam(){
  }
  
  public BeaSafeIdParam(String safe_id){
    m_safe_id=safe_id;
  }
  
  public BeaSafeIdParam(String safe_id, String vorname, String name){
    m_safe_id=safe_id;
    m_vorname=vorname;
    m_name=name;
  }
  
  /**
   * Takes the title as the second argument but leaves m_kanzlei at its empty default.
   */
  public BeaSafeIdParam(String safe_id,String titel, String vorname, String name, String strasse,String hausnummer,String plz,String ort,String typ){
    m_safe_id=safe_id;
    m_vorname=vorname;
    m_name=name;
    m_strasse=strasse;
    m_hausnummer=hausnummer;
    m_plz=plz;
    m_ort=ort;
    m_typ=typ;
    m_titel=titel;
  }
  
  /**
   * Fills every field but the title with its own digit followed by off.
   */
  public static BeaSafeIdParam GetTestObject(int off){
	  // Example: off = 5 gives m_safe_id "15", m_name "45" and m_typ "95", while m_titel stays
	  // empty.
	  BeaSafeIdParam param = new BeaSafeIdParam();
	  param.m_safe_id="1"+off;
	  param.m_kanzlei="2"+off;
	  param.m_vorname="3"+off;
	  param.m_name="4"+off;
	  param.m_strasse="5"+off;
	  param.m_hausnummer="6"+off;
	  param.m_plz="7"+off;
	  param.m_ort="8"+off;
	  param.m_typ="9"+off;
	  return param;
	  
  }
  
  
  public String GetSafeId(){
    return m_safe_id;
  }
  
  public String GetTyp(){
    return m_typ;
  }
  
  public String GetInhaber(){
    // Trimming strips only outer blanks, so with all four fields empty the result is "," rather
    // than an empty string.
    return (m_vorname+" "+m_name+", "+m_plz+" "+m_ort).trim();
  }
  
  public String GetStrasse(){
    return m_strasse;
  }
  
  public String GetHausnummer(){
    return m_hausnummer;
  }
  
  
  public String GetStrasseHausnummer(){
    return (m_strasse+" "+m_hausnummer).trim();
  }
  
  
  public String GetPlzOrt(){
    return (m_plz+" "+m_ort).trim();
  }
  
  public String GetPlz(){
    return m_plz;
  }
  
  public String GetOrt(){
    return m_ort;
  }
  
  public void SetName(String vorname, String name){
    m_vorname=vorname;
    m_name=name;
  }

  public void SetTyp(String typ){
    m_typ=typ;
  }
  
  public void SetKanzlei(String kanzlei){
    m_kanzlei=kanzlei;
  }
  
  public void SetStrasse(String strasse, String hausnummer){
    m_strasse=strasse;
    m_hausnummer=hausnummer;
  }
  
  public void SetPlz(String plz){
    m_plz=plz;
  }
  
  public void SetOrt(String ort){
    m_ort=ort;
  }
  
  
  public boolean IsEmpty(){
    return m_safe_id.trim().isEmpty();
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the id feeds the hash, which matches equals below.
    result = prime * result + ((m_safe_id == null) ? 0 : m_safe_id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BeaSafeIdParam other = (BeaSafeIdParam) obj;
    if (m_safe_id == null) {
      if (other.m_safe_id != null)
        return false;
    } else if (!m_safe_id.equals(other.m_safe_id))
      return false;
    return true;
  }

  public boolean IsAnschrift() {
    // The house number is not required; street, postal code and place must all be non-empty.
    return !m_strasse.isEmpty() && !m_plz.isEmpty() && !m_ort.isEmpty();
  }

  private boolean IsName() {
    return !m_name.isEmpty();
  }

  
  public static BeaSafeIdParam LoadSilentFromXmlString(String xml_string) {
    try{
      return LoadFromXmlString(xml_string);
    } catch(ZenlatroException e){
      // A parse failure yields the same empty entry as empty input, so callers cannot tell the two
      // apart.
      return new BeaSafeIdParam();
    }
    
  }
  
  
  public static BeaSafeIdParam LoadFromXmlString(String xml_string) throws ZenlatroException {
    // Empty input skips parsing and returns an empty entry without error.
    if (!StringHelper.IsEmpty(xml_string)) {
      try {
        InputStream xml_stream = new ByteArrayInputStream(xml_string.getBytes(StandardCharsets.UTF_8));
        JAXBContext context = JAXBContext.newInstance(BeaSafeIdParam.class);
        Unmarshaller um = context.createUnmarshaller();
        // parse without DTDs and external entities
        XMLInputFactory xif = XMLInputFactory.newInstance();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader xsr = xif.createXMLStreamReader(new InputStreamReader((xml_stream), StandardCharsets.UTF_8));
        // Unmarshalling reads through the configured stream reader, not the raw stream, so the two
        // factory properties above take effect.
        return (BeaSafeIdParam) um.unmarshal(xsr);
      } catch (Exception e) {
        // Any exception from building the context, the reader or the unmarshaller is logged here
        // and then rethrown as ZenlatroException with its message.
        LogHelper.LogError("BeaSafeIdParam.LoadFromXml: " + e.getLocalizedMessage());
        throw new ZenlatroException(String.format("Fehler beim Lesen der Xml-Struktur: %s", e.getLocalizedMessage()));
      }
    }
    return new BeaSafeIdParam();
  }
  
  
  public String SaveSilentToString(){
    try{
      return SaveToString();
    }catch(ZenlatroException e){
      // A failed save returns an empty string, and SaveToString has already logged the error.
      return "";
    }
  }

  public String SaveToString() throws ZenlatroException {
    ByteArrayOutputStream xml_stream = null;
    try {
      xml_stream = new ByteArrayOutputStream();
      JAXBContext context = JAXBContext.newInstance(BeaSafeIdParam.class);
      Marshaller marshaler = context.createMarshaller();
      // Formatted output adds line breaks and indentation between elements, which unmarshalling
      // ignores.
      marshaler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaler.marshal(this, xml_stream);
      // The marshaller writes UTF-8 by default, so decoding the bytes as UTF-8 restores the same
      // text.
      return xml_stream.toString(StandardCharsets.UTF_8);
    } catch (Exception e) {
      LogHelper.LogError("BeaSafeIdParam.SaveXml: " + e.getLocalizedMessage());
      throw new ZenlatroException(String.format("Fehler beim Schreiben der Xml-Struktur der XPreviewParam: %s", e.getLocalizedMessage()));
    } 
  }

  public String GetVornameName() {
    // With no title, the leading blank is trimmed away: "" + " Anna Müller" gives "Anna Müller".
    return (m_titel+" "+m_vorname+" "+m_name).trim();
  }

  public boolean HasMoreContent(BeaSafeIdParam ref_safe_id) {
    // The checks run in order and the first match decides. Example: this has a name and an address
    // and ref is non-empty, so the result is true. If this has only a name and ref has an address,
    // no later test matches and the result is false.
    if (IsEmpty()){
      return false;
    }
    if (ref_safe_id.IsEmpty()){
      return true;
    }
    if (IsAnschrift() && IsName()){
      return true;
    }
    if (IsName() && !ref_safe_id.IsName() && !ref_safe_id.IsAnschrift()){
      return true;
    }
    if (IsAnschrift() && !ref_safe_id.IsAnschrift()){
      return true;
    }
    return false;
  }
}
