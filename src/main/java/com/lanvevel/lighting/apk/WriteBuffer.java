/*
 * Groups an address with a 20-byte data array, a length and a retry count starting at 0.
 */
package com.lanvevel.lighting.apk;

final class WriteBuffer
{
    String address;
    byte[] data;
    int length;
    int retryCount = 0;

    WriteBuffer()
    {
        this.data = new byte[20];
    }
}
