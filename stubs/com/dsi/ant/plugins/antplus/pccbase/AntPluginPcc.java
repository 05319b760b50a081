// Stand-in for the ANT+ plugin library's device handle base (com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc),
// and for the ANT+ plugin service and the sensors in range. The test or the example says whether the
// plugins are installed and which sensors are in range; access requests answer later on the main
// thread, as the plugin service does.
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

public abstract class AntPluginPcc
{
    public interface IPluginAccessResultReceiver<T extends AntPluginPcc>
    {
        void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    public interface IDeviceStateChangeReceiver
    {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    /** Stand-in setting: false plays a phone without the ANT Radio Service and ANT+ Plugins. */
    public static boolean pluginsInstalled = true;

    /** Stand-in setting: the sensors in range, in the order the searches find them. */
    public static final List<MultiDeviceSearchResult> sensorsInRange = new ArrayList<>();

    public static void putInRange(DeviceType type, int deviceNumber, String name, int rssi, boolean alreadyConnected)
    {
        sensorsInRange.add(new MultiDeviceSearchResult(sensorsInRange.size(), type, deviceNumber, name, rssi, alreadyConnected));
    }

    protected boolean released;
    int deviceNumber;

    public int getAntDeviceNumber()
    {
        return deviceNumber;
    }

    public void releaseAccess()
    {
        released = true;
    }

    /**
     * Answers on the main thread: SUCCESS with a handle on the first sensor in range of this type
     * and number (0 meaning any), SEARCH_TIMEOUT when there is none, DEPENDENCY_NOT_INSTALLED
     * without the plugins. Closing the returned handle first cancels the answer.
     */
    protected static <T extends AntPluginPcc> PccReleaseHandle<T> request(final DeviceType type, final int deviceNumber,
            final Supplier<T> newPcc, final IPluginAccessResultReceiver<T> resultReceiver)
    {
        final PccReleaseHandle<T> handle = new PccReleaseHandle<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (handle.closed) return;
            if (!pluginsInstalled)
            {
                resultReceiver.onResultReceived(null, RequestAccessResult.DEPENDENCY_NOT_INSTALLED, DeviceState.DEAD);
                return;
            }
            for (MultiDeviceSearchResult sensor : sensorsInRange)
            {
                if (sensor.getAntDeviceType() == type && (deviceNumber == 0 || sensor.getAntDeviceNumber() == deviceNumber))
                {
                    handle.pcc = newPcc.get();
                    handle.pcc.deviceNumber = sensor.getAntDeviceNumber();
                    resultReceiver.onResultReceived(handle.pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
                    return;
                }
            }
            resultReceiver.onResultReceived(null, RequestAccessResult.SEARCH_TIMEOUT, DeviceState.DEAD);
        });
        return handle;
    }

    /** Whether a reading pushed by the caller reaches this receiver. */
    protected boolean live(Object receiver)
    {
        return !released && receiver != null;
    }

    protected static long now()
    {
        return SystemClock.elapsedRealtime();
    }

    protected static EnumSet<EventFlag> noFlags()
    {
        return EnumSet.noneOf(EventFlag.class);
    }
}
