package com.ibm.mce.sdk.beacons;

import com.ibm.mce.sdk.util.property.Property;

/**
 * The job parameters of one bluetooth scan: the id of the scan chain it belongs to.
 */
public class MceBluetoothScanTaskProperties {
    @Property
    public String taskId;

    public MceBluetoothScanTaskProperties() {
    }

    /**
     * taskId names the scan chain this scan belongs to; it stays null when the empty constructor
     * is used.
     */
    public MceBluetoothScanTaskProperties(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
