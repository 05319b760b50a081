package example;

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
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixmetia.running.xiaomimiband.DeviceScanActivity;
import com.ixmetia.running.xiaomimiband.SmartBandManager;
import com.ixmetia.running.xiaomimiband.StepsService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample_Band {

    @Test
    public void band() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone has Bluetooth LE, switched on; an FTMS indoor bike is in range (Robolectric's
        // Bluetooth shadows play it).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice velo = ShadowBluetoothDevice.newInstance("E4:5F:01:AB:CD:EF");
        shadowOf(velo).setName("FTMS bike");
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(new ScanResult(velo, null, -60, 1));
        BluetoothGattService ftms = new BluetoothGattService(UUID.fromString(SmartBandManager.BTLE_FITNESS_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : new String[]{SmartBandManager.BTLE_FITNESS_BIKE_CHAR, SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SmartBandManager.BTLE_CHARACTERISTIC_CONFIG), 0));
            ftms.addCharacteristic(ch);
        }

        // The game: create the plug-in for an FTMS trainer (type 9), hand it its activity.
        Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
        SmartBandManager.createInstance(9, "");
        SmartBandManager.instance.setContext(jeu);

        // Job 10: the scan screen lists the bike; the player taps it.
        SmartBandManager.scannerBand();
        DeviceScanActivity ecran = Robolectric.buildActivity(DeviceScanActivity.class, shadowOf(jeu).getNextStartedActivity()).setup().get();
        shadowOf(ecran.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Band: bandTrouve=" + SmartBandManager.bandTrouve + " macAdress=" + SmartBandManager.macAdress);

        // Job 11: the band service connects; the bike sends its indoor bike data (200 W).
        SmartBandManager.instance.startBandService();
        ServiceController<StepsService> service = Robolectric.buildService(StepsService.class, shadowOf(jeu).getNextStartedService()).create().startCommand(0, 1);
        BluetoothGatt gatt = StepsService.mBluetoothGatt;
        shadowOf(gatt).addDiscoverableService(ftms);
        for (BluetoothGattCharacteristic ch : ftms.getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic donnees = ftms.getCharacteristic(UUID.fromString(SmartBandManager.BTLE_FITNESS_BIKE_CHAR));
        donnees.setValue(new byte[]{0x40, 0, 0x10, 0x27, (byte) 200, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, donnees, donnees.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Band: connected=" + SmartBandManager.connected + " speed=" + SmartBandManager.speed
                + " m/s distance=" + SmartBandManager.distance);

        // Job 12: the game asks for resistance control; the trainer grants it; the game sets a level.
        SmartBandManager.setMultiplayer();
        SmartBandManager.activateResistanceVariation();
        BluetoothGattCharacteristic controle = ftms.getCharacteristic(UUID.fromString(SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT));
        controle.setValue(new byte[]{(byte) 0x80, 0x00, 0x01});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, controle, controle.getValue());
        SmartBandManager.setTrainerValue(8);
        byte[] ecrit = shadowOf(gatt).getLatestWrittenBytes();
        System.out.println("Band: ftms_control_granted=" + StepsService.ftms_control_granted + " trainer_command=" + SmartBandManager.trainer_command
                + " written=" + ecrit[0] + "," + ecrit[1]);

        SmartBandManager.stopBandService();
        service.destroy();
        System.out.println("Band: service stopped=" + shadowOf(service.get()).isStoppedBySelf() + " connected=" + SmartBandManager.connected);
    }
}
