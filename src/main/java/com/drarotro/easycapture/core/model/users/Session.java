/*
 * Holds the data of a mutable login session: the login name, the date the session was registered
 * and the session ID. Jackson builds it from JSON through the annotated constructor, and any field
 * can be replaced later through its setter.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class Session {
    private String login;
    private Calendar registerDate;
    private String sessionID;

    /**
     * The JSON keys "login", "registerDate" and "sessionID" must match these names exactly, and
     * Jackson turns the register date into a Calendar.
     */
    @JsonCreator
    public Session(
            @JsonProperty("login") String login,
            @JsonProperty("registerDate") Calendar registerDate,
            @JsonProperty("sessionID") String sessionID) {
        this.login = login;
        this.registerDate = registerDate;
        this.sessionID = sessionID;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Calendar getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Calendar registerdate) {
        this.registerDate = registerdate;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}
