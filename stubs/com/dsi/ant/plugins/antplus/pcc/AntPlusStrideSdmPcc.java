// Stand-in for the ANT+ plugin library's stride sensor handle (com.dsi.ant.plugins.antplus.pcc.AntPlusStrideSdmPcc).
// The caller plays the footpod with pushStride.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusStrideSdmPcc extends AntPlusCommonPcc
{
    public enum SensorLocation {}
    public enum SensorHealth {}
    public enum SensorUseState {}

    public interface IInstantaneousSpeedReceiver
    {
        void onNewInstantaneousSpeed(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousSpeed);
    }

    public interface IInstantaneousCadenceReceiver
    {
        void onNewInstantaneousCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousCadence);
    }

    public interface IDataLatencyReceiver
    {
        void onNewDataLatency(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal updateLatency);
    }

    public interface ISensorStatusReceiver
    {
        void onNewSensorStatus(long estTimestamp, EnumSet<EventFlag> eventFlags, SensorLocation sensorLocation,
                BatteryStatus batteryStatus, SensorHealth sensorHealth, SensorUseState useState);
    }

    public interface IDistanceReceiver
    {
        void onNewDistance(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal cumulativeDistance);
    }

    public interface IStrideCountReceiver
    {
        void onNewStrideCount(long estTimestamp, EnumSet<EventFlag> eventFlags, long cumulativeStrides);
    }

    public interface ICalorieDataReceiver
    {
        void onNewCalorieData(long estTimestamp, EnumSet<EventFlag> eventFlags, long cumulativeCalories);
    }

    private IInstantaneousSpeedReceiver speedReceiver;
    private IInstantaneousCadenceReceiver cadenceReceiver;
    private IDistanceReceiver distanceReceiver;
    private IStrideCountReceiver strideCountReceiver;
    private ICalorieDataReceiver calorieReceiver;

    public static PccReleaseHandle<AntPlusStrideSdmPcc> requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
            IPluginAccessResultReceiver<AntPlusStrideSdmPcc> resultReceiver, IDeviceStateChangeReceiver stateReceiver)
    {
        // The state receiver is ignored here, so it never hears a state change, unlike the plugin
        // library.
        return request(DeviceType.STRIDE_SDM, antDeviceNumber, AntPlusStrideSdmPcc::new, resultReceiver);
    }

    public void subscribeInstantaneousSpeedEvent(IInstantaneousSpeedReceiver receiver)
    {
        speedReceiver = receiver;
    }

    public void subscribeInstantaneousCadenceEvent(IInstantaneousCadenceReceiver receiver)
    {
        cadenceReceiver = receiver;
    }

    /** The stand-in's footpod sends no latency page. */
    public void subscribeDataLatencyEvent(IDataLatencyReceiver receiver)
    {
    }

    /** The stand-in's footpod sends no status page. */
    public void subscribeSensorStatusEvent(ISensorStatusReceiver receiver)
    {
    }

    public void subscribeDistanceEvent(IDistanceReceiver receiver)
    {
        distanceReceiver = receiver;
    }

    public void subscribeStrideCountEvent(IStrideCountReceiver receiver)
    {
        strideCountReceiver = receiver;
    }

    public void subscribeCalorieDataEvent(ICalorieDataReceiver receiver)
    {
        calorieReceiver = receiver;
    }

    /** Stand-in: the footpod sends its cadence and totals, then its speed (m/s). */
    public void pushStride(double speed, double cadence, double distance, long strides, long calories)
    {
        long t = now();
        if (live(cadenceReceiver)) cadenceReceiver.onNewInstantaneousCadence(t, noFlags(), BigDecimal.valueOf(cadence));
        if (live(distanceReceiver)) distanceReceiver.onNewDistance(t, noFlags(), BigDecimal.valueOf(distance));
        if (live(strideCountReceiver)) strideCountReceiver.onNewStrideCount(t, noFlags(), strides);
        if (live(calorieReceiver)) calorieReceiver.onNewCalorieData(t, noFlags(), calories);
        if (live(speedReceiver)) speedReceiver.onNewInstantaneousSpeed(t, noFlags(), BigDecimal.valueOf(speed));
    }
}
