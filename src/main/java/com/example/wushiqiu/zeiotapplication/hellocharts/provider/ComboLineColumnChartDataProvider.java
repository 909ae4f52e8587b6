/*
 * Declares a get/set pair through which a combined line-and-column chart's data model is read and
 * replaced.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.provider;

import lecho.lib.hellocharts.model.ComboLineColumnChartData;

public interface ComboLineColumnChartDataProvider {

    public ComboLineColumnChartData getComboLineColumnChartData();

    public void setComboLineColumnChartData(ComboLineColumnChartData data);

}
