/*
 * Adapts an int array to the wheel adapter, showing each value in decimal and reporting a maximum
 * length of 0.
 */
package com.talveren.smarthome.view;

public class IntegerWheelAdapter implements WheelAdapter {
    // Values
    private int[] items;

    public IntegerWheelAdapter(int[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }

    @Override
    public int getMaximumLength() {
        return 0;
    }
}
