/*
 * Runs an Android service that searches for one ANT+ sensor chosen by a type code, keeps its
 * readings in static fields and broadcasts them to ANTHrReceiver. onStartCommand either stops the
 * service on the stop action, or shows the foreground notification, drops any held connection,
 * reads the device number and type from the intent and calls handleReset. handleReset closes
 * earlier searches and requests access for a stride sensor, a bike power sensor or a fitness
 * equipment trainer. Each access result receiver stores the granted handle and subscribes to
 * events. Speed and power callbacks compute vitesse and call sendDataIntent, while the other
 * callbacks only update fields that go out with the next broadcast.
 */
package bike.bipr.hrservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusStrideSdmPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class ANTStride extends Service{
    /**
     * Set to the running instance on every onStartCommand call, before the stop action is checked.
     */
    public static ANTStride antstrideservice;
    // ANT
    public int numId;
    /**
     * Set only by the SUCCESS branch of mResultReceiver. onStartCommand releases it and sets it
     * back to null.
     */
    protected static AntPlusStrideSdmPcc sdmPcc;
    /**
     * Last speed value, rounded to one decimal and sent as KEY_SPEED. These fields are static, so
     * they outlive one service instance within the process. onStartCommand zeroes nbpas, kcal and
     * distance but keeps vitesse and cad.
     */
    public static float vitesse=0;
    public static int cad = 0;
    public static int kcal = 0;
    public static int hr = 0;
    public static int distance = 0;
    /**
     * Once a crank cadence event sets this, instantaneous power-sensor cadence no longer
     * overwrites cad. Nothing in this class sets it back to false.
     */
    public static Boolean calculatedCadenceExterne = false;
    public static int nbpas = 0;
    /**
     * Read by both resetStridePcc and subscribeToEvents, so it must hold the wanted sensor code
     * before handleReset is called.
     */
    public static int type = 0;
    /**
     * Closing a release handle ends that search or connection. resetStridePcc and onDestroy close
     * all three.
     */
    protected static PccReleaseHandle<AntPlusStrideSdmPcc> releaseHandle = null;
    public static PccReleaseHandle<AntPlusBikePowerPcc> releaseHandlePower = null;
    /**
     * Set by the SUCCESS branch of mResultReceiverPower just before subscribeToEvents dereferences
     * it for type 5.
     */
    public static AntPlusBikePowerPcc pwrPcc = null;

    // FEC
    public static float consigneCourante = 1;
    /**
     * Unlike the stride and power handles, the trainer handle and its release handle are instance
     * fields.
     */
    public AntPlusFitnessEquipmentPcc fePccFEC = null;
    public PccReleaseHandle<AntPlusFitnessEquipmentPcc> releaseHandleFEC = null;
    /**
     * The trainer state receiver unboxes this with !subscriptionsDone, so it must be assigned
     * before resetTrainerPcc runs. Both onStartCommand and demarrerStride assign false before
     * calling handleReset.
     */
    public static Boolean subscriptionsDone;

    //Notification
    public Boolean forceQuit = false;

    //Remise en marche si presence d'un service ant+ plus ancien
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Assigned before the stop check, so even a stop request points the static reference at
        // this instance.
        antstrideservice=this;

        // The intent is null when the system restarts the sticky service, and that case takes the
        // else branch.
        if (intent != null && ANTHrReceiver.ACTION_STOP_STEPS_SERVICE.equals(intent.getAction())){
            // INTENTIONALLY STOPPING THE SERVICE USING NOTIFICATION
            Toast.makeText(ANTStride.this, "Arcade Fitness ANT service stopped", Toast.LENGTH_SHORT).show();
            // stopSelf leads to onDestroy, which closes every release handle.
            forceQuit = true;
            stopForeground(true); // Stop notification
            stopSelf(); // Stop service
        } else {
            //Notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel and startForeground exist only from API 26. On older versions the
                // service runs without a notification.
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String ID = "ant_arcade_fitness_channel";
                CharSequence name = "Arcade Fitness ANT+ device";
                String Description = "ANT+ Service for Arcade Fitness";
                int importance = NotificationManager.IMPORTANCE_LOW;
                // Calling createNotificationChannel again with the same ID on later starts does
                // not add a second channel.
                NotificationChannel mChannel = new NotificationChannel(ID, name, importance);
                mChannel.setDescription(Description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
                // Stop action in notification
                Intent stopSelf = new Intent(this, ANTStride.class);
                stopSelf.setAction(ANTHrReceiver.ACTION_STOP_STEPS_SERVICE);
                // The notification's content intent is this stop intent, so tapping the
                // notification sends ACTION_STOP_STEPS_SERVICE back to onStartCommand.
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
                // code.
                PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);
                Notification notif = new Notification.Builder(this,ID)
                        .setContentTitle("Arcade Fitness")
                        .setContentText("ANT+ Service for Arcade Fitness")
                        .setSmallIcon(R.drawable.logo_arcade_running_md)
                        .setChannelId(ID)
                        .setContentIntent(pStopSelf)
                        .build();
                // Notification id 1 is reused on every start, so repeated starts update one
                // notification.
                startForeground(1, notif);
            }
            //Notification

            if (sdmPcc != null) {
                // Existing plugin connections are released before a new search, so data from a
                // previous device stops arriving. The matching release handles are closed later in
                // resetStridePcc.
                sdmPcc.releaseAccess();
                sdmPcc = null;
            }

            if (pwrPcc != null) {
                pwrPcc.releaseAccess();
                pwrPcc = null;
            }

            if (fePccFEC != null) {
                fePccFEC.releaseAccess();
                fePccFEC = null;
            }

            // With a null intent, the connections above are released but no new search starts, and
            // numId and type keep their old values.
            if (intent != null) {
                numId = intent.getIntExtra(ANTHrReceiver.KEY_NUM, 0);
                type = intent.getIntExtra(ANTHrReceiver.KEY_STRIDETYPE, 0);
                subscriptionsDone = false;
                // type and numId are read first because resetStridePcc uses both. The counters are
                // zeroed after the request, which is asynchronous, so no callback can have run in
                // between.
                handleReset();
                nbpas = 0;
                kcal = 0;
                distance = 0;
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs through startService
        // intents.
        return null;
    }

    /**
     * Starts a new search for another device number using the type already stored. Unlike
     * onStartCommand, it leaves nbpas, kcal and distance untouched.
     */
    public void demarrerStride(int numId){
        // Demarrage de la prise de donnees du capteur

        this.numId = numId;

        subscriptionsDone = false;
        handleReset();



    }

    @Override
    public void onDestroy() {
        // Close the ANT+ connection to the single channel which maintains communication state.
        if(releaseHandle != null) releaseHandle.close();
        // Any of these may still be null if that sensor type was never requested. The pcc fields
        // themselves are not cleared here.
        if(releaseHandlePower != null) releaseHandlePower.close();
        if(releaseHandleFEC != null) releaseHandleFEC.close();

        super.onDestroy();
    }

    private void sendDataIntent(){
        Intent sendIntent = new Intent(this,ANTHrReceiver.class);
        // This is an explicit broadcast to ANTHrReceiver. TAGSPEED tags the values as coming from
        // this service, whatever the sensor type.
        sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        sendIntent.setAction("bike.bipr.hrservice.IntentToUnity");
        // Every field is read at send time, so cadence, distance, step and calorie values updated
        // by other callbacks reach ANTHrReceiver only with the next speed or power event.
        sendIntent.putExtra(ANTHrReceiver.KEY_SPEED, vitesse);
        sendIntent.putExtra(ANTHrReceiver.KEY_CADENCE,cad);
        sendIntent.putExtra(ANTHrReceiver.KEY_ANTTYPE,ANTHrReceiver.TAGSPEED);
        sendIntent.putExtra(ANTHrReceiver.KEY_KCAL,kcal);
        sendIntent.putExtra(ANTHrReceiver.KEY_DISTANCE,distance);
        sendIntent.putExtra(ANTHrReceiver.KEY_NBPAS,nbpas);

        sendBroadcast(sendIntent);
    }

    /**
     * Result receiver for the stride sensor search. On SUCCESS it stores the handle, then calls
     * the outer subscribeToEvents, which subscribes stride events only while type is 0.
     */
    AntPluginPcc.IPluginAccessResultReceiver<AntPlusStrideSdmPcc> mResultReceiver =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusStrideSdmPcc>()
            {
                //Handle the result, connecting to events on success or reporting failure to user.
                @Override
                public void onResultReceived(AntPlusStrideSdmPcc result, RequestAccessResult resultCode,
                                             DeviceState initialDeviceState)
                {
                    switch(resultCode)
                    {
                        case SUCCESS:
                            sdmPcc = result;
                            subscribeToEvents();
                            break;
                        // These failure codes end the search silently; only the missing adapter
                        // and unlisted codes show a toast.
                        case CHANNEL_NOT_AVAILABLE:
                            break;
                        case ADAPTER_NOT_DETECTED:
                            Toast.makeText(ANTHrReceiver.context, "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", Toast.LENGTH_SHORT).show();
                            break;
                        case BAD_PARAMS:
                            break;
                        case OTHER_FAILURE:
                            break;
                        case DEPENDENCY_NOT_INSTALLED:
                            break;
                        case USER_CANCELLED:
                            break;
                        case UNRECOGNIZED:
                            break;
                        // Codes with no case of their own, such as SEARCH_TIMEOUT, land here and
                        // are shown as unrecognized.
                        default:
                            Toast.makeText(ANTHrReceiver.context, "Unrecognized result: " + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

    /**
     * Shared by the stride and the power searches.
     */
    AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiver =
            new AntPluginPcc.IDeviceStateChangeReceiver()
            {
                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState)
                {
                    // Any state other than TRACKING, such as searching or closed, marks the sensor
                    // as disconnected. The next speed or power event sets connected back to 1.
                    if(newDeviceState.getIntValue()!=DeviceState.TRACKING.getIntValue()) ANTHrReceiver.connected=0;

                }
            };

    /**
     * Subscribes only for the current type: 0 uses sdmPcc and 5 uses pwrPcc, and any other value
     * subscribes nothing. The matching handle must already be set, which the SUCCESS branches do
     * just before calling here.
     */
    private void subscribeToEvents(){
        if(type==0) {
            // The speed arrives in m/s and is rounded to one decimal, for example 2.46 becomes
            // 24.6, rounds to 25 and gives 2.5. This is the only stride event that triggers a
            // broadcast.
            sdmPcc.subscribeInstantaneousSpeedEvent(new AntPlusStrideSdmPcc.IInstantaneousSpeedReceiver() {
                @Override
                public void onNewInstantaneousSpeed(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousSpeed) {
                    // On reçoit une vitesse en m.s
                    if (ANTHrReceiver.connected == 0) ANTHrReceiver.connected = 1;
                    // Arrondi à une décimale
                    vitesse = Math.round(instantaneousSpeed.floatValue() * 10) / 10f;

                    // Envoi à Unity
                    sendDataIntent();
                }
            });

            // intValue truncates toward zero, so a cadence of 89.6 is stored as 89.
            sdmPcc.subscribeInstantaneousCadenceEvent(new AntPlusStrideSdmPcc.IInstantaneousCadenceReceiver() {
                @Override
                public void onNewInstantaneousCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousCadence) {
                    cad = instantaneousCadence.intValue();
                }
            });

            // The latency and sensor status subscriptions have empty bodies, so these events are
            // received and ignored.
            sdmPcc.subscribeDataLatencyEvent(new AntPlusStrideSdmPcc.IDataLatencyReceiver() {
                @Override
                public void onNewDataLatency(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal updateLatency) {

                }
            });


            sdmPcc.subscribeSensorStatusEvent(new AntPlusStrideSdmPcc.ISensorStatusReceiver() {
                @Override
                public void onNewSensorStatus(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusStrideSdmPcc.SensorLocation sensorLocation, BatteryStatus batteryStatus, AntPlusStrideSdmPcc.SensorHealth sensorHealth, AntPlusStrideSdmPcc.SensorUseState useState) {

                }
            });

            // The cumulative distance keeps only its integer part, so 12.7 becomes 12.
            sdmPcc.subscribeDistanceEvent(new AntPlusStrideSdmPcc.IDistanceReceiver() {
                @Override
                public void onNewDistance(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal cumulativeDistance) {
                    distance = cumulativeDistance.intValue();
                }
            });

            // The long count is cast to int, which keeps the low 32 bits of the value.
            sdmPcc.subscribeStrideCountEvent(new AntPlusStrideSdmPcc.IStrideCountReceiver() {
                @Override
                public void onNewStrideCount(long estTimestamp, EnumSet<EventFlag> eventFlags, long cumulativeStrides) {
                    nbpas = (int) cumulativeStrides;
                }
            });

            // Calories are cumulative and are also logged under the tag "ANT kcal" on every event.
            sdmPcc.subscribeCalorieDataEvent(new AntPlusStrideSdmPcc.ICalorieDataReceiver() {
                @Override
                public void onNewCalorieData(long estTimestamp, EnumSet<EventFlag> eventFlags, long cumulativeCalories) {
                    kcal = (int) cumulativeCalories;
                    Log.d("ANT kcal", Integer.toString(kcal));
                }
            });
        }

        if(type==5){
            // Power in watts is turned into vitesse. For 200 W: 0.01141*200+0.435 = 2.717,
            // /3.5*1000/70 = 11.09, below 36 so /3.6 = 3.08, rounded to 3.1. Zero power still
            // gives 0.5.
            pwrPcc.subscribeCalculatedPowerEvent(new AntPlusBikePowerPcc.ICalculatedPowerReceiver() {
                @Override
                public void onNewCalculatedPower(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusBikePowerPcc.DataSource dataSource, BigDecimal calculatedPower) {
                    if (ANTHrReceiver.connected == 0) ANTHrReceiver.connected = 1;
                    float pow = calculatedPower.floatValue();
                    float vitesseMax = 36f;
                    float poids = 70f;
                    vitesse = (0.01141f*pow + 0.435f)/3.5f*1000f/poids;
                    // Non-positive results, which need a power below about -38 W, give 0. Results
                    // of 36 or more, from about 735 W, are capped at 36/3.6 = 10.0.
                    if(vitesse > 0f) {
                        if (vitesse < vitesseMax) vitesse = vitesse / 3.6f;
                        else vitesse = vitesseMax / 3.6f;
                    }else{
                        vitesse = 0;
                    }
                    // Math.round of a float returns an int. The cast back to float before dividing
                    // by 10 keeps the decimal, so 30.8 becomes 31 and then 3.1.
                    vitesse = (float)Math.round(vitesse*10)/10;
                    sendDataIntent();
                }
            });

            // Crank cadence takes priority over the instantaneous cadence below, since it sets the
            // flag that the later callback checks.
            pwrPcc.subscribeCalculatedCrankCadenceEvent(new AntPlusBikePowerPcc.ICalculatedCrankCadenceReceiver() {
                @Override
                public void onNewCalculatedCrankCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusBikePowerPcc.DataSource dataSource, BigDecimal calculatedCrankCadence) {
                    cad = calculatedCrankCadence.intValue();
                    calculatedCadenceExterne = true;
                }
            });

            // Power only sensor specifics
            pwrPcc.subscribeInstantaneousCadenceEvent(new AntPlusBikePowerPcc.IInstantaneousCadenceReceiver() {
                @Override
                public void onNewInstantaneousCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusBikePowerPcc.DataSource dataSource, int instantaneousCadence) {
                    // Only an UNRECOGNIZED data source shows a toast. The cadence is still used
                    // afterwards in every case.
                    switch(dataSource) {
                        case UNRECOGNIZED:
                            Toast.makeText(getApplicationContext(), "Failed: UNRECOGNIZED. PluginLib Upgrade Required?", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    // For a power-only sensor with no crank cadence events, this is the only
                    // source of cad.
                    if(!calculatedCadenceExterne) cad = instantaneousCadence;
                }
            });
        }
    }

    /**
     * Called from onStartCommand and demarrerStride after subscriptionsDone has been reset.
     */
    protected void handleReset()
    {
        resetStridePcc();
    }

    /**
     * Builds the three trainer receivers and then opens the search. Access to a trainer is
     * reported in stages: the result receiver subscribes the general and metabolic data, while the
     * trainer power, raw data and resistance subscriptions wait for a state event reporting
     * equipment type TRAINER.
     */
    private void resetTrainerPcc()
    {
        AntPluginPcc.IPluginAccessResultReceiver<AntPlusFitnessEquipmentPcc> mPluginAccessResultReceiverFEC = new AntPluginPcc.IPluginAccessResultReceiver<AntPlusFitnessEquipmentPcc>() {
            @Override
            public void onResultReceived(AntPlusFitnessEquipmentPcc result, RequestAccessResult resultCode, DeviceState initialDeviceState)
            {
                // On SUCCESS, the call resolves to the private subscribeToEvents of this anonymous
                // receiver, not the outer method, so stride and power subscriptions are not
                // touched here.
                switch(resultCode)
                {
                    case SUCCESS:
                        fePccFEC = result;
                        ANTHrReceiver.connected = 1;
                        subscribeToEvents();
                        break;
                    case CHANNEL_NOT_AVAILABLE:
                        Toast.makeText(getApplicationContext(), "Channel Not Available", Toast.LENGTH_LONG).show();
                        break;
                    case ADAPTER_NOT_DETECTED:
                        Toast.makeText(getApplicationContext(), "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", Toast.LENGTH_LONG).show();
                        break;
                    case BAD_PARAMS:
                        Toast.makeText(getApplicationContext(), "Bad request parameters.", Toast.LENGTH_LONG).show();
                        break;
                    case OTHER_FAILURE:
                        Toast.makeText(getApplicationContext(), "RequestAccess failed. See logcat for details.", Toast.LENGTH_LONG).show();
                        break;
                    case DEPENDENCY_NOT_INSTALLED:
                        Toast.makeText(getApplicationContext(), "You need to install ANT Radio Service, ANT+ Plugins Service and ANT USB Service if your phone is not ANT+ native." + resultCode, Toast.LENGTH_LONG).show();
                        break;
                    case USER_CANCELLED:
                        break;
                    case UNRECOGNIZED:
                        Toast.makeText(getApplicationContext(), "Failed: UNRECOGNIZED. PluginLib Upgrade Required?", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // SEARCH_TIMEOUT has no case of its own, so it is singled out inside the
                        // default branch with its own message.
                        if(resultCode == RequestAccessResult.SEARCH_TIMEOUT) {
                            Toast.makeText(getApplicationContext(), "No trainer found. Time Out is over, please restart game." + resultCode, Toast.LENGTH_LONG).show();

                        }
                        else {
                            Toast.makeText(getApplicationContext(), "No trainer found : " + resultCode, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }

            private void subscribeToEvents()
            {
                // Uses fePccFEC, which is assigned in the SUCCESS branch just before this call.
                // The general data callback has an empty body.
                fePccFEC.subscribeGeneralFitnessEquipmentDataEvent(new AntPlusFitnessEquipmentPcc.IGeneralFitnessEquipmentDataReceiver() {
                    @Override
                    public void onNewGeneralFitnessEquipmentData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal elapsedTime, long cumulativeDistance, BigDecimal instantaneousSpeed, boolean virtualInstantaneousSpeed, int instantaneousHeartRate, AntPlusFitnessEquipmentPcc.HeartRateDataSource heartRateDataSource) {

                    }
                });
                fePccFEC.subscribeGeneralMetabolicDataEvent(new AntPlusFitnessEquipmentPcc.IGeneralMetabolicDataReceiver() {
                    @Override
                    public void onNewGeneralMetabolicData(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal instantaneousMetabolicEquivalents, BigDecimal instantaneousCaloricBurn, long cumulativeCalories) {
                        // Cumulative calories from the trainer replace kcal. They are sent only
                        // with the next trainer power event.
                        kcal = (int)cumulativeCalories;
                    }
                });
            }

        };

        AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiverFEC = new AntPluginPcc.IDeviceStateChangeReceiver()
        {
            @Override
            public void onDeviceStateChange(final DeviceState newDeviceState)
            {
                // Compares the enum constants directly, while the stride and power receiver
                // compares int values. Both clear connected on any state other than TRACKING.
                if(newDeviceState != DeviceState.TRACKING)
                {
                    ANTHrReceiver.connected = 0;
                }
            }
        };

        // Declared final because the anonymous class reads it when passed to requestNewOpenAccess.
        final AntPlusFitnessEquipmentPcc.IFitnessEquipmentStateReceiver mFitnessEquipmentStateReceiverFEC = new AntPlusFitnessEquipmentPcc.IFitnessEquipmentStateReceiver()
        {
            @Override
            public void onNewFitnessEquipmentState(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusFitnessEquipmentPcc.EquipmentType equipmentType, AntPlusFitnessEquipmentPcc.EquipmentState equipmentState)
            {
                // Only TRAINER equipment gets the power, raw data and resistance subscriptions.
                // Other equipment types only update connected through the state switch below.
                switch (equipmentType)
                {
                    case TRAINER:
                        // State events repeat for as long as the trainer is connected. This flag
                        // makes the trainer subscriptions happen once per connection.
                        // onStartCommand and demarrerStride reset it to false before they
                        // request access again.
                        if (!subscriptionsDone)
                        {
                            // Uses the same power-to-speed conversion as the power sensor, so 200
                            // W also gives 3.1 here.
                            fePccFEC.getTrainerMethods().subscribeCalculatedTrainerPowerEvent(new AntPlusFitnessEquipmentPcc.ICalculatedTrainerPowerReceiver()
                            {
                                @Override
                                public void onNewCalculatedTrainerPower(long estTimestamp, EnumSet<EventFlag> eventFlags, AntPlusFitnessEquipmentPcc.TrainerDataSource dataSource, BigDecimal calculatedPower)
                                {
                                    if (ANTHrReceiver.connected == 0) ANTHrReceiver.connected = 1;
                                    float pow = calculatedPower.floatValue();
                                    float vitesseMax = 36f;
                                    float poids = 70f;
                                    vitesse = (0.01141f * pow + 0.435f) / 3.5f * 1000f / poids;
                                    if (vitesse > 0f)
                                    {
                                        if (vitesse < vitesseMax) vitesse = vitesse / 3.6f;
                                        else vitesse = vitesseMax / 3.6f;
                                    } else
                                    {
                                        vitesse = 0;
                                    }
                                    vitesse = (float) Math.round(vitesse * 10) / 10;
                                    sendDataIntent();

                                    // The resistance update runs after the broadcast, so a missing
                                    // handle skips only the resistance step.
                                    if (fePccFEC == null) return;
                                    if (consigneCourante != ANTHrReceiver.consigneTrainerUnity) {
                                        // A new basic resistance is requested only when the target
                                        // from ANTHrReceiver differs from the last accepted one.
                                        // consigneCourante changes only when the request is
                                        // accepted, so a refused request is tried again on the
                                        // next power event. Because consigneCourante starts at 1,
                                        // a target of 1 sends nothing.
                                        if (fePccFEC.getTrainerMethods().requestSetBasicResistance(new BigDecimal(ANTHrReceiver.consigneTrainerUnity), requestFinishedReceiverFEC)) {
                                            consigneCourante = ANTHrReceiver.consigneTrainerUnity;
                                        }
                                    }
                                }

                            });
                            fePccFEC.getTrainerMethods().subscribeRawTrainerDataEvent(new AntPlusFitnessEquipmentPcc.IRawTrainerDataReceiver() {
                                @Override
                                public void onNewRawTrainerData(long estTimestamp, EnumSet<EventFlag> eventFlags, long updateEventCount, int instantaneousCadence, int instantaneousPower, long accumulatedPower) {
                                    // Trainer cadence comes from the raw trainer data page, not
                                    // from the calculated cadence events.
                                    cad = instantaneousCadence;
                                }
                            });
                            // The resistance echo from the trainer is received and ignored.
                            fePccFEC.getTrainerMethods().subscribeBasicResistanceEvent(new AntPlusFitnessEquipmentPcc.IBasicResistanceReceiver() {
                                @Override
                                public void onNewBasicResistance(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal totalResistance) {

                                }
                            });
                            subscriptionsDone = true;
                        }
                        break;
                    default:
                        break;
                }
                // This switch runs on every state event whatever the equipment type. IN_USE and
                // FINISHED_PAUSED set connected, and the other known states leave it unchanged.
                switch(equipmentState)
                {
                    case IN_USE:
                        ANTHrReceiver.connected = 1;
                        break;
                    case FINISHED_PAUSED:
                        ANTHrReceiver.connected = 0;
                        break;
                    case ASLEEP_OFF:
                    case READY:
                        break;
                    case UNRECOGNIZED:
                        Toast.makeText(getApplicationContext(), "Failed: UNRECOGNIZED. PluginLib Upgrade Required?", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // Uses this service as the context and passes 0 as the third argument, as the stride and
        // power requests do.
        releaseHandleFEC = AntPlusFitnessEquipmentPcc.requestNewOpenAccess(this, numId, 0, mPluginAccessResultReceiverFEC, mDeviceStateChangeReceiverFEC, mFitnessEquipmentStateReceiverFEC);
    }

        /**
         * Passed with every basic resistance request. Only a FAIL_PLUGINS_SERVICE_VERSION status
         * is reported, and every other status, success included, is ignored.
         */
        public final AntPlusCommonPcc.IRequestFinishedReceiver requestFinishedReceiverFEC = new AntPlusCommonPcc.IRequestFinishedReceiver()
        {

            @Override
            public void onNewRequestFinished(RequestStatus requestStatus)
            {

                switch(requestStatus)
                {
                    case FAIL_PLUGINS_SERVICE_VERSION:
                        Toast.makeText(getApplicationContext(), "Plugin Service Upgrade Required?", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    protected void resetStridePcc()
    {
        // type selects the sensor profile. 0 is a stride sensor, 5 is a bike power sensor and 8 is
        // a fitness equipment trainer. Any other value requests nothing. The searches of every
        // type are closed first, so that only one search runs and an answer for an earlier type
        // never reaches subscribeToEvents once type has changed.
        if(releaseHandle != null) releaseHandle.close();
        if(releaseHandlePower != null) releaseHandlePower.close();
        if(releaseHandleFEC != null) releaseHandleFEC.close();
        if(type==0) {
            // The 0 passed in is the proximity threshold argument.
            releaseHandle = AntPlusStrideSdmPcc.requestAccess(getApplicationContext(), numId, 0, mResultReceiver, mDeviceStateChangeReceiver);
        }
        if (type==5) {
            // The power search reuses the stride device state receiver, so its state changes
            // update connected the same way.
            releaseHandlePower = AntPlusBikePowerPcc.requestAccess(getApplicationContext(), numId, 0, mResultReceiverPower, mDeviceStateChangeReceiver);
        }

        if(type==8) {
            // The trainer search sets releaseHandleFEC inside resetTrainerPcc instead of here.
            resetTrainerPcc();
        }
    }

    // Power

    AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc> mResultReceiverPower =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc>()
            {
                //Handle the result, connecting to events on success or reporting failure to user.
                @Override
                public void onResultReceived(AntPlusBikePowerPcc result, RequestAccessResult resultCode,
                                             DeviceState initialDeviceState)
                {

                    // Result receiver for the bike power search. Unlike the stride receiver, it
                    // shows a toast for every outcome except USER_CANCELLED, and gives
                    // SEARCH_TIMEOUT its own message.
                    switch(resultCode)
                    {
                        case SUCCESS:
                            Toast.makeText(getApplicationContext(), "ANT+ Power Sensor Connected", Toast.LENGTH_SHORT).show();
                            // pwrPcc must be set before subscribeToEvents, which reads it under
                            // type 5.
                            pwrPcc = result;
                            subscribeToEvents();
                            break;
                        case CHANNEL_NOT_AVAILABLE:
                            Toast.makeText(getApplicationContext(), "ANT channel Not Available", Toast.LENGTH_SHORT).show();

                            break;
                        case ADAPTER_NOT_DETECTED:
                            Toast.makeText(getApplicationContext(), "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", Toast.LENGTH_SHORT).show();

                            break;
                        case BAD_PARAMS:
                            Toast.makeText(getApplicationContext(), "Bad request ANT+ parameters.", Toast.LENGTH_SHORT).show();

                            break;
                        case OTHER_FAILURE:
                            Toast.makeText(getApplicationContext(), "ANT RequestAccess failed. See logcat for details.", Toast.LENGTH_SHORT).show();
                            break;
                        case DEPENDENCY_NOT_INSTALLED:
                            Toast.makeText(getApplicationContext(), "You need to install ANT Radio Service, ANT+ Plugins Service and ANT USB Service if your phone is not ANT+ native." + resultCode, Toast.LENGTH_SHORT).show();

                            break;
                        case USER_CANCELLED:
                            break;
                        case UNRECOGNIZED:
                            Toast.makeText(getApplicationContext(), "PluginLib Upgrade Required?" + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                        case SEARCH_TIMEOUT:
                            Toast.makeText(getApplicationContext(), "No power sensor found : " + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "Error : " + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
}
