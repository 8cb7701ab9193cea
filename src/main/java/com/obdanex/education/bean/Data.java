/*
 * Result code, token and time, carried as the data part of a WebViewData; this class has only
 * setters.
 */
package com.obdanex.education.bean;

public class Data {
    private int res;
    private String tk;
    private String time;

    public void setRes(int res) {
        this.res = res;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
