/*
 * Receives the broadcasts sent by the ANT services and keeps the latest heart-rate and stride
 * values in static fields, where a caller can read them at any time without listening itself. It
 * also offers entry points that drive the services. createInstance builds one shared receiver
 * holding the heart-rate and stride device numbers, and setContext supplies the context the other
 * calls depend on. The scanner methods open the device search activity filtered to one device
 * type, and the demarrer and stopper methods start or stop ANTHr and ANTStride. A caller creates
 * the instance and sets the context before scanning or starting a service.
 */
package bike.bipr.hrservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import bike.bipr.hrservice.multidevicesearch.Activity_MultiDeviceSearchSampler;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

import java.util.EnumSet;

import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BIKE_CADENCE;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BIKE_POWER;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BIKE_SPD;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BIKE_SPDCAD;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.BLOOD_PRESSURE;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.CONTROLLABLE_DEVICE;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.ENVIRONMENT;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.FITNESS_EQUIPMENT;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.GEOCACHE;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.HEARTRATE;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.STRIDE_SDM;
import static com.dsi.ant.plugins.antplus.pcc.defines.DeviceType.WEIGHT_SCALE;

public class ANTHrReceiver extends  BroadcastReceiver {
    /**
     * Created at most once by createInstance; later calls do not replace it.
     */
    public static ANTHrReceiver instance;
    /**
     * Shared by every static entry point. It must be set through setContext before scanning or
     * starting a service, or those calls fail on a null context.
     */
    public static Context context;
    /**
     * Extra holding the device number for ANTHr and ANTStride.
     */
    public static final String KEY_NUM = "bike.bipr.hrservice.iddevice";
    public static final String KEY_HR = "bike.bipr.hrservice.heartrate";
    /**
     * Extra whose value, one of TAGHR, TAGSPEED or TAGSPEEDCONNECTED, tells onReceive which other
     * extras to read.
     */
    public static final String KEY_ANTTYPE = "bike.bipr.hrservice.anttype";
    public static final String KEY_SPEED = "bike.bipr.hrservice.stridespeed";
    public static final String KEY_CADENCE = "bike.bipr.hrservice.stridecadence";

    public static final String KEY_KCAL = "bike.bipr.hrservice.kcal";
    public static final String KEY_NBPAS = "bike.bipr.hrservice.nbpas";
    public static final String KEY_DISTANCE = "bike.bipr.hrservice.distance";
    public static final String KEY_STRIDE_FOUND = "bike.bipr.hrservice.stridefound";
    public static final String KEY_STRIDETYPE = "bike.bipr.hrservice.stridetype";

    /**
     * The stop action of ANTHr's and ANTStride's notifications.
     */
    public static final String ACTION_STOP_STEPS_SERVICE = "ACTION_STOP_STEPS_SERVICE";

    /**
     * Values carried in KEY_ANTTYPE: 1 for a heart-rate reading, 2 for speed, cadence, distance,
     * calorie and step data, and 3 for the stride-found flag.
     */
    public static final int TAGHR = 1;
    public static final int TAGSPEED = 2;
    public static final int TAGSPEEDCONNECTED = 3;

    public static Activity activiteEnCours;

    public final String TAG = "HRService";

    public static String text = "";
    /**
     * Starts at 1, then holds whatever the last TAGHR broadcast carried, or 0 if that extra was
     * missing.
     */
    public static int hr = 1;

    public static float speed = 0;
    public static int cadence = 0;
    public static int kcal = 0;
    public static int nbpas = 0;
    public static int distance = 0;
    public static Boolean strideFound = false;
    public static int strideTrouve = 0;
    public static int HRTrouve = 0;
    /**
     * Set with setType before scannerStride or demarrerStride. scannerStride maps 5 and 8 to other
     * device types and every other value to a stride sensor, and demarrerStride passes the value
     * to ANTStride.
     */
    public static int type = 0;
    public static int connected = 0;

    public static float consigneTrainerUnity = 1.0f;

    /**
     * Null until ANTHr reports DEPENDENCY_NOT_INSTALLED, which sets it to false. No code here sets
     * it to true.
     */
    public static Boolean dependancesTrouvees;

    /**
     * Device numbers sent to ANTHr and ANTStride; the no-argument constructor sets both to 0.
     */
    public int numId;
    public int numIdStride;

    public ANTHrReceiver(){
        numId = 0;
        numIdStride = 0;
    }

    public ANTHrReceiver(int i, int j){
        numId = i;
        numIdStride = j;
    }





    @Override
    public void onReceive(final Context context_, Intent intent) {
        // A missing type reads as 0 and matches no case, so the broadcast changes nothing. Each
        // case overwrites the static fields, so readers only ever see the latest values. A value
        // extra absent from the intent becomes 0, or false for the stride flag.
        int anttype = intent.getIntExtra(KEY_ANTTYPE,0);
        switch(anttype){
            case TAGHR:
                hr = intent.getIntExtra(KEY_HR,0);

                break;
            case TAGSPEED:
                speed = intent.getFloatExtra(KEY_SPEED, 0);
                cadence = intent.getIntExtra(KEY_CADENCE,0);

                distance = intent.getIntExtra(KEY_DISTANCE,0);
                kcal = intent.getIntExtra(KEY_KCAL,0);
                nbpas = intent.getIntExtra(KEY_NBPAS,0);

                break;
            case TAGSPEEDCONNECTED:
                strideFound = intent.getBooleanExtra(KEY_STRIDE_FOUND,false);
                break;

        }

    }

    public static void setType(int typeParam){
        type = typeParam;
    }


    public static void enregistreStride(){
        strideTrouve = 0;
    }

    public static void enregistreHR(){
        HRTrouve = 0;
    }


    /**
     * Although this is an instance method, it sets the static context that the static scanner
     * methods also use, so instance must exist before they can run.
     */
    public void setContext(final Context context_) {
        context = context_;
        Log.i(TAG, "Application context set.");
    }

    /**
     * Both strings must be decimal integers: Integer.parseInt throws NumberFormatException on
     * empty or non-numeric text such as "abc". Only the first call stores the ids; later calls
     * parse and log but keep the existing instance, so setHRId and setStrideId are the way to
     * change the ids.
     */
    public static void createInstance(String num,String numStride) {
        int numD = Integer.parseInt(num);
        int nums = Integer.parseInt(numStride);
        Log.d("ANTHR","ID :"+Integer.toString(numD));
        if (instance == null) {
            instance = new ANTHrReceiver(numD,nums);
        }
    }

    public static void setTrainerValue(float value){
        consigneTrainerUnity = value;
    }

    /**
     * Picks one device type from the same twelve-entry table as scannerHR. Type 5 selects index 0,
     * BIKE_POWER, and type 8 selects index 2, FITNESS_EQUIPMENT; any other type keeps index 11,
     * STRIDE_SDM.
     */
    public static void scannerStride(){

        int scan = 11;
        if(type == 5){
            scan = 0;
        }

        if(type == 8){
            scan = 2;
        }

        EnumSet<DeviceType> enumSet = EnumSet.noneOf(DeviceType.class);
        SparseArray<DeviceType> mDeviceTypeList = new SparseArray<>();

        int count = 0;

        mDeviceTypeList.put(count++, BIKE_POWER);
        mDeviceTypeList.put(count++, CONTROLLABLE_DEVICE);
        mDeviceTypeList.put(count++, FITNESS_EQUIPMENT);
        mDeviceTypeList.put(count++, BLOOD_PRESSURE);

        mDeviceTypeList.put(count++, GEOCACHE);
        mDeviceTypeList.put(count++, ENVIRONMENT);
        mDeviceTypeList.put(count++, WEIGHT_SCALE);

        mDeviceTypeList.put(count++, HEARTRATE);
        mDeviceTypeList.put(count++, BIKE_SPDCAD);
        mDeviceTypeList.put(count++, BIKE_CADENCE);
        mDeviceTypeList.put(count++, BIKE_SPD);
        mDeviceTypeList.put(count++, STRIDE_SDM);

        // The filter handed to the search activity therefore contains exactly one device type.
        enumSet.add(mDeviceTypeList.get(scan));


        // context must have been set through setContext. The activity receives the filter inside a
        // bundle stored under BUNDLE_KEY, not as a top-level extra.
        Intent intent = new Intent(context, Activity_MultiDeviceSearchSampler.class);


        Bundle bundle = new Bundle();
        bundle.putSerializable(Activity_MultiDeviceSearchSampler.FILTER_KEY, enumSet);
        intent.putExtra(Activity_MultiDeviceSearchSampler.BUNDLE_KEY, bundle);
        context.startActivity(intent);
    }

    public static void scannerHR(){
        // Index 7 of the table below is HEARTRATE, so this search lists only heart-rate monitors.
        int scan = 7;


        EnumSet<DeviceType> enumSet = EnumSet.noneOf(DeviceType.class);
        SparseArray<DeviceType> mDeviceTypeList = new SparseArray<>();

        int count = 0;

        mDeviceTypeList.put(count++, BIKE_POWER);
        mDeviceTypeList.put(count++, CONTROLLABLE_DEVICE);
        mDeviceTypeList.put(count++, FITNESS_EQUIPMENT);
        mDeviceTypeList.put(count++, BLOOD_PRESSURE);

        mDeviceTypeList.put(count++, GEOCACHE);
        mDeviceTypeList.put(count++, ENVIRONMENT);
        mDeviceTypeList.put(count++, WEIGHT_SCALE);

        mDeviceTypeList.put(count++, HEARTRATE);
        mDeviceTypeList.put(count++, BIKE_SPDCAD);
        mDeviceTypeList.put(count++, BIKE_CADENCE);
        mDeviceTypeList.put(count++, BIKE_SPD);
        mDeviceTypeList.put(count++, STRIDE_SDM);

        enumSet.add(mDeviceTypeList.get(scan));


        Intent intent = new Intent(context, Activity_MultiDeviceSearchSampler.class);


        Bundle bundle = new Bundle();
        bundle.putSerializable(Activity_MultiDeviceSearchSampler.FILTER_KEY, enumSet);
        intent.putExtra(Activity_MultiDeviceSearchSampler.BUNDLE_KEY, bundle);
        context.startActivity(intent);
    }
    /// DEMARRAGE SERVICES
    public void demarrerHR() {
        // Passes numId under KEY_NUM, which ANTHr reads in onStartCommand. On API 26 and later the
        // service is started with startForegroundService, and ANTHr answers by calling
        // startForeground.
        Intent intent = new Intent(context, ANTHr.class);
        intent.putExtra(ANTHrReceiver.KEY_NUM,numId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else context.startService(intent);
    }

    /**
     * Changes only the number sent by later demarrerStride calls.
     */
    public void setStrideId(int num){
        numIdStride = num;
    }

    /**
     * Changes only the number sent by later demarrerHR calls.
     */
    public void setHRId(int num){
        numId = num;
    }

    public void demarrerStride() {
        Intent intent = new Intent(context, ANTStride.class);
        intent.putExtra(ANTHrReceiver.KEY_NUM,numIdStride);
        // The stride type set through setType is sent along with the device number.
        intent.putExtra(KEY_STRIDETYPE,type);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else context.startService(intent);
        Log.d(TAG,"Type : "+Integer.toString(type));
    }


    public void stopperHR() {
        // anthrservice is set only once ANTHr has started, so before that this does nothing. Any
        // exception from stopSelf is swallowed.
        if ( ANTHr.anthrservice != null) {
            try {
                 ANTHr.anthrservice.stopSelf();
            } catch (Exception e) {
            }
        }
    }

    public void stopperStride() {
        // Same pattern for the stride service, through its static antstrideservice.
        if ( ANTStride.antstrideservice != null) {
            try {
                ANTStride.antstrideservice.stopSelf();
            } catch (Exception e) {
            }
        }
    }




}
