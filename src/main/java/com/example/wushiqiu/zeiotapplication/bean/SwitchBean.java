package com.example.wushiqiu.zeiotapplication.bean;

import java.io.Serializable;

/**
 * One channel of an output device (CSSGET): its name and the value SEND sets for it.
 */
public class SwitchBean implements Serializable {
    private String id;
    private String val;//outval
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
