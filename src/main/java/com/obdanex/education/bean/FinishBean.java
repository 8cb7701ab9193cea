/*
 * Envelope of a code, a sign string and a Finish payload, laid out like WebViewData and
 * WebviewPause.
 */
package com.obdanex.education.bean;

public class FinishBean {
    private int code;
    private String sign;
    private Finish data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(Finish data) {
        this.data = data;
    }
}
