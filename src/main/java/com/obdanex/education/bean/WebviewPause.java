/*
 * Envelope of a code, a sign and a Pause payload, shaped like WebViewData, with setters only.
 */
package com.obdanex.education.bean;

public class WebviewPause {
    private int code;
    private String sign;
    private Pause data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(Pause data) {
        this.data = data;
    }
}
