/*
 * Int codes for the three radio states that MeshService.checkBluetooth reports.
 */
package com.lanvevel.lighting.apk;

/**
 * What MeshService.checkBluetooth reports.
 */
final class BluetoothStatus {
    static final int UNAVAILABLE = 0;
    static final int ENABLED = 1;
    static final int DISABLED = 2;
}
