/*
 * Drives OximeterConnector against Robolectric's shadow Bluetooth adapter, device and GATT
 * objects, feeding scan results and GATT callbacks by hand. setUp wires both listeners into the
 * shared lists states and data, so each test reads back in order what was reported. Reports and
 * timeouts are posted to the main looper, so tests idle its clock before checking.
 */
package com.lanvovex.oximeter.b;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OximeterConnectorTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    /**
     * Every connection state the status listener reports, in order of delivery.
     */
    private final List<ConnectionState> states = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;
    private OximeterConnector connector;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        connector = new OximeterConnector(context);
        connector.setStatusListener(states::add);
        connector.setDataListener(new OximeterListener() {
            @Override
            public void onReading(OximeterRecord record) {
                data.add(record);
            }

            @Override
            public void onDetailedReading(OximeterDevice detailedRecord) {
                data.add(detailedRecord);
            }

            @Override
            public void onRawData(byte[] raw) {
                data.add(raw);
            }
        });
    }

    /**
     * Advances the main looper's clock and runs what falls due, which delivers posted reports and
     * fires timeouts; zero runs only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Every BluetoothGatt opened on the device at ADDRESS, used to count the connections the
     * connector has started.
     */
    private List<BluetoothGatt> gatts() {
        return shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
    }

    private void scanFinds(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        // Feeds the result into the one registered LE scan callback, then drains the looper so the
        // connector's reaction shows.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        idle(0);
    }

    private BluetoothGatt connected(BluetoothGattService... services) {
        assertTrue(connector.connect(ADDRESS));
        BluetoothGatt gatt = gatts().get(0);
        for (BluetoothGattService service : services) {
            // Registered before the link is reported, so they are already there for service
            // discovery.
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).notifyConnection(ADDRESS);
        return gatt;
    }

    /**
     * Each int is narrowed to a byte, so a type of 0x82 is stored as the byte -126.
     */
    private static BluetoothGattCharacteristic packet(UUID uuid, int... bytes) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, 0, 0);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        return characteristic;
    }

    @Test
    public void setUpNeedsBluetooth() {
        Context noBluetooth = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        };
        RuntimeException e = assertThrows(RuntimeException.class, () -> new OximeterConnector(noBluetooth));
        assertEquals("Unable to initialize Bluetooth", e.getMessage());
    }

    @Test
    public void scanConnectsFirstMedicalDevice() {
        connector.setScanning(true);
        // A device with a non-matching name is ignored: scanning goes on and no GATT connection is
        // opened.
        scanFinds("Other");
        assertEquals(Arrays.asList(ConnectionState.Scanning), states);
        assertTrue(gatts().isEmpty());

        // The device named Medical stops the scan, removing its callback, and opens exactly one
        // connection, reported as Connecting.
        scanFinds("Medical");
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(1, gatts().size());
        assertEquals(Arrays.asList(ConnectionState.Scanning, ConnectionState.Connecting), states);
    }

    @Test
    public void scanStopsAndTimesOut() {
        connector.setScanning(true);
        connector.setScanning(false);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        connector.setScanning(true);
        // Left alone, the scan ends by itself within 10 seconds and reports ScanningTimeOut last.
        idle(10);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(ConnectionState.ScanningTimeOut, states.get(states.size() - 1));
    }

    @Test
    public void connectTimesOutWithoutLink() {
        connector.setScanning(true);
        scanFinds("Medical");
        // Still waiting at 29 seconds but ConnectError at 30, so the deadline falls after 29 s and
        // by 30 s.
        idle(29);
        assertEquals(ConnectionState.Connecting, states.get(states.size() - 1));
        idle(1);
        assertEquals(Arrays.asList(ConnectionState.Scanning, ConnectionState.Connecting,
                ConnectionState.ConnectError), states);
    }

    @Test
    public void connectReportsConnectedAndSubscribes() {
        assertFalse(connector.connect(null));

        BluetoothGattService service = new BluetoothGattService(OximeterConnector.SERVICE_UUID, 0);
        BluetoothGattCharacteristic measure = new BluetoothGattCharacteristic(OximeterConnector.MEASURE_UUID, 0, 0);
        measure.addDescriptor(new BluetoothGattDescriptor(OximeterConnector.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(measure);
        BluetoothGatt gatt = connected(service);
        // Connecting directly, without a scan, reports no Connecting state, and even Connected
        // waits on the main looper.
        assertTrue(states.isEmpty());

        // Idling the full 30-second connect timeout still leaves only Connected, so an established
        // link is not timed out.
        idle(30);
        assertEquals(Arrays.asList(ConnectionState.Connected), states);
        // The last GATT write was the enable-notification value, i.e. the client config descriptor
        // was set to turn notifications on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void failedDiscoverySubscribesNothing() {
        BluetoothGatt gatt = connected();
        // Discovery failure still leaves the link Connected, but nothing is written, so no
        // subscription is attempted.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        idle(0);
        assertEquals(Arrays.asList(ConnectionState.Connected), states);
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void decodesEachPacketType() {
        BluetoothGatt gatt = connected();
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        UUID measure = OximeterConnector.MEASURE_UUID;
        // Each packet starts with a type byte; a 0x00 reading carries pulse rate, then SpO2, then
        // perfusion index.
        BluetoothGattCharacteristic first = packet(measure, 0x00, 72, 98, 5);
        callback.onCharacteristicChanged(gatt, first);
        callback.onCharacteristicRead(gatt, packet(measure, 0x81, 80, 96, 7), BluetoothGatt.GATT_SUCCESS);
        // Type 0x80 is passed on as raw data of the ten bytes after the type; the eleventh payload
        // byte is dropped.
        callback.onCharacteristicWrite(gatt, packet(measure, 0x80, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11),
                BluetoothGatt.GATT_SUCCESS);
        // The stack hands on the same object with its next value before the queue is drained.
        first.setValue(packet(measure, 0x82, 72, 98, 70, 97).getValue());
        callback.onCharacteristicChanged(gatt, first);
        // Nothing is delivered synchronously; decoded results are posted to the main looper.
        assertTrue(data.isEmpty());
        idle(0);

        assertEquals(4, data.size());
        // Results keep callback order, and the first still shows 98/72/5 although first now holds
        // the 0x82 bytes, so each value is captured when its callback runs.
        OximeterRecord reading = (OximeterRecord) data.get(0);
        assertEquals(98, reading.getSpo2());
        assertEquals(72, reading.getPulseRate());
        assertEquals(5, reading.getPerfusionIndex());
        assertEquals(96, ((OximeterRecord) data.get(1)).getSpo2());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, (byte[]) data.get(2));
        // A 0x82 packet reads pulse rate, SpO2, grade 1 pulse rate and grade 1 SpO2 in that byte
        // order.
        OximeterDevice detailed = (OximeterDevice) data.get(3);
        assertEquals(72, detailed.getPulseRate());
        assertEquals(98, detailed.getSpo2());
        assertEquals(70, detailed.getGrade1PulseRate());
        assertEquals(97, detailed.getGrade1Spo2());
    }

    @Test
    public void ignoresOtherPackets() {
        BluetoothGatt gatt = connected();
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Three drops: an unknown type byte, a packet on the control characteristic instead of the
        // measure one, and a read that failed.
        callback.onCharacteristicChanged(gatt, packet(OximeterConnector.MEASURE_UUID, 0x05, 72, 98, 5));
        callback.onCharacteristicChanged(gatt, packet(OximeterConnector.CONTROL_UUID, 0x00, 72, 98, 5));
        callback.onCharacteristicRead(gatt, packet(OximeterConnector.MEASURE_UUID, 0x00, 72, 98, 5),
                BluetoothGatt.GATT_FAILURE);
        idle(0);
        assertTrue(data.isEmpty());
    }

    @Test
    public void disconnectAndClose() {
        BluetoothGatt gatt = connected();
        idle(0);
        connector.disconnect();
        idle(0);
        assertEquals(Arrays.asList(ConnectionState.Connected, ConnectionState.Disconnected), states);

        // Disconnecting keeps the GATT object: connecting again to the same address reuses it, so
        // only one exists.
        assertTrue(connector.connect(ADDRESS));
        assertEquals(1, gatts().size());
        // close releases that GATT, after which connect must open a fresh one, giving two.
        connector.close();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(connector.connect(ADDRESS));
        assertEquals(2, gatts().size());
    }
}
