/*
 * Plain data holder for one chapter row: a video id, an address, a chapter name, the owning
 * curriculum's id and the user it belongs to, read and written by ChapterDao through its getters
 * and setters.
 */
package com.obdanex.education.db;

public class Chapter {
    /**
     * Stays null after the five-argument constructor, and ChapterDao's read methods never fill it
     * either.
     */
    private String id;

    private String voideId;
    /**
     * ChapterDao's completed-chapter queries match a row only when this is neither null nor an
     * empty string.
     */
    private String adress;
    private String chapterName;//章节名称
    private String curriculumID;//教材ID
    private String user;   //用户

    public Chapter() {
    }

    public Chapter(String voideId, String adress, String chapterName, String curriculumID, String user) {
        this.voideId = voideId;
        this.adress = adress;
        this.chapterName = chapterName;
        this.curriculumID = curriculumID;
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVoideId() {
        return voideId;
    }

    public void setVoideId(String voideId) {
        this.voideId = voideId;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCurriculumID() {
        return curriculumID;
    }

    public void setCurriculumID(String curriculumID) {
        this.curriculumID = curriculumID;
    }

}
