/*
 * Drives the band plug-in through Robolectric the way the game does: it creates the manager with a
 * device type and address, hands it a context and starts the band service, and then shadow GATT
 * objects play the device. demarre builds StepsService from the intent the manager queued,
 * registers the given services on the shadow GATT and reports a connection. envoie then feeds raw
 * notification bytes through the GATT callback. Results are read back from static fields of
 * SmartBandManager and StepsService, so setUp and tearDown reset them around every test.
 */
package com.ixmetia.running.xiaomimiband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartBandManagerTest {

    /**
     * The scan test expects ad1 to become 0xC8, the first byte of this address, once the device is
     * tapped.
     */
    private static final String MAC = "C8:0F:10:11:22:33";
    private Application app;
    /**
     * Kept so a test can destroy the service between two connections or deliver another start
     * command to it.
     */
    private ServiceController<StepsService> service;
    /**
     * Read from StepsService.mBluetoothGatt after the service starts, so every shadow call targets
     * the connection the service itself opened.
     */
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The LE feature and an enabled adapter are set up front, and the scan-screen test turns
        // the feature off to reach its other path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These manager fields are static and outlive a test, so each test starts from the current
        // time and zero counters; nbConnexionFail is later asserted as exactly 1.
        SmartBandManager.lastDonneeTimestamp = System.currentTimeMillis();
        SmartBandManager.moonRunTrouve = 0;
        SmartBandManager.nbConnexionFail = 0;
    }

    @After
    public void tearDown() {
        // The update task runs outside the test thread, so stopping it keeps it from touching
        // static state in the next test. It is null when a test never connected.
        AsyncMaj tache = StepsService.asyncMaj;
        if (tache != null) {
            tache.setStopWork();
        }
        // Clears the static connection and the FTMS control flag, which the trainer test expects
        // to start at 0.
        StepsService.mBluetoothGatt = null;
        StepsService.ftms_control_granted = 0;
    }

    /** A GATT service offering one notifying characteristic with its configuration descriptor. */
    private static BluetoothGattService gattService(String serviceUuid, String... charUuids) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : charUuids) {
            // Notify, indicate and write together let one helper build both data characteristics
            // and the FTMS control point, which is written and also answers.
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            // Each characteristic carries the client configuration descriptor, so enabling
            // notifications has a descriptor to write.
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SmartBandManager.BTLE_CHARACTERISTIC_CONFIG), 0));
            s.addCharacteristic(ch);
        }
        return s;
    }

    /** Starts the band service as the game does and lets the device connect and offer its services. */
    private void demarre(int type, BluetoothGattService... services) {
        SmartBandManager.createInstance(type, MAC);
        SmartBandManager.instance.setContext(app);
        SmartBandManager.instance.startBandService();
        // startBandService only queues an intent in the shadow application, and the service is
        // created from that intent here.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(StepsService.class, started).create().startCommand(0, 1);
        // This field is set only once the start command has run, so it is read after the service
        // is built.
        gatt = StepsService.mBluetoothGatt;
        // Services and notification permission must be registered before the connection change
        // below, because connecting is what leads to discovery. When no services are passed, the
        // device connects with nothing to discover.
        for (BluetoothGattService s : services) {
            shadowOf(gatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(ch);
            }
        }
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The device notifies a new value of one of its characteristics. */
    private void envoie(String serviceUuid, String charUuid, int... octets) {
        // Taking ints lets callers write bytes such as 0xd2 or 200 without casts; the cast keeps
        // the low eight bits, so 200 becomes -56.
        byte[] v = new byte[octets.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = (byte) octets[i];
        }
        BluetoothGattCharacteristic ch = gatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(charUuid));
        ch.setValue(v);
        // The shadow sends no notifications by itself, so the callback is called directly. The
        // main looper is then drained so that anything the service posted runs before the
        // assertions.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanListsEachDeviceOnceAndTheTappedOneIsSelected() {
        SmartBandManager.createInstance(2, null);
        Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
        SmartBandManager.instance.setContext(jeu);
        // Cleared so that the tap, not an earlier test, is what sets this static flag to 1.
        SmartBandManager.bandTrouve = 0;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        BluetoothDevice band = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(band).setName("MI Band 2");
        // The same device appears twice with different signal strengths, and one nameless device
        // appears once, so three results must give two rows.
        shadowOf(scanner).addScanResult(new ScanResult(band, null, -60, 1));
        shadowOf(scanner).addScanResult(new ScanResult(band, null, -55, 2));
        shadowOf(scanner).addScanResult(new ScanResult(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"), null, -70, 3));

        SmartBandManager.scannerBand();
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class, shadowOf(jeu).getNextStartedActivity()).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so the band's row is found by address and the other row must be
        // the nameless device.
        int iBand = ((BluetoothDevice) list.getAdapter().getItem(0)).getAddress().equals(MAC) ? 0 : 1;
        assertEquals("MI Band 2", ((TextView) list.getAdapter().getView(iBand, null, list).findViewById(R.id.device_name)).getText().toString());
        TextView inconnu = list.getAdapter().getView(1 - iBand, null, list).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.unknown_device), inconnu.getText().toString());

        shadowOf(list).performItemClick(iBand);
        // Work that follows the tap is posted to the main looper, so the looper is drained before
        // the selection fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAC, SmartBandManager.macAdress);
        assertEquals((byte) 0xC8, SmartBandManager.ad1);
        assertEquals(1, SmartBandManager.bandTrouve);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanScreenWithoutBluetoothLeShowsTheMessageAndCloses() {
        // Without the LE feature, the screen shows ble_not_supported and finishes during create.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        DeviceScanActivity sansBle = Robolectric.buildActivity(DeviceScanActivity.class).create().get();
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(sansBle.isFinishing());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With LE present but Bluetooth unsupported, the next check fails instead and shows
        // error_bluetooth_not_supported.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DeviceScanActivity sansBluetooth = Robolectric.buildActivity(DeviceScanActivity.class).create().get();
        assertEquals(app.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(sansBluetooth.isFinishing());
    }

    @Test
    public void miBandStepsReachTheManager() {
        demarre(2, gattService(SmartBandManager.BTLE_XIAOMI_SERVICE, SmartBandManager.BTLE_XIAOMI2_CHARACTERISTIC));
        assertEquals(1, SmartBandManager.connected);
        assertTrue(SmartBandManager.mServiceDiscovered);
        assertNotNull(StepsService.asyncMaj);
        // After connecting, the last GATT write is the notification value on the configuration
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // The expected 1234 steps is 0x04D2, carried little endian in the second and third bytes.
        envoie(SmartBandManager.BTLE_XIAOMI_SERVICE, SmartBandManager.BTLE_XIAOMI2_CHARACTERISTIC, 0x0c, 0xd2, 0x04, 0, 0);
        assertEquals(1234, SmartBandManager.listeDonnees.get(0).steps);
        // Stopping and destroying the first service lets the next demarre open a new service and a
        // new StepsService.mBluetoothGatt.
        SmartBandManager.stopBandService();
        service.destroy();

        // A Mi Band 1 is told on its control point ff05 to send its realtime steps on ff06.
        demarre(1, gattService(SmartBandManager.BTLE_XIAOMI_SERVICE, SmartBandManager.BTLE_XIAOMI1_CHARACTERISTIC, StepsService.UUID_CHAR_CONTROL_POINT_MILI));
        BluetoothGattService mili = gatt.getService(UUID.fromString(SmartBandManager.BTLE_XIAOMI_SERVICE));
        // The control point already holds ENABLE_REALTIME_STEPS_NOTIFY after connecting, before
        // any step data arrives.
        assertArrayEquals(XiaomiMiBand.ENABLE_REALTIME_STEPS_NOTIFY, mili.getCharacteristic(UUID.fromString(StepsService.UUID_CHAR_CONTROL_POINT_MILI)).getValue());
        // The expected 5678 is 0x162E, carried little endian in the first two bytes.
        envoie(SmartBandManager.BTLE_XIAOMI_SERVICE, SmartBandManager.BTLE_XIAOMI1_CHARACTERISTIC, 0x2e, 0x16, 0, 0);
        assertEquals(5678, SmartBandManager.listeDonnees.get(0).steps);
    }

    @Test
    public void footpodGivesSpeedAndCadence() {
        demarre(4, gattService(SmartBandManager.BTLE_FOOTPOD_SERVICE, SmartBandManager.BTLE_FOOTPOD_CHARACTERISTIC));
        // Bytes 0x00, 0x03 read little endian give 768, and 768 / 256 gives the expected 3.0 m/s;
        // the last byte, 180, comes back unchanged as cadence.
        envoie(SmartBandManager.BTLE_FOOTPOD_SERVICE, SmartBandManager.BTLE_FOOTPOD_CHARACTERISTIC, 0, 0x00, 0x03, 180);
        assertEquals(3.0f, SmartBandManager.speed, 0.001f);
        assertEquals(180, SmartBandManager.cadence);
    }

    @Test
    public void cyclingPowerBecomesSpeed() {
        demarre(6, gattService(SmartBandManager.BTLE_POWER_SERVICE, SmartBandManager.BTLE_POWER_CHARACTERISTIC));
        // After two flag bytes, the pair 200, 0 is 200 W little endian; the expected 3.08 m/s is
        // the manager's speed for that power.
        envoie(SmartBandManager.BTLE_POWER_SERVICE, SmartBandManager.BTLE_POWER_CHARACTERISTIC, 0, 0, 200, 0);
        assertEquals(3.08f, SmartBandManager.speed, 0.01f);
    }

    @Test
    public void ftmsTreadmillAndBikeDataOfTheSameDevice() {
        demarre(5, gattService(SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_TREADMILL_CHAR, SmartBandManager.BTLE_FITNESS_BIKE_CHAR));
        // 1000 x 0.01 km/h = 10 km/h
        envoie(SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_TREADMILL_CHAR, 0, 0, 0xe8, 0x03);
        // 10 km/h divided by 3.6 gives 2.778 m/s.
        assertEquals(2.778f, SmartBandManager.speed, 0.001f);
        // flags: cadence and power present, then speed, cadence, 200 W
        envoie(SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_BIKE_CHAR, 0x44, 0, 0x10, 0x27, 0xb4, 0, 200, 0);
        // The bike record also carries 200 W and yields the same 3.08 m/s as the cycling power
        // test, replacing the treadmill's 2.778.
        assertEquals(3.08f, SmartBandManager.speed, 0.01f);
    }

    @Test
    public void moonRunMovesReachTheManager() {
        demarre(7, gattService(SmartBandManager.BTLE_MOONRUN_SERVICE, SmartBandManager.BTLE_MOONRUN_CHARACTERISTIC));
        // The five bytes land in direction, jumps, squats, rturn and lturn in that order, and
        // moonRunTrouve becomes 1.
        envoie(SmartBandManager.BTLE_MOONRUN_SERVICE, SmartBandManager.BTLE_MOONRUN_CHARACTERISTIC, 1, 2, 3, 4, 5);
        assertEquals(1, SmartBandManager.moonRunTrouve);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5}, new int[]{SmartBandManager.direction, SmartBandManager.jumps,
                SmartBandManager.squats, SmartBandManager.rturn, SmartBandManager.lturn});
    }

    @Test
    public void ftmsTrainerGrantsControlThenTakesResistance() {
        demarre(9, gattService(SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_BIKE_CHAR, SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT));
        // The first write to the control point is the single byte 0x00, and control stays
        // ungranted until the trainer answers.
        SmartBandManager.setMultiplayer();
        SmartBandManager.activateResistanceVariation();
        assertArrayEquals(new byte[]{0x00}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, StepsService.ftms_control_granted);

        // The answer is 0x80, then the opcode it replies to (0x00), then 0x01 for success. The
        // service then records control and writes 0x07.
        envoie(SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT, 0x80, 0x00, 0x01);
        assertEquals(1, StepsService.ftms_control_granted);
        assertArrayEquals(new byte[]{0x07}, shadowOf(gatt).getLatestWrittenBytes());

        // 12.7 is sent as the whole number 12 after opcode 0x04, and forceSetTrainerValue sends 30
        // in the same way.
        SmartBandManager.setTrainerValue(12.7f);
        assertArrayEquals(new byte[]{0x04, 12}, shadowOf(gatt).getLatestWrittenBytes());
        SmartBandManager.forceSetTrainerValue(30);
        assertArrayEquals(new byte[]{0x04, 30}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void droppedConnectionIsCountedUntilTheGameStops() throws InterruptedException {
        demarre(4, gattService(SmartBandManager.BTLE_FOOTPOD_SERVICE, SmartBandManager.BTLE_FOOTPOD_CHARACTERISTIC));
        // Cleared so that the assertion below shows discovery ran again after reconnecting.
        SmartBandManager.mServiceDiscovered = false;
        // the shadow's gatt.connect() answers at once, so the service is connected again
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(1, SmartBandManager.nbConnexionFail);
        assertEquals(1, SmartBandManager.connected);
        assertTrue(SmartBandManager.mServiceDiscovered);

        // speed back to 0 after seuilVitesseNulle ms without data
        SmartBandManager.speed = 3f;
        // A 1 ms threshold lets the background task zero the speed within the polling loop, which
        // waits at most 50 × 100 ms. The threshold is then put back to 6000 because the field is
        // static.
        SmartBandManager.seuilVitesseNulle = 1;
        for (int i = 0; i < 50 && SmartBandManager.speed != 0; i++) {
            Thread.sleep(100);
        }
        SmartBandManager.seuilVitesseNulle = 6000;
        assertEquals(0f, SmartBandManager.speed, 0f);

        // Kept before stopping so that the same task can be checked for its stop flag.
        AsyncMaj tache = StepsService.asyncMaj;
        SmartBandManager.stopBandService();
        service.destroy();
        assertTrue(shadowOf(gatt).isClosed());
        // A disconnection with success status after the game stopped leaves the failure count at 1
        // and connected at 0.
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(1, SmartBandManager.nbConnexionFail);
        assertEquals(0, SmartBandManager.connected);
        assertTrue(tache.stopWork);
    }

    @Test
    public void notificationTapStopsTheService() {
        // No GATT services are needed, because only the foreground notification is used.
        demarre(4);
        // The notification's pending intent is unwrapped to the intent it would send, then
        // delivered as a second start command, after which the service has stopped itself.
        Intent stop = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
