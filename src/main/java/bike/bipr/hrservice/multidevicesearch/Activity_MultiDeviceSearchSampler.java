/*
 * Scans for ANT+ devices whose types match a filter passed in the launching intent, lists them in
 * two ListViews (devices already connected and newly found ones), and records the tapped device's
 * number in static fields of ANTHrReceiver. onCreate binds each list to an adapter over
 * mFoundDevices or mConnectedDevices, then opens a MultiDeviceSearch that reports to mCallback and
 * mRssiCallback. Those callbacks post every list change through runOnUiThread, so the adapters are
 * touched only on the UI thread. The activity ends either when launchConnection accepts a device
 * or when onSearchStopped returns RESULT_SEARCH_STOPPED, and onDestroy then closes the search.
 */
package bike.bipr.hrservice.multidevicesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bike.bipr.hrservice.ANTHrReceiver;
import bike.bipr.hrservice.R;

import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * This sample will scan for ANT devices in range. Tapping an item in either list stores the
 * selected device number in {@link ANTHrReceiver} and closes the search.
 */
public class Activity_MultiDeviceSearchSampler extends Activity
{
    /**
     * The search result returned from a {@link Activity_MultiDeviceSearchSampler}.  Contains an
     * integer value giving further information on why the search closed.
     */
    public static final String EXTRA_KEY_MULTIDEVICE_SEARCH_RESULT = "bike.bipr.hrservice.multidevicesearch.result";

    /**
     * The bundle key to specify {@link #FILTER_KEY} while starting the multidevice search activity
     * using {@link Activity#startActivityForResult(android.content.Intent, int)}.
     * For example:
     *  <code>
     *  Bundle multidevicesearchbundle = new Bundle();
     *  EnumSet<DeviceType> filter = EnumSet.of(DeviceType.HEARTRATE, DeviceType.BIKE_SPD);
     *  multidevicesearchbundle.putSerializable(FILTER_KEY, filter);
     *  intent.putExtra(BUNDLE_KEY, multidevicesearchbundle);
     *  </code>
     *
     */
    public static final String BUNDLE_KEY = "bike.bipr.hrservice.multidevicesearch.bundle";

    /**
     * The filter for the search activity to search for specific devices only.
     */
    public static final String FILTER_KEY = "bike.bipr.hrservice.multidevicesearch.filter";

    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_SEARCH_STOPPED = 1;

    /**
     * mFoundDevices is handed to mFoundAdapter and is also scanned by the RSSI callback to find
     * the entry for a given resultID.
     */
    ArrayList<MultiDeviceSearchResultWithRSSI> mFoundDevices = new ArrayList<MultiDeviceSearchResultWithRSSI>();
    ArrayList<MultiDeviceSearchResultWithRSSI> mConnectedDevices = new ArrayList<MultiDeviceSearchResultWithRSSI>();

    ArrayAdapter_MultiDeviceSearchResult mFoundAdapter;
    ArrayAdapter_MultiDeviceSearchResult mConnectedAdapter;

    ListView mFoundDevicesList;
    ListView mConnectedDevicesList;

    MultiDeviceSearch mSearch;

    TextView mStatus;
    Context mContext;

    /**
     * Wrapper class for {@link MultiDeviceSearchResult} to include the RSSI value if
     * available
     */
    public class MultiDeviceSearchResultWithRSSI
    {
        public MultiDeviceSearchResult mDevice;
        /**
         * Integer.MIN_VALUE marks that no RSSI has been received yet. Only entries in
         * mFoundDevices can get a real value, because onRssiUpdate scans that list alone.
         */
        public int mRSSI = Integer.MIN_VALUE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multidevice_scan);

        ANTHrReceiver.activiteEnCours = this;
        // The application context is used for the Toasts shown in onSearchStarted.
        mContext = getApplicationContext();

        mFoundDevicesList = findViewById(R.id.listView_FoundDevices);
        mFoundAdapter = new ArrayAdapter_MultiDeviceSearchResult(this, mFoundDevices);
        mFoundDevicesList.setAdapter(mFoundAdapter);
        // A tap passes only the underlying search result to launchConnection; the RSSI wrapper is
        // dropped.
        mFoundDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MultiDeviceSearchResult selectedService = mFoundAdapter.getItem(position).mDevice;
                launchConnection(selectedService);
            }
        });

        mConnectedDevicesList = findViewById(R.id.listView_AlreadyConnectedDevices);
        mConnectedAdapter =  new ArrayAdapter_MultiDeviceSearchResult(this, mConnectedDevices);
        mConnectedDevicesList.setAdapter(mConnectedAdapter);
        mConnectedDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MultiDeviceSearchResult selectedService = mConnectedAdapter.getItem(position).mDevice;
                launchConnection(selectedService);
            }
        });

        // The launching intent must carry a Bundle under BUNDLE_KEY holding an EnumSet of
        // DeviceType under FILTER_KEY. Without it, getBundleExtra returns null and the next line
        // throws a NullPointerException.
        Bundle multidevicesearchbundle = getIntent().getBundleExtra(Activity_MultiDeviceSearchSampler.BUNDLE_KEY);
        EnumSet<DeviceType> filter = (EnumSet<DeviceType>)multidevicesearchbundle.getSerializable(Activity_MultiDeviceSearchSampler.FILTER_KEY);

        // Results from this search flow into mCallback, and signal-strength updates flow into
        // mRssiCallback.
        mSearch = new MultiDeviceSearch(this, filter, mCallback, mRssiCallback);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // This runs on every exit path, including the finish() calls in launchConnection and
        // onSearchStopped.
        mSearch.close();
    }

    /**
     * Handles the search callbacks of the MultiDeviceSearch class.
     */
    private MultiDeviceSearch.SearchCallbacks mCallback = new MultiDeviceSearch.SearchCallbacks()
    {
        @Override
        public void onDeviceFound(final MultiDeviceSearchResult deviceFound)
        {
            final MultiDeviceSearchResultWithRSSI result = new MultiDeviceSearchResultWithRSSI();
            result.mDevice = deviceFound;
            // Already-connected devices go to their own list. Its title and ListView are made
            // visible when the first such device arrives, which is when the adapter is still
            // empty.
            if (deviceFound.isAlreadyConnected())
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mConnectedAdapter.isEmpty())
                        {
                            findViewById(R.id.textView_AlreadyConnectedTitle).setVisibility(View.VISIBLE);
                            mConnectedDevicesList.setVisibility(View.VISIBLE);
                        }
                        mConnectedAdapter.add(result);
                        mConnectedAdapter.notifyDataSetChanged();
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mFoundAdapter.add(result);
                        mFoundAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onSearchStopped(RequestAccessResult reason)
        {
            Intent resultIntent = new Intent();
            // The RequestAccessResult is reduced to its int value so the caller can read it back
            // under EXTRA_KEY_MULTIDEVICE_SEARCH_RESULT.
            resultIntent.putExtra(Activity_MultiDeviceSearchSampler.EXTRA_KEY_MULTIDEVICE_SEARCH_RESULT, reason.getIntValue());
            setResult(Activity_MultiDeviceSearchSampler.RESULT_SEARCH_STOPPED, resultIntent);

            finish();
        }

        @Override
        public void onSearchStarted(MultiDeviceSearch.RssiSupport supportsRssi)
        {
            // These branches only inform the user; nothing here stops the search. Any RSSI updates
            // that do arrive are still handled by mRssiCallback.
            if(supportsRssi == MultiDeviceSearch.RssiSupport.UNAVAILABLE)
            {
                Toast.makeText(mContext,"Rssi information not available.", Toast.LENGTH_SHORT).show();
            }
            else if(supportsRssi == MultiDeviceSearch.RssiSupport.UNKNOWN_OLDSERVICE)
            {
                Toast.makeText(mContext,"Rssi might be supported. Please upgrade the plugin service.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private MultiDeviceSearch.RssiCallback mRssiCallback = new MultiDeviceSearch.RssiCallback(){
        @Override
        public void onRssiUpdate(final int resultID, final int rssi)
        {
            // Search to see which device this is for
            runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    // This is a linear scan by resultID that stops at the first match. For
                    // example, an update with resultID 3 and rssi -70 changes that entry's mRSSI
                    // from Integer.MIN_VALUE to -70 and redraws the list. An update for a device
                    // in the connected list, or one not yet added, matches nothing and is ignored.
                    for(MultiDeviceSearchResultWithRSSI _result : mFoundDevices){
                        if(_result.mDevice.resultID == resultID){
                            _result.mRSSI = rssi;
                            mFoundAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Stores the selected device number in {@link ANTHrReceiver} and closes the search
     * @param result Result to connect to
     */
    public void launchConnection(MultiDeviceSearchResult result)
    {
        // -1 means the device type is not handled. A type such as BIKE_SPD leaves id at -1, so the
        // tap does nothing and the search stays open.
        int id = -1;
        // Power, fitness equipment and stride sensors all use the stride slot
        switch(result.getAntDeviceType()){
            // Heart rate alone sets numId and HRTrouve. The other three cases all write
            // numIdStride and strideTrouve, so picking a second such device overwrites the first.
            // Every case dereferences ANTHrReceiver.instance, which must be non-null here.
            case BIKE_POWER:
                id = result.getAntDeviceNumber();
                ANTHrReceiver.instance.numIdStride = id;
                ANTHrReceiver.strideTrouve = 1;
                break;
            case HEARTRATE:
                id = result.getAntDeviceNumber();
                ANTHrReceiver.instance.numId = id;
                ANTHrReceiver.HRTrouve = 1;
                break;
            case FITNESS_EQUIPMENT:
                id = result.getAntDeviceNumber();
                ANTHrReceiver.instance.numIdStride = id;
                ANTHrReceiver.strideTrouve = 1;
                break;
            case STRIDE_SDM:
                id = result.getAntDeviceNumber();
                ANTHrReceiver.instance.numIdStride = id;
                ANTHrReceiver.strideTrouve = 1;
                break;
        }


        // setResult is never called on this path, so a caller using startActivityForResult
        // receives RESULT_CANCELED. The chosen device is passed on only through ANTHrReceiver's
        // fields.
        if(id != -1){

            finish();
        }
    }
}
