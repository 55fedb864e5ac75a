/*
 * Orders DeviceItem objects by String.compareTo on their address, which GattCallback uses to keep
 * MeshService.deviceList sorted.
 */
package com.lanvevel.lighting.apk;

import java.util.Comparator;

/**
 * Compare DeviceItem Mac address.
 */
final class DeviceComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        DeviceItem item1 = (DeviceItem) o1;
        DeviceItem item2 = (DeviceItem) o2;
        return item1.address.compareTo(item2.address);
    }
}
