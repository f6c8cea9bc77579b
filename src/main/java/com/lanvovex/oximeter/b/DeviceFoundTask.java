/*
 * Runs on the handler thread for each scanned device and reacts only to one whose name is
 * "Medical", which covers devices with no name. It stops the scan and starts a GATT connection to
 * that address, then reports Connecting or ConnectError depending on what connect returned.
 */
package com.lanvovex.oximeter.b;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class DeviceFoundTask implements Runnable {

    final ScanCallback callback;
    final BluetoothDevice device;

    DeviceFoundTask(ScanCallback callback, BluetoothDevice device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void run() {
        Log.e(OximeterConnector.TAG, "LeScan:find device->" + device + "-->name:" + device.getName());
        if ("Medical".equals(device.getName())) {
            callback.manager.bluetoothAdapter.stopLeScan(callback.manager.scanCallback);
            if (callback.manager.connect(device.getAddress())) {
                callback.manager.updateStatus(ConnectionState.Connecting);
            } else {
                callback.manager.updateStatus(ConnectionState.ConnectError);
            }
        }
    }
}
