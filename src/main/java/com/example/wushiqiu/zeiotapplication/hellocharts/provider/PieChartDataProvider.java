/*
 * Declares a get/set pair through which a pie chart's data model is read and replaced.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.provider;

import lecho.lib.hellocharts.model.PieChartData;

public interface PieChartDataProvider {

    public PieChartData getPieChartData();

    public void setPieChartData(PieChartData data);

}
