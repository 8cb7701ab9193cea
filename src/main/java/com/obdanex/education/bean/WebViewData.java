/*
 * Envelope of a code, a sign and a Data payload; FinishBean and WebviewPause use the same layout
 * with other payloads.
 */
package com.obdanex.education.bean;

public class WebViewData {
    private int code;
    private String sign;
    private Data data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
