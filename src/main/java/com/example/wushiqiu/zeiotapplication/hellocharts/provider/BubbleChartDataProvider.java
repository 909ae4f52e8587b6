/*
 * Declares a get/set pair through which a bubble chart's data model is read and replaced.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.provider;

import lecho.lib.hellocharts.model.BubbleChartData;

public interface BubbleChartDataProvider {

    public BubbleChartData getBubbleChartData();

    public void setBubbleChartData(BubbleChartData data);

}
