/*
 * Pairs a token with a registration ID; it has setters only and no getters.
 */
package com.obdanex.education.bean;

public class Devise {
    private String tk;
    private String registrationID;

    public void setTk(String tk) {
        this.tk = tk;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }
}
