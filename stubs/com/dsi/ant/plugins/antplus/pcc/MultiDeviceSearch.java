// Stand-in for the ANT+ plugin library's multi-device search (com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch):
// on the main thread, reports the sensors in range (AntPluginPcc.sensorsInRange) that match the filter.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import java.util.EnumSet;

public class MultiDeviceSearch
{
    public enum RssiSupport
    {
        AVAILABLE, UNAVAILABLE, UNKNOWN_OLDSERVICE
    }

    public interface SearchCallbacks
    {
        void onSearchStarted(RssiSupport supportsRssi);
        void onDeviceFound(MultiDeviceSearchResult deviceFound);
        void onSearchStopped(RequestAccessResult reason);
    }

    public interface RssiCallback
    {
        void onRssiUpdate(int resultID, int rssi);
    }

    private boolean closed;

    /** Without an RSSI callback the search reports RSSI as unavailable. */
    public MultiDeviceSearch(Context context, final EnumSet<DeviceType> filter, final SearchCallbacks callbacks, final RssiCallback rssiCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (closed) return;
            if (!AntPluginPcc.pluginsInstalled)
            {
                callbacks.onSearchStopped(RequestAccessResult.DEPENDENCY_NOT_INSTALLED);
                return;
            }
            callbacks.onSearchStarted(rssiCallback == null ? RssiSupport.UNAVAILABLE : RssiSupport.AVAILABLE);
            // Every matching sensor is found, and given one RSSI reading, in a single pass at
            // start. The plugin's search keeps running and sends RSSI updates as they come.
            for (MultiDeviceSearchResult sensor : AntPluginPcc.sensorsInRange)
            {
                if (closed || !filter.contains(sensor.getAntDeviceType())) continue;
                callbacks.onDeviceFound(sensor);
                if (rssiCallback != null) rssiCallback.onRssiUpdate(sensor.resultID, sensor.rssi);
            }
        });
    }

    public void close()
    {
        closed = true;
    }
}
