/*
 * Holds one warning as plain text fields with a getter and setter each; nothing is parsed,
 * computed or checked.
 */
package com.example.wushiqiu.zeiotapplication.bean;

import java.io.Serializable;

/**
 * One warning record as the BJJL endpoint returns it; passed between screens as Serializable.
 */
public class WarnBean implements Serializable {
    /**
     * Tells a parameter warning from an equipment warning; the text is stored as given and not
     * checked against either kind.
     */
    private String warnType;//tp：参数或设备
    private String id;
    private String content;//nr
    private String departmentName;//bmname
    private String equipmentName;//name
    private String warnTime;//stimes
    private String confirmTime;//qrtimes，只有已确认的记录才有
    /**
     * Like confirmTime, this stays null until setFreeTime is called, so readers must allow for
     * null.
     */
    private String freeTime;//etimes
    /**
     * Holds the value text exactly as set, with no unit or number parsing.
     */
    private String val;

    public String getWarnType() {
        return warnType;
    }

    public void setWarnType(String warnType) {
        this.warnType = warnType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getWarnTime() {
        return warnTime;
    }

    public void setWarnTime(String warnTime) {
        this.warnTime = warnTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(String freeTime) {
        this.freeTime = freeTime;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
