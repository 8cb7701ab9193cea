package com.obdanex.education.db;

/**
 * One row of the course table: the course id and name, kept per user (mobile).
 */
public class Curriculum {
    private String id;
    private String name;//教材名称
    private String user;   //用户

    public Curriculum() {
    }

    public Curriculum(String id, String name, String user) {
        this.id = id;
        this.name = name;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
