package com.ixmetia.running.xiaomimiband;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists the Bluetooth LE devices in range, each once; the one tapped is handed to
 * SmartBandManager with INTENT_NEW_BAND_SELECTED.
 */
public class DeviceScanActivity extends ListActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private ArrayAdapter<BluetoothDevice> mDevices;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (mDevices.getPosition(device) < 0) {
                mDevices.add(device);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mDevices = new ArrayAdapter<BluetoothDevice>(this, R.layout.listitem_device) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
                }
                BluetoothDevice device = getItem(position);
                String nom = device.getName();
                ((TextView) view.findViewById(R.id.device_name)).setText(nom == null || nom.isEmpty() ? getString(R.string.unknown_device) : nom);
                ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
                return view;
            }
        };
        setListAdapter(mDevices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mBluetoothAdapter.isEnabled()) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(SmartBandManager.INTENT_NEW_BAND_SELECTED);
        intent.setPackage(getPackageName());
        intent.putExtra(SmartBandManager.EXTRA_SMARTBAND_MAC_ADRESS, mDevices.getItem(position).getAddress());
        sendBroadcast(intent);
        finish();
    }
}
