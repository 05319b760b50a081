// Stand-in for the ANT+ plugin library's heart-rate monitor handle (com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc).
// The caller plays the monitor with pushHeartRate.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusHeartRatePcc extends AntPlusCommonPcc
{
    public enum DataState
    {
        LIVE_DATA
    }

    public interface IHeartRateDataReceiver
    {
        void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate,
                long heartBeatCount, BigDecimal heartBeatEventTime, DataState dataState);
    }

    private IHeartRateDataReceiver heartRateReceiver;
    private long heartBeatCount;

    public static PccReleaseHandle<AntPlusHeartRatePcc> requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
            IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver, IDeviceStateChangeReceiver stateReceiver)
    {
        return request(DeviceType.HEARTRATE, antDeviceNumber, AntPlusHeartRatePcc::new, resultReceiver);
    }

    public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver)
    {
        heartRateReceiver = receiver;
    }

    /** Stand-in: the monitor sends a beat at this rate. */
    public void pushHeartRate(int computedHeartRate)
    {
        if (!live(heartRateReceiver)) return;
        long t = now();
        // The beat event time here is the phone's elapsed realtime in seconds (t in milliseconds
        // scaled by 3 places), not a time read from the monitor's data as in the plugin library.
        heartRateReceiver.onNewHeartRateData(t, noFlags(), computedHeartRate, ++heartBeatCount,
                BigDecimal.valueOf(t, 3), DataState.LIVE_DATA);
    }
}
