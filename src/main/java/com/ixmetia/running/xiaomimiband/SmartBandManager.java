/*
 * Turns sensor readings, received as app broadcasts, into shared running metrics: speed in m/s,
 * cadence, distance in meters, step count and the MoonRun direction and move counters. The caller
 * first runs createInstance, which builds the receiver and empty operation queues, then calls
 * setContext and startBandService. startBandService starts StepsService and registers the instance
 * for the six actions in makeGattDataIntentFilter. onReceive sends each action to a
 * traiteNouvelleDonnee* method, which writes public static fields that the rest of the app reads.
 * The trainer setters add resistance writes to StepsService's operation queue, which is held in
 * the listeAFaire* lists here.
 */
package com.ixmetia.running.xiaomimiband;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * Most state is static, so it is shared by every caller. The buffer size, step length and
 * thresholds are instance fields, read by the receiver that createInstance builds.
 */
public class SmartBandManager extends BroadcastReceiver {

    public final static String TAG = "Arcade F BLE Manager";
    /**
     * Set by createInstance. startBandService registers this object as the receiver, and
     * stopBandService unregisters it.
     */
    public static SmartBandManager instance;

    /**
     * Chooses the device kind in the constructor. 1 and 2 create a Mi band object, 4 selects the
     * footpod UUIDs, 6 selects the power UUIDs, and 9 lets activateResistanceVariation act in
     * multiplayer.
     */
    public static int type;

    public static Context context;

    public static SmartBand band;

    final static public String INTENT_NEW_STEP_VALUE = "com.ixmetia.running.SMART_BAND_NEW_STEP_VALUE";
    final static public String INTENT_NEW_TREADMILL_VALUE = "com.ixmetia.running.SMART_BAND_NEW_TREADMILL_VALUE";
    final static public String INTENT_NEW_FOOTPOD_VALUE = "com.ixmetia.running.SMART_BAND_NEW_FOOTPOD_VALUE";
    final static public String INTENT_NEW_POWER_VALUE = "com.ixmetia.running.SMART_BAND_NEW_POWER_VALUE";
    final static public String INTENT_NEW_BAND_SELECTED = "com.ixmetia.running.SMART_BAND_NEW_SELECTION";
    final static public String INTENT_NEW_MOONRUN_VALUE = "com.ixmetia.running.MOONRUN_NEW_VALUE";

    final static public String EXTRA_SMARTBAND_MAC_ADRESS = "EXTRA_SMARTBAND_MAC_ADRESS";
    final static public String EXTRA_SMARTBAND_STEP_VALUE = "EXTRA_SMARTBAND_STEP_VALUE";
    final static public String EXTRA_SMARTBAND_CADENCE_VALUE = "EXTRA_SMARTBAND_CADENCE_VALUE";
    final static public String EXTRA_FOOTPOD_SPEED_VALUE = "EXTRA_FOOTPOD_SPEED_VALUE";
    final static public String EXTRA_FOOTPOD_CAD_VALUE = "EXTRA_FOOTPOD_CAD_VALUE";
    final static public String EXTRA_POWER_VALUE = "EXTRA_POWER_VALUE";
    final static public String EXTRA_DIR_VALUE = "EXTRA_DIR_VALUE";
    final static public String EXTRA_JUMP_VALUE = "EXTRA_JUMP_VALUE";
    final static public String EXTRA_SQUAT_VALUE = "EXTRA_SQUAT_VALUE";
    final static public String EXTRA_RTURN_VALUE = "EXTRA_RTURN_VALUE";
    final static public String EXTRA_LTURN_VALUE = "EXTRA_LTURN_VALUE";

    public final static String ACTION_STOP_STEPS_SERVICE = "ACTION_STOP_STEPS_SERVICE";

    /**
     * Holds the recent step samples, at most tailleTamponMax of them. When the buffer is full,
     * traiteNouvelleDonnee drops the sample with the oldest timestamp.
     */
    public static List<Donnee> listeDonnees; //init dans createInstance

    public static int isMultiplayer = 0;
    public static int distance=0;
    /**
     * Running distance in meters, kept as a float so that small per-reading increments add up.
     * distance is its truncated copy.
     */
    public static float distancef=0;
    public static int nbpas=0;
    public static float speed; // in meters per second
    public static int cadence;
    public static int heartRate=0;
    public static int heartRateOn=0;
    public static int direction=0;
    public static int jumps=0;
    public static int squats=0;
    public static int rturn=0;
    public static int lturn=0;

    /**
     * Divisor in transformePuissance. A larger value gives a lower speed for the same power.
     */
    public static float poids=70;


    static public boolean printDebug = false;



    /**
     * Filled by the constructor only for types 1, 2, 4 and 6. Other types keep whatever value was
     * there before.
     */
    public static String bandServiceUUID="";
    public static String bandCharacteristicUUID = "";


    public final static String BTLE_FITNESS_SERVICE = "00001826-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_POWER_SERVICE = "00001818-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_FOOTPOD_SERVICE = "00001814-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_XIAOMI_SERVICE = "0000fee0-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_MOONRUN_SERVICE = "6e4000f1-b5a3-f393-e0a9-e50e24dcca9e";

    public final static String BTLE_FITNESS_TREADMILL_CHAR = "00002acd-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_FITNESS_BIKE_CHAR = "00002ad2-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_FITNESS_BIKE_CONTROL_POINT = "00002ad9-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_FITNESS_BIKE_RESISTANCE_RANGE = "00002ad6-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_POWER_CHARACTERISTIC = "00002a63-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_FOOTPOD_CHARACTERISTIC = "00002a53-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_MOONRUN_CHARACTERISTIC = "000000f2-0000-1000-8000-00805f9b34fb";

    public final static String BTLE_XIAOMI1_CHARACTERISTIC = "0000ff06-0000-1000-8000-00805f9b34fb";
    public final static String BTLE_XIAOMI2_CHARACTERISTIC = "00000007-0000-3512-2118-0009af100700";

    public static boolean wantToDisconnect = false;

    public static long seuilVitesseNulle=6000;
    /**
     * Capacity of listeDonnees. It also sets the time window that metAJourSpeed measures speed
     * over.
     */
    private int tailleTamponMax = 8;
    public long deltaTMax=8000;
    private long deltaTMin=200;
    /**
     * Meters per step. It converts step deltas into distance and total distance back into nbpas.
     */
    private float stepLength = 0.647f;

    /**
     * The power, treadmill and footpod handlers integrate speed over the gap since this timestamp,
     * then store their own time here. The first reading therefore counts the time since class
     * load.
     */
    public static long lastDonneeTimestamp=System.currentTimeMillis();
    public static long lastDonneeMoonRunTimestamp=System.currentTimeMillis();

    public static boolean mServiceDiscovered = false;
    public static int nbConnexionFail=0;
    public static int connected=0;

    /**
     * Operation codes passed to StepsService.creeOperation. Only SET_RESISTANCE_VALUE is queued in
     * this class.
     */
    public static final int READ_CHAR = 1;
    public static final int WRITE_CHAR = 2;
    public static final int READ_DESC = 3;
    public static final int WRITE_DESC = 4;
    public static final int SEND_NOTIF=5;
    public static final int DISCOVER_SERV = 6;
    public static final int WRITE_DESC_IND = 7;
    public static final int REQUEST_CONTROL = 8;
    public static final int SET_RESISTANCE_VALUE=9;
    public static final int START_TRAINER=10;

    /**
     * Truncated resistance value, set just before a SET_RESISTANCE_VALUE operation is queued.
     */
    static public int trainer_command = 0;

    /**
     * While true, the trainer setters do not treat the queue as idle. forceSetTrainerValue clears
     * it.
     */
    public static boolean isBusy=false;

    /**
     * Pending-operation queue spread across four lists. createInstance and forceSetTrainerValue
     * replace or clear all four together, so their entries stay aligned.
     */
    public static List<Integer> listeAFaireTypes;
    public static List<BluetoothGatt> listeAFaireDevices;
    public static List<UUID> listeAFaireServiceUUID;
    public static List<UUID> listeAFaireUUID;

    public static Service mservice=null;

    public static int moonRunTrouve=0;
    /**
     * Set to 1 when a band selection broadcast arrives and reset to 0 by enregistreBand.
     */
    public static int bandTrouve=0;


    /**
     * Takes a speed in km/h and returns a correction factor by linear interpolation in a table
     * indexed by whole km/h. For example, 13.64 km/h falls between index 13 (0.78) and 14 (0.93),
     * giving 0.78 + 0.64 × 0.15 = 0.876. Above 15 the result is fixed at 1.06, and negative speeds
     * give 0.
     */
    public static float coefEtalonnageMI(float speed){

        float reponse=0;
        float ratio;
        float[] tableauEtalonnage = {0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f, 0.60f,
                                     0.60f, 0.62f, 0.64f, 0.66f, 0.69f, 0.78f, 0.93f, 0.99f,
                                     1.04f, 1.06f, 1.06f, 1.06f, 1.06f };
        if (speed>15){
            reponse=1.06f;
        } else if (speed<0) {
            reponse=0;
        } else {
            // linear interpolation between the two surrounding table entries
            for (int i=tableauEtalonnage.length-2;i>=0;i--){
                // The loop runs from the top index down, so the first index below the speed is the
                // lower neighbour. A speed of exactly 0 matches no index, so the result stays 0.
                if (speed>i){
                    ratio=((speed-i)/1)*(tableauEtalonnage[i+1]-tableauEtalonnage[i]);
                    reponse=tableauEtalonnage[i]+ratio;
                    break;
                }
            }
        }
        return reponse;

    }

    public static String macAdress;
    public static byte ad1;

    public SmartBandManager(){
    }

    /**
     * Stores the MAC address for every type. Types 1 and 2 copy the service and characteristic
     * UUIDs from the new band object, and 4 and 6 use the fixed BLE UUIDs. All writes go to static
     * fields, so a new construction overwrites the previous configuration.
     */
    public SmartBandManager(int typ, String mac){
        type=typ;
        if (type==1){
            band=new XiaomiMiBand();
            macAdress=mac;

            bandServiceUUID = band.serviceAdress;
            bandCharacteristicUUID = band.characteristicAdress;
        }
        else if (type==2){
            band=new XiaomiMiBand2();
            macAdress=mac;
            bandServiceUUID = band.serviceAdress;
            bandCharacteristicUUID = band.characteristicAdress;

        }
        else if (type==3){
            macAdress = mac;

        }
        else if (type == 4)
        {
            macAdress = mac;
            bandServiceUUID = BTLE_FOOTPOD_SERVICE;
            bandCharacteristicUUID = BTLE_FOOTPOD_CHARACTERISTIC;

        }
        else if (type==5)
        {
            macAdress = mac;

        }
        else if (type==6)
        {
            macAdress = mac;
            bandServiceUUID = BTLE_POWER_SERVICE;
            bandCharacteristicUUID = BTLE_POWER_CHARACTERISTIC;

        }else if (type==7)
        {
            macAdress = mac;
        }
        else if (type==9)
        {
            macAdress = mac;
        }
        else
        {
            macAdress = mac;
        }

    }

    /**
     * Must run before the trainer setters and startBandService, which use the lists and instance.
     * It replaces the queues with fresh empty lists rather than clearing the old ones.
     */
    public static void createInstance(int typ, String mac) {
        isMultiplayer=0;
        listeDonnees = new ArrayList<>();
        listeAFaireTypes = new ArrayList<>();
        listeAFaireDevices = new ArrayList<>();
        listeAFaireServiceUUID = new ArrayList<>();
        listeAFaireUUID = new ArrayList<>();
        isBusy=false;

        instance = new SmartBandManager(typ, mac);
    }

    public static void setMacAdress(String ma) {
        instance.macAdress = ma;
    }

    public static void setMultiplayer(){
        Log.d(TAG, "Set multiplayer");
        isMultiplayer = 1;
    }

    /**
     * Only acts for type 9 while setMultiplayer has been called.
     */
    public static void activateResistanceVariation(){
        Log.d(TAG, "Activate resistance V");
        if (type == 9 && isMultiplayer == 1) {
            StepsService.activateResistance();
        }
    }

    /**
     * Drops every pending operation and clears isBusy, so the new resistance write is next in
     * line. The cast truncates, so 12.9 becomes 12. The write is queued only when control has been
     * granted, and processing starts at once unless isBusy was set in the meantime.
     */
    public static void forceSetTrainerValue(float value) {
        listeAFaireTypes.clear();
        listeAFaireDevices.clear();
        listeAFaireUUID.clear();
        listeAFaireServiceUUID.clear();
        isBusy=false;

        trainer_command = (int) (value);

        if (StepsService.ftms_control_granted == 1) {
            StepsService.creeOperation(SET_RESISTANCE_VALUE, StepsService.mBluetoothGatt, UUID.fromString(BTLE_FITNESS_BIKE_CONTROL_POINT), UUID.fromString(BTLE_FITNESS_SERVICE));
            if (!isBusy) {
                StepsService.traiteProchaineOperation();
            }

        }
    }

    /**
     * Unlike forceSetTrainerValue, keeps the existing queue and appends the write. Both branches
     * call traiteProchaineOperation; the busy branch only logs the pending types first. Without
     * control granted, only trainer_command changes.
     */
    public static void setTrainerValue(float value) {
        trainer_command = (int) (value);

        if (StepsService.ftms_control_granted == 1) {
            StepsService.creeOperation(SET_RESISTANCE_VALUE, StepsService.mBluetoothGatt, UUID.fromString(BTLE_FITNESS_BIKE_CONTROL_POINT), UUID.fromString(BTLE_FITNESS_SERVICE));
            if (!isBusy) {
                StepsService.traiteProchaineOperation();
            }else {
                for (int i=0;i<listeAFaireTypes.size();i++){
                    Log.d(TAG, "Busy " + listeAFaireTypes.get(i));
                }

                StepsService.traiteProchaineOperation();

            }

        }
    }

    /**
     * Needs setContext and createInstance first, because it uses context and instance. For Mi
     * bands it pushes lowercase UUIDs into StepsService before starting it. On Android 13 and
     * later the receiver is registered as not exported, so broadcasts from other apps do not reach
     * it.
     */
    public void startBandService(){
        final Intent intent = new Intent(context, StepsService.class);
        intent.putExtra(EXTRA_SMARTBAND_MAC_ADRESS, instance.macAdress);

        if ((type == 1 || type == 2) && band != null ) {
            StepsService.UUID_CHAR_REALTIME_STEPS = band.characteristicAdress.toLowerCase();
            StepsService.UUID_SERVICE_MILI = band.serviceAdress.toLowerCase();
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //use a foreground service
            context.startForegroundService(intent);
        } else {
            //use a regular service
            context.startService(intent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(instance, makeGattDataIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(instance, makeGattDataIntentFilter());
        }
    }


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException on Android,
     * so this must follow startBandService.
     */
    public static void stopBandService()
    {
        StepsService.instanceStepsService.stopSelf();
        context.unregisterReceiver(instance);
    }

    public static void resetConnexionFail()
    {
        nbConnexionFail=0;
    }
    public static void enregistreBand() {
        bandTrouve = 0;
    }

    public static void scannerBand(){
        Intent inte = new Intent(context, DeviceScanActivity.class);
        context.startActivity(inte);
    }

    public String retourneAdresse(){
        return instance.macAdress;
    }

    /**
     * Each action is checked on its own. A missing extra reads as 0. Treadmill and footpod
     * broadcasts share the same extra keys.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(INTENT_NEW_STEP_VALUE)) {
            final int step_val = intent.getIntExtra(EXTRA_SMARTBAND_STEP_VALUE, 0);
            traiteNouvelleDonnee(step_val);
        }
        if (intent.getAction().equals(INTENT_NEW_BAND_SELECTED)) {
            // The address must start with two hex digits, or parseInt throws. For example, "A3"
            // parses to 163, which the byte cast turns into -93.
            instance.macAdress = intent.getStringExtra(EXTRA_SMARTBAND_MAC_ADRESS);
            Log.d(TAG, "adresse Android studio : " + instance.macAdress);

            // first byte of the MAC address
            instance.ad1 = (byte)Integer.parseInt(instance.macAdress.substring(0,2),16);


            Log.d(TAG, "adresse Android studio byte  : " + Byte.toString(instance.ad1));

            instance.bandTrouve=1;
        }
        if (intent.getAction().equals(INTENT_NEW_FOOTPOD_VALUE)) {
            final int speedi = intent.getIntExtra(EXTRA_FOOTPOD_SPEED_VALUE, 0);
            final int cadi = intent.getIntExtra(EXTRA_FOOTPOD_CAD_VALUE, 0);
            traiteNouvelleDonneeFootpod(speedi, cadi);
        }
        if (intent.getAction().equals(INTENT_NEW_TREADMILL_VALUE)) {
            final int speedi = intent.getIntExtra(EXTRA_FOOTPOD_SPEED_VALUE, 0);
            final int cadi = intent.getIntExtra(EXTRA_FOOTPOD_CAD_VALUE, 0);
            traiteNouvelleDonneeTreadmill(speedi, cadi);
        }
        if (intent.getAction().equals(INTENT_NEW_POWER_VALUE)) {
            final int speedi = intent.getIntExtra(EXTRA_POWER_VALUE, 0);
            traiteNouvelleDonneePower(speedi);
        }
        if (intent.getAction().equals(INTENT_NEW_MOONRUN_VALUE)) {
            Log.d(TAG, "Reception intent moonrun");
            traiteNouvelleDonneeMoonRun(intent.getIntExtra(EXTRA_DIR_VALUE, 0), intent.getIntExtra(EXTRA_JUMP_VALUE, 0), intent.getIntExtra(EXTRA_SQUAT_VALUE, 0),
                    intent.getIntExtra(EXTRA_RTURN_VALUE, 0), intent.getIntExtra(EXTRA_LTURN_VALUE, 0));

        }
    }

    /**
     * Empties the step buffer. The next step sample is then alone in the list, so metAJourSpeed
     * reports 0 until a second sample arrives.
     */
    public static void resetSpeed(){
        Log.d(TAG, "Reset speed " + Long.toString(instance.lastDonneeTimestamp) +" current:"+System.currentTimeMillis());
        if (listeDonnees!=null && listeDonnees.size()>0) {
            ListIterator<Donnee> li = listeDonnees.listIterator();
            // Remove all elements of the list.
            while (li.hasNext()) {
                li.next();
                li.remove();
            }
        }
        speed=0;
        cadence=0;
    }

    /**
     * Clears only the distance. nbpas keeps counting from its current value.
     */
    public static void resetDst()
    {
        distancef=0;
        distance=0;
    }

    public void setContext(Context appContext){
        context = appContext;
        Log.i(TAG, "Application context set.");
    }

    /**
     * Maps power to a speed in m/s, capped at 36 before dividing by 3.6, so at most 10 m/s. Input
     * below 10 gives 0. Example with p = 200 and poids 70: (0.435 + 2.282) / 3.5 × 1000 / 70 ≈
     * 11.09, which is under the cap, so the result is ≈ 3.08 m/s.
     */
    public float transformePuissance(int p) {
        float masse = 3.5f;
        float CoefVirt = 0.01141f;
        float OrdVirt = 0.435f;
        float reponse = 0;

        float vitessemax=36.0f;

        reponse = (OrdVirt + CoefVirt * (float) p) / masse * 1000f / poids;
        if (p < 10){
            reponse=0;
        } else {
            if (reponse<vitessemax) {
                reponse = (reponse / 3.6f);
            } else {
                reponse = (vitessemax/3.6f);
            }
        }


        return reponse;
    }

    /**
     * Overwrites the five MoonRun fields with the latest values and does not touch
     * lastDonneeTimestamp.
     */
    public void traiteNouvelleDonneeMoonRun(int dir1, int jump, int squat, int rturn1, int lturn1) {
        Log.d(TAG, "Moon Run in SmartBand Manager");
        if (lastDonneeTimestamp != 0) {
            Log.d(TAG, "MoonRun in SmartBand Manager 2");
            direction = dir1;
            jumps = jump;
            squats = squat;
            rturn = rturn1;
            lturn = lturn1;
        }

    }

    /**
     * Adds elapsed ms × speed / 1000 to the distance; for example, 500 ms at 3.08 m/s adds 1.54 m.
     * nbpas is derived from total distance, not counted.
     */
    public void traiteNouvelleDonneePower(int speedi){
        long nt=System.currentTimeMillis();
        if (lastDonneeTimestamp != 0 ) {
            speed = transformePuissance(speedi);
            distancef = distancef + ( (float)(nt-lastDonneeTimestamp) * speed)/1000f;
            distance = (int) (distancef);
            nbpas= (int) (distancef / stepLength);
        }
        lastDonneeTimestamp=nt;

    }

    /**
     * Example: a raw value of 1000 is 10 km/h, about 2.78 m/s. The cadence value is stored
     * unchanged.
     */
    public void traiteNouvelleDonneeTreadmill(int speedi, int cadi){

        long nt=System.currentTimeMillis();
        if (lastDonneeTimestamp != 0 ) {
            // The raw value is in units of 0.01 km/h, so that value divided by 100 and by 3.6 gives
            // meters per second.
            speed = speedi / 100f / 3.6f;
            cadence=cadi;
            distancef = distancef + ((float)(nt-lastDonneeTimestamp) * speed)/1000f;

            distance = (int) distancef;
            nbpas= (int) (distancef / stepLength);
        }
        lastDonneeTimestamp=nt;
    }

    /**
     * The factor equals 1/256, so a raw value of 768 gives 3 m/s. Distance and nbpas then
     * accumulate as in the treadmill handler.
     */
    public void traiteNouvelleDonneeFootpod(int speedi, int cadi){

        long nt=System.currentTimeMillis();
        if (lastDonneeTimestamp != 0 ) {
            speed = (float) (0.00390625*speedi);
            cadence=cadi;
            distancef = distancef + ((float)(nt-lastDonneeTimestamp) * speed)/1000f;

            distance = (int) distancef;
            nbpas= (int) (distancef / stepLength);
        }
        lastDonneeTimestamp=nt;

    }

    /**
     * Treats steps as a running counter, since only differences between samples are used. getMin
     * runs before the size check, so its -1 result on an empty list is never used as an index.
     */
    public void traiteNouvelleDonnee(int steps){
        long nt=System.currentTimeMillis();
        lastDonneeTimestamp=nt;

        Donnee nouvelle = new Donnee(steps,nt);

        if (listeDonnees==null){
            listeDonnees = new ArrayList<>();
            Log.d(TAG, "Nouvelle liste etablie");
        }
        int imin=getMin();
        if (listeDonnees.size() >= tailleTamponMax ){
            listeDonnees.remove(imin);
        }

        listeDonnees.add(nouvelle);

        metAJourSpeed(nouvelle);

    }

    /**
     * Speed and cadence come from the oldest and newest samples; nbpas and distance come from the
     * gap to the previous sample. Example: 20 steps over 7000 ms gives 1000 × 20 × 0.647 / 7000 ≈
     * 1.85 m/s, then × 2.05 ≈ 3.79 m/s (13.64 km/h). That is scaled by 0.876 to ≈ 3.32 m/s.
     * Cadence is 1200000 / 7000 = 171 in integer division, halved to 85.
     */
    public void metAJourSpeed(Donnee dmax){
        int imin=getMin();
        Donnee davant;
        Donnee dmin;
        float speed1;
        float coefEtalon;

        dmin = listeDonnees.get(imin);
        if ( (dmax.timestamp-dmin.timestamp) >0 && listeDonnees.size()>1) {
            davant = listeDonnees.get(listeDonnees.size() - 2);
            speed1 = 1000 * (dmax.steps - dmin.steps) * stepLength / (dmax.timestamp - dmin.timestamp);
            speed1 = speed1*2.05f;
            cadence = (int) ((1000L * (dmax.steps - dmin.steps) * 60 / (dmax.timestamp - dmin.timestamp))/2);
            nbpas=(int) (nbpas+dmax.steps-davant.steps);

            coefEtalon = coefEtalonnageMI(speed1*3.6f);
            speed = coefEtalon*speed1;

            distancef = distancef + ((float)(dmax.timestamp-davant.timestamp) * speed)/1000f;
            distance = (int) distancef;

        } else {
            speed=0;
            cadence=0;
        }
    }

    /**
     * Returns the index of the earliest timestamp, or -1 for a null or empty list. The strict
     * comparison keeps the first index on ties.
     */
    public int getMin() {
        int reponse = -1;
        if (listeDonnees != null) {
            if (!listeDonnees.isEmpty()) {
                Donnee temp = listeDonnees.get(0);
                long minTemp = temp.timestamp;
                reponse = 0;

                for (int i = 1; i < listeDonnees.size(); i++) {
                    temp = listeDonnees.get(i);
                    if (temp.timestamp < minTemp) {
                        minTemp = temp.timestamp;
                        reponse = i;
                    }
                }
            }
        }

        return reponse;
    }

    /**
     * Lists exactly the six actions that onReceive handles.
     */
    private static IntentFilter makeGattDataIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_NEW_STEP_VALUE);
        intentFilter.addAction(INTENT_NEW_TREADMILL_VALUE);
        intentFilter.addAction(INTENT_NEW_FOOTPOD_VALUE);
        intentFilter.addAction(INTENT_NEW_BAND_SELECTED);
        intentFilter.addAction(INTENT_NEW_POWER_VALUE);
        intentFilter.addAction(INTENT_NEW_MOONRUN_VALUE);
        return intentFilter;
    }

}
