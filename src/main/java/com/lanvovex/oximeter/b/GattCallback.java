/*
 * Receives GATT events from the Bluetooth stack and forwards them to the connector. A connection
 * change cancels the pending connect timeout and updates the status. A successful connect starts
 * service discovery, and a successful discovery enables notifications on the measurement
 * characteristic. Characteristic reads, writes and notifications are copied and posted to the
 * connector's handler, so decoding happens on that thread rather than on the callback thread.
 */
package com.lanvovex.oximeter.b;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class GattCallback extends BluetoothGattCallback {
    final OximeterConnector manager;

    GattCallback(OximeterConnector manager) {
        this.manager = manager;
    }

    /**
     * A copy holding the value as it arrived is posted, so the next packet can't overwrite it
     * before the task runs.
     */
    private void dispatchCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGattCharacteristic received = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        received.setValue(characteristic.getValue());
        manager.handler.post(new CharacteristicTask(this, received));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        dispatchCharacteristic(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {
        // Failed reads are dropped; only successful values reach handleCharacteristic.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            dispatchCharacteristic(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic,
                                      int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            dispatchCharacteristic(characteristic);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {

            // The link is up, so the queued timeout must not later flip the state to ConnectError.
            manager.handler.removeCallbacks(manager.connectTimeoutTask);
            manager.updateStatus(ConnectionState.Connected);


            Log.i(OximeterConnector.TAG, "Connected to GATT server.");
            // Discovery is requested only after a connect, and its result arrives in
            // onServicesDiscovered.
            Log.i(OximeterConnector.TAG, "Attempting to start service discovery:" +
                    manager.gatt.discoverServices());

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Cancelled so no connect timeout stays queued once the link is down.
            manager.handler.removeCallbacks(manager.connectTimeoutTask);

            manager.updateStatus(ConnectionState.Disconnected);

            Log.i(OximeterConnector.TAG, "Disconnected from GATT server.");

        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Looked up through the connector's own gatt; a null result, for example after close,
            // skips enabling notifications.
            manager.service = manager.findService(OximeterConnector.SERVICE_UUID);

            if (manager.service != null && manager.service.getUuid().equals(OximeterConnector.SERVICE_UUID)) {
                BluetoothGattCharacteristic characteristic = manager.service.getCharacteristic(OximeterConnector.MEASURE_UUID);
                manager.setNotification(characteristic, true);
            }

        } else {
            Log.w(OximeterConnector.TAG, "onServicesDiscovered received: " + status);
        }
    }
}
