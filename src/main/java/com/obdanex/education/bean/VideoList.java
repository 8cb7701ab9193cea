/*
 * Serializable data holder for one video or live-session entry. It carries a room id, date, start
 * and end times, an info text, play, replay and download markers, a video id and a chapter name.
 * It has only getters and setters, with no validation or conversion, so values are stored as
 * given. Being Serializable, it can travel in an Intent extra or a Bundle.
 */
package com.obdanex.education.bean;

import java.io.Serializable;

public class VideoList implements Serializable {

    private String id;
    private String room_id;
    private String zb_date;
    private String start_time;
    private String end_time;
    private String is_play;
    private String zb_info;
    private String is_hf;
    private String videoid;
    /**
     * The only int field, so it reads 0 until set, while every String field reads null.
     */
    private int is_downLoad;
    private String chapter_name;

    /**
     * Each accessor returns or replaces one field as it is. A null set here stays null.
     */
    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public int getIs_downLoad() {
        return is_downLoad;
    }

    public void setIs_downLoad(int is_downLoad) {
        this.is_downLoad = is_downLoad;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZb_date() {
        return zb_date;
    }

    public void setZb_date(String zb_date) {
        this.zb_date = zb_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getIs_play() {
        return is_play;
    }

    public void setIs_play(String is_play) {
        this.is_play = is_play;
    }

    public String getZb_info() {
        return zb_info;
    }

    public void setZb_info(String zb_info) {
        this.zb_info = zb_info;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getIs_hf() {
        return is_hf;
    }

    public void setIs_hf(String is_hf) {
        this.is_hf = is_hf;
    }
}
