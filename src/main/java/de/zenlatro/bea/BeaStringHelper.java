/*
 * Splits a recipient display string of the form "Name, Vorname (PLZ Ort)" into its parts. It finds
 * " (", the first comma, the blank after the postal code and ")".
 */
package de.zenlatro.bea;

import de.zenlatro.core.helper.StringHelper;

public class BeaStringHelper {
  
  private static String GetRecipientNamepart(String name){
    int klammer_pos = name.indexOf(" (");
    // The check klammer_pos>0 also rejects a " (" at the very start, so such input is returned
    // whole.
    if (klammer_pos>0){
      return StringHelper.SubString(name,0,klammer_pos);
    }
    return name;
  }
  
  public static String GetRecipientName(String name){
    String name_part = GetRecipientNamepart(name);
    int komma_index = name_part.indexOf(",");
    // Example: "Müller, Anna (12345 Berlin)" gives the name part "Müller, Anna", the name "Müller"
    // and, in GetRecipientVorname, "Anna".
    if (komma_index>0){
      return StringHelper.SubString(name_part, 0,komma_index).trim();
    }
    return name_part;
  }
  
  public static String GetRecipientVorname(String name){
    String name_part = GetRecipientNamepart(name);
    int komma_index = name_part.indexOf(",");
    if (komma_index>0){
      return StringHelper.SubString(name_part,komma_index+1).trim();
    }
    return "";
  }

  public static String GetRecipientPlz(String name) {
    int klammer_pos = name.indexOf(" (");
    int blank_pos = name.indexOf(" ", klammer_pos+2);
    // Without " (", klammer_pos is -1 and this guard returns an empty string; for the example
    // above the result is "12345".
    if (klammer_pos>0 && blank_pos>0){
      return StringHelper.SubString(name,klammer_pos+2,blank_pos);
    }
    return "";
  }

  public static String GetRecipientOrt(String name) {
    int klammer_auf_pos = name.indexOf(" (");
    int blank_pos = name.indexOf(" ", klammer_auf_pos+2);
    // The place runs from the blank after the postal code up to ")", so "(12345 Frankfurt am
    // Main)" gives "Frankfurt am Main".
    int klammer_zu_pos = name.indexOf(")", blank_pos+1);
    if (klammer_auf_pos>0 && blank_pos>0 && klammer_zu_pos>0){
      return StringHelper.SubString(name,blank_pos+1,klammer_zu_pos);
    }
    return "";
  }
  

}
