/*
 * Envelope of a code, a sign and a Play payload; unlike its sibling classes, the payload field is
 * named play, not data.
 */
package com.obdanex.education.bean;

public class WebViewPlay {
    private int code;
    private String sign;
    private Play play;

    public void setCode(int code) {
        this.code = code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPlay(Play play) {
        this.play = play;
    }
}
