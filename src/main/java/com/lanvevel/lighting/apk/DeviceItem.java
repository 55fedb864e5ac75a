package com.lanvevel.lighting.apk;

/**
 * One device entry in the scan and device lists, keyed by address.
 */
public final class DeviceItem
{
  String address;
  boolean connecting = false;
  String name;
  int status;
  boolean autoConnect = false;
  boolean scanned = false;
  boolean checked = false;
}
