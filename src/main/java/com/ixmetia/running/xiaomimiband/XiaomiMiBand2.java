/*
 * Sets the second Mi band variant's inherited service and characteristic UUID fields in its
 * constructor, so that SmartBandManager can copy them when type is 2.
 */
package com.ixmetia.running.xiaomimiband;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public class XiaomiMiBand2 extends SmartBand {

    public static final byte[] ENABLE_REALTIME_STEPS_NOTIFY = { 0x03, 0x01 };

    public final String TAG = "Aracde Band Manager";
    public String stepsUUID="";

    public BluetoothDevice btDevice = null;


    public XiaomiMiBand2(){
        serviceAdress=SmartBandManager.BTLE_XIAOMI_SERVICE;
        characteristicAdress = SmartBandManager.BTLE_XIAOMI2_CHARACTERISTIC;
    }

    @Override
    public void traitementDonnees(Intent intent) {

    }

}
