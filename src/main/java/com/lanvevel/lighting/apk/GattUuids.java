/*
 * Maps full UUID strings to readable names for the service log. Lookup gives the mapped name, or
 * the caller's default when the UUID is not in the table.
 */
package com.lanvevel.lighting.apk;

import java.util.HashMap;

/**
 * The GATT UUIDs the app names, with readable names for the service log.
 */
final class GattUuids {
    static final String HEART_RATE_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private static final HashMap<String, String> names = new HashMap<String, String>();

    static {
        names.put(HEART_RATE_UUID, "Heart Rate Measurement");
        names.put(CLIENT_CHARACTERISTIC_CONFIG, "Client Characteristic Configuration");
        names.put("0000ffa3-0000-1000-8000-00805f9b34fb", "Lamp notify");
        names.put("0000ffb2-0000-1000-8000-00805f9b34fb", "Lamp write");
    }

    /**
     * Matching is exact on the string, so the same UUID written in upper case misses the table and
     * gets defaultName.
     */
    static String lookup(String uuid, String defaultName) {
        String name = names.get(uuid);
        return name == null ? defaultName : name;
    }
}
