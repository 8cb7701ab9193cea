package com.obdanex.education.db;

import java.util.List;

/**
 * A downloaded course with the chapters whose files are on disk.
 */
public class DownLoadBean {
    private Curriculum curriculum;
    private List<Chapter> chapters;

    public DownLoadBean(Curriculum curriculum, List<Chapter> chapters) {
        this.curriculum = curriculum;
        this.chapters = chapters;
    }

    public Curriculum getCurriculum() {
        return curriculum;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }
}
