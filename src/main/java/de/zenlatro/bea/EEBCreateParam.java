/*
 * Describes how an EEB is to be created for a received item. It holds a result code, a reason
 * text, two flags, a follow-up workflow uid and a receipt date. The codes mark whether to create
 * it now, with or without a reported problem, or later, and each problem code has a default reason
 * text. GetDefault(int) sets a code together with its matching default text. The IfUnmodified
 * methods put in a new default only while the text is still empty or equal to one of the defaults.
 */
package de.zenlatro.bea;

import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.ValueHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.Date;

public class EEBCreateParam implements Serializable{
  private static final String TEXTGRUND_ZERTIFIKAT_FAILED = "Die Prüfung (eines) der Absendersignaturen war nicht erfolgreich.";
  private static final String TEXTGRUND_SENDUNG_UNVOLLSTÄNDIG = "Die Sendung wurde unvollständig empfangen, es sind nicht alle per eEB zu bestätigenden Dokumente enthalten.";
  private static final String TEXTGRUND_EMPFÄNGER_NICHT_BETEILIGT = "Der Empfänger ist nicht an dem Verfahren beteiligt.";
  private static final long serialVersionUID = 1L;
  public static final int EEB_SPÄTER_ERSTELLEN = -123; 
  public static final int EEB_OK = 0; 
  public static final int EEB_NICHT_BETEILIGT = 1; 
  public static final int EEB_SENDUNG_UNVOLLSTÄNDIG = 2; 
  public static final int EEB_ZERT_PRÜFUNG_FAILED = 3; 
  
  public int m_code = EEB_OK;
  public String m_störung_grund = "";
  public boolean m_move_to_signaturkorb = true;
  public boolean m_eeb_empfänger_übernehmen = true; 
  ZenlatroUID m_postworkflow_uid = ZenlatroUID.NullID();
  /**
   * Set to the current date and time when the object is built, unless SetEingangDatum replaces it.
   */
  Date m_eingang_datum = MyCalendar.currentDateTime().GetDate();
  
  
  public EEBCreateParam(){
  }
  
  public EEBCreateParam SetCode(int code){
    // EEB_OK is passed separately from the array of the other four codes, and the result of
    // ValueHelper.GetValidValue becomes the stored code.
    m_code=ValueHelper.GetValidValue(code, EEB_OK, new Integer[] { EEB_SPÄTER_ERSTELLEN,EEB_NICHT_BETEILIGT,EEB_SENDUNG_UNVOLLSTÄNDIG,EEB_ZERT_PRÜFUNG_FAILED });
    return this;
  }
  
  public EEBCreateParam SetStörungGrund(String grund){
    m_störung_grund = grund;
    return this;
  }

  public void SetPostworkflow(ZenlatroUID workflow) {
    m_postworkflow_uid = workflow;
  }

  public void SetMoveToSignaturKorb(boolean move) {
    m_move_to_signaturkorb = move;
  }

  public void SetEebEmpfängerÜbernehmen(boolean übernehmen) {
    m_eeb_empfänger_übernehmen = übernehmen;
  }
  
  
  public boolean IsEEB_OK(){
    return m_code==EEB_OK;
  }
  
  public boolean IsCreateEEB(){
    // True for every defined code except EEB_SPÄTER_ERSTELLEN; any undefined value also gives
    // false.
    return m_code==EEB_OK || m_code==EEB_NICHT_BETEILIGT || m_code==EEB_SENDUNG_UNVOLLSTÄNDIG || m_code==EEB_ZERT_PRÜFUNG_FAILED;
  }
  
  public boolean IsSpäter(){
    return m_code==EEB_SPÄTER_ERSTELLEN;
  }

  public int GetCode() {
    return m_code;
  }

  public String GetStörungGrund() {
    return m_störung_grund;
  }

  public ZenlatroUID GetPostworkflow() {
    return m_postworkflow_uid;
  }
  
  public static EEBCreateParam GetDefault(){
    return new EEBCreateParam();
  }
  
  public static EEBCreateParam GetDefault(int option){
    EEBCreateParam def_param=GetDefault();
    // The code is set first, so the default text is chosen from the validated code rather than the
    // raw option.
    def_param.SetCode(option);
    def_param.SetStörungGrund(GetDefaultStörungGrund(def_param.GetCode()));
    return def_param;
  }
  
  public static String GetDefaultStörungGrund(int code){
    // EEB_SPÄTER_ERSTELLEN and EEB_OK share the empty text, and so does any unlisted code.
    switch(code){
      case EEB_SPÄTER_ERSTELLEN:
      case EEB_OK:
        return "";
      case EEB_NICHT_BETEILIGT:
        return TEXTGRUND_EMPFÄNGER_NICHT_BETEILIGT;
      case EEB_SENDUNG_UNVOLLSTÄNDIG:
        return TEXTGRUND_SENDUNG_UNVOLLSTÄNDIG;
      case EEB_ZERT_PRÜFUNG_FAILED:
        return TEXTGRUND_ZERTIFIKAT_FAILED;
    }
    return "";
  }

  public void SetDefaultStörungsgrundIfUnmodified(int code) {
    m_störung_grund=GetDefaultStörungsgrundIfUnmodified(code, m_störung_grund);
  }
  
  public static String GetDefaultStörungsgrundIfUnmodified(int code,String existing_grund){
    // Example: an existing not-involved text with code EEB_SENDUNG_UNVOLLSTÄNDIG becomes the
    // incomplete-delivery text, while any other user-entered text is kept unchanged.
    if(existing_grund.isEmpty() 
        || existing_grund.equals(TEXTGRUND_EMPFÄNGER_NICHT_BETEILIGT) 
        || existing_grund.equals(TEXTGRUND_SENDUNG_UNVOLLSTÄNDIG)
        || existing_grund.equals(TEXTGRUND_ZERTIFIKAT_FAILED)){
      existing_grund = EEBCreateParam.GetDefaultStörungGrund(code);
    }
    return existing_grund;
  }

  public boolean IsMoveToSignaturKorb() {
    return m_move_to_signaturkorb;
  }

  public void SetEingangDatum(Date date) {
    m_eingang_datum=date;
  }

  public Date GetEingangDatum() {
    return m_eingang_datum;
  }

  public boolean IsEebEmpfängerÜbernehmen() {
    return m_eeb_empfänger_übernehmen;
  }
  

}
