/*
 * Declares a get/set pair through which a column chart's data model is read and replaced.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.provider;

import lecho.lib.hellocharts.model.ColumnChartData;

public interface ColumnChartDataProvider {

    public ColumnChartData getColumnChartData();

    public void setColumnChartData(ColumnChartData data);

}
