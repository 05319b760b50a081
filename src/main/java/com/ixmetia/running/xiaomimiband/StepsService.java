package com.ixmetia.running.xiaomimiband;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Connects over GATT to the band or sensor chosen in SmartBandManager, turns on the notifications
 * of its data characteristic and broadcasts each reading to SmartBandManager. The GATT operations
 * go one at a time through the queue held by SmartBandManager.
 */
public class StepsService extends Service {

    public final static String TAG = "Arcade F BLE Service";

    public static StepsService instanceStepsService;
    public static AsyncMaj asyncMaj;
    public static BluetoothGatt mBluetoothGatt;
    public static int ftms_control_granted = 0;

    public static String UUID_CHAR_REALTIME_STEPS = SmartBandManager.BTLE_XIAOMI1_CHARACTERISTIC;
    public static String UUID_SERVICE_MILI = SmartBandManager.BTLE_XIAOMI_SERVICE;
    public static String UUID_CHAR_CONTROL_POINT_MILI = "0000ff05-0000-1000-8000-00805f9b34fb";

    private String macAdress;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instanceStepsService = this;

        // The notification's content intent sends this action, so tapping it stops the service.
        if (intent != null && SmartBandManager.ACTION_STOP_STEPS_SERVICE.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ID = "ble_arcade_fitness_channel";
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(new NotificationChannel(ID, "Arcade Fitness BLE device", NotificationManager.IMPORTANCE_LOW));
            Intent stopSelf = new Intent(this, StepsService.class);
            stopSelf.setAction(SmartBandManager.ACTION_STOP_STEPS_SERVICE);
            PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notif = new Notification.Builder(this, ID)
                    .setContentTitle("Arcade Fitness")
                    .setContentText("Bluetooth LE Service for Arcade Fitness")
                    .setSmallIcon(R.drawable.logo_arcade_running_md)
                    .setContentIntent(pStopSelf)
                    .build();
            startForeground(1, notif);
        }

        // A sticky restart has no intent and builds a new service, whose address is null: it
        // does not reconnect.
        if (intent != null) {
            macAdress = intent.getStringExtra(SmartBandManager.EXTRA_SMARTBAND_MAC_ADRESS);
        }
        SmartBandManager.wantToDisconnect = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        connecte();

        // A task stopped by the previous onDestroy and still in its pause is kept running.
        AsyncMaj tache = asyncMaj;
        if (tache != null) {
            synchronized (tache) {
                tache.stopWork = false;
            }
        }
        if (asyncMaj == null) {
            asyncMaj = new AsyncMaj();
            asyncMaj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return START_STICKY;
    }

    private void connecte() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(macAdress)) {
            Log.d(TAG, "Pas de Bluetooth ou pas d'adresse");
            return;
        }
        mBluetoothGatt = adapter.getRemoteDevice(macAdress).connectGatt(this, false, gattCallback);
    }

    @Override
    public void onDestroy() {
        SmartBandManager.wantToDisconnect = true;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        SmartBandManager.connected = 0;
        SmartBandManager.mServiceDiscovered = false;
        ftms_control_granted = 0;
        if (asyncMaj != null) {
            asyncMaj.setStopWork();
        }
        super.onDestroy();
    }

    /**
     * Appends one operation to the four index-aligned lists of SmartBandManager.
     */
    public static void creeOperation(int type, BluetoothGatt gatt, UUID characteristicUuid, UUID serviceUuid) {
        SmartBandManager.listeAFaireTypes.add(type);
        SmartBandManager.listeAFaireDevices.add(gatt);
        SmartBandManager.listeAFaireUUID.add(characteristicUuid);
        SmartBandManager.listeAFaireServiceUUID.add(serviceUuid);
    }

    /**
     * Runs the next queued operation unless one is waiting for its GATT callback; an operation
     * that cannot start is dropped and the next one tried.
     */
    public static void traiteProchaineOperation() {
        while (!SmartBandManager.isBusy && !SmartBandManager.listeAFaireTypes.isEmpty()) {
            int type = SmartBandManager.listeAFaireTypes.remove(0);
            BluetoothGatt gatt = SmartBandManager.listeAFaireDevices.remove(0);
            UUID charUuid = SmartBandManager.listeAFaireUUID.remove(0);
            UUID serviceUuid = SmartBandManager.listeAFaireServiceUUID.remove(0);
            if (gatt == null) {
                continue;
            }
            SmartBandManager.isBusy = true;
            if (!lanceOperation(type, gatt, charUuid, serviceUuid)) {
                Log.d(TAG, "Operation impossible " + type);
                SmartBandManager.isBusy = false;
            }
        }
    }

    private static boolean lanceOperation(int type, BluetoothGatt gatt, UUID charUuid, UUID serviceUuid) {
        if (type == SmartBandManager.DISCOVER_SERV) {
            return gatt.discoverServices();
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(charUuid);
        if (characteristic == null) {
            return false;
        }
        switch (type) {
            case SmartBandManager.WRITE_DESC:
            case SmartBandManager.WRITE_DESC_IND:
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SmartBandManager.BTLE_CHARACTERISTIC_CONFIG));
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                descriptor.setValue(type == SmartBandManager.WRITE_DESC ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            case SmartBandManager.WRITE_CHAR:
                characteristic.setValue(XiaomiMiBand.ENABLE_REALTIME_STEPS_NOTIFY);
                return gatt.writeCharacteristic(characteristic);
            case SmartBandManager.REQUEST_CONTROL:
                characteristic.setValue(new byte[]{0x00});
                return gatt.writeCharacteristic(characteristic);
            case SmartBandManager.START_TRAINER:
                characteristic.setValue(new byte[]{0x07});
                return gatt.writeCharacteristic(characteristic);
            case SmartBandManager.SET_RESISTANCE_VALUE:
                characteristic.setValue(new byte[]{0x04, (byte) SmartBandManager.trainer_command});
                return gatt.writeCharacteristic(characteristic);
            default:
                return false;
        }
    }

    /**
     * Asks the FTMS trainer for control: indications of the control point first, then the request;
     * the answer arrives in onCharacteristicChanged.
     */
    public static void activateResistance() {
        UUID service = UUID.fromString(SmartBandManager.BTLE_FITNESS_SERVICE);
        UUID controlPoint = UUID.fromString(SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT);
        creeOperation(SmartBandManager.WRITE_DESC_IND, mBluetoothGatt, controlPoint, service);
        creeOperation(SmartBandManager.REQUEST_CONTROL, mBluetoothGatt, controlPoint, service);
        traiteProchaineOperation();
    }

    private void activeNotification(BluetoothGatt gatt, String serviceUuid, String charUuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service != null && service.getCharacteristic(UUID.fromString(charUuid)) != null) {
            creeOperation(SmartBandManager.WRITE_DESC, gatt, UUID.fromString(charUuid), UUID.fromString(serviceUuid));
        }
    }

    private static int uint16(byte[] v, int i) {
        return (v[i] & 0xff) | ((v[i + 1] & 0xff) << 8);
    }

    private void diffuse(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void traiteValeur(String uuid, byte[] v) {
        if (uuid.equals(UUID_CHAR_REALTIME_STEPS) && (SmartBandManager.type == 1 || SmartBandManager.type == 2)) {
            // Mi Band 1: steps as a 32-bit little-endian count; Mi Band 2: a header byte, then 16 bits.
            int steps = SmartBandManager.type == 2 ? uint16(v, 1) : uint16(v, 0) | (uint16(v, 2) << 16);
            diffuse(new Intent(SmartBandManager.INTENT_NEW_STEP_VALUE).putExtra(SmartBandManager.EXTRA_SMARTBAND_STEP_VALUE, steps));
        } else if (uuid.equals(SmartBandManager.BTLE_FOOTPOD_CHARACTERISTIC)) {
            diffuse(new Intent(SmartBandManager.INTENT_NEW_FOOTPOD_VALUE)
                    .putExtra(SmartBandManager.EXTRA_FOOTPOD_SPEED_VALUE, uint16(v, 1))
                    .putExtra(SmartBandManager.EXTRA_FOOTPOD_CAD_VALUE, v[3] & 0xff));
        } else if (uuid.equals(SmartBandManager.BTLE_POWER_CHARACTERISTIC)) {
            diffuse(new Intent(SmartBandManager.INTENT_NEW_POWER_VALUE).putExtra(SmartBandManager.EXTRA_POWER_VALUE, (int) (short) uint16(v, 2)));
        } else if (uuid.equals(SmartBandManager.BTLE_FITNESS_TREADMILL_CHAR)) {
            // The speed is only present when the "more data" flag bit is 0.
            if ((v[0] & 1) == 0) {
                diffuse(new Intent(SmartBandManager.INTENT_NEW_TREADMILL_VALUE).putExtra(SmartBandManager.EXTRA_FOOTPOD_SPEED_VALUE, uint16(v, 2)));
            }
        } else if (uuid.equals(SmartBandManager.BTLE_FITNESS_BIKE_CHAR)) {
            // Fields before the power (flag bit 6): the speed unless bit 0, then those of bits 1-5.
            int flags = uint16(v, 0);
            int[] tailles = {2, 2, 2, 3, 2};
            int offset = (flags & 1) == 0 ? 4 : 2;
            for (int bit = 1; bit <= 5; bit++) {
                if (((flags >> bit) & 1) == 1) {
                    offset += tailles[bit - 1];
                }
            }
            if ((flags & 0x40) != 0) {
                diffuse(new Intent(SmartBandManager.INTENT_NEW_POWER_VALUE).putExtra(SmartBandManager.EXTRA_POWER_VALUE, (int) (short) uint16(v, offset)));
            }
        } else if (uuid.equals(SmartBandManager.BTLE_MOONRUN_CHARACTERISTIC)) {
            SmartBandManager.moonRunTrouve = 1;
            SmartBandManager.lastDonneeMoonRunTimestamp = System.currentTimeMillis();
            diffuse(new Intent(SmartBandManager.INTENT_NEW_MOONRUN_VALUE)
                    .putExtra(SmartBandManager.EXTRA_DIR_VALUE, (int) v[0])
                    .putExtra(SmartBandManager.EXTRA_JUMP_VALUE, (int) v[1])
                    .putExtra(SmartBandManager.EXTRA_SQUAT_VALUE, (int) v[2])
                    .putExtra(SmartBandManager.EXTRA_RTURN_VALUE, (int) v[3])
                    .putExtra(SmartBandManager.EXTRA_LTURN_VALUE, (int) v[4]));
        } else if (uuid.equals(SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT)) {
            // Response code 0x80 to the request for control (0x00), result 0x01 = success.
            if ((v[0] & 0xff) == 0x80 && v[1] == 0x00 && v[2] == 0x01) {
                ftms_control_granted = 1;
                creeOperation(SmartBandManager.START_TRAINER, mBluetoothGatt, UUID.fromString(uuid), UUID.fromString(SmartBandManager.BTLE_FITNESS_SERVICE));
                traiteProchaineOperation();
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connecte");
                SmartBandManager.connected = 1;
                creeOperation(SmartBandManager.DISCOVER_SERV, gatt, null, null);
                traiteProchaineOperation();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Deconnecte, statut " + status);
                SmartBandManager.connected = 0;
                SmartBandManager.mServiceDiscovered = false;
                ftms_control_granted = 0;
                SmartBandManager.listeAFaireTypes.clear();
                SmartBandManager.listeAFaireDevices.clear();
                SmartBandManager.listeAFaireUUID.clear();
                SmartBandManager.listeAFaireServiceUUID.clear();
                SmartBandManager.isBusy = false;
                if (!SmartBandManager.wantToDisconnect) {
                    SmartBandManager.nbConnexionFail++;
                    gatt.connect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SmartBandManager.isBusy = false;
            SmartBandManager.mServiceDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            int type = SmartBandManager.type;
            if (type == 1 || type == 2) {
                activeNotification(gatt, UUID_SERVICE_MILI, UUID_CHAR_REALTIME_STEPS);
                // A Mi Band 1 sends its realtime steps only once told to, on its control point.
                if (type == 1) {
                    creeOperation(SmartBandManager.WRITE_CHAR, gatt, UUID.fromString(UUID_CHAR_CONTROL_POINT_MILI), UUID.fromString(UUID_SERVICE_MILI));
                }
            } else if (type == 4 || type == 6) {
                activeNotification(gatt, SmartBandManager.bandServiceUUID, SmartBandManager.bandCharacteristicUUID);
            } else {
                activeNotification(gatt, SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_TREADMILL_CHAR);
                activeNotification(gatt, SmartBandManager.BTLE_FITNESS_SERVICE, SmartBandManager.BTLE_FITNESS_BIKE_CHAR);
                activeNotification(gatt, SmartBandManager.BTLE_MOONRUN_SERVICE, SmartBandManager.BTLE_MOONRUN_CHARACTERISTIC);
            }
            traiteProchaineOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            SmartBandManager.isBusy = false;
            traiteProchaineOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            SmartBandManager.isBusy = false;
            traiteProchaineOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            traiteValeur(characteristic.getUuid().toString(), characteristic.getValue());
        }
    };
}
