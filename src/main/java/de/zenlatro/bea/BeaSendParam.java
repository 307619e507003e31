/*
 * Collects everything needed to send one document: names, file references, reference numbers, the
 * recipient id, attachments, the EEB request flag, a priority code and a document uid. Setters
 * store values unchanged and return this, so calls can be chained. The text getters pass the
 * stored value through LorsaRexHelper.GetLatin or BeaNameHelper.GetValidBeaAliasName on every
 * read. The priority is kept as a raw code and is evaluated through LorsaRexBase only when it is
 * read.
 */
package de.zenlatro.bea;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.lorsarex.LorsaRexBase;
import de.lorsarex.LorsaRexHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BeaSendParam {
  
  public BeaSendParam(){
    
  }
  
  /**
   * The justiz_aktenzeichen argument is stored as the Aktenzeichen and as the Betreff. eilt sets
   * the priority code "001" (Eilt).
   */
  public BeaSendParam(String docname,String eigenes_aktenzeichen,String justiz_aktenzeichen,String safe_id,File schriftsatz_file,File signatur_file,String empfänger_name,List<AttachmentParam> attachment_param_list,boolean eeb_anfordern,boolean eilt){
    m_docname=docname;
    m_eigenes_aktenzeichen=eigenes_aktenzeichen;
    m_justiz_aktenzeichen=justiz_aktenzeichen;
    m_justiz_betreff=justiz_aktenzeichen;
    m_safe_id=safe_id;
    m_schriftsatz_file=schriftsatz_file;
    m_signatur_file=signatur_file;
    m_empfänger_name=empfänger_name;
    m_attachment_param_list=attachment_param_list;
    m_eeb_anfordern=eeb_anfordern;
    m_send_prio_code=eilt ? "001" : LorsaRexBase.NO_SENDUNG_PRIO;
  }
  
  private String m_docname="";
  private String m_eigenes_aktenzeichen="";
  private String m_justiz_aktenzeichen ="";
  private String m_justiz_betreff ="";
  /**
   * Unlike the other strings this field has no default, so it is null after the no-argument
   * constructor until set_safe_id is called.
   */
  private String m_safe_id;
  private File m_schriftsatz_file=null;
  private File m_signatur_file=null;
  private String m_empfänger_name="";
  /**
   * The setter and the full constructor store the caller's list itself, and the getter hands that
   * same list back.
   */
  private List<AttachmentParam> m_attachment_param_list=new LinkedList<>();
  private boolean m_eeb_anfordern=false;
  private String m_send_prio_code  = LorsaRexBase.NO_SENDUNG_PRIO;
  /**
   * Starts as ZenlatroUID.NullID() until set_doc_uid assigns a document uid.
   */
  private ZenlatroUID m_doc_uid = ZenlatroUID.NullID();
  
  
  
  /**
   * Package-private; the raw name stays stored and is converted anew on each call.
   */
  String get_docname() {
    return BeaNameHelper.GetValidBeaAliasName(m_docname);
  }
  
  public BeaSendParam set_docname(String m_docname) {
    this.m_docname = m_docname;
    return this;
  }
  
  
  
  public String get_eigenes_aktenzeichen() {
    // Conversion happens on read, so calling set_ and then get_ may return a different string than
    // the one that was set.
    return LorsaRexHelper.GetLatin(m_eigenes_aktenzeichen);
  }
  
  public BeaSendParam set_eigenes_aktenzeichen(String m_eigenes_aktenzeichen) {
    this.m_eigenes_aktenzeichen = m_eigenes_aktenzeichen;
    return this;
  }
  
  
  
  public String get_justiz_aktenzeichen() {
    return LorsaRexHelper.GetLatin(m_justiz_aktenzeichen);
  }
  
  public BeaSendParam set_justiz_aktenzeichen(String m_justiz_aktenzeichen) {
    this.m_justiz_aktenzeichen = m_justiz_aktenzeichen;
    return this;
  }
  
  
  
  public String get_justiz_betreff() {
    return LorsaRexHelper.GetLatin(m_justiz_betreff);
  }
  
  public BeaSendParam set_justiz_betreff(String m_justiz_betreff) {
    this.m_justiz_betreff = m_justiz_betreff;
    return this;
  }
  
  
  
  public String get_safe_id() {
    return m_safe_id;
  }
  
  public BeaSendParam set_safe_id(String m_safe_id) {
    this.m_safe_id = m_safe_id;
    return this;
  }
  
  public boolean is_eeb_anfordern() {
    return m_eeb_anfordern;
  }

  public BeaSendParam set_eeb_anfordern(boolean eeb_anfordern) {
    this.m_eeb_anfordern = eeb_anfordern;
    return this;
   }

  
  public boolean is_sendiung_prio() {
    // Both priority getters evaluate the raw code through LorsaRexBase, so set_sendung_prio stores
    // any string without checking it.
    return LorsaRexBase.IsSendungsPrio(m_send_prio_code);
   }
  
  public String get_sendung_prio() {
    return LorsaRexBase.GetAllowedPrioKey(m_send_prio_code);
   }

  public BeaSendParam set_sendung_prio(String sendung_prio_code) {
    this.m_send_prio_code = sendung_prio_code;
    return this;
   }
  
  

  
  
  public File get_schriftsatz_file() {
    return m_schriftsatz_file;
  }
  
  public BeaSendParam set_schriftsatz_file(File m_schriftsatz_file) {
    this.m_schriftsatz_file = m_schriftsatz_file;
    return this;
  }
  
  
  
  public File get_signatur_file() {
    return m_signatur_file;
  }
  
  public BeaSendParam set_signatur_file(File m_signatur_file) {
    this.m_signatur_file = m_signatur_file;
    return this;
  }
  
  
  
  public String get_empfänger_name() {
    return LorsaRexHelper.GetLatin(m_empfänger_name);
  }
  
  public BeaSendParam set_empfänger_name(String m_empfänger_name) {
    this.m_empfänger_name = m_empfänger_name;
    return this;
  }
  
  
  
  public List<AttachmentParam> get_attachment_param_list() {
    return m_attachment_param_list;
  }
  
  public BeaSendParam set_attachment_param_list(List<AttachmentParam> m_attachment_param_list) {
    this.m_attachment_param_list = m_attachment_param_list;
    return this;
  }

  public BeaSendParam set_doc_uid(ZenlatroUID uid) {
    m_doc_uid=uid;
    return this;
  }

  public ZenlatroUID get_doc_uid() {
    return m_doc_uid;
  }
  
  
  
  
  
}
