/*
 * Mutable holder for axis float values, starting empty, plus two int fields.
 */
package com.example.wushiqiu.zeiotapplication.hellocharts.util;

public class AxisAutoValues {
    public float[] values = new float[0];
    public int valuesNumber;
    public int decimals;
}
