/*
 * Serializable value object for a department group, built with the no-argument constructor and
 * filled through setters. SQLiteOpenHelperImpl reads and writes only id, departName and username,
 * and it maps departName to the department table's name column. The other string fields are
 * carried only in memory.
 */
package com.example.wushiqiu.zeiotapplication.bean;

import java.io.Serializable;

public class Department implements Serializable {
    /**
     * Fixed serialization id. Keeping it unchanged lets instances serialized earlier still
     * deserialize after fields are added.
     */
    private static final long serialVersionUID = -5164828739490592640L;
    /**
     * Row key taken from the department table's autoincrement id column. It stays 0 until set, and
     * updateGroupName matches rows by it.
     */
    private int id;
    private String departName;
    private String username;
    private String code;
    private String xmid;
    private String bmid;
    private String csids;
    private String bz;
    private String bmname;
    public Department(){}

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXmid() {
        return xmid;
    }

    public void setXmid(String xmid) {
        this.xmid = xmid;
    }

    public String getBmid() {
        return bmid;
    }

    public void setBmid(String bmid) {
        this.bmid = bmid;
    }

    public String getCsids() {
        return csids;
    }

    public void setCsids(String csids) {
        this.csids = csids;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBmname() {
        return bmname;
    }

    public void setBmname(String bnname) {
        this.bmname = bnname;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getDepartName() {
        return departName;
    }
    public void setDepartName(String departName) {
        this.departName = departName;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
}
