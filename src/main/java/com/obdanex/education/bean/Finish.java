/*
 * Data part of a FinishBean: the chapter, whether it ended (is_end, as text), the time and the
 * token. Only setters exist, so nothing here reads the values back.
 */
package com.obdanex.education.bean;

public class Finish {
    private String chapter_id;
    private String is_end;
    private String time;
    private String tk;

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setIs_end(String is_end) {
        this.is_end = is_end;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
