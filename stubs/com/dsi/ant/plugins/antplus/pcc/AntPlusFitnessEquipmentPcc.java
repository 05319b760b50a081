// Stand-in for the ANT+ plugin library's fitness equipment handle (com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc).
// The caller plays a trainer with pushEquipmentState and pushTrainer; requestSetBasicResistance
// keeps the resistance asked in basicResistance.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusFitnessEquipmentPcc extends AntPlusCommonPcc
{
    public enum EquipmentType
    {
        TRAINER
    }

    public enum EquipmentState
    {
        ASLEEP_OFF, READY, IN_USE, FINISHED_PAUSED, UNRECOGNIZED
    }

    public enum HeartRateDataSource {}

    public enum TrainerDataSource
    {
        TRAINER_POWER
    }

    public interface IFitnessEquipmentStateReceiver
    {
        void onNewFitnessEquipmentState(long estTimestamp, EnumSet<EventFlag> eventFlags, EquipmentType equipmentType, EquipmentState equipmentState);
    }

    public interface IGeneralFitnessEquipmentDataReceiver
    {
        void onNewGeneralFitnessEquipmentData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal elapsedTime, long cumulativeDistance,
                BigDecimal instantaneousSpeed, boolean virtualInstantaneousSpeed, int instantaneousHeartRate, HeartRateDataSource heartRateDataSource);
    }

    public interface IGeneralMetabolicDataReceiver
    {
        void onNewGeneralMetabolicData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousMetabolicEquivalents,
                BigDecimal instantaneousCaloricBurn, long cumulativeCalories);
    }

    public interface ICalculatedTrainerPowerReceiver
    {
        void onNewCalculatedTrainerPower(long estTimestamp, EnumSet<EventFlag> eventFlags, TrainerDataSource dataSource, BigDecimal calculatedPower);
    }

    public interface IRawTrainerDataReceiver
    {
        void onNewRawTrainerData(long estTimestamp, EnumSet<EventFlag> eventFlags, long updateEventCount, int instantaneousCadence,
                int instantaneousPower, long accumulatedPower);
    }

    public interface IBasicResistanceReceiver
    {
        void onNewBasicResistance(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal totalResistance);
    }

    public class TrainerMethods
    {
        /** Stand-in: the last basic resistance asked, or null. */
        public BigDecimal basicResistance;
        private ICalculatedTrainerPowerReceiver powerReceiver;
        private IRawTrainerDataReceiver rawReceiver;
        private IBasicResistanceReceiver resistanceReceiver;

        public void subscribeCalculatedTrainerPowerEvent(ICalculatedTrainerPowerReceiver receiver)
        {
            powerReceiver = receiver;
        }

        public void subscribeRawTrainerDataEvent(IRawTrainerDataReceiver receiver)
        {
            rawReceiver = receiver;
        }

        public void subscribeBasicResistanceEvent(IBasicResistanceReceiver receiver)
        {
            resistanceReceiver = receiver;
        }

        /** Queues the request; the trainer applies it and reports on the main thread. */
        public boolean requestSetBasicResistance(final BigDecimal totalResistance, final IRequestFinishedReceiver finishedReceiver)
        {
            if (released) return false;
            new Handler(Looper.getMainLooper()).post(() -> {
                basicResistance = totalResistance;
                // The request always finishes with SUCCESS here, one main-thread turn after the
                // call, whereas the plugin library sends the command to the trainer and can report
                // a failed status.
                finishedReceiver.onNewRequestFinished(RequestStatus.SUCCESS);
                if (live(resistanceReceiver)) resistanceReceiver.onNewBasicResistance(now(), noFlags(), totalResistance);
            });
            return true;
        }
    }

    private final IFitnessEquipmentStateReceiver stateReceiver;
    private final TrainerMethods trainerMethods = new TrainerMethods();
    private IGeneralMetabolicDataReceiver metabolicReceiver;
    private long eventCount;
    private long accumulatedPower;

    private AntPlusFitnessEquipmentPcc(IFitnessEquipmentStateReceiver stateReceiver)
    {
        this.stateReceiver = stateReceiver;
    }

    public static PccReleaseHandle<AntPlusFitnessEquipmentPcc> requestNewOpenAccess(Context context, int antDeviceNumber, int searchProximityThreshold,
            IPluginAccessResultReceiver<AntPlusFitnessEquipmentPcc> resultReceiver, IDeviceStateChangeReceiver stateChangeReceiver,
            final IFitnessEquipmentStateReceiver equipmentStateReceiver)
    {
        // The context, the proximity threshold and the state change receiver are ignored here,
        // while the plugin library uses them to bind its service, limit the search and report
        // channel state changes.
        return request(DeviceType.FITNESS_EQUIPMENT, antDeviceNumber, () -> new AntPlusFitnessEquipmentPcc(equipmentStateReceiver), resultReceiver);
    }

    public TrainerMethods getTrainerMethods()
    {
        return trainerMethods;
    }

    /** The stand-in's trainer sends no general data page. */
    public void subscribeGeneralFitnessEquipmentDataEvent(IGeneralFitnessEquipmentDataReceiver receiver)
    {
    }

    public void subscribeGeneralMetabolicDataEvent(IGeneralMetabolicDataReceiver receiver)
    {
        metabolicReceiver = receiver;
    }

    /** Stand-in: the trainer reports its state. */
    public void pushEquipmentState(EquipmentState state)
    {
        if (live(stateReceiver)) stateReceiver.onNewFitnessEquipmentState(now(), noFlags(), EquipmentType.TRAINER, state);
    }

    /** Stand-in: the trainer sends its cadence, calorie total, then its power (W). */
    public void pushTrainer(int watts, int cadence, long calories)
    {
        long t = now();
        accumulatedPower += watts;
        if (live(trainerMethods.rawReceiver)) trainerMethods.rawReceiver.onNewRawTrainerData(t, noFlags(), ++eventCount, cadence, watts, accumulatedPower);
        if (live(metabolicReceiver)) metabolicReceiver.onNewGeneralMetabolicData(t, noFlags(), null, null, calories);
        if (live(trainerMethods.powerReceiver)) trainerMethods.powerReceiver.onNewCalculatedTrainerPower(t, noFlags(), TrainerDataSource.TRAINER_POWER, BigDecimal.valueOf(watts));
    }
}
