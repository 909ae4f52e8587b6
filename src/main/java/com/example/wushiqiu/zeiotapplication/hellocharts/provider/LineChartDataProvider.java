/*
 * Declares a get/set pair through which a line chart's data model is read and replaced.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.provider;

import lecho.lib.hellocharts.model.LineChartData;

public interface LineChartDataProvider {

    public LineChartData getLineChartData();

    public void setLineChartData(LineChartData data);

}
