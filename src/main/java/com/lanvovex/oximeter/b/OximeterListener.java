/*
 * Callbacks through which decoded measurement packets are delivered, one per packet layout.
 */
package com.lanvovex.oximeter.b;

public interface OximeterListener {
    void onReading(OximeterRecord record);

    void onDetailedReading(OximeterDevice detailedRecord);

    void onRawData(byte[] data);
}
