/*
 * Holds a login type and a unionid, which can only be written through setters.
 */
package com.obdanex.education.bean;

public class Login {
    private String type;
    private String unionid;

    public void setType(String type) {
        this.type = type;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
