/*
 * Manages the link to a BLE pulse oximeter, from scanning and connecting to decoding measurement
 * packets for a data listener. Bluetooth callbacks arrive on stack threads and are posted as small
 * tasks to one Handler, so device handling, status notifications and packet decoding run on that
 * Handler's thread. setScanning(true) starts a scan and a device named "Medical" is connected.
 * Discovery then enables measurement notifications, and each notification reaches
 * handleCharacteristic. Scan and connect timeouts of 10 s and 30 s report ScanningTimeOut or
 * ConnectError if the status has not moved on.
 */
package com.lanvovex.oximeter.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class OximeterConnector {
    final static String TAG = OximeterConnector.class.getSimpleName();

    public final static UUID SERVICE_UUID = UUID.fromString("CDEACB80-5235-4C07-8846-93A37EE6B86D");
    public final static UUID MEASURE_UUID = UUID.fromString("CDEACB81-5235-4C07-8846-93A37EE6B86D");
    public final static UUID CONTROL_UUID = UUID.fromString("CDEACB82-5235-4C07-8846-93A37EE6B86D");
    /**
     * Standard Client Characteristic Configuration descriptor; writing it is what makes the remote
     * device send notifications.
     */
    public static UUID CLIENT_CONFIG_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    private BluetoothManager bluetoothManager;

    BluetoothAdapter bluetoothAdapter;
    StatusListener statusListener;
    /**
     * Read by the timeout tasks to decide whether they still apply; changed only through
     * updateStatus.
     */
    ConnectionState status = ConnectionState.NotStart;

    private Context context = null;
    /**
     * Created without a Looper argument, so it binds to the constructing thread, which must have a
     * Looper.
     */
    Handler handler = new Handler();

    BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    Runnable connectTimeoutTask = new ConnectTimeoutTask(this);
    BluetoothGattService service;
    private String deviceAddress;
    private int connectTimeout = 30000;

    BluetoothGatt gatt;

    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    private OximeterListener dataListener;

    public OximeterConnector(Context context) {
        this.context = context;
        if (!initialize(context)) {
            throw new RuntimeException("Unable to initialize Bluetooth");
        }

    }


    BluetoothGattService findService(UUID uuid) {
        if (gatt == null) return null;
        return gatt.getService(uuid);
    }

    void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Packets on the measurement characteristic start with a type byte at offset 0 that
        // selects the layout of the bytes after it.
        if (MEASURE_UUID.equals(characteristic.getUuid())) {
            // Every field is one unsigned byte.
            final int format = BluetoothGattCharacteristic.FORMAT_UINT8;
            int type = characteristic.getIntValue(format, 0);
            switch (type) {
                // Types 0x81 and 0x00 share one layout, with pulse rate, SpO2 and PI at offsets 1
                // to 3. For example, bytes [0x00, 72, 98, 5] give an OximeterRecord with SpO2 98,
                // pulse rate 72 and PI 5, timed now.
                case 0x81:
                case 0x00:
                    if (dataListener != null) {
                        int pr = characteristic.getIntValue(format, 1);
                        int spo2 = characteristic.getIntValue(format, 2);
                        int pi = characteristic.getIntValue(format, 3);
                        dataListener.onReading(new OximeterRecord(spo2, pr, pi));
                    }
                    Log.d(TAG, String.format("Received heart rate:pr: %d,spo2：%d,PI:%d", characteristic.getIntValue(format, 1),
                            characteristic.getIntValue(format, 2),
                            characteristic.getIntValue(format, 3)));
                    break;
                case 0x80:
                    // Copies the 10 bytes after the type byte, so this packet type must be at
                    // least 11 bytes long or arraycopy throws.
                    byte[] data = new byte[10];
                    System.arraycopy(characteristic.getValue(), 1, data, 0, data.length);

                    if (dataListener != null) {
                        dataListener.onRawData(data);
                    }
                    break;
                case 0x82:

                    // Offsets 1 to 4 are read as pr, spo2, grade1_pr and grade1_spo2, and
                    // OximeterDevice receives them in the order 3, 4, 1, 2.
                    if (dataListener != null) {
                        int pr = characteristic.getIntValue(format, 1);
                        int spo2 = characteristic.getIntValue(format, 2);
                        int grade1_pr = characteristic.getIntValue(format, 3);
                        int grade1_spo2 = characteristic.getIntValue(format, 4);
                        dataListener.onDetailedReading(new OximeterDevice(grade1_pr, grade1_spo2, pr, spo2));
                    }
                    Log.d(TAG, String.format("Pr:%d-%d,SpO2:%d-%d", characteristic.getIntValue(format, 1),
                            characteristic.getIntValue(format, 2),
                            characteristic.getIntValue(format, 3),
                            characteristic.getIntValue(format, 4)));
                    break;
                default:
                    Log.d(TAG, "type : " + type + " values:" + Arrays.toString(characteristic.getValue()));
            }
        } else if (CONTROL_UUID.equals(characteristic.getUuid())) {
        }
    }

    /**
     * Enabling locally routes notifications to the callback, and the descriptor write asks the
     * device to start sending them. Before connect has created gatt, it only logs a warning.
     */
    final void setNotification(BluetoothGattCharacteristic ch, boolean enabled) {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.setCharacteristicNotification(ch, enabled);

        if (MEASURE_UUID.equals(ch.getUuid())) {
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }


    /**
     * Status is stored at once on the caller's thread, but the listener hears of it later through
     * a posted StatusNotifier that reads the status when it runs. Two quick updates can therefore
     * both report the later state. Nothing is posted while no listener is set.
     */
    void updateStatus(ConnectionState status) {
        Log.d(TAG, "Update Status:" + this.status.name() + "->" + status);
        this.status = status;
        if (statusListener != null) {
            handler.post(new StatusNotifier(this));
        }
    }


    /**
     * Removing first keeps only one timeout queued, so a repeated connect restarts the 30 s window
     * instead of adding another.
     */
    private void resetConnectTimer() {
        handler.removeCallbacks(connectTimeoutTask);
        handler.postDelayed(connectTimeoutTask, connectTimeout);
    }


    /**
     * Only requests the disconnect; the result arrives as a state change in GattCallback, and gatt
     * stays open for reuse by connect until close.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.disconnect();
    }


    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setDataListener(OximeterListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Each enable queues a fresh 10 s ScanTimeoutTask. Disabling stops the scan without cancelling
     * that task, and the task then acts only if the status is still Scanning.
     */
    public void setScanning(boolean enable) {
        if (enable) {
            handler.postDelayed(new ScanTimeoutTask(this), 10000);
            updateStatus(ConnectionState.Scanning);
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public boolean initialize(Context context) {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }


    /**
     * Returns true once an attempt has started, not when the link is up, which is reported later
     * through status changes. Reconnecting to the last address reuses the existing gatt object.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (deviceAddress != null && address.equals(deviceAddress)
                && gatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (gatt.connect()) {
                resetConnectTimer();
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // A link to another address is released first. autoConnect false makes a direct
        // connection attempt.
        close();
        gatt = device.connectGatt(context, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        resetConnectTimer();
        return true;
    }


    public void close() {
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }


}
