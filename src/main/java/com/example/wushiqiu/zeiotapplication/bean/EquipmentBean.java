/*
 * Serializable holder for one equipment entry's display and status data. Each field has a plain
 * getter and setter, with no validation and no derived values. Every field except redCircle is a
 * String, so callers must parse numeric-looking values such as temp, tempAbove, tempBelow and
 * lastoutval. The two indicator fields are separate: mark holds text and redCircle holds a
 * boolean, and nothing here keeps them consistent.
 */
package com.example.wushiqiu.zeiotapplication.bean;

import java.io.Serializable;

public class EquipmentBean implements Serializable {
    /**
     * Fixed serialization id. If it changes, instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 8355566893264689359L;
    private String addr;
    private String addn;
    private String pl;
    private String pltype;
    private String csdz;
    private String csgnm;
    private String sbid;
    private String mark;//防线机判断那一条在线，那一条不在线, 做什么标记，红色还是绿色小点
    private String cssname;
    /**
     * Held as text rather than a boolean, and it is null until set.
     */
    private String isShow;//判断搜索时是否显示

    private String id;
    /**
     * temp, tempAbove and tempBelow are independent strings. Nothing here compares them or checks
     * that they parse as numbers.
     */
    private String temp;

    public String getTempBelow() {
        return tempBelow;
    }

    public void setTempBelow(String tempBelow) {
        this.tempBelow = tempBelow;
    }

    private String tempAbove;
    private String tempBelow;

    public String getTempAbove() {
        return tempAbove;
    }

    public void setTempAbove(String tempAbove) {
        this.tempAbove = tempAbove;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /*判断是否在线*/
    public boolean isRedCircle() {
        return redCircle;
    }
    public void setRedCircle(boolean redCircle) {
        this.redCircle = redCircle;
    }
    private String equipmentName;
    /**
     * A primitive boolean, so it reads false until setRedCircle is called. Its getter uses the
     * is-prefix naming that JavaBean tools expect.
     */
    private boolean redCircle;//判断小圆点显示绿色还是红色

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentIconName() {
        return equipmentIconName;
    }

    public void setEquipmentIconName(String equipmentIconName) {
        this.equipmentIconName = equipmentIconName;
    }

    private String equipmentIconName;
    /**
     * The department reference is kept as a String, unlike Department's int id, so matching it
     * against Department objects needs a conversion.
     */
    private String departmentId;
    private String departmentName;

    public String getDepartmentId() {
        return departmentId;
    }
    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }
    public String getDepartmentName() {
        return departmentName;
    }
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
    //更新时间
    private String time;
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    //设备类型
    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    //设备值
    private String lastoutval;
    /**
     * Returns the stored text unchanged, with no number conversion or unit handling.
     */
    public String getLastoutval() {
        return lastoutval;
    }
    public void setLastoutval(String lastoutval) {
        this.lastoutval = lastoutval;
    }

    /**
     * Held as raw text and never interpreted inside this class.
     */
    private String sbbjys;//低高压是判断显示画面两个还是一个


    /**
     * Static accessor for the fixed serialization id, which is the same for every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
    public String getAddr() {
        return addr;
    }
    public void setAddr(String addr) {
        this.addr = addr;
    }
    public String getAddn() {
        return addn;
    }
    public void setAddn(String addn) {
        this.addn = addn;
    }
    public String getPl() {
        return pl;
    }
    public void setPl(String pl) {
        this.pl = pl;
    }
    public String getPltype() {
        return pltype;
    }
    public void setPltype(String pltype) {
        this.pltype = pltype;
    }
    public String getCsdz() {
        return csdz;
    }
    public void setCsdz(String csdz) {
        this.csdz = csdz;
    }
    public String getCsgnm() {
        return csgnm;
    }
    public void setCsgnm(String csgnm) {
        this.csgnm = csgnm;
    }
    public String getSbid() {
        return sbid;
    }
    public void setSbid(String sbid) {
        this.sbid = sbid;
    }
    public String getMark() {
        return mark;
    }
    public void setMark(String mark) {
        this.mark = mark;
    }
    public String getIsShow() {
        return isShow;
    }
    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
    public String getSbbjys() {
        return sbbjys;
    }
    public void setSbbjys(String sbbjys) {
        this.sbbjys = sbbjys;
    }
    public String getCssname() {
        return cssname;
    }
    public void setCssname(String cssname) {
        this.cssname = cssname;
    }
}
