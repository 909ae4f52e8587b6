/*
 * Collects one parameter sample through setters; updateTime is the only value that can be read
 * back, since it alone has a getter.
 */
package com.example.wushiqiu.zeiotapplication.bean;

/**
 * One sample of a parameter (CSCGET, CSHGET); all values are kept as the server's text.
 */
public class ParameterBean {
    /**
     * Every field is a String, so numbers, states and times keep the exact text they were given,
     * and unset ones stay null.
     */
    private String id;
    private String code;
    private String name;
    private String val;
    private String updateTime;
    private String status;//zt
    private String equipId;//sbid
    private String depId;//bmid
    private String projectId;//xmid

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
