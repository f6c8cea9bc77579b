/*
 * Receives each scan result on the Bluetooth stack's thread and hands the device to the
 * connector's handler as a DeviceFoundTask; signal strength and advertising data are ignored.
 */
package com.lanvovex.oximeter.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanCallback implements BluetoothAdapter.LeScanCallback {

    final OximeterConnector manager;

    ScanCallback(OximeterConnector connector) {
        this.manager = connector;

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        manager.handler.post(new DeviceFoundTask(this, device));
    }

}
