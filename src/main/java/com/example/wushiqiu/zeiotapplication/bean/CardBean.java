/*
 * Picker item for one project; the picker shows the text from getPickerViewText, which is cardNo.
 */
package com.example.wushiqiu.zeiotapplication.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One project in the project picker: cardNo holds the project name shown, projectId its id.
 */
public class CardBean implements IPickerViewData {
    private int id;
    private String cardNo;
    private String projectId;
    /**
     * Only setHomepage fills this; neither constructor sets it, so it stays null until that call.
     */
    private String homepage;

    public CardBean(int id, String cardNo) {
        this.id = id;
        this.cardNo = cardNo;
    }

    /**
     * With the two-argument constructor projectId stays null, so getProjectId returns null for
     * such items.
     */
    public CardBean(int id, String cardNo, String projectId) {
        this.id = id;
        this.cardNo = cardNo;
        this.projectId = projectId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    @Override
    public String getPickerViewText() {
        return cardNo;
    }
}
