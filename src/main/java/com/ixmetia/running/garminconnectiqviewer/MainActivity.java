/*
 * Shows the Connect IQ devices known to the phone and keeps their status up to date, so the user
 * can choose one for GarminStepsManager. onCreate starts its own SDK instance. The list is loaded
 * when the SDK reports ready, and again on each resume once ready and from the menu item. Tapping
 * a device stores its identifier and sets the found flag in GarminStepsManager, then closes the
 * screen. onDestroy unregisters every listener and shuts the SDK down.
 */
package com.ixmetia.running.garminconnectiqviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.running.garminconnectiqviewer.adapter.IQDeviceAdapter;
import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.ConnectIQ.ConnectIQListener;
import com.garmin.android.connectiq.ConnectIQ.IQConnectType;
import com.garmin.android.connectiq.ConnectIQ.IQDeviceEventListener;
import com.garmin.android.connectiq.ConnectIQ.IQSdkErrorStatus;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.List;

public class MainActivity extends Activity {
	IQDeviceAdapter mAdapter;
	ListView mListView;
	TextView mEmptyView;

	private static ConnectIQ mConnectIQ;
	/**
	 * Static, so it outlives one activity instance. On the first resume it is still false, and the
	 * device list comes from onSdkReady instead.
	 */
	private static boolean mSdkReady = false;

	private IQDeviceEventListener mDeviceEventListener = new IQDeviceEventListener() {
		@Override
		public void onDeviceStatusChanged(IQDevice device, IQDeviceStatus status) {
			// Passes each status change to the adapter so the matching row can update.
			mAdapter.updateDeviceStatus(device, status);
		}
	};

	private ConnectIQListener mListener = new ConnectIQListener() {

		@Override
		public void onInitializeError(IQSdkErrorStatus errStatus) {
			if (mEmptyView != null) {
				// Shows the SDK error name in the empty-list view, when that view exists.
				mEmptyView.setText("Garmin initialization error : "+errStatus.name());
			}
			mSdkReady = false;
		}

		@Override
		public void onSdkReady() {
			loadDevices();
			mSdkReady = true;
		}

		@Override
		public void onSdkShutDown() {
			mSdkReady = false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_garmin);

		mListView = findViewById(R.id.listGarmin);
		mAdapter = new IQDeviceAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IQDevice device = mAdapter.getItem(position);
				if (null != device) {
					// GarminStepsManager.loadDevices then keeps only the device with this
					// identifier.
					GarminStepsManager.garminDeviceId=device.getDeviceIdentifier();
					GarminStepsManager.garminTrouve = 1;
					finish();
				}
			}
		});

		mEmptyView = findViewById(R.id.emptyGarmin);
		// Get the connectIQ instance
		mConnectIQ = ConnectIQ.getInstance(this, IQConnectType.WIRELESS);

		// Initialize the connectiq SDK with autoUI enabled
		mConnectIQ.initialize(this, true, mListener);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (mSdkReady) {
			loadDevices();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// An InvalidStateException here is ignored, so destruction still completes.
		try {
			mConnectIQ.unregisterAllForEvents();
			mConnectIQ.shutdown(this);
		} catch (InvalidStateException e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_garmin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.load_devices) {
			loadDevices();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	public void loadDevices() {

		try {
			List<IQDevice> devices = mConnectIQ.getKnownDevices();

			if (devices != null) {

				// Replaces the adapter's list on every call, then registers each device again for
				// status events.
				mAdapter.setDevices(devices);

				for (IQDevice device : devices) {
					// Call the registerForDeviceEvents to register for device status changes
					mConnectIQ.registerForDeviceEvents(device, mDeviceEventListener);
				}
			}
		} catch (InvalidStateException e) {
		} catch (ServiceUnavailableException e) {
			// Only a missing service produces a message; an InvalidStateException leaves the view
			// as it was.
			if (mEmptyView != null) {
				mEmptyView.setText("Unable to get acces to Garmin devices, be sure Garmin Connect is installed on your device.");
			}
		}
	}

}
