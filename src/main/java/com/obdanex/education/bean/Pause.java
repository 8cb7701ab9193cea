/*
 * Data part of a WebviewPause: the chapter, the study time as an int, the time string and the
 * token; compared with Play it adds studyTime.
 */
package com.obdanex.education.bean;

public class Pause {
    private String chapter_id;
    private int studyTime;
    private String time;
    private String tk;

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setStudyTime(int studyTime) {
        this.studyTime = studyTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }
}
