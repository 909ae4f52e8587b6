/*
 * Mutable holder that pairs identifying strings with a decoded Bitmap for one entry. Unlike the
 * other beans it does not implement Serializable, so Java serialization cannot write it.
 */
package com.example.wushiqiu.zeiotapplication.bean;

import android.graphics.Bitmap;

public class MonitorBean {
    private String jkdid;
    private String bmid;
    private String xmid;
    private String suf;
    private String name;
    /**
     * Held by reference and neither copied nor recycled here, so whoever sets it controls when the
     * image is released.
     */
    private Bitmap bitmap;

    public String getJkdid() {
        return jkdid;
    }

    public void setJkdid(String jkdid) {
        this.jkdid = jkdid;
    }

    public String getBmid() {
        return bmid;
    }

    public void setBmid(String bmid) {
        this.bmid = bmid;
    }

    public String getXmid() {
        return xmid;
    }

    public void setXmid(String xmid) {
        this.xmid = xmid;
    }

    public String getSuf() {
        return suf;
    }

    public void setSuf(String suf) {
        this.suf = suf;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
