// Stand-in for the ANT+ plugin library's bike power meter handle (com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc).
// The caller plays a power-only meter with pushPower.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusBikePowerPcc extends AntPlusCommonPcc
{
    public enum DataSource
    {
        POWER_ONLY_DATA, UNRECOGNIZED
    }

    public interface ICalculatedPowerReceiver
    {
        void onNewCalculatedPower(long estTimestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource, BigDecimal calculatedPower);
    }

    public interface ICalculatedCrankCadenceReceiver
    {
        void onNewCalculatedCrankCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource, BigDecimal calculatedCrankCadence);
    }

    public interface IInstantaneousCadenceReceiver
    {
        void onNewInstantaneousCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource, int instantaneousCadence);
    }

    private ICalculatedPowerReceiver powerReceiver;
    private IInstantaneousCadenceReceiver cadenceReceiver;

    public static PccReleaseHandle<AntPlusBikePowerPcc> requestAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
            IPluginAccessResultReceiver<AntPlusBikePowerPcc> resultReceiver, IDeviceStateChangeReceiver stateReceiver)
    {
        // The context, the proximity threshold and the state receiver are ignored here, while the
        // plugin library uses them to bind its service, limit the search and report channel state
        // changes.
        return request(DeviceType.BIKE_POWER, antDeviceNumber, AntPlusBikePowerPcc::new, resultReceiver);
    }

    public void subscribeCalculatedPowerEvent(ICalculatedPowerReceiver receiver)
    {
        powerReceiver = receiver;
    }

    /** A power-only meter sends no crank torque, so the stand-in never calls this receiver. */
    public void subscribeCalculatedCrankCadenceEvent(ICalculatedCrankCadenceReceiver receiver)
    {
    }

    public void subscribeInstantaneousCadenceEvent(IInstantaneousCadenceReceiver receiver)
    {
        cadenceReceiver = receiver;
    }

    /** Stand-in: the power-only meter sends its cadence, then its power (W). */
    public void pushPower(double watts, int cadence)
    {
        long t = now();
        if (live(cadenceReceiver)) cadenceReceiver.onNewInstantaneousCadence(t, noFlags(), DataSource.POWER_ONLY_DATA, cadence);
        if (live(powerReceiver)) powerReceiver.onNewCalculatedPower(t, noFlags(), DataSource.POWER_ONLY_DATA, BigDecimal.valueOf(watts));
    }
}
