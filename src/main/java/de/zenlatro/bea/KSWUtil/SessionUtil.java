/*
 * Holds the port, login and AES handler as mutable state, filled through setters after
 * package-private construction. The session id is read from the login on every call, so setLogin
 * must come before getSessionId or before building a ServiceUtil.
 */
package de.zenlatro.bea.KSWUtil;

import de.sellelin.kanzleisoftware.Login;
import de.brak.bea.application.dto.soap.types.BeAServicePortType;
import de.governikus.bea.beaToolkit.crypto.handler.AESHandler;

public class SessionUtil {
    private BeAServicePortType beAPortType;
    private Login login;
    private AESHandler aesHandler;

    SessionUtil() {
        //nothing to do here
    }

    public void setBeAPortType(BeAServicePortType beAPortType) {
        this.beAPortType = beAPortType;
    }

    public BeAServicePortType getBeAPortType(){
        return beAPortType;
    }

    public void setLogin(Login login){
        this.login = login;
    }

    public Login getLogin(){
        return login;
    }

    public void setAESHandler(AESHandler aesHandler) {this.aesHandler = aesHandler;}

    public AESHandler getAESHandler() {return aesHandler;}

    /**
     * No caching: returns whatever the login holds at the moment of the call.
     */
    public String getSessionId() {
        return login.getSessionId();
    }
}
