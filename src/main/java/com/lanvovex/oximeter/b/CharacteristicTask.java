/*
 * Carries one received characteristic from the Bluetooth callback thread onto the connector's
 * handler thread, where handleCharacteristic decodes it.
 */
package com.lanvovex.oximeter.b;

import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicTask implements Runnable {
    final GattCallback callback;
    final BluetoothGattCharacteristic characteristic;

    CharacteristicTask(GattCallback callback, BluetoothGattCharacteristic characteristic) {
        this.callback = callback;
        this.characteristic = characteristic;

    }

    @Override
    public void run() {
        callback.manager.handleCharacteristic(characteristic);
    }
}
