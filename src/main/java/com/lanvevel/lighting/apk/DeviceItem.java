/*
 * Plain mutable record for one device; ScanResultHandler fills address, name and connecting after
 * a scan.
 */
package com.lanvevel.lighting.apk;

public final class DeviceItem
{
  String address;
  boolean connecting = false;
  String name;
  int status;
  int pwm;
  boolean ledOn = false;
  boolean connected = false;
  boolean selected = false;
  boolean ready = false;
}
