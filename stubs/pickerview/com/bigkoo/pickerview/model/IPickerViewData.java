/*
 * Stand-in for the Android-PickerView library's item interface: the text a picker shows for an
 * item (see OptionsPickerView).
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
