/*
 * Chapter id, time and token carried by WebViewPlay: the same fields as Pause without studyTime,
 * and settable only.
 */
package com.obdanex.education.bean;

public class Play {
    private String chapter_id;
    private String time;
    private String tk;

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
