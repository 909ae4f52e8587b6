/*
 * Plain holder for one parameter row with department id, parameter id and name; the ids start at 0
 * and the name at null until their setters run.
 */
package com.example.wushiqiu.zeiotapplication.bean;

/**
 * A row of the local parameter table (depid, paraid, paraname).
 */
public class Parameter {
    private int departmentId;
    private int parameterId;
    private String parameterName;

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
